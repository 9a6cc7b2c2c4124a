/*
 * Stores analytics reports for page views, events and transactions in a local SQLite database,
 * along with installation rows that carry the user id and a single session row of run times. Each
 * add method inserts a row with send status 0 and the user id read from the installation table, so
 * an installation note must exist before any report is added. Each build method first sets every
 * row of its table to status 1 and then turns those rows into a JSON array. The matching clear
 * method deletes only status-1 rows, so build must run before clear, and rows added in between are
 * kept. Cursor columns are read by position, so every read depends on the column order in the
 * create statements.
 */
package com.tallano.tracker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Callers reach one shared helper through getInstance; the constructor is also public, so code
 * that builds its own helper gets a separate object over the same database file.
 */
public class TallanoSQLiteHelper extends SQLiteOpenHelper {

	// Events table
	public static final String TABLE_EVENTS = "events";
	public static final String EVENT_ID = "event_id";
	public static final String EVENT_CATEGORY = "event_category";
	public static final String EVENT_ACTION = "event_action";
	public static final String EVENT_LABEL = "event_label";
	// Page views table
	public static final String TABLE_PAGE_VIEWS = "page_views";
	public static final String PAGE_VIEW_REPORT_ID = "page_view_report_id";
	public static final String PAGE_VIEW_NAME = "page_view_name";
	// Common
	public static final String FIRST_RUN_TIME = "first_run_time";
	/**
	 * Shared by four tables; the installation row stores it as whole seconds since the epoch.
	 */
	public static final String HIT_TIME = "hit_time";
	public static final String PREVIOUS_TIME = "previous_time";
	public static final String CURRENT_TIME = "current_time";
	public static final String APP_ID = "app_id";
	public static final String USER_ID = "user_id";
	public static final String SCREEN_WIDTH = "screen_width";
	public static final String SCREEN_HEIGHT = "screen_height";
	/**
	 * Holds 0 while a row waits and 1 once a build method has included it in a report; the clear
	 * methods delete on 1.
	 */
	public static final String SEND_STATUS = "send_status";
	// Installation table
	public static final String TABLE_INSTALLATION = "installation";
	public static final String INST_ID = "inst_id";
	// Session data
	public static final String TABLE_SESSION = "session";
	public static final String SESSION_ID = "session_id";
	// Transactions
	public static final String TABLE_TRANSACTIONS = "transactions";
	public static final String TRANSACTION_ID = "transaction_id";
	public static final String TRANSACTION_PRODUCT_ID = "transaction_product_id";
	public static final String TRANSACTION_TYPE = "transaction_type";
	public static final String TRANSACTION_PRICE = "transaction_price";
	public static final String TRANSACTION_TITLE = "transaction_title";
	public static final String TRANSACTION_DESCRIPTION = "transaction_description";

	private static final String DATABASE_NAME = "tallanoTracker.db";
	/**
	 * Raising this makes the framework call onUpgrade on existing databases, which only adds the
	 * transactions table; the other tables keep their existing columns.
	 */
	private static final int DATABASE_VERSION = 3;

	/**
	 * Set once by getInstance and then reused for the life of the process.
	 */
	private static TallanoSQLiteHelper instance = null;
	/**
	 * When true, each add method logs its new row under the tag TallanoAgent.
	 */
	public boolean debugMode = false;

	// Database creation sql installTable
	private static final String INSTALLATION_CREATE = "create table if not exists " 
		    + TABLE_INSTALLATION
		    + "( "
			+ INST_ID + " integer primary key autoincrement, "
			+ APP_ID + " text not null, "
			+ USER_ID + " text not null, "
			+ HIT_TIME + " integer not null, "
			+ SEND_STATUS + " integer not null"
			+ ");";

	// Database creation sql statement
	private static final String PAGE_VIEW_CREATE = "create table if not exists " 
			+ TABLE_PAGE_VIEWS
			+ "( " 
			+ PAGE_VIEW_REPORT_ID + " integer primary key autoincrement, "
			+ PAGE_VIEW_NAME + " text not null, "
			+ HIT_TIME + " integer not null, " 
			+ FIRST_RUN_TIME + " integer not null, "
			+ PREVIOUS_TIME + " integer not null, " 
			+ CURRENT_TIME + " integer not null, " 
			+ APP_ID + " text not null, " 
			+ USER_ID + " text not null, "
			+ SCREEN_WIDTH + " integer not null, " 
			+ SCREEN_HEIGHT + " integer not null, " 
			+ SEND_STATUS + " integer not null"
			+ ");";

	// Database creation sql sessionTable
	private static final String SESSION_CREATE = "create table if not exists " 
			+ TABLE_SESSION
			+ "( " 
			+ SESSION_ID + " integer primary key autoincrement, " 
			+ FIRST_RUN_TIME + " integer not null, " 
			+ PREVIOUS_TIME + " integer not null, " 
			+ CURRENT_TIME + " integer not null"
			+ ");";

	// Database creation sql events table
	private static final String EVENT_CREATE = "create table if not exists "
			+ TABLE_EVENTS
			+ "( "
			+ EVENT_ID + " integer primary key autoincrement, "
			+ EVENT_CATEGORY + " text not null, "
			+ EVENT_ACTION + " text not null, "
			+ EVENT_LABEL + " text not null, " 
			+ HIT_TIME + " integer not null, "
			+ FIRST_RUN_TIME + " integer not null, " 
			+ PREVIOUS_TIME + " integer not null, " 
			+ CURRENT_TIME + " integer not null, " 
			+ APP_ID + " text not null, " 
			+ USER_ID + " text not null, "
			+ SCREEN_WIDTH + " integer not null, " 
			+ SCREEN_HEIGHT + " integer not null, "
			+ SEND_STATUS + " integer not null" 
			+ ");";

	/**
	 * Also run by onUpgrade; the if-not-exists clause makes it do nothing when the table is
	 * already there.
	 */
	private static final String TRANSACTION_CREATE = "create table if not exists " 
			 + TABLE_TRANSACTIONS
			 + "( " 
			 + TRANSACTION_ID + " integer primary key autoincrement, "
			 + TRANSACTION_PRODUCT_ID + " text not null, " 
			 + TRANSACTION_TYPE + " text not null, " 
			 + TRANSACTION_PRICE + " text not null, " 
			 + TRANSACTION_TITLE + " text not null, " 
			 + TRANSACTION_DESCRIPTION + " text not null, " 
			 + HIT_TIME + " integer not null, " 
			 + FIRST_RUN_TIME + " integer not null, " 
			 + PREVIOUS_TIME + " integer not null, " 
			 + CURRENT_TIME + " integer not null, " 
			 + APP_ID + " text not null, " 
			 + USER_ID + " text not null, " 
			 + SCREEN_WIDTH + " integer not null, " 
			 + SCREEN_HEIGHT + " integer not null, " 
			 + SEND_STATUS + " integer not null" 
			 + ");";

	public TallanoSQLiteHelper(Context context) {
		// The database file is opened or created on the first getReadableDatabase or
		// getWritableDatabase call, which is when onCreate or onUpgrade runs.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Lazily created shared instance, built on the application context so it does not hold an
	 * activity. Synchronized, so threads calling it at once share one helper.
	 */
	public static synchronized TallanoSQLiteHelper getInstance(Context context) {
		if (instance == null) {
			instance = new TallanoSQLiteHelper(context.getApplicationContext());
		}

		return instance;
	}

	/**
	 * Add page view
	 */
	public void addPageViewReport(
		String app_id, String pageViewName, 
		long firstRunTime, long previousTime, long currentTime, 
		long hit_time, int screen_width, int screen_height
	) {
		SQLiteDatabase database = getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put(PAGE_VIEW_NAME, pageViewName);
		values.put(HIT_TIME, hit_time);
		values.put(FIRST_RUN_TIME, firstRunTime);
		values.put(PREVIOUS_TIME, previousTime);
		values.put(CURRENT_TIME, currentTime);
		values.put(APP_ID, app_id);
		// Takes user_id from the installation table, so an installation row has to exist before
		// this insert.
		values.put(USER_ID, this.fetchUserId());
		values.put(SCREEN_WIDTH, screen_width);
		values.put(SCREEN_HEIGHT, screen_height);
		// Boolean false is stored as 0, marking the row as not yet reported.
		values.put(SEND_STATUS, false);

		database.insert(TABLE_PAGE_VIEWS, null, values);

		// The log line calls fetchUserId again, which runs a second query on the installation
		// table.
		if (debugMode) {
			Log.i(
				"TallanoAgent",
				"View report added: View name: " + pageViewName
						+ " hit time: " + String.valueOf(hit_time) 
						+ " current time: " + String.valueOf(currentTime) 
						+ " prev time: " + String.valueOf(previousTime)
						+ " appId: " + app_id
						+ " user: " + this.fetchUserId()
			);
		}
	}

	/**
	 * Add event report
	 */
	public void addEventReport(
		String app_id, String eventCategory, String eventAction, String eventLabel, 
		long firstRunTime, long previousTime, long currentTime, 
		long hit_time, int screen_width, int screen_height
	) {
		// Follows the same steps as addPageViewReport, with the three event text fields in place
		// of the view name.
		SQLiteDatabase database = getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put(EVENT_CATEGORY, eventCategory);
		values.put(EVENT_ACTION, eventAction);
		values.put(EVENT_LABEL, eventLabel);
		values.put(HIT_TIME, hit_time);
		values.put(FIRST_RUN_TIME, firstRunTime);
		values.put(PREVIOUS_TIME, previousTime);
		values.put(CURRENT_TIME, currentTime);
		values.put(APP_ID, app_id);
		values.put(USER_ID, fetchUserId());
		values.put(SCREEN_WIDTH, screen_width);
		values.put(SCREEN_HEIGHT, screen_height);
		values.put(SEND_STATUS, false);

		database.insert(TABLE_EVENTS, null, values);

		if (debugMode) {
			Log.i(
				"TallanoAgent",
				"Event report added: " + " Category: "
						+ eventCategory + " action: " + eventAction
						+ " label: " + eventLabel + " hit time: "
						+ String.valueOf(hit_time) + " current time: "
						+ String.valueOf(currentTime) + " prev time: "
						+ String.valueOf(previousTime) + " appId: "
						+ app_id + " user: " + fetchUserId()
			);
		}
	}

	/**
	 * Stores one purchase report with the same common columns as events and page views; all five
	 * product fields are not-null columns, so a null argument leaves the row unstored, since
	 * insert reports the constraint failure by returning -1.
	 */
	public void addTransactionReport(
		String app_id, String product_id, String type, String price, 
		String title, String description, long firstRunTime, 
		long previousTime, long currentTime,
		long hit_time, int screen_width, int screen_height
	) {
		SQLiteDatabase database = getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put(TRANSACTION_PRODUCT_ID, product_id);
		values.put(TRANSACTION_TYPE, type);
		values.put(TRANSACTION_PRICE, price);
		values.put(TRANSACTION_TITLE, title);
		values.put(TRANSACTION_DESCRIPTION, description);
		values.put(HIT_TIME, hit_time);
		values.put(FIRST_RUN_TIME, firstRunTime);
		values.put(PREVIOUS_TIME, previousTime);
		values.put(CURRENT_TIME, currentTime);
		values.put(APP_ID, app_id);
		values.put(USER_ID, fetchUserId());
		values.put(SCREEN_WIDTH, screen_width);
		values.put(SCREEN_HEIGHT, screen_height);
		values.put(SEND_STATUS, false);

		database.insert(TABLE_TRANSACTIONS, null, values);

		if (debugMode) {
			Log.i(
				"TallanoAgent",
				"Transaction report added: "
						+ " ProductId: " + product_id
						+ " type: " + type + " price: " + price 
						+ " title: " + title + " description: " + description 
						+ " hit time: " + String.valueOf(hit_time) 
						+ " current time: " + String.valueOf(currentTime) 
						+ " prev time: " + String.valueOf(previousTime)
						+ " appId: " + app_id + " user: " + fetchUserId()
			);
		}
	}

	/**
	 * Each call adds another installation row; fetchUserId and getUserId read whichever row their
	 * unordered query returns first.
	 */
	public void addInstallationNote(String app_id, String userId) {
		SQLiteDatabase database = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(APP_ID, app_id);
		values.put(USER_ID, userId);
		// Integer division truncates to whole seconds, e.g. 5,999 ms becomes 5.
		values.put(HIT_TIME, System.currentTimeMillis() / 1000);
		values.put(SEND_STATUS, false);
		database.insert(TABLE_INSTALLATION, null, values);
	}

	/**
	 * Installation rows count
	 */
	private long fetchPlacesCount() {
		// Counts installation rows; isInstallationNoteCreated calls this only after confirming
		// that the table exists.
		String sql = "SELECT COUNT(*) FROM " + TABLE_INSTALLATION;
		SQLiteDatabase mDb = this.getReadableDatabase();
		SQLiteStatement statement = mDb.compileStatement(sql);
		// COUNT(*) always yields one row, so simpleQueryForLong returns 0 for an empty table.
		long count = statement.simpleQueryForLong();
		return count;
	}
	
	/**
	 * Page views count
	 */
	public long fetchPlacesCountPageViews() {
		// The count covers both unsent rows and rows already marked sent but not yet cleared.
		String sql = "SELECT COUNT(*) FROM " + TABLE_PAGE_VIEWS;
		SQLiteDatabase mDb = this.getReadableDatabase();
		SQLiteStatement statement = mDb.compileStatement(sql);
		long count = statement.simpleQueryForLong();
		return count;
	}
	
	/**
	 * Events count
	 */
	public long fetchPlacesCountEvents() {
		String sql = "SELECT COUNT(*) FROM " + TABLE_EVENTS;
		SQLiteDatabase mDb = this.getReadableDatabase();
		SQLiteStatement statement = mDb.compileStatement(sql);
		long count = statement.simpleQueryForLong();
		return count;
	}

	/**
	 * Transactions count
	 */
	public long fetchPlacesCountTransactions() {
		String sql = "SELECT COUNT(*) FROM " + TABLE_TRANSACTIONS;
		SQLiteDatabase mDb = this.getReadableDatabase();
		SQLiteStatement statement = mDb.compileStatement(sql);
		long count = statement.simpleQueryForLong();
		return count;
	}

	/**
	 * Get local user id
	 */
	private String fetchUserId() {
		// The query has no ORDER BY or filter, so the result is the user_id of the first
		// installation row returned.
		SQLiteDatabase database = getReadableDatabase();
		
		Cursor cursor = database.query(
			TABLE_INSTALLATION, new String[] { USER_ID }, null, null, null, 
			null, null
		);
		cursor.moveToFirst();

		String userId = cursor.getString(0);
		cursor.close();

		return userId;
	}

	/**
	 * Get local user id
	 */
	public String getUserId() {
		// Runs the same query as fetchUserId and is the form open to callers outside the class.
		SQLiteDatabase database = getReadableDatabase();
		Cursor cursor = database.query(
			TABLE_INSTALLATION, new String[] { USER_ID }, null, null, null,
			null, null
		);
		cursor.moveToFirst();

		String userId = cursor.getString(0);
		cursor.close();

		return userId;
	}

	/**
	 * This method deletes the rows in the PageViews table of our database that the last build sent
	 */
	public void clearPageViewsTable() {
		SQLiteDatabase database = getWritableDatabase();
		// Removes only the rows that the last build marked as sent, so a report added since stays.
		database.execSQL("DELETE FROM " + TABLE_PAGE_VIEWS + " WHERE " + SEND_STATUS + " = 1");
	}

	/**
	 * This method deletes the rows in the Events table of our database that the last build sent
	 */
	public void clearEventsTable() {
		SQLiteDatabase database = getWritableDatabase();
		database.execSQL("DELETE FROM " + TABLE_EVENTS + " WHERE " + SEND_STATUS + " = 1");
	}

	/**
	 * Deletes only rows that buildTransactionReports has set to 1; without a build beforehand,
	 * nothing is removed.
	 */
	public void clearTransactionsTable() {
		SQLiteDatabase database = getWritableDatabase();
		database.execSQL("DELETE FROM " + TABLE_TRANSACTIONS + " WHERE " + SEND_STATUS + " = 1");
	}

	/**
	 * Check if installation note was created ( no / yes )
	 */
	public boolean isInstallationNoteCreated() {
		SQLiteDatabase mDatabase = this.getReadableDatabase();

		// Looks the table up by name in sqlite_master, so a missing table yields an empty cursor
		// rather than a failed COUNT.
		Cursor cursor = mDatabase.rawQuery(
			"SELECT name FROM sqlite_master WHERE type='table' AND name ='"
					+ TABLE_INSTALLATION + "'", null
		);
		// The && skips fetchPlacesCount when the table is absent; e.g. a table with 2 rows gives
		// true, and an existing but empty table gives false.
		if (cursor != null && cursor.getCount() > 0
				&& this.fetchPlacesCount() > 0) {
			cursor.close();
			return true;
		} else {
			cursor.close();
			return false;
		}
	}

	/** ****************
	 * Session methods
	 */

	public void saveSession(long firstRunTime, long previousTime, long currentTime) {
		// Deletes every session row before inserting, so the table holds exactly one row after
		// this call.
		SQLiteDatabase sourcesDatabase = getWritableDatabase();
		// Delete old session
		sourcesDatabase.delete(TABLE_SESSION, null, null);
		// Save new
		ContentValues values = new ContentValues();
		values.put(FIRST_RUN_TIME, firstRunTime);
		values.put(PREVIOUS_TIME, previousTime);
		values.put(CURRENT_TIME, currentTime);
		sourcesDatabase.insert(TABLE_SESSION, null, values);
	}

	/**
	 * Returns the stored session, or inserts and returns one with all three times at 0 when none
	 * exists; it opens the writable database because of that insert.
	 */
	public TallanoSession fetchSession() {
		TallanoSession session = new TallanoSession();
		SQLiteDatabase sourcesDatabase = getWritableDatabase();
		Cursor cursor = sourcesDatabase.query(
			TABLE_SESSION, null, null, null, null, null, null
		);
		// If there is already session -> fetch it
		if (cursor.moveToFirst()) {
			// Column 0 is session_id, so the three times sit at indexes 1 to 3 in create order.
			session.setFirstRunTime(cursor.getLong(1));
			session.setPreviousTime(cursor.getLong(2));
			session.setCurrentTime(cursor.getLong(3));
			cursor.close();
		}// If no session create new empty
		else {
			cursor.close();
			ContentValues cv = new ContentValues();
			cv.put(TallanoSQLiteHelper.FIRST_RUN_TIME, 0L);
			cv.put(TallanoSQLiteHelper.PREVIOUS_TIME, 0L);
			cv.put(TallanoSQLiteHelper.CURRENT_TIME, 0L);
			sourcesDatabase.insert(TallanoSQLiteHelper.TABLE_SESSION, null, cv);
			// Save to local var
			session.setFirstRunTime(0L);
			session.setPreviousTime(0L);
			session.setCurrentTime(0L);
		}
		return session;
	}
	
	/**
	 * Get event reports
	 */
	public JSONArray buildEventReports() {
		SQLiteDatabase database = getReadableDatabase();
		JSONArray eventsArray = new JSONArray();
		
	    // The rows built are marked as sent; clearEventsTable deletes only these.
	    database.execSQL("UPDATE " + TABLE_EVENTS + " SET " + SEND_STATUS + " = 1");
	    // Selects only rows just marked; a row inserted after the update keeps status 0, is left
	    // out here and survives clearEventsTable for a later build.
	    Cursor cursor = database.query(
			TallanoSQLiteHelper.TABLE_EVENTS, null, SEND_STATUS + " = 1", null, null, null, null
		);
	    // On an empty table moveToFirst fails and isAfterLast is already true, so the loop is
	    // skipped and an empty array is returned.
	    cursor.moveToFirst();
	    while (!cursor.isAfterLast()) {
            try {
                // Build report
                JSONObject eventJson = new JSONObject();

                // Indexes follow EVENT_CREATE: 1 to 3 for category, action and label, 4 for
                // hit_time, 6 for previous_time and 10 to 11 for screen size; first_run_time,
                // current_time, app_id and user_id are not sent.
                eventJson.put("eventCategory", cursor.getString(1));
                eventJson.put("eventAction", cursor.getString(2));
                eventJson.put("eventLabel", cursor.getString(3));
                eventJson.put("screenWidth", cursor.getInt(10));
                eventJson.put("screenHeight", cursor.getInt(11));
                // Session times
                eventJson.put("previousTime", cursor.getLong(6));
                eventJson.put("hitTime", cursor.getLong(4));

                // Time zone
                eventJson.put("timeZone", getCurrentTimezoneOffset());

                // Push report into the result array
                eventsArray.put(eventJson); 
            } 
            catch (Exception e) {
                // A row whose JSON fails to build is left out of the array but stays marked 1, so
                // the next clear deletes it.
                e.printStackTrace();
            }
	        cursor.moveToNext();
	    }
	    cursor.close();
	    
	    return eventsArray;
	}

	/**
	 * Uses the same mark-then-read flow as buildEventReports, over the transactions table.
	 */
	public JSONArray buildTransactionReports() {
		SQLiteDatabase database = getReadableDatabase();
		JSONArray transactionsArray = new JSONArray();
		
	    database.execSQL("UPDATE " + TABLE_TRANSACTIONS + " SET " + SEND_STATUS + " = 1");
	    Cursor cursor = database.query(
			TallanoSQLiteHelper.TABLE_TRANSACTIONS, 
			null, SEND_STATUS + " = 1", null, null, null, null
		);
	    cursor.moveToFirst();
	    while (!cursor.isAfterLast()) {
            try {
                // Build report
                JSONObject transactionJson = new JSONObject();

                // Indexes follow TRANSACTION_CREATE: 1 to 5 for the product fields, 6 for
                // hit_time, 8 for previous_time and 12 to 13 for screen size.
                transactionJson.put("productId", cursor.getString(1));
                transactionJson.put("type", cursor.getString(2));
                // The stored price text is sent unchanged under the key price_locale.
                transactionJson.put("price_locale", cursor.getString(3));
                transactionJson.put("title", cursor.getString(4));
                transactionJson.put("description", cursor.getString(5));
                transactionJson.put("screenWidth", cursor.getInt(12));
                transactionJson.put("screenHeight", cursor.getInt(13));
                // Session times
                transactionJson.put("previousTime", cursor.getLong(8));
                transactionJson.put("hitTime", cursor.getLong(6));

                // Time zone
                transactionJson.put("timeZone", getCurrentTimezoneOffset());

                // Push report into the result array
                transactionsArray.put(transactionJson); 
            } 
            catch (Exception e) {
                e.printStackTrace();
            }
	        cursor.moveToNext();
	    }
	    cursor.close();
	    
	    return transactionsArray;
	}

	/**
	 * Get pageviews reports
	 */
	public JSONArray buildPageViewReports() {
		SQLiteDatabase database = getReadableDatabase();
		JSONArray pageViewsArray = new JSONArray();
		
	    // Every row is set to 1 before the read, so a later clearPageViewsTable removes all rows
	    // built here.
	    database.execSQL("UPDATE " + TABLE_PAGE_VIEWS + " SET " + SEND_STATUS + " = 1");
	    Cursor cursor = database.query(
	    	TallanoSQLiteHelper.TABLE_PAGE_VIEWS, 
	    	null, SEND_STATUS + " = 1", null, null, null, null
	    );
	    cursor.moveToFirst();
	    while (!cursor.isAfterLast()) {
            try {
                // Build report
                JSONObject pageViewJson = new JSONObject();

                // Indexes follow PAGE_VIEW_CREATE: 1 for the name, 2 for hit_time, 4 for
                // previous_time and 8 to 9 for screen size.
                pageViewJson.put("pageViewName", cursor.getString(1));
                pageViewJson.put("screenWidth", cursor.getInt(8));
                pageViewJson.put("screenHeight", cursor.getInt(9));
                // Session times
                pageViewJson.put("previousTime", cursor.getLong(4));
                pageViewJson.put("hitTime", cursor.getLong(2));

                // Time zone
                pageViewJson.put("timeZone", getCurrentTimezoneOffset());

                // Push report into the result array
                pageViewsArray.put(pageViewJson);
            } 
            catch (Exception e) {
                e.printStackTrace();
            }
	        cursor.moveToNext();
	    }
	    cursor.close();
	    
	    return pageViewsArray;
	}
	
	/**
	 * Get current time zone
	 */
	public static String getCurrentTimezoneOffset() {
	    TimeZone tz = TimeZone.getDefault();  
	    Calendar cal = GregorianCalendar.getInstance(tz, Locale.getDefault());
	    // The offset is taken at the current instant, so it includes daylight saving and can
	    // change over the year.
	    int offsetInMillis = tz.getOffset(cal.getTimeInMillis());

	    // Both parts take the absolute value after integer division, e.g. -12,600,000 ms gives
	    // hours -3, formatted as 03, and minutes -210 % 60 = -30, formatted as 30; the sign added
	    // next turns this into UTC-03:30.
	    String offset = String.format(
	    	"%02d:%02d", Math.abs(offsetInMillis / 3600000), Math.abs((offsetInMillis / 60000) % 60)
	    );
	    offset = (offsetInMillis >= 0 ? "+" : "-") + offset;

	    return "UTC" + offset;
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// Runs only when the database file is first created; all five statements use if not
		// exists.
		database.execSQL(INSTALLATION_CREATE);
		database.execSQL(PAGE_VIEW_CREATE);
		database.execSQL(SESSION_CREATE);
		database.execSQL(EVENT_CREATE);
		database.execSQL(TRANSACTION_CREATE);
	}

	/**
	 * Ignores both version numbers, so every upgrade runs the same single statement.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Create transactions table for databases that lack it
		db.execSQL(TRANSACTION_CREATE);
	}

	// Set debug mode
	public void setDebugMode(boolean debug) {
		// Affects only later add calls; rows already written are not logged again.
		this.debugMode = debug;
	}

}
