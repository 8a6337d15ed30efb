/*
 * Lists games from the local database filtered by the text in a search box and lets the user pick
 * one to mark. GetGamesList reruns the query on every edit, copies each row into MyData, installs
 * a new adapter and closes the cursor. A tap on a real row calls db.markGame and finishes the
 * activity. The theme applied at creation is remembered so that regaining focus after a theme
 * change reapplies it.
 */
package achievement.more;

import android.app.ListActivity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.admob.android.ads.AdManager;

import java.util.ArrayList;
import java.util.List;

public class allGamesList extends ListActivity {
    private String currentTheme;
    DBAdapter db;
    
    /**
     * mObjectList is cleared on each call, so results never pile up across searches; the adapter
     * is built from the copied list, which lets the cursor be closed right after.
     */
    public void GetGamesList(Context context, String searchQ)
    {
    	Cursor C;
    	
    	C = db.getAllGames(searchQ);

   		startManagingCursor(C);
    	
    	int recordcount = C.getCount();
 
    	mObjectList.clear();
  
    	if(recordcount>0)
    	{
    		C.moveToFirst();
    		
    		do
    		{
				// gameFav counts as a favourite only when its string value is exactly "1";
				// anything else gives false.
				mObjectList.add(new MyData(C.getString(C.getColumnIndex("gameName")),C.getInt(C.getColumnIndex("_id")),Boolean.valueOf(C.getString(C.getColumnIndex("gameFav")).equals("1"))));    		
    			
    		}
			while(C.moveToNext());

    	}
    	else
    	{
    		// When nothing matches, one placeholder row with id 0 is shown; the click handler
    		// ignores it because only ids above 0 are marked.
    		mObjectList.add(new MyData("No Favorite Games",0,false));

    	}
   	
		setListAdapter(new MyClickableListAdapter(this, R.layout.allgameslistlayout, mObjectList));
			
		C.close();
		stopManagingCursor(C);
		
    }
    
    /**
     * The theme is applied before setContentView so the layout inflates with it, and its name is
     * kept for onWindowFocusChanged.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentTheme = Theme.setTheme(this);
        setContentView(R.layout.allgameslayout);
        
		AdManager.setTestDevices( new String[] 
        		                            { 
        		                                "emulator" // Android emulator
        		                            }); 
        
        ((AMP)this.getApplication()).setDB(new DBAdapter(this));
        // db must be assigned before the first GetGamesList call below, which queries through it.
        db = ((AMP)this.getApplication()).getDB();
		
		
	    GetGamesList(this,"");
	  
	    final EditText editText = (EditText) findViewById(R.id.searchinput);
	    editText.addTextChangedListener(new TextWatcher() {

	        @Override
	        public void afterTextChanged(Editable arg0) {
	            String searchText = editText.getText().toString();
	            // Every edit reruns the full query; clearing the box passes "" and reproduces the
	            // initial list.
	            GetGamesList(allGamesList.this,searchText);

	        }

	        @Override
	        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
	                int arg3) {
	        }

	        @Override
	        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
	        }
	    });
		
    }

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		// if the theme has changed, then we need to change this screen too
		if (hasFocus && !Theme.getTheme(this).equals(currentTheme))
			Theme.changeToTheme(this);
	}


  
	private List<MyData> mObjectList = new ArrayList<MyData>();
	
    private class MyClickableListAdapter extends ClickableListAdapter {

		public MyClickableListAdapter(Context context, int viewid, List<MyData> objects) {
			super(context, viewid, objects);
		}
		
		@Override
		protected void bindHolder(ViewHolder h) {
			MyViewHolder mvh = (MyViewHolder) h;
			MyData mo = (MyData) mvh.data;
	
			// put values into layout - these may be recycled views so make sure to set every field
			mvh.text.setText(mo.text);
			
			// Views are recycled, so the badge is set both ways; GONE also frees its space.
			mvh.addedNotification.setVisibility(mo.fav?View.VISIBLE:View.GONE);
				
	
		}
		


		@Override
		protected ViewHolder createHolder(View v) {
			TextView text = (TextView) v.findViewById(R.id.listallgame_text);
			TextView added = (TextView) v.findViewById(R.id.addedNotification);
			
			MyViewHolder mvh = new MyViewHolder(text, added);
			
			// attach listener to entire view
			v.setOnClickListener(new OnClickListener(mvh) {
				@Override
				public void onClick(View v, ViewHolder viewHolder) {
					MyViewHolder mvh = (MyViewHolder) viewHolder;
					MyData mo = (MyData) mvh.data;
					
					// Placeholder rows with id 0 do nothing; a real game is marked and this screen
					// closes.
					if(mo.id >0 )
					{
						db.markGame(mo.id);
						finish();
					}
				}
			});
			
			return mvh;
		}

	}

    static class MyViewHolder extends ClickableListAdapter.ViewHolder {

        TextView text;
        TextView addedNotification;
   
        public MyViewHolder(TextView t, TextView a) {
            text = t;
            addedNotification = a;
        }
    }

    static class MyData {
        String text;
        int id;
        Boolean fav;
        
        public MyData(String t,int i, Boolean f) {
            text = t;
            id = i;
            fav = f;
        }
        
    }

}
