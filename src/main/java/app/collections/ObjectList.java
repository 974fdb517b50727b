package app.collections;

/**
 * Array-backed list: items[0..count) are the elements; modified marks a change since the last reset.
 */
public class ObjectList {

    public Object[] items = new Object[10];
    public int count;
    public boolean modified;

    public int size() {
        return count;
    }

    public Object get(int index) {
        if (index < 0 || index >= count) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + count);
        }
        return items[index];
    }
}
