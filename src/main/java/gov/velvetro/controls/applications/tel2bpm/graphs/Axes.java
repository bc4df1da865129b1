/*
 * Computes axis ranges and grid steps from data limits, converts between data values and sheet
 * coordinates, and draws the frame, grid lines and number labels. setXlimits and setYlimits round
 * the data range outward to whole steps, or to powers of ten when the log flag is on, and store
 * min, max and step fields. plot, the grid drawers and the getXpos/getYpos/getXval/getYval
 * converters all read those fields. Width and height come from the parent graph's sheet size minus
 * its fractional gaps. plot recomputes them on every call. The log flags must be set before the
 * limit setters run, since only those setters apply log rounding.
 */
package gov.velvetro.controls.applications.tel2bpm.graphs;

import gov.velvetro.controls.applications.tel2bpm.constants.VisualConstants;
import gov.velvetro.controls.applications.tel2bpm.manipulations.MyMath;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

public class Axes {
	private boolean logX;
	private boolean logY;
	private double width;
	private double height;
	/**
	 * In linear mode the step is in data units; in log mode it is a number of decades per grid
	 * interval.
	 */
	double stepX, stepY; //  step among axes lines
	public static int X_DIRECTION=1, Y_DIRECTION=2;
	private double maxXaxes;
	private double minXaxes;
	private double maxYaxes;
	private double minYaxes;
	/**
	 * Messages are appended with +=, except the log-range failures, which replace the whole text.
	 */
	String error = "";

	private boolean axesoOn = true;
	private boolean axesXActual = false;
	private boolean axesYActual = false;

	BaseGraph parentGraph;	
	
	public Axes() {
		super();
		width = 100;
		height = 100;
		maxXaxes = 1;
		minXaxes = 0;
		maxYaxes = 1;
		minYaxes = 0;
		stepX = 0.2;
		stepY = 0.2;
	}

	public Axes(BaseGraph parentGraph, double maxX, double minX, double maxY,
			double minY) {
		super();
		logX = logY = false;
		this.parentGraph = parentGraph;
		// Gaps are fractions of the sheet, e.g. sheetWidth 500 with left 0.1 and right 0.05 gives
		// a plot width of 425.
		width = parentGraph.sheetWidth*(1-parentGraph.leftGap-parentGraph.rightGap);
		height = parentGraph.sheetHeight*(1-parentGraph.topGap-parentGraph.bottomGap);
		if (height<=0) {
			height = 100;
			error += "Negative height:" + String.valueOf(height);
		}
		if (width<=0) {
			width = 100;
			error += "Negative sheetWidth:" + String.valueOf(width);
		}
		setXlimits(minX,maxX);
		setYlimits(minY,maxY);
	}

	public boolean plot(Graphics2D gr) {
		width = parentGraph.sheetWidth*(1-parentGraph.leftGap-parentGraph.rightGap);
		height = parentGraph.sheetHeight*(1-parentGraph.topGap-parentGraph.bottomGap);
		gr.setColor(Color.black);
		drawFrame(gr);
		gr.setColor(VisualConstants.AXES_NUMBERS_COLOR);//  set color to grid labels
		// The matrix (1,0,0,-1) negates y, so the grid code draws upward at negative y with
		// upright text. Applying the same matrix again below undoes it, because the flip is its
		// own inverse.
		AffineTransform textTransform = new AffineTransform(1.0,0.0,0.0,-1.0,0.0,0.0);//  invert y-axe to show label correctly
		gr.transform(textTransform);//  transform graphics to invert y-axe
		//  draw lines of grid and labels accordingly 
		if (logX)
			drawLogGridLinesX(gr);
		else
			drawLinearGridLinesX(gr);
		if (logY)
			drawLogGridLinesY(gr);
		else
			drawLinearGridLinesY(gr);
		gr.transform(textTransform);//  restore y-axe
		return true;
	}



	protected void drawLinearGridLinesX(Graphics2D gr) {
		double gapX = maxXaxes-minXaxes;//  X-displayed interval
		// The +0.001 keeps a quotient such as 4.9999999 from truncating to 4, e.g. gap 1 with step
		// 0.2 gives 5 intervals.
		int nStepsX = (int)(gapX/stepX+0.001);//  Number of intervals(steps)
		//draw vertical lines
		for (int i = 1; i < nStepsX; i++) {
			// Only interior lines are drawn, since the frame already covers both edges.
			gr.draw(new Line2D.Double(width*stepX*i/gapX,0,width*stepX*i/gapX,-height));
		}
		//display labels, x values
		for (int i = 0; i <= nStepsX; i++) {
			String sNum = MyMath.numberToString(minXaxes+stepX*i,4);
			// Labels are centred on their tick by subtracting half the string width and placed 1.2
			// font heights below the axis.
			gr.drawString(sNum,(float)(width*i/nStepsX - 0.5*gr.getFontMetrics().stringWidth(sNum)),1.2f*gr.getFontMetrics().getHeight());
		}
	}

	protected void drawLogGridLinesX(Graphics2D gr) {
		double gapX = Math.log10(maxXaxes/minXaxes);//  X-displayed interval
		int nStepsX = (int)(gapX/stepX+0.001);//  Number of intervals(steps)
		// Log intervals are equal in pixels, each spanning stepX decades.
		double pixelsStep = width/nStepsX;
		//draw vertical lines
		for (int i = 1; i < nStepsX; i++) {
			gr.draw(new Line2D.Double(i*pixelsStep,0,i*pixelsStep,-height));
		}
		//display labels, x values
		for (int i = 0; i <= nStepsX; i++) {
			// Each label is minXaxes times 10^(stepX*i), e.g. min 0.01 with step 1 gives 0.01,
			// 0.1, 1, and so on.
			String sNum = MyMath.numberToExpString(minXaxes*Math.pow(10,stepX*i),4);
			gr.drawString(sNum,(float)(i*pixelsStep - 0.5*gr.getFontMetrics().stringWidth(sNum)),1.2f*gr.getFontMetrics().getHeight());
		}
	}

	protected void drawLinearGridLinesY(Graphics2D gr) {
		double gapY = maxYaxes-minYaxes;//  Y-displayed interval
		int nStepsY = (int)((maxYaxes-minYaxes)/stepY+0.001);//  Number of intervals(steps)
		//draw horisontal lines
		for (int i = 1; i < nStepsY; i++) {
			gr.draw(new Line2D.Double(0,-height*stepY*i/gapY,width,-height*stepY*i/gapY));
		}
		//display labels, y values
		for (int i = 0; i <= nStepsY; i++) {
			String sNum = MyMath.numberToString(minYaxes+stepY*i,4);
			// Labels are right-aligned to the left of the axis with a gap of 1.5 digit widths and
			// centred vertically by half the font height.
			gr.drawString(sNum,(float)(-gr.getFontMetrics().stringWidth(sNum) - 1.5*gr.getFontMetrics().stringWidth("0")),(float)(-(height*i/ nStepsY ) + 0.5*gr.getFontMetrics().getHeight()));
		}
	}

	protected void drawLogGridLinesY(Graphics2D gr) {
		double gapY = Math.log10(maxYaxes/minYaxes);//  Y-displayed interval
		int nStepsY = (int)(gapY/stepY+0.001);//  Number of intervals(steps)
		double pixelsStep = height/nStepsY;
		//draw horisontal lines
		for (int i = 1; i < nStepsY; i++) {
			gr.draw(new Line2D.Double(0,-i*pixelsStep,width,-i*pixelsStep));
		}
		//display labels, y values
		for (int i = 0; i <= nStepsY; i++) {
			String sNum = MyMath.numberToExpString(minYaxes*Math.pow(10,stepY*i),4);
			gr.drawString(sNum,(float)(-gr.getFontMetrics().stringWidth(sNum) - 1.5*gr.getFontMetrics().stringWidth("0")),(float)(-(i*pixelsStep) + 0.5*gr.getFontMetrics().getHeight()));
		}
	}

	protected void drawFrame(Graphics2D gr) {
		gr.draw(new Rectangle2D.Double(0,0,width,height));
	}
	
	public boolean setXlimits(double minXdata,double maxXdata) {
		if (minXdata>maxXdata) {
			error+="minX>maxX";
			return false;
		}
		if (minXdata == maxXdata) {
			if (minXdata == 0) {
				minXaxes = -0.5;
				maxXaxes = 0.5;
				return true;
			} else {
				// A single nonzero value is widened by 10% of its magnitude, e.g. 5 becomes
				// 4.5..5.5.
				minXdata -= 0.1*Math.abs(minXdata);
				maxXdata += 0.1*Math.abs(maxXdata);
			}
		}
		int Nzeros = 0;
		int Nround = 0;
		// Nzeros makes range/10^Nzeros fall between 10 and 100, so Nround is a count of those
		// units. For example, a range of 37 gives Nzeros 0 and Nround 37, which selects step 5.
		Nzeros = (int) Math.floor( Math.log10(Math.abs(maxXdata-minXdata)) ) -1;
		Nround = (int) Math.ceil((maxXdata - minXdata)/Math.pow(10,Nzeros));
		if (Nround <= 10)
			stepX = Math.pow(10,Nzeros);
		else if (Nround <= 20)
			stepX = 2*Math.pow(10,Nzeros);
		else if (Nround <= 50)
			stepX = 5*Math.pow(10,Nzeros);
		else
			stepX = 10*Math.pow(10,Nzeros);
		
		// Limits are rounded outward to step multiples, e.g. data 3..40 with step 5 becomes 0..40.
		maxXaxes = Math.ceil(maxXdata/stepX)*stepX;
		minXaxes = Math.floor(minXdata/stepX)*stepX;
		if (logX) {
			if (minXdata<=0) {
				error="Xmin="+String.valueOf(minXaxes)+"<=0, "+" impossible log scale along X";
				return false;
			}
			// Limits are rounded outward to whole decades. The step is floor(decades/9.999)+1,
			// which keeps about ten intervals or fewer. For example, 12 decades gives step 2 and 6
			// intervals, and the max is then extended so the range holds whole steps.
			maxXaxes = Math.pow(10,Math.ceil(Math.log10(maxXdata)));
			minXaxes = Math.pow(10,Math.floor(Math.log10(minXdata)));
			stepX = Math.floor(Math.log10(maxXaxes/minXaxes)/9.999)+1;
			double gapX = Math.log10(maxXaxes/minXaxes);
			int nStepsX = (int)Math.ceil(gapX/stepX);
			maxXaxes = minXaxes * Math.pow(10,nStepsX*stepX);
		}
		axesXActual = true;
		return true;
	}

	public boolean setYlimits(double minYdata,double maxYdata) {
		if (minYdata>maxYdata) {
			error+="minY>maxY";
			return false;
		}
		if (minYdata == maxYdata) {
			if (minYdata == 0) {
				minYaxes = -0.5;
				maxYaxes = 0.5;
				return true;
			} else {
				minYdata -= 0.1*Math.abs(minYdata);
				maxYdata += 0.1*Math.abs(maxYdata);
			}
		}
		int Nzeros = 0;
		int Nround = 0;
		Nzeros = (int) Math.floor( Math.log10(Math.abs(maxYdata-minYdata)) ) -1;
		Nround = (int) Math.ceil((maxYdata - minYdata)/Math.pow(10,Nzeros));
		if (Nround <= 10)
			stepY = Math.pow(10,Nzeros);
		else if (Nround <= 20)
			stepY = 2*Math.pow(10,Nzeros);
		else if (Nround <= 50)
			stepY = 5*Math.pow(10,Nzeros);
		else
			stepY = 10*Math.pow(10,Nzeros);
		maxYaxes = Math.ceil(maxYdata/stepY)*stepY;
		minYaxes = Math.floor(minYdata/stepY)*stepY;
		if (logY) {
			if (minYdata<=0) {
				error="Ymin="+String.valueOf(minYaxes)+"<=0, "+" impossible log scale along Y";
				return false;
			}
			maxYaxes = Math.pow(10,Math.ceil(Math.log10(maxYdata)));
			minYaxes = Math.pow(10,Math.floor(Math.log10(minYdata)));
			// The Y axis divides by 7.999, so it aims at about eight intervals instead of ten.
			stepY = Math.floor(Math.log10(maxYaxes/minYaxes)/7.999)+1;
			double gapY = Math.log10(maxYaxes/minYaxes);
			int nStepsY = (int)Math.ceil(gapY/stepY);
			maxYaxes = minYaxes * Math.pow(10,nStepsY*stepY);
		}
		// Both actual flags are set here, so a successful Y call alone also marks X as set.
		axesYActual = axesXActual = true;
		return true;
	}

	public double getXpos(double x) {
		// This maps linearly onto 0..width, e.g. with min 0, max 40 and width 400, x=10 gives 100.
		if (!logX)
			return width*(x-minXaxes)/(maxXaxes-minXaxes);
		else {
			return width*Math.log10(x/minXaxes)/Math.log10(maxXaxes/minXaxes);
		}
	}

	public double getYpos(double y) {
		if (!logY)
			return height*(y-minYaxes)/(maxYaxes-minYaxes);
		else {
			return height*Math.log10(y/minYaxes)/Math.log10(maxYaxes/minYaxes);
		}
	}

	/**
	 * This is the inverse of getXpos, turning a sheet coordinate back into a data value.
	 */
	public double getXval(double x) {
		if (!logX) {
			return minXaxes + x*(maxXaxes-minXaxes)/width;
		} else {
			return minXaxes*Math.pow(maxXaxes/minXaxes, x/width);
		}
	}

	public double getYval(double y) {
		if (!logY) {
			return minYaxes + y*(maxYaxes-minYaxes)/height;
		} else {
			return minYaxes*Math.pow(maxYaxes/minYaxes, y/height);
		}
	}

	public boolean isAxesoOn() {
		return axesoOn;
	}

	public void setAxesoOn(boolean axesoOn) {
		this.axesoOn = axesoOn;
	}

	public double getMaxXaxes() {
		return maxXaxes;
	}

	public double getMinXaxes() {
		return minXaxes;
	}

	public double getMaxYaxes() {
		return maxYaxes;
	}

	public double getMinYaxes() {
		return minYaxes;
	}
	
	/**
	 * Restores the constructor defaults and marks both axes unset, while keeping the log flags and
	 * the current width and height.
	 */
	public void clear() {
		maxXaxes = 1;
		minXaxes = 0;
		maxYaxes = 1;
		minYaxes = 0;
		stepX = 0.2;
		stepY = 0.2;
		axesXActual = axesYActual = false;
	}

	public boolean isAxesXActual() {
		return axesXActual;
	}

	public boolean isAxesYActual() {
		return axesYActual;
	}

	public boolean isLogX() {
		return logX;
	}

	/**
	 * Only the flag changes; the limits are not recomputed until the next setXlimits call.
	 */
	public void setLogX(boolean logX) {
		this.logX = logX;
	}

	public boolean isLogY() {
		return logY;
	}

	public void setLogY(boolean logY) {
		this.logY = logY;
	}
}
