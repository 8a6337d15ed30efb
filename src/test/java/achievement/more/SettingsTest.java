/*
 * Robolectric tests of the settings screen and what hangs on it. openSettings opens
 * MyPreferenceActivity from menu item Menu.FIRST of any screen. The tests then change the theme
 * and watch the open screen restart, open the privacy policy, check that the update log shows
 * once, check the sync menu items, and start the app on an older database to see it upgraded.
 */
package achievement.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Menu;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * The started intent must name MyPreferenceActivity. Building the activity from that intent
	 * runs its onCreate, which loads the preferences and sets the privacy policy listener.
	 */
	static MyPreferenceActivity openSettings(Activity screen) {
		shadowOf(screen).clickMenuItem(Menu.FIRST);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(MyPreferenceActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(MyPreferenceActivity.class, intent).setup().get();
	}

	/**
	 * Resolves colorPrimary through the activity's own theme, following references, so each theme
	 * yields its own colour value.
	 */
	static int colorPrimary(Activity a) {
		TypedValue value = new TypedValue();
		a.getTheme().resolveAttribute(android.R.attr.colorPrimary, value, true);
		return value.data;
	}

	@Test
	public void aThemeChosenInSettingsRestartsTheOpenScreen() throws Exception {
		Activity home = Screens.startHome().get();
		String[] themes = { "Elite", "Pro2", "Elite2", "Pro" };
		int[] colors = { 0xFF1565C0, 0xFFEF6C00, 0xFF6A1B9A, 0xFF2E7D32 };
		// colors[i] is the value expected for themes[i]. After the preference is set, the next
		// focus finishes the screen and starts a fresh copy, built from that intent so that it
		// reads the new theme.
		for (int i = 0; i < themes.length; i++) {
			((ListPreference) openSettings(home).findPreference("Pref_Theme")).setValue(themes[i]);
			home.onWindowFocusChanged(true);
			assertTrue(home.isFinishing());
			home = Robolectric.buildActivity(myGamesList.class, shadowOf(home).getNextStartedActivity()).setup().get();
			assertEquals(colors[i], colorPrimary(home));
		}

		// The achievement screen comes back with its game.
		AchievementsTest achievements = new AchievementsTest();
		// open starts the home screen again; Screens starts the web service only once per run.
		GameAchievementList list = achievements.open();
		((ListPreference) openSettings(list).findPreference("Pref_Theme")).setValue("Elite");
		list.onWindowFocusChanged(true);
		// The restarted achievement screen still shows Galaxy Racers, so its restart intent
		// carries the game.
		list = Robolectric.buildActivity(GameAchievementList.class, shadowOf(list).getNextStartedActivity()).setup().get();
		assertEquals(0xFF1565C0, colorPrimary(list));
		assertEquals("Galaxy Racers", Screens.text(list, R.id.mygameLabel));

		MyPreferenceActivity settings = openSettings(list);
		// The search and auto-sort keys that AchievementsTest writes exist on this screen.
		for (String key : new String[] { "Pref_AutoSort", "Search_AnySite", "Search_Xbox360Achievements",
				"Search_TrueAchievements", "Search_GiantBomb", "Search_GameFaqs", "Search_WriteIn" })
			assertNotNull(key, settings.findPreference(key));
	}

	@Test
	public void privacyPolicyOpensFromSettings() throws Exception {
		MyPreferenceActivity settings = openSettings(Screens.startHome().get());
		ListView list = settings.getListView();
		ListAdapter items = list.getAdapter();
		// Finds the row whose item is the privacy policy preference itself and clicks it, which
		// runs the listener set in onCreate.
		for (int i = 0; i < items.getCount(); i++)
			if (items.getItem(i) == settings.findPreference("Pref_PrivacyPolicy"))
				list.performItemClick(null, i, i);
		Dialog policy = ShadowDialog.getLatestDialog();
		assertTrue(policy instanceof privatePolicy && policy.isShowing());
		policy.findViewById(R.id.CloseUpdateLogBtn).performClick();
		assertFalse(policy.isShowing());
	}

	@Test
	public void updateLogShowsOnceAndFromTheMenu() throws Exception {
		myGamesList home = Screens.startHome().get();
		Dialog log = ShadowDialog.getLatestDialog();
		assertTrue(log instanceof updateLog && log.isShowing());
		log.findViewById(R.id.CloseUpdateLogBtn).performClick();
		assertFalse(log.isShowing());
		// A later focus must not show the log again: the latest dialog is still the closed one.
		home.onWindowFocusChanged(true);
		assertEquals(log, ShadowDialog.getLatestDialog());

		shadowOf(home).clickMenuItem(Menu.FIRST + 1);
		assertTrue(ShadowDialog.getLatestDialog() instanceof updateLog && ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void syncIsOnlyInThePro() throws Exception {
		AchievementsTest achievements = new AchievementsTest();
		GameAchievementList list = achievements.open();
		// Menu.FIRST + 2 on the home screen and Menu.FIRST + 1 on the achievement screen give the
		// same toast. reset clears the first toast so the second check cannot pass on it.
		shadowOf(achievements.home).clickMenuItem(Menu.FIRST + 2);
		assertEquals("Sync is only available in Achievement More Pro.", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		shadowOf(list).clickMenuItem(Menu.FIRST + 1);
		assertEquals("Sync is only available in Achievement More Pro.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anOlderDatabaseIsUpgradedAtTheStart() throws Exception {
		// Builds a version 60 database before the app opens it, with tables that lack the columns
		// later checks use. 1500 rows of 80 hex digits each, about 120000 bytes, take the file
		// past 100000 bytes.
		Screens.execSQL(RuntimeEnvironment.getApplication(),
				"create table gamesList (_id INTEGER PRIMARY KEY, gameName TEXT, gameFav INTEGER)",
				"create table achList (_id INTEGER, achName TEXT, achDesc TEXT, achPoints INTEGER,"
						+ " achState INTEGER, secret BOOL, dlc TEXT)",
				"create table versiontable (version INTEGER NOT NULL)",
				"insert into versiontable values (60)",
				"insert into gamesList values (101, 'Galaxy Racers', 1), (102, 'Castle Keep', 0)",
				// An old catalogue, over 100000 bytes, or the app takes the file for a missing database.
				"with recursive n(i) as (select 1 union all select i + 1 from n where i < 1500)"
						+ " insert into gamesList select 1000 + i, 'Old game ' || i || hex(zeroblob(40)), 0 from n",
				// An earlier update file stored the ampersand encoded; the upgrade decodes it.
				"insert into achList values (101, 'First Lap', 'Finish your first race.', 10, 0, 'False', null),"
						+ " (101, 'Moon &amp; Back?', 'Fly round the moon and home.', 30, 0, 'True', null),"
						+ " (102, 'Gatekeeper', 'Defend the gate.', 15, 2, 'False', null)");
		// Pref_ShowUpdateLog is false, yet the update log still shows after the upgrade.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("Pref_ShowUpdateLog", false)
				// Today's games check is done, so only the favourite's download runs at the first focus.
				.putString("lastGamesSync", new SimpleDateFormat("MMddyyyy").format(new Date())).commit();

		myGamesList home = Screens.startHome().get();
		assertEquals(79, home.db.dbVersion());
		assertTrue(ShadowDialog.getLatestDialog() instanceof updateLog);
		// The favourite is kept, its achievements are matched with the web service's and their flags stay.
		assertEquals("Galaxy Racers 40/85 Points 2/4 Achievements\n", Screens.rows(home));
		// First Lap (10) and Moon & Back? (30) kept state 0, giving 40 points and 2 of 4. The
		// second matches only once &amp; is read as &.
		assertEquals(2, Screens.count(home, "select count(*) from achList where achID in (1001, 1003) and achState = 0"));
		assertEquals(0, Screens.count(home, "select count(*) from achList where _id = 102"));
		// The menu's games check then stores the catalogue's update id in the upgraded table.
		shadowOf(home).clickMenuItem(Menu.FIRST + 3);
		Screens.settle();
		// updateID and lastSync exist only after the upgrade; one row gets update id 2 and a sync
		// time.
		assertEquals(1, Screens.count(home, "select count(*) from gamesList where updateID = 2 and lastSync is not null"));
	}
}
