/*
 * Multi-choice list of tag names for an album. initViews fills it from SQLTable.getTagNames and
 * ticks the rows named in the comma-separated "current_label" extra. Submit returns the ticked
 * names, reading the same names list, so indices of names and list rows stay aligned.
 */
package com.alladex.ggsy_demo1.ui.index;

import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alladex.ggsy_demo1.BaseActivity;
import com.alladex.ggsy_demo1.uitls.SQLTable;
import com.gjsy.weishoot.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 选择图集标签: 标签来自userinfo.db的TagTable, 按"current_label"预选, 以结果码1返回"labels"
 */
public class SelectLabelActivity extends BaseActivity {
	private ListView listView;
	private List<String> names;

	@Override
	public void initContentView() {
		setContentView(R.layout.selectlabel_layout);
		listView = (ListView) findViewById(R.id.selectlabel_listview);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});
		findViewById(R.id.selectlabel_btn_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Collected in list order, not tap order; with nothing ticked an empty list is
				// still returned.
				ArrayList<String> labels = new ArrayList<String>();
				for (int i = 0; i < names.size(); i++) {
					if (listView.isItemChecked(i)) {
						labels.add(names.get(i));
					}
				}
				Intent intent = new Intent();
				intent.putStringArrayListExtra("labels", labels);
				// 1 is RESULT_FIRST_USER, so it differs from the RESULT_CANCELED the back button
				// gives.
				setResult(1, intent);
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});
	}

	@Override
	public void initViews() {
		names = SQLTable.getTagNames(getApplicationContext());
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
		// Exact match after splitting on commas: "a,b" ticks rows named a and b, while "a, b" does
		// not tick b because of the space.
		List<String> current = Arrays.asList(getIntent().getStringExtra("current_label").split(","));
		for (int i = 0; i < names.size(); i++) {
			listView.setItemChecked(i, current.contains(names.get(i)));
		}
	}
}
