/*
 * Lays out a grid of independent SnapPlotGUI panels inside one panel. Every constructor starts
 * with a single plot. setNumberOfPlots replaces all children with new plots for one of the
 * supported counts. getPlots returns the current plots in the order they were added, row by row.
 */
package gov.velvetro.controls.tools.plotWrappers;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

/**<pre>
 * Title:         SnapPlots
 * Description:   this class makes grid with n plot objects(use
 *                SnapPlotGUI).
 *                Sizes from 1 plot to 12 are supported.
 */
public class SnapPlots extends JPanel {



    /**
     * putNGUIs resets its rows and columns each time the plot count changes.
     */
    GridLayout gridLayout1 = new GridLayout(1, 1);
    
    /** Construct Me. */
    public SnapPlots(int numberOfPlots) {
        // this() first builds one plot; an unsupported count then leaves that single plot in
        // place.
        this();
        setNumberOfPlots(numberOfPlots);
    }
    
    
    /** Construct Me. */
    public SnapPlots() {
        try {
            jbInit();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        setNumberOfPlots(1);
    }
    /** messages for SnapPlotGUIs. */
    boolean needMess = true;
    /** Construct Me. */
    public SnapPlots(boolean needMessages) {
        // Set before the first plot is built, so every plot this instance creates gets the same
        // flag; the other constructors keep the default of true.
        needMess = needMessages;
        try {
            jbInit();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        setNumberOfPlots(1);
    }
    /** inint the GUI. */
    private void jbInit() throws Exception {
        // Minimum and preferred size stay at 200 by 300 whatever the plot count.
        this.setMinimumSize(new Dimension(200, 300));
        this.setPreferredSize(new Dimension(200, 300));
        this.setLayout(gridLayout1);
    }
    
    
    void putNGUIs(int rows, int columns) {
        gridLayout1.setColumns(columns);
        gridLayout1.setRows(rows);
        // GridLayout fills cells in add order, row by row, and ignores the GridBagConstraints
        // object, so placement comes from the loop order alone.
        for (int i = 0; i < rows; i ++) {
            for (int j = 0; j < columns; j++) {
                // Each cell gets a new plot; earlier plots and their traces are not carried over.
                SnapPlotGUI plotgui = new SnapPlotGUI(needMess);
                plotgui.setBorder(new EtchedBorder(EtchedBorder.RAISED,
                    Color.white,
                    new Color(134, 134, 134)));
                this.add(plotgui,new GridBagConstraints(j, i, 1, 1, 1.0, 1.0
                    ,GridBagConstraints.CENTER
                    , GridBagConstraints.BOTH,
                    new Insets(0, 0, 0, 0), 0, 0));
            }
        }
    }
    
    /** call this method to change number of plots.
     * for now 1, 2, 3, 4, 6, 9, 12 supported
     */
    public void setNumberOfPlots(int kind) {
        // Unsupported counts return before removeAll, so the existing plots stay.
        switch(kind) {
            case 1 :
            case 2 :
            case 3 :
            case 4 :
            case 6 :
            case 9 :
            case 12 : break;
            default : return;
        }
        this.removeAll();
        switch (kind) {
            case 1 :
                putNGUIs(1, 1); break;
            case 2 :
                putNGUIs(2, 1); break;
            case 3 :
                putNGUIs(3, 1); break;
            case 4 :
                // Four plots form a 2 by 2 grid; 6, 9 and 12 use 2 by 3, 3 by 3 and 3 by 4, while
                // 2 and 3 stack in a single column.
                putNGUIs(2, 2); break;
            case 6 :
                putNGUIs(2, 3); break;
            case 9 :
                putNGUIs(3, 3); break;
            case 12 :
                putNGUIs(3, 4); break;
            default:
                break;
        }
        revalidate();
    }
    /** array of references to plots in the array. */
    public SnapPlotGUI[] getPlots() {
        // Counts first to size the array, then fills it in the same component order; null rather
        // than an empty array is returned when no plot is present.
        int N = 0;
        for (int i = 0; i < this.getComponentCount(); i++) {
            if (this.getComponent(i) instanceof SnapPlotGUI) N++;
        }
        if (N == 0) return null;
        SnapPlotGUI[] Ps = new SnapPlotGUI[N];
        N = 0;
        for (int i = 0; i < this.getComponentCount(); i++) {
            if (this.getComponent(i) instanceof SnapPlotGUI)
                Ps[N++] = (SnapPlotGUI)this.getComponent(i);
        }
        return Ps;
    }
    
    
}
