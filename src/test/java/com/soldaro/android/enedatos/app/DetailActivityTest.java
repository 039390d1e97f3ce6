/*
 * Tests the detail screen by driving the real app rather than building the detail activity from
 * made-up extras. Before each test a plain-text share target is registered and MainActivity starts
 * against the default listings served by the local feed server. Then the first row is tapped, and
 * the intent the list screen sent is replayed into a freshly built DetailActivity. One test checks
 * the fields and image of that first aviso, and the other picks a target from the share provider
 * and checks what it received. The feed server is stopped after each test so its port is released.
 */
package com.soldaro.android.enedatos.app;

import static com.soldaro.android.enedatos.app.AppRunner.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.view.Menu;
import android.view.SubMenu;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.FeedServer;

/** The jobs of the detail screen: Detail and Share, reached by tapping a row of the list. */
@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
	private AppRunner app;
	private DetailActivity detail;

	@Before
	public void tapFirstRow() throws Exception {
		// An app on the device that can take what is shared.
		ResolveInfo mail = new ResolveInfo();
		mail.activityInfo = new ActivityInfo();
		mail.activityInfo.packageName = "org.example.mail";
		mail.activityInfo.name = "org.example.mail.Compose";
		mail.nonLocalizedLabel = "Mail";
		// With this resolve info, a SEND intent of type text/plain has exactly one target, so the
		// share test can take item 0 of the targets as this app.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);

		app = new AppRunner(FeedServer.DEFAULT_LISTINGS);
		MainActivity main = app.start();
		ListView list = (ListView) main.findViewById(R.id.listview_avisos);
		// Clicking through the ListView, with the row view and its item id, fires the list's
		// item-click listener as a tap would.
		list.performItemClick(AppRunner.rows(main).get(0), 0, list.getItemIdAtPosition(0));

		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), started.getComponent().getClassName());
		// Robolectric only records the started activity, so the detail screen is built by hand
		// from that same intent, keeping its extras.
		detail = Robolectric.buildActivity(DetailActivity.class, started).setup().get();
	}

	@After
	public void stopFeed() {
		app.stop();
	}

	@Test
	public void detailShowsTheTappedAviso() throws Exception {
		View screen = detail.findViewById(android.R.id.content);

		assertEquals("BICICLETA DE MONTAÑA ARO 29", text(screen, R.id.aviso_titulo));
		assertEquals("$15.000", text(screen, R.id.aviso_valor));
		assertEquals("Poco uso, frenos de disco, talla M.", text(screen, R.id.aviso_detalle));
		assertEquals("Camila Rojas", text(screen, R.id.aviso_fullname));
		assertEquals("22 345 6789 9 8765 4321", text(screen, R.id.aviso_fono));
		assertEquals("camila.rojas@correo.example", text(screen, R.id.aviso_email));
		// AppRunner.image waits until the image has been downloaded; 500 by 500 differs from the
		// 150-pixel thumbnail the list rows show.
		Bitmap image = AppRunner.image(screen.findViewById(R.id.aviso_image));
		assertEquals(500, image.getWidth());
		assertEquals(500, image.getHeight());
	}

	@Test
	public void shareSendsTheTitleAndLinkToTheChosenApp() {
		Menu menu = AppRunner.optionsMenu(detail);
		ShareActionProvider provider = (ShareActionProvider) MenuItemCompat.getActionProvider(menu.findItem(R.id.action_share));
		SubMenu targets = menu.addSubMenu("targets");
		// onPrepareSubMenu fills this scratch submenu with one item per share target, in the order
		// the provider ranks them.
		provider.onPrepareSubMenu(targets);
		targets.performIdentifierAction(targets.getItem(0).getItemId(), 0);

		Intent shared = shadowOf(detail).getNextStartedActivity();
		assertEquals("org.example.mail.Compose", shared.getComponent().getClassName());
		assertEquals("text/plain", shared.getType());
		assertEquals(detail.getString(R.string.aviso_share_text) + "\r\nBICICLETA DE MONTAÑA ARO 29\r\n"
				+ "http://www.classifieds.example/aviso/101 #EnedatosApp", shared.getStringExtra(Intent.EXTRA_TEXT));
	}
}
