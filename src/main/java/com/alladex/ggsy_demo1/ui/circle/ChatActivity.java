/*
 * Shows a two-person chat: the activity seeds mlist with sample messages, binds the list to a
 * ChatAdapter in a ListView, and appends outgoing messages typed in the box or carried in by an
 * intent extra or an activity result. mlist is the one store shared by send, deletePosition and
 * the adapter, and each change is followed by notifyDataSetChanged so the rows redraw. The adapter
 * receives this activity as its ChatBack, so it can ask for rows to be deleted. The menu button
 * opens a popup whose options close it and, apart from cancel, show a toast. The layout must be
 * set before initViews looks up its views.
 */
package com.alladex.ggsy_demo1.ui.circle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alladex.ggsy_demo1.BaseActivity;
import com.alladex.ggsy_demo1.adapter.ChatAdapter;
import com.alladex.ggsy_demo1.entity.MessageEntity;
import com.alladex.ggsy_demo1.interfaceBack.ChatBack;
import com.alladex.ggsy_demo1.uitls.StaticAttribute;
import com.alladex.ggsy_demo1.uitls.TestManager;
import com.gjsy.weishoot.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 两人聊天界面
 */
public class ChatActivity extends BaseActivity implements OnClickListener,
		ChatBack {

	private EditText content;
	/**
	 * Messages in display order; isComMeg true marks a received message, false one sent from this
	 * screen.
	 */
	private List<MessageEntity> mlist = new ArrayList<MessageEntity>();
	private ChatAdapter cAdapter;
	private ListView mListView;
	private TextView userName;

	@Override
	public void initContentView() {
		setContentView(R.layout.chat_layout);
	}

	@Override
	public void initViews() {
		userName = (TextView) findViewById(R.id.chat_textview_userName);
		findViewById(R.id.chat_btn_menu).setOnClickListener(this);
		// The userName extra sets the title, and a chatContent extra, if present, is sent once the
		// list is ready.
		final Intent intent = getIntent();
		userName.setText(intent.getStringExtra("userName"));
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.chat_btn_send).setOnClickListener(this);
		content = (EditText) findViewById(R.id.chat_sendmessage);
		mListView = (ListView) findViewById(R.id.chat_listview);
		// The adapter must exist before setSelection and send, which both rely on cAdapter.
		AddAdapter();
		// Scrolls to the last seeded message; with six samples this selects index 5.
		mListView.setSelection(cAdapter.getCount() - 1);
		// 带入的聊天内容直接发送
		if (intent.getStringExtra("chatContent") != null) {
			send(intent.getStringExtra("chatContent"));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:// 返回按钮
			finish();
			// Plays a slide-to-the-right exit animation after finishing.
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;

		case R.id.chat_btn_send:// 发送按钮
			send(content.getText().toString());
			break;

		case R.id.chat_btn_menu:// 菜单按钮
			showPopupWindow_chatdetail(mListView);
			break;

		default:
			break;
		}

	}

	/**
	 * 窗口数据的适配
	 */
	private void AddAdapter() {
		AddData();
		// Passing this as the ChatBack lets the adapter call deletePosition.
		cAdapter = new ChatAdapter(this, mlist, this);
		mListView.setAdapter(cAdapter);
	}

	/**
	 * 发送消息逻辑
	 * 
	 * @param contString
	 */
	@SuppressLint("SimpleDateFormat")
	private void send(String contString) {
		// Empty text is ignored, so pressing send on an empty box adds nothing.
		if (contString.length() > 0) {
			MessageEntity entity = new MessageEntity();
			// 判断是否显示时间
			if (mlist.size() > 0 && !mlist.get(mlist.size() - 1).isComMeg()) {
				// The gap is measured only when the previous message was also sent from here;
				// after a received message or on an empty list, the new entity's date flag is left
				// untouched.
				long now = 0;
				long date = 0;
				SimpleDateFormat sdf = null;
				String dateString = mlist.get(mlist.size() - 1).getData();
				try {
					sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					TestManager.Log("ChatActivity", "date=" + dateString);
					// A failed parse is printed and date stays 0, which makes the gap very large,
					// so the time is shown.
					date = sdf.parse(dateString).getTime();
				} catch (Exception e) {
					System.out.println(e.getMessage());
				}
				try {
					now = sdf.parse(getDate()).getTime();
				} catch (ParseException e) {

				}
				// The millisecond gap is cut to whole seconds: 17:20:20 then 17:20:35 gives 15 s,
				// above 10, so the time is shown; 17:20:28 gives 8 s and hides it.
				if ((now - date) / 1000 > 10) {
					entity.setDateVisibility(true);
				} else {
					entity.setDateVisibility(false);
				}
			}
			// 封装对象
			entity.setData(getDate());
			entity.setMessage(contString);
			entity.setComMeg(false);
			mlist.add(entity);
			cAdapter.notifyDataSetChanged();
			// Clears the input and scrolls to the new last row.
			content.setText("");
			mListView.setSelection(mListView.getCount() - 1);
		}
	}

	@SuppressLint("SimpleDateFormat")
	private String getDate() {
		// A new formatter is built on each call, so no SimpleDateFormat instance is shared.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(new Date());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result code of zero is handled; the returned intent supplies a new user name and
		// a message that is sent at once.
		if (resultCode == 0x000000) {
			if (null == data)
				return;
			userName.setText(data.getStringExtra("userName"));
			send(data.getStringExtra("chatContent"));
		}
	}

	/**
	 * 初始化示例聊天数据
	 */
	@SuppressLint("SimpleDateFormat")
	private void AddData() {
		// Six sample messages alternate between received and sent; only the first carries a date
		// and has its time shown.
		MessageEntity mes = new MessageEntity();
		mes.setMessage("下周有个活动有兴趣吗");
		mes.setData("2014-08-04 17:20:20");
		mes.setComMeg(true);
		mes.setDateVisibility(true);
		mlist.add(mes);
		MessageEntity mes1 = new MessageEntity();
		mes1.setDateVisibility(false);
		mes1.setMessage("在哪呀");
		mes1.setComMeg(false);
		mlist.add(mes1);
		MessageEntity mes2 = new MessageEntity();
		mes2.setDateVisibility(false);
		mes2.setMessage("香山");
		mes2.setComMeg(true);
		mlist.add(mes2);
		MessageEntity mes3 = new MessageEntity();
		mes3.setDateVisibility(false);
		mes3.setMessage("多少人？");
		mes3.setComMeg(false);
		mlist.add(mes3);
		MessageEntity mes4 = new MessageEntity();
		mes4.setDateVisibility(false);
		mes4.setMessage("准备组织30人，现在有10多个了");
		mes4.setComMeg(true);
		mlist.add(mes4);
		MessageEntity mes5 = new MessageEntity();
		mes5.setDateVisibility(false);
		mes5.setMessage("好的");
		mes5.setComMeg(false);
		mlist.add(mes5);
	}

	/**
	 * 删除动作逻辑集成自 ChatBack
	 * 
	 * @param position
	 */
	@Override
	public void deletePosition(int position) {
		// Removing shifts later messages down one index; position must be within mlist.
		mlist.remove(position);
		cAdapter.notifyDataSetChanged();
	}

	/**
	 * 聊天会话详情
	 * 
	 * @param parent
	 */
	private void showPopupWindow_chatdetail(View parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.popwindow_chatdetail, null);
		// The popup takes three sevenths of the screen width, e.g. 1080 px gives 462.
		int win_width = StaticAttribute.ScreenWidth * 3 / 7;
		final PopupWindow popwindow = new PopupWindow(view, win_width,
				LayoutParams.WRAP_CONTENT, true);
		TextView cleanChatInfoText = (TextView) view
				.findViewById(R.id.popwindow_chatdetail_cleanchatinfo);
		TextView putInBlacklistText = (TextView) view
				.findViewById(R.id.popwindow_chatdetail_putinblacklist);
		TextView complainText = (TextView) view
				.findViewById(R.id.popwindow_chatdetail_complain);
		TextView popwindowCancelText = (TextView) view
				.findViewById(R.id.popwindow_chatdetail_cancel);
		// Each option dismisses the popup first; the clear and blacklist options only show a toast
		// and change no data.
		cleanChatInfoText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popwindow.dismiss();
				Toast.makeText(ChatActivity.this, "聊天记录已清空",
						Toast.LENGTH_SHORT).show();
			}
		});
		putInBlacklistText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popwindow.dismiss();
				Toast.makeText(ChatActivity.this, "已加入黑名单", Toast.LENGTH_SHORT)
						.show();

			}
		});
		complainText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popwindow.dismiss();
				Toast.makeText(ChatActivity.this, "投诉尚未开放", Toast.LENGTH_SHORT)
						.show();

			}
		});
		popwindowCancelText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popwindow.dismiss();
			}
		});
		// A background drawable is set so that outside touches, enabled below, can dismiss the
		// popup.
		popwindow.setBackgroundDrawable(new BitmapDrawable());
		popwindow.setAnimationStyle(R.style.popupwindow_fade_style);
		popwindow.setOutsideTouchable(true);
		int[] location = new int[2];
		parent.getLocationOnScreen(location);
		// Places the popup's top-left corner at the list view's top-right corner on screen.
		popwindow.showAtLocation(parent, Gravity.NO_GRAVITY,
				location[0] + parent.getWidth(), location[1]);
	}
}
