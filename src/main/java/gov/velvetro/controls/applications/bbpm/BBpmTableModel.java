/*
 * Provides a read-only table model plus three shared cell renderers that color numeric readings
 * black inside an accepted window and red outside it. Each renderer records the column in
 * getTableCellRendererComponent before delegating, because the superclass then calls setValue,
 * which picks the window by that column. String cells are shown in blue, and Float cells in column
 * 0 or in unlisted columns are blanked.
 */
package gov.velvetro.controls.applications.bbpm;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

public class BBpmTableModel extends DefaultTableModel {
 
  private static final long serialVersionUID = 1L;

  /**
   * The rows and headers go straight to DefaultTableModel, so each row array must line up with the
   * column names.
   */
  public BBpmTableModel(Object[][] data, Object[] columnNames) {
    setDataVector(data, columnNames);
  }

  /**
   * Every cell is read-only, whatever the row or column.
   */
  @Override
  public boolean isCellEditable(int row, int column) {
    return false;
  }
      
  /**
   * One static instance serves every table it is attached to, so row and column hold only the cell
   * currently being rendered.
   */
  public static DefaultTableCellRenderer rftRenderer =
    new DefaultTableCellRenderer() {
    private static final long serialVersionUID = 1L;
    private int row;
    private int column;

    @Override
    public Component getTableCellRendererComponent(
        JTable table,
        Object value,
        boolean isSelected,
        boolean hasFocus,
        int row, int column) {
        // The column must be stored before the super call, because the superclass invokes setValue
        // during that call and the switch below reads this field.
        this.row = row;
        this.column = column;
        return (super.getTableCellRendererComponent(table, value,
                isSelected, hasFocus, row, column));
    }
    // A value that is neither String nor Float is ignored here, so no text or color is set for it.
    public void setValue(Object value) {
        if (value instanceof String) {
            setText(value.toString());  
            setForeground(new Color(0,0,255));
        }
        if (value instanceof Float) {
          Float fvalue = (Float) value;
          switch (this.column) {
            case 1:
              setText(value.toString());
              // The bounds are exclusive, so in column 1 a value of -11.0 shows black while
              // exactly -9.5 shows red.
              if (-13.5 < fvalue && fvalue < -9.5)
                setForeground(Color.black);
              else
                setForeground(Color.red);
              break;
            case 2:
              setText(value.toString());
              if (-2.0 < fvalue && fvalue < 2.0)
                setForeground(Color.black);
              else
                setForeground(Color.red);
              break;
            case 3:
              setText(value.toString());
              if (9.5 < fvalue && fvalue < 13.5)
                setForeground(Color.black);
              else
                setForeground(Color.red);
              break;
            // A Float in column 0, or in any column past 3, is rendered blank in black.
            default:
              setText("");
              setForeground(Color.black);
              break;
          }
        }
        
    }
    
  };
  /**
   * Its windows are 6 ± 0.15 in column 1, 2 ± 0.15 in column 2 and -6 ± 0.15 in column 3.
   */
  public static DefaultTableCellRenderer pstRenderer =
    new DefaultTableCellRenderer() {
    private static final long serialVersionUID = 1L;
    private int row;
    private int column;

    @Override
    public Component getTableCellRendererComponent(
        JTable table,
        Object value,
        boolean isSelected,
        boolean hasFocus,
        int row, int column) {
        this.row = row;
        this.column = column;
        return (super.getTableCellRendererComponent(table, value,
                isSelected, hasFocus, row, column));
    }
    public void setValue(Object value) {
        if (value instanceof String) {
            setText(value.toString());  
            setForeground(new Color(0,0,255));
        }
        if (value instanceof Float) {
          Float fvalue = (Float) value;
          switch (this.column) {
            case 1:
              setText(value.toString());
              // For example, 6.1 is black, while 6.15 or 5.8 is red.
              if (5.85 < fvalue && fvalue < 6.15)
                setForeground(Color.black);
              else
                setForeground(Color.red);
              break;
            case 2:
              setText(value.toString());
              if (1.85 < fvalue && fvalue < 2.15)
                setForeground(Color.black);
              else
                setForeground(Color.red);
              break;
            case 3:
              setText(value.toString());
              if (-6.15 < fvalue && fvalue < -5.85)
                setForeground(Color.black);
              else
                setForeground(Color.red);
              break;
            default:
              setText("");
              setForeground(Color.black);
              break;
          }
        }
        
    }
  };
  /**
   * Columns 1 and 2 share one window, and no column 3 case exists.
   */
  public static DefaultTableCellRenderer cableRenderer =
    new DefaultTableCellRenderer() {
    private static final long serialVersionUID = 1L;
    private int row;
    private int column;

    @Override
    public Component getTableCellRendererComponent(
        JTable table,
        Object value,
        boolean isSelected,
        boolean hasFocus,
        int row, int column) {
        this.row = row;
        this.column = column;
        return (super.getTableCellRendererComponent(table, value,
                isSelected, hasFocus, row, column));
    }
    public void setValue(Object value) {
        if (value instanceof String) {
            setText(value.toString());  
            setForeground(new Color(0,0,255));
        }
        if (value instanceof Float) {
          Float fvalue = (Float) value;
          // Only columns 1 and 2 are checked. A value of 2.75 is black there, and 2.8 is red
          // because the bound is exclusive.
          if (this.column > 0 && this.column < 3) {
              setText(value.toString());
              if (2.7 < fvalue && fvalue < 2.8)
                setForeground(Color.black);
              else
                setForeground(Color.red);
          }
          else {
            // Column 0 and columns 3 and above show blank text for Float values.
            setText("");
            setForeground(Color.black);
          }
        }
        
    }
  };

}
