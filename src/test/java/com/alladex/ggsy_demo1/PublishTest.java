/*
 * These Robolectric tests drive the app's publish flow from end to end: they pick photos from a
 * local folder or the camera, choose labels, submit, and then check the feed, the per-user
 * database and what the server returns. Before each test, Portal's server is started and a stub
 * MediaStore provider is registered under the platform media authority. A click helper returns the
 * next started intent, which is then passed to Portal.show or to answer. answer hands a finished
 * activity's result back to its caller, so it must run only after the step that makes that
 * activity finish. Server checks parse GetOnlyTopic XML with regexes and fetch the uploaded images
 * over HTTP.
 */
package com.alladex.ggsy_demo1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alladex.ggsy_demo1.dbtable.TopicTable;
import com.alladex.ggsy_demo1.entity.Album;
import com.alladex.ggsy_demo1.ui.AlbumActivity;
import com.alladex.ggsy_demo1.ui.HomeActivity;
import com.alladex.ggsy_demo1.ui.PhotoGridActivity;
import com.alladex.ggsy_demo1.ui.ShowPhotoActivity;
import com.alladex.ggsy_demo1.ui.index.SelectLabelActivity;
import com.alladex.ggsy_demo1.ui.index.SendTibetActivity;
import com.alladex.ggsy_demo1.ui.my.ImageUploadSettings;
import com.alladex.ggsy_demo1.uitls.SQLTable;
import com.gjsy.weishoot.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class PublishTest {

	@Before
	public void server() throws Exception {
		Portal.server();
		// The provider is registered under the platform authority so that content URIs for that
		// authority resolve here. It is rebuilt before every test, so its URI map starts empty
		// each time.
		media = Robolectric.buildContentProvider(MediaStore.class).create(android.provider.MediaStore.AUTHORITY).get();
	}

	/**
	 * The field is static so that the static camera helper can read the provider's URI map.
	 */
	private static MediaStore media;

	/**
	 * The device's media store as far as the platform's camera intent uses it: for an app targeting SDK 22 the
	 * system turns the file URI of EXTRA_OUTPUT into a content URI of the media store (scan_file), through which
	 * the camera app writes to the file.
	 */
	public static class MediaStore extends ContentProvider {
		/**
		 * Maps each content URI handed out by call to the file it stands for. camera looks up
		 * EXTRA_OUTPUT in this map to find where to write the shot.
		 */
		private final Map<Uri, File> files = new HashMap<>();

		@Override
		public Bundle call(String method, String path, Bundle extras) {
			// URIs are numbered by the map size before the insert, so the first call yields
			// .../media/1 and the second .../media/2. The method argument is ignored, and calling
			// twice with the same path yields two distinct URIs.
			Uri uri = Uri.parse("content://media/external/images/media/" + (files.size() + 1));
			files.put(uri, new File(path));
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, uri);
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * query has no backing rows and returns null; insert, delete and update below likewise
		 * change nothing.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			// Every URI is reported as JPEG, whatever it points to.
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void publishesAlbumAndCameraPhotosWithLabelsAtTopOfFeed() throws Exception {
		// A fresh user has no earlier topics, so the new topic must be the first one. substring(3)
		// strips the "pub" prefix to get the phone number used as the login name.
		String ucode = newUser();
		File trip = new File(Environment.getExternalStorageDirectory(), "DCIM/Trip");
		// Two 1600x1200 JPEGs in DCIM/Trip make the album list show Trip with a count of "2".
		jpeg(new File(trip, "a.jpg"), Color.RED);
		jpeg(new File(trip, "b.jpg"), Color.BLUE);
		HomeActivity home = Portal.logIn(ucode.substring(3), "123456");
		SendTibetActivity send = openSend(home);

		Intent albumIntent = addPhotos(send, R.id.addimage_local);
		AlbumActivity album = Portal.show(AlbumActivity.class, albumIntent);
		Intent gridIntent = folder(album, "Trip", "2");
		PhotoGridActivity grid = Portal.show(PhotoGridActivity.class, gridIntent);
		assertEquals("Trip", text(grid.getWindow().getDecorView(), R.id.photogrid_textview_title));
		AbsListView photos = grid.findViewById(R.id.photogrid_gridview);
		click(photos, 0);
		click(photos, 1);
		// Only the second cell's check mark is asserted, once both cells have been tapped.
		assertEquals(View.VISIBLE, photos.getChildAt(1).findViewById(R.id.check_photo).getVisibility());
		TextView preview = grid.findViewById(R.id.photogrid_btn_preview);
		// The preview button shows the selected count, here "(2)".
		assertEquals(grid.getString(R.string.preview) + "(2)", preview.getText().toString());
		preview.performClick();
		// setup runs the viewer through its lifecycle. It is torn down after the back press so it
		// does not linger beside the next steps.
		ActivityController<ShowPhotoActivity> shown = Robolectric.buildActivity(ShowPhotoActivity.class, Portal.nextStarted()).setup();
		assertEquals(2, ((ViewPager) shown.get().findViewById(R.id.vp_guide2)).getAdapter().getCount());
		shown.get().onBackPressed();
		shown.pause().stop().destroy();
		grid.findViewById(R.id.photogrid_btn__submit).performClick();
		// Results travel back in order: the grid's result goes to the album, and only then is the
		// album expected to be finishing, so that its result can reach the send screen.
		answer(grid, gridIntent, album);
		answer(album, albumIntent, send);

		camera(send);
		AbsListView cells = send.findViewById(R.id.sendTibet_gridview_photos);
		// Three photos in total (two from the album, one from the camera) give an adapter count of
		// 4.
		assertEquals(4, cells.getAdapter().getCount());
		// Tapping cell 2 opens the viewer with 3 pages, starting on page 2.
		ViewPager pages = Portal.show(ShowPhotoActivity.class, click(cells, 2)).findViewById(R.id.vp_guide2);
		assertEquals(3, pages.getAdapter().getCount());
		assertEquals(2, pages.getCurrentItem());
		labels(send, "风光", "人像");
		assertEquals("风光,人像", text(send.getWindow().getDecorView(), R.id.sendtibet_textview_label));
		((EditText) send.findViewById(R.id.sendTibet_editText_title)).setText("海边的一天");
		send.findViewById(R.id.sendTibet_btn_submit).performClick();
		assertTrue(send.isFinishing());

		Fragment feed = home.getSupportFragmentManager().findFragmentById(R.id.index_fragment_home1);
		// Submitting finishes the send screen, so the test waits until the home feed fragment is
		// visible again.
		Portal.waitFor(feed::isVisible);
		ListView list = feed.getView().findViewById(R.id.home_index_listView);
		// Header views come first in the adapter, so the first data row sits at the header count.
		int top = list.getHeaderViewsCount();
		TopicTable topic = (TopicTable) list.getAdapter().getItem(top);
		assertEquals("海边的一天", topic.getTitle());
		// While the upload runs, the row shows the pending text. The test then waits until the
		// topic's big-photo URL starts with "http" and checks that the row text has changed.
		assertEquals("上传中...", text(list.getAdapter().getView(top, null, list), R.id.index_list_data));
		Portal.waitFor(() -> topic.getBigphonenetworkurl() != null && topic.getBigphonenetworkurl().startsWith("http"));
		assertFalse("上传中...".equals(text(list.getAdapter().getView(top, null, list), R.id.index_list_data)));

		// The per-user database is reopened for this user code (the argument 2 is passed as is).
		// The row is looked up by tcode and must hold the same uploaded URL as the in-memory
		// topic.
		DbUtils db = SQLTable.openUserInfo(home, ucode, 2);
		TopicTable saved = db.findFirst(Selector.from(TopicTable.class).where(WhereBuilder.b("tcode", "=", topic.getTcode())));
		db.close();
		assertEquals(topic.getBigphonenetworkurl(), saved.getBigphonenetworkurl());

		String first = firstTopic(ucode);
		assertEquals(topic.getTcode(), field(first, "TCode").get(0));
		assertEquals("海边的一天", field(first, "Title").get(0));
		assertEquals("风光,人像", field(first, "Mark").get(0));
		List<String> urls = field(first, "SmallPath");
		// One SmallPath URL comes back per photo, three in all.
		assertEquals(3, urls.size());
		for (String url : urls) {
			// get fails unless the server answers with 200.
			byte[] image = get(url);
			// mobile network and the default setting: the small image, half the side
			assertEquals(800, BitmapFactory.decodeByteArray(image, 0, image.length).getWidth());
		}
		// Locally, the small-photo field stores the server's URLs joined by commas, in the
		// server's order.
		assertEquals(String.join(",", urls), saved.getSmallphotonetwork());
	}

	@Test
	public void originalImageIsSentWhenTheSettingSaysSo() throws Exception {
		String ucode = newUser();
		HomeActivity home = Portal.logIn(ucode.substring(3), "123456");
		// Selecting the "agreed" radio in upload settings makes the publish send the original
		// image.
		Portal.show(ImageUploadSettings.class).findViewById(R.id.imageupload_radio_agreed).performClick();
		SendTibetActivity send = openSend(home);
		File shot = camera(send);
		labels(send, "风光", "纪实");
		send.findViewById(R.id.sendTibet_btn_submit).performClick();
		// The upload runs asynchronously, so firstTopic is queried again on each poll until a
		// SmallPath appears. The uploaded bytes must then equal the camera file's bytes exactly.
		Portal.waitFor(() -> !field(firstTopic(ucode), "SmallPath").isEmpty());
		assertArrayEquals(Files.readAllBytes(shot.toPath()), get(field(firstTopic(ucode), "SmallPath").get(0)));
	}

	@Test
	public void submitNeedsTwoLabelsAPhotoAndTheNetwork() throws Exception {
		HomeActivity home = Portal.logIn(newUser().substring(3), "123456");
		SendTibetActivity send = openSend(home);
		View submit = send.findViewById(R.id.sendTibet_btn_submit);
		submit.performClick();
		assertEquals(send.getString(R.string.select_table_Atlist_two), ShadowToast.getTextOfLatestToast());

		labels(send, "纪实");
		submit.performClick();
		assertEquals(send.getString(R.string.select_table_Atlist_two), ShadowToast.getTextOfLatestToast());
		send.findViewById(R.id.sendtibet_layout_label).performClick();
		Intent again = Portal.nextStarted();
		// Reopening the label picker passes the current label as "current_label", and the list
		// starts with only that label checked.
		assertEquals("纪实", again.getStringExtra("current_label"));
		SelectLabelActivity select = Portal.show(SelectLabelActivity.class, again);
		ListView tags = select.findViewById(R.id.selectlabel_listview);
		assertEquals(1, tags.getCheckedItemCount());
		assertTrue(tags.isItemChecked(position(tags, "纪实")));
		click(tags, position(tags, "风光"));
		select.findViewById(R.id.selectlabel_btn_submit).performClick();
		answer(select, again, send);
		// After 风光 is added to 纪实, the label text reads "风光,纪实".
		assertEquals("风光,纪实", text(send.getWindow().getDecorView(), R.id.sendtibet_textview_label));

		submit.performClick();
		assertEquals(send.getString(R.string.at_list_one_image_submit), ShadowToast.getTextOfLatestToast());

		camera(send);
		ConnectivityManager cm = (ConnectivityManager) send.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes submit toast network_unavaiable. The send screen stays open
		// with its button enabled.
		shadowOf(cm).setActiveNetworkInfo(null);
		submit.performClick();
		assertEquals(send.getString(R.string.network_unavaiable), ShadowToast.getTextOfLatestToast());
		assertFalse(send.isFinishing());
		assertTrue(submit.isEnabled());
	}

	@Test
	public void atMostNinePhotos() throws Exception {
		File many = new File(Environment.getExternalStorageDirectory(), "Pictures/Many");
		for (int i = 0; i < 10; i++) {
			// Ten gray files make the folder's row show "10".
			jpeg(new File(many, "p" + i + ".jpg"), Color.GRAY);
		}
		SendTibetActivity send = openSend(Portal.logIn(newUser().substring(3), "123456"));
		Intent albumIntent = addPhotos(send, R.id.addimage_local);
		AlbumActivity album = Portal.show(AlbumActivity.class, albumIntent);
		Intent gridIntent = folder(album, "Many", "10");
		PhotoGridActivity grid = Portal.show(PhotoGridActivity.class, gridIntent);
		AbsListView photos = grid.findViewById(R.id.photogrid_gridview);
		for (int i = 0; i < 10; i++) {
			click(photos, i);
		}
		// The tenth tap is refused with a toast built as select_most + "9" + images, and cell 9
		// gets no check mark.
		assertEquals(grid.getString(R.string.select_most) + "9" + grid.getString(R.string.images), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, photos.getChildAt(9).findViewById(R.id.check_photo).getVisibility());
		grid.findViewById(R.id.photogrid_btn__submit).performClick();
		answer(grid, gridIntent, album);
		answer(album, albumIntent, send);

		AbsListView cells = send.findViewById(R.id.sendTibet_gridview_photos);
		// With nine photos chosen, the adapter count is exactly 9, and the add button is refused
		// with a toast.
		assertEquals(9, cells.getAdapter().getCount());
		send.findViewById(R.id.sendTibet_btn_camera).performClick();
		assertEquals(send.getString(R.string.image_select_machmore_nine), ShadowToast.getTextOfLatestToast());
		// Cells are only read as views once all nine are laid out.
		Portal.waitFor(() -> cells.getChildCount() == 9);
		cells.getChildAt(0).findViewById(R.id.griditem_sendtibet_cancel).performClick();
		// The main looper is idled so that work posted by the cancel tap has run before the count
		// is read; the count is still 9.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(9, cells.getAdapter().getCount());
		click(cells, 8);
		// Tapping cell 8 shows a dialog.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	/** A new user on the server, who has no topics; returns the user code ("pub" + phone). */
	private static String newUser() throws Exception {
		// The phone number is "139" plus 8 digits of microseconds mod 10^8. For example, a
		// nanoTime of 123456789012345 becomes 123456789012, then 56789012, giving "13956789012".
		String phone = String.format("139%08d", System.nanoTime() / 1000 % 100000000);
		Portal.server().seed("<mainportal><user code=\"pub" + phone + "\" UserName=\"" + phone
				+ "\" Passwords=\"123456\" NickName=\"阿发\" Coin=\"20\"/></mainportal>");
		return "pub" + phone;
	}

	/** Taps the local folder's row, which shows its picture count; returns the photo grid intent. */
	private static Intent folder(AlbumActivity album, String name, String count) {
		// The row is matched by Album.getFileName. Child i is read directly, which lines up with
		// position i only while the list is scrolled to the top.
		ListView folders = album.findViewById(R.id.album_listview);
		for (int i = 0; i < folders.getCount(); i++) {
			if (name.equals(((Album) folders.getItemAtPosition(i)).getFileName())) {
				assertEquals(count, text(folders.getChildAt(i), R.id.album_imageNumber));
				return click(folders, i);
			}
		}
		throw new AssertionError(name + " not listed");
	}

	private static SendTibetActivity openSend(HomeActivity home) throws Exception {
		// The home screen's camera tab starts the send screen.
		home.findViewById(R.id.home_relative_camera).performClick();
		return Portal.show(SendTibetActivity.class, Portal.nextStarted());
	}

	/** Taps the add-photo button, then the dialog's camera or local entry; returns the intent started. */
	private static Intent addPhotos(SendTibetActivity send, int entry) throws Exception {
		// The add-photo button opens a dialog; the given entry in that dialog is then tapped.
		send.findViewById(R.id.sendTibet_btn_camera).performClick();
		ShadowDialog.getLatestDialog().findViewById(entry).performClick();
		return Portal.nextStarted();
	}

	/** Answers the camera intent as a camera app does: a JPEG written to EXTRA_OUTPUT, then RESULT_OK; returns the file. */
	private static File camera(SendTibetActivity send) throws Exception {
		// The camera intent must carry ACTION_IMAGE_CAPTURE.
		Intent camera = addPhotos(send, R.id.addimage_camera);
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// EXTRA_OUTPUT must be a URI handed out by the MediaStore stub. Any other URI maps to
		// null, and the write below then throws.
		Uri output = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		File shot = jpeg(media.files.get(output), Color.GREEN);
		// The result is RESULT_OK with null data, because the image is delivered through the
		// output file.
		shadowOf(send).receiveResult(camera, Activity.RESULT_OK, null);
		return shot;
	}

	/**
	 * Opens the label picker, taps each named label in turn, submits, and passes the picker's
	 * result back to the send screen.
	 */
	private static void labels(SendTibetActivity send, String... names) throws Exception {
		send.findViewById(R.id.sendtibet_layout_label).performClick();
		Intent intent = Portal.nextStarted();
		SelectLabelActivity select = Portal.show(SelectLabelActivity.class, intent);
		ListView tags = select.findViewById(R.id.selectlabel_listview);
		for (String name : names) {
			click(tags, position(tags, name));
		}
		select.findViewById(R.id.selectlabel_btn_submit).performClick();
		answer(select, intent, send);
	}

	private static int position(ListView list, String item) {
		// A linear search comparing each item with equals. A missing label fails the test.
		for (int i = 0; i < list.getCount(); i++) {
			if (item.equals(list.getItemAtPosition(i))) {
				return i;
			}
		}
		throw new AssertionError(item + " not listed");
	}

	/** Taps a shown row or cell; returns the activity it starts, if any. */
	private static Intent click(AbsListView list, int position) {
		// getChildAt takes a view index, so the first visible position is subtracted; the row id
		// passed is the position itself.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
		// Idling the main looper first lets the click's posted work start its activity before the
		// next started activity is read. Reading it consumes it, and the result is null when
		// nothing was started.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Hands the finished activity's result to the one that started it, as the system does. */
	private static void answer(Activity finished, Intent request, Activity caller) {
		// The finished activity must already be finishing; its result code and intent are then
		// delivered to the caller under the original request intent.
		assertTrue(finished.isFinishing());
		shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static File jpeg(File file, int color) throws IOException {
		// Parent folders are created first. Each image is a solid 1600x1200 color encoded as JPEG
		// at quality 90, so its half-size width is 800.
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}



	/** The first topic of the user's feed as the server answers GetOnlyTopic, "" when there is none. */
	private static String firstTopic(String ucode) {
		try {
			// The non-greedy match takes the first <Topic> element of page 1. Checked exceptions
			// are wrapped in AssertionError so the method can be called from the waitFor lambdas.
			Matcher m = Pattern.compile("<Topic>.*?</Topic>").matcher(Portal.post("GetOnlyTopic",
					"pageIndex", "1", "gCode", "", "isPerson", "0", "uCode", ucode, "currentUCode", ucode, "datetime", ""));
			return m.find() ? m.group() : "";
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static List<String> field(String xml, String name) {
		List<String> values = new ArrayList<>();
		// Collects every value of the element in order and unescapes only "&amp;". For example,
		// "<SmallPath>a</SmallPath><SmallPath>b</SmallPath>" yields [a, b].
		Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">").matcher(xml);
		while (m.find()) {
			values.add(m.group(1).replace("&amp;", "&"));
		}
		return values;
	}

	private static byte[] get(String url) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Any status other than 200 fails before the body is read.
		assertEquals(200, c.getResponseCode());
		return c.getInputStream().readAllBytes();
	}
}
