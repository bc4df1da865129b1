package gov.velvetro.controls.applications.pbarDebuncherBPM;

import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.framework.JControlsFrame;

@SuppressWarnings("deprecation")
public final class PbarDebuncherBPM extends JControlsFrame
    implements ReadingCallback, ReadingArrayCallback, SettingCompleteCallback, SettingCallback {

    private static boolean displayDifferenceValues = false;
    private static boolean manualScaling = false;

    private static boolean classBugs = false;

    private String[] horizontalDevicesToPlot, verticalDevicesToPlot;

    /**
     * These limits are static, so every instance of this frame shares and overwrites the same axis
     * values.
     */
    private static double horizMinAxisValuePosition = 0, horizMaxAxisValuePosition = 0,
    vertMinAxisValuePosition = 0, vertMaxAxisValuePosition = 0,
    horizMinAxisValueIntensityVolts = 0, horizMaxAxisValueIntensityVolts = 0,
    vertMinAxisValueIntensityVolts = 0, vertMaxAxisValueIntensityVolts = 0,
    horizMinAxisValueIntensitydBm = 0, horizMaxAxisValueIntensitydBm = 0,
    vertMinAxisValueIntensitydBm = 0, vertMaxAxisValueIntensitydBm = 0;
    /**
     * Under manual scaling this is the half-width of a position axis centred on zero.
     */
    private double positionScaling = 1.0;

    /**
     * Only row 0 of each array is read, and each holds one value per plotted device.
     */
    private double[][]
        horizontalPositionValues = new double [1][60],
        verticalPositionValues = new double [1][60],
        horizontalIntensityValuesVolts = new double [1][60],
        verticalIntensityValuesVolts = new double [1][60],
        horizontalIntensityValuesdBm = new double [1][60],
        verticalIntensityValuesdBm = new double [1][60];

	/**
	 <pre><tt>scaleBPMData()</tt>

	 	This routine determines what the maximum position, voltage and intensity numbers are for the BPM plots.  It also sets the minimum
	 	values of the axes for the BPM plots.

	 </pre>**/
    private void scaleBPMData(){
        displaySomeStatus("Time: " + timeStamper() + " scaleBPMData()");
        publishMessage("Time: " + timeStamper() + " scaleBPMData()");
        if(classBugs)System.out.println("Time: " + timeStamper() + " scaleBPMData()");

        boolean positiveValueFound = false, negativeValueFound = false;

        // The position axis becomes symmetric, for example a scaling of 2.5 gives -2.5 to 2.5.
        if(manualScaling){
            horizMaxAxisValuePosition = positionScaling;
            horizMinAxisValuePosition = positionScaling * (-1.0);

            vertMaxAxisValuePosition = positionScaling;
            vertMinAxisValuePosition = positionScaling * (-1.0);
            // Manual scaling returns here, so the intensity limits in volts and dBm keep whatever
            // the last automatic pass left in these static fields.
            return;
        }

// First the horizontal BPMs data.

        horizMinAxisValuePosition = horizMaxAxisValuePosition = horizontalPositionValues[0][0];
        // Only the first horizontalDevicesToPlot.length columns are scanned, and that length must
        // not exceed the 60 columns of the value arrays. With an empty device list the limits come
        // from element [0][0] alone.
        for(int i = 0; i < horizontalDevicesToPlot.length; i++){
            if(horizontalPositionValues[0][i] > horizMaxAxisValuePosition)
                horizMaxAxisValuePosition = horizontalPositionValues[0][i];

            if(horizontalPositionValues[0][i] < horizMinAxisValuePosition)
                horizMinAxisValuePosition = horizontalPositionValues[0][i];
        }
        //Set the max and min abscissa values to an integral value.
        horizMaxAxisValuePosition = Math.ceil(horizMaxAxisValuePosition);
        // Rounding outward keeps every reading inside the axis, for example a maximum of 2.3 and a
        // minimum of -1.7 give 3 and -2.
        horizMinAxisValuePosition = Math.floor(horizMinAxisValuePosition);

// Axis limits for the BPM intensity in volts.

        horizMinAxisValueIntensityVolts = 0;
        // In volts the axis is anchored at zero and only the maximum follows the data.
        horizMaxAxisValueIntensityVolts = horizontalIntensityValuesVolts[0][0];
        for(int i = 0; i < horizontalDevicesToPlot.length; i++){
            if(horizontalIntensityValuesVolts[0][i] > horizMaxAxisValueIntensityVolts)
                horizMaxAxisValueIntensityVolts = horizontalIntensityValuesVolts[0][i];
        }

// If the difference values are displayed on the plot then extend the ordinate values to the minimum value if it's larger than
// the maximum value.

        if(displayDifferenceValues && horizMaxAxisValueIntensityVolts <= 0.0){
            horizMaxAxisValueIntensityVolts = 0.0;

            horizMinAxisValueIntensityVolts = horizontalIntensityValuesVolts[0][0];
            for(int i = 0; i < horizontalDevicesToPlot.length; i++){
                if(horizontalIntensityValuesVolts[0][i] < horizMinAxisValueIntensityVolts)
                    horizMinAxisValueIntensityVolts = horizontalIntensityValuesVolts[0][i];
            }
            horizMinAxisValueIntensityVolts *= 1.1;
        }

// Axis limits for the BPM signal strength in dBm.
// When displayDifferenceValues = true we'll be displaying dBm differences and at times both positive and negative values. 

        if(displayDifferenceValues)
            horizMaxAxisValueIntensitydBm = horizMinAxisValueIntensitydBm = horizontalIntensityValuesdBm[0][0];
        else if(!displayDifferenceValues){
            horizMinAxisValueIntensitydBm = 0.0;
            horizMaxAxisValueIntensitydBm = 0.0;
        }
        // Outside difference mode the minimum starts at 0.0, so only negative readings can lower
        // it and the maximum stays at 0.0.
        for(int i = 0; i < horizontalDevicesToPlot.length; i++){
            if(horizontalIntensityValuesdBm[0][i] > 0.0)
                positiveValueFound = true;
            if(horizontalIntensityValuesdBm[0][i] < 0.0)
                negativeValueFound = true;

            if(horizontalIntensityValuesdBm[0][i] < horizMinAxisValueIntensitydBm)
                horizMinAxisValueIntensitydBm = horizontalIntensityValuesdBm[0][i];

            if(displayDifferenceValues && horizontalIntensityValuesdBm[0][i] > horizMaxAxisValueIntensitydBm)
                horizMaxAxisValueIntensitydBm = horizontalIntensityValuesdBm[0][i];
        }

// Determine the minimum and maximum value that will be displayed on the dBm plot.

// Beam intensity only values are being displayed.

        if(!displayDifferenceValues)
            horizMinAxisValueIntensitydBm = (Math.floor(horizMinAxisValueIntensitydBm) + ((-1.0) * 10));
        else if(displayDifferenceValues){
// We've got both positive and negative values with difference values and beam.
            if(positiveValueFound && negativeValueFound){
                horizMaxAxisValueIntensitydBm = (Math.ceil(horizMaxAxisValueIntensitydBm) + 1);
                horizMinAxisValueIntensitydBm = (Math.floor(horizMinAxisValueIntensitydBm) + (-1.0));
            }
// We've got only positive values with difference values and beam.
            if(positiveValueFound && !negativeValueFound){
                horizMaxAxisValueIntensitydBm = (Math.ceil(horizMaxAxisValueIntensitydBm) + 1);
                horizMinAxisValueIntensitydBm = 0;
            }
        	// We've got only negative values with difference values and beam.
            if(!positiveValueFound && negativeValueFound){
            	horizMaxAxisValueIntensitydBm = 0.0;
            	horizMinAxisValueIntensitydBm = (Math.floor(horizMinAxisValueIntensitydBm) + (-1.0));
            }
        }

// Now the vertical BPMs data.

        vertMinAxisValuePosition = vertMaxAxisValuePosition = verticalPositionValues[0][0];
        // The vertical pass repeats the horizontal rules, bounded by verticalDevicesToPlot.length.
        for(int i = 0; i < verticalDevicesToPlot.length; i++){
            if(verticalPositionValues[0][i] > vertMaxAxisValuePosition)
                vertMaxAxisValuePosition = verticalPositionValues[0][i];

            if(verticalPositionValues[0][i] < vertMinAxisValuePosition)
                vertMinAxisValuePosition = verticalPositionValues[0][i];
        }
      //Set the max and min abscissa values to an integral value.
        vertMaxAxisValuePosition = Math.ceil(vertMaxAxisValuePosition);
        vertMinAxisValuePosition = Math.floor(vertMinAxisValuePosition);

// Axis limits for the BPM intensity in volts.

        vertMinAxisValueIntensityVolts = 0;
        vertMaxAxisValueIntensityVolts = verticalIntensityValuesVolts[0][0];
        for(int i = 0; i < verticalDevicesToPlot.length; i++){
            if(verticalIntensityValuesVolts[0][i] > vertMaxAxisValueIntensityVolts)
                vertMaxAxisValueIntensityVolts = verticalIntensityValuesVolts[0][i];
        }

// If the difference values are displayed on the plot then extend the ordinate values to the minimum value if it's larger than
// the maximum value.

        if(displayDifferenceValues && vertMaxAxisValueIntensityVolts <= 0.0){
            vertMaxAxisValueIntensityVolts = 0.0;

            vertMinAxisValueIntensityVolts = verticalIntensityValuesVolts[0][0];
            for(int i = 0; i < verticalDevicesToPlot.length; i++){
                if(verticalIntensityValuesVolts[0][i] < vertMinAxisValueIntensityVolts)
                    vertMinAxisValueIntensityVolts = verticalIntensityValuesVolts[0][i];
            }
            vertMinAxisValueIntensityVolts *= 1.1;
        }

// Axis limits for the BPM signal strength in dBm.
// When displayDifferenceValues = true we'll be displaying dBm differences and at times both positive and negative values.

        positiveValueFound = false;
        negativeValueFound = false;

        // The sign flags were cleared just above, so the vertical scan does not inherit the signs
        // found in the horizontal data.
        if(displayDifferenceValues)
            vertMaxAxisValueIntensitydBm = vertMinAxisValueIntensitydBm = verticalIntensityValuesdBm[0][0];
        else if(!displayDifferenceValues){
            vertMinAxisValueIntensitydBm = 0.0;
            vertMaxAxisValueIntensitydBm = 0.0;
        }
        for(int i = 0; i < verticalDevicesToPlot.length; i++){
            if(verticalIntensityValuesdBm[0][i] > 0.0)
                positiveValueFound = true;
            if(verticalIntensityValuesdBm[0][i] < 0.0)
                negativeValueFound = true;

            if(verticalIntensityValuesdBm[0][i] < vertMinAxisValueIntensitydBm)
                vertMinAxisValueIntensitydBm = verticalIntensityValuesdBm[0][i];

            if(displayDifferenceValues && verticalIntensityValuesdBm[0][i] > vertMaxAxisValueIntensitydBm)
                vertMaxAxisValueIntensitydBm = verticalIntensityValuesdBm[0][i];
        }

// Determine the minimum and maximum value that will be displayed on the dBm plot.

// Beam intensity only values are being displayed.

        if(!displayDifferenceValues)
            vertMinAxisValueIntensitydBm = (Math.floor(vertMinAxisValueIntensitydBm) + ((-1.0) * 10));
        else if(displayDifferenceValues){
// We've got both positive and negative values with difference values and beam.
            if(positiveValueFound && negativeValueFound){
                vertMaxAxisValueIntensitydBm = (Math.ceil(vertMaxAxisValueIntensitydBm) + 1);
                vertMinAxisValueIntensitydBm = (Math.floor(vertMinAxisValueIntensitydBm) + (-1.0));
            }
// We've got only positive values with difference values and beam.
            if(positiveValueFound && !negativeValueFound){
                vertMaxAxisValueIntensitydBm = (Math.ceil(vertMaxAxisValueIntensitydBm) + 1);
                vertMinAxisValueIntensitydBm = 0;
            }
        	// We've got only negative values with difference values and beam.
            if(!positiveValueFound && negativeValueFound){
            	vertMaxAxisValueIntensitydBm = 0.0;
            	vertMinAxisValueIntensitydBm = (Math.floor(vertMinAxisValueIntensitydBm) + (-1.0));
            }
        }
    }
}
