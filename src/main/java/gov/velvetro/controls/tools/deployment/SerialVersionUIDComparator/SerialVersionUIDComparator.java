/*
 * Compares the serialVersionUID of named classes as loaded from two or more classpaths, and prints
 * each class whose value differs or which is serializable under one classpath but not the next.
 * The constructor turns the arguments into one class loader per classpath and a source of class
 * names: a classes file, the entries of an upper-case classpath option, or standard input. execute
 * then passes every name from that source to the visitor, which loads the class through each
 * loader in order without initializing it and compares neighbouring loaders. Usage errors print
 * the usage text and exit with the code of their cause.
 */
package gov.velvetro.controls.tools.deployment.SerialVersionUIDComparator;

import gov.velvetro.controls.tools.io.NullOutputStream;
import gov.velvetro.controls.tools.java.ClassLoaders.ClasspathClassLoader;
import gov.velvetro.controls.tools.java.ClassnameIterator.ClassesfileClassnameIterator;
import gov.velvetro.controls.tools.java.ClassnameIterator.ClassnameIterator;
import gov.velvetro.controls.tools.java.ClassnameIterator.ClassnameVisitor;
import gov.velvetro.controls.tools.java.ClassnameIterator.ClasspathClassnameIterator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.ObjectStreamClass;
import java.io.PrintStream;
import java.net.URLClassLoader;
import java.util.Vector;

public class SerialVersionUIDComparator {

	/**
	 * Holds the loaders in command-line order; visit compares loader 0 with 1, then 1 with 2, and
	 * so on, stopping at the first pair that disagrees.
	 */
	private static class SerialVersionUIDCompareClassnameVisitor implements ClassnameVisitor {

		private URLClassLoader[] classLoaders = null;

		public SerialVersionUIDCompareClassnameVisitor(URLClassLoader[] classLoaders) {
			this.classLoaders = classLoaders;
		}

		public void visit(String classname) {
			if (classname == null)
				return;
			PrintStream out = System.out;
			PrintStream err = System.err;
			try {
				// Output is silenced while classes are looked up, so nothing printed during
				// loading mixes with the report; the saved streams are restored before reporting
				// and again in finally.
				System.setOut(nullStream);
				System.setErr(nullStream);
				Class cls;
				// Two slots alternate by i % 2 and hold the previous and the current loader's
				// descriptor: with three loaders, i = 1 fills slot 1, which is compared with
				// loader 0 in slot 0, and i = 2 overwrites slot 0 with loader 2, which is compared
				// with loader 1 in slot 1.
				ObjectStreamClass[] osc = new ObjectStreamClass[2];
				osc[0] = ObjectStreamClass.lookup(Class.forName(classname, false, classLoaders[0]));
				for (int i = 1; i < classLoaders.length; i++) {
					cls = Class.forName(classname, false, classLoaders[i]);
					osc[i % 2] = ObjectStreamClass.lookup(cls);
					// lookup gives null for a class that is not serializable, so when neither side
					// is serializable there is nothing to compare and the next pair is tried.
					if ((osc[0] != null) || (osc[1] != null)) {
						// Both values are read only when both sides are serializable. Otherwise
						// they stay 0, and the null side is printed as not serializable.
						long[] svuid = {0,0};
						if ((osc[0] != null) && (osc[1] != null))
							svuid[0] = osc[0].getSerialVersionUID();
						if ((osc[0] != null) && (osc[1] != null))
							svuid[1] = osc[1].getSerialVersionUID();
						if ((osc[0] == null) || (osc[1] == null) || (svuid[0] != svuid[1])) {
							System.setOut(out);
							System.setErr(err);
							System.out.println(
								classname
									+ " (svuid["
									+ (i - 1)
									+ "]="
									+ ((osc[(i - 1) % 2] != null)
										? new Long(svuid[(i - 1) % 2]).toString()
										: "not serializable")
									+ ",svuid["
									+ i
									+ "]="
									+ ((osc[i % 2] != null) ? new Long(svuid[i % 2]).toString() : "not serializable")
									+ ")");
							System.setOut(nullStream);
							System.setErr(nullStream);
							// Only the first differing pair is reported for each class.
							break;
						}
					}
				}
			} catch (java.lang.Throwable e) {
				// If a class is missing from a loader, or anything else fails, the comparison for
				// that class ends and the name and throwable go to standard error.
				System.setOut(out);
				System.setErr(err);
				System.err.println("Throwable while processing: " + classname);
				System.err.println(e);
			} finally {
				System.setOut(out);
				System.setErr(err);
			}
		}

	}

	private static final class UsageException extends Exception {
		public static final class Cause {
			/**
			 * This counter is shared by all causes and numbers them in creation order. The
			 * constructor creates its six causes first, so their exit codes run from 1
			 * (OPTION_REQUIRES_ARGUMENT) to 6 (OPTIONS_MUTUALLY_EXCLUSIVE).
			 */
			private static int lastCode = 0;
			private final String text;
			private final int code;
			public Cause(String text) {
				this.text = text;
				this.code = ++lastCode;
			}
			public String toString() {
				return text + "(" + code + ")";
			}
			public void exit() {
				System.exit(code);
			}
		}
		private static String usage = "";
		public static void setUsage(String usage) {
			UsageException.usage = usage;
		}
		private final Cause cause;
		private final String text;
		public UsageException(Cause cause, String text) {
			this.cause = cause;
			this.text = text;
		}
		/**
		 * Prints the shared usage text, then the cause with its code and the offending option, and
		 * exits the JVM with the cause's code.
		 */
		public void explainAndExit() {
			System.err.println("Usage:");
			System.err.println(usage);
			System.err.println("In particular:");
			System.err.println(cause + "(" + text + ")");
			cause.exit();
		}
	}

	private static final PrintStream nullStream =
		new PrintStream(new NullOutputStream());

	private ClassnameIterator classnameIterator = null;
	private ClassnameVisitor classnameVisitor = null;

	private SerialVersionUIDComparator(String[] args) {

		UsageException.setUsage(
			"<jvm this class> -classpath <a classpath> -classpath <a classpath> [-classesfile <classesfile>]\n"
				+ "If a classesfile is not specified the classes classnames will be read from standard input(stdin).\n"
				+ "Two or more classpaths may be specified.\n"
				+ "Use -envclasspath without argument to take CLASSPATH from the environment.  This option may only be used once.");

		UsageException.Cause CAUSE_OPTION_REQUIRES_ARGUMENT = new UsageException.Cause("OPTION_REQUIRES_ARGUMENT");
		UsageException.Cause CAUSE_OPTION_ALLOWED_ONLY_ONCE = new UsageException.Cause("OPTION_ALLOWED_ONLY_ONCE");
		UsageException.Cause CAUSE_OPTION_UNSUPPORTED = new UsageException.Cause("OPTION_UNSUPPORTED");
		UsageException.Cause CAUSE_OPTION_UNRECOGNIZED = new UsageException.Cause("OPTION_UNRECOGNIZED");
		UsageException.Cause CAUSE_OPTION_MISSING = new UsageException.Cause("OPTION_MISSING");
		UsageException.Cause CAUSE_OPTIONS_MUTUALLY_EXCLUSIVE = new UsageException.Cause("OPTIONS_MUTUALLY_EXCLUSIVE");

		try {

			BufferedReader classesfileReader = null;
			String[] classpathAsEntries = null;
			String classpath = null;
			boolean envClasspathOptionSeen = false;

			Vector classLoaders = new Vector();
			for (int i = 0; i < args.length; i++) {
				// Each -classpath or -CLASSPATH adds a loader whose parent is the platform loader
				// rather than the application loader; -CLASSPATH also takes class names from that
				// classpath's entries.
				if (args[i].equals("-classpath") || args[i].equals("-CLASSPATH")) {
					// ++i moves onto the option's argument; if none is left, args[i - 1] names the
					// option in the error.
					if (++i >= args.length)
						throw new UsageException(CAUSE_OPTION_REQUIRES_ARGUMENT, args[i - 1]);
					classpath = args[i];
					classLoaders.add(new ClasspathClassLoader(classpath, ClassLoader.getPlatformClassLoader()));

					if (args[i - 1].equals("-CLASSPATH")) {
						if ((classesfileReader != null) || (classpathAsEntries != null))
							throw new UsageException(
								CAUSE_OPTIONS_MUTUALLY_EXCLUSIVE,
								"-CLASSPATH/-classesfile/-ENVCLASSPATH");
						classpathAsEntries = classpath.split(File.pathSeparator);
					}
				} else if (args[i].equals("-classesfile")) {
					// Fails with a missing argument if nothing follows the option; otherwise it
					// fails if -classesfile, -CLASSPATH or -ENVCLASSPATH has already chosen the
					// name source.
					if (++i >= args.length || ((classesfileReader != null) || (classpathAsEntries != null)))
						if (i >= args.length)
							throw new UsageException(CAUSE_OPTION_REQUIRES_ARGUMENT, args[i - 1]);
						else
							throw new UsageException(
								CAUSE_OPTIONS_MUTUALLY_EXCLUSIVE,
								"-classesfile/-CLASSPATH/-ENVCLASSPATH");
					classesfileReader = new BufferedReader(new FileReader(args[i]));
				} else if (args[i].equals("-envclasspath") || args[i].equals("-ENVCLASSPATH")) {
					// Reads the java.class.path system property, which is the classpath this JVM
					// runs with; a second use is rejected only after the property is read.
					classpath = System.getProperty("java.class.path");
					if (envClasspathOptionSeen) {
						throw new UsageException(CAUSE_OPTION_ALLOWED_ONLY_ONCE, args[i]);
					}
					classLoaders.add(new ClasspathClassLoader(classpath, ClassLoader.getPlatformClassLoader()));
					envClasspathOptionSeen = true;
					if (args[i].equals("-ENVCLASSPATH")) {
						if ((classesfileReader != null) || (classpathAsEntries != null))
							throw new UsageException(
								CAUSE_OPTIONS_MUTUALLY_EXCLUSIVE,
								"-ENVCLASSPATH/-CLASSPATH/-classesfile");
						classpathAsEntries = classpath.split(File.pathSeparator);
					}
				} else {
					throw new UsageException(CAUSE_OPTION_UNRECOGNIZED, args[i]);
				}
			}

			// At least two loaders are needed to form a pair.
			if (classLoaders.size() < 2) {
				throw new UsageException(CAUSE_OPTION_MISSING, "-classpath/-envclasspath");
			}
			// toArray throws ArrayStoreException unless every ClasspathClassLoader is a
			// URLClassLoader.
			URLClassLoader[] classloaders =
				(URLClassLoader[]) classLoaders.toArray(new URLClassLoader[classLoaders.size()]);

			// With neither a classes file nor an upper-case classpath option, class names are read
			// from standard input.
			if ((classesfileReader == null) && (classpathAsEntries == null))
				classesfileReader = new BufferedReader(new InputStreamReader(System.in));

			if (classesfileReader != null)
				classnameIterator = new ClassesfileClassnameIterator(classesfileReader);
			else
				classnameIterator = new ClasspathClassnameIterator(classpathAsEntries);
			classnameVisitor = new SerialVersionUIDCompareClassnameVisitor(classloaders);

		} catch (UsageException e) {
			e.explainAndExit();
		} catch (java.lang.Throwable e) {
			// Other failures, such as an unreadable classes file, exit with 1, which is also the
			// first cause's code.
			System.out.println("Throwable caught during initialization: " + e);
			e.printStackTrace();
			System.exit(1);
		}
	}

	private void execute() {
		try {
			classnameIterator.iterate(classnameVisitor);
		} catch (java.lang.Throwable e) {
			System.out.println("Throwable caught during iteration: " + e);
			e.printStackTrace();
			System.exit(1);
		}
	}

	public static void main(String[] args) {
		new SerialVersionUIDComparator(args).execute();
		// Reached only when nothing exited earlier; failures inside the visitor for single classes
		// do not change the exit status.
		System.exit(0);
	}

}
