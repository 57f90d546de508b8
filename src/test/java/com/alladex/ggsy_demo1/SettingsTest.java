/*
 * Tests the settings screens under Robolectric; Portal.server() runs before each test, and most
 * tests then log a new user in and reach settings from the My tab through settings(). Sub-screens
 * are reached with open(), which clicks a row, checks which activity the click started and shows
 * it through Portal.show. Results are read from the latest toast, from whether a screen is
 * finishing, from the stored user and settings rows, and, for the password, from a CheckLogin post
 * to the server. The fields home and settingsStarted carry state from settings() to the log-out
 * test, which hands the settings result back to home.
 */
package com.alladex.ggsy_demo1;

import static com.alladex.ggsy_demo1.MyPageTest.newUser;
import static com.alladex.ggsy_demo1.Portal.post;
import static com.alladex.ggsy_demo1.MyPageTest.storedUser;
import static com.alladex.ggsy_demo1.MyPageTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.alladex.ggsy_demo1.dbtable.SystemSettingsTable;
import com.alladex.ggsy_demo1.ui.HomeActivity;
import com.alladex.ggsy_demo1.ui.LoginActivity;
import com.alladex.ggsy_demo1.ui.PactActivity;
import com.alladex.ggsy_demo1.ui.my.AboutWeisheActivity;
import com.alladex.ggsy_demo1.ui.my.ImageUploadSettings;
import com.alladex.ggsy_demo1.ui.my.MailAddressModeifyActivity;
import com.alladex.ggsy_demo1.ui.my.PasswordModeifyActivity;
import com.alladex.ggsy_demo1.ui.my.SettingsAcitivity;
import com.alladex.ggsy_demo1.ui.my.UnboundQQActivity;
import com.alladex.ggsy_demo1.ui.my.UserBackActivity;
import com.alladex.ggsy_demo1.uitls.SQLTable;
import com.alladex.ggsy_demo1.view.dialog.LogoDialog;
import com.gjsy.weishoot.R;
import com.lidroid.xutils.DbUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings (J39-J41), changing the password (J38), feedback (J42) and logging out (J43). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Kept so the log-out test can deliver the settings result to the home screen and then check
	 * that home finishes.
	 */
	private HomeActivity home;
	/**
	 * The request that started settings for a result; its intent is passed back in receiveResult
	 * so Robolectric can match the result to that request.
	 */
	private IntentForResult settingsStarted;

	@Before
	public void server() throws Exception {
		Portal.server();
	}

	/** Logs a fresh user in and opens the settings through the gear on the My page. */
	private SettingsAcitivity settings() throws Exception {
		// The user logs in with 123456, and the password test relies on this being the current
		// password.
		home = Portal.logIn(newUser("设置", ""), "123456");
		home.findViewById(R.id.home_relative_my).performClick();
		home.findViewById(R.id.settings_imagebutton).performClick();
		// Settings is started for a result, so it is read with getNextStartedActivityForResult
		// rather than getNextStartedActivity.
		settingsStarted = shadowOf(home).getNextStartedActivityForResult();
		return Portal.show(SettingsAcitivity.class, settingsStarted.intent);
	}

	/**
	 * Clicks the row, takes the intent the click started and asserts its class before showing it.
	 * If the click starts nothing, getNextStartedActivity gives null and the test fails with a
	 * NullPointerException.
	 */
	private static <T extends Activity> T open(Activity from, int row, Class<T> type) {
		from.findViewById(row).performClick();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Portal.show(type, intent);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Gives the newest toast text after the click; if the click shows no toast, an earlier toast's
	 * text comes back, so a check can pass on a stale message.
	 */
	private static String toastAfter(View button) {
		button.performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void passwordIsCheckedThenChanged() throws Exception {
		SettingsAcitivity settings = settings();
		// Read now, while the logged-in user is in SQLTable.userinfo, so the stored row can be
		// found again after the change.
		String uCode = SQLTable.userinfo.getuCode();
		PasswordModeifyActivity change = open(settings, R.id.settings_passwordmodeify, PasswordModeifyActivity.class);
		View submit = change.findViewById(R.id.passwordmodeify_btn_suremodeify);
		// Each row holds the current, new and confirm passwords and the name of the string
		// resource expected as a toast. The rows are an empty current password, a wrong one
		// (654321 against 123456), no new password, one that is too short, and a confirm that does
		// not match.
		String[][] refused = { { "", "", "", "please_input_password" }, { "654321", "", "", "curpassword_error" },
				{ "123456", "", "", "please_input_newpassword" }, { "123456", "abc", "abc", "password_format" },
				{ "123456", "abc12345", "abc12346", "password_notequal" } };
		for (String[] c : refused) {
			type(change, R.id.passwordmodeify_edittext_currentpassword, c[0]);
			type(change, R.id.passwordmodeify_edittext_newpassword, c[1]);
			type(change, R.id.passwordmodeify_edittext_ensurenewpassword, c[2]);
			// Looks up the resource id from its name at run time; the name is also the assert
			// message, so a failure shows which row was refused wrongly.
			int id = change.getResources().getIdentifier(c[3], "string", change.getPackageName());
			assertEquals(c[3], change.getString(id), toastAfter(submit));
		}
		// None of the refused inputs may close the screen.
		assertFalse(change.isFinishing());
		// The fields still hold the last row (123456, abc12345, abc12346), so changing only the
		// confirm field makes all three valid.
		type(change, R.id.passwordmodeify_edittext_ensurenewpassword, "abc12345");
		submit.performClick();
		// The change goes to the server asynchronously; the screen finishes only when it has been
		// accepted.
		Portal.waitFor(change::isFinishing);
		assertEquals(change.getString(R.string.submit_success), ShadowToast.getTextOfLatestToast());
		assertEquals("abc12345", storedUser(uCode).getPassword());
		// The new password has to be accepted both in the local user row and by the server's
		// CheckLogin, whose reply carries <Status>1</Status>.
		assertTrue(post("CheckLogin", "userName", storedUser(uCode).getUserName(), "pwd", "abc12345").contains("<Status>1</Status>"));
	}

	@Test
	public void notificationAndCleanCacheSheets() throws Exception {
		SettingsAcitivity settings = settings();
		settings.findViewById(R.id.settings_notification).performClick();
		PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// settings_textview_full is visible while the sheet is open and gone once a choice closes
		// it.
		assertEquals(View.VISIBLE, settings.findViewById(R.id.settings_textview_full).getVisibility());
		assertEquals(settings.getString(R.string.isnotification_true), toastAfter(sheet.getContentView().findViewById(R.id.isnotification)));
		assertFalse(sheet.isShowing());
		assertEquals(View.GONE, settings.findViewById(R.id.settings_textview_full).getVisibility());
		settings.findViewById(R.id.settings_notification).performClick();
		// Each click shows a new popup window, so the latest one is read again before choosing.
		sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals(settings.getString(R.string.isnotification_false), toastAfter(sheet.getContentView().findViewById(R.id.notnotification)));

		settings.findViewById(R.id.settings_cleancache).performClick();
		sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		sheet.getContentView().findViewById(R.id.cacheclean).performClick();
		// LogoDialog.dialog is a static field; it shows while the cache is cleaned and is hidden
		// once the done toast appears.
		assertTrue(LogoDialog.dialog.isShowing());
		Portal.waitFor(() -> settings.getString(R.string.clean_cache_already).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(LogoDialog.dialog.isShowing());
	}

	@Test
	public void imageUploadQualityIsStored() throws Exception {
		SettingsAcitivity settings = settings();
		// The image upload screen is opened from the row with id settings_userhelp.
		ImageUploadSettings upload = open(settings, R.id.settings_userhelp, ImageUploadSettings.class);
		RadioButton agreed = upload.findViewById(R.id.imageupload_radio_agreed);
		RadioButton different = upload.findViewById(R.id.imageupload_radio_different);
		different.performClick();
		// Each click is written to the stored settings at once as a string: different gives "true"
		// and agreed gives "false".
		assertEquals("true", storedSettings().getIsChangeUploadModeAccordingToNetwork());
		agreed.performClick();
		assertEquals("false", storedSettings().getIsChangeUploadModeAccordingToNetwork());
		different.performClick();
		upload.findViewById(R.id.back).performClick();
		assertTrue(upload.isFinishing());
		// The first screen closed with different chosen; a new instance must show that stored
		// choice, so agreed is unchecked.
		upload = open(settings, R.id.settings_userhelp, ImageUploadSettings.class);
		assertFalse(((RadioButton) upload.findViewById(R.id.imageupload_radio_agreed)).isChecked());
	}

	/**
	 * Reads the first row straight from the database on every call, so the value comes from
	 * storage rather than from the screen; findFirst gives null when the table does not exist yet.
	 */
	private static SystemSettingsTable storedSettings() throws Exception {
		DbUtils db = SQLTable.OpenAllUserInfoTble(RuntimeEnvironment.getApplication(), 1);
		SystemSettingsTable stored = db.findFirst(SystemSettingsTable.class);
		db.close();
		return stored;
	}

	@Test
	public void aboutShowsTheVersionAndTermsAndTheVersionIsChecked() throws Exception {
		SettingsAcitivity settings = settings();
		AboutWeisheActivity about = open(settings, R.id.settings_instruction, AboutWeisheActivity.class);
		String version = settings.getPackageManager().getPackageInfo(settings.getPackageName(), 0).versionName;
		// The about screen must show the package's versionName, which is expected to be 1.0.0.
		assertEquals("1.0.0", version);
		assertEquals(version, text(about, R.id.aboutweishe_version));
		open(about, R.id.useinstruction, PactActivity.class);

		// The new-version marker and the version toast are checked only after this half-second
		// pause and the waitFor call.
		Thread.sleep(500);
		Portal.waitFor(() -> true);
		assertEquals(View.GONE, settings.findViewById(R.id.settings_text_newversion).getVisibility());
		// With no newer version, the marker stays gone and tapping the version row gives the
		// cur_version_newest toast.
		assertEquals(settings.getString(R.string.cur_version_newest), toastAfter(settings.findViewById(R.id.settings_version)));
	}

	@Test
	public void feedbackIsCheckedThenSent() throws Exception {
		SettingsAcitivity settings = settings();
		UserBackActivity back = open(settings, R.id.settings_userback, UserBackActivity.class);
		View submit = back.findViewById(R.id.userback_btn_submit);
		// Submitting with no content is refused before anything else is checked.
		assertEquals(back.getString(R.string.please_input_backcontent), toastAfter(submit));
		type(back, R.id.userback_edit_content, "  图片打不开");
		// The counter changes as soon as text is typed, leading spaces included.
		assertEquals("233", text(back, R.id.userback_text_number));
		type(back, R.id.userback_edit_mailbox, "not-a-contact");
		// The contact field must be a phone number or a mail address; "not-a-contact" is refused.
		assertEquals(back.getString(R.string.phonenumber_ormailbox_format_error), toastAfter(submit));
		type(back, R.id.userback_edit_mailbox, "me@example.com");
		submit.performClick();
		// Sending is asynchronous; the screen finishes after the server has answered, and the
		// success toast is checked only then.
		Portal.waitFor(back::isFinishing);
		assertEquals(back.getString(R.string.userback_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logOutKeepsTheAccountAndOpensLogin() throws Exception {
		SettingsAcitivity settings = settings();
		String uCode = SQLTable.userinfo.getuCode();
		settings.findViewById(R.id.settings_exitlogin).performClick();
		// The confirm button sits in the exit dialog that the log-out row shows.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ensure_exit_submit).performClick();
		Intent next = shadowOf(settings).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(settings.isFinishing());
		// Logging out clears only the login flag; the user row stays, so its name can be filled in
		// on the login screen.
		assertFalse(storedUser(uCode).isLoginState());
		// Robolectric does not deliver activity results by itself; passing the settings result
		// code and intent back under the original request is what makes home finish.
		shadowOf(home).receiveResult(settingsStarted.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
		assertTrue(home.isFinishing());

		LoginActivity login = Portal.show(LoginActivity.class, next);
		assertEquals(storedUser(uCode).getUserName(), text(login, R.id.login_edit_UserName));
	}

	@Test
	public void unboundQqAndMailScreensConfirmAndClose() {
		// Both screens are shown without an intent and checked the same way: the unbind button
		// gives the unbound_success toast and closes the screen.
		for (Class<? extends Activity> type : java.util.List.of(UnboundQQActivity.class, MailAddressModeifyActivity.class)) {
			Activity screen = Portal.show(type);
			int unbound = type == UnboundQQActivity.class ? R.id.unboundqq_btn_unbound : R.id.mailaddressmodeify_btn_unbound;
			assertEquals(screen.getString(R.string.unbound_success), toastAfter(screen.findViewById(unbound)));
			assertTrue(screen.isFinishing());
		}
	}
}
