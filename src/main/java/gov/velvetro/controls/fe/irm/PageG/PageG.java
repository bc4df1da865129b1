/*
 * Entry point: initializes ApplicationManager, then opens a PageGFrame for node 593 hex or the
 * given arguments.
 */
package gov.velvetro.controls.fe.irm.PageG;

import gov.velvetro.controls.framework.ApplicationManager;

public class PageG {
	
	public PageG(String[] args) {
		if( args.length == 0 ) 
			new PageGFrame("593");
		else
			new PageGFrame(args);
	}
	
	public static void main(String[] args) {
		ApplicationManager.init(args);
		new PageG(args);
	}
}
