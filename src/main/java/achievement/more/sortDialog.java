/*
 * Dialog that lets the user choose a sort order and saves it to default shared preferences, where
 * the lists read it. Caller 1 shows a radio group for the games list and saves on the first
 * change; caller 2 shows two spinners for achievements and saves when OK is pressed. Any other
 * caller value sets no content.
 */
package achievement.more;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Spinner;

public class sortDialog extends Dialog{
	
	Context cxt;
	/**
	 * 1 for the games list, 2 for achievements.
	 */
	int Caller;
	Spinner s1;
	Spinner s2;
	
	public sortDialog(Context context, int caller) {
	    super(context);
	    cxt=context;
	    Caller=caller;
	  }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  
	  SharedPreferences settings = PreferenceManager
			.getDefaultSharedPreferences(cxt);
	  
	  switch(Caller)
	  {
	  case 1: //Games
		  
		  int currentSort = settings.getInt("Pref_GameSort", 0);
		  
		  setContentView(R.layout.gamesort);
		  setTitle("Pick a Sort Order");
		  RadioGroup rg = (RadioGroup)findViewById(R.id.gameSortGrp);
		  // Pref_GameSort holds a radio button's view id rather than a position, the same value
		  // SortMyData switches on.
		  rg.check(currentSort);
		  rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				SharedPreferences settings = PreferenceManager
						.getDefaultSharedPreferences(cxt);
				SharedPreferences.Editor editor = settings.edit();
				// Saving and closing on the first change means picking the already checked button
				// does nothing; closing returns focus to myGamesList, which re-sorts.
				editor.putInt("Pref_GameSort", arg1);
				editor.commit();
				
				sortDialog.this.dismiss();
			}
		});
		  
		  break;
	  case 2:

		  int currentSort1 = settings.getInt("Pref_AchSort1", 0);
		  int currentSort2 = settings.getInt("Pref_AchSort2", 0);
		  
		  setContentView(R.layout.achsort);
		  setTitle("Pick a Sort Order");
		  String[] sort1 = {"Finished, InProgress, NoFlag, Ignored","InProgress, NoFlag, Ignored, Finished", "NoFlag, InProgres, Finished, Ignored"};
		  String[] sort2 = {"A -> Z","Points","Retail, Secret, DLC"};
		  
		  s1 = (Spinner)findViewById(R.id.achSort1Spinner);
		  s2 = (Spinner)findViewById(R.id.achSort2Spinner);
		  
		  ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(cxt, android.R.layout.simple_spinner_item, sort1);
		  adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		  
		  ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(cxt, android.R.layout.simple_spinner_item, sort2);
		  adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		  
		  s1.setAdapter(adapter1);
		  s2.setAdapter(adapter2);
		  
		  // Stored values are spinner positions 0 to 2, so the order of sort1 and sort2 must stay
		  // in step with the code reading Pref_AchSort1 and Pref_AchSort2.
		  s1.setSelection(currentSort1);
		  s2.setSelection(currentSort2);
		  
		  Button btnOk = (Button) findViewById(R.id.achSortOK);
		  btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(cxt);
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt("Pref_AchSort1", s1.getSelectedItemPosition());
				editor.putInt("Pref_AchSort2", s2.getSelectedItemPosition());
				editor.commit();
				
				sortDialog.this.dismiss();
			}
		});
		  
		  break;
	  }
	    
	}
}
