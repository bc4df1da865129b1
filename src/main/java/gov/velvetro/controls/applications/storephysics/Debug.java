package gov.velvetro.controls.applications.storephysics;

/**
 * Debug is a class to allow print statements within classes to easily be activated/
 * deactivated.  At its simplest, you can simply declare a global value "dp"
 * equal to "new Debug()".  Then dp.println(1, "Blah") will print "Blah"
 * once (as long as the debug print level is sufficiently high).<br>
 * <br>
 *
 * For more complicated classes, one can make levels of printing, and tell the
 * program what level of printing is acceptable.  Thus, dp.println(1,...) should
 * be very important, while dp.println(10,...) should be rare (and "tuning")
 * information.
 *
 * Finally, for each class, setting the owner of the Debug flag to be the class
 * itself allows for a much clearer debug trace.  So, at the beginning of the
 * constructor, do "setOwner(this)".
 *
 */

public class Debug
{
    /**
     * Messages print only when their level is at or below this value. The default of 0 lets only
     * level 0 and lower through.
     */
    private int _debugLevel = 0;
    private Object _owner   = null;

    /**
     *
     * This Debug print statement can be set to whatever is of interest.
     *<ul>
     *<li>0 - Crucial or generated errors</li>
     *</ul>
     *
     */

    public Debug()
    {
    }

    public Debug(int lev)
    {
        _debugLevel = lev;
    }

    public Debug(int lev, Object own)
    {
        _debugLevel = lev;
        _owner = own;
    }

    public void setLevel(int level)
    {
        _debugLevel = level;
    }

    public void setOwner(Object obj)
    {
        _owner = obj;
    }

    /**
     * Strips the package prefix, so "gov.velvetro.Debug" becomes "Debug". A name with no dot is
     * returned whole, because lastIndexOf gives -1.
     */
    public static String getLastClassField(Object o)
    {
        String objName = o.getClass().getName();
        return objName.substring(objName.lastIndexOf(".")+1);
    }

    public void print(int level, String message)
    {
        // Output goes to System.out with no newline added; println and pln add it.
        if (shouldPrint(level))
        {
            if (_owner != null)
                System.out.print("From " + getLastClassField(_owner) + ": " + message);
            else
                System.out.print(message);
        }
    }

    public void printMe(int level)
    {
        if (_owner != null)
            print(level, "From " + getLastClassField(_owner) + ": " + _owner.toString());
        else
            print(level, "(No message)");
    }


    public void println(int level, String message)
    {
        print(level, message+"\n");
    }

    public void pln(int level, String message)
    {
        print(level, message+"\n");
    }

    public void pln(int level)
    {
        printMe(level);
    }

    public boolean shouldPrint(int level)
    {
        // A higher _debugLevel is more verbose. At level 3, messages of level 0 to 3 print.
        return level <= _debugLevel;
    }

    public final static void main(String[] argv)
    {
        Debug dp = new Debug();
        if (argv.length > 0)
        {
            // Throws NumberFormatException for a non-numeric argument.
            int level = Integer.parseInt(argv[0]);
            dp = new Debug(level);
            System.out.println("Have set level to " + level);
        }
        // With argument "3", the messages up to "Important" print; with no argument, only the
        // level 0 line does.
        dp.setOwner(dp);
        dp.println(0, "Test message that should always print");
        dp.println(1, "Crucial Test message");
        dp.println(2, "Urgent Test message");
        dp.println(3, "Important Test message");
        dp.println(4, "Useful Test message");
        dp.println(5, "Somewhat useful Test message");
        dp.println(6, "Gibberish useful Test message");
    }
}
