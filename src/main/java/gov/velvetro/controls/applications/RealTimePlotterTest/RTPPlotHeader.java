/*
 * Transparent 50-pixel-high panel with a plain-font label on its right side, padded 50 pixels from
 * that edge, whose text and color callers set.
 */
package gov.velvetro.controls.applications.RealTimePlotterTest;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class RTPPlotHeader extends JPanel
{
	private JLabel headerLabel;
	
	public RTPPlotHeader()
	{
		this.setLayout(new BorderLayout(0,0));
		this.setPreferredSize(new Dimension(this.getWidth(), 50));
		this.setBackground(null);
		this.setOpaque(false);
		
		headerLabel = new JLabel();
		headerLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 50));
		headerLabel.setFont(Constants.FONT_PLAIN);
		this.add(headerLabel, BorderLayout.EAST);
	}
	
	public void setHeaderText(String newText)
	{
		headerLabel.setText(newText);
	}
	
	public void clearHeader()
	{
		// A single space instead of empty text keeps the label one text line high, so the header
		// layout does not shift.
		headerLabel.setText(" ");
	}
	
	public void setHeaderLabelColor(Color color)
	{
		headerLabel.setForeground(color);
	}
}
