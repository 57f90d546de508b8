/*
 * Tests the 我的 tab: its counts, avatar and shop button, the lists of one's topics and photos,
 * journal text, deleting a topic, and refresh and load-more while offline. Helpers set up data on
 * the server with Portal.server().seed and Portal.post, log in through myTab, and read back the
 * app's SQLite tables through SQLTable and DbUtils. The static counter next gives each new user a
 * unique phone number and the code "my"+n. Tests rebuild that code from next.get() right after
 * newUser, so no other counter use (such as freshPhone) may come between the two calls.
 */
package com.alladex.ggsy_demo1;

import static com.alladex.ggsy_demo1.Portal.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alladex.ggsy_demo1.dbtable.MyTopicTable;
import com.alladex.ggsy_demo1.dbtable.UserInfoTable;
import com.alladex.ggsy_demo1.ui.HomeActivity;
import com.alladex.ggsy_demo1.ui.LoginActivity;
import com.alladex.ggsy_demo1.ui.SplashActivity;
import com.alladex.ggsy_demo1.ui.ShopActivity;
import com.alladex.ggsy_demo1.ui.my.MyTopicActivity;
import com.alladex.ggsy_demo1.uitls.SQLTable;
import com.gjsy.weishoot.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/** My page (J34), my topics and photos (J35) and deleting one's own topic (J16). */
@RunWith(RobolectricTestRunner.class)
public class MyPageTest {

	/**
	 * Shared by every test in the class and never reset, so each newUser or freshPhone call in one
	 * JVM gets a new number.
	 */
	private static final AtomicInteger next = new AtomicInteger();

	@Before
	public void server() throws Exception {
		Portal.server();
	}

	/** Registers a fresh user on the server (password 123456) and returns its user name. */
	static String newUser(String nick, String extra) throws Exception {
		int n = next.incrementAndGet();
		// For example, n = 1 gives 9001 and the phone 13900009001. The number stays 11 digits
		// while n is below 1000.
		String phone = "1390000" + String.format("%04d", 9000 + n);
		// The extra attributes are pasted raw into the user element, so the caller must pass valid
		// XML attributes or an empty string.
		Portal.server().seed("<mainportal><user code=\"my" + n + "\" UserName=\"" + phone + "\" Passwords=\"123456\" NickName=\""
				+ nick + n + "\" " + extra + "/></mainportal>");
		return phone;
	}

	/** A phone number that no user has, starting with the prefix. */
	static String freshPhone(String prefix) {
		// For example, the prefix "139" with the counter at 5 gives "13900009005". No user has
		// that number, because the counter value is used only once.
		return prefix + "0000" + (9000 + next.incrementAndGet());
	}

	/** Publishes a topic of one photo for the user, through FileUploadImage and AddPhoto; returns its code. */
	static String publish(String uCode, String title) throws Exception {
		// Uploads an 8×8 JPEG and cuts the image name out of the response. (?s) lets the match
		// span newlines. If the response has no ImgName tag, replaceAll returns the whole response
		// unchanged.
		String name = post("FileUploadImage", "bytestr", Base64.getEncoder().encodeToString(jpeg(8)), "fileExtension", "jpg")
				.replaceAll("(?s).*<ImgName>(.*)</ImgName>.*", "$1");
		// The AddPhoto response's Msg element is taken as the new topic's code, which tests later
		// look up in lists and tables.
		return post("AddPhoto", "xmlTopic", "<Topic><UCode>" + uCode + "</UCode><Title>" + title + "</Title></Topic>",
				"xmlPhoto", "<root><Photo><ImgName>" + name + "</ImgName></Photo></root>").replaceAll("(?s).*<Msg>(.*)</Msg>.*", "$1");
	}

	/** The user's row in the app's userinfo table. */
	static UserInfoTable storedUser(String uCode) {
		// Looks the row up by its ucode column. A DbException becomes an AssertionError so the
		// test fails at this point. The finally block closes the database even after a successful
		// return.
		DbUtils db = SQLTable.OpenAllUserInfoTble(RuntimeEnvironment.getApplication(), 1);
		try {
			return db.findFirst(Selector.from(UserInfoTable.class).where("ucode", "=", uCode));
		} catch (DbException e) {
			throw new AssertionError(e);
		} finally {
			db.close();
		}
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Set by each myTab call and kept so that a test can pause and resume the home screen, which
	 * makes it reload the stored avatar.
	 */
	private static ActivityController<HomeActivity> homeScreen;

	/** Logs in as Portal.logIn does, keeping the home screen's controller, and opens the tab 我的. */
	private static HomeActivity myTab(String phone) throws Exception {
		// Mirrors Portal.logIn step by step. The splash's started intent is thrown away,
		// LoginActivity is filled in and clicked, and the intent it starts builds the
		// HomeActivity.
		Robolectric.buildActivity(SplashActivity.class).setup();
		Portal.nextStarted();
		LoginActivity login = Portal.show(LoginActivity.class);
		((EditText) login.findViewById(R.id.login_edit_UserName)).setText(phone);
		((EditText) login.findViewById(R.id.login_editText_password)).setText("123456");
		login.findViewById(R.id.login_btn_login).performClick();
		homeScreen = Robolectric.buildActivity(HomeActivity.class, Portal.nextStarted()).setup();
		// Gives the home screen window focus before the tab is clicked, as a real window would.
		HomeActivity home = homeScreen.windowFocusChanged(true).get();
		home.findViewById(R.id.home_relative_my).performClick();
		return home;
	}

	/**
	 * A new BufferedImage has all-zero pixels, so this is a black square of the given size. The
	 * avatar test checks the width of 20 back on the screen.
	 */
	static byte[] jpeg(int size) throws Exception {
		ByteArrayOutputStream jpg = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
		return jpg.toByteArray();
	}

	/**
	 * Worked counts: one published topic gives imagenum 1. The first AttentionOption call (user as
	 * pCode) gives attentionnum 1. The next two (user as fCode) give fansnum 2. The assertions
	 * check these values both on screen and in the stored row.
	 */
	@Test
	public void myPageShowsCountsAndHeadAndOpensTheShop() throws Exception {
		String phone = newUser("我的", "");
		String uCode = "my" + next.get();
		publish(uCode, "第一张");
		post("AttentionOption", "pCode", uCode, "fCode", "u1", "gCode", "x");
		post("AttentionOption", "pCode", "u2", "fCode", uCode, "gCode", "x");
		post("AttentionOption", "pCode", "u1", "fCode", uCode, "gCode", "x");
		post("AvatarUpload", "uCode", uCode, "bytestr", Base64.getEncoder().encodeToString(jpeg(20)), "fileExtension", "jpg");
		HomeActivity home = myTab(phone);
		// The counts arrive asynchronously, so the test waits for the fans count and then checks
		// the others.
		Portal.waitFor(() -> "2".equals(text(home, R.id.home_my_text_fansnum)));
		assertEquals("1", text(home, R.id.home_my_text_attentionnum));
		assertEquals("1", text(home, R.id.home_my_text_imagenum));
		assertEquals("我的" + next.get(), text(home, R.id.home_my_text_nickname));
		UserInfoTable stored = storedUser(uCode);
		assertEquals("1", stored.getAttentionnum());
		assertEquals("2", stored.getFansnum());
		assertEquals("1", stored.getImagenum());
		// Waits until the avatar is stored in the database. Pausing and resuming then shows it,
		// and its width of 20 proves that the uploaded image is the one shown.
		Portal.waitFor(() -> storedUser(uCode).getHeadImage() != null);
		homeScreen.pause().resume();
		Drawable head = ((ImageView) home.findViewById(R.id.home_my_roundImageView)).getDrawable();
		assertEquals(20, ((BitmapDrawable) head).getBitmap().getWidth());

		// The shop button is the view with the id back inside the fragment in my_fragment_home,
		// not the activity's own back view.
		View shop = home.getSupportFragmentManager().findFragmentById(R.id.my_fragment_home).getView().findViewById(R.id.back);
		shop.performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(ShopActivity.class.getName(), intent.getComponent().getClassName());
		ShopActivity shopScreen = Portal.show(ShopActivity.class, intent);
		shopScreen.findViewById(R.id.back).performClick();
		assertTrue(shopScreen.isFinishing());
	}

	/**
	 * Clicks the given row of the 我的 tab and shows the MyTopicActivity that it starts; the
	 * assertion fails if another screen is started.
	 */
	private static MyTopicActivity openMyList(HomeActivity home, int row) throws Exception {
		home.findViewById(row).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(MyTopicActivity.class.getName(), intent.getComponent().getClassName());
		return Portal.show(MyTopicActivity.class, intent);
	}

	private static ListView list(MyTopicActivity a) {
		return (ListView) a.findViewById(R.id.mytibet_listview);
	}

	/**
	 * Two of the user's own topics plus one of another user's make 4 rows: the other user's topic
	 * is left out, and the list has two rows beyond the topics. Row 1 is the newest topic.
	 */
	@Test
	public void myTopicsListsOwnTopicsAndDeletesOne() throws Exception {
		String phone = newUser("话题", "");
		String uCode = "my" + next.get();
		publish(uCode, "旧的");
		String newest = publish(uCode, "新的");
		publish("u2", "别人的");
		HomeActivity home = myTab(phone);
		MyTopicActivity mine = openMyList(home, R.id.home_my_topic1);
		assertEquals(mine.getString(R.string.my_weishoot), text(mine, R.id.mytopic_textview_title));
		Portal.waitFor(() -> list(mine).getAdapter().getCount() == 4);

		ListView listView = list(mine);
		// Lays the list out at 480×4000 before rows are requested from the adapter.
		listView.layout(0, 0, 480, 4000);
		View row = listView.getAdapter().getView(1, null, listView);
		assertEquals("新的", ((TextView) row.findViewById(R.id.index_list_content)).getText().toString());
		assertEquals("删除", ((TextView) row.findViewById(R.id.index_list_jubao_deleteText)).getText().toString());
		// An own topic's row offers 删除. It opens a confirm dialog, and submitting it removes the
		// row, so the count drops from 4 to 3.
		row.findViewById(R.id.index_list_jubao_delete_layout).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("是否删除此微摄", ((TextView) confirm.findViewById(R.id.clearhistory_content)).getText().toString());
		confirm.findViewById(R.id.dialog_submit).performClick();
		Portal.waitFor(() -> list(mine).getAdapter().getCount() == 3);
		assertEquals(mine.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
		// The topic must also be gone from the server's personal topic list and from the user's
		// own MyTopicTable. Only the older topic's row is left there.
		assertFalse(post("GetOnlyTopic", "isPerson", "1", "uCode", uCode).contains(newest));
		// openUserInfo is given the user's code, so it opens that user's own database, unlike the
		// shared one read by storedUser.
		DbUtils db = SQLTable.openUserInfo(RuntimeEnvironment.getApplication(), uCode, 2);
		assertNull(db.findFirst(Selector.from(MyTopicTable.class).where("tcode", "=", newest)));
		assertEquals(1, db.findAll(MyTopicTable.class).size());
		db.close();
	}

	@Test
	public void myJournalsShowTheirTextWithoutMarkers() throws Exception {
		String phone = newUser("游记", "");
		// Each seeded journal is a type 0 topic owned by the new user. Its text is HTML escaped
		// inside the attribute.
		String t = "<topic owner=\"my" + next.get() + "\" type=\"0\" title=";
		Portal.server().seed("<mainportal>" + t + "\"表情\" text=\"&lt;p&gt;游记[微笑]正文&lt;/p&gt;\"/>"
				+ t + "\"括号\" text=\"&lt;p&gt;笑:] 看[图]&lt;/p&gt;\"/>" + t + "\"换行\" text=\"&lt;p&gt;一&lt;br&gt;二&lt;/p&gt;\"/></mainportal>");
		MyTopicActivity mine = openMyList(myTab(phone), R.id.home_my_topic1);
		// Three journals plus the two extra rows make 5.
		Portal.waitFor(() -> list(mine).getAdapter().getCount() == 5);
		ListView listView = list(mine);
		listView.layout(0, 0, 480, 4000);
		// Row 2 drops the [图] marker but keeps ":]". Row 3 drops [微笑] and the paragraph tags,
		// leaving 游记正文.
		assertEquals("笑:] 看", ((TextView) listView.getAdapter().getView(2, null, listView).findViewById(R.id.index_list_content)).getText().toString());
		assertEquals("游记正文", ((TextView) listView.getAdapter().getView(3, null, listView).findViewById(R.id.index_list_content)).getText().toString());
	}

	@Test
	public void myPhotosListsPhotoTopics() throws Exception {
		String phone = newUser("照片", "");
		publish("my" + next.get(), "一张照片");
		// The journal is seeded next to the photo topic so that the photo list can be checked to
		// leave it out.
		Portal.server().seed("<mainportal><topic owner=\"my" + next.get() + "\" type=\"0\" title=\"日记\" text=\"正文\"/></mainportal>");
		HomeActivity home = myTab(phone);
		MyTopicActivity photos = openMyList(home, R.id.home_my_photos);
		assertEquals(photos.getString(R.string.my_image), text(photos, R.id.mytopic_textview_title));
		// One photo topic plus the two extra rows make 3, so the journal is not listed.
		Portal.waitFor(() -> list(photos).getAdapter().getCount() == 3);
	}

	/** Waits for the lists' worker threads, which store the topics that the server sent after the list shows them. */
	private static void stored() throws InterruptedException {
		// The set of threads is a snapshot, so a worker started after this loop is not waited for.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().endsWith("$savaData")) {
				t.join();
			}
		}
	}

	/**
	 * The full list shows 3 topics (5 rows) and stored() lets its saving finish. The photo list
	 * then shows 3 rows at once, without waiting, from what is stored.
	 */
	@Test
	public void myPhotosRefreshAndLoadMoreOfflineKeepToPhotoTopics() throws Exception {
		String phone = newUser("相册", "");
		String uCode = "my" + next.get();
		Portal.server().seed("<mainportal><topic owner=\"" + uCode + "\" type=\"0\" title=\"旧日记\" text=\"一\"/></mainportal>");
		publish(uCode, "照片");
		Portal.server().seed("<mainportal><topic owner=\"" + uCode + "\" type=\"0\" title=\"新日记\" text=\"二\"/></mainportal>");
		HomeActivity home = myTab(phone);
		MyTopicActivity all = openMyList(home, R.id.home_my_topic1);
		Portal.waitFor(() -> list(all).getAdapter().getCount() == 5);
		stored();

		MyTopicActivity photos = openMyList(home, R.id.home_my_photos);
		ListView listView = list(photos);
		assertEquals(3, listView.getAdapter().getCount());
		// After a pull-down refresh, the header label returns to 下拉刷新 and the count stays 3, so
		// the refresh keeps to photo topics.
		CircleTest.pullDown(listView);
		TextView header = listView.getAdapter().getView(0, null, listView).findViewById(R.id.refresh_row_text);
		Portal.waitFor(() -> "下拉刷新".equals(header.getText().toString()));
		stored();
		assertEquals(3, listView.getAdapter().getCount());

		PhotoViewerTest.offline();
		// Scrolls until the last visible position is 2, the list's last row, with the network
		// offline.
		Portal.waitFor(() -> {
			listView.scrollListBy(400);
			return listView.getLastVisiblePosition() == 2;
		});
		((AbsListView.OnScrollListener) listView).onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals("暂无要加载的数据,请链接网络", ShadowToast.getTextOfLatestToast());
		assertEquals(3, listView.getAdapter().getCount());
		// Reopening the full list still shows 5 rows, so the photo list's refresh and load-more
		// left the stored full list intact.
		MyTopicActivity again = openMyList(home, R.id.home_my_topic1);
		assertEquals(5, list(again).getAdapter().getCount());
	}
}
