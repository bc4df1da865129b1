/*
 * Swing window that shows a LogTab for one user. The no-argument constructor builds the frame with
 * the tab filling the center. The two-argument constructor then hands the tab its parent console
 * frame and user. Closing the window only hides it, so it can be shown again with its state
 * intact.
 */
package gov.velvetro.controls.daq.security;

import gov.velvetro.controls.daq.acquire.DaqUser;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

public class DaqLogFrame extends JFrame
{
	private static final long serialVersionUID = 1L;

	public DaqLogFrame()
    {
        super();
        setBounds(200, 100, 600, 400);
        setTitle("User Log View");
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        getContentPane().setLayout(new BorderLayout(0, 0));
        getContentPane().add("Center", userLogPane);
        userLogPane.setBounds(10, 10, 590, 440);
        userLogPane.setVisible(true);
        addWindowListener(new DaqLogWindow());
    }

    public DaqLogFrame(SecurityConsoleFrame a_parent, DaqUser aDaqUser)
    {
        this();
        userLogPane.setReferenceValue(a_parent,aDaqUser);
    }
    
    class DaqLogWindow extends WindowAdapter
    {
        public void windowClosing(WindowEvent e)
        {
            if (e.getSource() == DaqLogFrame.this)
                    DaqLogFrame.this.setVisible(false);
        }
    }
    
    LogTab userLogPane = new LogTab();
}
