/*
 * Puts a single JProgressBar into a dialog that is sized, centred on the frame and shown as soon
 * as it is constructed. The remaining methods pass straight through to the bar, so callers can
 * change the range, value or indeterminate mode while the dialog is open.
 */
package gov.velvetro.controls.applications.beamline;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JProgressBar;

public class JDialogProgressBar extends JDialog {
	private static final long serialVersionUID = 1L;
	private JProgressBar jProgressBar;

	public JDialogProgressBar(Frame frame, String title, int width, int height, int minimum, int maximum, int value) {
		super(frame, title);
		jProgressBar = new JProgressBar(minimum, maximum);
		jProgressBar.setValue(value);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(jProgressBar, BorderLayout.CENTER);
		setSize(width, height);
		setLocationRelativeTo(frame);
		setVisible(true);
	}
	
	public JProgressBar getJProgressBar() {
		return jProgressBar;
	}
	
	public void setMinimum(int minimum) {
		jProgressBar.setMinimum(minimum);
	}
	
	public void setMaximum(int maximum) {
		jProgressBar.setMaximum(maximum);
	}
	
	public void setValue(int value) {
		jProgressBar.setValue(value);
		// Asks for a redraw so the new value shows without waiting for another event.
		jProgressBar.repaint();
	}
	
	public void setIndeterminate(boolean value) {
		jProgressBar.setIndeterminate(value);
	}
	
	public int getMinimum() {
		return jProgressBar.getMinimum();
	}
		
	public int getMaximum() {
		return jProgressBar.getMaximum();
	}
	
	public int getValue() {
		return jProgressBar.getValue();
	}
}
