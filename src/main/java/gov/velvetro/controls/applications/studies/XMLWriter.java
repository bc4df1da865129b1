package gov.velvetro.controls.applications.studies;

import java.io.FileOutputStream;

/**
 * A part of a study that writes itself as an XML element to the study file.
 */
public interface XMLWriter {
	/**
	 * @return true if write successful, false if not
	 */
	boolean writeXML(FileOutputStream output);
}
