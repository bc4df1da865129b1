/*
 * Initializes the framework from the command-line arguments, then builds a frame titled for DMQ
 * testing. Its jbInit fills the content pane with two tabs: a general status panel and a second
 * tab showing DmqTestPanel. It also registers a help action that opens the issue tracker in the
 * desktop browser, and the frame reports a fixed default size of 600 by 500.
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

public class FrameworkDmqTest extends JControlsFrame
{
	private static final Dimension DEFAULT_SIZE = new Dimension(600, 500);
	private static final String HELP_URI = "https://tracker.example/issues";
	
	
	private JTabbedPane tabbedPane;

	
	public static void main(String[] args)
	{
		// Initialization must come before construction, because the panels built in jbInit read
		// application state when they are created.
		ApplicationManager.init(args);
		new FrameworkDmqTest();
	}
	
    protected void jbInit() throws Exception
    {
		setTitle("Framework Test with DMQ");
		tabbedPane = new JTabbedPane();
        tabbedPane.add("General", new GeneralTestPanel());
		tabbedPane.add("DAE", new DmqTestPanel());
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
			Desktop desk = Desktop.getDesktop();
			// The browse target is a fixed URI, and an IOException is rethrown unchecked because
			// actionPerformed cannot declare checked exceptions.
			try { desk.browse(URI.create(HELP_URI)); }
			catch(IOException ioe) { throw new RuntimeException(ioe); }
		}
	}
}
