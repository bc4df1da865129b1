/*
 * Shows one editable row of per-BLM limit values for each mode and limit type, with a mode-label
 * column followed by 64 BLM columns. setupTable fills the rows from blmMapping, keyed as a mode's
 * first field plus " : " plus a limit type. mapFromTable clears that same map object and writes
 * the table back into it. refresh builds a new table from blmMapping, so edits still in the table
 * are lost unless mapFromTable runs first.
 */
package gov.velvetro.controls.applications.astamps.modes;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class BLMLimitsPanel extends BasePanel
  {
  public static final String[] BLM_LIMITS = { "Analog", "Train", "Integrated" };
  public static final int      NUM_BLMS   = 64;
  
  private List<String[]>                modeNames;   
  private HashMap<String, List<String[]>> modeList;    
  private HashMap<String, List<String>> blmMapping;  

  private JTable                         table;
  
  
  public BLMLimitsPanel(List<String[]> modeNames, HashMap<String,List<String[]>> modeList, HashMap<String, List<String>> blmMapping, AbstractAction global)
    {
    
    this.modeNames = modeNames;   
    this.modeList = modeList;    
    this.blmMapping = blmMapping;  

    action = new AbstractAction() {@Override
                                   public void actionPerformed(ActionEvent event) {action(event);}};
    map    = new HashMap<String, JComponent>();
    font   = new Font("SansSerif", Font.BOLD, 10);
        
    setLayout(new BorderLayout());
    setupPanel();
    }

  @Override
  public void refresh()
    {
    setupPanel();
    table.revalidate();
    table.repaint();
    }
  
  public void refresh(List<String[]> modeNames, HashMap<String,List<String[]>> modeList, HashMap<String, List<String>> blmMapping)
    {    
    this.modeNames = modeNames;   
    this.modeList = modeList;    
    this.blmMapping = blmMapping;  

    refresh();
    }

  private void setupPanel()
    {
    removeAll();
    map.clear();

    JPanel data = new JPanel();
    
    setupTable();
    
      {
      data.setLayout(new BorderLayout());
      data.add(new JScrollPane(table), BorderLayout.CENTER);
      
      add(data, BorderLayout.CENTER);
      }
    
    revalidate();
    repaint();
    }

  private void setupTable()
    {
    // The row count is the number of modes times the three limit types, but never below one. For
    // example, 2 modes give 6 rows, and an empty modeList gives a single blank row.
    Object[][] data = new Object[Math.max((modeList.isEmpty() ? 0 : modeList.get(modeNames.get(0)[0]).size())*BLM_LIMITS.length, 1)][NUM_BLMS+1];
    String[] names = new String[NUM_BLMS+1];
    
    names[0] = "Mode";
    
    for(int b = 1; b < names.length; ++b) names[b] = "BLM" + b;
    
    for(int j = 0; j < data.length; ++j)
      {
      // Every cell starts as a space so that the toString calls in mapFromTable never meet a null.
      for(int k = 0; k < data[j].length; ++k) data[j][k] = " ";
      }
    
    // One row per mode and limit type, grouped by limit type
    for(int j = 0, L = 0; !modeList.isEmpty() && L < BLM_LIMITS.length; ++L)
      {
      // Only the modes under the first mode name are listed. With 2 modes, the rows run Analog
      // 0-1, Train 2-3, Integrated 4-5.
      for(String[] mode: modeList.get(modeNames.get(0)[0]))
        {
        String key = mode[0] + " : " + BLM_LIMITS[L];
        
        List<String> values = blmMapping.get(key);
        
        data[j][0] = key;
        
        // A missing key gives a row of blanks; shorter lists are padded with blanks and longer
        // ones are cut at 64.
        for(int k = 0; k < NUM_BLMS; ++k) data[j][k+1] = values != null && k < values.size() ? values.get(k) : " ";
        
        ++j;
        }
      }
    
    table = new JTable(data, names);
    table.setFillsViewportHeight(true);  
    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    
    for(int c = 0; c < table.getColumnCount(); ++c) table.getColumnModel().getColumn(c).setPreferredWidth(c==0 ? 160 : 80);
    }
  
  private void action(ActionEvent event)
    {
    }
  
  public void mapFromTable()
    {
    try
      {
      // A single row can only be the placeholder built for an empty mode list, so blmMapping is
      // left as it is.
      if(table.getRowCount() <= 1) return;
      // Commits a cell still being edited so its value is in the model when the rows are read.
      if(table.isEditing()) table.getCellEditor().stopCellEditing();

      blmMapping.clear();
      
      // Rows are read in the same order setupTable built them, so row j maps back to the key it
      // was built from.
      for(int j = 0, L = 0; !modeList.isEmpty() && L < BLM_LIMITS.length; ++L)
        {
        for(String[] mode: modeList.get(modeNames.get(0)[0]))
          {
          String key = mode[0] + " : " + BLM_LIMITS[L];
          
          List<String> values = new LinkedList<String>();
          
          for(int k = 0; k < NUM_BLMS; ++k) values.add(table.getModel().getValueAt(j, k+1).toString());
          
          blmMapping.put(key, values);
          
          ++j;
          }
        }
      }
    catch(Exception exception) {exception.printStackTrace();}
    }
  }
