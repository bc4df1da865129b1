/*
 * A fixed legend panel that explains the marks and colours used in the schedule buttons' name
 * text. The constructor sizes the panel and draws an outer matte border whose widths come from
 * dims in top, left, bottom, right order. It then stacks a titled vertical box of HTML labels,
 * each built by createLegendLabel. The entries match the styling BOSShiftScheduleButton applies: a
 * red marker for crew chief, strike-through for absences, and blue, red or the coverage colour for
 * vacation, call in and shift trade.
 */
package gov.velvetro.controls.applications.BossOSchedule;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class BOSShiftScheduleLegend extends JPanel {

	/**
	 * dims must hold at least four values, or the border call throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public BOSShiftScheduleLegend(int width, int height, int[] dims) {
		setLayout(new BorderLayout(0, 0));
		setPreferredSize(new Dimension(width, height));
		setOpaque(false);
		setBorder(BorderFactory.createMatteBorder(dims[0], dims[1], dims[2], dims[3], Constants.COLOR_BORDERS));
		
		JPanel legendPanel = new JPanel();
		// The inner panel holds the title in the north and the entries in the centre. Its border,
		// drawn in the outer panel's own background colour, leaves a 15-pixel margin above and to
		// the left of the legend.
		legendPanel.setLayout(new BorderLayout(0, 0));
		//DONT delete the following line
		legendPanel.setBorder(BorderFactory.createMatteBorder(15, 15, 0, 0, this.getBackground()));
		
		JLabel scheduleLegendLabel = new JLabel("Schedule Legend");
		scheduleLegendLabel.setOpaque(true);
		scheduleLegendLabel.setBackground(Constants.COLOR_SECONDARY);
		scheduleLegendLabel.setHorizontalAlignment(SwingConstants.CENTER);
		scheduleLegendLabel.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, Constants.COLOR_BORDERS));
		legendPanel.add(scheduleLegendLabel, BorderLayout.NORTH);
		
		Box labelBox = Box.createVerticalBox();
		labelBox.setOpaque(true);
		labelBox.setBackground(Constants.COLOR_PRIMARY);
		labelBox.setBorder(BorderFactory.createLineBorder(Constants.COLOR_BORDERS));
		// A 10-pixel gap separates the title from the first entry.
		labelBox.add(Box.createVerticalStrut(10));
		
		labelBox.add(createLegendLabel("<html><font size='+0.1' color='red'>&#x25CF;</font> Name = Crew Chief</html>"));
		labelBox.add(createLegendLabel("<html>Name = Working</html>"));
		labelBox.add(createLegendLabel("<html><font color=Blue>Name</font> = Request</html>"));
		labelBox.add(createLegendLabel("<html><strike><font color=Blue>Name</font></strike> = Vacation</html>"));
		labelBox.add(createLegendLabel("<html><strike><font color=Red>Name</font></strike> = Called In</html>"));
		labelBox.add(createLegendLabel("<html><strike><font color=6B8E23>Name</font></strike> = Shift Traded</html>"));
		labelBox.add(createLegendLabel("<html><font color=6B8E23>Name</font> = Shift Coverage</html>"));
		// Absence types other than vacation, call in and shift trade keep their current colour on
		// the button, so this entry shows no colour.
		labelBox.add(createLegendLabel("<html><strike>Name</strike> = Off (Other)</html>"));
				
		legendPanel.add(labelBox, BorderLayout.CENTER);
		add(legendPanel, BorderLayout.CENTER);
		
	}
	
	/**
	 * Each entry gets a 25-pixel left inset in the primary colour and a fixed 12-point Arial font,
	 * unaffected by the buttons' adjustable font size.
	 */
	private JLabel createLegendLabel(String text) {
		JLabel tempLabel = new JLabel(text);
		tempLabel.setBorder(BorderFactory.createMatteBorder(5, 25, 5, 5, Constants.COLOR_PRIMARY));
		tempLabel.setFont(new Font("Arial",Font.PLAIN,12));
		
		return tempLabel;
	}
}
