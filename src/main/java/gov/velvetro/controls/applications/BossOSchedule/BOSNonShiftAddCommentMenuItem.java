/*
 * Provides a one-row popup entry with a borderless text field for typing a comment on the operator
 * button the popup belongs to. Pressing Enter with non-blank text stores the trimmed text on that
 * button and in the database, then hides the popup. Both key handlers cut the text back to the
 * character cap. A click defers focus: first to the popup's root pane, then to the field.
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

public class BOSNonShiftAddCommentMenuItem extends JPanel
{
	private BOSNonShiftSchedulePopup popup;
	
	private MouseListen mouseListen = new MouseListen();
	private KeyListen keyListen = new KeyListen();
	
	private JTextField commentTextField;
	
	/**
	 * Character cap. For example, 53 characters pasted in are cut back to the first 50 on the next
	 * key press or release.
	 */
	private int maxCommentText = 50;

	
	
	public BOSNonShiftAddCommentMenuItem(BOSNonShiftSchedulePopup popup)
	{
		this.popup = popup;
		
		setPreferredSize(new Dimension(175, 25));
		setLayout(new BorderLayout(0, 0));
		
			commentTextField = new JTextField();
			commentTextField.addMouseListener(mouseListen);
			commentTextField.setBorder(null);
			commentTextField.addKeyListener(keyListen);
			
		add(commentTextField, BorderLayout.CENTER);
		
		setVisible(true);
	}
	
	
	
	private class MouseListen extends MouseAdapter
	{
		@Override
		public void mouseClicked(MouseEvent e)
		{
			// The focus requests run after the current mouse event finishes, so the field ends up
			// owning focus after the root pane.
			SwingUtilities.invokeLater(new Runnable()
			{
				@Override
				public void run()
				{
					popup.getRootPane().requestFocus();
					commentTextField.requestFocus();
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
			if (commentTextField.getText().length() >= maxCommentText)
			{
				commentTextField.setText(commentTextField.getText().substring(0, maxCommentText));
			}
			
			
			if (e.getKeyCode() == KeyEvent.VK_ENTER)
			{
				// Blank or whitespace-only text on Enter does nothing, and the popup stays open.
				if (commentTextField.getText().trim().length() > 0)
				{
					// With both flags true, setComment marks the comment present, redraws the grey
					// suffix, and writes a comment row plus a log row.
					popup.getScheduleButton().setComment(commentTextField.getText().trim(), true, true);
					popup.setVisible(false);
				}
			}
		}
		
		
		/**
		 * The release fires after the typed character is inserted, so this catches a character
		 * that keyPressed saw too early to trim.
		 */
		@Override
		public void keyReleased(KeyEvent e)
		{
			//keep track of how many characters have been typed
			if (commentTextField.getText().length() >= maxCommentText)
			{
				commentTextField.setText(commentTextField.getText().substring(0, maxCommentText));
			}
		}
	}
}
