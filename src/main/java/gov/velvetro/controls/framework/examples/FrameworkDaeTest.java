/*
 * Initializes the framework from the command-line arguments, then builds a frame. Its jbInit fills
 * the content pane with two tabs, a general status panel and a DAE test panel. It also registers a
 * help action that opens the issue tracker in the desktop browser, and the frame reports a fixed
 * default size of 600 by 500.
 */
package gov.velvetro.controls.framework.examples;

import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.URI;

import javax.swing.AbstractAction;
import javax.swing.JTabbedPane;

public class FrameworkDaeTest extends JControlsFrame
{
	private static final Dimension DEFAULT_SIZE = new Dimension(600, 500);
	private static final String HELP_URI = "https://tracker.example/issues";
	
	
	private JTabbedPane tabbedPane;

	
	public static void main(String[] args)
	{
		// Initialization runs before the frame is constructed, so the application state that the
		// panels read is ready first.
		ApplicationManager.init(args);
		new FrameworkDaeTest();
	}
	
    protected void jbInit() throws Exception
    {
		tabbedPane = new JTabbedPane();
		
        tabbedPane.add("General", new GeneralTestPanel());
		// BorderLayout.CENTER lets the tabbed pane take all of the frame's content area.
		tabbedPane.add("DAE", new DAETestPanel());
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(tabbedPane, BorderLayout.CENTER);		
		
		//Register an action to use internet browsing for the issues database
		
		getActionMap().put("HelpTopicsAction", new HelpAction());
		
    }

	
	public Dimension getDefaultSize()
	{
		return DEFAULT_SIZE;
	}
	
	private static class HelpAction extends AbstractAction
	{
		public void actionPerformed(ActionEvent e)
		{
			// Desktop.getDesktop throws an unchecked exception where desktop browsing is
			// unsupported, and an IOException from browse is rethrown unchecked, so both failures
			// reach the caller of the action.
			Desktop desk = Desktop.getDesktop();
			try { desk.browse(URI.create(HELP_URI)); }
			catch(IOException ioe) { throw new RuntimeException(ioe); }
		}
	}
}
