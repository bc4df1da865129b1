/*
 * Lets the user redraw a curve by dragging with the middle mouse button while the interactor is
 * enabled. A press caches the chart's data set and its x values and records the pair of point
 * indexes around the cursor. Each drag then overwrites the y of the next point the cursor crosses,
 * keeping that point's cached x. The release ends drawing, has the chart sync its curve and
 * repaints it.
 */
package gov.velvetro.controls.applications.BoosterDDSCurves;

import cern.jdve.ChartInteractor;
import cern.jdve.CoordinateSystem;
import cern.jdve.data.DefaultDataSet;

import java.awt.AWTEvent;
import java.awt.event.MouseEvent;

public class DDSCurveEditInteractor extends ChartInteractor 
{
	private DDSChart chart;
	private DefaultDataSet dfds;
	private double[] xs;
	/**
	 * pidx and nidx are adjacent indexes: every assignment sets nidx to pidx + 1, bracketing the
	 * cursor's last crossing.
	 */
	private int pidx;
	private int nidx;
	private double prvdpx;
	private boolean enabled = false;
	public boolean drawing = false;
	
	public DDSCurveEditInteractor( DDSChart pc )
	{
		super();
		this.chart = pc;
		super.enableEvents(AWTEvent.MOUSE_EVENT_MASK|AWTEvent.MOUSE_MOTION_EVENT_MASK);		
	}
	
	public void enable() { this.enabled = true; }
	public void disable() { this.enabled = false; }	
	public boolean enabled() { if( this.enabled ) return true; else return false; }
	public boolean isAdjusting() { return drawing; }

	public int getType() { return 215; }
		
	@Override
	public void processMouseEvent(MouseEvent e)
	{
		if( enabled && e.getID() == MouseEvent.MOUSE_PRESSED && e.getButton() == MouseEvent.BUTTON2 )
		{
			drawing = true;
			chart.cacheSets(true);
			dfds = (DefaultDataSet) getChart().getDataSet();
			xs = dfds.getXValues();
			
			int x = e.getX();
			double dx = getCoordinateSystem().xToData(x, false);
			int pix = dfds.indexOf( dx );
			// Turns the indexOf result into a point index; for example, a result of -5 gives 3, so
			// pidx is 3 and nidx is 4.
			pix = (-pix - 2);
			
			pidx = pix;
			nidx = pix + 1;
			prvdpx = 0;
		}
		if( enabled && e.getID() == MouseEvent.MOUSE_RELEASED && e.getButton() == MouseEvent.BUTTON2 )
		{
			drawing = false;
			prvdpx = 0;
			chart.syncCurve();
			getChart().repaintChart();
		}
	}
	
	public void processMouseMotionEvent(MouseEvent e)
	{
		processMouseMoutionEvent(e);
	}
	
	public void processMouseMoutionEvent(MouseEvent e)
	{
		if( drawing && e.getID() == MouseEvent.MOUSE_DRAGGED )
		{
			CoordinateSystem cs = getCoordinateSystem();
			int x = e.getX();
			int y = e.getY();
			int pix = 0;

			double dx = cs.xToData(x, false);
			double dy = cs.yToData(y, false);

			pix = getChart().getDataSet().indexOf( dx );
			pix = (-pix - 2);
			
			// A rightward drag writes point pix once the cursor reaches nidx. A leftward drag
			// writes pix + 1 once the cursor falls below pidx. Moving the bracket each time stops
			// the same point from being rewritten on every event.
			if( ((dx - prvdpx) > 0) && (pix == nidx) ) 
			{	pidx = pix; nidx = pix + 1; getChart().getDataSet().set(pix, xs[pix], dy);	}	
		
			if( ((dx - prvdpx) < 0) && (pix < pidx) ) 
			{	pidx = pix; nidx = pix + 1; getChart().getDataSet().set(pix + 1, xs[pix + 1], dy);}		
			
			prvdpx = dx;
		}
	}
}
