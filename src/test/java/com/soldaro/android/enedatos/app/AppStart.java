package com.soldaro.android.enedatos.app;

import android.view.View;

import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.FeedServer;

/**
 * The app's start on this machine (see the README): MainActivity hosted by Robolectric, reading
 * its feed from the stand-in in stubs/ (or from -Davisos=FILE), prints the rows of the list screen.
 * It is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		// -Davisos=FILE picks the listings file; otherwise stubs/avisos.json, resolved against the
		// working folder.
		AppRunner app = new AppRunner(Paths.get(System.getProperty("avisos", FeedServer.DEFAULT_LISTINGS.toString())));
		try {
			MainActivity main = app.start();
			List<View> rows = AppRunner.rows(main);
			System.out.println("Enedatos, " + rows.size() + " avisos:");
			for (View row : rows) {
				System.out.println(AppRunner.text(row, R.id.list_aviso_titulo) + "  " + AppRunner.text(row, R.id.list_aviso_valor));
			}
		} finally {
			// Stops the server even when the run throws.
			app.stop();
		}
	}
}
