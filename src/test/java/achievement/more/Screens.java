package achievement.more;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.URI;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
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

	private static final AtomicInteger running = new AtomicInteger();
	private static final ExecutorService background = Executors.newSingleThreadExecutor();

	/** Runs the main looper until no background task is left to run or to report. */
	static void settle() {
		waitFor(() -> running.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
	}

	private static boolean serving;

	/** The home screen, with the web-service stand-in answering where the build's setting points the app. */
	static ActivityController<myGamesList> startHome() throws Exception {
		if (!serving) {
			// The stand-in is in the default package, so it is reached by name.
			Class.forName("WebService").getMethod("start", int.class, String.class)
					.invoke(null, URI.create(asyncTasks.WEBSERVER).getPort(), "stubs/webservice/catalogue.txt");
			serving = true;
		}
		return launch();
	}

	/**
	 * Starts the launcher activity that the manifest names, waits for the database copy, gives
	 * it its first focus as Android does when the dialog closes, and lets its work end.
	 */
	@SuppressWarnings("unchecked")
	static <T extends Activity> ActivityController<T> launch() throws Exception {
		// AsyncTasks run one after another, as on a device, and are counted so settle() can wait.
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			running.incrementAndGet();
			background.execute(() -> {
				try {
					task.run();
				} finally {
					running.decrementAndGet();
				}
			});
		});
		Application app = RuntimeEnvironment.getApplication();
		Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<T> home = Robolectric.buildActivity(
				(Class<T>) Class.forName(main.getComponent().getClassName()), main).setup();
		waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return !(d instanceof ProgressDialog) || !d.isShowing();
		});
		home.windowFocusChanged(true);
		settle();
		return home;
	}

	/** A connection of its own to the app's database, made with its folder if there is none yet. */
	private static SQLiteDatabase database(Context context) {
		return context.openOrCreateDatabase("AchievementMore", Context.MODE_PRIVATE, null);
	}

	/** Runs statements on the app's database, closing the connection after. */
	static void execSQL(Context context, String... statements) {
		try (SQLiteDatabase db = database(context)) {
			for (String statement : statements)
				db.execSQL(statement);
		}
	}

	/** The first column of the first row that the query gives. */
	static int count(Context context, String sql) {
		try (SQLiteDatabase db = database(context); Cursor c = db.rawQuery(sql, null)) {
			c.moveToFirst();
			return c.getInt(0);
		}
	}

	/**
	 * Fails unless each view is laid out wholly inside its window, with a size above zero, and a
	 * text view has the width for its whole text.
	 */
	static void assertShown(View... views) {
		shadowOf(Looper.getMainLooper()).idle();
		for (View v : views) {
			int[] at = new int[2];
			v.getLocationInWindow(at);
			View window = v.getRootView();
			assertTrue(v + " at " + at[0] + "," + at[1] + " size " + v.getWidth() + "x" + v.getHeight(),
					v.getWidth() > 0 && v.getHeight() > 0 && at[0] >= 0 && at[1] >= 0
							&& at[0] + v.getWidth() <= window.getWidth() && at[1] + v.getHeight() <= window.getHeight());
			if (v instanceof TextView) {
				TextView t = (TextView) v;
				assertTrue(t.getText() + " is cut", Layout.getDesiredWidth(t.getLayout().getText(), t.getPaint())
						<= t.getWidth() - t.getCompoundPaddingLeft() - t.getCompoundPaddingRight());
			}
		}
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The visible texts of one list row, joined by spaces. */
	static String row(ListActivity a, int position) {
		ListAdapter adapter = a.getListAdapter();
		return texts(adapter.getView(position, null, a.getListView())).trim();
	}

	static String texts(View v) {
		if (v instanceof TextView)
			return v.getVisibility() == View.VISIBLE && ((TextView) v).length() > 0 ? ((TextView) v).getText() + " " : "";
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
