/*
 * Shows one achievement in a centred, untitled dialog and lets the user set its tracking flag or
 * launch a web search for it. onCreate reads the holder passed to the constructor and fills the
 * type, title, DLC and description views from its MyData. The flag buttons hand a
 * GameAchievementList constant and that same holder back through ReadyListener, so the caller
 * applies the change. The search buttons escape the game name and title with cleanForUri, open the
 * URL with an ACTION_VIEW intent and close the dialog.
 */
package achievement.more;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class achievementDialog extends Dialog
{

	public interface ReadyListener
	{
		public void ready(int id, ClickableListAdapter.ViewHolder vh);
	}

	/**
	 * Stored as the base type but cast to GameAchievementList.MyViewHolder wherever it is read, so
	 * any other subclass throws a ClassCastException in onCreate or on a search click.
	 */
	private ClickableListAdapter.ViewHolder viewHolder;


	private Context context;
	private ReadyListener readyListener;

	public achievementDialog(Context context, ReadyListener readyListener, ClickableListAdapter.ViewHolder vh)
	{
		super(context);
		viewHolder = vh;
		this.readyListener = readyListener;
		this.context = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to come before setContentView; Android throws if a feature is
		// requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.achievementdialoglayout);

		Window W = getWindow();
		W.setGravity(Gravity.CENTER);

		GameAchievementList.MyViewHolder mvh = (GameAchievementList.MyViewHolder) viewHolder;
		GameAchievementList.MyData mo = (GameAchievementList.MyData) mvh.data;

		TextView Type = (TextView) findViewById(R.id.dialogtype);

		if(mo.secret)
		{
			Type.setText("(S)");
		}
		else
		{
			Type.setText("");
		}
		
		
		TextView TextTitle = (TextView) findViewById(R.id.dialogtitle);
		// Points go in front of the title, e.g. 20 points and "Big Win" give "(20) Big Win",
		// underlined over its whole length.
		SpannableString content = new SpannableString("(" + mo.points + ") " + mo.text);
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		TextTitle.setText(content);
		
		TextView TextDLC = (TextView) findViewById(R.id.dialogDlc);
		TextDLC.setText("DLC: " + mo.dlc);
		// INVISIBLE rather than GONE, so the hidden DLC line still keeps its space in the layout.
		if(mo.dlc==null)
			TextDLC.setVisibility(View.INVISIBLE);


		TextView TextDesc = (TextView) findViewById(R.id.dialogdescription);
		SpannableString desc = new SpannableString(mo.desc);
		desc.setSpan(new StyleSpan(Typeface.ITALIC), 0, desc.length(), 0);
		TextDesc.setText(desc);

		Button buttonFinished = (Button) findViewById(R.id.finishedbutton);
		buttonFinished.setOnClickListener(new FinishedListener());
		Button buttonInProgress = (Button) findViewById(R.id.inprogressbutton);
		buttonInProgress.setOnClickListener(new InProgressListener());
		Button buttonNotInterested = (Button) findViewById(R.id.notinterestedbutton);
		buttonNotInterested.setOnClickListener(new NotInterestedListener());
		Button buttonRemoveFlags = (Button) findViewById(R.id.removeflagsbutton);
		buttonRemoveFlags.setOnClickListener(new RemoveFlagsListener());
		Button buttonSearchVideo = (Button) findViewById(R.id.videosearchbutton);
		buttonSearchVideo.setOnClickListener(new SearchVideoListener());
		Button buttonSearchMap = (Button) findViewById(R.id.mapsearchbutton);
		buttonSearchMap.setOnClickListener(new SearchMapListener());
		Button buttonSearch = (Button) findViewById(R.id.searchbutton);
		buttonSearch.setOnClickListener(new SearchListener());

	}

	// escape characters that would otherwise break the query part of the search URL
	public String cleanForUri(String s)
	{
		// % is replaced first so the %xx sequences added by later replacements are not escaped
		// again: "50% & more" becomes "50%25 %26 more", whereas doing % last would give "50%25
		// %2526 more".
		return s.replace("%", "%25").replace("#", "%23").replace(":", "%3A").replace("?", "%3F").replace("/", "%2F").replace("\\", "%5C").replace("&", "%26").replace("+", "%2B").replace("*", "%2A").replace("<", "%3C").replace(">", "%3E");
	}

	private class FinishedListener implements View.OnClickListener
	{
		public void onClick(View v)
		{
			// The dialog does no database work itself; the listener gets the constant and holder,
			// and dismiss runs after the callback returns.
			readyListener.ready(GameAchievementList.ACHIEVEMENT_FINISHED, viewHolder);
			dismiss();
		}
	}

	private class NotInterestedListener implements View.OnClickListener
	{
		public void onClick(View v)
		{
			readyListener.ready(GameAchievementList.ACHIEVEMENT_NOTINTERESTED, viewHolder);
			dismiss();
		}
	}

	private class InProgressListener implements View.OnClickListener
	{
		public void onClick(View v)
		{
			readyListener.ready(GameAchievementList.ACHIEVEMENT_INPROGRESS, viewHolder);
			dismiss();
		}
	}

	private class RemoveFlagsListener implements View.OnClickListener
	{
		public void onClick(View v)
		{
			readyListener.ready(GameAchievementList.ACHIEVEMENT_NOFLAGS, viewHolder);
			dismiss();
		}
	}

	private class SearchVideoListener implements View.OnClickListener
	{
		public void onClick(View v)
		{
			GameAchievementList.MyViewHolder mvh = (GameAchievementList.MyViewHolder) viewHolder;
			GameAchievementList.MyData mo = (GameAchievementList.MyData) mvh.data;
			String youtube = "http://www.youtube.com/results?search_query=";

			// Each part is escaped separately so the literal + joining game and title and the
			// trailing &aq=f parameter stay unescaped; game "Race" and title "Win & Lose" give
			// "Race+Win %26 Lose&aq=f".
			String searchQuery = cleanForUri(mo.gameName)+ "+" +cleanForUri(mo.text) + "&aq=f";

			Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(youtube + searchQuery));
			Context context = v.getContext();
			context.startActivity(myIntent);
			dismiss();

		}
	}
	
	private class SearchMapListener implements View.OnClickListener
	{
		public void onClick(View v)
		{
			GameAchievementList.MyViewHolder mvh = (GameAchievementList.MyViewHolder) viewHolder;
			GameAchievementList.MyData mo = (GameAchievementList.MyData) mvh.data;


			String imageSearch = "http://www.google.com/m?site=images&q=";

			// Same shape as the video query, with +map added as an extra term.
			String searchQuery = cleanForUri(mo.gameName)+ "+" +cleanForUri(mo.text) + "+map" + "&aq=f";

			Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(imageSearch + searchQuery));
			Context context = v.getContext();
			context.startActivity(myIntent);
			dismiss();

		}
	}
	
	private class SearchListener implements View.OnClickListener
	{

		public void onClick(View v)
		{	
			// The four site switches default to true and Search_AnySite to false, so with no saved
			// settings all four sites are included.
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			
			String sites = "";
			
			// With any-site search on, sites stays empty and the query just ends in a + before
			// &aq=f.
			if (!settings.getBoolean("Search_AnySite", false))
			{
				if (settings.getBoolean("Search_Xbox360Achievements",true))
				{
					// " OR " is added only once sites is non-empty, so two enabled sites give
					// "site:A OR site:B" with no leading separator.
					if (sites.length()>0)
						sites = sites + " OR ";
					
					sites = sites + "site:xbox360achievements.org";
				}
				
				if (settings.getBoolean("Search_TrueAchievements",true))
				{
					if (sites.length()>0)
						sites = sites + " OR ";
					
					sites = sites + "site:trueachievements.com";
				} 
				
				if (settings.getBoolean("Search_GiantBomb",true))
				{
					if (sites.length()>0)
						sites = sites + " OR ";
					
					sites = sites + "site:giantbomb.com";
				} 
				
				
				if (settings.getBoolean("Search_GameFaqs",true))
				{
					if (sites.length()>0)
						sites = sites + " OR ";
					
					sites = sites + "site:gamefaqs.com";
				} 
				
				if (settings.getString("Search_WriteIn","").length()>0)
				{
					if (sites.length()>0)
						sites = sites + " OR ";
					
					sites = sites + "site:" + settings.getString("Search_WriteIn", "");
				} 
				
			}


			GameAchievementList.MyViewHolder mvh = (GameAchievementList.MyViewHolder) viewHolder;
			GameAchievementList.MyData mo = (GameAchievementList.MyData) mvh.data;

			String Search = "http://www.google.com/m/search?q=";


			// Unlike the game name and title, sites is not passed through cleanForUri, so its
			// site: prefixes and OR separators go into the query as written.
			String searchQuery = cleanForUri(mo.gameName) + "+" + cleanForUri(mo.text) + "+" + sites + "&aq=f";

			Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Search + searchQuery));
			// The intent starts from the clicked view's context, while preferences were read
			// through the context given to the constructor.
			Context context = v.getContext();
			context.startActivity(myIntent);
			dismiss();
		}
	}

}
