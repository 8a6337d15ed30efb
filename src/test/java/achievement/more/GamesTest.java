/*
 * Robolectric tests of the home screen's game list: adding a favourite through the all-games
 * search, removing one after a confirm dialog, and sorting by points, completion and name in both
 * directions. homeWithFavourites makes all three catalogue games favourites and waits for their
 * downloads; names reads the row texts from the adapter items.
 */
package achievement.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GamesTest {

	/** Home with the three catalogue games as favourites, their achievements downloaded. */
	static myGamesList homeWithFavourites() throws Exception {
		myGamesList home = Screens.startHome().get();
		// Ids 101 to 103 are the three catalogue games. The focus below starts their downloads,
		// and settle waits for them.
		for (int id = 101; id <= 103; id++)
			home.db.markGame(id);
		home.onWindowFocusChanged(true);
		Screens.settle();
		return home;
	}

	static String names(myGamesList home) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < home.getListAdapter().getCount(); i++)
			sb.append(((myGamesList.MyData) home.getListAdapter().getItem(i)).text).append(';');
		return sb.toString();
	}

	@Test
	public void addAGameFromTheSearchableList() throws Exception {
		myGamesList home = Screens.startHome().get();
		home.findViewById(R.id.myAddGameButton).performClick();
		allGamesList games = Robolectric.buildActivity(allGamesList.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		assertEquals("Castle Keep\nDeep Sea Diver\nGalaxy Racers\n", Screens.rows(games));

		EditText search = games.findViewById(R.id.searchinput);
		// The expected lists pin down the search as the app does it: ga finds Galaxy Racers and
		// Diver finds Deep Sea Diver. sea finds nothing, and the list then shows its empty text.
		search.setText("ga");
		assertEquals("Galaxy Racers\n", Screens.rows(games));
		search.setText("Diver");
		assertEquals("Deep Sea Diver\n", Screens.rows(games));
		search.setText("sea");
		assertEquals("No Favorite Games\n", Screens.rows(games));

		search.setText("");
		// Once game 102 is a favourite, the next search marks Castle Keep as Added.
		home.db.markGame(102);
		search.setText("Cast");
		assertEquals("Castle Keep Added\n", Screens.rows(games));
		search.setText("Gal");
		// Tapping Galaxy Racers adds it and closes the list. The home screen shows it after its
		// next focus, with both games in name order.
		games.getListAdapter().getView(0, null, games.getListView()).performClick();
		assertTrue(games.isFinishing());

		home.onWindowFocusChanged(true);
		Screens.settle();
		assertEquals("Castle Keep;Galaxy Racers;", names(home));
	}

	@Test
	public void removeAGameAfterConfirming() throws Exception {
		myGamesList home = homeWithFavourites();
		// Row 0 is Castle Keep, first by name; the negative button keeps it.
		home.getListAdapter().getView(0, null, home.getListView()).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Screens.settle();
		assertEquals("Castle Keep;Deep Sea Diver;Galaxy Racers;", names(home));

		home.db.flagAchievement(2002, DBAdapter.ACHIEVEMENT_FINISHED);
		// One finish is set in each of two games. Once Castle Keep is gone, only First Lap's 10
		// points and one achievement are left in the totals.
		home.db.flagAchievement(1001, DBAdapter.ACHIEVEMENT_FINISHED);
		home.getListAdapter().getView(0, null, home.getListView()).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.settle();
		assertEquals("Deep Sea Diver;Galaxy Racers;", names(home));
		// The closed dialog hands the focus back to the home screen, which shows the totals.
		home.onWindowFocusChanged(true);
		assertEquals("10 Points", Screens.text(home, R.id.game_points));
		assertEquals("1 Achievements", Screens.text(home, R.id.game_ach));
	}

	@Test
	public void sortGamesByEachOrderAndDirection() throws Exception {
		myGamesList home = homeWithFavourites();
		for (int achID : new int[] { 1001, 1002, 1003, 2002, 3001, 3003 })
			home.db.flagAchievement(achID, DBAdapter.ACHIEVEMENT_FINISHED);

		// sorts[i] goes with orders[i]. Each pass opens the sort dialog, picks one order and gives
		// the focus back, which refreshes the list.
		int[] sorts = { R.id.gameSortPoints, R.id.gameSortCompleted, R.id.gameSortName };
		String[] orders = { "Galaxy Racers;Castle Keep;Deep Sea Diver;", "Galaxy Racers;Deep Sea Diver;Castle Keep;",
				"Castle Keep;Deep Sea Diver;Galaxy Racers;" };
		for (int i = 0; i < sorts.length; i++) {
			home.findViewById(R.id.mySortButton).performClick();
			ShadowDialog.getLatestDialog().findViewById(sorts[i]).performClick();
			home.onWindowFocusChanged(true);
			assertEquals(orders[i], names(home));
		}

		// The last pass sorted by name. The direction button reverses that order and swaps the
		// arrow to the ascending drawable.
		assertEquals(R.drawable.descending, shadowOf(home.arrow.getBackground()).getCreatedFromResId());
		home.findViewById(R.id.myDirectionButton).performClick();
		assertEquals("Galaxy Racers;Deep Sea Diver;Castle Keep;", names(home));
		assertEquals(R.drawable.ascending, shadowOf(home.arrow.getBackground()).getCreatedFromResId());
	}
}
