/*
 * Rebuilds the chart's legend from its renderers: each renderer shown in the legend gets a row
 * with a check box coloured like its series and a label naming its first data set. Ticking a box
 * shows or hides every renderer whose first data set name starts with that name. After the rows
 * are built, the legend is resized and laid out again for its position.
 */
package gov.velvetro.controls.applications.MainInjectorBatchDelta;

import cern.jdve.ChartRenderer;
import cern.jdve.Legend;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

/**
 * <b>Description:</b> This is a subclass of JDV Legend to provide some needed
 * customizations.
 * 
 */
class MIBDLegend extends Legend {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Default constructor.
	 *
	 */
	public MIBDLegend() {
		super();
	}
	
	/**
	 * Rebuilds the legend items, each with a check box toggling renderer visibility.
	 */
	public synchronized void update() {
		// Old rows are removed first, so repeated calls do not pile up items.
		pnlItems.removeAll();
		for(ChartRenderer renderer : chart.getRenderers()) {
			final String rendererName = renderer.getDataSource().getDataSet(0).getName();
			if(renderer.isVisibleInLegend()) {

				final JCheckBox checkBox = new JCheckBox("", renderer.isVisible());
				checkBox.setBackground(renderer.getStyle(0).getFillColor());
				checkBox.setToolTipText("Toggle device visibility");
				checkBox.addActionListener(new ActionListener() {
					private static final long serialVersionUID = 1L;
					public void actionPerformed(ActionEvent e) {
						for(ChartRenderer renderer: chart.getRenderers()) {
							// A prefix match, so the box for "D1" also toggles "D10".
							if (renderer.getDataSource().getDataSet(0).getName().startsWith(rendererName))
								renderer.setVisible(checkBox.isSelected());
						}
					}
				});            

				JLabel label = new JLabel(rendererName);
				label.setFont(new Font(getFont().getFamily(), Font.PLAIN, getFont().getSize()));

				SpringLayout layout = new SpringLayout();
				JPanel pnlButton = new JPanel();
				// Alpha 0 makes the panel transparent.
				pnlButton.setBackground(new Color(0, 0, 0, 0));	// ensures background of item is same as legend 
				pnlButton.setLayout(layout);

				pnlButton.add(checkBox);
				pnlButton.add(label);
				// Width is text width plus check box width plus 10 and the 5 px gap; with text 40
				// and box 21 that gives 76, at 20 high.
				pnlButton.setPreferredSize(new Dimension(getFontMetrics(getFont()).stringWidth(rendererName)+checkBox.getPreferredSize().width + 10 + 5, 20)); 

				layout.putConstraint(SpringLayout.WEST, checkBox, 0, SpringLayout.WEST, pnlButton);
				layout.putConstraint(SpringLayout.NORTH, checkBox, 0, SpringLayout.NORTH, pnlButton);
				layout.putConstraint(SpringLayout.WEST, label, 5, SpringLayout.EAST, checkBox);
				layout.putConstraint(SpringLayout.NORTH, label, 3, SpringLayout.NORTH, checkBox);

				pnlItems.add(pnlButton);
			}
		}

		// The placeholder appears only when the chart has no renderers at all, not when every
		// renderer is hidden from the legend.
		if(chart.getRenderersCount() == 0) {
			JLabel label = new JLabel("No Devices Plotting");
			label.setFont(new Font(getFont().getFamily(), Font.PLAIN, getFont().getSize()));
			label.setHorizontalAlignment(SwingConstants.CENTER);
			label.setPreferredSize(new Dimension(100,20));
			pnlItems.add(label);
		}

		// A floating legend is sized to its content and moved to the origin; otherwise the whole
		// chart is revalidated.
		if ("Floating".equals(position)) {
			setSize(getPreferredSize());
			moveLegend(0, 0);
			getChart().getArea().validate();
		} else {
			getChart().validate();
		}
	}
}
