/*
 * Holds a ReportData and an ImsConnection together in final fields set once by the constructor.
 */
package app.crashes;

import app.frames.ReportData;
import app.messaging.ImsConnection;

public final class ReportPair {
    public final ReportData report;
    public final ImsConnection metadata;
    public ReportPair(ReportData report, ImsConnection metadata) {
        super();
        this.report = report;
        this.metadata = metadata;
    }
}
