/*
 * Shows the plot limits in a single JTable built from PlotLimitsTableModel, with Double cells
 * drawn by DoubleTableCellRenderer. The dialog writes nothing back itself, so any change to the
 * limits can only come through the table model. The OK button just closes the dialog. The
 * constructor displays the dialog, so creating it is enough to show it.
 */
package gov.velvetro.controls.applications.beamline;

import gov.velvetro.controls.tools.dialogs.WhiteJPanel;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTable;

public class JDialogPlotLimits extends JDialog {
    private static final long serialVersionUID = 1L;
    private PlotLimits plotLimits;
    
    private WhiteJPanel enclosingPanel;
    
    private WhiteJPanel editStandardPanel;
    private JTable table;
    
    private WhiteJPanel buttonPanel;
    private JButton okButton;
    
    public JDialogPlotLimits(Frame frame, PlotLimits plotLimits) {
        super(frame);
        
        this.plotLimits = plotLimits;
        this.plotLimits.getYMin();
        
        setTitle("Plot Limits");
        
        enclosingPanel = new WhiteJPanel(new BorderLayout());
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(enclosingPanel, BorderLayout.CENTER);
        
        editStandardPanel = new WhiteJPanel(new BorderLayout());
		table = new JTable(new PlotLimitsTableModel(plotLimits));
		table.setDefaultRenderer(Double.class, new DoubleTableCellRenderer(0,6));
		// The table is not inside a JScrollPane, so its header does not appear automatically. Here
		// it is placed above the table by hand.
		editStandardPanel.add(table.getTableHeader(), BorderLayout.PAGE_START);
		editStandardPanel.add(table, BorderLayout.CENTER);
        
        enclosingPanel.add(editStandardPanel, BorderLayout.CENTER);
        
        buttonPanel = new WhiteJPanel();
        ActionListener bpl = new ButtonListener();
        okButton = new JButton("OK");
        okButton.addActionListener(bpl);
        buttonPanel.add(okButton);
        enclosingPanel.add(buttonPanel, BorderLayout.SOUTH);
        
        // pack() right after this replaces the size with the preferred layout size.
        setSize(300, 100);
        setLocationRelativeTo(frame);
        pack();
        setVisible(true);
    }
	
    public class ButtonListener implements ActionListener {
        public void actionPerformed(ActionEvent evt) {
            Object source = evt.getSource();
            if(source == okButton) {
            	dispose();
            } 
        }
    }
}
