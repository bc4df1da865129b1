/*
 * Chart legend that rebuilds its item list on each update. Each renderer shown in the legend gets
 * a checkbox tinted with its style-0 fill colour and a label with its AP name. The checkbox
 * switches visibility for every renderer whose name starts with that name. After the rebuild, the
 * legend resizes and moves itself or revalidates the whole chart, depending on its position.
 */
package gov.velvetro.controls.applications.ArrayPlotter;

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

class APLegend
	extends Legend
{

	private static final long serialVersionUID = 1L;

	public APLegend(){
		super();
	}
	
	
	/**
	 * The method is synchronized so that two updates cannot interleave their removeAll and add
	 * calls on pnlItems.
	 */
	@Override
	public synchronized void update(){
		// Existing items are cleared first so that repeated updates do not duplicate entries.
		pnlItems.removeAll();
		final ChartRenderer[] renderers = chart.getRenderers();
		for (ChartRenderer rnd : renderers){
			// The name is read through APChartRenderer.getName, which returns null for renderers
			// outside the AP family.
			final String rendererName = APChartRenderer.getName(rnd);
			if (rnd.isVisibleInLegend()) {
				final JCheckBox jcbShow = new JCheckBox("",rnd.isVisible());
				jcbShow.setBackground(rnd.getStyle(0).getFillColor());
				jcbShow.setToolTipText("Toggle device visibility");
				jcbShow.addActionListener(new ActionListener(){
					@Override
					public void actionPerformed(ActionEvent e){
						// The renderer list is read again when the box is clicked, not when it is
						// built, so renderers added later are matched too. Because the match is by
						// prefix, toggling "BPM1" also switches "BPM10" and "BPM1 avg".
						for (ChartRenderer r : chart.getRenderers()){
							if (APChartRenderer.getName(r).startsWith(rendererName)){
								r.setVisible(jcbShow.isSelected());
							}
						}
					}
				});
				final JLabel jlbName = new JLabel(rendererName);
				jlbName.setFont(new Font(getFont().getFamily(),Font.PLAIN,getFont().getSize()));
                final SpringLayout layout = new SpringLayout();
				JPanel pnItem = new JPanel();
			    // Alpha 0 makes the item panel transparent, so the legend's own background shows
			    // through.
			    pnItem.setBackground(new Color(0,0,0,0));
				
				pnItem.setLayout(layout);            
				pnItem.add(jcbShow);
				pnItem.add(jlbName);
				// Width is the label text width plus the checkbox width plus 15 px: the 5 px gap
				// set below and some slack. For example, 40 px of text and a 21 px checkbox give a
				// 76 x 20 item.
				pnItem.setPreferredSize(new Dimension(getFontMetrics(getFont()).stringWidth(rendererName) + jcbShow.getPreferredSize().width + 15,20));
				
				layout.putConstraint(SpringLayout.WEST,
	                     jcbShow,
	                     0,
	                     SpringLayout.WEST,
	                     pnItem);
				       layout.putConstraint(SpringLayout.NORTH,
	                     jcbShow,
	                     0,
	                     SpringLayout.NORTH,
	                     pnItem);
				layout.putConstraint(SpringLayout.WEST,
	                     jlbName,
	                     5,
	                     SpringLayout.EAST,
	                     jcbShow);    
				// The 3 px drop from the checkbox top lines the label text up with the box.
				layout.putConstraint(SpringLayout.NORTH,
	                     jlbName,
	                     3,
	                     SpringLayout.NORTH,
	                     jcbShow); 
				
				pnlItems.add(pnItem);
			}
		}
		// The placeholder appears only when the chart has no renderers at all. If renderers exist
		// but none is visible in the legend, the list stays empty.
		if (chart.getRenderersCount() == 0){
			JLabel label = new JLabel("No Devices Plotting");
			label.setFont(new Font(getFont().getFamily(),Font.PLAIN,getFont().getSize()));
			label.setHorizontalAlignment(JLabel.CENTER);
			label.setPreferredSize(new Dimension(100,20));
			pnlItems.add(label);
		}
		// "Floating" is the position string that APChart passes to setLegend. In that case only
		// the chart area is revalidated after resizing; docked legends revalidate the whole chart.
		if ("Floating".equals(position)) {
			setSize(getPreferredSize());
			moveLegend(0,0);
			getChart().getArea().validate();
		}
		else {
			getChart().validate();			
		}
	}
	
}
