package gov.velvetro.controls.fe.irm.NodePoll;

import javax.swing.JTextArea;

/**
 * Read-only text area of the all-nodes information window.
 */
public class AllInfoTextArea extends JTextArea {

	private static final long serialVersionUID = 1L;

	public AllInfoTextArea() {
		super();
		setEditable(false);
	}
}
