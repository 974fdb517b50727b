package app.device;

import java.util.Hashtable;

/**
 * Device type to send for a device label chosen on the Specify Devices screen. A label without
 * an entry is sent with the type of the list it was chosen from: Text for text labels, Voice for
 * voice labels.
 */
public final class DeviceTypes {
  public static final Hashtable<String, String> labelToType = new Hashtable<String, String>();

  private DeviceTypes() {
  }
}
