/*
 * Shows a modal prompt for the shift schedule button font size, with a live preview label. The
 * field starts at BOSShiftScheduleButton's current size. Preview parses the typed number and
 * applies it to the label, and Select parses it again, marks the choice made and disposes. Because
 * setVisible blocks on a modal dialog, the constructor returns only after the dialog closes. The
 * caller then reads isFontSelected and getFontSize.
 */
package gov.velvetro.controls.applications.BossOSchedule;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Dialog used to adjust shift schedule button font size.
 */
@SuppressWarnings("serial")
public class BOSFontSizeDialog extends JDialog implements ActionListener {
	/**
	 * This default is replaced in the constructor by the current shift schedule button size.
	 */
	private int fontSize = 12;
	private JTextField fontEnterField;
	private JButton previewButton;
	private JPanel previewFrame;
	private JLabel previewLabel;
	private Container contentPane;
	/**
	 * Stays false when the dialog is closed without Select, which lets the caller tell a cancel
	 * from a choice.
	 */
	private boolean fontSelected = false;
	private JButton selectButton;

	/**
	 * Constructor.  Prompts user for font size with preview on the fly.
	 * 
	 * @param frame
	 * 		parent frame
	 */
	public BOSFontSizeDialog(JFrame frame) {
		this.setLocationRelativeTo(frame);
		contentPane = this.getContentPane();
		contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.X_AXIS));
		
		// Text box on left
		fontSize = BOSShiftScheduleButton.getFontSize();
		fontEnterField = new JTextField(Integer.toString(fontSize), 8);
		contentPane.add(fontEnterField);
		
		// Preview button
		previewButton = new JButton("Preview");
		previewButton.setActionCommand("PREVIEW_FONT");
		previewButton.addActionListener(this);
		contentPane.add(previewButton);
		
		// Preview panel right
		previewFrame = new JPanel();
		// Reserves 200 pixels of width for the preview label next to the input controls.
		previewFrame.setPreferredSize(new Dimension(200, 0));
		previewFrame.setLayout(new FlowLayout(FlowLayout.CENTER));
		previewLabel = new JLabel("Preview");
		previewLabel.setFont(new Font("Arial", Font.PLAIN, fontSize));
		previewFrame.add(previewLabel);
		contentPane.add(previewFrame);
		
		// Select button
		selectButton = new JButton("Select");
		selectButton.setActionCommand("SELECT_FONT");
		selectButton.addActionListener(this);
		contentPane.add(selectButton);
		
		// The modal flag makes the setVisible call below block until dispose.
		this.setModal(true);
	    this.setAlwaysOnTop(true);
		this.setLocationRelativeTo(frame);
		this.setResizable(true);
		// pack sizes the dialog to its children's preferred sizes; the second
		// setLocationRelativeTo above centres it before the size is final.
		this.pack();
		this.setVisible(true);
	}
	
	/**
	 * Returns whether a font size was selected.
	 * 
	 * @return
	 * 		font selected
	 */
	public boolean isFontSelected() {
		return fontSelected;
	}
	
	/**
	 * Returns selected font size.
	 *  
	 * @return
	 * 		font size
	 */
	public int getFontSize() {
		return fontSize;
	}

	/**
	 * Listener for button clicks within.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		
		if (e.getActionCommand().equals("PREVIEW_FONT")) {
			
			String text = fontEnterField.getText();  
			if (text != null) {
				try {
					// Input like "abc" or "12.5" shows the message and returns, leaving fontSize
					// and the label unchanged; parseInt accepts any int, including 0 or negative
					// values.
					fontSize = Integer.parseInt(text);
				} catch (NumberFormatException ex) {
					JOptionPane.showMessageDialog(this, "Please enter a whole number for the font size.");
					return;
				}
				previewLabel.setFont(new Font("Arial", Font.PLAIN, fontSize));
			}

		} else if (e.getActionCommand().equals("SELECT_FONT")) {
			String text = fontEnterField.getText();  
			if (text != null) {
				try {
					// Parses again so that a typed value that was never previewed is still taken;
					// on bad input the dialog stays open and fontSelected stays false.
					fontSize = Integer.parseInt(text);
				} catch (NumberFormatException ex) {
					JOptionPane.showMessageDialog(this, "Please enter a whole number for the font size.");
					return;
				}
			}
			fontSelected = true;
			this.dispose();
		}
	}
}
