/*
 * Builds a modal dialog that wraps a caller's component above a right-aligned row of Ok, Cancel or
 * Close buttons and reports which one was pressed. The constructor lays everything out, gives the
 * buttons equal sizes and restores the saved location, then blocks in setVisible until the dialog
 * is hidden, and saves the location afterwards. Each button carries its code as its action
 * command, and actionPerformed parses that code into result and hides the dialog, which releases
 * the constructor. The static show methods construct, read getResult and dispose.
 */
package gov.velvetro.controls.framework.swing;

import gov.velvetro.controls.framework.helpers.GUIPersistencyManager;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class JControlsDialog extends JDialog implements ActionListener {
	//--
	public static short	BU_OK		= 0;
	public static short	BU_CANCEL	= 1;
	public static short	BU_CLOSE	= 2;
	//--
	// Private Data
	private static String[]	names = { "Ok", "Cancel", "Close" };
	/**
	 * Stays -1 when the window is closed from its title bar, because HIDE_ON_CLOSE hides the
	 * dialog without going through actionPerformed.
	 */
	private short			result	= -1;
	private JFrame			owner	= null;
	//--
	public static short show(JComponent component, String title, JFrame owner) {
		// Uses Ok then Cancel, so Ok becomes the default button; the return value is BU_OK,
		// BU_CANCEL or -1.
		JControlsDialog dialog = new JControlsDialog(component, new short[] { BU_OK, BU_CANCEL }, title, owner, false);
		short result = dialog.getResult();
		dialog.dispose();
		return result;
	}
	//--
	public static short show(JComponent component, short[] buttons, String title, JFrame owner, boolean isResizable) {
		JControlsDialog dialog = new JControlsDialog(component, buttons, title, owner, isResizable);
		short result = dialog.getResult();
		dialog.dispose();
		return result;
	}
	//--
	// Creates and shows the dialog...
	public JControlsDialog(JComponent component, short[] buttons, String title, JFrame owner, boolean isResizable) {
		// Modal, so the later setVisible(true) does not return until the dialog is hidden.
		super(owner, true);

		this.setDefaultCloseOperation(HIDE_ON_CLOSE);
		this.setResizable(isResizable);
		this.setTitle(title);
		
		// Add the user's control (a panel) and the buttons...
		JComponent panButtons = createButtons(this, buttons);
		this.getContentPane().setLayout(new GridBagLayout());
		this.getContentPane().add(
			component,
			new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, 
				new Insets(12, 12, 0, 12), 0, 0));
		this.getContentPane().add(
			panButtons,
			new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 
				new Insets( 0, 12, 12, 12 ), 0, 0 ));

		// Force button layout to original size...
		this.pack();
		// Finds the largest preferred width and height among the buttons and gives that size to
		// every button, e.g. Ok at 50 by 25 and Cancel at 70 by 26 both become 70 by 26.
		Dimension size = new Dimension(0, 0);
		for (int loop = 0; loop < panButtons.getComponentCount(); loop ++) {
			if (panButtons.getComponent(loop) instanceof JButton) {
				Dimension next = ((JButton)panButtons.getComponent(loop)).getPreferredSize();
				if (next.width > size.width)
					size.setSize(next.width, size.height);
				if (next.height > size.height)
					size.setSize(size.width, next.height);
			}
		}
		for (int loop = 0; loop < panButtons.getComponentCount(); loop ++) {
			if (panButtons.getComponent(loop) instanceof JButton) {
				((JButton)panButtons.getComponent(loop)).setMinimumSize(size);
				((JButton)panButtons.getComponent(loop)).setMaximumSize(size);
				((JButton)panButtons.getComponent(loop)).setPreferredSize(size);
				((JButton)panButtons.getComponent(loop)).setSize(size);
			}
		}
		// Packs again so the window grows to fit the equalized buttons.
		this.pack();
		
		// Load last location...
		GUIPersistencyManager.restore(this, null);
		
		// Show dialog...
		this.setVisible(true);
		
		// Now we block until user chooses OK/Cancel or closes dialog...
	
		// Save last location...
		GUIPersistencyManager.save(this);
	}
	//--
	// Creates and returns the buttons portion of the dialog...
	private static JComponent createButtons(JControlsDialog listener, short[] buttons) {
		// Column 0 holds a box with weight 1 that takes all spare width, pushing the buttons in
		// later columns to the right.
		JPanel panRet = new JPanel(new GridBagLayout());
		// Spacer...
		panRet.add(Box.createHorizontalBox(), 
			new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, 
				new Insets( 17, 0, 0, 0 ), 0, 0 ));
		for (int loop = 0; loop < buttons.length; loop ++) {
			// The code indexes names, so codes must stay within 0 to 2; a larger code throws an
			// index exception here.
			JButton next = new JButton(names[buttons[loop]]);
			// The code travels as a decimal string and is parsed back in actionPerformed.
			next.setActionCommand(Integer.toString((int) buttons[loop]));
			next.addActionListener(listener);
			// Only the first button in the array becomes the default one that Enter activates.
			next.setDefaultCapable(loop == 0);
			panRet.add(
				next,
				new GridBagConstraints(loop + 1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, 
					GridBagConstraints.NONE, new Insets( 17, 5, 0, 0 ), 0, 0 ));
			// If this is the 1st button, then make it the default...
			if (loop == 0)
				listener.getRootPane().setDefaultButton(next);
		}
		return panRet;
	}
	//--
	// ActionListener implementation...
	//--
	public void actionPerformed(ActionEvent e) {
		try {
			// A command that does not parse leaves result unchanged and the dialog visible,
			// because the exception is swallowed before setVisible(false).
			result = Short.parseShort(e.getActionCommand());
			this.setVisible(false);
		} catch (Exception ex) {}
	}
	//--
	// Target for our result code.
	public short getResult() { return result; }
	//--
}
