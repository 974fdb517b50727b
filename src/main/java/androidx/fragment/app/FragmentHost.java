package androidx.fragment.app;

import java.util.ArrayList;

/**
 * A fragment host and its fragment manager.
 */
public class FragmentHost {

    public final FragmentManager fragmentManager = new FragmentManager();

    /**
     * Keeps fragment work queued until execPendingActions() runs it.
     */
    public static class FragmentManager {

        public final ArrayList<Runnable> pending = new ArrayList<>();

        /**
         * Runs the queued work in order; true when there was any.
         */
        public boolean execPendingActions() {
            if (pending.isEmpty()) {
                return false;
            }
            ArrayList<Runnable> work = new ArrayList<>(pending);
            pending.clear();
            for (Runnable r : work) {
                r.run();
            }
            return true;
        }
    }
}
