/*
 * Shows the achievements of one game as a list, with finished and points totals, and lets the user
 * flag each achievement, filter out finished or ignored ones and sort the rest. onCreate reads the
 * game id and name from the launching intent, sets up preferences and the database adapter, may
 * start a background data fetch, then fills mObjectList through GetAchievementsList and hands that
 * same list to the adapter. The finished and points counters are shared: GetAchievementsList
 * recomputes them from the database, and the flag dialog callback adjusts them one change at a
 * time. SortMyData reads the sort preferences on every comparison, so each toggle commits its
 * preference before re-sorting or reloading.
 */
package achievement.more;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.admob.android.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * The list given to the adapter is never replaced; reloads clear and refill mObjectList in place
 * so the adapter keeps showing the current rows.
 */
public class GameAchievementList extends ListActivity {
	/**
	 * Taken from the intent extra "_id" and used as the key for every database call and background
	 * fetch in this screen.
	 */
	private int GameID;
	private String GameName;
	/**
	 * These four totals count every database row, including rows hidden by the show-finished or
	 * show-ignored filters.
	 */
	private int achievementsfinished = 0;
	private int pointsfinished = 0;
	private int totalpoints = 0;
	private int totalachievements = 0;

	private Bitmap mIconCheckered; /** Image selection for achievement finished on LIVE */
	private Bitmap mIconGreen; /** Image selection for achievement started but not finished on LIVE*/
	private Bitmap mIconDisabled; /** Image selection for achievement not started on LIVE */
	private Bitmap mIconRed; /** Image selection for achievement not interested on LIVE */
	private MyClickableListAdapter adapter;

	private List<MyData> mObjectList = new ArrayList<MyData>();
	private List<MyData> FinishedList = new ArrayList<MyData>();
	private List<MyData> NotInterestedList = new ArrayList<MyData>();
	
	private TextView AchievementNumber;
	private TextView AchievementPoints;
	private AdView myAdView;
	
	View arrow;
	Button btnSort;
	Button btnSortDir;
	Button btnFinished;
	Button btnIgnored;

	SharedPreferences settings;
	DBAdapter db;
	private boolean show_finished;
	private boolean show_notinterested;

	/**
	 * Theme name returned by Theme.setTheme at creation; onWindowFocusChanged compares it with the
	 * current theme to detect a change made in settings.
	 */
	private String currentTheme;
	
	/*Define the different possible achievement states.*/
    public static final int ACHIEVEMENT_FINISHED = 0;
    /**
     * These values are stored in the database and also decide the default sort order, which
     * compares them as plain numbers.
     */
    public static final int ACHIEVEMENT_INPROGRESS = 1;
    public static final int ACHIEVEMENT_NOFLAGS = 2;
    public static final int ACHIEVEMENT_NOTINTERESTED = 3;
	
    /*Menu IDs*/
	private static final int MENU1 = Menu.FIRST;
	/**
	 * Consecutive ids starting at Menu.FIRST, matched in onOptionsItemSelected.
	 */
	private static final int MENU2 = Menu.FIRST + 1;
	private static final int MENU3 = Menu.FIRST + 2;
	private static final int MENU4 = Menu.FIRST + 3;
	
    /*Get the list of achievements for a game with the updated status/flagstate*/
	public void GetAchievementsList(Context ctxt)
	{
		// The counters are sums across rows, so they must be reset first; otherwise each reload
		// would add to the previous totals.
		mObjectList.clear();
		achievementsfinished = 0;
		pointsfinished = 0;
		totalpoints = 0;
		totalachievements = 0;
		
		Cursor listCursor = db.getAchievements(GameID);
        startManagingCursor(listCursor);
            
        // The do/while reads the current row before advancing, so when the count is positive the
        // cursor must already be on its first row. With no rows, a single placeholder with _id 0
        // is shown, and the click handler ignores it because it requires _id above 0.
        if(listCursor.getCount() > 0) {
        	totalachievements = listCursor.getCount();
        	do {
       		
        		int state = listCursor.getInt(listCursor.getColumnIndex("achState"));
        		// Example: rows with states 0 (10 points), 1 (20 points) and 3 (5 points) give 1
        		// finished, 10 finished points, 35 total points and 3 total achievements, shown as
        		// "1/3 achievements" and "10/35 points".
        		if(state == ACHIEVEMENT_FINISHED)
        		{
        			achievementsfinished += 1;
        			pointsfinished += listCursor.getInt(listCursor.getColumnIndex("achPoints"));
        		}
    			totalpoints += listCursor.getInt(listCursor.getColumnIndex("achPoints"));
        		
        		// Finished rows appear only while Pref_ShowFinished is true and not-interested
        		// rows only while Pref_ShowNotInterested is true (both default to true);
        		// in-progress and no-flag rows always appear. The "secret" column becomes true
        		// only when its text is "true", ignoring case.
        		if(((state == ACHIEVEMENT_FINISHED) && settings.getBoolean("Pref_ShowFinished", true)) ||
        			((state == ACHIEVEMENT_NOTINTERESTED) && settings.getBoolean("Pref_ShowNotInterested", true)) ||
        			((state != ACHIEVEMENT_FINISHED) && (state != ACHIEVEMENT_NOTINTERESTED)))
            			mObjectList.add(
            					new MyData(
            						listCursor.getString(listCursor.getColumnIndex("achName")), 
            						listCursor.getInt(listCursor.getColumnIndex("achState")), 
            						listCursor.getInt(listCursor.getColumnIndex("_id")),
            						listCursor.getString(listCursor.getColumnIndex("achDesc")),
            						listCursor.getInt(listCursor.getColumnIndex("achPoints")),
            						GameName,
            						Boolean.valueOf(listCursor.getString(listCursor.getColumnIndex("secret"))),
            						listCursor.getString(listCursor.getColumnIndex("dlc")),
            						listCursor.getInt(listCursor.getColumnIndex("achID"))));
        	} while (listCursor.moveToNext());
        }
        else
        	mObjectList.add(new MyData("No Achievements Found",
					ACHIEVEMENT_NOFLAGS, 0, "", 0, "", false, "", 0));
        
        // The cursor is closed here, so the activity must stop managing it as well and not try to
        // requery it later.
        listCursor.close();
        stopManagingCursor(listCursor);
        
        // Labels show finished over total across all rows, not just the rows that are visible.
        AchievementNumber.setText(Integer.toString(achievementsfinished) + "/" + Integer.toString(totalachievements)+" achievements");
		AchievementPoints.setText(Integer.toString(pointsfinished) + "/" + Integer.toString(totalpoints) + " points");
	}
	
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Focus returns after the settings screen, the sort dialog or the flag dialog closes, so
		// any preference changes are applied here.
		if(hasFocus) {
			/*Check if we need to reset the theme or anything else*/
			if (!Theme.getTheme(this).equals(currentTheme)) {
				// Restarts the screen in the new theme, passing the game id and name so it reopens
				// on the same game.
				Theme.changeToThemeWithBundle(this, GameID, GameName);
			}

			adapter.notifyDataSetChanged();
			
		    /*Auto sort the list if the user has specified to do so*/
			if (settings.getBoolean("Pref_AutoSort", false))
		    	Collections.sort(mObjectList, new SortMyData());
			
			/*Re-sort the list if the refresh flag has been set*/
			if(refresh) {
				// The refresh flag is set by the sort button, because its dialog returns at once
				// and the new sort choice is only known once focus comes back.
				Collections.sort(mObjectList, new SortMyData());
				refresh = false;
			}
			
			/*Update Show Finished Toggle Button text*/
			if(settings.getBoolean("Pref_ShowFinished", true))
				btnFinished.setText("Hide Finished");
			else
				btnFinished.setText("Show Finished");
			
			/*Update Show Ignored Toggle Button text*/
			if(settings.getBoolean("Pref_ShowNotInterested", true))
				btnIgnored.setText("Hide Ignored");
			else
				btnIgnored.setText("Show Ignored");
		}
	}
	
	/*Use to allow the sort dialog to refresh the list*/
	boolean refresh = false;
	
    /**
     * Order matters: the theme is set before setContentView, and settings, db and both count
     * labels must exist before GetAchievementsList runs, because it reads preferences, queries db
     * and sets the label text.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Keeps the applied theme name so a later change can be detected.
        currentTheme = Theme.setTheme(this);
        
        settings = PreferenceManager.getDefaultSharedPreferences(this);
		((AMP)getApplication()).setDB(new DBAdapter(this));
		// A new DBAdapter is stored on the application object on every creation and then read back
		// for use here.
		db = ((AMP)getApplication()).getDB();
        
        setContentView(R.layout.myachievementlayout);
        myAdView = (AdView) findViewById(R.id.achad);
        myAdView.setVisibility(View.VISIBLE);
        /*Create the image handlers for each achievement state*/
        mIconCheckered = BitmapFactory.decodeResource(getResources(), R.drawable.checkered_flag);
        mIconGreen = BitmapFactory.decodeResource(getResources(), R.drawable.green_flag);
        mIconDisabled = BitmapFactory.decodeResource(getResources(), R.drawable.no_flag);
        mIconRed = BitmapFactory.decodeResource(getResources(), R.drawable.red_flag);
        
        /*Get the Game Name and GameID from the previous screen*/
        Bundle extras = getIntent().getExtras(); 
        // Assumes the launching intent always carries extras with "_id" and "gameName".
        GameID = extras.getInt("_id");
        GameName = extras.getString("gameName");
        
        /*Set the GameName*/
        TextView GameLabel = (TextView) findViewById(R.id.mygameLabel);
        GameLabel.setText(GameName);
        
        /*Set the NumofAchievements*/
        AchievementNumber = (TextView) findViewById(R.id.myachievenumber);
        AchievementPoints = (TextView) findViewById(R.id.myachieveLabel);
        
        /*Check this achievement details to see if we should do a full check for updated achievements*/
        if((db.getLastSync(GameID) == null) || ((new Date().getTime() - db.getLastSync(GameID).getTime()) > 5*60*60*1000)) {
        	// Runs when no sync time is recorded or the last one is more than 5*60*60*1000 =
        	// 18,000,000 ms (five hours) old; the null test comes first so getTime is never called
        	// on null. The list below still loads at once from local data, and the task reloads it
        	// when it finishes.
        	new myGetAchInfo(this,GameID,"","",db).execute();
        }
        
        /*Get the list of achievements for this game*/
        GetAchievementsList(this);
        
        /*Create the list adapter and set it for this list*/
        adapter = new MyClickableListAdapter(this,R.layout.myachievementlistlayout,mObjectList);
        setListAdapter(adapter);
        
        /*Sort the achievements*/
        btnSort = (Button) findViewById(R.id.myAchSortButton);
        // Opening the dialog does not block, so sorting is deferred to onWindowFocusChanged
        // through the refresh flag.
        btnSort.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
		    	sortDialog sDialog = new sortDialog(GameAchievementList.this, 2);
		    	sDialog.show();

		    	/*Flag the list to be re-sorted when the window regains focus*/
		    	refresh = true;
        	}
        });
        
        /*Handle Sort Direction*/
        arrow = findViewById(R.id.achArrow);
    	// Direction 1 shows the descending arrow and -1 the ascending one, with 1 as the default
    	// when nothing is stored.
    	int currentDirection = settings.getInt("Pref_AchSortDirection", 1);
    	if (currentDirection == 1) {
    		arrow.setBackgroundResource(R.drawable.descending);
    	} else {
    		arrow.setBackgroundResource(R.drawable.ascending);
    	}
        btnSortDir = (Button) findViewById(R.id.myAchDirectionButton);
        btnSortDir.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		// Flips the stored direction between 1 and -1 and commits it before sorting,
        		// because SortMyData reads the preference inside every compare call.
        		int currentDirection = settings.getInt("Pref_AchSortDirection", 1);
        		SharedPreferences.Editor sPE = settings.edit();
        		if (currentDirection == 1) {
        			sPE.putInt("Pref_AchSortDirection", -1);
        			sPE.commit();
            		arrow.setBackgroundResource(R.drawable.ascending);

        		} else {
        			sPE.putInt("Pref_AchSortDirection", 1);
        			sPE.commit();
            		arrow.setBackgroundResource(R.drawable.descending);
        		}
        		
		    	Collections.sort(mObjectList, new SortMyData());
        		adapter.notifyDataSetChanged();
            	// Jumps back to the top so the newly ordered list is seen from its first row.
            	setSelection(0);
        	}
        });
        
        btnFinished = (Button) findViewById(R.id.myShowFinishedButton);
        btnFinished.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		SharedPreferences.Editor sPE = settings.edit();
				// The preference is committed before the reload because GetAchievementsList reads
				// it to decide which finished rows to include.
				if(settings.getBoolean("Pref_ShowFinished", true)) {
					sPE.putBoolean("Pref_ShowFinished", false);
					sPE.commit();
					btnFinished.setText("Show Finished");
				}
				else {
					sPE.putBoolean("Pref_ShowFinished", true);
					sPE.commit();
					btnFinished.setText("Hide Finished");
				}
				
				/*Refresh the list.*/
				GetAchievementsList(GameAchievementList.this);
				adapter.notifyDataSetChanged();
				Collections.sort(mObjectList, new SortMyData());
        	}
        });
        
        btnIgnored = (Button) findViewById(R.id.myShowIgnoredButton);
        btnIgnored.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		SharedPreferences.Editor sPE = settings.edit();
				// Same toggle as the finished button, for not-interested rows and
				// Pref_ShowNotInterested.
				if(settings.getBoolean("Pref_ShowNotInterested", true)) {
					sPE.putBoolean("Pref_ShowNotInterested", false);
					sPE.commit();
					btnIgnored.setText("Show Ignored");
				}
				else {
					sPE.putBoolean("Pref_ShowNotInterested", true);
					sPE.commit();
					btnIgnored.setText("Hide Ignored");
				}

				/*Refresh the list.*/
				GetAchievementsList(GameAchievementList.this);
				adapter.notifyDataSetChanged();
				Collections.sort(mObjectList, new SortMyData());
        	}
        });
    }

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) { 
		// The menu is rebuilt each time it is shown, so it is cleared first to avoid duplicate
		// entries.
		menu.clear();
		menu.add(0, MENU1, 0, "Settings");
		menu.add(0, MENU2, 0, "Sync with XboxLive");
		menu.add(0, MENU3, 0, "Re-Sort");
		menu.add(0, MENU4, 0, "Reset Achievement Data");
		return true; 
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays true for handled items; unknown ids return false so the framework can handle them.
		boolean result = true;
		settings.edit();
		
		switch (item.getItemId()) {
		case MENU1: {
			Intent settingsActivity = new Intent(this,
					MyPreferenceActivity.class);
			startActivity(settingsActivity);
			break;
		}
		/*Sync is not available in this version*/
		case MENU2: {
			Toast.makeText(this, "Sync is only available in Achievement More Pro.", Toast.LENGTH_LONG).show();
			break;
		}
		case MENU3: {
			// Reorders the backing list in place using the current sort preferences.
			Collections.sort(mObjectList,new SortMyData());
			break;
		}
		case MENU4: {
			// Clears this game's stored flag states and empties the visible list, then starts a
			// fetch whose completion reloads the list from the database.
			db.resetGameAchievements(GameID);
			mObjectList.clear();
			adapter.notifyDataSetChanged();
			new myGetAchInfo(this, GameID,"","",db).execute();
			
			break;
		}
		default:
			result = false;
			break;
		}

		return result;
	}
	
	/**
	 * Binds MyData rows to MyViewHolder views and opens the flag dialog when a row is clicked.
	 */
	private class MyClickableListAdapter extends ClickableListAdapter {

		public MyClickableListAdapter(Context ctxt, int rid, List<MyData> arry){
			super(ctxt, rid, arry);
		}
		
        /*Updates achievement cell data*/
		@Override
		protected void bindHolder(ViewHolder h) {
			// Called for each row that is shown; the holder's data field carries the MyData item
			// for that row.
			MyViewHolder holder = (MyViewHolder)h;
			MyData item = (MyData)holder.data;
			
            // Any other state leaves the icon unchanged.
            switch (item.achivement_state) {
            case ACHIEVEMENT_FINISHED: 
            	holder.icon.setImageBitmap(mIconCheckered);
            	break;
            case ACHIEVEMENT_INPROGRESS: 
            	holder.icon.setImageBitmap(mIconGreen);
            	break;
            case ACHIEVEMENT_NOFLAGS: 
            	holder.icon.setImageBitmap(mIconDisabled);
            	break;
            case ACHIEVEMENT_NOTINTERESTED: 
            	holder.icon.setImageBitmap(mIconRed);
            	break;
            }
            
	       	// "(S)" marks secret achievements; an empty string keeps a recycled row from showing a
	       	// stale marker.
	       	if(item.secret)
	       		holder.type.setText("(S)");
	       	else
	       		holder.type.setText("");
	       	// Any non-null dlc value, even an empty string, shows "(D)".
	       	if(item.dlc != null)
	       		holder.dlcView.setText("(D)");
	          	else
	           		holder.dlcView.setText("");
            
            holder.text.setText(item.text);
            holder.textdesc.setText(item.desc);
            // Zero or negative points are both shown as "(0)".
            if(item.points > 0)
            	holder.textpoints.setText("("+Integer.toString(item.points)+")");
            else
            	holder.textpoints.setText("(0)");
		}
		
		/*Create and set the click listener method for the achievement cell press response*/
		@Override
		protected ViewHolder createHolder(View v){
			// Looks up the row's child views once, so bindHolder can fill them without searching
			// again.
			TextView dlcView = (TextView)v.findViewById(R.id.achievement_dlc);
			TextView type = (TextView)v.findViewById(R.id.achievement_type);
			TextView text= (TextView)v.findViewById(R.id.achievementitem_text);
			ImageView icon = (ImageView)v.findViewById(R.id.achievementitem_icon);
			TextView textdesc = (TextView)v.findViewById(R.id.achievement_desc);
			TextView textpoints = (TextView)v.findViewById(R.id.achievement_points);
			ViewHolder mvh =  new MyViewHolder(dlcView, type, text, textdesc, icon, textpoints);
			// The listener is built with this row's holder and reads holder.data at click time, so
			// it always acts on whatever item the row currently shows.
			v.setOnClickListener(new OnClickListener(mvh) {
				@Override
				public void onClick(View v, ViewHolder viewHolder) {
					MyViewHolder holder = (MyViewHolder)viewHolder;
					MyData item = (MyData)holder.data;

					/*Don't bring up a dialog if they have a "no flags" cell.*/
					if(item._id > 0) {
						achievementDialog mydialog = new achievementDialog(GameAchievementList.this, new OnReadyListener(), viewHolder);
						mydialog.show();
					}
				}
				
				class OnReadyListener implements achievementDialog.ReadyListener{
					/**
					 * Called by the dialog with the chosen state; the row's icon, the shared
					 * counters and the database are all updated from it.
					 */
					public void ready(int flagstate, ViewHolder viewHolder) {
						MyViewHolder holder = (MyViewHolder)viewHolder;
						MyData item = (MyData)holder.data;
						// The old state is kept so the counters change only when an item moves
						// into or out of finished. Example: with "10/35 points", setting a
						// finished 10-point achievement to in progress gives "0/35 points".
						int oldflagstate = item.achivement_state;
						item.achivement_state = flagstate;
						
						switch (item.achivement_state)
						{
						case ACHIEVEMENT_FINISHED:
							holder.icon.setImageBitmap(mIconCheckered);

				        	// Setting an already finished item to finished again must not count it
				        	// twice.
				        	if(oldflagstate != ACHIEVEMENT_FINISHED)
				        	{
					        	achievementsfinished += 1;
					        	pointsfinished += item.points;
								AchievementPoints.setText(Integer.toString(pointsfinished)+"/"+Integer.toString(totalpoints) + " points");
								AchievementNumber.setText(Integer.toString(achievementsfinished)+"/"+Integer.toString(totalachievements) + " achievements");
				        	}
							break;
						case ACHIEVEMENT_INPROGRESS:
							holder.icon.setImageBitmap(mIconGreen);
							
				        	if(oldflagstate == ACHIEVEMENT_FINISHED)
				        	{
					        	achievementsfinished -= 1;
					        	pointsfinished -= item.points;
								AchievementPoints.setText(Integer.toString(pointsfinished)+"/"+Integer.toString(totalpoints) + " points");
								AchievementNumber.setText(Integer.toString(achievementsfinished)+"/"+Integer.toString(totalachievements) + " achievements");
				        	}
							break;
						case ACHIEVEMENT_NOFLAGS:
							holder.icon.setImageBitmap(mIconDisabled);
							
				        	if(oldflagstate == ACHIEVEMENT_FINISHED)
				        	{
					        	achievementsfinished -= 1;
					        	pointsfinished -= item.points;
								AchievementPoints.setText(Integer.toString(pointsfinished)+"/"+Integer.toString(totalpoints) + " points");
								AchievementNumber.setText(Integer.toString(achievementsfinished)+"/"+Integer.toString(totalachievements) + " achievements");
				        	}
							break;
						case ACHIEVEMENT_NOTINTERESTED:
							holder.icon.setImageBitmap(mIconRed);
							
				        	if(oldflagstate == ACHIEVEMENT_FINISHED)
				        	{
					        	achievementsfinished -= 1;
					        	pointsfinished -= item.points;
								AchievementPoints.setText(Integer.toString(pointsfinished)+"/"+Integer.toString(totalpoints) + " points");
								AchievementNumber.setText(Integer.toString(achievementsfinished)+"/"+Integer.toString(totalachievements) + " achievements");
				        	}
							break;
						}
							
						/*Save the achievement with the updated flagstate*/
	    			    db.flagAchievement(item.achID, item.achivement_state);
					}
				}
			});

			
			return mvh;
		}
	}
	
	/*Object for the actual data for an achievement item*/
	static class MyData {
		String text;
		/**
		 * One of the ACHIEVEMENT_* values; changed in place by the flag dialog callback.
		 */
		int achivement_state = 0;
		/**
		 * Database row id; 0 marks the placeholder row.
		 */
		int _id = 0;
		String desc;
    	int points;
    	String gameName;
    	boolean secret;
    	/**
    	 * Null means the achievement is not DLC; any other value shows the "(D)" marker and counts
    	 * as DLC when sorting.
    	 */
    	String dlc;
    	/**
    	 * Key passed to db.flagAchievement when the state changes.
    	 */
    	int achID;
		public MyData(String t, int state, int id, String d, int p, String g, boolean s, String dl, int aID) {
			text = t;
			achivement_state = state;
			_id = id;
			desc = d;
			points = p;
			gameName = g;
			secret = s;
			dlc = dl;
			achID = aID;
		}
	}
	
	/*Object for the actual view holder unique to this achievement list*/
	static class MyViewHolder extends ClickableListAdapter.ViewHolder {
		/**
		 * Views of one row, stored so bindHolder and the click callback can update them directly.
		 */
		TextView dlcView; 
		TextView type;
		TextView text;
		ImageView icon;
		TextView textdesc;
		TextView textpoints;

		public MyViewHolder(TextView d, TextView y, TextView t, TextView td, ImageView i, TextView p){
			dlcView = d;
			type = y;
			text = t;
			icon = i;
			textdesc = td;
			textpoints = p;
		}
	}
	
	/**
	 * Orders by a primary key chosen by Pref_AchSort1, then breaks ties by Pref_AchSort2 and
	 * finally by name; preferences are read on each call, so a committed change applies on the
	 * next sort.
	 */
	public class SortMyData implements Comparator<MyData> {
		
	    public int compare(MyData object1, MyData object2) { 
	    	int result = 0;
			int sort1 = settings.getInt("Pref_AchSort1", 0);
			int sort2 = settings.getInt("Pref_AchSort2", 0);
			int direction = settings.getInt("Pref_AchSortDirection", 1);
	    	// Primary order for key 0 is finished, in progress, no flags, not interested (0 to 3);
	    	// key 1 maps finished to 4, so it comes last; key 2 maps in progress to 3, finished to
	    	// 4 and not interested to 5, giving no flags, in progress, finished, not interested.
	    	// Any other key leaves result 0, so only the tie-break applies.
	    	switch(sort1) {
	    	case 0: {
	    		result = object1.achivement_state - object2.achivement_state;
	    		break;
	    	}
	    	case 1: {
	    		int temp1 = object1.achivement_state;
	    		int temp2 = object2.achivement_state;
	    		if(object1.achivement_state == ACHIEVEMENT_FINISHED)
	    			temp1 = 4;
	    		if(object2.achivement_state == ACHIEVEMENT_FINISHED)
	    			temp2 = 4;
	    		
	    		result = temp1 - temp2;
	    		break;
	    	}
	    	case 2: {
	    		int temp1 = object1.achivement_state;
	    		int temp2 = object2.achivement_state;
	    		if(object1.achivement_state == ACHIEVEMENT_INPROGRESS)
	    			temp1 = 3;
	    		if(object2.achivement_state == ACHIEVEMENT_INPROGRESS)
	    			temp2 = 3;
	    		if(object1.achivement_state == ACHIEVEMENT_FINISHED)
	    			temp1 = 4;
	    		if(object2.achivement_state == ACHIEVEMENT_FINISHED)
	    			temp2 = 4;
	    		if(object1.achivement_state == ACHIEVEMENT_NOTINTERESTED)
	    			temp1 = 5;
	    		if(object2.achivement_state == ACHIEVEMENT_NOTINTERESTED)
	    			temp2 = 5;
	    		
	    		result = temp1 - temp2;
	    		break;
	    	}
	    	}
	    	// The direction multiplier applies only to this tie-break, never to the primary state
	    	// order.
	    	if(result == 0){
		    	int innerresult = 0;
	        	switch(sort2){
	        	case 0:{
	        		innerresult = object1.text.compareToIgnoreCase(object2.text);
	        		break;
	        	}
	        	case 1:{
	        		// Reversed operands give more points first; e.g. 10 versus 20 gives 20 - 10 =
	        		// 10, so the 20-point item sorts first when the direction is 1 and last when
	        		// it is -1.
	        		innerresult = object2.points - object1.points;
	        		break;
	        	}
	        	case 2:{
	        		int temp1 = 0;
	        		int temp2 = 0;
	        		// Ranks plain items 0, secret items 1 and DLC items 2; a secret DLC item ranks
	        		// as DLC because the later test overwrites the value.
	        		if(object1.secret)
	        			temp1 = 1;
			        if(object2.secret)
	        			temp2 = 1;
			        if(object1.dlc != null)
			        	temp1 = 2;
			        if(object2.dlc != null)
			        	temp2 = 2;
	        		
	        		innerresult = temp1 - temp2;
	        		break;
	        	}
	        	}
	        	// When the chosen tie-break also ties, the name compared without case decides,
	        	// with the same direction applied.
	        	if(innerresult != 0)
	        		result = innerresult * direction;
	        	else
	        		result = object1.text.compareToIgnoreCase(object2.text) * direction;
	    	}
	    	return result;
	    }
	}
	/**
	 * Background achievement fetch for this game; it is called with an empty user name and
	 * password.
	 */
	private class myGetAchInfo extends asyncTasks.getAchData {

		public myGetAchInfo(Context ctxt, int gameID, String userName,
				String password, DBAdapter dbAdapter) {
			super(ctxt, gameID, userName, password, dbAdapter);
		}
		
		@Override
		protected void onPreExecute() {
			// Tells the user a check has started before the parent's preparation runs.
			Toast.makeText(ctxt, "Checking for New Achievement Data.", Toast.LENGTH_SHORT).show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			
			// The update message appears only for a 200 response with data newer than the stored
			// update time; the list reloads either way.
			if(client.getResponseCode() == 200 && lastGameUpdate < client.getAchLastUpdate()){
				Toast.makeText(ctxt, "Achievement Data Updated.", Toast.LENGTH_LONG).show();
			}
			// Reloads the rows and totals from the database; GetAchievementsList does not use the
			// context it is given.
			GetAchievementsList(ctxt);
			adapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}
	}
}
