/*
 * Two shared instances, selected by kind, supply the list and serializer for a log. getBatch
 * returns an empty ArrayList presized to n whatever the kind. getSerializer chooses between a
 * StackFrame and a FrameBundle.
 */
package app.factory;

import app.format.FrameBuilder;
import app.frames.StackFrame;
import app.frames.FrameBundle;
import app.log.LogProvider;

import java.util.ArrayList;

public final class ListFactory
implements LogProvider {
    public static final ListFactory STACK_FRAMES = new ListFactory(0);
    public static final ListFactory FRAME_BUNDLES = new ListFactory(1);
    /**
     * Only 0 and 1 are used by the shared instances, but the public constructor accepts any value.
     */
    public final int kind;

    public ListFactory(int n) {
        this.kind = n;
    }

    @Override
    public final ArrayList getBatch(int n) {
        // Kind 0 falls out of the switch and every other kind takes the default, but both build
        // the same presized list.
        switch (this.kind) {
            default: {
                return new ArrayList(n);
            }
            case 0: 
        }
        return new ArrayList(n);
    }

    @Override
    public final FrameBuilder getSerializer() {
        // Kind 0 falls through to StackFrame. Every other kind, FRAME_BUNDLES included, gets a
        // FrameBundle.
        switch (this.kind) {
            default: {
                return new FrameBundle();
            }
            case 0: 
        }
        return new StackFrame();
    }
}
