/*
 * Robolectric tests drive topic search against Portal's server, using user and topic helpers
 * shared from PhotoViewerTest. openSearch logs in and reaches search from the home tab. search
 * types a key and taps the one button that cancels or searches. history reads the shown history
 * list and requires it to match the rows stored for the logged-in user, so every history check
 * also covers persistence.
 */
package com.alladex.ggsy_demo1;

import static com.alladex.ggsy_demo1.PhotoViewerTest.photoTopic;
import static com.alladex.ggsy_demo1.PhotoViewerTest.row;
import static com.alladex.ggsy_demo1.PhotoViewerTest.tapPhoto;
import static com.alladex.ggsy_demo1.PhotoViewerTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alladex.ggsy_demo1.dbtable.SearchHistoryTable;
import com.alladex.ggsy_demo1.ui.HomeActivity;
import com.alladex.ggsy_demo1.ui.index.SearchTopicActivity;
import com.alladex.ggsy_demo1.ui.index.ShowPhotoActivity4;
import com.alladex.ggsy_demo1.uitls.SQLTable;
import com.alladex.ggsy_demo1.uitls.UtilToast;
import com.gjsy.weishoot.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Topic search with its history (J21), against the server. */
@RunWith(RobolectricTestRunner.class)
public class SearchTopicTest {

	@Before
	public void server() throws Exception {
		Portal.server();
	}

	/** Logs in and opens search from the 微摄 tab's search icon. */
	static SearchTopicActivity openSearch(String me) throws Exception {
		// Logs in with the phone number PhotoViewerTest derives for this user.
		HomeActivity home = Portal.logIn(PhotoViewerTest.phone(me), "123456");
		home.findViewById(R.id.home_relative_home).performClick();
		home.findViewById(R.id.index_seach).performClick();
		return Portal.show(SearchTopicActivity.class, Portal.nextStarted());
	}

	static void search(SearchTopicActivity s, String key) {
		((EditText) s.findViewById(R.id.search_editText_content)).setText(key);
		// The same button runs the search when the field has text; with empty text it closes the
		// screen, as the last test shows.
		s.findViewById(R.id.search_btn_cancle).performClick();
	}

	static List<String> history(SearchTopicActivity s) throws Exception {
		List<String> titles = new ArrayList<>();
		ListView list = s.findViewById(R.id.search_list_history);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			titles.add(((SearchHistoryTable) list.getAdapter().getItem(i)).getTitle());
		}
		// The stored rows are read from the per-user database of the code in SQLTable.userinfo.
		DbUtils db = SQLTable.openUserInfo(RuntimeEnvironment.getApplication(), SQLTable.userinfo.getuCode(), 2);
		List<String> stored = new ArrayList<>();
		List<SearchHistoryTable> rows = db.findAll(Selector.from(SearchHistoryTable.class).where("category", "=", "0"));
		db.close();
		// A null result counts as empty. Each stored title is inserted at the front, so rows [a,
		// b] become [b, a] before being compared with the shown order.
		for (SearchHistoryTable r : rows == null ? List.<SearchHistoryTable>of() : rows) {
			stored.add(0, r.getTitle());
		}
		assertEquals("shown and stored history", titles, stored);
		return titles;
	}

	@Test
	public void searchFindsTopicsAndTheirPhotosOpenInTheViewer() throws Exception {
		String owner = user(0, "男"), me = user(50, "男");
		String key = "雪山" + owner;
		photoTopic(owner, key + "日出", 2);
		photoTopic(owner, "别的", 1);
		SearchTopicActivity s = openSearch(me);
		Button button = s.findViewById(R.id.search_btn_cancle);
		assertEquals("取消", button.getText().toString());

		search(s, key);
		// The button's label switches from 取消 to 搜索 once text is present.
		assertEquals("搜索", button.getText().toString());
		ListView results = s.findViewById(R.id.search_topic_listView);
		// The test waits until the results adapter holds 3 items. Row 1 is the matching topic, and
		// the history panel is hidden while results are shown.
		Portal.waitFor(() -> results.getAdapter().getCount() == 3);
		assertEquals(key + "日出", ((TextView) row(results, 1).findViewById(R.id.index_list_content)).getText().toString());
		assertEquals(View.GONE, s.findViewById(R.id.search_listview_layout).getVisibility());
		assertEquals(List.of(key), history(s));

		// Tapping photo 1 of row 1 opens the viewer on page 1, with its buy button hidden.
		ShowPhotoActivity4 viewer = (ShowPhotoActivity4) tapPhoto(results, 1, 1);
		assertEquals(1, ((android.support.v4.view.ViewPager) viewer.findViewById(R.id.vp_guide)).getCurrentItem());
		assertEquals(View.GONE, viewer.findViewById(R.id.photo_buy).getVisibility());
	}

	@Test
	public void searchChecksItsTextAndKeepsAHistoryWithoutDuplicates() throws Exception {
		String me = user(0, "男");
		SearchTopicActivity s = openSearch(me);
		// Whitespace-only text is rejected with a toast.
		search(s, "   ");
		assertEquals(s.getString(R.string.please_input_search_content), ShadowToast.getTextOfLatestToast());

		UtilToast.mToast = null; // as in a process that has shown no toast yet
		search(s, "无此话题" + me);
		// A key that matches nothing gives the no_search_content toast.
		Portal.waitFor(() -> s.getString(R.string.no_search_content).equals(ShadowToast.getTextOfLatestToast()));
		search(s, "第二" + me);
		// Repeating a key keeps a single entry for it, now first: [无此话题, 第二].
		search(s, "无此话题" + me);
		assertEquals(List.of("无此话题" + me, "第二" + me), history(s));

		// A new screen instance shows the same history, read back from the database.
		SearchTopicActivity again = Portal.show(SearchTopicActivity.class);
		assertEquals(List.of("无此话题" + me, "第二" + me), history(again));
		ListView list = again.findViewById(R.id.search_list_history);
		// Deleting row 1 removes the 第二 entry, and the clear button empties the history.
		row(list, 1).findViewById(R.id.listitem_searchhistory_delete).performClick();
		Portal.waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(List.of("无此话题" + me), history(again));
		again.findViewById(R.id.search_btn_clearHistory).performClick();
		assertEquals(List.of(), history(again));

		((EditText) again.findViewById(R.id.search_editText_content)).setText("");
		// With an empty field, the button finishes the screen.
		again.findViewById(R.id.search_btn_cancle).performClick();
		assertTrue(again.isFinishing());
	}
}
