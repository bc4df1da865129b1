/*
 * Carries one zoom request from Zoom to its listeners: whether timer widths are drawn, and the
 * start and stop of the time window. Values are stored as given, without putting them in order.
 */
package gov.velvetro.controls.applications.HINSTimerPlot;

import java.util.EventObject;

//===========================================================================================================

public class ZoomEvent extends EventObject {

   /**
    * Needed because EventObject is serializable.
    */
   private static final long serialVersionUID = 1L;

   // Variables
   boolean plotWidths;
   /**
    * Start and stop of the requested time window; fields are package-private, so same-package code
    * can read them directly.
    */
   double startTime;
   double stopTime;

   //========================================================================================================

   public ZoomEvent(Object source, boolean plotWidths, double startTime, double stopTime) {
      super(source);
      this.plotWidths = plotWidths;
      this.startTime = startTime;
      this.stopTime = stopTime;
   }

   //========================================================================================================

   public boolean isPlotWidths() {
      return plotWidths;
   }

   //========================================================================================================

   public double getStartTime() {
      return startTime;
   }

   //========================================================================================================

   public double getStopTime() {
      return stopTime;
   }

   //========================================================================================================
}
