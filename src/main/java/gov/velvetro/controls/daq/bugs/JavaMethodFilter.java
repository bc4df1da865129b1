/*
 * A file-chooser filter that lists directories and files with a given extension whose class, found
 * from the file path, declares a given method.
 */
package gov.velvetro.controls.daq.bugs;

import gov.velvetro.controls.daq.tools.ObjectBuilder.ClassChooser;

import java.io.File;

import javax.swing.filechooser.FileFilter;

class JavaMethodFilter extends FileFilter {
	final String ext;
	final String method;
	final Class<?>[] parameterTypes;
	
	JavaMethodFilter(final String ext, final String method, Class<?> ... parameterTypes) {
		this.ext=ext;
		this.method=method;
		this.parameterTypes=parameterTypes;
	}
	
	public boolean accept(File f) {
		if (f.isDirectory()) {
			return true;
		} else {
			return f.getName().toLowerCase().endsWith(ext) && hasMethod(f, method, parameterTypes);
		}
	}

	@Override
	public String getDescription() {
		return "*."+ext;
	}
	
	/**
	 * Loads the class named by the file path and looks for a method declared in that class with
	 * these parameter types; inherited methods do not count, and any Throwable gives false.
	 */
	static boolean hasMethod(File f, String method, Class<?> ... parameterTypes) {
		try {
			Class.forName(ClassChooser.convertFileToClassName(f.getAbsoluteFile().toString())).getDeclaredMethod(method, parameterTypes);
			return true;
		} catch (final Throwable t) {
			return false;
		}
	}
}
