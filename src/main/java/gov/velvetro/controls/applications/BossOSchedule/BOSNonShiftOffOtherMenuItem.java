/*
 * Provides a one-row popup entry for marking an operator off shift with a free-text reason.
 * Pressing Enter with non-blank text records the trimmed reason as the absence type, then hides
 * the popup. The text is capped at 25 characters by trimming on key press and key release.
 * Clicking the field moves focus to it after the current event.
 */
package gov.velvetro.controls.applications.BossOSchedule;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class BOSNonShiftOffOtherMenuItem extends JPanel
{
	private BOSNonShiftSchedulePopup popup;
	
	private MouseListen mouseListen = new MouseListen();
	private KeyListen keyListen = new KeyListen();
	
	private JTextField offOtherTextField;
	
	/**
	 * Cap on the reason. Any longer text is cut back to its first 25 characters by the key
	 * handlers.
	 */
	private int maxOffOtherText = 25;

	
	
	public BOSNonShiftOffOtherMenuItem(BOSNonShiftSchedulePopup popup)
	{
		this.popup = popup;
		
		setPreferredSize(new Dimension(175, 25));
		setLayout(new BorderLayout(0, 0));
		
			offOtherTextField = new JTextField();
			offOtherTextField.addMouseListener(mouseListen);
			offOtherTextField.setBorder(null);
			offOtherTextField.addKeyListener(keyListen);
			
		add(offOtherTextField, BorderLayout.CENTER);
		
		setVisible(true);
	}
	
	
	
	private class MouseListen extends MouseAdapter
	{
		@Override
		public void mouseClicked(MouseEvent e)
		{
			// Deferred so the popup's root pane takes focus first and the field takes it last.
			SwingUtilities.invokeLater(new Runnable()
			{
				@Override
				public void run()
				{
					popup.getRootPane().requestFocus();
					offOtherTextField.requestFocus();
				}
				
			});
		}
	}
	
	
	private class KeyListen extends KeyAdapter
	{
		@Override
		public void keyPressed(KeyEvent e)
		{
			//keep track of how many characters have been typed
			if (offOtherTextField.getText().length() >= maxOffOtherText)
			{
				offOtherTextField.setText(offOtherTextField.getText().substring(0, maxOffOtherText));
			}
			
			if (e.getKeyCode() == KeyEvent.VK_ENTER)
			{
				// Whitespace-only input is ignored, and the popup stays open.
				if (offOtherTextField.getText().trim().length() > 0)
				{
					// setOffShift strikes through the name, replaces any absence row for this
					// operator, shift and date, and logs the change. A reason other than
					// "Vacation", "Call In" or "Shift Trade" leaves the text colour unchanged.
					popup.getScheduleButton().setOffShift(true, offOtherTextField.getText().trim(), true);
					popup.setVisible(false);
				}
			}
		}
		
		
		@Override
		public void keyReleased(KeyEvent e)
		{
			//keep track of how many characters have been typed
			if (offOtherTextField.getText().length() >= maxOffOtherText)
			{
				// Runs after the character lands in the field, which keyPressed cannot see.
				offOtherTextField.setText(offOtherTextField.getText().substring(0, maxOffOtherText));
			}
		}
	}
}
