package com.alladex.ggsy_demo1;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.URI;
import java.time.Duration;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import mainportal.MainPortalServer;

/** The replacement server for the tests, on the port that the build's weishe.serverPath names, and waiting on it. */
public final class Portal {

	private static MainPortalServer server;

	private Portal() {
	}

	/** Starts the server once, seeded from src/test/resources/seed.xml. */
	public static synchronized MainPortalServer server() throws Exception {
		if (server == null) {
			int port = URI.create(System.getProperty("weishe.serverPath")).getPort();
			server = MainPortalServer.start(port, Paths.get("src/test/resources/seed.xml").toString());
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
