/*
 * Builds a fixed panel that explains how schedule buttons render each state. A titled header sits
 * above a bordered vertical box of sample labels. The labels mirror the strike-through and colours
 * that BOSNonShiftScheduleButton applies.
 */
package gov.velvetro.controls.applications.BossOSchedule;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class BOSNonShiftScheduleLegend extends JPanel
{
	
	
	/**
	 * borders must hold at least four values, used as top, left, bottom and right widths of the
	 * outer matte border.
	 */
	public BOSNonShiftScheduleLegend(int width, int height, int[] borders)
	{
		//set layout and border for this panel
		setLayout(new BorderLayout(0, 0));
		
		setPreferredSize(new Dimension(width, height));
		setOpaque(false);
		setBorder(BorderFactory.createMatteBorder(borders[0], borders[1], borders[2], borders[3], Constants.COLOR_BORDERS));
		
		
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout(0, 0));
		// The 15-pixel top and left border is painted in the panel's own background, so it reads
		// as an empty inset before the title.
		mainPanel.setBorder(BorderFactory.createMatteBorder(15, 15, 0, 0, getBackground()));
			
			JLabel titleLabel = new JLabel("Schedule Legend");
			titleLabel.setOpaque(true);
			titleLabel.setBackground(Constants.COLOR_SECONDARY);
			titleLabel.setHorizontalAlignment(JLabel.CENTER);
			titleLabel.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, Constants.COLOR_BORDERS));
			
			mainPanel.add(titleLabel, BorderLayout.NORTH);
			
			
			
			
			Box box = Box.createVerticalBox();
			box.setOpaque(true);
			box.setBackground(Constants.COLOR_PRIMARY);
			box.setBorder(BorderFactory.createLineBorder(Constants.COLOR_BORDERS));
			
				box.add(Box.createVerticalStrut(10));
				box.add(createLegendLabel("<html>Name = Working</html>"));
				// Blue without strike matches validateOnShift, which turns an unapproved
				// "Vacation" absence blue without marking the operator off.
				box.add(createLegendLabel("<html><font color=Blue>Name</font> = Request</html>"));
				box.add(createLegendLabel("<html><strike><font color=Blue>Name</font></strike> = Vacation</html>"));
				box.add(createLegendLabel("<html><strike><font color=Red>Name</font></strike> = Called In</html>"));
				// 6B8E23 is hex for the same green, Color(107, 142, 35), that setOffShift uses for
				// "Shift Trade".
				box.add(createLegendLabel("<html><strike><font color=6B8E23>Name</font></strike> = Traded</html>"));
				// No colour here, because setOffShift sets no foreground for absence types outside
				// its three named ones.
				box.add(createLegendLabel("<html><strike>Name</strike> = Off (Other)</html>"));
				
			mainPanel.add(box, BorderLayout.CENTER);
			
			
			
		add(mainPanel, BorderLayout.CENTER);
	}
	
	
	private JLabel createLegendLabel(String text)
	{
		JLabel label = new JLabel(text);
		// The 25-pixel left band, in the box's own colour, indents each entry. The 5-pixel top and
		// bottom bands space the rows apart.
		label.setBorder(BorderFactory.createMatteBorder(5, 25, 5, 5, Constants.COLOR_PRIMARY));
		// Same family and size as the schedule buttons, whose fontSize is 12.
		label.setFont(new Font("Arial", Font.PLAIN, 12));
		
		return label;
	}
	
	
}
