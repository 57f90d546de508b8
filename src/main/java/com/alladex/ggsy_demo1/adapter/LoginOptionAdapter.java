/*
 * Lists saved login accounts, each row showing the user name, a head image decoded from a local
 * file or a default drawable, and a delete icon. Confirming deletion in the dialog deletes the
 * account's UserInfoTable row and its folder under external storage /weishe/<uCode>. The entry is
 * then removed from listUserInfo, and a Message with what 4 and the user name goes to the Handler
 * passed in.
 */
package com.alladex.ggsy_demo1.adapter;

import android.os.Environment;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alladex.ggsy_demo1.dbtable.UserInfoTable;
import com.alladex.ggsy_demo1.uitls.FileUtil;
import com.alladex.ggsy_demo1.uitls.SQLTable;
import com.alladex.ggsy_demo1.uitls.StaticAttribute;
import com.alladex.ggsy_demo1.view.dialog.LogoDialog;
import com.gjsy.weishoot.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LoginOptionAdapter extends BaseAdapter {
	/**
	 * The initial empty list is replaced by the constructor argument, which may be null; getCount
	 * then reports zero rows.
	 */
	private List<UserInfoTable> listUserInfo = new ArrayList<UserInfoTable>();
	private Context mContext;
	private Handler mHandler;

	public LoginOptionAdapter(Context context, List<UserInfoTable> list,
			Handler mHandler) {
		this.mContext = context;
		this.listUserInfo = list;
		this.mHandler = mHandler;
	}

	public int getCount() {
		return listUserInfo == null ? 0 : listUserInfo.size();
	}

	public Object getItem(int position) {
		return listUserInfo.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Text, head image and delete listener are all rebound per call, so a recycled row never keeps
	 * another account's data.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_login_option, null);
			// textview初始化
			holder.optiontext = (TextView) convertView
					.findViewById(R.id.login_textview_Accountnumber);
			// 删除账号图标初始化
			holder.optionImageView = (ImageView) convertView
					.findViewById(R.id.login_imageview_del);
			// 用户头像imageview
			holder.optionUserHead = (ImageView) convertView
					.findViewById(R.id.login_imageview_list_userHead);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// 设置文本内容
		holder.optiontext.setText(listUserInfo.get(position).getUserName());
		// 设置用户头像
		if (listUserInfo.get(position).getHeadImage() == null) {
			holder.optionUserHead
					.setImageResource(R.drawable.default_headimage);
		} else {
			// A path that yields no bitmap also falls back to the default head image.
			Bitmap bitmap = FileUtil.getImageBitmap(listUserInfo.get(position)
					.getHeadImage());
			if (bitmap == null) {
				holder.optionUserHead
						.setImageResource(R.drawable.default_headimage);
			} else {
				holder.optionUserHead.setImageBitmap(bitmap);
			}
		}

		holder.optionImageView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				final Dialog dialog = new Dialog(mContext, R.style.dialog);
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View v_dialog = inflater.inflate(R.layout.dialog_clearhistory,
						null);
				TextView content = (TextView) v_dialog
						.findViewById(R.id.clearhistory_content);
				TextView cancle_textview = (TextView) v_dialog
						.findViewById(R.id.dialog_cancel);
				TextView submit_textview = (TextView) v_dialog
						.findViewById(R.id.dialog_submit);
				// The clear-history layout is reused with its message replaced for account
				// deletion.
				content.setText("是否删除此用户记录");
				cancle_textview.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				submit_textview.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
						// 删除前记下用户名，删除后该位置已是其他记录
						String userName = listUserInfo.get(position).getUserName();
						deleteUserinfo(position);
						Message msg = new Message();
						Bundle b = new Bundle();
						// With a null name the bundle is sent empty, without a "username" key.
						if (userName != null) {
							b.putString("username", userName);
						}
						msg.setData(b);
						// The receiving handler tells this message apart by what 4.
						msg.what = 4;
						mHandler.sendMessage(msg);
					}
				});
				dialog.setContentView(v_dialog);
				// Same sizing as elsewhere: 4/5 of the stored screen width, e.g. 1080 px gives 864
				// px.
				int width = (StaticAttribute.ScreenWidth * 4) / 5;
				Window dialogWindow = dialog.getWindow();
				WindowManager.LayoutParams lp = dialogWindow.getAttributes();
				lp.width = width;
				dialogWindow.setAttributes(lp);
				dialog.show();
			}
		});

		return convertView;
	}

	/**
	 * 删除本地账户内容，以及数据库记录
	 */
	private void deleteUserinfo(final int position) {
		// Runs synchronously on the thread of the click; the progress dialog opened here is closed
		// through LogoDialog.dialog before the list changes.
		LogoDialog.show_Logo_Progress(mContext);
		// The account is looked up by uCode. A failed or empty lookup leaves info null, so no row
		// is deleted, but the folder and list entry are still removed.
		DbUtils dbUserinfo = DbUtils.create(mContext, SQLTable.WeiShe_Local,
				SQLTable.Userinfo_db);
		UserInfoTable info = null;
		try {
			info = dbUserinfo.findFirst(Selector.from(UserInfoTable.class)
					.where("ucode", "=", listUserInfo.get(position).getuCode()));
		} catch (DbException e) {
		}

		if (info != null) {
			try {
				dbUserinfo.delete(info);
			} catch (DbException e) {
			}
		}
		dbUserinfo.close();
		// The folder path is built from the uCode at this position, so it must be read before the
		// list entry is removed.
		File f = new File(Environment.getExternalStorageDirectory() + "/weishe/"
				+ listUserInfo.get(position).getuCode());
		FileUtil.deleteAllFile(f);
		LogoDialog.dialog.dismiss();
		// Removal comes last because every earlier step reads this position.
		listUserInfo.remove(position);
		this.notifyDataSetChanged();
	}

	class Holder {
		TextView optiontext;
		ImageView optionImageView;
		ImageView optionUserHead;
	}
}
