/*
 * Drives the home screen under Robolectric against Portal's server: logging in, switching tabs,
 * leaving with two backs, and the version-update offer with its failure paths. Each test logs in
 * through Portal.logIn, which shows the HomeActivity. Before each test Portal.server() is called.
 * After each test the server is seeded back to version 1.0.0, which the settings check shows the
 * app treats as its newest. The tests that seed 9.9.9 depend on that reset, so a later login gets
 * no leftover offer.
 */
package com.alladex.ggsy_demo1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.alladex.ggsy_demo1.dbtable.SystemSettingsTable;
import com.alladex.ggsy_demo1.fragment.CircleFragment;
import com.alladex.ggsy_demo1.fragment.IndexFragment2;
import com.alladex.ggsy_demo1.fragment.InfomationFragment;
import com.alladex.ggsy_demo1.fragment.MyFragment;
import com.alladex.ggsy_demo1.ui.HomeActivity;
import com.alladex.ggsy_demo1.ui.index.SendTibetActivity;
import com.alladex.ggsy_demo1.ui.my.SettingsAcitivity;
import com.alladex.ggsy_demo1.uitls.SQLTable;
import com.gjsy.weishoot.R;
import com.lidroid.xutils.DbUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Before
	public void server() throws Exception {
		Portal.server();
	}

	/**
	 * Also called in the middle of the settings test, so the server's version is 1.0.0 before
	 * SettingsAcitivity checks it.
	 */
	@After
	public void ownVersion() throws Exception {
		Portal.server().seed("<mainportal><version number=\"1.0.0\" url=\"http://127.0.0.1:18808/files/weishoot.apk\"/></mainportal>");
	}

	/**
	 * Waits a fixed 1.5 s of wall time. The deadline is computed once, so the condition given to
	 * Portal.waitFor turns true only when that time has passed. This lets queued fragment switches
	 * and server calls finish before the assertions.
	 */
	private static void settle() throws InterruptedException {
		long end = System.currentTimeMillis() + 1500;
		Portal.waitFor(() -> System.currentTimeMillis() > end);
	}

	/**
	 * The tests index this list by position, so they rely on the manager adding the four tab
	 * fragments in the order info, index, circle, my.
	 */
	private static List<Fragment> fragments(HomeActivity home) {
		return home.getSupportFragmentManager().getFragments();
	}

	/**
	 * After login only the first fragment is visible. Each tab click shows its own fragment and
	 * hides the one shown before. The camera button starts SendTibetActivity instead of switching
	 * tabs.
	 */
	@Test
	public void tabsSwitchFragmentsAndTwoBacksLeave() throws Exception {
		HomeActivity home = Portal.logIn("13800000001", "123456");
		List<Fragment> f = fragments(home);
		assertTrue(f.get(0) instanceof InfomationFragment);
		assertTrue(f.get(1) instanceof IndexFragment2);
		assertTrue(f.get(2) instanceof CircleFragment);
		assertTrue(f.get(3) instanceof MyFragment);
		assertFalse(f.get(0).isHidden());
		assertTrue(f.get(1).isHidden() && f.get(2).isHidden() && f.get(3).isHidden());

		home.findViewById(R.id.home_relative_home).performClick();
		settle();
		assertFalse(f.get(1).isHidden());
		assertTrue(f.get(0).isHidden());
		home.findViewById(R.id.home_relative_circle).performClick();
		settle();
		assertFalse(f.get(2).isHidden());
		assertTrue(f.get(1).isHidden());
		home.findViewById(R.id.home_relative_my).performClick();
		settle();
		assertFalse(f.get(3).isHidden());
		// Once the 我的 tab is selected its button is disabled, so clicking it again does nothing.
		assertFalse(home.findViewById(R.id.home_relative_my).isEnabled());

		home.findViewById(R.id.home_relative_camera).performClick();
		// Portal.nextStarted returns the intent the app most recently started, and this compares
		// the class it names.
		assertEquals(SendTibetActivity.class.getName(), Portal.nextStarted().getComponent().getClassName());

		// The first back press only shows the warning toast and leaves the activity running. A
		// second press sent right after it finishes the activity.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次后退键退出应用程序", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(home.isFinishing());
	}

	/**
	 * With 9.9.9 on the server, login pops the update dialog. Its no-more-reminders button closes
	 * the dialog and stores "false" as a string in the first SystemSettingsTable row.
	 */
	@Test
	public void newerVersionIsOfferedUntilNotRemindedAndSettingsSaysNewest() throws Exception {
		Portal.server().seed("<mainportal><version number=\"9.9.9\" url=\"" + Portal.server().getServiceUrl() + "/none.apk\"/></mainportal>");
		HomeActivity home = Portal.logIn("13800000001", "123456");
		Portal.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog.findViewById(R.id.sure_versionupdate));
		dialog.findViewById(R.id.nomore_notify_versionupdate).performClick();
		assertFalse(dialog.isShowing());
		// The database handle must be closed after the read, as it is below.
		DbUtils db = SQLTable.OpenAllUserInfoTble(RuntimeEnvironment.getApplication(), 1);
		assertEquals("false", db.findFirst(SystemSettingsTable.class).getIspromptversionupdate());
		db.close();

		home.findViewById(R.id.home_relative_my).performClick();
		home.findViewById(R.id.settings_imagebutton).performClick();
		// The settings screen is taken from the started intent and shown by hand, because
		// Robolectric does not start it by itself.
		Intent settings = Portal.nextStarted();
		// Reseeds 1.0.0 before SettingsAcitivity is created, so its version button finds no newer
		// version and toasts cur_version_newest.
		ownVersion();
		SettingsAcitivity s = Portal.show(SettingsAcitivity.class, settings);
		settle();
		s.findViewById(R.id.settings_version).performClick();
		assertEquals(home.getString(R.string.cur_version_newest), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Here the URL names a file under /files on the server's port. The next test uses a path under
	 * the service URL. Both must end in the same operation_failure toast.
	 */
	@Test
	public void updateWhoseDownloadFailsClosesItsProgressAndSaysSo() throws Exception {
		failedUpdateSaysSo("http://127.0.0.1:" + Portal.server().getPort() + "/files/none.apk");
	}

	@Test
	public void updateThatIsNoApkOfTheAppClosesItsProgressAndSaysSo() throws Exception {
		failedUpdateSaysSo(Portal.server().getServiceUrl() + "/none.apk");
	}

	/** Offers a newer version at the URL, accepts it, and expects the download's progress to close with a failure notice. */
	private static void failedUpdateSaysSo(String url) throws Exception {
		Portal.server().seed("<mainportal><version number=\"9.9.9\" url=\"" + url + "\"/></mainportal>");
		Portal.logIn("13800000001", "123456");
		Portal.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		// Clears earlier toasts so that the wait below only matches a toast shown after the update
		// is accepted.
		ShadowToast.reset();
		ShadowDialog.getLatestDialog().findViewById(R.id.sure_versionupdate).performClick();
		// After accepting, the latest dialog is the download progress dialog, which holds the
		// progress bar.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertNotNull(progress.findViewById(R.id.versionupdate_dialog_progressbar));
		// Both conditions must hold together: the progress dialog is closed and some toast has
		// been shown.
		Portal.waitFor(() -> !progress.isShowing() && ShadowToast.getTextOfLatestToast() != null);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.operation_failure), ShadowToast.getTextOfLatestToast());
	}
}
