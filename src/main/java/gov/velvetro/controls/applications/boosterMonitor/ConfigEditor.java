/*
 * Frame that hosts a BoosterEntry panel and wires the frame's Save and SaveAs actions to it.
 * jbInit builds the entry from StaticParms arguments and places its main panel in the content
 * pane. Both actions forward a "Save" ActionEvent to the entry when they fire, so entry must
 * already be set by then. main initialises the application manager and StaticParms before building
 * the frame.
 */
package gov.velvetro.controls.applications.boosterMonitor;

import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.helpers.ControlsWidget;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class ConfigEditor extends JControlsFrame {
	private static final long serialVersionUID = 1L;

	private BoosterEntry entry;

	public ConfigEditor(String[] argv) {
		// Set up a save action
		AbstractAction newSaveAction = new AbstractAction() {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// Actually call the save routine from the main panel
				ActionEvent evt = new ActionEvent(entry, 1, "Save");
				entry.actionPerformed(evt);
			}
		};
		this.getActionMap().put("SaveAction", newSaveAction);

		AbstractAction newSaveAsAction = new AbstractAction() {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// Ask for a file name, then call the save routine from the main panel
				String sname = (String) JOptionPane.showInputDialog(null, "Enter configuration file name\n",
						"SaveAs Config Dialog", JOptionPane.PLAIN_MESSAGE, null, null, null);
				// A cancelled dialog returns null and an empty name is ignored, so neither changes
				// the output file nor saves.
				if ((sname != null) && (!sname.equals(""))) {
					System.out.println("Configuration file will be: " + sname);
					entry.setOutFileName(sname);
					ActionEvent evt = new ActionEvent(entry, 1, "Save");
					entry.actionPerformed(evt);
				}
			}
		};
		this.getActionMap().put("SaveAsAction", newSaveAsAction);

		ControlsWidget cw;
		cw = this.getWidget("Save");
		// Widgets are looked up by name and enabled only if the frame has them; a missing one is
		// skipped.
		if (cw != null)
			cw.setEnabled(true);

		cw = this.getWidget("SaveAs");
		if (cw != null)
			cw.setEnabled(true);

	}

	@Override
	protected void jbInit() throws Exception {
		StaticParms parms = new StaticParms();
		// The entry's arguments come from StaticParms, not from the argv given to the constructor.
		String[] args = parms.getArgv();
		entry = new BoosterEntry(args, null);
		this.getContentPane().setLayout(new BorderLayout());
		JPanel ep = entry.getMainPanel();
		ep.setVisible(true);
		this.getContentPane().add(ep, BorderLayout.CENTER);
		entry.setTheFrame(this);
	}

	public static void main(String argv[]) {
		ApplicationManager.init(argv);
		// StaticParms is built from argv before the frame is created, since jbInit reads its
		// arguments back through a new StaticParms.
		new StaticParms(argv);
		ConfigEditor pt = new ConfigEditor(argv);
		pt.setSize(500, 450);
	}
}
