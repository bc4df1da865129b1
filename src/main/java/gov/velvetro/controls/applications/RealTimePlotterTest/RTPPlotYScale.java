/*
 * Shows a column of Y tick labels beside a plot: five rows, top to bottom, each holding one label
 * per trace for up to six traces. The labels start hidden, and callers show and colour them by
 * trace index. setYScaleLabelTexts fills every row from each renderer's Y-scale visible range.
 * Values run from max on the top row down to max minus length on the bottom, evenly spaced for
 * linear scales and spaced in quarters of the decade span for logarithmic ones.
 */
package gov.velvetro.controls.applications.RealTimePlotterTest;

import cern.jdve.scale.LogarithmicStepsDefinition;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class RTPPlotYScale extends JPanel {

	private int traceCount = 6;
	/**
	 * Field initialisers run in source order, so traceCount is already 6 here. If it were declared
	 * after this line it would still be 0, and each row would have no trace slots.
	 */
	private JLabel[][] yScaleLabels = new JLabel[5][traceCount];
	private RTPPlot plot;

	public RTPPlotYScale(RTPPlot plot) {
		this.plot = plot;
		// Height is 0 before layout, so the 75-pixel width is the part that counts.
		setPreferredSize(new Dimension(75, this.getHeight()));
		setLayout(new GridLayout(5, 1));
		setBackground(null);
		setOpaque(false);
		createYScale();
	}

	private void createYScale() {

		for (int i = 0; i < 5; i++) {

			Box Vertical;
			JPanel bottom = new JPanel();
			JLabel yScaleLabel;
			Vertical = Box.createVerticalBox();
			Vertical.setBackground(null);
			Vertical.setOpaque(false);
			bottom.setLayout(new GridBagLayout());
			bottom.setBackground(null);
			bottom.setOpaque(false);

			for (int j = 0; j < traceCount; j++) {

				yScaleLabel = new JLabel();
				yScaleLabel.setFont(Constants.FONT_BOLD);
				yScaleLabel.setBackground(null);
				yScaleLabel.setHorizontalAlignment(SwingConstants.LEFT);
				yScaleLabel.setOpaque(false);
				yScaleLabel.setVisible(false);
				Vertical.add(yScaleLabel);
				yScaleLabels[i][j] = yScaleLabel;
			}

			// Default GridBagConstraints centres the stacked labels in their row cell.
			bottom.add(Vertical, new GridBagConstraints());
			add(bottom);
		}
	}

	public void setYScaleLabelColors(int index, Color color) {
		for (int i = 0; i < 5; i++) {
			yScaleLabels[i][index].setForeground(color);
		}

	}

	public void setYScaleLabelTexts() {

		// Renderer i writes column i of every row, so the chart's renderer count must not exceed
		// traceCount.
		for (int i = 0; i < this.plot.getChart().getRenderersCount(); i++) {

			Double max = this.plot.getChart().getYScale(i).getAxis().getVisibleRange().getMax();

			Double min = this.plot.getChart().getYScale(i).getAxis().getVisibleRange().getMin();

			Double length = this.plot.getChart().getYScale(i).getAxis().getVisibleRange().getLength();

			for (int j = 0; j < 5; j++) {

				if (this.plot.getChart().getYScale(i).getStepsDefinition() instanceof LogarithmicStepsDefinition) {
					// The end labels show max and max-length. For max>=1, each inner label is
					// 10^(log10(min) + quarter span in decades * (4-j)). With a range of 1 to 10000 that gives
					// 1000, 100 and 10.
					if (j == 0)
						yScaleLabels[j][i].setText(Constants.NUMBER_FORMAT_SCIENTIFIC.format((max)));
					else if (j == 4)
						yScaleLabels[j][i].setText(Constants.NUMBER_FORMAT_SCIENTIFIC.format((max - length)));
					else {

						double proportion = 0;

						if (max >= 1) {

							double minPower = Math.log10(max - length);

							double maxPower = Math.log10(max);

							proportion = (maxPower - minPower) * .25;

							yScaleLabels[j][i]
									.setText(Constants.NUMBER_FORMAT_SCIENTIFIC.format(Math.pow(10, minPower + proportion * (4 - j))));
						}

						else {

							// Below max 1 both logarithms are negative, so taking absolute values
							// with a negative quarter gives the same steps. For example, max 0.01
							// and lower end 0.000001 give powers 2 and 6 and proportion 1, so the
							// inner labels are 0.001, 0.0001 and 0.00001.
							double minPower = Math.abs(Math.log10((max - length)));

							double maxPower = Math.abs(Math.log10((max)));

							proportion = (maxPower - minPower) * -.25;

							yScaleLabels[j][i]
									.setText(Constants.NUMBER_FORMAT_SCIENTIFIC.format(Math.pow(10, Math.log10((max - length)) + proportion * (4 - j))));
						}

					}

				} else {

					// Linear labels step down from max by a quarter of the span each row. They use
					// the same normal-versus-scientific thresholds as the XY case of the X scale.
					if (((max) - (j * (length * (0.25))) >= 0)) {

						if ((((max) - (j * (length * (0.25))) >= 0.01)
								&& (((max) - (j * (length * (0.25))) < 100000)))
								|| ((max) - (j * (length * (0.25))) == 0))
							yScaleLabels[j][i].setText(Constants.NUMBER_FORMAT_NORMAL.format((max) - (j * (length * (0.25)))));
						else
							yScaleLabels[j][i]
									.setText(Constants.NUMBER_FORMAT_SCIENTIFIC.format((max) - (j * (length * (0.25)))));

					}

					else {
						if (((((max) - (j * (length * (0.25))) <= -0.01))
								&& (((max) - (j * (length * (0.25))) > -100000))))
							yScaleLabels[j][i].setText(Constants.NUMBER_FORMAT_NORMAL.format((max) - (j * (length * (0.25)))));
						else
							yScaleLabels[j][i]
									.setText(Constants.NUMBER_FORMAT_SCIENTIFIC.format((max) - (j * (length * (0.25)))));
					}
				}
			}
		}
	}

	public void setYScaleLabelsVisible(int index, Boolean visible) {

		for (int i = 0; i < 5; i++) {
			this.yScaleLabels[i][index].setVisible(visible);
		}
	}

	/**
	 * Labels are hidden as well as blanked, so traces must be shown again through
	 * setYScaleLabelsVisible.
	 */
	public void clearYScale() {
		for (int i = 0; i < 5; i++) {
			for (int j = 0; j < traceCount; j++) {
				yScaleLabels[i][j].setText(" ");
				yScaleLabels[i][j].setVisible(false);
			}
		}

	}
}
