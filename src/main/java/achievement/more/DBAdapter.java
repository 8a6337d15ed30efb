/*
 * Provides all storage for games and their achievements over an SQLite file that ships as a
 * gzip-compressed asset. createDataBase copies that asset into the app's database directory when
 * no large enough copy exists, open then makes the shared db handle usable, and every query and
 * update method below works through that one handle, so one of them must run first. dbVersion
 * reads the content version from versiontable and Upgrade brings the data forward by replaying
 * asset update files and schema steps in ascending order. Callers may group writes with
 * transactionStart, transactionOK and transactionEnd.
 */
package achievement.more;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.GZIPInputStream;

public class DBAdapter {

	public static final String KEY_ROWID = "_id";

	public static final String KEY_achName = "achName";

	public static final String KEY_achDesc = "achDesc";

	public static final String KEY_achPoints = "achPoints";

	public static final String KEY_achState = "achState";

	public static final String KEY_secret = "secret";

	public static final String KEY_gameName = "gameName";

	public static final String KEY_gameFav = "gameFav";

	/**
	 * Must stay equal to ASSET_DATABASE_NAME: the helper opens this name while the copy and
	 * dbExists use the asset name, so differing values would leave the helper on an empty file.
	 */
	private static final String DATABASE_NAME = "AchievementMore";

	/**
	 * Static and rewritten by every constructor, so the literal here only holds until the first
	 * DBAdapter is built.
	 */
	private static String DB_PATH = "/data/data/achievement.more/databases/";

	private static final String ASSET_DATABASE_NAME = "AchievementMore";

	private static final String Games_Table = "gamesList";

	private static final String Ach_Table = "achList";

	/**
	 * Only the helper receives this number, and its onCreate and onUpgrade are empty, so raising
	 * it changes no schema; data changes are tracked in versiontable instead.
	 */
	public static final int DATABASE_VERSION = 80;

	/**
	 * The achState values; getAchievements sorts on achState, so finished achievements list first
	 * and not-interested ones last.
	 */
	public static final int ACHIEVEMENT_FINISHED = 0;

	public static final int ACHIEVEMENT_INPROGRESS = 1;

	public static final int ACHIEVEMENT_NOFLAGS = 2;

	public static final int ACHIEVEMENT_NOTINTERESTED = 3;

	private DatabaseHelper DBHelper;

	private SQLiteDatabase db;

	private final Context context;

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// DO NOT DO ANYTHING HERE - WE ARE USING A DATABASE FROM ASSETS

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// DO NOT DO ANYTHING HERE - WE ARE USING A DATABASE FROM ASSETS
		}
	}

	public DBAdapter(Context ctx) {
		this.context = ctx;
		// The copy goes where the helper opens the database.
		DB_PATH = ctx.getDatabasePath(DATABASE_NAME).getParent() + "/";
		DBHelper = new DatabaseHelper(context);

	}

	/**
	 * Sets the Pref_ShowUpdateLog preference to true; every upgrade step that reaches its end
	 * calls this.
	 */
	private void setUpdateLog() {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("Pref_ShowUpdateLog", true);
		editor.commit();

	}

	/**
	 * Each threshold is tested on its own, so an old version runs every later step in order, e.g.
	 * oldVersion 60 skips the first nineteen files and applies updateFileFree67 through
	 * updateFileFree71 (versions 61 to 65), then upgrade14, upgrade15 and upgrade16. No step
	 * targets 57, so 56 goes straight to the step for 58, and 79 or higher runs nothing.
	 */
	public void Upgrade(int oldVersion) {
		Log.d("Achievement More", String.valueOf(oldVersion));
		if (oldVersion < 42) {
			upgradeDBWithFile("updateFile49.txt", "42");
		}
		if (oldVersion < 43) {
			upgradeDBWithFile("updateFile50.txt", "43");
		}
		if (oldVersion < 44) {
			upgradeDBWithFile("updateFile51.txt", "44");
		}
		if (oldVersion < 45) {
			upgradeDBWithFile("updateFile52.txt", "45");
		}
		if (oldVersion < 46) {
			upgradeDBWithFile("updateFile53.txt", "46");
		}
		if (oldVersion < 47) {
			upgradeDBWithFile("updateFile54.txt", "47");
		}
		if (oldVersion < 48) {
			upgradeDBWithFile("updateFile55.txt", "48");
		}
		if (oldVersion < 49) {
			upgradeDBWithFile("updateFile56.txt", "49");
		}
		if (oldVersion < 50) {
			upgradeDBWithFile("updateFile57.txt", "50");
		}
		if (oldVersion < 51) {
			upgradeDBWithFile("updateFile58.txt", "51");
		}
		if (oldVersion < 52) {
			upgradeDBWithFile("updateFileFree59.txt", "52");
		}
		if (oldVersion < 53) {
			upgradeDBWithFile("updateFileFree60.txt", "53");
		}
		if (oldVersion < 54) {
			upgradeDBWithFile("updateFileFree61.txt", "54");
		}
		if (oldVersion < 55) {
			upgradeDBWithFile("updateFileFree62.txt", "55");
		}
		if (oldVersion < 56) {
			upgradeDBWithFile("updateFileFree63.txt", "56");
		}
		if (oldVersion < 58) {
			upgradeDBWithFile("updateFileFree64.txt", "58");
		}
		if (oldVersion < 59) {
			upgradeDBWithFile("updateFileFree65.txt", "59");
		}
		if (oldVersion < 60) {
			upgradeDBWithFile("updateFileFree66.txt", "60");
		}
		if (oldVersion < 61) {
			upgradeDBWithFile("updateFileFree67.txt", "61");
		}
		if (oldVersion < 62) {
			upgradeDBWithFile("updateFileFree68.txt", "62");
		}
		if (oldVersion < 63) {
			upgradeDBWithFile("updateFileFree69.txt", "63");
		}
		if (oldVersion < 64) {
			upgradeDBWithFile("updateFileFree70.txt", "64");
		}
		if (oldVersion < 65) {
			upgradeDBWithFile("updateFileFree71.txt", "65");
		}
		if (oldVersion < 78) {
			// upgrade14 and upgrade15 share the same threshold and neither writes versiontable;
			// upgrade16 below records 79 afterwards.
			upgrade14();
		}
		if (oldVersion < 78) {
			upgrade15();
		}
		if (oldVersion < 79) {
			upgrade16("79");
		}

	}

	/**
	 * Copies your database from your local assets-folder to the just created
	 * empty database in the system folder, from where it can be accessed and
	 * handled. This is done by transferring bytestream.
	 * 
	 * */

	public void copyDataBase() throws IOException {

		// Open your local db as the input stream
		GZIPInputStream myInput = new GZIPInputStream(context.getAssets()
				.open(ASSET_DATABASE_NAME));

		// Path to the just created empty db
		String outFileName = DB_PATH + ASSET_DATABASE_NAME;

		// Open the empty db as the output stream
		OutputStream myOutput = new FileOutputStream(outFileName);

		// transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		// GZIPInputStream.read returns -1 at the end of the data, which ends the loop; a read of
		// zero bytes would end it too.
		int length;
		try {
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}

			myOutput.flush();
		} finally {
			// Close the streams
			myOutput.close();
			myInput.close();
		}

	}

	/**
	 * Copies the asset only when dbExists reports no usable file, and then leaves db open for
	 * writing; when the file already exists db is not touched here, so open is still needed.
	 */
	public void createDataBase() throws IOException {
		// If the database does not exist, copy it from the assets.
		boolean mDataBaseExist = dbExists();
		if (!mDataBaseExist) {
			// Opening and closing through the helper first creates the databases directory and an
			// empty file, which the copy then overwrites.
			this.DBHelper.getReadableDatabase();
			this.DBHelper.close();
			try {
				// Copy the database from assests
				copyDataBase();

			} catch (IOException mIOException) {
				// A failed copy becomes an Error rather than an IOException, so ordinary exception
				// handlers do not catch it.
				throw new Error("Error copying database");
			}
			db = DBHelper.getWritableDatabase();
		}

	}

	/**
	 * Looks up versiontable in sqlite_master; a database that lacks it counts as version 1,
	 * otherwise the version column of its first row is returned.
	 */
	public int dbVersion() {
		Cursor cursor = db
				.rawQuery(
						"select count(*) FROM sqlite_master where type='table' and name='versiontable'",
						null);
		cursor.moveToFirst();
		int tableexists = cursor.getInt(0);
		cursor.close();
		int version = 1;
		if (tableexists == 1) {
			cursor = db.rawQuery("select version from versiontable", null);
			cursor.moveToFirst();
			version = cursor.getInt(0);
			cursor.close();
		}

		return version;
	}

	/**
	 * Check if the database already exist to avoid re-copying the file each
	 * time you open the application.
	 * 
	 * @return true if it exists, false if it doesn't
	 */
	public boolean dbExists() {
		String myPath = DB_PATH + ASSET_DATABASE_NAME;
		File dbFile = new File(myPath);
		boolean output = false;
		// The size check treats a small file, such as the empty one the helper creates, as
		// missing, so the copy is done again.
		if (dbFile.exists() && dbFile.length() > 100000) {
			output = true;
		}
		return output;
	}

	// ---opens the database---
	public DBAdapter open() throws SQLException {

		// When a -wal file is present the handle is closed and reopened before the journal mode is
		// switched to DELETE.
		db = DBHelper.getWritableDatabase();
		File wal = new File(DB_PATH + ASSET_DATABASE_NAME + "-wal");
		if (wal.exists()) {
			db.close();
			db = DBHelper.getWritableDatabase();
		}
		db.rawQuery("PRAGMA journal_mode = DELETE", null).close();

		return this;
	}

	// ---closes the database---
	public void close() {
		// Closes through the helper; the db field keeps its old reference, so open must run again
		// before further queries.
		DBHelper.close();
	}

	/**
	 * Builds the LIKE pattern by input length: "Ha" becomes "Ha%" (prefix match), "Halo 3" becomes
	 * "%Halo 3%" (match anywhere), and an empty string becomes "%" (all games). A null SearchQ
	 * fails on length. gameFav comes back as 0 when it is null, and rows are sorted by name.
	 */
	public Cursor getAllGames(String SearchQ) {
		String search = "";
		if (SearchQ.length() > 0 && SearchQ.length() < 4) {
			search = SearchQ + "%";
		} else if (SearchQ.length() >= 4) {
			search = "%" + SearchQ + "%";
		} else {
			search = "%";
		}
		Cursor mCursor = db.query(Games_Table, new String[] { KEY_ROWID,
				KEY_gameName, "ifnull(" + KEY_gameFav + ", 0) as " + KEY_gameFav },
				KEY_gameName + " like ?", new String[] { search }, null, null, KEY_gameName);

		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * Returns the highest updateID over all games, with null read as 0. An empty table, or any
	 * failure, yields 1.
	 */
	public int getGameUpdateID() {
		int updateID = 1;
		try {
			Cursor cursor = db.query(false, Games_Table,
					new String[] { "ifnull(updateID, 0)" }, null, null, null,
					null, "updateID DESC", "1");
			if (cursor.moveToFirst()) {
				updateID = cursor.getInt(0);
			}
			cursor.close();
		} catch (Exception ex) {
			updateID = 1;
		}
		return updateID;
	}

	/**
	 * Never-synced games yield the string "0", which fails to parse, so the stack trace is printed
	 * and null returned. The id must exist, since reading column 0 of an empty cursor throws.
	 */
	public Date getLastSync(int _id) {
		Cursor cursor = db.query(false, Games_Table,
				new String[] { "ifnull(lastSync, 0)" }, KEY_ROWID + "=?",
				new String[] { String.valueOf(_id) }, null, null, null, null);
		cursor.moveToFirst();
		String lastSyncStr = cursor.getString(0);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date lastSync = null;
		try {
			lastSync=dateFormat.parse(lastSyncStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		cursor.close();
		return lastSync;
	}

	/**
	 * Stores the current local time in the same pattern getLastSync parses; true when a game row
	 * was updated.
	 */
	public boolean setLastSync(int _id) {
		ContentValues args = new ContentValues();
		SimpleDateFormat dateFormat =new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
		args.put("lastSync", dateFormat.format(new Date()));
		return db.update(Games_Table, args, KEY_ROWID + "=?",
				new String[] { String.valueOf(_id) }) > 0;
	}

	/**
	 * A null updateCounter reads as 0; like getLastSync, the id must exist.
	 */
	public int getLastGameUpdate(int _id) {
		Cursor cursor;
		cursor = db.query(false, Games_Table,
				new String[] { "ifnull(updateCounter, 0)" }, KEY_ROWID + "=?",
				new String[] { String.valueOf(_id) }, null, null, null, null);
		cursor.moveToFirst();
		int lastUpdate = cursor.getInt(0);
		cursor.close();
		return lastUpdate;
	}

	// ---retrieves the favourite games with their point and achievement totals---
	public Cursor getFavGames() throws SQLException {
		// One row per favourite game: TotalPoints and TotalAchievements cover all achievements
		// through the left join, while Points and Achievements count only finished ones. Example:
		// achievements worth 10, 20 and 30 with only the first finished give 60, 3, 10 and 1; a
		// game without achievements gives 0, 0, 0 and 0. Inside the subqueries the bare _id is
		// achList's column.
		String sqlstr = "SELECT g." + KEY_gameName + " as " + KEY_gameName
				+ ", g." + KEY_ROWID + " as " + KEY_ROWID + ", ifnull(sum(a."
				+ KEY_achPoints + "),0)" + " as TotalPoints"
				+ ", ifnull(count(a." + KEY_ROWID + "),0)"
				+ " as TotalAchievements"
				+ ", ifnull((select sum (" + KEY_achPoints + ") from " + Ach_Table
				+ " where " + KEY_achState + " = " + ACHIEVEMENT_FINISHED + " AND g." + KEY_ROWID
				+ " = " + KEY_ROWID + "), 0)" + " as Points"
				+ ", (select count(" + KEY_achPoints + ") from " + Ach_Table
				+ " where " + KEY_achState + " = " + ACHIEVEMENT_FINISHED + " AND g." + KEY_ROWID
				+ " = " + KEY_ROWID + ") as Achievements" + ", g.updateCounter as updateCounter"
				+ " FROM " + Games_Table + " as g left join " + Ach_Table + " as a"
				+ " on g." + KEY_ROWID + " = a." + KEY_ROWID + " WHERE g."
				+ KEY_gameFav + " = 1 GROUP BY g." + KEY_ROWID + " ORDER BY "
				+ KEY_gameName + " ";
		Cursor mCursor = db.rawQuery(sqlstr, null);

		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}



	// ---retrieves all the Achievements of a game---
	public Cursor getAchievements(long rowId) throws SQLException {
		// In achList, _id holds the owning game's id, so this selects every achievement of one
		// game.
		String whereState = KEY_ROWID + "=" + rowId;

		Cursor mCursor = db.query(false, Ach_Table, new String[] { KEY_ROWID,
				KEY_achName, KEY_achDesc, KEY_achPoints, KEY_achState,
				KEY_secret, "dlc", "achID" }, whereState, null, null, null,
				KEY_achState + "," + KEY_achName, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	// ---retrieves the achieved points and achievement count of a game---
	public Cursor getAchievementStats(long rowId) throws SQLException {
		// Returns one row per achievement of the game, each carrying the same two totals, so the
		// first row is enough. A game without achievements gives an empty cursor, and
		// achievedpoints is null when nothing is finished because SQL sum over no rows is null.
		String sql = "select "
				+ "(select sum("
				+ KEY_achPoints
				+ ") from "
				+ Ach_Table
				+ " where "
				+ KEY_ROWID
				+ " = '"
				+ rowId
				+ "' and "
				+ KEY_achState
				+ " = "
				+ ACHIEVEMENT_FINISHED
				+ ") as achievedpoints,"
				+ "(select count(1) from "
				+ Ach_Table
				+ " where "
				+ KEY_ROWID
				+ " = '"
				+ rowId
				+ "' and "
				+ KEY_achState
				+ " = "
				+ ACHIEVEMENT_FINISHED
				+ ") as achieved" + " from " + Ach_Table + " where " + KEY_ROWID + " = '" + rowId
				+ "'";

		String[] selectionArgs = null;

		Cursor mCursor = db.rawQuery(sql, selectionArgs);

		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	// ---mark a Game for Display on HomePage---
	public boolean markGame(long rowId) {

		ContentValues args = new ContentValues();
		args.put(KEY_gameFav, "1");

		// True only when a game with this id exists and was updated.
		return db.update(Games_Table, args, KEY_ROWID + "=" + rowId, null) > 0;
	}

	// ---remove a Game from Display on HomePage---
	public boolean removeMarkGame(long rowId) {
		ContentValues args = new ContentValues();
		args.put(KEY_gameFav, "0");

		return db.update(Games_Table, args, KEY_ROWID + "=" + rowId, null) > 0;
	}

	/**
	 * Matches on achID rather than the game id; flagstate is expected to be one of the
	 * ACHIEVEMENT_ constants.
	 */
	public boolean flagAchievement(int achID, int flagstate) {
		ContentValues args = new ContentValues();
		args.put(KEY_achState, flagstate);

		return db.update(Ach_Table, args, "achID = ?",
				new String[] { String.valueOf(achID) }) > 0;
	}

	/**
	 * Creates versiontable and inserts a row holding 2; an SQLiteException is printed and the
	 * preference left unset.
	 */
	private void upgrade2() {
		try {
			db.execSQL("CREATE TABLE IF NOT EXISTS versiontable ("
					+ "version INTEGER NOT NULL)");

			db.execSQL("insert into versiontable (version) VALUES (2)");

			setUpdateLog();
		} catch (SQLiteException ex) {
			ex.printStackTrace();
		}
	}

	private void upgrade3() {
		try {
			db.execSQL("CREATE INDEX IF NOT EXISTS id_achList_id ON achList(_id ASC)");
			db.execSQL("update versiontable set version = 3");
			setUpdateLog();
		} catch (SQLiteException ex) {
			ex.printStackTrace();
		}
	}

	private void upgrade7() {
		try {

			db.execSQL("update versiontable set version = 7");
			setUpdateLog();
		} catch (SQLiteException ex) {
			ex.printStackTrace();
		}
	}

	private void upgrade13() {
		try {

			// Any SQLiteException, such as from adding a column that already exists, is ignored.
			db.execSQL("ALTER TABLE 'main'.'achList' ADD COLUMN 'secret' BOOL DEFAULT false");
		} catch (SQLiteException ex) {
		}

	}

	/**
	 * Both statements share one try, so if the first ALTER fails the second column is not added.
	 */
	private void upgrade14() {
		try {

			db.execSQL("ALTER TABLE 'main'.'gamesList' ADD COLUMN 'updateID' INTEGER DEFAULT 1");
			db.execSQL("ALTER TABLE 'main'.'gamesList' ADD COLUMN 'updateCounter' INTEGER");
		} catch (SQLiteException ex) {
		}

	}

	/**
	 * Adds achID, then deletes achievements of every game not marked favourite and runs VACUUM to
	 * reclaim the space.
	 */
	private void upgrade15() {
		try {

			db.execSQL("ALTER TABLE 'main'.'achList' ADD COLUMN 'achID' INTEGER");
			db.execSQL("Delete from achlist where _id not in (select _id from gameslist where gameFav = 1)");
			db.execSQL("VACUUM");
		} catch (SQLiteException ex) {
		}

	}

	/**
	 * The version is written only when both earlier statements succeed; if the column already
	 * exists the ALTER throws and the version stays unchanged.
	 */
	private void upgrade16(String updateversion) {
		try {
			// Reset the update counter in gamesList to 1 and add the lastSync
			// column, which stores the last sync time of a game.
			Log.d("AchievementMore", "Resetting Update Counter");
			db.execSQL("update gameslist set updateCounter = 1 where updateCounter > 1");
			db.execSQL("ALTER TABLE 'main'.'gamesList' ADD COLUMN 'lastSync' TEXT");

			db.execSQL("update versiontable set version = " + updateversion);
		} catch (SQLiteException ex) {
		}

	}

	/**
	 * Expected order is transactionStart, transactionOK once the work succeeded, then
	 * transactionEnd in every case; ending without transactionOK rolls the work back.
	 */
	public void transactionStart() {
		db.beginTransaction();
	}

	public void transactionEnd() {
		db.endTransaction();
	}

	public void transactionOK() {
		db.setTransactionSuccessful();
	}



	/**
	 * Inserts the game with updateCounter starting at 1; insert returns -1 on failure, which makes
	 * this false.
	 */
	public boolean addGame(String _id, String gameName, int updateID,
			String totalAchievements, String totalPoints) {
		ContentValues args = new ContentValues();
		args.put(KEY_ROWID, _id);
		args.put(KEY_gameName, gameName);
		args.put("updateCounter", 1);
		args.put("updateID", updateID);

		return db.insert(Games_Table, null, args) > 0;

	}

	/**
	 * Renames the game, records the new updateID and resets updateCounter to 1.
	 */
	public boolean updateGame(String _id, String gameName, int updateID,
			String totalAchievements, String totalPoints) {
		ContentValues args = new ContentValues();
		args.put(KEY_gameName, gameName);
		args.put("updateCounter", 1);
		args.put("updateID", updateID);
		return db.update(Games_Table, args, KEY_ROWID + "=?",
				new String[] { _id }) > 0;
	}


	/**
	 * Finds an existing row by game id, name and points and gives it the achID; rows that no such
	 * call matches keep a null achID, which is what deleteAchWithNoID removes.
	 */
	public boolean addAchID(int _id, int achID, String achName,
			String achDesc, int achPoints, String dlc, boolean secret) {
		ContentValues values = new ContentValues();
		values.put("achID", achID);

		return db.update(Ach_Table, values, KEY_ROWID + "=? AND " + KEY_achName
				+ "=? AND " + KEY_achPoints + "=?",
				new String[] { String.valueOf(_id), achName,
						String.valueOf(achPoints) }) > 0;

	}

	public boolean deleteAchWithNoID(int _id) {
		return db.delete(Ach_Table, "achID is null AND " + KEY_ROWID + " =?",
				new String[] { String.valueOf(_id) }) > 0;
	}

	/**
	 * Updates by achID and may move the row to another game id; achState is not written, so the
	 * user's flag survives, and an empty dlc leaves the stored dlc unchanged.
	 */
	public boolean updateAchievementData(int _id, int achID, String achName,
			String achDesc, int achPoints, String dlc, boolean secret) {

		ContentValues values = new ContentValues();
		values.put(KEY_achName, achName.trim());
		values.put(KEY_achDesc, achDesc.trim());
		values.put(KEY_achPoints, achPoints);

		values.put(KEY_ROWID, _id);
		if (dlc.length() > 0) {
			values.put("dlc", dlc.trim());
		}
		// secret is stored as the text "True" or "False".
		values.put(KEY_secret, secret ? "True" : "False");
		return db.update(Ach_Table, values, "achID=?",
				new String[] { String.valueOf(achID) }) > 0;

	}

	/**
	 * New achievements start as ACHIEVEMENT_NOFLAGS with trimmed name and description.
	 */
	public boolean addAchievement(int _id, int achID, String achName,
			String achDesc, int achPoints, String dlc, boolean secret) {
		ContentValues values = new ContentValues();
		values.put(KEY_ROWID, _id);
		values.put("achID", achID);
		values.put(KEY_achName, achName.trim());
		values.put(KEY_achDesc, achDesc.trim());
		values.put(KEY_achPoints, achPoints);
		if (dlc.length() > 0) {
			values.put("dlc", dlc.trim());
		}
		values.put(KEY_secret, secret ? "True" : "False");
		values.put(KEY_achState, ACHIEVEMENT_NOFLAGS);
		return db.insert(Ach_Table, null, values) > 0;
	}

	public boolean setLastGameUpdate(int _id, int updateCounter) {
		ContentValues args = new ContentValues();
		args.put("updateCounter", updateCounter);
		return db.update(Games_Table, args, KEY_ROWID + "=?",
				new String[] { String.valueOf(_id) }) > 0;
	}

	/**
	 * Deletes every achievement of the game and resets its updateCounter to 1; the two statements
	 * are not wrapped in a transaction here.
	 */
	public void resetGameAchievements(int _id) {
		db.delete(Ach_Table, KEY_ROWID + "=?",
				new String[] { String.valueOf(_id) });
		ContentValues args = new ContentValues();
		args.put("updateCounter", "1");
		db.update(Games_Table, args, KEY_ROWID + "=?",
				new String[] { String.valueOf(_id) });
	}

	/**
	 * Replays an asset file inside one transaction. The first line is skipped; every other line is
	 * semicolon-separated with a command in field 0, e.g. "achList;123;Name;Desc;10;False" inserts
	 * an achievement of game 123 worth 10 points with no dlc. Any other non-empty command clears
	 * success, so nothing is committed and the version is not raised. A line with too few fields
	 * throws, is caught below and likewise rolls back.
	 */
	private void upgradeDBWithFile(String filename, String updateversion) {
		try {
			db.beginTransaction();
			try {

				Boolean success = true;
				BufferedReader in = new BufferedReader(new InputStreamReader(
						context.getAssets().open(filename), "UTF-8"), 8192);
				String str;

				// skip the header line
				in.readLine();
				while ((str = in.readLine()) != null) {
					str = str.trim();
					// "delete" removes only the entries named 'Secret Achievement' for the game id
					// in field 1.
					if (str.split(";")[0].trim().equals("delete")) {

						db.delete("achlist", KEY_ROWID + " = ? and "
								+ KEY_achName + " = 'Secret Achievement'",
								new String[] { str.split(";")[1] });
					} else if (str.split(";")[0].trim().equals("gamesList")
							|| str.split(";")[0].trim().equals("gameslist")) {
						String[] input = str.split(";");
						ContentValues args = new ContentValues();
						args.put(KEY_ROWID, input[1]);
						args.put(KEY_gameName, input[2]);
						args.put(KEY_gameFav, 0);
						db.insert(Games_Table, null, args);
					} else if (str.split(";")[0].trim().equals("achList")) {
						String[] input = str.split(";");
						ContentValues args = new ContentValues();
						args.put(KEY_ROWID, input[1]);
						args.put(KEY_achName, input[2]);
						args.put(KEY_achDesc, input[3]);
						args.put(KEY_achPoints, input[4]);
						args.put(KEY_secret, input[5]);
						args.put(KEY_achState, ACHIEVEMENT_NOFLAGS);
						if (input.length == 7) {
							args.put("dlc", input[6]);
						}
						db.insert(Ach_Table, null, args);
					} else if (str.split(";")[0].trim().equals("update")) {
						String[] input = str.split(";");
						ContentValues args = new ContentValues();
						args.put(KEY_achName, input[2]);
						args.put(KEY_achDesc, input[3]);
						args.put(KEY_achPoints, input[4]);
						args.put(KEY_secret, input[5]);
						if (input.length == 8) {
							args.put("dlc", input[7].trim());
						}

						db.update(Ach_Table, args, KEY_ROWID + " = ? and "
								+ KEY_achName + " = ?", new String[] {
								input[1], input[6].trim() });
					} else if (str.split(";")[0].trim().equals("deleteA")) {
						db.delete("achlist", KEY_ROWID + " = ? and "
								+ KEY_achName + " = ?", new String[] {
								str.split(";")[1], str.split(";")[2].trim() });
					} else if (str.split(";")[0].trim().equals("deleteAAll")) {
						db.delete("achlist", KEY_ROWID + " = ?",
								new String[] { str.split(";")[1] });
					} else if (str.split(";")[0].trim().equals("deleteAWild")) {
						// "deleteAWild" removes achievements of the game whose name contains field
						// 2 anywhere.
						db.delete("achlist", KEY_ROWID + " = ? and "
								+ KEY_achName + " like ?", new String[] {
								str.split(";")[1],
								"%" + str.split(";")[2].trim() + "%" });
					} else {
						if (!str.equals("")) {
							Log.d("Achievement More", "Could Not Process line: " + str
									+ " in file " + updateversion);
							success = false;
						}
					}

				}
				if (success) {
					db.setTransactionSuccessful();
				}
				in.close();

				if (success) {
					// These clean-ups run after setTransactionSuccessful but before
					// endTransaction, so they commit together with the file's changes: the HTML
					// entity becomes a plain ampersand, curly apostrophes and ellipsis characters
					// become ASCII, and registered and trademark signs are removed.
					db.execSQL("update achList set achname = REPLACE(achname, '&amp;', '&') where achName like '%&amp;%'");
				}
				if (success) {
					db.execSQL("update achList set achname = REPLACE(achname, '\u2019', '''') where achName like '%\u2019%'");
				}
				if (success) {
					db.execSQL("update achList set achname = REPLACE(achname, '\u2026', '...') where achName like '%\u2026%'");
				}
				if (success) {
					db.execSQL("update achList set achname = REPLACE(achname, '\u00ae', '') where achName like '%\u00ae%'");
				}
				if (success) {
					db.execSQL("update achList set achname = REPLACE(achname, '\u2122', '') where achName like '%\u2122%'");
				}
				if (success) {
					db.execSQL("update versiontable set version = "
							+ updateversion);
				}
				// Runs even when success is false, as long as no exception occurred.
				setUpdateLog();

			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				db.endTransaction();
			}
		} catch (SQLiteException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * AMP.getDB spins until this returns false before handing out the adapter.
	 */
	public boolean isDBLocked() {
		return db.isDbLockedByOtherThreads();
	}
}
