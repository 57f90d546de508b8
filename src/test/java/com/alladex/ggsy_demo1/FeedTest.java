/*
 * Drives the app's topic feed under Robolectric against a server that each test fills through the
 * same endpoints the app posts to. Static helpers make users, photo topics and comments, then log
 * in and act on feed rows and detail screens with real clicks and touch events. Most tests check
 * up to three places: the text on screen, the server's counts read back by good, and the per-user
 * topic cache read by cached. Helpers idle the main looper after scrolling or returning from a
 * child screen, so queued UI work lands before any assertion.
 */
package com.alladex.ggsy_demo1;

import static com.alladex.ggsy_demo1.Portal.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alladex.ggsy_demo1.dbtable.TopicTable;
import com.alladex.ggsy_demo1.ui.HomeActivity;
import com.alladex.ggsy_demo1.ui.index.FriendTopicActivity;
import com.alladex.ggsy_demo1.ui.index.ReplyCommentActivity;
import com.alladex.ggsy_demo1.ui.index.SearchTopicActivity;
import com.alladex.ggsy_demo1.ui.index.SendCommentActivity;
import com.alladex.ggsy_demo1.ui.index.TibetDetailActivity3;
import com.alladex.ggsy_demo1.ui.index.TopicDetail_JournalActivity;
import com.alladex.ggsy_demo1.ui.index.TopicDetail_TopicActivity;
import com.alladex.ggsy_demo1.ui.my.MyTopicActivity;
import com.alladex.ggsy_demo1.uitls.SQLTable;
import com.gjsy.weishoot.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/** The topic feed (微摄) and what its rows do: refresh, load more, like, comment, delete. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

	/**
	 * Counts the users made in this run; appending it to each code keeps two codes apart even when
	 * their nanoTime remainders match.
	 */
	private static int users;

	/**
	 * Runs before each test, touching Portal.server(), the same accessor the helpers seed through.
	 */
	@Before
	public void server() throws Exception {
		Portal.server();
	}

	// ---- data made on the server through its own endpoints ----

	static String field(String xml, String name) {
		// Returns the text of the first <name>…</name> element, or null when there is none; [^<]*
		// means content holding a tag never matches. For example, field("<r><Msg>t7</Msg></r>",
		// "Msg") gives "t7".
		Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
		return m.find() ? m.group(1) : null;
	}

	/** A new user of its own (code, phone 139..., password 123456) with the given nickname; returns the code. */
	static String user(String nick) throws Exception {
		// Example: a nanoTime ending in 4321987 gives a remainder of 321987, and for the third
		// user the code is "fd3219873".
		String code = "fd" + (System.nanoTime() % 1000000) + (++users);
		// Eight zero-padded digits from the code's hash, e.g. hash -1234 gives "13900001234"; this
		// must stay the same formula as phone(), which logins use to find the number again.
		String phone = "139" + String.format("%08d", Math.abs(code.hashCode()) % 100000000);
		// The nickname goes into an XML attribute as given, so callers pass nicknames without
		// quotes or angle brackets.
		Portal.server().seed("<mainportal><user code=\"" + code + "\" UserName=\"" + phone + "\" Passwords=\"123456\" NickName=\""
				+ nick + "\"/></mainportal>");
		// Only the code is returned; tests derive the login phone from it with phone().
		return code;
	}

	static String phone(String code) {
		// Recomputes the number user() seeded, so a test keeps just the user code.
		return "139" + String.format("%08d", Math.abs(code.hashCode()) % 100000000);
	}

	/** Posts a photo topic as SendTibetActivity does: FileUploadImage for each photo, then AddPhoto; returns its code. */
	static String photoTopic(String owner, String title, int photos) throws Exception {
		// One blank 40x30 JPEG is encoded once and its bytes are reused for every photo of the
		// topic.
		BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream jpg = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", jpg);
		StringBuilder xml = new StringBuilder("<root><item>");
		for (int i = 0; i < photos; i++) {
			// Each upload returns the file name the server assigned in ImgName; the names are
			// collected in upload order into the xmlPhoto list, all under the same ACode.
			String name = field(post("FileUploadImage", "bytestr", Base64.getEncoder().encodeToString(jpg.toByteArray()),
					"uCode", owner, "fileExtension", "jpg"), "ImgName");
			xml.append("<Photo><ACode>默认相册</ACode><ImgName>").append(name).append("</ImgName></Photo>");
		}
		// The new topic's code comes back in Msg. With photos 0 the item list is empty.
		return field(post("AddPhoto", "xmlTopic", "<Topic><UCode>" + owner + "</UCode><Title>" + title
				+ "</Title><Mark>风光,人像</Mark></Topic>", "xmlPhoto", xml + "</item></root>"), "Msg");
	}

	static void comment(String topic, String user, String parent, String text) throws Exception {
		// A null parent makes a top-level comment, while a non-null one adds PCode so it becomes a
		// reply to that comment. The text sits inside <p> unescaped, so callers pass text that is
		// already XML-escaped, as the detail test does with &amp;.
		post("AddComment", "comXml", "<Comment>" + (parent == null ? "" : "<PCode>" + parent + "</PCode>") + "<FCode>" + topic
				+ "</FCode><CType>2</CType><ImgCode>0</ImgCode><UCode>" + user + "</UCode><Contents><p>" + text + "</p></Contents></Comment>");
	}

	// ---- the app, as a user runs it ----

	static void settle() throws InterruptedException {
		// A fixed 1.5 second wall-clock pause, written as a waitFor condition, so that background
		// loads and image work started before it can finish.
		long end = System.currentTimeMillis() + 1500;
		Portal.waitFor(() -> System.currentTimeMillis() > end);
	}

	/** Logs in as the user and opens the 微摄 tab; returns its list once the rows have come. */
	static ListView feed(HomeActivity home, int rows) throws Exception {
		// Tapping the home tab shows the feed. The adapter holds two entries besides the topics,
		// so rows counts topics only: with twelve topics on the server and a first page of ten,
		// callers pass 10.
		home.findViewById(R.id.home_relative_home).performClick();
		ListView list = (ListView) home.findViewById(R.id.home_index_listView);
		Portal.waitFor(() -> list.getAdapter().getCount() - 2 == rows);
		settle();
		return list;
	}

	/** The shown view of topic row i (list row i + 1, after the pull header), scrolled to. */
	static View row(ListView list, int i) {
		// Position i + 1 skips the pull header. Idling runs posted work, and the explicit measure
		// and layout at the current size make the ListView build children for the new position
		// before one is read.
		list.setSelection(i + 1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		// Child indexes count from the first visible position, so the adapter position is shifted
		// by it.
		return list.getChildAt(i + 1 - list.getFirstVisiblePosition());
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** A finger drag on the view, slow enough that it ends without a fling. */
	static void drag(View v, float fromY, float toY) {
		// All events share the down time t. Ten moves 20 ms apart cover the distance, then a last
		// move at the end point 1000 ms in leaves almost no velocity, so the up at t + 1010 starts
		// no fling. From 790 to 10 each step is 78 pixels.
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, toY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1010, MotionEvent.ACTION_UP, x, toY, 0));
	}

	/** Scrolls up by finger until the list rests on its end, where it loads more, and waits for the rows. */
	static void scrollToEnd(ListView list, int rows) throws Exception {
		// Stops once the expected rows are there or the list already shows its last entry; each
		// drag runs from near the bottom to near the top.
		while (list.getAdapter().getCount() - 2 != rows && list.getLastVisiblePosition() < list.getCount() - 1) {
			drag(list, list.getHeight() - 10, 10);
			settle();
		}
		Portal.waitFor(() -> list.getAdapter().getCount() - 2 == rows);
	}

	/** Hands a finished screen's result back to the screen that started it, which then resumes, as the system does. */
	static void returnTo(Activity parent, Activity child) {
		// Passes the child's start intent, result code and result intent to the parent's
		// onActivityResult, then resumes the parent and idles so its refresh runs before the
		// caller asserts.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		new Instrumentation().callActivityOnResume(parent);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void feedShowsRowsRefreshesAndLoadsMore() throws Exception {
		// Twelve topics are made oldest first, so the feed lists "十张" with ten photos on top, then
		// 第11 down to 第1.
		String me = user("阿摄");
		for (int i = 1; i <= 11; i++) {
			photoTopic(me, "第" + i + "张", 1);
		}
		photoTopic(me, "十张", 10);
		HomeActivity home = Portal.logIn(phone(me), "123456");
		// Only the first page of ten arrives at first.
		ListView list = feed(home, 10);

		View first = row(list, 0);
		assertEquals("阿摄", text(first, R.id.index_list_userName));
		assertEquals("十张", text(first, R.id.index_list_content));
		assertEquals("来自Android客户端", text(first, R.id.index_list_cfrom));
		assertEquals("0", text(first, R.id.index_list_zanText));
		assertEquals("0", text(first, R.id.index_list_commentText));
		assertEquals("删除", text(first, R.id.index_list_jubao_deleteText));
		// The row reports all ten photos while its grid holds nine.
		assertEquals("(共10张)", text(first, R.id.index_list_textmore));
		assertEquals(9, ((GridView) first.findViewById(R.id.index_list_contentImage)).getAdapter().getCount());
		// Newest first: row 9 of the first page is 第3, which leaves 第2 and 第1 for the next page.
		assertEquals("第3张", text(row(list, 9), R.id.index_list_content));

		// Loading more adds those two, giving twelve rows with 第1 last.
		scrollToEnd(list, 12);
		assertEquals("第1张", text(row(list, 11), R.id.index_list_content));


		// A thirteenth topic appears only after a refresh.
		photoTopic(me, "最新", 1);
		list.setSelection(0);
		settle();
		// A drag downward from the top is the pull to refresh; it replaces the twelve rows with a
		// fresh first page of ten, now headed by "最新".
		drag(list, 5, list.getHeight() - 5);
		Portal.waitFor(() -> list.getAdapter().getCount() - 2 == 10);
		assertEquals("最新", text(row(list, 0), R.id.index_list_content));

		scrollToEnd(list, 13);
		// After all thirteen are shown, it drags at most ten more times until the no-more-data
		// toast appears; the count must stay at thirteen.
		for (int i = 0; i < 10 && !home.getString(R.string.no_more_data).equals(ShadowToast.getTextOfLatestToast()); i++) {
			drag(list, list.getHeight() - 10, 10);
			settle();
		}
		assertEquals(home.getString(R.string.no_more_data), ShadowToast.getTextOfLatestToast());
		assertEquals(13, list.getAdapter().getCount() - 2);
	}

	/**
	 * Reads the user's own topics (isPerson 1, page 1) and joins Com, Good and IsGood with '/',
	 * e.g. "1/0/0" means one comment, no likes, not liked by this user. It returns "gone" when the
	 * topic is not on that page. The lazy .*? takes the first such group after the matching TCode.
	 */
	static String good(String me, String topic) throws Exception {
		String xml = post("GetOnlyTopic", "pageIndex", "1", "gCode", "", "isPerson", "1", "uCode", me, "currentUCode", me, "datetime", "");
		Matcher m = Pattern.compile("<TCode>" + topic + "</TCode>.*?<Com>(\\d+)</Com><Good>(\\d+)</Good><IsGood>(\\d)</IsGood>").matcher(xml);
		return m.find() ? m.group(1) + "/" + m.group(2) + "/" + m.group(3) : "gone";
	}

	/**
	 * Opens the user's local cache database with SQLTable.openUserInfo(…, me, 2) and returns its
	 * first TopicTable row, or null once it is empty; the database is closed before returning.
	 */
	static TopicTable cached(String me) throws Exception {
		DbUtils db = SQLTable.openUserInfo(RuntimeEnvironment.getApplication(), me, 2);
		TopicTable t = db.findFirst(Selector.from(TopicTable.class));
		db.close();
		return t;
	}

	@Test
	public void rowLikesCommentsAndDeletesOwnTopic() throws Exception {
		String me = user("赞友");
		String topic = photoTopic(me, "赞我", 1);
		HomeActivity home = Portal.logIn(phone(me), "123456");
		ListView list = feed(home, 1);

		// The like count changes as soon as the row is tapped, which is checked with no wait. The
		// server and the cache are only awaited afterwards, both in one condition.
		row(list, 0).findViewById(R.id.index_list_praise_layout).performClick();
		assertEquals("1", text(row(list, 0), R.id.index_list_zanText));
		Portal.waitFor(() -> call0(() -> good(me, topic)).equals("0/1/1") && call0(() -> cached(me).isPraise()));
		// A second tap takes the like back, and server and cache must both return to unliked.
		row(list, 0).findViewById(R.id.index_list_praise_layout).performClick();
		assertEquals("0", text(row(list, 0), R.id.index_list_zanText));
		Portal.waitFor(() -> call0(() -> good(me, topic)).equals("0/0/0") && !call0(() -> cached(me).isPraise()));

		// On a row with no comments, the comment icon starts SendCommentActivity with the topic
		// code in "tcode".
		row(list, 0).findViewById(R.id.index_list_comment_layout).performClick();
		Intent start = Portal.nextStarted();
		assertEquals(topic, start.getStringExtra("tcode"));
		SendCommentActivity send = Portal.show(SendCommentActivity.class, start);
		EditText edit = (EditText) send.findViewById(R.id.sendcomment_edittext_commentsedit);
		// An empty submit shows a toast only. Text with '<' is refused with the message that lists
		// the forbidden characters.
		send.findViewById(R.id.sendcomment_btn_submit).performClick();
		assertEquals(send.getString(R.string.comments_isnot_empty), ShadowToast.getTextOfLatestToast());
		edit.setText("a<b");
		send.findViewById(R.id.sendcomment_btn_submit).performClick();
		assertEquals("评论内容不可包含  & < > ' 符号", ShadowToast.getTextOfLatestToast());
		edit.setText("");
		// Opening the smiley panel builds pager pages whose child order need not be page order, so
		// the page whose indicator reads "1/6" is searched for, with child 0 as the fallback.
		send.findViewById(R.id.sendcomment_btn_insertsimleys).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ViewGroup pager = (ViewGroup) send.findViewById(R.id.sendcomments_viewpager);
		View page = pager.getChildAt(0);
		for (int i = 0; i < pager.getChildCount(); i++) {
			page = "1/6".equals(text(pager.getChildAt(i), R.id.sendcomment_textview_currentpage)) ? pager.getChildAt(i) : page;
		}
		GridView emotions = (GridView) page.findViewById(R.id.sendcomment_viewpager1_gridview);
		assertEquals(21, emotions.getAdapter().getCount());
		// Tapping the first of the 21 cells inserts the first entry of emotion_list into the edit
		// box.
		emotions.performItemClick(null, 0, 0);
		String emotion = send.getResources().getStringArray(R.array.emotion_list)[0];
		assertEquals(emotion, edit.getText().toString());
		edit.append("好片");
		send.findViewById(R.id.sendcomment_btn_submit).performClick();
		Portal.waitFor(send::isFinishing);
		assertEquals(send.getString(R.string.comments_success), ShadowToast.getTextOfLatestToast());
		// Only after the result is handed back does the row show one comment; the server and the
		// cache must agree.
		returnTo(home, send);
		assertEquals("1", text(row(list, 0), R.id.index_list_commentText));
		assertEquals("1/0/0", good(me, topic));
		assertEquals("1", cached(me).getCommentNumber());

		// Deleting one's own topic asks for confirmation, then empties the list, removes the topic
		// from the server page and clears the cache.
		row(list, 0).findViewById(R.id.index_list_jubao_delete_layout).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("是否删除此微摄", ((TextView) confirm.findViewById(R.id.clearhistory_content)).getText().toString());
		confirm.findViewById(R.id.dialog_submit).performClick();
		Portal.waitFor(() -> home.getString(R.string.delete_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, list.getAdapter().getCount() - 2);
		assertEquals("gone", good(me, topic));
		assertEquals(null, cached(me));
	}

	/**
	 * A supplier that may throw checked exceptions, so that server reads can run inside waitFor
	 * lambdas through call0.
	 */
	interface Call<T> {
		T get() throws Exception;
	}

	static <T> T call0(Call<T> c) {
		// A failing read is rethrown unchecked, which makes it fail the test instead of being
		// swallowed.
		try {
			return c.get();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Unlike feed, the expected count is compared with the adapter count directly, with no header
	 * offset.
	 */
	static ListView comments(Activity detail, int id, int count) throws Exception {
		ListView l = (ListView) detail.findViewById(id);
		Portal.waitFor(() -> l.getAdapter().getCount() == count);
		return l;
	}

	static View comment(ListView l, String content) {
		// Each row is built fresh by getView with no recycled view, so comments that are off
		// screen are found too. A miss fails with every content seen, separated by '|'.
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			View v = l.getAdapter().getView(i, null, l);
			if (text(v, R.id.listitem_commentdetail_content).equals(content)) {
				return v;
			}
			shown.append(text(v, R.id.listitem_commentdetail_content)).append('|');
		}
		throw new AssertionError("no comment " + content + " in " + shown);
	}

	@Test
	public void photoTopicDetailShowsCommentChainRepliesAndDeletesOwnComment() throws Exception {
		// "小友" comments first, and the owner then replies to that comment by its CCode, which
		// GetComment returns first.
		String me = user("主人"), other = user("小友");
		String topic = photoTopic(me, "细节", 2);
		comment(topic, other, null, "拍得好");
		String first = field(post("GetComment", "code", topic), "CCode");
		comment(topic, me, first, "谢谢");
		HomeActivity home = Portal.logIn(phone(me), "123456");
		ListView list = feed(home, 1);
		assertEquals("2", text(row(list, 0), R.id.index_list_commentText));

		// Position 1 is the first topic after the pull header; clicking the row body opens the
		// photo detail.
		list.performItemClick(row(list, 0), 1, 1);
		TibetDetailActivity3 detail = Portal.show(TibetDetailActivity3.class, Portal.nextStarted());
		assertEquals("主人", text(detail.getWindow().getDecorView(), R.id.tibetdetail_layout2_userName));
		assertEquals("细节", text(detail.getWindow().getDecorView(), R.id.tibetdetail_layout2_content));
		assertEquals(2, ((GridView) detail.findViewById(R.id.tibetdetail_layout2_gridview)).getAdapter().getCount());
		ListView c = comments(detail, R.id.tibetdetail_layout2_listview, 2);
		// The owner's reply shows the reply prefix with the name it answers, and its action reads
		// 删除 because the viewer wrote it.
		assertEquals("删除", text(comment(c, "回复 小友: 谢谢"), R.id.listitem_commentdetail_replyordelete));
		View theirs = comment(c, "拍得好");
		assertEquals("小友", text(theirs, R.id.listitem_commentdetail_name));

		// On someone else's comment the same action starts ReplyCommentActivity with that
		// comment's CCode.
		theirs.findViewById(R.id.listitem_commentdetail_replyordelete).performClick();
		Intent start = Portal.nextStarted();
		assertEquals(first, start.getStringExtra("CCode"));
		ReplyCommentActivity reply = Portal.show(ReplyCommentActivity.class, start);
		((EditText) reply.findViewById(R.id.replycomment_edittext_commentsedit)).setText("再谢");
		reply.findViewById(R.id.replycomment_btn_submit).performClick();
		Portal.waitFor(reply::isFinishing);
		// After the result is returned, the detail reloads to three comments, and its bottom count
		// follows.
		returnTo(detail, reply);
		comments(detail, R.id.tibetdetail_layout2_listview, 3);
		comment(c, "回复 小友: 再谢");
		assertEquals("3", text(detail.getWindow().getDecorView(), R.id.tibetdetail_layout2_bottom_commentnumber));

		// Deleting the owner's first reply through the dialog brings the list, the bottom count
		// and the server back to two.
		comment(c, "回复 小友: 谢谢").findViewById(R.id.listitem_commentdetail_replyordelete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_deletecomment_submit).performClick();
		comments(detail, R.id.tibetdetail_layout2_listview, 2);
		assertEquals("2", text(detail.getWindow().getDecorView(), R.id.tibetdetail_layout2_bottom_commentnumber));
		assertEquals("2/0/0", good(me, topic));

		// Going back hands the detail's result to home; the row keeps showing two.
		detail.findViewById(R.id.back).performClick();
		returnTo(home, detail);
		assertEquals("2", text(row(list, 0), R.id.index_list_commentText));
	}

	@Test
	public void aRecycledCommentRowShowsNoHeadOfAnotherAuthor() throws Exception {
		// Only the first user gets an avatar, so a head image appearing on the second user's row
		// can only be left over from the first.
		String me = user("有头像"), other = user("无头像");
		ByteArrayOutputStream jpg = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
		post("AvatarUpload", "uCode", me, "bytestr", Base64.getEncoder().encodeToString(jpg.toByteArray()), "fileExtension", "jpg");
		String topic = photoTopic(me, "头像", 1);
		comment(topic, me, null, "我的");
		comment(topic, other, null, "他的");
		ListView list = feed(Portal.logIn(phone(me), "123456"), 1);
		list.performItemClick(row(list, 0), 1, 1);
		TibetDetailActivity3 detail = Portal.show(TibetDetailActivity3.class, Portal.nextStarted());
		ListView c = comments(detail, R.id.tibetdetail_layout2_listview, 2);
		View mine = comment(c, "我的");
		ImageView head = (ImageView) mine.findViewById(R.id.listitem_commentdetail_headimage);
		// Waits until the avatar has loaded into the view for "我的".
		Portal.waitFor(() -> head.getDrawable() != null);
		// The server order of the two comments is not fixed, so the other comment's position is
		// found by its text.
		int his = text(c.getAdapter().getView(0, null, c), R.id.listitem_commentdetail_content).equals("他的") ? 0 : 1;
		// Rebinding the same view to the other comment is what a scrolling list does when it
		// recycles a row.
		assertEquals("他的", text(c.getAdapter().getView(his, mine, c), R.id.listitem_commentdetail_content));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// After idling, the recycled view must show no head, so a late load for the earlier author
		// must not land on it.
		assertEquals(null, head.getDrawable());
	}

	@Test
	public void journalAndDiscussionOpenFromTheCommentIconWithTheirAuthor() throws Exception {
		String me = user("写手"), other = user("读者");
		// Topics of type 0 and type 2 are seeded directly, with escaped HTML as the first one's
		// text.
		Portal.server().seed("<mainportal><topic code=\"" + me + "j\" owner=\"" + me + "\" type=\"0\" title=\"游记\" text=\"&lt;p&gt;游记正文&lt;/p&gt;\"/>"
				+ "<topic code=\"" + me + "d\" owner=\"" + me + "\" type=\"2\" title=\"讨论\" text=\"讨论内容\"/></mainportal>");
		comment(me + "j", other, null, "好游记");
		comment(me + "d", other, null, "同意");
		HomeActivity home = Portal.logIn(phone(me), "123456");
		ListView list = feed(home, 2);

		// These rows already have comments, so the comment icon opens the detail screen rather
		// than the comment editor.
		row(list, 0).findViewById(R.id.index_list_comment_layout).performClick();
		TopicDetail_TopicActivity discussion = Portal.show(TopicDetail_TopicActivity.class, Portal.nextStarted());
		assertEquals("讨论内容", text(discussion.getWindow().getDecorView(), R.id.topicdetail_topic_content));
		comment(comments(discussion, R.id.topicdetail_topic_listview, 1), "同意");
		// The author's head or name starts a screen whose "uCode" is the author's code.
		discussion.findViewById(R.id.topicdetail_topic_userhead).performClick();
		assertEquals(me, Portal.nextStarted().getStringExtra("uCode"));

		row(list, 1).findViewById(R.id.index_list_comment_layout).performClick();
		TopicDetail_JournalActivity journal = Portal.show(TopicDetail_JournalActivity.class, Portal.nextStarted());
		assertTrue(text(journal.getWindow().getDecorView(), R.id.topicdetail_journal_content).contains("游记正文"));
		comment(comments(journal, R.id.topicdetail_journal_listview, 1), "好游记");
		journal.findViewById(R.id.topicdetail_journal_userName).performClick();
		assertEquals(me, Portal.nextStarted().getStringExtra("uCode"));
		// A like on the journal shows at once and then reaches the server as one comment, one
		// like, liked by the viewer.
		journal.findViewById(R.id.topicdetail_journal_bottom_praise).performClick();
		assertEquals("1", text(journal.getWindow().getDecorView(), R.id.topicdetail_journal_bottom_praisenumber));
		Portal.waitFor(() -> call0(() -> good(me, me + "j")).equals("1/1/1"));
	}

	/**
	 * Each detail shows a comment with an "&" whole, and each reply with its prefix once where a sibling has none;
	 * it keeps a like that the user leaves before its answer comes.
	 */
	@Test
	public void detailsShowCommentsWholeAndKeepALikeLeftBeforeItsAnswer() throws Exception {
		// The same four comments are made on a discussion, a journal and a photo topic: one with
		// an escaped '&', a sibling without a parent, the owner's reply, and a reply to that
		// reply.
		String me = user("三详"), other = user("黑白");
		String photo = photoTopic(me, "照片", 1);
		Portal.server().seed("<mainportal><topic code=\"" + me + "j\" owner=\"" + me + "\" type=\"0\" title=\"游记\" text=\"游记正文\"/>"
				+ "<topic code=\"" + me + "d\" owner=\"" + me + "\" type=\"2\" title=\"讨论\" text=\"讨论内容\"/></mainportal>");
		// The three arrays line up by feed row: the topic, its comment list id and its like button
		// id.
		String[] topics = { me + "d", me + "j", photo };
		int[] lists = { R.id.topicdetail_topic_listview, R.id.topicdetail_journal_listview, R.id.tibetdetail_layout2_listview };
		int[] likes = { R.id.topicdetail_topic_bottom_praise, R.id.topicdetail_journal_bottom_praise, R.id.tibetdetail_layout2_bottom_praise };
		for (String t : topics) {
			comment(t, other, null, "黑&amp;白");
			String first = field(post("GetComment", "code", t), "CCode");
			comment(t, other, null, "路过");
			comment(t, me, first, "谢谢");
			// The reply to the owner's reply needs that reply's code, which GetCommentCCode
			// returns for the first comment.
			comment(t, other, field(post("GetCommentCCode", "code", first), "CCode"), "不客气");
		}
		HomeActivity home = Portal.logIn(phone(me), "123456");
		ListView list = feed(home, 3);
		for (int i = 0; i < 3; i++) {
			// The detail class is not known ahead of time, so it is taken from the component of
			// the intent the click started.
			list.performItemClick(row(list, i), i + 1, i + 1);
			Intent start = Portal.nextStarted();
			Activity detail = Portal.show(Class.forName(start.getComponent().getClassName()).asSubclass(Activity.class), start);
			ListView c = comments(detail, lists[i], 4);
			// The '&' must show whole, and each reply shows its prefix once even though the
			// comment "路过" beside it has none.
			comment(c, "黑&白");
			comment(c, "回复 黑白: 谢谢");
			comment(c, "回复 三详: 不客气");

			// The like is left and the screen is backed out of and stopped before any server
			// answer is awaited. The server must still record it as 4/1/1, and the cache row for
			// that tcode must show it liked with a count of "1".
			detail.findViewById(likes[i]).performClick();
			detail.findViewById(R.id.back).performClick();
			new Instrumentation().callActivityOnStop(detail);
			String t = topics[i];
			Portal.waitFor(() -> call0(() -> good(me, t)).equals("4/1/1"));
			settle();
			DbUtils db = SQLTable.openUserInfo(RuntimeEnvironment.getApplication(), me, 2);
			TopicTable cached = db.findFirst(Selector.from(TopicTable.class).where("tcode", "=", t));
			db.close();
			assertTrue(t, cached.isPraise());
			assertEquals(t, "1", cached.getPraiseNumber());
		}
	}

	/** Taps the comment icon of a row without comments and writes the first comment; the host list itself must open it. */
	static void firstComment(Activity host, View row, String text) throws Exception {
		// Clearing earlier starts makes nextStarted return the intent started by this click.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		row.findViewById(R.id.index_list_comment_layout).performClick();
		Intent start = Portal.nextStarted();
		// request 1 as the host sends it; a start by the feed fragment behind carries the fragment's request code
		assertEquals(1, shadowOf(host).getNextStartedActivityForResult().requestCode);
		SendCommentActivity send = Portal.show(SendCommentActivity.class, start);
		((EditText) send.findViewById(R.id.sendcomment_edittext_commentsedit)).setText(text);
		send.findViewById(R.id.sendcomment_btn_submit).performClick();
		Portal.waitFor(send::isFinishing);
		// The result goes back to the host, which should then update its own row.
		returnTo(host, send);
	}

	@Test
	public void firstCommentFromSearchFriendAndMyListsReturnsToThatList() throws Exception {
		String me = user("首评"), owner = user("楼主");
		// The search key holds the owner's code, so exactly one topic matches.
		String key = "初评" + owner;
		String found = photoTopic(owner, key, 1), his = photoTopic(owner, "另一张", 1), mine = photoTopic(me, "我的", 1);
		HomeActivity home = Portal.logIn(phone(me), "123456");
		feed(home, 1);

		home.findViewById(R.id.index_seach).performClick();
		SearchTopicActivity search = Portal.show(SearchTopicActivity.class, Portal.nextStarted());
		((EditText) search.findViewById(R.id.search_editText_content)).setText(key);
		// The search is run by clicking search_btn_cancle, and the results are then awaited in
		// search_topic_listView.
		search.findViewById(R.id.search_btn_cancle).performClick();
		ListView results = (ListView) search.findViewById(R.id.search_topic_listView);
		// Like the feed, these lists hold two entries besides the topics: three for the one search
		// hit, four for the friend's two topics, three for the user's one topic.
		Portal.waitFor(() -> results.getAdapter().getCount() == 3);
		firstComment(search, row(results, 0), "沙发");
		assertEquals("1", text(row(results, 0), R.id.index_list_commentText));
		assertEquals("1/0/0", good(owner, found));

		// The friend screen is started directly with the owner's code in "uCode", not reached
		// through a click.
		FriendTopicActivity friend = Portal.show(FriendTopicActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FriendTopicActivity.class).putExtra("uCode", owner));
		ListView hisList = (ListView) friend.findViewById(R.id.mytibet_listview);
		Portal.waitFor(() -> hisList.getAdapter().getCount() == 4);
		firstComment(friend, row(hisList, 0), "不错");
		assertEquals("1/0/0", good(owner, his));

		// The "my" tab and then its topic entry open MyTopicActivity with the user's own topic.
		home.findViewById(R.id.home_relative_my).performClick();
		home.findViewById(R.id.home_my_topic1).performClick();
		MyTopicActivity my = Portal.show(MyTopicActivity.class, Portal.nextStarted());
		ListView myList = (ListView) my.findViewById(R.id.mytibet_listview);
		Portal.waitFor(() -> myList.getAdapter().getCount() == 3);
		firstComment(my, row(myList, 0), "自评");
		assertEquals("1", text(row(myList, 0), R.id.index_list_commentText));
		assertEquals("1/0/0", good(me, mine));
	}
}
