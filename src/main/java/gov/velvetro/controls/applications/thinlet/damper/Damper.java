/*
 * Loads damper data files into a Damp object and shows one axis's arrays in an IntGraphics bean as
 * a line plot, image or mesh. open reads a file, corrects each axis's data from its register
 * values, sets the slider ranges, and calls dataSet, which picks the axis array and redraws. plot
 * turns the chosen array into the view: representation choice, optional transpose, per-turn FFT,
 * dB scaling and absolute value, then hands the window of turns and samples to the bean. The
 * scope, fft and db fields cache derived arrays between plots, and switchArray must clear fft and
 * db whenever the source changes. A daemon timer polls plotRequested once a second, so slider and
 * spinner events collapse into a single redraw.
 */
package gov.velvetro.controls.applications.thinlet.damper;

import gov.velvetro.controls.applications.thinlet.CommonThinlet;
import gov.velvetro.controls.applications.thinlet.Image.ImageUtils;
import gov.velvetro.controls.applications.thinlet.IntArrayGraphics.IntGraphics;
import gov.velvetro.controls.tools.math.FourierTransforms;

import java.awt.Color;
import java.awt.Frame;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import thinlet.FrameLauncher;

/**
 * Graphics for damper data
 */
public class Damper extends CommonThinlet {

	private static final long serialVersionUID = 1L;

	/**
	 * Parsed on first use and then reused; if parsing fails the field stays null, nothing is
	 * shown, and the next call tries again.
	 */
	protected Object aboutDialog = null;
	protected int parseFlag = 0;

	public void about() {
		initializeContextFromApplet();
		if(aboutDialog == null)
			try {
				aboutDialog = parse("aboutDialog.xml");
			} catch (Exception exc) {return;}
		add(aboutDialog);
	}
	public void help() {
	}
	public void exit() {
		System.exit(0);
	}


	/**
	 * Without damper.xml there is no UI to run, so a parse failure ends the process with status 1.
	 */
	public Damper() {
		try {
			add(parse("damper.xml"));
		}catch(Exception exc){
			exc.printStackTrace();
			System.exit(1);
		}
		// If the acquisition class cannot be loaded, the ReadACNET control is disabled so
		// acnetRead cannot be reached from the menu.
		try {
			Class.forName("gov.velvetro.controls.daq.acquire.DaqUser");
		}catch (Exception exc) {
			setBoolean(find("ReadACNET"), "enabled", false);
		}
		Object bean = null;
		Object panel = find("plot panel");
		try{
			// The plotting bean is created from inline Thinlet XML and sized 8 pixels smaller than
			// the plot panel in each direction.
			ByteArrayInputStream bais = new ByteArrayInputStream(
		 ("<bean weightx=\"1\" weighty=\"1\" "
		 + "bean=\"gov.velvetro.controls.applications.thinlet.IntArrayGraphics.IntGraphics\" />").getBytes());
			bean = parse(bais);
			bais.close();
			setInteger(bean, "width", getInteger(panel, "width") - 8);
			setInteger(bean, "height", getInteger(panel, "height") - 8);
		}catch(Exception exc){exc.printStackTrace();}
		add(panel, bean);
		// gs must be set before the timer starts, because plot dereferences it without a check.
		gs = (IntGraphics) get(bean, "bean");
			gs.setCMap(jet(256));

		// A daemon timer does not keep the JVM alive after the frame closes.
		Timer timer = new Timer(true);
		TimerTask task = new TimerTask() {
			public void run() {
				if(plotRequested) {
					// The flag is cleared before plotting, so a slider move that arrives during
					// plot() schedules one more redraw on the next tick.
					plotRequested = false;
					plot();
				}
			}
		};
		timer.schedule(task, 1000, 1000);
	}
	public static void main(String[] args) {
	    new FrameLauncher("Damper graph program", new Damper(), 800, 600);
	}

	/**
	 * One chooser is shared by open, write, writeDescription and saveAsJPEG; each call installs
	 * its own filter first.
	 */
	private JFileChooser chooser = null;
	/**
	 * Directories are accepted so the user can navigate; the ".dat" suffix match is
	 * case-sensitive.
	 */
	private FileFilter datFilter = new FileFilter() {
		public final boolean accept(File f) {
			if (f.isDirectory()) return true;
			if (f.getName().endsWith(".dat")) return true;
				else return false;
		}
		public final String getDescription() {
			return "damper data files";
		}
	};
	private FileFilter xmlFilter = new FileFilter() {
		public final boolean accept(File f) {
			if (f.isDirectory()) return true;
			if (f.getName().endsWith(".xml"))
				return true;
				else return false;
		}
		public final String getDescription() {
			return "xml files";
		}
	};
	private Damp damp = null;
	/**
	 * Reads a file and then fixes each axis's data using registers whose names are the axis letter
	 * plus a suffix, e.g. "XQLT" for the turn count and "XQLB" for the bunch count of the X axis.
	 */
	public void open() {
		if(chooser == null) chooser = new JFileChooser();
		chooser.setFileFilter(datFilter);
		int returnVal = chooser.showOpenDialog(getTheFrame());
    if(returnVal != JFileChooser.APPROVE_OPTION) {
      return;
    }
		if(damp == null) damp = new Damp();
		File sf = chooser.getSelectedFile();
		damp.readFile(sf.getAbsolutePath());
		try{
			// The path is shown with forward slashes; failure to set the label does not stop
			// loading.
			setString(find("in menu"), "text", sf.getAbsolutePath().replace('\\','/'));
		}catch(Exception ignore){}
// end of reading
// calculating limits
		String[] axes = new String[] {"X", "Y", "Z"};
		Damp.dataClass[] datavectors = new Damp.dataClass[] {damp.fifoX, damp.fifoY, damp.fifoZ};
		for(int ii = 0; ii < 3; ii++) {
			int nturns = damp.getSingleValue(axes[ii] + "QLT");
			int nbunches = damp.getSingleValue(axes[ii] + "QLB");
			int skip = damp.getSingleValue(axes[ii] + "QSK");
			damp.fixDamperData(nturns, nbunches, skip, damp.getWholeValue(axes[ii] + "QF0"),
				damp.getWholeValue(axes[ii] + "QF1"), datavectors[ii]);
			// Only the X axis sets the slider ranges here; dataSet resets the maxima for whichever
			// axis is selected.
			if(ii == 0) {
				setInteger(find("turnsStart"), "maximum", nturns);
				setInteger(find("turnsStart"), "value", 0);
				setInteger(find("turnsFinish"), "maximum", nturns);
				setInteger(find("turnsFinish"), "value", nturns);
				setInteger(find("samplesStart"), "maximum", nbunches);
				setInteger(find("samplesStart"), "value", 0);
				setInteger(find("samplesFinish"), "maximum", nbunches);
				setInteger(find("samplesFinish"), "value", nbunches);
			}
		}
		// Selecting x and raw before dataSet makes dataSet pick fifoX and makes plot start from
		// the raw array.
		setBoolean(find("x"), "selected", true);
		setBoolean(find("raw"), "selected", true);
		dataSet();
		if(dp != null) dp.fillNewProps((damp == null) ? 0 : damp.version,
			getString(find("crate"), "text"), (damp == null) ? new HashMap() : damp.addrValueHash);
	}

	public void write() {
		if(chooser == null) chooser = new JFileChooser();
		chooser.setFileFilter(datFilter);
		int returnVal = chooser.showSaveDialog(getTheFrame());
    if(returnVal != JFileChooser.APPROVE_OPTION) {
      return;
    }
		if(damp == null) damp = new Damp();
		File sf = chooser.getSelectedFile();
		damp.writeFile(sf.getAbsolutePath());
	}

	/**
	 * Axis data currently displayed; null until dataSet runs, and plot does nothing while it is
	 * null.
	 */
	private Damp.dataClass curSet = null;
	/**
	 * Cached four-rows-per-row rearrangement of curSet.raw for the scope view; cleared by dataSet.
	 */
	private int scope[][] = null;
	/**
	 * Cached dB image; reused by plot until switchArray clears it.
	 */
	private float db[][] = null;
	private IntGraphics gs = null;

	/**
	 * Result has shape [columns][rows] of the input, with result[i][j] = input[j][i], so a 2×3
	 * array becomes 3×2; row lengths are taken from the first row only.
	 */
	public static final float[][] transpose(float[][] arr1) {
		float[][] arr = new float[arr1[0].length][arr1.length];
		for(int i = 0; i < arr.length; i++)
			for(int j = 0; j < arr[0].length; j++)
				arr[i][j] = arr1[j][i];
		return arr;
	}
	public static final int[][] transpose(int[][] arr1) {
		int[][] arr = new int[arr1[0].length][arr1.length];
		for(int i = 0; i < arr.length; i++)
			for(int j = 0; j < arr[0].length; j++)
				arr[i][j] = arr1[j][i];
		return arr;
	}

	/**
	 * Synchronized with plot so a timer-driven redraw cannot run while the axis and the caches are
	 * being swapped.
	 */
	public synchronized void dataSet() {
		String axes = null;
		if(getBoolean(find("x"), "selected")) {
			curSet = damp.fifoX;
			axes = "X";
		}else if (getBoolean(find("y"), "selected")) {
			curSet = damp.fifoY;
			axes = "Y";
		}else if (getBoolean(find("z"), "selected")) {
			curSet = damp.fifoZ;
			axes = "Z";
		}
		// Turn and sample maxima come from the selected axis's QLT and QLB registers and are
		// copied to the range sliders, the single-value spinners and the max labels.
		int turnMax = damp.getSingleValue(axes + "QLT");
		setInteger(find("turnsStart"), "maximum", turnMax);
		setInteger(find("turns"), "maximum", turnMax);
		setInteger(find("turnsFinish"), "maximum", turnMax);
		setString(find("turnMax1"), "text", Integer.toString(turnMax));
		setString(find("turnMax2"), "text", Integer.toString(turnMax));
		int samplesMax = damp.getSingleValue(axes + "QLB");
		setInteger(find("samplesStart"), "maximum", samplesMax);
		setInteger(find("samples"), "maximum", samplesMax);
		setInteger(find("samplesFinish"), "maximum", samplesMax);
		setString(find("samplesMax1"), "text", Integer.toString(samplesMax));
		setString(find("samplesMax2"), "text", Integer.toString(samplesMax));
		// The scope, FFT and dB caches are built from curSet, so they must be dropped when the axis
		// changes.
		scope = null;
		// Also drops the FFT and dB caches, which were built from the previous axis.
		switchArray();
		plot();
	}

	/**
	 * Builds the displayed array in stages, each one able to replace the previous result: source
	 * array, transpose, FFT, dB, absolute value; then it sets the plot mode and axis labels.
	 */
	public synchronized void plot() {
		if(curSet == null) return;
		gs.clear();
		// The empty statement lets execution continue only when one of the three display modes is
		// selected.
		if(getBoolean(find("plot"), "selected") || getBoolean(find("image"), "selected")
			|| getBoolean(find("mesh"), "selected"));
		else return;
		int t = 0, b = 0;
		int turnS = getInteger(find("turnsStart"), "value");
		int turnF = getInteger(find("turnsFinish"), "value");
		int sampleS = getInteger(find("samplesStart"), "value");
		int sampleF = getInteger(find("samplesFinish"), "value");
		int turnMax = getInteger(find("turnsStart"), "maximum");;
		int samplesMax = getInteger(find("samplesStart"), "maximum");;
		// In single mode the range collapses to one index, so only that sample or turn is drawn.
		if(getBoolean(find("ind samples"), "selected"))
			sampleS = sampleF = getInteger(find("samples"), "value");
		if(getBoolean(find("ind turns"), "selected"))
			turnS = turnF = getInteger(find("turns"), "value");
		int[][] arr = null;
		float[][] farr = null;
		double[][] darr = null;
		if(getBoolean(find("kick"), "selected"))
			arr = curSet.kick;
		else if(getBoolean(find("scope"), "selected")) {
			// Each group of four consecutive raw rows becomes one row with their columns
			// interleaved: row t, column 4b+k comes from raw row 4t+k, column b. A 400×84 raw
			// array becomes 100×336. The loop stops at b < 84-15, so the last 15 source columns
			// stay zero.
			if(scope == null) {
				int[][] arr1 = curSet.raw;
				arr = new int[arr1.length/4][arr1[0].length*4];
					for(int i = 0; i < arr.length; i++) Arrays.fill(arr[i], 0);
					for (t = 0; t < arr.length; t++) {
						for (b = 0; ((b + 15) < (arr[0].length/4)); b++) {
							arr[t][b*4] = arr1[t*4][b];
							arr[t][b*4+1] = arr1[t*4 + 1][b];
							arr[t][b*4 + 2] = arr1[t*4 + 2][b];
							arr[t][b*4 + 3] = arr1[t*4 + 3][b];
						}
					}
				scope = arr;
			}else arr = scope;
			// Scope rows are four times wider than raw rows, so the sample limits are scaled by
			// four to match.
			samplesMax *= 4;
			sampleF *= 4;
			sampleS *=4;
		}else if(getBoolean(find("raw"), "selected")) {
			arr = curSet.raw;
			// Raw rows are addressed four per slider turn, so slider turn 10 starts at raw row 40.
			turnF *= 4;
			turnS *=4;
			turnMax *= 4;
		}else if(getBoolean(find("i"), "selected"))
			arr = curSet.I;
		else if(getBoolean(find("q"), "selected"))
			arr = curSet.Q;
		else if(getBoolean(find("filter"), "selected"))
			arr = curSet.filter;
		else
			return;
		// Finish indices are clamped to the last valid index, because the sliders allow the
		// maximum itself.
		if(turnF >= turnMax) turnF = turnMax - 1;
		if(sampleF >= samplesMax) sampleF = samplesMax - 1;
		// Transposing swaps the roles of turns and samples, so the start, finish and maximum
		// values are swapped with it.
		if(getBoolean(find("xpose"), "selected")) {
			if(arr != null)
				arr = transpose(arr);
			else if(farr != null)
				farr = transpose(farr);
			int tmp = turnS;
			turnS = sampleS;
			sampleS = tmp;
			tmp = turnF;
			turnF = sampleF;
			sampleF = tmp;
			tmp = turnMax;
			turnMax = samplesMax;
			samplesMax = tmp;
		}
		// A turn's spectrum is computed only if it is not cached. Rows are null after allocation,
		// and a length-1 row is treated as not computed.
		if(getBoolean(find("fft"), "selected")) {
			// calculate fft of data
			if(fft == null || fft.length < turnMax) {
				fft = new double[turnMax][1];
				Arrays.fill(fft, null);
			}
			int bigN = 0;
			for(t = turnS; t <= turnF; t++) {
				if(fft[t] == null || fft[t].length == 1) {
					int n = ((arr != null) ? arr[t].length : farr[t].length);
					int l = n;
					int i;
					// i becomes the bit length of l. A power of two stays as it is (l=64 gives i=7
					// and N=64); any other length rounds up (l=84 gives N=128).
					for(i = 0; ((n != 0) && (i < 32)); i++) n >>= 1;
					int N;
					// lengths that are already a power of two are used as is
					if(l == (1<< i - 1)) N = l;
					else N = 1<< i;
					n = N + 2;
					double[] yarr = new double[N];
				// averaging
					double aver = 0.;
					for(int j = 0; j < l; j++)
						aver += (arr != null) ? (double) arr[t][j] : farr[t][j];
					aver /= l;
					// Padding is filled with the row mean instead of zeros, so the padded part
					// adds no step to the spectrum.
					Arrays.fill(yarr, aver);
					for(int j = 0; j < l; j++)
						yarr[j] = (arr != null) ? (double) arr[t][j] : farr[t][j];
					FourierTransforms.rdft(N, 1, yarr);
					double[] y = new double[n/2];
					// The code reads the packed rdft output with yarr[0] as the DC term, yarr[1]
					// as the Nyquist term and pairs (2i, 2i+1) as real and imaginary parts, giving
					// N/2+1 magnitudes.
					y[N/2] = Math.sqrt(yarr[1]*yarr[1]);
					y[0] = Math.sqrt(yarr[0]*yarr[0]);
					for(i = 1; i < (N/2); i++)
						y[i] = Math.sqrt(yarr[2*i]*yarr[2*i] + yarr[2*i+1]*yarr[2*i+1]);
					fft[t] = y;
					bigN=N/2 + 1;
				}else bigN = fft[t].length;
			}
			// Sample limits are rescaled from data columns to spectrum bins; with samplesMax 84
			// and bigN 65, sampleF 83 becomes 83*65/84 = 64.
			sampleS = sampleS * bigN / samplesMax;
			sampleF = sampleF * bigN / samplesMax;
			samplesMax = bigN;
			// Rows outside the turn range stay null in darr.
			darr = fft;
			arr = null;
			farr = null;
		}
		if(getBoolean(find("dB"), "selected")) {
			// The cache is reused except in FFT mode, where the spectrum rows may have changed
			// since the last plot.
			if(db == null || darr != null) {
				float[][] farr1 = new float[turnMax][samplesMax];
				float ymin = Float.POSITIVE_INFINITY;
				float ymax = Float.NEGATIVE_INFINITY;
				if(arr != null)
					for(int i = 0; i < arr.length; i++)
						for(int j = 0; j < arr[i].length; j++) {
							if(ymin > Math.abs(arr[i][j])) ymin = Math.abs(arr[i][j]);
							if(ymax < Math.abs(arr[i][j])) ymax = Math.abs(arr[i][j]);
						}
				else if(farr != null)
					for(int i = 0; i < farr.length; i++)
						for(int j = 0; j < farr[i].length; j++) {
							if(ymin > Math.abs(farr[i][j])) ymin = Math.abs(farr[i][j]);
							if(ymax < Math.abs(farr[i][j])) ymax = Math.abs(farr[i][j]);
						}
				else if(darr != null) {
					for (int i = 0; i < darr.length; i++) {
						ymin = Float.POSITIVE_INFINITY;
						ymax = Float.NEGATIVE_INFINITY;
						if(darr[i] != null) {
							for (int j = 0; j < darr[i].length; j++) {
								// Each spectrum row is scaled by its own minimum, unlike the array
								// cases below, which share one global minimum.
								if(ymin > Math.abs(darr[i][j])) ymin = (float)Math.abs(darr[i][j]);
								if(ymax < Math.abs(darr[i][j])) ymax = (float)Math.abs(darr[i][j]);
							}
							// k*ln(x) equals 20*log10(x). Adding 0.1*ymin avoids log(0): with ymin
							// 2, a zero value maps to 20*log10(0.2), about -14 dB.
							float k = 20.f / (float) (Math.log(10));
							// A zero minimum is replaced by a tiny positive float, so the offset
							// is never zero.
							if(ymin == 0.f) ymin = 3e-45f;
							for (int j = 0; j < darr[i].length; j++) {
								farr1[i][j] = k * (float) (Math.log(Math.abs(darr[i][j]) + .1*ymin));
							}
						}
					}
				}
				if(darr == null) {
					float k = 20.f / (float) (Math.log(10));
					if(ymin == 0.f) ymin = 3e-45f;
					if(arr != null)
						for(int i = 0; i < arr.length; i++)
							for(int j = 0; j < arr[i].length; j++)
								farr1[i][j] = k * (float) Math.log(Math.abs(arr[i][j]) + .1*ymin);
					else if(farr != null)
						for(int i = 0; i < farr.length; i++)
							for(int j = 0; j < farr[i].length; j++)
								farr1[i][j] = k * (float) Math.log(Math.abs(farr[i][j]) + .1*ymin);
				}
				db = farr1;
			}
			arr = null;
			farr = db;
		}
		// Absolute values are written to a new array, so cached arrays and the Damp data are not
		// changed.
		if(getBoolean(find("abs"), "selected")) {
			if(arr != null) {
				int[][] arr1 = new  int[arr.length][arr[0].length];
				for(int i = 0; i < arr.length; i++)
					for(int j = 0; j < arr[i].length; j++)
						arr1[i][j] = Math.abs(arr[i][j]);
				arr = arr1;
			}
			else if(farr != null) {
				float[][] arr1 = new  float[farr.length][farr[0].length];
				for(int i = 0; i < farr.length; i++)
					for(int j = 0; j < farr[i].length; j++)
						arr1[i][j] = Math.abs(farr[i][j]);
				farr = arr1;
			}
		}
		// The window bounds are passed inclusive, as turn and sample start and finish indices.
		if(arr != null) gs.setData(arr, turnS, turnF, sampleS, sampleF);
		else if(farr != null) gs.setData(farr, turnS, turnF, sampleS, sampleF);
		else if(darr != null) gs.setData(darr, turnS, turnF, sampleS, sampleF);
// fit graphics to the window
		if(getBoolean(find("plot"), "selected")) {
			// Mode 0 is the line plot; recount runs before reading getYMin and getYMax, so the
			// labels reflect the new data.
			gs.setMode(0);
			gs.recount();
			float[] xExtr = new float[] {sampleS, sampleF};
			// Five evenly spaced x labels at quarter steps: a range of 0 to 80 gives 0, 20, 40,
			// 60, 80.
			for(int i = 0; i < 5; i++)
				setString(find("x"+i), "text",
					df.format(xExtr[0]+1.f/4*i*(xExtr[1]-xExtr[0])));
			float[] yExtr = new float[] {gs.getYMin(), gs.getYMax()};
			// Label index 4-i puts the minimum on y4 and the maximum on y0.
			for(int i = 0; i < 5; i++)
				setString(find("y"+(4-i)), "text",
					df.format(yExtr[0]+(1.f/4)*i*(yExtr[1]-yExtr[0])));
			gs.repaint();
		}else if(getBoolean(find("image"), "selected")) {
			gs.setMode(1);
			gs.repaint();
		}else if(getBoolean(find("mesh"), "selected")) {
			gs.setMode(2);
			gs.repaint();
		}
		repaint();
	}

	/**
	 * Per-turn magnitude spectra; a row is null or has length 1 until that turn has been
	 * transformed.
	 */
	double[][] fft = null;

	/**
	 * Used when the represented array changes, so the FFT and dB caches are rebuilt before
	 * drawing.
	 */
	public synchronized void plot1() {
		switchArray();
		plot();
	}

	/**
	 * Single-sample mode enables only the spinner and disables the start and finish sliders;
	 * indTurns does the same for turns.
	 */
	public void indSamples(boolean sel) {
		setBoolean(find("samplesFinish"), "enabled", !sel);
		setBoolean(find("samplesStart"), "enabled", !sel);
		setBoolean(find("samples"), "enabled", sel);
		plot();
	}
	public void indTurns(boolean sel) {
		setBoolean(find("turnsFinish"), "enabled", !sel);
		setBoolean(find("turnsStart"), "enabled", !sel);
		setBoolean(find("turns"), "enabled", sel);
		plot();
	}

	private Color[] colorcube(int m)
  {
    int nrgsteps = (int) Math.ceil(Math.exp(Math.log(m)/3)+5e-323);
    int extra = m - nrgsteps*nrgsteps*nrgsteps;
    int nbsteps;
    if ((( (extra == 0) ? 1:0) & ((nrgsteps >2) ? 1:0)) != 0 )
      { nbsteps = nrgsteps - 1;
        extra = m - nrgsteps*nrgsteps*nbsteps;
      } else
        nbsteps = nrgsteps;

    double rgstep = 256/(nrgsteps-1);
    double bstep = 1/(nbsteps-1);
    int[] r = new int[nrgsteps];
    for (int i = 0; i< nrgsteps; i++)
      r[i] = (int)(rgstep*i);
    int[] g = new int[nrgsteps];
    for(int i = 0; i< nrgsteps; i++)
      g[i] = (int)(rgstep*i);
    int[] b = new int[nbsteps];
    for(int i=0; i< nbsteps; i++)
      b[i] =(int)(bstep*i);

    int[] d1 = new int[Math.min(r.length,g.length)];
    for (int i = 0; i<d1.length; i++)
      d1[i] = r[i]-g[i];
    int[] d2 = new int[Math.min(b.length, g.length)];
    for (int i=0; i<d1.length; i++)
      d2[i] = g[i] - b[i];
    int[] d3= new int[Math.min(d1.length, d2.length)];
    for (int i=0; i< d3.length; i++)
      d3[i] = java.lang.Math.abs(d1[i])+java.lang.Math.abs(d2[i]);
    for(int i=0; i<d3.length; i++)
      if(d3[i] == 0)
      { b[i] = -1;
        g[i] = -1;
        r[i] = -1;
      }
    d3 = null;
    d2=null;
    d1=null;
    for(int i=0; i<nrgsteps; i++)
    { if(  b.length > i && b[i] != 0
        || g[i] != 0
      )
      { if( b.length > i && b[i] != 0
            || r[i] != 0
          )
        { if(g[i] == 0 && r[i] == 0)
          { b[i] = -1;
            r[i] = -1;
            g[i] = -1;
          }
        } else
        { r[i] = -1;
          g[i] = -1;
          if(b.length >i)
            b[i] = -1;
        }
      } else {
        r[i] = -1;
        g[i] = -1;
        if(b.length > i)
          b[i] = -1;
      }
    }
    int count = 0;
    for(int i=0; i<nrgsteps; i++)
      if(r[i] == -1)
        count++;
    count=m - count + 1;
    int rgbnsteps = (int) java.lang.Math.floor(0.25*count);
    int knsteps = count - 3*rgbnsteps;
    Color[] map = new Color[m];
    int ind=0;
    for (int i=0; i< rgbnsteps; i++)
      if (r[i] != -1){
        map[ind++] = new Color(r[i], g[i], b[i]);
      }
    for (int i=0; i < rgbnsteps; i++) {
        map[ind++] = new Color( 256*(i+1)/rgbnsteps, 0, 0 );
    }
    for (int i=0; i < rgbnsteps; i++)
        map[ind++] = new Color( 0, 256*(i+1)/rgbnsteps, 0 );
    for (int i=0; i < rgbnsteps; i++)
        map[ind++] = new Color( 0, 0, 256*(i+1)/rgbnsteps );
    map[ind++] = Color.BLACK;
    for (int i=0; i < knsteps; i++)
        map[ind++] = new Color( 0, 0, 256*(i+1)/knsteps );

    return map;
  }

  private Color[] graymap(int m) {
    Color[] map = new Color[m];
    for(int i = 0; i < m; i++) {
      map[i] = new Color(i * 256 / (m - 1));
    }
    return map;
  }

  /**
   * n = round(m/4), at least 1. The map runs through five segments: n/2 dark blues, n steps
   * raising green to cyan, n steps from cyan to yellow, n steps lowering green to red, and n/2
   * darkening reds. For m=256 that is 32+64+64+64+32 entries.
   */
  private Color[] jet(int m)
  { int n = java.lang.Math.max(1, java.lang.Math.round(m/4.f));
    float[] x = new float[n];
    for (int i = 0; i<n; i++)
    { x[i] = (float) (i+1) / n;
    }
    float[] y = new float[n/2];
    for(int i=0; i<n/2; i++)
    { y[i] = (float) (i+1 + n/2)/n;
    }
    Color[] map = new Color[m];
    int ind = 0;
    for(int i=0; i < n/2; i++)
    { map[ind++] = new Color(0, 0,  y[i]);
    }
    for (int i=0; i< n; i++)
    { map[ind++] = new Color(0, x[i], 1);
    }
    for (int i=0; i< n; i++)
    { map[ind++] = new Color(x[i], 1, x[n-i-1]);
    }
    for(int i=0; i<n; i++)
    { map[ind++] = new Color(1, x[n-1-i], 0);
    }
    for (int i = 0; i< n/2; i++)
    { map[ind++] = new Color(y[n/2 - i - 1], 0, 0);
    }
    return map;
  }


	/**
	 * Set by the slider and spinner handlers and cleared by the timer task, which performs the
	 * actual redraw.
	 */
	boolean plotRequested = false;
	public void sliderAction() {
		plotRequested = true;
	}
	/**
	 * Spinner text is copied into the value; non-numeric text makes parseInt throw after the
	 * redraw has already been requested.
	 */
	public void spinAction() {
		plotRequested = true;
		setInteger(find("turns"), "value",
			Integer.parseInt(getString(find("turns"), "text")));
		setInteger(find("samples"), "value",
			Integer.parseInt(getString(find("samples"), "text")));
	}

	/**
	 * Clears both derived caches; scope is cleared separately by dataSet, since it depends only on
	 * the axis.
	 */
	private void switchArray() {
		db = null;
		fft = null;
	}
	/**
	 * Axis labels show two decimal places.
	 */
	private DecimalFormat df = new DecimalFormat("######.00");
	/**
	 * Matches names ending in "jpg" without checking for a dot.
	 */
	private FileFilter jpegFilter = new FileFilter(){
		public final boolean accept(File f){
			if (f.isDirectory()) return true;
			if(f.getName().endsWith("jpg")) return true;
			return false;
		}
		public final String getDescription(){return "JPEG Images";}
	};
	/**
	 * Captures an image of this whole component. Success returns early; any exception, including a
	 * failed write, falls through to the failure message.
	 */
	public void saveAsJPEG() {
		try {
			if (chooser == null) chooser = new JFileChooser();
			chooser.setFileFilter(jpegFilter);
			int returnVal = chooser.showSaveDialog((Frame)getParent());

			if (returnVal != JFileChooser.APPROVE_OPTION) {
				return;
			}

			FileOutputStream fout = new FileOutputStream(chooser.getSelectedFile());

			ImageUtils.imageToJPEG(fout, ImageUtils.imageFromComponent(this));
			fout.close();

			messageBox("Saved successfully to " + chooser.getSelectedFile().getName());
			return;

		} catch (Exception ee) {
			ee.printStackTrace();
		}
		messageBox("Not saved! reason unknown!");

	}

	private DamperProperties dp = null;
	/**
	 * Created on first use and refreshed afterwards; before any data is loaded it gets version 0
	 * and an empty map.
	 */
	public void showProperties() {
		if(dp == null)
			dp = new DamperProperties((damp == null) ? 0 : damp.version,
				getString(find("crate"), "text"),
				(damp == null) ? new HashMap() : damp.addrValueHash);
		else
			dp.fillNewProps((damp == null) ? 0 : damp.version,
				getString(find("crate"), "text"),
				(damp == null) ? new HashMap() : damp.addrValueHash);
	}

	/**
	 * Writes an XML list with each register's name and the length of its value array.
	 */
	public void writeDescription() {
		if(damp == null) {
			messageBox("You need to read a damp file to be able to write its xml structure");
			return;
		}
		if(chooser == null) chooser = new JFileChooser();
		chooser.setFileFilter(xmlFilter);
		int returnVal = chooser.showSaveDialog(getTheFrame());
    if(returnVal != JFileChooser.APPROVE_OPTION) {
      return;
    }
		if(damp == null) damp = new Damp();
		File sf = chooser.getSelectedFile();
		// Names are ordered by everything after the first character, then by the first character,
		// so "XQLT", "YQLT" and "ZQLT" sit next to each other.
		TreeMap forXml = new TreeMap(new Comparator(){
			public boolean equals(Object o){
				return false;
			}
			public int compare(Object o1, Object o2){
				int res;
				String s1 = (String)o1;
				String s2 = (String)o2;
				res = s1.substring(1).compareTo(s2.substring(1));
				if(res == 0)
					res = (new Character(s1.charAt(0))).compareTo(new Character(s2.charAt(0)));
				return res;
			}
		});
		Iterator iter = damp.addrValueHash.entrySet().iterator();
		while(iter.hasNext()) {
			Map.Entry me = (Map.Entry) iter.next();
			// Version 1 files key values by address, which are mapped to names; entries without a
			// name are skipped, and a repeated name keeps the last length.
			String newKey = (damp.version == 1) ?
				(String) Damp.addrNameHash.get(me.getKey()) :
				(String) me.getKey();
			if(newKey == null) continue;
			int[] arr = (int[]) me.getValue();
			forXml.put(newKey, new Integer(arr.length));
		}
		StringBuffer sb = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<damper>\n");
		Iterator iter1 = forXml.entrySet().iterator();
		while(iter1.hasNext()) {
			Map.Entry me = (Map.Entry) iter1.next();
			sb.append("    <device name='").append(me.getKey()).append("' l='")
				.append(me.getValue()).append("'/>\n");
		}
		sb.append("</damper>");
		try {
			FileOutputStream fos = new FileOutputStream(sf);
			fos.write(sb.toString().getBytes());
			fos.close();
		}catch(Exception exc) {
			exc.printStackTrace();
		}
	}

	private DampAcnetReader dar = null;
	/**
	 * The crate text is the prefix for the read, and the data goes into the shared Damp object;
	 * the view is not redrawn here.
	 */
	public void acnetRead() {
		String prefix = getString(find("crate"), "text");
		if(dar == null) dar = new DampAcnetReader();
		if(damp == null) damp = new Damp();
		try {
			dar.readWithTimeout(prefix, damp, 360000);
			messageBox("read without exceptons");
		}catch(Exception exc) {
			messageBox("exception:\n" + exc);
			exc.printStackTrace();
		}
	}

}
