/*
 * Stand-in for sun.tools.java.Environment, an internal class of the old JDK compiler tools
 * (removed from the JDK, served by no registry): finds class files by class name, on the paths
 * given to setPath or, before that, on the class path of this program (and the JDK's classes).
 */
package sun.tools.java;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

public class Environment {
	private final List<File> path = new ArrayList<>();

	/** The class paths to search, in order; null ones are left out. */
	public void setPath(String classPath, String morePath, String lastPath) {
		path.clear();
		for (String p : new String[] { classPath, morePath, lastPath })
			if (p != null)
				for (String entry : p.split(File.pathSeparator))
					if (!entry.isEmpty())
						path.add(new File(entry));
	}

	/** The name with trailing dots turned into '$' as far as needed to name an existing (nested) class. */
	public Identifier resolvePackageQualifiedName(Identifier name) {
		String s = name.toString();
		for (String candidate = s; ; ) {
			if (classExists(Identifier.lookup(candidate)))
				return Identifier.lookup(candidate);
			int dot = candidate.lastIndexOf('.');
			if (dot < 0)
				return name;
			candidate = candidate.substring(0, dot) + '$' + candidate.substring(dot + 1);
		}
	}

	public boolean classExists(Identifier name) {
		try (InputStream in = open(name)) {
			return in != null;
		} catch (IOException e) {
			return false;
		}
	}

	public ClassDefinition getClassDefinition(Identifier name) throws ClassNotFound {
		try (InputStream in = open(name)) {
			if (in == null)
				throw new ClassNotFound(name);
			return BinaryClass.read(name, in);
		} catch (IOException e) {
			throw new ClassNotFound(name);
		}
	}

	private InputStream open(Identifier name) throws IOException {
		String file = name.toString().replace('.', '/') + ".class";
		if (path.isEmpty())
			return ClassLoader.getSystemResourceAsStream(file);
		for (File entry : path) {
			if (entry.isDirectory()) {
				File f = new File(entry, file);
				if (f.isFile())
					return new FileInputStream(f);
			} else if (entry.isFile()) {
				ZipFile zip = new ZipFile(entry);
				if (zip.getEntry(file) != null)
					return new java.io.FilterInputStream(zip.getInputStream(zip.getEntry(file))) {
						@Override
						public void close() throws IOException {
							super.close();
							zip.close();
						}
					};
				zip.close();
			}
		}
		return null;
	}
}
