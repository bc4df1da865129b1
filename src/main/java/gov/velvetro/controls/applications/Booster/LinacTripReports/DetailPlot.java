/*
 * Opens a detail window for one system bit that shows its alarm state over time as a step line,
 * next to a table of the raw alarm records. The constructor queries LTRDatabase for the records
 * between the two dates, sent as MM/dd/yy text. Each record's timestamp plus its tick offset
 * becomes a point valued 1 for GOOD and 0 otherwise, and the panel, frame and table pane are then
 * built. If the query returns null, nothing is built and frame, panel and scrollPane stay null.
 * The menu actions toggle the table beside the plot and switch the panel's date-time detail.
 */
package gov.velvetro.controls.applications.Booster.LinacTripReports;

import gov.velvetro.controls.db.CachedResultSet;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

public class DetailPlot {

   public DetailPlotFrame frame;
   public DetailPlotPanel panel;
   private final LTRDatabase alarms;

   /**
    * Shows the alarm table pane beside the plot while Option1 is selected and removes it when the
    * option is cleared.
    */
   AbstractAction OptionOne = new AbstractAction() {

      public void actionPerformed(ActionEvent e) {
            if (frame.getWidget("Option1").isSelected()) {
                frame.addPanelRight(scrollPane);
            } else {
                frame.removePanelRight(scrollPane);
            }
        }
   };

    AbstractAction OptionTwo = new AbstractAction() {

        public void actionPerformed(ActionEvent e) {
            panel.detailDateTime(frame.getWidget("Option2").isSelected());
            }
    };

    private JScrollPane scrollPane;

    /**
     * dataSource, SystemName and SystemBit select the records; Descr appears only in the title.
     */
    public DetailPlot(String dataSource, String SystemName, String SystemBit, String Descr, Date h_Start, Date h_End) {
        
        DateFormat dateFormat = new SimpleDateFormat("MM/dd/yy");
 
        String alarmState = null;
        double msTicks = 0;
        List<Date> tPlotDate = new ArrayList<Date>();
        List<Integer> tPlotData = new ArrayList<Integer>();
        Date plt_Date = null;
        int plt_value = 0, t_value = 1;


        java.util.Date date;

        alarms = new LTRDatabase();
        Calendar cal = Calendar.getInstance();
        
        cal.setTime(h_End);
        String st_dt = dateFormat.format(h_Start);
        String end_dt = dateFormat.format(cal.getTime());
 
        String title = "Bit " + SystemBit + ":" + Descr + " for System " + SystemName ;
        title = title + "\n" + st_dt + " - " + end_dt;
 
        // The query is bounded by day strings, so the times of day in h_Start and h_End play no
        // part.
        CachedResultSet alarmDetail = alarms.getAlarmSelection(dataSource,SystemName,SystemBit,st_dt,end_dt);

        if (alarmDetail != null) {
         
            boolean first_rec = true;
            // Points are appended in the order the query returns the records.
            while (alarmDetail.next()) {
                                
                date = new Date(alarmDetail.getTimestamp("AlarmDate").getTime());
                alarmState = alarmDetail.getString("AlarmState");
                // AlarmTicks are fifteenths of a second added to the timestamp, so 6 ticks gives
                // 1000*(6/15.0) = 400 ms.
                msTicks = 1000*(alarmDetail.getByte("AlarmTicks")/15.0);

               cal.setTime(date);
               cal.add(Calendar.MILLISECOND, (int)msTicks);
               
               plt_Date=(cal.getTime());

               // Every record after the first adds a point 2 ms earlier, when that falls after the last
               // point, that holds the previous value, so the line steps instead of sloping. A record
               // at the same time as the last point replaces its value. For example, GOOD at 10:00:00.000
               // then BAD at 10:05:00.000 gives (10:00:00.000,1), (10:04:59.998,1),
               // (10:05:00.000,0).
               if (first_rec) {
                    first_rec = false;
                } else {
                    // Hold the previous state until just before this transition
                    cal.add(Calendar.MILLISECOND, -2);
                    // The list is never empty here, because the first record always adds a point.
                    if (cal.getTime().after(tPlotDate.get(tPlotDate.size() - 1))) {
                        tPlotDate.add(cal.getTime());
                        tPlotData.add(plt_value);
                    }

                }

                // Any state other than GOOD plots as 0.
                if (alarmState.equals("GOOD")) {
                    t_value = 1;
                } else {
                    t_value = 0;
                }

                 if (!tPlotDate.isEmpty() && plt_Date.equals(tPlotDate.get(tPlotDate.size() - 1))) {
                     tPlotData.set(tPlotData.size() - 1, t_value);
                 } else {
                     tPlotDate.add(plt_Date);
                     tPlotData.add(t_value);
                 }
                 plt_value = t_value;               

            }
                
            Date[] dPlotDate = tPlotDate.toArray(new Date[]{});
            Integer[] dPlotData = tPlotData.toArray(new Integer[]{});

            panel = new DetailPlotPanel(title, SystemName, dPlotDate, dPlotData);
            frame = new DetailPlotFrame(panel);
            frame.addMenuAction("Option1", OptionOne);
            frame.addMenuAction("Option2", OptionTwo);

            // The cached result set serves as the table model; columns 0 and 2 are narrowed to a
            // quarter of their default width.
            JTable alarmDetailsTable = new JTable(alarmDetail);
            TableColumn tcAlDate = alarmDetailsTable.getColumnModel().getColumn(0);
            int width = tcAlDate.getPreferredWidth();
            tcAlDate.setPreferredWidth(width/4);
            TableColumn tcTicks = alarmDetailsTable.getColumnModel().getColumn(2);
            width = tcTicks.getPreferredWidth();
            tcTicks.setPreferredWidth(width/4);

            scrollPane = new JScrollPane(alarmDetailsTable);
            java.awt.Dimension size = scrollPane.getPreferredSize();
            // The table pane asks for two thirds of its natural width, so the plot keeps more room
            // when both are shown.
            scrollPane.setPreferredSize(new java.awt.Dimension((size.width*2)/3, size.height));

        }
    }

}
