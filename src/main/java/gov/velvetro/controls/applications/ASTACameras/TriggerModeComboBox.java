/*
 * Combo box offering the five fixed trigger mode names in array order, the first selected
 * initially.
 */
package gov.velvetro.controls.applications.ASTACameras;

import javax.swing.JComboBox;

public class TriggerModeComboBox extends JComboBox {

	private static final String[] TRIGGER_MODES = {"FreeRun", "SyncIn1", "SyncIn2", "FixedRate", "Software"};
	
	public TriggerModeComboBox() {
		super(TRIGGER_MODES);
	}
	
}
