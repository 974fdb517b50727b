/*
 * Mutable holder that pairs a count with a float weight and has no behaviour.
 */
package app.view;

public final class SizeSpec {
    public int count;
    public float weight;
}
