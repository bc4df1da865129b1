/*
 * Builds one summary plot window from trip counts prepared by the application. plotData is keyed
 * by bit, and each value holds a "Description" entry plus per-system maps of date to trip count.
 * The constructor turns this into labels and counts according to the plot type: counts by date for
 * one system and bit, totals per system or per bit, or per-system rows of per-bit totals. The
 * resulting ApplicationPlotPanel goes into an ApplicationPlotFrame with menu actions for swapping
 * axes and showing the notes pane; date plots also get day, week or month scale choices. The
 * actions read panel, frame and notePane, which the constructor sets before the frame can fire
 * them.
 */
package gov.velvetro.controls.applications.Booster.LinacTripReports;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.AbstractAction;
import javax.swing.JScrollPane;

public class ControlsPlot {

    /**
     * Plot type codes chosen by the application from the selection counts; NO_PLOT falls to the
     * default branch.
     */
    static final int NO_PLOT = 0;
    static final int CNT_VS_DATE_PLOT = 1;
    static final int ACCUM_CNT_PLOT = 2;
    static final int MULTI_PLOT = 3;

    public ApplicationPlotFrame frame;
    public ApplicationPlotPanel panel;
    
    /**
     * Menu actions; each works on the panel or frame built by the constructor.
     */
    AbstractAction OptionOne = new AbstractAction() {

        public void actionPerformed(ActionEvent e) {
                panel.exchangeAxis();
            }
    };

    /**
     * Shows the notes pane beside the plot while Option2 is selected and removes it when the
     * option is cleared.
     */
    AbstractAction OptionTwo = new AbstractAction() {

        public void actionPerformed(ActionEvent e) {
            if (frame.getWidget("Option2").isSelected()) {
                frame.addPanelRight(notePane);
            } else {
                frame.removePanelRight(notePane);
            }
            
        }
    };

    AbstractAction ScaleOne = new AbstractAction() {

        public void actionPerformed(ActionEvent e) {
                panel.displayByDays();
         }
    };

    AbstractAction ScaleTwo = new AbstractAction() {

        public void actionPerformed(ActionEvent e) {
                panel.displayByWeeks();
         }
    };

    AbstractAction ScaleThree = new AbstractAction() {

        public void actionPerformed(ActionEvent e) {
                panel.displayByMonths();
         }
    };

    /**
     * Notes for the date range, built last in the constructor inside a scroll pane that OptionTwo
     * adds or removes.
     */
    private final ApplicationNotePanel notePanel;
    private final JScrollPane notePane;


    /**
     * plotData is changed in place: the CNT_VS_DATE_PLOT and ACCUM_CNT_PLOT branches remove the
     * "Description" entry of each bit they visit, while plotNotes only feeds the note panel.
     */
    public ControlsPlot(int plotType, String reportName, List<String> reportSystems, TreeMap<String, Map> plotData,
            TreeMap<Date, Map<String, String>> plotNotes, Date fromDate, Date toDate) {

        DateFormat dateFormat = new SimpleDateFormat("MM/dd/yy");

        // pDates holds the x-axis labels (dates, system names or bit labels, depending on the
        // branch) and pCounts the matching counts; the 2D lists hold one row per system for
        // MULTI_PLOT.
        List<String> pDates = new ArrayList<String>();
        List<Integer> pCounts = new ArrayList<Integer>();
        List<String> pNames = new ArrayList<String>();
        List<List<String>> pDates2D = new ArrayList<List<String>>();
        List<List<Integer>> pCounts2D = new ArrayList<List<Integer>>();

        String sysName;
        String plotTitle = null;
        Date dateOfTrip, fromThisDate, toThisDate;
        Integer tripCount;
        String[] plotDates = null;
        Integer[] plotCounts = null;
        String bitNumberStr = null;
        String plotBitDescr = null;
        String currentSysName = null;
        TreeMap tm;
        
        // Room for up to 20 system plots; unused entries stay empty
        String[][] plotDates2D = new String[20][0];
        Integer[][] plotCounts2D = new Integer[20][0];
        
        boolean singleBitPlot = false;

        switch (plotType) {

            case CNT_VS_DATE_PLOT: {

                // For CNT_VS_DATE_PLOT there is only one system and one bit
                
                bitNumberStr = plotData.keySet().iterator().next();
                // Expects plotData to hold one bit whose map, once "Description" is removed, holds
                // one system; only the first of each is read.
                Map bitReports = plotData.values().iterator().next();

                plotBitDescr = (String) bitReports.get("Description");
                // Removing the description first means the next first-key lookup finds a system
                // rather than the "Description" entry.
                bitReports.remove("Description");
                
                // Collect report for selected systems for selected bit
                
                currentSysName = (String) bitReports.keySet().iterator().next();

                tm = (TreeMap) bitReports.values().iterator().next();
                Set events = tm.entrySet();
                Iterator iter = events.iterator();

                // One point per date in the system's map, taken in TreeMap key order, so the
                // points run from oldest to newest.
                while (iter.hasNext()) {
                    Map.Entry event = (Map.Entry) iter.next();
                    dateOfTrip = (Date) event.getKey();
                    tripCount = (Integer) event.getValue();
                    pDates.add(dateFormat.format(dateOfTrip));
                    pCounts.add(tripCount);
                }

                 fromThisDate = fromDate;
                 toThisDate = toDate;

                 plotTitle = "Bit " + bitNumberStr + ":" + plotBitDescr + " for System " + currentSysName;
                 plotTitle = plotTitle + "\n" + dateFormat.format(fromThisDate) + " - " + dateFormat.format(toThisDate);
 
                 panel = new ApplicationPlotPanel(plotTitle, currentSysName, pDates.toArray(new String[]{}),
                        pCounts.toArray(new Integer[]{}));

                 singleBitPlot = true;
                
                break;
            }

            case ACCUM_CNT_PLOT:

                String plotSystemName = null;
                
                // One bit means totals per system; several bits mean totals per bit for a single
                // system.
                if (plotData.size() == 1) {

                    bitNumberStr = plotData.keySet().iterator().next();
                    Map sysReports = plotData.values().iterator().next();

                    plotBitDescr = (String) sysReports.get("Description");
                    sysReports.remove("Description");
                
                    // Collect reports for all selected systems for one bit. Note order of SysNames is also
                    // order of plot points .
                    
                    ListIterator sysIterator = reportSystems.listIterator();
                    // Iterating reportSystems rather than the map keeps the report's system order,
                    // and systems without data for the bit are skipped instead of being plotted as
                    // zero.
                    while (sysIterator.hasNext()) {
                        sysName = (String) sysIterator.next();
                        if (!sysReports.containsKey(sysName)) {
                            continue;
                        }
                        TreeMap sysReport = (TreeMap) sysReports.get(sysName);
                        Iterator bitDates = sysReport.entrySet().iterator();
                        Integer totalCount = 0;
                        // Sums every dated count, so {d1→2, d2→5} gives 7.
                        while (bitDates.hasNext()) {
                            Map.Entry event = (Map.Entry) bitDates.next();
                            totalCount = totalCount + (Integer) event.getValue();
                        }
                        pDates.add(sysName);
                        pCounts.add(totalCount);
                    }
                    
                    singleBitPlot = true;
                    plotTitle = "Total Trips for Bit " + bitNumberStr + ":" + plotBitDescr;

                } else {
                    
                    Iterator reportIterator = plotData.entrySet().iterator();
                    while (reportIterator.hasNext()) {
                        Map.Entry report = (Map.Entry) reportIterator.next();
                        bitNumberStr = (String) report.getKey();
                        Map bitReports = (Map) report.getValue();
                        
                        plotBitDescr = (String) bitReports.get("Description");
                        bitReports.remove("Description");

                        // Collect count of bits for all selected systems (one)
                        
                        currentSysName = (String) bitReports.keySet().iterator().next();
                        
                        // Only the first remaining system of each bit is summed; with one system
                        // selected, that is the selected system.
                        TreeMap sysReport = (TreeMap) bitReports.values().iterator().next();
                        Iterator bitDates = sysReport.entrySet().iterator();
                        Integer totalCount = 0;
                        while (bitDates.hasNext()) {
                            Map.Entry event = (Map.Entry) bitDates.next();
                            totalCount = totalCount + (Integer) event.getValue();
                        }
                        pDates.add(bitNumberStr + ":" + plotBitDescr);
                        pCounts.add(totalCount);
                    }
                    
                    singleBitPlot = false;
                    // The system name comes from the last bit visited.
                    plotSystemName = currentSysName;
                    plotTitle = "Total Trips for System " + plotSystemName;

                }

                 fromThisDate = fromDate;
                 toThisDate = toDate;

                 plotTitle = plotTitle + "\n" + dateFormat.format(fromThisDate) + " - " + dateFormat.format(toThisDate);
 
                 // A single-bit plot names its series by bit number, and any other by system name.
                 if (plotData.size() == 1) {
                    panel = new ApplicationPlotPanel(plotTitle, bitNumberStr, pDates.toArray(new String[]{}),
                        pCounts.toArray(new Integer[]{}));
                 } else {
                    panel = new ApplicationPlotPanel(plotTitle, plotSystemName, pDates.toArray(new String[]{}),
                        pCounts.toArray(new Integer[]{}));
                 }

                break;

            case MULTI_PLOT:

                // Collect reports for all selected systems. First by system
                // then by bit
                
                ListIterator systemIterator = reportSystems.listIterator();
                // Every system gets a row, even one with no data for any selected bit, so row i of
                // the labels and counts and entry i of pNames refer to the same system.
                while (systemIterator.hasNext()) {

                    List bitNames = new ArrayList<String>();
                    List bitCounts = new ArrayList<Integer>();

                    sysName = (String) systemIterator.next();
                    
                    Iterator bitIter = plotData.entrySet().iterator();
                    while (bitIter.hasNext()) {
                        Map.Entry reportBits = (Map.Entry) bitIter.next();
                        bitNumberStr = (String) reportBits.getKey();
                        Map bitReports = (Map) reportBits.getValue();
                        
                        // The description is only read here, not removed; only keys matching the
                        // current system name are summed.
                        plotBitDescr = (String) bitReports.get("Description");
                        
                        if (bitReports.containsKey(sysName)) {
                            TreeMap sysReport = (TreeMap) bitReports.get(sysName);
                            Iterator bitDates = sysReport.entrySet().iterator();
                            Integer totalCount = 0;
                            while (bitDates.hasNext()) {
                                Map.Entry event = (Map.Entry) bitDates.next();
                                totalCount = totalCount + (Integer) event.getValue();
                            }
                            bitNames.add(bitNumberStr + ":" + plotBitDescr);
                            bitCounts.add(totalCount);
                        }
                    }
                    pDates2D.add(bitNames);
                    pCounts2D.add(bitCounts);
                    pNames.add(sysName);
                }
                
                fromThisDate = fromDate;
                toThisDate = toDate;

                plotTitle = "Total Trips for Selected Systems";

                plotTitle = plotTitle + "\n" + dateFormat.format(fromThisDate) + " - " + dateFormat.format(toThisDate);

                int i = 0;
                // Copies each row into the fixed 20-row arrays in system order; rows past the
                // number of systems keep their empty arrays.
                Iterator<List<String>> dateListIterator = pDates2D.iterator();
                while (dateListIterator.hasNext()) {
                    plotDates2D[i++] = dateListIterator.next().toArray(new String[]{});
                }

                int j = 0;
                Iterator<List<Integer>> countListIterator = pCounts2D.iterator();
                while (countListIterator.hasNext()) {
                    plotCounts2D[j++] = countListIterator.next().toArray(new Integer[]{});
                }

                String systems[] = pNames.toArray(new String[]{});
                panel = new ApplicationPlotPanel(plotTitle,systems,plotDates2D,plotCounts2D);

            break;              
                
            default:
                // Reached for NO_PLOT or an unknown code; plotDates and plotCounts are still null
                // here.
                plotTitle = "Test Plot";
                panel = new ApplicationPlotPanel(plotTitle, "Test", plotDates, plotCounts);
                break;

        }
        

        // Record plot info, build the plot frame and the notes pane
        
        panel.addPlotInfo(plotType, reportName, singleBitPlot, bitNumberStr, plotBitDescr,fromDate, toDate);
        // The frame is built around the finished panel after the plot info has been recorded.
        frame = new ApplicationPlotFrame(panel);
        frame.addMenuAction("Option1",OptionOne);
        frame.addMenuAction("Option2",OptionTwo);

        // Scale choices apply to date axes, so only CNT_VS_DATE_PLOT registers them, starting at
        // days; every other type only disables the Scale1 widget.
        if (plotType == CNT_VS_DATE_PLOT) {
            frame.addMenuAction("Scale1",ScaleOne);
            frame.getWidget("Scale1").setSelected(true);
            frame.addMenuAction("Scale2",ScaleTwo);
            frame.getWidget("Scale2").setEnabled(true);
            frame.addMenuAction("Scale3",ScaleThree);
            frame.getWidget("Scale3").setEnabled(true); 
        } else {
            frame.getWidget("Scale1").setEnabled(false);
        }
        
        notePanel = new ApplicationNotePanel();
        notePanel.addNotes(plotNotes);
        // Horizontal scrolling is off, so the pane's width is the note panel's preferred width
        // plus 20 pixels.
        java.awt.Dimension size = notePanel.getPreferredSize();
        notePane = new JScrollPane(notePanel, javax.swing.JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        notePane.setPreferredSize(new java.awt.Dimension((size.width + 20), size.height));
 
    }
}
