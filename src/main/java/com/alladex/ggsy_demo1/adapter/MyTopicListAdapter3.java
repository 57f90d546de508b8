/*
 * Turns a list of MyTopicTable rows into list rows built from three layouts, picked by each row's
 * TType ("0", "1" or "2"). getView inflates a layout or recovers a tagged holder, fills it from
 * the row, and attaches fresh listeners for the praise, comment, delete-or-complaint and
 * image-grid areas. The praise listeners change the in-memory row first, then post addGood, and on
 * success update the matching MyTopicTable and TopicTable rows in the user's local database.
 * Comment clicks send messages to MyTopicActivity.myHandler or to the constructor's handler, and
 * deleting runs from a confirmation dialog through deleteTopic. State shared with other code: the
 * caller's list, SQLTable.userinfo and StaticAttribute.albumphotolist.
 */
package com.alladex.ggsy_demo1.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alladex.ggsy_demo1.dbtable.MyTopicTable;
import com.alladex.ggsy_demo1.dbtable.TopicTable;
import com.alladex.ggsy_demo1.entity.AlbumPhotos;
import com.alladex.ggsy_demo1.entity.Topic;
import com.alladex.ggsy_demo1.network.NetWorkContent;
import com.alladex.ggsy_demo1.network.NetWorkParams;
import com.alladex.ggsy_demo1.ui.ShowPhotoActivity;
import com.alladex.ggsy_demo1.ui.index.ShowPhotoActivity4;
import com.alladex.ggsy_demo1.ui.my.MyTopicActivity;
import com.alladex.ggsy_demo1.ui.my.UserBackActivity;
import com.alladex.ggsy_demo1.uitls.DateOpen;
import com.alladex.ggsy_demo1.uitls.SQLTable;
import com.alladex.ggsy_demo1.uitls.StaticAttribute;
import com.alladex.ggsy_demo1.uitls.UtilToast;
import com.alladex.ggsy_demo1.view.CircleImageViewHome;
import com.alladex.ggsy_demo1.view.dialog.LogoDialog;
import com.gjsy.weishoot.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.NodeList;
import com.alladex.ggsy_demo1.network.NetWorkConfig;

/**
 * Each row type has its own holder class and praise listener, so a change to one layout's fields
 * usually has to be repeated in the matching Holder, Holder0 or Holder2 branch of getView.
 */
public class MyTopicListAdapter3 extends BaseAdapter {

	private Context mContext;
	/**
	 * The constructor replaces this with the caller's list reference, so the adapter and the
	 * caller share one list. Removals in deleteTopic and praise changes in the listeners are
	 * visible to the caller without copying.
	 */
	private List<MyTopicTable> list = new ArrayList<MyTopicTable>();
	/**
	 * getItemViewType maps the TType strings "0", "1" and "2" to these three values, and the
	 * switches in getView branch on them.
	 */
	private static final int TOPIC_VALUE_0 = 0;
	private static final int TOPIC_VALUE_1 = 1;
	private static final int TOPIC_VALUE_2 = 2;
	private final int TYPR_0 = 0;
	private final int TYPR_1 = 1;
	/**
	 * options is passed to IndexGridAdapter3 for content images, while headoptions is used only
	 * for the round avatar loaded into userImage.
	 */
	DisplayImageOptions options, headoptions;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Receives the msg.what 2 messages built by the comment and "more" click handlers, carrying a
	 * serialized Topic plus position and TType.
	 */
	private Handler mHadnler;

	/**
	 * The handler passed here is the one that receives the open-detail messages. Zero-comment
	 * clicks go to the static MyTopicActivity.myHandler instead, so that activity must have set it
	 * before a row is clicked.
	 */
	public MyTopicListAdapter3(Context context, List<MyTopicTable> list,
			DisplayImageOptions options, DisplayImageOptions headoptions,
			Handler mhHandler) {
		this.mContext = context;
		this.list = list;
		this.options = options;
		this.headoptions = headoptions;
		this.mHadnler = mhHandler;
	}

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

	/**
	 * Returns 0, 1 or 2 for TType "0", "1" or "2", and 3 for any other string. A row whose TType
	 * is null throws a NullPointerException here, because equals is called on the value itself.
	 */
	@Override
	public int getItemViewType(int position) {
		MyTopicTable topic = list.get(position);
		return topic.getTType().equals("0") ? TOPIC_VALUE_0
				: (topic.getTType().equals("1") ? TOPIC_VALUE_1
						: (topic.getTType().equals("2") ? TOPIC_VALUE_2
								: 3));
	}

	/**
	 * Works in two passes. The first switch gets a holder for the row type, either by inflating a
	 * layout or by reading a tag from the recycled view. The second switch writes the row's data
	 * into that holder and replaces every click listener, so each listener captures the current
	 * position.
	 */
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		Holder holder = null;
		Holder0 holder0 = null;
		Holder2 holder2 = null;
		int tType = getItemViewType(position);
		// With no recycled view, the layout for the row type is inflated and each child view is
		// looked up once. The holder is then stored as a keyed tag so that later calls can skip
		// the findViewById lookups.
		if (view == null) {
			switch (tType) {
			case TOPIC_VALUE_0:
				holder0 = new Holder0();
				view = LinearLayout.inflate(mContext,
						R.layout.listitem_index_0, null);
				holder0.userImage = (CircleImageViewHome) view
						.findViewById(R.id.index_list_headImage);
				holder0.cFrom = (TextView) view
						.findViewById(R.id.index_list_cfrom);
				holder0.userName = (TextView) view
						.findViewById(R.id.index_list_userName);
				holder0.data = (TextView) view
						.findViewById(R.id.index_list_data);
				holder0.title = (TextView) view
						.findViewById(R.id.index_list_title);
				holder0.content = (TextView) view
						.findViewById(R.id.index_list_content);
				holder0.gridImage = (GridView) view
						.findViewById(R.id.index_list_contentImage);
				holder0.jubao_delete_text = (TextView) view
						.findViewById(R.id.index_list_jubao_deleteText);
				holder0.praiseText = (TextView) view
						.findViewById(R.id.index_list_zanText);
				holder0.commentText = (TextView) view
						.findViewById(R.id.index_list_commentText);
				holder0.zanImageView = (ImageView) view
						.findViewById(R.id.index_list_zanBtn);
				holder0.commentImageView = (ImageView) view
						.findViewById(R.id.index_list_commentBtn);
				holder0.layout = (LinearLayout) view
						.findViewById(R.id.index_list_layout);
				holder0.layout_praise = (RelativeLayout) view
						.findViewById(R.id.index_list_praise_layout);
				holder0.jubaoordelete_imageview = (ImageView) view
						.findViewById(R.id.index_list_jubao_deleteImage);
				holder0.layout_comment = (RelativeLayout) view
						.findViewById(R.id.index_list_comment_layout);
				holder0.layout_jubao_delete = (RelativeLayout) view
						.findViewById(R.id.index_list_jubao_delete_layout);
				// setTag with an id key rather than setTag(Object) lets each layout store its
				// holder under its own key. The recycled path reads the tag back with the same
				// key.
				view.setTag(R.id.tag_indexadapter_holer0, holder0);
				break;
			case TOPIC_VALUE_1:
				holder = new Holder();
				view = LinearLayout.inflate(mContext, R.layout.listitem_index,
						null);
				holder.userImage = (CircleImageViewHome) view
						.findViewById(R.id.index_list_headImage);
				holder.cFrom = (TextView) view
						.findViewById(R.id.index_list_cfrom);
				holder.userName = (TextView) view
						.findViewById(R.id.index_list_userName);
				holder.data = (TextView) view
						.findViewById(R.id.index_list_data);
				// In the type-1 layout, the holder's title field is bound to the view with id
				// index_list_content. The binding code below therefore writes the topic title into
				// that view.
				holder.title = (TextView) view
						.findViewById(R.id.index_list_content);
				holder.textMore = (TextView) view
						.findViewById(R.id.index_list_textmore);
				holder.gridImage = (GridView) view
						.findViewById(R.id.index_list_contentImage);
				holder.jubao_delete_text = (TextView) view
						.findViewById(R.id.index_list_jubao_deleteText);
				holder.praiseText = (TextView) view
						.findViewById(R.id.index_list_zanText);
				holder.commentText = (TextView) view
						.findViewById(R.id.index_list_commentText);
				holder.zanImageView = (ImageView) view
						.findViewById(R.id.index_list_zanBtn);
				holder.commentImageView = (ImageView) view
						.findViewById(R.id.index_list_commentBtn);
				holder.layout = (LinearLayout) view
						.findViewById(R.id.index_list_layout);
				holder.layout_praise = (RelativeLayout) view
						.findViewById(R.id.index_list_praise_layout);
				holder.jubaoordelete_imageview = (ImageView) view
						.findViewById(R.id.index_list_jubao_deleteImage);
				holder.layout_comment = (RelativeLayout) view
						.findViewById(R.id.index_list_comment_layout);
				holder.layout_jubao_delete = (RelativeLayout) view
						.findViewById(R.id.index_list_jubao_delete_layout);
				view.setTag(R.id.tag_indexadapter_holer, holder);
				break;
			case TOPIC_VALUE_2:
				holder2 = new Holder2();
				view = LinearLayout.inflate(mContext,
						R.layout.listitem_index_2, null);
				holder2.userImage = (CircleImageViewHome) view
						.findViewById(R.id.index_list_headImage);
				holder2.cFrom = (TextView) view
						.findViewById(R.id.index_list_cfrom);
				holder2.userName = (TextView) view
						.findViewById(R.id.index_list_userName);
				holder2.data = (TextView) view
						.findViewById(R.id.index_list_data);
				holder2.title = (TextView) view
						.findViewById(R.id.index_list_title);
				holder2.content = (TextView) view
						.findViewById(R.id.index_list_content);
				holder2.jubao_delete_text = (TextView) view
						.findViewById(R.id.index_list_jubao_deleteText);
				holder2.praiseText = (TextView) view
						.findViewById(R.id.index_list_zanText);
				holder2.commentText = (TextView) view
						.findViewById(R.id.index_list_commentText);
				holder2.zanImageView = (ImageView) view
						.findViewById(R.id.index_list_zanBtn);
				holder2.commentImageView = (ImageView) view
						.findViewById(R.id.index_list_commentBtn);
				holder2.layout = (LinearLayout) view
						.findViewById(R.id.index_list_layout);
				holder2.layout_praise = (RelativeLayout) view
						.findViewById(R.id.index_list_praise_layout);
				holder2.jubaoordelete_imageview = (ImageView) view
						.findViewById(R.id.index_list_jubao_deleteImage);
				holder2.layout_comment = (RelativeLayout) view
						.findViewById(R.id.index_list_comment_layout);
				holder2.layout_jubao_delete = (RelativeLayout) view
						.findViewById(R.id.index_list_jubao_delete_layout);
				view.setTag(R.id.tag_indexadapter_holder2, holder);
				break;
			}

		} else {
			// A recycled view is only reused if it carries a holder under the key for the current
			// type. Otherwise a new layout is inflated, and the view passed in is dropped in
			// favour of the new one.
			switch (tType) {
			case TOPIC_VALUE_0:
				holder0 = (Holder0) view.getTag(R.id.tag_indexadapter_holer0);
				if (holder == null) {
					holder0 = new Holder0();
					view = LinearLayout.inflate(mContext,
							R.layout.listitem_index_0, null);
					holder0.userImage = (CircleImageViewHome) view
							.findViewById(R.id.index_list_headImage);
					holder0.cFrom = (TextView) view
							.findViewById(R.id.index_list_cfrom);
					holder0.userName = (TextView) view
							.findViewById(R.id.index_list_userName);
					holder0.data = (TextView) view
							.findViewById(R.id.index_list_data);
					holder0.title = (TextView) view
							.findViewById(R.id.index_list_title);
					holder0.content = (TextView) view
							.findViewById(R.id.index_list_content);
					holder0.gridImage = (GridView) view
							.findViewById(R.id.index_list_contentImage);
					holder0.jubao_delete_text = (TextView) view
							.findViewById(R.id.index_list_jubao_deleteText);
					holder0.praiseText = (TextView) view
							.findViewById(R.id.index_list_zanText);
					holder0.commentText = (TextView) view
							.findViewById(R.id.index_list_commentText);
					holder0.zanImageView = (ImageView) view
							.findViewById(R.id.index_list_zanBtn);
					holder0.commentImageView = (ImageView) view
							.findViewById(R.id.index_list_commentBtn);
					holder0.layout = (LinearLayout) view
							.findViewById(R.id.index_list_layout);
					holder0.layout_praise = (RelativeLayout) view
							.findViewById(R.id.index_list_praise_layout);
					holder0.jubaoordelete_imageview = (ImageView) view
							.findViewById(R.id.index_list_jubao_deleteImage);
					holder0.layout_comment = (RelativeLayout) view
							.findViewById(R.id.index_list_comment_layout);
					holder0.layout_jubao_delete = (RelativeLayout) view
							.findViewById(R.id.index_list_jubao_delete_layout);
					view.setTag(R.id.tag_indexadapter_holer0, holder);
				}
				break;
			case TOPIC_VALUE_1:
				// If a type-1 holder is found, every lookup below is skipped and only the binding
				// pass runs.
				holder = (Holder) view.getTag(R.id.tag_indexadapter_holer);
				if (holder == null) {
					holder = new Holder();
					view = LinearLayout.inflate(mContext,
							R.layout.listitem_index, null);
					holder.userImage = (CircleImageViewHome) view
							.findViewById(R.id.index_list_headImage);
					holder.cFrom = (TextView) view
							.findViewById(R.id.index_list_cfrom);
					holder.userName = (TextView) view
							.findViewById(R.id.index_list_userName);
					holder.data = (TextView) view
							.findViewById(R.id.index_list_data);
					holder.title = (TextView) view
							.findViewById(R.id.index_list_content);
					holder.textMore = (TextView) view
							.findViewById(R.id.index_list_textmore);
					holder.gridImage = (GridView) view
							.findViewById(R.id.index_list_contentImage);
					holder.jubao_delete_text = (TextView) view
							.findViewById(R.id.index_list_jubao_deleteText);
					holder.praiseText = (TextView) view
							.findViewById(R.id.index_list_zanText);
					holder.commentText = (TextView) view
							.findViewById(R.id.index_list_commentText);
					holder.zanImageView = (ImageView) view
							.findViewById(R.id.index_list_zanBtn);
					holder.commentImageView = (ImageView) view
							.findViewById(R.id.index_list_commentBtn);
					holder.layout = (LinearLayout) view
							.findViewById(R.id.index_list_layout);
					holder.layout_praise = (RelativeLayout) view
							.findViewById(R.id.index_list_praise_layout);
					holder.jubaoordelete_imageview = (ImageView) view
							.findViewById(R.id.index_list_jubao_deleteImage);
					holder.layout_comment = (RelativeLayout) view
							.findViewById(R.id.index_list_comment_layout);
					holder.layout_jubao_delete = (RelativeLayout) view
							.findViewById(R.id.index_list_jubao_delete_layout);
					view.setTag(R.id.tag_indexadapter_holer, holder);
				}
				break;
			case TOPIC_VALUE_2:
				// Same recovery for type 2, using the holder2 key both for reading and for storing
				// a newly built holder.
				holder2 = (Holder2) view.getTag(R.id.tag_indexadapter_holder2);
				if (holder2 == null) {
					holder2 = new Holder2();
					view = LinearLayout.inflate(mContext,
							R.layout.listitem_index_2, null);
					holder2.userImage = (CircleImageViewHome) view
							.findViewById(R.id.index_list_headImage);
					holder2.cFrom = (TextView) view
							.findViewById(R.id.index_list_cfrom);
					holder2.userName = (TextView) view
							.findViewById(R.id.index_list_userName);
					holder2.data = (TextView) view
							.findViewById(R.id.index_list_data);
					holder2.title = (TextView) view
							.findViewById(R.id.index_list_title);
					holder2.content = (TextView) view
							.findViewById(R.id.index_list_content);
					holder2.jubao_delete_text = (TextView) view
							.findViewById(R.id.index_list_jubao_deleteText);
					holder2.praiseText = (TextView) view
							.findViewById(R.id.index_list_zanText);
					holder2.commentText = (TextView) view
							.findViewById(R.id.index_list_commentText);
					holder2.zanImageView = (ImageView) view
							.findViewById(R.id.index_list_zanBtn);
					holder2.commentImageView = (ImageView) view
							.findViewById(R.id.index_list_commentBtn);
					holder2.layout = (LinearLayout) view
							.findViewById(R.id.index_list_layout);
					holder2.layout_praise = (RelativeLayout) view
							.findViewById(R.id.index_list_praise_layout);
					holder2.jubaoordelete_imageview = (ImageView) view
							.findViewById(R.id.index_list_jubao_deleteImage);
					holder2.layout_comment = (RelativeLayout) view
							.findViewById(R.id.index_list_comment_layout);
					holder2.layout_jubao_delete = (RelativeLayout) view
							.findViewById(R.id.index_list_jubao_delete_layout);
					view.setTag(R.id.tag_indexadapter_holder2, holder2);
				}
				break;
			}
		}

		// Each case writes every field that can differ between rows, because a reused view still
		// shows the previous row's values until it is overwritten.
		switch (tType) {
		case TOPIC_VALUE_0:
			// cFrom is set only when the source is non-empty. It is never cleared, so a reused row
			// with an empty source keeps the text it showed before.
			if (list.get(position).getcFrom() != null
					&& list.get(position).getcFrom().length() > 0) {
				holder0.cFrom.setText("来自" + list.get(position).getcFrom());
			}
			if (list.get(position).getTitle() != null
					&& list.get(position).getTitle().length() > 0) {
				holder0.title.setVisibility(View.VISIBLE);
				holder0.title.setText(list.get(position).getTitle());
			} else {
				holder0.title.setVisibility(View.GONE);
			}
			if (list.get(position).getContent() != null
					&& list.get(position).getContent().length() > 0) {
				holder0.content.setVisibility(View.VISIBLE);
				holder0.content.setText(list.get(position).getContent());
			} else {
				holder0.content.setVisibility(View.GONE);
			}
			imageLoader.displayImage(list.get(position).getSeverHeadimage(),
					holder0.userImage, headoptions);
			// A Falg of 0 shows the uploading placeholder in place of the formatted date and
			// disables the three action areas. Any other value shows DateOpen.topicTime0 of the
			// create time and turns the three areas back on, which a reused view needs.
			if (list.get(position).getFalg() == 0) {// 上传中
				holder0.data.setText("上传中...");
				holder0.layout_jubao_delete.setEnabled(false);
				holder0.layout_comment.setEnabled(false);
				holder0.layout_praise.setEnabled(false);
			} else {
				holder0.data.setText(DateOpen.topicTime0(list.get(position)
						.getCreateTime()));
				holder0.layout_jubao_delete.setEnabled(true);
				holder0.layout_comment.setEnabled(true);
				holder0.layout_praise.setEnabled(true);
			}
			// The icon reflects only the in-memory isPraise flag. OnIsGood0 later flips both this
			// flag and the icon without rebinding the row.
			if (!list.get(position).isPraise()) {
				holder0.zanImageView.setImageResource(R.drawable.icon_praise);
			} else {
				holder0.zanImageView
						.setImageResource(R.drawable.icon_praisebyme);
			}
			holder0.commentImageView.setImageResource(R.drawable.icon_comment);
			holder0.userName.setText(list.get(position).getNickName());
			holder0.praiseText.setText(String.valueOf(list.get(position)
					.getPraiseNumber()));
			holder0.commentText.setText(String.valueOf(list.get(position)
					.getCommentNumber()));
			// The row belongs to the logged-in user when its uCode equals SQLTable.userinfo's
			// uCode. Such rows get the delete label and icon_delete; all others get the complaint
			// label and icon_complaint. Jubao_Delete makes the same check when clicked.
			if (list.get(position).getuCode().equals(SQLTable.userinfo.getuCode())) {
				holder0.jubao_delete_text.setText("删除");
				holder0.jubaoordelete_imageview
						.setBackgroundResource(R.drawable.icon_delete);
			} else {
				holder0.jubao_delete_text.setText("举报");
				holder0.jubaoordelete_imageview
						.setBackgroundResource(R.drawable.icon_complaint);
			}

			// A type-0 row uses a single full-width column and shows only the first URL, even when
			// the comma-separated string holds several. For example, "a.jpg,b.jpg" shows only
			// "a.jpg".
			if (list.get(position).getSmallphotonetwork() == null) {
				holder0.gridImage.setVisibility(View.GONE);
			} else {
				holder0.gridImage.setVisibility(View.VISIBLE);
				holder0.gridImage.setStretchMode(GridView.NO_STRETCH);
				// Width is the screen width minus 20 dip of margin. For example, if ScreenWidth is
				// 1080 and dip2px(mContext, 20) returns 60, the column is 1020 pixels wide.
				int width = StaticAttribute.ScreenWidth
						- StaticAttribute.dip2px(mContext, 20);
				holder0.gridImage.setNumColumns(1);
				holder0.gridImage.setColumnWidth(width);
				if (!list.get(position).getSmallphotonetwork().contains(",")) {
					String[] urls = new String[] { list.get(position)
							.getSmallphotonetwork() };
					holder0.gridImage.setAdapter(new IndexGridAdapter3(
							mContext, urls, width, options));
				} else {
					String[] urls = list.get(position).getSmallphotonetwork()
							.split(",");
					String[] firstUrl = new String[] { urls[0] };
					holder0.gridImage.setAdapter(new IndexGridAdapter3(
							mContext, firstUrl, width, options));
				}

			}
			// The listener is set even when the grid is hidden, so a reused view never keeps a
			// listener that captured another row's position.
			holder0.gridImage.setOnItemClickListener(new OnGridClick0(position));

			holder0.layout_jubao_delete.setOnClickListener(new Jubao_Delete(
					position));
			// Chooses between two paths by comment count. With no comments it asks MyTopicActivity
			// to open comment entry. Otherwise it copies the row into a Topic and asks the
			// constructor handler to show it.
			holder0.layout_comment.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// getCommentNumber is compared as a string, so only the exact text "0" takes
					// this branch. A value such as "00" would fall into the detail branch.
					if (list.get(position).getCommentNumber().equals("0")) {
						Message msg = new Message();
						msg.what = 0;
						Bundle b = new Bundle();
						b.putInt("position", position);
						b.putString("tcode", list.get(position).getTcode());
						b.putString("commentnumber", list.get(position)
								.getCommentNumber());
						msg.setData(b);
						// The static handler on MyTopicActivity receives msg.what 0 with the
						// position, tcode and comment count, separate from the mHadnler used
						// below.
						MyTopicActivity.myHandler.sendMessage(msg);
					} else {
						Topic topicentity;
						topicentity = new Topic();
						topicentity.setTType(list.get(position).getTType());
						topicentity.setUCode(list.get(position).getuCode());
						topicentity.setNickName(list.get(position)
								.getNickName());

						topicentity
								.setcFrom(list.get(position).getcFrom());
						topicentity.setTCode(list.get(position).getTcode());
						topicentity.setCreateDate(list.get(position)
								.getCreateTime());
						topicentity.setTitle(list.get(position).getTitle());
						topicentity.setGood(list.get(position).getPraiseNumber());
						topicentity.setCom(list.get(position).getCommentNumber());
						topicentity.setPraise(list.get(position).isPraise());
						topicentity.setFalg(list.get(position).getFalg());
						topicentity.setSeverHeadImage(list.get(position)
								.getSeverHeadimage());
						topicentity.setSmallPhotonetwork(list.get(position)
								.getSmallphotonetwork());
						topicentity.setBigphonenetworkurl(list.get(position)
								.getBigphonenetworkurl());
						if (list.get(position).getContent() != null
								) {
							topicentity.setContent(list.get(position)
									.getContent());
						}
						// Both the Topic and the plain TType string go into the bundle, with
						// isScroll set to true, and are sent as msg.what 2.
						Bundle bundle = new Bundle();

						bundle.putSerializable("topicentity", topicentity);
						bundle.putBoolean("isScroll", true);
						bundle.putString("TType", list.get(position).getTType());
						bundle.putInt("position", position);
						Message msg = new Message();
						msg.what = 2;
						msg.setData(bundle);
						mHadnler.sendMessage(msg);
					}

				}
			});
			// The holder0 passed here lets OnIsGood0 update the icon and count directly, without
			// calling notifyDataSetChanged.
			holder0.layout_praise.setOnClickListener(new OnIsGood0(position,
					holder0));
			break;
		case TOPIC_VALUE_1:
			if (list.get(position).getcFrom() != null
					&& list.get(position).getcFrom().length() > 0) {
				holder.cFrom.setText("来自" + list.get(position).getcFrom());
			}
			if (list.get(position).getTitle() != null
					&& list.get(position).getTitle().length() > 0) {
				holder.title.setVisibility(View.VISIBLE);
				holder.title.setText(list.get(position).getTitle());
			} else {
				holder.title.setVisibility(View.GONE);
			}
			// Hidden first, so the "more" label appears only when the code below finds more than
			// nine URLs. A reused view would otherwise keep a label from an earlier row.
			holder.textMore.setVisibility(View.GONE);
			if (list.get(position).getFalg() == 0) {// 上传中
				holder.data.setText("上传中...");
				holder.layout_jubao_delete.setEnabled(false);
				holder.layout_comment.setEnabled(false);
				holder.layout_praise.setEnabled(false);
			} else {
				holder.data.setText(DateOpen.topicTime0(list.get(position)
						.getCreateTime()));
				holder.layout_jubao_delete.setEnabled(true);
				holder.layout_comment.setEnabled(true);
				holder.layout_praise.setEnabled(true);
			}
			imageLoader.displayImage(list.get(position).getSeverHeadimage(),
					holder.userImage, headoptions);
			if (!list.get(position).isPraise()) {
				holder.zanImageView.setImageResource(R.drawable.icon_praise);
			} else {
				holder.zanImageView
						.setImageResource(R.drawable.icon_praisebyme);
			}
			holder.commentImageView.setImageResource(R.drawable.icon_comment);
			holder.userName.setText(list.get(position).getNickName());
			holder.praiseText.setText(String.valueOf(list.get(position)
					.getPraiseNumber()));
			holder.commentText.setText(String.valueOf(list.get(position)
					.getCommentNumber()));
			if (list.get(position).getuCode().equals(SQLTable.userinfo.getuCode())) {
				holder.jubao_delete_text.setText("删除");
				holder.jubaoordelete_imageview
						.setBackgroundResource(R.drawable.icon_delete);
			} else {
				holder.jubao_delete_text.setText("举报");
				holder.jubaoordelete_imageview
						.setBackgroundResource(R.drawable.icon_complaint);
			}

			if (list.get(position).getSmallphotonetwork() == null) {
				holder.gridImage.setVisibility(View.GONE);
			} else {
				holder.gridImage.setVisibility(View.VISIBLE);
				holder.gridImage.setStretchMode(GridView.NO_STRETCH);
				int width = StaticAttribute.ScreenWidth
						- StaticAttribute.dip2px(mContext, 20);
				// A value with no comma is one image at full width, one column.
				if (!list.get(position).getSmallphotonetwork().contains(","))// 一张图片的微摄
				{
					holder.gridImage.setNumColumns(1);
					holder.gridImage.setColumnWidth(width);

					String[] urls = new String[] { list.get(position)
							.getSmallphotonetwork() };
					holder.gridImage.setAdapter(new IndexGridAdapter3(
							mContext, urls, width, options));
				} else {
					// split drops trailing empty strings, so "a.jpg," gives one element. None of
					// the branches below change the column count in that case, and the grid keeps
					// the count it already had.
					String[] urls = list.get(position).getSmallphotonetwork()
							.split(",");
					// Column layout by image count: 2 images use one full-width column, 3 use
					// three columns, 4 use two, and more than 4 use three. In the multi-column
					// cases, 10 dip of spacing is subtracted first. For example, with width 1020,
					// dip2px(mContext, 10) returning 30 and 5 URLs, each column is (1020 - 30) / 3
					// = 330.
					if (urls.length == 2) {
						holder.gridImage.setNumColumns(1);
						holder.gridImage.setColumnWidth(width);
					} else if (urls.length == 3) {
						holder.gridImage.setNumColumns(3);
						width = (width - StaticAttribute.dip2px(mContext, 10)) / 3;

					} else if (urls.length == 4) {
						holder.gridImage.setNumColumns(2);
						width = (width - StaticAttribute.dip2px(mContext, 10)) / 2;

					} else if (urls.length > 4) {
						holder.gridImage.setNumColumns(3);
						width = (width - StaticAttribute.dip2px(mContext, 10)) / 3;
					}

					holder.gridImage.setColumnWidth(width);
					// Above nine URLs the label shows the full count and the adapter gets only the
					// first nine. For example, 12 URLs display "(共12张)" and fill a 3-by-3 grid.
					if (urls.length > 9) {// 九张图以上显示前九张
						holder.textMore.setVisibility(View.VISIBLE);
						holder.textMore.setText("(共" + urls.length + "张)");
						urls = Arrays.copyOf(urls, 9);
					}
					holder.gridImage.setAdapter(new IndexGridAdapter3(
							mContext, urls, width, options));
				}
			}
			// Sends the same msg.what 2 detail request as the comment area. It copies the full URL
			// list and IsSail so the receiver can show every image, not just the nine in the grid.
			holder.textMore.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Topic topicentity;
					topicentity = new Topic();
					topicentity.setTType(list.get(position).getTType());
					topicentity.setNickName(list.get(position).getNickName());
					topicentity.setTCode(list.get(position).getTcode());
					topicentity.setCreateDate(list.get(position)
							.getCreateTime());
					topicentity.setTitle(list.get(position).getTitle());
					topicentity.setGood(list.get(position).getPraiseNumber());
					topicentity.setCom(list.get(position).getCommentNumber());
					topicentity.setPraise(list.get(position).isPraise());
					topicentity.setFalg(list.get(position).getFalg());
					topicentity.setSeverHeadImage(list.get(position)
							.getSeverHeadimage());
					topicentity.setBigphonenetworkurl(list.get(position)
							.getBigphonenetworkurl());
					topicentity.setSmallPhotonetwork(list.get(position)
							.getSmallphotonetwork());
					topicentity.setUCode(list.get(position).getuCode());
					topicentity.setcFrom(list.get(position).getcFrom());
					// IsSail is copied only when set, so the Topic keeps its own default
					// otherwise. Unlike the type-0 comment path, this path does not copy content.
					if(list.get(position).getIsSail()!=null)
					{
						topicentity.setIsSail(list.get(position).getIsSail());
					}
					Bundle bundle = new Bundle();
					bundle.putSerializable("topicentity", topicentity);
					bundle.putBoolean("isScroll", true);
					bundle.putString("TType", list.get(position).getTType());
					bundle.putInt("position", position);
					Message msg = new Message();
					msg.what = 2;
					msg.setData(bundle);
					mHadnler.sendMessage(msg);

				}
			});
			holder.gridImage.setOnItemClickListener(new OnGridClick(position));

			holder.layout_jubao_delete.setOnClickListener(new Jubao_Delete(
					position));

			// Same two-way split as type 0. Here the Topic gets IsSail when present and no
			// content.
			holder.layout_comment.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					if (list.get(position).getCommentNumber().equals("0")) {
						Message msg = new Message();
						msg.what = 0;
						Bundle b = new Bundle();
						b.putInt("position", position);
						b.putString("tcode", list.get(position).getTcode());
						b.putString("commentnumber", list.get(position)
								.getCommentNumber());
						msg.setData(b);
						MyTopicActivity.myHandler.sendMessage(msg);
					} else {
						Topic topicentity;
						topicentity = new Topic();
						topicentity.setTType(list.get(position).getTType());
						topicentity.setNickName(list.get(position)
								.getNickName());
						topicentity.setTCode(list.get(position).getTcode());
						topicentity.setCreateDate(list.get(position)
								.getCreateTime());
						topicentity.setTitle(list.get(position).getTitle());
						topicentity.setGood(list.get(position).getPraiseNumber());
						topicentity.setCom(list.get(position).getCommentNumber());
						topicentity.setPraise(list.get(position).isPraise());
						topicentity.setFalg(list.get(position).getFalg());
						topicentity
								.setcFrom(list.get(position).getcFrom());
						topicentity.setSeverHeadImage(list.get(position)
								.getSeverHeadimage());
						topicentity.setBigphonenetworkurl(list.get(position)
								.getBigphonenetworkurl());
						topicentity.setSmallPhotonetwork(list.get(position)
								.getSmallphotonetwork());
						topicentity.setUCode(list.get(position).getuCode());
						if(list.get(position).getIsSail()!=null)
						{
							topicentity.setIsSail(list.get(position).getIsSail());
						}
						Bundle bundle = new Bundle();
						bundle.putSerializable("topicentity", topicentity);
						bundle.putBoolean("isScroll", true);
						bundle.putString("TType", list.get(position).getTType());
						bundle.putInt("position", position);
						Message msg = new Message();
						msg.what = 2;
						msg.setData(bundle);
						mHadnler.sendMessage(msg);
					}
				}
			});
			holder.layout_praise.setOnClickListener(new OnIsGood(position,
					holder));
			break;
		// Type-2 rows have no image grid: the holder and layout carry only text, avatar and the
		// three action areas.
		case TOPIC_VALUE_2:
			if (list.get(position).getcFrom() != null
					&& list.get(position).getcFrom().length() > 0) {
				holder2.cFrom.setText("来自" + list.get(position).getcFrom());
			}
			if (list.get(position).getTitle() != null
					&& list.get(position).getTitle().length() > 0) {
				holder2.title.setVisibility(View.VISIBLE);
				holder2.title.setText(list.get(position).getTitle());
			} else {
				holder2.title.setVisibility(View.GONE);
			}
			if (list.get(position).getContent() != null
					&& list.get(position).getContent().length() > 0) {
				holder2.content.setVisibility(View.VISIBLE);
				holder2.content.setText(list.get(position).getContent());
			} else {
				holder2.content.setVisibility(View.GONE);
			}
			imageLoader.displayImage(list.get(position).getSeverHeadimage(),
					holder2.userImage, headoptions);
			if (list.get(position).getFalg() == 0) {// 上传中
				holder2.data.setText("上传中...");
				holder2.layout_jubao_delete.setEnabled(false);
				holder2.layout_comment.setEnabled(false);
				holder2.layout_praise.setEnabled(false);

			} else {
				holder2.data.setText(DateOpen.topicTime0(list.get(position)
						.getCreateTime()));
				holder2.layout_jubao_delete.setEnabled(true);
				holder2.layout_comment.setEnabled(true);
				holder2.layout_praise.setEnabled(true);
			}
			if (!list.get(position).isPraise()) {
				holder2.zanImageView.setImageResource(R.drawable.icon_praise);
			} else {
				holder2.zanImageView
						.setImageResource(R.drawable.icon_praisebyme);
			}
			holder2.commentImageView.setImageResource(R.drawable.icon_comment);
			holder2.userName.setText(list.get(position).getNickName());
			holder2.praiseText.setText(String.valueOf(list.get(position)
					.getPraiseNumber()));
			holder2.commentText.setText(String.valueOf(list.get(position)
					.getCommentNumber()));
			if (list.get(position).getuCode().equals(SQLTable.userinfo.getuCode())) {
				holder2.jubao_delete_text.setText("删除");
				holder2.jubaoordelete_imageview
						.setBackgroundResource(R.drawable.icon_delete);
			} else {
				holder2.jubao_delete_text.setText("举报");
				holder2.jubaoordelete_imageview
						.setBackgroundResource(R.drawable.icon_complaint);
			}

			holder2.layout_jubao_delete.setOnClickListener(new Jubao_Delete(
					position));
			// The type-2 detail Topic copies content but no image URLs, since this row type shows
			// none.
			holder2.layout_comment.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (list.get(position).getCommentNumber().equals("0")) {
						Message msg = new Message();
						msg.what = 0;
						Bundle b = new Bundle();
						b.putInt("position", position);
						b.putString("tcode", list.get(position).getTcode());
						b.putString("commentnumber", list.get(position)
								.getCommentNumber());
						msg.setData(b);
						MyTopicActivity.myHandler.sendMessage(msg);
					} else {
						Topic topicentity;
						topicentity = new Topic();
						topicentity.setTType(list.get(position).getTType());
						topicentity.setUCode(list.get(position).getuCode());
						topicentity.setNickName(list.get(position)
								.getNickName());
						topicentity.setTCode(list.get(position).getTcode());
						if (list.get(position).getContent() != null
								) {
							topicentity.setContent(list.get(position)
									.getContent());
						}
						topicentity.setCreateDate(list.get(position)
								.getCreateTime());
						topicentity.setTitle(list.get(position).getTitle());
						topicentity.setGood(list.get(position).getPraiseNumber());
						topicentity.setCom(list.get(position).getCommentNumber());
						topicentity
								.setcFrom(list.get(position).getcFrom());
						topicentity.setPraise(list.get(position).isPraise());
						topicentity.setFalg(list.get(position).getFalg());
						topicentity.setSeverHeadImage(list.get(position)
								.getSeverHeadimage());

						Bundle bundle = new Bundle();
						bundle.putSerializable("topicentity", topicentity);
						bundle.putBoolean("isScroll", true);
						bundle.putInt("position", position);
						bundle.putString("TType", list.get(position).getTType());
						Message msg = new Message();
						msg.what = 2;
						msg.setData(bundle);
						mHadnler.sendMessage(msg);
					}

				}
			});
			// OnIsGood2 takes holder2 for the same direct icon and count update done for the other
			// two types.
			holder2.layout_praise.setOnClickListener(new OnIsGood2(position,
					holder2));
			break;
		}

		return view;
	}

	/**
	 * Views for the type-1 layout, including textMore for the image-count label. This holder has
	 * no separate content view.
	 */
	class Holder {
		LinearLayout layout;
		CircleImageViewHome userImage;
		TextView title;
		TextView cFrom;
		TextView userName;
		TextView data;
		TextView jubao_delete_text;
		TextView praiseText;
		TextView commentText;
		ImageView zanImageView;
		ImageView commentImageView;
		TextView textMore;
		GridView gridImage;
		RelativeLayout layout_praise;
		RelativeLayout layout_jubao_delete;
		RelativeLayout layout_comment;
		ImageView jubaoordelete_imageview;
	}

	/**
	 * Views for the type-0 layout: separate title and content text plus a one-image grid. There is
	 * no textMore.
	 */
	class Holder0 {
		LinearLayout layout;
		CircleImageViewHome userImage;
		TextView title;
		TextView cFrom;
		TextView userName;
		TextView data;
		TextView content;
		TextView jubao_delete_text;
		TextView praiseText;
		TextView commentText;
		ImageView zanImageView;
		ImageView commentImageView;
		GridView gridImage;
		RelativeLayout layout_praise;
		RelativeLayout layout_jubao_delete;
		RelativeLayout layout_comment;
		ImageView jubaoordelete_imageview;
	}

	/**
	 * Views for the type-2 layout. Unlike the other two holders it has no gridImage.
	 */
	class Holder2 {
		LinearLayout layout;
		CircleImageViewHome userImage;
		TextView title;
		TextView cFrom;
		TextView userName;
		TextView data;
		TextView content;
		TextView jubao_delete_text;
		TextView praiseText;
		TextView commentText;
		ImageView zanImageView;
		ImageView commentImageView;
		RelativeLayout layout_praise;
		RelativeLayout layout_jubao_delete;
		RelativeLayout layout_comment;
		ImageView jubaoordelete_imageview;

	}

	/**
	 * Praise toggle for type-1 rows. It updates the list item and the visible row at once, then
	 * posts to the server. On a successful response it applies the same toggle to the stored
	 * copies in the local database.
	 */
	class OnIsGood implements OnClickListener {
		private int position;
		Holder holder = null;

		public OnIsGood(int position, Holder holder) {
			this.position = position;
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			// The in-memory flag and count change before the request is sent, and nothing here
			// undoes them if the request fails or never starts. For example, an unpraised row with
			// count "4" becomes praised with "5".
			if (list.get(position).isPraise()) {
				// When a praised row already shows "0", the count stays at "0" instead of going to
				// "-1". A count that is not a decimal integer makes Integer.parseInt throw
				// NumberFormatException.
				if (Integer.parseInt(list.get(position).getPraiseNumber()) == 0) {
					list.get(position).setPraiseNumber("0");
				} else {
					list.get(position)
							.setPraiseNumber(
									String.valueOf(Integer.parseInt(list.get(
											position).getPraiseNumber()) - 1));
				}
				list.get(position).setPraise(false);
				holder.zanImageView.setImageResource(R.drawable.icon_praise);
				holder.praiseText.setText(list.get(position).getPraiseNumber());
			} else {
				list.get(position).setPraise(true);
				list.get(position)
						.setPraiseNumber(
								String.valueOf(Integer.parseInt((list
										.get(position).getPraiseNumber())) + 1));
				holder.zanImageView
						.setImageResource(R.drawable.icon_praisebyme);
				holder.praiseText.setText(list.get(position).getPraiseNumber());
			}

			// When NetWorkContent returns no client, only the in-memory change made above remains.
			AsyncHttpClient client = NetWorkContent.AsyncHttpClient(mContext);
			if (client != null) {
				RequestParams params = null;
				// The type code sent matches the row's TType. Any other TType leaves params null.
				// The final "1" argument is the same whether the click added or removed a praise.
				if (list.get(position).getTType().equals("0")) {
					params = NetWorkParams
							.addGoodParams(list.get(position).getTcode(), "0",
									SQLTable.userinfo.getuCode(), "1");
				} else if (list.get(position).getTType().equals("1")) {
					params = NetWorkParams
							.addGoodParams(list.get(position).getTcode(), "1",
									SQLTable.userinfo.getuCode(), "1");
				} else if (list.get(position).getTType().equals("2")) {
					params = NetWorkParams
							.addGoodParams(list.get(position).getTcode(), "2",
									SQLTable.userinfo.getuCode(), "1");
				}

				client.post(
						NetWorkConfig.addGood,
						params, new AsyncHttpResponseHandler() {

							// Opens the logged-in user's database and looks up the row by tcode in
							// MyTopicTable and then TopicTable, updating each one it finds.
							@Override
							public void onSuccess(String content) {
								// 同步本地数据库中的点赞状态
								DbUtils userInfoDb = SQLTable.openUserInfo(
										mContext, SQLTable.userinfo.getuCode(),
										SQLTable.DB_USER);
								MyTopicTable myTopic = null;
								// A DbException while looking up leaves myTopic null, so the
								// MyTopicTable update is skipped without any message.
								try {
									myTopic = userInfoDb
											.findFirst(Selector
													.from(MyTopicTable.class)
													.where(WhereBuilder
															.b("tcode",
																	"=",
																	list.get(
																			position)
																			.getTcode())));
								} catch (DbException e) {
								}
								if (myTopic != null) {
									// The stored row is flipped from its own isPraise value, not
									// from the list item. The stored state therefore changes
									// direction on every success, whatever the list now shows.
									if (!myTopic.isPraise()) {
										myTopic.setPraise(true);
										myTopic.setPraiseNumber(String.valueOf(Integer
												.parseInt(myTopic.getPraiseNumber()) + 1));
									} else {
										myTopic.setPraise(false);
										// The zero guard reads the list item's count, which was
										// already changed before the request, while the decrement
										// applies to the stored count.
										if (Integer.parseInt(list.get(position)
												.getPraiseNumber()) == 0) {
											myTopic.setPraiseNumber("0");
										} else {
											myTopic.setPraiseNumber(String.valueOf(Integer
													.parseInt(myTopic
															.getPraiseNumber()) - 1));
										}
									}
									try {
										// Only the is_praise and praise_number columns are
										// written, so other stored fields of the row are left as
										// they are.
										userInfoDb.update(myTopic, "is_praise",
												"praise_number");
									} catch (DbException e) {
									}

								}
								// TopicTable is handled the same way. Here one try covers both the
								// lookup and the update, so a failure in either skips the rest of
								// this block.
								try {
									TopicTable topic = userInfoDb
											.findFirst(Selector
													.from(TopicTable.class)
													.where(WhereBuilder
															.b("tcode",
																	"=",
																	list.get(
																			position)
																			.getTcode())));
									if (topic != null) {
										if (!topic.isPraise()) {
											topic.setPraise(true);
											topic.setPraiseNumber(String
													.valueOf(Integer
															.parseInt(topic
																	.getPraiseNumber()) + 1));
										} else {
											topic.setPraise(false);
											if (Integer.parseInt(list.get(
													position)
													.getPraiseNumber()) == 0) {
												topic.setPraiseNumber("0");
											} else {
												topic.setPraiseNumber(String.valueOf(Integer
														.parseInt(topic
																.getPraiseNumber()) - 1));
											}
										}
										userInfoDb.update(topic, "is_praise",
												"praise_number");
									}
								} catch (DbException e) {
								}
								// Closed after both tables are handled. A lookup or update failure
								// is caught above, so it still reaches this close.
								userInfoDb.close();
							}
						});
			}
		}
	}

	/**
	 * Praise toggle for type-0 rows. It does the same steps as OnIsGood, but on Holder0's icon and
	 * count views.
	 */
	class OnIsGood0 implements OnClickListener {
		private int position;
		Holder0 holder0;

		public OnIsGood0(int position, Holder0 holder0) {
			this.position = position;
			this.holder0 = holder0;
		}

		@Override
		public void onClick(View v) {
			// Same optimistic change as the type-1 listener: the flag flips, and the count moves
			// by one but never below "0" on unpraise.
			if (list.get(position).isPraise()) {
				if (Integer.parseInt(list.get(position).getPraiseNumber()) == 0) {
					list.get(position).setPraiseNumber("0");
				} else {
					list.get(position)
							.setPraiseNumber(
									String.valueOf(Integer.parseInt(list.get(
											position).getPraiseNumber()) - 1));
				}
				list.get(position).setPraise(false);
				holder0.zanImageView.setImageResource(R.drawable.icon_praise);
				holder0.praiseText.setText(list.get(position).getPraiseNumber());
			} else {
				list.get(position).setPraise(true);
				list.get(position)
						.setPraiseNumber(
								String.valueOf(Integer.parseInt((list
										.get(position).getPraiseNumber())) + 1));
				holder0.zanImageView
						.setImageResource(R.drawable.icon_praisebyme);
				holder0.praiseText.setText(list.get(position).getPraiseNumber());
			}

			// The request, type mapping and database sync below match OnIsGood step for step. A
			// change to one needs the same change in the other two listeners.
			AsyncHttpClient client = NetWorkContent.AsyncHttpClient(mContext);
			if (client != null) {
				RequestParams params = null;
				if (list.get(position).getTType().equals("0")) {
					params = NetWorkParams
							.addGoodParams(list.get(position).getTcode(), "0",
									SQLTable.userinfo.getuCode(), "1");
				} else if (list.get(position).getTType().equals("1")) {
					params = NetWorkParams
							.addGoodParams(list.get(position).getTcode(), "1",
									SQLTable.userinfo.getuCode(), "1");
				} else if (list.get(position).getTType().equals("2")) {
					params = NetWorkParams
							.addGoodParams(list.get(position).getTcode(), "2",
									SQLTable.userinfo.getuCode(), "1");
				}

				client.post(
						NetWorkConfig.addGood,
						params, new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(String content) {
								// 同步本地数据库中的点赞状态
								DbUtils userInfoDb = SQLTable.openUserInfo(
										mContext, SQLTable.userinfo.getuCode(),
										SQLTable.DB_USER);
								MyTopicTable myTopic = null;
								try {
									myTopic = userInfoDb
											.findFirst(Selector
													.from(MyTopicTable.class)
													.where(WhereBuilder
															.b("tcode",
																	"=",
																	list.get(
																			position)
																			.getTcode())));
								} catch (DbException e) {
								}
								if (myTopic != null) {
									// The stored flag, not the list item, decides whether the
									// stored count goes up or down.
									if (!myTopic.isPraise()) {
										myTopic.setPraise(true);
										myTopic.setPraiseNumber(String.valueOf(Integer
												.parseInt(myTopic.getPraiseNumber()) + 1));
									} else {
										myTopic.setPraise(false);
										if (Integer.parseInt(list.get(position)
												.getPraiseNumber()) == 0) {
											myTopic.setPraiseNumber("0");
										} else {
											myTopic.setPraiseNumber(String.valueOf(Integer
													.parseInt(myTopic
															.getPraiseNumber()) - 1));
										}
									}
									try {
										userInfoDb.update(myTopic, "is_praise",
												"praise_number");
									} catch (DbException e) {
									}

								}
								try {
									TopicTable topic = userInfoDb
											.findFirst(Selector
													.from(TopicTable.class)
													.where(WhereBuilder
															.b("tcode",
																	"=",
																	list.get(
																			position)
																			.getTcode())));
									if (topic != null) {
										if (!topic.isPraise()) {
											topic.setPraise(true);
											topic.setPraiseNumber(String
													.valueOf(Integer
															.parseInt(topic
																	.getPraiseNumber()) + 1));
										} else {
											topic.setPraise(false);
											if (Integer.parseInt(list.get(
													position)
													.getPraiseNumber()) == 0) {
												topic.setPraiseNumber("0");
											} else {
												topic.setPraiseNumber(String.valueOf(Integer
														.parseInt(topic
																.getPraiseNumber()) - 1));
											}
										}
										userInfoDb.update(topic, "is_praise",
												"praise_number");
									}
								} catch (DbException e) {
								}
								userInfoDb.close();
							}
						});
			}
		}
	}

	/**
	 * Praise toggle for type-2 rows, using Holder2's icon and count views. Its steps are otherwise
	 * the same as OnIsGood and OnIsGood0.
	 */
	class OnIsGood2 implements OnClickListener {
		private int position;
		Holder2 holder2;

		public OnIsGood2(int position, Holder2 holder2) {
			this.position = position;
			this.holder2 = holder2;
		}

		@Override
		public void onClick(View v) {
			// For example, a praised row showing "3" becomes unpraised with "2", and the icon
			// switches to icon_praise at once.
			if (list.get(position).isPraise()) {
				if (Integer.parseInt(list.get(position).getPraiseNumber()) == 0) {
					list.get(position).setPraiseNumber("0");
				} else {
					list.get(position)
							.setPraiseNumber(
									String.valueOf(Integer.parseInt(list.get(
											position).getPraiseNumber()) - 1));
				}
				list.get(position).setPraise(false);
				holder2.zanImageView.setImageResource(R.drawable.icon_praise);
				holder2.praiseText
						.setText(list.get(position).getPraiseNumber());
			} else {
				list.get(position).setPraise(true);
				list.get(position)
						.setPraiseNumber(
								String.valueOf(Integer.parseInt((list
										.get(position).getPraiseNumber())) + 1));
				holder2.zanImageView
						.setImageResource(R.drawable.icon_praisebyme);
				holder2.praiseText
						.setText(list.get(position).getPraiseNumber());
			}

			// As in the other two listeners, no request is made when no client is returned, and
			// the in-memory change stays.
			AsyncHttpClient client = NetWorkContent.AsyncHttpClient(mContext);
			if (client != null) {
				RequestParams params = null;
				if (list.get(position).getTType().equals("0")) {
					params = NetWorkParams
							.addGoodParams(list.get(position).getTcode(), "0",
									SQLTable.userinfo.getuCode(), "1");
				} else if (list.get(position).getTType().equals("1")) {
					params = NetWorkParams
							.addGoodParams(list.get(position).getTcode(), "1",
									SQLTable.userinfo.getuCode(), "1");
				} else if (list.get(position).getTType().equals("2")) {
					params = NetWorkParams
							.addGoodParams(list.get(position).getTcode(), "2",
									SQLTable.userinfo.getuCode(), "1");
				}

				client.post(
						NetWorkConfig.addGood,
						params, new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(String content) {
								// 同步本地数据库中的点赞状态
								DbUtils userInfoDb = SQLTable.openUserInfo(
										mContext, SQLTable.userinfo.getuCode(),
										SQLTable.DB_USER);
								MyTopicTable myTopic = null;
								try {
									myTopic = userInfoDb
											.findFirst(Selector
													.from(MyTopicTable.class)
													.where(WhereBuilder
															.b("tcode",
																	"=",
																	list.get(
																			position)
																			.getTcode())));
								} catch (DbException e) {
								}
								if (myTopic != null) {
									// Same flip as the other listeners: it uses the stored
									// isPraise and adds or subtracts one from the stored count.
									if (!myTopic.isPraise()) {
										myTopic.setPraise(true);
										myTopic.setPraiseNumber(String.valueOf(Integer
												.parseInt(myTopic.getPraiseNumber()) + 1));
									} else {
										myTopic.setPraise(false);
										if (Integer.parseInt(list.get(position)
												.getPraiseNumber()) == 0) {
											myTopic.setPraiseNumber("0");
										} else {
											myTopic.setPraiseNumber(String.valueOf(Integer
													.parseInt(myTopic
															.getPraiseNumber()) - 1));
										}
									}
									try {
										userInfoDb.update(myTopic, "is_praise",
												"praise_number");
									} catch (DbException e) {
									}

								}
								try {
									TopicTable topic = userInfoDb
											.findFirst(Selector
													.from(TopicTable.class)
													.where(WhereBuilder
															.b("tcode",
																	"=",
																	list.get(
																			position)
																			.getTcode())));
									if (topic != null) {
										if (!topic.isPraise()) {
											topic.setPraise(true);
											topic.setPraiseNumber(String
													.valueOf(Integer
															.parseInt(topic
																	.getPraiseNumber()) + 1));
										} else {
											topic.setPraise(false);
											if (Integer.parseInt(list.get(
													position)
													.getPraiseNumber()) == 0) {
												topic.setPraiseNumber("0");
											} else {
												topic.setPraiseNumber(String.valueOf(Integer
														.parseInt(topic
																.getPraiseNumber()) - 1));
											}
										}
										userInfoDb.update(topic, "is_praise",
												"praise_number");
									}
								} catch (DbException e) {
								}
								userInfoDb.close();
							}
						});
			}
		}
	}

	/**
	 * 删除微摄
	 */
	private void deleteTopic(final int position, String tcode, String ucode) {
		// Without a network nothing is sent and only the network-unavailable toast appears. The
		// list and database are left unchanged.
		if (NetWorkContent.isNetworkAvailable(mContext)) {
			// The progress dialog opened here is dismissed on all three outcomes below: success,
			// non-1 status and request failure.
			LogoDialog.show_Logo_Progress(mContext);

			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = NetWorkParams.deleteTopic(tcode);
			client.post(NetWorkConfig.deleteTopic,
					params, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(String content) {
							// The response is parsed into nodes and scanned for elements named
							// "Status". If several appear, the last one wins. If none appear,
							// falge stays -1 and the failure toast is shown.
							NodeList list1 = NetWorkContent
									.HttpGetNodeList(content);
							int falge = -1;
							for (int i = 0; i < list1.getLength(); i++) {
								if (list1.item(i).getNodeName().equals("Status")) {
									falge = Integer.parseInt(list1.item(i)
											.getTextContent());
								}
							}
							// Only status 1 removes the row. The list item is removed by the
							// position captured when the dialog was shown, then the stored
							// MyTopicTable and TopicTable rows are deleted by tcode.
							if (falge == 1) {
								// Removing from the shared list and calling notifyDataSetChanged
								// rebuilds visible rows. Each row's listeners are then set again
								// with its new position.
								list.remove(position);
								notifyDataSetChanged();
								LogoDialog.dismiss();
								// 从本地数据库删除此微摄
								DbUtils userInfoDb=SQLTable.openUserInfo(mContext,SQLTable.userinfo.getuCode(),SQLTable.DB_USER);
								// Each table is searched and deleted in its own try block, so a
								// failure in MyTopicTable does not stop the TopicTable delete.
								try {
									MyTopicTable topic=userInfoDb.findFirst(Selector.from(MyTopicTable.class)
											.where(WhereBuilder.b("tcode", "=", tcode)));
									if(topic!=null)
									{
										userInfoDb.delete(topic);
									}
								} catch (DbException e) {
								}
								try {
									TopicTable Topic=userInfoDb.findFirst(Selector.from(TopicTable.class)
											.where(WhereBuilder.b("tcode", "=", tcode)));
									if(Topic!=null)
									{
										userInfoDb.delete(Topic);
									}
								} catch (DbException e) {
								}
								userInfoDb.close();
								UtilToast
										.showToastShort(
												mContext.getResources()
														.getString(
																R.string.delete_success),
												mContext);
							} else {
								LogoDialog.dismiss();
								UtilToast
										.showToastShort(
												mContext.getResources()
														.getString(
																R.string.delete_failure),
												mContext);
							}
						}

						// A transport failure shows the network toast and leaves the row in both
						// the list and the database.
						@Override
						public void onFailure(Throwable error) {
							LogoDialog.dismiss();
							UtilToast.showToast_Network_ungeilivable(mContext);
						}
					});
		} else {
			UtilToast.showToast_Network_unaviable(mContext);
		}
	}

	/**
	 * Click handler for the action area that either deletes or files a complaint. Ownership is
	 * checked at click time from the row's uCode, so it matches the label chosen in getView.
	 */
	class Jubao_Delete implements OnClickListener {
		int position;

		public Jubao_Delete(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// For the user's own topic, a confirmation dialog is built from dialog_clearhistory,
			// and deleteTopic runs only from its submit button.
			if (list.get(position).getuCode().equals(SQLTable.userinfo.getuCode())) // 如果是自己发的微摄，则删除
			{
				final Dialog dialog = new Dialog(mContext, R.style.dialog);
				View view = ((LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.dialog_clearhistory, null);
				TextView content = (TextView) view
						.findViewById(R.id.clearhistory_content);
				TextView cancle_textview = (TextView) view
						.findViewById(R.id.dialog_cancel);
				TextView submit_textview = (TextView) view
						.findViewById(R.id.dialog_submit);
				content.setText("是否删除此微摄");
				cancle_textview.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				submit_textview.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// The tcode and uCode are read from the list when submit is pressed, not
						// when the dialog was opened.
						deleteTopic(position,
								list.get(position).getTcode(), list.get(position)
										.getuCode());
					}
				});
				dialog.setContentView(view);
				// The dialog takes four fifths of the screen width. For example, a ScreenWidth of
				// 1080 gives 864.
				int width = StaticAttribute.ScreenWidth * 4 / 5;
				Window dialogWindow = dialog.getWindow();
				WindowManager.LayoutParams params = dialogWindow.getAttributes();
				params.width = width;
				dialogWindow.setAttributes(params);
				dialog.show();
			} else {
				// For other users' topics, UserBackActivity is opened with a slide transition. The
				// cast to Activity requires the adapter's context to be an Activity.
				Intent intent = new Intent(mContext, UserBackActivity.class);
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(
						R.anim.in_from_right, R.anim.out_to_left);

			}
		}
	}

	/**
	 * Image tap handler for type-1 rows. It opens one of two photo viewers, depending on whether
	 * the row has a usable getSmallphonename value.
	 */
	class OnGridClick implements OnItemClickListener {
		private int position;

		public OnGridClick(int position) {
			this.position = position;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int index,
				long id) {
			// Treats both null and the literal string "null" as having no local name and sends
			// those rows to ShowPhotoActivity4.
			if (list.get(position).getSmallphonename() != null
					&& !list.get(position).getSmallphonename().equals("null")) {
				Intent intent = new Intent(mContext, ShowPhotoActivity.class);
				// Removing the list from itself clears the shared StaticAttribute.albumphotolist,
				// which ShowPhotoActivity is expected to read. It is then filled with one
				// AlbumPhotos per name.
				StaticAttribute.albumphotolist.removeAll(StaticAttribute.albumphotolist);
				if (!list.get(position).getSmallphonename().contains(",")) { // 单张图片
					AlbumPhotos albumphoto = new AlbumPhotos();
					albumphoto.setFileUrl(list.get(position).getSmallphonename());
					StaticAttribute.albumphotolist.add(albumphoto);
				} else {
					// Each comma-separated name becomes one entry in order. For example, "x,y,z"
					// gives three entries, and the tapped index picks among them through curIndex.
					String[] strs = list.get(position).getSmallphonename()
							.split(",");
					for (int i = 0; i < strs.length; i++) {
						AlbumPhotos albumphoto = new AlbumPhotos();
						albumphoto.setFileUrl(strs[i]);
						StaticAttribute.albumphotolist.add(albumphoto);
					}
				}

				// index is the grid position. The grid holds at most nine URLs, so with more than
				// nine images the index still refers to one of the first nine.
				intent.putExtra("curIndex", index);
				mContext.startActivity(intent);
			} else {
				// This path passes the row's full small and big URL strings in a Topic, plus the
				// tapped index, instead of using the shared album list.
				Intent intent = new Intent(mContext, ShowPhotoActivity4.class);
				// 新建topic传入ShowPhotoActivity4
				Topic topicentity = new Topic();
				topicentity.setUCode(list.get(position).getuCode());
				topicentity.setTCode(list.get(position).getTcode());
				topicentity.setSmallPhotonetwork(list.get(position)
						.getSmallphotonetwork());
				topicentity.setBigphonenetworkurl(list.get(position)
						.getBigphonenetworkurl());
				topicentity.setTType(list.get(position).getTType());
				Bundle bundle = new Bundle();
				bundle.putSerializable("topicentity", topicentity);
				intent.putExtras(bundle);
				intent.putExtra("curIndex", index);
				// topicFrom is set to 21 here and in OnGridClick0, so both grid paths pass the
				// same value to ShowPhotoActivity4.
				intent.putExtra("topicFrom", 21);
				mContext.startActivity(intent);
			}
		}
	}

	/**
	 * Image tap handler for type-0 rows. It opens ShowPhotoActivity4 with only the first URL,
	 * matching the single image that getView put in the grid.
	 */
	class OnGridClick0 implements OnItemClickListener {
		private int position;

		public OnGridClick0(int position) {
			this.position = position;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int index,
				long id) {
			String photoUrl = null;
			// Takes the text before the first comma, so "a.jpg,b.jpg" gives "a.jpg", and a string
			// with no comma is used whole.
			if (!list.get(position).getSmallphotonetwork().contains(","))
				photoUrl = list.get(position).getSmallphotonetwork();
			else
				photoUrl = list
						.get(position)
						.getSmallphotonetwork()
						.substring(
								0,
								list.get(position).getSmallphotonetwork()
										.indexOf(","));
			if (photoUrl != null) {
				Intent intent = new Intent(mContext, ShowPhotoActivity4.class);
				Topic topicentity = new Topic();
				topicentity.setUCode(list.get(position).getuCode());
				topicentity.setTCode(list.get(position).getTcode());
				topicentity.setSmallPhotonetwork(photoUrl);
				// The big URL is set to the same first small URL, so the viewer gets one image for
				// both sizes.
				topicentity.setBigphonenetworkurl(photoUrl);
				topicentity.setTType(list.get(position).getTType());
				Bundle bundle = new Bundle();
				bundle.putSerializable("topicentity", topicentity);
				intent.putExtras(bundle);
				intent.putExtra("curIndex", index);
				intent.putExtra("topicFrom", 21);
				mContext.startActivity(intent);
			}
		}
	}

}
