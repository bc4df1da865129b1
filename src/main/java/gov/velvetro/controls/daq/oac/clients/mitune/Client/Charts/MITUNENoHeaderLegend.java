/*
 * Legend whose items panel gets a translucent grey background and whose header panel is taken out
 * of the legend's BorderLayout.
 */
package gov.velvetro.controls.daq.oac.clients.mitune.Client.Charts;

import cern.jdve.Legend;

import java.awt.BorderLayout;
import java.awt.Color;

public class MITUNENoHeaderLegend extends Legend{
	private static final long serialVersionUID = 1L;

	public MITUNENoHeaderLegend(){
		super();
		
		// An alpha of 50 out of 255 leaves the items panel mostly see-through.
		pnlItems.setBackground(new Color(50, 50, 50, 50));
		
		((BorderLayout) super.getLayout()).removeLayoutComponent(pnlHeader);
	}
}
