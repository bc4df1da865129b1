/*
 * Shows the servlet's active control file in a panel that refreshes from the reading-data messages
 * the servlet pushes to its listeners. The Freeze button stops those refreshes without
 * unregistering the listener. When the active file id is zero, only a notice label is shown and no
 * listener is registered, so updates never reach the absent panel. The listener is removed again
 * in dispose().
 */
package gov.velvetro.controls.applications.autotune;

import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.apache.xmlrpc.XmlRpcException;

public class ControlFileDialog extends JControlsFrame
{
	static final long serialVersionUID = -2751922896662684395L;

	/**
	 * Index-aligned with actions; each action is registered in the action map under its id plus
	 * "Action", e.g. "CloseAction".
	 */
	private final String[] actionIds =
	{ "Close" };

	private final Action[] actions =
	{ new AbstractAction()
	{
		static final long serialVersionUID = 7380554546938570740L;

		public void actionPerformed(final ActionEvent e)
		{
			closeAction();
		}
	} };

	private boolean freeze = false;

	private final Servlet servlet;
	
	private final ControlFilePanel controlFilePanel;
	
	private final ReadingDataServletListener listener = new ReadingDataServletListener()
	{	     
		public void servletReceiveUpdate(final MessageServletEvent ev)
		{
			receiveMessage(ev);
		}
	};

	public ControlFileDialog(final Component parent, final Servlet servlet) throws XmlRpcException, IOException, DeviceName.CannotParseException
	{
		this.servlet = servlet;
		
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setTitle(servlet.getTitleString() + " - " + getTitle());

		for (int i = 0; i < actionIds.length; i++)
			getActionMap().put(actionIds[i] + "Action", actions[i]);

		getContentPane().setLayout(new BorderLayout());
		
		final AbstractButton freezeButton  = new JButton("Freeze");
		freezeButton.addActionListener(new ActionListener()	{
			public void actionPerformed(final ActionEvent e)
			{
				// The label names what the next click will do, so it is set from the old state
				// before the flag flips.
				freezeButton.setText(freeze ? "Freeze" : "UnFreeze");
				freeze = !freeze;
			} 
		});
		final JPanel buttonPanel = new JPanel(new FlowLayout());
		buttonPanel.add(freezeButton);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		
		// The factory caches files by id, so several dialogs share one ControlFile instance for
		// the same active file.
		final ControlFile controlFile = ControlFileFactory.getActive(servlet);
		if (controlFile.getFileId() == 0)
		{
			controlFilePanel = null;
			final JLabel noFile = new JLabel("No Control File Is Active", SwingConstants.CENTER);
			noFile.setFont(noFile.getFont().deriveFont(18f));
			getContentPane().add(noFile);
		}
		else
		{
			controlFilePanel = new ControlFilePanel(controlFile, servlet.getTitleString());
			getContentPane().add(controlFilePanel);
			servlet.addServletListener(listener);
		}
		
		pack();
		setLocationRelativeTo(parent);
	}
	
	@Override
	public void dispose()
	{
		servlet.removeServletListener(listener);
		super.dispose();
	}
	
	private boolean firstTime = true;
	private void receiveMessage(final MessageServletEvent ev)
	{
		if (freeze)
			return;
		
		final ReadingData readingData = ev.getReadingData();
		
		// Messages without reading data are ignored. The first populated update repacks the window
		// so it fits the filled panel, and later updates leave the size alone.
		if (readingData != null)
		{
			controlFilePanel.update(readingData, ev.isAllowOoS());
			if (firstTime) pack();
			firstTime = false;
		}
	}

	private void closeAction()
	{
		close();
	}
}
