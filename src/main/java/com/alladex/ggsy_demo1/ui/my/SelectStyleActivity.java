/*
 * Lets the user choose personal tags and saves them to the server, then locally. initViews lists
 * every tag name and ticks those in the comma-separated SQLTable.userinfo tag; submit joins the
 * ticked names and posts them to NetWorkConfig.addUserTags behind a progress dialog. Only a
 * response whose first Status element is a positive integer updates the in-memory userinfo, writes
 * its tag column to the all-users database and closes the screen; otherwise a toast is shown and
 * the screen stays open for another try.
 */
package com.alladex.ggsy_demo1.ui.my;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alladex.ggsy_demo1.BaseActivity;
import com.alladex.ggsy_demo1.network.NetWorkConfig;
import com.alladex.ggsy_demo1.network.NetWorkContent;
import com.alladex.ggsy_demo1.network.XmlDom;
import com.alladex.ggsy_demo1.uitls.SQLTable;
import com.alladex.ggsy_demo1.uitls.UtilToast;
import com.alladex.ggsy_demo1.view.dialog.LogoDialog;
import com.gjsy.weishoot.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.Arrays;
import java.util.List;

/**
 * 个人标签: 从TagTable中选择, 提交到AddUserTags, 成功后存入userinfo的tag(逗号分隔)
 */
public class SelectStyleActivity extends BaseActivity {
	private ListView listView;
	private List<String> names;

	@Override
	public void initContentView() {
		setContentView(R.layout.selectstyle_layout);
		listView = (ListView) findViewById(R.id.selectstyle_listview);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});
		findViewById(R.id.selectstyle_btn_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Joined with commas in list order and no trailing comma, e.g. ticked rows x and z
				// give "x,z"; with nothing ticked "" is posted.
				StringBuffer tag = new StringBuffer();
				for (int i = 0; i < names.size(); i++) {
					if (listView.isItemChecked(i)) {
						if (tag.length() > 0) {
							tag.append(",");
						}
						tag.append(names.get(i));
					}
				}
				addUserTags(tag.toString());
			}
		});
	}

	@Override
	public void initViews() {
		names = SQLTable.getTagNames(getApplicationContext());
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
		// A null tag leaves every row unticked.
		if (SQLTable.userinfo.getTag() != null) {
			List<String> current = Arrays.asList(SQLTable.userinfo.getTag().split(","));
			for (int i = 0; i < names.size(); i++) {
				listView.setItemChecked(i, current.contains(names.get(i)));
			}
		}
	}

	private void addUserTags(final String tag) {
		AsyncHttpClient client = NetWorkContent.AsyncHttpClient(this);
		// No client means no request and no dialog, so the screen stays as it was.
		if (client == null) {
			return;
		}
		RequestParams params = new RequestParams();
		params.put("uCode", SQLTable.userinfo.getuCode());
		params.put("tags", tag);
		params.put("tokenKey", NetWorkConfig.authorizationNumber);
		// Both callbacks dismiss this dialog first, whatever the outcome.
		LogoDialog.show_Logo_Progress(this);
		client.post(NetWorkConfig.addUserTags, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				LogoDialog.dismiss();
				Element root = XmlDom.getElementRoot(content);
				NodeList nodelist = root == null ? null : root.getElementsByTagName("Status");
				// Success needs a parsed root, at least one Status element and its text above
				// zero; a missing root or Status counts as failure.
				if (nodelist != null && nodelist.getLength() > 0
						&& Integer.parseInt(nodelist.item(0).getTextContent()) > 0) {
					SQLTable.userinfo.setTag(tag);
					DbUtils dbUserinfo = SQLTable.OpenAllUserInfoTble(getApplicationContext(), SQLTable.DB_ALL_USER);
					try {
						// Only the "tag" column of the userinfo row is updated; a DbException is
						// ignored, and the in-memory tag has already changed by then.
						dbUserinfo.update(SQLTable.userinfo, "tag");
					} catch (DbException e) {
					}
					dbUserinfo.close();
					finish();
					overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				} else {
					UtilToast.showToast_Submit_failure(getApplicationContext());
				}
			}

			@Override
			public void onFailure(Throwable e) {
				LogoDialog.dismiss();
				UtilToast.showToast_Network_ungeilivable(getApplicationContext());
			}
		});
	}
}
