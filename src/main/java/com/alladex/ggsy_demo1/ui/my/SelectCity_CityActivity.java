/*
 * Middle step of the city picker. It lists entries whose city_father_id equals the "id" extra,
 * using the same parallel resource arrays as the area picker. A static MyHandler lets later
 * screens close this one by sending message 1. When the tapped entry is itself a parent of other
 * entries, the area picker opens with its id. Otherwise the id goes to PersonalInfoActivity, the
 * province picker is told to finish, and this screen closes.
 */
package com.alladex.ggsy_demo1.ui.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alladex.ggsy_demo1.adapter.SelectCityAdapter;
import com.gjsy.weishoot.R;

import java.util.ArrayList;
import java.util.List;

public class SelectCity_CityActivity extends Activity {
	private ListView listview;
	private List<String> list = new ArrayList<String>();
	private List<String> list_id = new ArrayList<String>();
	/**
	 * Reassigned in every onCreate, so it always points at the handler of the most recently
	 * created instance.
	 */
	public static MyHandler myHandler;
	/**
	 * An inner class, so finish() in handleMessage closes the enclosing activity instance that
	 * created it.
	 */
	public class MyHandler extends Handler {
		public MyHandler() {
		}
		public MyHandler(Looper L) {
			super(L);
		}
		@Override
		public void handleMessage(Message msg) {
			// Only what == 1 acts; any other message is ignored.
			if (msg.what == 1) {
				finish(); 
			}
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectcity_layout);
		// Created on the main thread with the no-argument constructor, so it is bound to the main
		// Looper.
		myHandler = new MyHandler();
		// Declared final so the item click listener below can scan it again.
		final String []  father_ids = getResources().getStringArray(R.array.city_father_id);
		String []  city_names = getResources().getStringArray(R.array.city);
		String [] city_ids = getResources().getStringArray(R.array.city_id);
		for(int i = 0;i<father_ids.length; i++){
			if(father_ids[i].equals(getId())){
				list.add(city_names[i]);
				list_id.add(city_ids[i]);
			}
		}
		listview = (ListView)findViewById(R.id.selectcity_listview);
		listview.setAdapter(new SelectCityAdapter(this, list));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Because of the break, child_list holds at most one element and is used only to
				// test whether the tapped id is some entry's parent. For example, if the tapped id
				// is "10" and any father id equals "10", the area picker opens.
				List<String> child_list = new ArrayList<String>();
				for(int i = 0;i<father_ids.length; i++){
					if(father_ids[i].equals(list_id.get(position))){
						child_list.add(father_ids[i]);
						break;
					}
				}
				if(child_list.size() == 0){
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("cityid", list_id.get(position));
					msg.setData(bundle);
					PersonalInfoActivity.myHandler.sendMessage(msg);
					
					//销毁该界面，并返回PersonalInfoActivity界面
					SelectCity_ProvinceActivity.myHandler.sendEmptyMessage(1);
					SelectCity_CityActivity.this.finish();
					overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				}else{
					// The chosen id becomes the area picker's filter; this screen stays open until
					// the area picker sends it message 1 or the user goes back.
					Intent intent = new Intent(SelectCity_CityActivity.this, SelectCity_AreaActivity.class);
					intent.putExtra("id", list_id.get(position));
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
			}
		});
		
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});
	}
	
	/**
	 * Returns the parent id this screen filters by, or null when the starting Intent has none.
	 */
	private String getId(){
		Intent intent = getIntent();
		return intent.getStringExtra("id");
	}
}
