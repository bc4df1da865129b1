/*
 * Shows five tick labels and a title under a plot, taking the tick texts from the chart's visible
 * X range. The constructor builds the labels once. setXScaleLabelTexts must be called again
 * whenever that range changes, and clearXScale blanks every label. Four labels sit in a one-row
 * grid across the centre and the fifth sits in a fixed-width panel on the east edge, so from left
 * to right they mark the start of the range, its three quarter points and its end. The plot type
 * decides how each value is formatted.
 */
package gov.velvetro.controls.applications.RealTimePlotterTest;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class RTPPlotXScale extends JPanel {

	private JLabel xTitleLabel;
	private JLabel[] xScaleLabels = new JLabel[5];
	private RTPPlot plot;

	public RTPPlotXScale(RTPPlot plot) {
		this.plot = plot;
		// A new panel has width 0 until it is laid out, so only the 50-pixel height matters here.
		setPreferredSize(new Dimension(this.getWidth(), 50));
		setBackground(null);
		setLayout(new BorderLayout(0, 0));
		setOpaque(false);
		createXScale();
	}

	private void createXScale() {
		JPanel xTitlePanel = new JPanel();
		xTitlePanel.setOpaque(false);
		xTitleLabel = new JLabel();
		xTitleLabel.setOpaque(false);
		xTitleLabel.setForeground(plot.getSecondaryColor());
		xTitleLabel.setFont(new Font("Arial", Font.PLAIN, 10));
		xTitlePanel.add(xTitleLabel);
		// The blank label widens the title's centred row, which pushes the title to the left of
		// centre.
		xTitlePanel.add(new JLabel("                   "));
		add(xTitlePanel, BorderLayout.SOUTH);

		JPanel xScaleLabelContainer = new JPanel();
		xScaleLabelContainer.setLayout(new GridLayout(1, 4));
		xScaleLabelContainer.setBackground(null);
		xScaleLabelContainer.setOpaque(false);

		for (int i = 0; i < 5; i++) {

			JPanel labelPanel = new JPanel();
			labelPanel.setLayout(new BorderLayout(0, 0));
			labelPanel.setBackground(null);
			labelPanel.setOpaque(false);

			JLabel xScaleLabel = new JLabel(" ");
			xScaleLabel.setFont(Constants.FONT_BOLD);
			xScaleLabel.setHorizontalAlignment(SwingConstants.LEFT);
			xScaleLabel.setBackground(null);
			xScaleLabel.setForeground(plot.getSecondaryColor());
			xScaleLabel.setOpaque(false);
			xScaleLabels[i] = xScaleLabel;

			// The last label goes east in a 93-pixel-wide panel so the end-of-range value sits at
			// the right edge instead of in the grid.
			if (i != 4) {
				labelPanel.add(xScaleLabel, BorderLayout.WEST);
				xScaleLabelContainer.add(labelPanel);
			} else {
				labelPanel.add(xScaleLabel, BorderLayout.WEST);
				labelPanel.setPreferredSize(new Dimension(93, 20));
				add(labelPanel, BorderLayout.EAST);

			}

		}
		add(xScaleLabelContainer, BorderLayout.CENTER);

	}

	public void setXScaleLabelTexts() {

		Double min = this.plot.getChart().getXScale().getAxis().getVisibleRange().getMin();

		Double max = this.plot.getChart().getXScale().getAxis().getVisibleRange().getMax();

		Double length = this.plot.getChart().getXScale().getAxis().getVisibleRange().getLength();

		for (int i = 0; i < 5; i++) {

			// plot types 0 and 1 are time based, 2 is FFT, 3 is XY
			if (plot.getPlotType() == 1 || plot.getPlotType() == 0) {

				// Spans longer than 5000 axis units use DATE_FORMAT_TIME and shorter ones use
				// DATE_FORMAT_TIME_FINE. Label i shows min + i*length/4, so min 1000 and length
				// 8000 give 1000, 3000, 5000, 7000 and 9000.
				if (length > 5000) {

					if (i == 0) {
						xScaleLabels[i].setText(" " + Constants.DATE_FORMAT_TIME.format(min));
					} else {
						xScaleLabels[i].setText(Constants.DATE_FORMAT_TIME.format((min) + (i * (length * (0.25)))));
					}
				} else {

					if (i == 0) {
						xScaleLabels[i].setText(" " + Constants.DATE_FORMAT_TIME_FINE.format(min));
					} else {
						xScaleLabels[i]
								.setText(Constants.DATE_FORMAT_TIME_FINE.format((min) + (i * (length * (0.25)))));
					}

				}

			} else if (plot.getPlotType() == 2) {

				// FFT labels run downward from max, so max 100 and length 100 give 100, 75, 50, 25
				// and 0 from left to right.
				xScaleLabels[i].setText(Constants.NUMBER_FORMAT_NORMAL.format((max) - (i * (length * (0.25)))));
			}

			else if (plot.getPlotType() == 3) {

				// XY values in [0.01, 100000) or exactly 0 use the normal format, and negatives in
				// (-100000, -0.01] do too. Anything else, such as 0.005 or 250000, is shown in
				// scientific notation.
				if ((min) + (i * (length * (0.25))) >= 0) {

					if (((((min) + (i * (length * (0.25))) >= 0.01)
							&& (((min) + (i * (length * (0.25))) < 100000)))
							|| ((min) + (i * (length * (0.25))) == 0)))
						xScaleLabels[i].setText(Constants.NUMBER_FORMAT_NORMAL.format((min) + (i * (length * (0.25)))));
					else
						xScaleLabels[i]
								.setText(Constants.NUMBER_FORMAT_SCIENTIFIC.format((min) + (i * (length * (0.25)))));
				} else {

					if ((((min) + (i * (length * (0.25))) <= -0.01)
							&& (((min) + (i * (length * (0.25))) > -100000)))) {
						xScaleLabels[i].setText(Constants.NUMBER_FORMAT_NORMAL.format((min) + (i * (length * (0.25)))));
					} else {
						xScaleLabels[i]
								.setText(Constants.NUMBER_FORMAT_SCIENTIFIC.format((min) + (i * (length * (0.25)))));
					}
				}
			}
		}
	}

	public void setXScaleLabelColor(Color color) {

		for (int i = 0; i < 5; i++) {
			xScaleLabels[i].setForeground(color);
			xTitleLabel.setForeground(color);
		}

	}

	public void setXScaleTitle(String name) {
		xTitleLabel.setText(name);
	}

	public void clearXScale() {
		for (int i = 0; i < 5; i++) {
			xScaleLabels[i].setText(" ");
		}
		xTitleLabel.setText(" ");

	}

}
