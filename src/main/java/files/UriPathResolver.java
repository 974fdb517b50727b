/*
 * Maps a content URI to a file below a named root directory. The first path segment of the URI
 * names the root in roots, and the rest becomes a path relative to that root. The result is made
 * canonical and rejected if it lands outside the root.
 */
package files;

import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public final class UriPathResolver {
	/**
	 * Keys are decoded tag strings and values are File roots; entries must be added before
	 * resolveFile is called.
	 */
	public final HashMap roots = new HashMap();

	public final File resolveFile(Uri uri) {
		final String encodedPath = uri.getEncodedPath();

		// Searching from index 1 skips the leading slash. For example, "/docs/a%20b.txt" gives the
		// tag "docs" and the path "a b.txt". A path with no second slash makes indexOf return -1,
		// and the substring call then throws.
		final int splitIndex = encodedPath.indexOf('/', 1);
		final String tag = Uri.decode(encodedPath.substring(1, splitIndex));
		final String path = Uri.decode(encodedPath.substring(splitIndex + 1));

		File base = (File) this.roots.get(tag);
		if (base == null) {
			throw new IllegalArgumentException(
					"Unable to find configured root for " + uri);
		}

		File file = new File(base, path);
		try {
			// Canonicalizing resolves "..", "." and symbolic links, so the containment check below
			// compares the real location rather than the path as written.
			file = file.getCanonicalFile();
		} catch (IOException e) {
			throw new IllegalArgumentException(
					"Failed to resolve canonical path for " + file);
		}

		// The file must be the root itself or lie below it, not merely share its name as a prefix
		final String basePath = base.getPath();
		final String filePath = file.getPath();
		if (!filePath.equals(basePath) && !filePath.startsWith(
				basePath.endsWith(File.separator) ? basePath : basePath + File.separator)) {
			throw new SecurityException(
					"Resolved path jumped beyond configured root");
		}

		return file;
	}
}
