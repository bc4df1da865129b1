package gov.velvetro.controls.applications.LinacBPM.expert;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Centered label with blue text, for node and controller names.
 */
class BlueLabel extends JLabel
{
	private static final long serialVersionUID = 1L;

	public BlueLabel(String string)
	{
		super(string, SwingConstants.CENTER);
		setForeground(Color.blue);
	}
}
