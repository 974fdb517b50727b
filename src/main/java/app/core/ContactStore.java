/*
 * Stores and reads a contact's endpoints as rows of a SQLite CONTACT_POINTS table keyed by
 * RECIPIENT_ID. Each row is an email, PIN, text message or voice endpoint, and its address, PIN or
 * number column is passed through Crypto. Writes use a database the caller has opened plus a
 * password. Reads, group clears and full clears open their own database through
 * SwnDatabaseHelper.getDatabase(session, context), so the singleton's context must be set before
 * they run. Each database method wraps its work in Trace calls and BackgroundTask.waitForIdle, and
 * catches Exception rather than letting it reach the caller.
 */
package app.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Vector;

import app.data.PinContactPoint;
import app.data.AppSettings;
import app.data.VoiceContactPoint;
import app.data.ContactPoint;
import app.data.TextMessageContactPoint;
import app.data.EmailContactPoint;
import app.model.ContactPointType;
import app.model.Session;
import app.sync.ReportUtils;
import app.task.BackgroundTask;
import app.common.Crypto;
import app.log.Trace;

public final class ContactStore {
	public static ContactStore sharedInstance;
	/**
	 * Set lazily by getInstance and reused afterwards; getSettings goes through it to reach
	 * context.
	 */
	public static ContactStore instance;

	/**
	 * Passed to SwnDatabaseHelper.getDatabase by every instance method and copied into
	 * AppHelper.payload the first time getSettings runs; null until a caller assigns it.
	 */
	public Context context;

	/**
	 * Inserts one row per item, each linked to contactID, into the caller's database, which stays
	 * open afterwards. An exception from any item ends the loop and is dropped: earlier rows
	 * remain, later ones are not written, and ReportUtils.report still runs. TYPE is stored as
	 * getType().value, and getContactPoints parses it back with ContactPointType.fromName.
	 */
	public static void addContactPoints(SQLiteDatabase database, String password, Vector<ContactPoint> items, long contactID) {
		Trace.enter(ContactStore.class.getName(), "addContactPoints", "contactID", String.valueOf(contactID));
		BackgroundTask.waitForIdle();
		try {
			for (int i=0; i<items.size(); i++) {
				ContentValues values;
				ContactPoint item = items.elementAt(i);
				values = new ContentValues();

				values.put("ID", item.id);
				values.put("LABEL", item.label);
				values.put("TYPE", item.getType().value);
				values.put("RECIPIENT_ID", contactID);

				// Passed as the nullColumnHack of insert, which is used only for an empty
				// ContentValues; the four common columns are always present, so choosing ADDRESS
				// or NUMBER does not change the stored row.
				String providerName = "ADDRESS";

				// These are separate if tests, not else-if: a type outside the four still gets a
				// row holding only the common columns, and getContactPoints skips it later.
				if ((item.getType() == ContactPointType.EMAIL)) {
					providerName = "NUMBER";
					values.put("ADDRESS", Crypto.encrypt(password, ((EmailContactPoint)item).address));
				}
				if (item.getType() == ContactPointType.BLACKBERRY) {
					values.put("PIN", Crypto.encrypt(password, ((PinContactPoint)item).pin));
				}
				if (item.getType() == ContactPointType.TEXT_MESSAGE) {
					values.put("NUMBER", Crypto.encrypt(password, ((TextMessageContactPoint)item).number));
					values.put("CARRIER", ((TextMessageContactPoint)item).carrier);
					values.put("COUNTRY_CODE", ((TextMessageContactPoint)item).prefix);
				}
				if (item.getType() == ContactPointType.VOICE) {
					values.put("NUMBER", Crypto.encrypt(password, ((VoiceContactPoint)item).number));
					// getContactPoints reads these columns back into the same fields.
					values.put("CASCADE_ORDER", ((VoiceContactPoint)item).cascadeOrder);
					values.put("COUNTRY_CODE", ((VoiceContactPoint)item).prefix);
					values.put("COUNTRY_ID", ((VoiceContactPoint)item).countryId);
				}

				database.insert("CONTACT_POINTS", providerName, values);
			}
		} catch (Exception exception) { }

		ReportUtils.report("addContactPoints", ContactStore.class);
	}

	/**
	 * Joins each item's toString with ", ": [a, b, c] gives "a, b, c", and an empty vector gives
	 * "".
	 */
	public static String toDisplayString(Vector<ContactPoint> items) {
		String displayString = "";
		
		for (int i=0; i<items.size(); i++) {
			// An empty running string marks the first item, so no separator goes before it; if the
			// first item prints as empty, the second gets no separator either, e.g. ["", b] gives
			// "b".
			if (displayString.equalsIgnoreCase("")) {
				displayString = displayString.concat(items.get(i)+"");
			} else {
				displayString += ", "+items.get(i);
			}
			
		}
		
		return displayString;
	}

	/**
	 * Lazily creates the shared AppHelper with defaults: transport 2, a 120 second timeout, a contact
	 * sending count of 50 and limit of 15, and empty credentials and key.
	 */
	public static AppHelper getSettings() {
		// AppHelper.instance is built only once, and payload takes getInstance().context at that
		// moment, so a context assigned later is not picked up.
		AppHelper settings = AppHelper.instance;

		if (settings == null) {
			settings = new AppHelper(0);

			AppSettings appSettings = new AppSettings();
			appSettings.transport = 2;
			appSettings.lastLogin = "";
			appSettings.password = "";
			appSettings.timeout = 120;
			appSettings.userSystemContactSendingCount = 50;
			appSettings.userSystemContactSendingLimit = 15;
			appSettings.environmentKey = "";
			settings.owner = appSettings;
			settings.payload = getInstance().context;
			AppHelper.instance = settings;
		}

		return settings;
	}

	/**
	 * Creates the store on first use with a null context; assign context before calling any
	 * database method.
	 */
	public static ContactStore getInstance() {
		if (instance == null) {
			instance = new ContactStore();
		}

		return instance;
	}

	/**
	 * Detaches a group. Recipients linked to groupID and to no other group are deleted, then every
	 * link row for the group. Example: a recipient in groups 5 and 7 survives clearing group 5 and
	 * keeps its link to 7. Exceptions are dropped, and the database is closed in finally either
	 * way.
	 */
	public void clearContacts(long groupID, Session session) {
		Trace.enter(ContactStore.class.getName(), "clearContacts", "groupID", String.valueOf(groupID));
		BackgroundTask.waitForIdle();
		SQLiteDatabase database = null;
		
		try {
			SwnDatabaseHelper databaseHandler = SwnDatabaseHelper.getDatabase(session, context);
			database = databaseHandler.getWritableDatabase();

			// The group's recipients that no other group links go first, then the group's links.
			database.execSQL("DELETE FROM RECIPIENTS WHERE ID IN (SELECT RECIPIENT_ID FROM RECIPIENTS_FOR_GROUPS WHERE GROUP_ID=?) AND ID NOT IN (SELECT RECIPIENT_ID FROM RECIPIENTS_FOR_GROUPS WHERE GROUP_ID<>?)", new String[] { String.valueOf(groupID), String.valueOf(groupID) });
			// Runs after the recipient delete because that delete's subqueries read these links;
			// in the reverse order the first subquery would match nothing and every recipient
			// would stay.
			database.execSQL("DELETE FROM RECIPIENTS_FOR_GROUPS WHERE GROUP_ID=?", new String[] { String.valueOf(groupID) });
			Trace.exit(ContactStore.class.getName(), "clearContacts");
			BackgroundTask.waitForIdle();
		} catch (Exception exception) { } finally {
			if (database != null && database.isOpen()) database.close();
		}
	}

	/**
	 * Empties the link, contact point, recipient and group tables. session.binder is cast to
	 * String for the trace before the try, so a non-String value throws out of the method. An
	 * Exception is reported, the database closed and the method returns normally; an Error is
	 * reported, the database closed and the Error rethrown.
	 */
	public void clearData(Session session) {
		Trace.enter(ContactStore.class.getName(), "clearData", "userName", (String)session.binder);
		BackgroundTask.waitForIdle();
		SQLiteDatabase database = null;
		
		try {
			SwnDatabaseHelper databaseHandler = SwnDatabaseHelper.getDatabase(session, context);
			database = databaseHandler.getWritableDatabase();
			
			database.delete("RECIPIENTS_FOR_GROUPS", null, null);
			database.delete("CONTACT_POINTS", null, null);
			database.delete("RECIPIENTS", null, null);
			database.delete("GROUPS", null, null);
			database.delete("CONTACT_POINTS", null, null);
		} catch (Exception exception) {
			ReportUtils.report("clearData", ContactStore.class);
			if (database != null && database.isOpen()) database.close();
			return;
		} catch (Error error) {
			ReportUtils.report("clearData", ContactStore.class);
			if (database != null && database.isOpen()) database.close();
			throw error;
		}

		Trace.exit(ContactStore.class.getName(), "clearData");
		BackgroundTask.waitForIdle();
		if (database.isOpen()) database.close();
	}
	
	/**
	 * Rebuilds the contact points stored for contactID. The subclass is chosen from TYPE, and the
	 * secret column is decrypted with databaseHandler.path as the key argument, whereas
	 * addContactPoints encrypts with its password argument. On an exception, the items read so far
	 * are returned.
	 */
	public Vector<ContactPoint> getContactPoints(long contactID, Session session) {
		Trace.enter(ContactStore.class.getName(), "getContactPoints", "contactID", String.valueOf(contactID));
		BackgroundTask.waitForIdle();
		SQLiteDatabase database = null;
		Cursor cursor = null;
		Vector<ContactPoint> items = new Vector();
		
		try {
			SwnDatabaseHelper databaseHandler = SwnDatabaseHelper.getDatabase(session, context);
			database = databaseHandler.getReadableDatabase();
			
			cursor = database.query("CONTACT_POINTS", null, "RECIPIENT_ID = ?", new String[] { String.valueOf(contactID) }, null, null, null);
			
			while(cursor.moveToNext()) {
				ContactPointType contactPointType = ContactPointType.fromName(cursor.getString(cursor.getColumnIndex("TYPE")));
				ContactPoint item = null;
				
				if (contactPointType == ContactPointType.EMAIL) {
					item = new EmailContactPoint();
					((EmailContactPoint)item).address = Crypto.decrypt(databaseHandler.path, cursor.getString(cursor.getColumnIndex("ADDRESS")));
					Crypto.decrypt(databaseHandler.path, cursor.getString(cursor.getColumnIndex("ADDRESS")));
					cursor.getString(cursor.getColumnIndex("ADDRESS"));
				}
				if (contactPointType == ContactPointType.BLACKBERRY) {
					item = new PinContactPoint();
					((PinContactPoint)item).pin = Crypto.decrypt(databaseHandler.path, cursor.getString(cursor.getColumnIndex("PIN")));
				}
				if (contactPointType == ContactPointType.TEXT_MESSAGE) {
					item = new TextMessageContactPoint();
					((TextMessageContactPoint)item).carrier = cursor.getString(cursor.getColumnIndex("CARRIER"));
					((TextMessageContactPoint)item).prefix = cursor.getString(cursor.getColumnIndex("COUNTRY_CODE"));
					((TextMessageContactPoint)item).number = Crypto.decrypt(databaseHandler.path, cursor.getString(cursor.getColumnIndex("NUMBER")));
				}
				if (contactPointType == ContactPointType.VOICE) {
					item = new VoiceContactPoint();
					((VoiceContactPoint)item).number = Crypto.decrypt(databaseHandler.path, cursor.getString(cursor.getColumnIndex("NUMBER")));
					((VoiceContactPoint)item).cascadeOrder = cursor.getInt(cursor.getColumnIndex("CASCADE_ORDER"));
					((VoiceContactPoint)item).countryId = cursor.getInt(cursor.getColumnIndex("COUNTRY_ID"));
					((VoiceContactPoint)item).prefix = cursor.getString(cursor.getColumnIndex("COUNTRY_CODE"));
				}

				// Rows whose TYPE maps to none of the four handled types are dropped rather than
				// returned as a bare ContactPoint.
				if (item == null) continue;

				item.id = cursor.getInt(cursor.getColumnIndex("ID"));
				item.label = cursor.getString(cursor.getColumnIndex("LABEL"));
				items.addElement(item);
			}

			Trace.exit(ContactStore.class.getName(), "getContactPoints");
			BackgroundTask.waitForIdle();
		} catch (Exception exception) { } finally {
			if (database != null && database.isOpen()) database.close();
			if (cursor != null) cursor.close();
		}

		return items;
	}
}
