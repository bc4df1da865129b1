package gov.velvetro.controls.applications.BoosterScopesApp;

import cern.jdve.graphic.ChartAnnotation;

import java.awt.Color;
import java.text.DecimalFormat;
import java.util.Vector;

/**
 * This class defines how individual traces are formed
 *
 */

public class ScopeTrace 
{

	/**
	 * channel is 0 to 3 in the constructors below; any other value leaves chnlColor and chnlScale
	 * null.
	 */
	public int channel;
	public double[] data;
	public double[] xRange = new double[] {0.0,0.0};
	public double[] yRange = new double[] {0.0,0.0};
	public double xScale = 0.0;
	public Color chnlColor;
	public ChartAnnotation chnlScale;

	private DecimalFormat XrangeFormat = new DecimalFormat("######.######");
	/**
	 * Values are rounded through these formats and parsed back, so volts keep at most seven
	 * decimals and X limits at most six.
	 */
	private DecimalFormat YrangeFormat = new DecimalFormat("##.#######");
	
	/**
	 * Leaves data, chnlColor and chnlScale null and both ranges at zero.
	 */
	ScopeTrace() {
		
	}
	
	/**  
	 * Class constructor for the case when the scope model has a trigger an XYacquire aggregator as well. 
	 * This collects all the relevant parameters, forms arrays and define strings that are used in the ScopeTrace fields
	 * 
	 * @param  ch - integer value of scope channels from 0 to 3
	 * @param  data_wf - binary array read from the scope in in Char (8bit byte) presentation - Vector<Byte>
	 * @param  dataSize - the length of the data array
	 * @param  Yscales - array of five Y scaling parameters: [AddConstant,bytesToVtsFactor,arbitraryXAxisLine,VoltsPerDiv,VerticalPos]
	 * @param  VerticalUnits - current Vertical units read from the scope
	 * @param  Xscales - array of five X scaling parameters: [OffSet_XAxis,Scale,Offset_YAxis,TimePerDiv,HorizontalPos]:
	 * @param  TriggerAq_State - String array derived from Trigger description and Acquire state
	 */

	ScopeTrace(int ch, Vector<Byte> data_wf, int dataSize, double[] Yscales, String VerticalUnits, double[] Xscales, String[] TriggerAq_State)  
	{
		// Yscales and Xscales need five entries each and TriggerAq_State at least two, all read by
		// position.
		double byte2Volt_YSum = Yscales[0];
		double byte2Volts = Yscales[1];
		double arbitrary = Yscales[2];
		double VoltsPerDiv = Yscales[3];
		double VerticalPos = Yscales[4];
		
		double OffSet_XAxis = Xscales[0];
		double Scale = Xscales[1];
		double Offset_YAxis = Xscales[2];
		double TimePerDiv = Xscales[3];
		double HorizontalPos = Xscales[4];
		
		String TriggerSatate = TriggerAq_State[1];
		this.channel = ch;	
		xScale = TimePerDiv;

		int fSize = 7; // index of the first sample in data_wf
		// Samples run from index 7 up to but not including the last element, giving size minus 8
		// values; dataSize must be at least that, and any extra slots stay 0.0.
		int dSize = data_wf.size()-1;
		
		data = new double[dataSize];

		int n = 0;
		
		//convert data_wf to volts
		for(int i=fSize; i<dSize; i++) {
			// byteValue is signed, so raw samples span -128 to 127; with offset 0, factor 0.01 and
			// arbitrary 0, a byte of -50 gives -0.5 volts.
			data[n] = Double.valueOf(YrangeFormat.format((byte2Volt_YSum+byte2Volts*(data_wf.get(i).byteValue()-arbitrary))));
			n++;
		}

		// set Y axis range
		yRange[0] = Double.valueOf(YrangeFormat.format(( VoltsPerDiv*(-4.0-VerticalPos) + byte2Volt_YSum)));
		// Eight divisions, four each side of VerticalPos; with 0.5 per division, position 1 and
		// offset 0 the range is -2.5 to 1.5.
		yRange[1] = Double.valueOf(YrangeFormat.format(( VoltsPerDiv*(+4.0-VerticalPos) + byte2Volt_YSum)));
		
		// set X axis range
		int mode=0;
		double xmin=0.0,xmid=0.0,xmax=0.0,Texp = 0.0;
		// Ratio of the record span (samples times Scale) to ten divisions; 10000 samples at 1e-6
		// with 1e-3 per division gives exactly 1.0, so the axis is plain sample indices.
		double dtCal = Double.valueOf(XrangeFormat.format(Scale*(data.length)/(10.0*TimePerDiv)));
		// Half a screen in samples; 1e-4 per division at 1e-6 per sample gives 500.
		double timeScale = 5.0*TimePerDiv/Scale;
		// The exact comparison relies on dtCal having been rounded to six decimals first.
		if(dtCal ==1.0 ) {
			xRange[0] = Double.valueOf(XrangeFormat.format((0)));
			xRange[1] = Double.valueOf(XrangeFormat.format((data.length)));
		}
		else if(TriggerSatate.equals("1")& (dtCal !=1.0) ) {
			mode=1;

			// HorizontalPos is a percentage of the record; below 50 the shift uses the full
			// fraction, from 50 up the fraction less one half.
			if(HorizontalPos < 50.0 ) 
				xmid = HorizontalPos/100.0 * data.length + HorizontalPos/100.0*timeScale;
			else
				xmid = HorizontalPos/100.0 * data.length + (HorizontalPos/100.0-0.5)*timeScale;
			
			xmin = xmid - timeScale;
			xmax = xmid + timeScale;
									
			xRange[0] = Double.valueOf(XrangeFormat.format((xmin)));
			 xRange[1] = Double.valueOf(XrangeFormat.format((xmax)));
		}
		else {
			mode=16;
			// Window center in samples from the two offsets; the window then spans ten divisions
			// around it.
			Texp = (Offset_YAxis-OffSet_XAxis)/Scale;
			xmin = Texp -5.0*TimePerDiv/Scale ;
			xmax = Texp +5.0*TimePerDiv/Scale ;
			
			xRange[0] = Double.valueOf(XrangeFormat.format((xmin)));
			xRange[1] = Double.valueOf(XrangeFormat.format((xmax)));
		}

		System.out.println(
				"mode: " + mode 
				+ " fullScale: " + dtCal 
				+ " Tstate: " + TriggerSatate 
				+ " Xrange["+ xRange[0] 
				+ ":" + xRange[1]+ "]"
				);
		
		// set channels color and temporary labels of channel scales
		switch(channel) {
		// Labels count from 1 while channel counts from 0; each annotation sits 11 further along
		// the second coordinate.
		case 0: 	chnlColor = Color.yellow;	chnlScale = new ChartAnnotation("CH1:", 4.0D, 0.0D, false);chnlScale.setText("CH1: " + VoltsPerDiv + " "+VerticalUnits);
									break;
		case 1: 	chnlColor = Color.cyan;    	chnlScale = new ChartAnnotation("CH2:", 4.0D, 11.0D, false);chnlScale.setText("CH2: " + VoltsPerDiv + " "+VerticalUnits);
									break;
		case 2: 	chnlColor = Color.magenta;	chnlScale = new ChartAnnotation("CH3:", 4.0D, 22.0D, false);chnlScale.setText("CH3: " + VoltsPerDiv + " "+VerticalUnits);
									break;
		case 3: 	chnlColor = Color.green;	chnlScale = new ChartAnnotation("CH4:", 4.0D, 33.0D, false);chnlScale.setText("CH4: " + VoltsPerDiv + " "+VerticalUnits);
									break;
		}     
	}
	
	
	/**  
	 * Class constructor for the case when the scope model doesn't have trigger an XYacquire aggregator. 
	 * This collects all the relevant parameters, forms arrays and define strings that are used in the ScopeTrace fields
	 * 
	 * @param  ch - integer value of scope channels from 0 to 3
	 * @param  data_wf - binary array read from the scope in in Char (8bit byte) presentation - Vector<Byte>
	 * @param  dataSize - the length of the data array 
	 * @param  Yscales - array of five Y scaling parameters: [AddConstant,bytesToVtsFactor,arbitraryXAxisLine,VoltsPerDiv,VerticalPos]
	 * @param  VerticalUnits - current Vertical units read from the scope
	 * @param  Xscales - array of X scaling parameters, the first of which is the X scale
	 */
	
	ScopeTrace(int ch, Vector<Byte> data_wf, int dataSize, double[] Yscales, String VerticalUnits, double[] Xscales)  
	{
		double byte2Volt_YSum = Yscales[0];
		double byte2Volts = Yscales[1];
		double arbitrary = Yscales[2];
		double VoltsPerDiv = Yscales[3];
		double VerticalPos = Yscales[4];
		
		double XBaseLine = Xscales[0];
		// Here xScale holds Xscales[0], whereas the trigger-aware constructor stores the time per
		// division.
		xScale = XBaseLine;
				
		channel = ch;
		
		int fSize = 7; // index of the first sample in data_wf
		int dSize = data_wf.size()-1;		
		data = new double[dataSize];

		int n = 0;

		// Scale the data frame to get V units
		for(int i=fSize; i<dSize; i++) {
			data[n] = Double.valueOf(YrangeFormat.format((byte2Volt_YSum+byte2Volts*(data_wf.get(i).byteValue()-arbitrary))));			
			n++;
		}
		
		// Set y axis range
		yRange[0] = Double.valueOf(YrangeFormat.format(( VoltsPerDiv*(-4.0-VerticalPos) + byte2Volt_YSum)));
		yRange[1] = Double.valueOf(YrangeFormat.format(( VoltsPerDiv*(+4.0-VerticalPos) + byte2Volt_YSum)));
		
		// Set x axis range
		xRange[0] = Double.valueOf(XrangeFormat.format((0)));
		// Without trigger data the X axis is always sample indices 0 to data.length.
		xRange[1] = Double.valueOf(XrangeFormat.format((data.length)));
		
		// Set channels color and temporary labels of channel scales
		switch(channel) {
		case 0: 	chnlColor = Color.yellow;	chnlScale = new ChartAnnotation("CH1:", 4.0D, 0.0D, false);chnlScale.setText("CH1: " + VoltsPerDiv + " "+VerticalUnits);
								break;
		case 1: 	chnlColor = Color.cyan;		chnlScale = new ChartAnnotation("CH2:", 4.0D, 11.0D, false);chnlScale.setText("CH2: " + VoltsPerDiv + " "+VerticalUnits);
								break;
		case 2: 	chnlColor = Color.magenta;	chnlScale = new ChartAnnotation("CH3:", 4.0D, 22.0D, false);chnlScale.setText("CH3: " + VoltsPerDiv + " "+VerticalUnits);
								break;
		case 3: 	chnlColor = Color.green;	chnlScale = new ChartAnnotation("CH4:", 4.0D, 33.0D, false);chnlScale.setText("CH4: " + VoltsPerDiv + " "+VerticalUnits);
								break;
		}     
	}
}
