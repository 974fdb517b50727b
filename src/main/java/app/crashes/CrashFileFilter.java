/*
 * Tests each file name against the mode in type: 0 accepts names ending in .dmp, 2 only the exact
 * name deviceInfo, 3 every name, and 1 or any other value names ending in .json.
 */
package app.crashes;

import java.io.File;
import java.io.FilenameFilter;

public final class CrashFileFilter implements FilenameFilter {

  public final int type;

  public CrashFileFilter(int type) {
    this.type = type;
  }

  @Override
  public final boolean accept(File dir, String filename) {
    switch (type) {
      case 0:
        return filename.endsWith(".dmp");
      case 3:
        return true;
      case 2: {
        return filename.equals("deviceInfo");
      }
      case 1:
      default:
        return filename.endsWith(".json");
    }
  }
}
