package achievement.more;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

/**
 * The settings screen. The preferences it writes are read by Theme, GameAchievementList and
 * achievementDialog; it also opens the privacy policy.
 */
public class MyPreferenceActivity extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.prefs);
		findPreference("Pref_PrivacyPolicy").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				new privatePolicy(MyPreferenceActivity.this).show();
				return true;
			}
		});
	}
}
