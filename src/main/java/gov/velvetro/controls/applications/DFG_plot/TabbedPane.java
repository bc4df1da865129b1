/*
 * Builds a six-tab Swing panel with one tab per sector, A to F, and each tab shows a 2 by 2 grid
 * of Multiplot line charts. The constructor saves the amp limit, mrad limit and
 * nominal-subtraction flag into fields, then calls makeTextPanel once per sector. Each call builds
 * four Multiplot objects from the same text buffer and plot type. Every Multiplot parses the
 * buffer again and overwrites Multiplot's static datasets and limit flags, so each chart is built
 * inside its own constructor before the next one starts. The main method only opens a frame.
 */
package gov.velvetro.controls.applications.DFG_plot;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class TabbedPane extends JPanel {

	private static final long serialVersionUID = 1L;
/**
 * These fields hold the Multiplot for each grid cell; every makeTextPanel call overwrites them, so
 * after construction they refer to the last sector built.
 */
private Multiplot panel1;
private Multiplot panel2;
private Multiplot panel3;
private Multiplot panel4;
private JPanel subpane1;
private JPanel subpane2;
private JPanel subpane3;
private JPanel subpane4;
/**
 * Both limits are passed to every Multiplot, where a limit of zero turns that filter off. With amp
 * 0 and mrad 0 every DFG series is plotted; a nonzero value keeps only the series whose flag for
 * that limit was set.
 */
private int amplimit;
private double mradlimit;
private boolean subnominal;

/**
 * The fields must be assigned before the makeTextPanel calls below, because makeTextPanel reads
 * them instead of taking them as arguments.
 */
public TabbedPane(int type, int amp, double mrad, boolean nominal, StringBuffer buffer) {

    amplimit=amp;
    mradlimit=mrad;
    subnominal = nominal;
    JTabbedPane tabbedPane = new JTabbedPane();

    // These local Components shadow the Multiplot fields of the same names; those fields are set
    // inside makeTextPanel instead.
    Component panel1 = makeTextPanel("A Sector", 1, type, buffer);
    tabbedPane.addTab("A Sector", panel1);
    tabbedPane.setSelectedIndex(0);

    Component panel2 = makeTextPanel("B Sector", 2, type, buffer);
    tabbedPane.addTab("B Sector", panel2);

    Component panel3 = makeTextPanel("C Sector", 3, type, buffer);
    tabbedPane.addTab("C Sector", panel3);

    Component panel4 = makeTextPanel("D Sector", 4, type, buffer);
    tabbedPane.addTab("D Sector", panel4);

    Component panel5 = makeTextPanel("E Sector", 5, type, buffer);
    tabbedPane.addTab("E Sector", panel5);

    Component panel6 = makeTextPanel("F Sector", 6, type, buffer);
    tabbedPane.addTab("F Sector", panel6);

    add(tabbedPane, BorderLayout.CENTER);

}

protected Component makeTextPanel(String text, int choice, int type, StringBuffer buffer) {
    
	JPanel mainpanel = new JPanel();
	// The grid fills row by row: the top row shows the horizontal plane and the bottom row the
	// vertical plane. The left column uses choice 1, the first ten DFGs read, and the right column
	// the rest.
	mainpanel.setLayout(new GridLayout(2, 2));
	// Choice values 1 to 6 map to sector letters A to F, matching the order in which the
	// constructor adds the tabs.
	switch (choice) {
	case 1:   //A sector
	    panel1 = new Multiplot("A Sector", 1, 'A', 'H', type, amplimit, mradlimit, subnominal, buffer); 
	    subpane1 = panel1.Getpanel();
        
		panel2 = new Multiplot("A Sector", 2, 'A', 'H', type, amplimit, mradlimit, subnominal, buffer); 
		subpane2 = panel2.Getpanel();
		
        panel3 = new Multiplot("A Sector", 1, 'A', 'V', type, amplimit, mradlimit, subnominal, buffer); 
        subpane3 = panel3.Getpanel();

        panel4 = new Multiplot("A Sector", 2, 'A', 'V', type, amplimit, mradlimit, subnominal, buffer); 
        subpane4 = panel4.Getpanel();
        break;
	case 2:   //B sector
	    panel1 = new Multiplot("B Sector", 1, 'B', 'H', type, amplimit, mradlimit, subnominal, buffer); 
	    subpane1 = panel1.Getpanel();
        
		panel2 = new Multiplot("B Sector", 2, 'B', 'H', type, amplimit, mradlimit, subnominal, buffer); 
		subpane2 = panel2.Getpanel();
		
        panel3 = new Multiplot("B Sector", 1, 'B', 'V', type, amplimit, mradlimit, subnominal, buffer); 
        subpane3 = panel3.Getpanel();

        panel4 = new Multiplot("B Sector", 2, 'B', 'V', type, amplimit, mradlimit, subnominal, buffer); 
        subpane4 = panel4.Getpanel();
        break;
	case 3:   //C sector
	    panel1 = new Multiplot("C Sector", 1, 'C', 'H', type, amplimit, mradlimit, subnominal, buffer); 
	    subpane1 = panel1.Getpanel();
        
		panel2 = new Multiplot("C Sector", 2, 'C', 'H', type, amplimit, mradlimit, subnominal, buffer); 
		subpane2 = panel2.Getpanel();
		
        panel3 = new Multiplot("C Sector", 1, 'C', 'V', type, amplimit, mradlimit, subnominal, buffer); 
        subpane3 = panel3.Getpanel();

        panel4 = new Multiplot("C Sector", 2, 'C', 'V', type, amplimit, mradlimit, subnominal, buffer); 
        subpane4 = panel4.Getpanel();
        break;
	case 4:   //D sector
	    panel1 = new Multiplot("D Sector", 1, 'D', 'H', type, amplimit, mradlimit, subnominal, buffer); 
	    subpane1 = panel1.Getpanel();
        
		panel2 = new Multiplot("D Sector", 2, 'D', 'H', type, amplimit, mradlimit, subnominal, buffer); 
		subpane2 = panel2.Getpanel();
		
        panel3 = new Multiplot("D Sector", 1, 'D', 'V', type, amplimit, mradlimit, subnominal, buffer); 
        subpane3 = panel3.Getpanel();

        panel4 = new Multiplot("D Sector", 2, 'D', 'V', type, amplimit, mradlimit, subnominal, buffer); 
        subpane4 = panel4.Getpanel();
        break;
	case 5:   //E sector
	    panel1 = new Multiplot("E Sector", 1, 'E', 'H', type, amplimit, mradlimit, subnominal, buffer); 
	    subpane1 = panel1.Getpanel();
        
		panel2 = new Multiplot("E Sector", 2, 'E', 'H', type, amplimit, mradlimit, subnominal, buffer); 
		subpane2 = panel2.Getpanel();
		
        panel3 = new Multiplot("E Sector", 1, 'E', 'V', type, amplimit, mradlimit, subnominal, buffer); 
        subpane3 = panel3.Getpanel();

        panel4 = new Multiplot("E Sector", 2, 'E', 'V', type, amplimit, mradlimit, subnominal, buffer); 
        subpane4 = panel4.Getpanel();
        break;
	case 6:   //F sector
	    panel1 = new Multiplot("F Sector", 1, 'F', 'H', type, amplimit, mradlimit, subnominal, buffer); 
	    subpane1 = panel1.Getpanel();
        
		panel2 = new Multiplot("F Sector", 2, 'F', 'H', type, amplimit, mradlimit, subnominal, buffer); 
		subpane2 = panel2.Getpanel();
		
        panel3 = new Multiplot("F Sector", 1, 'F', 'V', type, amplimit, mradlimit, subnominal, buffer); 
        subpane3 = panel3.Getpanel();

        panel4 = new Multiplot("F Sector", 2, 'F', 'V', type, amplimit, mradlimit, subnominal, buffer); 
        subpane4 = panel4.Getpanel();
        break;
	default:
		break;
	}

	// The add order sets each grid cell, so reordering these lines moves the charts between cells.
	mainpanel.add(subpane1);  
	mainpanel.add(subpane2);    
	mainpanel.add(subpane3);  
	mainpanel.add(subpane4);    

    return mainpanel;

}

    public static void main(String[] args) {
        JFrame frame = new JFrame("DFG Demo");
        // Closing the window ends the whole JVM through System.exit.
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });
        frame.setVisible(true);
    }
}
