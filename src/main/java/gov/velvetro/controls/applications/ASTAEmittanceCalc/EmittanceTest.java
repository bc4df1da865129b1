/*
 * Standalone harness that loads a slit image and a spot image from files, wraps each in an image
 * analysis, fits Gaussian peaks to the slit projections, and shows the images, projection charts
 * and a contour plot in separate frames. main sets the order of calls: chart delta and setup
 * parameters first, then init to load images and build charts and frames, then fitY and fitX, then
 * the fitted data sources go into the charts, the other frames are hidden and the phase space plot
 * opens. The steps share state through fields, so init must run before any fit, plot or display
 * method, since those use the analyses, charts and images it creates.
 */
package gov.velvetro.controls.applications.ASTAEmittanceCalc;

import cern.jdve.Chart;
import cern.jdve.data.DataSource;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.data.DefaultDataSet3D;
import cern.jdve.data.DefaultDataSource;
import cern.jdve.renderer.ContourChartRenderer;

import gov.velvetro.controls.applications.ASTACameras.ImageAnalysis;
import gov.velvetro.controls.applications.ASTACameras.ProjectionAnalysis;
import gov.velvetro.controls.applications.ASTACameras.ProjectionAnalysisPanel;
import gov.velvetro.controls.applications.ASTACameras.RegionOfInterest;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.commons.math.optimization.fitting.GaussianFunction;

public class EmittanceTest extends JPanel {
	
	private Chart _xChart;
	private Chart _yChart;
	private DataSource _dsX;
	private DataSource _dsY;
	private ProjectionAnalysis _paY;
	private ProjectionAnalysis _paX;
	private BufferedImage _img;
	private BufferedImage _spotImg;
	private double[] yProj;
	private double[] xProj;
	private double[] spotYProj;
	private double[] spotXProj;
	private JFrame _imgFrame;
	private JFrame _imgFrame2;
	private JFrame _xChartFrame;
	private JFrame _yChartFrame;
	private double[] _parameters;
	private double[] _sigmas;
	private double[] _peakPositions;
	private double[] _divergences;
	private ProjectionAnalysis _spotPAX;
	private ProjectionAnalysis _spotPAY;
	private SetupParams _setupParams;
	private String[] _CourantSnyderDesc;
	private String _spotFile;
	private String _slitFile;
	/**
	 * With the default MICRONS unit, _getChartDelta returns _delta itself, so the delta stays 1.0
	 * unless changed.
	 */
	private ProjectionAnalysisPanel.Units _units = ProjectionAnalysisPanel.Units.MICRONS;
	private double _delta = 1.0;
	private int _numFits;
	private DefaultDataSet3D _psData;
	
	public EmittanceTest(String spotFile, String slitFile) {
		super();
		_spotFile = spotFile;
		_slitFile = slitFile;
	}
	
	public static void main(String[] argv) throws Exception {

		// Relative paths, so java.io.File resolves them against the process's working directory.
		EmittanceTest et = new EmittanceTest("SizeSumImage.png", "SlitImage.png");
		et._delta = et._getChartDelta();
		
		// arbitrarily set beginning default set up parameters
		et._setupParams = new SetupParams(6, 50, 1294, 1000, 15);
		
		// Loads both images and builds analyses, charts and frames; the fits below need the
		// analyses and data sources created here.
		et.init();
		
		// Each fit adds a fitted curve and the raw projection to its own axis's data source.
		et.fitY();
		et.fitX();
		
		// init always assigns _paY, so the X fallback is used only if that analysis is null;
		// otherwise the Y fit count is taken.
		et._numFits = et._paY == null ? et._paX.getNumFits() : et._paY.getNumFits();
		
		et._imgFrame.setVisible(false);
		et._imgFrame2.setVisible(false);
		// The charts switch from their zero placeholder series to the data sources the fits
		// filled.
		et._xChart.setDataSource(et._dsX);
		et._yChart.setDataSource(et._dsY);
		// All four image and chart frames are hidden, leaving only the phase space frame about to
		// be created.
		et.setAllVisible(false);
		et.plotPhaseSpace();
	
	}
	
	/**
	 * Unlike fitX, analyzes the Y projection with no seeded guesses.
	 */
	public void fitY() throws Exception {
		_paY.analyze();

		// add final fit of data to Chart for display
		_dsY.addDataSet(new DefaultDataSet("Y Gaussian", _paY.getIndependent(_delta, 0), _paY.getGaussianCurve()));
		_dsY.addDataSet(new DefaultDataSet("Y projection", _paY.getIndependent(_delta, 0), _paY.getData()));

		_peakPositions = _paX.getPositions();
	}
	
	public void fitX() throws Exception {

		// Seeds six fits before analyze; the second arguments rise from 292 to 447 in steps of 31
		// to 33.
		_paX.addGuess(0, 292, 1);
		_paX.addGuess(0, 323, 1);
		_paX.addGuess(0, 356, 1);
		_paX.addGuess(0, 384, 1);
		_paX.addGuess(0, 415, 1);
		_paX.addGuess(0, 447, 1);
		_paX.analyze();
		// add final fit of data to Chart for display
		_dsX.addDataSet(new DefaultDataSet("X Gaussian", _paX.getIndependent(_delta, 0), _paX.getGaussianCurve()));
		_dsX.addDataSet(new DefaultDataSet("X projection", _paX.getIndependent(_delta, 0), _paX.getData()));
		_peakPositions = _paX.getPositions();
	}
	
	private void origImg() {

		// A failed read only prints a message and leaves the image null, and ImageIO.read also
		// returns null when no reader handles the file; either way the getHeight calls below throw
		// NullPointerException.
		_img = null;
		try {
			_img = ImageIO.read(new File(_slitFile));
		} catch (IOException e) {
			System.out.println("Some error occured reading in the file " + _slitFile);
		}
		
		_spotImg = null;
		try {
			_spotImg = ImageIO.read(new File(_spotFile));
		} catch (IOException e) {
			System.out.println("Some error occured in reading in the file " + _spotFile);
		}
		
		// Display Original Image
		int height = _img.getHeight();
		int width = _img.getWidth();
		
		_imgFrame = new JFrame("ShowImage");
		_imgFrame.setSize(height, width);
		_imgFrame.getContentPane().add(new JLabel(new ImageIcon(_img)));
		_imgFrame.setVisible(true);
		
		height = _spotImg.getHeight();
		width = _spotImg.getWidth();
		
		_imgFrame2 = new JFrame("ShowImage");
		_imgFrame2.setSize(height, width);
		_imgFrame2.getContentPane().add(new JLabel(new ImageIcon(_spotImg)));
		_imgFrame2.setVisible(true);
	}

	/**
	 * Must run after origImg's images are set, which it does first; the analyses and data sources
	 * it creates are what fitX, fitY and main use.
	 */
	private void init() {
		origImg();
		
		// A null region of interest makes each projection span the whole slit image.
		yProj = generateYProjection(null, _img);
		xProj = generateXProjection(null, _img);
		// Each image gets its own analysis; the spot projections are analyzed at once, while the
		// slit projections wait for fitX and fitY.
		ImageAnalysis slit = new ImageAnalysis(_img), spot = new ImageAnalysis(_spotImg);
		_paX = slit.getProjectionAnalysisX();
		_paY = slit.getProjectionAnalysisY();
		_spotPAX = spot.getProjectionAnalysisX();
		_spotPAY = spot.getProjectionAnalysisY();
		
		_spotPAY.analyze();
		_spotPAX.analyze();
		_dsX = new DefaultDataSource();
		_dsY = new DefaultDataSource();
		//initialize X Chart
		double[] dataInitX = new double[2448];
		// Zero series of 2448 X points and 2050 Y points fill the charts until main installs the
		// fitted data sources.
		Arrays.fill(dataInitX, 0);
		_xChart = new Chart();
		_xChart.setDataSet(new DefaultDataSet("X Projection", dataInitX));
		_xChart.setPreferredSize(new Dimension(480, 360));
		double[] dataInitY = new double[2050];
		Arrays.fill(dataInitY, 0);
		_yChart = new Chart();
		_yChart.setDataSet(new DefaultDataSet("Y Projection", dataInitY));
		_yChart.setPreferredSize(new Dimension(480, 360));
		_xChartFrame = new JFrame("X chart");
		_xChartFrame.setSize(new Dimension(480, 360));
		_xChartFrame.getContentPane().add(_xChart);
		_xChartFrame.setLocation(0, 0);
		_xChartFrame.setVisible(true);
		
		_yChartFrame = new JFrame("Y chart");
		_yChartFrame.setSize(new Dimension(480, 360));
		_yChartFrame.getContentPane().add(_yChart);
		// Using the X frame's height as the y offset places the Y frame directly below it.
		_yChartFrame.setLocation(0, _xChartFrame.getHeight());
		_yChartFrame.setVisible(true);

		// On main's path _numFits is still 0 here, since main assigns it only after the fits, so
		// these arrays have length 0.
		_divergences = new double[_numFits];
		_peakPositions = new double[_numFits];
		_sigmas = new double[_numFits];
	}
	
	/**
	 * Prompts the user to specify the field to be changed and a new value for it,
	 * then sets the matching field of _setupParams to that value.
	 */
	public void setNewValue() {
		// If the field dialog returns null, newValue stays 0 and nothing changes, so result.equals
		// is never reached with a null result.
		OfferChangeDefaults ocd = new OfferChangeDefaults();
		// 0 means that no new value was entered
		double newValue = 0;
		String result = ocd.showFieldChoiceBox();
		if(result != null) {
			try {
				newValue = ocd.showNewValueBox(result);
			} catch (Exception e) {
				System.out.println("Value change canceled : no input.");
			}
		}
		// A value of 0 counts as no input, so 0 can never be set for any field.
		if(newValue != 0) {
		if(result.equals("numPeaks")) {
			System.out.println("old num peaks " + _setupParams.getNumPeaks());
			// The cast truncates, e.g. 6.9 becomes 6 peaks.
			_setupParams.setNumPeaks((int) newValue);
			System.out.println("new num peaks " + _setupParams.getNumPeaks());
		}
		if(result.equals("slitWidth")) {
			System.out.println("old slit width " + _setupParams.getSlitWidth());
			_setupParams.setSlitWidth(newValue);
			System.out.println("new slit width " + _setupParams.getSlitWidth());
		}
		if(result.equals("driftLength")) {
			System.out.println("old drift length " + _setupParams.getDriftLength());
			_setupParams.setDriftLength(newValue);
			System.out.println("new drift length " + _setupParams.getDriftLength());
		}
		if(result.equals("slitSpacing")) {
			System.out.println("old slit spacing " + _setupParams.getSlitSpacing());
			_setupParams.setSlitSpacing(newValue);
			System.out.println("new slit spacing " + _setupParams.getSlitSpacing());
		}
		if(result.equals("beamEnergy")) {
			System.out.println("old beam energy " + _setupParams.getBeamEnergy());
			_setupParams.setBeamEnergy(newValue);
			System.out.println("new beam energy " + _setupParams.getBeamEnergy());
		}
		}
	}	
	
	/**
	 * Builds a sample contour chart and stacks it above an empty label in this panel with a
	 * vertical BoxLayout.
	 */
	private void _init() {
		
	  double[] firstInitTemp = new double[2448];
	  Arrays.fill(firstInitTemp, 0);
	  double[] testArray = new double[2448]; 
	  double[] testArray2 = new double[2448]; 
	  for(int i = 0; i != testArray.length; i++) {
		  testArray[i] = i;
		  testArray2[i] = -(i * i) + 2000;
	  }
	  double[] curveX = Arrays.copyOf(firstInitTemp, 2448);
	  double[] curveY = Arrays.copyOf(testArray, 2448);
	  Chart bCont = new Chart();
	  DefaultDataSet3D _contBackground = new DefaultDataSet3D("default");
	   // Points lie at x = i and y = 0 with z = 2000 minus i squared, e.g. i = 10 gives 1900; the
	   // "Gaussian #1" set plots indices against zeros.
	   _contBackground.set(testArray, firstInitTemp, testArray2, false, false);
	   
	  DefaultDataSet _gaussianPlot = new DefaultDataSet("Gaussian #1", curveY, curveX);
	  DataSource _cDS = new DefaultDataSource();
	  _cDS.addDataSet(_contBackground);
	  _cDS.addDataSet(_gaussianPlot);
	  
	  ContourChartRenderer chartRenderer = new ContourChartRenderer();
		chartRenderer.setDataSource(_cDS);
		bCont.addRenderer(chartRenderer);
		bCont.setPreferredSize(new Dimension(240, 180));
		
		JLabel lbl = new JLabel();
		lbl.setAlignmentX(JLabel.CENTER_ALIGNMENT);
		
		setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		add(bCont);
		add(lbl);
	}

	/**
	 * _psData is created here empty so testDisplay and display can fill it later.
	 */
	public void plotPhaseSpace() throws Exception {
		System.out.println("plotting phase space");
		// create and display contour plot
		_psData = new DefaultDataSet3D("phase space");
		Chart _psCont = new Chart();

		// The contoured grid holds m times n at each cell, e.g. 3 at (1, 3), so values rise toward
		// the far corner.
		double[][] testVals = new double[2448][2050];
		for(int m = 0; m != testVals.length; m++) {
			for(int n = 0; n != testVals[m].length; n++) {
				testVals[m][n] = m * n;
			}
		}

		DefaultDataSet3D testCont = new DefaultDataSet3D("default");
		testCont.set(testVals,  false, false);
		DefaultDataSource testSource = new DefaultDataSource();
		testSource.addDataSet(testCont);
		
		ContourChartRenderer chartRenderer = new ContourChartRenderer();
		chartRenderer.setDataSource(testSource);
		_psCont.addRenderer(chartRenderer);
		
		JFrame psFrame = new JFrame("Phase space");
		psFrame.setSize(new Dimension(480, 360));
		psFrame.getContentPane().add(_psCont);
		// Placed right of the slit image's width and two chart heights down, so init must have set
		// _img and _xChart.
		psFrame.setLocation(_img.getWidth(), 2 * _xChart.getHeight());
		psFrame.setVisible(true);
	}

	/**
	 * Requires plotPhaseSpace to have created _psData, and the array from getAmplitudes needs at
	 * least 2000 entries or the loop throws ArrayIndexOutOfBoundsException.
	 */
	private void testDisplay() throws Exception {
		double[] tempArrayX = new double[2000];
		double[] tempArrayY = new double[2000];
		double[] tempArrayH = _paX.getAmplitudes();
		
		for(int k = 0; k < tempArrayY.length; k++) {
			tempArrayX[k] = k;
			tempArrayY[k] = k;
			// Height is 200 minus the squared distance from 1000, e.g. 200 at k = 1000 and 100 at
			// k = 990.
			tempArrayH[k] = 200 - (tempArrayX[k] - 1000) * (tempArrayX[k] - 1000);
		}
	
		_psData.set(tempArrayX, tempArrayY, tempArrayH, false, false);
		
	}
	
	/**
	 * Plots one point per X fit: its position, its sigma divided by the drift length, and its
	 * amplitude as height; sigmas must have at least as many entries as positions.
	 */
	private void display() throws Exception {
		double[] xValues = _paX.getPositions();
		double[] tempArrayZ = _paX.getSigmas();
		double[] yValues = new double[xValues.length];
		for(int k = 0; k != yValues.length; k++) {
			// Example: sigma 5 with a drift length of 1000 gives 0.005.
			yValues[k] = tempArrayZ[k] / _setupParams.getDriftLength();
			
		}
		
		double[] hValues = _paX.getAmplitudes();
		_psData.set(xValues, yValues, hValues, false, false);
		
	}

	/**
	 * Keeps the low 8 bits of the packed RGB value from getRGB, its blue channel, 0 to 255; e.g.
	 * 0xFF336699 gives 0x99, which is 153.
	 */
	public int calcIntensity(int i) {
		return 0xFF & i;
	}

	/**
	 * Averages intensity down each column of the region, or of the whole image when roi is null;
	 * output index 0 is the region's left edge. A region reaching outside the image makes getRGB
	 * throw.
	 */
	public double[] generateXProjection(RegionOfInterest roi, BufferedImage img) {
		double[] xProj = new double[roi != null ? roi.getWidth() : img.getWidth()];
		for (int x = (roi != null ? roi.getX() : 0), xP = 0; x != (roi != null ? roi.getX()
				+ roi.getWidth() : img.getWidth()); x++, xP++) {
			xProj[xP] = 0.0;
			for (int y = roi != null ? roi.getY() : 0; y != (roi != null ? roi
					.getY() + roi.getHeight() : img.getHeight()); y++) {
				// calculate the intensity of each pixel
				xProj[xP] += (double) calcIntensity(img.getRGB(x, y));
			}
			// A zero-height region divides a zero sum by zero here, giving NaN.
			xProj[xP] /= (double) (roi != null ? roi.getHeight() : img
					.getHeight());
		}
		return xProj;
	}

	/**
	 * Mirror of generateXProjection, averaging across each row, with the same bounds and zero-size
	 * behavior.
	 */
	public double[] generateYProjection(RegionOfInterest roi, BufferedImage img) {
		double[] yProj = new double[roi != null ? roi.getHeight() : img.getHeight()];
		for (int y = (roi != null ? roi.getY() : 0), yP = 0; y != (roi != null ? roi.getY()
				+ roi.getHeight() : img.getHeight()); y++, yP++) {
			yProj[yP] = 0.0;
			for (int x = roi != null ? roi.getX() : 0; x != (roi != null ? roi
					.getX() + roi.getWidth() : img.getWidth()); x++) {
				// calculate intensity of each pixel
				yProj[yP] += (double) calcIntensity(img.getRGB(x, y));
			}
			yProj[yP] /= (double) (roi != null ? roi.getWidth() : img
					.getWidth());
		}
		return yProj;
	}
	
	/**
	 * Any unit other than MICRONS gives 1.0.
	 */
	private double _getChartDelta() {
		return _units == ProjectionAnalysisPanel.Units.MICRONS ? _delta : 1.0; 
	}

	private void setAllVisible(Boolean state) {
		// Comparing the Boolean to a literal unboxes it, so a null state throws
		// NullPointerException.
		if(state == true) {
			this._yChartFrame.setVisible(true);
			this._xChartFrame.setVisible(true);
			this._imgFrame.setVisible(true);
			this._imgFrame2.setVisible(true);
		} else if(state == false) {
			this._yChartFrame.setVisible(false);
			this._xChartFrame.setVisible(false);
			this._imgFrame.setVisible(false);
			this._imgFrame2.setVisible(false);
		}
	}
	
	/**
	 * Returns an array of doubles to be plotted as the gaussian curve: the
	 * value of the given function at each index of xValues.
	 */
	public double[] getGaussianCurve(GaussianFunction G, double[] xValues) {
		// A null G returns zeros of xValues' length; a null xValues throws NullPointerException in
		// either branch.
		if(G == null || xValues == null) {
			return new double[xValues.length];
		}
		double[] gaussianPlot = new double[xValues.length];
		for(int i = 0; i != xValues.length; i++) {
			// G is evaluated at the index i, not at xValues[i], so only the length of xValues
			// affects the result.
			gaussianPlot[i] = G.value(i);
		}
		return gaussianPlot;
	}
	
}
