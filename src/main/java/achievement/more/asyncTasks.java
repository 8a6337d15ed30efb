/*
 * Runs two background jobs that POST a JSON request to the server and write the answer into the
 * local database. getAchData fetches one game's achievements, using that game's stored update
 * counter so only newer entries are written; getGamesData fetches the game catalogue starting from
 * the stored game update id. Only on HTTP 200 does a job open a transaction, write its rows and
 * commit; an exception while writing is logged and the transaction is ended without being marked
 * OK.
 */
package achievement.more;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class asyncTasks {

	// The achievement.more.webserver setting points the app at another server; the default stays.
	public static final String 	WEBSERVER = System.getProperty("achievement.more.webserver", "https://www.server.example/RestLive/");

	
	
	public static class getAchData extends AsyncTask<Void, Void, Void>
	{
		Context 		ctxt;
		RestClient		client;
		DBAdapter 		db;
		int				myGameID;
		String			myUsername;
		String			myPassword;
		String			myGamesList;
		int				lastGameUpdate;
		
		
		public getAchData(Context context, int gameID, String userName, String password, DBAdapter d) {
			this.ctxt=context;
			this.myGameID = gameID;
			this.myUsername = userName;
			this.myPassword = password;
			this.db = d;
			// Read on the calling thread when the task is built, not in the background; 0 means
			// this game's achievements were never downloaded.
			this.lastGameUpdate = db.getLastGameUpdate(this.myGameID);
		}

		protected Void doInBackground(Void... params)
		{
			client = new RestClient(WEBSERVER + "AchInfo/getAchInfo.aspx");
			
			String gamerTag = "";
			
				client.AddHeader("Accept", "application/json");
				client.AddHeader("Content-type", "application/json");
				JSONObject json = new JSONObject();
				
				try {
					json.put("userName", this.myUsername);
					json.put("password", this.myPassword);
					json.put("gamerTag", gamerTag);
					json.put("currentVersion", "1.0.92");
					json.put("updateCounter", this.lastGameUpdate);
					json.put("gameID", this.myGameID);
					json.put("debug", false);

				} catch (JSONException e1) {
					// A failed put is only printed, so the request is still sent with whatever
					// fields were set.
					e1.printStackTrace();
				}
				

				client.AddJson(json.toString());

				try {
					client.Execute(RestClient.RequestMethod.POST);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Execute errors are only printed above, so this status check is what stands
				// between a failed request and any database write.
				if(client.getResponseCode()==200)
				{
					List<RestClient.AchData> achievementData =  client.getAchievementData();
					
	
					try {
						
						db.transactionStart();
													
						// if achievements for this game have never been downloaded, add them all with their ids
						for(final RestClient.AchData achData : achievementData)
						{
							// With lastGameUpdate 0 every returned achievement is inserted;
							// otherwise this loop changes nothing.
							if(lastGameUpdate==0)
							{
								this.db.addAchID(myGameID, achData.achID,achData.achName,achData.achDesc,achData.achPoints,achData.dlc, achData.secret);								
							}
						}
				
						// remove all achievements that have no id
						this.db.deleteAchWithNoID(myGameID);
							
						// update or add every achievement changed since the last update
						for(final RestClient.AchData achData : achievementData)
						{
							// Only entries newer than the stored counter are touched: with
							// lastGameUpdate 5, an entry with updateCounter 7 is written and one
							// with 5 is skipped; an update that finds no row falls back to an
							// insert.
							if(achData.updateCounter>lastGameUpdate)
							{
								if(!this.db.updateAchievementData(myGameID,achData.achID,achData.achName,achData.achDesc,achData.achPoints,achData.dlc, achData.secret))
								{
									this.db.addAchievement(myGameID,achData.achID,achData.achName,achData.achDesc,achData.achPoints,achData.dlc, achData.secret);								
								}							
							}
						} // for
	
						// Stores the server's counter so the next task built for this game reads
						// it in its constructor and sends it as updateCounter.
						this.db.setLastGameUpdate(this.myGameID, client.getAchLastUpdate());
						this.db.setLastSync(this.myGameID);
					
						// Reached only when every write above succeeded; transactionEnd in finally
						// runs either way.
						db.transactionOK();
		
					} catch (Exception e) {
						Log.d("Achievement More Pro", e.toString());
					}
					finally
					{
						db.transactionEnd();
					}
				}
			
			return null;
		
		}
			
	}
	
	public static class getGamesData extends AsyncTask<Void, Void, Void>
	{
		Context 		ctxt;
		RestClient		client;
		DBAdapter 		db;
		String			myUsername;
		String			myPassword;
		String			myGamesList;
		int				gamesAdded=0;
		
		public getGamesData(Context context, String gamesList, String userName, String password, DBAdapter d) {
			this.ctxt=context;
			this.myGamesList = gamesList;
			this.myUsername = userName;
			this.myPassword = password;
			this.db = d;
		}

		protected Void doInBackground(Void... params)
		{
			client = new RestClient(WEBSERVER + "GamesInfo/getGameInfo.aspx");
			client.AddHeader("Accept", "application/json");
			client.AddHeader("Content-type", "application/json");
			JSONObject json = new JSONObject();
			
			try {
				json.put("userName", "");
				json.put("password", "");
				json.put("gamerTag", "");
				json.put("currentVersion", "1.0.92"); 
				json.put("currentUpdateID", db.getGameUpdateID());	
				json.put("myGamesList", this.myGamesList); 
				json.put("smartError", true);

			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			

			client.AddJson(json.toString());

			try {
				client.Execute(RestClient.RequestMethod.POST);
			} catch (Exception e) {
				e.printStackTrace();
			}

			
			if(client.getResponseCode()==200)
			{
				try {
					
									
					db.transactionStart();
    			
					List<RestClient.newGame> nGames = client.getNewGames();
	                
		            // Games are written in ascending updateID order.
		            Collections.sort(nGames, new SortNewGames());
	      					  								
	        
					for(RestClient.newGame g : nGames)
		            {
		
		                // Update first; only a game with no existing row is inserted and counted
		                // in gamesAdded.
		                if(!(this.db.updateGame(g.gameID.toString(), g.gameName, g.updateID, g.totalAchievements, g.totalPoints)))
		                {
		                	this.db.addGame(g.gameID.toString(), g.gameName, g.updateID, g.totalAchievements, g.totalPoints);
		                	gamesAdded++;
		                }
		            }
		                
					db.transactionOK();
	
	           } catch (Exception e) {
	        	   Log.d("Achievement More Pro", e.toString());
	           }
				finally
				{
					db.transactionEnd();
				}
			}
			
			return null;
		
		}
		
		// orders games by ascending update id
		public class SortNewGames implements Comparator<RestClient.newGame>
		{
		    public int compare(RestClient.newGame object1, RestClient.newGame object2) {
		    	
		    	// The difference gives the order: updateIDs 3 and 10 give -7, so 3 sorts first.
		    	return object1.updateID - object2.updateID;
		    }
		}
		
		
	}
	
}
