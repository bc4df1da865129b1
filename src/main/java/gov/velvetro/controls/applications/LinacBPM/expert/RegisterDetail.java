package gov.velvetro.controls.applications.LinacBPM.expert;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * Base panel for one register row, holding shared colors and font and the listener that subclasses
 * notify on edits.
 */
public abstract class RegisterDetail extends JPanel
{
	private static final long serialVersionUID = -9193291228622550677L;
	
	protected static final Font  PREFERRED_FONT  = new Font("courier", Font.BOLD, 13);
	protected static final Color READING_COLOR   = Color.green;
	protected static final Color SETTING_COLOR   = Color.yellow;
	protected static final Color ORIGINAL_COLOR  = Color.magenta;
	protected static final Color PROBLEM_COLOR   = Color.red;
	
	protected ActionListener listener;
	
	/**
	 * -abstract base panel holding shared constants and the action listener
	 */
	public RegisterDetail()
	{
		super(new BorderLayout());
	}

	/**
	 * -Set the register value.
	 * 
	 * @param value The register value to display.
	 */
	public abstract void setValue(int value);
	/**
	 * -Gets the register value.
	 * 
	 * @return 	The currently displayed register value.
	 */
	public abstract int getValue();
	
	protected static String toHex(int value)
	{
		// Keeps only the low 16 bits. Padding to four digits depends on the unmasked value, so it
		// assumes 0..65535. A negative value is not padded, but the mask already gives it four
		// digits: -1 gives "FFFF".
		String next = Integer.toHexString(value & 0xFFFF).toUpperCase();
		if (value >= 0)
		{
			if      (value < 16)   next = "000"+next;
			else if (value < 256)  next = "00"+next;
			else if (value < 4096) next =  "0"+next;
		}
		return next;
	}
	
}
