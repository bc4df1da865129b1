/*
 * Plot disposition whose only behaviour is passing false to MonitorChangeDisposition.
 */
package gov.velvetro.controls.daq.datasource;

import java.io.Serializable;

public class PlotDisposition extends MonitorChangeDisposition implements Serializable {

	private static final long serialVersionUID = 1L;

	public PlotDisposition()
	{
		super(false);
	}
}
