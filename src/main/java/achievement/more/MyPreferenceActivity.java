package achievement.more;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen. The preferences it writes are read by Theme, GameAchievementList and
 * achievementDialog.
 */
public class MyPreferenceActivity extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.prefs);
	}
}
