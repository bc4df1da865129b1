/*
 * Builds arrays of times in milliseconds for the timing plot, and draws the arrowheads.
 * Repetition-rate events fire at whole multiples of their period. For any other event, the code
 * finds the timer that produces it and takes that timer's trigger event times shifted by the
 * timer's delay, following the chain until it reaches a rate event. Timer firing times are found
 * the same way from the timer's own trigger event. drawArrow adds a two-stroke arrowhead to a
 * layer group.
 */
package gov.velvetro.controls.applications.HINSTimerPlot;

import gov.velvetro.controls.tools.graphicswindows.GWLayer;
import gov.velvetro.controls.tools.graphicswindows.GWLayerShapePC;
import gov.velvetro.controls.tools.graphicswindows.GWLayers;
import gov.velvetro.controls.tools.graphicswindows.GraphicsWindow;

import java.awt.Paint;
import java.awt.geom.Line2D;
import java.util.ArrayList;

//===========================================================================================================

public class PlotTimes {

   /**
    * Direction codes accepted by drawArrow; any other value draws nothing.
    */
   public final static int LEFT = 1;
   public final static int RIGHT = 2;
   /**
    * Arrowhead half-sizes in drawing space, so the head keeps the same on-screen size at any zoom.
    */
   private static int arrowXDelta = 5;
   private static int arrowYDelta = 3;

   //=========================================================================================================

   // Get array of times for a timer

   public static double[] timerTimes(double startTime, double stopTime, int timerIndex, double acRate, double abRate, 
                                     double[] timerDelays, int[] timerEvents, double[] timerWidths) {
      double[] times = null;

      // first get array of event times
      times = eventTimes(0., stopTime, timerEvents[timerIndex], acRate, abRate, timerDelays, timerEvents);

      for (int ii = 0;ii < times.length;ii++) {
         times[ii] += timerDelays[timerIndex];
      }

      // Now delete times outside range
      int numDelete = 0;
      for (int ii = 0;ii < times.length;ii++) {
         // Keeps firings in [startTime - width, stopTime]; with startTime 100 and width 30, a
         // firing at 80 is kept (its bar reaches 110) and one at 60 is dropped.
         if(times[ii] < (startTime-timerWidths[timerIndex]) || times[ii] > stopTime) {
            numDelete++;
         }
      }
      if(numDelete > 0) {
         double[] newTimes = new double[times.length-numDelete];
         // If every time is removed, the result is an empty array.
         if(newTimes.length > 0) {
            int jj = 0;
            for (int ii = 0;ii < times.length;ii++) {
               if(times[ii] < (startTime-timerWidths[timerIndex]) || times[ii] > stopTime) {
               } else {
                  newTimes[jj] = times[ii];
                  jj++;
               }
            }
         }
         times = newTimes;
      }
      return times;
   }

   //========================================================================================================

   // This gets event times for a normal event

   public static double[] eventTimes(double startTime, double stopTime, int event, double acRate, double abRate, 
                                     double[] timerDelays, int[] timerEvents) { 
      double[] times = null;
      // A null result means the event is not produced by a repetition-rate generator.
      times = repRateGeneratorEventTimes(startTime, stopTime, event, acRate, abRate);
      if(times != null) {
         return times;
      }
      // Otherwise the event is produced by a timer; a negative index means no timer produces it,
      // and it has no times.
      int index = TimerDefinition.timerEventGenerationIndex(event);
      if(index < 0) {
         return new double[0];
      }
      times = eventTimes(startTime, stopTime, timerEvents[index], acRate, abRate, timerDelays, timerEvents);

      // Example: a timer with delay 3 triggered by a 10 Hz event over [0,250] turns 0, 100, 200
      // into 3, 103, 203, and then the times past stopTime are dropped.
      for (int ii = 0;ii < times.length;ii++) {
         times[ii] += timerDelays[index];
      }
      // Now delete times outside range
      int numDelete = 0;
      for (int ii = 0;ii < times.length;ii++) {
         if(times[ii] < startTime || times[ii] > stopTime) {
            numDelete++;
         }
      }
      if(numDelete > 0) {
         double[] newTimes = new double[times.length-numDelete];
         if(newTimes.length > 0) {
            int jj = 0;
            for (int ii = 0;ii < times.length;ii++) {
               if(times[ii] < startTime || times[ii] > stopTime) {
               } else {
                  newTimes[jj] = times[ii];
                  jj++;
               }
            }
         }
         times = newTimes;
      }
      return times;
   }

   //========================================================================================================

   // This gets event times for a repetition rate generator event, generates an array of times for an event from startTime to stopTime

   public static double[] repRateGeneratorEventTimes(double startTime, double stopTime, int event, double acRate, double abRate) {
      double rate = 0.;
      if(event == 0xaf) {
         rate = 10.;
      } else if(event == 0xae) {
         rate = 5.;
      } else if(event == 0xad) {
         rate = 2.5;
      } else if(event == 0xac) {
         rate = acRate;
      } else if(event == 0xab) {
         rate = abRate;
      } else if(event == 0xaa) {
         rate = 1.;
      } else if(event == 0xa9) {
         rate = 0.1;
      } else {
         // Returning null tells eventTimes to look for a timer that produces the event.
         return null;
      }
      return zeroDelayEventTimes(startTime, stopTime, rate);
   }

   //========================================================================================================

   // Get all the times between startTime and stopTime that are whole multiples of the period of rate (Hz)
   
   public static double[] zeroDelayEventTimes(double startTime, double stopTime, double rate) {
      // A rate of zero or less, such as an AC or AB rate left at 0, gives no times.
      if(rate <= 0.) {
         return new double[0];
      }

      ArrayList<Double> timeList = new ArrayList<Double>();
      // Period in ms; for 10 Hz it is 100, so with a window of [250,520], iStart is 2 and iStop is
      // 6, and the times kept are 300, 400 and 500.
      double ratems = 1./rate*1000.;
      int iStart = (int)(startTime/ratems);
      int iStop = (int)(stopTime/ratems) + 1;
      for(int ii = iStart;ii < iStop;ii++) {
         double dtemp = ratems*ii;
         if(dtemp >= startTime && dtemp <= stopTime) {
            timeList.add(new Double(dtemp));
         }
      }
      double[] d = new double[timeList.size()];
      for (int ii = 0;ii < timeList.size();ii++) {
         d[ii] = timeList.get(ii).doubleValue();
      }
      return d;
   }

   //========================================================================================================

   public static Double firstTime(double[] times, double startTime, double stopTime) {
      // Returns the first element in array order that lies inside the inclusive range, not the
      // smallest one; returns null for a null array, an empty array or no match.
      if (times == null) {
         return null;
      }
      if(times.length <= 0) {
         return null;
      }
      for (int ii=0;ii < times.length;ii++) {
         if((times[ii] >= startTime && times[ii] <= stopTime)) {
            return new Double(times[ii]);
         }
      }
      return null;
   }

   //========================================================================================================

   public static void drawArrow(GraphicsWindow gw, GWLayers arrowsLayer, double x, double y, int type, Paint paint) {
      if (type != LEFT && type != RIGHT) {
         return;
      }

      GWLayers arrowLayer = new GWLayers();
      arrowLayer.setPaint(paint);
      double dX = gw.getDrawingX(x);
      double dY = gw.getDrawingY(y);


      double dXEnd = dX+arrowXDelta;
      // For LEFT the stroke ends lie to the right of the tip, so the head points left; RIGHT
      // mirrors this.
      if (type == RIGHT) {
         dXEnd = dX-arrowXDelta;
      }
      double xEnd = gw.getPlotX(dXEnd);
      // Offsets are applied in drawing space and then converted back to plot space, giving two
      // strokes from the tip (x,y) to points arrowYDelta above and below.
      double yEnd = gw.getPlotY(dY-arrowYDelta);
      GWLayer line = new GWLayerShapePC(new Line2D.Double(x,y,xEnd,yEnd));
      arrowLayer.addGWLayer(line);
      yEnd = gw.getPlotY(dY+arrowYDelta);
      line = new GWLayerShapePC(new Line2D.Double(x,y,xEnd,yEnd));
      arrowLayer.addGWLayer(line);

      arrowsLayer.addGWLayer(arrowLayer);
   }

   //========================================================================================================

}
