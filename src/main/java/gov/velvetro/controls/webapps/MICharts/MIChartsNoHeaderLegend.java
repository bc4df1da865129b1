/*
 * Builds a legend whose inherited header panel is dropped from its border layout once the parent
 * constructor has run.
 */
package gov.velvetro.controls.webapps.MICharts;

import cern.jdve.Legend;

import java.awt.BorderLayout;

public class MIChartsNoHeaderLegend extends Legend {
  private static final long serialVersionUID = 1L;


  public MIChartsNoHeaderLegend()  {
    super();
    // The cast throws ClassCastException unless the parent installed a BorderLayout.
    BorderLayout setBorderLayout = ((BorderLayout)super.getLayout());
    setBorderLayout.removeLayoutComponent(this.pnlHeader);
  }
}
