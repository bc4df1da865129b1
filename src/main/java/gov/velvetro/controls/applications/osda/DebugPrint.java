package gov.velvetro.controls.applications.osda;

import java.awt.Color;

/**
 * Prints a string to stdout, if level is <= the present debugging level.
 */
public class DebugPrint
{
	/** Set if the debugging level should never allow data to be printed. */
	public static final int SET_NONE = Integer.MIN_VALUE;
	/** Set if the debugging level should print only crucial messages. */
	public static final int SET_NO_DEBUGGING = 0;
	/** Set if the debugging level should print a minimal number of messages. */
	public static final int SET_MINIMAL = 10;
	/** Set if the debugging level should print a small number of messages. */
	public static final int SET_MODERATE = 20;
	/** Set if the debugging level should print an average number of messages. */
	public static final int SET_AVERAGE = 30;
	/** Set if the debugging level should print a large number of messages. */
	public static final int SET_MUCH = 40;
	/** Set if the debugging level should print a large number of messages. */
	public static final int SET_COPIOUS = 100;
	/** Set if the debugging level should print tons of gibberish. */
	public static final int SET_EVERYTHING = Integer.MAX_VALUE;

	/** Use with a print to ensure that a message ALWAYS prints. */
	public static final int MSG_ALWAYSPRINT = Integer.MIN_VALUE;
	/** Use with a print to declare the message of CRUCIAL importance. */
	public static final int MSG_CRUCIAL = 0;
	/** Use with a print to declare the message of URGENT importance. */
	public static final int MSG_URGENT = 10;
	/** Use with a print to declare the message of IMPORTANT importance. */
	public static final int MSG_IMPORTANT = 20;
	/** Use with a print to declare the message of USEFUL importance. */
	public static final int MSG_USEFUL = 30;
	/** Use with a print to declare the message of questionable usefulness. */
	public static final int MSG_SOMEWHAT_USEFUL = 40;
	/** Use with a print to declare the message as possibly nonsense. */
	public static final int MSG_GIBBERISH = SET_COPIOUS;

	/** DebugLevel is the maximum level of gibberish that will be printed.
	 *  Tags with a higher piority value will not be printed. */
	private static int DebugLevel = SET_NO_DEBUGGING;

	/** This is the main version of the print statement */
	public static void print(int priority, Object o, String msg)
	{
		// o must not be null. The package is stripped, e.g. "java.lang.Double" becomes "Double". A
		// class with no package has lastIndexOf -1, so substring(0) keeps the whole name.
		String theClass = o.getClass().getName();
		int n = theClass.lastIndexOf(".");
		theClass = theClass.substring(n+1); // remove the package name
		print(priority, "From " + theClass + ": " + msg);
	}

	/** Print the passed object */
	public static void print(int priority, Object o)
	{
		String theClass = o.getClass().getName();
		int n = theClass.lastIndexOf(".");
		theClass = theClass.substring(n+1); // remove the package name
		print(priority,"From " + theClass + ": " + o.toString());
	}

	/** Print the passed message */
	public static void print(int priority, String s)
	{
		// No newline is added here; the println variants append it.
		if (shouldPrint(priority))
			System.out.print(s);
	}

	/** This is the main version of the println statement */
	public static void println(int priority, Object o, String msg)
	{
		// The newline is part of the message, so the output is "From X: msg\n".
		print(priority, o, msg + "\n");
	}
	/** Print the passed object */
	public static void println(int priority, String s)
	{
		print(priority, s + "\n");
	}

	/** Sets the level of debugging to be used. */
	public static void setLevel(int newLevel)
	{
		// Global for the whole JVM, and any int is accepted.
		DebugLevel = newLevel;
	}

	/** Returns whether or not data at that priority level should be printed. */
	public static boolean shouldPrint(int priority)
	{
		// Error check to ensure that two illegal flags have not been set.
		if (DebugLevel == MSG_ALWAYSPRINT && priority == SET_NONE)
			throw new ArithmeticException(
					"DebugPrint: A rock against a hard place: " +
					"The DebugLevel is set to never print, but the request " +
					"is to print no matter what!  I give up!");
		// A lower number means more important. At SET_AVERAGE (30), MSG_USEFUL (30) prints but
		// MSG_SOMEWHAT_USEFUL (40) does not. At SET_NONE every other priority is suppressed.
		return DebugLevel != SET_NONE &&
				(priority<=DebugLevel || priority==MSG_ALWAYSPRINT);
	}

	/**
	 * Prints everything up to MSG_GIBBERISH, since both are 100.
	 */
	public static void setOutputCopious()
	{
		DebugLevel = SET_COPIOUS;
	}

	/** This level will print out ALL messages. */
	public static void setOutputEverything()
	{
		DebugLevel = SET_EVERYTHING;
	}
	/** This level will print out nearly all messages. */
	public static void setOutputAlmostEverything()
	{
		DebugLevel = SET_MUCH;
	}
	/** This level will print out a moderate amound of data. */
	public static void setOutputAverage()
	{
		DebugLevel = SET_AVERAGE;
	}
		/** This level will print out a low moderate amound of data. */
	public static void setOutputModerate()
	{
		DebugLevel = SET_MODERATE;
	}
	/** This level will print out a minimal amound of data. */
	public static void setOutputMinimal()
	{
		DebugLevel = SET_MINIMAL;
	}

	/** Will print out only the most pertinent messages. */
	public static void setOutputNotDebugging()
	{
		DebugLevel = SET_NO_DEBUGGING;
	}
	/** This level will print out no messages other than those at MSG_ALWAYSPRINT. */
	public static void setOutputNone()
	{
		DebugLevel = SET_NONE;
	}

	/**
	 * The optional first argument is the level and must parse as an int. Without it the copious
	 * level is used, so every sample message prints.
	 */
	public static final void main(String[] args)
	{
		if (args.length > 0) {
			int level = Integer.parseInt(args[0]);
			setLevel(level);
			System.out.println("Have set level to "+level);
		} else {
			setOutputCopious();
		}
		println(MSG_ALWAYSPRINT, new Double(9), "Test message that should always print");
		println(MSG_CRUCIAL, new Integer(5), "Crucial Test message");
		// The object only supplies the class name in the prefix, here "From Color: ".
		println(MSG_URGENT, new Color(0x3ffff), "Urgent Test message");

		println(MSG_IMPORTANT, new Double(10), "Important Test message");
		println(MSG_USEFUL, new Double(9), "Useful Test message");
		println(MSG_SOMEWHAT_USEFUL, new Double(9), "Somewhat useful Test message");
		println(MSG_GIBBERISH, new Double(9), "Gibberish useful Test message");
	}
}
