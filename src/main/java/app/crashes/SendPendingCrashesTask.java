package app.crashes;

import com.microsoft.appcenter.crashes.Crashes;

import app.sync.ActionRunnable;

public final class SendPendingCrashesTask implements Runnable {
  public final Crashes crashes;

  public final boolean sendNow;

  public SendPendingCrashesTask(Crashes crashes, boolean sendNow) {
    super();
    this.crashes = crashes;
    this.sendNow = sendNow;
  }

  @Override
    public final void run() {
        // Nothing is scheduled when crashes.d has no entries.
        if (crashes.d.size() <= 0) {
          return;
        }

        // Both branches queue the same ActionRunnable(9, ...) while holding the Crashes
        // monitor. sendNow only skips the crashes.k.getClass() call. The nested lock on the same
        // object is allowed because Java monitors are reentrant.
        if (sendNow) {
          final Crashes crashes = this.crashes;
          synchronized (crashes) {
            final Runnable deliverAllPendingCrashesTask = new ActionRunnable(9, crashes);
            synchronized (crashes) {
              crashes.e(deliverAllPendingCrashesTask, null, null);
            }
          }
          return;
        }

        crashes.k.getClass();

      final Crashes locked = this.crashes;
      synchronized (locked) {
        final Runnable send = new ActionRunnable(9, locked);
        synchronized (locked) {
          locked.e(send, null, null);
        }
      }
    }
}
