package gov.velvetro.controls.applications.astamps.modes;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Table editor for the mode mapping. It has one row per combination of mode values (one value of
 * each mode, joined with ':' in modeNames order, the last mode varying fastest) and one check box
 * column per component. It is backed by mapping: the components checked for each combination.
 */
public class ModeMappingPanel extends BasePanel
  {
  private List<String[]>                  modeNames;
  private HashMap<String, List<String[]>> modeList;
  private List<String[]>                  components;
  private HashMap<String, List<String>>   mapping;

  private JTable                          table;
  /**
   * The row keys and component names the table was built with, so mapFromTable reads it back in
   * the same order even after the lists change.
   */
  private List<String>                    keys  = new LinkedList<String>();
  private List<String>                    names = new LinkedList<String>();

  public ModeMappingPanel(List<String[]> modeNames, HashMap<String,List<String[]>> modeList, List<String[]> components, HashMap<String, List<String>> mapping, AbstractAction global)
    {
    this.modeNames  = modeNames;
    this.modeList   = modeList;
    this.components = components;
    this.mapping    = mapping;

    this.global = global;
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
    }

  public void refresh(List<String[]> modeNames, HashMap<String,List<String[]>> modeList, List<String[]> components, HashMap<String, List<String>> mapping)
    {
    this.modeNames  = modeNames;
    this.modeList   = modeList;
    this.components = components;
    this.mapping    = mapping;

    refresh();
    }

  /**
   * All combinations of mode values; none while a mode has no values yet.
   */
  private List<String> combinations()
    {
    List<String> result = new LinkedList<String>();

    if(modeNames.isEmpty()) return (result);

    result.add("");

    for(int j = 0; j < modeNames.size(); ++j)
      {
      List<String[]> values = modeList.get(modeNames.get(j)[0]);
      List<String>   next   = new LinkedList<String>();

      if(values == null) return (new LinkedList<String>());

      for(String prefix: result)
        for(String[] value: values) next.add((j == 0 ? "" : prefix + ":") + value[0]);

      result = next;
      }

    return (result);
    }

  private void setupPanel()
    {
    removeAll();
    map.clear();

    keys  = combinations();
    names = new LinkedList<String>();

    for(String[] component: components) names.add(component[0]);

    String[] columns = new String[names.size() + 1];

    columns[0] = "Modes";

    for(int k = 0; k < names.size(); ++k) columns[k+1] = names.get(k);

    Object[][] data = new Object[keys.size()][columns.length];

    for(int j = 0; j < keys.size(); ++j)
      {
      List<String> mapped = mapping.get(keys.get(j));

      data[j][0] = keys.get(j);

      for(int k = 0; k < names.size(); ++k) data[j][k+1] = Boolean.valueOf(mapped != null && mapped.contains(names.get(k)));
      }

    table = new JTable(new DefaultTableModel(data, columns)
      {
      @Override
      public Class<?> getColumnClass(int column) {return (column == 0 ? String.class : Boolean.class);}

      @Override
      public boolean isCellEditable(int row, int column) {return (column > 0);}
      });
    table.setFillsViewportHeight(true);
    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

    for(int c = 0; c < table.getColumnCount(); ++c) table.getColumnModel().getColumn(c).setPreferredWidth(c == 0 ? 200 : 80);

    add(new JScrollPane(table), BorderLayout.CENTER);

    revalidate();
    repaint();
    }

  private void action(ActionEvent event)
    {
    }

  /**
   * Writes the check boxes back into mapping, one entry per row: the names of the checked
   * components, in column order.
   */
  public void mapFromTable()
    {
    if(table.isEditing()) table.getCellEditor().stopCellEditing();

    for(int j = 0; j < keys.size(); ++j)
      {
      List<String> mapped = new LinkedList<String>();

      for(int k = 0; k < names.size(); ++k)
        if(Boolean.TRUE.equals(table.getModel().getValueAt(j, k+1))) mapped.add(names.get(k));

      mapping.put(keys.get(j), mapped);
      }
    }
  }
