/*
 * Drives the app's photo viewer, EXIF screen, original-photo purchase and friend-topic list under
 * Robolectric, against the test server that Portal starts. Setup data goes straight to the server:
 * seeded users, and photo topics posted through the upload endpoints the app itself calls. The
 * tests then tap through real screens and check both what is shown and the server's coin balances.
 * The helpers share a cached JPEG and a counter for user codes, and they lay out lists so that
 * rows exist as views. Because HTTP answers come back on the main looper, the tests call
 * Portal.waitFor before reading any result.
 */
package com.alladex.ggsy_demo1;

import static com.alladex.ggsy_demo1.Portal.post;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alladex.ggsy_demo1.dbtable.TopicTable;
import com.alladex.ggsy_demo1.libs.GalleryWidget.GalleryViewPager;
import com.alladex.ggsy_demo1.ui.HomeActivity;
import com.alladex.ggsy_demo1.ui.PhotoExifActivity;
import com.alladex.ggsy_demo1.ui.circle.UserinfoDetailActivity2;
import com.alladex.ggsy_demo1.ui.index.FriendTopicActivity;
import com.alladex.ggsy_demo1.ui.index.ShowPhotoActivity;
import com.alladex.ggsy_demo1.ui.index.TibetDetailActivity3;
import com.alladex.ggsy_demo1.uitls.SQLTable;
import com.gjsy.weishoot.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Base64;

/** Photo viewer (J17), EXIF (J18), buying originals (J19) and a friend's topics (J33), against the server. */
@RunWith(RobolectricTestRunner.class)
public class PhotoViewerTest {

	/**
	 * Counts the users made by user(). It is incremented before use, so the first code is pv1,
	 * whose phone number is 17700000001.
	 */
	private static int users;
	/**
	 * Holds the JPEG bytes built once by jpeg(). Every upload and the byte comparison in the
	 * purchase test therefore see the same file.
	 */
	static byte[] photo;

	/**
	 * Must run before any app class reads the server path, because Portal.server points the app at
	 * the test server when it first starts it.
	 */
	@Before
	public void server() throws Exception {
		Portal.server();
	}

	/**
	 * The leading greedy .* makes this return the text of the last <name> element, and (?s) lets
	 * the match cross newlines. For example, field("<r><Coin>40</Coin></r>", "Coin") gives "40".
	 * If the tag is absent, replaceAll finds no match and the whole input comes back unchanged.
	 */
	static String field(String xml, String name) {
		return xml.replaceAll("(?s).*<" + name + ">(.*?)</" + name + ">.*", "$1");
	}

	/** A small JPEG made by the platform, with camera EXIF written by ExifInterface. */
	static byte[] jpeg() throws Exception {
		// The file is built only on the first call; later calls return the cached bytes.
		if (photo == null) {
			// The 64x48 size is what the EXIF test expects to see shown as "64x48".
			Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
			b.eraseColor(Color.rgb(200, 120, 40));
			File f = File.createTempFile("exif", ".jpg");
			try (OutputStream o = new FileOutputStream(f)) {
				// The bitmap is written to a file first because ExifInterface edits EXIF through a
				// file path.
				b.compress(Bitmap.CompressFormat.JPEG, 90, o);
			}
			ExifInterface exif = new ExifInterface(f.getPath());
			// Make and model are shown together as "Nikon D800". An exposure of 0.004 s is 1/250
			// s, and the EXIF test expects "1/250s f/8".
			exif.setAttribute(ExifInterface.TAG_MAKE, "Nikon");
			exif.setAttribute(ExifInterface.TAG_MODEL, "D800");
			exif.setAttribute(ExifInterface.TAG_F_NUMBER, "8");
			exif.setAttribute(ExifInterface.TAG_EXPOSURE_TIME, "0.004");
			// saveAttributes rewrites the file, so the bytes must be read only after this call, or
			// they would lack the EXIF.
			exif.saveAttributes();
			photo = Files.readAllBytes(f.toPath());
		}
		return photo;
	}

	/** A new user of the server; its code, which is also its nickname. Logs in as 1770000NNNN / 123456. */
	static String user(int coins, String sex) throws Exception {
		// Each call gets a new code, and the same code serves as the nickname, which the EXIF test
		// checks.
		String code = "pv" + ++users;
		// Every user shares the password 123456, which feed() and the other log-ins rely on.
		Portal.server().seed("<mainportal><user code=\"" + code + "\" UserName=\"" + phone(code) + "\" Passwords=\"123456\" NickName=\""
				+ code + "\" Coin=\"" + coins + "\" Sex=\"" + sex + "\"/></mainportal>");
		return code;
	}

	static String phone(String code) {
		// The digits after the two-character prefix are zero-padded to four. For example, pv7
		// gives 17700000007.
		return String.format("1770000%04d", Integer.parseInt(code.substring(2)));
	}

	/** Posts a topic of photos for owner through the upload endpoints the app uses; returns its TCode. */
	static String photoTopic(String owner, String title, int photos) throws Exception {
		StringBuilder xml = new StringBuilder();
		for (int i = 0; i < photos; i++) {
			// Every photo uploads the same Base64 JPEG. The ImgName from the server's answer is
			// then what links the photo to the topic.
			String up = post("FileUploadImage", "bytestr", Base64.getEncoder().encodeToString(jpeg()), "fileExtension", ".jpg");
			xml.append("<Photo><ACode/><ImgName>").append(field(up, "ImgName")).append("</ImgName></Photo>");
		}
		// The Msg field of the AddPhoto answer is taken as the new topic's TCode.
		return field(post("AddPhoto", "xmlTopic", "<Topic><UCode>" + owner + "</UCode><Title>" + title + "</Title></Topic>",
				"xmlPhoto", "<root><item>" + xml + "</item></root>"), "Msg");
	}

	static void follow(String from, String to) throws Exception {
		// The tests follow the owner before opening the feed, after which the owner's topic is
		// counted among the feed's rows.
		post("AttentionOption", "pCode", from, "fCode", to, "gCode", "-", "type", "1");
	}

	static int coins(String user) throws Exception {
		// Reads the balance from the server rather than from the app, so purchases are checked at
		// their source.
		return Integer.parseInt(field(post("GetCoinAndFee", "uCode", user), "Coin"));
	}

	/** Lays the list out tall enough to hold its rows and returns row i (row 0 is the pull header). */
	static View row(ListView list, int i) {
		// Without a measure and layout, the ListView creates no child views and getChildAt returns
		// null. A fixed 480x8000 area leaves room for every row the tests use.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 8000);
		// getChildAt counts laid-out children, so the index includes the pull header at 0.
		return list.getChildAt(i);
	}

	/** Taps photo `index` of list row `row` and shows the viewer that the app starts. */
	static Activity tapPhoto(ListView list, int row, int index) throws Exception {
		GridView grid = row(list, row).findViewById(R.id.index_list_contentImage);
		// With AT_MOST, the grid picks its own height. It is then laid out at that height so that
		// its photo cells exist as children.
		grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
		grid.layout(0, 0, 480, grid.getMeasuredHeight());
		// The adapter position and the id passed are both the photo index.
		grid.performItemClick(grid.getChildAt(index), index, index);
		Intent next = Portal.nextStarted();
		// Robolectric only records the started intent, so the viewer is built from the class named
		// in that intent.
		return Portal.show(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
	}

	/** Logs in and opens the 微摄 feed once it shows `rows` topics. */
	static ListView feed(String user, int rows) throws Exception {
		HomeActivity home = Portal.logIn(phone(user), "123456");
		// Switches the home screen to its feed tab before the list is read.
		home.findViewById(R.id.home_relative_home).performClick();
		ListView list = home.findViewById(R.id.home_index_listView);
		// The adapter counts two entries besides the topics, one of them the pull header at row 0.
		// Showing one topic therefore means a count of 3.
		Portal.waitFor(() -> list.getAdapter().getCount() == rows + 2);
		return list;
	}

	static Dialog dialogWith(int id) throws InterruptedException {
		// Several dialogs appear one after another. Waiting for the latest one to show and to
		// contain the given view picks out the right dialog.
		Portal.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(id) != null);
		return ShadowDialog.getLatestDialog();
	}

	static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Only what ConnectivityManager reports for mobile and wifi is changed to disconnected. The
	 * test server itself stays reachable.
	 */
	static void offline() {
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			cm.setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, false, NetworkInfo.State.DISCONNECTED));
		}
	}

	@Test
	public void feedPhotoOpensTheViewerWithItsMenu() throws Exception {
		String owner = user(0, "男"), me = user(50, "男");
		photoTopic(owner, "湖边", 2);
		follow(me, owner);
		ListView feed = feed(me, 1);

		// Tapping the second photo of row 1 opens the viewer on page index 1, which is shown as
		// "2/2".
		ShowPhotoActivity viewer = (ShowPhotoActivity) tapPhoto(feed, 1, 1);
		assertEquals("2/2", text(viewer, R.id.show_photo_page));
		GalleryViewPager pager = viewer.findViewById(R.id.vp_guide);
		assertEquals(1, pager.getCurrentItem());
		// Waits until the pager holds both pages and each page's ImageView has a drawable loaded.
		Portal.waitFor(() -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				if (((ImageView) pager.getChildAt(i)).getDrawable() == null) {
					return false;
				}
			}
			return pager.getChildCount() == 2;
		});
		pager.setCurrentItem(0);
		Portal.waitFor(() -> text(viewer, R.id.show_photo_page).equals("1/2"));

		// Clicking ugc reveals the menu with its buy, EXIF and share entries.
		viewer.findViewById(R.id.ugc).performClick();
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.showphoto_image_buy_down).getVisibility());
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.showphoto_image_exif).getVisibility());
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.showphoto_image_share).getVisibility());
	}

	@Test
	public void exifShowsTheCameraDataOfThePhotoAndNeedsTheNetwork() throws Exception {
		String owner = user(0, "男"), me = user(50, "男");
		photoTopic(owner, "街头", 1);
		follow(me, owner);
		// The topic has one photo, so the viewer opens on index 0.
		ShowPhotoActivity viewer = (ShowPhotoActivity) tapPhoto(feed(me, 1), 1, 0);
		viewer.findViewById(R.id.ugc).performClick();
		viewer.findViewById(R.id.showphoto_image_exif).performClick();
		Intent next = Portal.nextStarted();
		PhotoExifActivity exif = Portal.show(PhotoExifActivity.class, next);

		Portal.waitFor(() -> text(exif, R.id.dialog_photo_exif_equipment).equals("Nikon D800"));
		assertEquals("1/250s f/8", text(exif, R.id.dialog_photo_exif_exposure));
		// The JPEG's pixel size and its file size as the screen shows it.
		assertEquals("64x48 1KB", text(exif, R.id.dialog_photo_exif_file));
		// The nickname shown is the owner's code, because user() seeds it as the nickname.
		assertEquals(owner, text(exif, R.id.photoexif_tv_nickname));
		Portal.waitFor(() -> ((ImageView) exif.findViewById(R.id.photoexif_iv_bg)).getDrawable() != null);

		offline();
		// The same intent is reopened after offline(). The screen must show the network toast and
		// must not fill in the camera data.
		PhotoExifActivity offline = Portal.show(PhotoExifActivity.class, next);
		assertEquals(offline.getString(R.string.network_unavaiable), ShadowToast.getTextOfLatestToast());
		assertTrue(!text(offline, R.id.dialog_photo_exif_equipment).equals("Nikon D800"));
	}

	@Test
	public void buyingWithEnoughCoinsDownloadsTheOriginal() throws Exception {
		String owner = user(0, "男"), me = user(50, "男");
		String tcode = photoTopic(owner, "山谷", 2);
		follow(me, owner);
		ShowPhotoActivity viewer = (ShowPhotoActivity) tapPhoto(feed(me, 1), 1, 1);
		viewer.findViewById(R.id.ugc).performClick();
		viewer.findViewById(R.id.showphoto_image_buy_down).performClick();

		// The confirm dialog shows the price of 10 and the buyer's balance of 50.
		Dialog ask = dialogWith(R.id.dialog_buyphoto_submit);
		assertEquals("是否购买当前图片", text(ask, R.id.dialog_buyphoto_title));
		assertEquals("10图贝", text(ask, R.id.dialog_buyphoto_photoprice_number));
		assertEquals("50图贝", text(ask, R.id.dialog_buyphoto_lavetb_number));
		ask.findViewById(R.id.dialog_buyphoto_submit).performClick();

		Dialog done = dialogWith(R.id.dialog_ok_title);
		assertEquals("图片购买成功", text(done, R.id.dialog_ok_title));
		// After the purchase, 50 - 10 leaves the buyer with 40, and the owner, who started at 0,
		// gains the 10.
		assertEquals(40, coins(me));
		assertEquals(10, coins(owner));
		// The second line of the OK dialog's text is the path of the downloaded file. Its bytes
		// must equal the uploaded JPEG, including its EXIF.
		String path = text(done, R.id.dialog_ok_content).split("\n")[1];
		assertArrayEquals(jpeg(), Files.readAllBytes(new File(path).toPath()));
		// Opens the app's local per-user database to read the topic row it stored.
		DbUtils db = SQLTable.openUserInfo(viewer, me, 2);
		TopicTable row = db.findFirst(Selector.from(TopicTable.class).where(WhereBuilder.b("tcode", "=", tcode)));
		db.close();
		// There is one flag per photo of the topic, and only the second photo, the one tapped, is
		// marked bought.
		assertEquals("False,True", row.getIsBuyed());

		done.findViewById(R.id.dialog_ok_submit).performClick();
		// A second buy on the same photo only downloads it. The balance stays at 40.
		viewer.findViewById(R.id.ugc).performClick();
		viewer.findViewById(R.id.showphoto_image_buy_down).performClick();
		assertEquals("图片下载成功", text(dialogWith(R.id.dialog_ok_title), R.id.dialog_ok_title));
		assertEquals(40, coins(me));

		// The back key finishes the viewer with a result carrying the updated flags and the topic
		// code for the screen that opened it.
		viewer.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("False,True", shadowOf(viewer).getResultIntent().getStringExtra("isBuyed"));
		assertEquals(tcode, shadowOf(viewer).getResultIntent().getStringExtra("tcode"));
	}

	@Test
	public void buyingIsRefusedWithoutEnoughCoinsAndOwnPhotosAreNotForSale() throws Exception {
		String owner = user(0, "男"), me = user(5, "男");
		photoTopic(owner, "海港", 1);
		photoTopic(me, "自拍", 1);
		follow(me, owner);
		// Two topics are shown. Per the taps below, row 1 holds the user's own photo and row 2 the
		// followed owner's.
		ListView feed = feed(me, 2);

		ShowPhotoActivity own = (ShowPhotoActivity) tapPhoto(feed, 1, 0);
		own.findViewById(R.id.ugc).performClick();
		// The user's own photo offers no buy entry.
		assertEquals(View.GONE, own.findViewById(R.id.showphoto_image_buy_down).getVisibility());

		ShowPhotoActivity other = (ShowPhotoActivity) tapPhoto(feed, 2, 0);
		other.findViewById(R.id.ugc).performClick();
		other.findViewById(R.id.showphoto_image_buy_down).performClick();
		// The user has 5 coins, less than the price of 10, so confirming leads to the recharge
		// prompt instead of a purchase.
		dialogWith(R.id.dialog_buyphoto_submit).findViewById(R.id.dialog_buyphoto_submit).performClick();
		Dialog recharge = dialogWith(R.id.dialog_all_title);
		assertEquals("当前图贝不够支付,是否进行充值", text(recharge, R.id.dialog_all_title));
		recharge.findViewById(R.id.dialog_all_submit).performClick();
		assertEquals("充值暂不可用，即将开放", ShadowToast.getTextOfLatestToast());
		// The refused purchase leaves the balance unchanged.
		assertEquals(5, coins(me));
	}

	@Test
	public void friendsPhotosListHisTopicsAndOfferThemForSale() throws Exception {
		String friend = user(0, "女"), empty = user(0, "男"), me = user(50, "男");
		photoTopic(friend, "花市", 2);
		photoTopic(friend, "夜景", 1);
		// Seeds two topics of types 0 and 2 for the friend. These are not photo topics, and the
		// list count below leaves them out.
		Portal.server().seed("<mainportal><topic owner=\"" + friend + "\" type=\"0\" title=\"游记\" text=\"游记正文\"/>"
				+ "<topic owner=\"" + friend + "\" type=\"2\" title=\"讨论\" text=\"讨论内容\"/></mainportal>");
		Portal.logIn(phone(me), "123456");

		// The detail screen is opened directly with the friend's code and nickname, as another
		// screen would start it.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), UserinfoDetailActivity2.class).putExtra("uCode", friend)
				.putExtra("nickName", friend);
		UserinfoDetailActivity2 detail = Portal.show(UserinfoDetailActivity2.class, open);
		detail.findViewById(R.id.userinfodetail_layout_photos).performClick();
		FriendTopicActivity photos = Portal.show(FriendTopicActivity.class, Portal.nextStarted());
		ListView list = photos.findViewById(R.id.mytibet_listview);
		// A count of 4 is the two photo topics plus the two extra entries. Row 1 is 夜景, the topic
		// posted last.
		Portal.waitFor(() -> list.getAdapter().getCount() == 4);
		assertEquals("夜景", ((TextView) row(list, 1).findViewById(R.id.index_list_content)).getText().toString());

		// Row 2 is the two-photo topic, and tapping index 1 opens it on "2/2".
		ShowPhotoActivity viewer = (ShowPhotoActivity) tapPhoto(list, 2, 1);
		assertEquals("2/2", text(viewer, R.id.show_photo_page));
		viewer.findViewById(R.id.ugc).performClick();
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.showphoto_image_buy_down).getVisibility());
		viewer.findViewById(R.id.showphoto_image_buy_down).performClick();
		dialogWith(R.id.dialog_buyphoto_submit).findViewById(R.id.dialog_buyphoto_submit).performClick();
		assertEquals("图片购买成功", text(dialogWith(R.id.dialog_ok_title), R.id.dialog_ok_title));
		assertEquals(40, coins(me));

		// A user with no photo topics, opened with TType 1, gets the no-photos toast and the 他的图片
		// title.
		FriendTopicActivity none = Portal.show(FriendTopicActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				FriendTopicActivity.class).putExtra("uCode", empty).putExtra("TType", "1"));
		Portal.waitFor(() -> none.getString(R.string.no_photos).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("他的图片", text(none, R.id.mytopic_textview_title));
	}

	@Test
	public void aPhotoBoughtInTheTopicDetailIsOfferedForDownloadFromTheFeed() throws Exception {
		String owner = user(0, "男"), me = user(50, "男");
		photoTopic(owner, "雪原", 1);
		follow(me, owner);
		ListView feed = feed(me, 1);
		HomeActivity home = (HomeActivity) feed.getContext();
		// Tapping the row opens the topic detail screen rather than the viewer.
		feed.performItemClick(row(feed, 1), 1, 1);
		TibetDetailActivity3 detail = Portal.show(TibetDetailActivity3.class, Portal.nextStarted());
		((GridView) detail.findViewById(R.id.tibetdetail_layout2_gridview)).performItemClick(null, 0, 0);
		ShowPhotoActivity viewer = Portal.show(ShowPhotoActivity.class, Portal.nextStarted());
		viewer.findViewById(R.id.ugc).performClick();
		viewer.findViewById(R.id.showphoto_image_buy_down).performClick();
		dialogWith(R.id.dialog_buyphoto_submit).findViewById(R.id.dialog_buyphoto_submit).performClick();
		dialogWith(R.id.dialog_ok_title).findViewById(R.id.dialog_ok_submit).performClick();
		// The back key, then returnTo, then the detail's back button hand the purchase state back
		// up to the home feed.
		viewer.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		FeedTest.returnTo(detail, viewer);
		detail.findViewById(R.id.back).performClick();
		FeedTest.returnTo(home, detail);

		// Back on the feed, the same photo now offers a download, and the balance stays at 40
		// instead of being charged again.
		ShowPhotoActivity again = (ShowPhotoActivity) tapPhoto(feed, 1, 0);
		again.findViewById(R.id.ugc).performClick();
		again.findViewById(R.id.showphoto_image_buy_down).performClick();
		assertEquals("图片下载成功", text(dialogWith(R.id.dialog_ok_title), R.id.dialog_ok_title));
		assertEquals(40, coins(me));
	}

	@Test
	public void friendsTopicsPulledDownOfflineKeepTheFirstTen() throws Exception {
		String friend = user(0, "女"), me = user(0, "男");
		// Twelve one-photo topics, more than the ten rows shown before scrolling.
		for (int i = 1; i <= 12; i++) {
			photoTopic(friend, "第" + i + "张", 1);
		}
		Portal.logIn(phone(me), "123456");
		FriendTopicActivity topics = Portal.show(FriendTopicActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FriendTopicActivity.class).putExtra("uCode", friend));
		ListView list = topics.findViewById(R.id.mytibet_listview);
		// A count of 12 is ten topics plus the two extra entries.
		Portal.waitFor(() -> list.getAdapter().getCount() == 12);
		FeedTest.scrollToEnd(list, 12);
		offline();
		list.setSelection(0);
		FeedTest.settle();
		// Drags from top to bottom to pull the list down while offline.
		FeedTest.drag(list, 5, list.getHeight() - 5);
		FeedTest.settle();
		// After the offline pull-down, ten topics remain, which are the first ten.
		assertEquals(10, list.getAdapter().getCount() - 2);
	}
}
