package gov.velvetro.controls.applications.pbarDebuncherBPM;

import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.framework.JControlsFrame;
import java.awt.Font;
import java.util.List;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.category.DefaultCategoryDataset;

/**
 * Frame that plots horizontal and vertical BPM position and intensity bar charts. It receives
 * readings, array readings and setting results through the callbacks it implements. The flags,
 * panels, datasets and axis limits are static, so every instance shares them. The charts, axes and
 * value arrays belong to each instance.
 */
public final class PbarDebuncherBPM extends JControlsFrame
        implements ReadingCallback,
                   ReadingArrayCallback,
                   SettingCompleteCallback,
                   SettingCallback
{
    //
    // class data members
    //
    private static boolean firstPlot                   = false;  // flag for controlling update process after it starts
    private static boolean oneTimeIntensityHoriz        = false;  // flag to do initialization only once (done on the first plot refresh event)
    private static boolean oneTimeIntensityVert         = false;  // flag to do initialization only once (done on the first plot refresh event)
    private static boolean plotPosition                = false;  // flag to plot position data update process after it starts
    private static boolean plotIntensitydBm            = false;  // flag to plot intensity values in dBm update process after it starts
    private static boolean plotIntensityVolts          = false;  // flag to plot intensity values in Volts update process after it starts
    private static boolean horizPosAndIntVolts         = false;  // flag to enable plotting of horizontal position and intensity in Volts
    private static boolean vertPosAndIntVolts          = false;  // flag to enable plotting of veritcal position and intensity in Volts
    private static boolean horizPosAndIntdBm           = false;  // flag to enable plotting of horizontal position and intensity in dBm
    private static boolean vertPosAndIntdBm            = false;  // flag to enable plotting of veritcal position and intensity in dBm
    private static boolean horizPlane                  = false;  // set if we are processing any horizontal views
    private static boolean vertPlane                   = false;  // set if we are processing any vertical views
    /**
     * Used only with two-row position data. It selects the BPM and quad stand series.
     */
    private static boolean quadDiffPositionDisplayOnly = false;  // if true other flags must be false
    /**
     * Used only with two-row position data. It selects the BPM and adjusted BPM series.
     */
    private static boolean quadAdjustedDiffPositionDisplayOnly = false;  // if true other flags must be false
    private static boolean classBugs = false;  // this debug flag false will suppress compile time code sections

    //
    // Horizontal and vertical data plot title messages for the position plots
    //
    private String      titleExtension;

    //
    // Series Titles
    //
    private String[] positionSeriesNames1 = new String[] {
				"BPM Position Values ( mm )"
    };

    /**
     * Entry 0 in each name set is the same string as in positionSeriesNames1, so row 0 stays one
     * series across layouts. Entry i names row i of the position arrays.
     */
    private String[] positionSeriesNames2 = new String[] {
				"BPM Position Values ( mm )",
		                "Quad Stand Position Values ( mm )"
    };
	
    private String[] positionSeriesNames3 = new String[] {
				"BPM Position Values ( mm )",
 	        	        "BPM Adjusted For Quad Stand Movement ( mm )"
    };

    /**
     * Three entries, one for each row of three-row position data, in row order.
     */
    private String[] positionSeriesNames4 = new String[] {
				"BPM Position Values ( mm )",
				"Quad Stand Position Values ( mm )",
 	        	        "BPM Adjusted For Quad Stand Movement ( mm )"
    };

    /**
     * Category labels indexed in step with the columns of the horizontal value arrays. The array
     * needs at least as many entries as each row is long.
     */
    private String[] horizontalDevicesToPlot;

    /**
     * Same rule as the horizontal names, for the vertical value arrays.
     */
    private String[] verticalDevicesToPlot;

    //
    // Horizontal and vertical data plot variables (horizontal and vertical position data)
    //
    private JFreeChart  horizontalBPMDataGraphPosition;

    private JFreeChart  verticalBPMDataGraphPosition;

    //
    // Horizontal and vertical data plot variables (horizontal and vertical intensity data)
    //
    private JFreeChart  horizontalBPMDataGraphIntensity;

    private JFreeChart  verticalBPMDataGraphIntensity;

    //
    // Horizontal and vertical data panels to contain the plots (position data)
    //
    private static ChartPanel horizontalPanelPosition;

    private static ChartPanel verticalPanelPosition;

    //
    // Horizontal and vertical data panels to contain the plots (intensity data)
    //
    private static ChartPanel	horizontalPanelIntensity;

    private static ChartPanel	verticalPanelIntensity;

    //
    // DataSets
    //
    private static DefaultCategoryDataset horizontalDataSetPosition;

    private static DefaultCategoryDataset verticalDataSetPosition;

    private static DefaultCategoryDataset horizontalDataSetIntensity;

    private static DefaultCategoryDataset verticalDataSetIntensity;
    //
    // Axis
    //
    private ValueAxis horizRangeAxisPosition;
    private ValueAxis vertRangeAxisPosition;

    private ValueAxis horizRangeAxisIntensity;
    private ValueAxis vertRangeAxisIntensity;

    //
    // Main Titles  these can be changed dynamically
    //
    private StringBuffer              horizontalPositionTitle;
     
    private StringBuffer              horizontalIntensityTitle;
     
    private StringBuffer              verticalPositionTitle;
     
    private StringBuffer              verticalIntensityTitle;
     
    //
    // Horizontal and Vertical Range Axis Upper and Lower Bounds (positional display)
    //
    private static double horizMinAxisValuePosition = 0.d;

    private static double horizMaxAxisValuePosition = 0.d;

    private static double vertMinAxisValuePosition = 0.d;

    private static double vertMaxAxisValuePosition = 0.d;

    //
    // .... (in Volts intensity display)
    //
    private static double horizMinAxisValueIntensityVolts = 0.d;

    private static double horizMaxAxisValueIntensityVolts = 0.d;

    private static double vertMinAxisValueIntensityVolts = 0.d;

    private static double vertMaxAxisValueIntensityVolts = 0.d;

    //
    // .... (in dBm intensity display)
    //
    private static double horizMinAxisValueIntensitydBm = 0.d;

    private static double horizMaxAxisValueIntensitydBm = 0.d;

    private static double vertMinAxisValueIntensitydBm = 0.d;

    private static double vertMaxAxisValueIntensitydBm = 0.d;

    //
    // Stored Data Array holding values of the last position plotted
    //
    private double horizontalPositionValues[][] = new double[1][60];

    /**
     * Like its horizontal counterpart, this starts as one row of 60 zeros. The one-series layout
     * is used until a differently shaped array is assigned, so the device names need at least 60
     * entries from the first refresh.
     */
    private double verticalPositionValues[][] = new double[1][60];

    private double horizontalIntensityValuesVolts[][] = new double[1][60];

    private double verticalIntensityValuesVolts[][] = new double[1][60];

    private double horizontalIntensityValuesdBm[][] = new double[1][60];

    private double verticalIntensityValuesdBm[][] = new double[1][60];

	/**
	*  Rebuilds the titles and data sets of the position and intensity plots.
	*
	*  method: updatePlot
	*
	*/
	private void updatePlot()
	{
		// Nothing is redrawn until firstPlot has been set, so refreshes that arrive earlier are
		// dropped.
		if (!firstPlot)
			return;

		displaySomeStatus("Time: " + timeStamper() + " updatePlot()");
        publishMessage("Time: " + timeStamper() + " updatePlot()");

		// classBugs is a static field, not a final constant. This check is evaluated on every call
		// and prints only when the flag is true.
		if (classBugs)
			System.out.println("Time: " + timeStamper() + " updatePlot()");

	if (plotPosition)
	{
		//
		// Horizontal View Position Data
		//
		List plotTitle = horizontalBPMDataGraphPosition.getSubtitles();
        System.out.println("\r\n\r\ntitle = " + plotTitle.get(0));
		Font font = new Font("Dialog",Font.BOLD,16);
		// remove(0) throws IndexOutOfBoundsException on an empty subtitle list, and so does the
		// get(0) above. The chart must already hold at least one subtitle.
		plotTitle.remove(0);
		horizontalPositionTitle = new StringBuffer("Debuncher Horizontal Beam Positions");
		appendTitleMessage();
		horizontalPositionTitle.append(titleExtension);
		TextTitle horizontalTextTitle = new TextTitle( horizontalPositionTitle.toString() );
		horizontalTextTitle.setFont(font);
		// The title goes back at index 0, the slot the next refresh removes, so the list does not
		// grow with each call.
		plotTitle.add(0,horizontalTextTitle);
        System.out.println("tt 1");
		horizontalBPMDataGraphPosition.setTitle(horizontalTextTitle);

		//
		// Vertical View Position Data
		//
		plotTitle = verticalBPMDataGraphPosition.getSubtitles();
		plotTitle.remove(0);
		verticalPositionTitle = new StringBuffer("Debuncher Vertical Beam Positions");
		// This reuses titleExtension as it stood after the horizontal title was built.
		// appendTitleMessage is not called again here.
		verticalPositionTitle.append(titleExtension);
		TextTitle verticalTextTitle = new TextTitle( verticalPositionTitle.toString() );
		verticalTextTitle.setFont(font);
		plotTitle.add(0,verticalTextTitle);
        System.out.println("tt 2");
		// This is the title just inserted at index 0, the same object as verticalTextTitle.
		verticalBPMDataGraphPosition.setTitle( (TextTitle)plotTitle.get(0) );
		
		//
		// Horizontal View Position Data
		//
		horizontalDataSetPosition = new DefaultCategoryDataset();
		
		// The number of rows picks the layout. One row gives one series. Two rows give a pair
		// chosen by the quad flags. Three rows give all three series. Any other row count leaves
		// the dataset empty.
		if (horizontalPositionValues.length == 1) 
  		{ 
			// This reads horizontalDevicesToPlot[0], so the device array must be non-null and
			// non-empty before any position refresh.
			System.out.println("hori length == 1 devices 0 = " + horizontalDevicesToPlot[0]);
			for (int k = 0; k < horizontalPositionValues[0].length; k++)
			{
				// Each value's category is the device name at the same column index. The device
				// array needs at least as many entries as the row has columns.
				horizontalDataSetPosition.addValue(horizontalPositionValues[0][k], positionSeriesNames1[0], horizontalDevicesToPlot[k]);
			}	
		}
		else if (horizontalPositionValues.length == 2)
		{
		    System.out.println("hori length == 2 " + horizontalDevicesToPlot[0]);
			// With two rows and neither quad flag set, no values are added and the horizontal plot
			// is cleared. Both flags are meant to be exclusive of the others.
			if (quadDiffPositionDisplayOnly)
			{
				for (int k = 0; k < horizontalPositionValues[0].length; k++)
				{
					horizontalDataSetPosition.addValue(horizontalPositionValues[0][k], positionSeriesNames2[0], horizontalDevicesToPlot[k]);
					horizontalDataSetPosition.addValue(horizontalPositionValues[1][k], positionSeriesNames2[1], horizontalDevicesToPlot[k]);
				}	
			}
			// The row 0 series name is the same string in both name sets. If both flags were set,
			// this loop would overwrite the row 0 values added above.
			if (quadAdjustedDiffPositionDisplayOnly)
			{
				for (int k = 0; k < horizontalPositionValues[0].length; k++)
				{
					horizontalDataSetPosition.addValue(horizontalPositionValues[0][k], positionSeriesNames3[0], horizontalDevicesToPlot[k]);
					horizontalDataSetPosition.addValue(horizontalPositionValues[1][k], positionSeriesNames3[1], horizontalDevicesToPlot[k]);
				}	
			}
		}
		else if (horizontalPositionValues.length == 3)
		{
	 	    System.out.println("hori length == 3" + horizontalDevicesToPlot[0]);
			for (int k = 0; k < horizontalPositionValues[0].length; k++)
			{
				horizontalDataSetPosition.addValue(horizontalPositionValues[0][k], positionSeriesNames4[0], horizontalDevicesToPlot[k]);
				horizontalDataSetPosition.addValue(horizontalPositionValues[1][k], positionSeriesNames4[1], horizontalDevicesToPlot[k]);
				horizontalDataSetPosition.addValue(horizontalPositionValues[2][k], positionSeriesNames4[2], horizontalDevicesToPlot[k]);
			}	
		}
		
		//
		// Vertical View Position Data
		//
		verticalDataSetPosition = new DefaultCategoryDataset();
		
		if (verticalPositionValues.length == 1) 
  		{ 
			System.out.println("vert length == 1 devices 0 = " + verticalDevicesToPlot[0]);
			for (int k = 0; k < verticalPositionValues[0].length; k++)
			{
				verticalDataSetPosition.addValue(verticalPositionValues[0][k], positionSeriesNames1[0], verticalDevicesToPlot[k]);
			}	
		}
		else if (verticalPositionValues.length == 2)
		{
			System.out.println("vert length == 2 devices 0 = " + verticalDevicesToPlot[0]);
			if (quadDiffPositionDisplayOnly)
			{
				for (int k = 0; k < verticalPositionValues[0].length; k++)
				{
					verticalDataSetPosition.addValue(verticalPositionValues[0][k], positionSeriesNames2[0], verticalDevicesToPlot[k]);
					verticalDataSetPosition.addValue(verticalPositionValues[1][k], positionSeriesNames2[1], verticalDevicesToPlot[k]);
				}	
			}
			if (quadAdjustedDiffPositionDisplayOnly)
			{
				for (int k = 0; k < verticalPositionValues[0].length; k++)
				{
					verticalDataSetPosition.addValue(verticalPositionValues[0][k], positionSeriesNames3[0], verticalDevicesToPlot[k]);
					verticalDataSetPosition.addValue(verticalPositionValues[1][k], positionSeriesNames3[1], verticalDevicesToPlot[k]);
				}	
			}
		}
		else if (verticalPositionValues.length == 3)
		{
			System.out.println("vert length == 3 devices 0 = " + verticalDevicesToPlot[0]);
			for (int k = 0; k < verticalPositionValues[0].length; k++)
			{
				verticalDataSetPosition.addValue(verticalPositionValues[0][k], positionSeriesNames4[0], verticalDevicesToPlot[k]);
				verticalDataSetPosition.addValue(verticalPositionValues[1][k], positionSeriesNames4[1], verticalDevicesToPlot[k]);
				verticalDataSetPosition.addValue(verticalPositionValues[2][k], positionSeriesNames4[2], verticalDevicesToPlot[k]);
			}	
		}
		
		((CategoryPlot)horizontalPanelPosition.getChart().getPlot()).setDataset(horizontalDataSetPosition);
		((CategoryPlot)verticalPanelPosition.getChart().getPlot()).setDataset(verticalDataSetPosition);
		
		// The limit fields all start at 0.0. Until they are assigned, both bounds of this axis are
		// set to 0.0.
		horizRangeAxisPosition.setUpperBound(horizMaxAxisValuePosition);
		horizRangeAxisPosition.setLowerBound(horizMinAxisValuePosition);

		vertRangeAxisPosition.setUpperBound(vertMaxAxisValuePosition);
		vertRangeAxisPosition.setLowerBound(vertMinAxisValuePosition);
	}
		//
		// update the intensity information in Volts
		//
		if (plotIntensityVolts)
		{
			// This method never clears the flag, so the horizontal intensity rebuild repeats on
			// every call while the flag stays set.
			if (oneTimeIntensityHoriz)
			{			
				List plotTitle = horizontalBPMDataGraphIntensity.getSubtitles();
				Font font = new Font("Dialog",Font.BOLD,16);
				plotTitle.remove(0);
				horizontalIntensityTitle = new StringBuffer("Debuncher Horizontal Beam Intensities");
				appendTitleMessage();
				horizontalIntensityTitle.append(titleExtension);
				TextTitle horizontalTextTitle = new TextTitle( horizontalIntensityTitle.toString() );
				horizontalTextTitle.setFont(font);
				plotTitle.add(0,horizontalTextTitle);
				System.out.println("tt 3");
				horizontalBPMDataGraphIntensity.setTitle(horizontalTextTitle);

				horizontalDataSetIntensity = new DefaultCategoryDataset();
				// Every row goes under the one series name, so for the same device a later row
				// replaces an earlier row's value. With the declared one-row arrays, each device
				// gets one bar.
				for (int i = 0; i < horizontalIntensityValuesVolts.length; i++)
				{
					for (int k = 0; k < horizontalIntensityValuesVolts[i].length; k++)
					{
						horizontalDataSetIntensity.addValue( horizontalIntensityValuesVolts[i][k] , "BPM Intensity Values ( Volts )" , horizontalDevicesToPlot[k] );
					}
				}
			
				( (CategoryPlot)horizontalPanelIntensity.getChart().getPlot()).setDataset(horizontalDataSetIntensity);
				horizRangeAxisIntensity.setUpperBound(horizMaxAxisValueIntensityVolts);
				horizRangeAxisIntensity.setLowerBound(horizMinAxisValueIntensityVolts);
			}	

			// Vertical counterpart of the block above, gated by its own flag. Either plane can
			// refresh without the other.
			if (oneTimeIntensityVert)
			{
				List plotTitle = verticalBPMDataGraphIntensity.getSubtitles();
				Font font = new Font("Dialog",Font.BOLD,16);
				plotTitle.remove(0);
				verticalIntensityTitle = new StringBuffer("Debuncher Vertical Beam Intensities");
				appendTitleMessage();
				verticalIntensityTitle.append(titleExtension);
				TextTitle verticalTextTitle = new TextTitle( verticalIntensityTitle.toString() );
				verticalTextTitle.setFont(font);
				plotTitle.add(0,verticalTextTitle);
				System.out.println("tt 4");
				verticalBPMDataGraphIntensity.setTitle(verticalTextTitle);
			
				verticalDataSetIntensity = new DefaultCategoryDataset();
				for (int i = 0; i < verticalIntensityValuesVolts.length; i++)
				{
					for (int k = 0; k < verticalIntensityValuesVolts[i].length; k++)
					{
						verticalDataSetIntensity.addValue( verticalIntensityValuesVolts[i][k] , "BPM Intensity Values ( Volts )" , verticalDevicesToPlot[k] );
					}
				}
				( (CategoryPlot)verticalPanelIntensity.getChart().getPlot()).setDataset(verticalDataSetIntensity);
				vertRangeAxisIntensity.setUpperBound(vertMaxAxisValueIntensityVolts);
				vertRangeAxisIntensity.setLowerBound(vertMinAxisValueIntensityVolts);
			}
		}
		
		// The Volts and dBm blocks write the same intensity panels and axes. If both flags are
		// set, the dBm block runs last, and its dataset and bounds are what stay on screen.
		if (plotIntensitydBm)
		{
			if (oneTimeIntensityHoriz)
			{
				List plotTitle = horizontalBPMDataGraphIntensity.getSubtitles();
				Font font = new Font("Dialog",Font.BOLD,16);
				plotTitle.remove(0);
				horizontalIntensityTitle = new StringBuffer("Debuncher Horizontal Beam Intensities");
				appendTitleMessage();
				horizontalIntensityTitle.append(titleExtension);
				TextTitle horizontalTextTitle = new TextTitle( horizontalIntensityTitle.toString() );
				horizontalTextTitle.setFont(font);
				plotTitle.add(0,horizontalTextTitle);
				System.out.println("tt 5");
				horizontalBPMDataGraphIntensity.setTitle(horizontalTextTitle);

				// A fresh dataset replaces the old one, so devices missing from this refresh drop
				// off the chart instead of keeping stale bars.
				horizontalDataSetIntensity = new DefaultCategoryDataset();

				for (int i = 0; i < horizontalIntensityValuesdBm.length; i++)
				{
					for (int k = 0; k < horizontalIntensityValuesdBm[i].length; k++)
					{
						horizontalDataSetIntensity.addValue( horizontalIntensityValuesdBm[i][k] , "BPM Intensity Values ( dBm )" , horizontalDevicesToPlot[k] );
					}
				}
			
				( (CategoryPlot)horizontalPanelIntensity.getChart().getPlot()).setDataset(horizontalDataSetIntensity);
				// These dBm limits replace any Volts limits set earlier in this call.
				horizRangeAxisIntensity.setUpperBound(horizMaxAxisValueIntensitydBm);
				horizRangeAxisIntensity.setLowerBound(horizMinAxisValueIntensitydBm);
			}	

			if (oneTimeIntensityVert)
			{
				List plotTitle = verticalBPMDataGraphIntensity.getSubtitles();
				Font font = new Font("Dialog",Font.BOLD,16);
				plotTitle.remove(0);
				verticalIntensityTitle = new StringBuffer("Debuncher Vertical Beam Intensities");
				appendTitleMessage();
				verticalIntensityTitle.append(titleExtension);
				TextTitle verticalTextTitle = new TextTitle( verticalIntensityTitle.toString() );
				verticalTextTitle.setFont(font);
				plotTitle.add(0,verticalTextTitle);
				System.out.println("tt 6");
				verticalBPMDataGraphIntensity.setTitle(verticalTextTitle);
			
				verticalDataSetIntensity = new DefaultCategoryDataset();
				for (int i = 0; i < verticalIntensityValuesdBm.length; i++)
				{
					for (int k = 0; k < verticalIntensityValuesdBm[i].length; k++)
					{
						verticalDataSetIntensity.addValue( verticalIntensityValuesdBm[i][k] , "BPM Intensity Values ( dBm )" , verticalDevicesToPlot[k] );
					}
				}
				( (CategoryPlot)verticalPanelIntensity.getChart().getPlot()).setDataset(verticalDataSetIntensity);
				vertRangeAxisIntensity.setUpperBound(vertMaxAxisValueIntensitydBm);
				vertRangeAxisIntensity.setLowerBound(vertMinAxisValueIntensitydBm);
			}
		}
		// These nested ifs act as one AND: the text display is prepared only when all four
		// combined position-and-intensity flags are false and at least one plane flag is set.
		if (!horizPosAndIntVolts)
		if (!vertPosAndIntVolts)
		if (!horizPosAndIntdBm)
		if (!vertPosAndIntdBm)
		if (horizPlane || vertPlane)  // don't reclculate if not required
			prepareGraphTextDataDisplay();
	}    //    end of updatePlot()

}    //    end of class PbarDebuncherBPM
