package gov.velvetro.controls.applications.synoptix.runtime.daq.dmq;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * Popup which displays a warning message in red text over its owner component.
 */

class DmqWarningPopup extends JPopupMenu
{
	private static final Color FG_COLOR = Color.RED;
	private static final Border TEXT_BORDER = new EmptyBorder(4, 4, 4, 4);
	private static final int P_WIDTH = 200;
	private static final int P_HEIGHT = 100;

	private final JTextArea textArea = new JTextArea();
	private final Component owner;
	
	
	/**
	 * @param owner
	 *            the parent component
	 */
	DmqWarningPopup(Component owner)
	{
		// -check arguments.
		assert ((owner != null));
		
		// -initialize class members.
		this.owner = owner;
		
		// -create the scroll pane.
		textArea.setWrapStyleWord(true);
		textArea.setLineWrap(true);
		textArea.setForeground(FG_COLOR);
		// The text area is not opaque, so the popup's background shows through behind the red
		// text.
		textArea.setOpaque(false);
		textArea.setEditable(false);
		textArea.setBorder(TEXT_BORDER);
		JScrollPane scroll = new JScrollPane(textArea);
		// The scroll area is a fixed 200 by 100; long messages wrap by word and scroll.
		scroll.setMinimumSize(new Dimension(P_WIDTH, P_HEIGHT));
		scroll.setPreferredSize(new Dimension(P_WIDTH, P_HEIGHT));
		
		setLayout(new BorderLayout());
		add(scroll, BorderLayout.CENTER);
	}
	
	/**
	 * Shows the message in the middle of the owner component.
	 * 
	 * @param message
	 *            the message to show
	 */
	public void showMessage(String message)
	{
		// A null message shows as empty text.
		textArea.setText(message == null ? "" : message);
		// The coordinates are relative to the owner, so the popup's top-left corner lands at the
		// owner's centre.
		show(owner, owner.getWidth() / 2, owner.getHeight() / 2);
	}
}
