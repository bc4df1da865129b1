/*
 * Shows a 2-by-5 grid of nine buttons, each of which opens or brings back one TevQpm window. Each
 * button's listener forwards to a handler method, and only autoZero is public. Seven handlers ask
 * their Qpm get...Instance check first: when it returns true, they store a fresh window from the
 * matching Qpm.new... factory in a static field; otherwise they call setVisible(true) on the
 * window already held there. The cell and resistive voltage plots skip Qpm and are built here on
 * first use. Because the fields are static, every ApplicationPanel shares the same set of windows.
 */
package gov.velvetro.controls.applications.TevQpm;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

/**This ApplicationPanel contains nine buttons used to launch the various
 * TevQpm modules. It extends javax.swing.JPanel.
 */

public class ApplicationPanel extends JPanel{
    private static final long serialVersionUID = 1L;
    private int circuit;

    /**
     * These are static, so they outlive any one panel: a window opened from one ApplicationPanel
     * is the same one another panel re-shows.
     */
    private static  StatusDisplay status;
    private static TevAutoZero zero;
    private static PowerLeads leads;
    private static CirBuffer cbuffer;
    private static TevHfuTest hfuTest;
    private static CellVoltagePlot cellPlot;
    private static ResVoltagePlot resPlot;
    private static QpmLink link;
    private static VtgPlot vtgPlot;

    /**
     * Only the true branch assigns leads, so the else branch re-shows whichever window the last
     * true result stored.
     */
    private void powerLeads(ActionEvent evt, int circuit){
        if(Qpm.getLeadsInstance()){
            leads = Qpm.newPowerLeads();
        } else {
            leads.setVisible(true);
        }
    }

    /**
     * This is public, unlike the other handlers, so code outside this panel can open or re-show
     * the auto-zero window the same way its button does.
     */
    public void autoZero(ActionEvent evt){
        if(Qpm.getAutoZeroInstance()){
            zero = Qpm.newAutoZero();
        } else {
            zero.setVisible(true);
        }
    }

    private void cirBuffer(ActionEvent evt){
        if(Qpm.getCBInstance()){
            cbuffer = Qpm.newCirBuffer();
        } else {
            cbuffer.setVisible(true);
        }
    }

    private void displayStatus(ActionEvent evt){
        if(Qpm.getStatusInstance()){
            status = Qpm.newStatusDisplay();
        } else {
            status.setVisible(true);
        }
    }

    /**
     * This decides by null instead of asking Qpm: the first click constructs the plot and later
     * clicks only re-show it. Since only this class can assign the private static field, the plot
     * is built at most once while the class stays loaded.
     */
    private void cellSummaryPlot(ActionEvent evt){
        if(cellPlot == null)cellPlot = new CellVoltagePlot();
        else cellPlot.setVisible(true);
    }

    /**
     * This uses the same null-based pattern as the cell plot, for the resistive voltage plot.
     */
    private void resSummaryPlot(ActionEvent evt){
        if(resPlot == null)resPlot = new ResVoltagePlot();
        else resPlot.setVisible(true);
    }

    private void testHFUs(ActionEvent evt){
        if(Qpm.getHfuInstance()){
            hfuTest = Qpm.newHFUTest();
        }else {
            hfuTest.setVisible(true);
        }
    }

    private void linkDisplay(ActionEvent evt){
        if(Qpm.getLinkInstance()){
            link = Qpm.newQpmLink();
        }else {
            link.setVisible(true);
        }
    }

    private void vtgDisplay(ActionEvent evt){
        if(Qpm.getVTGInstance()){
            vtgPlot = Qpm.newVtgPlot();
        }else {
            vtgPlot.setVisible(true);
        }
    }

    /** Constructor which creates and displays the ApplicationPanel
     */
    public ApplicationPanel(){
        // Most layout managers size this panel from the preferred size set below, which is this
        // same 880x50.
        super.setSize(880,50);
        // These locals reuse the names status, cellPlot, resPlot and hfuTest, so inside this
        // constructor those names mean the buttons, not the static windows. The listeners reach
        // the windows only through the handler methods.
        JButton powerLeads = new JButton("Power Leads");
        JButton autoZero = new JButton("Auto Zero");
        JButton cirBuff = new JButton("Circular Buffer");
        JButton status = new JButton("Status Display");
        JButton cellPlot = new JButton("Cell Voltage Plot");
        JButton resPlot = new JButton("Res Voltage Plot");
        JButton hfuTest = new JButton("HFU&HWL Tests");
        JButton linkStatus = new JButton("QPM Link Status");
        JButton vtgPlots = new JButton("Volts to Ground");

        powerLeads.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent evt){
                // circuit is read when the button is clicked, not when the listener is created.
                powerLeads(evt,circuit);
            }
        });

        autoZero.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent evt){
                autoZero(evt);
            }
        });

        cirBuff.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent evt){
                cirBuffer(evt);
            }
        });

        status.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent evt){
                displayStatus(evt);
            }
        });

        cellPlot.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent evt){
                cellSummaryPlot(evt);
            }
        });

        resPlot.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent evt){
                resSummaryPlot(evt);
            }
        });

        hfuTest.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent evt){
                testHFUs(evt);
            }
        });

        linkStatus.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent evt){
                linkDisplay(evt);
            }
        });

       vtgPlots.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent evt){
                vtgDisplay(evt);
            }
        });

       // Two rows of five cells, 176x25 each within 880x50, wide enough for every label; the
       // last cell stays empty.
       this.setLayout(new GridLayout(2,5));
       this.setPreferredSize(new Dimension(880,50));
       // Buttons fill the grid row by row in this add order, not the order they were created in,
       // so reorder these calls to rearrange them.
       this.add(powerLeads);
       this.add(autoZero);
       this.add(cirBuff);
       // With this order the first row reads Power Leads, Auto Zero, Circular Buffer, HFU&HWL
       // Tests, Status Display. The second row reads QPM Link Status, Cell Voltage Plot, Res
       // Voltage Plot, Volts to Ground.
       this.add(hfuTest);
       this.add(status);
       this.add(linkStatus);
       this.add(cellPlot);
       this.add(resPlot);
       this.add(vtgPlots);
    }
}
