/*
 * Shows a user's profile built from values in the launching Intent. When the falge extra is 1,
 * every field comes from extras, and the city id and occupation number are turned into names
 * through resource arrays and the local OccupationsTable. Otherwise only the avatar and nickname
 * come from extras, and the rest is fetched from getUserInfo, parsed into a UserInfoTable and
 * shown the same way. Both paths then call getTagsByUCode, which fills the style line with tag
 * names joined by commas.
 */
package com.alladex.ggsy_demo1.ui.circle;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alladex.ggsy_demo1.common.UserInfoUp;
import com.alladex.ggsy_demo1.dbtable.OccupationsTable;
import com.alladex.ggsy_demo1.dbtable.UserInfoTable;
import com.alladex.ggsy_demo1.network.NetWorkContent;
import com.alladex.ggsy_demo1.network.NetWorkParams;
import com.alladex.ggsy_demo1.network.XmlDom;
import com.alladex.ggsy_demo1.uitls.Options;
import com.alladex.ggsy_demo1.uitls.UtilToast;
import com.alladex.ggsy_demo1.view.CircleImageViewHome;
import com.alladex.ggsy_demo1.view.dialog.LogoDialog;
import com.gjsy.weishoot.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import com.alladex.ggsy_demo1.network.NetWorkConfig;

public class UserDataActivity2 extends Activity {

	private CircleImageViewHome headImage;
	private TextView text_nickname, text_signatrue, text_truename, text_sex,
			text_bith, text_city, text_industry, text_style;
	private RelativeLayout btn_back;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private String ucode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfo_data);

		findById();
		AddDate();
	}

	private void AddDate() {
		Bundle b = getIntent().getExtras();
		// A missing falge extra reads as 0, which takes the network path.
		int falge = b.getInt("falge");
		ucode = b.getString("uCode");
		DisplayImageOptions headOptions = Options.getHeadOptions();
		// 加载头像
		imageLoader.displayImage(b.getString("imagepath"),
				headImage, headOptions);
		text_nickname.setText(b.getString("nickname"));
		if (falge == 1) {
			text_signatrue.setText(b.getString("signatrue"));
			text_truename.setText(b.getString("truename"));
			text_sex.setText(b.getString("sex"));
			text_bith.setText(b.getString("bith"));
			String city = b.getString("city");
			// The extra is a city id; getCityData turns it into a name path, and a null result
			// leaves the field empty.
			if (city != null) {
				city = getCityData(city);
				text_city.setText(city);
			}
			String profressino = b.getString("industry");
			if (profressino != null) {
				// The occupation number is looked up by its number column; if no row matches or
				// the query throws, the industry field keeps its layout text.
				DbUtils dbUserinfo = DbUtils.create(getApplicationContext(),
						"/sdcard/weishe/", "userinfo.db");
				OccupationsTable oc = null;
				try {
					oc = dbUserinfo.findFirst(Selector.from(
							OccupationsTable.class).where("number", "=",
							profressino));
				} catch (DbException e) {

				}
				dbUserinfo.close();
				if (oc != null)
					text_industry.setText(oc.getName());
			}
			// 从网络获取
			getTagsByUCode(ucode);

		} else {
			// 检查网络连接
			if (NetWorkContent.isNetworkAvailable(this)) {
				LogoDialog.show_Logo_Progress(this);
				AsyncHttpClient client = new AsyncHttpClient();
				RequestParams params = NetWorkParams.getUserInfoParams(ucode);
				client.post(NetWorkConfig.getUserInfo, params,
						new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(String content) {
								// status stays -1 when the reply has no Status node, which is
								// treated as failure below.
								int status = -1;
								Element element = XmlDom
										.getElementRoot(content);
								NodeList nodelist = element.getChildNodes();
								UserInfoTable userinfo = new UserInfoTable();
								for (int i = 0; i < nodelist.getLength(); i++) {
									Node node = nodelist.item(i);
									String nodeName = node.getNodeName();
									if (nodeName.equals("Status")) {
										status = Integer.parseInt(node
												.getTextContent());
									}
									// Every child, Status included, is handed to
									// UserInfoUp.domXmlgetUserInfo, which fills userinfo from the
									// nodes it recognises.
									UserInfoUp.domXmlgetUserInfo(node, userinfo);
								}
								LogoDialog.dismiss();
								// Zero counts as success here; each field is set only when the
								// parsed value is non-null, so missing values keep the layout
								// text.
								if (status >= 0) {
									if (userinfo.getSignature() != null) {
										text_signatrue.setText(userinfo
												.getSignature());
									}
									if (userinfo.getTrueName() != null) {
										text_truename.setText(userinfo
												.getTrueName());
									}
									if (userinfo.getSex() != null) {
										text_sex.setText(userinfo.getSex());
									}
									if (userinfo.getBrith() != null) {
										text_bith.setText(userinfo.getBrith());
									}
									if (userinfo.getCity() != null) {
										String city = getCityData(userinfo
												.getCity());
										if (city != null)
											text_city.setText(city);
									}
									if (userinfo.getProfession() != null) {
										DbUtils dbUserinfo = DbUtils.create(
												getApplicationContext(),
												"/sdcard/weishe/",
												"userinfo.db");
										OccupationsTable oc = null;
										try {
											oc = dbUserinfo
													.findFirst(Selector
															.from(OccupationsTable.class)
															.where("number",
																	"=",
																	userinfo.getProfession()));
										} catch (DbException e) {

										}
										dbUserinfo.close();
										if (oc != null)
											text_industry.setText(oc.getName());
									}
									getTagsByUCode(ucode);
								} else {
									UtilToast.showToastShort(getResources().getString(
											R.string.getuserinfo_failure),
											getApplicationContext());
								}
							}

							@Override
							public void onFailure(Throwable error) {
								LogoDialog.dismiss();
								UtilToast
										.showToast_Network_ungeilivable(getApplicationContext());
							}

						});
			} else {
				UtilToast.showToast_Network_unaviable(getApplicationContext());
			}

		}

	}

	/**
	 * Fetches the user's tags; with no network nothing is sent, and a failed request changes
	 * nothing on screen.
	 */
	private void getTagsByUCode(String ucode) {
		if (NetWorkContent.isNetworkAvailable(getApplicationContext())) {
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("uCode", ucode);
			params.put("tokenKey", "YOUR_TOKEN_KEY");
			client.post(NetWorkConfig.getTagsByUCode,
					params, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String content) {
							Element root = XmlDom.getElementRoot(content);
							NodeList nodelist_item = root.getChildNodes();
							// Only the first child of the root is read; each of its children is
							// one tag, and every TName inside is joined with commas. For example,
							// tags "a" and "b" give "a,b".
							NodeList nodelist_tag = nodelist_item.item(0).getChildNodes();
							String style = null;
							for (int j = 0; j < nodelist_tag.getLength(); j++) {
								NodeList nodelist_content = nodelist_tag.item(j).getChildNodes();
								for (int k = 0; k < nodelist_content.getLength(); k++) {
									if (nodelist_content.item(k).getNodeName()
											.equals("TName")) {
										if (style == null) {
											style = nodelist_content.item(k)
													.getTextContent();
										} else {
											style = style
													+ ","
													+ nodelist_content.item(k)
															.getTextContent();
										}

									}
								}
							}
							// If no TName was found, style stays null and the style field keeps
							// its text.
							if (style != null)
								text_style.setText(style);
						}

						@Override
						public void onFailure(Throwable error) {
						}
					});
		}
	}

	private void findById() {
		headImage = (CircleImageViewHome) findViewById(R.id.userinfo_data_roundImageView);
		text_nickname = (TextView) findViewById(R.id.userinfo_data_nickname);
		text_signatrue = (TextView) findViewById(R.id.userinfo_data_signatrue);
		text_truename = (TextView) findViewById(R.id.userinfo_data_truename);
		text_sex = (TextView) findViewById(R.id.userinfo_data_sex);
		text_bith = (TextView) findViewById(R.id.userinfo_data_birth);
		text_city = (TextView) findViewById(R.id.userinfo_data_city);
		text_industry = (TextView) findViewById(R.id.userinfo_data_industry);
		text_style = (TextView) findViewById(R.id.userinfo_data_style);
		btn_back = (RelativeLayout) findViewById(R.id.back);

		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left,
						R.anim.out_to_right);
			}
		});
	}

	/**
	 * The three resource arrays are parallel, so index i in each describes the same place: its
	 * name, its id and its parent's id. The city, its parent and its grandparent are each found by
	 * a linear search of the ids. An id that is not found returns null.
	 */
	private String getCityData(String city_Id) {
		String[] cityNames = getResources().getStringArray(R.array.city);
		String[] cityIds = getResources().getStringArray(R.array.city_id);
		String[] city_Father_Ids = getResources().getStringArray(
				R.array.city_father_id);

		int pos = -1;
		// 获取它的下标
		for (int i = 0; i < cityIds.length; i++) {

			if (city_Id.equals(cityIds[i])) {
				pos = i;
				break;
			}

		}
		// 判断它是否存在
		if (pos != -1) {
			String city = cityNames[pos];
			// 获取它的父亲id
			String father_id = city_Father_Ids[pos];
			// If the parent id is not in the array, the city name alone is returned.
			int pos_f = -1;
			// 获取父亲id 的下标
			for (int j = 0; j < cityIds.length; j++) {

				if (father_id.equals(cityIds[j])) {
					pos_f = j;
					break;
				}
			}
			// 判断它是否存在
			if (pos_f != -1) {
				// 获取父亲名字
				String father_city = cityNames[pos_f];
				// 获取祖父的id
				String grandfather_id = city_Father_Ids[pos_f];

				// If the grandparent is missing, the result is "parent city".
				int pos_gf = -1;
				// 获取祖父id 的下标
				for (int k = 0; k < cityIds.length; k++) {

					if (grandfather_id.equals(cityIds[k])) {
						pos_gf = k;
						break;
					}
				}
				// 判断祖父是否存在
				if (pos_gf != -1) {
					String grandfather_city = cityNames[pos_gf];
					// 判断父亲是否为 “市辖区”或者是“县”
					if (father_city.equals("市辖区")
							|| father_city.equals("县")) {
						// 如果是，显示祖父+ 当前城市
						city = grandfather_city.concat(" ").concat(city);
					} else {
						// Reached only when the parent is not one of the two placeholder names; a
						// city that is itself the first placeholder is replaced by "grandparent
						// parent", and any other city gives all three names.
						if (city.equals("市辖区")) {
							city = grandfather_city.concat(" ").concat(
									father_city);
						} else {
							city = grandfather_city.concat(" ")
									.concat(father_city).concat(" ")
									.concat(city);
						}
					}
					return city;
				} else {
					city = father_city.concat(" ").concat(city);
					return city;
				}

			}
			// The parent id was not found, so only the city's own name is returned.
			return city;
		}
		return null;
	}
}
