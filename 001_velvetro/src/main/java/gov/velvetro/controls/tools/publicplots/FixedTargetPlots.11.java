package gov.velvetro.controls.tools.publicplots;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

/**
 * Builds PNG charts for NuMI from two parallel arrays, where protons[i] is the daily count for the
 * day daysEntered[i]. Each chart method returns 0 on success, or -1 if writing any file fails.
 */
public class FixedTargetPlots {

    private int nDays;
    /**
     * Both arrays are read from index 1 up to nDays - 1 and must be at least nDays long.
     */
    private Date[] daysEntered;
    private double[] protons;

    private Date fy05Start, fy05Stop;
    private Date fy06Start, fy06Stop;
    private Date fy07Start, fy07Stop;
    private Date fy08Start, fy08Stop;
    private Date fy09Start, fy09Stop;
    private Date fy10Start, fy10Stop;
    private Date fy11Start, fy11Stop;
    private Date fy12Start, fy12Stop;
    private Date fy13Start, fy13Stop;
    private Date fy14Start, fy14Stop;
    private Date fy15Start, fy15Stop;
    private Date fy16Start, fy16Stop;
    private Date fy17Start, fy17Stop;
    private Date fy18Start, fy18Stop;
    private Date fy19Start, fy19Stop;
    private Date fy20Start, fy20Stop;
    private Date fy21Start, fy21Stop;
    private Date fy22Start, fy22Stop;
    private Date fy23Start, fy23Stop;
    private Date NDOSStart;

	/**
	 * There is one color per fiscal year from 07 to 23. Years 05 and 06 have no field here, so the
	 * charts paint them with library colors.
	 */
	private Color fy07color = new Color(150,75,75);
	private Color fy08color = new Color(230,150,15);	
	private Color fy09color = new Color(126,0,252);	
	private Color fy10color = new Color(128,0,0);	
	private Color fy11color = new Color(102,102,102);
	private Color fy12color = new Color(14,254,20);
	private Color fy13color = new Color(241,41,20);
	private Color fy14color = new Color(41,21,240);
	private Color fy15color = new Color(5,144,32);
	private Color fy16color = new Color(19,19,19);
	private Color fy17color = new Color(255,133,255);
	private Color fy18color = new Color(150,81,23);
	private Color fy19color = new Color(174,174,174);
	private Color fy20color = new Color(142,250,0);
	private Color fy21color = new Color(255,0,27);
	private Color fy22color = new Color(4,4,243);
	private Color fy23color = new Color(41,123,27);

	/*
	 *  The following include:
	 *	
	 * 	createIntegratedBeamToNuMIChart : 		NuMI integrated protons chart
	 * 	createIntegratedEnergyAndPowerToNuMIChart : 		NuMI integrated energy and daily power chart
	 *  createIntegratedBeamToNuMINDOSChart :  	Integrated NuMI protons since the NDOS start
	 *  createIntegratedBeamToNeutrinosNDOSChart :   Integrated Neutrino CC events 
	 */
	public int createIntegratedBeamToNuMIChart (String[] FileNames, Date startDate, Date endDate) {
		    	
    	int rc = 0;
    	
    	SimpleDateFormat sdf;
  	    sdf = new SimpleDateFormat("MM/dd/yyyy");
    	SimpleDateFormat sdf6;
      	sdf6 = new SimpleDateFormat("MM/dd/yy");
      	
      	// FileNames must have at least one entry; an empty array throws here before any work is
      	// done.
      	System.out.println(FileNames[0] + " " + startDate + " " + endDate);

    	TimeSeries fy05MIBeam = new TimeSeries("Fiscal Year 05", Second.class);    
    	TimeSeries fy06MIBeam = new TimeSeries("Fiscal Year 06", Second.class);
    	TimeSeries fy07MIBeam = new TimeSeries("Fiscal Year 07", Second.class);
    	TimeSeries fy08MIBeam = new TimeSeries("Fiscal Year 08", Second.class);
    	TimeSeries fy09MIBeam = new TimeSeries("Fiscal Year 09", Second.class);
    	TimeSeries fy10MIBeam = new TimeSeries("Fiscal Year 10", Second.class);
    	TimeSeries fy11MIBeam = new TimeSeries("Fiscal Year 11", Second.class);
    	TimeSeries fy12MIBeam = new TimeSeries("Fiscal Year 12", Second.class);
    	TimeSeries fy13MIBeam = new TimeSeries("Fiscal Year 13", Second.class);
    	TimeSeries fy14MIBeam = new TimeSeries("Fiscal Year 14", Second.class);
    	TimeSeries fy15MIBeam = new TimeSeries("Fiscal Year 15", Second.class);   
    	TimeSeries fy16MIBeam = new TimeSeries("Fiscal Year 16", Second.class); 
    	TimeSeries fy17MIBeam = new TimeSeries("Fiscal Year 17", Second.class); 
    	TimeSeries fy18MIBeam = new TimeSeries("Fiscal Year 18", Second.class); 
    	TimeSeries fy19MIBeam = new TimeSeries("Fiscal Year 19", Second.class); 
    	TimeSeries fy20MIBeam = new TimeSeries("Fiscal Year 20", Second.class); 
    	TimeSeries fy21MIBeam = new TimeSeries("Fiscal Year 21", Second.class); 
    	TimeSeries fy22MIBeam = new TimeSeries("Fiscal Year 22", Second.class); 
    	TimeSeries fy23MIBeam = new TimeSeries("Fiscal Year 23", Second.class); 

    	// One running total serves every fiscal year and is never reset at a year boundary, so
    	// each year's series starts where the previous one ended. If two fiscal windows
    	// overlapped, a day falling in both would be added twice.
    	double integralMI = 0;
        
        // Index 0 is never read, so days start at index 1. nDays must not exceed the length of
        // daysEntered or protons, which are read in step. Dates must run in ascending order,
        // because each point carries the running total up to that day.
        for (int i=1; i < nDays; i++) {
        	// startDate is inclusive and endDate is exclusive. Every fiscal start and stop date
        	// used below must be set, since Date.compareTo throws on null.
        	if ((daysEntered[i].compareTo(startDate)>=0) && (daysEntered[i].compareTo(endDate) < 0))
        	{  
            	// Each fiscal window is half-open, so a day equal to fy05Stop falls into the next
            	// year's window.
            	if ((daysEntered[i].compareTo(fy05Start) >= 0) && (daysEntered[i].compareTo(fy05Stop) < 0))    		
        		{
        			integralMI = integralMI + protons[i];     			
    	        	try {
    	    	        // Dividing by 1e6 fits the 1e18 axis label when protons[i] is in units of
    	    	        // 1e12; a running total of 3.5e6 plots as 3.5. If add throws, for example
    	    	        // on a second entry for the same second, the point is dropped but its
    	    	        // protons stay in integralMI.
    	    	        fy05MIBeam.add(new Second(daysEntered[i]), integralMI / 1e6);
    	    	    } catch (Exception e) {
    	    	        e.printStackTrace();
    	    	    }      			
        		 }

            	if ((daysEntered[i].compareTo(fy06Start) >= 0) && (daysEntered[i].compareTo(fy06Stop) < 0))    		
        		{
        			integralMI = integralMI + protons[i];     			
    	        	try {
    	    	        fy06MIBeam.add(new Second(daysEntered[i]), integralMI / 1e6);    	    	        
    	    	    } catch (Exception e) {
    	    	        e.printStackTrace();
    	    	    }      			
        		 }
             	if ((daysEntered[i].compareTo(fy07Start) >= 0) && (daysEntered[i].compareTo(fy07Stop) < 0))    		
        		{
        			integralMI = integralMI + protons[i];     			
    	        	try {
    	    	        fy07MIBeam.add(new Second(daysEntered[i]), integralMI / 1e6);
    	    	    } catch (Exception e) {
    	    	        e.printStackTrace();
    	    	    }      			
        		 }
             	if ((daysEntered[i].compareTo(fy08Start) >= 0) && (daysEntered[i].compareTo(fy08Stop) < 0))    		
        		{
        			integralMI = integralMI + protons[i];     			
    	        	try {
    	    	        fy08MIBeam.add(new Second(daysEntered[i]), integralMI / 1e6);
    	    	    } catch (Exception e) {
    	    	        e.printStackTrace();
    	    	    }      			
        		 }
             	if ((daysEntered[i].compareTo(fy09Start) >= 0) && (daysEntered[i].compareTo(fy09Stop) < 0))    		
        		{
        			integralMI = integralMI + protons[i];     			
    	        	try {
    	    	        fy09MIBeam.add(new Second(daysEntered[i]), integralMI / 1e6);
    	    	    } catch (Exception e) {
    	    	        e.printStackTrace();
    	    	    }      			
        		 }
             	if ((daysEntered[i].compareTo(fy10Start) >= 0) && (daysEntered[i].compareTo(fy10Stop) < 0))    		
        		{
        			integralMI = integralMI + protons[i];     			
    	        	try {
    	    	        fy10MIBeam.add(new Second(daysEntered[i]), integralMI / 1e6);
    	    	    } catch (Exception e) {
    	    	        e.printStackTrace();
    	    	    }      			
        		 }
             	if ((daysEntered[i].compareTo(fy11Start) >= 0) && (daysEntered[i].compareTo(fy11Stop) < 0))    		
        		{
        			integralMI = integralMI + protons[i];     			
    	        	try {
    	    	        fy11MIBeam.add(new Second(daysEntered[i]), integralMI / 1e6);
    	    	    } catch (Exception e) {
    	    	        e.printStackTrace();
    	    	    }      			
        		 }
             	if ((daysEntered[i].compareTo(fy12Start) >= 0) && (daysEntered[i].compareTo(fy12Stop) < 0))    		
        		{
        			integralMI = integralMI + protons[i];     			
    	        	try {
    	    	        fy12MIBeam.add(new Second(daysEntered[i]), integralMI / 1e6);
    	    	    } catch (Exception e) {
    	    	        e.printStackTrace();
    	    	    }      			
        		 }
             	if ((daysEntered[i].compareTo(fy13Start) >= 0) && (daysEntered[i].compareTo(fy13Stop) < 0))    		
        		{
        			integralMI = integralMI + protons[i];     			
    	        	try {
    	    	        fy13MIBeam.add(new Second(daysEntered[i]), integralMI / 1e6);
    	    	    } catch (Exception e) {
    	    	        e.printStackTrace();
    	    	    }      			
        		 }

             	if ((daysEntered[i].compareTo(fy14Start) >= 0) && (daysEntered[i].compareTo(fy14Stop) < 0))    		
        		{
        			integralMI = integralMI + protons[i];     			
    	        	try {
    	    	        fy14MIBeam.add(new Second(daysEntered[i]), integralMI / 1e6);
    	    	    } catch (Exception e) {
    	    	        e.printStackTrace();
    	    	    }      			
        		 }

             	if ((daysEntered[i].compareTo(fy15Start) >= 0) && (daysEntered[i].compareTo(fy15Stop) < 0))    		
        		{
        			integralMI = integralMI + protons[i];     			
    	        	try {
    	    	        fy15MIBeam.add(new Second(daysEntered[i]), integralMI / 1e6);
    	    	    } catch (Exception e) {
    	    	        e.printStackTrace();
    	    	    }          	    	    
       		    }

             	if ((daysEntered[i].compareTo(fy16Start) >= 0) && (daysEntered[i].compareTo(fy16Stop) < 0))    		
        		{
        			integralMI = integralMI + protons[i];     			
    	        	try {
    	    	        fy16MIBeam.add(new Second(daysEntered[i]), integralMI / 1e6);
    	    	    } catch (Exception e) {
    	    	        e.printStackTrace();
    	    	    }          	    	    
       		    }
             	
             	if ((daysEntered[i].compareTo(fy17Start) >= 0) && (daysEntered[i].compareTo(fy17Stop) < 0))    		
        		{
        			integralMI = integralMI + protons[i];     			
    	        	try {
    	    	        fy17MIBeam.add(new Second(daysEntered[i]), integralMI / 1e6);
    	    	    } catch (Exception e) {
    	    	        e.printStackTrace();
    	    	    }          	    	    
       		    }             	
             	
             	if ((daysEntered[i].compareTo(fy18Start) >= 0) && (daysEntered[i].compareTo(fy18Stop) < 0))    		
        		{
        			integralMI = integralMI + protons[i];     			
    	        	try {
    	    	        fy18MIBeam.add(new Second(daysEntered[i]), integralMI / 1e6);
    	    	    } catch (Exception e) {
    	    	        e.printStackTrace();
    	    	    }          	    	    
       		    }  
             	
             	if ((daysEntered[i].compareTo(fy19Start) >= 0) && (daysEntered[i].compareTo(fy19Stop) < 0))    		
        		{
        			integralMI = integralMI + protons[i];     			
    	        	try {
    	    	        fy19MIBeam.add(new Second(daysEntered[i]), integralMI / 1e6);
    	    	    } catch (Exception e) {
    	    	        e.printStackTrace();
    	    	    }          	    	    
       		    }    
	             	
             	if ((daysEntered[i].compareTo(fy20Start) >= 0) && (daysEntered[i].compareTo(fy20Stop) < 0))    		
        		{
        			integralMI = integralMI + protons[i];     			
    	        	try {
    	    	        fy20MIBeam.add(new Second(daysEntered[i]), integralMI / 1e6);
    	    	    } catch (Exception e) {
    	    	        e.printStackTrace();
    	    	    }          	    	    
       		    }    
             	
             	if ((daysEntered[i].compareTo(fy21Start) >= 0) && (daysEntered[i].compareTo(fy21Stop) < 0))    		
        		{
        			integralMI = integralMI + protons[i];     			
    	        	try {
    	    	        fy21MIBeam.add(new Second(daysEntered[i]), integralMI / 1e6);
    	    	    } catch (Exception e) {
    	    	        e.printStackTrace();
    	    	    }          	    	    
       		    }    
              	
             	if ((daysEntered[i].compareTo(fy22Start) >= 0) && (daysEntered[i].compareTo(fy22Stop) < 0))    		
        		{
        			integralMI = integralMI + protons[i];     			
    	        	try {
    	    	        fy22MIBeam.add(new Second(daysEntered[i]), integralMI / 1e6);
    	    	    } catch (Exception e) {
    	    	        e.printStackTrace();
    	    	    }          	    	    
       		    }     
             	
             	if ((daysEntered[i].compareTo(fy23Start) >= 0) && (daysEntered[i].compareTo(fy23Stop) < 0))    		
        		{
        			integralMI = integralMI + protons[i];     			
    	        	try {
    	    	        fy23MIBeam.add(new Second(daysEntered[i]), integralMI / 1e6);
    	    	    } catch (Exception e) {
    	    	        e.printStackTrace();
    	    	    }          	    	    
       		    }  
             	
        	}     
        } 
        
        // Series are added newest first, so fy23 is index 0 and fy05 is index 18. The
        // setSeriesPaint indices below depend on this order, so adding or reordering a year means
        // shifting every index.
        final TimeSeriesCollection datasetMIbeam = new TimeSeriesCollection(fy23MIBeam);
        datasetMIbeam.addSeries(fy22MIBeam);
        datasetMIbeam.addSeries(fy21MIBeam);
        datasetMIbeam.addSeries(fy20MIBeam);
        datasetMIbeam.addSeries(fy19MIBeam);
        datasetMIbeam.addSeries(fy18MIBeam);
        datasetMIbeam.addSeries(fy17MIBeam);
        datasetMIbeam.addSeries(fy16MIBeam);
        datasetMIbeam.addSeries(fy15MIBeam);
        datasetMIbeam.addSeries(fy14MIBeam);
        datasetMIbeam.addSeries(fy13MIBeam);
        datasetMIbeam.addSeries(fy12MIBeam);
        datasetMIbeam.addSeries(fy11MIBeam);
        datasetMIbeam.addSeries(fy10MIBeam);
        datasetMIbeam.addSeries(fy09MIBeam);
        datasetMIbeam.addSeries(fy08MIBeam);    
        datasetMIbeam.addSeries(fy07MIBeam);      
        datasetMIbeam.addSeries(fy06MIBeam); 
        datasetMIbeam.addSeries(fy05MIBeam); 
        
        final DateAxis axis0 = new DateAxis(" ");
        // The label assumes the 1e6 divisor used in the loop; change both together.
        final NumberAxis axis1 = new NumberAxis("Integrated Protons (1e18)");
        
        final XYPlot subplot = new XYPlot(datasetMIbeam, axis0, axis1, null);
        subplot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));
        // Index 18 is fy05 and index 17 is fy06; these two take library colors rather than color
        // fields.
        subplot.getRenderer().setSeriesPaint(18, Color.darkGray);        
        subplot.getRenderer().setSeriesPaint(17, Color.magenta);        
        subplot.getRenderer().setSeriesPaint(16, fy07color);
        subplot.getRenderer().setSeriesPaint(15, fy08color);
        subplot.getRenderer().setSeriesPaint(14, fy09color);        
        subplot.getRenderer().setSeriesPaint(13, fy10color);
        subplot.getRenderer().setSeriesPaint(12, fy11color);
        subplot.getRenderer().setSeriesPaint(11, fy12color);
        subplot.getRenderer().setSeriesPaint(10, fy13color);
        subplot.getRenderer().setSeriesPaint(9, fy14color); 
        subplot.getRenderer().setSeriesPaint(8, fy15color);
        subplot.getRenderer().setSeriesPaint(7, fy16color);        
        subplot.getRenderer().setSeriesPaint(6, fy17color);
        subplot.getRenderer().setSeriesPaint(5, fy18color);
        subplot.getRenderer().setSeriesPaint(4, fy19color);        
        subplot.getRenderer().setSeriesPaint(3, fy20color);
        subplot.getRenderer().setSeriesPaint(2, fy21color); 
        subplot.getRenderer().setSeriesPaint(1, fy22color);
        subplot.getRenderer().setSeriesPaint(0, fy23color);        

        final JFreeChart chart = new JFreeChart("Integrated Beam to NuMI", JFreeChart.DEFAULT_TITLE_FONT, subplot, true);
			
		// The first failed write sets rc to -1 and ends the loop, so later names in FileNames are
		// not written. Every file gets the same 600x400 image.
		try{
			for (int i=0; i<FileNames.length; i++)
			{
				File prodFile = new File(FileNames[i]);
				ChartUtilities.writeChartAsPNG(new FileOutputStream(prodFile), chart, 600, 400);
            }
		}
		catch(Exception e){ e.printStackTrace(); rc = -1;
		}
		
		return (rc);

	}

	/**
	 * Charts every day from 01/01/2001 up to the current time.
	 */
	public int createIntegratedEnergyAndPowerToNuMIChart(String[] FileNames)
	{ 
 	    SimpleDateFormat sdf1;
    	sdf1 = new SimpleDateFormat("MM/dd/yyyy");	    	
    	// If parsing fails, startDate stays at the current time. The range is then empty and the
    	// chart has no points.
    	Date startDate = new Date();
    	try{
    		startDate = sdf1.parse("01/01/2001");
    	} catch (Exception e) {
			e.printStackTrace();				
    	}
    	
    	// endDate is the current time, so entries dated later than this moment are left out.
    	return (createIntegratedEnergyAndPowerToNuMIChart (FileNames, startDate, new Date()));
    	
	}
	
	/**
	 * Plots accumulated energy on the left axis and daily average power on a second axis, using
	 * only days in the half-open range from startDate to endDate.
	 */
	public int createIntegratedEnergyAndPowerToNuMIChart (String[] FileNames, Date startDate, Date endDate) {
		    	
    	int rc = 0;
      	
    	SimpleDateFormat sdf;
  	    sdf = new SimpleDateFormat("MM/dd/yyyy");
    	SimpleDateFormat sdf6;
      	sdf6 = new SimpleDateFormat("MM/dd/yy");
      	
      	// FileNames must be non-empty here as well, or this line throws before any series is
      	// built.
      	System.out.println(FileNames[0] + " " + startDate + " " + endDate);
    	    	    
    	TimeSeries fy05MIenergy = new TimeSeries("Accumulated Energy", Second.class);
    	TimeSeries fy05MIpower = new TimeSeries("Average Power", Second.class);
    	  	    
    	// Unlike the fiscal-year chart, every day in range is summed, with no fiscal window check.
    	double integralMI = 0;
        
        for (int i=1; i < nDays; i++) {
        	if ((daysEntered[i].compareTo(startDate)>=0) && (daysEntered[i].compareTo(endDate) < 0))
        	{  
        		// accumulated energy in MW hrs
        		integralMI = integralMI + (protons[i]*0.00533333)/1000.0;
    	        try {
    	        	fy05MIenergy.add(new Second(daysEntered[i]), integralMI);
    	        	// daily average power in kW
    	        	fy05MIpower.add(new Second(daysEntered[i]), (protons[i]/86400.0*1.6e-7*120*0.001*1e9));
    	    	    } catch (Exception e) {
    	    	        e.printStackTrace();
    	    	    }      			
       	}    
        } 
        
        // Each series gets its own collection so that it can be tied to its own range axis.
        final TimeSeriesCollection datasetMIenergy = new TimeSeriesCollection(fy05MIenergy);
        final TimeSeriesCollection datasetMIpower = new TimeSeriesCollection(fy05MIpower);
             	             
        final DateAxis axis0 = new DateAxis(" ");
        final NumberAxis axis1 = new NumberAxis("Accumulated Energy (MW Hrs)");
        final NumberAxis axis2 = new NumberAxis("Daily Power (kW)");
        
        final XYPlot subplot = new XYPlot(datasetMIenergy, axis0, axis1, null);
        subplot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));
               
        // Dataset 1 needs its own renderer, because the renderer set above covers only dataset 0.
        final StandardXYItemRenderer renderer = new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator());        
        
        // power goes on a second range axis
        subplot.setRangeAxis(1, axis2);        
        subplot.setDataset(1, datasetMIpower);      
        subplot.setRenderer(1,renderer);        
        // Without this mapping, the power dataset would be scaled against the energy axis.
        subplot.mapDatasetToRangeAxis(1, 1);

		// The power axis is fixed at 0 to 800 kW, so any day above 800 kW falls outside the plot.
		axis2.setLowerBound(0.0);
		axis2.setUpperBound(800.0);
        final JFreeChart chart = new JFreeChart("Energy and Power to NuMI", JFreeChart.DEFAULT_TITLE_FONT, subplot, true);
			
		try{
			for (int i=0; i<FileNames.length; i++)
			{
				File prodFile = new File(FileNames[i]);
				ChartUtilities.writeChartAsPNG(new FileOutputStream(prodFile), chart, 600, 400);
            }
		}
		catch(Exception e){ e.printStackTrace(); rc = -1;
		}
		
		return (rc);

	}	

	/**
	 * Charts integrated protons from NDOSStart onward and writes the same image to every name in
	 * FileNames. It applies no start or end date of its own beyond the fiscal windows.
	 */
	public int createIntegratedBeamToNuMINDOSChart (String[] FileNames) {
		    	
    	int rc = 0;
      	
    	SimpleDateFormat sdf;
  	    sdf = new SimpleDateFormat("MM/dd/yyyy");
    	SimpleDateFormat sdf6;
      	sdf6 = new SimpleDateFormat("MM/dd/yy");

    	TimeSeries fy05MIBeam = new TimeSeries("Fiscal Year 05", Second.class);    
    	TimeSeries fy06MIBeam = new TimeSeries("Fiscal Year 06", Second.class);
    	TimeSeries fy07MIBeam = new TimeSeries("Fiscal Year 07", Second.class);
    	TimeSeries fy08MIBeam = new TimeSeries("Fiscal Year 08", Second.class);
    	TimeSeries fy09MIBeam = new TimeSeries("Fiscal Year 09", Second.class);
    	TimeSeries fy10MIBeam = new TimeSeries("Fiscal Year 10", Second.class);
    	TimeSeries fy11MIBeam = new TimeSeries("Fiscal Year 11", Second.class);

    	double integralMI = 0;
        
        for (int i=1; i < nDays; i++) {
        	// Days before NDOSStart are skipped. NDOSStart must be set, since compareTo throws on
        	// null.
        	if (daysEntered[i].compareTo(NDOSStart) >= 0) {
            	if ((daysEntered[i].compareTo(fy05Start) >= 0) && (daysEntered[i].compareTo(fy05Stop) < 0))    		
        		{
        			integralMI = integralMI + protons[i];     			
    	        	try {
    	    	        fy05MIBeam.add(new Second(daysEntered[i]), integralMI / 1e6);
    	    	    } catch (Exception e) {
    	    	        e.printStackTrace();
    	    	    }      			
        		 }
            	if ((daysEntered[i].compareTo(fy06Start) >= 0) && (daysEntered[i].compareTo(fy06Stop) < 0))    		
        		{
        			integralMI = integralMI + protons[i];     			
    	        	try {
    	    	        fy06MIBeam.add(new Second(daysEntered[i]), integralMI / 1e6);    	    	        
    	    	    } catch (Exception e) {
    	    	        e.printStackTrace();
    	    	    }      			
        		 }
             	if ((daysEntered[i].compareTo(fy07Start) >= 0) && (daysEntered[i].compareTo(fy07Stop) < 0))    		
        		{
        			integralMI = integralMI + protons[i];     			
    	        	try {
    	    	        fy07MIBeam.add(new Second(daysEntered[i]), integralMI / 1e6);
    	    	    } catch (Exception e) {
    	    	        e.printStackTrace();
    	    	    }      			
        		 }
             	if ((daysEntered[i].compareTo(fy08Start) >= 0) && (daysEntered[i].compareTo(fy08Stop) < 0))    		
        		{
        			integralMI = integralMI + protons[i];     			
    	        	try {
    	    	        fy08MIBeam.add(new Second(daysEntered[i]), integralMI / 1e6);
    	    	    } catch (Exception e) {
    	    	        e.printStackTrace();
    	    	    }      			
        		 }
             	if ((daysEntered[i].compareTo(fy09Start) >= 0) && (daysEntered[i].compareTo(fy09Stop) < 0))    		
        		{
        			integralMI = integralMI + protons[i];     			
    	        	try {
    	    	        fy09MIBeam.add(new Second(daysEntered[i]), integralMI / 1e6);
    	    	    } catch (Exception e) {
    	    	        e.printStackTrace();
    	    	    }      			
        		 }
             	if ((daysEntered[i].compareTo(fy10Start) >= 0) && (daysEntered[i].compareTo(fy10Stop) < 0))    		
        		{
        			integralMI = integralMI + protons[i];     			
    	        	try {
    	    	        fy10MIBeam.add(new Second(daysEntered[i]), integralMI / 1e6);
    	    	    } catch (Exception e) {
    	    	        e.printStackTrace();
    	    	    }      			
        		 }
             	if ((daysEntered[i].compareTo(fy11Start) >= 0) && (daysEntered[i].compareTo(fy11Stop) < 0))    		
        		{
        			integralMI = integralMI + protons[i];     			
    	        	try {
    	    	        fy11MIBeam.add(new Second(daysEntered[i]), integralMI / 1e6);
    	    	    } catch (Exception e) {
    	    	        e.printStackTrace();
    	    	    }      			
        		 }
        	} 
    }    
        
        // Only the fy11 series is charted. Earlier windows still add to integralMI, so the fy11
        // curve starts from the total since NDOSStart rather than from zero.
        final TimeSeriesCollection datasetMIbeam = new TimeSeriesCollection(fy11MIBeam);
        
        final DateAxis axis0 = new DateAxis(" ");
        final NumberAxis axis1 = new NumberAxis("Integrated Protons (1e18)");
        
        final XYPlot subplot = new XYPlot(datasetMIbeam, axis0, axis1, null);
        subplot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));
        // Only index 0 holds a series in this dataset, so fy11color is the color that shows.
        subplot.getRenderer().setSeriesPaint(6, Color.darkGray);        
        subplot.getRenderer().setSeriesPaint(5, Color.magenta);        
        subplot.getRenderer().setSeriesPaint(4, fy07color);
        subplot.getRenderer().setSeriesPaint(3, fy08color);
        subplot.getRenderer().setSeriesPaint(2, fy09color);        
        subplot.getRenderer().setSeriesPaint(1, fy10color);
        subplot.getRenderer().setSeriesPaint(0, fy11color);        

        final JFreeChart chart = new JFreeChart("Integrated Beam to NuMI NDOS", JFreeChart.DEFAULT_TITLE_FONT, subplot, true);
			
		try{
			for (int i=0; i<FileNames.length; i++)
			{
				File prodFile = new File(FileNames[i]);
				// As in the other charts, a failed write stops the loop and later file names are
				// not written.
				ChartUtilities.writeChartAsPNG(new FileOutputStream(prodFile), chart, 600, 400);
            }
		}
		catch(Exception e){ e.printStackTrace(); rc = -1;
		}
		
		return (rc);

	}
	
	/**
	 * Charts integrated charged-current event counts from NDOSStart onward, converting the
	 * integrated protons with a fixed factor for each beam mode.
	 */
	public int createIntegratedBeamToNeutrinosNDOSChart (String[] FileNames) {
		    	
    	int rc = 0;
      	
    	SimpleDateFormat sdf;
  	    sdf = new SimpleDateFormat("MM/dd/yyyy");
    	SimpleDateFormat sdf6;
      	sdf6 = new SimpleDateFormat("MM/dd/yy");
    	
    	TimeSeries fy11AntiNuBeam = new TimeSeries("AntiNeutrino Mode", Second.class);
    	TimeSeries fy11NuBeam = new TimeSeries("Neutrino Mode", Second.class);
 
    	double integral = 0;
    	// CC events per unit of integrated protons
    	double numuConversion = 2.34e-5;
    	// For example, an integral of 1e6 gives 23.4 neutrino-mode events and 17.5
    	// antineutrino-mode events.
    	double antinumuConversion = 1.7500000000000002e-5;
    	
        for (int i=1; i < nDays; i++) {
        	if (daysEntered[i].compareTo(NDOSStart) >= 0) {
    			
             	// Only days inside the fy11 window count, so the totals start at zero on the later
             	// of NDOSStart and fy11Start.
             	if ((daysEntered[i].compareTo(fy11Start) >= 0) && (daysEntered[i].compareTo(fy11Stop) < 0))    		
        		{
        			integral = integral + protons[i];     			
    	        	try {
    	        		fy11NuBeam.add(new Second(daysEntered[i]), integral * numuConversion);
    	    	    } catch (Exception e) {
    	    	        e.printStackTrace();
    	    	    }      			
	    	       	// A separate try block means a failed add on the neutrino series does not skip
	    	       	// the antineutrino point for the same day.
	    	       	try {
	    	       		fy11AntiNuBeam.add(new Second(daysEntered[i]), integral * antinumuConversion);
	    	    	    } catch (Exception e) {
	    	    	        e.printStackTrace();
	    	    	    } 
        		 }
        	} 
    }    
        
        final TimeSeriesCollection dataset1AntiNuBeam = new TimeSeriesCollection(fy11AntiNuBeam);
        final DateAxis axis0 = new DateAxis(" ");
        final NumberAxis axis1 = new NumberAxis("Integrated CC events");
        
        final XYPlot subplot = new XYPlot(dataset1AntiNuBeam, axis0, axis1, null);
        subplot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));
        subplot.getRenderer().setSeriesPaint(6, Color.darkGray);        
        subplot.getRenderer().setSeriesPaint(5, Color.magenta);        
        subplot.getRenderer().setSeriesPaint(4, fy07color);
        subplot.getRenderer().setSeriesPaint(3, fy08color);
        subplot.getRenderer().setSeriesPaint(2, fy09color);        
        subplot.getRenderer().setSeriesPaint(1, fy10color);
        subplot.getRenderer().setSeriesPaint(0, fy11color);        

        final JFreeChart chart = new JFreeChart("Neutrinos to NuMI NDOS", JFreeChart.DEFAULT_TITLE_FONT, subplot, true);
    
 
		try{
			for (int i=0; i<FileNames.length; i++)
			{
				File prodFile = new File(FileNames[i]);
				// A failed write sets rc to -1 and leaves the remaining file names unwritten.
				ChartUtilities.writeChartAsPNG(new FileOutputStream(prodFile), chart, 600, 400);
            }
		}
		catch(Exception e){ e.printStackTrace(); rc = -1;
		}
		
		return (rc);

	}
}
