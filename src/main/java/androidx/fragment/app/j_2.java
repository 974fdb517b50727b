package androidx.fragment.app;

import java.util.ArrayList;

/**
 * A fragment host; e is its fragment manager.
 */
public class j_2 {

    public final Manager e = new Manager();

    /**
     * Keeps fragment work queued until P() runs it.
     */
    public static class Manager {

        public final ArrayList<Runnable> pending = new ArrayList<>();

        /**
         * Runs the queued work in order; true when there was any.
         */
        public boolean P() {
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
