package app.crashes;

import android.content.ComponentCallbacks2;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import app.storage.CrashPreferences;

/**
 * Keeps the latest memory pressure level under the App Center crashes memory key in
 * CrashPreferences.preferences.
 */
public final class MemoryTrimCallbacks implements ComponentCallbacks2 {

  public MemoryTrimCallbacks() {
    super();
  }

  @Override
  public final void onTrimMemory(int level) {
    SharedPreferences.Editor sharedPreferencesEditor = CrashPreferences.preferences.edit();
    sharedPreferencesEditor.putInt("com.microsoft.appcenter.crashes.memory", level);
    // apply() writes asynchronously, so the callback does not block on disk.
    sharedPreferencesEditor.apply();
  }

  @Override
  public final void onLowMemory() {
    SharedPreferences.Editor sharedPreferencesEditor = CrashPreferences.preferences.edit();
    // Low memory is stored as the highest trim level.
    sharedPreferencesEditor.putInt("com.microsoft.appcenter.crashes.memory", TRIM_MEMORY_COMPLETE);
    sharedPreferencesEditor.apply();
  }

  @Override
  public final void onConfigurationChanged(Configuration newConfig) {
  }
}
