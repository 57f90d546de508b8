/*
 * Shows and edits the signed-in user's profile. It fills the screen from the shared
 * SQLTable.userinfo record and the local user database, then fetches the user's tags from the
 * server. Each editable row either opens a dialog (head image source, sex, real name) or starts
 * another activity whose result comes back through onActivityResult; the city page reports back
 * through the static myHandler instead. Every change is posted to the server as XML with a token.
 * Only when the reply's Status element is above zero is the new value written into
 * SQLTable.userinfo and the local user table. A new head image goes from camera or gallery to the
 * cropper, then to a local file, an upload, and finally a user update.
 */
package com.alladex.ggsy_demo1.ui.my;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alladex.ggsy_demo1.dbtable.OccupationsTable;
import com.alladex.ggsy_demo1.dbtable.TagTable;
import com.alladex.ggsy_demo1.entity.UserInfo;
import com.alladex.ggsy_demo1.entity.Users;
import com.alladex.ggsy_demo1.network.NetWorkContent;
import com.alladex.ggsy_demo1.network.XmlDom;
import com.alladex.ggsy_demo1.ui.PhoneBoundActivity_1;
import com.alladex.ggsy_demo1.uitls.FileUtil;
import com.alladex.ggsy_demo1.uitls.ImageUtil;
import com.alladex.ggsy_demo1.uitls.Options;
import com.alladex.ggsy_demo1.uitls.RandomNumber;
import com.alladex.ggsy_demo1.uitls.SQLTable;
import com.alladex.ggsy_demo1.uitls.StaticAttribute;
import com.alladex.ggsy_demo1.uitls.TestManager;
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
import com.thoughtworks.xstream.XStream;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import com.alladex.ggsy_demo1.network.NetWorkConfig;

public class PersonalInfoActivity extends Activity {
	private TextView text_birth, text_city, text_industry, text_nickname,
			text_phone, text_sex, text_signature, text_style, text_truename;
	private LinearLayout layout_bitrh, layout_city, layout_industry,
			layout_nickname, layout_phone, layout_sex, layout_signature,
			layout_style, layout_truename;
	private RelativeLayout btn_back;
	private CircleImageViewHome image_userhead;
	private Dialog dialog_headImageModeify, dialog_sexModeify,dialog_editName;
	/**
	 * Scratch object shared by the sex and birthday edits. httpPostUser's success branch reads the
	 * new value back from this field rather than from its argument, so whatever is set here when
	 * the reply arrives is what reaches SQLTable.userinfo.
	 */
	private Users usersinfo = new Users();// 将修改的个人资料封装到对象中，再提交到网络库

	private DisplayImageOptions headOptions;
	/**
	 * Each flag is cleared when its picker is launched and set again in onResume, so a second tap
	 * before the picker covers the screen cannot stack another picker activity on top.
	 */
	private boolean isBirthEnable, isOccupationEnable;// 解决个人信息界面频繁点击"生日"栏目两次下滑出生日选择栏，和"职业领域"栏目两次下滑职业选择栏

	// 图片路径
	private String headImageUrl;// 相机拍照得到的图片路径，在修改头像成功后删除
	private String headImageName;// 相机拍照时的图片名称
	/**
	 * Built as weishe/<uCode>/<millis><three random digits>.jpg under external storage; after an
	 * accepted update it becomes the stored head_image path, and the previous stored file is
	 * deleted.
	 */
	private String headImageCath;// 头像存储到本地之后的路径地址，可用于删除本地头像文件
	private Bitmap headBitmap;

	/**
	 * Field selectors for httpPostUser and getXml. They reuse the values 0 to 2 that the request
	 * codes also use, but the two sets are never compared with each other.
	 */
	private final int HEAD_IMAGE = 0, SEX = 1, BRITH = 2;// 上传资料到网络时，标记修改的是哪些个人资料
	/**
	 * Static so the city selection page can reach it. It is replaced in every onCreate, so
	 * messages go to the most recently created instance. It is built without a Looper, so it binds
	 * to the thread running onCreate, which is the main thread.
	 */
	public static MyHandler myHandler;// 用于接收城市选择页面的返回参数，并提交到网络库
	/**
	 * Codes passed to startActivityForResult and matched in onActivityResult. Each must stay
	 * distinct, or results from two pages would be routed into the same branch.
	 */
	private final int REQUSET_CODE_NICKNAME = 0, REQUSET_CODE_SIGNATURE = 1,
			REQUSET_CODE_CAMERA = 2, REQUEST_CODE_LOCALIMAGE = 3,
			REQUSET_CODE_CUTIAMGE = 4, REQUEST_CODE_BIRTH = 5,
			REQUSET_CODE_STYLE = 6, REQUEST_CODE_INDUSTRY = 7;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personalinfo_layout1);
		myHandler = new MyHandler();
		// Views must be bound before initInfo fills them and before click attaches listeners.
		// headOptions is needed later, when a newly uploaded head image is displayed.
		findById();
		headOptions = Options.getHeadOptions();
		initInfo();
		click();
	}

	/**
	 * 回到该页面时显示绑定的手机号码，并恢复"生日"和"职业领域"栏目的点击
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The phone number may have been bound or unbound on another page, so it is re-read each
		// time the screen comes back.
		if (SQLTable.userinfo.getPhoneNumber() != null) {
			text_phone.setText(SQLTable.userinfo.getPhoneNumber());
		}
		// Returning from the birthday or industry picker passes through onResume, which makes
		// those rows clickable again.
		isBirthEnable = true;
		isOccupationEnable = true;
	}

	/**
	 * 处理EditNameActivity/EditSignatureActivity的结果返回/相机、图库返回时获得图片以及裁剪图片页面返回的图片
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// The name and signature pages write straight into SQLTable.userinfo, so this branch only
		// refreshes the text from that record, whatever the result code.
		case REQUSET_CODE_NICKNAME:
			if (SQLTable.userinfo.getNickName() != null) {
				text_nickname.setText(SQLTable.userinfo.getNickName());
			}
			break;
		case REQUSET_CODE_SIGNATURE:
			if (SQLTable.userinfo.getSignature() != null) {
				text_signature.setText(SQLTable.userinfo.getSignature());
			}
			break;
		case REQUSET_CODE_CAMERA:
			// The camera wrote its picture to the file named in EXTRA_OUTPUT, so the path is
			// rebuilt from the headImageName set before launch; data carries no image here.
			if (resultCode == RESULT_OK) {
				headImageUrl = Environment.getExternalStorageDirectory() + "/"
						+ headImageName;
				File temp_head = new File(headImageUrl);
				startPhotoZoom_headImage(Uri.fromFile(temp_head));
			}
			break;
		case REQUEST_CODE_LOCALIMAGE:
			// A gallery pick returns a content Uri in data; a cancelled pick gives null data, and
			// nothing happens.
			if (data != null) {
				startPhotoZoom_headImage(data.getData());
			}
			break;
		case REQUSET_CODE_CUTIAMGE:
			// The cropper returns the bitmap inline under "data" because return-data was
			// requested. The bitmap is saved to a fresh file, Base64-encoded and uploaded. The
			// text of the upload reply then becomes the userHead value that httpPostUser posts as
			// the user update.
			if (data != null) {
				Bundle bundle = data.getExtras();
				headBitmap = bundle.getParcelable("data");
				headImageCath = Environment.getExternalStorageDirectory() + "/weishe/"
						+ SQLTable.userinfo.getuCode() + "/"
						+ System.currentTimeMillis()
						+ RandomNumber.getDigits(3) + ".jpg";
				ImageUtil.saveMyBitmap(headImageCath, headBitmap);
				AsyncHttpClient client = NetWorkContent
						.AsyncHttpClient(PersonalInfoActivity.this);
				// When no client is returned, nothing is uploaded and no progress dialog appears,
				// but the saved crop file stays on disk.
				if (client != null) {
					LogoDialog.show_Logo_Progress(PersonalInfoActivity.this);
					RequestParams params = new RequestParams();
					params.put("bytestr", ImageUtil.Base64(headImageCath));
					params.put("uCode", SQLTable.userinfo.getuCode());
					params.put("fileExtension", "jpg");
					params.put("tokenKey", "YOUR_TOKEN_KEY");
					String url = NetWorkConfig.avatarUpload;
					client.post(url, params, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String content) {
							LogoDialog.dismiss();
							NodeList nodelist = NetWorkContent
									.HttpGetNodeList(content);
							// Each reply node with text triggers its own user update, so a reply
							// with two text nodes posts twice.
							for (int i = 0; i < nodelist.getLength(); i++) {
								Node node = nodelist.item(i);
								if (node.getTextContent() != null) {
									Users user = new Users();
									user.setUserHead(node.getTextContent());
									httpPostUser(user, HEAD_IMAGE);
								}
							}
						}

						@Override
						public void onFailure(Throwable error) {
							LogoDialog.dismiss();
							UtilToast
									.showToast_Submit_failure(PersonalInfoActivity.this
											.getApplicationContext());
						}
					});
				}
			}
			break;
		case REQUEST_CODE_BIRTH:
			if (data != null) {
				Bundle birthBundle = data.getExtras();
				final String birth = birthBundle.getString("edited_birth");
				// "invalid" is the picker's marker for no selection. The row text changes at once,
				// before the server answers, while the stored birthday changes only after an
				// accepted reply.
				if (!birth.equals("invalid")) {
					usersinfo.setBirthday(birth);
					httpPostUser(usersinfo, BRITH);
					text_birth.setText(birth);
				}
			}
			break;
		case REQUSET_CODE_STYLE:
			// The style page keeps SQLTable.userinfo's tag up to date, so this branch only copies
			// it back to the row.
			text_style.setText(SQLTable.userinfo.getTag());
			break;
		case REQUEST_CODE_INDUSTRY:
			if (data != null) {
				Bundle industryBundle = data.getExtras();
				String industry = industryBundle.getString("edited_industry");
				final String curIndustry = industry;
				// The picker returns an occupation name, but the server and the local record hold
				// its number, so the name is first looked up in OccupationsTable. Both branches
				// below run the same lookup, and a failed query leaves occipation null.
				if (!industry.equals("invalid")) {
					final UserInfo industryInfo = new UserInfo();
					// 当用户自己的职业领域不为空时
					if (SQLTable.userinfo.getProfession() != null) {
						DbUtils dbUserinfo = SQLTable
								.OpenAllUserInfoTble(
										PersonalInfoActivity.this.getApplicationContext(),
										SQLTable.DB_ALL_USER);
						OccupationsTable occipation = null;
						try {
							occipation = dbUserinfo
									.findFirst(Selector
											.from(OccupationsTable.class)
											.where("name", "=", industry));
						} catch (DbException e) {
						}
						dbUserinfo.close();
						if (occipation != null && !occipation.equals("")) {
							industryInfo.setIndustry(occipation.getNumber());
						}
					}
					// 当用户自己的职业领域为空时
					else {
						if (industry != null && !industry.equals("")) {
							DbUtils dbUserinfo = SQLTable
									.OpenAllUserInfoTble(
											PersonalInfoActivity.this.getApplicationContext(),
											SQLTable.DB_ALL_USER);
							OccupationsTable occipation = null;
							try {
								occipation = dbUserinfo
										.findFirst(Selector
												.from(OccupationsTable.class)
												.where("name", "=", industry));
							} catch (DbException e) {
							}
							dbUserinfo.close();
							if (occipation != null && !occipation.equals("")) {
								industryInfo.setIndustry(occipation.getNumber());
							}
						}
					}
					// 只有查到职业编号时才提交到网络库
					if (industryInfo.getIndustry() != null) {
						String xml = XmlDom.getUserInfoXml(industryInfo,
								SQLTable.userinfo.uCode);
						AsyncHttpClient client = new AsyncHttpClient();
						String url = NetWorkConfig.updateUserInfo;
						RequestParams params = new RequestParams();
						params.put("userInfoXml", xml);
						params.put("tokenKey", "YOUR_TOKEN_KEY");
						LogoDialog.show_Logo_Progress(this);
						client.post(url, params, new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(String content) {
								LogoDialog.dialog.dismiss();
								Element root = XmlDom.getElementRoot(content);
								NodeList nodelist = root.getChildNodes();
								for (int i = 0; i < nodelist.getLength(); i++) {
									Node node = nodelist.item(i);
									// Reply convention shared by every update here: a Status above
									// zero means accepted; -1 and -2 show a failure toast; any
									// other value, such as 0, passes without feedback.
									if (node.getNodeName().equals("Status")) {
										int status = Integer.parseInt(node
												.getTextContent());
										if (status > 0) {
											// Only after acceptance does the row show the new name
											// and the profession column receive the number.
											text_industry.setText(curIndustry);
											DbUtils dbUserinfo = SQLTable
													.OpenAllUserInfoTble(
															PersonalInfoActivity.this
																	.getApplicationContext(),
															SQLTable.DB_ALL_USER);
											SQLTable.userinfo
													.setProfession(industryInfo
															.getIndustry());
											try {
												dbUserinfo
														.update(SQLTable.userinfo,
																"profession");
											} catch (DbException e) {
											}
											dbUserinfo.close();
										} else if (status == -2) {
											UtilToast
													.showToast_Submit_failure(PersonalInfoActivity.this
															.getApplicationContext());
										} else if (status == -1) {
											UtilToast
													.showToast_Submit_failure(PersonalInfoActivity.this
															.getApplicationContext());
										}
									}
								}
							}

							@Override
							public void onFailure(Throwable error) {
								LogoDialog.dialog.dismiss();
								UtilToast
										.showToast_Submit_failure(PersonalInfoActivity.this
												.getApplicationContext());
							}
						});
					}
				}
			}
			break;
		default:
			break;
		}
	}

	private void findById() {
		text_birth = (TextView) findViewById(R.id.personalinfo_text_birth);
		text_city = (TextView) findViewById(R.id.personalinfo_text_city);
		text_industry = (TextView) findViewById(R.id.personalinfo_text_industry);
		text_nickname = (TextView) findViewById(R.id.personalinfo_text_nickname);
		text_phone = (TextView) findViewById(R.id.personalinfo_text_phonenumber);
		text_sex = (TextView) findViewById(R.id.personalinfo_text_sex);
		text_signature = (TextView) findViewById(R.id.personalinfo_text_signatrue);
		text_style = (TextView) findViewById(R.id.personalinfo_text_style);
		text_truename = (TextView) findViewById(R.id.personalinfo_text_truename);
		layout_bitrh = (LinearLayout) findViewById(R.id.personalinfo_layout_birth);
		layout_city = (LinearLayout) findViewById(R.id.personalinfo_layout_city);
		layout_industry = (LinearLayout) findViewById(R.id.personalinfo_layout_industyr);
		layout_nickname = (LinearLayout) findViewById(R.id.pseronalinfo_layout_nickname);
		layout_phone = (LinearLayout) findViewById(R.id.personalinfo_layout_phonenumber);
		layout_sex = (LinearLayout) findViewById(R.id.personalinfo_layout_sex);
		layout_signature = (LinearLayout) findViewById(R.id.personalinfo_layout_signature);
		layout_style = (LinearLayout) findViewById(R.id.personalinfo_layout_style);
		layout_truename = (LinearLayout) findViewById(R.id.personalinfo_layout_truename);
		image_userhead = (CircleImageViewHome) findViewById(R.id.personalinfo_roundImageView);
		btn_back = (RelativeLayout) findViewById(R.id.back);
	}

	private void initInfo() {
		// Local data is shown first so the screen fills at once; the network fetch replaces only
		// the tag text, and only when its reply arrives.
		getInfoFromDB();
		getInfoFromNetwork();
	}

	private void click() {
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				PersonalInfoActivity.this.overridePendingTransition(
						R.anim.in_from_left, R.anim.out_to_right);

			}
		});
		image_userhead.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog_modeifyHeadImage();
			}
		});
		layout_nickname.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PersonalInfoActivity.this,
						EditNameActivity.class);
				startActivityForResult(intent, REQUSET_CODE_NICKNAME);
				PersonalInfoActivity.this.overridePendingTransition(
						R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		layout_signature.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PersonalInfoActivity.this,
						EditSignatureActivity.class);
				startActivityForResult(intent, REQUSET_CODE_SIGNATURE);
				PersonalInfoActivity.this.overridePendingTransition(
						R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		layout_truename.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog_editName();
			}
		});
		layout_sex.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog_sexModeify();
			}
		});
		layout_bitrh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The guard and the flag reset in onResume together allow one picker launch per
				// visit.
				if (isBirthEnable) {
					Intent intent = new Intent(PersonalInfoActivity.this,
							WheelViewDateActivity.class);
					intent.putExtra("birth", text_birth.getText().toString());
					startActivityForResult(intent, REQUEST_CODE_BIRTH);
					isBirthEnable = false;
				}
			}
		});
		layout_city.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The city page is started without a result; its choice comes back through
				// myHandler.
				Intent intent = new Intent(PersonalInfoActivity.this,
						SelectCity_ProvinceActivity.class);
				startActivity(intent);
				PersonalInfoActivity.this.overridePendingTransition(
						R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		layout_industry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isOccupationEnable) {
					Intent intent = new Intent(PersonalInfoActivity.this,
							WheelViewIndustryActivity.class);
					startActivityForResult(intent, REQUEST_CODE_INDUSTRY);
					isOccupationEnable = false;
				}
			}
		});
		layout_style.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PersonalInfoActivity.this,
						SelectStyleActivity.class);
				startActivityForResult(intent, REQUSET_CODE_STYLE);
				PersonalInfoActivity.this.overridePendingTransition(
						R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		layout_phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty phone text means no number is bound, so the row opens the binding flow;
				// otherwise it opens the unbinding page.
				if (text_phone.getText().equals("")) {
					Intent intent = new Intent(PersonalInfoActivity.this,
							PhoneBoundActivity_1.class);
					startActivity(intent);
					PersonalInfoActivity.this.overridePendingTransition(
							R.anim.in_from_right, R.anim.out_to_left);
				} else {
					Intent intent = new Intent(PersonalInfoActivity.this,
							UnboundPhoneNumberActivity.class);
					startActivity(intent);
					PersonalInfoActivity.this.overridePendingTransition(
							R.anim.in_from_right, R.anim.out_to_left);
				}

			}
		});
	}

	/**
	 * 从本地数据库中取得用户信息
	 */
	private void getInfoFromDB() {
		if (SQLTable.userinfo.getNickName() != null) {
			text_nickname.setText(SQLTable.userinfo.getNickName());
		}
		if (SQLTable.userinfo.getSex() != null) {
			text_sex.setText(SQLTable.userinfo.getSex());
		}
		if (SQLTable.userinfo.getBrith() != null) {
			text_birth.setText(SQLTable.userinfo.getBrith());
		}
		if (SQLTable.userinfo.getSignature() != null) {
			text_signature.setText(SQLTable.userinfo.getSignature());
		}
		// The head image is stored as a local file path. If that file cannot be decoded, the
		// default drawable is shown instead.
		if (SQLTable.userinfo.getHeadImage() != null) {
			Bitmap bitmap = FileUtil.getImageBitmap(SQLTable.userinfo
					.getHeadImage());
			if (bitmap != null) {
				image_userhead.setImageBitmap(bitmap);
			} else {
				image_userhead.setImageResource(R.drawable.default_headimage);
			}
		} else {
			image_userhead.setImageResource(R.drawable.default_headimage);
		}
		// A missing or empty tag string shows the prompt text in place of tags.
		if (SQLTable.userinfo.getTag() != null
				&& !SQLTable.userinfo.getTag().equals("")) {
			text_style.setText(SQLTable.userinfo.getTag());
		} else {
			text_style.setText("添加标签,让更多的人找到你");
		}
		if (SQLTable.userinfo.getTrueName() != null) {
			text_truename.setText(SQLTable.userinfo.getTrueName());
		}
		// 显示完整的城市名称
		if (SQLTable.userinfo.getCity() != null) {
			// The record stores only a city id. getCityData turns it into a full name, and an id
			// missing from the resource arrays leaves the row unchanged.
			String city = getCityData(SQLTable.userinfo.getCity());
			if (city != null) {
				text_city.setText(city);
			}
		}
		if (SQLTable.userinfo.getPhoneNumber() != null) {
			text_phone.setText(SQLTable.userinfo.getPhoneNumber());
		}
		// The profession is stored as an occupation number and displayed through a lookup of its
		// name. When no row matches, the text stays blank.
		if (SQLTable.userinfo.getProfession() != null) {
			DbUtils dbUserinfo = SQLTable.OpenAllUserInfoTble(
					PersonalInfoActivity.this.getApplicationContext(), SQLTable.DB_ALL_USER);
			OccupationsTable oc = null;
			try {
				oc = dbUserinfo.findFirst(Selector.from(OccupationsTable.class)
						.where("number", "=",
								SQLTable.userinfo.getProfession()));
			} catch (DbException e) {
			}
			dbUserinfo.close();
			if (oc != null) {
				text_industry.setText(oc.getName());
			}
		}
	}

	/**
	 * 有uCode用户编号且网络可用时，从网络库获得标签信息
	 */
	private void getInfoFromNetwork() {
		if (SQLTable.userinfo.getuCode() != null) {
			if (NetWorkContent
					.isNetworkAvailable(PersonalInfoActivity.this.getApplicationContext())) {
				// Tags are fetched only when a uCode exists and the network is available;
				// otherwise the tag row keeps its local value.
				getTagsByUcode();
			}
		}
	}

	/**
	 * 根据用户编号获得标签信息
	 */
	private void getTagsByUcode() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = NetWorkConfig.getTagsByUCode;
		RequestParams params = new RequestParams();
		params.put("uCode", SQLTable.userinfo.getuCode());
		params.put("tokenKey", "YOUR_TOKEN_KEY");
		// The reply is read as UTF-8 and handed to the SAX handler, whose endDocument updates the
		// tag row and the local tag column. Parse errors and failed requests are dropped without
		// feedback.
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				if (content != null) {
					InputStream input;
					try {
						input = new ByteArrayInputStream(content.getBytes());
						InputStreamReader inputReader = new InputStreamReader(
								input, "UTF-8");
						InputSource inputResource = new InputSource(
								inputReader);
						new SaxParseService_StylePefer(inputResource);
					} catch (Exception e1) {
					}
				}
			}

			@Override
			public void onFailure(Throwable error) {
			}
		});
	}

	/**
	 * 由于数据库中城市信息只保存了子城市的id,非完整地址（比如朝阳区，没有北京市），需要本方法获得完整地址。
	 */
	private String getCityData(String city_Id) {
		// The three arrays are parallel: entry i of city, city_id and city_father_id describe the
		// same place, so an index found in cityIds is used to read the other two.
		String[] cityNames = getResources().getStringArray(R.array.city);
		String[] cityIds = getResources().getStringArray(R.array.city_id);
		String[] city_Father_Ids = getResources().getStringArray(
				R.array.city_father_id);
		int pos = -1;
		for (int i = 0; i < cityIds.length; i++) {
			if (city_Id.equals(cityIds[i])) {
				pos = i;
				break;
			}
		}
		// The lookup climbs at most two levels: child, parent, grandparent. Each level is found by
		// a linear search of cityIds for the previous level's father id.
		if (pos != -1) {
			String city = cityNames[pos];
			String father_id = city_Father_Ids[pos];
			int pos_f = -1;
			for (int j = 0; j < cityIds.length; j++) {
				if (father_id.equals(cityIds[j])) {
					pos_f = j;
					break;
				}
			}
			if (pos_f != -1) {
				String father_city = cityNames[pos_f];
				String grandfather_id = city_Father_Ids[pos_f];
				int pos_gf = -1;
				for (int k = 0; k < cityIds.length; k++) {
					if (grandfather_id.equals(cityIds[k])) {
						pos_gf = k;
						break;
					}
				}
				if (pos_gf != -1) {
					String grandfather_city = cityNames[pos_gf];
					// Trace with child C, parent B and grandparent A. If B is neither "市辖区" nor
					// "县", the result is "A B" when C itself is "市辖区", and "A B C" otherwise. If B
					// is one of those two strings, it is left out and the result is "A C".
					city = !(father_city.equals("市辖区") || father_city
							.equals("县")) ? city.equals("市辖区") ? grandfather_city
							.concat(" ").concat(father_city)
							: grandfather_city.concat(" ").concat(father_city)
									.concat(" ").concat(city)
							: grandfather_city.concat(" ").concat(city);
					return city;
				} else {
					// With no grandparent found the result is "B C"; with no parent, just "C"; an
					// unknown id returns null.
					city = father_city.concat(" ").concat(city);
					return city;
				}
			} else {
				return city;
			}
		} else {
			return null;
		}
	}

	/**
	 * 修改、更新用户头像对话框显示
	 */
	private void showDialog_modeifyHeadImage() {
		dialog_headImageModeify = new Dialog(PersonalInfoActivity.this,
				R.style.dialog);
		View dialog_view = getLayoutInflater().inflate(
				R.layout.dialog_modeifyheadimage, null);
		TextView camera = (TextView) dialog_view
				.findViewById(R.id.headimagemodeify_camera);
		TextView local = (TextView) dialog_view
				.findViewById(R.id.headimagemodeify_local);
		camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog_headImageModeify.dismiss();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The name is generated before launch and kept in a field because the camera
				// result carries no path. The camera branch of onActivityResult rebuilds the full
				// path from it.
				headImageName = String.valueOf(System.currentTimeMillis())
						+ RandomNumber.getDigits(3) + ".jpg";

				intent.putExtra(
						MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(Environment
								.getExternalStorageDirectory(), headImageName)));
				startActivityForResult(intent, REQUSET_CODE_CAMERA);
			}
		});
		local.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog_headImageModeify.dismiss();
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(intent, REQUEST_CODE_LOCALIMAGE);
			}
		});
		dialog_headImageModeify.setContentView(dialog_view);
		// The dialog is four fifths of the screen width: a 1080-pixel screen gives 864. Integer
		// division drops any remainder.
		int width = StaticAttribute.ScreenWidth * 4 / 5;
		Window dialogWindow = dialog_headImageModeify.getWindow();
		WindowManager.LayoutParams params = dialogWindow.getAttributes();
		params.width = width;
		dialogWindow.setAttributes(params);
		dialog_headImageModeify.show();
	}

	/**
	 * 修改性别栏目
	 */
	private void showDialog_sexModeify() {
		dialog_sexModeify = new Dialog(PersonalInfoActivity.this, R.style.dialog);
		View dialog_view = getLayoutInflater().inflate(
				R.layout.dialog_sexmodeify, null);
		TextView male = (TextView) dialog_view.findViewById(R.id.sexmodeify_male);
		TextView female = (TextView) dialog_view.findViewById(R.id.sexmodeify_female);
		male.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog_sexModeify.dismiss();
				// Only a real change is posted. The text is set either way, before the server
				// answers, and the stored sex changes only after an accepted reply.
				if (!text_sex.getText().toString().equals("男")) {
					usersinfo.setSex("男");
					httpPostUser(usersinfo, SEX);
				}
				text_sex.setText("男");
			}
		});
		female.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog_sexModeify.dismiss();
				if (!text_sex.getText().toString().equals("女")) {
					usersinfo.setSex("女");
					httpPostUser(usersinfo, SEX);
				}
				text_sex.setText("女");
			}
		});
		dialog_sexModeify.setContentView(dialog_view);
		int width = StaticAttribute.ScreenWidth * 4 / 5;
		Window dialogWindow = dialog_sexModeify.getWindow();
		WindowManager.LayoutParams params = dialogWindow.getAttributes();
		params.width = width;
		dialogWindow.setAttributes(params);
		dialog_sexModeify.show();
	}
	
	
	//编辑姓名
		private void showDialog_editName() {
			dialog_editName = new Dialog(PersonalInfoActivity.this, R.style.dialog);
			View dialog_view = getLayoutInflater().inflate(
					R.layout.dialog_userinfomore_edit, null);
			TextView title = (TextView) dialog_view
					.findViewById(R.id.dialog_userinfoedit_title);
			final EditText edit = (EditText) dialog_view
					.findViewById(R.id.dialog_userinfoedit_edittext);
			final Button clean = (Button) dialog_view
					.findViewById(R.id.dialog_userinfoedit_emptyInput);
			TextView cancel = (TextView) dialog_view
					.findViewById(R.id.dialog_userinfoedit_cancel);
			final TextView submit = (TextView) dialog_view
					.findViewById(R.id.dialog_userinfoedit_submit);
			title.setText("编辑姓名");
			// An existing name pre-fills the field, so the user edits rather than retypes it.
			if (!text_truename.getText().toString().equals("")) {
				edit.setText(text_truename.getText().toString());
			}
			clean.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					edit.setText("");
				}
			});
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog_editName.dismiss();
				}
			});
			// 提交
			submit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only trueName goes into the XML. On acceptance the whole SQLTable.userinfo
					// record is updated, because no column list is passed.
					dialog_editName.dismiss();
					Users user = new Users();
					user.setTrueName(edit.getText().toString());
					String xml = XmlDom.getUsersXml2(user,
							SQLTable.userinfo.uCode);
					AsyncHttpClient client = new AsyncHttpClient();
					String url = NetWorkConfig.updateUser;
					RequestParams params = new RequestParams();
					params.put("userXml", xml);
					params.put("tokenKey",
							"YOUR_TOKEN_KEY");
					LogoDialog
							.show_Logo_Progress(PersonalInfoActivity.this);
					client.post(url, params, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String content) {
							LogoDialog.dialog.dismiss();
							Element root = XmlDom.getElementRoot(content);
							NodeList nodelist = root.getChildNodes();
							for (int i = 0; i < nodelist.getLength(); i++) {
								Node node = nodelist.item(i);
								if (node.getNodeName().equals("Status")) {
									int status = Integer.parseInt(node
											.getTextContent());
									if (status > 0) {
										text_truename.setText(edit
												.getText().toString());
										DbUtils dbUserinfo = SQLTable
												.OpenAllUserInfoTble(
														PersonalInfoActivity.this
																.getApplicationContext(),
														SQLTable.DB_ALL_USER);	
										SQLTable.userinfo
												.setTrueName(edit
														.getText()
														.toString());
										try {
											dbUserinfo
													.update(SQLTable.userinfo);
										} catch (DbException e) {
										}
										dbUserinfo.close();
									} else if (status == -2) {
										UtilToast
												.showToast_Submit_failure(PersonalInfoActivity.this
														.getApplicationContext());
									} else if (status == -1) {
										UtilToast
												.showToast_Submit_failure(PersonalInfoActivity.this
														.getApplicationContext());
									}
								}
							}
						}

						@Override
						public void onFailure(Throwable error) {
							LogoDialog.dialog.dismiss();
							UtilToast
									.showToast_Submit_failure(PersonalInfoActivity.this
											.getApplicationContext());
						}
					});
				}
			});
			/**
			 * 根据用户输入来改变控件状态 未输入时 1.删除图标不可见 2.提交按钮不可点击 输入时相反
			 */
			edit.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					if (s.length() == 0) {
						clean.setVisibility(View.GONE);
						submit.setEnabled(false);
					} else {
						clean.setVisibility(View.VISIBLE);
						submit.setEnabled(true);
					}
				}
			});

			dialog_editName.setContentView(dialog_view);
			// 设置dialog的大小
			int width = StaticAttribute.ScreenWidth * 4 / 5;
			Window dialogWindow = dialog_editName.getWindow();
			WindowManager.LayoutParams params = dialogWindow.getAttributes();
			params.width = width;
			dialogWindow.setAttributes(params);
			dialog_editName.show();
		}

	/**
	 * 个人资料中头像、性别、生日更改后向网络库提交
	 * 如果连接成功且获得Status状态大于0：将更改的数据信息保存到本地数据库
	 * 如果Status为-1或-2，或连接不成功：用toast提示提交失败
	 */
	private void httpPostUser(Users users, final int field) {
		// When NetWorkContent returns no client, the update is skipped without any message or
		// progress dialog.
		AsyncHttpClient client = NetWorkContent
				.AsyncHttpClient(PersonalInfoActivity.this);
		if (client != null) {
			RequestParams params = new RequestParams();
			String xml = null;
			// All three selectors build the XML through getXml; a field value outside them leaves
			// xml null.
			switch (field) {
			case HEAD_IMAGE:
				xml = getXml(users, field);
				TestManager.Log("PersonalInfoActivity------>HeadImage", "xml="
						+ xml);
				break;
			case SEX:
				xml = getXml(users, field);
				break;
			case BRITH:
				xml = getXml(users, field);
				break;
			}
			params.put("userXml", xml);
			params.put("tokenKey", "YOUR_TOKEN_KEY");
			String url = NetWorkConfig.updateUser;
			LogoDialog.show_Logo_Progress(PersonalInfoActivity.this);
			client.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String content) {
					LogoDialog.dialog.dismiss();
					Element root = XmlDom.getElementRoot(content);
					NodeList nodelist = root.getChildNodes();
					for (int i = 0; i < nodelist.getLength(); i++) {
						Node node = nodelist.item(i);
						if (node.getNodeName().equals("Status")) {
							int status = Integer.parseInt(node.getTextContent());
							if (status > 0) {
								DbUtils dbUserinfo = SQLTable
										.OpenAllUserInfoTble(
												PersonalInfoActivity.this
														.getApplicationContext(),
												SQLTable.DB_ALL_USER);
								// The field captured at call time picks which column is written.
								// Sex and birthday values are taken from usersinfo when the reply
								// arrives.
								switch (field) {
								case HEAD_IMAGE:
									// 提交成功后控件直接显示本地保存的头像文件
									imageLoader.displayImage("file://"
											+ headImageCath, image_userhead,
											headOptions);
									if (headImageUrl != null) {
										ImageUtil.deleteFile(headImageUrl);
									}
									if (SQLTable.userinfo.getHeadImage() != null) {
										ImageUtil.deleteFile(SQLTable.userinfo
												.getHeadImage());
									}
									SQLTable.userinfo
											.setHeadImage(headImageCath);
									try {
										dbUserinfo.update(SQLTable.userinfo,
												"head_image");
									} catch (DbException e) {
									}
									break;
								case SEX:
									SQLTable.userinfo.setSex(usersinfo.getSex());
									try {
										dbUserinfo.update(SQLTable.userinfo,
												"sex");
									} catch (DbException e) {
									}
									break;
								case BRITH:
									SQLTable.userinfo.setBrith(usersinfo
											.getBirthday());
									try {
										dbUserinfo.update(SQLTable.userinfo,
												"brith");
									} catch (DbException e) {
									}
									break;
								}
								dbUserinfo.close();
							} else if (status == -2) {
								UtilToast
										.showToast_Submit_failure(PersonalInfoActivity.this
												.getApplicationContext());
							} else if (status == -1) {
								UtilToast
										.showToast_Submit_failure(PersonalInfoActivity.this
												.getApplicationContext());
							}
						}
					}
				}

				@Override
				public void onFailure(Throwable error) {
					LogoDialog.dismiss();
					UtilToast
							.showToast_Submit_failure(PersonalInfoActivity.this
									.getApplicationContext());
				}
			});
		}
	}

	private XStream xstream = null;

	/**
	 * Copies only uCode and the one selected field into a fresh Users, so the XML carries just
	 * that change under a root element aliased to Users. For example, SEX with "女" yields a Users
	 * element holding the uCode and that sex value.
	 */
	private String getXml(Users users, int field) {
		xstream = new XStream();
		Users user = new Users();
		user.setUCode(SQLTable.userinfo.getuCode());
		switch (field) {
		case HEAD_IMAGE:
			user.setUserHead(users.getUserHead());
			break;
		case SEX:
			user.setSex(users.getSex());
			break;
		case BRITH:
			user.setBirthday(users.getBirthday());
			break;
		}
		xstream.alias("Users", Users.class);
		return xstream.toXML(user);
	}

	/**
	 * 跳转到图片裁剪页面
	 */
	private void startPhotoZoom_headImage(Uri uri) {
		// Asks for a square 1:1 crop scaled to 150 by 150, returned inline as a bitmap under
		// "data", which the REQUSET_CODE_CUTIAMGE branch reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUSET_CODE_CUTIAMGE);
	}

	/**
	 * 接收城市选择页面的返回参数，提交到网络库
	 */
	public class MyHandler extends Handler {
		public MyHandler() {
		}

		public MyHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Expects the chosen id under "cityid" in the message's data bundle; a null or empty
			// id is ignored. On acceptance the row shows the full name from getCityData, and the
			// id is written to every column of the user record.
			String cityid = msg.getData().getString("cityid");
			if (cityid != null && !cityid.equals("")) {

				final String curCityid = cityid;
				Users user = new Users();
				user.setCity(cityid);
				String xml = XmlDom.getUsersXml2(user, SQLTable.userinfo.uCode);
				AsyncHttpClient client = new AsyncHttpClient();
				String url = NetWorkConfig.updateUser;
				RequestParams params = new RequestParams();
				params.put("userXml", xml);
				params.put("tokenKey", "YOUR_TOKEN_KEY");
				LogoDialog.show_Logo_Progress(PersonalInfoActivity.this);
				client.post(url, params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						LogoDialog.dismiss();
						Element root = XmlDom.getElementRoot(content);
						NodeList nodelist = root.getChildNodes();
						for (int i = 0; i < nodelist.getLength(); i++) {
							Node node = nodelist.item(i);
							if (node.getNodeName().equals("Status")) {
								int status = Integer.parseInt(node
										.getTextContent());
								if (status > 0) {
									text_city.setText(getCityData(curCityid));
									DbUtils dbUserinfo = SQLTable
											.OpenAllUserInfoTble(
													PersonalInfoActivity.this
															.getApplicationContext(),
													SQLTable.DB_ALL_USER);
									SQLTable.userinfo.setCity(curCityid);
									try {
										dbUserinfo.update(SQLTable.userinfo);
									} catch (DbException e) {
									}
									dbUserinfo.close();
								} else if (status == -2) {
									UtilToast
											.showToast_Submit_failure(PersonalInfoActivity.this
													.getApplicationContext());
								} else if (status == -1) {
									UtilToast
											.showToast_Submit_failure(PersonalInfoActivity.this
													.getApplicationContext());
								}
							}
						}
					}

					@Override
					public void onFailure(Throwable error) {
						LogoDialog.dismiss();
						UtilToast
								.showToast_Submit_failure(PersonalInfoActivity.this
										.getApplicationContext());
					}
				});
			}
		}
	}

	/**
	 * Collects each Tag element's TCode and TName children into a TagTable. At document end it
	 * joins the names, then shows and stores them.
	 */
	class SaxParseService_StylePefer extends DefaultHandler {
		private TagTable tag = null;
		private List<TagTable> list_tag;
		private String preTag = null;

		public SaxParseService_StylePefer() {
		}

		/**
		 * Parsing runs with a second handler built by the no-argument constructor, so every
		 * callback works on that instance's list and fields. Callers use this constructor only for
		 * its side effects on the row and the database.
		 */
		public SaxParseService_StylePefer(InputSource xmlStream)
				throws Exception {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			SaxParseService_StylePefer handler = new SaxParseService_StylePefer();
			parser.parse(xmlStream, handler);
		}

		public void startDocument() throws SAXException {
			list_tag = new ArrayList<TagTable>();
		}

		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			// A Tag element starts a new TagTable. preTag records the current element name so that
			// characters() knows which field the text belongs to.
			if ("Tag".equals(qName)) {
				tag = new TagTable();
			}
			preTag = qName;
		}

		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			if ("Tag".equals(qName)) {
				list_tag.add(tag);
				tag = null;
			}
			// Clearing preTag at every end tag keeps whitespace between elements from being
			// written into a field.
			preTag = null;
		}

		public void endDocument() throws SAXException {
			String stylepefer = null;
			// Names are joined with commas in document order, so tags a, b and c give "a,b,c".
			// With no Tag elements, stylepefer stays null, and that null is both shown and stored.
			if (list_tag != null) {
				for (int i = 0; i < list_tag.size(); i++) {
					if (i == 0) {
						stylepefer = list_tag.get(i).getTagName();
					} else {
						stylepefer = stylepefer
								.concat(",")
								.concat(list_tag.get(i).getTagName());
					}
				}
			}
			text_style.setText(stylepefer);
			SQLTable.userinfo.setTag(stylepefer);
			DbUtils dbUserinfo = SQLTable.OpenAllUserInfoTble(
					PersonalInfoActivity.this.getApplicationContext(), SQLTable.DB_ALL_USER);
			try {
				dbUserinfo.update(SQLTable.userinfo, "tag");
			} catch (DbException e) {
			}
			dbUserinfo.close();
		}

		public void characters(char[] ch, int start, int length)
				throws SAXException {
			if (preTag != null) {
				String content = new String(ch, start, length);
				// Text inside TCode or TName goes to the current tag; text of any other element is
				// ignored.
				if ("TCode".equals(preTag)) {
					tag.setTagCode(content);
				} else if ("TName".equals(preTag)) {
					tag.setTagName(content);
				}
			}
		}
	}
}
