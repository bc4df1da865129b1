/*
 * Copies each file entry of a zip resource into the system temp directory; a null URL only logs a
 * warning, and an I/O error is logged rather than thrown.
 */
package gov.velvetro.controls.applications.Linac.Probe750.emittanceProbe750.analysis;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks the bundled PARMILA zip into java.io.tmpdir, where the GUI runs PARMILA.EXE from.
 */
public class GetZippedParmila {

	public static void saveBinary(URL zip) {
		if (zip == null) {
			Logger.getLogger(GetZippedParmila.class.getName()).warning("The PARMILA zip is not bundled; PARMILA must be in " + System.getProperty("java.io.tmpdir"));
			return;
		}
		File dir = new File(System.getProperty("java.io.tmpdir"));
		try {
			ZipInputStream in = new ZipInputStream(zip.openStream());
			try {
				byte[] buf = new byte[8192];
				for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
					// Only the last path component is kept, so entries "a/x" and "b/x" both write
					// the same file, the later one overwriting the earlier.
					File f = new File(dir, new File(e.getName()).getName());
					if (e.isDirectory()) continue;
					OutputStream out = new FileOutputStream(f);
					try {
						// Reading stops at the end of the current entry; getNextEntry then
						// advances.
						for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
					} finally {
						out.close();
					}
				}
			} finally {
				in.close();
			}
		} catch (IOException ex) {
			// One failure ends the whole extraction, and files already written stay in place.
			Logger.getLogger(GetZippedParmila.class.getName()).log(Level.SEVERE, null, ex);
		}
	}
}
