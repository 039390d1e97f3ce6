package com.soldaro.android.enedatos.app;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.FeedServer;

/**
 * Runs the app as its users start it, against the feed stand-in in stubs/: the JVM's proxy
 * settings point the feed and image requests at the stand-in.
 */
class AppRunner {
	private final FeedServer feed;
	private final PausedExecutorService background = new PausedExecutorService();

	AppRunner(Path listings) throws IOException {
		// Port 0 takes a free port, so runners never collide on a fixed one.
		feed = new FeedServer(0, listings);
		System.setProperty("http.proxyHost", "localhost");
		// These JVM-wide properties are never cleared by stop(); each new runner overwrites them
		// with its own port.
		System.setProperty("http.proxyPort", String.valueOf(feed.getPort()));
		// Fetch tasks queue on this executor and run only when fetch() calls runAll, so each test
		// decides when the feed is read.
		ShadowPausedAsyncTask.overrideExecutor(background);
	}

	MainActivity start() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		fetch();
		return main;
	}

	/** Runs the fetch tasks started so far and delivers their results to the screen. */
	void fetch() {
		background.runAll();
		// Task results are posted to the paused main looper; idling it delivers them to the list.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	void stop() {
		feed.stop();
	}

	/** The rows that the list screen shows. */
	static List<View> rows(Activity main) {
		// A ListView has children only for rows laid out, so this gives the visible rows, not
		// every item of the adapter.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		ViewGroup list = main.findViewById(R.id.listview_avisos);
		List<View> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(list.getChildAt(i));
		}
		return rows;
	}

	static String text(View screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Lets Picasso download and deliver the image, then returns the bitmap the view shows. */
	static Bitmap image(ImageView view) throws InterruptedException {
		// Picasso loads on its own threads, so this polls up to 250 times at 20 ms, about 5 s;
		// after that a null drawable makes getBitmap throw.
		for (int i = 0; i < 250 && view.getDrawable() == null; i++) {
			Thread.sleep(20);
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
		}
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	/** The options menu, as the action bar holds it. */
	static Menu optionsMenu(Activity activity) {
		return ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
	}
}
