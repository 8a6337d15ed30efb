/*
 * Robolectric tests of the achievement screen for one favourite game. open starts the home screen,
 * makes game 101 a favourite, gives the focus that starts its download and waits, writes any
 * requested flags into the database, then reopen taps the home row and builds the
 * GameAchievementList from the intent that tap started. Later checks read the list through adapter
 * items or fresh row views, and tap goes from a row to a button in the dialog that row opens.
 */
package achievement.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AchievementsTest {

	myGamesList home;

	/** Galaxy Racers as a favourite, downloaded, with the given flags (achID, state) stored. */
	GameAchievementList open(int... flags) throws Exception {
		home = Screens.startHome().get();
		home.db.markGame(101);
		home.onWindowFocusChanged(true);
		Screens.settle();
		// Flags come as (achID, state) pairs: open(1001, 0, 1002, 1) sets 1001 to state 0 and 1002
		// to state 1. They are written after settle, once the download has stored the rows.
		for (int i = 0; i < flags.length; i += 2)
			home.db.flagAchievement(flags[i], flags[i + 1]);
		return reopen();
	}

	/** Taps the favourite on the home screen. */
	GameAchievementList reopen() {
		// Row 0 is Galaxy Racers, the only favourite. Each call builds a new screen, so a caller
		// keeping an older one still sees the old screen.
		home.getListAdapter().getView(0, null, home.getListView()).performClick();
		ActivityController<GameAchievementList> c = Robolectric.buildActivity(GameAchievementList.class,
				shadowOf(home).getNextStartedActivity()).setup();
		Screens.settle();
		c.windowFocusChanged(true);
		return c.get();
	}

	/**
	 * Joins the item texts with ';' in adapter order, e.g. "First Lap;Podium;", so a whole order
	 * is checked as one string.
	 */
	static String names(GameAchievementList list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getListAdapter().getCount(); i++)
			sb.append(((GameAchievementList.MyData) list.getListAdapter().getItem(i)).text).append(';');
		return sb.toString();
	}

	/**
	 * Fails with the name if no text matches exactly. The flags test keeps the returned view and
	 * rereads its icon after each tap.
	 */
	static View row(GameAchievementList list, String name) {
		for (int i = 0; i < list.getListAdapter().getCount(); i++)
			if (((GameAchievementList.MyData) list.getListAdapter().getItem(i)).text.equals(name))
				return list.getListAdapter().getView(i, null, list.getListView());
		throw new AssertionError(name);
	}

	static int icon(View row) {
		ImageView icon = row.findViewById(R.id.achievementitem_icon);
		return shadowOf(((BitmapDrawable) icon.getDrawable()).getBitmap()).getCreatedFromResId();
	}

	/**
	 * assertShown checks that the button lies inside the dialog's window with its text uncut
	 * before it is pressed.
	 */
	static void tap(View row, int button) {
		row.performClick();
		View b = ShadowDialog.getLatestDialog().findViewById(button);
		Screens.assertShown(b);
		b.performClick();
	}

	@Test
	public void showsTheGameAndItsAchievements() throws Exception {
		GameAchievementList list = open();
		assertFalse(ShadowToast.showedToast("Checking for New Achievement Data."));
		assertEquals("Galaxy Racers", Screens.text(list, R.id.mygameLabel));
		// Four achievements worth 25 + 10 + 30 + 20 give the 85; with no flags none counts.
		assertEquals("0/4 achievements", Screens.text(list, R.id.myachievenumber));
		assertEquals("0/85 points", Screens.text(list, R.id.myachieveLabel));
		Screens.assertShown(list.findViewById(R.id.myachievenumber), list.findViewById(R.id.myachieveLabel),
				list.findViewById(R.id.myShowFinishedButton), list.findViewById(R.id.myShowIgnoredButton),
				list.findViewById(R.id.myAchSortButton), list.findViewById(R.id.myAchDirectionButton),
				list.findViewById(R.id.achArrow), list.getListView());
		// Unflagged rows come in name order; (D) and (S) are part of their visible text.
		assertEquals("(D) Comet Cup Win the Comet Cup. (25)\n" + "First Lap Finish your first race. (10)\n"
				+ "(S) Moon & Back? Fly round the moon and home. (30)\n"
				+ "Podium Finish a race in the top three. (20)\n", Screens.rows(list));
		assertEquals(R.drawable.no_flag, icon(row(list, "Podium")));

		// A last sync over five hours old checks the web service again.
		Screens.execSQL(list, "update gamesList set lastSync = datetime('now', 'localtime', '-6 hours')");
		// Six hours back passes the five-hour limit, so this reopening shows the check toast.
		reopen();
		assertTrue(ShadowToast.showedToast("Checking for New Achievement Data."));
	}

	@Test
	public void flagsChangeTheIconTheCountersAndTheDatabase() throws Exception {
		GameAchievementList list = open();
		View firstLap = row(list, "First Lap");
		// Each step holds the button, the icon, the stored achState and the two counters. Only
		// finishing counts, so finishing First Lap (10 points) gives 1/4 and 10/85, and every
		// other flag gives zeros. The states read back are 0 finished, 1 in progress, 3 not
		// interested and 2 with no flag.
		Object[][] steps = { { R.id.finishedbutton, R.drawable.checkered_flag, 0, "1/4 achievements", "10/85 points" },
				{ R.id.inprogressbutton, R.drawable.green_flag, 1, "0/4 achievements", "0/85 points" },
				{ R.id.finishedbutton, R.drawable.checkered_flag, 0, "1/4 achievements", "10/85 points" },
				{ R.id.notinterestedbutton, R.drawable.red_flag, 3, "0/4 achievements", "0/85 points" },
				{ R.id.removeflagsbutton, R.drawable.no_flag, 2, "0/4 achievements", "0/85 points" } };
		for (Object[] step : steps) {
			tap(firstLap, (Integer) step[0]);
			assertEquals(step[1], icon(firstLap));
			assertEquals(step[3], Screens.text(list, R.id.myachievenumber));
			assertEquals(step[4], Screens.text(list, R.id.myachieveLabel));
			assertEquals(step[2], Screens.count(home, "select achState from achList where achID = 1001"));
		}
	}

	/**
	 * Moon & Back? is used because its & and ? must reach the browser as %26 and %3F, while the
	 * spaces stay.
	 */
	String search(GameAchievementList list, int button) {
		tap(row(list, "Moon & Back?"), button);
		Intent browser = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		return browser.getDataString();
	}

	@Test
	public void searchButtonsOpenTheBrowser() throws Exception {
		GameAchievementList list = open();
		assertEquals("http://www.youtube.com/results?search_query=Galaxy Racers+Moon %26 Back%3F&aq=f",
				search(list, R.id.videosearchbutton));
		assertEquals("http://www.google.com/m?site=images&q=Galaxy Racers+Moon %26 Back%3F+map&aq=f",
				search(list, R.id.mapsearchbutton));
		String query = "http://www.google.com/m/search?q=Galaxy Racers+Moon %26 Back%3F+";
		assertEquals(query + "site:xbox360achievements.org OR site:trueachievements.com OR site:giantbomb.com"
				+ " OR site:gamefaqs.com&aq=f", search(list, R.id.searchbutton));

		// commit writes at once, so the next search drops the two sites turned off and adds the
		// written-in site last.
		PreferenceManager.getDefaultSharedPreferences(list).edit().putBoolean("Search_Xbox360Achievements", false)
				.putBoolean("Search_GiantBomb", false).putString("Search_WriteIn", "example.org").commit();
		assertEquals(query + "site:trueachievements.com OR site:gamefaqs.com OR site:example.org&aq=f",
				search(list, R.id.searchbutton));
		PreferenceManager.getDefaultSharedPreferences(list).edit().putBoolean("Search_AnySite", true).commit();
		assertEquals(query + "&aq=f", search(list, R.id.searchbutton));
	}

	@Test
	public void sortAchievements() throws Exception {
		// First Lap is finished (0), Podium is in progress (1), and the rest are unflagged and in
		// name order. This default order fits state first, then name.
		GameAchievementList list = open(1001, 0, 1002, 1);
		assertEquals("First Lap;Podium;Comet Cup;Moon & Back?;", names(list));

		// Both spinners go to position 1 and OK closes the dialog; the focus call then gives the
		// screen its focus back.
		list.findViewById(R.id.myAchSortButton).performClick();
		ShadowDialog.getLatestDialog().<Spinner>findViewById(R.id.achSort1Spinner).setSelection(1);
		ShadowDialog.getLatestDialog().<Spinner>findViewById(R.id.achSort2Spinner).setSelection(1);
		ShadowDialog.getLatestDialog().findViewById(R.id.achSortOK).performClick();
		list.onWindowFocusChanged(true);
		assertEquals("Podium;Moon & Back?;Comet Cup;First Lap;", names(list));

		list.findViewById(R.id.myAchDirectionButton).performClick();
		assertEquals("Podium;Comet Cup;Moon & Back?;First Lap;", names(list));
		assertEquals(R.drawable.ascending, shadowOf(list.arrow.getBackground()).getCreatedFromResId());

		// A new flag keeps the row in place until Re-Sort.
		tap(row(list, "Podium"), R.id.finishedbutton);
		assertEquals("Podium;Comet Cup;Moon & Back?;First Lap;", names(list));
		// Menu.FIRST + 2 is Re-Sort; it places the newly finished Podium last.
		shadowOf(list).clickMenuItem(Menu.FIRST + 2);
		assertEquals("Comet Cup;Moon & Back?;First Lap;Podium;", names(list));

		// With auto-sort on, the list is sorted as focus comes back.
		PreferenceManager.getDefaultSharedPreferences(list).edit().putBoolean("Pref_AutoSort", true).commit();
		// With Pref_AutoSort on, the focus call alone re-sorts, moving Comet Cup to the end.
		tap(row(list, "Comet Cup"), R.id.finishedbutton);
		list.onWindowFocusChanged(true);
		assertEquals("Moon & Back?;First Lap;Podium;Comet Cup;", names(list));
	}

	@Test
	public void hideAndShowFinishedAndIgnored() throws Exception {
		// First Lap is finished and Podium is at state 3, not interested. Hiding finished drops
		// First Lap and relabels its button; hiding ignored drops Podium. The counters stay at 1/4
		// and 10/85, because hidden rows still count.
		GameAchievementList list = open(1001, 0, 1002, 3);
		list.findViewById(R.id.myShowFinishedButton).performClick();
		assertEquals("Comet Cup;Moon & Back?;Podium;", names(list));
		assertEquals("Show Finished", Screens.text(list, R.id.myShowFinishedButton));
		list.findViewById(R.id.myShowIgnoredButton).performClick();
		assertEquals("Comet Cup;Moon & Back?;", names(list));
		assertEquals("1/4 achievements", Screens.text(list, R.id.myachievenumber));
		assertEquals("10/85 points", Screens.text(list, R.id.myachieveLabel));

		list.findViewById(R.id.myShowFinishedButton).performClick();
		list.findViewById(R.id.myShowIgnoredButton).performClick();
		assertEquals("First Lap;Comet Cup;Moon & Back?;Podium;", names(list));
		assertEquals("Hide Ignored", Screens.text(list, R.id.myShowIgnoredButton));
	}

	@Test
	public void resetDownloadsTheAchievementsAgain() throws Exception {
		GameAchievementList list = open(1001, 0);
		// Menu.FIRST + 3 empties the list at once. After settle, the download refills it with all
		// four unflagged, so the finish on 1001 is gone.
		shadowOf(list).clickMenuItem(Menu.FIRST + 3);
		assertEquals(0, list.getListAdapter().getCount());
		Screens.settle();
		assertEquals("Achievement Data Updated.", ShadowToast.getTextOfLatestToast());
		assertEquals("Comet Cup;First Lap;Moon & Back?;Podium;", names(list));
		assertEquals("0/4 achievements", Screens.text(list, R.id.myachievenumber));
	}
}
