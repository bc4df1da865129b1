/*
 * Builds a Swing panel with two check-box lists, rows on the left and columns on the right, where
 * a right-click menu moves the clicked entry up, down, to the top or bottom, or flips its check
 * mark. Each list's model holds unique string keys; a selected map records each key's check state
 * and an original map records its index in the input array. setRows/setCols or setMapping fill
 * these three structures, the menu actions change model order or check state, and getMapping reads
 * them back as index arrays. getMapping expects every key in a model to be present in both maps,
 * which all three filling methods ensure.
 */
package gov.velvetro.controls.tools.dialogs;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;

public class ShaffleTableDialog extends JPanel  {
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    JScrollPane jScrollPane1 = new JScrollPane();
    JScrollPane jScrollPane2 = new JScrollPane();
    JList rows = new JList();
    JList columns = new JList();
    JLabel jLabel1 = new JLabel();
    JLabel jLabel2 = new JLabel();
    JPopupMenu rowMenu = new JPopupMenu();
    JPopupMenu colMenu = new JPopupMenu();
    JMenuItem moveRowUp = new JMenuItem();
    JMenuItem moveRowDown = new JMenuItem();
    JMenuItem moveColUp = new JMenuItem();
    JMenuItem moveColDown = new JMenuItem();
    /**
     * Models hold the keys in the order the user sees and arranges them; the maps below are keyed
     * by the same strings.
     */
    DefaultListModel rowsModel = new DefaultListModel();
    DefaultListModel colsModel = new DefaultListModel();
    /**
     * Key to Boolean check state; the renderers read these maps and the Hide/Show actions write
     * them.
     */
    HashMap colSelected = new HashMap();
    HashMap rowSelected = new HashMap();
    /**
     * Key to Integer index of that entry in the array it was loaded from, used by getMapping to
     * report original positions.
     */
    HashMap colOriginal = new HashMap();
    HashMap rowOriginal = new HashMap();
  JMenuItem hideCol = new JMenuItem();
  JMenuItem hideRows = new JMenuItem();
    JMenuItem moveRowBottom = new JMenuItem();
  JMenuItem moveRowTop = new JMenuItem();
  JMenuItem moveColTop = new JMenuItem();
  JMenuItem moveColBottom = new JMenuItem();

  public ShaffleTableDialog() {
        try  {
            jbInit();
        } catch(Exception e) {
            e.printStackTrace();
        }
        // Each renderer gets the same map the Hide/Show action edits, so a toggle shows up on the
        // next repaint with no other wiring.
        columns.setCellRenderer(new MyCellRenderer(colSelected));
        rows.setCellRenderer(new MyCellRenderer(rowSelected));
        rows.setModel(rowsModel);
        columns.setModel(colsModel);
    }
    /**
     * Sets labels, single selection and listeners, places rows in grid column 0 and columns in
     * grid column 1 under their labels, and fills both popup menus.
     */
    private void jbInit() throws Exception {
        this.setLayout(gridBagLayout1);
        jLabel1.setText("Rows");
        jLabel2.setText("Columns");
        rows.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        rows.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                rows_mouseClicked(e);
            }
        });
        columns.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        columns.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                columns_mouseClicked(e);
            }
        });
        moveRowUp.setText("Move Up");
        moveRowUp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                moveRowUp_actionPerformed(e);
            }
        });
        moveRowDown.setText("Move Down");
        moveRowDown.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                moveRowDown_actionPerformed(e);
            }
        });
        moveColUp.setText("Move Up");
        moveColUp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                moveColUp_actionPerformed(e);
            }
        });
        moveColDown.setText("Move Down");
        moveColDown.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                moveColDown_actionPerformed(e);
            }
        });
        // The invoker links each menu to its list; rows_mouseClicked and columns_mouseClicked also
        // pass the list when they show the menu.
        colMenu.setInvoker(columns);
        rowMenu.setInvoker(rows);
    hideCol.setText("Hide/Show");
    hideCol.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        hideCol_actionPerformed(e);
      }
    });
    hideRows.setText("Hide/Show");
    hideRows.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        hideRows_actionPerformed(e);
      }
    });
        moveRowBottom.setText("Move to the Bottom");
    moveRowBottom.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        moveRowBottom_actionPerformed(e);
      }
    });
    moveRowTop.setText("Move to the Top");
    moveRowTop.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        moveRowTop_actionPerformed(e);
      }
    });
    moveColTop.setText("Move to the Top");
    moveColTop.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        moveColTop_actionPerformed(e);
      }
    });
    moveColBottom.setText("Move to the Bottom");
    moveColBottom.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        moveColBottom_actionPerformed(e);
      }
    });
    this.add(jScrollPane1,
             new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0
                                    ,GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        jScrollPane1.getViewport().add(columns, null);
        this.add(jScrollPane2, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        this.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        this.add(jLabel2, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        jScrollPane2.getViewport().add(rows, null);
        rowMenu.add(moveRowUp);
        rowMenu.add(moveRowTop);
        rowMenu.add(moveRowDown);
        rowMenu.add(moveRowBottom);
        rowMenu.add(hideRows);
        colMenu.add(moveColUp);
        colMenu.add(moveColTop);
        colMenu.add(moveColDown);
        colMenu.add(moveColBottom);
        colMenu.add(hideCol);
    }
    void moveRowUp_actionPerformed(ActionEvent e) {
        int i = rows.getSelectedIndex();
        // Index 0 is already at the top, and -1 (no selection) also stops here.
        if(i<=0 || i>=rowsModel.size())
            return;
        // Removing and reinserting one slot earlier swaps the entry with its neighbour, e.g. index
        // 3 of [a,b,c,d] gives [a,b,d,c].
        rowsModel.add(i-1,rowsModel.remove(i));
    }
    void moveRowDown_actionPerformed(ActionEvent e) {
       int i = rows.getSelectedIndex();
        // Returns when the selected entry is already last, since i+1 would be past the end.
        if(i+1>=rowsModel.size())
            return;
        rowsModel.add(i+1,rowsModel.remove(i));
    }
    void moveRowBottom_actionPerformed(ActionEvent e) {
        // No bounds check: the menu is only shown after a right click has selected the entry under
        // the pointer.
        Object o=rowsModel.remove(rows.getSelectedIndex());
        rowsModel.addElement(o);
    }
    void moveRowTop_actionPerformed(ActionEvent e) {
        Object o=rowsModel.remove(rows.getSelectedIndex());
        rowsModel.add(0,o);
    }
    void moveColUp_actionPerformed(ActionEvent e) {
        // Same bounds rule as moveRowUp, applied to the column list.
        int i = columns.getSelectedIndex();
        if(i<=0 || i>=colsModel.size())
            return;
        colsModel.add(i-1,colsModel.remove(i));
    }
    void moveColDown_actionPerformed(ActionEvent e) {
        int i = columns.getSelectedIndex();
        if(i+1>=colsModel.size())
            return;
        colsModel.add(i+1,colsModel.remove(i));
    }
    void moveColBottom_actionPerformed(ActionEvent e) {
        Object o=colsModel.remove(columns.getSelectedIndex());
        colsModel.addElement(o);
    }
    void moveColTop_actionPerformed(ActionEvent e) {
        Object o=colsModel.remove(columns.getSelectedIndex());
        colsModel.add(0,o);
    }
    public void setCols(Object[] col) {
        colsModel.clear();
        colOriginal.clear();
        colSelected.clear();
        // Repeated names get a ":n" suffix with the lowest free n, so ["A","A","A"] becomes keys
        // "A", "A:1", "A:2" and each map entry stays distinct. Every loaded column starts checked.
        for(int i=0;i<col.length;i++) {
       String key=col[i].toString();
       if(colSelected.containsKey(key)) {
         int count=1;
         while(colSelected.containsKey(key+":"+count)) count++;
         key+=":"+count;
        }
            colsModel.addElement(key);
            colSelected.put(key,new Boolean(true));
            colOriginal.put(key,new Integer(i));
        }
    }
    /**
     * Same as setCols for the row list: clears all three row structures, makes keys unique with
     * ":n" suffixes and checks every row.
     */
    public void setRows(Object[] row) {
        rowsModel.clear();
        rowOriginal.clear();
        rowSelected.clear();
        for(int i=0;i<row.length;i++) {
       String key=row[i].toString();
       if(rowSelected.containsKey(key)) {
         int count=1;
         while(rowSelected.containsKey(key+":"+count)) count++;
         key+=":"+count;
        }
       rowsModel.addElement(key);
       rowSelected.put(key,new Boolean(true));
       rowOriginal.put(key,new Integer(i));
        }
    }
  /**
   * Returns every key in current display order whether checked or not, including any ":n" suffix;
   * an empty list gives null, not an empty array.
   */
  public Object[] getVisibleColNames() {
    ArrayList a=new ArrayList();
    for(int i=0;i<colsModel.getSize();i++) {
      a.add(colsModel.get(i).toString());
    }
    Object[] dd=null;
    if(a.size()!=0) dd=a.toArray();
    return dd;
  }
  public Object[] getVisibleRowNames() {
    ArrayList a=new ArrayList();
    for(int i=0;i<rowsModel.getSize();i++) {
       a.add(rowsModel.get(i).toString());
    }
    Object[] dd=null;
    if(a.size()!=0) dd=a.toArray();
    return dd;
  }
  static void pln(String s) {System.out.println(s);}
  /**
   * Joins the toString of each element with s between them; an empty array gives "".
   */
  static String join(String s,Object[] a) {
    String r="";
    for(int i=0;i<a.length;i++) {
      if(i!=0) r+=s;
      r+=a[i].toString();
    }
    return r;
  }
  static String join(String s,int[] a) {
    String r="";
    for(int i=0;i<a.length;i++) {
      if(i!=0) r+=s;
      r+=""+a[i];
    }
    return r;
  }
  /**
   * Demo: loads eight rows and columns, shows the panel in a modal message dialog, then prints the
   * names and the four getMapping arrays after the dialog closes.
   */
  public static void main(String[] args) {
    ShaffleTableDialog st=new ShaffleTableDialog();
    st.setRows(new String[] {"0","1","2","3","4","5","6","7"});
    st.setCols(new String[] {"A","B","C","D","E","F","G","I"});
    JOptionPane.showMessageDialog(null,st,"",JOptionPane.PLAIN_MESSAGE);
    pln("Columns - "+join(" ",st.getVisibleColNames()));
    pln("Rows - "+join(" ",st.getVisibleRowNames()));
    Object[] t=st.getMapping();
                pln("0 - "+join(" ",(int[])t[0]));
                pln("1 - "+join(" ",(int[])t[1]));
                pln("2 - "+join(" ",(int[])t[2]));
                pln("3 - "+join(" ",(int[])t[3]));
    System.exit(0);
  }
        /**
         * One JCheckBox instance paints every cell, so each call must set the text, check state
         * and colours from scratch.
         */
        class MyCellRenderer extends JCheckBox implements ListCellRenderer  {
            Map selected=null;
            public MyCellRenderer(Map selected)  {
                this.selected=selected;
            setOpaque(true);
            }
            public Component getListCellRendererComponent(
                 JList  list, Object value, int  index, boolean  isSelected, boolean  cellHasFocus) {
           // The check state comes from the shared map keyed by the cell's string, not from the
           // list's own selection.
           if(selected!=null && selected.containsKey(value.toString()))
             setSelected((Boolean)selected.get(value.toString()));
           setText(value.toString());
                if(isSelected)   {
                    setBackground(Color.gray);
                    setForeground(Color.red);
                } else  {
                    setBackground(Color.white);
                    setForeground(Color.black);
                }
           return this;
            }
        }
    /**
     * Only clicks that include button 3 continue. The entry under the pointer is selected first so
     * that the menu actions, which read the selected index, act on it.
     */
    void rows_mouseClicked(MouseEvent e) {
      if((e.getModifiers()&InputEvent.BUTTON3_MASK)==0) return;
      int index=rows.locationToIndex(e.getPoint());
      rows.setSelectedIndex(index);
        rowMenu.show(rows,e.getX(),e.getY());
    }
  /**
   * Flips the stored Boolean for the selected key; the repaint makes the renderer redraw with the
   * new state.
   */
  void hideCol_actionPerformed(ActionEvent e) {
    String k=columns.getSelectedValue().toString();
    colSelected.put(k,new Boolean(!((Boolean)colSelected.get(k)).booleanValue()));
    columns.revalidate(); columns.repaint();
  }
  void hideRows_actionPerformed(ActionEvent e) {
    String k=rows.getSelectedValue().toString();
    rowSelected.put(k,new Boolean(!((Boolean)rowSelected.get(k)).booleanValue()));
    rows.revalidate(); rows.repaint();
  }
    void columns_mouseClicked(MouseEvent e) {
      if((e.getModifiers()&InputEvent.BUTTON3_MASK)==0) return;
      int index=columns.locationToIndex(e.getPoint());
      columns.setSelectedIndex(index);
        colMenu.show(columns,e.getX(),e.getY());
    }
  /**
   * Reads the format that getMapping returns; only map[2] and map[3] decide the result. Each value
   * in them must be -1 or less than the number of names, or it throws.
   */
  public void setMapping(Object[] map,String[] rowNames,String[] colNames) {
    // map[0] and map[1] are cast but their contents are never read.
    int[] rowMap=(int[])map[0];
    int[] colMap=(int[])map[1];
    int[] rowRev=(int[])map[2];
    int[] colRev=(int[])map[3];
        colsModel.clear();
        colOriginal.clear();
        colSelected.clear();
        // Rebuilds column keys with the same ":n" rule as setCols, so the same names give the same
        // keys. A column is checked when colRev[i] is not -1.
        for(int i=0;i<colNames.length;i++) {
       String key=colNames[i].toString();
       if(colSelected.containsKey(key)) {
         int count=1;
         while(colSelected.containsKey(key+":"+count)) count++;
         key+=":"+count;
        }
            colsModel.addElement(key);
            colSelected.put(key,new Boolean(colRev[i]!=-1));
            colOriginal.put(key,new Integer(i));
        }
    //reorder columns accordingly
    Object[] colKeys=colsModel.toArray();
    // Puts each checked key at position colRev[i]. With names [A,B,C] and colRev [1,-1,0],
    // colOrder becomes [C,A,null]. Positions must be distinct, or a later key overwrites an
    // earlier one and the earlier one is dropped.
    Object[] colOrder=new Object[colKeys.length];
    for(int i=0;i<colNames.length;i++) {
      if(colRev[i]!=-1) colOrder[colRev[i]]=colKeys[i];
    }
    colsModel.clear();
    // Checked keys go first in mapped order, skipping unused slots, then unchecked keys follow in
    // input order, so the example gives C, A, B.
    for(int i=0;i<colOrder.length;i++) if(colOrder[i]!=null) colsModel.addElement(colOrder[i]);
    for(int i=0;i<colKeys.length;i++) if(colRev[i]==-1) colsModel.addElement(colKeys[i]);
        rowsModel.clear();
        rowOriginal.clear();
        rowSelected.clear();
        // Rows follow the same rebuild, placement and append steps as columns, driven by rowRev.
        for(int i=0;i<rowNames.length;i++) {
       String key=rowNames[i].toString();
       if(rowSelected.containsKey(key)) {
         int count=1;
         while(rowSelected.containsKey(key+":"+count)) count++;
         key+=":"+count;
       }
       rowsModel.addElement(key);
            rowSelected.put(key,new Boolean(rowRev[i]!=-1));
            rowOriginal.put(key,new Integer(i));
        }
    //reorder rows accordingly
    Object[] rowKeys=rowsModel.toArray();
    Object[] rowOrder=new Object[rowKeys.length];
    for(int i=0;i<rowNames.length;i++) {
      if(rowRev[i]!=-1) rowOrder[rowRev[i]]=rowKeys[i];
    }
    rowsModel.clear();
    for(int i=0;i<rowOrder.length;i++) if(rowOrder[i]!=null) rowsModel.addElement(rowOrder[i]);
    for(int i=0;i<rowKeys.length;i++) if(rowRev[i]==-1) rowsModel.addElement(rowKeys[i]);
  }

  /**
   * Returns four int arrays: [0] and [1] list, in display order, the original indices of checked
   * rows and columns; [2] and [3] give, for each original index, its position among checked
   * entries or -1 when unchecked.
   */
  public Object[] getMapping() {
    Object[] mapping=new Object[4];
    int rowSelectedCount=0,colSelectedCount=0;
    // Counts checked entries first so that row and col can be sized exactly.
    for(Boolean b:(Collection<Boolean>)rowSelected.values()) {
      if(b.booleanValue()) rowSelectedCount++;
    }
    for(Boolean b:(Collection<Boolean>)colSelected.values()) {
      if(b.booleanValue()) colSelectedCount++;
    }
    int[] row=new int[rowSelectedCount];
    int[] col=new int[colSelectedCount];
    // The inverse arrays cover every original index; -1 remains wherever an entry is unchecked.
    int[] rowInv=new int[rowOriginal.size()];
    Arrays.fill(rowInv,-1);
    int[] colInv=new int[colOriginal.size()];
    Arrays.fill(colInv,-1);
    mapping[0]=row;
    mapping[1]=col;
    mapping[2]=rowInv;
    mapping[3]=colInv;
    int a=0;
    // Example: rows "0","1","2" with "2" moved to the top and "1" unchecked show as 2, 0, 1. That
    // gives row = [2,0] and rowInv = [1,-1,0], and passing rowInv back to setMapping restores the
    // same order and check states.
    for(int i=0;i<rowsModel.getSize();i++) {
      String key=rowsModel.getElementAt(i).toString();
      if(((Boolean)rowSelected.get(key)).booleanValue()) {
        int tmp=((Integer)rowOriginal.get(key)).intValue();
        row[a]=tmp;
        rowInv[tmp]=a;
        a++;
      }
    }
    // The counter is reset so column positions start at 0, independent of the rows.
    a=0;
    for(int i=0;i<colsModel.getSize();i++) {
      String key=colsModel.getElementAt(i).toString();
      if(((Boolean)colSelected.get(key)).booleanValue()) {
        int tmp=((Integer)colOriginal.get(key)).intValue();
        col[a]=tmp;
        colInv[tmp]=a;
        a++;
      }
    }
    return mapping;
  }

               
}
