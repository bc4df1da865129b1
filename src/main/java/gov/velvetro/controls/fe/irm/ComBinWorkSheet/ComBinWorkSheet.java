/*
 * Passes the command-line arguments to ApplicationManager.init, then creates the worksheet frame,
 * which shows itself.
 */
package gov.velvetro.controls.fe.irm.ComBinWorkSheet;

import gov.velvetro.controls.framework.ApplicationManager;

public class ComBinWorkSheet
{
    public static void main(String argv[])
    {
	// Init the application
	ApplicationManager.init(argv);

	new ComBinFrame();
    }
}
