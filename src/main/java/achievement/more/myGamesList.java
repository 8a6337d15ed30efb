/*
 * Shows the user's favourite games as a sortable list with point and achievement totals, backed by
 * the DBAdapter the application object holds. onCreate wires the buttons, creates the adapter and
 * starts a background database create or upgrade if needed. Each time the window gains focus it
 * may start a once-a-day games check, then rebuilds the list through GetGamesList, which sums
 * totals and chains achievement downloads for games whose updateCounter is below 2. SortMyData
 * reads the sort field and direction from shared preferences on every comparison, so sortDialog
 * and the direction button change the order just by writing those preferences.
 */
package achievement.more;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.admob.android.ads.AdView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class myGamesList extends ListActivity {

	DBAdapter db;
	Button btnSearch;
	Button btnSort;
	Button btnSortDir;
	View arrow;
	/**
	 * Set by a row's long click and read when the removal dialog's Yes button is pressed; only ids
	 * above 0 are stored.
	 */
	int selectedGameID;
	private String currentTheme;
	/**
	 * Day of the last games check as an MMddyyyy string, empty until the first check.
	 */
	String lastSync;
	private AdView myAdView;

	/**
	 * Summed over all favourite rows by GetGamesList; only gPoints and gAch are shown in the
	 * header.
	 */
	int totalPoints;
	int totalAch;
	int gAch;
	int gPoints;

	/**
	 * Rebuilds mObjectList from the favourites cursor, resetting the four totals first so repeated
	 * calls do not add up; it notifies adapter, so it can only run after onCreate has set it.
	 */
	public void GetGamesList(Context context) {
		gPoints=0;
		totalPoints=0;
		gAch=0;
		totalAch=0;
		ArrayList<Integer> zeroArrayList = new ArrayList<Integer>();

		// The do-while reads a row before any move, so it expects the cursor to sit on its first
		// row whenever getCount is above 0.
		Cursor cursor = db.getFavGames();
		int recordcount = cursor.getCount();
		mObjectList.clear();

		if (recordcount > 0) {
			do {
				gPoints += cursor.getInt(cursor.getColumnIndex("Points"));
				totalPoints += cursor.getInt(cursor.getColumnIndex("TotalPoints"));
				gAch += cursor.getInt(cursor.getColumnIndex("Achievements"));
				totalAch += cursor.getInt(cursor.getColumnIndex("TotalAchievements"));
				
				// Games whose updateCounter is 0 or 1 are queued for an achievement download once
				// the list is built.
				if(cursor.getInt(cursor.getColumnIndex("updateCounter"))<2)
				{
					zeroArrayList.add(cursor.getInt(cursor.getColumnIndex("_id")));
				}

				mObjectList.add(new MyData(cursor.getString(cursor
						.getColumnIndex("gameName")), cursor.getInt(cursor
						.getColumnIndex("_id")),cursor.getInt(cursor
						.getColumnIndex("Points")),cursor.getInt(cursor
						.getColumnIndex("TotalPoints")),cursor.getInt(cursor
						.getColumnIndex("Achievements")),cursor.getInt(cursor
						.getColumnIndex("TotalAchievements"))));

			} while (cursor.moveToNext());
		} else {
			// With no favourites, three rows with id -1 form a hint; bindHolder skips their -1
			// counts and clicks ignore them because the id is not above 0.
			mObjectList.add(new MyData("No Favorite Games", -1,-1,-1,-1,-1));
			mObjectList.add(new MyData("Click Above", -1,-1,-1,-1,-1));
			mObjectList.add(new MyData("To Add a Game", -1,-1,-1,-1,-1));
		}

		// Sorting is skipped for the placeholder rows so their three lines keep their order; an
		// exception from the comparator leaves the list in cursor order.
		if (recordcount > 0) {

			try {
				Collections.sort(mObjectList, new SortMyData());
			} catch (Exception e) {

			}
		}

		adapter.notifyDataSetChanged();

		cursor.close();
		
		// One chained task handles every queued id: for [5, 9] it fetches 5, then 9, then reloads
		// the list.
		if(zeroArrayList.size()>0)
		{
			Toast.makeText(this, "Downloading Achievement Data", Toast.LENGTH_LONG).show();
			new myGetAchData(this,zeroArrayList,"","",db).execute();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);

		// Set current theme
		currentTheme = Theme.setTheme(this);
		
		lastSync = settings.getString("lastGamesSync", "");

		setContentView(R.layout.mygameslayout);

		myAdView = (AdView) findViewById(R.id.ad);
		myAdView.setVisibility(View.VISIBLE);

		btnSearch = (Button) findViewById(R.id.myAddGameButton);
		btnSearch.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View V) {

				Intent gameslistintent = new Intent(myGamesList.this,
						allGamesList.class);
				startActivity(gameslistintent);
			}
		});

		btnSort = (Button) findViewById(R.id.mySortButton);
		btnSort.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				sortDialog sDialog = new sortDialog(myGamesList.this, 1);
				sDialog.show();

				// The next focus gain, which comes when the sort dialog closes, re-sorts the list
				// and uses this flag to scroll back to the top.
				refresh = true;

			}
		});

		arrow = findViewById(R.id.gameArrow);

		// Direction 1 shows the descending arrow and -1 the ascending one; SortMyData reads the
		// same key with the same default of 1.
		int currentDirection = settings.getInt("Pref_GameSortDirection", 1);

		if (currentDirection == 1) {
			arrow.setBackgroundResource(R.drawable.descending);
		} else {
			arrow.setBackgroundResource(R.drawable.ascending);
		}
		btnSortDir = (Button) findViewById(R.id.myDirectionButton);
		btnSortDir.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				SharedPreferences settings = PreferenceManager
						.getDefaultSharedPreferences(myGamesList.this);
				int currentDirection = settings.getInt(
						"Pref_GameSortDirection", 1);
				SharedPreferences.Editor editor = settings.edit();
				// Flips between 1 and -1 and commits before sorting, because SortMyData reads the
				// preference during Collections.sort.
				if (currentDirection == 1) {
					editor.putInt("Pref_GameSortDirection", -1);
					editor.commit();
					arrow.setBackgroundResource(R.drawable.ascending);

				} else {
					editor.putInt("Pref_GameSortDirection", 1);
					editor.commit();
					arrow.setBackgroundResource(R.drawable.descending);

				}

				Collections.sort(mObjectList, new SortMyData());
				adapter.notifyDataSetChanged();
				setSelection(0);

			}
		});

		((AMP) getApplication()).setDB(new DBAdapter(this));
		// The adapter is stored on the application object and read back, so code that uses that
		// object gets the same DBAdapter.
		db = ((AMP) getApplication()).getDB();

		Log.d("Achievement More", String.valueOf(db.dbVersion()));

		// CreateDBThread checks the same version again before it upgrades.
		if (!db.dbExists() || db.dbVersion() < DBAdapter.DATABASE_VERSION) {
			new CreateDBThread().execute();
		}

		// setup the adapter
		adapter = new MyClickableListAdapter(this, R.layout.mygameslistlayout,
				mObjectList);

		// The adapter must exist before the first focus gain calls GetGamesList, which notifies
		// it.
		setListAdapter(adapter);

	}

	/**
	 * Creates the database if it is missing, then upgrades it when its version is below
	 * DATABASE_VERSION, behind a progress dialog dismissed when the work ends.
	 */
	public class CreateDBThread extends AsyncTask<Void, Void, Void> {

		private final ProgressDialog dialog = new ProgressDialog(
				myGamesList.this);

		@Override
		protected void onPreExecute() {
			this.dialog.setMessage("Loading Database");
			this.dialog.show();
		}

		@Override
		protected void onProgressUpdate(Void... updates) {
			this.dialog.setMessage("Updating Database");
		}

		@Override
		protected Void doInBackground(final Void... args) {

			if (!db.dbExists()) {
				try {
					db.createDataBase();
				} catch (IOException e) {
					// A failed create is only printed; the version check below still runs.
					e.printStackTrace();
				}
			}

			// Check to see if we need to upgrade
			Log.d("Achievement More", String.valueOf(db.dbVersion()));
			if (db.dbVersion() < DBAdapter.DATABASE_VERSION) {
				// Switches the dialog text to "Updating Database", since onProgressUpdate runs on
				// the UI thread.
				this.publishProgress();
				 db.Upgrade(db.dbVersion());
			}

			return null;
		}

		@Override
		protected void onPostExecute(final Void unused) {
			if (this.dialog.isShowing()) {
				this.dialog.dismiss();
			}

		}

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		TextView ach = (TextView) findViewById(R.id.game_ach);
		TextView points = (TextView) findViewById(R.id.game_points);

		if (hasFocus) {
			SimpleDateFormat myFormat = new SimpleDateFormat("MMddyyyy"); 
			String todaysDate = myFormat.format(new Date()); 
			
			// Runs at most once per calendar day: the date is saved to preferences and to lastSync
			// before the check starts, so later focus gains that day skip it.
			if(!lastSync.equals(todaysDate))
			{
				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("lastGamesSync", todaysDate);
				lastSync = todaysDate;
				editor.commit();
				new myGetGamesData(this,"","","",db).execute((Void[])null);
			}


			// Restarts through Theme.changeToTheme when the theme setting changed while another
			// screen was in front.
			if (!Theme.getTheme(this).equals(currentTheme)) {
				Theme.changeToTheme(this);
			}

			// The list and header totals are rebuilt on every focus gain, which picks up changes
			// made by other activities and dialogs.
			GetGamesList(this);

			points.setText(String.valueOf(gPoints) + " Points");
			ach.setText(String.valueOf(gAch) + " Achievements");

			showUpdateLog();

			if (refresh) {
				refresh = false;
				setSelection(0);
			}

		}

	}

	/**
	 * Shows the update log only once; the flag is written false before the dialog opens, so it
	 * stays off however the dialog is closed.
	 */
	private void showUpdateLog() {

		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);
		boolean show = settings.getBoolean("Pref_ShowUpdateLog", true);
		if (show) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("Pref_ShowUpdateLog", false);
			editor.commit();

			updateLog mydialog = new updateLog(this);
			mydialog.show();

		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU1, 0, "Settings");
		menu.add(0, MENU2, 0, "Update Log");
		menu.add(0,MENU3 , 0, "Sync with XboxLive");
		menu.add(0,MENU4 , 0, "Check for New Games");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case (MENU1): {
			Intent i = new Intent(this, MyPreferenceActivity.class);
			startActivity(i);
			return true;
		}
		case (MENU2): {
			updateLog mydialog = new updateLog(this);
			mydialog.show();
			return true;
		}
		case (MENU3): {
			Toast.makeText(this, "Sync is only available in Achievement More Pro.", Toast.LENGTH_LONG).show();
			return true;
		}
		case(MENU4):{
			new myGetGamesData(this,"","","",db).execute((Void[])null);
			return true;
		}
		}
		return false;
	}

	/**
	 * Consecutive ids from Menu.FIRST that must match the cases in onOptionsItemSelected.
	 */
	private static final int MENU1 = Menu.FIRST;
	private static final int MENU2 = Menu.FIRST + 1;
	private static final int MENU3 = Menu.FIRST + 2;
	private static final int MENU4 = Menu.FIRST + 3;

	boolean refresh = false;

	/**
	 * Pref_GameSort holds a radio button view id written by sortDialog. Ties and sort values
	 * matching no case, including the default 0, fall back to case-insensitive name order, and
	 * every result is multiplied by direction.
	 */
	public class SortMyData implements Comparator<MyData> {

		public int compare(MyData object1, MyData object2) {
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(myGamesList.this);
			int sort = settings.getInt("Pref_GameSort", 0);
			int direction = settings.getInt("Pref_GameSortDirection", 1);

			int x = 0;
			switch (sort) {
			case R.id.gameSortName:
				x = object1.text.compareToIgnoreCase(object2.text);
				break;
			case R.id.gameSortPoints:
				// Higher points first when direction is 1: 50 against 30 gives 30 - 50 = -20, so
				// the 50-point game sorts first; direction -1 turns it into 20.
				x = (object2.points - object1.points);
				break;
			case R.id.gameSortCompleted:
				try
				{
					// Compares whole percentages, e.g. 3 of 10 gives 30; a total of 0 throws
					// ArithmeticException, which leaves x at 0 so the name order decides.
					x = ((object2.ach*100/object2.tAch) - (object1.ach*100/object1.tAch));
				}
				catch(Exception e)
				{
					
				}
				break;
			default:
				break;
			}

			if (x != 0)
				return (x * direction);
			else
				return (object1.text.compareToIgnoreCase(object2.text)
						* direction);
		}
	}

	/**
	 * The adapter is built over this same list, so it is cleared and refilled in place rather than
	 * replaced.
	 */
	private List<MyData> mObjectList = new ArrayList<MyData>();

	public MyClickableListAdapter adapter;

	private class MyClickableListAdapter extends ClickableListAdapter {
		public MyClickableListAdapter(Context context, int rowViewResourceId,
				List<MyData> objects) {
			super(context, rowViewResourceId, objects);
		}

		@Override
		protected void bindHolder(ViewHolder h) {
			final MyViewHolder mvh = (MyViewHolder) h;
			MyData mo = (MyData) mvh.data;
			mvh.text.setText(mo.text);
			
			// Placeholder rows carry -1 totals, so their points and achievement text is not
			// written.
			if(mo.tPoints>-1)
			{
				mvh.pointsV.setText(mo.points + "/" + mo.tPoints +" Points");
			}
			
			if(mo.tAch>-1)
			{
				mvh.achV.setText(mo.ach + "/" + mo.tAch + " Achievements");
			}

		}

		@Override
		protected ViewHolder createHolder(final View v) {
			TextView text = (TextView) v.findViewById(R.id.listgame_text);
			TextView pointsV = (TextView) v.findViewById(R.id.listgame_points);
			TextView achV = (TextView) v.findViewById(R.id.listgame_ach);

			ViewHolder mvh = new MyViewHolder(text, pointsV, achV);
			v.setOnClickListener(new OnClickListener(mvh) {

				@Override
				public void onClick(View v, ViewHolder viewHolder) {
					MyViewHolder mvh = (MyViewHolder) viewHolder;
					MyData mo = (MyData) mvh.data;
					 // Only real games, with an id above 0, open GameAchievementList, passing the
					 // id and name in the extras bundle.
					 if(mo.id>0)
					 {
					 Intent myIntent = new Intent (myGamesList.this,
							 GameAchievementList.class);
					 Bundle bundle=new Bundle(); 
					 bundle.putInt("_id",mo.id); 
					 bundle.putString("gameName", mo.text);
					 myIntent.putExtras(bundle);
					 startActivity(myIntent);
					 }

				}

			});
			
			v.setOnLongClickListener(new OnLongClickListener(mvh) {
				@Override
				public void onLongClick(View v, ViewHolder viewHolder) {
				    mObjectList.remove(v);  
				    MyClickableListAdapter.this.notifyDataSetChanged();
				    MyViewHolder mvh = (MyViewHolder) viewHolder;
					MyData mo = (MyData) mvh.data;
					// The game is remembered in selectedGameID because both dialog buttons share
					// one listener that gets no row data.
					if(mo.id>0)
					{
						selectedGameID=mo.id;
						new AlertDialog.Builder(myGamesList.this)
					    .setMessage("Would you like to remove the game from the list?")
					    .setPositiveButton("Yes", dialogClickListener)
					    .setNegativeButton("No", dialogClickListener).show();
					}
				}
			});

			return mvh;
		}

	}
	
    /**
     * Yes unmarks the selected game in the database and reloads the list; No and any other button
     * do nothing.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which){
            switch (which){
            case DialogInterface.BUTTON_POSITIVE:
            	db.removeMarkGame(selectedGameID);
            	GetGamesList(myGamesList.this);
                break;

            default:
                break;
            }
        }
    };

	/**
	 * One list row; for placeholder rows every number is -1.
	 */
	static class MyData {

		public MyData(String t, int i,int p, int tp, int a, int ta) {
			text = t;
			id=i;
			points=p;
			tPoints=tp;
			ach=a;
			tAch=ta;
		}

		String text;
		int id;
		int points;
		int tPoints;
		int ach;
		int tAch;
	}

	static class MyViewHolder extends ClickableListAdapter.ViewHolder {
		TextView text;
		TextView achV;
		TextView pointsV;
		

		/**
		 * Argument order is text, points, achievements, matching the call in createHolder.
		 */
		public MyViewHolder(TextView t,TextView p, TextView a) {
			text = t;
			achV=a;
			pointsV=p;
		}
	}
	
	/**
	 * Downloads achievement data for one game per task, taking the first id off the shared list in
	 * the constructor; each successful finish starts a task for the next id until the list is
	 * empty, then reloads the games list.
	 */
	private class myGetAchData extends asyncTasks.getAchData{

		ArrayList<Integer> myGameIDArray;
		
		public myGetAchData(Context context,
				ArrayList<Integer> gameIDArray, String userName, String password, DBAdapter d) {
			super(context, gameIDArray.remove(0), userName, password, d);
			myGameIDArray=gameIDArray;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// A response code other than 200 ends the chain, so the remaining ids are not fetched
			// and the list is not reloaded.
			if(client.getResponseCode()==200)
			{	
				if(myGameIDArray.size()>0)
				{
					new myGetAchData(ctxt,myGameIDArray,myUsername,myPassword,db).execute();
				}
				else
				{
					Toast.makeText(ctxt, "Achievement Data Downloaded", Toast.LENGTH_LONG).show();
					GetGamesList(ctxt);
					adapter.notifyDataSetChanged();
				}
			}
			super.onPostExecute(result);
		}
		
	}
	
	/**
	 * Wraps the base games check with toasts: one when it starts and, on a 200 response, one for
	 * the gamesAdded count it reports.
	 */
	private class myGetGamesData extends asyncTasks.getGamesData{
		
		@Override
		protected void onPreExecute() {
			 Toast.makeText(ctxt, "Checking for New Games", Toast.LENGTH_SHORT).show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void unused) {
			if(client.getResponseCode()==200 ) 
			{   
				if(gamesAdded==1)
				{
					Toast.makeText(ctxt, gamesAdded+ " Game Added", Toast.LENGTH_LONG).show();
				}
				if(gamesAdded>1)
				{
					Toast.makeText(ctxt, gamesAdded+ " Games Added", Toast.LENGTH_LONG).show();
				}
				
				if(gamesAdded==0)
				{
					Toast.makeText(ctxt, "No Games Added", Toast.LENGTH_SHORT).show();
				}
				
			}
			super.onPostExecute(unused);
		}

		public myGetGamesData(Context context, String gamesList, String userName,
				String password,DBAdapter d) {
			super(context, gamesList, userName, password,d);
			
		}
		

	}
}
