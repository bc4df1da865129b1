/*
 * Undecorated window showing three centred lines in a white bordered box, top to bottom: the days
 * label and the content label joined by a space, then the shift label, then the vacation label.
 */
package gov.velvetro.controls.applications.BossOSchedule;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;

public class BOSOpDescriptionWindow extends JWindow
{
	public BOSOpDescriptionWindow(String contentLabel, String daysLabel, String shiftLabel, String vacationLabel)
	{
		// Constructor
		setLayout(new BorderLayout(5,5));
		// Created hidden at 125 by 50 pixels; the caller has to position and show it.
		setVisible(false);
		setSize(125, 50);
		
		JPanel labelPanel = new JPanel();
		labelPanel.setBorder(BorderFactory.createLineBorder(Constants.COLOR_BORDERS));
		labelPanel.setLayout(new GridLayout(3, 1));
		labelPanel.setBackground(Color.WHITE);
		
		JLabel officerName = new JLabel(daysLabel + " " + contentLabel);
		officerName.setHorizontalAlignment(SwingConstants.CENTER);
		labelPanel.add(officerName);
		
		JLabel shift = new JLabel(shiftLabel);
		shift.setHorizontalAlignment(SwingConstants.CENTER);
		labelPanel.add(shift);
		
		JLabel comment = new JLabel(vacationLabel);
		comment.setHorizontalAlignment(SwingConstants.CENTER);
		labelPanel.add(comment);	
		
		add(labelPanel, BorderLayout.CENTER);
	}
}
