package app.crashes;

import android.content.ComponentCallbacks2;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import app.storage.Crypto;

/**
 * Keeps the latest memory pressure level under the App Center crashes memory key in
 * Crypto.preferences.
 */
public final class MemoryTrimCallbacks implements ComponentCallbacks2 {

  public MemoryTrimCallbacks() {
    super();
  }

  @Override
  public final void onTrimMemory(int level) {
    SharedPreferences preferences = Crypto.preferences;
    SharedPreferences.Editor sharedPreferencesEditor = preferences.edit();
    sharedPreferencesEditor.putInt("com.microsoft.appcenter.crashes.memory", level);
    // apply() writes asynchronously, so the callback does not block on disk.
    sharedPreferencesEditor.apply();
  }

  @Override
  public final void onLowMemory() {
    SharedPreferences preferences = Crypto.preferences;
    SharedPreferences.Editor sharedPreferencesEditor = preferences.edit();
    // 80 equals ComponentCallbacks2.TRIM_MEMORY_COMPLETE, so low memory is stored as the highest
    // trim level.
    sharedPreferencesEditor.putInt("com.microsoft.appcenter.crashes.memory", 80);
    sharedPreferencesEditor.apply();
  }

  @Override
  public final void onConfigurationChanged(Configuration newConfig) {
  }
}
