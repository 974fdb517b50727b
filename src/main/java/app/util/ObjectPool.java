/*
 * Fixed-capacity stack of reusable objects with no locking: acquire pops the most recently
 * released item, or returns null when the pool is empty, and release pushes an item unless the
 * pool is full.
 */
package app.util;

public class ObjectPool {

	public final Object[] items;
	public int size;

	public ObjectPool(final int limit) {
		if (limit <= 0) {
			throw new IllegalArgumentException("The max pool size must be > 0");
		}
		items = new Object[limit];
	}

	public Object acquire() {
		int index = size;
		if (index > 0) {
			final Object[] items = this.items;
			index--;
			Object item = items[index];
			// The freed slot is cleared so the pool no longer refers to the item it hands out.
			items[index] = null;
			size = index;
			return item;
		}
		return null;
	}

	/**
	 * Scans the stored items and throws if this same instance is already pooled. When every slot
	 * is taken it returns false and does not keep the item; for example, a pool with limit 2 that
	 * holds two items rejects a third.
	 */
	public boolean release(final Object item) {
		final Object[] items = this.items;
		final int count = size;
		for (int i = 0; i < count; i++) {
			if (items[i] == item) {
				throw new IllegalStateException("Already in the pool!");
			}
		}
		if (count < items.length) {
			items[count] = item;
			size = count + 1;
			return true;
		}
		return false;
	}

}
