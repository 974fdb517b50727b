/*
 * An ObjectPool with room for twelve items whose acquire and release each run while holding one
 * shared lock object, so concurrent callers take turns.
 */
package app.util;

public final class SynchronizedObjectPool extends ObjectPool {

	public final Object lock;

	public SynchronizedObjectPool() {
		super(12);
		lock = new Object();
	}

	@Override
	public final Object acquire() {
		synchronized (lock) {
			return super.acquire();
		}
	}

	@Override
	public final boolean release(final Object item) {
		synchronized (lock) {
			return super.release(item);
		}
	}

}
