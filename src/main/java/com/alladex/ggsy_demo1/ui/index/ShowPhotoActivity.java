/*
 * Shows a topic's photos in a full-screen pager and lets the viewer open EXIF details, share, and
 * buy or download the original. addData splits the comma-joined fields of the Topic passed in the
 * intent into lists that line up with the pages, and the pager callback keeps curIndex on the
 * visible page and decides whether the buy/download button is offered and with which icon. A
 * purchase runs GetCoinAndFee, then a confirm dialog, then buyPhoto, which records the purchase
 * through saveDB and fetches the file with downLoadImage. downLoadImage reports progress to a
 * status-bar notification through myHandler. If a purchase response arrived, pressing back hands
 * the updated purchase flags to the caller.
 */
package com.alladex.ggsy_demo1.ui.index;

import android.os.Environment;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.share.GenerateShareItem;
import cn.sharesdk.onekeyshare.share.ShareItemLayout;

import com.alladex.ggsy_demo1.common.CommonVariable;
import com.alladex.ggsy_demo1.dbtable.TopicTable;
import com.alladex.ggsy_demo1.entity.PhotoExif;
import com.alladex.ggsy_demo1.entity.SettingsShare;
import com.alladex.ggsy_demo1.entity.Topic;
import com.alladex.ggsy_demo1.libs.GalleryWidget.BasePagerAdapter;
import com.alladex.ggsy_demo1.libs.GalleryWidget.GalleryViewPager;
import com.alladex.ggsy_demo1.libs.GalleryWidget.UrlPagerAdapter;
import com.alladex.ggsy_demo1.network.NetWorkContent;
import com.alladex.ggsy_demo1.network.NetWorkParams;
import com.alladex.ggsy_demo1.network.XmlDom;
import com.alladex.ggsy_demo1.ui.PhotoExifActivity;
import com.alladex.ggsy_demo1.uitls.RandomNumber;
import com.alladex.ggsy_demo1.uitls.SQLTable;
import com.alladex.ggsy_demo1.uitls.StaticAttribute;
import com.alladex.ggsy_demo1.uitls.UgcAnimations;
import com.alladex.ggsy_demo1.uitls.UtilToast;
import com.alladex.ggsy_demo1.view.dialog.LogoDialog;
import com.gjsy.weishoot.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import com.alladex.ggsy_demo1.network.NetWorkConfig;

public class ShowPhotoActivity extends Activity {
	/**
	 * Whether the floating action menu is open; the mUgc click toggles it and closeUgc resets it
	 * to false.
	 */
	private boolean mUgcIsShowing = false;
	private RelativeLayout mUgcLayout;
	private ImageView mUgc;
	private GalleryViewPager viewpage;
	private ImageView buy_on_down, exif;
	/**
	 * Whether the current page may offer the buy/download button. It is false for the user's own
	 * photos, photos not for sale, and topics that are not type "1" or were not opened from page
	 * 10 or 20.
	 */
	private boolean buy_on_down_falge = true;
	/**
	 * 0 means the button buys and first asks for price and balance; 1 means it downloads directly
	 * through buyPhoto(2).
	 */
	private int buy_on_down_typeFalge = 0;

	/**
	 * A second, detached inflation of the content layout, used only as the anchor view handed to
	 * the share popup.
	 */
	private View parent;
	private TextView shareBack;
	private LinearLayout linearLayout;
	private ImageView shared;
	private TextView photoPage;

	private NotificationManager manager;// 通知管理类
	private Notification notification;// 显示通知类
	private RemoteViews remoteViews;

	private final int BUY_SECCESS = 1, DOWN_SECCESS = 2;

	/**
	 * Set to true when any buyPhoto response arrives, whatever its status; onKeyDown returns the
	 * purchase flags only when it is true.
	 */
	private boolean IS_BUY_FALGE = false;
	/* 大图URL */
	private List<String> url_big_list = new ArrayList<String>();
	/* 小图URL */
	private List<String> url_small_list = new ArrayList<String>();
	/**
	 * Per-photo sale flags in page order, where exactly "True" means for sale. These lists are
	 * filled only for another user's type "1" topic opened from page 10 or 20.
	 */
	private List<String> isSail_list = new ArrayList<String>();

	/**
	 * Only the values 10 and 20 enable buying; the value is -1 when the extra is absent.
	 */
	private int topicFrom;// 从哪个页面跳转过来

	/**
	 * Per-photo purchase flags in page order; "False" means the photo is not bought yet. buyPhoto
	 * sets the entry to "True", and saveDB and onKeyDown join the list back into one string.
	 */
	private ArrayList<String> isBuyed_list = new ArrayList<String>();
	/*
	 * 图片值列表
	 */
	private ArrayList<String> photoPcode = new ArrayList<String>();

	private Topic topic;
	/**
	 * Page position used by every handler to index the per-photo lists. It starts from the
	 * intent's "curIndex" extra and is then updated by the pager callback.
	 */
	private int curIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// findByID must run before setPageAdapter, because the page callback writes to the views.
		// addData must also run first, because the adapter is built from url_big_list.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showphoto_layout10);
		// Inflating the layout again gives a view that is not the one on screen; it serves only as
		// the share popup's parent argument.
		parent = getLayoutInflater().inflate(R.layout.showphoto_layout10, null);

		findByID();
		ShareSDK.initSDK(this);
		addData();
		setPageAdapter();

		PathOnTouchListener();
	}

	private void findByID() {
		viewpage = (GalleryViewPager) findViewById(R.id.vp_guide);
		linearLayout = (LinearLayout) findViewById(R.id.showphoto_linear10);
		mUgcLayout = (RelativeLayout) findViewById(R.id.ugc_layout);
		buy_on_down = (ImageView) findViewById(R.id.showphoto_image_buy_down);
		exif = (ImageView) findViewById(R.id.showphoto_image_exif);
		mUgc = (ImageView) findViewById(R.id.ugc);
		photoPage = (TextView) findViewById(R.id.show_photo_page);
		shared = (ImageView) findViewById(R.id.showphoto_image_share);
		shareBack = (TextView) findViewById(R.id.share_textview_full);
		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	private void addData() {
		// Each comma-joined Topic field becomes one list entry per photo, and a value with no
		// comma becomes a single entry. For example, "a.jpg,b.jpg" gives ["a.jpg", "b.jpg"].
		topic = (Topic) getIntent().getSerializableExtra("topicentity");
		if (topic.getSmallPhotonetwork() != null) {
			if (topic.getSmallPhotonetwork().contains(",")) {
				String[] s = topic.getSmallPhotonetwork().split(",");
				if (s != null) {
					for (int i = 0; i < s.length; i++) {
						url_small_list.add(s[i]);
					}
				}
			} else {
				url_small_list.add(topic.getSmallPhotonetwork());
			}
		}
		if (topic.getBigphonenetworkurl() != null) {
			if (topic.getBigphonenetworkurl().contains(",")) {
				String[] s = topic.getBigphonenetworkurl().split(",");
				if (s != null) {
					for (int i = 0; i < s.length; i++) {
						url_big_list.add(s[i]);
					}
				}
			} else {
				url_big_list.add(topic.getBigphonenetworkurl());
			}
		}
		if (topic.getpCode() != null) {
			if (topic.getpCode().contains(",")) {
				String[] s = topic.getpCode().split(",");
				if (s != null) {
					for (int i = 0; i < s.length; i++) {
						photoPcode.add(s[i]);
					}
				}
			} else {
				photoPcode.add(topic.getpCode());
			}
		}
		curIndex = getIntent().getIntExtra("curIndex", -1);

		topicFrom = getIntent().getIntExtra("topicFrom", -1);

		// Sale and purchase flags matter only when the photo set belongs to someone else.
		// onItemChange checks the same type, owner and source conditions before it reads these
		// lists, so in every other case the lists stay empty and are not indexed.
		if (topic.getTType().equals("1") && topic.getUCode() != null && !topic.getUCode().equals(SQLTable.userinfo.getuCode()) && (topicFrom == 10 || topicFrom == 20)) {
			if (topic.getIsSail() != null) {
				if (topic.getIsSail().contains(",")) {
					// String.split keeps inner empty fields but drops trailing ones. "True,,False"
					// gives three entries, and the middle "" is stored as "False" below, while
					// "True,," gives just ["True"].
					String[] s = topic.getIsSail().split(",");
					if (s != null) {
						for (int i = 0; i < s.length; i++) {
							if (s[i].equals("")) {
								isSail_list.add("False");
							} else {
								isSail_list.add(s[i]);
							}
						}
					}
				} else {
					isSail_list.add(topic.getIsSail());
				}
			}
			if (topic.getIsBuyed() != null) {
				if (topic.getIsBuyed().contains(",")) {
					String[] s = topic.getIsBuyed().split(",");
					if (s != null) {
						for (int i = 0; i < s.length; i++) {
							isBuyed_list.add(s[i]);
						}
					}
				} else {
					isBuyed_list.add(topic.getIsBuyed());
				}
			}
		}
	}

	private void setPageAdapter() {
		// The pager shows the big-image URLs; the listener runs on each page change and keeps
		// curIndex and the button state in step with the visible photo.
		UrlPagerAdapter pageadapter = new UrlPagerAdapter(this, url_big_list);
		pageadapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {
			@Override
			public void onItemChange(int currentPosition) {
				curIndex = currentPosition;
				// The total comes from the small-URL list. Position 2 of 5 small URLs shows "3/5".
				photoPage.setText((curIndex + 1) + "/" + url_small_list.size());
				if (topic.getTType().equals("1") && topic.getUCode() != null && (topicFrom == 10 || topicFrom == 20)) {
					if (topic.getUCode().equals(SQLTable.userinfo.getuCode())) {
						buy_on_down_falge = false;
					} else {
						// Any value other than exactly "True", including "False" and the "False"
						// filled in for empty fields, turns the button off.
						if (!isSail_list.get(currentPosition).equals("True")) {
							buy_on_down_falge = false;
						} else {
							buy_on_down_falge = true;
							// Only "False" gives buy mode with the cart icon. Any other value,
							// such as "True", gives download mode.
							if (isBuyed_list.get(currentPosition) != null && isBuyed_list.get(currentPosition).equals("False")) {
								buy_on_down_typeFalge = 0;
								buy_on_down.setImageResource(R.drawable.shopping_cat_t);
							} else {
								buy_on_down_typeFalge = 1;
								buy_on_down.setImageResource(R.drawable.photo_download_t);
							}
						}
					}
				} else {
					buy_on_down_falge = false;
				}
			}
		});
		// Keeps three pages on each side of the current one alive, so nearby photos are not
		// reloaded when swiping back.
		viewpage.setOffscreenPageLimit(3);
		viewpage.setAdapter(pageadapter);
		viewpage.setCurrentItem(curIndex);
	}

	private void PathOnTouchListener() {
		mUgc.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mUgcIsShowing = !mUgcIsShowing;

				// Opening shows the action row and hides the buy/download button if the current
				// page disallows it. After a purchase has switched to download mode, the download
				// icon is applied again.
				if (mUgcIsShowing) {
					linearLayout.setVisibility(View.VISIBLE);
					UgcAnimations.startOpenAnimation(mUgcLayout, mUgc, 500L);
					if (!buy_on_down_falge) {
						buy_on_down.setVisibility(View.GONE);
					}
					if (buy_on_down_typeFalge == 1) {
						buy_on_down.setImageResource(R.drawable.photo_download_t);
					}
				} else {
					UgcAnimations.startCloseAnimation(mUgcLayout, mUgc, 500L);
				}
			}
		});
		buy_on_down.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeUgc();
				// Buy mode first fetches the price and the user's balance and lets the user
				// confirm; download mode calls buyPhoto(2) directly.
				if (buy_on_down_typeFalge == 0) {
					GetCoinAndFee();
				} else {
					buyPhoto(2);
				}
			}
		});
		exif.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeUgc();
				// Passes the current page's big URL and photo code, plus the topic owner's code,
				// nickname and head image, to PhotoExifActivity.
				String url = url_big_list.get(curIndex);
				String pcode = photoPcode.get(curIndex);
				Intent intent = new Intent(ShowPhotoActivity.this, PhotoExifActivity.class);
				intent.putExtra("url", url);
				intent.putExtra("pcode", pcode);
				intent.putExtra("ucode", topic.getUCode());
				intent.putExtra("nickname", topic.getNickName());
				intent.putExtra("userhead", topic.getSeverHeadImage());
				startActivity(intent);
			}
		});
		shared.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GenerateShareItem shareItem = new GenerateShareItem();
				List<SettingsShare> settingsList = new ArrayList<SettingsShare>();
				settingsList = shareItem.getShareData(settingsList);
				ShareItemLayout shareLayout = new ShareItemLayout();
				// The current page's small image URL is passed for both image arguments of the
				// share popup.
				shareLayout.showPopWindow_share(ShowPhotoActivity.this, parent, settingsList, "图片分享", "国家摄影\n用会说话的影像讲述一个真实的世界\n展开exif信息\n欢迎来到国家摄影-微摄：这里是一个摄影人的圈子",
						url_small_list.get(curIndex), url_small_list.get(curIndex), shareBack);
				closeUgc();
			}
		});
	}

	/**
	 * Fills an EXIF dialog from a PhotoExif and sizes it to four fifths of the screen size stored
	 * in StaticAttribute. For example, 1080x1920 gives 864x1536.
	 */
	private void showPhotoExif(PhotoExif photoexif) {
		final Dialog dialog = new Dialog(this, R.style.dialog);
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_photo_exif, null);
		TextView createDate = (TextView) view.findViewById(R.id.dialog_photo_exif_createtime);
		TextView files = (TextView) view.findViewById(R.id.dialog_photo_exif_file);
		TextView equipment = (TextView) view.findViewById(R.id.dialog_photo_exif_equipment);
		TextView pattern = (TextView) view.findViewById(R.id.dialog_photo_exif_pattern);
		TextView exposure = (TextView) view.findViewById(R.id.dialog_photo_exif_exposure);
		TextView focallength = (TextView) view.findViewById(R.id.dialog_photo_exif_focallength);
		TextView focalplane = (TextView) view.findViewById(R.id.dialog_photo_exif_focalplane);
		TextView colour = (TextView) view.findViewById(R.id.dialog_photo_exif_colour);
		TextView scenetype = (TextView) view.findViewById(R.id.dialog_photo_exif_scenetype);
		TextView flash = (TextView) view.findViewById(R.id.dialog_photo_exif_flash);
		TextView ver = (TextView) view.findViewById(R.id.dialog_photo_exif_ver);
		ImageView cloce = (ImageView) view.findViewById(R.id.dialog_photo_exif_cloce);

		createDate.setText(photoexif.getCreateDate());
		files.setText(photoexif.getFiles());
		equipment.setText(photoexif.getEquipment());
		pattern.setText(photoexif.getPattern());
		exposure.setText(photoexif.getExposure());
		focallength.setText(photoexif.getFocalLength());
		focalplane.setText(photoexif.getFocalPlane());
		colour.setText(photoexif.getColour());
		scenetype.setText(photoexif.getSceneType());
		flash.setText(photoexif.getFlash());
		ver.setText(photoexif.getVer());
		cloce.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		// Integer arithmetic multiplies before dividing, so 1080 * 4 / 5 = 864 exactly, with no
		// rounding from a fractional factor.
		int width = StaticAttribute.ScreenWidth * 4 / 5;
		int height = StaticAttribute.ScreenHeight * 4 / 5;
		// 获取对话框当前的参数值
		android.view.Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams params = dialogWindow.getAttributes();
		params.width = width; // 宽度
		params.height = height;
		dialogWindow.setAttributes(params);
		dialog.show();
	}

	/* 点击购买后 获取当前图片的信息 */
	private void GetCoinAndFee() {
		if (NetWorkContent.isNetworkAvailable(getApplicationContext())) {
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = NetWorkParams.getCoinAndFee(SQLTable.userinfo.getuCode());
			client.post(NetWorkConfig.getCoinAndFee, params, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					LogoDialog.show_Logo_Progress(ShowPhotoActivity.this);
				}

				@Override
				public void onSuccess(String content) {
					LogoDialog.dismiss();
					Element root = XmlDom.getElementRoot(content);
					NodeList nodelist = root.getChildNodes();
					String coin = "";
					String fee = "";
					int status = 0;
					for (int i = 0; i < nodelist.getLength(); i++) {
						Node node = nodelist.item(i);
						if (node.getNodeName().equals("Status")) {
							status = Integer.parseInt(node.getTextContent());
						}
						if (node.getNodeName().equals("Coin")) {
							coin = node.getTextContent().toString();
						}
						if (node.getNodeName().equals("Fee")) {
							fee = node.getTextContent().toString();
						}
					}

					// Status starts at 0, so a response without a Status node counts as a failure
					// and shows the toast. Only a positive status opens the confirm dialog.
					if (status > 0) {
						final Dialog dialog = new Dialog(ShowPhotoActivity.this, R.style.dialog);
						LayoutInflater inflater = (LayoutInflater) ShowPhotoActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View view = inflater.inflate(R.layout.dialog_buyphoto, null);
						TextView title = (TextView) view.findViewById(R.id.dialog_buyphoto_title);
						TextView photoprice = (TextView) view.findViewById(R.id.dialog_buyphoto_photoprice_number);
						TextView lavetb = (TextView) view.findViewById(R.id.dialog_buyphoto_lavetb_number);
						TextView cancle_textview = (TextView) view.findViewById(R.id.dialog_buyphoto_cancel);
						TextView submit_textview = (TextView) view.findViewById(R.id.dialog_buyphoto_submit);
						title.setText("是否购买当前图片");
						photoprice.setText(fee + "图贝");
						lavetb.setText(coin + "图贝");
						cancle_textview.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						// Confirming dismisses the dialog and starts the actual purchase as type
						// 1, so the success dialog later reads as a purchase.
						submit_textview.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								buyPhoto(1);
							}
						});

						dialog.setContentView(view);
						// Only the width is forced to four fifths of the screen; the height stays
						// whatever the window layout gives.
						int width = StaticAttribute.ScreenWidth * 4 / 5;
						// 获取对话框当前的参数值
						android.view.Window dialogWindow = dialog.getWindow();
						WindowManager.LayoutParams params = dialogWindow.getAttributes();
						params.width = width; // 宽度
						dialogWindow.setAttributes(params);
						dialog.show();
					} else {
						UtilToast.showToastShort("获取当前照片信息失败", getApplicationContext());
					}

				}

				@Override
				public void onFailure(Throwable error) {
					LogoDialog.dismiss();
					UtilToast.showToast_Network_ungeilivable(getApplicationContext());
				}
			});
		} else {
			UtilToast.showToast_Network_unaviable(getApplicationContext());
		}
	}

	/*
	 * 购买原图 1 -- 购买 2 -- 下载图片
	 */
	private void buyPhoto(final int type) {
		if (NetWorkContent.isNetworkAvailable(getApplicationContext())) {
			AsyncHttpClient client = new AsyncHttpClient();
			// Sends only the last path segment of the current big URL. For example,
			// ".../photo/abc.jpg" gives "abc.jpg".
			String photoMsg = url_big_list.get(curIndex).substring(url_big_list.get(curIndex).lastIndexOf("/") + 1);
			RequestParams params = NetWorkParams.buyPhoto(SQLTable.userinfo.getuCode(), photoMsg, topic.getUCode());
			client.post(NetWorkConfig.buyPhoto, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String content) {
					// The flag is set before the status is checked, so even a refused purchase
					// makes back return the purchase flags.
					IS_BUY_FALGE = true;
					Element root = XmlDom.getElementRoot(content);
					NodeList nodelist = root.getChildNodes();
					int status = 0;
					String Msg = "";
					for (int i = 0; i < nodelist.getLength(); i++) {
						Node node = nodelist.item(i);
						if (node.getNodeName().equals("Status")) {
							status = Integer.parseInt(node.getTextContent());
						}
						if (node.getNodeName().equals("Msg")) {
							Msg = node.getTextContent().toString();
						}
					}
					// A positive status marks the current photo as bought, stores that, and
					// downloads from the URL in Msg. -5 offers recharge, -6 reports that the coin
					// deduction failed, and -10 downloads without touching any flags. Every other
					// status reports failure.
					if (status > 0) {
						/* 将数据库的 是否购买字段设置为购买成功 */
						buy_on_down_typeFalge = 1;
						// The in-memory list must change before saveDB, because saveDB joins this
						// list into the stored value.
						isBuyed_list.set(curIndex, "True");

						saveDB();
						downLoadImage(Msg, type);
					} else if (status == -5) {
						showRechargeTB();
					} else if (status == -6) {
						UtilToast.showToastShort("图贝扣除失败", getApplicationContext());
					} else if (status == -10) {
						downLoadImage(Msg, type);
					} else {
						UtilToast.showToastShort("购买失败", getApplicationContext());
					}

				}

				@Override
				public void onFailure(Throwable error) {
					UtilToast.showToast_Network_ungeilivable(getApplicationContext());
				}
			});
		} else {
			UtilToast.showToast_Network_unaviable(getApplicationContext());
		}
	}

	/**
	 * Asks whether to recharge; confirming only closes the dialog and shows a toast, so no
	 * recharge flow starts from here.
	 */
	private void showRechargeTB() {
		final Dialog dialog = new Dialog(this, R.style.dialog);
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_all, null);
		TextView title = (TextView) view.findViewById(R.id.dialog_all_title);
		TextView cancle_textview = (TextView) view.findViewById(R.id.dialog_all_cancel);
		TextView submit_textview = (TextView) view.findViewById(R.id.dialog_all_submit);
		title.setText("当前图贝不够支付,是否进行充值");
		cancle_textview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		submit_textview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				UtilToast.showToastShort("充值暂不可用，即将开放", getApplicationContext());
			}
		});

		dialog.setContentView(view);
		int width = StaticAttribute.ScreenWidth * 4 / 5;
		// 获取对话框当前的参数值
		android.view.Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams params = dialogWindow.getAttributes();
		params.width = width; // 宽度
		dialogWindow.setAttributes(params);
		dialog.show();
	}

	/**
	 * Downloads imageUrl into a "weishe" folder on external storage and shows a result dialog
	 * whose wording depends on the type.
	 */
	private void downLoadImage(String imageUrl, final int type) {
		// The file name joins the current milliseconds, RandomNumber.getDigits(3) and the URL's
		// extension taken from its last ".". For example, 12345 + "678" + ".jpg" gives
		// "/weishe/12345678.jpg" under the storage root.
		final String photoUrl = Environment.getExternalStorageDirectory() + "/weishe/" + System.currentTimeMillis() + RandomNumber.getDigits(3) + imageUrl.substring(imageUrl.lastIndexOf("."));
		HttpUtils http = new HttpUtils();
		http.download(imageUrl, photoUrl, true, true, new RequestCallBack<File>() {
			@Override
			public void onStart() {
				LogoDialog.show_Logo_Progress(ShowPhotoActivity.this);
				// The notification and remoteViews must exist before any progress message reaches
				// myHandler, and showNotification builds both here, at the start of the download.
				showNotification();
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				LogoDialog.dismiss();
				final Dialog dialog = new Dialog(ShowPhotoActivity.this, R.style.dialog);
				LayoutInflater inflater = (LayoutInflater) ShowPhotoActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.dialog_ok, null);
				TextView title = (TextView) view.findViewById(R.id.dialog_ok_title);
				TextView content = (TextView) view.findViewById(R.id.dialog_ok_content);
				TextView submit_textview = (TextView) view.findViewById(R.id.dialog_ok_submit);
				// The saved path is shown in both cases; only the title differs between download
				// (type 2) and purchase.
				if (type == 2) {
					title.setText("图片下载成功");
					content.setText("已下载到本地 地址为\n" + photoUrl);
				} else {
					title.setText("图片购买成功");
					content.setText("已下载到本地 地址为\n" + photoUrl);
				}
				submit_textview.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				dialog.setContentView(view);
				int width = StaticAttribute.ScreenWidth * 4 / 5;
				// 获取对话框当前的参数值
				android.view.Window dialogWindow = dialog.getWindow();
				WindowManager.LayoutParams params = dialogWindow.getAttributes();
				params.width = width; // 宽度
				dialogWindow.setAttributes(params);
				dialog.show();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogoDialog.dismiss();
				UtilToast.showToastShort("图片下载失败", ShowPhotoActivity.this.getApplicationContext());
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				// Progress is taken as a whole percentage, e.g. 512000 of 2048000 bytes gives 25.
				// Each update is posted to myHandler with a 100 ms delay so the notification is
				// changed on the main thread.
				int percent = (int) (current * 100 / total);
				Message msg = new Message();
				msg.what = MSG_DOWNLOAD_PROCESS;
				msg.obj = percent;
				myHandler.sendMessageDelayed(msg, 100);
			}
		});
	}

	/* 将购买的按钮状态保存到数据库 */
	private void saveDB() {
		DbUtils db = SQLTable.openUserInfo(getApplicationContext(), SQLTable.userinfo.getuCode(), 2);
		if (topic.getTCode() != null) {
			String tcode = topic.getTCode();
			try {
				// This local topic is the database row and hides the Topic field inside the try
				// block.
				TopicTable topic = db.findFirst(Selector.from(TopicTable.class).where(WhereBuilder.b("tcode", "=", tcode)));
				String isBuyed = "";
				for (int i=0;i<isBuyed_list.size();i++) {
					if(i==0){
						isBuyed = isBuyed_list.get(i);
					}else{
						// Rebuilds the comma-joined form that addData split. For example,
						// ["False", "True"] gives "False,True".
						isBuyed = isBuyed + "," + isBuyed_list.get(i);
					}
				}
				if (topic != null) {
					topic.setIsBuyed(isBuyed);
					db.update(topic, "isBuyed");
				}
			} catch (DbException e) {
				// A DbException is only printed, and the database is still closed afterwards.
				e.printStackTrace();
			}
			db.close();
		}
	}

	/**
	 * The message code shared by showNotification and the download progress callback.
	 */
	final private static int MSG_DOWNLOAD_PROCESS = 1;
	/**
	 * 更新下载进度
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_DOWNLOAD_PROCESS) {
				// Every progress message redraws the bar and the percentage text. At 100 the text
				// changes to the success message.
				final int percent = (Integer) msg.obj;
				// 更新进度条
				remoteViews.setProgressBar(R.id.progreeBar, 100, percent, false);
				// 更新文本数字
				remoteViews.setTextViewText(R.id.textView, "正在下载..." + percent + "%");
				// 下载完成的处理
				if (percent == 100) {
					remoteViews.setTextViewText(R.id.textView, "图片下载成功");
				}
				// 更新通知栏
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				manager.notify(1, notification);
			}
		}
	};

	/**
	 * 显示通知栏
	 */
	private void showNotification() {
		// Builds the download notification with a custom layout and an empty-intent PendingIntent.
		// It then queues a 0% update so the notification appears at once.
		notification = new Notification(R.drawable.icon_app_withcorner, "文件开始下载", System.currentTimeMillis());
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews = new RemoteViews(getPackageName(), R.layout.layout);
		notification.contentView = remoteViews;
		notification.contentIntent = contentIntent;
		Message msg = new Message();
		msg.what = MSG_DOWNLOAD_PROCESS;
		msg.obj = 0;
		myHandler.sendMessage(msg);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only after a purchase response does back hand the joined flags and the topic's tcode to
		// the caller through the launching intent, with result code BACK_SHOWPHOTO. Without this
		// the caller keeps its old purchase state.
		if (keyCode == KeyEvent.KEYCODE_BACK && IS_BUY_FALGE) {
			Intent intent = getIntent();
			String isBuyed = "";
			for (int i=0;i<isBuyed_list.size();i++) {
				if(i==0){
					isBuyed = isBuyed_list.get(i);
				}else{
					isBuyed = isBuyed + "," + isBuyed_list.get(i);
				}
			}
			intent.putExtra("isBuyed", isBuyed);
			if (topic.getTCode() != null) {
				intent.putExtra("tcode", topic.getTCode());
			}
			this.setResult(CommonVariable.BACK_SHOWPHOTO, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Called before each action so the menu closes. The flag is reset as well, so the next mUgc
	 * tap opens the menu instead of closing it a second time.
	 */
	public void closeUgc() {
		mUgcIsShowing = false;
		UgcAnimations.startCloseAnimation(mUgcLayout, mUgc, 500L);

	}
}
