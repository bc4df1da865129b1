/*
 * Edits a set of mode configurations held in the public collections of a ModeControlPanel, which
 * is the only state shared by the methods here. Load fills those collections from an XML file,
 * save writes them back along with the user name, and download sends them to DatabaseAccess. These
 * three operations and exit are registered in jbInit as actions in the frame's action map under
 * fixed keys. File and database failures are caught and shown in a message dialog instead of being
 * thrown. Resizing the window makes the panel lay out and paint again.
 */
package gov.velvetro.controls.applications.astamps.control;

import gov.velvetro.controls.applications.astamps.modes.DatabaseAccess;
import gov.velvetro.controls.applications.astamps.modes.XmlManager;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.HashMap;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class ModeControl extends JControlsFrame 
{
	/**
	 * Created in the field initializer, so it exists before setupDisplay adds it.
	 */
	private ModeControlPanel panel = new ModeControlPanel();
	
	
	/**
	 * MPS mode control
	 */
	public ModeControl()
	{
		setupDisplay();
	}
	
	
	/**
	 * Sets up display.
	 */
	private void setupDisplay()
	{
		// Closing the window disposes it without disconnecting or exiting. That teardown happens
		// only in exitAll.
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		// Every resize of the frame goes through resize so the panel is laid out again.
		this.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				resize();
			}
		});
		
		getContentPane().add(panel);

		// pack sizes the frame to the panel's preferred size, so the panel has to be added before
		// this call.
		pack();
		repaint();
	}
	
	
	/**
	 * Resize window if necessary.
	 */
	private void resize()
	{
		Dimension size = getSize();
		new Dimension(size.width - 40, size.height - 150);
		
		// revalidate lays the panel out again for the new window size, and repaint then redraws
		// it.
		panel.revalidate();
		panel.repaint();
	}
	
	
	/**
	 * MPS mode control.
	 * <p>
	 * @param String[] Arguments
	 */
	public static void main(String[] args)
	{
		// Runs before any frame is built.
		ApplicationManager.init(args);
		new ModeControl().setVisible(true);
	}

	
	/**
	 * Initialization.
	 */
	@Override
	protected void jbInit() throws Exception
	{
		// The four actions are stored under the string keys LoadAction, SaveAction, DownloadAction
		// and ExitAction, so any lookup by name must use exactly these strings.
		getActionMap().put("LoadAction", new AbstractAction() { 
			public void actionPerformed(ActionEvent event) {
				load();
			} } );
			
		getActionMap().put("SaveAction", new AbstractAction() { 
			public void actionPerformed(ActionEvent event) {
				save();
			} } );
	
		getActionMap().put("DownloadAction", new AbstractAction() { 
			public void actionPerformed(ActionEvent event) {
				download();
			} } );
			
		getActionMap().put("ExitAction", new AbstractAction() { 
			public void actionPerformed(ActionEvent event) {
				exitAll();
			} } );
	}

	
	/**
	 * Load configuration.
	 */
	private void load()
	{
		JFileChooser chooser = new JFileChooser();
		// Cancelling or closing the chooser leaves the panel's data unchanged.
		if(chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
		{
			try
			{
				// Array positions 0 to 4 are read as mode names, mode list, components, mapping
				// and blmMapping. The casts check only the raw List or HashMap type. Fields are
				// assigned one at a time, so if the cast for position 3 fails, positions 0 to 2
				// have already been replaced.
				Object[] data = new XmlManager().parse(chooser.getSelectedFile());
				panel.modeNames = (List<String[]>)data[0];
				panel.modeList = (HashMap<String,List<String[]>>)data[1];
				panel.components = (List<String[]>)data[2];
				panel.mapping = (HashMap<String,List<String>>)data[3];
				panel.blmMapping = (HashMap<String,List<String>>)data[4];
			}
			catch(Exception error)
			{
				// A parse or cast failure is reported by showing the exception itself in the
				// dialog.
				JOptionPane.showMessageDialog(this, error);
			}
		}
	}
	
	
	/**
	 * Save configuration.
	 */
	private void save()
	{
		JFileChooser chooser = new JFileChooser();
		if(chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
		{
			try
			{
				// The five collections are passed in the same order that load reads them back.
				new XmlManager().write(chooser.getSelectedFile(), ApplicationManager.getUserName(),
					panel.modeNames, panel.modeList, panel.components, panel.mapping, panel.blmMapping);
			}
			catch(Exception error)
			{
				JOptionPane.showMessageDialog(this, error);
			}
		}
	}

	
	/**
	 * Download configuration.
	 */
	private void download()
	{
		// Only Yes goes on to the download. No, Cancel or closing the dialog does nothing.
		if(JOptionPane.showConfirmDialog(this, "Download Modes and Mapping?") == JOptionPane.YES_OPTION)
		{
			try
			{
				// These calls run in order, and an exception stops the remaining ones and goes to
				// the failure message.
				DatabaseAccess.setModeNames(panel.modeNames);
				DatabaseAccess.setModeList(panel.modeNames, panel.modeList);
				DatabaseAccess.setComponents(panel.components);
				DatabaseAccess.setModeMapping(panel.modeNames, panel.modeList, panel.mapping);
				JOptionPane.showMessageDialog(this, "Modes and Mapping Download : SUCCESS");
			}
			catch(Exception error)
			{
				JOptionPane.showMessageDialog(this, "Modes and Mapping Download FAILED : " + error);
			}
		}
	}
	

	/**
	 * Program exit.
	 */
	public void exitAll()
	{
		// Disconnects acquisition before the frame is hidden and the process exits.
		DaqUser.disconnectAll();
		// The frame is hidden and disposed before System.exit ends the process.
		setVisible(false);
		super.dispose();
		System.exit(0);
	}
}
