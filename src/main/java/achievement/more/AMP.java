package achievement.more;

import android.app.Application;

public class AMP extends Application {
	private DBAdapter db;

	/**
	 * The code when this method is defined as synchronized does not actually
	 * run concurrently. It blocks the UI as it waits for all previous methods
	 * to finish before executing the code.
	 * 
	 **/
	public synchronized DBAdapter getDB() {
		// Without a setDB first, or after closeDB, the shared adapter is opened here.
		if (db == null)
			setDB(new DBAdapter(this));
		while (db.isDBLocked()) {
		}

		return db;
	}

	/**
	 * This method is synchronized as well, so it cannot run while getDB() or
	 * setDB() is running.
	 */
	public synchronized void closeDB() {
		if (db != null)
			db.close();
		db = null;
	}

	/**
	 * Close the database on Destruction of the application. This is not always
	 * done!!!
	 * 
	 */
	@Override
	protected void finalize() throws Throwable {
		if (db != null)
			db.close();
		db = null;
		super.finalize();
	}

	/**
	 * Pass the DB into this method will also open it if not already!
	 */
	public synchronized void setDB(DBAdapter DB) {
		// There is no Master DB yet so set it up!
		if (db == null) {
			// Only the first adapter passed in is kept and opened. Later calls are ignored until
			// closeDB() clears it.
			db = DB;
			db.open();
		}

	}

}
