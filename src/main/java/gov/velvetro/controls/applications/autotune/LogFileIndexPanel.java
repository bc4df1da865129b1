/*
 * Shows the server's log files in a scrollable, single-selection table titled "Log Files", backed
 * by a model built from the servlet. Callers refresh that model, read the selected row or its
 * date, and attach selection listeners straight to the table's selection model.
 */
package gov.velvetro.controls.applications.autotune;

import gov.velvetro.controls.applications.autotune.tables.AbstractTable;
import gov.velvetro.controls.applications.autotune.tables.LogFileIndexModel;

import java.awt.BorderLayout;
import java.io.IOException;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionListener;

import org.apache.xmlrpc.XmlRpcException;

public class LogFileIndexPanel extends JPanel
{
    static final long serialVersionUID = -7771644055283876221L;
    private final JTable table;
    
    public LogFileIndexPanel(Servlet servlet) throws XmlRpcException, IOException
    {
        super(new BorderLayout());
        table = new AbstractTable(50, new LogFileIndexModel(servlet));
        // Allowing one row at a time lets getSelectedDate resolve a single date.
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        
        JScrollPane pane =
            new JScrollPane(table, 
                            ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        
        pane.setBorder(new TitledBorder("Log Files"));
        // With no constraint, BorderLayout places the pane in the center, so it fills the panel.
        add(pane);
    }
    
    public void refresh() throws XmlRpcException, IOException
    {
        ((LogFileIndexModel)table.getModel()).refresh();
    }
    
    public Date getSelectedDate()
    {
        // The cast holds because the constructor installs a LogFileIndexModel; with no selection,
        // -1 is passed through unchanged.
        return ((LogFileIndexModel)table.getModel()).rowToDate(table.getSelectedRow());
    }
    
    public int getSelectedRow()
    {
        return table.getSelectedRow();
    }
    
    public void addListSelectionListener(ListSelectionListener l)
    {
        // Listeners get the selection model's events directly, not wrapped events.
        table.getSelectionModel().addListSelectionListener(l);
    }
    
    public void removeListSelectionListener(ListSelectionListener l)
    {
        table.getSelectionModel().removeListSelectionListener(l);
    }

}
