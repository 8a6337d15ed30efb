/*
 * Starts the home screen under Robolectric on a fresh install and checks that the database file is
 * over 100000 bytes at version 80, with an empty favourites list and zero totals. It then inserts
 * one favourite game with two achievements, refocuses the window and checks the row and totals.
 * Finally it closes the application's shared database and asks for it again.
 */
package achievement.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstStartCopiesTheDatabaseThenListsFavourites() throws Exception {
		myGamesList home = Screens.startHome().get();
		File dbFile = home.getDatabasePath("AchievementMore");
		assertTrue(dbFile.length() > 100000);
		assertEquals(80, home.db.dbVersion());
		assertEquals("No Favorite Games\nClick Above\nTo Add a Game\n", Screens.rows(home));
		assertEquals("0 Points", Screens.text(home, R.id.game_points));
		assertEquals("0 Achievements", Screens.text(home, R.id.game_ach));
		Screens.assertShown(home.findViewById(R.id.myAddGameButton), home.findViewById(R.id.mySortButton),
				home.findViewById(R.id.myDirectionButton), home.findViewById(R.id.gameArrow),
				home.findViewById(R.id.game_points), home.findViewById(R.id.game_ach), home.getListView());

		Screens.execSQL(home, "insert into gamesList (_id, gameName, gameFav, updateCounter) values (7, 'Space Race', 1, 3)",
				"insert into achList (_id, achName, achPoints, achState, achID) values (7, 'Lift Off', 20, 0, 1), (7, 'Orbit', 30, 2, 2)");
		home.onWindowFocusChanged(true);
		// The totals are 20 of 50 (20 + 30) points and 1 of 2 achievements, so only the 20-point
		// row, whose achState is 0, counts as earned.
		assertEquals("Space Race 20/50 Points 1/2 Achievements\n", Screens.rows(home));
		assertEquals("20 Points", Screens.text(home, R.id.game_points));
		assertEquals("1 Achievements", Screens.text(home, R.id.game_ach));

		// Once closed, the shared database is opened again when it is asked for.
		AMP app = (AMP) home.getApplication();
		app.closeDB();
		assertEquals(80, app.getDB().dbVersion());
	}
}
