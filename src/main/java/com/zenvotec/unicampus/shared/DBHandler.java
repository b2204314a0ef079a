/*
 * Keeps two SQLite tables in Unicampus.db. Organisations are keyed by a unique name and written
 * with replace, so saving a name again overwrites its row. Notifications are appended one row per
 * save and read back per user as a cursor. Each method gets its database from the helper when
 * called, and the helper creates both tables on first open.
 */
package com.zenvotec.unicampus.shared;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

// The app's local store: the organisations saved on this device (one login each)
// and the push notifications received.
public class DBHandler extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "Unicampus.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_ORGANIZATIONS = "Organizations";
	private static final String TABLE_NOTIFICATIONS = "Notifications";

	public DBHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Name is UNIQUE, and that is what lets saveOrganization's CONFLICT_REPLACE overwrite an
		// organisation saved under the same name instead of adding a second row.
		db.execSQL("CREATE TABLE " + TABLE_ORGANIZATIONS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "Name TEXT UNIQUE, PartnerID TEXT, UserId TEXT, WebSiteHeaderLogo TEXT)");
		// Notifications have no unique column, so every saveNotification call adds a row, even for
		// an identical message.
		db.execSQL("CREATE TABLE " + TABLE_NOTIFICATIONS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "UserId TEXT, Message TEXT, Status TEXT, Date TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	// Saves (or replaces) an organisation under its name; keys PartnerID, UserId, WebSiteHeaderLogo.
	public void saveOrganization(String strName, HashMap<String, String> hshOrganization) {
		ContentValues values = new ContentValues();
		values.put("Name", strName);
		values.put("PartnerID", hshOrganization.get("PartnerID"));
		values.put("UserId", hshOrganization.get("UserId"));
		values.put("WebSiteHeaderLogo", hshOrganization.get("WebSiteHeaderLogo"));
		// With REPLACE, SQLite deletes the old row and inserts a new one, so a re-saved
		// organisation gets a fresh _id. A key missing from the map stores NULL in that column.
		getWritableDatabase().insertWithOnConflict(TABLE_ORGANIZATIONS, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	// Organisation name -> {PartnerID, UserId, WebSiteHeaderLogo}
	public HashMap<String, HashMap<String, String>> getOrganizations() {
		HashMap<String, HashMap<String, String>> hshOrganizations = new HashMap<String, HashMap<String, String>>();
		// There is no selection and no order, so all rows come back in whatever order SQLite
		// returns them.
		Cursor cursor = getReadableDatabase().query(TABLE_ORGANIZATIONS,
				new String[] { "Name", "PartnerID", "UserId", "WebSiteHeaderLogo" }, null, null, null, null, null);
		while (cursor.moveToNext()) {
			HashMap<String, String> hshOrganization = new HashMap<String, String>();
			// Column indexes follow the projection above: 0 Name, 1 PartnerID, 2 UserId, 3
			// WebSiteHeaderLogo.
			hshOrganization.put("PartnerID", cursor.getString(1));
			hshOrganization.put("UserId", cursor.getString(2));
			hshOrganization.put("WebSiteHeaderLogo", cursor.getString(3));
			hshOrganizations.put(cursor.getString(0), hshOrganization);
		}
		// The cursor is closed here because only the copied map leaves the method.
		cursor.close();
		return hshOrganizations;
	}

	// Keys UserId, Message, Status, Date
	public void saveNotification(HashMap<String, String> hshNotification) {
		ContentValues values = new ContentValues();
		values.put("UserId", hshNotification.get("UserId"));
		values.put("Message", hshNotification.get("Message"));
		values.put("Status", hshNotification.get("Status"));
		values.put("Date", hshNotification.get("Date"));
		getWritableDatabase().insert(TABLE_NOTIFICATIONS, null, values);
	}

	// The user's notifications, newest first; columns 0 _id, 1 UserId, 2 Message, 3 Status, 4 Date.
	public Cursor getNotifications1(String strUserId) {
		// The _id column lets the cursor back a CursorAdapter, which requires that column. The
		// caller owns the returned cursor and must close it.
		return getReadableDatabase().query(TABLE_NOTIFICATIONS,
				new String[] { "_id", "UserId", "Message", "Status", "Date" }, "UserId = ?",
				new String[] { strUserId }, null, null, "_id DESC");
	}
}
