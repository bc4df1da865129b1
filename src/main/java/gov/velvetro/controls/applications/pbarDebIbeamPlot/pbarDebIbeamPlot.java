package gov.velvetro.controls.applications.pbarDebIbeamPlot;

import javax.swing.JFrame;

/**
 * Frame of the Debuncher beam current plot. It holds the acquisition and plot settings that
 * ConfigDialog edits: the two device names, the start clock event and delay, reads per run, number
 * of runs, averaging box size and time interval. The plot itself stands nowhere in the tree.
 */
public class pbarDebIbeamPlot extends JFrame {

    private static final long serialVersionUID = 1L;

    public String[] devNames = new String[2];
    public int startEvent;
    public double startDelay;
    public int Nreads;
    public int Nruns;
    public int boxSize;
    public double timeInterval;

    public pbarDebIbeamPlot() {
        super("Debuncher Ibeam Plot");
    }
}
