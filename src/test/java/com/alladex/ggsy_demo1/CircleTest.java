/*
 * Tests the circle features: the groups and friends tab, follow and unfollow from recommendations,
 * search, user pages and the attention and fan lists, and group and batch management. Each test
 * seeds its own users on the local server through fresh, sets up follows or groups with direct
 * server posts, logs in with logInAs, then drives the activities Portal shows. Results are checked
 * three ways: the list rows on screen, the logged-in user's local database read by stored, and raw
 * server replies from post. Most helpers are static and package-visible because ChatTest reuses
 * them. Views are read only once laid out, through row and Portal.waitFor, since loading runs in
 * the background.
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
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alladex.ggsy_demo1.dbtable.FriendsTable;
import com.alladex.ggsy_demo1.dbtable.GroupTable;
import com.alladex.ggsy_demo1.dbtable.SearchHistoryTable;
import com.alladex.ggsy_demo1.ui.HomeActivity;
import com.alladex.ggsy_demo1.ui.circle.AttentionsActivity;
import com.alladex.ggsy_demo1.ui.circle.BatchManageActivity;
import com.alladex.ggsy_demo1.ui.circle.FansActivity;
import com.alladex.ggsy_demo1.ui.circle.FriendRecommendActivity;
import com.alladex.ggsy_demo1.ui.circle.GroupManageActivity;
import com.alladex.ggsy_demo1.ui.circle.MoveToGroupActivity1;
import com.alladex.ggsy_demo1.ui.circle.SearchUserActivity;
import com.alladex.ggsy_demo1.ui.circle.UserDataActivity2;
import com.alladex.ggsy_demo1.ui.circle.UserinfoDetailActivity2;
import com.alladex.ggsy_demo1.uitls.SQLTable;
import com.alladex.ggsy_demo1.view.dialog.LogoDialog;
import com.gjsy.weishoot.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class CircleTest {

	/**
	 * Counter shared by every call to fresh, so each seeded user in a run gets a distinct number;
	 * it is only ever incremented.
	 */
	private static int next;

	@Before
	public void server() throws Exception {
		Portal.server();
	}

	/** Registers a user on the server (more: extra seed attributes); returns { uCode, phone, nickname }. */
	static String[] fresh(String prefix, String nick, String more) throws Exception {
		int n = ++next;
		String code = prefix + n, phone = (prefix.equals("ci") ? "1371" : "1372") + String.format("%07d", n);
		Portal.server().seed("<mainportal><user code=\"" + code + "\" UserName=\"" + phone + "\" Passwords=\"123456\" NickName=\""
				+ nick + n + "\" " + more + "/></mainportal>");
		return new String[] { code, phone, nick + n };
	}

	private static String[] fresh(String nick) throws Exception {
		return fresh("ci", nick, "");
	}

	/** from follows to, in from's default group. */
	static void follow(String[] from, String[] to) throws Exception {
		post("AttentionOption", "pCode", from[0], "fCode", to[0], "gCode", "-", "type", "1");
	}

	/**
	 * Finds a GCode element directly followed by the GName for name in the server's group list;
	 * the name is placed into the pattern unescaped, so it is matched as regex text. Returns null
	 * when no group has that name, which the group tests use to show a deletion reached the
	 * server.
	 */
	private static String groupCode(String[] owner, String name) throws Exception {
		Matcher m = Pattern.compile("<GCode>([^<]*)</GCode><GName>" + name + "</GName>").matcher(post("GetAttentionGroup", "uCode", owner[0]));
		return m.find() ? m.group(1) : null;
	}

	/**
	 * Logs in with the seeded phone and fixed password, then waits until the user info has its
	 * attention count, so later steps that read SQLTable.userinfo (such as stored) see a filled-in
	 * user.
	 */
	static HomeActivity logInAs(String[] user) throws Exception {
		HomeActivity home = Portal.logIn(user[1], "123456");
		Portal.waitFor(() -> SQLTable.userinfo.getAttentionnum() != null);
		return home;
	}

	/**
	 * Reads every row of one table from the local database of the user logged in now, so it needs
	 * logInAs first. A null from findAll becomes an empty list, database errors are rethrown
	 * unchecked, and the database is closed on every path.
	 */
	static <T> List<T> stored(Class<T> table) {
		DbUtils db = SQLTable.openUserInfo(RuntimeEnvironment.getApplication(), SQLTable.userinfo.getuCode(), 2);
		try {
			List<T> all = db.findAll(Selector.from(table));
			return all == null ? new ArrayList<T>() : all;
		} catch (DbException e) {
			throw new IllegalStateException(e);
		} finally {
			db.close();
		}
	}

	/**
	 * First stored group with that exact name, or null; the table is re-read on every call, so it
	 * reflects the latest writes.
	 */
	private static GroupTable group(String name) {
		for (GroupTable g : stored(GroupTable.class)) {
			if (name.equals(g.getGName())) {
				return g;
			}
		}
		return null;
	}

	/**
	 * First stored friend with that user code, or null, which the unfollow tests wait for.
	 */
	private static FriendsTable friend(String uCode) {
		for (FriendsTable f : stored(FriendsTable.class)) {
			if (uCode.equals(f.getUCode())) {
				return f;
			}
		}
		return null;
	}

	/** Shows the next activity the app starts, checking its class. */
	static <T extends Activity> T next(Class<T> type) throws Exception {
		Intent intent = Portal.nextStarted();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Portal.show(type, intent);
	}

	/**
	 * Data rows only: a list with 32 entries, one header and one footer gives 30.
	 */
	static int items(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Row i of a list as laid out now, or null. */
	static View at(ListView list, int i) {
		return list.getChildAt(i - list.getFirstVisiblePosition());
	}

	/** Row i of a list, once the list has laid it out. */
	static View row(ListView list, int i) throws Exception {
		Portal.waitFor(() -> at(list, i) != null);
		return at(list, i);
	}

	static void tapRow(ListView list, int i) throws Exception {
		// Passes the row's own view, position and adapter id, as a real tap would, and then gives
		// Portal.waitFor one pass so the click's follow-up can take effect.
		list.performItemClick(row(list, i), i, list.getItemIdAtPosition(i));
		Portal.waitFor(() -> true);
	}

	/**
	 * Casts to TextView, so the id must name a text view inside parent.
	 */
	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Searches the whole window, so ids inside any part of the activity's layout are found.
	 */
	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Picks the group in the "choose group" dialog that follow opens. */
	private static void chooseGroup(String name) throws Exception {
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView groups = dialog.findViewById(R.id.dialog_showgroups_listview);
		for (int i = 0; i < groups.getCount(); i++) {
			if (name.equals(((GroupTable) groups.getItemAtPosition(i)).getGName())) {
				tapRow(groups, i);
				return;
			}
		}
		throw new AssertionError("no group " + name);
	}

	/**
	 * A row counts as followed only when its button background was created from the
	 * already_attention drawable; a null row counts as not followed, so polls through at can run
	 * before layout.
	 */
	private static boolean followed(View row) {
		return row != null && shadowOf(row.findViewById(R.id.listitem_searchresult_isattention).getBackground()).getCreatedFromResId() == R.drawable.already_attention;
	}

	/**
	 * Synthesises a downward drag at x = 100: a press at y = 10, moves every 50 pixels from 60 to
	 * 1160 (23 moves), and a release at 1200, with each event time advanced by its y so the
	 * gesture reads as a slow pull.
	 */
	static void pullDown(View list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 60; y <= 1200; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, 100, 1200, 0));
	}

	/**
	 * Switches the home screen to the circle tab and returns its expandable list, in which
	 * position 2 is the "摄友" group row the tests check.
	 */
	private static ExpandableListView circleTab(HomeActivity home) throws Exception {
		home.findViewById(R.id.home_relative_circle).performClick();
		Portal.waitFor(() -> true);
		return home.findViewById(R.id.cricle_expandableList);
	}

	@Test
	public void circleTabPullsGroupsAndFriendsFromServer() throws Exception {
		String[] me = fresh("圈主"), friend = fresh("圈友");
		HomeActivity home = logInAs(me);
		ExpandableListView list = circleTab(home);
		assertEquals("摄友", ((TextView) row(list, 2).findViewById(R.id.group_name)).getText().toString());
		assertEquals("0", text(row(list, 2), R.id.group_size));

		// The follow is made on the server after login, so only the pull-down refresh can bring it
		// into the tab and the local database.
		follow(me, friend);
		pullDown(list);
		Portal.waitFor(() -> list.getChildCount() > 2 && "1".equals(text(list.getChildAt(2 - list.getFirstVisiblePosition()), R.id.group_size)));
		assertEquals(friend[0], friend(friend[0]).getUCode());
		assertEquals("摄友", friend(friend[0]).getGroupName());
		// Tapping the group row expands it, which puts its first friend at position 3.
		tapRow(list, 2);
		assertEquals(friend[2], text(row(list, 3), R.id.child_name));
	}

	@Test
	public void pullStoresGroupsAndFriendsListedAfterTheStoredOnes() throws Exception {
		// One friend is followed before login and one after, so the pull must add the new friend
		// and the new group to what login already stored.
		String[] me = fresh("圈旧"), old = fresh("老友"), added = fresh("新友");
		follow(me, old);
		HomeActivity home = logInAs(me);
		ExpandableListView list = circleTab(home);
		follow(me, added);
		post("AddGroups", "uCode", me[0], "gName", "同学");
		pullDown(list);
		Portal.waitFor(() -> at(list, 2) != null && "2".equals(text(at(list, 2), R.id.group_size)));
		assertEquals(added[2], friend(added[0]).getNickName());
		assertTrue(group("同学") != null);
		// Three groups after the pull, the new "同学" group among them.
		assertEquals(3, list.getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void friendWhoseHeadImageHostIsSilentIsListedAtOnce() throws Exception {
		// The socket listens on a free port but never accepts, so a head image request to it gets
		// no reply; the friend must still appear in the tab and in batch management within ten
		// seconds.
		try (ServerSocket silent = new ServerSocket(0)) {
			String[] me = fresh("急"), friend = fresh("ci", "慢头", "UserHead=\"http://127.0.0.1:" + silent.getLocalPort() + "/head.jpg\"");
			follow(me, friend);
			HomeActivity home = logInAs(me);
			ExpandableListView circle = circleTab(home);
			long start = System.nanoTime();
			tapRow(circle, 2);
			assertEquals(friend[2], text(row(circle, 3), R.id.child_name));
			home.findViewById(R.id.groupmanage).performClick();
			next(GroupManageActivity.class).findViewById(R.id.batchmanage).performClick();
			ListView friends = next(BatchManageActivity.class).findViewById(R.id.batchmanage_listview_friends);
			assertEquals(friend[2], text(row(friends, 0), R.id.listitem_friendselect_nickname));
			// 10_000_000_000 nanoseconds is ten seconds, measured from the first tap.
			assertTrue(System.nanoTime() - start < 10_000_000_000L);
		}
	}

	@Test
	public void recommendedUserIsFollowedIntoTheChosenGroupAndAnotherBatchDropsThem() throws Exception {
		String[] me = fresh("推荐");
		// Seeds a second user only to be a candidate for recommendation; its codes are not needed.
		fresh("被推荐");
		HomeActivity home = logInAs(me);
		circleTab(home);
		home.findViewById(R.id.cricle_btn_addNewFriends).performClick();
		FriendRecommendActivity recommend = next(FriendRecommendActivity.class);
		ListView list = recommend.findViewById(R.id.friendrecommend_listview);
		// The adapter is set only after loading, so both the adapter and a first row are awaited
		// before the row is read.
		Portal.waitFor(() -> list.getAdapter() != null && list.getCount() > 0);
		View first = row(list, 0);
		String nick = text(first, R.id.listitem_searchresult_nickname);
		assertFalse(followed(first));

		first.findViewById(R.id.listitem_searchresult_isattention).performClick();
		// Following opens a group chooser, and the user is stored in the chosen group.
		chooseGroup("摄友");
		Portal.waitFor(() -> followed(at(list, 0)));
		FriendsTable stored = null;
		// Keeps the last stored friend with the recommended nickname, or null if none matches.
		for (FriendsTable f : stored(FriendsTable.class)) {
			stored = nick.equals(f.getNickName()) ? f : stored;
		}
		assertEquals("摄友", stored.getGroupName());
		assertEquals(1, group("摄友").getCount());
		// The logged-in user's attention count reflects the single follow.
		assertEquals("1", SQLTable.userinfo.getAttentionnum());

		recommend.findViewById(R.id.friendrecommend_textview_another).performClick();
		// A new batch is awaited by its first row no longer showing as followed; no row may carry
		// the followed nickname.
		Portal.waitFor(() -> list.getCount() > 0 && !followed(at(list, 0)));
		for (int i = 0; i < list.getCount(); i++) {
			assertFalse(nick.equals(text(row(list, i), R.id.listitem_searchresult_nickname)));
		}
	}

	/**
	 * The more control becomes visible only once the user page has loaded, so the wait comes
	 * before the click that opens the popup.
	 */
	private static View more(Activity detail) throws Exception {
		Portal.waitFor(() -> detail.findViewById(R.id.userinfodetail_imageview_more).getVisibility() == View.VISIBLE);
		detail.findViewById(R.id.useinfodetail_btn_more).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return popup.getContentView();
	}

	@Test
	public void searchedUserIsFollowedFromTheirPageAndTheSearchListShowsIt() throws Exception {
		// The found user's head points at port 9 on the local machine; the stored friend later
		// keeps that URL unchanged.
		String[] me = fresh("搜者"), found = fresh("ci", "寻人", "UserHead=\"http://127.0.0.1:9/head.jpg\" Sex=\"女\"");
		HomeActivity home = logInAs(me);
		circleTab(home);
		home.findViewById(R.id.cricle_btn_addNewFriends).performClick();
		next(FriendRecommendActivity.class).findViewById(R.id.friendrecommend_editText_content).performClick();
		SearchUserActivity search = next(SearchUserActivity.class);
		EditText key = search.findViewById(R.id.searchuser_editText_content);
		TextView button = search.findViewById(R.id.searchuser_btn_cancle);
		assertEquals("取消", button.getText().toString());
		// Any text turns the cancel button into a search button; the leading space still finds the
		// user, and the history entry is stored without it.
		key.setText(" " + found[2]);
		assertEquals("搜索", button.getText().toString());
		button.performClick();
		ListView results = search.findViewById(R.id.searchuser_listview_result);
		Portal.waitFor(() -> results.getCount() == 1);
		assertEquals(found[2], text(row(results, 0), R.id.listitem_searchresult_nickname));
		assertFalse(followed(row(results, 0)));
		assertEquals(found[2], stored(SearchHistoryTable.class).get(0).getTitle());

		tapRow(results, 0);
		Intent open = Portal.nextStarted();
		UserinfoDetailActivity2 detail = Portal.show(UserinfoDetailActivity2.class, open);
		// The page label is awaited as proof that the profile, with Sex "女", has loaded.
		Portal.waitFor(() -> "她的微摄".equals(text(detail, R.id.userinfodetail_textview_weishe)));
		View popup = more(detail);
		assertEquals("加关注", text(popup, R.id.popwindow_userinfodetail_attentionoption));
		popup.findViewById(R.id.popwindow_userinfodetail_attentionoption).performClick();
		chooseGroup("摄友");
		Portal.waitFor(() -> friend(found[0]) != null);
		assertEquals(search.getString(R.string.operation_success), toast());
		assertEquals("http://127.0.0.1:9/head.jpg", friend(found[0]).getUserHeadUrl());
		assertEquals(1, group("摄友").getCount());

		detail.findViewById(R.id.back).performClick();
		assertEquals(1, shadowOf(detail).getResultCode());
		// The detail page finishes with result code 1, and handing that result to the search
		// screen makes it redraw the row as followed.
		shadowOf(search).receiveResult(open, 1, shadowOf(detail).getResultIntent());
		Portal.waitFor(() -> followed(at(results, 0)));

		key.setText("没有这个人zz");
		button.performClick();
		Portal.waitFor(() -> search.getString(R.string.nosuchuser_searched).equals(toast()));
		key.setText("");
		ListView history = search.findViewById(R.id.searchuser_listview_history);
		// The newest search is first in the history; the list holds the two searches made in this
		// test.
		assertEquals("没有这个人zz", history.getItemAtPosition(0));
		assertEquals(2, history.getCount());
		search.findViewById(R.id.searchuser_btn_cleanhistory).performClick();
		assertEquals(0, history.getCount());
		assertTrue(stored(SearchHistoryTable.class).isEmpty());
	}

	/**
	 * Types the key and clicks the search button, then waits for exactly one result; the key must
	 * match a single seeded nickname.
	 */
	private static ListView search(SearchUserActivity search, String key) throws Exception {
		((EditText) search.findViewById(R.id.searchuser_editText_content)).setText(key);
		search.findViewById(R.id.searchuser_btn_cancle).performClick();
		ListView results = search.findViewById(R.id.searchuser_listview_result);
		Portal.waitFor(() -> results.getCount() == 1);
		return results;
	}

	@Test
	public void followingOneselfFromTheSearchEndsTheLoadingWithTheFailure() throws Exception {
		String[] me = fresh("搜己");
		logInAs(me);
		SearchUserActivity search = Portal.show(SearchUserActivity.class);
		ListView results = search(search, me[2]);
		row(results, 0).findViewById(R.id.listitem_searchresult_isattention).performClick();
		chooseGroup("摄友");
		Portal.waitFor(() -> search.getString(R.string.attention_failure).equals(toast()));
		assertFalse(LogoDialog.dialog.isShowing());
		assertFalse(followed(at(results, 0)));
	}

	@Test
	public void searchedFriendIsUnfollowedFromTheirPageOutOfTheirGroup() throws Exception {
		String[] me = fresh("退关"), friend = fresh("旧友");
		follow(me, friend);
		logInAs(me);
		// The follow made before login is already stored locally, in "摄友".
		assertEquals(1, group("摄友").getCount());
		// The search row shows the existing follow before the user page is opened from it.
		ListView results = search(Portal.show(SearchUserActivity.class), friend[2]);
		Portal.waitFor(() -> followed(at(results, 0)));
		tapRow(results, 0);
		UserinfoDetailActivity2 detail = next(UserinfoDetailActivity2.class);
		View popup = more(detail);
		assertEquals("取消关注", text(popup, R.id.popwindow_userinfodetail_attentionoption));
		popup.findViewById(R.id.popwindow_userinfodetail_attentionoption).performClick();
		Portal.waitFor(() -> friend(friend[0]) == null);
		assertEquals(0, group("摄友").getCount());
	}

	@Test
	public void friendsPageShowsCountsAndProfileAndUnfollowsFromTheirGroup() throws Exception {
		// The seeded profile values are shown on the data page; the fan also follows this friend,
		// so the friend's page shows two fans and no attentions.
		String[] me = fresh("看客"), friend = fresh("ci", "摄影人", "Sex=\"女\" TrueName=\"王芳\" Birthday=\"1990-05-06\" City=\"330106\" "
				+ "Industry=\"1\" Introduction=\"爱拍照\" Tags=\"风光,人像\"");
		String[] fan = fresh("粉");
		follow(me, friend);
		follow(fan, friend);
		HomeActivity home = logInAs(me);
		ExpandableListView circle = circleTab(home);
		assertEquals("1", text(row(circle, 2), R.id.group_size));
		tapRow(circle, 2);
		tapRow(circle, 3);
		UserinfoDetailActivity2 detail = next(UserinfoDetailActivity2.class);
		Portal.waitFor(() -> "她的微摄".equals(text(detail, R.id.userinfodetail_textview_weishe)));
		assertEquals("0", text(detail, R.id.userinfodetail_text_attentionnum));
		assertEquals("2", text(detail, R.id.userinfodetail_text_fansnum));
		assertEquals("爱拍照", text(detail, R.id.useinfodetail_text_signature));
		detail.findViewById(R.id.userinfodetail_layout_fans).performClick();
		assertEquals("她的粉丝", text(next(FansActivity.class), R.id.fans_text_title));
		detail.findViewById(R.id.userinfodetail_layout_attentions).performClick();
		assertEquals("她的关注", text(next(AttentionsActivity.class), R.id.attentions_text_title));

		detail.findViewById(R.id.useinfodetail_personalinfo).performClick();
		UserDataActivity2 data = next(UserDataActivity2.class);
		Portal.waitFor(() -> "风光,人像".equals(text(data, R.id.userinfo_data_style)));
		assertEquals(friend[2], text(data, R.id.userinfo_data_nickname));
		assertEquals("王芳", text(data, R.id.userinfo_data_truename));
		assertEquals("女", text(data, R.id.userinfo_data_sex));
		assertEquals("浙江省 杭州市 西湖区", text(data, R.id.userinfo_data_city));
		assertEquals("摄影师", text(data, R.id.userinfo_data_industry));

		View popup = more(detail);
		assertEquals("取消关注", text(popup, R.id.popwindow_userinfodetail_attentionoption));
		popup.findViewById(R.id.popwindow_userinfodetail_attentionoption).performClick();
		Portal.waitFor(() -> friend(friend[0]) == null);
		assertEquals(0, group("摄友").getCount());
		// Status 0 from the server confirms the unfollow reached it, not only the local tables.
		assertTrue(post("IsAttentionTwo", "pCode", me[0], "fCode", friend[0]).contains("<Status>0</Status>"));
		detail.finish();
		// Pausing and resuming the home activity makes the circle tab reload, after which the
		// group row shows 0 friends.
		Instrumentation system = new Instrumentation();
		system.callActivityOnPause(home);
		system.callActivityOnResume(home);
		Portal.waitFor(() -> at(circle, 2) != null && "0".equals(text(at(circle, 2), R.id.group_size)));
	}

	@Test
	public void pageOfAnUnknownUserEndsItsLoadingAndOneWithoutACodeIgnoresTaps() throws Exception {
		HomeActivity home = logInAs(fresh("访客"));
		UserinfoDetailActivity2 gone = Portal.show(UserinfoDetailActivity2.class,
				new Intent(home, UserinfoDetailActivity2.class).putExtra("uCode", "ci-gone").putExtra("nickName", "已注销"));
		Portal.waitFor(() -> gone.findViewById(R.id.userinfodetail_imageview_more).getVisibility() == View.VISIBLE);
		gone.findViewById(R.id.useinfodetail_personalinfo).performClick();
		UserDataActivity2 data = next(UserDataActivity2.class);
		Portal.waitFor(() -> !LogoDialog.dialog.isShowing());
		assertEquals(data.getString(R.string.getuserinfo_failure), toast());
		// The data page falls back to the nickname passed in the intent when loading fails.
		assertEquals("已注销", text(data, R.id.userinfo_data_nickname));

		// Without a uCode extra, taps on the personal info, the photos and one more entry start no
		// activity.
		UserinfoDetailActivity2 none = Portal.show(UserinfoDetailActivity2.class, new Intent(home, UserinfoDetailActivity2.class));
		for (int id : new int[] { R.id.useinfodetail_personalinfo, R.id.useinfodetail_tibet, R.id.userinfodetail_layout_photos }) {
			none.findViewById(id).performClick();
		}
		assertNull(shadowOf(none).getNextStartedActivity());
	}

	@Test
	public void attentionsAndFansListsFollowBackAndUnfollow() throws Exception {
		String[] me = fresh("我"), idol = fresh("偶像"), fan = fresh("粉丝"), lonely = fresh("独");
		follow(me, idol);
		follow(fan, me);
		HomeActivity home = logInAs(me);
		home.findViewById(R.id.home_my_attentions).performClick();
		AttentionsActivity attentions = next(AttentionsActivity.class);
		assertEquals("我的关注", text(attentions, R.id.attentions_text_title));
		ListView list = attentions.findViewById(R.id.attentions_listview);
		// Waits for one data row that shows as followed; tapping its button unfollows at once,
		// without a group chooser.
		Portal.waitFor(() -> items(list) == 1 && followed(at(list, 0)));
		assertEquals(idol[2], text(row(list, 0), R.id.listitem_searchresult_nickname));
		row(list, 0).findViewById(R.id.listitem_searchresult_isattention).performClick();
		Portal.waitFor(() -> !followed(at(list, 0)));
		assertNull(friend(idol[0]));
		assertEquals(0, group("摄友").getCount());

		home.findViewById(R.id.home_my_fans).performClick();
		FansActivity fans = next(FansActivity.class);
		assertEquals("我的粉丝", text(fans, R.id.fans_text_title));
		ListView fanList = fans.findViewById(R.id.fans_listview);
		Portal.waitFor(() -> items(fanList) == 1);
		assertEquals(fan[2], text(row(fanList, 0), R.id.listitem_searchresult_nickname));
		assertFalse(followed(row(fanList, 0)));
		// Following back a fan opens the group chooser, as a first follow does.
		row(fanList, 0).findViewById(R.id.listitem_searchresult_isattention).performClick();
		chooseGroup("摄友");
		Portal.waitFor(() -> followed(at(fanList, 0)));
		assertEquals(fan[0], friend(fan[0]).getUCode());
		// Checks the server's status after the follow back; only the reply text is compared.
		assertTrue(post("IsAttentionTwo", "pCode", me[0], "fCode", fan[0]).contains("<Status>5</Status>"));

		AttentionsActivity none = Portal.show(AttentionsActivity.class,
				new Intent(home, AttentionsActivity.class).putExtra("uCode", lonely[0]));
		Portal.waitFor(() -> none.findViewById(R.id.attentions_text_noattentions).getVisibility() == View.VISIBLE);
		assertEquals("他的关注", text(none, R.id.attentions_text_title));
		assertEquals("他的粉丝", text(Portal.show(FansActivity.class, new Intent(home, FansActivity.class).putExtra("uCode", lonely[0])
				.putExtra("sex", "男")), R.id.fans_text_title));
	}

	@Test
	public void attentionsListLoadsThirtyAPage() throws Exception {
		String[] me = fresh("多");
		// 31 follows, one more than the first page holds, so the last one only arrives with a
		// second page.
		for (int i = 0; i < 31; i++) {
			follow(me, fresh("星"));
		}
		HomeActivity home = logInAs(me);
		home.findViewById(R.id.home_my_attentions).performClick();
		AttentionsActivity attentions = next(AttentionsActivity.class);
		ListView list = attentions.findViewById(R.id.attentions_listview);
		Portal.waitFor(() -> items(list) == 30);
		// Scrolls 400 pixels per pass until the last position is on screen.
		Portal.waitFor(() -> {
			list.scrollListBy(400);
			return list.getLastVisiblePosition() == list.getCount() - 1;
		});
		((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Portal.waitFor(() -> items(list) == 31);
	}

	@Test
	public void groupsAreAddedAndDeletedWithTheCodesChecks() throws Exception {
		String[] me = fresh("分组"), friend = fresh("组员");
		follow(me, friend);
		post("AddGroups", "uCode", me[0], "gName", "同学");
		// The friend is moved into "同学" on the server, so that group holds a friend and refuses
		// deletion later.
		post("MoveUserToGroup", "uCode", me[0], "gCode", groupCode(me, "同学"), "List", friend[0]);
		HomeActivity home = logInAs(me);
		circleTab(home);
		home.findViewById(R.id.groupmanage).performClick();
		GroupManageActivity manage = next(GroupManageActivity.class);
		ListView list = manage.findViewById(R.id.groupmanage_listview);
		// Two groups: the default "摄友" and "同学".
		Portal.waitFor(() -> list.getAdapter() != null && list.getCount() == 2);

		manage.findViewById(R.id.groupmanage_relative_addgroup).performClick();
		Dialog add = ShadowDialog.getLatestDialog();
		View submit = add.findViewById(R.id.dialog_editgroup_submit);
		// Submit stays disabled until the name box has text.
		assertFalse(submit.isEnabled());
		((EditText) add.findViewById(R.id.dialog_groupedit_edittext)).setText("摄友");
		assertTrue(submit.isEnabled());
		// Submitting "摄友" adds a group shown as "摄友1" and stores it locally.
		submit.performClick();
		Portal.waitFor(() -> list.getCount() == 3);
		assertEquals("摄友1", text(row(list, 2), R.id.listitem_groupmanage_groupname));
		assertEquals(manage.getString(R.string.addgroup_success), toast());
		assertTrue(group("摄友1") != null);

		manage.findViewById(R.id.groupmanage_relative_addgroup).performClick();
		add = ShadowDialog.getLatestDialog();
		((EditText) add.findViewById(R.id.dialog_groupedit_edittext)).setText("同学");
		add.findViewById(R.id.dialog_editgroup_submit).performClick();
		assertEquals(manage.getString(R.string.groupname_exist), toast());

		// The default group is refused, "同学" is refused because it holds a friend, and only the
		// empty "摄友1" is deleted, locally and on the server.
		deleteRow(list, "摄友");
		assertEquals(manage.getString(R.string.default_group_noDelete), toast());
		deleteRow(list, "同学");
		Portal.waitFor(() -> manage.getString(R.string.group_have_friends_please_remove_or_delete).equals(toast()));
		deleteRow(list, "摄友1");
		Portal.waitFor(() -> list.getCount() == 2);
		assertEquals(manage.getString(R.string.groupname_is_delete), toast());
		assertNull(group("摄友1"));
		assertNull(groupCode(me, "摄友1"));
	}

	@Test
	public void groupManageStoresAGroupAddedElsewhere() throws Exception {
		String[] me = fresh("别处");
		HomeActivity home = logInAs(me);
		post("AddGroups", "uCode", me[0], "gName", "家人");
		circleTab(home);
		home.findViewById(R.id.groupmanage).performClick();
		ListView list = next(GroupManageActivity.class).findViewById(R.id.groupmanage_listview);
		Portal.waitFor(() -> list.getAdapter() != null && list.getCount() == 2);
		assertTrue(group("家人") != null);
	}

	/**
	 * Scans rows by their group name text, waiting for each to be laid out, then confirms the
	 * delete dialog; a missing name fails with an AssertionError.
	 */
	private static void deleteRow(ListView list, String name) throws Exception {
		for (int i = 0; i < list.getCount(); i++) {
			View row = row(list, i);
			if (name.equals(text(row, R.id.listitem_groupmanage_groupname))) {
				row.findViewById(R.id.listitem_groupmanage_deletebutton).performClick();
				ShadowDialog.getLatestDialog().findViewById(R.id.dialog_deletegroup_submit).performClick();
				Portal.waitFor(() -> true);
				return;
			}
		}
		throw new AssertionError("no row " + name);
	}

	@Test
	public void batchManageMovesTickedFriendsToAnotherGroup() throws Exception {
		String[] me = fresh("批量"), one = fresh("甲"), two = fresh("乙");
		follow(me, one);
		follow(me, two);
		post("AddGroups", "uCode", me[0], "gName", "老同学");
		HomeActivity home = logInAs(me);
		circleTab(home);
		home.findViewById(R.id.groupmanage).performClick();
		next(GroupManageActivity.class).findViewById(R.id.batchmanage).performClick();
		BatchManageActivity batch = next(BatchManageActivity.class);
		ListView friends = batch.findViewById(R.id.batchmanage_listview_friends);
		Portal.waitFor(() -> friends.getCount() == 2);
		assertEquals("摄友", text(batch, R.id.batchmanage_textview_currentgroup));

		batch.findViewById(R.id.batchmanage_textview_movetogroup).performClick();
		// Moving with nothing ticked only toasts and starts no screen.
		assertEquals("没有选中任何好友", toast());
		batch.findViewById(R.id.batchmanage_textview_selectall).performClick();
		Portal.waitFor(() -> "取消全选".equals(text(batch, R.id.batchmanage_textview_selectall)));
		batch.findViewById(R.id.batchmanage_textview_movetogroup).performClick();
		Intent move = Portal.nextStarted();
		// The ticked codes are passed as one comma-joined string, in list order.
		assertEquals(one[0] + "," + two[0], move.getStringExtra("uCode"));
		MoveToGroupActivity1 moving = Portal.show(MoveToGroupActivity1.class, move);
		ListView groups = moving.findViewById(R.id.movetogroup_grouplist);
		// Row 0 is the current group and is marked as such; tapping it leaves the screen open, and
		// only another group finishes it.
		assertEquals(View.VISIBLE, row(groups, 0).findViewById(R.id.listitem_movetogroup_ishere).getVisibility());
		tapRow(groups, 0);
		assertFalse(moving.isFinishing());
		tapRow(groups, 1);
		Portal.waitFor(moving::isFinishing);
		assertEquals(batch.getString(R.string.movegroup_success), toast());
		String classmates = groupCode(me, "老同学");
		assertEquals(classmates, friend(one[0]).getGroupCode());
		assertEquals(classmates, friend(two[0]).getGroupCode());
		assertEquals(2, group("老同学").getCount());
		assertEquals(0, group("摄友").getCount());
		String server = post("GetUserUserInfoByGCode", "gCode", classmates);
		// Both friends must be in the new group on the server as well as locally; the reply is the
		// failure message.
		assertTrue(server, server.contains(one[0]) && server.contains(two[0]));
	}

	@Test
	public void batchManageKeepsTheTicksWhenHeadImagesArrive() throws Exception {
		// The head server holds each request until the latch opens, so the images arrive only
		// after the first row is ticked.
		CountDownLatch release = new CountDownLatch(1);
		HttpServer heads = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		heads.createContext("/", ex -> {
			try {
				release.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			byte[] png = Base64.getDecoder().decode(AccountTest.PNG);
			ex.sendResponseHeaders(200, png.length);
			ex.getResponseBody().write(png);
			ex.close();
		});
		heads.start();
		try {
			String head = "UserHead=\"http://127.0.0.1:" + heads.getAddress().getPort() + "/";
			String[] me = fresh("勾选"), one = fresh("ci", "丙", head + "1.png\""), two = fresh("ci", "丁", head + "2.png\"");
			follow(me, one);
			follow(me, two);
			HomeActivity home = logInAs(me);
			circleTab(home);
			home.findViewById(R.id.groupmanage).performClick();
			next(GroupManageActivity.class).findViewById(R.id.batchmanage).performClick();
			BatchManageActivity batch = next(BatchManageActivity.class);
			ListView friends = batch.findViewById(R.id.batchmanage_listview_friends);
			Portal.waitFor(() -> friends.getCount() == 2);
			// Waits for both rows to be laid out before the tick, so the later image updates hit
			// rows that already exist.
			row(friends, 1);
			row(friends, 0).findViewById(R.id.listitem_friendselect_isselect).performClick();
			release.countDown();
			// Waits until row 1 shows a bitmap head of width 1, then checks the move still carries
			// only the first friend's code, so the tick survived the image arriving.
			Portal.waitFor(() -> ((BitmapDrawable) ((ImageView) at(friends, 1).findViewById(R.id.listitem_friendselect_userhead)).getDrawable())
					.getBitmap().getWidth() == 1);
			batch.findViewById(R.id.batchmanage_textview_movetogroup).performClick();
			assertEquals(one[0], Portal.nextStarted().getStringExtra("uCode"));
		} finally {
			// Opens the latch even on failure so no held request keeps its handler waiting, then
			// stops the server without delay.
			release.countDown();
			heads.stop(0);
		}
	}
}
