/*
 * Single-choice list of occupations read from the all-users database. The profession in
 * SQLTable.userinfo is matched against each occupation's number to tick the current row, while a
 * tap returns that occupation's name as "edited_industry", or "invalid" when the tapped row's
 * number equals the current profession.
 */
package com.alladex.ggsy_demo1.ui.my;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alladex.ggsy_demo1.BaseActivity;
import com.alladex.ggsy_demo1.dbtable.OccupationsTable;
import com.alladex.ggsy_demo1.uitls.SQLTable;
import com.gjsy.weishoot.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择行业: 职业来自userinfo.db的OccupationsTable, 返回职业名称"edited_industry", 未改变时为"invalid"
 */
public class WheelViewIndustryActivity extends BaseActivity {
	private ListView listView;
	/**
	 * Starts empty so a null result or DbException leaves an empty list rather than null; its
	 * positions match the adapter rows.
	 */
	private List<OccupationsTable> occupations = new ArrayList<OccupationsTable>();

	@Override
	public void initContentView() {
		setContentView(R.layout.wheelviewindustry_layout);
		listView = (ListView) findViewById(R.id.wheelviewindustry_listview);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});
	}

	@Override
	public void initViews() {
		DbUtils dbUserinfo = SQLTable.OpenAllUserInfoTble(getApplicationContext(), SQLTable.DB_ALL_USER);
		try {
			List<OccupationsTable> list = dbUserinfo.findAll(OccupationsTable.class);
			if (list != null) {
				occupations = list;
			}
		} catch (DbException e) {
		}
		dbUserinfo.close();
		// Captured once here; the click listener compares against this value, not a later one.
		final String current = SQLTable.userinfo.getProfession();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < occupations.size(); i++) {
			names.add(occupations.get(i).getName());
		}
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, names));
		// If several rows shared the number, the last would stay ticked, since single-choice mode
		// keeps one check.
		for (int i = 0; i < occupations.size(); i++) {
			if (current != null && current.equals(occupations.get(i).getNumber())) {
				listView.setItemChecked(i, true);
			}
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				OccupationsTable occupation = occupations.get(position);
				Intent intent = new Intent();
				// Picking the already-set occupation returns "invalid" so the caller can skip an
				// update; a null profession makes every pick count as a change.
				intent.putExtra("edited_industry", current != null && current.equals(occupation.getNumber())
						? "invalid" : occupation.getName());
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});
	}
}
