/*
 * Copies a class-path resource or URL to a file in the system temp directory and returns that
 * file's path. An existing copy is reused when it is not older than the source. The name-based
 * overloads resolve the resource relative to this class and fail with FileNotFoundException when
 * it is missing. The URL overload without a prefix uses the user name plus an underscore, so
 * different users get distinct files.
 */
package gov.velvetro.controls.kerberos.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.logging.Logger;

public class TempFile {
	private static final int BUFFER_SIZE = 1024;
	private static final Logger log = Logger.getLogger(TempFile.class.getName());

	public static String create(String name) throws IOException {
		URL url = TempFile.class.getResource(name);
		if (url == null) {
			throw new FileNotFoundException("File not found: " + name);
		}
		return create(url);
	}

	public static String create(String name, String prefix) throws IOException {
		URL url = TempFile.class.getResource(name);
		if (url == null) {
			throw new FileNotFoundException("File not found: " + name);
		}
		return create(url, prefix);
	}

	public static String create(URL url) throws IOException {
		return create(url, System.getProperty("user.name") + "_");
	}

	public static String create(URL url, String prefix) throws IOException {
		if (url == null) {
			throw new NullPointerException();
		}
		URLConnection conn = url.openConnection();
		long srcLastModified = conn.getLastModified();
		String fileName = getSimpleName(url);
		File file = new File(System.getProperty("java.io.tmpdir"), prefix + fileName);
		long dstLastModified = file.lastModified();
		// Zero means the source time is unknown (URLConnection) or the file is absent (File), and
		// either case forces a fresh copy.
		if (srcLastModified != 0 && dstLastModified != 0 && dstLastModified >= srcLastModified) {
			log.fine("Local " + file + " is already up to date");
			return file.getPath();
		}
		log.fine("Creating local " + file);
		InputStream is = conn.getInputStream();
		// Both streams are closed in finally blocks, output before input, even if copying fails;
		// the path is returned only after the copy completes.
		try {
			OutputStream os = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[BUFFER_SIZE];
				int n;
				while ((n = is.read(buffer)) != -1) {
					os.write(buffer, 0, n);
				}
				return file.getPath();
			}
			finally {
				os.close();
			}
		}
		finally {
			is.close();
		}
	}

	private static String getSimpleName(URL url) {
		String name = url.getPath();
		// For "/x/y/z.bin" this gives "z.bin"; with no slash the index is -1 and the whole path is
		// kept.
		int index = name.lastIndexOf('/');
		return name.substring(index + 1);
	}

	/**
	 * Private, so the class serves only as a holder of static methods.
	 */
	private TempFile() {
		// empty
	}
}
