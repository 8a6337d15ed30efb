/*
 * Wraps one HTTP call to a JSON service and the parsing of its reply. A caller creates an instance
 * with a URL, adds parameters, headers or a raw JSON body, then calls Execute, which sends a GET
 * or POST and stores the status code, reason phrase and body text in fields. Each get method then
 * parses that stored body text into a list of small record classes or a single value. These
 * methods return empty or default results when the JSON does not match what they expect. Several
 * parsers also overwrite the shared jObject field.
 */
package achievement.more;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestClient {

	private ArrayList<NameValuePair> params;
	private ArrayList<NameValuePair> headers;
	private String JsonObjectString;
	/**
	 * Scratch array reused by several parsers; each one overwrites it with the array it is
	 * reading, so its content reflects only the last parse that used it.
	 */
	private JSONArray jObject;
	private String url;
	private int responseCode;
	private String message;
	/**
	 * Body text of the last reply that had an entity; every get parser reads from here, so Execute
	 * must run first. A reply without an entity leaves the earlier value in place.
	 */
	private String response;
	/**
	 * Failures from executeRequest are stored in these public fields instead of being thrown, and
	 * they are only ever assigned, never cleared. A caller checks them after Execute to learn
	 * whether the call failed.
	 */
	public ClientProtocolException cpException;
	public IOException ioException;

	public String getResponse() {
		return response;
	}

	public String getErrorMessage() {
		return message;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public RestClient(String url) {
		this.url = url;
		params = new ArrayList<NameValuePair>();
		headers = new ArrayList<NameValuePair>();
	}

	/**
	 * The string is sent unchanged as the POST body; the GET branch does not use it.
	 */
	public void AddJson(String json) {
		this.JsonObjectString = json;
	}

	public void AddParam(String name, String value) {
		params.add(new BasicNameValuePair(name, value));
	}

	public void AddHeader(String name, String value) {
		headers.add(new BasicNameValuePair(name, value));
	}

	/**
	 * Builds the request for the chosen method from the collected params, headers and JSON, then
	 * sends it through executeRequest. Protocol and I/O errors raised while sending end up in
	 * cpException or ioException rather than propagating from here.
	 */
	public void Execute(RequestMethod method) throws Exception {
		switch (method) {
		case GET: {
			// add parameters
			String combinedParams = "";
			// Builds a query string such as ?a=1&b=2 from params (a,1) and (b,2). The length check
			// treats anything beyond the lone question mark as an earlier pair, which then needs
			// an ampersand before the next one. Names and values are appended exactly as given.
			if (!params.isEmpty()) {
				combinedParams += "?";
				for (NameValuePair p : params) {
					String paramString = p.getName() + "=" + p.getValue();
					if (combinedParams.length() > 1) {
						combinedParams += "&" + paramString;
					}
					else {
						combinedParams += paramString;
					}
				}
			}
			HttpGet request = new HttpGet(url + combinedParams);
			// add headers
			for (NameValuePair h : headers) {
				request.addHeader(h.getName(), h.getValue());
			}
			executeRequest(request, url);
			break;
		}
		case POST: {
			HttpPost request = new HttpPost(url);
			// add headers
			for (NameValuePair h : headers) {
				request.addHeader(h.getName(), h.getValue());
			}
			// Params go as a URL-encoded UTF-8 form body. If a JSON string is also set, the next
			// step replaces this entity, so only the JSON is sent.
			if (!params.isEmpty()) {
				request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			}
			if (JsonObjectString != null) {
				request.setEntity(new StringEntity(JsonObjectString, "UTF-8"));
			}
			executeRequest(request, url);
			break;
		}
		}
	}
	
	public enum RequestMethod {
		GET, POST
	}

	/**
	 * Sends the request with a new client configured for a 30 second connect timeout and a 120
	 * second read timeout, then records the status code, reason phrase and body text. The client's
	 * connection manager is shut down in the finally block, so each call uses its own client.
	 */
	private void executeRequest(HttpUriRequest request, String url) {
		// Set the timeout in milliseconds until a connection is established.
		// The default value is zero, that means the timeout is not used.
		int timeoutConnection = 30000;
		// Set the default socket timeout (SO_TIMEOUT) 
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = 120000;

		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		HttpClient client = new DefaultHttpClient(httpParameters);
		try {
			HttpResponse httpResponse = client.execute(request);
			responseCode = httpResponse.getStatusLine().getStatusCode();
			message = httpResponse.getStatusLine().getReasonPhrase();
			HttpEntity entity = httpResponse.getEntity();

			if (entity != null) {
				InputStream instream = entity.getContent();
				response = convertStreamToString(instream);
				instream.close();
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			// If the call fails before a reply arrives, responseCode, message and response keep
			// the values from any earlier call.
			cpException = e;
		} catch (IOException e) {
			e.printStackTrace();
			ioException = e;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Reads the stream line by line with the platform default charset and ends every line,
	 * including the last, with a newline, so "a\r\nb" becomes "a\nb\n". A read error is printed
	 * and whatever was read so far is returned; the stream is closed in the finally block.
	 */
	private static String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
	
	
	/**
	 * Record classes for parsed replies. They are inner rather than static classes, so they can
	 * only be created through a RestClient instance. Their fields are package-private and filled
	 * directly by the parsers below.
	 */
	public class gameInfo {
		String _id;
		String lastPlayed;
		String points;
		String achievements;
		String gameName;
		String lastSync;
		String url;
		String totalAchievements;
		String totalPoints;
		Boolean assist;
	}
	
	public class CommentInfo {
		String gamerTag;
		String comment;
		String link;
		String rowGuid;
		int score;
		int myVote;
		String entryDate;
		int privMessage;
		int achID;
	}
	
	public class achievementInfo {
		String achName;
		String achPoints;
		String dateFinished;
	}
	
	/**
	 * Each calendar starts at the time of construction. getRequestsForGame overwrites the ones it
	 * can parse, so an entry whose parse fails keeps these defaults.
	 */
	public class requestInfo {
		Calendar entryDate = Calendar.getInstance();
		Calendar beginTime = Calendar.getInstance();
		Calendar endTime = Calendar.getInstance();
		boolean isActive;
		int assistanceType;
		String rowGuid;
		String gamerTag;
		String gameID;
	}
	
	public class newGame {
		String gameID;
		String gameName;
		String totalAchievements;
		String totalPoints;
		int updateID;
	}
	
	public class AchData {
		int achID;
		String achName;
		String achDesc;
		int achPoints;
		String dlc;
		boolean secret;
		boolean achState;
		String date;
		int updateCounter;
	}

	/**
	 * Expects an object whose gamesInfo array holds one object per game. A missing key or wrong
	 * type stops parsing, and the games added before the failing entry are returned.
	 */
	public List<gameInfo> getGames() {
		List<gameInfo> output = new ArrayList<gameInfo>();
		try {
			JSONObject myjObject = new JSONObject(response);
			JSONArray jObject = myjObject.getJSONArray("gamesInfo");
			for (int i = 0; i < jObject.length(); i++) {
				gameInfo ginfo = new gameInfo();
				ginfo._id = jObject.getJSONObject(i).getString("gameID");
				ginfo.lastPlayed = jObject.getJSONObject(i).getString("lastPlayed");
				ginfo.points = jObject.getJSONObject(i).getString("points");
				ginfo.achievements = jObject.getJSONObject(i).getString("achievements");
				ginfo.gameName = jObject.getJSONObject(i).getString("gameName");
				// lastSync is not read from the reply; it is set to the device's current date as
				// month/day/year text.
				SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");
				ginfo.lastSync = df.format(Calendar.getInstance().getTime());
				ginfo.url = jObject.getJSONObject(i).getString("url");
				ginfo.totalAchievements = jObject.getJSONObject(i).getString("totalAchs");
				ginfo.totalPoints = jObject.getJSONObject(i).getString("totalPoints");
				ginfo.assist = jObject.getJSONObject(i).getBoolean("assistance");
				output.add(ginfo);
			}
			return output;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return output;
	}
	
	/**
	 * Expects a top-level array. The stored names differ from the keys: achName receives the achID
	 * value and dateFinished receives the sortOrder value.
	 */
	public List<achievementInfo> getAchievements() {
		List<achievementInfo> output = new ArrayList<achievementInfo>();
		try {
			jObject = new JSONArray(response);
			for (int i = 0; i < jObject.length(); i++) {
				achievementInfo achInfo = new achievementInfo();
				achInfo.achName = jObject.getJSONObject(i).getString("achID");
				achInfo.achPoints = jObject.getJSONObject(i).getString("achPoints");
				achInfo.dateFinished = jObject.getJSONObject(i).getString("sortOrder");
				output.add(achInfo);
			}
			return output;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return output;
	}
	
	/**
	 * Joins the gameID of every array entry with semicolons; for example, entries 12 and 40 give
	 * "12;40". An empty array gives an empty string, and a failure returns the part joined so far.
	 */
	public String getRequests() {
		String games = "";
		try {
			jObject = new JSONArray(response);
			for (int i = 0; i < jObject.length(); i++) {
				games = games + (games.length() == 0 ? jObject.getJSONObject(i).getString("gameID") : ";" + jObject.getJSONObject(i).getString("gameID"));
			}
			return games;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return games;
	}
	
	/**
	 * Returns the GTag of the last entry in the array, because each pass overwrites the one
	 * before. An empty array or unparseable body yields an empty string.
	 */
	public String getGamerTag() {
		String gamerTag = "";
		try {
			jObject = new JSONArray(response);
			for (int i = 0; i < jObject.length(); i++) {
				gamerTag = jObject.getJSONObject(i).getString("GTag");
			}
			return gamerTag;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return gamerTag;
	}
	
	/**
	 * Type 0 reads entryDate, isActive and gameID along with the shared fields. Any other Type
	 * reads gamerTag instead and leaves those three unset.
	 */
	public List<requestInfo> getRequestsForGame(int Type) {
		List<requestInfo> output = new ArrayList<requestInfo>();
		try {
			jObject = new JSONArray(response);
			for (int i = 0; i < jObject.length(); i++) {
				requestInfo reqInfo = new requestInfo();
				try {
					if (Type == 0) {
						reqInfo.assistanceType =  jObject.getJSONObject(i).getInt("assistanceType");
						// Begin and end times carry only hour and minute, parsed as UTC, so those
						// calendars hold a time of day rather than a meaningful date. entryDate is
						// a full 12-hour timestamp with an AM/PM marker, read as New York time.
						DateFormat df = new SimpleDateFormat("HH:mm");
						DateFormat df2 = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa");
						df2.setTimeZone(TimeZone.getTimeZone("America/New_York"));
						df.setTimeZone(TimeZone.getTimeZone("UTC"));
						reqInfo.beginTime.setTime(df.parse(jObject.getJSONObject(i).getString("beginningTime")));
						reqInfo.endTime.setTime(df.parse(jObject.getJSONObject(i).getString("endingTime")));
						reqInfo.entryDate.setTime(df2.parse(jObject.getJSONObject(i).getString("entryDate")));
						reqInfo.rowGuid = jObject.getJSONObject(i).getString("rowGuid");
						reqInfo.isActive = jObject.getJSONObject(i).getBoolean("isActive");
						reqInfo.gameID = jObject.getJSONObject(i).getString("gameID");
					} else {
						reqInfo.assistanceType =  jObject.getJSONObject(i).getInt("assistanceType");
						DateFormat df = new SimpleDateFormat("HH:mm");
						df.setTimeZone(TimeZone.getTimeZone("UTC"));
						reqInfo.beginTime.setTime(df.parse(jObject.getJSONObject(i).getString("beginningTime")));
						reqInfo.endTime.setTime(df.parse(jObject.getJSONObject(i).getString("endingTime")));
						reqInfo.gamerTag = jObject.getJSONObject(i).getString("gamerTag");
						reqInfo.rowGuid = jObject.getJSONObject(i).getString("rowGuid");
					}
				} catch (ParseException e) {
					// A bad time or date string skips the remaining fields of this entry, but the
					// entry is still added below with whatever had been set.
					e.printStackTrace();
				}
				output.add(reqInfo);
			}
			return output;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return output;
	}
	
	/**
	 * Version 2 replies wrap the list in an object under comments; any other version expects a
	 * bare array. All nine keys must be present in each entry, or parsing stops at that entry.
	 */
	public List<CommentInfo> getComments(int version) {
		List<CommentInfo> output = new ArrayList<CommentInfo>();
		try {
			if (version == 2) {
				JSONObject myjObject = new JSONObject(response);
				jObject = myjObject.getJSONArray("comments");
			} else {
				jObject = new JSONArray(response);
			}
			for (int i = 0; i < jObject.length(); i++) {
				CommentInfo ci = new CommentInfo();
				ci.gamerTag = jObject.getJSONObject(i).getString("gamerTag");
				ci.comment = jObject.getJSONObject(i).getString("comment");
				ci.link = jObject.getJSONObject(i).getString("link");
				ci.rowGuid = jObject.getJSONObject(i).getString("rowGuid");
				ci.score = jObject.getJSONObject(i).getInt("score");
				ci.myVote = jObject.getJSONObject(i).getInt("myVote");
				ci.entryDate = jObject.getJSONObject(i).getString("entryDate");
				ci.privMessage = jObject.getJSONObject(i).getInt("privMessage");
				ci.achID = jObject.getJSONObject(i).getInt("achID");
				output.add(ci);
			}
			return output;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return output;
	}
	
	/**
	 * The single-value getters below read one key from a top-level object. They return their
	 * starting default (0, false or an empty string) when the body is not such an object or lacks
	 * the key.
	 */
	public int getAchLastUpdate() {
		int i = 0;
		try {
			JSONObject myjObject = new JSONObject(response);
			i = myjObject.getInt("updateCounter");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return i;
	}
	
	public int getUpgradeAvailable() {
		int i = 0;
		try {
			JSONObject myjObject = new JSONObject(response);
			// The catch below takes any Exception, not only JSONException, so any failure here
			// also yields 0.
			Log.d("AchievementMorePro", String.valueOf(myjObject.getInt("versionDifference")));
			i = myjObject.getInt("versionDifference");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return i;
	}
	
	public boolean getAssistanceForGame() {
		boolean yes = false;
		try {
			JSONObject myjObject = new JSONObject(response);
			yes = myjObject.getBoolean("isHelpRequest");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return yes;
	}
	
	
	public int getGameCommentsCount() {
		int i = 0;
		try {
			JSONObject myjObject = new JSONObject(response);
			i = myjObject.getInt("gameCommentsCount");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return i;
	}
	
	/**
	 * Every string field is trimmed of surrounding whitespace. A missing key ends parsing, and the
	 * entries read before it are returned.
	 */
	public List<AchData> getAchievementData() {
		List<AchData> aData = new ArrayList<AchData>();
		try {
			JSONObject myjObject = new JSONObject(response);
			JSONArray aObject = myjObject.getJSONArray("achData");
			for (int i = 0; i < aObject.length(); i++) {
				AchData achData = new AchData();
				achData.achID = aObject.getJSONObject(i).getInt("achID");
				achData.achName = aObject.getJSONObject(i).getString("achName").trim(); 
				achData.achDesc = aObject.getJSONObject(i).getString("achDesc").trim();
				achData.achPoints = aObject.getJSONObject(i).getInt("achPoints");
				achData.dlc = aObject.getJSONObject(i).getString("dlc").trim();
				achData.secret = aObject.getJSONObject(i).getBoolean("secret");
				achData.achState = aObject.getJSONObject(i).getBoolean("achState");
				achData.date = aObject.getJSONObject(i).getString("date").trim();
				achData.updateCounter = aObject.getJSONObject(i).getInt("updateCounter");
				aData.add(achData);
			}
			return aData;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return aData;
	}
	
	/**
	 * Collects only the trimmed achName of each commentData entry.
	 */
	public List<String> getCommentsForGame() {
		List<String> cData = new ArrayList<String>();
		try {
			JSONObject myjObject = new JSONObject(response);
			JSONArray aObject = myjObject.getJSONArray("commentData");
			for (int i = 0; i < aObject.length(); i++) {
				String str = aObject.getJSONObject(i).getString("achName").trim(); 
				cData.add(str);
			}
			return cData;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return cData;
	}
	
	/**
	 * Reads the same achData array as getAchievementData but fills only achID and achName; the
	 * other fields keep their Java defaults.
	 */
	public List<AchData> getAchievementID() {
		List<AchData> aData = new ArrayList<AchData>();
		try {
			JSONObject myjObject = new JSONObject(response);
			JSONArray aObject = myjObject.getJSONArray("achData");
			for (int i = 0; i < aObject.length(); i++) {
				AchData achData = new AchData();
				achData.achID = aObject.getJSONObject(i).getInt("achID");
				achData.achName = aObject.getJSONObject(i).getString("achName").trim();
				aData.add(achData);
			}
			return aData;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return aData;
	}
	
	/**
	 * Reads newGData entries. The achievement and point totals stay as trimmed strings, while
	 * updateID is read as an int.
	 */
	public List<newGame> getNewGames() {
		List<newGame> nGames = new ArrayList<newGame>();
		try {
			JSONObject myjObject = new JSONObject(response);
			JSONArray aObject = myjObject.getJSONArray("newGData");
			for (int i = 0; i < aObject.length(); i++) {
				newGame nGame = new newGame();
				nGame.gameID = aObject.getJSONObject(i).getString("gameID").trim();
				nGame.gameName = aObject.getJSONObject(i).getString("gameName").trim();
				nGame.totalAchievements = aObject.getJSONObject(i).getString("totalAchievements").trim();
				nGame.totalPoints = aObject.getJSONObject(i).getString("totalPoints").trim();
				nGame.updateID = aObject.getJSONObject(i).getInt("updateID");
				nGames.add(nGame);
			}
			return nGames;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return nGames;
	}
	
	/**
	 * Any failure, including a missing key, yields false without printing a trace.
	 */
	public boolean isExpiredRequests() {
		boolean val = false;
		try {
			JSONObject myjObject = new JSONObject(response);
			val = myjObject.getBoolean("myExpiredRequests");
		} catch (Exception e) {
			val = false;
		}
		return val;
	}
	
	/**
	 * Returns {Error, ErrorNo} when both keys exist. Any failure returns an empty array, so
	 * callers can check its length to see whether an error was reported.
	 */
	public String[] getSyncErrors() {
		String[] info;
		try {
			JSONObject myjObject = new JSONObject(response);
			info = new String[] { myjObject.getString("Error"), myjObject.getString("ErrorNo") };
		} catch (Exception e) {
			info = new String[0];
		}
		return info;
	}
	
	public String getMyGamerTag() {
		String gamerTag = "";
		try {
			JSONObject myjObject = new JSONObject(response);
			gamerTag = myjObject.getString("myGamerTag");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return gamerTag;
	}
	
	/**
	 * Reads rdd_url nested inside the meta object; a missing meta object or key gives an empty
	 * string.
	 */
	public String getRddrUrl() {
		String rddrUrl = "";
		try {
			JSONObject myjObject = new JSONObject(response);
			rddrUrl = myjObject.getJSONObject("meta").getString("rdd_url");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rddrUrl;
	}
}
