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
        // Nothing is scheduled when crashes.pendingReports has no entries.
        if (crashes.pendingReports.size() <= 0) {
          return;
        }

        // Both branches queue the same ActionRunnable(9, ...) while holding the Crashes
        // monitor. sendNow only skips the crashes.context.getClass() call.
        if (sendNow) {
          synchronized (crashes) {
            crashes.post(new ActionRunnable(9, crashes), null, null);
          }
          return;
        }

        crashes.context.getClass();

      synchronized (crashes) {
        crashes.post(new ActionRunnable(9, crashes), null, null);
      }
    }
}
