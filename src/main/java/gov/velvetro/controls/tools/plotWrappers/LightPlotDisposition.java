/*
 * Receives each batch of plot data from the data source, checks its status and arrays, finds or
 * creates the matching trace through PlotUtil, and queues the points on it. A trace is added to
 * the window the first time it is seen, using its current ranges. After queueing, range changes
 * are pushed to the window only while it holds a single trace.
 */
package gov.velvetro.controls.tools.plotWrappers;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.PlotCallback;
import gov.velvetro.controls.daq.items.CompFTPRequest;
import gov.velvetro.controls.daq.items.FTPRequest;

import java.util.Date;

public class LightPlotDisposition implements PlotCallback {
    public LightPlotDisposition(PlotUtil pu) {
        this.pu = pu;
    }

    protected transient PlotUtil pu;

    @Override
    public void plotData
      (
        Object item
    ,   Date d
    ,   CollectionContext ctx
    ,   int devStatus
    ,   int count
    ,   long[] microsecs
    ,   short[] nanosecsAddon
    ,   double[] values
    )
    {
      SnapPlotGUI spg = pu.getGUI();
      if(spg==null) {
        System.out.println("SPG==null!");
        return;
      }
      String reqName = pu.getRequestName(item);
      // A nonzero status means nothing is plotted; the code is turned into text for the message,
      // and if that throws, the batch is dropped with no message.
      if(devStatus!=0) {
        String error = "";
         try {
           error = AcnetError.errorCodeToText(devStatus);
           spg.printMessage(reqName + " :Error during plot: " + error );
         } catch(Exception e) {
         }

        return;
      }
      if(values==null) {
        spg.showMessage(reqName + " values are null !!!");
        return;
      }
      if(microsecs==null) {
        spg.showMessage(reqName + " microSecs are null !!!");
        return;
      }

      SnapFTPTrace trace = pu.getTrace(item);
      //Check if it first trace
      if(!spg.containTrace(trace)) {
        spg.addTrace(pu.getPlotLabel(item),
                     trace,
                     trace.getMinX(),
                     trace.getMaxX(),
                     trace.getMinY(),
                     trace.getMaxY());
      }
      // The last argument is true for any item that is neither an FTPRequest nor a CompFTPRequest.
      trace.queueTrace(count,microsecs,nanosecsAddon,values,
                       !(item instanceof FTPRequest) && !(item instanceof CompFTPRequest));
      if(trace.isLimitsChanged()) { // extremums changed
        // With more than one trace the window axes are left alone and the trace's changed flag
        // stays set.
        if(spg.countTraces()==1) { // we are first
          spg.setYExtrema(trace.getMinY(),trace.getMaxY());
          if(trace.getXIsTime()) {
            spg.setTimeLabels(5,trace.getStartTime(),trace.getFinishTime());
          } else
            spg.setExtrema(trace.getMinX(),trace.getMaxX());
          trace.resetLimitsChanged();
        }
      }
    }

  }
