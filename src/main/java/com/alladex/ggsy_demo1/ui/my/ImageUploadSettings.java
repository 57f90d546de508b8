/*
 * Offers two radio choices for one system setting, stored as the string "true" or "false" in
 * SQLTable.getSystemSettings. On open, the "agreed" button is checked whenever the stored value
 * does not parse as true. Each click changes the setting in memory, then writes
 * SQLTable.systemSettingsTable to userinfo.db on external storage. The back button only closes the
 * screen; nothing is saved there.
 */
package com.alladex.ggsy_demo1.ui.my;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.alladex.ggsy_demo1.uitls.SQLTable;
import com.gjsy.weishoot.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

public class ImageUploadSettings extends Activity {
	private RelativeLayout back;
	private RadioButton radio_agreed;
	private RadioButton radio_different;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imageupload_layout);
		findById();
		click();
	}
	
	private void findById(){
		back = (RelativeLayout)findViewById(R.id.back);
		radio_agreed = (RadioButton)findViewById(R.id.imageupload_radio_agreed);
		radio_different = (RadioButton)findViewById(R.id.imageupload_radio_different);
		// Boolean.parseBoolean returns false for null or for any text other than "true" (ignoring
		// case), so those values all check radio_agreed.
		radio_agreed.setChecked(!Boolean.parseBoolean(SQLTable.getSystemSettings(getApplicationContext()).getIsChangeUploadModeAccordingToNetwork()));
	}
	
	private void click(){
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});
		
		radio_agreed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The value is stored as text, so false becomes "false", which the parse above
				// reads back as unchecking nothing and checking agreed.
				SQLTable.getSystemSettings(getApplicationContext()).setIsChangeUploadModeAccordingToNetwork(String.valueOf(false));
				// A new database handle is opened for each click and closed right after the
				// update.
				DbUtils db = DbUtils.create(ImageUploadSettings.this, "/sdcard/weishe/", "userinfo.db");
				try {
					db.update(SQLTable.systemSettingsTable);
				} catch (DbException e) {
				}
				db.close();
			}
		});
		
		radio_different.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stores "true", so on the next visit radio_agreed starts unchecked.
				SQLTable.getSystemSettings(getApplicationContext()).setIsChangeUploadModeAccordingToNetwork(String.valueOf(true));
				DbUtils db = DbUtils.create(ImageUploadSettings.this, "/sdcard/weishe/", "userinfo.db");
				try {
					db.update(SQLTable.systemSettingsTable);
				} catch (DbException e) {
				}
				db.close();
			}
		});
	}
}
