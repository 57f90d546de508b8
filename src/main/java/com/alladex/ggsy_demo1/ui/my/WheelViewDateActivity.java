/*
 * Date picker for the birthday: initViews presets it from the "birth" extra, and submit formats
 * the picked day as yyyy-MM-dd and returns it as "edited_birth", or "invalid" when it equals the
 * string it was given.
 */
package com.alladex.ggsy_demo1.ui.my;

import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;

import com.alladex.ggsy_demo1.BaseActivity;
import com.gjsy.weishoot.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * 选择生日: 按"birth"预设, 返回"edited_birth"(yyyy-MM-dd), 未改变时为"invalid"
 */
public class WheelViewDateActivity extends BaseActivity {
	private DatePicker datePicker;
	private String birth;
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	public void initContentView() {
		setContentView(R.layout.wheelviewdate_layout);
		datePicker = (DatePicker) findViewById(R.id.wheelviewdate_datepicker);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});
		findViewById(R.id.wheelviewdate_btn_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// DatePicker months are 0-based like GregorianCalendar's, so they pass through
				// unchanged.
				String date = format.format(new GregorianCalendar(datePicker.getYear(), datePicker.getMonth(),
						datePicker.getDayOfMonth()).getTime());
				Intent intent = new Intent();
				// Compared as strings, so the preset only counts as unchanged when "birth" was
				// already in exactly this format.
				intent.putExtra("edited_birth", date.equals(birth) ? "invalid" : date);
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});
	}

	@Override
	public void initViews() {
		birth = getIntent().getStringExtra("birth");
		Calendar calendar = Calendar.getInstance();
		try {
			// A null or unparsable "birth" leaves the calendar at the current day, which then
			// becomes the preset.
			calendar.setTime(format.parse(birth));
		} catch (Exception e) {
		}
		// Days after today can't be picked.
		datePicker.setMaxDate(System.currentTimeMillis());
		datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
	}
}
