/*
 * Connects request items to traces in a SnapPlotGUI. It turns an item into a normalized name and a
 * label, and keeps one SnapFTPTrace per item, created on first request and looked up afterwards by
 * a key built from the item's class and name. A static helper exposes the window's actions through
 * a frame's action map. Callers such as LightPlotDisposition use getGUI, getTrace and getPlotLabel
 * for each data batch, and clearAll empties both the lookup and the window so later batches start
 * new traces.
 */
package gov.velvetro.controls.tools.plotWrappers;

import gov.velvetro.controls.daq.db.DeviceNameIndex;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.CompDataLoggerRetrievalItem;
import gov.velvetro.controls.daq.items.CompDeviceItem;
import gov.velvetro.controls.daq.items.CompFTPRequest;
import gov.velvetro.controls.daq.items.CompSnapRequest;
import gov.velvetro.controls.daq.items.DataLoggerPlotRequest;
import gov.velvetro.controls.daq.items.FTPRequest;
import gov.velvetro.controls.daq.items.SnapPlotRequest;
import gov.velvetro.controls.daq.items.SnapRequest;
import gov.velvetro.controls.framework.JControlsFrame;

import java.util.HashMap;

public class PlotUtil {


    /**
     * Publishes the window's actions in the frame's action map under fixed string keys, so
     * anything in the frame that looks an action up by one of these names reaches this window.
     */
    public static void registerPlotWindow(final SnapPlotGUI spg,JControlsFrame frame){

      frame.getActionMap().put("RemoveAllTracesAction",spg.removeAllTracesAction);
      frame.getActionMap().put("DeleteTraceAction",spg.deleteTraceAction);
      frame.getActionMap().put("ShowTraceDataAction",spg.showTraceDataAction);

      frame.getActionMap().put("AutoscaleAction",spg.autoscaleAction);
      frame.getActionMap().put("AutoscaleXAction",spg.autoscaleXAction);
      frame.getActionMap().put("AutoscaleYAction",spg.autoscaleYAction);
      frame.getActionMap().put("AutoscaleYTracesAction",spg.autoscaleYTracesAction);
      frame.getActionMap().put("XLimitsAction",spg.xExtremumsAction);
      frame.getActionMap().put("YLimitsAction",spg.yExtremumsAction);
      frame.getActionMap().put("YMinAction",spg.yMinAction);
      frame.getActionMap().put("YMaxAction",spg.yMaxAction);
      frame.getActionMap().put("XMinAction",spg.xMinAction);
      frame.getActionMap().put("XMaxAction",spg.xMaxAction);

      frame.getActionMap().put("SaveTextAction",spg.saveTextAction);
      frame.getActionMap().put("AbsoluteRelativeAction",spg.switchARAction);
      frame.getActionMap().put("InvertYAction",spg.invertAction);


    }




    private SnapPlotGUI gui;

    public PlotUtil(final SnapPlotGUI spg) {
      gui = spg;
    }

    public SnapPlotGUI getGUI() {
      return gui;
    }

    /**
     * Returns the name used both in messages and as part of the trace key. Most branches trim and
     * uppercase; SnapPlotRequest returns the device name, a space and its comment with case kept,
     * and is tested before SnapRequest. Any other type, including null, gives an empty string.
     */
    public String getRequestName(Object item) {
      if(item instanceof String) {
        return ((String)item).trim().toUpperCase();
        }
      else if(item instanceof DeviceNameIndex) {
        return ((DeviceNameIndex)item).getDeviceName().trim().toUpperCase();
        }
      else if(item instanceof AcceleratorDevice)
        return ((AcceleratorDevice)item).getName().trim().toUpperCase();
      else if(item instanceof CompDeviceItem)
        return ((CompDeviceItem)item).getName().trim().toUpperCase();
      else if(item instanceof DataLoggerPlotRequest) {
        DataLoggerPlotRequest dlpr = (DataLoggerPlotRequest)item;
        return dlpr.getLoggedName().toUpperCase().trim();
        }
      else if(item instanceof CompDataLoggerRetrievalItem) {
        CompDataLoggerRetrievalItem cdlpr = (CompDataLoggerRetrievalItem)item;
        return cdlpr.getName().toUpperCase().trim();
        }
      else if(item instanceof CompSnapRequest) {
        return ((CompSnapRequest)item).getName().toUpperCase().trim();
        }
      else if(item instanceof CompFTPRequest) {
        return ((CompFTPRequest)item).getName().toUpperCase().trim();
        }
      else if(item instanceof FTPRequest) {
        return ((FTPRequest)item).getDevice().getDeviceName().toUpperCase().trim();
        }
      else if(item instanceof SnapPlotRequest) {
        return ((SnapRequest)item).getDevice().getDeviceName() + " " + ((SnapPlotRequest)item).getComment();
        }
        else if(item instanceof SnapRequest) {
          return ((SnapRequest)item).getDevice().getDeviceName().toUpperCase().trim();
          }
      return "";
    }

    /**
     * Builds the label from the request name: device units after " ; " for SnapRequest and
     * FTPRequest, expression and units for the composite types, e.g. a CompSnapRequest named A
     * with expression E and units U gives "A = E;U".
     */
    public String getPlotLabel(Object item) {
      StringBuffer plotName = new StringBuffer(getRequestName(item));
      if(item instanceof SnapRequest)
        plotName.append(" ; ").append(((SnapRequest)item).getDevice().getUnitsString(""));
      else
      if(item instanceof FTPRequest)
        plotName.append(" ; ").append(((FTPRequest)item).getDevice().getUnitsString(""));

      else if(item instanceof CompFTPRequest)
        plotName.append(" ; ").append(((CompFTPRequest)item).getExpr())
            .append(';').append(((CompFTPRequest)item).getUnits());
      else if(item instanceof CompSnapRequest)
        plotName.append(" = ").append(((CompSnapRequest)item).getExpr())
            .append(';').append(((CompSnapRequest)item).getUnits());
      else if(item instanceof CompDataLoggerRetrievalItem)
        plotName.append(" = ").append(((CompDataLoggerRetrievalItem)item).getExpr())
            .append(';').append(((CompDataLoggerRetrievalItem)item).getUnits());


      return plotName.toString();
    }

      /**
       * Forgets every trace, so the next getTrace for any item makes a new one that the window
       * does not yet contain and will add again.
       */
      public void clearAll() {
        traces.clear();
        gui.removeAllTraces();
        }

      /**
       * Creates and registers a trace on the first request for a key; later calls with an item of
       * the same class and name get that same instance.
       */
      public SnapFTPTrace getTrace(Object item) {
        SnapFTPTrace trace = (SnapFTPTrace)traces.get(hashKey(item));

        if(trace==null) {
          trace = new SnapFTPTrace();
          registerTrace(item,trace);
          }
        return trace;

      }

      private HashMap traces = new HashMap();
      /**
       * Class name plus request name, so items of different request classes with the same name map
       * to different traces, and all items whose name is empty share one key per class.
       */
      private String hashKey(Object item) {
        return item.getClass().getName() + getRequestName(item);
      }

      public void registerTrace(Object item,SnapFTPTrace trace) {
        traces.put(hashKey(item),trace);
      }











      }
