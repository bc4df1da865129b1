/*
 * Shows, for one ramp index, whether each of 24 devices in the HL, HS, VL and VS groups keeps its
 * slope between consecutive function table points within limits. The constructor shows the panel
 * and then starts loading all four groups; each loader, when finished, calls displaySlewStatus
 * through the static slewStatus field if it is set, so groups fill in as they arrive. Tables are
 * mapped to accumulated time and scaled value, each device is graded OK, WARNING or ERROR against
 * a lower and a higher limit, and the panel is flagged updated once all four groups are loaded.
 */
package gov.velvetro.controls.applications.Booster.BooRampUtil;

import gov.velvetro.controls.applications.Booster.BooRampUtil.ControlsFrame.ApplicationPlotFrame;

public class SlewRateStatusFrame extends ApplicationPlotFrame {
    
    public DipoleSlewRatePanel checkSlewPanel;
    private int rampIndex;
    private BuildGroup dipoleHL, dipoleHS, dipoleVL,dipoleVS;
    
    private double[][][] ftTableHL, ftTableHS, ftTableVL, ftTableVS;
    private int[] ftTableSizeHL, ftTableSizeHS, ftTableSizeVL, ftTableSizeVS;
    
    /**
     * Each axis has two slope limits: above the first gives WARN, and above the second gives
     * ERROR.
     */
    public final double designHSlew = 8.28;
    public final double protoHSlew = 8.68;
    public final double designVSlew = 7.99;
    public final double protoVSlew = 8.63;
    
    /**
     * The values order as ERROR below OK below WARN, and the table checks depend on comparing
     * against OK's value.
     */
    public enum SLEW_ERROR {
        ERROR(-1),
        OK(0),
        WARN(1);
        
        private int value;
        
        SLEW_ERROR(int v) {
            this.value = v;
        }
        
        public int getValue() {
            return this.value;
        }
    }
    
    public SlewRateStatusFrame(int ri) {
        rampIndex = ri;
        checkSlewPanel = new DipoleSlewRatePanel(rampIndex);
        this.addPanel(checkSlewPanel);
        this.setVisible(true);
        
        // The groups are built after setVisible, so displaySlewStatus's visibility check passes
        // when the loaders finish.
        dipoleHL = new BuildGroup("HL");
        dipoleHS = new BuildGroup("HS");
        dipoleVL = new BuildGroup("VL");
        dipoleVS = new BuildGroup("VS");
    }
    
    /**
     * Picks entry ramp minus 1 of the last mapped tables for the named group; an unknown group
     * gives null, and a group's array stays null until displaySlewStatus has mapped it.
     */
    public double[][] getSlewStatusTable(String group, int ramp) {
        double[][] table = (double[][])null;
        switch (group) {
            case "HL":
                table = ftTableHL[ramp - 1];
                break;
            case "HS":
                table = ftTableHS[ramp - 1];
                break;
            case "VL":
                table = ftTableVL[ramp - 1];
                break;
            case "VS":
                table = ftTableVS[ramp - 1];
                break;
        }
        
        return table;
    }
    
    public void displaySlewStatus() {
        // A hidden frame keeps its previous statuses and tables.
        if(this.isVisible()) {
            if(dipoleHL.acquiredGroup()) {
                ftTableHL = dipoleHL.getMappedFtTables(rampIndex);
                ftTableSizeHL = dipoleHL.getMappedFtTablesSize(rampIndex);
                // The fixed 24 matches the group size that acquiredGroup has just confirmed.
                for(int i = 0; i < 24; ++i) {
                    setStatus(checkHTable(ftTableHL[i], ftTableSizeHL[i]), i, 1);
                }
            }
            
            if(dipoleHS.acquiredGroup()) {
                ftTableHS = dipoleHS.getMappedFtTables(rampIndex);
                ftTableSizeHS = dipoleHS.getMappedFtTablesSize(rampIndex);
                for(int i = 0; i < 24; ++i) {
                    setStatus(checkHTable(ftTableHS[i], ftTableSizeHS[i]), i, 2);
                }
            }
            
            if(dipoleVL.acquiredGroup()) {
                ftTableVL = dipoleVL.getMappedFtTables(rampIndex);
                ftTableSizeVL = dipoleVL.getMappedFtTablesSize(rampIndex);
                for(int i = 0; i < 24; ++i) {
                    setStatus(checkVTable(ftTableVL[i], ftTableSizeVL[i]), i, 3);
                }
            }
            
            if(dipoleVS.acquiredGroup()) {
                ftTableVS = dipoleVS.getMappedFtTables(rampIndex);
                ftTableSizeVS = dipoleVS.getMappedFtTablesSize(rampIndex);
                for(int i = 0; i < 24; ++i) {
                    setStatus(checkVTable(ftTableVS[i], ftTableSizeVS[i]), i, 4);
                }
            }
            
            // The panel is flagged only when every group is loaded, even though each group's
            // statuses were already written above.
            if(dipoleHL.acquiredGroup() && dipoleHS.acquiredGroup() && 
                    dipoleVL.acquiredGroup() && dipoleVS.acquiredGroup()) {
                checkSlewPanel.setStatusTableUpdated(true);
            }
        }
    }
    
    /**
     * Walks the first size points and grades each step's absolute slope against the horizontal
     * limits; with size 0 or 1 no step is checked and the result is OK.
     */
    private int checkHTable(double[][] table, int size) {
        double prevTime, prevVoltage, dTime, dVoltage, dVdT;
        prevTime = table[0][0];
        prevVoltage = table[0][1];
        int retConstant = SLEW_ERROR.OK.getValue();
        for(int i = 1; i < size; ++i) {
            dTime = (table[i][0] - prevTime);
            dVoltage = (table[i][1] - prevVoltage);
            prevTime = table[i][0];
            prevVoltage = table[i][1];
            
            // Steps of at most 1E-6 in time are skipped to avoid dividing by near zero, but the
            // point still becomes the base for the next step.
            if(dTime <= 1E-6) {
                continue;
            }
            
            dVdT = Math.abs(dVoltage / dTime);
            // Example: points (0.5, 1.0) and (1.0, 5.3) give a slope of 8.6, which is above 8.28
            // and not above 8.68, so the result becomes WARN.
            if((dVdT > designHSlew) && (dVdT <= protoHSlew)) {
                if(retConstant == SLEW_ERROR.OK.getValue()) {
                    retConstant = SLEW_ERROR.WARN.getValue();
                }
            }
            if(dVdT > protoHSlew) {
                // ERROR wins over WARN and, once set, is never lowered, because the WARN branch
                // acts only while the result is still OK.
                if(retConstant >= SLEW_ERROR.OK.getValue()) {
                    retConstant = SLEW_ERROR.ERROR.getValue();
                }
            }
        }
        return retConstant;
    }
    
    /**
     * Same walk as checkHTable but uses the vertical limits, so a slope of 8.0 warns here while it
     * passes there.
     */
    private int checkVTable(double[][] table, int size) {
        double prevTime, prevVoltage, dTime, dVoltage, dVdT;
        prevTime = table[0][0];
        prevVoltage = table[0][1];
        int retConstant = SLEW_ERROR.OK.getValue();
        for(int i = 1; i < size; ++i) {
            dTime = (table[i][0] - prevTime);
            dVoltage = (table[i][1] - prevVoltage);
            prevTime = table[i][0];
            prevVoltage = table[i][1];
            if(dTime <= 1E-6) {
                continue;
            }
            dVdT = Math.abs(dVoltage / dTime);
            if((dVdT > designVSlew) && (dVdT <= protoVSlew)) {
                if(retConstant == SLEW_ERROR.OK.getValue()) {
                    retConstant = SLEW_ERROR.WARN.getValue();
                }
            }
            if(dVdT > protoVSlew) {
                if(retConstant >= SLEW_ERROR.OK.getValue()) {
                    retConstant = SLEW_ERROR.ERROR.getValue();
                }
            }
        }
        return retConstant;
    }

    /**
     * Row 1 to 4 selects the group (HL, HS, VL, VS in displaySlewStatus), and index selects the
     * device; any other value writes nothing.
     */
    private void setStatus(int value, int index, int row) {        
        if(value == SLEW_ERROR.ERROR.getValue()) {
            checkSlewPanel.setData("ERROR", index, row);
        }
        if(value == SLEW_ERROR.WARN.getValue()) {
            checkSlewPanel.setData("WARNING", index, row);
        }
        if(value == SLEW_ERROR.OK.getValue()) {
            checkSlewPanel.setData("OK", index, row);
        }
    }
}
