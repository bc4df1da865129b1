/*
 * Keeps the devices of one plot with their positions, a reference value per device, a flag saying
 * whether that reference is set, and the latest data. References start at zero and unset. They are
 * set all at once or by device name, cleared by zeroPlotReference, and badReferenceDevices lists
 * the devices still unset. Position and device arrays are kept by reference, while setPlotData
 * copies what it gets.
 */
package gov.velvetro.controls.applications.PXIEBeamLinePlotter;

import java.util.ArrayList;

public class PlotDeviceDefinition
{
    public double[]			plotPosition;
    public double[]			plotData = null;
    public double[]			plotReference;
    public String			plotPositionLabel;
    public String			plotDataLabel;
    public String[]			plotDevice;
    public boolean[]			goodPlotReference;


    public PlotDeviceDefinition(
	double[]			plotPosition,
	String[]			plotDevice,
	String				plotPositionLabel,
	String				plotDataLabel 
    )
    {
	this.plotPosition = plotPosition;
	this.plotDevice = plotDevice;
	this.plotPositionLabel = new String(plotPositionLabel);

	this.plotPositionLabel = new String(plotPositionLabel);
	this.plotDataLabel = new String(plotDataLabel);

	// The reference arrays are sized from the device count, not the position count.
	this.plotReference = new double[plotDevice.length];
	this.goodPlotReference = new boolean[plotDevice.length];

	for(int i = 0; i < plotReference.length; i++) {
	    plotReference[i] = 0.0;
	    goodPlotReference[i] = false;
	}
    }



    public void
    setPlotReference(double[] plotReference)
    {
	// A reference array of the wrong length is ignored, and no flag changes.
	if(plotReference.length != this.plotReference.length) return;

	for(int i = 0; i < this.plotReference.length; i++) {
	    this.plotReference[i] = plotReference[i];
	    this.goodPlotReference[i] = true;
	}
    }


    public void
    setPlotReferenceItem(String deviceName, double value)
    {

	for(int i = 0; i < this.plotDevice.length; i++) {
	    // Names match ignoring case, and only the first matching device is set; an unknown name
	    // changes nothing.
	    if(deviceName.equalsIgnoreCase(plotDevice[i])) {
		plotReference[i] = value;
		goodPlotReference[i] = true;
		return;
	    }
	}
    }



    public void
    zeroPlotReference()
    {
	for(int i = 0; i < plotReference.length; i++) {
	    plotReference[i] = 0.0;
	    goodPlotReference[i] = false;
	}
    }




    public ArrayList<String>
    badReferenceDevices()
    {
	ArrayList<String>	deviceList = new ArrayList<String>();

	for(int i = 0; i < plotDevice.length; i++) {
	    if(goodPlotReference[i] == false) {
		deviceList.add(plotDevice[i]);
	    }
	}

	return deviceList;
    }




    public boolean
    setPlotData(double[] plotData)
    {
	// Returns true on a length mismatch, keeping the previous data, and false after copying into a
	// fresh array.
	if(plotData.length != plotDevice.length) return true;

	this.plotData = new double[plotDevice.length];
	for(int i = 0; i < plotDevice.length; i++) {
	    this.plotData[i] = plotData[i]; 
	}

	return false;
    }
}
