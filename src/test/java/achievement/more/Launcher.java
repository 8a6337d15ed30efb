package achievement.more;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ListActivity;
import android.content.Intent;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part of the README's start command: Robolectric stands for the device. It starts the
 * launcher activity that the manifest names, waits for the database copy, gives the home screen
 * its first focus as Android does when the dialog closes, lets the downloads end and prints what
 * the home screen shows. With -Dadd=NAME it first adds that game from the all-games list.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<? extends ListActivity> controller = Robolectric.buildActivity(
				Class.forName(main.getComponent().getClassName()).asSubclass(ListActivity.class), main).setup();
		Screens.waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
		controller.windowFocusChanged(true);
		Screens.settle();
		ListActivity home = controller.get();
		String add = System.getProperty("add");
		if (add != null) {
			// As a user would: Add, type the name in the search box, tap the first game.
			home.findViewById(R.id.myAddGameButton).performClick();
			ListActivity games = Robolectric.buildActivity(allGamesList.class,
					shadowOf(home).getNextStartedActivity()).setup().get();
			((EditText) games.findViewById(R.id.searchinput)).setText(add);
			games.getListAdapter().getView(0, null, games.getListView()).performClick();
			controller.windowFocusChanged(false).windowFocusChanged(true);
			Screens.settle();
		}
		System.out.println("[last message] " + ShadowToast.getTextOfLatestToast());
		System.out.println("== " + home.getTitle() + " ==");
		System.out.println(Screens.text(home, R.id.game_points) + " / " + Screens.text(home, R.id.game_ach));
		System.out.print(Screens.rows(home));
	}
}
