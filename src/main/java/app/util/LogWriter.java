/*
 * A Writer that collects written characters into a reusable line buffer; each newline, flush or
 * close empties it, and the newline itself is never stored.
 */
package app.util;

import java.io.Writer;

public final class LogWriter extends Writer {

	public final StringBuilder buffer = new StringBuilder(128);

	public final void flushLine() {
		final StringBuilder buffer = this.buffer;
		final int length = buffer.length();
		if (length > 0) {
			// the completed line is built and then discarded
			buffer.toString();
			buffer.delete(0, length);
		}
	}

	@Override
	public final void close() {
		flushLine();
	}

	@Override
	public final void flush() {
		flushLine();
	}

	@Override
	public final void write(final char[] cbuf, final int off, final int len) {
		// Only '\n' ends a line, so a '\r' before it stays in the buffer; the characters read are
		// cbuf[off] to cbuf[off + len - 1].
		for (int i = 0; i < len; i++) {
			final char c = cbuf[off + i];
			if (c == '\n') {
				flushLine();
			} else {
				buffer.append(c);
			}
		}
	}

}
