/*
 * Shows recent rows of a log table in a window, with a sortable three-column table above a panel
 * holding a Refresh button. reloadTableModel runs a capped query through ADBS and hands the result
 * to one TchromLogTableModel, which both the initial table build and the Refresh button reuse.
 * Clicking a column header sorts the model's cached rows in place with a LogComparator, toggling
 * direction on repeated clicks, and marks that header with a direction character. LogCellRenderer
 * paints each row's text dark red unless its Level column reads INFO.
 */
package gov.velvetro.controls.applications.TchromLog;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Timestamp;
import java.util.Comparator;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class TchromLog extends JControlsFrame implements DbServer.Constants
{
    // constants ==========================================
    private final static long serialVersionUID = 10000;

    // class methods ======================================
    public static void pt(String msg)
    {
        if(classBugs)
            System.out.println(msg);
    }

    // instance methods ===================================
    protected void jbInit() throws Exception
    {
        pt("jbinit .... ");
        setTitle("TCHROM Log Viewer");
        // The split pane spans ten grid columns with full weight and BOTH fill, so it takes all
        // the space in the content pane.
        getContentPane().setLayout(new GridBagLayout());
        splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, false);
        Dimension dd = new Dimension(700,560);
        splitPane.setPreferredSize(dd);
        getContentPane().add(splitPane, 
                             new GridBagConstraints(0,0,10,1,1.0,1.0, 
                                                    GridBagConstraints.CENTER,
                                                    GridBagConstraints.BOTH,
                                                    new Insets(0,0,0,0),
                                                    0,0));

        // table top component ========================================
        initTable();
        // initTable must have run first, since it creates tableScroll.
        splitPane.setTopComponent(tableScroll);
        splitPane.setOneTouchExpandable(true);
        // The table gets the top 400 pixels, and the one-touch arrows let the user collapse either
        // side.
        splitPane.setDividerLocation(400);
        splitPane.setDividerSize(10);
        lowPane = new JPanel();
        dd = new Dimension(700, 60);
        lowPane.setPreferredSize(dd);
        lowPane.setLayout(new GridBagLayout());
        splitPane.setBottomComponent(lowPane);
        refreshButton = new JButton("Refresh");
        dd = new Dimension(100,20);
        refreshButton.setPreferredSize(dd);
        lowPane.add(refreshButton, 
                             new GridBagConstraints(0,0,1,1,1.0,1.0, 
                                                    GridBagConstraints.CENTER,
                                                    GridBagConstraints.NONE,
                                                    new Insets(0,0,0,0),
                                                    0,0));
        refreshButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e)
            {
                pt("refresh action ... ");
                // reset only swaps the result set and fires no model event, so the table is
                // revalidated and repainted afterwards.
                reloadTableModel();  
                table.revalidate();
                table.repaint();
            }
        });    
    }

    private void initTable()
    {
        // The model has to exist before the JTable is built on it, so the query runs first.
        reloadTableModel();
        table = new JTable(tableModel);
        table.setPreferredScrollableViewportSize(new Dimension(700, 500));
        JTableHeader header = table.getTableHeader();
        header.setUpdateTableInRealTime(true);
        header.setAutoscrolls(true);
        header.addMouseListener(new ColumnListener());
        tableScroll = new JScrollPane(table);
        tableScroll.setWheelScrollingEnabled(true);
        tableScroll.setPreferredSize(new Dimension(700, 500));
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        try{
            // JTable picks a renderer by column class and then by its superclasses. The model
            // reports String for every column and JTable installs no String renderer by default,
            // so this Object renderer draws every cell.
            table.setDefaultRenderer(Class.forName("java.lang.Object"), new LogCellRenderer());
        } catch (Exception ex) { ex.printStackTrace();}
    }

    /**
     * Removes a leading sort marker from every header, so after a click only the newly sorted
     * column carries one.
     */
    private void clearColumnHeader()
    {
        TableColumnModel colModel = table.getColumnModel();
        String header = "";
        for(int i = 0; i < colModel.getColumnCount(); i ++)
        {
               header =  (String)(colModel.getColumn(i).getHeaderValue());
               if(header.startsWith("\u25B2") || header.startsWith("\u25bC"))
               {
                    colModel.getColumn(i).setHeaderValue(header.substring(1));
               }
        }
    }

    /**
     * Sorts on the clicked header's column, with m_sortCol and m_sortAsc carrying the sort state
     * between clicks.
     */
    class ColumnListener extends MouseAdapter
    {
        public ColumnListener(){}
        public void mouseClicked(MouseEvent e)
        {
            pt("mouse clicked");
            // Old markers are removed before the clicked header is read, so the text written back
            // below never gets two markers.
            clearColumnHeader();
            TableColumnModel colModel = table.getColumnModel();
            // getColumnIndexAtX returns -1 for a click past the last column, and such clicks are
            // ignored.
            int columnIndex = colModel.getColumnIndexAtX(e.getX());
            if(columnIndex < 0)
                return;
            TableColumn column = colModel.getColumn(columnIndex);
            String header = (String)column.getHeaderValue();
            pt("col = " + columnIndex + " header = " + header);
            // A second click on the same column flips the direction, while a click on another
            // column keeps the current direction. Starting from column 0 ascending, clicking
            // column 0 gives descending, and then clicking column 2 sorts Level descending.
            if(m_sortCol == columnIndex)
                m_sortAsc = !m_sortAsc;
            else
                m_sortCol = columnIndex;
            // The rows are reordered inside the cached result set itself and no model event is
            // fired, so the table is repainted by hand.
            tableModel.getCachedResultSet().sortRows(new LogComparator(columnIndex, m_sortAsc));
            table.repaint();
            column.setHeaderValue((m_sortAsc? "\u25B2": "\u25bC") + header);
        }
    }

    /**
     * Orders result-set rows, each an Object array, by the element at one index.
     */
    class LogComparator implements Comparator
    {
        protected int l_sortCol;
        protected boolean l_sortAsc;

        public LogComparator(int sortCol, boolean sortAsc)
        {
            l_sortCol = sortCol;
            l_sortAsc = sortAsc;
        }

        public int compare(Object c1, Object c2)
        {
            int result = 0;
            Object o1 = ((Object[]) c1)[l_sortCol];
            Object o2 = ((Object[]) c2)[l_sortCol];
            // Nulls sort before any value, Timestamps and Strings compare by natural order, and
            // values of any other type count as equal. Descending order negates the result, so a
            // null compared with "x" gives -1 ascending and 1 descending, which puts nulls last.
            if (o1 == null && o2 != null)
                result = -1;
            else if (o1 != null && o2 == null)
                result = 1;
            else if (o1 == null && o2 == null)
                result = 0;
            else if (o1 instanceof Timestamp)
                result = ((Timestamp) o1).compareTo((Timestamp)o2);
            else if (o1 instanceof String)
                result = ((String) o1).compareTo((String)o2);
            if(!l_sortAsc)
                result = -result;
            return(result);
        }

        /**
         * Two comparators are equal when they sort the same column in the same direction.
         */
        public boolean equals(Object obj)
        {
            if (obj instanceof LogComparator)
            {
                LogComparator compObj = (LogComparator) obj;
                return (compObj.l_sortAsc == l_sortAsc) && (compObj.l_sortCol == l_sortCol);
            }
            return(false);
        }
    }

    private void reloadTableModel()
    {
        // The leading "set rowcount" limits the select to MAX_ROW_COUNT rows, and ordering by
        // timestamp descending keeps the newest 3000 entries.
        String sql = "set rowcount " + MAX_ROW_COUNT + " select * from appdb.dbowner.logger_tchrom order by timestamp desc";
        try {
             rs = ADBS.executeQuery(sql);
             // The model is created once and reused, and later calls only swap its result set, so
             // the JTable keeps the same model object. If the query throws, the trace is printed
             // and the model keeps its previous rows.
             if(tableModel == null)
                 tableModel = new TchromLogTableModel();
             tableModel.reset(rs);
             } catch (Exception ex) { ex.printStackTrace();}
    }

    public static void main(String[] args)
    {
        try {
        // Any failure while setting up the application or building the window prints the trace and
        // exits with status 1.
        ApplicationManager.init(args);
        TchromLog log = new TchromLog();
        log.setVisible(true);
        } catch (Exception ex) { ex.printStackTrace(); System.exit(1); }
    }

    /**
     * Colours a whole row by its Level value, read from view column 2 through table.getValueAt.
     */
    public class LogCellRenderer extends DefaultTableCellRenderer 
    {
       public Component getTableCellRendererComponent(JTable table, Object value, 
                   boolean isSelected, 
                   boolean hasFocus, 
                   int row, int column) 
    {
        Component c = super.
            getTableCellRendererComponent(table, value, isSelected, 
                                          hasFocus, row, column);
        // The same component is reused for every cell, so its colour is reset to black before
        // deciding.
        c.setForeground(Color.BLACK);
        // Empty cells, and rows whose trimmed Level equals INFO ignoring case, stay black; any
        // other level, such as "ERROR", turns the row's text dark red. The String casts hold
        // because the model returns a String for every cell.
        if(value == null || ((String)value).equals("") || ((String)table.getValueAt(row, 2)).trim().equalsIgnoreCase("INFO"))
        {
            c.setForeground(Color.BLACK);
        }
        else
        {	
            c.setForeground(Color.red.darker());
        }	
        return c;
    }
    }


    // private section ====================================

    // instance fields ====================================
    private JPanel lowPane;
    private JTable table;
    private JButton refreshButton;
    private JSplitPane splitPane;
    private JScrollPane tableScroll;
    private TchromLogTableModel tableModel;

    /**
     * Result set from the last successful query; the model holds the same object.
     */
    private CachedResultSet rs = null;

    // statics ============================================
    public static boolean classBugs = true;
    /**
     * Row cap spliced into the query text.
     */
    private static int MAX_ROW_COUNT = 3000;

    /**
     * Sort state for header clicks: the column last sorted and whether it runs ascending.
     */
    protected int m_sortCol = 0;
    protected boolean m_sortAsc = true;
}
