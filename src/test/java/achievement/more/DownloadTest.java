/*
 * Robolectric tests of the app's downloads: the games catalogue fetched at the start and from the
 * menu, a favourite's achievements fetched when the home screen gets focus, and a failed fetch
 * that changes nothing. A last test checks the POST bodies from RestClient as a local HttpServer
 * receives them.
 */
package achievement.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	@Test
	public void checkForNewGamesStoresTheCatalogueOnce() throws Exception {
		myGamesList home = Screens.startHome().get();
		assertTrue(ShadowToast.showedToast("3 Games Added"));
		assertEquals(3, Screens.count(home, "select count(*) from gamesList where updateCounter = 1"));

		// Menu.FIRST + 3 runs the games check again. The catalogue is unchanged, so nothing is
		// added and the table keeps three rows.
		shadowOf(home).clickMenuItem(Menu.FIRST + 3);
		Screens.settle();
		assertEquals("No Games Added", ShadowToast.getTextOfLatestToast());
		assertEquals(3, Screens.count(home, "select count(*) from gamesList"));
	}

	@Test
	public void favouritesGetTheirAchievementsDownloaded() throws Exception {
		myGamesList home = Screens.startHome().get();
		home.db.markGame(101);
		home.onWindowFocusChanged(true);
		Screens.settle();

		assertEquals("Achievement Data Downloaded", ShadowToast.getTextOfLatestToast());
		assertEquals("Galaxy Racers 0/85 Points 0/4 Achievements\n", Screens.rows(home));
		// The counter reads 3 after this download, while the failed case below keeps the 1 it was
		// inserted with.
		assertEquals(3, home.db.getLastGameUpdate(101));
		assertEquals(1, Screens.count(home, "select count(*) from achList where dlc = 'Comet Pack' and secret = 'False'"));
	}

	@Test
	public void aFailedDownloadLeavesTheDatabaseAsItWas() throws Exception {
		myGamesList home = Screens.startHome().get();
		// A favourite the web service does not know: it answers 404.
		Screens.execSQL(home, "insert into gamesList (_id, gameName, gameFav, updateCounter) values (999, 'Unknown', 1, 1)");
		home.onWindowFocusChanged(true);
		Screens.settle();

		// The failed download neither shows its toast nor writes achList, and the counter keeps
		// its inserted 1.
		assertFalse(ShadowToast.showedToast("Achievement Data Downloaded"));
		assertEquals(0, Screens.count(home, "select count(*) from achList"));
		assertEquals(1, home.db.getLastGameUpdate(999));
	}

	@Test
	public void aPostSendsItsFormOrJsonBodyWhole() throws Exception {
		List<String> bodies = new ArrayList<String>();
		// Port 0 lets the system pick a free loopback port. Each request body is kept as UTF-8
		// text and answered 200 with no body.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		try {
			String url = "http://localhost:" + server.getAddress().getPort() + "/";
			RestClient form = new RestClient(url);
			form.AddParam("gameID", "101");
			form.Execute(RestClient.RequestMethod.POST);
			RestClient json = new RestClient(url);
			// Non-ASCII characters check that the JSON body arrives as whole UTF-8 bytes.
			json.AddJson("{\"gamerTag\":\"Zoë Ωmega\"}");
			json.Execute(RestClient.RequestMethod.POST);
			assertEquals(Arrays.asList("gameID=101", "{\"gamerTag\":\"Zoë Ωmega\"}"), bodies);
		} finally {
			// Stopped in finally so that a failed assertion still frees the port.
			server.stop(0);
		}
	}
}
