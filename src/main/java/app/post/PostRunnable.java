package app.post;

import app.crashes.CrashReportSink;
import com.microsoft.appcenter.AppCenter;

/**
 * Work posted for the crash reporting, by kind. Kind 1 (reporter, work, fallback): runs the work
 * while the reporter is started, else the fallback. Kind 3 (holder, record, sink): lets the sink
 * process its pending crash reports.
 */
public final class PostRunnable implements Runnable {

    public final Object owner;
    public final Object item;
    public final Object sink;
    public final int kind;

    public PostRunnable(Object owner, Object item, Object sink, int kind) {
        this.owner = owner;
        this.item = item;
        this.sink = sink;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 1) {
            if (((AppCenter) owner).application != null) {
                ((Runnable) item).run();
            } else if (sink != null) {
                ((ResultCallback) sink).run();
            }
            return;
        }
        CrashReportSink reportSink = (CrashReportSink) sink;
        if (reportSink.hasPendingCrashes()) {
            reportSink.processPending();
        }
    }
}
