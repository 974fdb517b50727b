/*
 * Accepts only paths that exist as regular files, rejecting directories.
 */
package app.files;

import java.io.File;
import java.io.FileFilter;

public final class FileOnlyFilter implements FileFilter {
	@Override
	public final boolean accept(File file) {
		return file.isFile();
	}
}
