package gov.velvetro.controls.applications.devicefft;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobStatusInterface;
import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.tools.plotWrappers.LightPlotDisposition;
import gov.velvetro.controls.tools.plotWrappers.PlotUtil;
import gov.velvetro.controls.tools.plotWrappers.SnapFTPTrace;
import gov.velvetro.controls.tools.plotWrappers.SnapPlotGUI;

import java.util.Date;

/**
 * A callback for one DaqJob. It plots single readings against time, or whole arrays against index,
 * and keeps the Y values for the FFT.
 */
public class LightPlotReadingDisposition extends LightPlotDisposition
  implements ReadingCallback,ReadingArrayCallback,DaqJobStatusInterface
{
  /**
   * Constructor which calls super
   */
  public LightPlotReadingDisposition(PlotUtil pu)
  {
    super(pu);
  }
  //number of points to collect before the job gets stopped,
  //a value not greater than 0 means no limit
  private transient int rc = -1;
  
  public void setReadingCount(int rc)
  {
    this.rc = rc;
  }
  /**
   * gets reading count
   * @return number of points still to collect
   */
  public int getReadingCount(){return rc;}
  
  private transient double[] arr = null;
  private transient double[] yarr = null;
  
  /**
   * Returns the collected data as interleaved x and y values
   * @return collected data
   */
  public double[] getWholeArray()
  {
    return arr;
  }
  
  /**
   * Returns you the Y values of the array to do FFT on 
   * @return Y values
   */
  public double[] getYArray()
  {
    return yarr;
  }
  
  boolean isArray = false;
  
  public void setIsArray(boolean flag)
  {
    isArray = flag;
  }
  
  //called for array readings, plots the values against their index
  public void readings(
    WhatDaq device,
    int element,
    int error,
    Date timestamp,
    CollectionContext context,
    double[] readings)
  {
    // Array readings are handled only after setIsArray(true); otherwise they are dropped.
    if(!isArray)
    {
      System.out.println("???");
      return;
    }
    
    // Each array replaces the previous one, so the FFT always uses the latest array.
    yarr = readings;
    
    String name = device.getDeviceName();
    
    SnapPlotGUI spg = pu.getGUI();
    SnapFTPTrace trace = pu.getTrace(name);
    trace.setXIsTime(false);
    spg.setUnitsLabel("index");
    if (! spg.containTrace(trace))
    {
      String label = pu.getPlotLabel(name);
      spg.addTrace(label,trace,trace.getMinX(),trace.getMaxX(),trace.getMinY(),trace.getMaxY() );
    }
    
    // Index and value are interleaved. For example, [7, 9] becomes [0, 7, 1, 9].
    double[] res = new double[yarr.length*2];
    // The range starts at +/-infinity so the first element sets both bounds.
    double[] ys = new double[]{Double.POSITIVE_INFINITY,Double.NEGATIVE_INFINITY};
    
    for(int i=0; i<res.length; i+=2)
    {
      res[i] = (double)(i/2) + device.getOffset();
      res[i+1] = yarr[i/2];
      if(yarr[i/2] < ys[0])ys[0] = yarr[i/2]; 
      if(yarr[i/2] > ys[1])ys[1] = yarr[i/2]; 
    }
    
    ys = SnapFTPTrace.alignToPowerOf10(ys);
    
    spg.setExtrema(device.getOffset(), (yarr.length -1) + device.getOffset());
    spg.setYExtrema(ys[0],ys[1]);
    spg.showCommonYLabels();
    
    // The trace is cleared before queueing, so only the latest array is shown.
    trace.queueClear(this);
    trace.queuePoints(this,res);
  }
  
  //plots single readings against time and stops the job once the requested number of points is collected
  public void reading(
    WhatDaq device,
    int element,
    int error,
    Date timestamp,
    CollectionContext context,
    double reading)
  {
    SnapPlotGUI spg = pu.getGUI();
    if(spg==null)
    {
      System.out.println("SPG==null!");
      return;
    }
    spg.setUnitsLabel("sec");
    String name = device.getDeviceName();
    if (error != 0)
    {
       try
      {
        String message = AcnetError.errorCodeToText(error);
        spg.printMessage(name  + " :Error during plot: " + message);
      }
      catch (Exception e)
      {
        // Oh well
      }
      
      return;
    }
    
    SnapFTPTrace trace = pu.getTrace(name);
  
    if (! spg.containTrace(trace))
    {
      String label = pu.getPlotLabel(name);
      spg.addTrace(label,trace,trace.getMinX(),trace.getMaxX(),trace.getMinY(),trace.getMaxY());
    }
  
  
    
    // The timestamp is in milliseconds; multiplying by 1000 gives microseconds.
    trace.queueTrace(1,new long[] { timestamp.getTime() * 1000 } ,null,
        new double[] { reading },false);
  
    boolean flag = false;
    
    // With rc at 1024, the 1024th reading sets flag. With rc at zero or below, nothing is counted
    // and the job never stops here.
    if(rc > 0)
    {
      rc--;
      flag = rc==0;
    }
    
    //only the last piece of data has flag=true
    
    if(flag)
      try
      {
        job.stop();
      } catch (Exception exc)
      {}
      
    if(trace.isLimitsChanged() && spg.countTraces() == 1)
    {
      spg.setYExtrema(trace.getMinY(),trace.getMaxY());
      spg.showCommonYLabels();
      
      if(trace.getXIsTime())
        spg.setTimeLabels(5,trace.getStartTime(), trace.getFinishTime());
        else
          spg.setExtrema(trace.getMinX(),trace.getMaxX() );
        
      trace.resetLimitsChanged();
    }
    
    if(flag)
    {
      // Y values are copied out only with the last reading, so getYArray stays null until then.
      arr = trace.getCurrentData();
      yarr = new double[arr.length/2];
      
      for(int i = 0; i < yarr.length; i++)
        yarr[i] = arr[1+i*2];
    }
  }
	
  private transient DaqJob job = null;
  
  public void jobBegin(DaqJob job)
  {
    this.job = job;
  }

  public void jobEnd()
  {
    job = null;
  }

  public boolean isJobAttached()
  {
    return job.getDisposition().isJobAttached();
  }
  
  //plots the data and stops the job once the requested number of points is collected
  public void plotData(
    Object ref,
    Date dt,
    CollectionContext context,
    int status,
    int numberPoints,
    long[] ts,
    short[] dts,
    double[] values)
  {
    super.plotData(ref,dt,context,status,numberPoints,ts,dts,values);
    
    if(status==0)
      pu.getGUI().showCommonYLabels();
    
    if(status == 0 && rc > 0)
    {
      // rc drops by whole batches and can fall below zero. For example, 1024 minus four batches of
      // 300 leaves -176, so the trace can hold more points than requested.
      rc-=numberPoints;
      
      if(rc <= 0)
        try
        {
          SnapFTPTrace trace = pu.getTrace(ref);
          arr = trace.getCurrentData();
          yarr = new double[arr.length/2];
          for(int i = 0; i < yarr.length; i++)
            yarr[i] = arr[1+i*2];
          job.stop();
        }
        catch(Exception exc)
        {
          exc.printStackTrace();
        }
    }
  }
}
