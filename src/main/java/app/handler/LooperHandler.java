/*
 * Both constructors only forward to Handler; the two-argument form adds a Callback that is
 * consulted before handleMessage.
 */
package app.handler;

import android.os.Handler;
import android.os.Looper;

/**
 * Handler bound to a given Looper.
 */
public class LooperHandler extends Handler {
  
  public LooperHandler(Looper looper) {
    super(looper);
  }
  
  public LooperHandler(Looper looper, Handler.Callback callback) {
    super(looper, callback);
  }
}
