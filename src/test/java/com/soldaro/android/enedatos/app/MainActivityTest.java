/*
 * Tests the list screen against feeds from the local feed server, which serves either the default
 * listings or JSON written into a temporary file. The server reads the file again at each request,
 * so rewriting it between refreshes changes what the next fetch receives. Refresh is done as a
 * user would do it: through the options menu item, followed by running the queued background
 * fetch. Each test creates its own AppRunner, and the After method stops its server.
 */
package com.soldaro.android.enedatos.app;

import static com.soldaro.android.enedatos.app.AppRunner.text;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.view.View;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.FeedServer;

/** The jobs of the list screen: List, Refresh and Failures. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private AppRunner app;

	@After
	public void stopFeed() {
		app.stop();
	}

	@Test
	public void listShowsEachAvisoWithTitleThumbnailAndPesos() throws Exception {
		app = new AppRunner(FeedServer.DEFAULT_LISTINGS);
		List<View> rows = AppRunner.rows(app.start());

		// The default listings hold three avisos, and prices appear as pesos with a dot between
		// thousands, so a valor of 15000 appears as $15.000.
		assertEquals(3, rows.size());
		View first = rows.get(0);
		assertEquals("BICICLETA DE MONTAÑA ARO 29", text(first, R.id.list_aviso_titulo));
		assertEquals("$15.000", text(first, R.id.list_aviso_valor));
		assertEquals("$120.000", text(rows.get(1), R.id.list_aviso_valor));
		Bitmap thumbnail = AppRunner.image(first.findViewById(R.id.list_aviso_image));
		assertEquals(150, thumbnail.getWidth());
		assertEquals(150, thumbnail.getHeight());
	}

	@Test
	public void aPriceThatIsNotANumberShowsAsItCame() throws Exception {
		Path feed = folder.newFile().toPath();
		JSONObject free = listing("1", "uno").put("valor", "a convenir");
		// The second listing's valor is empty; it appears as empty text, just as a non-numeric
		// valor appears unchanged.
		Files.writeString(feed, feed(free, listing("2", "dos").put("valor", "")).toString());
		app = new AppRunner(feed);
		List<View> rows = AppRunner.rows(app.start());

		assertEquals("a convenir", text(rows.get(0), R.id.list_aviso_valor));
		assertEquals("", text(rows.get(1), R.id.list_aviso_valor));
	}

	@Test
	public void refreshReplacesTheListWithTheFeedAsItIsNow() throws Exception {
		Path feed = folder.newFile().toPath();
		Files.writeString(feed, feed(listing("1", "uno"), listing("2", "dos")).toString());
		app = new AppRunner(feed);
		MainActivity main = app.start();
		// Titles come back upper-cased, so "uno" from the feed appears as UNO.
		assertEquals(List.of("UNO", "DOS"), titles(main));

		Files.writeString(feed, feed(listing("3", "tres"), listing("1", "uno")).toString());
		refresh(main);

		assertEquals(List.of("TRES", "UNO"), titles(main));
	}

	@Test
	public void aFeedThatFailsLeavesTheListAsItWas() throws Exception {
		Path feed = folder.newFile().toPath();
		Files.writeString(feed, feed(listing("1", "uno")).toString());
		app = new AppRunner(feed);
		MainActivity main = app.start();

		JSONObject missingKey = listing("3", "tres");
		missingKey.remove("visita");
		// Three bodies that each fail: an empty one, truncated JSON, and a feed whose second
		// listing lacks visita, so even a partly valid feed does not replace the list.
		for (String body : List.of("", "{\"list\": [", feed(listing("2", "dos"), missingKey).toString())) {
			Files.writeString(feed, body);
			refresh(main);
			// The body is the assertion message, naming which case failed.
			assertEquals(body, List.of("UNO"), titles(main));
		}

		// With the server stopped the request cannot connect at all, a fourth kind of failure.
		app.stop();
		refresh(main);
		assertEquals(List.of("UNO"), titles(main));
	}

	private void refresh(MainActivity main) {
		// The menu action only queues the fetch on the paused executor; app.fetch runs it and
		// delivers the result to the list.
		AppRunner.optionsMenu(main).performIdentifierAction(R.id.action_refresh, 0);
		app.fetch();
	}

	private static List<String> titles(MainActivity main) {
		List<String> titles = new ArrayList<>();
		for (View row : AppRunner.rows(main)) {
			titles.add(text(row, R.id.list_aviso_titulo));
		}
		return titles;
	}

	private static JSONObject feed(JSONObject... listings) throws Exception {
		return new JSONObject().put("list", new JSONArray(List.of(listings)));
	}

	/** A listing with every key that the app reads. */
	private static JSONObject listing(String id, String titulo) throws Exception {
		// valor starts as "1000" so each listing has a numeric price; tests replace it with put
		// when they need another.
		JSONObject listing = new JSONObject().put("id", id).put("titulo", titulo).put("valor", "1000");
		for (String key : List.of("detalle", "image", "u_nombre", "u_apellido", "u_email", "u_fono",
				"u_celular", "avisourl", "clasi", "region", "nomestado", "comuna", "usuario", "visita")) {
			// Each remaining key gets its name plus the id, for example "detalle 1", so values
			// differ between listings.
			listing.put(key, key + " " + id);
		}
		return listing;
	}
}
