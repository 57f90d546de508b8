package com.alladex.ggsy_demo1;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import mainportal.MainPortalServer;

/** The replacement server for the tests, and waiting on the app's answers. */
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
}
