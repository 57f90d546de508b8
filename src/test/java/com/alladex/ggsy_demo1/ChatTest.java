/*
 * Tests the one-to-one chat screen and its neighbours under Robolectric, against the local server
 * set up by Portal before each test. Each test opens an activity through Portal.show, drives it
 * with clicks or typed text, and checks the list rows, the clipboard, the toasts or the started
 * intents. Row lookup, tapping and text reading are borrowed from CircleTest, and the second test
 * also uses CircleTest to seed and follow users on the server and to log in. The bubble list
 * opened with the "userName" extra starts with six rows, which the expected counts rely on.
 */
package com.alladex.ggsy_demo1;

import static com.alladex.ggsy_demo1.CircleTest.row;
import static com.alladex.ggsy_demo1.CircleTest.tapRow;
import static com.alladex.ggsy_demo1.CircleTest.text;
import static com.alladex.ggsy_demo1.CircleTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alladex.ggsy_demo1.ui.circle.ChatActivity;
import com.alladex.ggsy_demo1.ui.circle.ComplaintsActivity;
import com.alladex.ggsy_demo1.ui.circle.ForwardingActivity;
import com.alladex.ggsy_demo1.ui.circle.PhoneContactsDetails;
import com.alladex.ggsy_demo1.ui.circle.SelectContacts;
import com.gjsy.weishoot.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	/**
	 * Runs before every test, so each test starts with Portal.server() already called.
	 */
	@Before
	public void server() throws Exception {
		Portal.server();
	}

	/**
	 * Reads the message text of bubble i; CircleTest.row waits until that row is laid out but does
	 * not scroll to it.
	 */
	private static String bubble(ListView list, int i) throws Exception {
		return text(row(list, i), R.id.chat_mescontent);
	}

	/**
	 * Types the message into the input box and clicks send; the tests then check the list
	 * synchronously after the click.
	 */
	private static void send(ChatActivity chat, String message) {
		((EditText) chat.findViewById(R.id.chat_sendmessage)).setText(message);
		chat.findViewById(R.id.chat_btn_send).performClick();
	}

	/** Long-presses bubble i and taps an entry of the dialog that opens. */
	private static void pressAndChoose(ListView list, int i, int entry) throws Exception {
		// The bubble's long-click handler reports the event as not consumed, yet it opens the
		// dialog whose entry is clicked next.
		assertFalse(row(list, i).findViewById(R.id.chat_mescontent).performLongClick());
		ShadowDialog.getLatestDialog().findViewById(entry).performClick();
		// The condition is true at once, so this waits only one pass of Portal.waitFor before the
		// caller checks the result of the chosen entry.
		Portal.waitFor(() -> true);
	}

	@Test
	public void contactPickedForAMessageOpensTheChatThatSendsIt() throws Exception {
		SelectContacts select = Portal.show(SelectContacts.class,
				new Intent(RuntimeEnvironment.getApplication(), SelectContacts.class).putExtra("chatContent", "转给你看看"));
		tapRow(select.findViewById(R.id.selectcontacts_listview), 1);
		assertTrue(select.isFinishing());
		// Picking a contact finishes the picker with result code 100, and its result intent is
		// what opens the chat below.
		assertEquals(100, shadowOf(select).getResultCode());

		ChatActivity chat = Portal.show(ChatActivity.class, shadowOf(select).getResultIntent());
		assertEquals("刘备", text(chat, R.id.chat_textview_userName));
		ListView list = chat.findViewById(R.id.chat_listview);
		// Six existing bubbles plus the forwarded text from "chatContent", which lands at index 6.
		assertEquals(7, list.getCount());
		// Row 6 may sit below the visible area, so the list is scrolled 100 pixels per pass until
		// that row has a view.
		Portal.waitFor(() -> {
			list.scrollListBy(100);
			return CircleTest.at(list, 6) != null;
		});
		assertEquals("转给你看看", bubble(list, 6));
		assertEquals(View.VISIBLE, row(list, 6).findViewById(R.id.chat_sendtime).getVisibility());

		chat.findViewById(R.id.chat_btn_menu).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.popwindow_chatdetail_complain).performClick();
		assertEquals("投诉尚未开放", toast());
	}

	@Test
	public void bubblesAreSentCopiedDeletedAndForwardedToAFriend() throws Exception {
		String[] me = CircleTest.fresh("ch", "聊天", ""), friend = CircleTest.fresh("ch", "收信", "");
		CircleTest.follow(me, friend);
		CircleTest.logInAs(me);
		ChatActivity chat = Portal.show(ChatActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("userName", "老朋友"));
		ListView list = chat.findViewById(R.id.chat_listview);
		// An empty message adds no bubble: the count stays at the six rows the chat opens with.
		send(chat, "");
		assertEquals(6, list.getCount());
		send(chat, "第一条");
		send(chat, "第二条");
		assertEquals(8, list.getCount());
		assertEquals("", text(chat, R.id.chat_sendmessage));
		assertEquals("第二条", bubble(list, 7));
		// The first of two bubbles sent in a row shows its send time, and the one right after
		// hides it.
		assertEquals(View.VISIBLE, row(list, 6).findViewById(R.id.chat_sendtime).getVisibility());
		assertEquals(View.GONE, row(list, 7).findViewById(R.id.chat_sendtime).getVisibility());

		pressAndChoose(list, 6, R.id.dialog_chatdetail_copy);
		assertEquals("第一条", ((ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		// Deleting bubble 6 shifts the second message up into position 6, leaving seven rows.
		pressAndChoose(list, 6, R.id.dialog_chatdetail_delete);
		assertEquals(7, list.getCount());
		assertEquals("第二条", bubble(list, 6));

		pressAndChoose(list, 6, R.id.dialog_chatdetail_forward);
		Intent forward = Portal.nextStarted();
		assertEquals("第二条", forward.getStringExtra("chatContent"));
		ForwardingActivity forwarding = Portal.show(ForwardingActivity.class, forward);
		ListView friends = forwarding.findViewById(R.id.forwarding_listview);
		assertEquals(1, friends.getCount());
		tapRow(friends, 0);
		assertTrue(forwarding.isFinishing());
		// Feeds the forwarding screen's result back to the chat with the same intent; the chat
		// then switches to the chosen friend and appends the forwarded text as an eighth row.
		shadowOf(chat).receiveResult(forward, shadowOf(forwarding).getResultCode(), shadowOf(forwarding).getResultIntent());
		assertEquals(friend[2], text(chat, R.id.chat_textview_userName));
		assertEquals(8, list.getCount());
		assertEquals("第二条", bubble(list, 7));
	}

	@Test
	public void aMessageIsSentAfterEveryBubbleIsDeleted() throws Exception {
		ChatActivity chat = Portal.show(ChatActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("userName", "老朋友"));
		ListView list = chat.findViewById(R.id.chat_listview);
		// Deletes from the last row each time, so the index always names a row that exists, until
		// the list is empty.
		while (list.getCount() > 0) {
			pressAndChoose(list, list.getCount() - 1, R.id.dialog_chatdetail_delete);
		}
		send(chat, "重新开始");
		// A send into an empty list gives exactly one row, at position 0.
		assertEquals(1, list.getCount());
		assertEquals("重新开始", bubble(list, 0));
	}

	@Test
	public void complaintsOnlyToastsAndPhoneContactDetailsOpen() throws Exception {
		ComplaintsActivity complaints = Portal.show(ComplaintsActivity.class);
		((EditText) complaints.findViewById(R.id.complaints_enditext_content)).setText("骚扰");
		complaints.findViewById(R.id.complaints_btn_submit).performClick();
		assertEquals("提交数据", toast());
		complaints.findViewById(R.id.back).performClick();
		assertTrue(complaints.isFinishing());
		assertFalse(Portal.show(PhoneContactsDetails.class).isFinishing());
	}
}
