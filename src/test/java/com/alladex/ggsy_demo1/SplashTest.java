/*
 * Starts SplashActivity under Robolectric after Portal.server() and checks where it goes next. On
 * a first run it stores tags and occupations and opens the intro. With a saved login row it opens
 * home when the login is accepted, and login with a toast when it is refused.
 */
package com.alladex.ggsy_demo1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alladex.ggsy_demo1.dbtable.OccupationsTable;
import com.alladex.ggsy_demo1.dbtable.TagTable;
import com.alladex.ggsy_demo1.dbtable.UserInfoTable;
import com.alladex.ggsy_demo1.ui.HomeActivity;
import com.alladex.ggsy_demo1.ui.IntroActivity2;
import com.alladex.ggsy_demo1.ui.LoginActivity;
import com.alladex.ggsy_demo1.ui.SplashActivity;
import com.alladex.ggsy_demo1.uitls.SQLTable;
import com.gjsy.weishoot.R;
import com.lidroid.xutils.DbUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	@Before
	public void server() throws Exception {
		Portal.server();
	}

	/**
	 * The one-element array lets the lambda keep the intent it found; the splash picks the next
	 * screen only after background work, so the test waits until an activity has been started.
	 */
	private static Intent splashUntilNext() throws Exception {
		Robolectric.buildActivity(SplashActivity.class).setup();
		Intent[] next = new Intent[1];
		Portal.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/**
	 * Writes a logged-in user row with uCode u1 straight into the database through DbUtils, so the
	 * splash finds a saved login.
	 */
	private static void saveLogin(String userName, String password) throws Exception {
		UserInfoTable user = new UserInfoTable();
		user.setUserName(userName);
		user.setPassword(password);
		user.setuCode("u1");
		user.setNickName("老王");
		user.setOrderId(0);
		user.setLoginTime(new Date());
		user.setLoginState(true);
		DbUtils db = SQLTable.OpenAllUserInfoTble(RuntimeEnvironment.getApplication(), 1);
		db.save(user);
		db.close();
	}

	@Test
	public void firstRunStoresTagsAndOccupationsThenShowsIntro() throws Exception {
		Intent next = splashUntilNext();
		assertEquals(IntroActivity2.class.getName(), next.getComponent().getClassName());

		DbUtils db = SQLTable.OpenAllUserInfoTble(RuntimeEnvironment.getApplication(), 1);
		List<String> tags = new ArrayList<>();
		for (TagTable tag : db.findAll(TagTable.class)) {
			tags.add(tag.getTagName());
		}
		List<OccupationsTable> occupations = db.findAll(OccupationsTable.class);
		db.close();
		assertTrue(tags.toString(), tags.containsAll(List.of("风光", "人像", "纪实")));
		// Exactly two occupations must be stored, while the tag check needs only those three names
		// to be among the stored tags.
		assertEquals(2, occupations.size());
	}

	@Test
	public void savedLoginIsCheckedAndGoesHome() throws Exception {
		saveLogin("13800000001", "123456");
		Intent next = splashUntilNext();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		// An accepted saved login becomes the current user in SQLTable.userinfo.
		assertEquals("老王", SQLTable.userinfo.getNickName());
	}

	@Test
	public void refusedSavedLoginShowsWhyAndGoesToLogin() throws Exception {
		saveLogin("13800000001", "wrong-password");
		Intent next = splashUntilNext();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// Only checks that a toast was shown, not what it says.
		assertTrue(ShadowToast.getTextOfLatestToast() != null);
	}
}
