/*
 * Loads and saves one user's application settings in private SharedPreferences named from the
 * session's binder and client values. Loading fills a SendRecord and its SenderInfo, substituting
 * fixed defaults for missing keys. Saving writes the same keys back.
 */
package app.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import app.log.Trace;

import app.model.SenderInfo;

import app.core.ContextHolder;

import app.data.SendRecord;

import app.model.Session;

import app.sync.ReportUtils;

import app.task.BackgroundTask;

public final class UserSettingsStore {
  public Object context;

  public SendRecord loadUserSettings(final Session session) {
    ContextHolder holder = (ContextHolder) context;
    Trace.enter(ContextHolder.class.getName(), "getApplicationSettings", "userName", (String) session.binder);
    BackgroundTask.log();

    SendRecord settings = new SendRecord();

    // Saving builds this name the same way; changing one formula alone would make load and save
    // use different stores.
    String userStoreName = "swnprefs_" + (String) session.binder + "_" + (String) session.client;
    SharedPreferences preferences = ((Context) holder.context).getSharedPreferences(userStoreName, Context.MODE_PRIVATE);

    // Defaults for an empty store are CACHE_EXPIRATION 300000, LAST_SYNC -1 and SYNC_EXPIRATION 1,
    // with empty sender strings.
    settings.position = preferences.getInt("CACHE_EXPIRATION", 300000);
    settings.timestamp = preferences.getLong("LAST_SYNC", 0 - 1);
    settings.state = preferences.getInt("SYNC_EXPIRATION", 1);

    SenderInfo extraInfo = new SenderInfo();
    extraInfo.name = preferences.getString("SENDER_NAME", "");
    extraInfo.email = preferences.getString("EMAIL_KEY", "");
    extraInfo.phone = preferences.getString("PHONE", "");

    settings.sender = extraInfo;

    ReportUtils.report("getApplicationSettings", ContextHolder.class);
    return settings;
  }

  public void saveUserSettings(final Session session, final SendRecord settings) {
    ContextHolder holder = (ContextHolder) context;
    Trace.enter(ContextHolder.class.getName(), "updateUserSettings", "userName", (String) session.binder);
    BackgroundTask.log();

    String userStoreName = "swnprefs_" + (String) session.binder + "_" + (String) session.client;
    SharedPreferences preferences = ((Context) holder.context).getSharedPreferences(userStoreName, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = preferences.edit();

    editor.putInt("CACHE_EXPIRATION", settings.position);
    editor.putLong("LAST_SYNC", settings.timestamp);
    editor.putInt("SYNC_EXPIRATION", settings.state);

    SenderInfo extraInfo = settings.sender;
    // With no sender, the three sender keys keep whatever values the store already held.
    if (extraInfo != null) {
      editor.putString("SENDER_NAME", extraInfo.name);
      editor.putString("EMAIL_KEY", extraInfo.email);
      editor.putString("PHONE", extraInfo.phone);
    }

    // commit writes synchronously on the calling thread before the trace exit.
    editor.commit();

    Trace.exit(ContextHolder.class.getName(), "updateUserSettings");
    BackgroundTask.log();
  }
}
