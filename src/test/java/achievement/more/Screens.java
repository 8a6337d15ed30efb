package achievement.more;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.URI;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/** Drives the app's screens as a user would, for the tests and the launcher. */
class Screens {

	/** Runs the main looper until the condition holds, while background tasks go on. */
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Runs the main looper until no background task is left to run or to report. */
	static void settle() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		waitFor(() -> pool.getTaskCount() == pool.getCompletedTaskCount()
				&& shadowOf(Looper.getMainLooper()).isIdle());
	}

	private static boolean serving;

	/**
	 * Starts the home screen and gives it its first focus once the database is ready, with the
	 * web-service stand-in answering where the build's setting points the app.
	 */
	static ActivityController<myGamesList> startHome() throws Exception {
		if (!serving) {
			// The stand-in is in the default package, so it is reached by name.
			Class.forName("WebService").getMethod("start", int.class, String.class)
					.invoke(null, URI.create(asyncTasks.WEBSERVER).getPort(), "stubs/webservice/catalogue.txt");
			serving = true;
		}
		ActivityController<myGamesList> home = Robolectric.buildActivity(myGamesList.class).setup();
		waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d == null || !d.isShowing();
		});
		home.windowFocusChanged(true);
		settle();
		return home;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The visible texts of one list row, joined by " | ". */
	static String row(ListActivity a, int position) {
		ListAdapter adapter = a.getListAdapter();
		return texts(adapter.getView(position, null, a.getListView())).trim();
	}

	static String texts(View v) {
		if (v instanceof TextView)
			return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText() + " " : "";
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	static String rows(ListActivity a) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < a.getListAdapter().getCount(); i++)
			sb.append(row(a, i)).append('\n');
		return sb.toString();
	}
}
