/*
 * A one-line text field placed inside a BOSShiftSchedulePopup for typing a shift comment. Keys are
 * watched to cap the text length. Enter with non-blank text hands the trimmed comment to the
 * popup's schedule button and hides the popup. Clicking the field pulls keyboard focus back to it
 * through the popup's root pane.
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

public class BOSShiftAddCommentMenuItem extends JPanel {

	//members
	private BOSShiftSchedulePopup popup;
	private MouseListen mouseListen = new MouseListen();
	private KeyListen keyListen = new KeyListen();
	private JTextField commentTextField;
	/**
	 * Upper limit on comment length in characters; longer text is cut back on every key press and
	 * release.
	 */
	private int maxCommentText = 50;
	
	//methods
	public BOSShiftAddCommentMenuItem(BOSShiftSchedulePopup popup){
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
	

	private class MouseListen extends MouseAdapter{
		/**
		 * Focus is requested after the click finishes, first on the popup's root pane and then on
		 * the field, so typed keys reach the text field.
		 */
		public void mouseClicked(MouseEvent e){
			SwingUtilities.invokeLater(new Runnable(){
				public void run(){
					popup.getRootPane().requestFocus();
					commentTextField.requestFocus();
				}
			});
		}
	}

	private class KeyListen extends KeyAdapter{
		public void keyPressed(KeyEvent e){
			// keyPressed fires before the typed character is inserted, so this cut only catches
			// text that is already too long; for example, 51 characters are cut to 50.
			if(commentTextField.getText().length() >= maxCommentText){
				commentTextField.setText(commentTextField.getText().substring(0, maxCommentText));
			}
			if(e.getKeyCode() == KeyEvent.VK_ENTER){
				// Enter on blank text does nothing and keeps the popup open.
				if(commentTextField.getText().trim().length() > 0){
					popup.getScheduleButton().setComment(commentTextField.getText().trim(), true, true);
					popup.setVisible(false);
				}
			}
		}
		public void keyReleased(KeyEvent e){
			// keyReleased runs after insertion, so it trims the character that pushed the text
			// past 50.
			if(commentTextField.getText().length() >= maxCommentText){
				commentTextField.setText(commentTextField.getText().substring(0, maxCommentText));
			}
		}
	}
	
}
