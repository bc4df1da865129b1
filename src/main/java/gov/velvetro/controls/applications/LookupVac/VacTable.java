/*
 * Builds a Swing frame around a MultiSpanCellTable whose model is a VacPageTM, sizing each column
 * from the model's ColumnWidth view and, in the four-argument constructor, folding columns into
 * grouped headers kept in colGroup. Two further builders produce text panes. getTextPane lays
 * device labels from LookupVac.phouse onto a fixed-width character grid and records key row
 * positions in GlobalPageTextRows. getMemoPane loads one memo row from the database and colours
 * its characters. getMemoPane reads styles through getStyle, so createStyles must have filled
 * attributes first.
 */
package gov.velvetro.controls.applications.LookupVac;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.SQLException;
import java.util.HashMap;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

public class VacTable extends JFrame implements DbServer.Constants
{
    private static final long serialVersionUID = 1L;

    MultiSpanCellTable ytable = null;
    JTextPane tp = null;
    GroupableTableHeader header = null;
    HashMap<String, Style> attributes;
    /**
     * Set by getTextPane to the pane's row count and per-row stride (newline included), so callers
     * can turn a row and column into a text offset.
     */
    int tp_row_length = 0, tp_rows = 0;
    Dimension dim = null;
    Font font = null;

    /**
     * Filled in order by the four-argument constructor, so a model may produce at most 24 header
     * groups; setColHeader indexes into the same slots.
     */
    ColumnGroup[] colGroup = new ColumnGroup[24];
    
    public VacTable()
    {
      super(" ");
    }
    
    /**
     * Creates and sizes the table only: unlike the four-argument constructor it builds no header
     * groups, adds no scroll pane and installs no close listener.
     */
    public VacTable (DeviceDescription pd, int i)
    {
      super (" ");
      VacPageTM actm = new VacPageTM (i);
            
      ytable = new MultiSpanCellTable (actm);
      ytable.setTableHeader ( new GroupableTableHeader (ytable.getColumnModel()) );
      font = new Font ("Courier", Font.PLAIN, 12);
      VacvalCellRenderer r = new VacvalCellRenderer();
      ytable.setDefaultRenderer (Object.class, r);

    	int column_count = ytable.getColumnCount();
    	int columnSeparator = 15;
	  int columnWidth = 0;

	  // Width is 15 per column plus the model total, e.g. 5 columns totalling 300 gives 375.
	  columnWidth += column_count * columnSeparator;
	  columnWidth += ((ColumnWidth) actm).getTotalColumnWidth();
	  
      // Height is 16 per row over i + 5 rows, e.g. i = 10 gives 240.
      dim = new Dimension (columnWidth, 16 * (4 + 1 + i));
      
      for (int ii = 0; ii < column_count; ++ii)
      {
        int columnWidth1 = ((ColumnWidth) actm).getColumnWidth (ii);
        TableColumn column = ytable.getColumnModel().getColumn (ii);
        // A model width of 80 gives width 82, preferred 80 and minimum 78.
        column.setWidth (columnWidth1 + 2);
        column.setPreferredWidth (columnWidth1);
        column.setMinWidth (columnWidth1 - 2);
      }
    }


    public VacTable (int i, int room, short sector, short machine)
    {
      super (" ");
      VacPageTM actm = new VacPageTM (i, room, machine);
      
      System.out.println("RR house actm" + actm.toString() + " #" + i + " #" + room + " #" + machine);
      ytable = new MultiSpanCellTable (actm);
      ytable.setTableHeader ( new GroupableTableHeader (ytable.getColumnModel()) );
      font = new Font ("Courier", Font.PLAIN, 12);

      VacvalCellRenderer r = new VacvalCellRenderer();
      ytable.setDefaultRenderer (Object.class, r);
       
      int rows = ytable.getRowCount();
      int column_count = ytable.getColumnCount();

      int columnSeparator = 15;
      int columnWidth = 0;
      
      columnWidth += column_count * columnSeparator;
      columnWidth += ((ColumnWidth) actm).getTotalColumnWidth();
      
      // Height here follows the model's real row count instead of the constructor argument.
      dim = new Dimension (columnWidth, 16 * (4 + 1 + rows));
      for (int ii = 0; ii < column_count; ++ii)
      {
        int columnWidth1 = ((ColumnWidth) actm).getColumnWidth (ii);
        TableColumn column = ytable.getColumnModel().getColumn (ii);
        column.setWidth (columnWidth1 + 2);
        column.setPreferredWidth (columnWidth1);
        column.setMinWidth (columnWidth1 - 2);
      }
      
      // group_i is the group index of the run being built (-1 outside a run), and last_group_i is
      // the colGroup slot that receives the current column.
      int group_i = -1;
      int last_group_i = -1;

      VacuumColumn[] cd = ((ColumnWidth) actm).getColumnDescs();
      TableColumnModel cm = ytable.getColumnModel();
      int i1;
      int ncolumns = column_count;
      // Consecutive columns with the same positive group index share one slot, while each column
      // with index 0 or less gets a slot of its own; e.g. indexes 0, 2, 2, 0 give three groups
      // holding columns {0}, {1, 2} and {3}.
      for (i1 = 0; i1 < ncolumns; i1++)
    	{
    	  int iar = cd[i1].getGroupIndex();
    	  String header = cd[i1].getNameg();
    	  if (iar > 0)
    	  	{
    		  if (group_i != iar)
    		  {
    			  group_i = iar;
    			  last_group_i++;
    		  }
    		  // A column whose name passes this check starts a fresh group in the current slot, so
    		  // columns added to that slot earlier are no longer in the group it holds.
    		  if (group_i == iar  && header != "")
    		  	{
    		  		colGroup[last_group_i] = new ColumnGroup(header);
    		  	}
    		  	
    	  	}
    	  else
	    	{
	    	  // Resetting group_i means a grouped column that follows an ungrouped one always
	    	  // opens a new slot; indexes 2, 0, 2 give three groups.
	    	  group_i = -1;
	    	  last_group_i++;
	    	  colGroup[last_group_i] = new ColumnGroup(header);
	    	}
    	  	colGroup[last_group_i].add(cm.getColumn(i1));

    	}

      header = (GroupableTableHeader) ytable.getTableHeader();

      // Groups go to the header in slot order, which matches left-to-right column order.
      for (i1 = 0; i1 <= last_group_i; i1++)
    	 {
    	   header.addColumnGroup(colGroup[i1]);
    	 } 
      
      for (int col = 0; col < ncolumns; col++)
    	  cm.getColumn(col).setHeaderRenderer(new DefaultTableCellRenderer());
  
      
      // The viewport shows 16 per row for every row, without the five extra rows counted in dim.
      ytable.setPreferredScrollableViewportSize (new Dimension (columnWidth, 16 * rows));  
      JScrollPane scrollPane = new JScrollPane (ytable);
      getContentPane().add (scrollPane, BorderLayout.CENTER);
	  
      // Closing this frame ends the whole process through System.exit.
      addWindowListener (new WindowAdapter()
      {
        public void windowClosing (WindowEvent e)
        {
          System.exit (0);
        }
      });
    }

    public MultiSpanCellTable getTable()
    {
    	return ytable;
    }

    public Dimension getDimension()
    {
    	return dim;
    }

    public Font getFont()
    {
    	return font;
    }

    /**
     * Returns null for a key that createStyles did not add.
     */
    public Style getStyle (String key)
    {
    	return attributes.get (key);
    }

    public int getTPRowLength()
    {
    	return tp_row_length;
    }

    public int getTPRows()
    {
    	return tp_rows;
    }
    
    /**
     * Returns null unless conv is 6. Otherwise it builds a grid sized by the first label-only
     * device with conv 3, then overlays the labels of every other label-only device, except conv
     * 12 and 13, onto it.
     */
    public JTextPane getTextPane (int conv)
    {
        int col_length = 0, rows = 0;
        // Holds 20 rows, so the grid's row count must be at most 20.
        StringBuffer label_text[] = new StringBuffer[20];
        StringBuffer s = null;
        DeviceDescription[] vd = LookupVac.phouse;
        // Reset on every call, so any row type not found in the scan below keeps these defaults.
        GlobalPageTextRows.change_house_row = 0;
        GlobalPageTextRows.upstream_row = 0;
        GlobalPageTextRows.downstream_row = -1;
        GlobalPageTextRows.ion_pump_on_row = 0;
        GlobalPageTextRows.roughing_pump_row = -2;
        GlobalPageTextRows.air_cmd_row = -4;
        GlobalPageTextRows.avg_val_header = 0;
        tp = null;

        if (conv != 6) return tp;

        for (int i = 0; i < LookupVac.number_in_house; ++i)
            if (vd[i].dev_type == VacuumDeviceType.LB && vd[i].conv == 3)
            {
                // Column count is the label's first character code minus the device's average,
                // e.g. 100 - 20 = 80. If no device matches, both values stay 0 and the pane ends
                // up empty.
                col_length = new StringBuffer (vd[i].label).charAt(0) - vd[i].average;
                rows = vd[i].line[0] - 1;

              break;
            }

        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < col_length; ++i)
            sb.append(" ");

        s = new StringBuffer (sb.toString());
        sb.append("\n");
        // With 80 columns each row takes 81 characters, so row r starts at offset r * 81.
        col_length++; // row length including the newline
        for (int i = 0; i < rows - 1; ++i)
            label_text[i] = new StringBuffer (sb.toString());

        // The last row gets no newline, so the text has no trailing line break. With no rows the
        // pane is left empty.
        if (rows > 0)
            label_text[rows - 1] = new StringBuffer (s.toString());
        	
        for (int i = 0; i < LookupVac.number_in_house; ++i)
            if (vd[i].dev_type == VacuumDeviceType.LB && vd[i].conv != 12 && vd[i].conv != 13)
            {
                // Each device has two label slots, and each slot has its own line and colf entry.
                short label_size[] = { vd[i].label_size, vd[i].label_size2 };
            for (int l = 0; l <= 1; ++l)
            {
                // line and colf are 1-based in the descriptor.
                int row = vd[i].line[l] - 1;
                int col = vd[i].colf[l] - 1;
                StringBuffer label;
                int size;
                
                
                // A slot is skipped when both its row and column are below zero, or when its row
                // falls outside the grid.
                if ((row >= 0 || col >= 0) && row < rows)
                switch (vd[i].conv)
                  {
                    case 1:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 11:
                     // The second slot reuses the first label when label_size2 is 0.
                     if (l == 0 || label_size[1] == 0)
                        {
                          label = new StringBuffer (vd[i].label);
                          size = label_size[0];
                        }
                      else
                        {
                          label = new StringBuffer (vd[i].label2);
                          size = label_size[1];
                        }
    
                      // Copies size characters starting at col; the label has to fit inside the
                      // row's col_length columns.
                      for (int pp = 0; pp < size; ++pp) 
                          label_text[row].setCharAt (col + pp, label.charAt (pp));
                            
                      break;

                    case 2:
                    case 3:
                      label = new StringBuffer (vd[i].label);
                      int kcol = col;
                      int average = vd[i].average;

                      // each label character encodes a dash count offset by the average code
                      for (int jj = 0; jj < label_size[0]; ++jj)
                      {
                          // With average 20 and character codes 23 and 22 this writes "--- --":
                          // each run of dashes is followed by one cell left untouched.
                          int space = label.charAt (jj) - average;
                          for (int sp = 0; sp < space; ++sp)
                          {
                              label_text[row].setCharAt (kcol, '-');
                              kcol++;
                          }
                        
                          kcol++;
                      }

                      break;
                  } // switch
            } // for label sizes

                // Stores the zero-based line of the first label slot for each conv listed below;
                // conv 1 and 3 record nothing.
                if (vd[i].conv != 2)
                {
                  int l = vd[i].line[0];
                  l--;

                  switch (vd[i].conv)
                  {
                    case 4:
                      GlobalPageTextRows.change_house_row = l;
                      break;

                    case 5:
                      GlobalPageTextRows.upstream_row = l;
                      break;

                    case 6:
                      GlobalPageTextRows.downstream_row = l;
                      break;

                    case 7:
                      GlobalPageTextRows.ion_pump_on_row = l;
                      break;

                    case 12:
                      GlobalPageTextRows.avg_val_header = l;
                      break;

                    case 11:
                      GlobalPageTextRows.air_cmd_row = l;
                      break;

                    case 8:
                      GlobalPageTextRows.roughing_pump_row = l;
                      break;
                  }

            } // conv != 2
        }
            
            // The pane text is the rows joined in order, and the stored row count and stride
            // describe that layout for later styling.
            tp = new JTextPane();
          tp.setFont (font);
          tp.setText ("");
          tp_rows = rows;
          tp_row_length = col_length;
          for (int i = 0; i < rows; ++i)
              tp.setText (tp.getText() + label_text[i].toString());
          
          DefaultStyledDocument styledDoc = (DefaultStyledDocument) tp.getStyledDocument();
          tp.setStyledDocument (styledDoc);
        
        return tp;
    }
    /**
     * Only slots filled by the four-argument constructor are valid here.
     */
    public void setColHeader (int i, String s)
    {
    	colGroup[i].setColHeaderText(s);
    }

    /**
     * Replaces attributes with a fresh map. Every entry except "none" is bold 12-point Courier in
     * its own colour.
     */
    public void createStyles (StyleContext sc)
    {
      attributes = new HashMap<String, Style>();
      
      Style s1 = sc.addStyle (null, null);
      attributes.put ("none", s1);
      Style s2 = sc.addStyle (null, null);
      StyleConstants.setFontFamily (s2, "Courier");
      StyleConstants.setFontSize (s2, 12);
      StyleConstants.setForeground (s2, Misc.darkRed);
      StyleConstants.setBold (s2, true);
      attributes.put ("redstar", s2);
      Style s3 = sc.addStyle(null, null);
      StyleConstants.setFontFamily(s3, "Courier");
      StyleConstants.setFontSize(s3, 12);
      StyleConstants.setForeground(s3, Misc.darkBlue);
      StyleConstants.setBold(s3, true);
      attributes.put("sector", s3);

      Style s4 = sc.addStyle(null, null);
      StyleConstants.setFontFamily(s4, "Courier");
      StyleConstants.setFontSize(s4, 12);
      StyleConstants.setForeground(s4, Misc.darkGreen);
      StyleConstants.setBold(s4, true);
      attributes.put("greendot", s4);

      Style s5 = sc.addStyle(null, null);
      StyleConstants.setFontFamily(s5, "Courier");
      StyleConstants.setFontSize(s5, 12);
      StyleConstants.setForeground(s5, Misc.darkYellow);
      StyleConstants.setBold(s5, true);
      attributes.put("yellow?", s5);

      Style s6 = sc.addStyle(null, null);
      StyleConstants.setFontFamily(s6, "Courier");
      StyleConstants.setFontSize(s6, 12);
      StyleConstants.setForeground(s6, Misc.darkCyan);
      StyleConstants.setBold(s6, true);
      attributes.put("cyanReq", s6);
      
      Style s7 = sc.addStyle(null, null);
      StyleConstants.setFontFamily(s7, "Courier");
      StyleConstants.setFontSize(s7, 12);
      StyleConstants.setForeground(s7, Color.MAGENTA);
      StyleConstants.setBold(s7, true);
      attributes.put("ACNETerr", s7);
    }

    /**
     * Looks up the memo for the given house and machine. On success it lays the text over
     * memo_height lines and colours it from the row's color bytes. With no row, a zero text_length
     * or an SQL error, color stays null and a new empty pane is returned.
     */
    public JTextPane getMemoPane (String sect, short room)
    {
      int memo_height = 0, memo_text_len = 0, text_len = 0;
      byte color[] = null;
      JTextPane tp = null;
      String memo_text = null;
      Style style = null;
      CachedResultSet cr = null;

      try
      {
      DbServer dbs = DbServer.getDbServer("adbs");
      cr = dbs.executeQuery("SELECT * FROM memo_owner.pa1653_memos WHERE house=" 
              + DbServer.PQLQuote(sect) + " and machine=" + room);

      tp = new JTextPane();
      // Three blank lines remain the content when a row exists but text_length is 0.
      tp.setText ("\n\n\n"); // 3 lines
      memo_height = 3;

      if (cr.next())
          {
              text_len  = cr.getInt ("text_length");
              memo_height = cr.getInt ("memo_height");
              if (text_len != 0)
              {   
                  tp.setText ("");
                  memo_text = cr.getString ("text");
                  memo_text_len = memo_text.length();
                  // Each line gets text_len / memo_height characters' worth of the text, e.g. 120
                  // over 3 gives 40. While more than 40 characters remain, line i takes characters
                  // i*40 through i*40+38, and the final part takes the rest.
                  int memo_substring_len = text_len / memo_height;
                  for (int i = 0; i < memo_height; ++i)
                  {
                      if (memo_text_len > memo_substring_len)
                      {
                          tp.setText (tp.getText() + 
                                  memo_text.substring (i * memo_substring_len, (i + 1) * memo_substring_len - 1));
                          memo_text_len = memo_text_len - memo_substring_len;
                      }
                      else
                      {
                          if (memo_text_len > 0)
                              tp.setText (tp.getText() + memo_text.substring (i * memo_substring_len));

                          memo_text_len = memo_text_len - memo_substring_len;
                      }
                      if (i < memo_height - 1)
                           tp.setText (tp.getText() + "\n");
                  }
                  // Reset to the full length here, so the check after the colour loop is true only
                  // when the stored text is empty.
                  memo_text_len = memo_text.length();
                  color = cr.getBytes ("color");
              }
          }
      }
      catch (SQLException e)
      {
          System.out.println("SQL exception:");
          e.printStackTrace();
      }
      
      if (color == null)
          return new JTextPane();
      
      DefaultStyledDocument styledDoc = (DefaultStyledDocument)tp.getStyledDocument();
      int cindex = 0;
      // Walks runs of equal colour bytes; cjindex ends on the last byte of the run, so a run
      // covers cjindex + 1 characters starting at cindex.
      while (cindex < color.length)
      {
          int cjindex = 0;
          for (; cjindex < color.length - cindex - 1; ++cjindex)
              if (color[cindex + cjindex] != color[cindex + cjindex + 1])
                  break;

          // The low three bits pick the foreground style, e.g. byte 10 maps to 2, which is the
          // "greendot" style.
          switch (color[cindex + cjindex] & 0x7)
          {
              case 0:  style = getStyle ("sector");
              break;
              
              case 1:  style = getStyle ("sector");
              break;
              
              case 2:  style = getStyle ("greendot");
              break;
              
              case 3:  style = getStyle ("cyanReq");
              break;
              
              case 4:  style = getStyle ("redstar");
              break;
              
              case 5:  style = getStyle ("ACNETerr");
              break;
              
              case 6:  style = getStyle ("yellow?");
              break;
              
              case 7:  style = getStyle ("sector");
              break;
          }
              SimpleAttributeSet runStyle = new SimpleAttributeSet (style);
              // Any bits above the low three add a pink background, e.g. byte 10 shifted by 3 is
              // 1.
              if ((color[cindex + cjindex] >> 3) != 0) // background color
                  StyleConstants.setBackground(runStyle, Color.pink);
              
              // Byte k of color styles document character k. The true flag replaces, rather than
              // merges, any earlier attributes on the run.
              styledDoc.setCharacterAttributes (cindex, cjindex + 1, runStyle, true);
              cindex += cjindex + 1;
      }

      if (memo_text_len == 0)
          styledDoc.setCharacterAttributes (0, 1, getStyle("sector"), true);

      tp.setStyledDocument (styledDoc);
      tp.setEditable (true);
      return tp;
    }
}
