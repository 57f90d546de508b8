/*
 * Shows a bottom share popup with a grid of share targets and sends a tapped target to its
 * platform sender. showPopWindow_share inflates and shows the popup, dims the screen with the
 * caller's overlay view, and passes the list and share values to SettindsAdapter. Each tile gets a
 * ShareOnclick that carries those same values, closes the popup and dispatches on the item's
 * display name. QQ空间, QQ, 微信 and 微信朋友圈 share at once. The two weibo entries open a second popup
 * from showShare, where the user edits the text under a length limit before sending.
 */
package cn.sharesdk.onekeyshare.share;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.alladex.ggsy_demo1.entity.SettingsShare;
import com.alladex.ggsy_demo1.uitls.Options;
import com.gjsy.weishoot.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ShareItemLayout {

	/**
	 * parent is the anchor the popup is shown against and is later reused to anchor the weibo edit
	 * popup. partBlackBack is an overlay that stays visible while this popup is open.
	 */
	public void showPopWindow_share(final Context context, View parent,
			List<SettingsShare> settingsList, String shareTitle,
			String shareContent, String shareImageUrl, String shareTitleUrl,
			final TextView partBlackBack) {

		View view = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.settings_share, null);
		// 构造弹出框
		final PopupWindow popwindow = new PopupWindow(view,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// On older Android versions a PopupWindow only closes on an outside touch or the back key
		// when it has a background, so an empty drawable is set.
		popwindow.setBackgroundDrawable(new BitmapDrawable());
		popwindow.setAnimationStyle(R.style.alertdialog_bottom);
		popwindow.setOutsideTouchable(true);
		// Every way of closing the popup ends here: cancel, the outer layout, a tile tap or an
		// outside touch. So the overlay is hidden in every case.
		popwindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				partBlackBack.setVisibility(View.GONE);
			}
		});

		// 设置好参数之后再show
		popwindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

		// A tap on the popup's outer layout closes it just like cancel does.
		RelativeLayout popwRela = (RelativeLayout) view
				.findViewById(R.id.settings_relative);
		popwRela.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popwindow.dismiss();
			}
		});

		// The overlay is animated in and made visible only after the popup is already showing.
		Animation anim = AnimationUtils
				.loadAnimation(context, R.anim.share_backgroud);
		partBlackBack.startAnimation(anim);
		partBlackBack.setVisibility(View.VISIBLE);

		TextView cancle = (TextView) view.findViewById(R.id.settings_share_cancle);
		cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popwindow.dismiss();
			}
		});
		// The adapter receives popwindow so a tile tap can close it, and parent so the weibo popup
		// has a view to anchor on.
		GridView grid = (GridView) view.findViewById(R.id.settings_share_gridview);
		grid.setAdapter(new SettindsAdapter(settingsList, context, shareTitle,
				shareImageUrl, shareTitleUrl, shareContent,popwindow,parent));
	}

	/**
	 * Binds share targets to grid tiles and hands each tile a listener that holds the share values
	 * given to the constructor.
	 */
	class SettindsAdapter extends BaseAdapter {

		private List<SettingsShare> settingsList;
		private Context mContext;
		private String shareTitle;
		private String shareImageUrl;
		private String shareTitleUrl;
		private String shareContent;
		private PopupWindow popwindow;
		private View parent;
		
		public SettindsAdapter(List<SettingsShare> settingsList, Context mContext,
				String shareTitle, String shareImageUrl, String shareTitleUrl,
				String shareContent,PopupWindow popwindow,View parent) {
			this.settingsList = settingsList;
			this.mContext = mContext;
			this.shareTitle = shareTitle;
			this.shareImageUrl = shareImageUrl;
			this.shareTitleUrl = shareTitleUrl;
			this.shareContent = shareContent;
			this.popwindow = popwindow;
			this.parent = parent;
		}

		@Override
		public int getCount() {
			// An empty list yields an empty grid.
			return settingsList.size();
		}

		@Override
		public Object getItem(int position) {
			return settingsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ShareHolder holder;
			// Recycled tiles reuse their holder, so the three views are only looked up when a tile
			// is first inflated.
			if (convertView == null) {
				holder = new ShareHolder();
				convertView = LinearLayout.inflate(mContext, R.layout.griditem_settings_share, null);
				holder.image = (ImageView) convertView
						.findViewById(R.id.settings_share_imageview);
				holder.text = (TextView) convertView
						.findViewById(R.id.settings_share_text);
				holder.layout = (LinearLayout) convertView
						.findViewById(R.id.settings_share_layout);
				convertView.setTag(holder);
			}else{
				holder = (ShareHolder) convertView.getTag();
			}
			holder.image.setImageResource(settingsList.get(position)
					.getImageId());
			holder.text.setText(settingsList.get(position).getName());
			// A fresh listener is attached on every bind because recycled tiles may now show a
			// different item. this.parent is the anchor passed to showPopWindow_share, not the
			// getView parameter, which is the grid itself.
			holder.layout.setOnClickListener(new ShareOnclick(position,
					settingsList.get(position).getId(), mContext, shareTitle,
					shareImageUrl, shareTitleUrl, shareContent,popwindow,this.parent,settingsList.get(position)));
			return convertView;
		}

	}

	/**
	 * Per-tile snapshot of the share values. Dispatch in onClick uses settingsItem's name, not
	 * position or id.
	 */
	class ShareOnclick implements OnClickListener {
		int position;
		int id;
		 Context mContext;
		String shareTitle;
		String shareImageUrl;
		String shareTitleUrl;
		String shareContent;
		PopupWindow popwindow;
		private View parent;
		private SettingsShare settingsItem;

		public ShareOnclick(int position, int id, Context mContext,
				String shareTitle, String shareImageUrl, String shareTitleUrl,
				String shareContent,PopupWindow popwindow,View parent,SettingsShare settingsItem) {
			this.position = position;
			this.id = id;
			this.mContext = mContext;
			this.shareTitle = shareTitle;
			this.shareImageUrl = shareImageUrl;
			this.shareTitleUrl = shareTitleUrl;
			this.shareContent = shareContent;
			this.popwindow = popwindow;
			this.parent = parent;
			this.settingsItem = settingsItem;
		}

		@Override
		public void onClick(View v) {
			// The SDK is initialised before any sender looks up a platform. The grid popup is
			// closed first, so the overlay is hidden before any share screen or the weibo popup
			// appears.
			ShareSDK.initSDK(mContext);
			popwindow.dismiss();
			// Branches must match the names from GenerateShareItem exactly. An item whose name
			// matches none of them does nothing beyond closing the popup.
			if (settingsItem.getName().equals("QQ空间")) {
				ShareQqZone shareQqZone = new ShareQqZone(mContext);
				shareQqZone.share(shareTitle, shareContent, shareImageUrl,
						shareTitleUrl);
			}else if (settingsItem.getName().equals("QQ")) {
				ShareQQ shareQq = new ShareQQ(mContext);
				shareQq.share(shareTitle, shareContent, shareImageUrl,shareTitleUrl);
			}else if (settingsItem.getName().equals("腾讯微博")) {
				showShare(settingsItem, 3,mContext,parent,shareTitle,shareImageUrl,shareTitleUrl);
			}else if (settingsItem.getName().equals("新浪微博")) {
				showShare(settingsItem, 4,mContext,parent,shareTitle,shareImageUrl,shareTitleUrl);
			}else if (settingsItem.getName().equals("微信")) {
				ShareWechat shareWechat = new ShareWechat(mContext);
				shareWechat.share(shareTitle, shareContent, shareImageUrl,shareTitleUrl);
			}else if (settingsItem.getName().equals("微信朋友圈")) {
				ShareWechatMoments shareWechatMoments = new ShareWechatMoments(mContext);
				shareWechatMoments.share(shareTitle, shareContent, shareImageUrl,shareTitleUrl);
			}
		}
	}

	class ShareHolder {
		ImageView image;
		TextView text;
		LinearLayout layout;
	}
	
	/**
	 * Shows a second bottom popup where the user edits the weibo text before it is sent. The title
	 * and image are only displayed, and the sent text is whatever the edit box holds at send time.
	 */
	private void showShare(final SettingsShare shareItem, int platFrom,final Context mContext,View parent,
			final String shareTitle, final String shareImageUrl,final String shareTitleUrl){
		View view = ((LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.share_plat_share, null);
		
		final PopupWindow shareWindow = new PopupWindow(view,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
		
		shareWindow.setBackgroundDrawable(new BitmapDrawable());
		shareWindow.setAnimationStyle(R.style.alertdialog_bottom);
		shareWindow.setOutsideTouchable(true);
		shareWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
		//设置好参数之后再show
		shareWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		//取消
		TextView cancle = (TextView) view.findViewById(R.id.share_cancle);
		//发送
		TextView send = (TextView) view.findViewById(R.id.share_send);
		//新浪还是腾讯微博
		TextView shareform = (TextView) view.findViewById(R.id.share_platFrom);
		//分享内容还可以输入的文字个数
		final TextView shareLength = (TextView) view.findViewById(R.id.share_text_length);
		//分享标题
		TextView title = (TextView) view.findViewById(R.id.share_title);
		//分享图片
		ImageView image = (ImageView) view.findViewById(R.id.share_image);
		//分享编辑框内容
		final EditText share_edit = (EditText) view.findViewById(R.id.share_editText_text);
		// Sets the platform label, the starting counter and a hard character cap. For example,
		// 腾讯微博 gets 105, so typing stops at 105 characters. Any other name sets none of these.
		if(shareItem.getName().equals("腾讯微博")){
			shareform.setText("腾讯微博");
			shareLength.setText("105");
			share_edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(105)});
		}else if (shareItem.getName().equals("新浪微博")) {
			shareform.setText("新浪微博");
			shareLength.setText("102");
			share_edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(102)});
		}
		title.setText(shareTitle);
		ImageLoader imageLoader = ImageLoader.getInstance();
		// The preview image is loaded asynchronously by ImageLoader with the options from
		// Options.getTopicoptionsNoDisk().
		imageLoader.displayImage(shareImageUrl, image, Options.getTopicoptionsNoDisk());
		
		cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shareWindow.dismiss();
			}
		});
		send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The edited text replaces the caller's share content as the body passed to the
				// sender. The popup closes whether or not a branch matched.
				if(shareItem.getName().equals("腾讯微博")){
					ShareTencentWeibo shareTencentWeibo = new ShareTencentWeibo(mContext);
					shareTencentWeibo.share(shareTitle, share_edit.getText().toString(), shareImageUrl,shareTitleUrl);
				}else if (shareItem.getName().equals("新浪微博")) {
					ShareSinaWeibo shareSinaWeibo = new ShareSinaWeibo(mContext);
					shareSinaWeibo.share(shareTitle, share_edit.getText().toString(), shareImageUrl,shareTitleUrl);
				}
				shareWindow.dismiss();
			}
		});
		
		share_edit.addTextChangedListener(new TextWatcher() {
			
		@Override
		public void onTextChanged(CharSequence editText, int start, int before,
				int count) {
			 
			 // The counter shows remaining characters as limit minus current length. For example,
			 // 20 characters typed for 新浪微博 shows 102 - 20 = 82. The length filter keeps typed
			 // text from going below 0.
			 int length  = editText.length();
			 if(shareItem.getName().equals("腾讯微博")){
				 shareLength.setText(String.valueOf(105-length));
			 }else if (shareItem.getName().equals("新浪微博")) {
				 shareLength.setText(String.valueOf(102-length));
			 }
			
		}
			
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
			
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	});
		
	}

}
