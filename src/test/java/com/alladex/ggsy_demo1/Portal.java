package com.alladex.ggsy_demo1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.alladex.ggsy_demo1.ui.HomeActivity;
import com.alladex.ggsy_demo1.ui.LoginActivity;
import com.alladex.ggsy_demo1.ui.SplashActivity;
import com.gjsy.weishoot.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import mainportal.MainPortalServer;

/** The replacement server for the tests, and running the app's screens as the system does. */
public final class Portal {

	private static MainPortalServer server;

	private Portal() {
	}

	/**
	 * Starts the server once, on a free port, seeded from src/test/resources/seed.xml, and points the app at it:
	 * call it before any app class reads NetWorkConfig.
	 */
	public static synchronized MainPortalServer server() throws Exception {
		if (server == null) {
			server = MainPortalServer.start(0, Paths.get("src/test/resources/seed.xml").toString());
			System.setProperty("weishe.serverPath", server.getServiceUrl());
		}
		return server;
	}

	/** Posts a form to the server as the app does (tokenKey added), to set up or read its data; returns its XML answer. */
	public static String post(String endpoint, String... pairs) throws Exception {
		StringBuilder body = new StringBuilder("tokenKey=YOUR_TOKEN_KEY");
		for (int i = 0; i < pairs.length; i += 2) {
			body.append('&').append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], StandardCharsets.UTF_8));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(server().getServiceUrl() + "/" + endpoint).openConnection();
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			o.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Runs the main looper, its clock going with the real one, until the condition holds (HTTP answers come back on it). */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.nanoTime() + 20_000_000_000L;
		while (!condition.getAsBoolean()) {
			if (System.nanoTime() > end) {
				throw new AssertionError("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Creates, shows and focuses the activity, as the system does when it is started. */
	public static <T extends Activity> T show(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true).get();
	}

	public static <T extends Activity> T show(Class<T> type) {
		return show(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	/** Waits for the next activity that the app starts, and returns its intent. */
	public static Intent nextStarted() throws InterruptedException {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Lets the app run and shows each activity that it starts, until none follows for three seconds. */
	public static Activity follow(Activity current) throws Exception {
		long quiet = System.nanoTime() + 3_000_000_000L;
		while (System.nanoTime() < quiet) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next == null) {
				Thread.sleep(50);
				continue;
			}
			current = show(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
			quiet = System.nanoTime() + 3_000_000_000L;
		}
		return current;
	}

	/**
	 * Starts the app (SplashActivity, which leads to the intro on a first run), then logs in on the login screen,
	 * which the intro's last page opens, as a user does; returns the home screen that the app then shows.
	 */
	public static HomeActivity logIn(String account, String password) throws Exception {
		server();
		show(SplashActivity.class);
		nextStarted();
		LoginActivity login = show(LoginActivity.class);
		((EditText) login.findViewById(R.id.login_edit_UserName)).setText(account);
		((EditText) login.findViewById(R.id.login_editText_password)).setText(password);
		login.findViewById(R.id.login_btn_login).performClick();
		Intent home = nextStarted();
		if (!HomeActivity.class.getName().equals(home.getComponent().getClassName())) {
			throw new AssertionError("log-in went to " + home);
		}
		return show(HomeActivity.class, home);
	}
}
