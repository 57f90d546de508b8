/*
 * Tests editing a user's personal info and binding or changing the phone number, driving the app's
 * screens against the test server. Each test first logs in a fresh or seeded user and opens the
 * personal-info screen from the My page; this sets uCode and infoScreen, which the later helpers
 * need. Screens started for a result are built by child() and, once finished, returned by
 * giveBack, because Robolectric does not deliver activity results on its own. Each change is then
 * checked in three places: the info screen's text, the user stored locally (storedUser) and the
 * server's GetUserInfo answer. SMS codes are read from the messages the server records.
 */
package com.alladex.ggsy_demo1;

import static com.alladex.ggsy_demo1.MyPageTest.freshPhone;
import static com.alladex.ggsy_demo1.MyPageTest.newUser;
import static com.alladex.ggsy_demo1.Portal.post;
import static com.alladex.ggsy_demo1.MyPageTest.storedUser;
import static com.alladex.ggsy_demo1.MyPageTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

import com.alladex.ggsy_demo1.ui.HomeActivity;
import com.alladex.ggsy_demo1.ui.PhoneBoundActivity_1;
import com.alladex.ggsy_demo1.ui.my.ChangeBinding;
import com.alladex.ggsy_demo1.ui.my.EditNameActivity;
import com.alladex.ggsy_demo1.ui.my.EditSignatureActivity;
import com.alladex.ggsy_demo1.ui.my.PersonalInfoActivity;
import com.alladex.ggsy_demo1.ui.my.SelectCity_AreaActivity;
import com.alladex.ggsy_demo1.ui.my.SelectCity_CityActivity;
import com.alladex.ggsy_demo1.ui.my.SelectCity_ProvinceActivity;
import com.alladex.ggsy_demo1.ui.my.SelectStyleActivity;
import com.alladex.ggsy_demo1.ui.my.UnboundPhoneNumberActivity;
import com.alladex.ggsy_demo1.ui.my.WheelViewDateActivity;
import com.alladex.ggsy_demo1.ui.my.WheelViewIndustryActivity;
import com.alladex.ggsy_demo1.uitls.SQLTable;
import com.gjsy.weishoot.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import mainportal.MainPortalServer;

/** Editing one's personal info (J36) and binding or changing the phone number (J37). */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/**
	 * Holds the logged-in user's code as the app stored it after log-in. serverUser and storedUser
	 * read through it.
	 */
	private String uCode;
	/**
	 * The controller is kept so that backToInfo can pause and resume the same screen later.
	 */
	private ActivityController<PersonalInfoActivity> infoScreen;

	@Before
	public void server() throws Exception {
		Portal.server();
	}

	/** Logs a fresh user in and opens 个人信息 from the My page, as a user does. */
	private PersonalInfoActivity personalInfo(String login, String extra) throws Exception {
		// With no login given, a fresh user is created through newUser. The tests pass seed
		// attributes in extra, such as Sex="男".
		String phone = login == null ? newUser("资料", extra) : login;
		HomeActivity home = Portal.logIn(phone, "123456");
		uCode = SQLTable.userinfo.getuCode();
		home.findViewById(R.id.home_relative_my).performClick();
		home.findViewById(R.id.home_my_personalinfo).performClick();
		// Built through a controller rather than with Portal.show, so that the controller can be
		// kept in infoScreen.
		infoScreen = Robolectric.buildActivity(PersonalInfoActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		return infoScreen.windowFocusChanged(true).get();
	}

	/** Brings personal info back to the front, as when a screen that it opened closes. */
	private void backToInfo() {
		// Pausing then resuming runs the screen's resume step again. The phone tests rely on this
		// to see the new number shown.
		infoScreen.pause().resume();
	}

	/** Clicks what sends an SMS code to the phone, and returns the code that the server recorded. */
	private static String smsCode(Activity a, int button, String phone) throws Exception {
		MainPortalServer server = Portal.server();
		// The previous message is remembered so that the wait below ends only once a new one
		// arrives, even if a code was sent to this number before.
		String before = server.lastMessage(phone);
		click(a, button);
		Portal.waitFor(() -> server.lastMessage(phone) != null && !server.lastMessage(phone).equals(before));
		// Returns the digits after 校验码: in the message. For example, a message containing "校验码:
		// 482913" gives "482913".
		return server.lastMessage(phone).replaceAll(".*校验码: (\\d+).*", "$1");
	}

	private String serverUser() throws Exception {
		return post("GetUserInfo", "uCode", uCode);
	}

	/** Shows the screen that the parent started for a result. */
	private static <T extends Activity> T child(Activity parent, Class<T> type, IntentForResult[] started) {
		// The request record is kept in started[0] so that giveBack can answer the same intent.
		started[0] = shadowOf(parent).getNextStartedActivityForResult();
		assertEquals(type.getName(), started[0].intent.getComponent().getClassName());
		return Portal.show(type, started[0].intent);
	}

	/** Hands the finished child's result back to the parent, as the system does. */
	private static void giveBack(Activity parent, IntentForResult started, Activity child) {
		// The child must have finished before its result is handed back, as the system only
		// returns results from finished screens.
		assertTrue(child.isFinishing());
		// Delivers the child's result code and intent to the parent's onActivityResult.
		shadowOf(parent).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void nickNameIsCheckedThenChanged() throws Exception {
		PersonalInfoActivity info = personalInfo(null, "");
		IntentForResult[] started = new IntentForResult[1];
		click(info, R.id.pseronalinfo_layout_nickname);
		EditNameActivity edit = child(info, EditNameActivity.class, started);
		String old = text(edit, R.id.editname_edittext_inputName);
		// The counter shows the current length out of a maximum of 10.
		assertEquals(old.length() + "/10", text(edit, R.id.editname_textview_count));
		// Covers a blank name, a name too short, and a name the server reports as taken. The last
		// of these needs a server answer, hence the wait for each toast.
		String[][] refused = { { "   ", "用户昵称不能为空" }, { "a", "2-10个字符，支持中英文、数字" }, { "小李", edit.getString(R.string.nickname_exist) } };
		for (String[] c : refused) {
			type(edit, R.id.editname_edittext_inputName, c[0]);
			click(edit, R.id.editname_btn_submit);
			Portal.waitFor(() -> c[1].equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(edit.isFinishing());
		}
		// Submitting the unchanged name neither closes the screen nor shows a toast.
		type(edit, R.id.editname_edittext_inputName, old);
		int toasts = ShadowToast.shownToastCount();
		click(edit, R.id.editname_btn_submit);
		assertFalse(edit.isFinishing());
		assertEquals(toasts, ShadowToast.shownToastCount());

		// Adding uCode makes the new name unique to this user, so the server accepts it.
		String name = "新名" + uCode;
		type(edit, R.id.editname_edittext_inputName, name);
		click(edit, R.id.editname_btn_submit);
		Portal.waitFor(edit::isFinishing);
		giveBack(info, started[0], edit);
		assertEquals(name, text(info, R.id.personalinfo_text_nickname));
		// The new name must reach the screen, the local store and the server.
		assertEquals(name, storedUser(uCode).getNickName());
		assertTrue(serverUser().contains("<NickName>" + name + "</NickName>"));
	}

	@Test
	public void signatureCountsAndIsSaved() throws Exception {
		PersonalInfoActivity info = personalInfo(null, "Introduction=\"旧签名\"");
		IntentForResult[] started = new IntentForResult[1];
		click(info, R.id.personalinfo_layout_signature);
		EditSignatureActivity edit = child(info, EditSignatureActivity.class, started);
		assertEquals("旧签名", text(edit, R.id.editsignature_edittext_inputSignature));
		// Three characters out of a maximum of 30.
		assertEquals("3/30", text(edit, R.id.editsignature_textview_count));
		// Submitting the unchanged signature closes the screen at once, without a server call.
		click(edit, R.id.editsignature_btn_submit);
		assertTrue(edit.isFinishing());

		click(info, R.id.personalinfo_layout_signature);
		edit = child(info, EditSignatureActivity.class, started);
		type(edit, R.id.editsignature_edittext_inputSignature, "拍下每一天");
		assertEquals("5/30", text(edit, R.id.editsignature_textview_count));
		((EditText) edit.findViewById(R.id.editsignature_edittext_inputSignature)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		click(edit, R.id.editsignature_btn_submit);
		Portal.waitFor(edit::isFinishing);
		giveBack(info, started[0], edit);
		assertEquals("拍下每一天", text(info, R.id.personalinfo_text_signatrue));
		assertEquals("拍下每一天", storedUser(uCode).getSignature());
		assertTrue(serverUser().contains("<Introduction>拍下每一天</Introduction>"));
	}

	@Test
	public void realNameAndSexDialogs() throws Exception {
		PersonalInfoActivity info = personalInfo(null, "Sex=\"男\"");
		click(info, R.id.personalinfo_layout_truename);
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText edit = dialog.findViewById(R.id.dialog_userinfoedit_edittext);
		// The text is set to x and then cleared so that the watcher sees an empty value and
		// disables submit.
		edit.setText("x");
		edit.setText("");
		assertFalse(dialog.findViewById(R.id.dialog_userinfoedit_submit).isEnabled());
		edit.setText("王大明");
		assertTrue(dialog.findViewById(R.id.dialog_userinfoedit_submit).isEnabled());
		dialog.findViewById(R.id.dialog_userinfoedit_submit).performClick();
		Portal.waitFor(() -> "王大明".equals(text(info, R.id.personalinfo_text_truename)));
		assertEquals("王大明", storedUser(uCode).getTrueName());
		assertTrue(serverUser().contains("<TrueName>王大明</TrueName>"));

		assertEquals("男", text(info, R.id.personalinfo_text_sex));
		click(info, R.id.personalinfo_layout_sex);
		Dialog sex = ShadowDialog.getLatestDialog();
		sex.findViewById(R.id.sexmodeify_male).performClick();
		// Picking the current sex opens no new dialog, so the same dialog stays the latest.
		assertSame(sex, ShadowDialog.getLatestDialog());
		click(info, R.id.personalinfo_layout_sex);
		ShadowDialog.getLatestDialog().findViewById(R.id.sexmodeify_female).performClick();
		// Picking female is saved asynchronously, so the test waits on the local store.
		Portal.waitFor(() -> "女".equals(storedUser(uCode).getSex()));
		assertEquals("女", text(info, R.id.personalinfo_text_sex));
		assertTrue(serverUser().contains("<Sex>女</Sex>"));
	}

	@Test
	public void birthdayIsPickedAndSent() throws Exception {
		PersonalInfoActivity info = personalInfo(null, "Birthday=\"1990-05-06\"");
		IntentForResult[] started = new IntentForResult[1];
		click(info, R.id.personalinfo_layout_birth);
		WheelViewDateActivity picker = child(info, WheelViewDateActivity.class, started);
		// The picker receives the current birthday in its birth extra.
		assertEquals("1990-05-06", started[0].intent.getStringExtra("birth"));
		click(picker, R.id.wheelviewdate_btn_submit);
		giveBack(info, started[0], picker);
		// Submitting without a change returns "invalid" rather than a date.
		assertEquals("invalid", shadowOf(picker).getResultIntent().getStringExtra("edited_birth"));

		backToInfo();
		click(info, R.id.personalinfo_layout_birth);
		picker = child(info, WheelViewDateActivity.class, started);
		((DatePicker) picker.findViewById(R.id.wheelviewdate_datepicker)).updateDate(1991, 5, 7);
		click(picker, R.id.wheelviewdate_btn_submit);
		giveBack(info, started[0], picker);
		assertEquals("1991-06-07", text(info, R.id.personalinfo_text_birth));
		Portal.waitFor(() -> "1991-06-07".equals(storedUser(uCode).getBrith()));
		assertTrue(serverUser().contains("<Birthday>1991-06-07</Birthday>"));
	}

	@Test
	public void industryIsPickedOnceAndSentAsItsNumber() throws Exception {
		PersonalInfoActivity info = personalInfo(null, "");
		click(info, R.id.personalinfo_layout_industyr);
		// The second click must not open a second picker. This is checked through the next started
		// request below.
		click(info, R.id.personalinfo_layout_industyr);
		IntentForResult[] started = new IntentForResult[1];
		WheelViewIndustryActivity picker = child(info, WheelViewIndustryActivity.class, started);
		IntentForResult again = shadowOf(info).getNextStartedActivityForResult();
		assertTrue("a second picker opened", again == null || again.requestCode != started[0].requestCode);
		ListView list = picker.findViewById(R.id.wheelviewindustry_listview);
		assertEquals("学生", list.getAdapter().getItem(1));
		// Picking 学生 at position 1 is stored and sent as "2", not as its text.
		list.performItemClick(null, 1, 1);
		giveBack(info, started[0], picker);
		Portal.waitFor(() -> "学生".equals(text(info, R.id.personalinfo_text_industry)));
		assertEquals("2", storedUser(uCode).getProfession());
		assertTrue(serverUser().contains("<Industry>2</Industry>"));
	}

	@Test
	public void styleTagsArePickedFromTheLocalTags() throws Exception {
		PersonalInfoActivity info = personalInfo(null, "Tags=\"风光\"");
		// The seeded tag appears only after the screen has loaded it.
		Portal.waitFor(() -> "风光".equals(text(info, R.id.personalinfo_text_style)));
		IntentForResult[] started = new IntentForResult[1];
		click(info, R.id.personalinfo_layout_style);
		SelectStyleActivity style = child(info, SelectStyleActivity.class, started);
		ListView list = style.findViewById(R.id.selectstyle_listview);
		int landscape = -1, people = -1;
		// Finds the positions of the two tags, because the test does not depend on their order in
		// the list.
		for (int i = 0; i < list.getCount(); i++) {
			landscape = "风光".equals(list.getItemAtPosition(i)) ? i : landscape;
			people = "人像".equals(list.getItemAtPosition(i)) ? i : people;
		}
		assertTrue(list.isItemChecked(landscape));
		assertFalse(list.isItemChecked(people));
		list.setItemChecked(people, true);
		click(style, R.id.selectstyle_btn_submit);
		Portal.waitFor(style::isFinishing);
		giveBack(info, started[0], style);
		// The saved tags follow the list's order.
		String tags = landscape < people ? "风光,人像" : "人像,风光";
		assertEquals(tags, text(info, R.id.personalinfo_text_style));
		assertEquals(tags, storedUser(uCode).getTag());
		// The server keeps tags apart from the user record, so they are read through their own
		// endpoint.
		String onServer = post("GeTagsByUCode", "uCode", uCode);
		assertTrue(onServer, onServer.contains("<TName>风光</TName>") && onServer.contains("<TName>人像</TName>"));
	}

	private static <T extends Activity> T pick(Activity list, String name, Class<T> next) {
		// Clicks the row whose text equals name. When next is null, this is the last step and no
		// new screen is expected.
		ListView view = list.findViewById(R.id.selectcity_listview);
		for (int i = 0; i < view.getCount(); i++) {
			if (name.equals(view.getItemAtPosition(i))) {
				view.performItemClick(null, i, i);
				break;
			}
		}
		if (next == null) {
			return null;
		}
		// Otherwise, the screen that the click started must be of the expected class, and it is
		// then shown.
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(next.getName(), intent.getComponent().getClassName());
		return Portal.show(next, intent);
	}

	@Test
	public void cityIsPickedThroughProvinceCityAndDistrict() throws Exception {
		PersonalInfoActivity info = personalInfo(null, "");
		click(info, R.id.personalinfo_layout_city);
		SelectCity_ProvinceActivity province = Portal.show(SelectCity_ProvinceActivity.class, shadowOf(info).getNextStartedActivity());
		SelectCity_CityActivity city = pick(province, "江苏省", SelectCity_CityActivity.class);
		SelectCity_AreaActivity area = pick(city, "南京市", SelectCity_AreaActivity.class);
		// Picking the district closes the district, city and province screens and fills in the
		// info screen.
		pick(area, "玄武区", null);
		Portal.waitFor(() -> "江苏省 南京市 玄武区".equals(text(info, R.id.personalinfo_text_city)));
		assertTrue(area.isFinishing() && city.isFinishing() && province.isFinishing());
		// The district is stored and sent as the code 320102, not as the names shown.
		assertEquals("320102", storedUser(uCode).getCity());
		assertTrue(serverUser().contains("<City>320102</City>"));
	}

	@Test
	public void headImageFromTheCameraOrTheGalleryIsCroppedUploadedAndSaved() throws Exception {
		PersonalInfoActivity info = personalInfo(null, "");
		// Registers a provider under the MediaStore authority so that media URIs can be resolved
		// in the test.
		Robolectric.buildContentProvider(PublishTest.MediaStore.class).create(android.provider.MediaStore.AUTHORITY);
		click(info, R.id.personalinfo_roundImageView);
		ShadowDialog.getLatestDialog().findViewById(R.id.headimagemodeify_camera).performClick();
		IntentForResult camera = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera returns no data. The app then crops the shot from a file in external storage.
		shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, null);
		Uri shot = shadowOf(info).getNextStartedActivityForResult().intent.getData();
		assertEquals("file", shot.getScheme());
		assertEquals(Environment.getExternalStorageDirectory(), new File(shot.getPath()).getParentFile());

		click(info, R.id.personalinfo_roundImageView);
		ShadowDialog.getLatestDialog().findViewById(R.id.headimagemodeify_local).performClick();
		IntentForResult gallery = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// The gallery returns a content URI, which is handed straight to the crop step.
		shadowOf(info).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
		IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(picked, crop.intent.getData());
		// The crop is asked for an output 150 pixels wide, matching the 150x150 bitmap returned
		// below.
		assertEquals(150, crop.intent.getIntExtra("outputX", 0));

		Bitmap head = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", head));
		// The head image is uploaded and saved asynchronously. The test waits until the local
		// store holds a path.
		Portal.waitFor(() -> storedUser(uCode).getHeadImage() != null);
		File saved = new File(storedUser(uCode).getHeadImage());
		assertTrue(saved.getPath(), saved.isFile());
		// The server records an image URL on its own host.
		String url = serverUser().replaceAll("(?s).*<UserHead>(.*)</UserHead>.*", "$1");
		assertTrue(url, url.startsWith("http://127.0.0.1:") && url.endsWith(".jpg"));
		saved.delete();
	}

	@Test
	public void phoneIsBoundWithAnSmsCode() throws Exception {
		// A mail account unique by nanoTime is seeded with an empty Telephone, so the screen
		// starts with no number bound.
		String mail = "bind" + System.nanoTime() + "@test.com";
		Portal.server().seed("<mainportal><user code=\"mb" + System.nanoTime() + "\" UserName=\"" + mail
				+ "\" Passwords=\"123456\" NickName=\"绑\" Telephone=\"\"/></mainportal>");
		PersonalInfoActivity info = personalInfo(mail, null);
		assertEquals("", text(info, R.id.personalinfo_text_phonenumber));
		click(info, R.id.personalinfo_layout_phonenumber);
		PhoneBoundActivity_1 bind = Portal.show(PhoneBoundActivity_1.class, shadowOf(info).getNextStartedActivity());
		// A five-digit number is refused before any SMS is sent.
		type(bind, R.id.phonebound_edittext_phone, "12345");
		click(bind, R.id.phonebound_btn_getcode);
		assertEquals(bind.getString(R.string.please_input_rightphonenumber), ShadowToast.getTextOfLatestToast());
		String phone = freshPhone("137");
		type(bind, R.id.phonebound_edittext_phone, phone);
		String code = smsCode(bind, R.id.phonebound_btn_getcode, phone);
		// Picks a six-digit code different from the real one, so the submit below must fail.
		type(bind, R.id.phonebound_edittext_code, "000000".equals(code) ? "111111" : "000000");
		click(bind, R.id.phonebound_btn_submit);
		assertEquals(bind.getString(R.string.message_error), ShadowToast.getTextOfLatestToast());
		type(bind, R.id.phonebound_edittext_code, code);
		click(bind, R.id.phonebound_btn_submit);
		// The correct code binds the number and closes the screen.
		Portal.waitFor(bind::isFinishing);
		assertEquals(phone, storedUser(uCode).getPhoneNumber());
		assertTrue(serverUser().contains("<Telephone>" + phone + "</Telephone>"));
		backToInfo();
		assertEquals(phone, text(info, R.id.personalinfo_text_phonenumber));
	}

	@Test
	public void phoneIsChangedAfterItsChecks() throws Exception {
		PersonalInfoActivity info = personalInfo(null, "");
		String current = SQLTable.userinfo.getPhoneNumber();
		click(info, R.id.personalinfo_layout_phonenumber);
		UnboundPhoneNumberActivity shown = Portal.show(UnboundPhoneNumberActivity.class, shadowOf(info).getNextStartedActivity());
		// Shows the first three digits, four stars, and then the digits from index 7 on. For
		// example, 13812345678 shows as 138****5678.
		assertEquals(current.substring(0, 3) + "****" + current.substring(7), text(shown, R.id.unboundphonenumber_textview_phonenumber));
		click(shown, R.id.unboundphonenumber_btn_unbound);
		ChangeBinding change = Portal.show(ChangeBinding.class, shadowOf(shown).getNextStartedActivity());

		// A short number, and then the user's current number, are both refused before any SMS is
		// sent.
		type(change, R.id.changebinding_edittext_newphone, "1380");
		click(change, R.id.changebinding_btn_getcode);
		assertEquals(change.getString(R.string.please_input_rightphonenumber), ShadowToast.getTextOfLatestToast());
		type(change, R.id.changebinding_edittext_newphone, current);
		click(change, R.id.changebinding_btn_getcode);
		assertEquals(change.getString(R.string.cant_user_curphonenumber), ShadowToast.getTextOfLatestToast());

		type(change, R.id.changebinding_edittext_newphone, "13800000002");
		// 13800000002 receives a code, but the server later reports the number as taken.
		String taken = smsCode(change, R.id.changebinding_btn_getcode, "13800000002");
		// A code with an extra digit, and then a wrong current password, are each refused.
		type(change, R.id.changebinding_edittext_getcode, taken + "9");
		click(change, R.id.changebinding_btn_submit);
		assertEquals(change.getString(R.string.please_input_message), ShadowToast.getTextOfLatestToast());
		type(change, R.id.changebinding_edittext_getcode, taken);
		type(change, R.id.changebinding_edittext_curpassword, "654321");
		click(change, R.id.changebinding_btn_submit);
		assertEquals(change.getString(R.string.curpassword_error), ShadowToast.getTextOfLatestToast());
		type(change, R.id.changebinding_edittext_curpassword, "123456");
		// Changing the number after the code was sent is refused, since the code was sent to
		// another number.
		type(change, R.id.changebinding_edittext_newphone, "13800000003");
		click(change, R.id.changebinding_btn_submit);
		assertEquals(change.getString(R.string.please_input_rightphonenumber), ShadowToast.getTextOfLatestToast());
		type(change, R.id.changebinding_edittext_newphone, "13800000002");
		click(change, R.id.changebinding_btn_submit);
		// The taken number is refused only once the server answers. Both buttons then return to
		// their first state, so the user can try again.
		Portal.waitFor(() -> change.getString(R.string.phonenumber_exist).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("提交", text(change, R.id.changebinding_btn_submit));
		assertEquals(change.getString(R.string.getmessage), text(change, R.id.changebinding_btn_getcode));
		assertTrue(change.findViewById(R.id.changebinding_btn_getcode).isEnabled());

		String phone = freshPhone("136");
		type(change, R.id.changebinding_edittext_newphone, phone);
		type(change, R.id.changebinding_edittext_getcode, smsCode(change, R.id.changebinding_btn_getcode, phone));
		click(change, R.id.changebinding_btn_submit);
		// A fresh number with its code closes both the change screen and the unbind screen.
		Portal.waitFor(() -> change.isFinishing() && shown.isFinishing());
		assertEquals(phone, storedUser(uCode).getPhoneNumber());
		assertTrue(serverUser().contains("<Telephone>" + phone + "</Telephone>"));
		backToInfo();
		assertEquals(phone, text(info, R.id.personalinfo_text_phonenumber));
	}
}
