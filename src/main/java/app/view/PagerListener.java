package app.view;

/**
 * Marks the listener a title strip registers with its pager.
 */
public interface PagerListener {
}
