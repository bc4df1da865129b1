/*
 * Holds one plot request: the time window, which events and timers to show, whether timer widths
 * are drawn, the timer definition and the configuration details. It also keeps the table of event
 * codes with their short names and labels. The constructor puts the time window into order.
 * definitionChanged lets a caller tell whether a new request would change what is plotted.
 */
package gov.velvetro.controls.applications.HINSTimerPlot;

import java.util.Date;

public class TimerPlotDefinition {
   private double startTime;
   private double stopTime;
   private boolean[] plotTimers;
   private TimerDefinition timerDefinition;
   /**
    * Event codes; eventsString and eventLabels are parallel to this array, and plotEvents flags
    * and PlotPositionIndex rows use the same positions.
    */
   public static int[] events = {0xaf, 0xae, 0xad, 0xac, 0xab, 0xaa, 0xa9};
   public static String[] eventsString = {"AF", "AE", "AD", "AC", "AB", "AA", "A9"};
   public static String[] eventLabels = {"Event AF (10 Hz Ion Src A8 Ref?)", "Event AE (5 Hz Ion Src A8 Ref?)", "Event AD (2.5 Hz Ion Src A8 Ref?)",
                                         "Event AC (RF A7 Ref)", "Event AB (Beam Acc A6 Ref)", "Event AA (1Hz)", "Event A9 (0.1Hz)"};
   /**
    * Positions of the AC and AB codes within events.
    */
   public static int indexAC = 3;  
   public static int indexAB = 4;  
   private boolean[] plotEvents;
   private boolean plotWidths;
   private int configFile;
   private String configTitle;
   private Date configDate;

   public TimerPlotDefinition(double startTime, double stopTime, boolean[] plotEvents, boolean[] plotTimers, boolean plotWidths, TimerDefinition timerDefinition,
                              int configFile, String configTitle, Date configDate) {
      // Takes the absolute values of the times and puts them in order; equal times become a
      // 10-wide window, and (50, -20) becomes start 20 and stop 50.
      startTime = Math.abs(startTime);
      stopTime = Math.abs(stopTime);
      if(startTime == stopTime) {
         this.startTime = startTime;
         this.stopTime = startTime+10.;
      } else if(startTime > stopTime) {
         this.startTime = stopTime;
         this.stopTime = startTime;
      } else {
         this.startTime = startTime;
         this.stopTime = stopTime;
      }
      this.plotEvents = plotEvents;
      this.plotTimers = plotTimers;
      this.plotWidths = plotWidths;
      this.timerDefinition = timerDefinition;
      this.configFile = configFile;
      this.configTitle = configTitle;
      this.configDate = configDate;
   }

   public double getStartTime() {
      return startTime;
   }
   public double getStopTime() {
      return stopTime;
   }
   /**
    * An index outside the flags array reads as not plotted, so a shorter array hides the remaining
    * events.
    */
   public boolean isPlotEvent(int eventIndex) {
      if(eventIndex >=0 && eventIndex < plotEvents.length) {
         return plotEvents[eventIndex];
      }
      return false;
   }
   public boolean[] getPlotEvents() {
      return plotEvents;
   }
   public boolean isPlotTimers(int index) {
      if(index >= 0 && index < plotTimers.length) {
         return plotTimers[index];
      }
      return false;
   }
   public boolean[] getPlotTimers() {
      return plotTimers;
   }
   public boolean isPlotWidths() {
      return plotWidths;
   }
   public TimerDefinition getTimerDefinition() {
      return timerDefinition;
   }
   public int getConfigFile() {
      return configFile;
   }
   public void setConfigFile(int configFile) {
      this.configFile = configFile;
   }
   public String getConfigTitle() {
      return configTitle;
   }
   public void setConfigTitle(String configTitle) {
      this.configTitle = configTitle;
   }
   public Date getConfigDate() {
      return configDate;
   }
   public void setConfigDate(Date configDate) {
      this.configDate = configDate;
   }
   /**
    * Compares only the window, the event and timer flags, and the widths setting, so changes to
    * the config fields do not count; timers are compared over this object's flag array length.
    */
   public boolean definitionChanged(TimerPlotDefinition tpDef) {
      if(getStartTime() != tpDef.getStartTime()) {
         return true;
      }
      if(getStopTime() != tpDef.getStopTime()) {
         return true;
      }
      for (int ii = 0;ii < eventsString.length;ii++) {
         if(isPlotEvent(ii) != tpDef.isPlotEvent(ii)) {
            return true;
         }
      }
      for (int ii = 0;ii < plotTimers.length;ii++) {
         if(isPlotTimers(ii) != tpDef.isPlotTimers(ii)) {
            return true;
         }
      }
      if(isPlotWidths() != tpDef.isPlotWidths()) {
         return true;
      }
      return false;
   }
   /**
    * Counts the event and timer rows whose flags are set; this is the number of rows shown on the
    * plot.
    */
   public int getNumberToPlot() {
      int num = 0;
      for(int ii = 0;ii < eventsString.length;ii++) {
         if(isPlotEvent(ii)) {
            num++;
         }
      }
      for(int ii = 0;ii < plotTimers.length;ii++) {
         if(isPlotTimers(ii)) {
            num++;
         }
      }
      return num;
   }
}
