/*
 * Builds the main tab: a top row with the beam-mode readout and a data-source selector, and a
 * scrollable drawing below it. The panel registers itself with the periodic reading under "Mode".
 * Each periodic call refreshes the mode field and, when the source index is 0, reloads the limits
 * after a Pelletron mode change. Choosing a source saves the index in the shared setup,
 * repopulates access and rebuilds the whole panel. The Beam Mode button passes "ModeControl" to
 * the global action.
 */
package gov.velvetro.controls.applications.PelletronProtection;

import gov.velvetro.controls.applications.PelletronModeController.Security;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class PelletronPanel extends GenericPanel implements PeriodicInterface {

	private DrawingPanel drawing = null;
	private PeriodicReading reading = null;
	private IrmAccess access = null;
	private Setup setup = null;
	
	public PelletronPanel (PeriodicReading reading, Setup setup, IrmAccess access, Security security, AbstractAction action) {
		
		this.global = action;
		this.reading = reading;
		this.setup = setup;
		this.access = access;
		this.drawing = new DrawingPanel("", reading, setup, access, security, action);
		
		setupPanel();
	}
	private void setupPanel() {
		
		removeAll();

		// On a rebuild, the old registration is dropped before the panel registers again.
		if (super.action != null) {
			reading.unregister("Mode", this);
		}

		// Widget events go to action(e) through this new action.
		super.action = new AbstractAction() {
			public void actionPerformed (ActionEvent e) {
				action(e);
			}
		};
		reading.register("Mode", this);
			
		setupUpperPanel();
		setupLowerPanel();
	}
	private void setupUpperPanel() {		
		
		JPanel panel = new JPanel (new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		
		// A new widget map is made on each rebuild; periodic and the line below look up the "Mode"
		// field by that name.
		map = new HashMap();

		panel.add (button ("Beam Mode", "Beam Mode", 100, 20),						grid (c, 0, 1, 0));
		panel.add (field("Mode", reading.getBeamMode(), reading.getBeamMode(), 200, 20),		grid (c, 1, 2, 0));
		panel.add (label(" Data Source", 100, 20),									grid (c, 3, 1, 0));
		// The selector starts on the source stored in setup.source.
		panel.add (box ("Source", access.getSources()[setup.source], access.getSources(), "", 200, 20),	grid (c, 4, 2, 0));
		panel.add (label("", 400, 20),												grid (c, 6, 4, 0));
		
		((JTextField) map.get("Mode")).setBackground(Color.cyan);
					
		add (panel, BorderLayout.NORTH);
	}
	private void setupLowerPanel() {

		drawing.setPreferredSize(new Dimension (1000, 550));
		add(new JScrollPane (drawing), BorderLayout.CENTER);
	}
	private void action (ActionEvent e) {
		
		Object src = e.getSource();
		if (src instanceof JComboBox) {
			JComboBox box = (JComboBox) src;
			String name = box.getName();
			if (name.startsWith("Source")) {
				setup.source = box.getSelectedIndex();	
				try {
					// populate gets the selected index minus 2, so choosing index 3 populates 1.
					// Any failure is ignored, and the panel is rebuilt anyway.
					access.populate(setup.source - 2);
				} catch (Exception ex) {
				}
				setupPanel();
			}
		} else if (src instanceof JButton) {
			JButton button = (JButton) src;
			String name = button.getName();
			if (name.startsWith("Beam Mode")) {	
				global("ModeControl");
			}
		}
	}
	public void periodic (double[] data) {

		((JTextField) map.get("Mode")).setText(reading.getBeamMode());
		updateMode();
	}
	public DrawingPanel drawing() {
		return drawing;
	}

	/**
	 * It starts at -1, so the first periodic call with source 0 loads the limits. lastMode changes
	 * only when populateLimits succeeds, so a failed load is tried again on the next call.
	 */
	private int lastMode = -1;
	private void updateMode() {
		
		if (setup.source == 0 && lastMode != reading.getPellMode()) {
			int mode = reading.getPellMode();
			try {
				access.populateLimits();
				lastMode = mode;
			} catch (Exception ex) {
			}
		}
	}
}
