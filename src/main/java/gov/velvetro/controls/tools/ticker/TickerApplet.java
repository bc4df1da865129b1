/*
 * Runs the Ticker as an applet, or as a program through main, with horizontal scrolling. The data
 * server name comes from the "daename" applet parameter or the -daename= argument.
 */
package gov.velvetro.controls.tools.ticker;

import gov.velvetro.controls.daq.acquire.DaqUser;

import javax.swing.JApplet;

public class TickerApplet
    extends JApplet
{


    Ticker tickPanel = null;
    /**
     * Set by main so init skips reading applet parameters, which needs an applet context.
     */
    static boolean application = false;
    static String daeName = "nova";


    public TickerApplet()
    {
    }

    public void init()
    {
        if (!application)
            getParams();

        DaqUser user = new DaqUser("Ticker", daeName);
        tickPanel = new Ticker(this, 0);
        getContentPane().add(tickPanel);
	tickPanel.start();
    }

    public static void main(String args[])
    {
        application = true;

	if (args.length != 0 &&
            args[0].startsWith("-daename="))
        {
            // "-daename=" is 9 characters, so "-daename=abc" yields "abc".
            daeName = args[0].substring(9);
        }

        TickerApplet	ta = new TickerApplet();
        ta.init();
    }

    private void getParams()
    {
        if (getParameter("daename") != null)
        {
            daeName = getParameter("daename");
        }
    }
}
