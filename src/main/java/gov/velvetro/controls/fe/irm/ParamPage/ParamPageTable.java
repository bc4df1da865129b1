/*
 * Shows the parameter-page rows in a table that reports back to a ParamPageFrame. The constructor
 * stores the frame, installs the model and picks one of two column-width arrays from
 * ParamTableModel by the windows flag, then init builds the columns from the model. init gives the
 * first ten columns, in fixed order, their renderers and, for Name, Title, SetPoint and Setting,
 * their editors, while adding up the widths. Selection changes update rowSelected. When an edit
 * ends in the Name, SetPoint or Setting column, the text is passed to the frame's nameEvent or
 * settingEvent before the base class finishes the edit.
 */
package gov.velvetro.controls.fe.irm.ParamPage;

import gov.velvetro.controls.fe.irm.FastTimePlot.ClassBugs;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class ParamPageTable extends JTable
{
    private static final long serialVersionUID = 1L;
    // Constructor variables.
    ParamTableModel model;
    Font boldFont, plainFont, italicFont;
    ParamPageFrame frame; // Reference to ParamPageFrame
    /**
     * Preferred width for each column, indexed by column number; the constructor sets it to either
     * windowsColWidth or metalColWidth.
     */
    int [] colWidth = null;
    /**
     * Sum of the preferred widths of the configured columns, built up in init, so it is only
     * meaningful after init has run once.
     */
    int frameWidth = 0;
   
    /**
     * Set on every selection change from getSelectedRow, which JTable returns as -1 when no row is
     * selected.
     */
    public int rowSelected = 0;
    
    // Constructor.
    public ParamPageTable(ParamPageFrame frame, ParamTableModel model, boolean windows)
    
    {
        super();
        this.frame = frame;
        // The model must be in place before init, because createDefaultColumnsFromModel builds the
        // columns that getColumn(k) later indexes.
        setModel(model);
        if(windows) colWidth = ParamTableModel.windowsColWidth;
        else        colWidth = ParamTableModel.metalColWidth;
        init();
    }
    
    // at creation time
    void init () 
    {   
        // Rebuilds the column model from the current model's columns, so that columns 0 to 9 exist
        // before the loop gives them widths and renderers.
        createDefaultColumnsFromModel();
        setGridColor(Color.black);
        // With auto-resize off, JTable keeps the preferred widths set below instead of stretching
        // the columns to fill the viewport.
        setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setColumnSelectionAllowed(false);
        // Together with single selection and no column selection, a click selects one cell, and
        // valueChanged then records its row.
        setCellSelectionEnabled(true);
        
        TableColumn col = null;
        TableCellRenderer rend = null;
        int ncols = colWidth.length + 1;
        
        // Each pass sets column k's preferred width from colWidth[k] and adds it to frameWidth.
        // The break after column 9 (Digital) ends the loop there, so at most ten columns are set
        // up. For example, widths 30 and 100 for columns 0 and 1 add 130 to frameWidth.
        for(int k = 0; k < ncols; k++) {
            col = getColumnModel().getColumn(k);
            col.setPreferredWidth(colWidth[k]);
            frameWidth += colWidth[k];
            
            switch(k) {
            case 0: // Control
                col.setCellRenderer(new ControlTableCellRenderer());
                break;
            case 1: // Name
                rend = new NameTableCellRenderer();
                ((NameTableCellRenderer)rend).setToolTipText("Type device name here.");
                col.setCellRenderer(rend);
                col.setCellEditor(new NameCellEditor(frame));
                break;
            case 2: // Title
                rend = new DescriptorTableCellRenderer();
                ((DescriptorTableCellRenderer)rend).setHorizontalAlignment(JTextField.LEFT);
                ((DescriptorTableCellRenderer)rend).setForeground(Color.white);
                ((DescriptorTableCellRenderer)rend).setBackground(Color.black);
                col.setCellRenderer(rend);
                col.setCellEditor(new DescriptorCellEditor());
                break;
            case 3: // SetPoint
                rend = new SetPointTableCellRenderer();
                ((SetPointTableCellRenderer)rend).setForeground(Color.magenta);
                ((SetPointTableCellRenderer)rend).setBackground(Color.black);
                ((SetPointTableCellRenderer)rend).setHorizontalAlignment(JTextField.RIGHT);
                col.setCellRenderer(rend);
                col.setCellEditor(new SetPointCellEditor());
                break;
            case 4: // Setting
                rend = new SettingTableCellRenderer();
                ((SettingTableCellRenderer)rend).setHorizontalAlignment(JTextField.RIGHT);
                ((SettingTableCellRenderer)rend).setToolTipText("Left Click to Start Edit--Right Click for Setting Slider.");
                col.setCellRenderer(rend);
                col.setCellEditor(new SettingCellEditor(frame));
                break;
            case 5: // Alarm
                rend = new AlarmTableCellRenderer();
                ((AlarmTableCellRenderer)rend).setForeground(Color.red);
                ((AlarmTableCellRenderer)rend).setBackground(Color.black);
                ((AlarmTableCellRenderer)rend).setHorizontalAlignment(JTextField.CENTER);
                ((AlarmTableCellRenderer)rend).setToolTipText("Click here for Alarm Parameters.");
                col.setCellRenderer(rend);
                break;
            case 6: // Reading
                rend = new ReadingTableCellRender();
                ((ReadingTableCellRender)rend).setHorizontalAlignment(JTextField.RIGHT);
                col.setCellRenderer(rend);
                break;
            case 7: // Units
                rend = new UnitsTableCellRenderer();
                ((UnitsTableCellRenderer)rend).setHorizontalAlignment(JTextField.CENTER);
                col.setCellRenderer(rend);
                break;
            case 8: // Nominal
                rend = new NominalTableCellRenderer();
                ((NominalTableCellRenderer)rend).setHorizontalAlignment(JTextField.RIGHT);
                col.setCellRenderer(rend);
                break;
            case 9: // Digital
                rend = new DigitalTableCellRenderer();
                col.setCellRenderer(rend);
                break;
            }
            
            // Digital is the last column that gets set up.
            if (k == 9) break;
        }
        
        // Colors the column header blue with white text, matching the header row that
        // ParamPageTextFields builds.
        JTableHeader header = getTableHeader();
        header.setBackground(Color.blue);
        header.setForeground(Color.white);                      
    }

    /**
     * Returns the total computed in init, for sizing the window around the table.
     */
    public int getFrameWidth()
    {
        return frameWidth;
    }
    
    /**
     * Swaps the frame that editingStopped reports to; it does not register a Swing listener.
     */
    public void addListener(ParamPageFrame frame)
    {
        this.frame = frame;
    }

    
    @Override
    public void valueChanged(ListSelectionEvent e)
    {
        // The base class updates the selection state first, so getSelectedRow below sees the new
        // selection.
        super.valueChanged(e);
        // When ClassBugs tracing is on, the event text is stored as the single trace argument
        // before printing the trace for this method.
        if(ClassBugs.isClassBugs()) {
            ClassBugs.arguments = new Object[1];
            ClassBugs.arguments[0] = new String(e.toString());
            ClassBugs.printTrace(getClass(), "valueChanged");
        }
          
        // Holds the row that is selected after the change.
        this.rowSelected = getSelectedRow();       
    }

    
    @Override
    public void editingStopped(ChangeEvent arg0)
    {
        // The editing column has to be read before super.editingStopped, because the base class
        // removes the editor and resets the editing column to -1.
        switch(getEditingColumn()) {
        case 1: // Name
            // The cast requires that the ChangeEvent's source be the edited text as a String; the
            // text becomes the command string of the ActionEvent sent to the frame.
            frame.nameEvent(new ActionEvent(this, 1, (String)arg0.getSource()));
            break;
        case 3: // SetPoint
            // The frame's deviceSetting is cleared before settingEvent runs, for both SetPoint and
            // Setting edits.
            frame.deviceSetting = null;
            frame.settingEvent(new ActionEvent(this, 1, (String)arg0.getSource()));
            break;
        case 4: // Setting
            frame.deviceSetting = null;
            frame.settingEvent(new ActionEvent(this, 1, (String)arg0.getSource()));
            break;
        default:
            break;
        }
        // The base class then reads the editor value into the model and removes the editor.
        super.editingStopped(arg0);
    }
}
