/*
 * Holds two objects compared by value, and either one may be null.
 */
package app.util;

import java.util.Objects;

public final class Pair {

	public final Object first;
	public final Object second;

	public Pair(final Object first, final Object second) {
		this.first = first;
		this.second = second;
	}

	@Override
	public final boolean equals(final Object o) {
		if (!(o instanceof Pair)) {
			return false;
		}
		final Pair p = (Pair) o;
		return Objects.equals(p.first, first) && Objects.equals(p.second, second);
	}

	@Override
	public final int hashCode() {
		// XOR makes Pair(a, b) and Pair(b, a) hash alike and gives any Pair(x, x) a hash of 0;
		// equals still tells the first two apart by position.
		return (first == null ? 0 : first.hashCode()) ^ (second == null ? 0 : second.hashCode());
	}

	@Override
	public final String toString() {
		return "Pair{" + first + " " + second + "}";
	}

}
