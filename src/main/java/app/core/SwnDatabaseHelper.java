/*
 * Opens a per-session SQLite database under files/swn/databases at schema version 1 and creates
 * four tables: groups, recipients, the group-membership link and contact points. getDatabase keeps
 * one cached helper and replaces it whenever the path it computes differs from the cached helper's
 * name.
 */
package app.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obmerex.mobile.SWNApplication;

import app.common.Crypto;
import app.model.Session;

import java.io.File;

public final class SwnDatabaseHelper extends SQLiteOpenHelper {

	/**
	 * The helper getDatabase returns; it is replaced when a session maps to a different path.
	 */
	public static SwnDatabaseHelper INSTANCE;

	public final String name;
	/**
	 * The name encrypted with the package name as key, or the plain name if encryption throws; the
	 * open helper itself is given the plain name.
	 */
	public final String path;

	public SwnDatabaseHelper(Context context, String name) {
		super(context, name, null, 1);
		this.name = name;
		String name1 = null;
		try {
			name1 = Crypto.encrypt(context.getPackageName(), name);
		} catch (Exception e) {
			name1 = this.name;
		}
		this.path = name1;
	}

	public static SwnDatabaseHelper getDatabase(Session connection, Context context) {
		// The binder and client must both be strings. Example: binder "a>b" and client "c" give
		// files/swn/databases/a_b_c.db, because each '>' becomes '_'.
		String path = new File(new File(SWNApplication.instance.getFilesDir(), "swn"), "databases").getAbsolutePath() + "/" + ((String) connection.binder).replace('>', '_') + "_" + ((String) connection.client) + ".db";
		// The comparison ignores case, so two sessions whose paths differ only in case share one
		// cached helper.
		if (SwnDatabaseHelper.INSTANCE == null || !SwnDatabaseHelper.INSTANCE.name.equalsIgnoreCase(path)) {
			// The framework creates only the last directory of an absolute database path, so
			// files/swn/databases is made here.
			new File(path).getParentFile().mkdirs();
			SwnDatabaseHelper.INSTANCE = new SwnDatabaseHelper(context, path);
		}
		return SwnDatabaseHelper.INSTANCE;
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		// The parent tables are created before the link and contact-point tables that refer to
		// them; onUpgrade relies on this running against an empty schema.
		db.execSQL("CREATE  TABLE GROUPS ( GROUP_ID INTEGER PRIMARY KEY , ID INTEGER, NAME TEXT, DESCRIPTION TEXT, IS_SUCCESSFUL INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE RECIPIENTS (ID INTEGER PRIMARY KEY , FIRST_NAME TEXT , LAST_NAME TEXT );");
		db.execSQL("CREATE TABLE RECIPIENTS_FOR_GROUPS (GROUP_ID INTEGER, RECIPIENT_ID INTEGER, PRIMARY KEY( GROUP_ID, RECIPIENT_ID )FOREIGN KEY(GROUP_ID) REFERENCES GROUPS(ID)FOREIGN KEY(RECIPIENT_ID) REFERENCES RECIPIENTS(ID));");
		db.execSQL("CREATE TABLE CONTACT_POINTS (ID INTEGER , RECIPIENT_ID INTEGER, LABEL TEXT , TYPE TEXT , ADDRESS TEXT , PIN TEXT , NUMBER TEXT , CARRIER TEXT , COUNTRY_CODE TEXT , CASCADE_ORDER INTEGER , COUNTRY_ID INTEGER , PRIMARY KEY( ID, RECIPIENT_ID )FOREIGN KEY(RECIPIENT_ID) REFERENCES RECIPIENTS(ID));");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops all four tables and rebuilds them empty, so the stored groups,
		// recipients and contact points are lost.
		db.execSQL("DROP TABLE IF EXISTS GROUPS");
		db.execSQL("DROP TABLE IF EXISTS RECIPIENTS");
		db.execSQL("DROP TABLE IF EXISTS RECIPIENTS_FOR_GROUPS");
		db.execSQL("DROP TABLE IF EXISTS CONTACT_POINTS");
		onCreate(db);
	}



}
