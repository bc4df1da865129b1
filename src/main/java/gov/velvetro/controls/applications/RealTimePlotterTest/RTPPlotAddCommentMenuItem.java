/*
 * A one-line text field placed in the plot popup menu lets the user type a comment; pressing Enter
 * adds the trimmed text to the chart at the popup's stored x and y position and hides the popup.
 * Key handlers cap the text at maxCommentText characters on both key press and key release.
 */
package gov.velvetro.controls.applications.RealTimePlotterTest;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JTextField;

public class RTPPlotAddCommentMenuItem extends JPanel
{
	private RTPPlotPopupMenu popup;
	private MouseListen mouseListen = new MouseListen();
	private KeyListen keyListen = new KeyListen();
	private JTextField commentTextField;
	/**
	 * Most characters kept in the field; longer text is cut back to this length by the key
	 * handlers.
	 */
	private int maxCommentText = 25;
	
	public RTPPlotAddCommentMenuItem(RTPPlotPopupMenu tmpPopup)
	{
		popup = tmpPopup;
		this.setPreferredSize(new Dimension(175, 25));
		this.setLayout(new BorderLayout(0,0));
		
		commentTextField = new JTextField();
		commentTextField.addMouseListener(mouseListen);
		commentTextField.setBorder(null);
		commentTextField.addKeyListener(keyListen);
		this.add(commentTextField, BorderLayout.CENTER);
		this.setVisible(true);
	}
	
	private class MouseListen extends MouseAdapter
	{
		@Override
		public void mouseClicked(MouseEvent me)
		{
		}
	}
	
	private class KeyListen extends KeyAdapter
	{
		@Override
		public void keyPressed(KeyEvent ke)
		{
			// Text at or above the limit is cut to its first 25 characters before Enter is
			// checked, so the comment added below stays within the limit.
			if(commentTextField.getText().length() >= maxCommentText)
			{
				commentTextField.setText(commentTextField.getText().substring(0, maxCommentText));
			}
			
			if(ke.getKeyCode() == KeyEvent.VK_ENTER)
			{
				// Whitespace-only input adds nothing and leaves the popup open.
				if(commentTextField.getText().trim().length() > 0)
				{
					popup.getPlot().getChart().addComment(commentTextField.getText().trim(), popup.getXPosition(),
							popup.getYPosition(), true);
					popup.setVisible(false);
				}
			}
		}
		
		@Override
		public void keyReleased(KeyEvent ke)
		{
			// Checked again on release because a typed character is inserted after keyPressed
			// runs, so a 26th character is removed here.
			if(commentTextField.getText().length() >= maxCommentText)
			{
				commentTextField.setText(commentTextField.getText().substring(0, maxCommentText));
			}
		}
	}
}
