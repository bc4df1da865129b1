/*
 * Gathers what describes one plot: file name, description, titles, plot options, the device set,
 * and the sector and device markers. It also holds the panel and frame that display the plot, and
 * data acquisition settings. The constructor copies the four strings, so a null one fails there,
 * and keeps references to the option and definition objects. The panel and frame start null and
 * are attached later through their setters, and setPlotOptions can replace the options.
 */
package gov.velvetro.controls.applications.PXIEBeamLinePlotter;

import javax.swing.JFrame;

public class PlotDefinition
{
    // Plot definition
    public String				fileName;
    public String				description;
    public String				overallTitle;
    public String				plotTitle;
    public PlotOptions				plotOptions = null;

    public PlotDeviceDefinition			plotDeviceDefinition;
    public PlotSectorMarkerDefinition		plotSectorMarkerDefinition;
    public PlotDeviceMarkerDefinition		plotDeviceMarkerDefinition;

    public BeamLinePlotDisplayJPanel		beamLinePlotDisplayJPanel = null;
    public JFrame				plotFrame = null;

    // Plot DAQ information.
    public String				daqEvent = "";
    public String				daqEventType = "";
    public int					daqDelayOrPeriod = 0;
    public int					numMeasurementAverage = 1;


    public PlotDefinition(
	String					file,
	String					desc,
	String					overall,
	String					title,
	PlotOptions				plotOptions,
	PlotDeviceDefinition			plotDeviceDefinition,
	PlotSectorMarkerDefinition		plotSectorMarkerDefinition,
	PlotDeviceMarkerDefinition		plotDeviceMarkerDefinition 
	)
    {
	fileName = new String(file);
	description = new String(desc);
	overallTitle = new String(overall);
	plotTitle = new String(title);
	this.plotOptions = plotOptions;

	this.plotDeviceDefinition = plotDeviceDefinition;
	this.plotSectorMarkerDefinition = plotSectorMarkerDefinition;
	this.plotDeviceMarkerDefinition = plotDeviceMarkerDefinition;
    }



    public void
    setBeamLinePlotDisplayJPanel(BeamLinePlotDisplayJPanel  beamLinePlotDisplayJPanel)
    {
	this.beamLinePlotDisplayJPanel = beamLinePlotDisplayJPanel;
    }



    public void
    setBeamLinePlotJFrame(JFrame  plotFrame)
    {
	this.plotFrame = plotFrame;
    }


    public void
    setPlotOptions(PlotOptions pOptions)
    {
	plotOptions = pOptions;
    }
}
