/*
 * Lists the top-level regions (entries whose parent id is "0") from three parallel string-array
 * resources and lets the user pick one. On a tap, it scans the parent-id array for any entry that
 * names the chosen id as its parent. If there is none, the chosen id goes in a Bundle under
 * "cityid" to PersonalInfoActivity's static handler and this screen closes. Otherwise
 * SelectCity_CityActivity opens with the id under "id". The static myHandler is reassigned on
 * every onCreate, so another component can close this screen by sending it a message with what ==
 * 1.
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

/**
 *  省 的 ListActivity
 *
 */

public class SelectCity_ProvinceActivity extends Activity {

	private ListView listview ;							
	/**
	 * Display names of the top-level entries; position i here matches position i in list_id, and
	 * the adapter shows them in this order.
	 */
	private List<String> list = new ArrayList<String>()  ;		// 数据集合
	private SelectCityAdapter cityAdapter ;					
	
	private List<String> list_id = new ArrayList<String>() ;
	public static MyHandler myHandler ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectcity_layout);
		
		myHandler = new MyHandler() ;
		
		// The three arrays are read as parallel: index i in each describes the same entry, so
		// city_names and city_ids must be at least as long as father_ids.
		final String[] father_ids = getResources().getStringArray(R.array.city_father_id) ;  // city_father id 
		String[] city_names = getResources().getStringArray(R.array.city) ;   		// city name
		final String[] city_ids = getResources().getStringArray(R.array.city_id) ;   		// city id
		
		for(int i = 0; i < father_ids.length; i++) {					// 顶级数据
			if(father_ids[i].equals("0")) {
				list.add(city_names[i]) ;	
				list_id.add(city_ids[i]) ;
			}
		}
		
		listview = (ListView)findViewById(R.id.selectcity_listview) ;
		
		cityAdapter = new SelectCityAdapter(SelectCity_ProvinceActivity.this, list) ;
		listview.setAdapter(cityAdapter) ;
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
			  
            @Override  
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {  
            	
            	List<String> child_list = new ArrayList<String>() ;
            	for(int i = 0 ; i < father_ids.length; i++) {
            		// Only whether a child exists matters, so the loop stops at the first match
            		// and child_list ends with zero or one element.
            		if(father_ids[i].equals(list_id.get(position))) {
            			child_list.add(father_ids[i]) ;
            			break ;
            		}
            	}
            	
            	if(child_list.size() == 0) {	  // 没有市级
            		// The message leaves what at 0 and carries only the id; for example, a
            		// province id "12" with no child entries is sent as cityid "12".
            		Message msg = new Message(); 
					Bundle b = new Bundle();
					b.putString("cityid", list_id.get(position));
					msg.setData(b);
					PersonalInfoActivity.myHandler.sendMessage(msg);  
            		SelectCity_ProvinceActivity.this.finish() ;
            		SelectCity_ProvinceActivity.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right); // 动画效果 -- 右滑
            	}else {  // 有市级
            		Intent intent = new Intent(SelectCity_ProvinceActivity.this, SelectCity_CityActivity.class) ;
            		intent.putExtra("id", list_id.get(position)) ;
            		startActivity(intent) ;
            		SelectCity_ProvinceActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left); // 动画效果 -- 左滑
            	}
            }  
            
        });  
		
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SelectCity_ProvinceActivity.this.finish() ;
				SelectCity_ProvinceActivity.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right); // 动画效果 -- 右滑
			}
		}); 
	}
	
	// 自定义一个内部类继承Handler
	// 用于接收关闭该Activity的消息
	public class MyHandler extends Handler {
		public MyHandler() {
		}

		public MyHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			// Any other what value is ignored.
			if (msg.what == 1) { // 判断是关闭这个ACTIVITY的标志
				finish();
			}
		}
	}
}
