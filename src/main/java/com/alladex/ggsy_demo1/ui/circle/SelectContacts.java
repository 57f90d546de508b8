/*
 * Shows a list of contacts and hands the tapped one back to the caller. initContentView sets the
 * layout and the back button, and initViews fills the list with three fixed entries from LoadData
 * and attaches Fadapter. A tap returns result code 100 with an Intent carrying the incoming
 * chatContent extra and the tapped nickname, then closes the screen.
 */
package com.alladex.ggsy_demo1.ui.circle;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alladex.ggsy_demo1.BaseActivity;
import com.alladex.ggsy_demo1.entity.Friends;
import com.alladex.ggsy_demo1.view.RewListview;
import com.gjsy.weishoot.R;

import java.util.ArrayList;
import java.util.List;

public class SelectContacts extends BaseActivity {
	
	private RewListview listviews;
	/**
	 * Shared by the adapter and the click handler, so a position from the list view indexes
	 * straight into it.
	 */
	private List<Friends> list = new ArrayList<Friends>();
	Fadapter fAdapter;
	
	@Override
	public void initContentView() {
		setContentView(R.layout.selectcontacts_layout);
		
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left,
						R.anim.out_to_right);
			}
		});
		
	}

	@Override
	public void initViews() {
		
		listviews = (RewListview) findViewById(R.id.selectcontacts_listview);
		LoadData();
		fAdapter = new Fadapter();
		listviews.setAdapter(fAdapter);
		
		listviews.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The chatContent extra this screen was started with is passed back unchanged, or
				// null if it was absent.
				String content = getIntent().getStringExtra("chatContent");
				Intent it = new Intent(getApplicationContext(), ChatActivity.class);
				it.putExtra("chatContent", content);
				it.putExtra("userName", list.get(position).getNickName());
				// The caller receives code 100 together with this Intent in its activity result;
				// the ChatActivity target class is not used to start anything here.
				setResult(100, it);
				finish();
				overridePendingTransition(R.anim.in_from_left,
						R.anim.out_to_right);
			}
		});
	}
	
	/**
	 * Adds three Friends with only a nickname set, so the rows show names only.
	 */
	private void LoadData(){
		
		Friends f = new Friends();
		f.setNickName("关羽");
		list.add(f);
		
		Friends f1 = new Friends();
		f1.setNickName("刘备");
		list.add(f1);
		
		Friends f2 = new Friends();
		f2.setNickName("王五");
		list.add(f2);
	}
	
	class Fadapter extends BaseAdapter{

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			ContactsHolder holder;
			// The ContactsHolder is created once per inflated row and read back from the tag when
			// a row is reused.
			if (v == null){
				holder = new ContactsHolder();
				v = LinearLayout.inflate(getApplicationContext(), R.layout.listitem_selectcontacts, null);
				holder.userName = (TextView) v.findViewById(R.id.userName);
				holder.headImage = (ImageView) v.findViewById(R.id.userHead);
				v.setTag(holder);
			}else {
				holder = (ContactsHolder) v.getTag();
			}
			
			// Only the nickname is bound; headImage is looked up but not set here.
			holder.userName.setText(list.get(position).getNickName());
			return v;
		}
		
	}
	
	class ContactsHolder{
		TextView userName;
		ImageView headImage;
	}
}
