/*
 * Builds a panel of seven buttons, each opening one monitoring or test window for the QPM
 * application. Every handler follows the same pattern: if the window it opened earlier is still
 * open, requestFocus brings it forward; otherwise a new one is created and kept in a field, so the
 * next click reuses it. Most windows come from Qpm factory methods, while the two plots are
 * constructed directly. The circular-buffer and status handlers also read the house number from
 * Qpm.lowbetaQpm to decide which window, if any, to show.
 */
package gov.velvetro.controls.applications.lbqpm;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ApplicationPanel extends JPanel {

	private static final long serialVersionUID = 1L;
    /**
     * Each window field stays null until its button is first clicked, and it is replaced only
     * after the window it holds reports itself disposed.
     */
    private StatusDisplay status;
    private TestStatusDisplay testStatus;
    private PowerLeads leads;
    private LBHfuTest hfuTest;
    private CirBuffer buffer;
    private AutoZero zero;
    private CellVoltagePlot cellSumPlot;
    private ResistiveVoltPlot resVoltPlot;

    private void powerLeads(ActionEvent evt) {
	    if (leads != null && !leads.isDisposed()) {
	        leads.requestFocus();
	    } else {
	        leads = Qpm.newPowerLeads();
	    }
	}

    public void autoZero (ActionEvent evt) {
    	if (zero != null && !zero.isDisposed()) {
    		zero.requestFocus();
    	} else {
    		zero = Qpm.newAutoZero();
    	}
    }

    private void cirBuffer (ActionEvent evt) {
        // Houses 0 and 1 get a circular buffer window; any house of 2 or more gets only a message
        // dialog, and no window is stored.
        int house = Qpm.lowbetaQpm.getHouse();
        if (house < 2) {
            if (buffer != null && !buffer.isDisposed()) {
                buffer.requestFocus();
            } else {
                buffer = Qpm.newCirBuffer();
            }
        } else {
        	JOptionPane.showMessageDialog(new JScrollPane(), "No CB for TestQPM");
        }
    }

    private void displayStatus (ActionEvent evt) {
        // House 0 or 1 opens the normal status display and house 2 the test version; for any other
        // house number both checks fail and the click does nothing.
        int house = Qpm.lowbetaQpm.getHouse();
        if (house < 2) {
            if (status != null && !status.isDisposed()) {
                status.requestFocus();
            } else {
                status = Qpm.newStatusDisplay();
            }
        }
        if (house == 2) {
            if (testStatus != null && !testStatus.isDisposed()) {
                testStatus.requestFocus();
            } else {
                testStatus = Qpm.newTestStatusDisplay();
            }
        }
    }

    private void testHFUs (ActionEvent evt) {
    	if ( hfuTest != null && !hfuTest.isDisposed()) {
    		hfuTest.requestFocus();
    	} else {
    		hfuTest = Qpm.newHFUTest();
    	}
    }

    private void cellSummaryPlot (ActionEvent evt) {
    	if (cellSumPlot != null && !cellSumPlot.isDisposed()) {
    		cellSumPlot.requestFocus();
    	} else {
    		cellSumPlot = new CellVoltagePlot();
    	}
    }

    private void resSummaryPlot (ActionEvent evt) {
    	if (resVoltPlot != null && !resVoltPlot.isDisposed()) {
    		resVoltPlot.requestFocus();
    	} else {
    		resVoltPlot = new ResistiveVoltPlot();
    		// Unlike the other handlers, a freshly built resistive plot is also asked for focus at
    		// once.
    		resVoltPlot.requestFocus();
    	}
    }

    public ApplicationPanel() {
        // These local button names shadow the window fields of the same name (status, hfuTest), so
        // inside this constructor they refer to buttons; the listeners call the handler methods,
        // which use the fields.
        JButton powerLeads = new JButton("  Power Leads  ");
        JButton autoZero = new JButton("  Auto Zero  ");
        JButton cirBuff = new JButton("  Circular Buffer  ");
        JButton status = new JButton ("  Status Display  ");
        JButton hfuTest = new JButton ("  HFU Test  ");
        JButton cellPlot = new JButton("  Cell Voltage Plot  ");
        JButton resPlot = new JButton ("   Res Voltage Plot  ");

        powerLeads.addActionListener(new ActionListener(){
            @Override
			public void actionPerformed(ActionEvent evt) {
                powerLeads (evt);
            }
        });

        autoZero.addActionListener(new ActionListener(){
            @Override
			public void actionPerformed(ActionEvent evt) {
                 autoZero (evt);
            }
        });

        cirBuff.addActionListener(new ActionListener(){
            @Override
			public void actionPerformed(ActionEvent evt) {
                cirBuffer (evt);
            }
        });

        status.addActionListener(new ActionListener(){
            @Override
			public void actionPerformed(ActionEvent evt) {
                displayStatus (evt);
            }
        });

        hfuTest.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent evt) {
                testHFUs (evt);
            }
        });

        cellPlot.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent evt) {
                cellSummaryPlot (evt);
            }
        });

        resPlot.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent evt) {
                resSummaryPlot (evt);
            }
        });

        // GridLayout keeps the 2 rows and derives the columns from the component count, so seven
        // buttons fill a 2 by 4 grid, four in the first row and three in the second, in add order,
        // which puts HFU Test before Status Display.
        setLayout(new GridLayout (2,5));
        setSize(new Dimension(400,50));
        add(powerLeads);
        add(autoZero);
        add(cirBuff);
        add(hfuTest);
        add(status);
        add(cellPlot);
        add(resPlot);
    }
}
