/*
 * Robolectric tests that drive the account screens (intro, log-in, registration and password
 * reset) against the portal server that Portal supplies before each test. Helpers type into and
 * click views by id, idle the main looper after each click, read the latest toast and the next
 * started activity, and read or write the saved-account table. Server state is set up with seed
 * and post calls, and SMS codes are read back from what the server recorded, so each test goes
 * through the app's request path. Work done on background requests is awaited with Portal.waitFor
 * rather than looper idling.
 */
package com.alladex.ggsy_demo1;

import static com.alladex.ggsy_demo1.Portal.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alladex.ggsy_demo1.dbtable.FriendsTable;
import com.alladex.ggsy_demo1.dbtable.GroupTable;
import com.alladex.ggsy_demo1.dbtable.UserInfoTable;
import com.alladex.ggsy_demo1.ui.ForgetPasswordActivity0;
import com.alladex.ggsy_demo1.ui.ForgetPasswordActivity2;
import com.alladex.ggsy_demo1.ui.HomeActivity;
import com.alladex.ggsy_demo1.ui.IntroActivity2;
import com.alladex.ggsy_demo1.ui.LoginActivity;
import com.alladex.ggsy_demo1.ui.PactActivity;
import com.alladex.ggsy_demo1.ui.RegisterActivity1;
import com.alladex.ggsy_demo1.ui.SplashActivity;
import com.alladex.ggsy_demo1.uitls.SQLTable;
import com.gjsy.weishoot.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mainportal.MainPortalServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Sent as the avatar's bytestr in the upload request; the test checks only that a head image
	 * file and the server's path end up saved.
	 */
	static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";
	/**
	 * Static so the static helpers seedUser and smsCode can reach it; set again before every test.
	 */
	private static MainPortalServer server;

	@Before
	public void server() throws Exception {
		// Runs before every test, so the static helpers always use the current test's server.
		server = Portal.server();
	}

	// ---- helpers ----

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * EditText and Button are TextViews, so this reads input fields and button labels alike.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idling runs the work the click posted, so toasts, dialogs and started activities exist
		// when click returns; replies from background requests still need Portal.waitFor.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Clicks and asserts the toast that the click shows. */
	private static void clickShows(Activity a, int id, String message) {
		// Clearing first makes the assertion fail when the click shows no toast, instead of
		// matching one left from an earlier step.
		ShadowToast.reset();
		click(a, id);
		assertEquals(message, toast());
	}

	private static Intent started() {
		// Takes the next started intent off the shadow application; null means nothing was
		// started.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static <T extends Activity> T showNext(Class<T> type) throws Exception {
		// The target class is checked before showing, so a wrong screen fails here rather than on
		// a missing view later.
		Intent next = Portal.nextStarted();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Portal.show(type, next);
	}

	private static String first(String xml, String tag) {
		// Returns the text of the first tag pair with no nested element: for tag Status and a
		// reply holding <Status>1</Status> it gives "1", and null when the tag is absent.
		Matcher m = Pattern.compile("<" + tag + ">([^<]*)</" + tag + ">").matcher(xml);
		return m.find() ? m.group(1) : null;
	}

	private static void seedUser(String code, String phone, String nick) throws Exception {
		// Every seeded account has password 123456, which the log-in tests type.
		server.seed("<mainportal><user code=\"" + code + "\" UserName=\"" + phone
				+ "\" Passwords=\"123456\" NickName=\"" + nick + "\"/></mainportal>");
	}

	/** The SMS code that the server recorded for the phone, once the app's SendMessage has arrived. */
	private static String smsCode(String phone) throws Exception {
		// The code is sent by a background request, so this polls until the server has recorded a
		// message for the phone.
		Portal.waitFor(() -> server.lastMessage(phone) != null);
		// The first run of six digits in the message is taken as the code.
		Matcher m = Pattern.compile("\\d{6}").matcher(server.lastMessage(phone));
		assertTrue(m.find());
		return m.group();
	}

	private static UserInfoTable savedAccount(String userName) {
		// Any query error becomes a test failure, and the database is closed in finally either
		// way.
		DbUtils db = SQLTable.OpenAllUserInfoTble(RuntimeEnvironment.getApplication(), 1);
		try {
			// Null when no saved row has this username, which the deletion test relies on.
			return db.findFirst(Selector.from(UserInfoTable.class).where("username", "=", userName));
		} catch (Exception e) {
			throw new AssertionError(e);
		} finally {
			db.close();
		}
	}

	private static void saveAccount(String userName, String password, String uCode, int order) throws Exception {
		UserInfoTable user = new UserInfoTable();
		user.setUserName(userName);
		user.setPassword(password);
		user.setuCode(uCode);
		user.setOrderId(order);
		user.setLoginTime(new Date());
		// Only order 0 is marked as logged in.
		user.setLoginState(order == 0);
		DbUtils db = SQLTable.OpenAllUserInfoTble(RuntimeEnvironment.getApplication(), 1);
		db.save(user);
		db.close();
	}

	private static LoginActivity loginScreen() {
		return Portal.show(LoginActivity.class);
	}

	// ---- intro ----

	@Test
	public void introPagesAnimateAndLastButtonOpensLogin() throws Exception {
		IntroActivity2 intro = Portal.show(IntroActivity2.class);
		// The indicator shows only after the intro's opening animation, so paging starts once it
		// is visible.
		Portal.waitFor(() -> intro.findViewById(R.id.intro2_indicator).getVisibility() == android.view.View.VISIBLE);
		ViewPager pager = (ViewPager) intro.findViewById(R.id.intro2_viewpage);
		int[] dots = {R.id.intro2_image1, R.id.intro2_image2, R.id.intro2_image3, R.id.intro2_image4};
		for (int page = 1; page < 4; page++) {
			pager.setCurrentItem(page);
			// One second of looper time lets the page change and its animations run before the
			// dots are checked.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			for (int d = 0; d < 4; d++) {
				// Exactly the current page's dot uses the selected drawable; on page 2, dots 0, 1
				// and 3 use the other one.
				assertEquals(d == page ? R.drawable.pageintro_t : R.drawable.pageintro_f,
						shadowOf(intro.findViewById(dots[d]).getBackground()).getCreatedFromResId());
			}
		}
		android.view.View button = intro.findViewById(R.id.page4_btn);
		// The last page's button appears after its own animation, so the test waits for it before
		// clicking.
		Portal.waitFor(() -> button.getVisibility() == android.view.View.VISIBLE);
		button.performClick();
		assertEquals(LoginActivity.class.getName(), Portal.nextStarted().getComponent().getClassName());
		// Opening log-in also finishes the intro.
		assertTrue(intro.isFinishing());
	}

	@Test
	public void leavingTheIntroOnItsSecondPageEndsTheCircleLoop() throws Exception {
		// Built through a controller so the test can pause, stop and destroy the activity itself.
		ActivityController<IntroActivity2> controller = Robolectric.buildActivity(IntroActivity2.class).setup();
		IntroActivity2 intro = controller.get();
		Portal.waitFor(() -> intro.findViewById(R.id.intro2_indicator).getVisibility() == android.view.View.VISIBLE);
		((ViewPager) intro.findViewById(R.id.intro2_viewpage)).setCurrentItem(1);
		// Waiting until the second page's thread is alive makes the later check that it ended
		// meaningful.
		Portal.waitFor(() -> circleLoop() != null);
		intro.onBackPressed();
		controller.pause().stop().destroy();
		// The thread runs in real time, not looper time, so it is polled with sleeps for up to 12
		// seconds.
		long end = System.currentTimeMillis() + 12_000;
		while (circleLoop() != null && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		assertNull(circleLoop());
	}

	/** The intro's thread that shows and hides the circles of its second page, while it runs. */
	private static Thread circleLoop() {
		// The thread is found by its class's simple name; one that has ended counts as absent.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getSimpleName().equals("page2Start") && t.isAlive()) {
				return t;
			}
		}
		return null;
	}

	// ---- log in ----

	@Test
	public void onlineLogInSavesAccountGroupsAndFriendsThenOpensHome() throws Exception {
		seedUser("ac1", "13900000011", "阿一");
		// The account's group code, read from its group list, under which one friend is then
		// followed.
		String gCode = first(post("GetAttentionGroup", "uCode", "ac1"), "GCode");
		// Status 1 means the server accepted the follow.
		assertEquals("1", first(post("AttentionOption", "pCode", "ac1", "fCode", "u2", "gCode", gCode, "type", "1"), "Status"));

		// The upload reply's Msg is the server-side image path the app must store as the account's
		// server head image.
		String head = first(post("AvatarUpload", "uCode", "ac1", "fileExtension", "png", "bytestr", PNG), "Msg");

		Portal.logIn("13900000011", "123456");

		// The avatar download ends after log-in, so the test waits until a local head image path
		// is saved.
		Portal.waitFor(() -> savedAccount("13900000011").getHeadImage() != null);
		UserInfoTable saved = savedAccount("13900000011");
		assertEquals(head, saved.getServer_HeadImage());
		assertTrue(new File(saved.getHeadImage()).isFile());
		assertEquals("ac1", saved.getuCode());
		assertEquals("阿一", saved.getNickName());
		assertTrue(saved.isLoginState());
		// Groups and friends are stored in the per-user database opened with the user code.
		DbUtils db = SQLTable.openUserInfo(RuntimeEnvironment.getApplication(), "ac1", 2);
		List<GroupTable> groups = db.findAll(GroupTable.class);
		List<FriendsTable> friends = db.findAll(FriendsTable.class);
		db.close();
		assertEquals(1, groups.size());
		assertEquals("摄友", groups.get(0).getGName());
		assertEquals(1, groups.get(0).getCount());
		assertEquals(1, friends.size());
		assertEquals("小李", friends.get(0).getNickName());
		// The friend keeps the code of the group it was followed under.
		assertEquals(gCode, friends.get(0).getGroupCode());
	}

	@Test
	public void offlineLogInAgainstTheSavedAccount() throws Exception {
		seedUser("ac2", "13900000012", "阿二");
		Portal.logIn("13900000012", "123456");
		LoginActivity login = loginScreen();
		// Marks the network as down, so the next log-in is checked against the saved account.
		shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
		// The earlier log-in left the account saved, so both fields are prefilled.
		assertEquals("13900000012", text(login, R.id.login_edit_UserName));
		assertEquals("123456", text(login, R.id.login_editText_password));
		type(login, R.id.login_editText_password, "654321");
		// With no network a wrong password only shows the network-unavailable toast and starts
		// nothing.
		clickShows(login, R.id.login_btn_login, string(R.string.network_unavaiable));
		assertNull(started());

		type(login, R.id.login_editText_password, "123456");
		// The saved password matches, so log-in succeeds offline and the app's current user is
		// set.
		click(login, R.id.login_btn_login);
		assertEquals(HomeActivity.class.getName(), Portal.nextStarted().getComponent().getClassName());
		assertEquals("ac2", SQLTable.userinfo.getuCode());
		assertTrue(savedAccount("13900000012").isLoginState());
	}

	@Test
	public void savedAccountPickerFillsTheFieldsAndDeletesAnAccount() throws Exception {
		// Order 0 is the logged-in account and its name is prefilled; typing the other saved name
		// fills that account's password.
		saveAccount("13900000021", "pw0021", "p21", 0);
		saveAccount("13900000022", "pw0022", "p22", 1);
		LoginActivity login = loginScreen();
		assertEquals("13900000021", text(login, R.id.login_edit_UserName));
		type(login, R.id.login_edit_UserName, "13900000022");
		assertEquals("pw0022", text(login, R.id.login_editText_password));

		click(login, R.id.login_imageview_selectUserName);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView list = (ListView) popup.getContentView().findViewById(R.id.login_option_listview);
		assertEquals(2, list.getAdapter().getCount());
		// Clicking row 0 fills both fields from the first saved account and closes the picker.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals("13900000021", text(login, R.id.login_edit_UserName));
		assertEquals("pw0021", text(login, R.id.login_editText_password));
		assertFalse(popup.isShowing());

		click(login, R.id.login_imageview_selectUserName);
		// The row's delete icon asks for confirmation, and the dialog's submit button carries out
		// the deletion.
		list.getAdapter().getView(0, null, list).findViewById(R.id.login_imageview_del).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_submit).performClick();
		// Runs the deletion's posted work before the database, list and fields are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(savedAccount("13900000021"));
		assertNotNull(savedAccount("13900000022"));
		assertEquals(1, list.getAdapter().getCount());
		// Deleting the account shown in the fields clears both fields.
		assertEquals("", text(login, R.id.login_edit_UserName));
		assertEquals("", text(login, R.id.login_editText_password));
		assertFalse(popup.isShowing());
	}

	@Test
	public void logInChecksEmptyFieldsAndRefusal() throws Exception {
		LoginActivity login = loginScreen();
		// Checks come in order: empty account first, then empty password, then the server's
		// refusal.
		clickShows(login, R.id.login_btn_login, string(R.string.please_input_account));
		type(login, R.id.login_edit_UserName, "13800000001");
		clickShows(login, R.id.login_btn_login, "密码不为空");
		type(login, R.id.login_editText_password, "wrong1");
		ShadowToast.reset();
		click(login, R.id.login_btn_login);
		// The refusal arrives from a background request, so the toast is awaited; the button is
		// enabled again afterwards.
		Portal.waitFor(() -> toast() != null);
		assertEquals(string(R.string.account_orpassword_error), toast());
		assertTrue(login.findViewById(R.id.login_btn_login).isEnabled());
		assertNull(started());
	}

	// ---- register ----

	@Test
	public void registerWithSmsCodeFollowsRecommendedUsersAndOpensHome() throws Exception {
		LoginActivity login = loginScreen();
		click(login, R.id.login_text_register);
		RegisterActivity1 register = showNext(RegisterActivity1.class);
		String phone = "13900000031";
		type(register, R.id.register_edittext_userName, phone);
		type(register, R.id.register_edittext_password, "abc123");
		type(register, R.id.register_edittext_passwordagain, "abc123");
		click(register, R.id.register_btn_getcode);
		// Once the code is sent, the button is disabled and shows a countdown label.
		String code = smsCode(phone);
		assertFalse(register.findViewById(R.id.register_btn_getcode).isEnabled());
		assertTrue(text(register, R.id.register_btn_getcode).endsWith("秒后重新获取"));
		type(register, R.id.register_edittext_getcode, code);
		click(register, R.id.register_btn_register);

		assertEquals(HomeActivity.class.getName(), Portal.nextStarted().getComponent().getClassName());
		// The register screen sets result code 101 before finishing.
		assertEquals(101, shadowOf(register).getResultCode());
		assertTrue(register.isFinishing());
		UserInfoTable saved = savedAccount(phone);
		String uCode = saved.getuCode();
		assertEquals(uCode, SQLTable.userinfo.getuCode());
		String groups = post("GetAttentionGroup", "uCode", uCode);
		DbUtils db = SQLTable.openUserInfo(RuntimeEnvironment.getApplication(), uCode, 2);
		List<FriendsTable> friends = db.findAll(FriendsTable.class);
		GroupTable group = db.findFirst(GroupTable.class);
		db.close();
		assertTrue(friends.size() > 0);
		// The friends saved locally at registration match both the server's Count for the new
		// account's group and the local group's count.
		assertEquals(String.valueOf(friends.size()), first(groups, "Count"));
		assertEquals(friends.size(), group.getCount());
		assertTrue(post("GetUsers", "uCode", uCode).indexOf("<UCode>u1</UCode>") < 0);

		// The new account is the logged-in one: the next start logs it in.
		Robolectric.buildActivity(SplashActivity.class).setup();
		// A fresh splash start goes straight to home, showing the new account was saved as logged
		// in.
		assertEquals(HomeActivity.class.getName(), Portal.nextStarted().getComponent().getClassName());
	}

	@Test
	public void registerChecksItsFieldsAndTheCode() throws Exception {
		RegisterActivity1 register = Portal.show(RegisterActivity1.class);
		// The terms link opens the pact screen, whose back button finishes it.
		click(register, R.id.register_textview_pact);
		PactActivity pact = showNext(PactActivity.class);
		click(pact, R.id.back);
		assertTrue(pact.isFinishing());

		type(register, R.id.register_edittext_userName, "1380000");
		// A short phone number is refused locally: a toast, and the server records no message.
		clickShows(register, R.id.register_btn_getcode, "手机格式不正确");
		assertNull(server.lastMessage("1380000"));
		type(register, R.id.register_edittext_userName, "");
		// Register checks come in this order: empty name, phone format, empty password, password
		// format, mismatch, then the code.
		clickShows(register, R.id.register_btn_register, "会员名不为空");
		type(register, R.id.register_edittext_userName, "1380000");
		clickShows(register, R.id.register_btn_register, "手机格式不正确");
		type(register, R.id.register_edittext_userName, "13800000001");
		clickShows(register, R.id.register_btn_register, "密码不为空");
		type(register, R.id.register_edittext_password, "ab");
		clickShows(register, R.id.register_btn_register, string(R.string.password_format));
		type(register, R.id.register_edittext_password, "abc123");
		type(register, R.id.register_edittext_passwordagain, "abc124");
		clickShows(register, R.id.register_btn_register, string(R.string.password_notequal));
		type(register, R.id.register_edittext_passwordagain, "abc123");
		clickShows(register, R.id.register_btn_register, string(R.string.please_input_message));

		click(register, R.id.register_btn_getcode);
		String code = smsCode("13800000001");
		// Requesting a code is not enough; the field must hold it.
		clickShows(register, R.id.register_btn_register, string(R.string.please_input_message));
		// Picks a six-digit string that differs from the real code.
		type(register, R.id.register_edittext_getcode, code.equals("000000") ? "111111" : "000000");
		clickShows(register, R.id.register_btn_register, string(R.string.message_error));
		type(register, R.id.register_edittext_getcode, code);
		type(register, R.id.register_edittext_userName, "13800000002");
		// The right code for another phone is refused too, so a code only counts for the phone it
		// was sent to.
		clickShows(register, R.id.register_btn_register, string(R.string.message_error));

		type(register, R.id.register_edittext_userName, "13800000001");
		ShadowToast.reset();
		click(register, R.id.register_btn_register);
		Portal.waitFor(() -> toast() != null);
		// Phone and code match, but the server reports the phone as already registered; the toast
		// shows and nothing is started.
		assertEquals(string(R.string.account_name_exist), toast());
		assertNull(started());
	}

	// ---- forgotten password ----

	@Test
	public void forgottenPasswordIsResetAfterTheSmsCode() throws Exception {
		seedUser("ac4", "13900000041", "阿四");
		LoginActivity login = loginScreen();
		click(login, R.id.login_text_forgetPassword);
		ForgetPasswordActivity0 find = showNext(ForgetPasswordActivity0.class);
		type(find, R.id.forgetpassword0_edittext_phone, "13900000041");
		click(find, R.id.forgetpassword0_btn_getcode);
		type(find, R.id.forgetpassword0_edittext_code, smsCode("13900000041"));
		click(find, R.id.forgetpassword0_btn_next);

		Intent next = Portal.nextStarted();
		assertEquals(ForgetPasswordActivity2.class.getName(), next.getComponent().getClassName());
		// The reset screen receives the account's user code in the Ucode extra.
		assertEquals("ac4", next.getStringExtra("Ucode"));
		ForgetPasswordActivity2 reset = Portal.show(ForgetPasswordActivity2.class, next);
		type(reset, R.id.forgetpasswrod3_edittext_newpassword, "newpw8");
		type(reset, R.id.forgetpasswrod3_edittext_ensurenewpassword, "newpw8");
		ShadowToast.reset();
		click(reset, R.id.forgetpasswrod3_btn_suremodeify);
		Portal.waitFor(() -> toast() != null);
		assertEquals(string(R.string.password_modeify_success), toast());
		assertTrue(reset.isFinishing());
		// The server now accepts the new password.
		assertEquals("1", first(post("CheckLogin", "userName", "13900000041", "pwd", "newpw8"), "Status"));

		LoginActivity again = loginScreen();
		type(again, R.id.login_edit_UserName, "13900000041");
		type(again, R.id.login_editText_password, "newpw8");
		click(again, R.id.login_btn_login);
		assertEquals(HomeActivity.class.getName(), Portal.nextStarted().getComponent().getClassName());
		// Logging in with the new password sets the same account as current.
		assertEquals("ac4", SQLTable.userinfo.getuCode());
	}

	@Test
	public void forgottenPasswordChecks() throws Exception {
		ForgetPasswordActivity0 find = Portal.show(ForgetPasswordActivity0.class);
		type(find, R.id.forgetpassword0_edittext_phone, "139");
		// A three-digit phone is refused before any request is made, and next with no code asks
		// for the code.
		clickShows(find, R.id.forgetpassword0_btn_getcode, string(R.string.please_input_rightphonenumber));
		clickShows(find, R.id.forgetpassword0_btn_next, string(R.string.please_input_message));
		type(find, R.id.forgetpassword0_edittext_phone, "13900000049");
		click(find, R.id.forgetpassword0_btn_getcode);
		String code = smsCode("13900000049");
		type(find, R.id.forgetpassword0_edittext_code, code.equals("000000") ? "111111" : "000000");
		clickShows(find, R.id.forgetpassword0_btn_next, string(R.string.message_error));
		type(find, R.id.forgetpassword0_edittext_code, code);
		ShadowToast.reset();
		click(find, R.id.forgetpassword0_btn_next);
		Portal.waitFor(() -> toast() != null);
		// A valid code for a phone with no account gives the no-such-user toast and opens no next
		// screen.
		assertEquals(string(R.string.nosuchuser_searched), toast());
		assertNull(started());

		// The reset screen is started directly with a user code, skipping the SMS step.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForgetPasswordActivity2.class).putExtra("Ucode", "u2");
		ForgetPasswordActivity2 reset = Portal.show(ForgetPasswordActivity2.class, intent);
		type(reset, R.id.forgetpasswrod3_edittext_newpassword, "abc123");
		type(reset, R.id.forgetpasswrod3_edittext_ensurenewpassword, "abc124");
		clickShows(reset, R.id.forgetpasswrod3_btn_suremodeify, string(R.string.password_notequal));
		type(reset, R.id.forgetpasswrod3_edittext_newpassword, "ab");
		type(reset, R.id.forgetpasswrod3_edittext_ensurenewpassword, "ab");
		clickShows(reset, R.id.forgetpasswrod3_btn_suremodeify, string(R.string.password_format));
		// Failing the local checks leaves the screen open.
		assertFalse(reset.isFinishing());

		// the server refuses the update (no such account): no success is shown and the screen stays
		intent.putExtra("Ucode", "gone1");
		// The same intent now carries a user code for which the server has no account.
		ForgetPasswordActivity2 refused = Portal.show(ForgetPasswordActivity2.class, intent);
		type(refused, R.id.forgetpasswrod3_edittext_newpassword, "abc123");
		type(refused, R.id.forgetpasswrod3_edittext_ensurenewpassword, "abc123");
		ShadowToast.reset();
		click(refused, R.id.forgetpasswrod3_btn_suremodeify);
		Portal.waitFor(() -> toast() != null);
		assertEquals(string(R.string.submit_failure), toast());
		// A refused update keeps the screen open so the user can try again.
		assertFalse(refused.isFinishing());
	}
}
