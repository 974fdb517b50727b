package source;

/**
 * Where a store's entries come from.
 */
public interface DataSource {
}
