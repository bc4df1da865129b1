/*
 * Shows a connection status as a small 32 by 16 icon button and opens a connection dialog when
 * clicked. setText takes a status code instead of label text and chooses the icon or fallback
 * letter, the tooltip and the enabled state from it. The icons are loaded once in the constructor,
 * and the click handler walks up the container tree to the enclosing AbstractControlsFrame and
 * hands it to DaeConnectionDialog.
 */
package gov.velvetro.controls.framework.swing;

import gov.velvetro.controls.framework.AbstractControlsFrame;
import gov.velvetro.controls.framework.dialogs.DaeConnectionDialog;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.UIManager;

public class JDaeStatusButton extends JButton implements ActionListener {
	//--
	// Private statics
	private static final Color	COLOR_0			= UIManager.getColor("Separator.shadow");
	private static final Color	COLOR_1			= Color.red;
	private static final String	ICON_CONNECT	= "/gov/velvetro/controls/framework/images/general/DaeConnect.gif";
	private static final String	ICON_DISCONNECT	= "/gov/velvetro/controls/framework/images/general/DaeDisconnect.gif";
	private static final String	ICON_SETTINGS	= "/gov/velvetro/controls/framework/images/general/DaeSettings.gif";
	//--
	// Private data...
	private ImageIcon 	iconConnect 	= null;
	private ImageIcon 	iconDisconnect 	= null;
	private ImageIcon 	iconSettings 	= null;
	//--
	// Constructor...
	public JDaeStatusButton() {
		super();

		Dimension DIMENSION = new Dimension(32, 16);
		setMinimumSize(DIMENSION);
		setMaximumSize(DIMENSION);
		setPreferredSize(DIMENSION);
		setMargin(new Insets(0, 0, 0, 0));
		setBorderPainted(false);
		setFocusable(false);
		setFocusPainted(false);
		addActionListener(this);

		// Try to load the icons, but do so without crashing if there is a problem...
		try  {
			iconConnect 	= new ImageIcon(getClass().getResource(ICON_CONNECT));
			iconDisconnect 	= new ImageIcon(getClass().getResource(ICON_DISCONNECT));
			iconSettings 	= new ImageIcon(getClass().getResource(ICON_SETTINGS));
		} catch (Exception e) {
			iconConnect 	= null;
			iconDisconnect 	= null;
			iconSettings 	= null;
		}
		// Starts in the unavailable state, disabled and with the disconnected look.
		setText(null);
		setOpaque(false);
	}
	//--
	public void setText(String sText) {
		// Null means status impossible to get...
		if (sText == null) {
			setEnabled(false);
			if (iconDisconnect == null)
				super.setText("D");
			else
				setIcon(iconDisconnect);
			setToolTipText("DAE Connection unavailable");
			return;
		}
		// The first character is the state and the rest is a name, e.g. 2alpha shows the connect
		// icon with the tooltip Connected to DAE alpha without settings; an empty string throws
		// here, and a first character outside 0 to 4 enables the button but keeps its previous
		// look.
		String sState = sText.substring(0, 1);
		setEnabled(true);		
		if ("0".equals(sState)) {
			if (iconDisconnect == null)
				super.setText("D");
			else
				setIcon(iconDisconnect);
			setToolTipText("Disconnected from DAE");
		} 
		else if ("1".equals(sState)) {
			if (iconDisconnect == null)
				super.setText("D");
			else
				setIcon(iconDisconnect);
			setToolTipText("Connecting to DAE...");
		} 
		else if ("2".equals(sState)) {
			if (iconConnect == null)
				super.setText("C");
			else
				setIcon(iconConnect);
			setToolTipText("Connected to DAE " + sText.substring(1) + " without settings");
		} 
		else if ("3".equals(sState)) {
			if (iconSettings == null)
				super.setText("S");
			else
				setIcon(iconSettings);
			setToolTipText("Connected to DAE " + sText.substring(1) + " with settings");
		}
		else if ("4".equals(sState)) {
			if (iconConnect == null)
				super.setText("C");
			else
				setIcon(iconConnect);
			setToolTipText("Disconnecting from DAE...");
		}
	}	
	//--
	// ActionListener implementation...
	//--
	public void actionPerformed(ActionEvent e) {
		// Get controls frame...
		Container parent = getParent();
		// Stops at the first AbstractControlsFrame ancestor or at the top of the tree; with no
		// such ancestor nothing is shown.
		while ((parent != null) && (!(parent instanceof AbstractControlsFrame))) {
			parent = parent.getParent();
			if (!(parent instanceof Container)) parent = null;
		}
		// Show DAE connection dialog...
		if (parent != null) {
			// Any failure while opening the dialog is swallowed, so the click never raises an
			// exception.
			try {
				DaeConnectionDialog.showDialog((AbstractControlsFrame) parent);
			} catch (Exception ex) {
			}
		}
	}
}
