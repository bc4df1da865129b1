/*
 * Runs one data-acquisition job for a real-time plot and pushes its results into the chart's data
 * sets. The constructor picks the job by plot type. ONCE and ONCE_PLUS build one FTP request per
 * trace, and their results arrive through plotData. DEVICE reads each trace device plus an X
 * device at a fixed rate and receives each reading through receiveFermiData. A timer task runs
 * every 500 ms after a one-second delay to refresh legend values and scale labels; for ONCE types
 * it also scrolls or stops the plot when data reaches the axis end. The pause and kill flags are
 * shared by these callbacks, and killPlotJob stops the job and cancels the timer.
 */
package gov.velvetro.controls.applications.RealTimePlotterTest;

import cern.jdve.data.DefaultDataSet;
import cern.jdve.scale.TimeStepsDefinition;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.FermiDataDisposition;
import gov.velvetro.controls.daq.datasource.GenericPlotDisposition;
import gov.velvetro.controls.daq.datasource.PlotCallback;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.CompoundFTPItem;
import gov.velvetro.controls.daq.items.FTPRequest;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.items.fermidata.AnalogData;
import gov.velvetro.controls.daq.items.fermidata.FermiData;
import gov.velvetro.controls.daq.items.fermidata.FermiDataListener;
import gov.velvetro.controls.daq.snap.FTPScope;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.framework.ApplicationManager;

import java.awt.event.ActionEvent;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.AbstractAction;

//Helps get data from devices

public class RTPPlotJob extends Timer implements PlotCallback, FermiDataListener {  
	
	// The DAQ item
	private Object daqItem;
	
	// The DAQ job
    private DaqJob daqJob;
    
    // This object takes care of updating the chart with newly acquired data
    private ChartUpdater chartUpdater;
    
    // The data sets in which we will place the acquired data
    private DefaultDataSet[] dataSets;
    
    // RTPPlot references
    private RTPPlot plot;
    /**
     * X value of the first sample of the latest data set to receive its first batch; plotData
     * anchors the x axis range on it.
     */
    private double startTime;
    /**
     * Set by killPlotJob. When it is true, the chart updater cancels itself on its next run and
     * plotData returns early on any nonzero status.
     */
    private boolean killPlot = false;
    private RTPPlotChart chart;
    
    // The amount of data to plot (in milliseconds)
    private Double plotRangeSize;
    
    /**
     * While true, both data callbacks drop incoming data without buffering it, and the chart
     * updater skips all of its work.
     */
    private Boolean pausePlot = false;
    /**
     * Comes from the setup frame. DEVICE jobs turn it into a reading period of 1000/plotRate ms,
     * ONCE jobs hand it to the FTP scope, and pausePlotJob derives its resume timer delay from it.
     */
    private int plotRate;
    private ActionListen actionListen = new ActionListen();
    /**
     * Wall-clock time of the latest pause; pausePlotJob(false) reads it, so a resume expects an
     * earlier pause.
     */
    private Date pauseTime;
    private RTPPlotSetupFrame plotSetupFrame;
    private String[] traceNames;
    /**
     * Holds one of ONCE_PLUS, ONCE, EVENT or DEVICE and decides both which job starts and which
     * branch the chart updater takes.
     */
    private int plotType;
    
    // DAQ job types
    public static final int ONCE_PLUS = 0;
    public static final int ONCE = 1;
    public static final int EVENT = 2;
    public static final int DEVICE = 3;
    
    // Used to as a flag to allow repainting of event based plot
    public Boolean[] eventRepaintFlags = {false, false, false, false, false, false};
    
    /**
     * Name of the X device in DEVICE plots; its latest reading becomes the x coordinate of every
     * trace point.
     */
    private String plotDevice;
    /**
     * Holds the latest X device reading in a one-element array so it can go straight to
     * DefaultDataSet.add. It stays null until the first X reading arrives, and trace readings
     * received before then are not stored.
     */
    private double[] xDeviceValue;

    // Determine type of job then go to it
	public RTPPlotJob(RTPPlot plot, RTPPlotSetupFrame plotSetupFrame, int plotType) {
		this.plot = plot;
		this.plotSetupFrame = plotSetupFrame;
		this.plotType = plotType;

		// Fetched before either start method runs, since both read the chart's data sets and
		// legend.
		chart = plot.getChart();
		switch (plotType) {
			case ONCE_PLUS:
				startOnceTypeJob();
				break;
			case ONCE:
				startOnceTypeJob();
				break;
			case EVENT:
				break;
			case DEVICE:
				startDeviceTypeJob();
				break;
		}
	}
	
	private void startDeviceTypeJob(){
		// The range is multiplied by 1000 into milliseconds, e.g. a range of 0 to 60 gives 60000.
		plotRangeSize = (this.plotSetupFrame.getPlotRange()[1] - this.plotSetupFrame.getPlotRange()[0]) * 1000;
		plotRate = plotSetupFrame.getPlotRate();
		traceNames = plotSetupFrame.getTraceNames();
		plotDevice = plotSetupFrame.getPlotDevice();
        dataSets = chart.getDataSets();
        DaqUser user = null;
	    try {
	    	// If fetching the DAQ user fails, the stack trace is printed and the job is built with
	    	// a null user.
	    	user = (DaqUser)ApplicationManager.getDaqUser();
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
        AcceleratorSource dataSource = new AcceleratorSource();
        DaqJobControl jobControl = new DaqJobControl();
        // The period uses long division, e.g. a rate of 4 gives 250 ms and a rate of 3 gives 333
        // ms.
        DeltaTimeEvent daqEvent = new DeltaTimeEvent((long)1000 / Long.parseLong(Integer.toString(plotRate)));
        FermiDataDisposition disposition = new FermiDataDisposition();
        daqItem = new AcceleratorDevicesItem();

        AcceleratorDevice currDevice;           
        for(int i = 0; i < traceNames.length; i++){
        	// Every trace device is requested with the same fixed arguments and reports back to
        	// receiveFermiData on this object.
        	currDevice = new AcceleratorDevice(traceNames[i], 12, 0, 0);
        	currDevice.addFermiDataListener(this);
        	((AcceleratorDevicesItem)daqItem).addDevice(currDevice);
        } 
        // The X device is added after all traces; receiveFermiData tells it apart only because its
        // name matches no trace name.
        currDevice = new AcceleratorDevice(plotDevice, 12, 0, 0);
    	currDevice.addFermiDataListener(this);
    	((AcceleratorDevicesItem)daqItem).addDevice(currDevice);

        try {
            daqJob = new DaqJob(dataSource, disposition, 
            		(AcceleratorDevicesItem)daqItem, daqEvent, user, jobControl);
            daqJob.start();
            // Blocks until the job finishes setup, so the updater timer only starts afterwards.
            daqJob.waitForSetup();
       
        } catch (Exception e) {
            e.printStackTrace();
        }
       
        chartUpdater = new ChartUpdater();
        // First update after 1000 ms, then every 500 ms, on this Timer's own thread.
        schedule(chartUpdater, 1000, 500);
	}
	
	private void startOnceTypeJob() {
		// The plot range of ONCE type plots is already in ms.
		plotRangeSize = plotSetupFrame.getPlotRange()[1] - plotSetupFrame.getPlotRange()[0];
		plotRate = plotSetupFrame.getPlotRate();
		traceNames = plotSetupFrame.getTraceNames();
	    dataSets = chart.getDataSets();
	    TimeStepsDefinition tmpTimestepsDef = new TimeStepsDefinition();
	    tmpTimestepsDef.setSubStepUnit(3600000);	// 1 hour 
	    // The x axis holds timestamps in milliseconds, so it gets time-based steps.
	    chart.getXScale().setStepsDefinition(tmpTimestepsDef);
	    DaqUser user = null;
	    try {
	    	user = (DaqUser)ApplicationManager.getDaqUser();
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
        AcceleratorSource dataSource = new AcceleratorSource();
        DaqJobControl jobControl = new DaqJobControl();
        OnceImmediateEvent daqEvent = new OnceImmediateEvent();
        FTPScope ftpDescriptor = new FTPScope(plotRate);
        daqItem = new CompoundFTPItem();
        GenericPlotDisposition disposition = new GenericPlotDisposition();
        // Registers this object so this disposition hands acquired results to plotData.
        disposition.establishCallback(this);
    	for(int i = 0; i < traceNames.length; i++){
        	try {	
        		FTPRequest ftpRequest = new FTPRequest(traceNames[i], null, ftpDescriptor, disposition);
        		((CompoundFTPItem)daqItem).addCompoundFTPItem(ftpRequest);
				// Reads back the request just added at index i to get its device, whose units fill
				// legend row i. If one trace fails, the error is printed and the loop goes on to
				// the next trace.
				WhatDaq device = ((FTPRequest)((CompoundFTPItem)daqItem).getPlotRequests().get(i)).getDevice();
	        	chart.getLegend().setLegendItemUnits(i, device.getUnitsString(null));
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }
        try {
            daqJob = new DaqJob(dataSource, new GenericPlotDisposition(), 
            		(CompoundFTPItem)daqItem, daqEvent, user, jobControl);
            daqJob.start();
        } catch (Exception e) {
            e.printStackTrace();
        } 
        chartUpdater = new ChartUpdater();
        // Same timing as the DEVICE job: first run after one second, then every 500 ms.
        schedule(chartUpdater, 1000, 500);
	}
	
	/**
	 * Updates the plot by getting the data acquired by the GenericPlotDisposition.
	 */
	private class ChartUpdater extends TimerTask {
	    /**
	     * Synchronized on the updater task itself, not on the outer RTPPlotJob, so it does not
	     * lock out the synchronized data callbacks.
	     */
	    public synchronized void run() {
        	// After a kill the task cancels itself and does nothing else on that run.
        	if (killPlot) cancel();
        	else if (!pausePlot) {
            	if (plotType == ONCE_PLUS || plotType == ONCE) {
            		/* update the legend values and the scales */
            		for (int i = dataSets.length - 1; i >= 0; i--) {
	                    // Each trace with data shows its newest y value in its legend row.
	                    if (dataSets[i].getDataCount() > 0) {
		                	if (eventRepaintFlags[i] == true) {
		                		eventRepaintFlags[i] = false;
		                	}
		                	chart.getLegend().setLegendItemValue(i, new Double(dataSets[i].getY(dataSets[i].getDataCount()-1)));
	                	}
            		}
            		plot.getYScale().setYScaleLabelTexts();
            		plot.getXScale().setXScaleLabelTexts();
            		
                    if (dataSets[0].getDataCount() > 0) {
                		// Only the first trace's newest x is checked against the axis maximum.
                		// ONCE_PLUS then shifts the range, passing whether the chart is not zoomed
                		// in. ONCE presses the stop button to end the run.
                		if (dataSets[0].getX(dataSets[0].getDataCount()-1) >= chart.getXAxis().getMax()) {
                    		if (plotType == ONCE_PLUS) {
                    			chart.shiftXRange(
	                				chart.getXAxis().getMin(), 
	                				chart.getXAxis().getMax(), 
	                				(!(plot.getChart().isZoomedIn()))
	                			);
                    		} else if (plotType == ONCE) {
                    			plotSetupFrame.getStopButton().doClick();
                    		}
                		}
                    }
	        	} else if (plotType == EVENT) {
	        		
	        	} else if (plotType == DEVICE) {
	        		/* update the legend values and the scales */
            		for (int i = dataSets.length - 1; i >= 0; i--) {
	                    if (dataSets[i].getDataCount() > 0) {
		                	if (eventRepaintFlags[i] == true) {
		                		eventRepaintFlags[i] = false;
		                	}
		                	chart.getLegend().setLegendItemValue(i, new Double(dataSets[i].getY(dataSets[i].getDataCount()-1)));
	                	}
            		}
            		// The X device value goes in the legend row just after the traces, at index
            		// traceNames.length.
            		if (xDeviceValue != null)
	            		chart.getLegend().setLegendItemValue(traceNames.length, new Double(xDeviceValue[0]));
            		
            		plot.getYScale().setYScaleLabelTexts();
            		plot.getXScale().setXScaleLabelTexts();
	        	}
        	}
        }
    } 
	
	

	/*	Method for once and once plus chart types.	*/
	public synchronized void plotData(
		Object request, 
		Date time, 
		CollectionContext context, 
		int status, 
		int length, 
		long[] rawTimeStamps, 
		short[] statusFlags, 
		double[] values
	) {
		// Data that arrives while paused is discarded, not buffered.
		if (pausePlot) return;
        try {
            // A nonzero status is only short-circuited once the job has been killed; otherwise the
            // data is plotted whatever its status.
            if  (status != 0 && killPlot) {
                /* the job was killed: only print the status code */
                System.out.println(Integer.toHexString(status));
                return;
            }
            int chartIndex = 0;
            // Finds the data set whose request device is the same object as this request's device.
            // If none matches, a message is printed and index 0 is used; the loop expects at least
            // as many requests as data sets.
            WhatDaq whatDaq = ((FTPRequest)request).getDevice();
            for(int i = 0; i < dataSets.length; i++) {
		    	if (((FTPRequest)((CompoundFTPItem)daqItem).
		    		getPlotRequests().get(i)).getDevice() == whatDaq) {
		    		chartIndex = i;
		    		break;
		    	}
            	if (((FTPRequest)((CompoundFTPItem)daqItem).
		    			getPlotRequests().get(i)).getDevice() != whatDaq  && 
		    			i == dataSets.length - 1) {
		    		System.out.println("OncePlusChart: Device doesn't match!");
            	}
            }
            /* the timestamps are in microsecond, but we need millisecond */
            double[] time_values = new double[length];
            // Trims values to the reported length so both arrays given to add have the same size;
            // e.g. a raw stamp of 1500000 becomes 1500.0.
            values = Arrays.copyOf(values, length);
        	for (int i = 0; i < length; i++) {
        		time_values[i] = ((double)rawTimeStamps[i] / ((double)1000));
            }
        	/* flag a repaint if any value falls outside the y axis range */
            if (chart.getYScale(chartIndex).getAxis().isAutoVisibleRange()) {
            	for (int i = 0; i < length; i++)
        			if (values[i] >= chart.getYScale(chartIndex).getAxis().getMax() ||
        				values[i] <= chart.getYScale(chartIndex).getAxis().getMin()) {
            				eventRepaintFlags[chartIndex] = true;		
	        		}
            }
            /* if this is a first data set, then set xScale ranges */
            if (dataSets[chartIndex].getDataCount() == 0) {
            	startTime = time_values[0];
        		chart.getXAxis().setRange(startTime, startTime + plotRangeSize);
        		chart.getXAxis().setVisibleRange(startTime, startTime + plotRangeSize);
           		chart.getXAxis().setAutoRange(false);
           		chart.getXAxis().setAutoVisibleRange(false);
           		dataSets[chartIndex].add(time_values, values);
        		return;
        	}
            dataSets[chartIndex].add(time_values, values);
            return;
        } catch (Exception e) {
        	e.printStackTrace();
        }
	}
	
	/*	Method for device chart types.	*/
	public synchronized void receiveFermiData(Object device, FermiData data) {
		// Readings that arrive while paused are dropped, as in plotData.
		if (pausePlot) return;
		AcceleratorDevice tmpDevice = (AcceleratorDevice)device;
		AnalogData analogData = (AnalogData)data;
		double[] value = new double[1];
		try {
			value[0] = analogData.getAnalog();
			// Matches the reporting device by name against the trace names. A trace reading is
			// stored only once an X reading exists, and it is paired with the latest X value as
			// its x coordinate.
			for (int i = 0; i < traceNames.length; i++) {
				if (traceNames[i].compareTo(tmpDevice.getName()) == 0) {
					if (xDeviceValue != null) {
						// Units are written to the legend when a trace gets its first point.
						if (dataSets[i].getDataCount() == 0) 
			    			chart.getLegend().setLegendItemUnits(i, analogData.getUnits());
						dataSets[i].add(xDeviceValue, value);
					}
		    		// Flags a repaint when the value lands on or beyond an auto-ranging y axis
		    		// limit.
		    		if (chart.getYScale(i).getAxis().isAutoVisibleRange() && 
		    				(value[0] >= chart.getYScale(i).getAxis().getMax() || 
		    						value[0] <= chart.getYScale(i).getAxis().getMin())) {
	    				eventRepaintFlags[i] = true;
	        		}
					return;
				} else if (traceNames[i].compareTo(tmpDevice.getName()) != 0 && 
							i == traceNames.length-1) {
					// A name matching no trace, found when the last index is reached, is taken as
					// the X device. With no trace names the loop never runs and every reading is
					// ignored. The first X reading sets its legend units and allocates the holder.
					if (xDeviceValue == null) {
						chart.getLegend().setLegendItemUnits(traceNames.length, analogData.getUnits());
						xDeviceValue = new double[1];
					}
					xDeviceValue[0] = value[0];
					return;
				} 
			}
		} catch (AcnetException e) {
			e.printStackTrace();
		}
	}
	
	/*	Method to kill the plot job.	*/
	public void killPlotJob() {
		// Pausing first makes both callbacks drop data that arrives during shutdown.
		pausePlot = true;
        try {
			daqJob.stop();
			killPlot = true;
			this.cancel();
			this.purge();
			// If the job still exists after stop, the whole sequence runs again by recursion until
			// it is gone.
			if (daqJob.stillExists()) killPlotJob();
		} catch (AcnetException e) {
			// If stop throws, the error is printed, killPlot is not set and the timer is not
			// cancelled, but pausePlot stays true.
			e.printStackTrace();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
		
	
	/*	Adds the resume comment to the chart when the resume timer fires.	*/	
	private class ActionListen extends AbstractAction {
		public void actionPerformed(ActionEvent e) {
			if (e.getActionCommand() == "RESUME") chart.addComment("Resumed");	
		}
	}
	
	/*	Change the pause state of the plot job. 
	 * 	If resuming, set up the timing to align resume with pre-paused values.	*/
	public void pausePlotJob(Boolean pause) {
		pausePlot = pause;
		if (pausePlot) {
			chart.addComment("Paused");
			pauseTime = new Date();
		} else {
			Date resume = new Date();
			// A pause lasting at least one plot range jumps the window to now, with now placed at
			// the chart's shift fraction of the range. E.g. a range of 60000 and a fraction of
			// 0.25 gives now-15000 to now+45000, and no Resumed comment is added. Otherwise a
			// one-shot timer adds the comment after 2*(1000/plotRate) ms, e.g. 500 ms at a rate of
			// 4.
			if (resume.getTime() - pauseTime.getTime() >= plotRangeSize)
					chart.shiftXRange(
						resume.getTime() - (plotRangeSize * chart.getXShiftFraction()), 
						resume.getTime() + (plotRangeSize) - (plotRangeSize * chart.getXShiftFraction()), 
						true
					);
			else {
				javax.swing.Timer timer = new javax.swing.Timer((1000/plotRate), actionListen);
				timer.setActionCommand("RESUME");
				timer.setInitialDelay(2 * (1000/plotRate));
				timer.setRepeats(false);
				timer.start();
			}
		}
	}
}
