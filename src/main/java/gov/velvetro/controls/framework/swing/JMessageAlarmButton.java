/*
 * A 16 by 16 message indicator that switches between a coloured and a greyed icon and opens the
 * message viewer when clicked. Its enabled flag lives in its own field rather than in Swing's
 * state, and it means messages are waiting.
 */
package gov.velvetro.controls.framework.swing;

import gov.velvetro.controls.framework.dialogs.MessageViewer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GrayFilter;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.UIManager;

public class JMessageAlarmButton extends JButton implements ActionListener {
	//--
	// Private statics
	private static final Color	COLOR_0		= UIManager.getColor("Separator.shadow");
	private static final Color	COLOR_1		= Color.red;
	private static final String ICON_URL	= "/gov/velvetro/controls/framework/images/general/Message16.gif";
	//--
	// Private data...
	private ImageIcon 	iconOff 	= null;
	private ImageIcon 	iconOn 		= null;
	private boolean		isEnabled   = false;
	//--
	// Constructor...
	public JMessageAlarmButton() {
		super();

		Dimension DIMENSION = new Dimension(16, 16);
		setMinimumSize(DIMENSION);
		setMaximumSize(DIMENSION);
		setPreferredSize(DIMENSION);
		setMargin(new Insets(0, 0, 0, 0));
		setBorderPainted(false);
		setEnabled(isEnabled);
		// The override only records the flag and changes the look, so this call is what turns
		// Swing's own enabled state on, whatever the flag says.
		super.setEnabled(true);
		setFocusable(false);
		setFocusPainted(false);
		addActionListener(this);
		
		// Try to load the icon, but do so without crashing if there is a problem...
		try  {
			// The grey off icon is made from the same image, so only one resource is needed; if
			// loading fails the letter M is shown through super.setText, because this class's
			// setText ignores text.
			iconOn 		= new ImageIcon(getClass().getResource(ICON_URL));
			iconOff		= new ImageIcon(GrayFilter.createDisabledImage(iconOn.getImage()));
			setIcon(iconOff);
		} catch (Exception e) {
			super.setText("M");
		}
		setOpaque(false);
	}
	//--
	public void setText(String sText) {}
	//--
	public void setEnabled(boolean isEnabled) {
		// Waiting messages get red and the full icon, otherwise the separator colour and the grey
		// icon; if the icons failed to load, a null icon leaves the M visible.
		setForeground(isEnabled ? COLOR_1 : COLOR_0);
		setIcon(isEnabled ? iconOn : iconOff);
		setToolTipText(isEnabled ? "Messages waiting" : "No messages");
		this.isEnabled = isEnabled;
	}
	//--
	public boolean isEnabled() { return isEnabled; }
	//--	
	// ActionListener implementation...
	//--
	public void actionPerformed(ActionEvent e) {
		try {
			MessageViewer.showViewer();
		} catch (Exception ex) {
		}
	}
}
