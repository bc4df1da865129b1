/*
 * Prints optional debug traces, switched on and off through the static classBugs flag. A caller
 * that wants its arguments shown fills the static arguments array and then calls printTrace.
 * printTrace prints the simple class name, the routine and the arguments separated by commas, then
 * the stack frame of the code that called that caller. It clears arguments afterwards, so the
 * array is shared static state that has to be filled again before each traced call.
 */
package gov.velvetro.controls.fe.irm.FastTimePlot;

import java.util.Date;

public class ClassBugs {
	static boolean classBugs = false;
	/**
	 * Read and then reset to null by printTrace, so a trace never shows arguments left over from
	 * an earlier call.
	 */
	public static Object[] arguments;
	static final String SPACES = "     ";

	public static boolean isClassBugs() {
		return classBugs;
	}

	public static void setClassBugs(boolean classBugs) {
		ClassBugs.classBugs = classBugs;
		System.out.println("classBugs = " + classBugs);
	}

	public static void printTrace(Class<?> cls, String routine) {
		String cName = "";
		String aNull = "null";
		String regex = "\\.";

		if (cls != null) {
			// Splitting on a literal dot keeps only the last segment, for example "a.b.ClassBugs"
			// becomes "ClassBugs"; a nested class keeps its "$" part.
			String[] c = cls.getName().split(regex);
			cName = c[c.length - 1];
		}
		String argStrg = new String("");

		if (arguments != null) {
			for (int arg = 0; arg < arguments.length; arg ++) {
				if (arguments[arg] instanceof String) {
					argStrg += ", " + (String)arguments[arg]; 
				}
				else if (arguments[arg] instanceof Integer) {
					Integer argInt = (Integer)arguments[arg];
					argStrg += ", " + argInt.intValue();
				}
				else if (arguments[arg] instanceof Double) {
					Double argDbl = (Double)arguments[arg];
					argStrg += ", " + argDbl.toString();
				}
				else if (arguments[arg] instanceof Date) {
					Date d = (Date)arguments[arg];
					argStrg += ", " + d.toString();
				}
				else if (arguments[arg] instanceof Boolean) {
					Boolean bOol = (Boolean)arguments[arg];
					argStrg += ", " + bOol.toString();
				}
				else if (arguments[arg] == null) {
					argStrg += ", null";
				}
				else if (arguments[arg] instanceof Object) {
					argStrg += ", " + arguments[arg].toString();
				}
			}
			// Each argument was prefixed with ", ", so dropping the first two characters removes
			// the leading separator.
			if (argStrg.startsWith(", ")) {
				argStrg = argStrg.substring(2);
			}
		}
		System.out.println(cName + "." + routine + "(" + argStrg + ") Called by:");
		// Element 0 of this trace is printTrace itself and element 1 is the traced method, so
		// element 2 is the code that called the traced method.
		RuntimeException re = new RuntimeException(routine);
		StackTraceElement[] stackElements = re.getStackTrace();

		System.out.println(SPACES + stackElements[2]);		// Method that called
		arguments = null;
	}
}
