/*
 * Builds plot windows for beam position data. Each public method puts a new PlotWindow into the
 * shared frame field, then calls commonInit to validate and center it, then calls the matching
 * private routine, which adds panels to that frame and draws into them. That order matters,
 * because the plot routines use whatever window frame holds. The summary takes arrays indexed
 * [period][line]. The detail and envelope views take point arrays indexed [period][line][point],
 * add one panel per period, and outline every odd line with a gray box.
 */
package gov.velvetro.controls.applications.Booster.MagnetMove;

import gov.velvetro.controls.applications.Booster.MagnetMove.plotting.PlotAxis;
import gov.velvetro.controls.applications.Booster.MagnetMove.plotting.PlotLimits;
import gov.velvetro.controls.applications.Booster.MagnetMove.plotting.PlotPanel;
import gov.velvetro.controls.applications.Booster.MagnetMove.plotting.PlotSymbol;
import gov.velvetro.controls.applications.Booster.MagnetMove.plotting.PlotType;
import gov.velvetro.controls.applications.Booster.MagnetMove.plotting.PlotWindow;
import gov.velvetro.controls.applications.Booster.MagnetMove.plotting.TickMarks;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.geom.Point2D;

public class BeamPlots 
{
	/**
	 * Replaced on every public call, so this class only refers to the most recent window.
	 */
	private PlotWindow 		   frame;
	// Set this to true to force frame to be displayed in its preferred size.
	private boolean packFrame = false;
	
	public BeamPlots()
	{
	}
	
	public void beamPosPlotSummary(String title, double[][] dbeam, double[][] dterm)
	{
		frame = new PlotWindow(title+" Beam Position Summary");
		
		commonInit();
		summaryPlot(title, dbeam, dterm);
	}
	
	public void beamPosPlotDetail(String title, Point2D.Double[][][] pbeam)
	{
		frame = new PlotWindow(title+" Beam Position Detail",4);
		commonInit();
		detailPlot(title, pbeam);
	}
	
	public void beamPosPlotEnvelope(String title, Point2D.Double[][][] pup, Point2D.Double[][][] plow)
	{
		frame = new PlotWindow(title+" Beam Envelope Detail",4);
		commonInit();
		envelopePlot(title, pup, plow);
	}
	
	/**
	 * Packs or validates the window, then centers it on the screen. For example, an 800-pixel-wide
	 * frame on a 1920-pixel screen gets x = (1920 - 800) / 2 = 560.
	 */
	private void commonInit()
	{
		//Validate frames that have preset sizes
		//Pack frames that have useful preferred size info, e.g. from their layout
		if (packFrame) {
			frame.pack();
		}
		else {
			frame.validate();
		}
		//Center the window
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = frame.getSize();
		// Clamping the size to the screen stops the centering offset from going negative, so an
		// oversized window is placed at 0 on that axis.
		if (frameSize.height > screenSize.height) {
			frameSize.height = screenSize.height;
		}
		if (frameSize.width > screenSize.width) {
			frameSize.width = screenSize.width;
		}
		frame.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
   }
	
	private void summaryPlot(String title, double[][] dbeam, double[][] dterm)
	{
		// The line count comes from the first period's row, so an empty dbeam throws; dterm must
		// have the same shape.
		int nperiods = dbeam.length;
		int nslines = dbeam[0].length;
		
		// Set up the axis attributes
		PlotAxis axisX = new PlotAxis("PERIOD",Color.blue,new TickMarks(24, 0),false);
		// 05 is an octal literal, which in Java has the value 5.
		PlotAxis axisY = new PlotAxis("M M",Color.blue,new TickMarks(4, 05),false);
		PlotLimits vplot = new PlotLimits(0.0,-10.0,24.0,10.0);
		PlotType ptype = new PlotType(2);
		PlotSymbol psymbol = new PlotSymbol(9);
		PlotPanel [] ppanel = new PlotPanel[3];
		ppanel[0]=frame.addPlotPanel(title+" Position(MM) before moves",axisX,axisY);
		ppanel[1]=frame.addPlotPanel(title+" Position(MM) expected after",axisX,axisY);
		ppanel[2]=frame.addPlotPanel(title+" Delta(MM) Position",axisX,axisY);
		// Set the attributes for the specific plot panel 
		ppanel[0].addPlotAttributes(vplot, ptype, Color.blue,psymbol);
		ppanel[1].addPlotAttributes(vplot, ptype, Color.blue,psymbol);
		ppanel[2].addPlotAttributes(vplot, ptype, Color.blue,psymbol);
		
		// Allocate the plot vector area
		Point2D.Double[] pv0= new Point2D.Double[nslines*nperiods];
		Point2D.Double[] pv1= new Point2D.Double[nslines*nperiods];
		Point2D.Double[] pv2= new Point2D.Double[nslines*nperiods];
		// Draw the plot in each plot panel
		int ncount = 0;
		double xv,yv,ybe,yte,tbe,tte;
		tbe=0.0;
		tte=0.0;
		for(int is=0;is<nslines;is++) {
			for (int ip=0;ip<nperiods;ip++){
				xv = (double)is+(double)(ip+1)*.5; 
				ybe=dbeam[ip][is];
				// Running totals feed the averages drawn after the points.
				tbe+=ybe;
				yv=ybe;
				pv0[ncount]= new Point2D.Double(xv , yv);
				yte=dterm[ip][is];
				tte+=yte;
				yv=yte;
				pv1[ncount]= new Point2D.Double(xv , yv);
				// The delta panel plots the expected position minus the position before the moves.
				pv2[ncount]=new Point2D.Double(xv,yte-ybe);
				ncount++;
			}
		}
		ppanel[0].drawPlot(pv0);
		ppanel[1].drawPlot(pv1);
		ppanel[2].drawPlot(pv2);
		
		// Draw the average
		tbe = tbe/(double)(nslines*nperiods);
		tte = tte/(double)(nslines*nperiods);
		Point2D.Double[] pavg0 = new Point2D.Double[2];
		pavg0[0]=new Point2D.Double(0.0,tbe);
		pavg0[1]=new Point2D.Double(nslines,tbe);
		ppanel[0].drawPlot(pavg0,Color.gray, new PlotSymbol(1));
		pavg0[0]=new Point2D.Double(0.0,tte);
		pavg0[1]=new Point2D.Double(nslines,tte);
		ppanel[1].drawPlot(pavg0,Color.gray, new PlotSymbol(1));
		pavg0[0]=new Point2D.Double(0.0,tte-tbe);
		pavg0[1]=new Point2D.Double(nslines,tte-tbe);
		ppanel[2].drawPlot(pavg0,Color.gray, new PlotSymbol(1));

	}
	private void detailPlot(String title, Point2D.Double[][][] pbeam)
	{
		int nperiods = pbeam.length;
		int nslines = pbeam[0].length;
		
		// Set up the axis attributes
		PlotAxis axisX = new PlotAxis("Z LOCATION (M)",Color.blue,new TickMarks(10, 10),false);
		PlotAxis axisY = new PlotAxis("Y (M M)",Color.blue,new TickMarks(4, 05),false);
		PlotType ptype = new PlotType(2);
		PlotPanel [] ppanel = new PlotPanel[nperiods];
		// Allocate the plot vector area
		
		for (int ip=0;ip<nperiods;ip++){
			int size=0;
			for(int is=0;is<nslines;is++) {
				size=size+pbeam[ip][is].length;
			}
			Point2D.Double[] pbeampd= new Point2D.Double[size];
			int ncount = 0;
			for (int is=0;is<nslines;is++){
				int nsize=pbeam[ip][is].length;
				for(int i=0;i<nsize;i++){
					pbeampd[ncount++]=(Point2D.Double) pbeam[ip][is][i].clone();
				}
			}
			// Set up the PLot limit based on the last slice of the current period
			int lastslice = pbeam[ip][nslines-1].length;
			double xmin, xmax;
			xmin=pbeam[ip][0][0].x;
			xmax=pbeam[ip][nslines-1][lastslice-1].x;
			PlotLimits vplot = new PlotLimits(xmin,-10.0,xmax,10.0);
				
			// Draw the plot in current panel and attribute set
			ppanel[ip]=frame.addPlotPanel(title+" orbit Period "+Integer.toString(ip+1),axisX,axisY);
			// Set the attributes for the specific plot panel 
			ppanel[ip].addPlotAttributes(vplot, ptype, Color.blue);
			ppanel[ip].drawPlot(pbeampd);
			// Now draw the representation of the magnets
			int line;
			// Only odd line indices (1, 3, 5 and so on) get a box. Each box is a closed rectangle
			// of 5 points, with the first point repeated, spanning that line's x range at a height
			// of ±9.
			for (int is=1;is<nslines;is+=2){
				Point2D.Double[] pbox= new Point2D.Double[5];
				line = pbeam[ip][is].length;
				xmin=pbeam[ip][is][0].x;
				xmax=pbeam[ip][is][line-1].x;
				double delt=9.;
				pbox[0] = new Point2D.Double(xmin,delt);
				pbox[1] = new Point2D.Double(xmin,-delt);
				pbox[2] = new Point2D.Double(xmax,-delt);
				pbox[3] = new Point2D.Double(xmax,delt);
				pbox[4] = new Point2D.Double(xmin,delt);
				ppanel[ip].drawPlot(pbox, Color.lightGray, null);
				//Draw the tick marks on each end of the box
				double x1;
				// Ticks are drawn at each integer y from -8 to 8 at both box ends. Multiples of 5
				// (0 and ±5) are 0.2 long and the others 0.1; for example, t = -5 gives 0.2.
				for(int t=-8;t<=8;t++){
					Point2D.Double[] pline1= new Point2D.Double[2];
					Point2D.Double[] pline2= new Point2D.Double[2];
					if((t==0) || (t %5 ==0)){
						x1=.2;
					}
					else {
						x1=.1;
					}
					pline1[0]= new Point2D.Double(xmin,t);
					pline1[1] = new Point2D.Double(xmin+x1,t);
					pline2[0]= new Point2D.Double(xmax-x1,t);
					pline2[1] = new Point2D.Double(xmax,t);
					ppanel[ip].drawPlot(pline1, Color.lightGray, null);
					ppanel[ip].drawPlot(pline2, Color.lightGray, null);
				}
				
			}
		}
	}
	private void envelopePlot(String title, Point2D.Double[][][] pup, Point2D.Double[][][] plow)
	{
		// plow is read with pup's lengths, so each plow array must be at least as long as its pup
		// counterpart.
		int nperiods = pup.length;
		int nslines = pup[0].length;

		// Set up the axis attributes
		PlotAxis axisX = new PlotAxis("Z LOCATION (M)",Color.blue,new TickMarks(10, 10),false);
		PlotAxis axisY = new PlotAxis("Y (M M)",Color.blue,new TickMarks(6, 10),false);
		PlotType ptype = new PlotType(2);
		PlotPanel [] ppanel = new PlotPanel[nperiods];
		// Allocate the plot vector area

		for (int ip=0;ip<nperiods;ip++){
			int size=0;
			for(int is=0;is<nslines;is++) {
				size=size+pup[ip][is].length;
			}
			Point2D.Double[] pbeampd_u= new Point2D.Double[size];
			Point2D.Double[] pbeampd_l= new Point2D.Double[size];

			int ncount = 0;
			for (int is=0;is<nslines;is++){
				int nsize=pup[ip][is].length;
				int n = 0;
				for(int i=0;i<nsize;i++,n++){
					pbeampd_u[ncount]=(Point2D.Double) pup[ip][is][n].clone();
					pbeampd_l[ncount]=(Point2D.Double) plow[ip][is][n].clone();
					ncount++;
				}	

			}

			// Set up the PLot limit based on the last slice of the current period
			int lastslice = pup[ip][nslines-1].length;
			double xmin, xmax;
			xmin=pup[ip][0][0].x;
			xmax=pup[ip][nslines-1][lastslice-1].x;
			// The envelope uses a wider y range (±30) than the detail view (±10), to fit the box
			// half-heights of up to 28.
			PlotLimits vplot = new PlotLimits(xmin,-30.0,xmax,30.0);

			// Draw the plot in current panel and attribute set
			ppanel[ip]=frame.addPlotPanel(title+" envelope Period "+Integer.toString(ip+1),axisX,axisY);
			// Set the attributes for the specific plot panel 
			ppanel[ip].addPlotAttributes(vplot, ptype, Color.blue);
			ppanel[ip].drawPlot(pbeampd_u);
			// The upper and lower envelopes are drawn as two separate series on the same panel.
			ppanel[ip].drawPlot(pbeampd_l);
			// Now draw the representation of the magnets
			int line;
			for (int is=1;is<nslines;is+=2){
				Point2D.Double[] pbox= new Point2D.Double[5];
				line = pup[ip][is].length;
				xmin=pup[ip][is][0].x;
				xmax=pup[ip][is][line-1].x;
				double delt;
				if("Horizontal".equals(title)) {
					if((is==1)||(is==7))
						delt=20.;
					else
						delt=28.;
				}
				else {
					if((is==1)||(is==7))
						delt=15.;
					else
						delt=11.;
				}
				pbox[0] = new Point2D.Double(xmin,delt);
				pbox[1] = new Point2D.Double(xmin,-delt);
				pbox[2] = new Point2D.Double(xmax,-delt);
				pbox[3] = new Point2D.Double(xmax,delt);
				pbox[4] = new Point2D.Double(xmin,delt);
				ppanel[ip].drawPlot(pbox, Color.lightGray, null);
				//Draw the tick marks on each end of the box
				double x1;
				// Ticks run from -(delt-1) to delt-1, so they stay inside the box. For example,
				// delt 28 gives t from -27 to 27, which is 55 ticks at each end.
				for(int t=-((int)delt-1);t<=(int)delt-1;t++){
					Point2D.Double[] pline1= new Point2D.Double[2];
					Point2D.Double[] pline2= new Point2D.Double[2];
					if((t==0) || (t %5 ==0)){
						x1=.2;
					}
					else {
						x1=.1;
					}
					pline1[0]= new Point2D.Double(xmin,t);
					pline1[1] = new Point2D.Double(xmin+x1,t);
					pline2[0]= new Point2D.Double(xmax-x1,t);
					pline2[1] = new Point2D.Double(xmax,t);
					ppanel[ip].drawPlot(pline1, Color.lightGray, null);
					ppanel[ip].drawPlot(pline2, Color.lightGray, null);
				}

			}
		}
	}
}
