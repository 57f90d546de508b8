/*
 * Binds a list of TopicTable rows to three row layouts, chosen per row by the topic's TType string
 * ("0", "1" or "2"), and wires up each row's praise, comment, delete-or-report, photo and user
 * taps. getView first finds or builds a holder for the row's type, stored under a tag key kept for
 * that type. It then fills the holder from list.get(position) and attaches listeners that capture
 * that position. Praise taps change the shared list and the row at once, post to the server, and
 * on success mirror the change into the per-user xUtils tables TopicTable and MyTopicTable.
 * Comment taps, some photo taps and the more-photos label do not navigate themselves; they send
 * Messages (what 0, 2 or 4) with Bundles to the owner's Handler. Deleting is confirmed in a dialog
 * and, once the server answers with Status 1, removes the row from the list and from both tables.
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
import com.alladex.ggsy_demo1.ui.circle.UserinfoDetailActivity2;
import com.alladex.ggsy_demo1.ui.index.ShowPhotoActivity4;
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
 * A BaseAdapter whose nested listener classes read the same list by index at click time, so
 * whatever the list holds at that moment is what a tap acts on.
 */
public class IndexListAdapter3 extends BaseAdapter {
	/**
	 * Holds the caller's list itself, not a copy: the constructor replaces this empty initial
	 * ArrayList by plain assignment. Removals in deleteTopic and praise toggles therefore change
	 * the owner's data, and the owner's own changes show up on the next getView.
	 */
	private List<TopicTable> list = new ArrayList<TopicTable>();
	/**
	 * Shared ImageLoader singleton; here it loads only the avatar directly, while topic photos are
	 * loaded through IndexGridAdapter3.
	 */
	protected ImageLoader imageLoader;
	private Context mContext;
	/**
	 * options goes to every IndexGridAdapter3 built for topic photos; headoptions is used only for
	 * the round avatar in all three row types.
	 */
	DisplayImageOptions options;
	DisplayImageOptions headoptions;
	/**
	 * Owner's Handler. The adapter sends it what 0 for a comment tap on a topic whose comment
	 * count is "0", what 2 to open a topic with a Topic snapshot, and what 4 for a type 1 grid tap
	 * with no local photo names. Handling these is up to the owner.
	 */
	private Handler mHandler;
	/**
	 * Not used for binding; it is only forwarded as the topicFrom extra when a type 0 photo opens
	 * ShowPhotoActivity4.
	 */
	private int topicFrom;

	/**
	 * mContext must be an Activity, because the avatar, name and report handlers cast it to
	 * Activity to set the slide transition. handler must be non-null whenever a comment,
	 * more-photos or grid tap sends a Message.
	 */
	public IndexListAdapter3(Context mContext, List<TopicTable> mList, DisplayImageOptions options,
			DisplayImageOptions headoptions, Handler handler, int topicFrom) {
		super();
		this.imageLoader = ImageLoader.getInstance();
		this.mContext = mContext;
		this.list = mList;
		this.options = options;
		this.headoptions = headoptions;
		this.mHandler = handler;
		this.topicFrom = topicFrom;
	}

	/**
	 * Row view types returned by getItemViewType, matched against the TType strings "0", "1" and
	 * "2".
	 */
	private static final int TOPIC_VALUE_0 = 0;
	private static final int TOPIC_VALUE_1 = 1;
	private static final int TOPIC_VALUE_2 = 2;
	private final int TYPR_0 = 0;
	private final int TYPR_1 = 1;

	@Override
	public int getCount() {
		// Reads the backing list directly, so after list.remove in deleteTopic the count drops as
		// soon as notifyDataSetChanged makes the list view ask again.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when an earlier row is removed.
		return position;
	}

	/**
	 * Maps TType by string equality: "0" gives 0, "1" gives 1, "2" gives 2, and any other string
	 * gives 3, which no case in getView handles. A null TType throws NullPointerException on the
	 * first equals call.
	 */
	@Override
	public int getItemViewType(int position) {
		TopicTable topic = list.get(position);
		if (topic.getTType().equals("0")) {
			return TOPIC_VALUE_0;
		} else if (topic.getTType().equals("1")) {
			return TOPIC_VALUE_1;
		} else if (topic.getTType().equals("2")) {
			return TOPIC_VALUE_2;
		} else {
			return 3;
		}
	}

	/**
	 * Works in two phases. The first switch finds or creates the holder for this row's view type,
	 * and the second binds data and listeners to that holder. Only the holder variable that
	 * matches viewType is set after the first phase, so both switches must branch on the same
	 * value.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder0 viewHolder0 = null;
		Holder viewHolder = null;
		Holder2 viewHolder2 = null;
		// Computed once and used by both switches, so the holder that is built and the branch that
		// binds it always agree.
		int viewType = getItemViewType(position);
		// No recycled view: inflate the layout for this type, look up each child once, and keep
		// the references in a new holder.
		if (convertView == null) {
			switch (viewType) {
			case TOPIC_VALUE_0:
				viewHolder0 = new Holder0();
				// Inflated with a null root, so the list view attaches the row itself. Each type
				// has its own layout file but uses the same id names for the parts the layouts
				// share.
				convertView = LinearLayout.inflate(mContext, R.layout.listitem_index_0, null);
				viewHolder0.userImage = (CircleImageViewHome) convertView.findViewById(R.id.index_list_headImage);
				viewHolder0.userName = (TextView) convertView.findViewById(R.id.index_list_userName);
				viewHolder0.data = (TextView) convertView.findViewById(R.id.index_list_data);
				viewHolder0.title = (TextView) convertView.findViewById(R.id.index_list_title);
				viewHolder0.content = (TextView) convertView.findViewById(R.id.index_list_content);
				viewHolder0.gridImage = (GridView) convertView.findViewById(R.id.index_list_contentImage);
				viewHolder0.jubao_delete_text = (TextView) convertView.findViewById(R.id.index_list_jubao_deleteText);
				viewHolder0.praiseText = (TextView) convertView.findViewById(R.id.index_list_zanText);
				viewHolder0.commentText = (TextView) convertView.findViewById(R.id.index_list_commentText);
				viewHolder0.zanImageView = (ImageView) convertView.findViewById(R.id.index_list_zanBtn);
				viewHolder0.cFrom = (TextView) convertView.findViewById(R.id.index_list_cfrom);
				viewHolder0.commentImageView = (ImageView) convertView.findViewById(R.id.index_list_commentBtn);
				viewHolder0.layout = (LinearLayout) convertView.findViewById(R.id.index_list_layout);
				viewHolder0.layout_praise = (RelativeLayout) convertView.findViewById(R.id.index_list_praise_layout);
				viewHolder0.jubaoordelete_imageview = (ImageView) convertView
						.findViewById(R.id.index_list_jubao_deleteImage);
				viewHolder0.layout_comment = (RelativeLayout) convertView.findViewById(R.id.index_list_comment_layout);
				viewHolder0.layout_jubao_delete = (RelativeLayout) convertView
						.findViewById(R.id.index_list_jubao_delete_layout);
				// Stored with setTag(key, value) under a key kept for this type. A view recycled
				// from another type returns null for this key and is re-inflated in the recycled
				// branch below.
				convertView.setTag(R.id.tag_indexadapter_holer0, viewHolder0);
				break;
			case TOPIC_VALUE_1:
				viewHolder = new Holder();
				// In the type 1 layout the title field is bound to the view with id
				// index_list_content, so the topic title appears there. textMore exists only in
				// this layout.
				convertView = LinearLayout.inflate(mContext, R.layout.listitem_index, null);
				viewHolder.userImage = (CircleImageViewHome) convertView.findViewById(R.id.index_list_headImage);
				viewHolder.cFrom = (TextView) convertView.findViewById(R.id.index_list_cfrom);
				viewHolder.userName = (TextView) convertView.findViewById(R.id.index_list_userName);
				viewHolder.data = (TextView) convertView.findViewById(R.id.index_list_data);
				viewHolder.title = (TextView) convertView.findViewById(R.id.index_list_content);
				viewHolder.textMore = (TextView) convertView.findViewById(R.id.index_list_textmore);
				viewHolder.gridImage = (GridView) convertView.findViewById(R.id.index_list_contentImage);
				viewHolder.jubao_delete_text = (TextView) convertView.findViewById(R.id.index_list_jubao_deleteText);
				viewHolder.praiseText = (TextView) convertView.findViewById(R.id.index_list_zanText);
				viewHolder.commentText = (TextView) convertView.findViewById(R.id.index_list_commentText);
				viewHolder.zanImageView = (ImageView) convertView.findViewById(R.id.index_list_zanBtn);
				viewHolder.commentImageView = (ImageView) convertView.findViewById(R.id.index_list_commentBtn);
				viewHolder.layout = (LinearLayout) convertView.findViewById(R.id.index_list_layout);
				viewHolder.layout_praise = (RelativeLayout) convertView.findViewById(R.id.index_list_praise_layout);
				viewHolder.jubaoordelete_imageview = (ImageView) convertView
						.findViewById(R.id.index_list_jubao_deleteImage);
				viewHolder.layout_comment = (RelativeLayout) convertView.findViewById(R.id.index_list_comment_layout);
				viewHolder.layout_jubao_delete = (RelativeLayout) convertView
						.findViewById(R.id.index_list_jubao_delete_layout);
				convertView.setTag(R.id.tag_indexadapter_holer, viewHolder);
				break;
			case TOPIC_VALUE_2:
				viewHolder2 = new Holder2();
				// The type 2 layout has no photo grid; its holder has a content view instead.
				convertView = LinearLayout.inflate(mContext, R.layout.listitem_index_2, null);
				viewHolder2.cFrom = (TextView) convertView.findViewById(R.id.index_list_cfrom);
				viewHolder2.userImage = (CircleImageViewHome) convertView.findViewById(R.id.index_list_headImage);
				viewHolder2.userName = (TextView) convertView.findViewById(R.id.index_list_userName);
				viewHolder2.data = (TextView) convertView.findViewById(R.id.index_list_data);
				viewHolder2.title = (TextView) convertView.findViewById(R.id.index_list_title);
				viewHolder2.content = (TextView) convertView.findViewById(R.id.index_list_content);
				viewHolder2.jubao_delete_text = (TextView) convertView.findViewById(R.id.index_list_jubao_deleteText);
				viewHolder2.praiseText = (TextView) convertView.findViewById(R.id.index_list_zanText);
				viewHolder2.commentText = (TextView) convertView.findViewById(R.id.index_list_commentText);
				viewHolder2.zanImageView = (ImageView) convertView.findViewById(R.id.index_list_zanBtn);
				viewHolder2.commentImageView = (ImageView) convertView.findViewById(R.id.index_list_commentBtn);
				viewHolder2.layout = (LinearLayout) convertView.findViewById(R.id.index_list_layout);
				viewHolder2.layout_praise = (RelativeLayout) convertView.findViewById(R.id.index_list_praise_layout);
				viewHolder2.jubaoordelete_imageview = (ImageView) convertView
						.findViewById(R.id.index_list_jubao_deleteImage);
				viewHolder2.layout_comment = (RelativeLayout) convertView.findViewById(R.id.index_list_comment_layout);
				viewHolder2.layout_jubao_delete = (RelativeLayout) convertView
						.findViewById(R.id.index_list_jubao_delete_layout);
				convertView.setTag(R.id.tag_indexadapter_holder2, viewHolder);
				break;

			default:
				break;
			}
		} else {
			// Recycled view: fetch the holder kept under this type's key. When it is absent, the
			// view is treated as unusable and a fresh one is inflated and tagged.
			switch (viewType) {
			case TOPIC_VALUE_0:
				viewHolder0 = (Holder0) convertView.getTag(R.id.tag_indexadapter_holer0);
				if (viewHolder == null) {
					viewHolder0 = new Holder0();
					convertView = LinearLayout.inflate(mContext, R.layout.listitem_index_0, null);
					viewHolder0.userImage = (CircleImageViewHome) convertView.findViewById(R.id.index_list_headImage);
					viewHolder0.cFrom = (TextView) convertView.findViewById(R.id.index_list_cfrom);
					viewHolder0.userName = (TextView) convertView.findViewById(R.id.index_list_userName);
					viewHolder0.data = (TextView) convertView.findViewById(R.id.index_list_data);
					viewHolder0.title = (TextView) convertView.findViewById(R.id.index_list_title);
					viewHolder0.content = (TextView) convertView.findViewById(R.id.index_list_content);
					viewHolder0.gridImage = (GridView) convertView.findViewById(R.id.index_list_contentImage);
					viewHolder0.jubao_delete_text = (TextView) convertView
							.findViewById(R.id.index_list_jubao_deleteText);
					viewHolder0.praiseText = (TextView) convertView.findViewById(R.id.index_list_zanText);
					viewHolder0.commentText = (TextView) convertView.findViewById(R.id.index_list_commentText);
					viewHolder0.zanImageView = (ImageView) convertView.findViewById(R.id.index_list_zanBtn);
					viewHolder0.commentImageView = (ImageView) convertView.findViewById(R.id.index_list_commentBtn);
					viewHolder0.layout = (LinearLayout) convertView.findViewById(R.id.index_list_layout);
					viewHolder0.layout_praise = (RelativeLayout) convertView.findViewById(R.id.index_list_praise_layout);
					viewHolder0.jubaoordelete_imageview = (ImageView) convertView
							.findViewById(R.id.index_list_jubao_deleteImage);
					viewHolder0.layout_comment = (RelativeLayout) convertView
							.findViewById(R.id.index_list_comment_layout);
					viewHolder0.layout_jubao_delete = (RelativeLayout) convertView
							.findViewById(R.id.index_list_jubao_delete_layout);
					convertView.setTag(R.id.tag_indexadapter_holer0, viewHolder);
				}
				break;
			case TOPIC_VALUE_1:
				// For type 1, a null result means convertView was inflated for another type, so a
				// new listitem_index view replaces it.
				viewHolder = (Holder) convertView.getTag(R.id.tag_indexadapter_holer);
				if (viewHolder == null) {
					viewHolder = new Holder();
					convertView = LinearLayout.inflate(mContext, R.layout.listitem_index, null);
					viewHolder.userImage = (CircleImageViewHome) convertView.findViewById(R.id.index_list_headImage);
					viewHolder.cFrom = (TextView) convertView.findViewById(R.id.index_list_cfrom);
					viewHolder.userName = (TextView) convertView.findViewById(R.id.index_list_userName);
					viewHolder.data = (TextView) convertView.findViewById(R.id.index_list_data);
					viewHolder.title = (TextView) convertView.findViewById(R.id.index_list_content);
					viewHolder.textMore = (TextView) convertView.findViewById(R.id.index_list_textmore);
					viewHolder.gridImage = (GridView) convertView.findViewById(R.id.index_list_contentImage);
					viewHolder.jubao_delete_text = (TextView) convertView
							.findViewById(R.id.index_list_jubao_deleteText);
					viewHolder.praiseText = (TextView) convertView.findViewById(R.id.index_list_zanText);
					viewHolder.commentText = (TextView) convertView.findViewById(R.id.index_list_commentText);
					viewHolder.zanImageView = (ImageView) convertView.findViewById(R.id.index_list_zanBtn);
					viewHolder.commentImageView = (ImageView) convertView.findViewById(R.id.index_list_commentBtn);
					viewHolder.layout = (LinearLayout) convertView.findViewById(R.id.index_list_layout);
					viewHolder.layout_praise = (RelativeLayout) convertView.findViewById(R.id.index_list_praise_layout);
					viewHolder.jubaoordelete_imageview = (ImageView) convertView
							.findViewById(R.id.index_list_jubao_deleteImage);
					viewHolder.layout_comment = (RelativeLayout) convertView
							.findViewById(R.id.index_list_comment_layout);
					viewHolder.layout_jubao_delete = (RelativeLayout) convertView
							.findViewById(R.id.index_list_jubao_delete_layout);
					convertView.setTag(R.id.tag_indexadapter_holer, viewHolder);
				}
				break;
			case TOPIC_VALUE_2:
				// Same pattern for type 2, under tag_indexadapter_holder2.
				viewHolder2 = (Holder2) convertView.getTag(R.id.tag_indexadapter_holder2);
				if (viewHolder2 == null) {
					viewHolder2 = new Holder2();
					convertView = LinearLayout.inflate(mContext, R.layout.listitem_index_2, null);
					viewHolder2.userImage = (CircleImageViewHome) convertView.findViewById(R.id.index_list_headImage);
					viewHolder2.cFrom = (TextView) convertView.findViewById(R.id.index_list_cfrom);
					viewHolder2.userName = (TextView) convertView.findViewById(R.id.index_list_userName);
					viewHolder2.data = (TextView) convertView.findViewById(R.id.index_list_data);
					viewHolder2.title = (TextView) convertView.findViewById(R.id.index_list_title);
					viewHolder2.content = (TextView) convertView.findViewById(R.id.index_list_content);
					viewHolder2.jubao_delete_text = (TextView) convertView
							.findViewById(R.id.index_list_jubao_deleteText);
					viewHolder2.praiseText = (TextView) convertView.findViewById(R.id.index_list_zanText);
					viewHolder2.commentText = (TextView) convertView.findViewById(R.id.index_list_commentText);
					viewHolder2.zanImageView = (ImageView) convertView.findViewById(R.id.index_list_zanBtn);
					viewHolder2.commentImageView = (ImageView) convertView.findViewById(R.id.index_list_commentBtn);
					viewHolder2.layout = (LinearLayout) convertView.findViewById(R.id.index_list_layout);
					viewHolder2.layout_praise = (RelativeLayout) convertView.findViewById(R.id.index_list_praise_layout);
					viewHolder2.jubaoordelete_imageview = (ImageView) convertView
							.findViewById(R.id.index_list_jubao_deleteImage);
					viewHolder2.layout_comment = (RelativeLayout) convertView
							.findViewById(R.id.index_list_comment_layout);
					viewHolder2.layout_jubao_delete = (RelativeLayout) convertView
							.findViewById(R.id.index_list_jubao_delete_layout);
					convertView.setTag(R.id.tag_indexadapter_holder2, viewHolder2);
				}
				break;

			default:
				break;
			}
		}
		// Binding phase. Each case reads list.get(position) again and has to set every view it
		// touches, because a recycled row still shows whatever the previous topic set.
		switch (viewType) {
		case TOPIC_VALUE_0:

			// The source label is written only when cFrom is non-empty, with 来自 placed in front of
			// it.
			if (list.get(position).getcFrom() != null && list.get(position).getcFrom().length() > 0) {
				viewHolder0.cFrom.setText("来自" + list.get(position).getcFrom());
			}
			// Title and content are each set to GONE when null or empty, so the row collapses
			// instead of leaving a blank line.
			if (list.get(position).getTitle() != null && list.get(position).getTitle().length() > 0) {
				viewHolder0.title.setVisibility(View.VISIBLE);
				viewHolder0.title.setText(list.get(position).getTitle());
			} else {
				viewHolder0.title.setVisibility(View.GONE);
			}
			if (list.get(position).getContent() != null && list.get(position).getContent().length() > 0) {
				viewHolder0.content.setVisibility(View.VISIBLE);
				viewHolder0.content.setText(list.get(position).getContent());
			} else {
				viewHolder0.content.setVisibility(View.GONE);
			}

			// The avatar URL is handed to the image loader with headoptions and loads
			// asynchronously into the circular view.
			imageLoader.displayImage(list.get(position).getSeverHeadimage(),
					viewHolder0.userImage, headoptions);

			// Falg 0 marks a topic still uploading: the time slot shows 上传中... and the
			// report/delete, comment and praise areas are disabled. Any other value shows the
			// formatted create time and enables the three areas again. This matters because the
			// view may have been recycled from an uploading row.
			if (list.get(position).getFalg() == 0) {
				viewHolder0.data.setText("上传中...");
				viewHolder0.layout_jubao_delete.setEnabled(false);
				viewHolder0.layout_comment.setEnabled(false);
				viewHolder0.layout_praise.setEnabled(false);
			} else {
				viewHolder0.data.setText(DateOpen.topicTime0(list.get(position).getCreateTime()));/* 显示时间 */
				viewHolder0.layout_jubao_delete.setEnabled(true);
				viewHolder0.layout_comment.setEnabled(true);
				viewHolder0.layout_praise.setEnabled(true);
			}

			// The praise icon follows isPraise; OnIsGood0 later flips this same icon in place on
			// tap, without rebinding.
			if (!list.get(position).isPraise()) {
				viewHolder0.zanImageView.setImageResource(R.drawable.icon_praise);
			} else {
				viewHolder0.zanImageView.setImageResource(R.drawable.icon_praisebyme);
			}

			viewHolder0.commentImageView.setImageResource(R.drawable.icon_comment);
			viewHolder0.userName.setText(list.get(position).getNickName());
			// Counts are shown as stored; the praise listener later rewrites praiseText directly.
			viewHolder0.praiseText.setText(String.valueOf(list.get(position).getPraiseNumber()));
			viewHolder0.commentText.setText(String.valueOf(list.get(position).getCommentNumber()));

			// Compares the author's uCode with the signed-in user's in SQLTable.userinfo. Own
			// topics get the 删除 label and delete icon; other topics get the 举报 label and complaint
			// icon. Jubao_Delete repeats the same test at click time to choose between the dialog
			// and UserBackActivity. A null uCode on the topic throws here.
			if (list.get(position).getuCode().equals(SQLTable.userinfo.getuCode())) {// 自己
				viewHolder0.jubao_delete_text.setText("删除");
				viewHolder0.jubaoordelete_imageview.setBackgroundResource(R.drawable.icon_delete);
			} else {// 别人
				viewHolder0.jubao_delete_text.setText("举报");
				viewHolder0.jubaoordelete_imageview.setBackgroundResource(R.drawable.icon_complaint);
			}
			// No photo string hides the grid; otherwise type 0 always uses one full-width column.
			if (list.get(position).getSmallphotonetwork() == null) {
				viewHolder0.gridImage.setVisibility(View.GONE);
			} else {
				viewHolder0.gridImage.setVisibility(View.VISIBLE);
				viewHolder0.gridImage.setStretchMode(GridView.NO_STRETCH);
				// Column width is the screen width less 20 dp. For example, with ScreenWidth 1080
				// and dip2px returning 60 for 20 dp, the column is 1020 px wide.
				int screenWidthTool = StaticAttribute.ScreenWidth
						- StaticAttribute.dip2px(mContext, 20.0F);
				viewHolder0.gridImage.setNumColumns(1);
				viewHolder0.gridImage.setColumnWidth(screenWidthTool);
				// With no comma, the whole string is taken as one URL.
				if (!list.get(position).getSmallphotonetwork().contains(",")) {
					String[] str = new String[] { list.get(position).getSmallphotonetwork() };
					viewHolder0.gridImage.setAdapter(new IndexGridAdapter3(mContext, str, screenWidthTool, options));
				} else {
					// With several comma-separated URLs, type 0 keeps only str[0], so the grid
					// shows one image. OnGridClick0 derives the same first URL with a substring up
					// to the first comma.
					String[] str = list.get(position).getSmallphotonetwork().split(",");
					str = new String[] { str[0] };
					viewHolder0.gridImage.setAdapter(new IndexGridAdapter3(mContext, str, screenWidthTool, options));
				}
			}

			// Listeners are created again on every bind so each one captures the current position.
			// The set*Listener calls replace the ones left on a recycled view rather than adding
			// to them.
			viewHolder0.gridImage.setOnItemClickListener(new OnGridClick0(position));
			viewHolder0.layout_jubao_delete.setOnClickListener(new Jubao_Delete(position));
			// Comment area: a topic whose comment count string is exactly "0" sends what 0 with
			// position, tcode and the count. Any other count sends what 2 with a new Topic filled
			// from the row.
			viewHolder0.layout_comment.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (list.get(position).getCommentNumber().equals("0")) {
						Message msg = new Message();
						msg.what = 0;
						Bundle b = new Bundle();
						b.putInt("position", position);
						b.putString("tcode", list.get(position).getTcode());
						b.putString("commentnumber", list.get(position).getCommentNumber());
						msg.setData(b);
						mHandler.sendMessage(msg);
					} else {
						// The Topic is filled field by field from the row; Content is set only
						// when non-null, and the snapshot for this type has no IsSail, IsBuyed or
						// pCode.
						Topic topicentity = new Topic();
						topicentity.setTType(list.get(position).getTType());
						topicentity.setNickName(list.get(position).getNickName());
						topicentity.setTCode(list.get(position).getTcode());
						topicentity.setCreateDate(list.get(position).getCreateTime());
						topicentity.setTitle(list.get(position).getTitle());
						topicentity.setGood(list.get(position).getPraiseNumber());
						topicentity.setCom(list.get(position).getCommentNumber());
						topicentity.setPraise(list.get(position).isPraise());
						topicentity.setFalg(list.get(position).getFalg());
						topicentity.setSeverHeadImage(list.get(position).getSeverHeadimage());
						topicentity.setSmallPhotonetwork(list.get(position).getSmallphotonetwork());
						topicentity.setBigphonenetworkurl(list.get(position).getBigphonenetworkurl());
						topicentity.setcFrom(list.get(position).getcFrom());
						topicentity.setUCode(list.get(position).getuCode());
						if (list.get(position).getContent() != null) {
							topicentity.setContent(list.get(position).getContent());
						}
						// isScroll true, TType and position travel next to the Topic in the same
						// Bundle.
						Bundle bundle = new Bundle();
						bundle.putSerializable("topicentity", topicentity);
						bundle.putBoolean("isScroll", true);
						bundle.putString("TType", list.get(position).getTType());
						bundle.putInt("position", position);
						Message msg = new Message();
						msg.what = 2;
						msg.setData(bundle);
						mHandler.sendMessage(msg);
					}
				}
			});

			// The praise toggle also gets the holder, so it can update the icon and count without
			// notifyDataSetChanged.
			viewHolder0.layout_praise.setOnClickListener(new OnIsGood0(position, viewHolder0));

			// Avatar and name both open UserinfoDetailActivity2. Each extra is added only when its
			// value is non-null, so the receiver has to cope with a missing uCode, nickName or
			// headImage.
			viewHolder0.userImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, UserinfoDetailActivity2.class);
					if (list.get(position).getuCode() != null) {
						intent.putExtra("uCode", list.get(position).getuCode());
					}
					if (list.get(position).getNickName() != null) {
						intent.putExtra("nickName", list.get(position).getNickName());
					}
					if (list.get(position).getSeverHeadimage() != null) {
						intent.putExtra("headImage", list.get(position).getSeverHeadimage());
					}
					// overridePendingTransition belongs to Activity, hence the cast of mContext. A
					// non-Activity context would throw ClassCastException after the activity has
					// already been started.
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
			});
			// Same navigation as the avatar tap, repeated for the user name.
			viewHolder0.userName.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, UserinfoDetailActivity2.class);
					if (list.get(position).getuCode() != null) {
						intent.putExtra("uCode", list.get(position).getuCode());
					}
					if (list.get(position).getNickName() != null) {
						intent.putExtra("nickName", list.get(position).getNickName());
					}
					if (list.get(position).getSeverHeadimage() != null) {
						intent.putExtra("headImage", list.get(position).getSeverHeadimage());
					}
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
			});

			break;
		case TOPIC_VALUE_1:

			// Type 1 row: the same header, time, praise and ownership binding as type 0, but with
			// no content view and a photo grid that can have several columns.
			if (list.get(position).getcFrom() != null && list.get(position).getcFrom().length() > 0) {
				viewHolder.cFrom.setText("来自" + list.get(position).getcFrom());
			}
			if (list.get(position).getTitle() != null && list.get(position).getTitle().length() > 0) {
				viewHolder.title.setText(list.get(position).getTitle());
				viewHolder.title.setVisibility(View.VISIBLE);
			} else {
				viewHolder.title.setVisibility(View.GONE);
			}

			// Same upload-state gate as type 0: Falg 0 disables the three action areas and shows
			// the uploading text.
			if (list.get(position).getFalg() == 0) {
				viewHolder.data.setText("上传中...");
				viewHolder.layout_jubao_delete.setEnabled(false);
				viewHolder.layout_comment.setEnabled(false);
				viewHolder.layout_praise.setEnabled(false);
			} else {
				viewHolder.data.setText(DateOpen.topicTime0(list.get(position).getCreateTime()));/* 显示时间 */
				viewHolder.layout_jubao_delete.setEnabled(true);
				viewHolder.layout_comment.setEnabled(true);
				viewHolder.layout_praise.setEnabled(true);
			}
			// textMore is hidden first on every bind and shown again below only when there are
			// more than nine photos, so a recycled row does not keep another topic's count label.
			viewHolder.textMore.setVisibility(View.GONE);
			imageLoader.displayImage(list.get(position).getSeverHeadimage(), viewHolder.userImage,
					headoptions);

			if (!list.get(position).isPraise()) {
				viewHolder.zanImageView.setImageResource(R.drawable.icon_praise);
			} else {
				viewHolder.zanImageView.setImageResource(R.drawable.icon_praisebyme);
			}

			viewHolder.commentImageView.setImageResource(R.drawable.icon_comment);
			viewHolder.userName.setText(list.get(position).getNickName());
			viewHolder.praiseText.setText(String.valueOf(list.get(position).getPraiseNumber()));
			viewHolder.commentText.setText(String.valueOf(list.get(position).getCommentNumber()));

			if (list.get(position).getuCode().equals(SQLTable.userinfo.getuCode())) {// 自己
				viewHolder.jubao_delete_text.setText("删除");
				viewHolder.jubaoordelete_imageview.setBackgroundResource(R.drawable.icon_delete);
			} else {// 别人
				viewHolder.jubao_delete_text.setText("举报");
				viewHolder.jubaoordelete_imageview.setBackgroundResource(R.drawable.icon_complaint);
			}
			// The grid layout depends on how many comma-separated URLs the string holds.
			if (list.get(position).getSmallphotonetwork() == null) {
				viewHolder.gridImage.setVisibility(View.GONE);
			} else {
				viewHolder.gridImage.setVisibility(View.VISIBLE);
				viewHolder.gridImage.setStretchMode(GridView.NO_STRETCH);
				int screenWidthTool = StaticAttribute.ScreenWidth
						- StaticAttribute.dip2px(mContext, 20.0F);
				// A single URL gets one full-width column.
				if (!list.get(position).getSmallphotonetwork().contains(",")) {
					viewHolder.gridImage.setNumColumns(1);
					viewHolder.gridImage.setColumnWidth(screenWidthTool);
					String[] str = new String[] { list.get(position).getSmallphotonetwork() };
					viewHolder.gridImage.setAdapter(new IndexGridAdapter3(mContext, str, screenWidthTool, options));
				} else {
					String[] str = list.get(position).getSmallphotonetwork().split(",");
					// Column rules: 2 photos stay in one full-width column, 3 use three columns, 4
					// use a two-by-two grid, and 5 or more use three columns. In the divided cases
					// a further 10 dp is subtracted for spacing before dividing.
					if (str.length == 2) {
						viewHolder.gridImage.setNumColumns(1);
						viewHolder.gridImage.setColumnWidth(screenWidthTool);
					} else if (str.length == 3) {
						viewHolder.gridImage.setNumColumns(3);
						// Worked example with a base width of 1020 and dip2px(10) giving 30: three
						// columns are (1020 - 30) / 3 = 330 px each.
						screenWidthTool = (screenWidthTool - StaticAttribute.dip2px(mContext, 10)) / 3;
					} else if (str.length == 4) {
						viewHolder.gridImage.setNumColumns(2);
						// With the same numbers, four photos give two columns of (1020 - 30) / 2 =
						// 495 px.
						screenWidthTool = (screenWidthTool - StaticAttribute.dip2px(mContext, 10)) / 2;
					} else if (str.length > 4) {
						viewHolder.gridImage.setNumColumns(3);
						screenWidthTool = (screenWidthTool - StaticAttribute.dip2px(mContext, 10)) / 3;
					}
					// Applied after the branches so the 3, 4 and 5-or-more cases get their divided
					// width; the 2-photo case sets the same full width a second time.
					viewHolder.gridImage.setColumnWidth(screenWidthTool);
					// 控制图片大于9张的显示状态(九宫格最多显示9张)
					if (str.length > 9) {
						viewHolder.textMore.setVisibility(View.VISIBLE);
						viewHolder.textMore.setText("(共" + str.length + "张)");
						// More than nine URLs: the label shows the total inside (共…张), and only
						// the first nine go to the grid. For 12 URLs the label reads (共12张), three
						// columns are used, and nine cells are drawn.
						str = Arrays.copyOf(str, 9);
					}
					// Each bind builds a new IndexGridAdapter3 from the trimmed URL array, the
					// computed column width and options.
					viewHolder.gridImage.setAdapter(new IndexGridAdapter3(mContext, str, screenWidthTool, options));
				}
			}

			// The more-photos label does not expand the grid. It sends what 2 with a Topic
			// snapshot, the same way a comment tap does on a topic that already has comments.
			viewHolder.textMore.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Topic topicentity = new Topic();
					topicentity.setTType(list.get(position).getTType());
					topicentity.setNickName(list.get(position).getNickName());
					topicentity.setTCode(list.get(position).getTcode());
					topicentity.setCreateDate(list.get(position).getCreateTime());
					topicentity.setTitle(list.get(position).getTitle());
					topicentity.setGood(list.get(position).getPraiseNumber());
					topicentity.setCom(list.get(position).getCommentNumber());
					topicentity.setPraise(list.get(position).isPraise());
					topicentity.setFalg(list.get(position).getFalg());
					topicentity.setSeverHeadImage(list.get(position).getSeverHeadimage());
					topicentity.setBigphonenetworkurl(list.get(position).getBigphonenetworkurl());
					topicentity.setSmallPhotonetwork(list.get(position).getSmallphotonetwork());
					topicentity.setcFrom(list.get(position).getcFrom());
					topicentity.setUCode(list.get(position).getuCode());
					// IsSail and IsBuyed are copied only when non-null, whereas OnGridClick copies
					// them without a check; pCode is always copied.
					if (list.get(position).getIsSail() != null) {
						topicentity.setIsSail(list.get(position).getIsSail());
					}
					if (list.get(position).getIsBuyed() != null) {
						topicentity.setIsBuyed(list.get(position).getIsBuyed());
					}
					topicentity.setpCode(list.get(position).getpCode());
					Bundle bundle = new Bundle();
					bundle.putSerializable("topicentity", topicentity);
					bundle.putBoolean("isScroll", true);
					bundle.putString("TType", list.get(position).getTType());
					bundle.putInt("position", position);
					Message msg = new Message();
					msg.what = 2;
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				}
			});

			// Type 1 photo taps go through OnGridClick, which either opens the viewer directly or
			// sends a what 4 message.
			viewHolder.gridImage.setOnItemClickListener(new OnGridClick(position));
			viewHolder.layout_jubao_delete.setOnClickListener(new Jubao_Delete(position));
			// Same comment rule as type 0. The snapshot here also carries IsSail, IsBuyed and
			// pCode, but not Content.
			viewHolder.layout_comment.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (list.get(position).getCommentNumber().equals("0")) {
						Message msg = new Message();
						msg.what = 0;
						Bundle b = new Bundle();
						b.putInt("position", position);
						b.putString("tcode", list.get(position).getTcode());
						b.putString("commentnumber", list.get(position).getCommentNumber());
						msg.setData(b);
						mHandler.sendMessage(msg);
					} else {
						Topic topicentity = new Topic();
						topicentity.setTType(list.get(position).getTType());
						topicentity.setNickName(list.get(position).getNickName());
						topicentity.setTCode(list.get(position).getTcode());
						topicentity.setCreateDate(list.get(position).getCreateTime());
						topicentity.setTitle(list.get(position).getTitle());
						topicentity.setGood(list.get(position).getPraiseNumber());
						topicentity.setCom(list.get(position).getCommentNumber());
						topicentity.setPraise(list.get(position).isPraise());
						topicentity.setFalg(list.get(position).getFalg());
						topicentity.setSeverHeadImage(list.get(position).getSeverHeadimage());
						topicentity.setBigphonenetworkurl(list.get(position).getBigphonenetworkurl());
						topicentity.setSmallPhotonetwork(list.get(position).getSmallphotonetwork());
						topicentity.setcFrom(list.get(position).getcFrom());
						topicentity.setUCode(list.get(position).getuCode());
						if (list.get(position).getIsSail() != null) {
							topicentity.setIsSail(list.get(position).getIsSail());
						}
						if (list.get(position).getIsBuyed() != null) {
							topicentity.setIsBuyed(list.get(position).getIsBuyed());
						}
						topicentity.setpCode(list.get(position).getpCode());
						Bundle bundle = new Bundle();
						bundle.putSerializable("topicentity", topicentity);
						bundle.putBoolean("isScroll", true);
						bundle.putString("TType", list.get(position).getTType());
						bundle.putInt("position", position);
						Message msg = new Message();
						msg.what = 2;
						msg.setData(bundle);
						mHandler.sendMessage(msg);
					}
				}
			});

			// Type 1 praise uses OnIsGood with the type 1 Holder.
			viewHolder.layout_praise.setOnClickListener(new OnIsGood(position, viewHolder));

			// Same user-profile navigation as the type 0 avatar and name taps.
			viewHolder.userImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, UserinfoDetailActivity2.class);
					if (list.get(position).getuCode() != null) {
						intent.putExtra("uCode", list.get(position).getuCode());
					}
					if (list.get(position).getNickName() != null) {
						intent.putExtra("nickName", list.get(position).getNickName());
					}
					if (list.get(position).getSeverHeadimage() != null) {
						intent.putExtra("headImage", list.get(position).getSeverHeadimage());
					}
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
			});

			viewHolder.userName.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, UserinfoDetailActivity2.class);
					if (list.get(position).getuCode() != null) {
						intent.putExtra("uCode", list.get(position).getuCode());
					}
					if (list.get(position).getNickName() != null) {
						intent.putExtra("nickName", list.get(position).getNickName());
					}
					if (list.get(position).getSeverHeadimage() != null) {
						intent.putExtra("headImage", list.get(position).getSeverHeadimage());
					}
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
			});
			break;
		case TOPIC_VALUE_2:

			// Type 2 row: header, title and content only, with no photo grid and no grid listener.
			if (list.get(position).getcFrom() != null && list.get(position).getcFrom().length() > 0) {
				viewHolder2.cFrom.setText("来自" + list.get(position).getcFrom());
			}
			if (list.get(position).getTitle() != null && list.get(position).getTitle().length() > 0) {
				viewHolder2.title.setText(list.get(position).getTitle());
				viewHolder2.title.setVisibility(View.VISIBLE);
			} else {
				viewHolder2.title.setVisibility(View.GONE);
			}

			if (list.get(position).getContent() != null && list.get(position).getContent().length() > 0) {
				viewHolder2.content.setVisibility(View.VISIBLE);
				viewHolder2.content.setText(list.get(position).getContent());
			} else {
				viewHolder2.content.setVisibility(View.GONE);
			}

			imageLoader.displayImage(list.get(position).getSeverHeadimage(),
					viewHolder2.userImage, headoptions);

			// Same upload-state gate as the other types.
			if (list.get(position).getFalg() == 0) {
				viewHolder2.data.setText("上传中...");
				viewHolder2.layout_jubao_delete.setEnabled(false);
				viewHolder2.layout_comment.setEnabled(false);
				viewHolder2.layout_praise.setEnabled(false);
			} else {
				viewHolder2.data.setText(DateOpen.topicTime0(list.get(position).getCreateTime()));/* 显示时间 */
				viewHolder2.layout_jubao_delete.setEnabled(true);
				viewHolder2.layout_comment.setEnabled(true);
				viewHolder2.layout_praise.setEnabled(true);
			}

			if (!list.get(position).isPraise()) {
				viewHolder2.zanImageView.setImageResource(R.drawable.icon_praise);
			} else {
				viewHolder2.zanImageView.setImageResource(R.drawable.icon_praisebyme);
			}

			viewHolder2.commentImageView.setImageResource(R.drawable.icon_comment);
			viewHolder2.userName.setText(list.get(position).getNickName());
			viewHolder2.praiseText.setText(String.valueOf(list.get(position).getPraiseNumber()));
			viewHolder2.commentText.setText(String.valueOf(list.get(position).getCommentNumber()));

			if (list.get(position).getuCode().equals(SQLTable.userinfo.getuCode())) {// 自己
				viewHolder2.jubao_delete_text.setText("删除");
				viewHolder2.jubaoordelete_imageview.setBackgroundResource(R.drawable.icon_delete);
			} else {// 别人
				viewHolder2.jubao_delete_text.setText("举报");
				viewHolder2.jubaoordelete_imageview.setBackgroundResource(R.drawable.icon_complaint);
			}

			// All three types share report/delete handling through Jubao_Delete.
			viewHolder2.layout_jubao_delete.setOnClickListener(new Jubao_Delete(position));
			viewHolder2.layout_comment.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (list.get(position).getCommentNumber().equals("0")) {
						Message msg = new Message();
						msg.what = 0;
						Bundle b = new Bundle();
						b.putInt("position", position);
						b.putString("tcode", list.get(position).getTcode());
						b.putString("commentnumber", list.get(position).getCommentNumber());
						msg.setData(b);
						mHandler.sendMessage(msg);
					} else {
						// The type 2 snapshot carries Content when present, but no photo URLs,
						// IsSail, IsBuyed or pCode.
						Topic topicentity = new Topic();
						topicentity.setTType(list.get(position).getTType());
						topicentity.setNickName(list.get(position).getNickName());
						topicentity.setTCode(list.get(position).getTcode());
						if (list.get(position).getContent() != null) {
							topicentity.setContent(list.get(position).getContent());
						}
						topicentity.setCreateDate(list.get(position).getCreateTime());
						topicentity.setTitle(list.get(position).getTitle());
						topicentity.setGood(list.get(position).getPraiseNumber());
						topicentity.setCom(list.get(position).getCommentNumber());
						topicentity.setPraise(list.get(position).isPraise());
						topicentity.setFalg(list.get(position).getFalg());
						topicentity.setcFrom(list.get(position).getcFrom());
						topicentity.setSeverHeadImage(list.get(position).getSeverHeadimage());
						topicentity.setUCode(list.get(position).getuCode());
						Bundle bundle = new Bundle();
						bundle.putSerializable("topicentity", topicentity);
						bundle.putBoolean("isScroll", true);
						bundle.putInt("position", position);
						bundle.putString("TType", list.get(position).getTType());
						Message msg = new Message();
						msg.what = 2;
						msg.setData(bundle);
						mHandler.sendMessage(msg);
					}
				}
			});

			// Type 2 praise uses OnIsGood2, which builds the TType request parameter from explicit
			// literals.
			viewHolder2.layout_praise.setOnClickListener(new OnIsGood2(position, viewHolder2));

			viewHolder2.userImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, UserinfoDetailActivity2.class);
					if (list.get(position).getuCode() != null) {
						intent.putExtra("uCode", list.get(position).getuCode());
					}
					if (list.get(position).getNickName() != null) {
						intent.putExtra("nickName", list.get(position).getNickName());
					}
					if (list.get(position).getSeverHeadimage() != null) {
						intent.putExtra("headImage", list.get(position).getSeverHeadimage());
					}
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
			});

			viewHolder2.userName.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, UserinfoDetailActivity2.class);
					if (list.get(position).getuCode() != null) {
						intent.putExtra("uCode", list.get(position).getuCode());
					}
					if (list.get(position).getNickName() != null) {
						intent.putExtra("nickName", list.get(position).getNickName());
					}
					if (list.get(position).getSeverHeadimage() != null) {
						intent.putExtra("headImage", list.get(position).getSeverHeadimage());
					}
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
			});
			break;

		default:
			break;
		}
		// Returns the view bound above; for view type 3 it is whatever convertView was passed in.
		return convertView;
	}

	/**
	 * 点赞/取消点赞
	 */
	class OnIsGood implements View.OnClickListener {
		/**
		 * Row index captured at bind time. onClick and the network callback both read
		 * list.get(position) at their own later moment, not the entry as it was when bound.
		 */
		private int position;
		Holder holder;

		public OnIsGood(int position, Holder holder) {
			this.position = position;
			this.holder = holder;
		}

		/**
		 * Toggles praise optimistically: the list entry and the holder's icon and count change
		 * first, then the server is told. Example: count "5", not praised, becomes "6" and
		 * praised; a second tap gives "5" and not praised. Unpraising at "0" keeps "0". The count
		 * string must parse as an int, or parseInt throws NumberFormatException.
		 */
		@Override
		public void onClick(View v) {
			if (list.get(position).isPraise()) {
				if (Integer.parseInt(list.get(position).getPraiseNumber()) == 0) {
					list.get(position).setPraiseNumber("0");
				} else {
					list.get(position).setPraiseNumber(
							String.valueOf(Integer.parseInt(list.get(position).getPraiseNumber()) - 1));
				}
				list.get(position).setPraise(false);
				holder.zanImageView.setImageResource(R.drawable.icon_praise);
				holder.praiseText.setText(list.get(position).getPraiseNumber());
			} else {
				list.get(position).setPraise(true);
				list.get(position).setPraiseNumber(
						String.valueOf(Integer.parseInt(list.get(position).getPraiseNumber()) + 1));
				holder.zanImageView.setImageResource(R.drawable.icon_praisebyme);
				holder.praiseText.setText(list.get(position).getPraiseNumber());
			}
			// When NetWorkContent returns no client, the local toggle is kept and nothing is sent.
			AsyncHttpClient client = NetWorkContent.AsyncHttpClient(mContext);
			if (client != null) {
				// The last argument is always "1", whether the tap praised or unpraised. tcode,
				// TType and the signed-in uCode identify the topic and the user.
				RequestParams params = NetWorkParams.addGoodParams(list.get(position).getTcode(),
						list.get(position).getTType(), SQLTable.userinfo.getuCode(), "1");
				// Only onSuccess is overridden, so a failed request leaves the local toggle in
				// place and shows no message.
				client.post(NetWorkConfig.addGood, params,
						new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						// On success, the per-user database is opened and the cached TopicTable
						// row with the same tcode is flipped according to its own stored isPraise,
						// not the list entry's new state. Only the is_praise and praise_number
						// columns are then written.
						DbUtils userInfoDb = SQLTable.openUserInfo(mContext, SQLTable.userinfo.getuCode(), SQLTable.DB_USER);
						try {
							TopicTable topic = userInfoDb.findFirst(Selector.from(TopicTable.class).where(
									WhereBuilder.b("tcode", "=", list.get(position).getTcode())));
							if (topic != null) {
								if (!topic.isPraise()) {
									topic.setPraise(true);
									topic.setPraiseNumber(String.valueOf(Integer.parseInt(topic.getPraiseNumber()) + 1));
								} else {
									topic.setPraise(false);
									if (Integer.parseInt(list.get(position).getPraiseNumber()) == 0) {
										topic.setPraiseNumber("0");
									} else {
										topic.setPraiseNumber(
												String.valueOf(Integer.parseInt(topic.getPraiseNumber()) - 1));
									}
								}
								userInfoDb.update(topic, "is_praise", "praise_number");
							}
						} catch (DbException e) {
						}

						// Topics written by the signed-in user are also kept in MyTopicTable,
						// which is updated by the same flip rule.
						if (list.get(position).getuCode().equals(SQLTable.userinfo.getuCode())) {
							try {
								MyTopicTable myTopic = userInfoDb.findFirst(Selector.from(MyTopicTable.class)
										.where(WhereBuilder.b("tcode", "=", list.get(position).getTcode())));
								if (myTopic != null) {
									if (!myTopic.isPraise()) {
										myTopic.setPraise(true);
										myTopic.setPraiseNumber(
												String.valueOf(Integer.parseInt(myTopic.getPraiseNumber()) + 1));
									} else {
										myTopic.setPraise(false);
										if (Integer.parseInt(list.get(position).getPraiseNumber()) == 0) {
											myTopic.setPraiseNumber("0");
										} else {
											myTopic.setPraiseNumber(
													String.valueOf(Integer.parseInt(myTopic.getPraiseNumber()) - 1));
										}
									}
									userInfoDb.update(myTopic, "is_praise", "praise_number");
								}
							} catch (DbException e) {
							}
						}
						// Closed after both lookups. Each try block catches DbException and does
						// nothing, so a failure in one table does not stop the other update or the
						// close.
						userInfoDb.close();
					}
				});
			}
		}
	}

	/**
	 * 点赞/取消点赞
	 */
	class OnIsGood0 implements View.OnClickListener {
		/**
		 * Type 0 counterpart of OnIsGood, with the same local toggle, request and database
		 * mirroring; only the holder type differs.
		 */
		private int position;
		Holder0 holder0;

		public OnIsGood0(int position, Holder0 holder0) {
			this.position = position;
			this.holder0 = holder0;
		}

		@Override
		public void onClick(View v) {
			if (list.get(position).isPraise()) {
				if (Integer.parseInt(list.get(position).getPraiseNumber()) == 0) {
					list.get(position).setPraiseNumber("0");
				} else {
					list.get(position).setPraiseNumber(
							String.valueOf(Integer.parseInt(list.get(position).getPraiseNumber()) - 1));
				}
				list.get(position).setPraise(false);
				holder0.zanImageView.setImageResource(R.drawable.icon_praise);
				holder0.praiseText.setText(list.get(position).getPraiseNumber());
			} else {
				list.get(position).setPraise(true);
				list.get(position).setPraiseNumber(
						String.valueOf(Integer.parseInt(list.get(position).getPraiseNumber()) + 1));
				holder0.zanImageView.setImageResource(R.drawable.icon_praisebyme);
				holder0.praiseText.setText(list.get(position).getPraiseNumber());
			}
			// Same client, parameters and success-only callback as OnIsGood.
			AsyncHttpClient client = NetWorkContent.AsyncHttpClient(mContext);
			if (client != null) {
				RequestParams params = NetWorkParams.addGoodParams(list.get(position).getTcode(),
						list.get(position).getTType(), SQLTable.userinfo.getuCode(), "1");
				client.post(NetWorkConfig.addGood, params,
						new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						DbUtils userInfoDb = SQLTable.openUserInfo(mContext, SQLTable.userinfo.getuCode(), SQLTable.DB_USER);
						try {
							TopicTable topic = userInfoDb.findFirst(Selector.from(TopicTable.class).where(
									WhereBuilder.b("tcode", "=", list.get(position).getTcode())));
							if (topic != null) {
								if (!topic.isPraise()) {
									topic.setPraise(true);
									topic.setPraiseNumber(String.valueOf(Integer.parseInt(topic.getPraiseNumber()) + 1));
								} else {
									topic.setPraise(false);
									if (Integer.parseInt(list.get(position).getPraiseNumber()) == 0) {
										topic.setPraiseNumber("0");
									} else {
										topic.setPraiseNumber(
												String.valueOf(Integer.parseInt(topic.getPraiseNumber()) - 1));
									}
								}
								userInfoDb.update(topic, "is_praise", "praise_number");
							}
						} catch (DbException e) {
						}

						if (list.get(position).getuCode().equals(SQLTable.userinfo.getuCode())) {
							try {
								MyTopicTable myTopic = userInfoDb.findFirst(Selector.from(MyTopicTable.class)
										.where(WhereBuilder.b("tcode", "=", list.get(position).getTcode())));
								if (myTopic != null) {
									if (!myTopic.isPraise()) {
										myTopic.setPraise(true);
										myTopic.setPraiseNumber(
												String.valueOf(Integer.parseInt(myTopic.getPraiseNumber()) + 1));
									} else {
										myTopic.setPraise(false);
										if (Integer.parseInt(list.get(position).getPraiseNumber()) == 0) {
											myTopic.setPraiseNumber("0");
										} else {
											myTopic.setPraiseNumber(
													String.valueOf(Integer.parseInt(myTopic.getPraiseNumber()) - 1));
										}
									}
									userInfoDb.update(myTopic, "is_praise", "praise_number");
								}
							} catch (DbException e) {
							}
						}
						userInfoDb.close();
					}
				});
			}
		}
	}

	/**
	 * 点赞/取消点赞
	 */
	class OnIsGood2 implements View.OnClickListener {
		/**
		 * Type 2 counterpart of OnIsGood; it differs only in how the TType parameter is built.
		 */
		private int position;
		Holder2 holder2;

		public OnIsGood2(int position, Holder2 holder2) {
			this.position = position;
			this.holder2 = holder2;
		}

		@Override
		public void onClick(View v) {
			if (list.get(position).isPraise()) {
				if (Integer.parseInt(list.get(position).getPraiseNumber()) == 0) {
					list.get(position).setPraiseNumber("0");
				} else {
					list.get(position).setPraiseNumber(
							String.valueOf(Integer.parseInt(list.get(position).getPraiseNumber()) - 1));
				}
				list.get(position).setPraise(false);
				holder2.zanImageView.setImageResource(R.drawable.icon_praise);
				holder2.praiseText.setText(list.get(position).getPraiseNumber());
			} else {
				list.get(position).setPraise(true);
				list.get(position).setPraiseNumber(
						String.valueOf(Integer.parseInt(list.get(position).getPraiseNumber()) + 1));
				holder2.zanImageView.setImageResource(R.drawable.icon_praisebyme);
				holder2.praiseText.setText(list.get(position).getPraiseNumber());
			}
			AsyncHttpClient client = NetWorkContent.AsyncHttpClient(mContext);
			if (client != null) {
				RequestParams params = null;
				// TType is passed as the literal "0", "1" or "2"; any other TType leaves params
				// null.
				if (list.get(position).getTType().equals("0")) {
					params = NetWorkParams.addGoodParams(list.get(position).getTcode(), "0",
							SQLTable.userinfo.getuCode(), "1");
				} else if (list.get(position).getTType().equals("1")) {
					params = NetWorkParams.addGoodParams(list.get(position).getTcode(), "1",
							SQLTable.userinfo.getuCode(), "1");
				} else if (list.get(position).getTType().equals("2")) {
					params = NetWorkParams.addGoodParams(list.get(position).getTcode(), "2",
							SQLTable.userinfo.getuCode(), "1");
				}
				client.post(NetWorkConfig.addGood, params,
						new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						// Same database mirroring as OnIsGood: the TopicTable row always, and the
						// MyTopicTable row only for the user's own topics.
						DbUtils userInfoDb = SQLTable.openUserInfo(mContext, SQLTable.userinfo.getuCode(), SQLTable.DB_USER);
						try {
							TopicTable topic = userInfoDb.findFirst(Selector.from(TopicTable.class).where(
									WhereBuilder.b("tcode", "=", list.get(position).getTcode())));
							if (topic != null) {
								if (!topic.isPraise()) {
									topic.setPraise(true);
									topic.setPraiseNumber(String.valueOf(Integer.parseInt(topic.getPraiseNumber()) + 1));
								} else {
									topic.setPraise(false);
									if (Integer.parseInt(list.get(position).getPraiseNumber()) == 0) {
										topic.setPraiseNumber("0");
									} else {
										topic.setPraiseNumber(
												String.valueOf(Integer.parseInt(topic.getPraiseNumber()) - 1));
									}
								}
								userInfoDb.update(topic, "is_praise", "praise_number");
							}
						} catch (DbException e) {
						}

						if (list.get(position).getuCode().equals(SQLTable.userinfo.getuCode())) {
							try {
								MyTopicTable myTopic = userInfoDb.findFirst(Selector.from(MyTopicTable.class)
										.where(WhereBuilder.b("tcode", "=", list.get(position).getTcode())));
								if (myTopic != null) {
									if (!myTopic.isPraise()) {
										myTopic.setPraise(true);
										myTopic.setPraiseNumber(
												String.valueOf(Integer.parseInt(myTopic.getPraiseNumber()) + 1));
									} else {
										myTopic.setPraise(false);
										if (Integer.parseInt(list.get(position).getPraiseNumber()) == 0) {
											myTopic.setPraiseNumber("0");
										} else {
											myTopic.setPraiseNumber(
													String.valueOf(Integer.parseInt(myTopic.getPraiseNumber()) - 1));
										}
									}
									userInfoDb.update(myTopic, "is_praise", "praise_number");
								}
							} catch (DbException e) {
							}
						}
						userInfoDb.close();
					}
				});
			}
		}
	}

	/**
	 * Handles photo taps on type 1 rows, where index is the position of the tapped cell in the
	 * grid.
	 */
	class OnGridClick implements AdapterView.OnItemClickListener {
		private int position;

		public OnGridClick(int position) {
			this.position = position;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
			// A Smallphonename that is non-null and not the text "null" means local photo names
			// are available, so the viewer opens directly; otherwise the owner is asked through
			// what 4.
			if (list.get(position).getSmallphonename() != null
					&& !list.get(position).getSmallphonename().equals("null")) {
				Intent intent = new Intent(mContext, ShowPhotoActivity.class);
				// Empties the shared static album list (removeAll with the list itself as argument
				// removes every element) before refilling it with this topic's photos.
				StaticAttribute.albumphotolist.removeAll(StaticAttribute.albumphotolist);
				if (!list.get(position).getSmallphonename().contains(",")) {
					AlbumPhotos albumphoto = new AlbumPhotos();
					albumphoto.setFileUrl(list.get(position).getSmallphonename());
					StaticAttribute.albumphotolist.add(albumphoto);
				} else {
					// Adds one AlbumPhotos per comma-separated name, in order, so curIndex points
					// at the tapped photo.
					String[] strs = list.get(position).getSmallphonename().split(",");
					for (int i = 0; i < strs.length; i++) {
						AlbumPhotos albumphoto = new AlbumPhotos();
						albumphoto.setFileUrl(strs[i]);
						StaticAttribute.albumphotolist.add(albumphoto);
					}
				}
				// curIndex carries the tapped grid index into ShowPhotoActivity.
				intent.putExtra("curIndex", index);
				mContext.startActivity(intent);
			} else {
				// No local names: a Topic holding the network photo URLs, IsSail, IsBuyed, pCode
				// and author fields goes to the owner as what 4, together with curIndex.
				Bundle bundle = new Bundle();
				Topic topicentity = new Topic();
				topicentity.setUCode(list.get(position).getuCode());
				topicentity.setTCode(list.get(position).getTcode());
				topicentity.setSmallPhotonetwork(list.get(position).getSmallphotonetwork());
				topicentity.setBigphonenetworkurl(list.get(position).getBigphonenetworkurl());
				topicentity.setTType(list.get(position).getTType());
				topicentity.setIsSail(list.get(position).getIsSail());
				topicentity.setIsBuyed(list.get(position).getIsBuyed());
				topicentity.setpCode(list.get(position).getpCode());
				topicentity.setSeverHeadImage(list.get(position).getSeverHeadimage());
				topicentity.setNickName(list.get(position).getNickName());
				bundle.putInt("curIndex", index);
				bundle.putSerializable("topicentity", topicentity);
				Message msg = new Message();
				msg.what = 4;
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Handles the single-cell photo grid of type 0 rows.
	 */
	class OnGridClick0 implements AdapterView.OnItemClickListener {
		private int position;

		public OnGridClick0(int position) {
			this.position = position;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
			String photoUrl = null;
			// Uses the first URL in Smallphotonetwork: the whole string when it has no comma,
			// otherwise the part before the first comma. For "a.jpg,b.jpg" that gives "a.jpg".
			if (!list.get(position).getSmallphotonetwork().contains(",")) {
				photoUrl = list.get(position).getSmallphotonetwork();
			} else {
				photoUrl = list.get(position).getSmallphotonetwork().substring(0,
						list.get(position).getSmallphotonetwork().indexOf(","));
			}
			if (photoUrl != null) {
				Intent intent = new Intent(mContext, ShowPhotoActivity4.class);
				Topic topicentity = new Topic();
				// The big and small URL fields both get this first URL. ShowPhotoActivity4
				// receives it with TType, topicFrom and curIndex, and curIndex is 0 here because
				// the grid holds one cell.
				topicentity.setBigphonenetworkurl(photoUrl);
				topicentity.setSmallPhotonetwork(photoUrl);
				topicentity.setTType(list.get(position).getTType());
				Bundle bundle = new Bundle();
				bundle.putSerializable("topicentity", topicentity);
				intent.putExtras(bundle);
				intent.putExtra("topicFrom", topicFrom);
				intent.putExtra("curIndex", index);
				mContext.startActivity(intent);
			}
		}
	}

	/**
	 * Shared by all row types for the report/delete area.
	 */
	class Jubao_Delete implements View.OnClickListener {
		int position;

		public Jubao_Delete(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Own topic (same uCode as the signed-in user) gets a confirmation dialog; any other
			// topic opens UserBackActivity with the slide transition.
			if (list.get(position).getuCode().equals(SQLTable.userinfo.getuCode())) {
				// The dialog reuses the dialog_clearhistory layout with its text replaced by a
				// delete prompt.
				final Dialog dialog = new Dialog(mContext, R.style.dialog);
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.dialog_clearhistory, null);
				TextView content = (TextView) view.findViewById(R.id.clearhistory_content);
				TextView cancle_textview = (TextView) view.findViewById(R.id.dialog_cancel);
				TextView submit_textview = (TextView) view.findViewById(R.id.dialog_submit);
				content.setText("是否删除此微摄");
				cancle_textview.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				// Confirm dismisses the dialog first, then deletes using the position this
				// listener captured when it was bound.
				submit_textview.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						deleteTopic(position, list.get(position).getTcode(), list.get(position).getuCode());
					}
				});
				dialog.setContentView(view);
				// Width is four fifths of the screen, set through the window attributes. Integer
				// math multiplies before dividing: ScreenWidth 1080 gives 864 px, and 1079 gives
				// 863.
				int width = StaticAttribute.ScreenWidth * 4 / 5;
				WindowManager.LayoutParams params;
				Window dialogWindow = dialog.getWindow();
				params = dialogWindow.getAttributes(); // 获取对话框当前的参数值
				params.width = width; // 宽度
				dialogWindow.setAttributes(params);
				dialog.show();
			} else {
				Intent intent = new Intent(mContext, UserBackActivity.class);
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		}
	}

	/**
	 * 删除微摄
	 */
	private void deleteTopic(final int position, String tcode, final String ucode) {
		// Deletes only when NetWorkContent reports a network; otherwise a no-network toast is
		// shown and nothing changes.
		if (NetWorkContent.isNetworkAvailable(mContext)) {
			// The progress dialog stays up until onSuccess or onFailure dismisses it.
			LogoDialog.show_Logo_Progress(mContext);
			// Uses a new AsyncHttpClient, not the one from NetWorkContent that the praise
			// listeners use.
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = NetWorkParams.deleteTopic(tcode);
			client.post(NetWorkConfig.deleteTopic, params,
					new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String content) {
					LogoDialog.dismiss();
					// Parses the response into XML nodes and takes the integer text of the Status
					// node. If several Status nodes appear the last one wins; if none appears,
					// falge stays -1 and counts as failure.
					NodeList list1 = NetWorkContent.HttpGetNodeList(content);
					int falge = -1;
					for (int i = 0; i < list1.getLength(); i++) {
						if (list1.item(i).getNodeName().equals("Status")) {
							falge = Integer.parseInt(list1.item(i).getTextContent());
						}
					}
					// Only Status 1 counts as success: the entry leaves the shared list first and
					// the list view refreshes, then the cached rows are deleted.
					if (falge == 1) {
						// position is the value captured when the row was bound, used as an index
						// into the list as it stands now.
						list.remove(position);
						IndexListAdapter3.this.notifyDataSetChanged();// 通知ListView更新数据,实现删除效果
						// TopicTable is always cleaned; MyTopicTable only for the signed-in user's
						// own topics. Each row is looked up by tcode inside its own try, so a
						// failure in one does not skip the other.
						DbUtils userInfoDb = SQLTable.openUserInfo(mContext, SQLTable.userinfo.getuCode(), SQLTable.DB_USER);
						try {
							TopicTable topic = userInfoDb.findFirst(Selector.from(TopicTable.class)
									.where(WhereBuilder.b("tcode", "=", tcode)));
							if (topic != null) {
								userInfoDb.delete(topic);
							}
						} catch (DbException e) {
						}
						if (ucode.equals(SQLTable.userinfo.getuCode())) {
							try {
								MyTopicTable myTopic = userInfoDb.findFirst(Selector.from(MyTopicTable.class)
										.where(WhereBuilder.b("tcode", "=", tcode)));
								if (myTopic != null) {
									userInfoDb.delete(myTopic);
								}
							} catch (DbException e) {
							}
						}
						// Closed before the success toast; DbException from either table is
						// swallowed.
						userInfoDb.close();
						UtilToast.showToastShort(mContext.getResources().getString(R.string.delete_success), mContext);
					} else {
						UtilToast.showToastShort(mContext.getResources().getString(R.string.delete_failure), mContext);
					}
				}

				// Transport failure: dismiss the progress dialog and show the network-problem
				// toast; the list is left untouched.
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
	 * View references for type 1 rows (listitem_index): includes textMore and has no content view.
	 */
	class Holder {
		CircleImageViewHome userImage;
		TextView cFrom;
		TextView userName;
		TextView data;
		TextView title;
		TextView textMore;
		GridView gridImage;
		TextView jubao_delete_text;
		TextView praiseText;
		TextView commentText;
		ImageView zanImageView;
		ImageView commentImageView;
		LinearLayout layout;
		RelativeLayout layout_praise;
		ImageView jubaoordelete_imageview;
		RelativeLayout layout_comment;
		RelativeLayout layout_jubao_delete;
	}

	/**
	 * View references for type 0 rows (listitem_index_0), with a content view and a one-column
	 * photo grid.
	 */
	class Holder0 {
		CircleImageViewHome userImage;
		TextView cFrom;
		TextView userName;
		TextView data;
		TextView title;
		TextView content;
		GridView gridImage;
		TextView jubao_delete_text;
		TextView praiseText;
		TextView commentText;
		ImageView zanImageView;
		ImageView commentImageView;
		LinearLayout layout;
		RelativeLayout layout_praise;
		ImageView jubaoordelete_imageview;
		RelativeLayout layout_comment;
		RelativeLayout layout_jubao_delete;
	}

	/**
	 * View references for type 2 rows (listitem_index_2): text and actions only, with no photo
	 * grid.
	 */
	class Holder2 {
		CircleImageViewHome userImage;
		TextView userName;
		TextView cFrom;
		TextView data;
		TextView title;
		TextView content;
		TextView jubao_delete_text;
		TextView praiseText;
		TextView commentText;
		ImageView zanImageView;
		ImageView commentImageView;
		LinearLayout layout;
		RelativeLayout layout_praise;
		ImageView jubaoordelete_imageview;
		RelativeLayout layout_comment;
		RelativeLayout layout_jubao_delete;
	}
}
