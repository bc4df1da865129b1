/*
 * Shows eleven boolean plot options as a two-column table of labels and check boxes, and keeps the
 * table and the shared PlotOptions400Mev object in step in both directions. A check-box edit in
 * column 1 fires a table event, and the inner model listener passes the new value to the matching
 * options setter. A change in the options calls stateChanged, and validateOptions copies each
 * differing value into its cell. On first paint a window listener is attached to the ancestor
 * windows, and when the window closes it detaches both listeners.
 */
package gov.velvetro.controls.applications.display400mevlinebpm.plot;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class PlotOrbitElementJTable extends JTable implements ChangeListener {

private static final long serialVersionUID=1L;

  PlotOptions400Mev options;
  TableModel model;

  /**
   * Tracks the options registration so that deleteListener removes it only once, even when both
   * close events arrive.
   */
  private boolean changeListenerRegistered=false;
  /**
   * Stays false until paintComponent finds at least one ancestor Window; the table has no parent
   * while it is being constructed.
   */
  private boolean establishedWindowListener=false;
  private WindowListener wl=new TableWindowListener();

  public PlotOrbitElementJTable(PlotOptions400Mev o) {
    super();

    // The model is installed before it is read back into the field, so the listener below sits on
    // this inner model.
    setModel(new PlotOrbitElementJTableModel(o));
    options=o;
    model=getModel();
    model.addTableModelListener(new PlotOrbitElementJTableModelListener());

    // Column 0 holds the option labels.
    TableColumn tc=getColumnModel().getColumn(0);
    tc.setPreferredWidth(150);

    setShowGrid(false);

    // Registration happens only after the model exists, because stateChanged reads its cells.
    options.addChangeListener(this);
    changeListenerRegistered=true;

    ListSelectionModel tcsm=getColumnModel().getSelectionModel();
    tcsm.setAnchorSelectionIndex(-1);
  }

  /**
   * Row indices here must match the data rows and the branches in tableChanged. Only differing
   * cells are written; for example, options horizontal true with cell 0 false sets the cell, which
   * fires tableChanged and calls setPlotHorz(true) again with the same value.
   */
  public void validateOptions() {
    boolean b;

    b=options.getPlotHorz();
    if(b != ((Boolean)model.getValueAt(0, 1)).booleanValue()) {
      model.setValueAt(new Boolean(options.getPlotHorz()), 0, 1);
    }

    b=options.getPlotVert();
    if(b != ((Boolean)model.getValueAt(1, 1)).booleanValue()) {
      model.setValueAt(new Boolean(options.getPlotVert()), 1, 1);
    }

    b=options.getPlotIntensity();
    if(b != ((Boolean)model.getValueAt(2, 1)).booleanValue()) {
      model.setValueAt(new Boolean(options.getPlotIntensity()), 2, 1);
    }

    b=options.getPlotLoss();
    if(b != ((Boolean)model.getValueAt(3, 1)).booleanValue()) {
      model.setValueAt(new Boolean(options.getPlotLoss()), 3, 1);
    }

    b=options.getPlotLossBarDisplay();
    if(b != ((Boolean)model.getValueAt(4, 1)).booleanValue()) {
      model.setValueAt(new Boolean(options.getPlotLossBarDisplay()), 4, 1);
    }

    b=options.getListData();
    if(b != ((Boolean)model.getValueAt(5, 1)).booleanValue()) {
      model.setValueAt(new Boolean(options.getListData()), 5, 1);
    }

    b=options.getPlotScatterPlot();
    if(b != ((Boolean)model.getValueAt(6, 1)).booleanValue()) {
      model.setValueAt(new Boolean(options.getPlotScatterPlot()), 6, 1);
    }

    b=options.getPlotHorzMean();
    if(b != ((Boolean)model.getValueAt(7, 1)).booleanValue()) {
      model.setValueAt(new Boolean(options.getPlotHorzMean()), 7, 1);
    }

    b=options.getPlotVertMean();
    if(b != ((Boolean)model.getValueAt(8, 1)).booleanValue()) {
      model.setValueAt(new Boolean(options.getPlotVertMean()), 8, 1);
    }

    b=options.getListMean();
    if(b != ((Boolean)model.getValueAt(9, 1)).booleanValue()) {
      model.setValueAt(new Boolean(options.getListMean()), 9, 1);
    }

    b=options.getPlotBoosterEfficiency();
    if(b != ((Boolean)model.getValueAt(10, 1)).booleanValue()) {
      model.setValueAt(new Boolean(options.getPlotBoosterEfficiency()), 10, 1);
    }
  }

  public void stateChanged(ChangeEvent ce) {
    validateOptions();
  }

  /**
   * The first paint means the table sits in a component hierarchy, so its ancestors can be
   * searched. The loop does not stop at the first Window and adds the listener to every Window
   * ancestor.
   */
  protected void paintComponent(Graphics g) {

    if(establishedWindowListener == false) {
      Container c=getParent();

      while(c != null) {
        if(c instanceof Window) {
          ((Window)c).addWindowListener(wl);
          establishedWindowListener=true;
        }
        c=c.getParent();
      }
    }

    super.paintComponent(g);
  }

  /**
   * Both close events call deleteListener, and the cleared flags make the second call do nothing.
   */
  public class TableWindowListener extends WindowAdapter {
    public void windowClosed(WindowEvent we) {
      deleteListener();
    }

    public void windowClosing(WindowEvent we) {
      deleteListener();
    }
  }

  /**
   * Removal walks the parent chain as it stands now, so it reaches only the windows that still
   * contain the table.
   */
  public void deleteListener() {
    if(changeListenerRegistered) {
      options.removeChangeListener(this);
    }
    changeListenerRegistered=false;

    if(establishedWindowListener) {
      Container c=getParent();
      while(c != null) {
        if(c instanceof Window) {
          ((Window)c).removeWindowListener(wl);
          establishedWindowListener=false;
        }
        c=c.getParent();
      }
    }
  }

  class PlotOrbitElementJTableModel extends AbstractTableModel {

private static final long serialVersionUID=1L;

    String[] columnNames=new String[2];
    /**
     * Eleven fixed rows with the label in column 0 and a Boolean in column 1.
     */
    Object[][] data=new Object[11][2];

    public PlotOrbitElementJTableModel(PlotOptions400Mev o) {
      columnNames[0]="";
      columnNames[1]="";

      data[0][0]="Plot Horizontal Plane";
      data[0][1]=new Boolean(o.getPlotHorz());

      data[1][0]="Plot Vertical Plane";
      data[1][1]=new Boolean(o.getPlotVert());

      data[2][0]="Plot Intensity";
      data[2][1]=new Boolean(o.getPlotIntensity());

      data[3][0]="Plot Loss";
      data[3][1]=new Boolean(o.getPlotLoss());

      data[4][0]="Plot Loss Bar Display";
      data[4][1]=new Boolean(o.getPlotLossBarDisplay());

      data[5][0]="List Data";
      data[5][1]=new Boolean(o.getListData());

      data[6][0]="Plot Scatter Plot";
      data[6][1]=new Boolean(o.getPlotScatterPlot());

      data[7][0]="Plot Horizontal Mean";
      data[7][1]=new Boolean(o.getPlotHorzMean());

      data[8][0]="Plot Vertical Mean";
      data[8][1]=new Boolean(o.getPlotVertMean());

      data[9][0]="List Means";
      data[9][1]=new Boolean(o.getListMean());

      data[10][0]="Plot Booster Efficiency";
      data[10][1]=new Boolean(o.getPlotBoosterEfficiency());
    }

    public int getColumnCount() {
      return(columnNames.length);
    }

    public int getRowCount() { return(data.length); }

    public String getColumnName(int col) {
      return(columnNames[col]);
    }

    public Object getValueAt(int row, int col) {
      return(data[row][col]);
    }

    /**
     * Row 0 decides the class of each column: String for column 0, and Boolean for column 1, which
     * JTable draws as a check box.
     */
    public Class<?> getColumnClass(int c) {
      return getValueAt(0,c).getClass();
    }

    /**
     * Only the check-box column can be edited.
     */
    public boolean isCellEditable(int row, int col) {
      if(col == 1) {
        return(true);
      }
      return(false);
    }

    public void setValueAt(Object value, int row, int col) {
      data[row][col]=value;
      // Fires an event whose first row and column are the edited cell, which the model listener
      // reads.
      fireTableCellUpdated(row, col);
    }
  }

  class PlotOrbitElementJTableModelListener implements TableModelListener {
    public void tableChanged(TableModelEvent e) {
      int row=e.getFirstRow();
      int column=e.getColumn();

      // Ignores label edits and events covering all columns, whose column index is not 1.
      if(column != 1) { return; }

      Object o=model.getValueAt(row, column);

      // Rows outside 0 to 10, such as the header row index -1, skip the setters but still clear
      // the selection.
      if(row >= 0 && row <= 10) {
        if(o instanceof java.lang.Boolean) {
        } else {
          // A value that is not a Boolean returns before the selection is cleared.
          return;
        }
        boolean b=((Boolean)o).booleanValue();

        if(row == 0) {
          options.setPlotHorz(b);
        } else if (row == 1) {
          options.setPlotVert(b);
        } else if (row == 2) {
          options.setPlotIntensity(b);
        } else if (row == 3) {
          options.setPlotLoss(b);
        } else if (row == 4) {
          options.setPlotLossBarDisplay(b);
        } else if (row == 5) {
          options.setListData(b);
        } else if (row == 6) {
          options.setPlotScatterPlot(b);
        } else if (row == 7) {
          options.setPlotHorzMean(b);
        } else if (row == 8) {
          options.setPlotVertMean(b);
        } else if (row == 9) {
          options.setListMean(b);
        } else if (row == 10) {
          options.setPlotBoosterEfficiency(b);
        }
      }
      // Clears the highlight that the clicked row would otherwise keep.
      clearSelection();
    }
  }
}
