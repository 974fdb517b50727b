/*
 * Log factory keyed by an int: kind 0 creates a ZeroKindLog, and any other value creates an
 * OtherKindLog, new on each call.
 */
package app.log;

public final class TypedLogFactory extends LogFactory {
    public final int kind;

    public TypedLogFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final model.Log createLog() {
        switch (this.kind) {
            case 0:
                return new model.ZeroKindLog();
            default:
                return new model.OtherKindLog();
        }
    }
}
