/*
 * Interface with a pending-crash check and a call that processes pending crashes.
 */
package app.crashes;

public interface CrashReportSink {

    boolean hasPendingCrashes();

    void processPending();
}
