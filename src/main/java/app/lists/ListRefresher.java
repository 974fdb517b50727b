package app.lists;

/**
 * A list that reloads its items from a position on.
 */
public interface ListRefresher {

    void refresh(int position);
}
