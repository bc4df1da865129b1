package gov.velvetro.controls.fe.irm.FastTimePlot;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that shows folders and the files whose name ends with the given suffix
 * (".tab", ".jpg"...), case ignored.
 */
public class TabFileFilter extends FileFilter {

	String suffix;

	public TabFileFilter(String suffix) {
		this.suffix = suffix;
	}

	public boolean accept(File f) {
		if (f.isDirectory())
			return true;
		return f.getName().toLowerCase().endsWith(suffix.toLowerCase());
	}

	public String getDescription() {
		return "*" + suffix;
	}
}
