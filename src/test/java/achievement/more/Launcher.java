package achievement.more;

import static org.robolectric.Shadows.shadowOf;

import android.app.ListActivity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part of the README's start command: Robolectric stands for the device. It starts the
 * launcher activity that the manifest names (Screens.launch) and prints what the home screen
 * shows. With -Dadd=NAME it first adds that game from the all-games list.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() throws Exception {
		ActivityController<ListActivity> controller = Screens.launch();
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
