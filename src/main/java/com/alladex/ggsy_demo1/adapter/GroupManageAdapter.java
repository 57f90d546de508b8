/*
 * Lists attention groups by name, each row with a delete button that opens a confirmation dialog.
 * Confirming calls deleteGroup, which refuses the group named "摄友" locally and otherwise posts the
 * user code and group code to the delete-group endpoint. The Status child of the XML reply decides
 * the outcome. A positive value removes the group from the per-user local database and from
 * group_list, then refreshes the list; -10 and other values only show toasts. group_list is the
 * caller's own list object, so removals here also change it for the caller.
 */
package com.alladex.ggsy_demo1.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alladex.ggsy_demo1.dbtable.GroupTable;
import com.alladex.ggsy_demo1.entity.AttentionGroup;
import com.alladex.ggsy_demo1.network.NetWorkContent;
import com.alladex.ggsy_demo1.network.XmlDom;
import com.alladex.ggsy_demo1.uitls.SQLTable;
import com.alladex.ggsy_demo1.uitls.StaticAttribute;
import com.alladex.ggsy_demo1.uitls.UtilToast;
import com.alladex.ggsy_demo1.view.dialog.LogoDialog;
import com.gjsy.weishoot.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import com.alladex.ggsy_demo1.network.NetWorkConfig;

/**
 * 分组管理Adapter
 * 
 */
public class GroupManageAdapter extends BaseAdapter {
	private Context mContext;

	private LayoutInflater listContainer;// 视图容器
	private List<AttentionGroup> group_list;
	/**
	 * Holds the most recently opened confirmation dialog; the cancel and submit listeners dismiss
	 * whatever this field holds at click time.
	 */
	private Dialog dialog;

	public GroupManageAdapter(Context context, List<AttentionGroup> group_List) {
		this.mContext = context;
		listContainer = LayoutInflater.from(mContext);
		this.group_list = group_List;
	}

	@Override
	public int getCount() {
		return group_list.size();
	}

	@Override
	public Object getItem(int position) {
		return group_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Rows are recycled through the Holder kept as the view's tag. The title and delete listener
	 * are rebound on every call because a recycled row may have shown another position.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		if (convertView == null) {
			holder = new Holder();

			convertView = listContainer.inflate(R.layout.listitem_groupmanage,
					null);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.listitem_groupmanage_groupname);
			holder.deleteButton = (ImageButton) convertView
					.findViewById(R.id.listitem_groupmanage_deletebutton);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		holder.titleView.setText(group_list.get(position).getGName());
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog = new Dialog(mContext, R.style.dialog);
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View v_dialog = inflater.inflate(R.layout.dialog_deletegroup,
						null);
				TextView cancelButton = (TextView) v_dialog
						.findViewById(R.id.dialog_deletegroup_cancel);
				TextView submitButton = (TextView) v_dialog
						.findViewById(R.id.dialog_deletegroup_submit);
				cancelButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				submitButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The confirmation closes first; deleteGroup then shows its own progress
						// dialog while the request runs.
						dialog.dismiss();
						deleteGroup(position);
					}
				});
				dialog.setContentView(v_dialog);
				// Multiplying before dividing keeps the fraction: a 1080 px screen gives 4320 / 5
				// = 864 px for the dialog width.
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
	 * Caches the two row views so findViewById runs only when a row is first inflated.
	 */
	class Holder {
		TextView titleView;
		ImageButton deleteButton;
	}

	/**
	 * 删除分组
	 * 
	 * @param position
	 */
	private void deleteGroup(final int position) {
		// The group named "摄友" is refused with the default_group_noDelete toast and no request is
		// sent.
		if (group_list.get(position).getGName().equals("摄友")) {
			UtilToast.showToastShort(mContext.getResources().getString(
					R.string.default_group_noDelete), mContext);
		} else {
			AsyncHttpClient client = NetWorkContent.AsyncHttpClient(mContext);
			// A null client leads to the network-unavailable toast in the else branch instead of a
			// request.
			if (client != null) {
				RequestParams params = new RequestParams();
				params.put("uCode", SQLTable.userinfo.getuCode());
				params.put("gCode", group_list.get(position).getGCode());
				params.put("tokenKey", "YOUR_TOKEN_KEY");
				String url = NetWorkConfig.delGroup;
				// Shown before posting; both onSuccess and onFailure dismiss it.
				LogoDialog.show_Logo_Progress(mContext);
				client.post(url, params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						LogoDialog.dismiss();
						// A null body is ignored once the progress dialog is closed; otherwise
						// every direct child of the root is scanned and only nodes named Status
						// are acted on.
						if (content != null) {
							Element root = XmlDom.getElementRoot(content);
							NodeList nodelist = root.getChildNodes();
							for (int i = 0; i < nodelist.getLength(); i++) {
								Node node = nodelist.item(i);
								if (node.getNodeName().equals("Status")) {
									int status = Integer.parseInt(node
											.getTextContent());
									// For a positive status, the matching local GroupTable row is
									// deleted and the database closed before the entry leaves
									// group_list and the list redraws.
									if (status > 0) {
										DbUtils dbUserinfo = SQLTable
												.openUserInfo(
														mContext,
														SQLTable.userinfo
																.getuCode(), SQLTable.DB_USER);
										try {
											// The gCode is read from group_list before the remove
											// below, while position still points at the deleted
											// group.
											dbUserinfo
													.delete(GroupTable.class,
															WhereBuilder
																	.b("gcode",
																			"=",
																			group_list
																					.get(position)
																					.getGCode()));
										} catch (DbException e) {
										}
										dbUserinfo.close();
										// Removing from the shared list and then notifying shrinks
										// the ListView by one row.
										group_list.remove(position);
										GroupManageAdapter.this.notifyDataSetChanged();
										UtilToast
												.showToastShort(
														mContext.getResources()
																.getString(
																		R.string.groupname_is_delete),
														mContext);
									} else if (status == -10) {
										// Status -10 shows the
										// group_have_friends_please_remove_or_delete message and
										// leaves the database and list unchanged.
										UtilToast
												.showToastShort(
														mContext.getResources()
																.getString(
																		R.string.group_have_friends_please_remove_or_delete),
														mContext);
									} else {
										// Any other non-positive status shows the addgroup_failure
										// string.
										UtilToast
												.showToastShort(
														mContext.getResources()
																.getString(
																		R.string.addgroup_failure),
														mContext);
									}

								}
							}

						}

					}

					@Override
					public void onFailure(Throwable er) {
						// A transport failure closes the progress dialog and removes nothing.
						LogoDialog.dismiss();
						UtilToast.showToast_Network_ungeilivable(mContext);
					}
				});
			} else {
				UtilToast.showToast_Network_unaviable(mContext);
			}
		}

	}
}
