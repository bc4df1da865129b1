/*
 * Loads a group of 24 ramp devices named "B:" plus the group code plus 1 to 24 on a background
 * thread while a progress dialog shows each name, then answers per-device queries about clock
 * events and function tables. The constructor starts the dialog thread and waits for it so the
 * dialog exists, then starts the loading thread and returns at once, so the list keeps filling
 * while callers may already query it. When loading ends, the worker closes the dialog and asks the
 * shared ramp display, and any open slew status frame, to refresh. Every array returned is indexed
 * by device position in load order.
 */
package gov.velvetro.controls.applications.Booster.BooRampUtil;

import gov.velvetro.controls.applications.Booster.waller.utilities.ProgressDialog;
import gov.velvetro.controls.daq.items.rampdevice.RampDevice473;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BuildGroup {

    private String group;
    private ProgressDialog dialog;
    private ArrayList<RampDevice473> rampList = null;
    private Thread proc1, proc2;
    /**
     * Fixed number of devices per group; it bounds the load loop, sets the dialog's maximum and is
     * the count acquiredGroup waits for.
     */
    public static final int maxInGroup = 24;
    
    /**
     * Creates the progress dialog with range 0 to maxInGroup; it runs on its own thread and is
     * joined before GetGroup starts, so GetGroup never sees a null dialog.
     */
    class DisplayProgress implements Runnable {

        @Override
        public void run() {
            dialog = new ProgressDialog(ControlsApplication.theApplication,
                "Getting Ramp Group", 0, maxInGroup);
            dialog.setVisible(true);
        }
    }
    
    class GetGroup implements Runnable {

        @Override
        public void run() {
            String gName;
            RampDevice473 rd;
            // i runs from 1 to 24 inclusive, so group "HL" yields "B:HL1" through "B:HL24", and
            // the dialog value follows i.
            for(int i = 1; i < maxInGroup + 1; ++i) {
                gName = "B:" + group + i;
                dialog.setProgressDialogValue(i);
                dialog.setProgressDialogText(gName);
                rd = RampDevice473.createRampDevice(gName);
                // The list grows one device at a time on this thread, so size-based readers see a
                // partial group until all 24 are in.
                rampList.add(rd);
            }
            dialog.dispose();
            ControlsApplication.ramps.displayCurrentGroup();
            // slewStatus is null until a slew check has been opened, so only then is the slew
            // status recomputed for the newly loaded group.
            if(ControlsApplication.slewStatus != null) {
                ControlsApplication.slewStatus.displaySlewStatus();
            }
        }
    }
    
    public BuildGroup(String g) {
        if (rampList == null) {
            rampList = new ArrayList<>();
            group = g;
            proc1 = new Thread(new DisplayProgress());
            proc2 = new Thread(new GetGroup());
            proc1.start();

            try {
                // Waiting here guarantees the dialog field is assigned before the loading thread
                // starts updating it.
                proc1.join();
            } catch (InterruptedException ex) {
                Logger.getLogger(BuildGroup.class.getName()).log(
                    Level.SEVERE, null, ex);
            }
            // The constructor does not wait for loading; use acquiredGroup to learn when the group
            // is complete.
            proc2.start();
        }
    }
    
    public int getGroupSize() {
        return rampList.size();
    }
    
    /**
     * True only once all 24 devices have been added, which callers check before reading a fixed 24
     * entries.
     */
    public boolean acquiredGroup() {
        boolean result = false;
        if(rampList.size() == maxInGroup) {
            result = true;
        }
        return result;
    }
    
    /**
     * Each device looks up its own entry for the given clock event, so results can differ per
     * device.
     */
    public int[] getInterruptLevels(int event) {
        int[] irs = new int[rampList.size()];
        for(int j = 0; j < rampList.size(); ++j) {
            irs[j] = rampList.get(j).findClockEvent(event);
        }
        return irs;
    }
    
    public int[] getSFIndices(int event) {
        int[] sfis = new int[rampList.size()];
        RampDevice473 rd;
        for(int i = 0; i < rampList.size(); ++i) {
            rd = rampList.get(i);
            // The event's entry index is found first, then used to read that entry's scale factor.
            sfis[i] = rd.getFtScaleFactor(rd.findClockEvent(event));
        }
        return sfis;
    }
    
    public int[] getRampIndices(int event) {
        int[] rindices = new int[rampList.size()];
        RampDevice473 rd;
        for(int i = 0; i < rampList.size(); ++i) {
            rd = rampList.get(i);
            rindices[i] = rd.getFtMap(rd.findClockEvent(event));
        }
        return rindices;
    }
    
    public int[] getOffIndices(int event) {
        int[] oindices = new int[rampList.size()];
        RampDevice473 rd;
        for(int i = 0; i < rampList.size(); ++i) {
            rd = rampList.get(i);
            oindices[i] = rd.getOffsetIndex(rd.findClockEvent(event));
        }
        return oindices;
    }
    
    public int[][][] getFtTables(int event) {
        int[][][] ftables = new int[rampList.size()][64][2];
        RampDevice473 rd;
        for(int i = 0; i < rampList.size(); ++i) {
            rd = rampList.get(i);
            // Chains event to entry, entry to table map, and map to that device's function table.
            ftables[i] = rd.getFtTable(rd.getFtMap(rd.findClockEvent(event)));
        }
        return ftables;
    }
    
    // Converts time deltas into accumulated times and raw values into scaled values
    public double[][][] getMappedFtTables(int r) {
        int[][][] ftables = new int[rampList.size()][64][2];
        double[][][] mftables = new double[rampList.size()][64][2];
        double holder = 0.0;
        double dTime;
        for(int k = 0; k < rampList.size(); ++k) {
            ftables[k] = rampList.get(k).getFtTable(r);
            // The running time sum restarts for each device, so accumulated times never carry over
            // between devices.
            holder = 0.0;
            for(int i = 0; i < 64; ++i) {
                // Example: deltas 250 then 100 give times 2.5 and 3.5, and a raw value of 8192
                // becomes 10.0.
                dTime = ftables[k][i][0] * (1.0/100.0);
                mftables[k][i][0] = (holder + dTime);
                mftables[k][i][1] = ftables[k][i][1] / 819.2;
                holder = holder + dTime;
            }
        }
        return mftables;
    }
    
    /**
     * Each device's size is the index of the first entry whose time delta is zero; for example,
     * deltas 250, 100, 0 give size 2.
     */
    public int[] getMappedFtTablesSize(int r) {
        int[] sizes = new int[rampList.size()];
        int[][][] ftables = new int[rampList.size()][64][2];
        for(int k = 0; k < rampList.size(); ++k) {
            ftables[k] = rampList.get(k).getFtTable(r);
            for(int i = 0; i < 64; ++i) {
                if(ftables[k][i][0] == 0) {
                    sizes[k] = i;
                    break;
                }
            }
        }
        return sizes;
    }
}
