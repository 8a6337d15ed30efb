/*
 * Applies the user's chosen look, stored as Pref_Theme in the default shared preferences, to
 * activities. The change methods restart an activity so that a new choice shows. setTheme picks
 * the style and returns the stored name. Both change methods end the current activity and start a
 * new one of the same class, and one of them also passes a game ID and name.
 */
package achievement.more;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

public class Theme {

	public static void changeToTheme(Activity activity) {
		activity.finish();
		activity.startActivity( new Intent(activity, activity.getClass()));

	}
	
	/**
	 * The extras use the keys _id and gameName so the restarted activity can reopen the same game.
	 */
	public static void changeToThemeWithBundle(Activity activity, int GameID, String GameName) {
		activity.finish();
		Intent myIntent = new Intent(activity, activity.getClass());
		Bundle bundle = new Bundle();
		bundle.putInt("_id", GameID);
		bundle.putString("gameName", GameName);
        myIntent.putExtras(bundle);
		activity.startActivity(myIntent);
	}

	/**
	 * Pro is applied first, so a stored name that matches none of the four checks keeps the Pro
	 * style, while the raw stored name is still returned. Android applies a theme only to views
	 * created afterward, so call this before the activity sets its content.
	 */
	public static String setTheme(Activity activity) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
		//Set Default Theme
		activity.setTheme(R.style.Theme_Pro);
		if (settings.getString("Pref_Theme", "Pro").equals("Pro"))
			activity.setTheme(R.style.Theme_Pro);
		if (settings.getString("Pref_Theme", "Pro").equals("Elite"))
			activity.setTheme(R.style.Theme_Elite);
		if (settings.getString("Pref_Theme", "Pro").equals("Pro2"))
			activity.setTheme(R.style.Theme_Pro2);
		if (settings.getString("Pref_Theme", "Pro").equals("Elite2"))
			activity.setTheme(R.style.Theme_Elite2);
		
		return settings.getString("Pref_Theme", "Pro");
	}
	
	public static String getTheme(Activity activity) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
		return settings.getString("Pref_Theme", "Pro");
		
	}
}
