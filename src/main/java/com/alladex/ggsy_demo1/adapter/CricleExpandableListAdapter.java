/*
 * Feeds an ExpandableListView of friend circles in which group row 0 is a search header and rows 1
 * onward map to parentList shifted by one. getGroupCount adds one for the header, and most lookups
 * into parentList subtract one from the group position. Circle rows show the circle's name, its
 * count and an arrow that changes with expansion; child rows show a friend's avatar and nickname.
 * Tapping the header's search text opens the friend recommendation screen. Both row kinds carry
 * tag_p and tag_c tags holding their group and child positions, with -1 as the child position on
 * group rows.
 */
package com.alladex.ggsy_demo1.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alladex.ggsy_demo1.entity.CircleGroup;
import com.alladex.ggsy_demo1.entity.Friends;
import com.alladex.ggsy_demo1.ui.circle.FriendRecommendActivity;
import com.alladex.ggsy_demo1.uitls.Options;
import com.alladex.ggsy_demo1.view.RoundImageView;
import com.gjsy.weishoot.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CricleExpandableListAdapter extends BaseExpandableListAdapter {

	private Context mContext;

	private List<CircleGroup> parentList = new ArrayList<CircleGroup>();

	/**
	 * View kinds that getItemViewType returns for group positions: 0 is the search header, and any
	 * other position is a circle group.
	 */
	final int TYPE_TOP = 0;
	final int TYPE_GROUP = 1;

	private ImageLoader imageLoader;
	private DisplayImageOptions headOptions;
	private LayoutInflater layoutInflater;

	public CricleExpandableListAdapter(Context context, List<CircleGroup> parentList) {
		this.mContext = context;
		this.parentList = parentList;
		// The image loader and avatar display options both come from the Options helper.
		imageLoader = Options.getFriendImageImageLoader(context);
		this.headOptions = Options.getHeadOptions();
		this.layoutInflater = LayoutInflater.from(mContext);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// 第 0 组为顶部搜索栏，真实分组从 1 开始
		CircleGroup ec = parentList.get(groupPosition - 1);

		if (ec != null) {
			return ec.getChildElement(childPosition);
		} else {
			return null;
		}
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.cricle_childarray, null);
		}
		// The same minus-one shift maps the list's group position to its CircleGroup; with 3
		// circles, group row 2 reads parentList.get(1).
		CircleGroup eg = parentList.get(groupPosition - 1);
		Friends child = eg.getChildElement(childPosition);

		if (child == null)
			convertView = null;

		else {
			RoundImageView headImage = (RoundImageView) convertView.findViewById(R.id.userHead);
			imageLoader.displayImage(child.getUserheadUrl(), headImage, headOptions);

			TextView user_name = (TextView) convertView.findViewById(R.id.child_name);
			user_name.setText(child.getNickName());

			// These tags record where this child row sits, so code that holds only the View can
			// find its group position and child index.
			convertView.setTag(R.id.tag_p, groupPosition);
			convertView.setTag(R.id.tag_c, childPosition);
		}

		return convertView;
	}

	public int getItemViewType(int position) {
		if (position == 0) {
			return TYPE_TOP;
		} else {
			return TYPE_GROUP;
		}
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Group 0 is the header, so group stays null there, the header reports 0 children and it
		// never expands into child rows.
		CircleGroup group = null;
		if (groupPosition > 0) {
			group = parentList.get(groupPosition - 1);

		}

		if (group != null) {
			return group.getChildSize();
		} else {
			return 0;
		}
	}

	@Override
	public Object getGroup(int groupPosition) {
		return parentList.get(groupPosition - 1);
	}

	@Override
	public int getGroupCount() {
		// One extra row for the header, so 3 circles give 4 group rows at positions 0 to 3.
		return parentList.size() + 1;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		GroupHolder groupHolder = null;
		TopHolder topholer = null;
		// convertView is not reused: a fresh layout is inflated on every call, so the header and
		// circle rows, which use different layouts, never receive a recycled view of the other
		// kind.
		int type = getItemViewType(groupPosition);
		if (type == TYPE_TOP) {
			convertView = layoutInflater.inflate(R.layout.listitem_cirlce_top, null);

			topholer = new TopHolder();
			topholer.search = (TextView) convertView.findViewById(R.id.listitem_circle_top_edittext);
			convertView.setTag(topholer);
		} else {
			groupHolder = new GroupHolder();
			convertView = layoutInflater.inflate(R.layout.cricle_grouparray, null);
			groupHolder.group_name = (TextView) convertView.findViewById(R.id.group_name);
			groupHolder.group_size = (TextView) convertView.findViewById(R.id.group_size);
			groupHolder.imageView = (ImageView) convertView.findViewById(R.id.group_image);
			convertView.setTag(groupHolder);
		}

		if (type == TYPE_TOP) {
			topholer.search.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, FriendRecommendActivity.class);
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);
				}
			});
		} else {
			if (groupHolder.group_name != null) {
				groupHolder.group_name.setText(parentList.get(groupPosition - 1).getGName());
			}

			// The number shown next to the circle name comes from the CircleGroup's getCount,
			// separate from getChildSize, which sets how many child rows appear.
			int size = parentList.get(groupPosition - 1).getCount();
			if (groupHolder.group_size != null) {
				groupHolder.group_size.setText(String.valueOf(size));
			}

			if (groupHolder.imageView != null) {
				// isExpanded is supplied by the list on each redraw, so the arrow follows the
				// expansion state without this adapter storing any.
				if (isExpanded) {
					groupHolder.imageView.setBackgroundResource(R.drawable.group_down);

				} else {
					groupHolder.imageView.setBackgroundResource(R.drawable.group_left);
				}
			}
		}

		// Group rows get -1 as their child position, so code reading the tags can tell them apart
		// from child rows, whose tag_c is 0 or more.
		convertView.setTag(R.id.tag_p, groupPosition);
		convertView.setTag(R.id.tag_c, -1);

		return convertView;

	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		super.onGroupCollapsed(groupPosition);
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Holder for circle group rows; getGroupView fills only imageView, group_name and group_size.
	 */
	class GroupHolder {
		RelativeLayout newFriendLayout;
		RelativeLayout voteLayout;

		ImageView imageView;
		TextView group_name;
		TextView group_size;
	}

	/**
	 * Holder for the header row, keeping the search text view whose click opens
	 * FriendRecommendActivity.
	 */
	class TopHolder {
		TextView search;
	}

}
