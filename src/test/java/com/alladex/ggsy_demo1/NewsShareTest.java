/*
 * Tests the news tab's WebView: the page it loads, how back and share follow page navigation,
 * pull-to-reload, and the JavaScript bridge that hands the page source to the app. Then it tests
 * sharing to each target from an article and from the photo viewer. logIn seeds the user news1
 * once per JVM and logs in before every test, keeping the WebView inside PullToRefreshWebView. An
 * article test calls open, then runScript, then presses share, so the tab holds the article's
 * title, picture and text first. Each share is read back from the next log line under the ShareSDK
 * tag, and from the toast where the target shows one.
 */
package com.alladex.ggsy_demo1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alladex.ggsy_demo1.entity.Topic;
import com.alladex.ggsy_demo1.ui.HomeActivity;
import com.alladex.ggsy_demo1.ui.index.ShowPhotoActivity;
import com.alladex.ggsy_demo1.view.PullToRefreshWebView;
import com.gjsy.weishoot.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The news tab (its page, refresh, back and the JavaScript bridge) and sharing from an article and from the photo viewer. */
@RunWith(RobolectricTestRunner.class)
public class NewsShareTest {

	/**
	 * Used as the followed link and expected back as the title URL or url of every article share.
	 */
	private static final String ARTICLE = "http://www.photo-news.example/mobile/news/1.html";
	/**
	 * Base64 image bytes uploaded as the article picture. The Weibo test compares the downloaded
	 * file with these bytes decoded.
	 */
	private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=";

	private HomeActivity home;
	private WebView web;

	/**
	 * Static, so the user is seeded once per JVM, and every later test logs in as the same news1.
	 */
	private static boolean seeded;

	/** Logs in as a user of this class's own (the Weibo pictures go to weishe/news1/wenxinPeng/ on the external storage). */
	@Before
	public void logIn() throws Exception {
		if (!seeded) {
			Portal.server().seed("<mainportal><user code=\"news1\" UserName=\"13955500010\" Passwords=\"123456\" NickName=\"阿新\"/></mainportal>");
			seeded = true;
		}
		home = Portal.logIn("13955500010", "123456");
		web = ((PullToRefreshWebView) home.findViewById(R.id.pull_refresh_webview)).getRefreshableView();
	}

	/** Stores a picture on the server through FileUploadImage and returns the URL the server serves it at. */
	private static String upload() throws Exception {
		// The assertion fails if the response has no ImgName. The returned URL is the served file
		// under /files on the server's port.
		Matcher m = Pattern.compile("<ImgName>(.+)</ImgName>").matcher(
				Portal.post("FileUploadImage", "uCode", "news1", "fileExtension", "png", "bytestr", PNG));
		assertTrue(m.find());
		return "http://127.0.0.1:" + Portal.server().getPort() + "/files/" + m.group(1);
	}

	/** As the WebView does when the user follows a link: the page starts, finishes, and the tab runs its script. */
	private void open(String url) {
		// The URL is pushed into the shadow history, then the client gets the started and finished
		// callbacks in that order. runScript depends on the javascript: URL that the tab loads in
		// response.
		shadowOf(web).pushEntryToHistory(url);
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.onPageStarted(web, url, null);
		client.onPageFinished(web, url);
	}

	/** Runs the tab's script on a page: it hands '<head>' + the html element's inner HTML + '</head>' to local_obj.showSource. */
	private void runScript(String innerHtml) throws Exception {
		// The bridge method is looked up by name and by its @JavascriptInterface annotation,
		// because only annotated methods are callable from a page.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:window.local_obj.showSource('<head>'+"));
		Object bridge = shadowOf(web).getJavascriptInterface("local_obj");
		Method exposed = null;
		for (Method m : bridge.getClass().getMethods()) {
			if (m.getName().equals("showSource") && m.isAnnotationPresent(JavascriptInterface.class)) {
				exposed = m;
			}
		}
		assertTrue("showSource is not exposed to the page", exposed != null);
		// Made accessible in case the bridge's class is not public.
		exposed.setAccessible(true);
		Method call = exposed;
		Throwable[] failed = new Throwable[1];
		// Calls the bridge on a thread other than the main one, as a WebView does. invoke wraps
		// the method's exception, so its cause is kept and rethrown on the test thread after join.
		// The array exists only because a lambda cannot assign a local variable.
		Thread javaBridge = new Thread(() -> {
			try {
				call.invoke(bridge, "<head>" + innerHtml + "</head>");
			} catch (Exception e) {
				failed[0] = e.getCause();
			}
		});
		javaBridge.start();
		javaBridge.join();
		if (failed[0] != null) {
			throw new AssertionError(failed[0]);
		}
	}

	private static String article(String title, String body) {
		return "<head><title>" + title + "</title></head><body>" + body + "</body>";
	}

	/** Taps the target of that name in the open share sheet. */
	private static void tapTarget(String name) {
		// The sheet is the application's latest popup. Idling the main looper lets the grid create
		// its cells before they are searched by label. A tapped target must close the sheet.
		PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(sheet.isShowing());
		GridView grid = sheet.getContentView().findViewById(R.id.settings_share_gridview);
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < grid.getChildCount(); i++) {
			View cell = grid.getChildAt(i);
			if (name.equals(((TextView) cell.findViewById(R.id.settings_share_text)).getText().toString())) {
				cell.findViewById(R.id.settings_share_layout).performClick();
				assertFalse(sheet.isShowing());
				return;
			}
		}
		throw new AssertionError(name + " not in the sheet");
	}

	/** Waits for the stand-in's record of the next share and returns it. */
	private static String nextShare(int before) throws Exception {
		// Waits for a log line past the before index, then requires exactly one new line and
		// returns its message.
		Portal.waitFor(() -> ShadowLog.getLogsForTag("ShareSDK").size() > before);
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ShareSDK");
		assertEquals(before + 1, logs.size());
		return logs.get(before).msg;
	}

	private static void waitToast(int before, String text) throws Exception {
		Portal.waitFor(() -> ShadowToast.shownToastCount() > before);
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	/** Shares through the sheet to a target without an edit sheet; returns what was shared, after the app's toast when it shows one. */
	private static String share(View shareButton, String target, String toast) throws Exception {
		// Counts the earlier log lines and toasts before the click, so only records made by this
		// share are matched.
		int logs = ShadowLog.getLogsForTag("ShareSDK").size(), toasts = ShadowToast.shownToastCount();
		shareButton.performClick();
		tapTarget(target);
		String shared = nextShare(logs);
		if (toast != null) {
			waitToast(toasts, toast);
		}
		return shared;
	}

	@Test
	public void newsPageShowsBackAndShareOnArticlesAndPullReloads() throws Exception {
		ShadowWebView page = shadowOf(web);
		String front = page.getLastLoadedUrl();
		assertTrue(front, front.startsWith("http://www.photo-news.example/"));
		assertTrue(web.getSettings().getJavaScriptEnabled());
		View back = home.findViewById(R.id.back), share = home.findViewById(R.id.infofragment_settings);
		// Puts the front page in the history; on it the back button stays hidden.
		page.pushEntryToHistory(front);
		assertEquals(View.GONE, back.getVisibility());

		open(ARTICLE);
		assertEquals(View.VISIBLE, back.getVisibility());
		assertEquals(View.VISIBLE, share.getVisibility());
		back.performClick();
		// The back button calls the WebView's goBack once. The page-started callback for the front
		// page then hides both back and share again.
		assertEquals(1, page.getGoBackInvocations());
		shadowOf(web).getWebViewClient().onPageStarted(web, front, null);
		assertEquals(View.GONE, back.getVisibility());
		assertEquals(View.GONE, share.getVisibility());

		PullToRefreshWebView pull = home.findViewById(R.id.pull_refresh_webview);
		long t = SystemClock.uptimeMillis();
		// Presses at y=100 and moves in 20 px steps to y=300, a 200 px drag, which leaves the
		// WebView translated by 100. Releasing returns it to 0 and reloads once.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 100, 0));
		for (int y = 120; y <= 300; y += 20) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 200, y, 0));
		}
		assertEquals(100, web.getTranslationY(), 0);
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 200, 300, 0));
		assertEquals(0, web.getTranslationY(), 0);
		assertEquals(1, page.getReloadInvocations());
	}

	@Test
	public void articleTitlePictureAndTextGoToEachTarget() throws Exception {
		String picture = upload();
		open(ARTICLE);
		// The first img is the uploaded picture and is the one shared; b.jpg is not. The text
		// comes from the div with id content, not from the lead paragraph.
		runScript(article("春天的色彩", "<p>导语</p><img src=\"" + picture + "\"><img src=\"b.jpg\"><div id=\"content\">油菜花开满山坡</div>"));
		View share = home.findViewById(R.id.infofragment_settings);

		// QZone adds the (来自微摄) suffix to the title. QQ uses a fixed title with the article title
		// as its text. The two WeChat targets send shareType 4 and show no toast.
		assertEquals("share to QZone: {title=春天的色彩 (来自微摄), titleUrl=" + ARTICLE + ", text=油菜花开满山坡, imageUrl=" + picture + "}",
				share(share, "QQ空间", "分享成功"));
		assertEquals("share to QQ: {title=分享来自微摄, titleUrl=" + ARTICLE + ", text=春天的色彩, imageUrl=" + picture + "}",
				share(share, "QQ", "分享成功"));
		assertEquals("share to Wechat: {title=春天的色彩, text=油菜花开满山坡, imageUrl=" + picture + ", url=" + ARTICLE + ", shareType=4}",
				share(share, "微信", null));
		assertEquals("share to WechatMoments: {title=春天的色彩, text=油菜花开满山坡, url=" + ARTICLE + ", imageUrl=" + picture + ", shareType=4}",
				share(share, "微信朋友圈", null));
	}

	@Test
	public void weiboEditSheetsCountAndLimitTheTextAndShareTheDownloadedPicture() throws Exception {
		String picture = upload();
		open(ARTICLE);
		runScript(article("秋色", "<img src=\"" + picture + "\"><div id=\"content\">红叶</div>"));
		View share = home.findViewById(R.id.infofragment_settings);
		// Each row holds the target label, its character limit, the share log name and the tail
		// appended to the text.
		String[][] weibos = { { "腾讯微博", "105", "TencentWeibo", "" }, { "新浪微博", "102", "SinaWeibo", " 来自@examplephoto" } };
		for (String[] weibo : weibos) {
			share.performClick();
			tapTarget(weibo[0]);
			View sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
			TextView counter = sheet.findViewById(R.id.share_text_length);
			EditText text = sheet.findViewById(R.id.share_editText_text);
			assertEquals(weibo[0], ((TextView) sheet.findViewById(R.id.share_platFrom)).getText().toString());
			assertEquals("秋色", ((TextView) sheet.findViewById(R.id.share_title)).getText().toString());
			// The counter starts at the limit. 200 typed characters are cut to the limit, which
			// brings it to 0, and "好看" leaves the limit minus 2, e.g. 105 → 103.
			assertEquals(weibo[1], counter.getText().toString());
			text.setText("x".repeat(200));
			assertEquals(Integer.parseInt(weibo[1]), text.length());
			assertEquals("0", counter.getText().toString());
			text.setText("好看");
			assertEquals(String.valueOf(Integer.parseInt(weibo[1]) - 2), counter.getText().toString());

			int logs = ShadowLog.getLogsForTag("ShareSDK").size(), toasts = ShadowToast.shownToastCount();
			sheet.findViewById(R.id.share_send).performClick();
			String shared = nextShare(logs);
			// The sent text is the typed text, the title in 《》, the article URL, and the target's
			// tail.
			String expected = "share to " + weibo[2] + ": {text=好看 《秋色》 " + ARTICLE + weibo[3] + ", imagePath=";
			assertTrue(shared, shared.startsWith(expected));
			// Cuts the image path between the expected prefix and the closing brace. The file
			// under the user's folder on external storage must hold exactly the uploaded bytes.
			String path = shared.substring(expected.length(), shared.length() - 1);
			assertTrue(path, path.startsWith(Environment.getExternalStorageDirectory() + "/weishe/news1/wenxinPeng/"));
			File image = new File(path);
			assertArrayEquals(Base64.getDecoder().decode(PNG), Files.readAllBytes(image.toPath()));
			waitToast(toasts, "分享成功");
		}
	}

	@Test
	public void articleWithoutPictureOrContentSharesItsTitle() throws Exception {
		open(ARTICLE);
		runScript(article("随笔", "<p>只有几行字</p>"));
		// Without a picture or a content div, QZone's text falls back to the title and its
		// imageUrl is empty.
		assertEquals("share to QZone: {title=随笔 (来自微摄), titleUrl=" + ARTICLE + ", text=随笔, imageUrl=}",
				share(home.findViewById(R.id.infofragment_settings), "QQ空间", "分享成功"));
		for (String[] weibo : new String[][] { { "腾讯微博", "TencentWeibo", "" }, { "新浪微博", "SinaWeibo", " 来自@examplephoto" } }) {
			home.findViewById(R.id.infofragment_settings).performClick();
			tapTarget(weibo[0]);
			int logs = ShadowLog.getLogsForTag("ShareSDK").size(), toasts = ShadowToast.shownToastCount();
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.share_send).performClick();
			// The Weibo sheets send the default text 分享 with no imagePath.
			assertEquals("share to " + weibo[1] + ": {text=分享 《随笔》 " + ARTICLE + weibo[2] + "}", nextShare(logs));
			waitToast(toasts, "分享成功");
		}
	}

	@Test
	public void weiboShareFailsWhenThePictureCannotBeDownloaded() throws Exception {
		open(ARTICLE);
		// The picture URL names a file the server does not have, so downloading it fails.
		runScript(article("秋色", "<img src=\"http://127.0.0.1:" + Portal.server().getPort() + "/files/gone.png\"><div id=\"content\">红叶</div>"));
		home.findViewById(R.id.infofragment_settings).performClick();
		tapTarget("新浪微博");
		int logs = ShadowLog.getLogsForTag("ShareSDK").size(), toasts = ShadowToast.shownToastCount();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.share_send).performClick();
		waitToast(toasts, "分享失败");
		// The failure toast shows and nothing is shared, since the log count is unchanged.
		assertEquals(logs, ShadowLog.getLogsForTag("ShareSDK").size());
	}

	@Test
	public void photoViewerSharesThePhoto() throws Exception {
		String picture = upload();
		// Builds the Topic for the viewer from the uploaded picture, used both as the small and
		// the big photo URL.
		Topic topic = new Topic();
		topic.setTType("1");
		topic.setUCode("u2");
		topic.setTCode("t1");
		topic.setpCode("p1");
		topic.setSmallPhotonetwork(picture);
		topic.setBigphonenetworkurl(picture);
		topic.setIsSail("False");
		topic.setIsBuyed("False");
		Intent intent = new Intent(home, ShowPhotoActivity.class);
		intent.putExtra("topicentity", topic);
		intent.putExtra("curIndex", 0);
		intent.putExtra("topicFrom", 10);
		ShowPhotoActivity viewer = Portal.show(ShowPhotoActivity.class, intent);
		viewer.findViewById(R.id.ugc).performClick();

		// The viewer shares the picture URL as both the title URL and the image URL, under a fixed
		// title and text.
		assertEquals("share to QZone: {title=图片分享 (来自微摄), titleUrl=" + picture
				+ ", text=国家摄影\n用会说话的影像讲述一个真实的世界\n展开exif信息\n欢迎来到国家摄影-微摄：这里是一个摄影人的圈子, imageUrl=" + picture + "}",
				share(viewer.findViewById(R.id.showphoto_image_share), "QQ空间", "分享成功"));
	}
}
