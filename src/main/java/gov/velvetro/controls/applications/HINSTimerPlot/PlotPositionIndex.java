/*
 * Works out which vertical lane each plotted event occurrence or timer firing is drawn in, so that
 * points close together in time never share a lane. The constructor gets the times from
 * PlotTimes.eventTimes and PlotTimes.timerTimes, gives each time a window of plus or minus delta
 * (timers can also be stretched by their width), and then assigns lanes row by row. A point's lane
 * is the lowest lane not already used by an overlapping point in an earlier row. All the work
 * happens in the constructor; the two getters only read the finished table.
 */
package gov.velvetro.controls.applications.HINSTimerPlot;

import java.util.ArrayList;

//===========================================================================================================

public class PlotPositionIndex {

   /**
    * Rows 0 to numEvents-1 follow the order of TimerPlotDefinition.events, and timer i is row
    * numEvents+i. A row that is not plotted is an empty array, and every entry holds -1 until a
    * lane is assigned.
    */
   private int[][] plotPositionIndex;  // the first index is for the event/timer, the second index for the positions of the event/timer
   private int numEvents = TimerPlotDefinition.events.length;
   private int numTimers;

   //========================================================================================================

   public PlotPositionIndex(int numPositions, double startTime, double stopTime, double acRate, double abRate, double[] timerDelays, int[] timerEvents, double[] timerWidths, 
                            double delta, TimerPlotDefinition timerPlotDefinition) {
      double[] points;
      numTimers = timerDelays.length;
      // pMin and pMax have the same shape as the lane table and hold the start and end of the
      // window each point claims.
      plotPositionIndex = new int[numEvents+numTimers][];
      double[][] pMin = new double[numEvents+numTimers][];
      double[][] pMax = new double[numEvents+numTimers][];

      // Get all the time of interest
      for (int ii = 0;ii < numEvents;ii++) {
         if(timerPlotDefinition.isPlotEvent(ii)) {
            points = PlotTimes.eventTimes(startTime, stopTime, TimerPlotDefinition.events[ii], acRate, abRate, timerDelays, timerEvents);
            plotPositionIndex[ii] = new int[points.length];
            pMin[ii] = new double[points.length];
            pMax[ii] = new double[points.length];
            for (int jj = 0;jj < points.length;jj++) {
               plotPositionIndex[ii][jj] = -1;

               // This region is the region where the position index for one pt (jj) determines that it will be different than another pt
               pMin[ii][jj] = points[jj] - delta;
               pMax[ii][jj] = points[jj] + delta;
            }
         } else {
            plotPositionIndex[ii] = new int[0];
            pMin[ii] = new double[0];
            pMax[ii] = new double[0];
         }
      }

      for (int ii = 0;ii < numTimers;ii++) {
         if(timerPlotDefinition.isPlotTimers(ii)) {
            points = PlotTimes.timerTimes(startTime, stopTime, ii, acRate, abRate, timerDelays, timerEvents, timerWidths);
            plotPositionIndex[ii+numEvents] = new int[points.length];
            pMin[ii+numEvents] = new double[points.length];
            pMax[ii+numEvents] = new double[points.length];
            double width = 0.;
            if(timerPlotDefinition.isPlotWidths()) {
               width = timerWidths[ii];
            }
            for (int jj = 0;jj < points.length;jj++) {
               plotPositionIndex[ii+numEvents][jj] = -1;

               // This region is the region where the position index for one pt (jj) determines that it will be different than another pt
               pMin[ii+numEvents][jj] = points[jj] - delta;
               // When widths are drawn, a timer's window runs to the end of its bar, so a bar from
               // 100 to 130 with delta 5 claims [95,135].
               pMax[ii+numEvents][jj] = points[jj] + delta + width;
            }
         } else {
            plotPositionIndex[ii+numEvents] = new int[0];
            pMin[ii+numEvents] = new double[0];
            pMax[ii+numEvents] = new double[0];
         }
      }

      // Scan through all the events/timers at each point and look-back to all the previous events/timers at all the point
      // and find the lowest index that is not taken at this point
      ArrayList<Integer> prevPlotPosIndex = new ArrayList<Integer>();
      // Row 0 has no earlier row to collide with, so all of its points go in lane 0.
      for (int ii = 0;ii < plotPositionIndex[0].length;ii++) {
         plotPositionIndex[0][ii] = 0;
      }
      for (int iEventTimer = 1;iEventTimer < numEvents+numTimers;iEventTimer++) {
         if(plotPositionIndex[iEventTimer].length > 0) {
            for (int iEventTimerPos = 0;iEventTimerPos < pMin[iEventTimer].length;iEventTimerPos++) {
               prevPlotPosIndex.clear();
               double t1 = pMin[iEventTimer][iEventTimerPos];
               double t1End = pMax[iEventTimer][iEventTimerPos];
               for (int prevEventTimer = 0;prevEventTimer < iEventTimer;prevEventTimer++) {
                  for (int prevEventTimerPos = 0;prevEventTimerPos < pMin[prevEventTimer].length;prevEventTimerPos++) {
                     double t2 = pMin[prevEventTimer][prevEventTimerPos];
                     double t2End = pMax[prevEventTimer][prevEventTimerPos];
                     // Inclusive interval intersection test: the windows overlap if either one's
                     // start or end lies inside the other, so [95,105] and [105,115] count as
                     // overlapping.
                     if((t2    >= t1 && t2    <= t1End) || (t2End >= t1 && t2End <= t1End) ||
                        (t1    >= t2 && t1    <= t2End) || (t1End >= t2 && t1End <= t2End)) {
                        // Collects the lane of every overlapping earlier point, repeats included;
                        // the list is cleared only once per point, so it keeps growing across the
                        // earlier rows.
                        prevPlotPosIndex.add(new Integer(plotPositionIndex[prevEventTimer][prevEventTimerPos]));
                     }
                  }
                  // This block runs again after each earlier row is scanned; because the list
                  // accumulates, the value left after the last earlier row reflects overlaps with
                  // all earlier rows.
                  if (prevPlotPosIndex.size() > 0) {
                     int[] iPrevPlotPosIndex = new int[prevPlotPosIndex.size()];
                     int indexMax = -1;
                     for (int ii = 0;ii < iPrevPlotPosIndex.length;ii++) {
                        iPrevPlotPosIndex[ii] = prevPlotPosIndex.get(ii).intValue();
                        if(iPrevPlotPosIndex[ii] > indexMax) {
                           indexMax = iPrevPlotPosIndex[ii];
                        }
                     }
                     int index = -1;
                     int ii = 0;
                     // Finds the lowest lane from 0 to numPositions-1 that no overlapping point
                     // uses, comparing used lanes modulo numPositions; with numPositions 3 and
                     // used lanes {3}, lane 0 counts as taken and lane 1 is chosen.
                     while(ii < numPositions) {
                        boolean foundIt = false;
                        for (int jj = 0;jj < iPrevPlotPosIndex.length;jj++) {
                           if(ii == iPrevPlotPosIndex[jj]%numPositions) {
                              foundIt = true;
                              break;
                           }
                        }
                        if (foundIt) {
                           ii++;
                        } else {
                           index = ii;
                           break;
                        }
                     }
                     if (index < 0) {
                        // When all numPositions lanes are taken, the point goes one past the
                        // highest lane in use, e.g. {0,1,2} gives 3.
                        index = indexMax+1;
                     }
                     plotPositionIndex[iEventTimer][iEventTimerPos] = index;
                  } else {
                     plotPositionIndex[iEventTimer][iEventTimerPos] = 0;
                  }
               }
            }
         }
      }
   }

   //========================================================================================================

   public int getEventIndex(int eventIndex, int pointIndex) {
      // Returns -1 for a row past the last timer, and for a point index at or beyond the row's
      // length, which covers every row that is not plotted.
      if(eventIndex >= (numEvents+numTimers)) {
         return -1;
      }
      if(plotPositionIndex[eventIndex].length <= pointIndex) {
         return -1;
      }
      return plotPositionIndex[eventIndex][pointIndex];
   }

   //========================================================================================================

   public int getTimerIndex(int timerIndex, int pointIndex) {
      // Timer rows come after the event rows, so the timer number is shifted by numEvents.
      int index = timerIndex+numEvents;
      if(index >= (numEvents+numTimers)) {
         return -1;
      }
      if(plotPositionIndex[index].length <= pointIndex) {
         return -1;
      }
      return plotPositionIndex[index][pointIndex];
   }

   //========================================================================================================
}
