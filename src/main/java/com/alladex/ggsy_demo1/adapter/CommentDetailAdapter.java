/*
 * Binds a list of comment entities to the rows of a comment detail list and handles the actions on
 * each row. getView fills a recycled Holder for each row. It labels the row 删除 when the comment's
 * UCode matches the logged-in user's code and 回复 otherwise, loads the avatar and attached image
 * through the shared ImageLoader, and renders the text with emoticon strings turned into inline
 * drawables through getString and imageGetter. Tapping 回复, an avatar or a name starts another
 * activity for a result, so the context must be an Activity. Tapping 删除 runs
 * showDialog_deleteComment, whose confirm button calls deleteComment; on a positive server Status
 * the entry is removed from the shared comment_list, the list redraws and the handler receives
 * message 0.
 */
package com.alladex.ggsy_demo1.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alladex.ggsy_demo1.entity.CommentEntity;
import com.alladex.ggsy_demo1.network.XmlDom;
import com.alladex.ggsy_demo1.ui.circle.UserinfoDetailActivity2;
import com.alladex.ggsy_demo1.ui.index.ReplyCommentActivity;
import com.alladex.ggsy_demo1.uitls.DateOpen;
import com.alladex.ggsy_demo1.uitls.SQLTable;
import com.alladex.ggsy_demo1.uitls.SmileyParser;
import com.alladex.ggsy_demo1.uitls.StaticAttribute;
import com.alladex.ggsy_demo1.uitls.UtilToast;
import com.alladex.ggsy_demo1.view.CircleImageViewHome;
import com.alladex.ggsy_demo1.view.dialog.LogoDialog;
import com.gjsy.weishoot.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import com.alladex.ggsy_demo1.network.NetWorkConfig;

public class CommentDetailAdapter extends BaseAdapter {

	/**
	 * Request code used when an avatar or name tap opens a user's detail screen. The reply screen
	 * uses request code 1 instead, so the host activity's result callback can tell the two apart.
	 */
	private final int STATE_GOTO_REPLY_COMMENT = 100;

	private LayoutInflater listContainer;
	/**
	 * Held by reference, not copied, so when deleteComment removes an entry from this list, the
	 * caller that passed it in sees the removal too.
	 */
	private List<CommentEntity> comment_list;

	private Context mContext;
	/**
	 * Receives an empty message with what 0 after a comment is deleted on the server, so the owner
	 * can react to the removal.
	 */
	private Handler handler;
	/** 在点评详情页 网络加载图片 展示 **/
	DisplayImageOptions options;
	DisplayImageOptions headoptions;

	/**
	 * Kept as a field so the dialog's own button listeners can dismiss it; each delete tap
	 * replaces it with a new Dialog.
	 */
	private Dialog dialog_deletecomment;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public CommentDetailAdapter(Context context, List<CommentEntity> comment_list, Handler handler) {
		this.mContext = context;
		this.comment_list = comment_list;
		this.handler = handler;
		listContainer = LayoutInflater.from(mContext);
	}

	/**
	 * Caches a row's child views in that row's tag, so findViewById runs only when the row is
	 * first inflated and not on every rebind.
	 */
	public final class Holder {
		public CircleImageViewHome headImage;
		public TextView nameTextView;
		public TextView dateTextView;
		public TextView contentTextView;
		public ImageView comment_image;
		public ImageView praiseButton;
		public TextView priasenumberTextView;
		// 回复与删除按钮 切换显示
		public TextView replyordeleteTextView;
	}

	@Override
	public int getCount() {
		return comment_list.size();
	}

	@Override
	public Object getItem(int position) {
		return comment_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final Holder holder;
		// A null convertView means no recycled row is available and a new one is inflated;
		// otherwise the Holder stored with setTag is reused.
		if (convertView == null) {
			holder = new Holder();
			convertView = listContainer.inflate(R.layout.listitem_commentdetail, null);
			holder.headImage = (CircleImageViewHome) convertView
					.findViewById(R.id.listitem_commentdetail_headimage);
			holder.nameTextView = (TextView) convertView.findViewById(R.id.listitem_commentdetail_name);
			holder.dateTextView = (TextView) convertView.findViewById(R.id.listitem_commentdetail_date);
			holder.contentTextView = (TextView) convertView
					.findViewById(R.id.listitem_commentdetail_content);
			holder.comment_image = (ImageView) convertView.findViewById(R.id.listitem_commentdetail_image);

			holder.replyordeleteTextView = (TextView) convertView
					.findViewById(R.id.listitem_commentdetail_replyordelete);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// 此评论是当前用户发布的可以删除，此评论是别人发布的只能回复
		if (comment_list.get(position).getUCode().equals(SQLTable.userinfo.uCode)) {
			holder.replyordeleteTextView.setText("删除");
		} else {
			holder.replyordeleteTextView.setText("回复");
		}
		// The label just set is read back and captured, and the click listener chooses between
		// reply and delete by comparing this text, so both branches must use the same two strings.
		final String state_replyordelete = holder.replyordeleteTextView.getText().toString();
		// position is captured as final when the row is bound, and the listener reads comment_list
		// at that index only when tapped.
		holder.replyordeleteTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (state_replyordelete.equals("回复")) { // 去回复评论
					Intent intent = new Intent(mContext, ReplyCommentActivity.class);

					// 游记id null 不做传输
					if (comment_list.get(position).getFCode() != null
							&& !comment_list.get(position).getFCode().equals("")) {
						intent.putExtra("FCode", comment_list.get(position).getFCode());
					}
					// 评论id null 不做传输
					if (comment_list.get(position).getCCode() != null
							&& !comment_list.get(position).getCCode().equals("")) {
						intent.putExtra("CCode", comment_list.get(position).getCCode());
					}

					((Activity) mContext).startActivityForResult(intent, 1);
					((Activity) mContext).overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);
				} else if (state_replyordelete.equals("删除")) {// 删除该条评论
					// Deletion is not immediate: a confirm dialog runs first, and only its submit
					// button triggers the network call.
					showDialog_deleteComment(position);
				}

			}
		});

		// With a URL the avatar loads asynchronously. Without one, the pending load for this
		// recycled view is cancelled first so an earlier row's avatar cannot arrive late and cover
		// the default; the drawable is then cleared so the default background shows through.
		if (comment_list.get(position).getUserheadUrl() != null) {
			imageLoader.displayImage(comment_list.get(position).getUserheadUrl(), holder.headImage,
					headoptions);
		} else {
			imageLoader.cancelDisplayTask(holder.headImage);
			holder.headImage.setImageDrawable(null);
			holder.headImage.setBackgroundResource(R.drawable.default_headimage);
		}
		if (comment_list.get(position).getNickName() != null) {
			holder.nameTextView.setText(comment_list.get(position).getNickName());
		}
		if (comment_list.get(position).getCreateTime() != null) {
			holder.dateTextView.setText(DateOpen.topicTime(comment_list.get(position).getCreateTime()));
		}

		if (comment_list.get(position).getContent() != null) {
			// Escaping runs before the emoticon replacement. User-typed markup such as <b> becomes
			// &lt;b&gt; and shows as plain text, while the img tags that getString adds afterwards
			// stay real tags for Html.fromHtml.
			String comment_content = TextUtils.htmlEncode(comment_list.get(position).getContent());
			comment_content = getString(mContext, comment_content);
			holder.contentTextView.setText(Html.fromHtml(comment_content, imageGetter, null));
		}
		// A null network URL hides the image view entirely, so it takes no space; a recycled row
		// has it set VISIBLE again before loading.
		if (comment_list.get(position).getImage_newworkurl() == null) {
			holder.comment_image.setVisibility(View.GONE);
		} else {
			holder.comment_image.setVisibility(View.VISIBLE);
			imageLoader.displayImage(comment_list.get(position).getImage_newworkurl(),
					holder.comment_image, options);
		}

		// Avatar and name taps both open the user detail screen with uCode and nickName; headImage
		// is added only when the avatar URL is non-empty.
		holder.headImage.setOnClickListener(new View.OnClickListener() { // 跳转到用户的详细信息

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, UserinfoDetailActivity2.class);
						String uCode = comment_list.get(position).getUCode();
						String nickName = comment_list.get(position).getNickName();
						String headImageNetworkurl = comment_list.get(position).getUserheadUrl();
						if (headImageNetworkurl != null && !headImageNetworkurl.equals("")) {
							intent.putExtra("headImage", headImageNetworkurl);
						}
						intent.putExtra("uCode", uCode);
						intent.putExtra("nickName", nickName);
						((Activity) mContext).startActivityForResult(intent, STATE_GOTO_REPLY_COMMENT);
						((Activity) mContext).overridePendingTransition(R.anim.in_from_right,
								R.anim.out_to_left);
					}
				});
		holder.nameTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, UserinfoDetailActivity2.class);
				String uCode = comment_list.get(position).getUCode();
				String nickName = comment_list.get(position).getNickName();
				String headImageNetworkurl = comment_list.get(position).getUserheadUrl();
				if (headImageNetworkurl != null && !headImageNetworkurl.equals("")) {
					intent.putExtra("headImage", headImageNetworkurl);
				}
				intent.putExtra("uCode", uCode);
				intent.putExtra("nickName", nickName);
				((Activity) mContext).startActivityForResult(intent, STATE_GOTO_REPLY_COMMENT);
				((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});

		return convertView;
	}

	// 把表情大字符替换为小字符串
	public static String getString(Context context, String str) {
		// The i-th string in the emotion_list array is paired with the i-th resource id in
		// DEFAULT_SMILEY_RES_IDS, so both must list emoticons in the same order. Every occurrence
		// of an emoticon string is replaced by an img tag whose src is the decimal resource id, so
		// resource id N becomes <img src='N'/>.
		String[] img = context.getResources().getStringArray(R.array.emotion_list);
		int[] emo = SmileyParser.DEFAULT_SMILEY_RES_IDS;
		for (int i = 0; i < img.length; i++) {
			str = str.replace(img[i], "<img src='" + emo[i] + "'/>");

		}
		return str;
	}

	/**
	 * Html.fromHtml calls this for each img tag in the content, passing the tag's src. Because the
	 * content was escaped first, those tags come from getString, whose src values are numeric.
	 * Bounds are set to the intrinsic size because a Drawable starts with empty bounds and would
	 * draw nothing.
	 */
	Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			int id = Integer.parseInt(source);// source 为表情图片的资源 id
			// 根据id从资源文件中获取图片对象
			Drawable d = mContext.getResources().getDrawable(id);
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			return d;
		}
	};

	/**
	 * Posts the comment's cCode to the delete endpoint. A progress dialog shows from onStart until
	 * either callback dismisses it.
	 */
	private void deleteComment(final int position) {

		AsyncHttpClient client = new AsyncHttpClient();
		String url = NetWorkConfig.deleteComment;
		RequestParams params = new RequestParams();
		params.put("cCode", comment_list.get(position).getCCode());
		params.put("tokenKey", "YOUR_TOKEN_KEY");
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				LogoDialog.show_Logo_Progress(mContext);
			}

			@Override
			public void onSuccess(String content) {
				LogoDialog.dismiss();
				if (content != null) {
					int Status;
					// The response is XML. Each child of the root named Status is parsed as an
					// integer, and a value above 0 counts as success; a non-numeric Status throws
					// NumberFormatException out of this callback.
					Element element = XmlDom.getElementRoot(content);
					NodeList nodelist = element.getChildNodes();
					for (int i = 0; i < nodelist.getLength(); i++) {
						Node node = nodelist.item(i);
						if (node.getNodeName().equals("Status")) {
							Status = Integer.parseInt(node.getTextContent());
							if (Status > 0) {
								// Uses the position captured when the dialog opened, after the
								// request has returned. Removing the entry and calling
								// notifyDataSetChanged shifts the later rows up and redraws them.
								comment_list.remove(position);
								notifyDataSetChanged();
								handler.sendEmptyMessage(0);
							} else {
								UtilToast.showToastShort(
										mContext.getResources().getString(R.string.delect_comments_error),
										mContext);
							}
						}
					}
				}
			}

			@Override
			public void onFailure(Throwable error) {
				LogoDialog.dismiss();
				UtilToast.showToast_Network_ungeilivable(mContext);
			}
		});

	}

	/**
	 * Builds a fresh confirm dialog on every call. Cancel only dismisses it; submit dismisses it
	 * and then starts deleteComment for the same position.
	 */
	private void showDialog_deleteComment(final int position) {
		dialog_deletecomment = new Dialog(mContext, R.style.dialog);
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_deletecomment, null);
		TextView dialog_deletecomment_submit = (TextView) view.findViewById(R.id.dialog_deletecomment_submit);
		TextView dialog_deletecomment_cancel = (TextView) view.findViewById(R.id.dialog_deletecomment_cancel);
		dialog_deletecomment_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog_deletecomment.dismiss();

			}
		});
		dialog_deletecomment_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog_deletecomment.dismiss();
				deleteComment(position);

			}
		});
		dialog_deletecomment.setContentView(view);
		// The width is four fifths of the stored screen width, multiplying before dividing: a
		// screen width of 1080 gives 1080*4/5 = 864.
		int width = StaticAttribute.ScreenWidth * 4 / 5;
		Window dialogWindow = dialog_deletecomment.getWindow();
		// Changing the window's layout params before show sizes the dialog; only the width is set,
		// so the height keeps its default.
		WindowManager.LayoutParams parm = dialogWindow.getAttributes();
		parm.width = width;
		dialogWindow.setAttributes(parm);
		dialog_deletecomment.show();
	}

}
