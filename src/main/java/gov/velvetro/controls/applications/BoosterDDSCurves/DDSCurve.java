package gov.velvetro.controls.applications.BoosterDDSCurves;

import cern.jdve.demo.data.RandomDataGenerator;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

/**
 * Boost DDS Curve class.  This class knows about all of the relevant
 * properties of a C4xx, CID or freq modulation curve, including name, 
 * index, length, slope, offset and step sizes.
 * 
 */
public class DDSCurve {
	
	/**
	 * The CID tables below are parallel arrays indexed by the curve index, so a CID index must be
	 * 0..10. A new CID type needs a row in every one of them.
	 */
	private static final String[] cidDscr = {
		"N/A",		// 0 - UNDEFINED
		"Freq",		// 1	
		"Bias",		// 2	
		"Inj_crv",	// 3
		"Spare_32B",// 4	
		"Poff1",	// 5	
		"Poff2",	// 6
		"ParaPhs",	// 7
		"Spare_16B",// 8	
		"OS_Freq",	// 9
		"OS_Para"	// 10
	};
	private static final String[][] cidUnits = {
		{"N/A","N/A"},		// 0 - UNDEFINED
		{"msec","MHz"},		// 1	
		{"msec","Volts"},	// 2	
		{"msec","Volts"},	// 3	
		{"N/A","N/A"},		// 4	
		{"msec","deg"},		// 5	
		{"msec","deg"},		// 6
		{"msec","Volts"},	// 7
		{"N/A","N/A"},		// 8	
		{"msec","MHz"},		// 9
		{"msec","Volts"}	// 10
	};
	private static final String[][] cidDeltaUnits = {
		{"N/A","N/A"},	// 0 - UNDEFINED
		{"usec","Hz"},	// 1	
		{"usec","mV"},	// 2	
		{"usec","mV"},	// 3	
		{"N/A","N/A"},	// 4	
		{"msec","deg"},	// 5	
		{"msec","deg"},	// 6
		{"usec","mV"},	// 7
		{"N/A","N/A"},	// 8	
		{"usec","Hz"},	// 9
		{"usec","mV"}	// 10	
	};
	private static final double[][] cidMinMax = {
		{1.0,1.0},				// 0 - UNDEFINED
		{30.0,60.0},			// 1	
		{0.45,10.0},			// 2	
		{1.0,1.0},				// 3	
		{1.0,1.0},				// 4	
		{-180.0,180.0},			// 5	
		{-180.0,180.0},			// 6
		{0,10.0},				// 7	
		{1.0,1.0},				// 8	
		{30.0,60.0},			// 9
		{0.0,10.0}				// 10	
	};
	/**
	 * The CID raw value is C1 * value + C0, rounded (getIY, getTVPBytes), and the binary
	 * constructor inverts it. Example: Freq 30.0 at index 1 gives 89.4785e5 * 30 = 268435500.
	 */
	private static final double[] C1 = {
		1.0,		// 0 - UNDEFINED
		89.4785e5,	// 1	
		3276.797651,// 2	
		1.0,		// 3	
		1.0,		// 4	
		182.041667,	// 5	
		182.041667,	// 6
		1638.398826,// 7	
		1.0,		// 8	
		89.4785e5,	// 9
		1638.398826,// 10	
	};
	private static final double[] C0 = {
		  0.0,	// 0 - UNDEFINED
		  0.0,	// 1	
		  0.0,	// 2	
		  0.0,	// 3	
		  0.0,	// 4	
		  2.0,	// 5	
		  2.0,	// 6
		  0.0,	// 7	
		  0.0,	// 8	
		  0.0,	// 9
		  0.0	// 10
	};
	/**
	 * getStep reads this table for C4xx curves as well as CID curves.
	 */
	private static final double[] CS = {
		  0.1,	// 0 - UNDEFINED
		  0.1e-3,// 1	
		  1.0e-3,// 2	
		  0.1,	// 3	
		  0.1,	// 4	
		  0.1,	// 5	
		  0.1,	// 6
		  1.0e-3,	// 7	
		  0.1,	// 8	
		  0.1e-3,// 9
		  1.0e-3// 10
	};

	/**
	 * The C4xx tables are indexed by the same curve index, 0..6, except c4xxMinMax, which has rows
	 * up to 9.
	 */
	private static final String[] c4xxDscr = {
		"N/A",			// 0 - UNDEFINED
		"Rof",			// 1	
		"Rag",			// 2	
		"Apg",			// 3	
		"Cig",			// 4	
		"Apgt",			// 5	
		"Cigt"			// 6
	};
	private static final String[][] c4xxUnits = {
		{"N/A","N/A"},			// 0 - UNDEFINED
		{"msec","mm"},			// 1	
		{"msec","Volts"},		// 2	
		{"msec","Volts"},		// 3	
		{"msec","Volts"},		// 4	
		{"msec","Volts"},		// 5
		{"msec","Volts"}		// 6	
	};
	private static final String[][] c4xxDeltaUnits = {
		{"N/A","N/A"},		// 0 - UNDEFINED
		{"usec","um"},		// 1	
		{"usec","mV"},		// 2	
		{"usec","mV"},		// 3	
		{"usec","mV"},		// 4	
		{"N/A","N/A"},		// 5	
		{"N/A","N/A"},		// 6	
	};
	private static final double[][] c4xxMinMax = {
		{-1.0,1.0},				// 0 - UNDEFINED
		{-2.0,2.0},				// 1	
		{0.0,10.0},				// 2	
		{0.0,10.0},				// 3	
		{0.0,10.0},				// 4	
		{0.0,10.0},				// 5
		{0.0,10.0},				// 6
		{0.0,10.0},				// 7	
		{0.0,10.0},				// 8	
		{0.0,10.0}				// 9
	};
	/**
	 * CR is the last divisor in the int[] constructor. Example: raw 32768 at index 1 gives 32768 /
	 * 3276.8 / 1.0 = 10.0.
	 */
	private static final double[] CR = {
		0.184,		// 0 - UNDEFINED
		1.0,	// 1	
		1.0,	// 2	
		1.0,	// 3	
		1.0,	// 4	
		1.0,	// 5	
		1.0		// 6
	};

	public final boolean isC4XX;
	public final String dscr;
	public final int index;
	public final int clen;
	public final double slope;
	public final double offset;
	private double yoffset = 0.0;
	private int xdelay = 0;
	private double[] tt;		// individual time points
	private double[] vv;		// individual voltage points
	private String fileName;
	
	/**
	 * 
	 * @param index
	 * @param tt
	 * @param vv
	 * @param isc4xx
	 */
	public DDSCurve(int index, double[] tt, double[] vv, boolean isc4xx) {
		// clen comes from tt, so vv must hold at least tt.length values. Both arrays are copied,
		// so later edits to the caller's arrays do not reach this curve.
		if (isc4xx) {
			this.isC4XX = isc4xx;				
			this.index = index;
			this.dscr = c4xxDscr[this.index];
			this.slope = 1.0;
			this.offset = 0.0;
		} else {
			this.isC4XX = false;
			this.index = index;
			this.dscr  = cidDscr[this.index];
			this.slope = C1[this.index];
			this.offset= C0[this.index];		
		}			
		this.clen = tt.length;
		this.tt = new double[tt.length];
		this.vv = new double[tt.length];
		System.arraycopy(tt, 0, this.tt, 0, tt.length);
		System.arraycopy(vv, 0, this.vv, 0, tt.length);
	}
	
	/**
	 *  C4xx option
	 * @param index
	 * @param tt
	 * @param vv
	 */
	public DDSCurve(int index, int[] tt, int[] vv) {
		// C4xx curves always get slope 1 and offset 0, so getIY and getTVPBytes send the stored
		// values unscaled.
		this.isC4XX = true;				
		this.index = index;
		this.dscr = c4xxDscr[index];
		this.offset = 0.0;
		this.slope = 1.0;

		this.clen = tt.length;
		this.tt = new double[tt.length];
		this.vv = new double[tt.length];
		for (int i=0; i<this.clen; ++i) {
			// Raw times are in hundredths, so 250 becomes 2.5.
			this.tt[i] = (double) tt[i] / 100.0;
			this.vv[i] = (double) vv[i] / 3276.8 / this.CR[index];
		}
		
	}
	
	/**
	 * CID option, read curve from binary
	 * @param index
	 * @param xdelay in usec
	 * @param clen
	 * @param bytes
	 */
	public DDSCurve(int index, int xdelay, int clen, byte[] bytes) {
		this.isC4XX = false;		
		this.index = index;		
		this.xdelay = xdelay;
		this.dscr = cidDscr[index];
		this.slope = C1[index];
		this.offset= C0[index];		
		this.clen = clen;
		this.tt = new double[clen];
		this.vv = new double[clen];		

		// Layout: clen big-endian 4-byte times first, then the clen values start at byte 4 * clen.
		// bytes must hold at least 8 * clen bytes.
		int b = 8 * this.clen;
		byte[] bb = new byte[4];
		
		int j=0;
		for (int i=0; i<(4 * clen); i+=4) {			
			System.arraycopy(bytes, i, bb, 0, 4);
			// Raw time 1500 becomes 1.5. For an integer raw value, round(raw - 0.5) returns raw
			// itself.
			this.tt[j] = (double) Math.round(((double) bytesToInt(bb) - 0.5)) / 1000.0;
			System.arraycopy(bytes, i + b/2, bb, 0, 4);
			// This inverts getIY's slope * v + offset + 0.5.
			this.vv[j] = ((double) bytesToInt(bb) - offset - 0.5) / slope;
			j++;
		}
	}

	/**
	 * Constructor, read CSV file
	 * @param f
	 * @throws IOException
	 * @throws ArrayIndexOutOfBoundsException 
	 */
	public DDSCurve(File f) throws IOException, ArrayIndexOutOfBoundsException {
		// The file must start with seven header lines. readLine returns null on a shorter file,
		// and endsWith then throws NullPointerException.
		BufferedReader br = new BufferedReader(new FileReader(f));	
		this.fileName = f.getName();
		String line;
		String[] ss = new String[7];
		for (int i=0; i<ss.length; ++i) {
			line = br.readLine();
			// A trailing comma is stripped so that numeric header fields parse.
			if (line.endsWith(",")) {
				ss[i] = line.substring(0, line.length()-1);
			} else {
				ss[i] = line;
			}
		}
		// The header order is CURVE, dscr, index, clen, slope, offset, and then an optional
		// integer delay.
		if (ss[0].equals("CURVE")) {
			this.isC4XX = false;
			boolean hasDelay = false;
			this.dscr = ss[1];
			this.index = Integer.parseInt(ss[2]);
			this.clen = Integer.parseInt(ss[3]);
			this.slope = Double.parseDouble(ss[4]);
			this.offset = Double.parseDouble(ss[5]);
			try {
				this.xdelay = Integer.parseInt(ss[6]);
				hasDelay = true;
			} catch (Exception e) {
				// no delay
			}
			// fill arrays
			this.tt = new double[this.clen];
			this.vv = new double[this.clen];					
			String[] sss = null;	
			int j=0;
			// If the seventh line is not an integer, it is taken as the first "t,v" data point.
			if (! hasDelay) {
				sss = ss[6].split(",");
				this.tt[j] = Double.parseDouble(sss[0]);
				this.vv[j] = Double.parseDouble(sss[1]);
				j++;
			}
			// The arrays have clen slots. More data rows throw ArrayIndexOutOfBoundsException, and
			// fewer rows leave the remaining points at 0.
			while ((line = br.readLine()) != null) {
				sss = line.split(",");
				if (sss.length > 0) {
					this.tt[j] = Double.parseDouble(sss[0]);
					this.vv[j] = Double.parseDouble(sss[1]);
					j++;
				}
			}
			br.close();
			
		} else {
			this.isC4XX = false;
			this.dscr = "default";
			this.index = 0;
			this.clen = 1024;
			this.slope = 1.0;
			this.offset = 0.0;
			this.xdelay = 0;
			br.close();			
			throw new IOException();						
		}							
	}
	
	// copy constructor
	public DDSCurve(DDSCurve in) {
		this.isC4XX = in.isC4XX;
		this.dscr = in.dscr;
		this.index = in.index;
		this.clen = in.clen;
		this.slope = in.slope;
		this.offset = in.offset;
		this.yoffset = in.yoffset;
		this.xdelay = in.xdelay;
		this.tt = in.tt.clone();
		this.vv = in.vv.clone();
		if (in.fileName != null) this.fileName = in.fileName;
	}

	public boolean getType() {
		return isC4XX;
	}
	
	public int getIndex() {
		return this.index;
	}

	public String getDscr() {
		return this.dscr;
	}

	public int getLength() {
		return this.clen;
	}

	public double getSlope() {
		return this.slope;
	}

	public double getOffset() {
		return this.offset;
	}

	public double getStep() {
		return this.CS[this.index];
	}

	public double getYOffset() {
		return this.yoffset;
	}

	public int getDelay() {
		return this.xdelay;
	}
	
	public String[] getDeltaUnits() {
		if (isC4XX) return c4xxDeltaUnits[this.index];
		else return cidDeltaUnits[this.index];
	}
	
	public String[] getUnits() {
		if (isC4XX) return c4xxUnits[this.index];
		else return cidUnits[this.index];
	}

	public String[] getHeader() {
		return new String[] {this.dscr, String.format("%d", this.index),String.format("%d", this.clen),
				String.format("%f", this.slope), String.format("%f", this.offset),
				String.format("%d usec", this.xdelay)};
	}
	
	public String getFileName() {
		return this.fileName;
	}
	
	public void printProperties() {
		System.out.format("dscr:   %s\nindex:  %d\nclen:   %d\nslope:  %f\noffset: %f\ndelay %d\n", 
				this.dscr, this.index, this.clen, this.slope, this.offset, this.xdelay);		
	}
	
	/**
	 * This accumulates rather than replaces, so shift can record the total shift applied.
	 */
	public void setDelay(int xdelay) {
		this.xdelay += xdelay;
	}
	
	/**
	 * This accumulates too. offset() adds each applied amount here.
	 */
	public void setYOffset(double yoffset) {
		this.yoffset += yoffset;
	}
	
	/**
	 * get integer time points
	 * @return
	 */
	public int[] getIX() {
		// Times are scaled by 1000 and rounded for non-negative values, so 2.5 becomes 2500.
		int[] tt = new int[this.clen];
		for (int i=0; i<this.clen; ++i) {
			tt[i] = (int) ((this.tt[i] * 1000) + 0.5);
		}
		return tt;
	}

	/**
	 * get integer voltage points
	 * @return
	 */
	public int[] getIY() {
		int[] vv = new int[this.clen];
		for (int i=0; i<this.clen; ++i) {
			// Example at index 2: 5.0 * 3276.797651 + 0.5 = 16384.49, truncated to 16384.
			vv[i] = (int) (this.slope * this.vv[i] + this.offset + 0.5);
		}
		return vv;
	}
	
	/**
	 * get time points
	 * @return
	 */
	public double[] getX() {
		double[] tt = new double[this.clen];
		System.arraycopy(this.tt, 0, tt, 0, this.clen);
		return tt;
	}
	
	/**
	 * get voltage points
	 * @return
	 */
	public double[] getY() {
		double[] vv = new double[this.clen];
		System.arraycopy(this.vv, 0, vv, 0, this.clen);
		return vv;
	}

	/**
	 * get min,max for y values
	 * @return
	 */
	public double[] getYMinMax() {
		// With clen 0 the result is {MAX_VALUE, -MAX_VALUE}.
		double min = Double.MAX_VALUE;
		double max = -Double.MAX_VALUE;		
		for (int i=0; i<this.clen; ++i) {
			min = Math.min(this.vv[i], min);
			max = Math.max(this.vv[i],max);
		}
		return new double[]{min,max};
	}	
	
	/**
	 * set time points
	 * @param tt
	 */
	public void setX(double[] tt) {
		// The input may be shorter than the curve, which keeps the old tail. A longer input throws
		// ArrayIndexOutOfBoundsException.
		System.arraycopy(tt, 0, this.tt, 0, tt.length);
	}
	
	/**
	 * set voltage points
	 * @param vv
	 */
	public void setY(double[] vv) {
		System.arraycopy(vv, 0, this.vv, 0, vv.length);
	}

	/**
	 * windows the y data to be within limits set by type
	 */
	public void window() {
		// Values are clamped to the type's range. Example: Freq at index 1 is clamped to 30..60.
		double min = 0;
		double max = 0;
		if (this.isC4XX) {
			min = c4xxMinMax[this.index][0];
			max = c4xxMinMax[this.index][1];
		} else {
			min = cidMinMax [this.index][0];
			max = cidMinMax [this.index][1];
		}
		for (int i=0; i<this.clen; i++) {
			if (vv[i] < min) vv[i] = min;
			if (vv[i] > max) vv[i] = max;
		}	
	}
	
	/**
	 * exponentially smooths the data in place, then windows it
	 * @param alpha
	 */
	public void smooth(double alpha) {		
		// clen must be at least 1. alpha 1 leaves the data unchanged and alpha 0 flattens it to
		// vv[0]. Example: 0, 10 with alpha 0.5 becomes 0, 5.
		double[] vproc = new double[this.clen];
		vproc[0]=vv[0];
        for(int i=1; i<this.clen; i++)
        {
        	vproc[i] = alpha*vv[i]+(1.0-alpha)*vproc[i-1];
			this.vv[i] = vproc[i];
        }		
		window();
	}
	
	/**
	 * scales the time points of the curve to 20 Hz
	 */
	public void create20Hz() {
		double[] tx = new double[this.clen];
		for (int i=0; i<this.clen; i++) {
			// 40.0 becomes 30.0.
			tx[i] = 0.75 * this.tt[i];
			this.tt[i] = tx[i];
		}
	}

	/**
	 * creates a freq mod curve for a cosine energy ramp from Estart to Eend
	 * @param Estart in MeV
	 * @param Eend in MeV
	 * @param delay in usec
	 */
	public void createFreqCurve(double Estart, double Eend, double delay) {		
		double freq = 0.0;
		double E = 0.0;
		double mp = 9.382592e8;							// eV
		double C = 75.47;								// circumference
		double c = 2.997925e8;							// speed of light
		double RF = 84.0;					
		double EE=0;									// eV
		double EEnd=0;									// eV
		double k = 15.0;								// ramp frequency
		double b = 0;
		double bEnd = 0;
		// The delay is given in usec and is converted to seconds here. Each step dx is 35 usec, so
		// hh advances 0.035 ms per sample.
		double yo = delay * 0.000001;
		double dx = 3.5e-5;
		double t = 0.0;
		double yt = 0;
		double hh=0.0;

		EE = (1000000 * Estart) + mp;			
		EEnd = (1000000 * Eend) + mp;			

		// The cosine term moves from b at t + yo = 0 to bEnd half a period later, which is 1/(2k)
		// = 33.3 ms.
		b = Math.sqrt(EE * EE - mp * mp) / C / c;
		bEnd = Math.sqrt(EEnd * EEnd - mp * mp) / C / c;
		yt = 52.804;

		for (int i = 0; i < this.clen; ++i) {

			E = (b + 0.5 * (bEnd - b) * (1 - Math.cos(2*Math.PI*k*(t+yo)))) * C * c;
			freq = E / Math.sqrt(E*E + mp*mp) * c / (2*Math.PI*C) * RF;
			hh=(t)*1000;
			// bound freq to avoid 32/33 hole
			if (hh > 32.412) {
				freq = yt;
			}

			// The round trip through %f rounds to six decimals.
			this.tt[i]=Double.parseDouble(String.format("%f",hh)); 
			this.vv[i]=Double.parseDouble(String.format("%f", freq/1000000.0));

			t += dx;
			yt = freq;
		}
	}
	

	/**
	 * Moves this curve toward coreCurve by the given factor; a factor of 1.0
	 * yields coreCurve, a factor of 0.0 leaves the curve unchanged. Note, in this
	 * method no checking is done for same length of vectors (i.e. there is no
	 * re-sampling code in here).
	 * @param factor 1>factor>0
	 * @param coreCurve
	 */
	public void reduceFreqCurveError(double factor, DDSCurve coreCurve) {		
		// coreCurve must have at least clen points. Example: 50 and 52 with factor 0.5 give 51.
		double[] cvv = coreCurve.vv;
		for (int i = 0; i < this.clen; ++i) {			
			this.vv[i] = this.vv[i] + factor * (cvv[i] - this.vv[i]);
		}
	}

	/**
	 * offset the current curve by an amount in engineering units
	 * inplace operation plus a call to windowing
	 * @param eungsUnitsYoffset in engineering units
	 */
	public void offset(double eungsUnitsYoffset) {
		// The scale converts the delta unit to the stored unit: 500 Hz gives 0.0005 MHz, and 20 mV
		// gives 0.02 V. With N/A units the amount is multiplied by 10.
		double scale = 0;
		if (getDeltaUnits()[1].equals("Hz")) {
			scale = 1.0e6;
		} else if (getDeltaUnits()[1].equals("mV")) {
			scale = 1.0e3;
		} else if (getDeltaUnits()[1].equals("um")) {
			scale = 1.0e3;
		} else if (getDeltaUnits()[1].equals("deg")) {
			scale = 1.0e0;
		} else {
			scale = 1.0e-1;
		}		
		for (int i=0; i<this.clen; ++i) {
			this.vv[i] += eungsUnitsYoffset / scale;
		}
		setYOffset(eungsUnitsYoffset);			
        window();
	}

	
	/**
	 * shift the current curve by shiftBy 1 msec samples, then resample back to the
	 * original time points; inplace operation plus a call to windowing
	 * @param shiftBy
	 */
	public void shift(int shiftBy) {
		// The grid steps are 0.001 of tt's unit. The rounded segment widths must total no more
		// than limit, and |shiftBy| must not exceed n.
		int i,j, n=0;
		double vt = 0.0;
		double dt = 1.0/1000;
		double slope;
		int dx;
		int limit = (int) Math.round((tt[tt.length-1] - tt[0]) * 1000);
		double[] xx = new double[limit];			// time base at msec resolution
		double[] yy = new double[limit];			// point by point at msec resolution
		double[] tt = new double[limit];			// short term shifted at msec resolution
		Vector<Integer> spacing = new Vector<Integer>();

		// intercept 0 edge
		spacing.add(0);
		xx[0] = this.tt[0];
		yy[0] = this.vv[0];

		// intercept last edge
		xx[limit-1] = this.tt[this.clen-1];
		yy[limit-1] = this.vv[this.clen-1];

		// for each segment in original data
		for (i=0; i<this.clen-1; ++i) {
			// find slope and spacing
			slope = (this.vv[i+1] - this.vv[i]) / (this.tt[i+1] - this.tt[i]);
			dx = (int) Math.round((this.tt[i+1] - this.tt[i]) * 1000);
			spacing.add(dx);
			// fill in each msec point in the segment
			for (j=0; j<dx; ++j) {
				vt = this.tt[i] + (double) j * dt;
				xx[n] = vt;
				yy[n] = this.vv[i] + slope*(vt - this.tt[i]);
				n++;
			}
		}

		// shift msec resolution data
		if (shiftBy > 0) {
			// insertion
			for (i=0; i<shiftBy; ++i) {
				tt[i] = yy[0];
			}
			System.arraycopy(yy, 0, tt, shiftBy, n-shiftBy);
		} else {
			// fill from left to right, left justified, end stuffed with last value
			System.arraycopy(yy, Math.abs(shiftBy), tt, 0, n-Math.abs(shiftBy));
			for (i=(n-Math.abs(shiftBy)); i<n; ++i) {
				tt[i] = yy[n-1];
			}
		}
		// return to original time points
		for (i=0,j=0; (i<spacing.size()-1); ++i) {
			j += spacing.get(i);
			this.vv[i] = tt[j];
		}
		this.vv[this.clen-1] = tt[limit-1];
		setDelay(shiftBy);
        window();
	}

	/**
	 * upsamples at 1 msec, then returns a curve resampled to the given number of points
	 * @param numberOfBinElements
	 * @return 
	 */
	public DDSCurve upsample(int numberOfBinElements) {
		// Points are kept where i mod (span / (N - 1)) < 1. Example: span 1000 with N 101 keeps
		// every 10th grid point. Both endpoints are fixed to the original ends.
		StringBuilder sb = new StringBuilder();
		double vt = 0.0;
		double dt = 1.0/1000.0;
		double slope;
		int dx;
		double span = (tt[tt.length-1] - tt[0]) * 1000.0;
		int limit = (int) Math.round(span);
		int xdx = 0;
		
		double[] xx = new double[numberOfBinElements];
		double[] yy = new double[numberOfBinElements];
		double[] tt = new double[limit];			// msec resolution
		double[] vv = new double[limit];			// msec resolution
		Vector<Integer> spacing = new Vector<Integer>();

		// intercept 0 edge
		spacing.add(0);
		tt[0] = this.tt[0];
		vv[0] = this.vv[0];
		xx[0] = this.tt[0];
		yy[0] = this.vv[0];

		// intercept last edge
		tt[limit-1] = this.tt[this.clen-1];
		vv[limit-1] = this.vv[this.clen-1];
		xx[numberOfBinElements-1] = this.tt[this.clen-1];
		yy[numberOfBinElements-1] = this.vv[this.clen-1];

		// for each segment in original data
		for (int i=0; i<this.clen-1; ++i) {
			// find slope and spacing
			slope = (this.vv[i+1] - this.vv[i]) / (this.tt[i+1] - this.tt[i]);
			dx = (int) Math.round((this.tt[i+1] - this.tt[i]) * 1000);
			spacing.add(dx);
			// fill in each msec point in the segment
			for (int j=0; j<dx; ++j) {
				vt = this.tt[i] + (double) j * dt;
				tt[xdx] = vt;
				vv[xdx] = this.vv[i] + slope*(vt - this.tt[i]);
				xdx++;
			}
		}
		sb.append(String.format("%2.8f,%2.8f\n", this.tt[0], this.vv[0]));
		int jdx = 1;
		for (int i=1; i<limit-1; ++i) {
			if ((i % (span / (numberOfBinElements-1.0))) < 1.0) {
				sb.append(String.format("%2.8f,%2.8f\n", tt[i], vv[i]));
				xx[jdx] = tt[i];
				yy[jdx] = vv[i];						
				jdx++;
			}
		}
		sb.append(String.format("%2.8f,%2.8f\n", this.tt[this.clen-1], this.vv[this.clen-1]));
		
		// The result keeps this curve's type and index.
		if (this.isC4XX) {
			return new DDSCurve(this.getIndex(), xx, yy, true);
		} else {
			return new DDSCurve(this.getIndex(), xx, yy, false);
		}

	}

	
	/**
	 * get integer as a byte array
	 * @param i
	 * @return
	 * @throws IOException
	 */
	private static byte[] intToBytes(final int i) throws IOException {
		// DataOutputStream writes the int as 4 big-endian bytes.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		dos.writeInt(i);
		byte[] ba = bos.toByteArray();
		dos.close();
		bos.close();
		return ba;
	}

	/**
	 * get int from 4 bytes in big endian order
	 * @param bb
	 * @return
	 */
	private static int bytesToInt(byte[] bb) { 
		// The masks stop negative bytes from sign-extending. Example: 00 00 01 00 gives 256.
		return (bb[3] & 0xff) | (bb[2] & 0xff) << 8 | (bb[1] & 0xff) << 16 | (bb[0] & 0xff) << 24;  		
	}

	public byte[] getTVPBytes() {
		// The buffer is always 8192 bytes: 1024 times at 0, then 1024 values at 4096. Points past
		// clen are zero-filled, and points beyond 1024 are not written.
		byte[] ba = new byte[8192];
		byte[] bb = new byte[4];
		try {
			int k=0, m=4096;
			for (int i=0; i<1024; ++i) {
				if (i<this.clen) {
					System.arraycopy(intToBytes((int) (1000.0 * this.tt[i] + 0.5)), 0, ba, k, 4);
					System.arraycopy(intToBytes((int) (this.slope * this.vv[i] + this.offset + 0.5)), 0, ba, m, 4);
				} else {
					System.arraycopy(intToBytes(0), 0, ba, k, 4);
					System.arraycopy(intToBytes(0), 0, ba, m, 4);					
				}
				k+=4;
				m+=4;
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		return ba;
	}

	
	// test data generators
	
	private static double[] genZeroes(final int size) {
		final double[] data = new double[size];
		for (int i = 0; i < data.length; i++) {
			data[i] = 0;
		}
		return data;
	}

	private static double[] genX(final int size) {
		final double[] data = new double[size];
		for (int i = 0; i < size; i++) {
			data[i] = i;
		}
		return data;
	}

	private static double[] genY(final int size) {
		return RandomDataGenerator.generateDoubleArray(0.0, 2.0, size);
	}

	/**
	 * Make a default CID curve
	 */
	public DDSCurve() {
		this.isC4XX = false;		
		this.index = 0;
		this.dscr = cidDscr[this.index];
		this.slope = C1[this.index];
		this.offset= C0[this.index];	
		double[] tt = genX(128);
		double[] vv = genZeroes(128);
		this.clen = tt.length;
		this.tt = new double[tt.length];
		this.vv = new double[tt.length];
		System.arraycopy(tt, 0, this.tt, 0, tt.length);
		System.arraycopy(vv, 0, this.vv, 0, tt.length);
	}	
							
}
