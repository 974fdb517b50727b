/*
 * Empties the wrapped object list for reuse, nulling each used slot so the list drops its
 * references.
 */
package app.buffer;

import app.collections.ObjectList;

public class ResettableBuffer {

  public final ObjectList buffer = new ObjectList();

  public final void clear() {
    int count = buffer.count;
    Object[] items = buffer.items;
    for (int i = 0; i < count; i++) {
      items[i] = null;
    }
    buffer.count = 0;
    buffer.modified = false;
  }
}
