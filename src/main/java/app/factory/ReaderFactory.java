/*
 * Three shared instances, selected by kind, create a frame source through createLog. FIRST gets a
 * FirstFrameReader, SECOND a SecondFrameReader, and THIRD, like any other value, a ReportData.
 */
package app.factory;

import app.format.FrameSource;
import app.frames.FirstFrameReader;
import app.frames.ReportData;
import app.frames.SecondFrameReader;
import app.log.LogFactory;

public final class ReaderFactory
extends LogFactory {
    public static final ReaderFactory FIRST = new ReaderFactory(0);
    public static final ReaderFactory SECOND = new ReaderFactory(1);
    public static final ReaderFactory THIRD = new ReaderFactory(2);
    public final int kind;

    public ReaderFactory(int n) {
        this.kind = n;
    }

    @Override
    public final FrameSource createLog() {
        switch (this.kind) {
            default: {
                return new ReportData();
            }
            case 0: {
                return new FirstFrameReader();
            }
            // Kind 1 falls through to the return after the switch, giving a SecondFrameReader.
            case 1: 
        }
        return new SecondFrameReader();
    }
}
