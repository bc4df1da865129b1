/*
 * Wraps a row/column data array in a Swing table model and supplies a set of static cell renderers
 * that paint every cell on a black background. Each renderer records the row and column in
 * getTableCellRendererComponent before delegating to the superclass, because the superclass calls
 * setValue from inside that method and setValue has no other way to learn the cell position. In
 * setValue, columns 0 and 1 are drawn in cyan. Later columns are coloured by cell text first ("*"
 * green, "P" red) and otherwise by a row rule specific to each renderer. Two of the renderers also
 * build a tooltip for each cell from column and row lookup tables.
 */
package gov.velvetro.controls.applications.TevPowStat;

import gov.velvetro.controls.db.DbServer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/**
 * The model adds no behaviour beyond its constructor. The renderers are static, so one instance of
 * each can be installed on any number of tables, which also means their row and column fields are
 * overwritten on every render call.
 */
public class PowTableModel extends DefaultTableModel implements DbServer.Constants {
    
    
    private static final long serialVersionUID = 1L;


    /**
     * Passes both arrays straight to setDataVector, so the row count follows obj and the column
     * count and identifiers follow header. Cells keep the DefaultTableModel default of being
     * editable.
     */
    public PowTableModel(Object[][] obj,Object[] header){
        super.setDataVector(obj,header);
    }
    
    
    
    /**
     * Renderer whose tooltip names the cell, a column code for columns 2 to 13 followed by a row
     * description for rows 1 to 18, and whose text colour follows bands of rows.
     */
    static public DefaultTableCellRenderer tevPSRenderer = new DefaultTableCellRenderer() {
    
    private static final long serialVersionUID = 1L;
        // Position of the cell currently being rendered, stored only so setValue can read it; the
        // values are meaningful just for the duration of one getTableCellRendererComponent call.
        private int row, column;
        StringBuffer buffer;
        
        /* (non-Javadoc)
         * @see javax.swing.table.DefaultTableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
         */
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            this.row=row;
            this.column=column;
            // A fresh buffer on each call keeps the previous cell's tooltip text from carrying
            // over into this one.
            buffer=new StringBuffer("");
            // Columns 0 and 1, and any column past 13, add no prefix; for example column 4 gives
            // "B2 " and column 13 gives "F3 ".
            switch(column){
                case 2 :
                   buffer.append("A2 ");
                 break;
                case 3 : 
                   buffer.append("A3 ");
                 break;
                case 4 : 
                   buffer.append("B2 ");
                 break;
                case 5 : 
                   buffer.append("B3 ");
                 break;
                case 6 : 
                   buffer.append("C2 ");
                 break;
                case 7 : 
                   buffer.append("C3 ");
                 break;
                case 8 : 
                   buffer.append("D2 ");
                 break;
                case 9 : 
                   buffer.append("D3 ");
                 break;
                case 10 : 
                   buffer.append("E2 ");
                 break;
                case 11 : 
                   buffer.append("E3 ");
                 break;
                case 12 : 
                   buffer.append("F2 ");
                 break;   
                case 13 : 
                   buffer.append("F3 ");
                 break;
                default : 
            }
            // Row 0 and rows past 18 add nothing, so at column 4, row 3 the tooltip reads "B2
            // Ready", while at column 0, row 3 it is just "Ready".
            switch (row){
                case 1 : 
                   buffer.append("Bypass");
                 break;   
                case 2 : 
                   buffer.append("Qpm Permit");
                 break;   
                case 3 : 
                   buffer.append("Ready");
                 break;   
                case 4 : 
                   buffer.append("VCB Permit");
                 break;
                case 5 : 
                   buffer.append("Magnet Temp");
                 break;   
                case 6 : 
                   buffer.append("FBL down Normal Mode");
                 break;   
                case 7 : 
                   buffer.append("(SP2)Test Mode");
                 break;   
                case 8 : 
                   buffer.append("Dmp Loop dwn Normal Mode");
                 break;   
                case 9 : 
                   buffer.append("(SP2) Test Mode");
                 break;   
                case 10 : 
                   buffer.append("Permit Loop dwn Normal Mode");
                 break;   
                case 11 : 
                   buffer.append("(SP 3) test mode");
                 break;   
                case 12 : 
                   buffer.append("Hipot Bus");
                 break;   
                case 13 : 
                   buffer.append("Hipot Bus & PS");
                 break;   
                case 14 : 
                   buffer.append("Dump in Circuit");
                 break;   
                case 15 : 
                   buffer.append("PS in Circuit");
                 break;
                case 16 : 
                   buffer.append("Rectify SCR on");
                 break;   
                case 17 : 
                   buffer.append("Bypass SCR off");
                 break;   
                case 18 : 
                   buffer.append("Shunt SCR off");
                 break;   
                default : 
            }
            // Set on every call, label columns included, so the shared renderer's tooltip always
            // belongs to the cell being painted.
            setToolTipText(buffer.toString());
            // The superclass applies selection colours and then calls setValue, so the black
            // background chosen there replaces the usual selection highlight.
            return super.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,column);
        }
    
        // Only String values change text or colour here; other values leave the label as the
        // superclass set it before calling this method.
        public void setValue(Object obj){
            setBackground(Color.black);
            // Markers win over the row rule: "*" is green and "P" red, otherwise row 1 is yellow,
            // rows 0 and 2 to 5 red, 6 to 13 green, 14 and 15 light blue (RGB 100,100,255) and 16
            // on magenta. For example "1" at row 7, column 3 is green, while "P" in the same cell
            // is red.
            if (obj instanceof String && column > 1){
                setText(obj.toString());
                if (obj.toString().equals("*"))
                    setForeground(Color.green);
                else if (obj.toString().equals("P"))
                    setForeground(Color.red);
                else if (row==1)
                    setForeground(Color.yellow);
                
                else if (row <6)
                    setForeground(Color.red);
                else if(row<14)
                    setForeground(Color.green);
                else if (row < 16)
                    setForeground(new Color(100,100,255));
                else
                    setForeground(Color.magenta);
            }
            // Label columns ignore the marker and row rules and are always cyan.
            if (obj instanceof String && column<=1){
                setText(obj.toString());
                setForeground(Color.cyan);
            }
        }    
    };
    
    /**
     * Colours every String in a data column red except "*", which is green; the separate "P" test
     * yields the same red as the fallback.
     */
    static public DefaultTableCellRenderer redRenderer = new DefaultTableCellRenderer() {
    
    
        private static final long serialVersionUID = 1L;
        private int row, column;
         
        public boolean isCellEditable(int row, int col){
             return false;
        }
           
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            this.row=row;
            this.column=column;
            return super.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,column);
        }
    
        
        // Foreground is reset to cyan first, so label columns need no branch of their own; text is
        // set only for String values.
        public void setValue(Object obj){
            setBackground(Color.black);
            setForeground(Color.cyan);
            if (obj instanceof String){
                if (column>1){
                    if (obj.toString().equals("*"))
                        setForeground(Color.green);
                    else if (obj.toString().equals("P"))
                        setForeground(Color.red);
                    else
                        setForeground(Color.red);
                }    
                setText(obj.toString());
            }
        }    
     };
     
     /**
      * Data-column values other than "*" and "P" are drawn yellow, whatever their row.
      */
     static public DefaultTableCellRenderer yellowRenderer = new DefaultTableCellRenderer() {
     
     
        private static final long serialVersionUID = 1L;
         private int row, column;
             
          
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            this.row=row;
            this.column=column;
            return super.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,column);
        }
     
        
        // Unlike most renderers here, this one calls toString without a String check, so values of
        // any type are shown by their toString text and coloured by it.
        public void setValue(Object obj){
            setBackground(Color.black);
            if (obj instanceof String)
                setForeground(Color.cyan);
            if (column>1){
                if (obj.toString().equals("*"))
                    setForeground(Color.green);
                else if (obj.toString().equals("P"))
                    setForeground(Color.red);
                else
                    setForeground(Color.yellow);
            }    
            setText(obj.toString());
        }
     };
     
     /**
      * Same scheme as redRenderer, except that the fallback colour for data columns is light blue
      * (100,100,255).
      */
     static public DefaultTableCellRenderer blueRenderer = new DefaultTableCellRenderer() {
     
     
        private static final long serialVersionUID = 1L;
         private int  row, column;
         
         public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            this.row=row;
            this.column=column;
            return super.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,column);
         }
          
        
        public void setValue(Object obj){
            setBackground(Color.black);
            setForeground(Color.cyan);
            if (obj instanceof String){
                if (column>1){
                    if (obj.toString().equals("*"))
                        setForeground(Color.green);
                    else if (obj.toString().equals("P"))
                        setForeground(Color.red);
                    else
                        setForeground(new Color(100,100,255));
                }    
                setText(obj.toString());
            }
        }
     };
      
     /**
      * Rows 0 to 21 fall back to red and rows 22 on to light blue; for example "1" at row 21 is
      * red and at row 22 light blue.
      */
     static public DefaultTableCellRenderer permitRenderer = new DefaultTableCellRenderer() {
     
        private static final long serialVersionUID = 1L;
         private int row,column;
      
        public Component getTableCellRendererComponent(JTable table,Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            this.row=row;
            this.column=column;
            return super.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,column);
        }
        
        
        public void setValue(Object obj){
            setBackground(Color.black);
            setForeground(Color.cyan);
            if (obj instanceof String){
                if (column>1){
                    if (obj.toString().equals("*"))
                        setForeground(Color.green);
                    else if (obj.toString().equals("P"))
                        setForeground(Color.red);
                    else if (row<22)
                        setForeground(Color.red);
                    else
                        setForeground(new Color(100,100,255));
                }
                setText(obj.toString());
            }
        }
     };
     
     /**
      * Fallback colour by row: 1 and 5 light blue, 2 green, 6 magenta, and every other row,
      * including 0, red.
      */
     static public DefaultTableCellRenderer vcbRenderer = new DefaultTableCellRenderer() {
     
     
        private static final long serialVersionUID = 1L;
         private int row,column;
        
         public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            this.row=row;
            this.column=column;
            return super.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,column);
        }
         
        public void setValue(Object obj){
            setBackground(Color.black);
            setForeground(Color.cyan);
            if (obj instanceof String){
                if (column>1){
                    if (obj.toString().equals("*"))
                        setForeground(Color.green);
                    else if (obj.toString().equals("P"))
                        setForeground(Color.red);
                    else if (row==1 || row==5)
                        setForeground(new Color(100,100,255));
                    else if (row==2)
                        setForeground(Color.green);
                    else if (row==6)
                        setForeground(Color.magenta);
                    else
                        setForeground(Color.red);
                }
                setText(obj.toString());
            }
        }
     };
     
     /**
      * Row 3 falls back to magenta and all other rows to red.
      */
     static public DefaultTableCellRenderer dumpsRenderer = new DefaultTableCellRenderer() {
     
        private static final long serialVersionUID = 1L;
         private int  row, column;
          
         
         public Component getTableCellRendererComponent(JTable table, Object value,boolean isSelected, boolean hasFocus, int row, int column) {
            this.row=row;
            this.column=column;
            return super.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,column);
        }
        
         public String getValue(int row,int column){
             if (super.getComponentAt(row,column)!=null)
                 return super.getComponentAt(row,column).toString();
             else
                 return "";
         }
         
          public boolean isCellEditable(int row, int col){
              return false;
         }
        // Text is set from toString for every value, String or not, while the colour rules apply
        // only to Strings in data columns.
        public void setValue(Object obj){
            setBackground(Color.black);
            setForeground(Color.cyan);
            if(obj instanceof String && column>1){
                if (obj.toString().equals("*"))
                    setForeground(Color.green);
                else if (obj.toString().equals("P"))
                    setForeground(Color.red);
                else if (row==3)
                    setForeground(Color.magenta);
                else
                    setForeground(Color.red);
            }   
            setText(obj.toString());       
        }
     };
     
     /**
      * Row 1 and rows 6 on fall back to red, and rows 0 and 2 to 5 to yellow, since row 0 fails
      * the row==1 test and then passes row<=5.
      */
     static public DefaultTableCellRenderer qbsRenderer = new DefaultTableCellRenderer() {
     
     
        private static final long serialVersionUID = 1L;
         private int  row,column;
          
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            this.row=row;
            this.column=column;
            return super.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,column);
        }
         
        public void setValue(Object obj){
            setBackground(Color.black);
            setForeground(Color.cyan);
            if (obj instanceof String){
                if (column>1){
                    if (obj.toString().equals("*"))
                        setForeground(Color.green);
                    else if (obj.toString().equals("P"))
                        setForeground(Color.red);
                    else if (row==1)
                        setForeground(Color.red);
                    else if (row<=5)
                        setForeground(Color.yellow);
                    else
                        setForeground(Color.red);
                }
                setText(obj.toString());
            }
        }
     };
     
     /**
      * Fallback colours by row: 0, 3, 14 and 15 yellow; 1 green; 4, 5 and 13 white; 27 light blue;
      * any other row red.
      */
     static public DefaultTableCellRenderer quadRenderer = new DefaultTableCellRenderer() {
     
        private static final long serialVersionUID = 1L;
         private int row, column;
         
        public boolean isCellEditable(int row, int column){
            return false;
        }
         
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            this.row=row;
            this.column=column;
            return super.getTableCellRendererComponent(table,value,isSelected,hasFocus,row, column);
        }
         
        public void setValue(Object obj){
            setBackground(Color.black);
            setForeground(Color.cyan);
            if (obj instanceof String){
                if (column>1){
                    if (obj.toString().equals("*"))
                        setForeground(Color.green);
                    else if (obj.toString().equals("P"))
                        setForeground(Color.red);
                    else if (row==0 || row==3 || row==14 || row==15)
                        setForeground(Color.yellow);
                    else if (row==1)
                        setForeground(Color.green);
                    else if (row==4 || row==5 || row==13)
                        setForeground(Color.white);
                    else if (row==27)
                        setForeground(new Color(100,100,255));
                    else
                        setForeground(Color.red);
                }
                setText(obj.toString());
            }
        }
     };
    
        
     /**
      * Renderer whose tooltip combines a column code for columns 2 to 13 with a status description
      * for rows 0 to 26, shown only on data columns.
      */
     static public DefaultTableCellRenderer trimRenderer = new DefaultTableCellRenderer() {
     
        private static final long serialVersionUID = 1L;
         private int  row, column;
          private StringBuffer buf;
        
        public boolean isCellEditable(int row, int column){
            return false;
        }
          
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            this.row=row;
            this.column=column;
            buf=new StringBuffer("");
            
            // Columns come in threes sharing one prefix, each ending in Q7, Q0 or Q9: columns 2 to
            // 4 use A4, 5 to 7 B1, 8 to 10 C4 and 11 to 13 D1.
            switch(column){
                case 2: buf.append("A4 Q7");
                    break;
                case 3: buf.append("A4 Q0");
                    break;
                case 4: buf.append("A4 Q9");
                    break;
                case 5: buf.append("B1 Q7");
                    break;
                case 6: buf.append("B1 Q0");
                    break;
                case 7: buf.append("B1 Q9");
                    break;
                case 8: buf.append("C4 Q7");
                    break;
                case 9: buf.append("C4 Q0");
                    break;
                case 10: buf.append("C4 Q9");
                    break;
                case 11: buf.append("D1 Q7");
                    break;
                case 12: buf.append("D1 Q0");
                    break;
                case 13: buf.append("D1 Q9");
                    break;
                default : break;
            }
            // Each row text starts with a space to separate it from the column code, so at column
            // 5, row 8 the tooltip is "B1 Q7 over current".
            switch(row){
                case 0: buf.append(" On");
                    break;
                case 1: buf.append(" off");
                    break;
                case 2: buf.append(" ready");
                    break;
                case 3: buf.append(" safety system");
                    break;
                case 4: buf.append(" over voltage");
                    break;
                case 5: buf.append(" Contactor Interlock");
                    break;
                case 6: buf.append(" PS doors");
                    break;
                case 7: buf.append(" grnd fault");
                    break;
                case 8: buf.append(" over current");
                    break;
                case 9: buf.append(" scr overtemp");
                    break;
                case 10: buf.append(" xfmr overtemp");
                    break;
                case 11: buf.append(" input power fault");
                    break;
                case 12: buf.append(" reversing switch temp");
                    break;
                case 13: buf.append(" reversing switch fault");
                    break;
                case 14: buf.append(" forward");
                    break;
                case 15: buf.append(" reverse");
                    break;
                case 16: buf.append(" magnet quench");
                    break;
                case 17: buf.append(" anti-quench");
                    break;
                case 18: buf.append(" control fault");
                    break;
                case 19: buf.append(" lead 1 lower limit");
                    break;
                case 20: buf.append(" lead 1 upper limit");
                    break;
                case 21: buf.append(" lead 0 lower limit");
                    break;
                case 22: buf.append(" lead 0 upper limit");
                    break;
                case 23: buf.append(" Control supply status");
                    break;
                case 24: buf.append(" frig status");
                    break;
                case 25: buf.append(" beam abort");
                    break;
                case 26: buf.append(" phase lock loop");
                    break;
                default : break;
           }
           // Label columns are given an empty tooltip text rather than the row description the
           // buffer may hold for them.
           if (column>1)
              setToolTipText(new String(buf));
           if (column<=1)
              setToolTipText(""); 
           return super.getTableCellRendererComponent(table,value,isSelected,hasFocus,row, column);
         }
        // Row 0 (On) and row 14 (forward) fall back to green, row 15 (reverse) to yellow, and the
        // rest to red. Text comes from toString without a String check, so values of any type are
        // shown.
        public void setValue(Object obj){
            setBackground(Color.black);
            setForeground(Color.cyan);
           
            if (column>1){
                if (obj.toString().equals("*"))
                    setForeground(Color.green);
                else if (obj.toString().equals("P"))
                    setForeground(Color.red);
                else if (row == 0 || row == 14)
                        setForeground(Color.green);
                else if (row == 15)
                        setForeground(Color.yellow);
                else
                    setForeground(Color.red);
            }
            
            setText(obj.toString());
        }
     };

    
    
}
