/*
 * Shows a table of dump data for a list of devices inside a dialog, one block of rows per device.
 * The array constructor sizes the grid from initData and builds tableIndex, which maps each
 * trimmed device name to a Vector of [start row, row after the block, data-arrived flag, error
 * flag]. Data then arrives through RawDataUpdate, which sends alarm properties to updateAlarmData
 * and the rest to updateReadSetStatus, or through updateStatusScaled. Each of these writes strings
 * into tableData and calls resetModel to redraw. showDialog opens the dialog and runs a timer that
 * flags devices which have not reported, and the cell renderer paints flagged blocks red.
 */
package gov.velvetro.controls.applications.D80;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.items.RawDataDispositionInterface;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.scaling.AnalogAlarmScaling;
import gov.velvetro.controls.daq.scaling.BasicStatusScaling;
import gov.velvetro.controls.daq.scaling.ReadSetScaling;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import javax.accessibility.Accessible;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

/**
 * <p>class DumpDialog </p>
 * <b>Description</b>
 * <p> provide a JPanel to display dump data</p> 
 * 
 */

public class DumpDialog extends JComponent implements Accessible, RawDataDispositionInterface, Serializable 
{
  private static final long serialVersionUID = 1L;

/**
 * The no-argument constructor leaves tableData, tableIndex, table and timer unset, so only the
 * array constructor gives a dialog that can be shown.
 */
public DumpDialog ()
  {}
  
  /** set up table to display dump data*/
  public DumpDialog (Object[][] initData, int pi, String[] parameter)
  {
    // Each initData row holds strings: column 0 the device name, 1 the total length in bytes, 2 a
    // byte offset used only by alarm parsing, and 3 the length of one data item.
    this.initData = initData;
    this.pi = pi;
    // parameter[2] selects the display format (ASCII, Scaled Data, Acnet Error, Date, Date
    // (clinks), otherwise hex). parameter[4] equal to "false" makes read/set data go through
    // bigToLittleEndian.
    this.parameter = parameter;
    // totalRow must be known before initTableData, because tableData is allocated with exactly
    // that many rows.
    totalRow = calculateRow();
    
    initTableData();
    
    inputPane = new JPanel(new GridBagLayout ());
    opt.setOptionType(JOptionPane.YES_NO_OPTION);
    // The single "Close" option replaces the yes/no buttons; closing the dialog ends the blocking
    // call in showDialog.
    opt.setOptions(new String[] {"Close"} );
    opt.setMessage(null);
    
    table = new JTable();
    table.setRowSelectionAllowed(false);
    table.setBackground(DeviceToolManager.JCOMPONENT_BACKGROUND);
    table.setPreferredScrollableViewportSize (new Dimension (600, 400));
    try {
      // DumpModel reports String columns, and JTable falls back to the Object renderer for them,
      // so every cell goes through DumpDialogCellRenderer.
      table.setDefaultRenderer(Class.forName("java.lang.Object"), theCellRenderer);
    }catch (Exception e){e.printStackTrace();}
    scrollPane = new JScrollPane(table);
    scrollPane.setPreferredSize(new Dimension(600, 400));
    table.setRowHeight(20);
    
    table.setShowVerticalLines(false);
    init();
  }
  
  /** calculate the row number of the matrix for dump data display */
  private int calculateRow ()
  {
    int t = 0;
    int total = 0;
    double len = 0;
    double atom = 0;
    boolean isAlarm = false;
    
    // alarm properties
    if (pi == 1 || pi == 5)
        isAlarm = true;
     
    // Rows per device are the ceiling of length over bytes per row. Read/set rows hold DIVIDEN_1
    // items, e.g. 64 bytes of 4-byte items gives 64/16 = 4 rows. An alarm row holds one 20-byte
    // block, e.g. 60 bytes gives 3 rows.
    for (int i = 0; i < initData.length; i++)
    {   
        len = (double) (Integer.parseInt((String) initData[i][1])); // total length
        atom = (double) (Integer.parseInt((String) initData[i][3]));  // length for each data  
        if (!isAlarm)
        {
            t = DeviceToolManager.roundToCeilInt(len/(DIVIDEN_1 * atom));
            total = total + t;
        }else
        {
            t = DeviceToolManager.roundToCeilInt(len/20.0);
            total = total + t;
        }
        
        if(classBugs)System.out.println("total = " + total +" len = "+len + " atom = " +atom); 
    }
    
    return total;
  }
  
  /** create a TreeMap and store indexed device name for parsing dump data */
  private void initTableData()
  {
      int key = 0;
      Vector v;
      boolean isAlarm = false;
      // Raw alarm display spreads each 20-byte block over 8 fields, so the grid widens to 9
      // columns. Property 1 with Scaled Data keeps 5 columns, since it fills only three.
      if ((pi == 1 && !parameter[2].equalsIgnoreCase("Scaled Data"))
              || pi == 5)
        {
            isAlarm = true;
            dividen = 8;
        }

        tableIndex = new TreeMap<String, Vector<Object>>();
        // Every cell starts as "" so unfilled cells render blank instead of null.
        tableData = new Object[totalRow][dividen + 1];
        for (int i = 0; i < totalRow; i++)
        {
            for (int j = 0; j < dividen + 1; j++)
                tableData[i][j] = "";
        }
        int para_len = 0;
        int para_offset = 0;

        key = 0;
        for (int i = 0; i < initData.length; i++)
        {
            // Only the first row of a device's block carries its name; updateReadSetStatus and
            // updateAlarmData label the following rows.
            tableData[key][0] = initData[i][0];
            v = new Vector<Object>();
            v.add(new Integer(key));
            if(classBugs) System.out.println("tableindex value = " + (String) initData[i][0] + " key = " + key);
            
            para_len = Integer.parseInt((String) initData[i][1]); // total length
            para_offset = Integer.parseInt((String) initData[i][3]);  // length for each data  
            // This row step must match calculateRow, or the blocks would overrun the totalRow rows
            // allocated. Property 1 always steps by 20 bytes per row here, whatever the format.
            if (!isAlarm && pi != 1)
                key += DeviceToolManager.roundToCeilInt((double) para_len
                        / (double) (dividen * para_offset));
            else
                key += DeviceToolManager.roundToCeilInt((double) para_len
                        / 20.0);
            
            // The stored value is key after the increment, which is the start row of the next
            // device.
            v.add(new Integer(key)); // end row
            v.add(new Boolean(false)); // set once data for the device arrived
            v.add(new Boolean(false)); // set on error, shows the rows in red
            
            if(classBugs) System.out.println("put table key =" + (String) initData[i][0] + " v = " + v);
            // Keys are stored trimmed, so every lookup must pass the name in the same form.
            tableIndex.put(((String) initData[i][0]).trim(), v);
        }
  }
  
  /** format table */
  public void init()
  { 
      // The scroll pane spans 20 grid rows and takes all spare space in both directions.
      inputPane.add(scrollPane, new GridBagConstraints (0, 0, 1, 20, 1.0, 1.0
                                                  , GridBagConstraints.CENTER
                                                  , GridBagConstraints.BOTH   
                                                  , new Insets (0, 0, 0, 0), 0, 0));      
      
      // Index 1 places the table panel among the option pane's own children.
      opt.add(inputPane, 1);
      
      // Fires after 10 ONE_SECOND units while the dialog is open. Each device whose arrived flag
      // is still false gets DPM_PENDING in its first data cell and its error flag set. The timer
      // stops itself after the first such device; if every device has reported, it keeps firing.
      timer = new Timer(10*DeviceToolManager.ONE_SECOND, new ActionListener (){
          public void actionPerformed(ActionEvent e){
              Object dn = null;
              int key = 0;
              String str = "";
              Vector v;
              boolean isGot;
              for(Iterator it = tableIndex.keySet().iterator(); it.hasNext();){
                  dn = (String)it.next();
                  v = tableIndex.get(dn);
                  
                  isGot = ((Boolean)v.elementAt(2)).booleanValue();
                  if (classBugs) System.out.println("------ dn = " + dn + " is " + isGot);
                  if (!isGot)
              {    
                      key = ((Integer)v.elementAt(0)).intValue();
                      tableData[key][1] = "DPM_PENDING";
                      
                      // Replacing element 3 in place sets the error flag that the renderer reads
                      // to turn the block red.
                      v.removeElementAt(3);
                      v.add(3, new Boolean(true));
                      
                      resetModel();
                      d80.msgTextArea.setText("Dump Device: " + dn + " error: DPM_PENDING...");
                      timer.stop();
              } 
              }
          }
      });
  }
  
  /** reset table with specified row titled devicename*/
   void resetTable(Object[][] content, String dn) 
  { 
      // Writes a block of rows starting at the device's first row. content must not have more rows
      // than remain in tableData.
      int key = ((Integer)tableIndex.get(dn).elementAt(0)).intValue();
      
      for(int i=0; i<content.length; i++){
          // Starting at column 1 keeps the device name and row labels in column 0.
          for(int j=1; j<content[i].length; j++)
              tableData[key+i][j] = content[i][j];    
      }
      
      table.setModel(model);  
      table.repaint();
  }
   
   void resetModel ()
   {
       // Setting the same model again makes JTable re-read row and column counts, and repaint
       // redraws the cells from tableData.
       table.setModel(model);
       table.repaint();
   }
  
  /** show dialog to display dump data */
  public void showDialog( Component parent )
  {  
      // parent must be a D80MainWindow. d80 is assigned only here, yet processError and the timer
      // use it, so errors that arrive before the first call have no window to report to.
      d80 = (D80MainWindow) parent;
    // Clears the value left by a previous close so the reused option pane starts fresh.
    opt.setValue(JOptionPane. UNINITIALIZED_VALUE );
    // The dialog is created on the first call and reused afterwards.
    if (dlg == null)
      dlg = opt.createDialog(parent, dlgTitle);
    dlg.setResizable(true);
    dlg.toFront ();
    
    resetModel();
    
    timer.start();
    
    // The dialog from createDialog is modal, so show blocks until it closes. Only then are the
    // timer stopped and stopDump called.
    dlg.show();
    timer.stop();
    if (d80.windowManager != null)  d80.windowManager.stopDump(); 
    
  }
  
  /** customized table cell renderer */
  class DumpDialogCellRenderer extends DefaultTableCellRenderer 
  {
    private static final long serialVersionUID = 1L;

    public Component getTableCellRendererComponent (JTable table
                                                   , Object value
                                                   , boolean isSelected
                                                   , boolean hasFocus
                                                   , int row
                                                   , int column )
    {
      Component cell = super.getTableCellRendererComponent( table, value
                                                          , isSelected
                                                          , hasFocus
                                                          , row, column);
      Vector v;
      int c1;
      int c2;
      // Column 0 (names and "#n" labels) is white and data columns are dark green. A data cell
      // turns red when any device with its error flag set has a range from element 0 to element 1,
      // inclusive, that covers the row.
      if(column == 0)
          cell.setForeground(Color.white); 
      else {
          cell.setForeground(Color.green.darker());
          
          for(Iterator it = tableIndex.values().iterator(); it.hasNext();)
          {
              v = (Vector)it.next();
              c1 = ((Integer)v.elementAt(0)).intValue();
              c2 = ((Integer)v.elementAt(1)).intValue();
              if(((Boolean)v.elementAt(3)).booleanValue() && row>= c1 && row<= c2){
                  cell.setForeground(Color.red);
              }
          } 
      }   
      cell.setFont(DeviceToolManager.BOLDFONT);
      return cell;
    }

  }
  
  /** table model for showing dump data*/
  class DumpModel extends AbstractTableModel
  {
    private static final long serialVersionUID = 1L;
      
    public DumpModel(){ }
    
    public boolean isCellEditable( int r, int c )
    { return false; }
  
    public String getColumnName(int c)
    { return (c == 0) ? "Device" : String.valueOf(c); }
  
    public Class<?> getColumnClass( int c )
    { 
        try{
            return Class.forName("java.lang.String");
        }catch(Exception e){
            e.printStackTrace();
            return null;
        }
    }
    
    public int getColumnCount()
    { return dividen + 1; }
    
    public int getRowCount()
    { return totalRow; }
    
    public Object getValueAt( int r, int c )
    { return tableData[r][c]; }
  }
  
  
  /**
   * RawDataDisposition data to display dump data
   */
public void RawDataUpdate( WhatDaq whatDaq, int requestedRefID, int rc, int dramaOffset, byte[] dramaData, Date timeStamp,
        CollectionContext ctx, boolean additionalReplys )
{ 
    if (classBugs) System.out.println("    from DumpDisposition: device name = " + whatDaq.getDeviceName());
    if (classBugs) System.out.println("    from DumpDisposition: id = " + requestedRefID + " offset = " +dramaOffset);
    if (classBugs) System.out.println("    from DumpDisposition: error = " + rc);
    
    String devname = whatDaq.getDeviceName();
    // The device is marked as arrived before rc is checked, so a device that reports an error is
    // not also flagged as pending by the timer.
    updateTableTree(devname);
    if (rc != 0){
        processError(devname, rc);
        return;
    }
    
    // This branch follows the property of the incoming WhatDaq, while the grid layout was chosen
    // from pi.
    if(whatDaq.getPropertyIndex() == 1 || whatDaq.getPropertyIndex()== 5)
        updateAlarmData(whatDaq, requestedRefID, rc, dramaOffset, dramaData, timeStamp, ctx, additionalReplys);
    else         
    updateReadSetStatus(whatDaq, requestedRefID, rc, dramaOffset, dramaData, timeStamp, ctx, additionalReplys);
}
  
  private void processError(String devname, int error_code){
      // After element 3 is removed, the Vector has three elements, so appending puts the new true
      // flag back at index 3.
      Vector v = tableIndex.get(devname);
      v.removeElementAt(3);
      v.add(new Boolean(true));

      int key = ((Integer)v.elementAt(0)).intValue();
      tableData[key][1] = AcnetError.getText(error_code);
      
      // The new message is put before the existing text, so the latest error appears first; the
      // code is shown in uppercase hex.
      d80.msgTextArea.setText("Dump " + devname + " error: 0x"
      + Integer.toHexString(error_code).toUpperCase()
      + " error text: "
      +AcnetError.getText(error_code)
      +"\n"
      + d80.msgTextArea.getText());

      resetModel();
      
  }
  
  private void updateTableTree(String devname){
      Vector v = tableIndex.get(devname.trim());
      v.removeElementAt(2);
      v.add(2, new Boolean(true));
  }
  
  public void updateStatusScaled ( WhatDaq whatDaq, int status, int rc, Date timeStamp, CollectionContext ctx, Object user)
  {
      String devname = whatDaq.getDeviceName();
      updateTableTree(devname);
      
      if (rc != 0){
          processError(devname, rc);
          return;
      }
      
      // The already-scaled status text arrives in user and is written into the device's first data
      // cell.
      Vector v = tableIndex.get(devname);
      int key = ((Integer)v.elementAt(0)).intValue();
      tableData[key][1] = user.toString().trim();
      resetModel();
  }
  
  /**
   * processes dump data for read set device
   */
  void updateReadSetStatus (WhatDaq whatDaq, int requestedRefID, int rc
          , int dramaOffset, byte[] dramaData, Date aTimeStamp, CollectionContext ctx
          , boolean additionalReplys)
  {
    int i;
    String devname = whatDaq.getDeviceName();
    
    String value = "";
    // Item width comes from the device's default length. If that is 0, the width is taken from
    // column 3 of the matching initData row, found by a case-insensitive name match.
    int unit = whatDaq.getDefaultLength();
    byte[] rawData = new byte[whatDaq.getLength()];
    System.arraycopy(dramaData, dramaOffset, rawData, 0, whatDaq.getLength());
    
    /** get atomic data length */
    if(unit == 0){
    for (i = 0; i < initData.length; i++)
        if (((String) initData[i][0]).equalsIgnoreCase(devname)){
            unit = Integer.parseInt((String)initData[i][3]);
            break;
        }
    }

    // word (32 bit)
    String zero = "00000000";
    // The padding width is two hex digits per byte: 2 for bytes, 4 for half-words, and 8
    // otherwise.
    switch(unit){
    case 1: zero = "00";  // byte (8 bit)
    break;
    case 2: zero = "0000";  // half-word (16 bit)
    break;
    }

    if (parameter[4].equalsIgnoreCase("false"))
        rawData = DeviceToolManager.bigToLittleEndian(rawData);
    
    // Four-byte items are also passed through changeRawOrder before formatting.
    if (unit == 4) {
        rawData = DeviceToolManager.changeRawOrder(rawData);
    }
    
    String hexString = "";
    String zeroStr = "00";
    // Bytes beyond a whole number of items are ignored; for example, 10 bytes with unit 4 gives 2
    // items.
    int kount = whatDaq.getLength()/unit;
    String uStr = "";
    if(classBugs) System.out.println("-----unit = " + whatDaq.getUnitsString("") + "  atomic = " + unit);
    
     int dtableIndex = 1;
     int dkey =((Integer)tableIndex.get(devname).elementAt(0)).intValue();
    
    int ikey = dkey;
    byte[] dataTmp = new byte[unit];
    for(i=0; i<kount; i++){
         for(int j=0; j<unit; j++){
            // Each byte is padded to two uppercase hex digits, e.g. 0x0A then 0xFF gives "0AFF"
            // for a two-byte item.
            uStr = zeroStr.substring(Integer.toHexString(0xFF&rawData[i*unit+j]).toUpperCase ().length());
            hexString += uStr + Integer.toHexString(0xFF&rawData[i*unit+j]).toUpperCase ();
        }
        String prefix = "";
        // Adds zeros in front until the string reaches the width chosen above.
        prefix = zero.substring(hexString.length());
        
        value = prefix + hexString;
        
        // ASCII decodes the item's raw bytes with the platform default charset, not the hex
        // string.
        if(parameter[2].equalsIgnoreCase("ASCII")){
            
            System.arraycopy(rawData, i*unit, dataTmp, 0, unit);
            
            try{
                value = new String(dataTmp);
            }catch(Exception e){e.printStackTrace();}
                
        }else if(parameter[2].equalsIgnoreCase("Scaled Data")){
            try{
                long lv = Long.parseLong(value, 16);
                // Scaled Data reads the hex as an unsigned number. Property 4 maps it to a status
                // string and properties 12 and 13 to a scaled value plus units. Other properties
                // keep the hex.
                if(pi == 4){
                    value = ((BasicStatusScaling) whatDaq.getScaling()).getStatusString((int)lv);
                    if(classBugs) System.out.println("status string = " + value);
                }else if(pi==12 || pi== 13)
                    value =  String.valueOf(((ReadSetScaling)whatDaq.getScaling()).pdudcu ( ( int ) lv )) + "  " + whatDaq.getUnitsString("") ;
                   
            }catch(Exception e){e.printStackTrace();}
        }else if(parameter[2].equalsIgnoreCase("Acnet Error")){
            try{
                value = AcnetError.getText(Integer.parseInt(value, 16));
            }catch(Exception e){e.printStackTrace();}
        }else if(parameter[2].equalsIgnoreCase("Date")||parameter[2].equalsIgnoreCase("Date (clinks)")){
            SimpleDateFormat dFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            long date = 0;
            java.util.GregorianCalendar gc = 
                    new java.util.GregorianCalendar();
            // Second 60 rolls over in the lenient calendar, so the base is midnight at the start
            // of 1970, or of 1972 for clinks, in the local time zone. The item value is then added
            // as seconds.
            if(parameter[2].equalsIgnoreCase("date"))
                gc.set(1969, 11, 31, 23, 59, 60);
            else gc.set(1971, 11, 31, 23, 59, 60);
            date = gc.getTime().getTime();
            
            date += (long)1000*Long.parseLong(value, 16);
            value = dFormat.format(new Date(date));
        }
        // Items fill columns 1 to DIVIDEN_1 of a row and then wrap. For example, 10 items fill
        // rows with 4, 4 and 2 items.
        tableData[ikey][dtableIndex] = value;
        // Continuation rows are labelled with the index of their first item, e.g. "#4" and "#8".
        if(ikey != dkey)
            tableData[ikey][0] = "#"+String.valueOf((ikey-dkey)*DIVIDEN_1);
        hexString = "";
        // After the fourth column, the next item goes to column 1 of the next row.
        if(dtableIndex % DIVIDEN_1 == 0){
            dtableIndex=1;
            ikey++;
        }
        else dtableIndex++;
    }
    
    resetModel();
  }//method
  
  /**
   * processes dump data for alarm device
   */
  void updateAlarmData(WhatDaq whatDaq, int requestedRefID, int rc
          , int dramaOffset, byte[] dramaData, Date aTimeStamp, CollectionContext ctx
          , boolean additionalReplys)
  {
      try{

          int i, k, d, items, dataOrder;
        int para_len = 0;
        int para_offset = 0;
        int offset = 0;
        
        String devname = whatDaq.getDeviceName();
        int key = ((Integer)tableIndex.get(devname).elementAt(0)).intValue();
        int ikey = key;  
        
        // get alarm parameter
        for (i = 0; i < initData.length; i++)
        {
            // If no name matches, offset stays 0 and the first initData row's lengths are used.
            if (((String) initData[i][0]).equalsIgnoreCase(devname))
            {
                offset = i;
                break;
            }
        }
        para_len = Integer.parseInt((String) initData[offset][1]);
        // Column 2, not column 3, gives the start offset; only its position within a 20-byte block
        // (para_offset % 20) is used below.
        para_offset = Integer.parseInt((String) initData[offset][2]);
        
        // k is the number of 20-byte alarm blocks, and so the number of rows; e.g. para_len 40
        // gives k = 2.
        k = DeviceToolManager.roundToCeilInt((double) para_len
                / 20.0);
        // The buffer keeps the read at its position inside its block. For example, para_offset 6
        // with k = 1 gives 26 bytes, and the data is copied from index 6.
        byte[] rawData = new byte[para_offset % 20 + 20 * k];
        int propertyIndex = whatDaq.getPropertyIndex();

        // Copies only this device's bytes at their place in the block; offsets below are relative to rawData.
        System.arraycopy(dramaData, dramaOffset, rawData, para_offset % 20, whatDaq.getLength());
        
        offset = 0;
        dataOrder = 0;
        
        String zeroStr = "0000000000";
        i = 0;
        
        String[] dataTmp = new String[8];
        
        if(classBugs) System.out.println("unit = " + whatDaq.getUnitsString("")+ " raw length = " + rawData.length +" para_len = " + para_len);
        // each alarm block takes 20 bytes and fills one table row
        while(i < k)
        {
            
            items = 0;
            dataTmp[0] = "";  // 16 bit
            dataTmp[1] = "";  // 32 bit
            dataTmp[2] = "";  // 32 bit
            dataTmp[3] = "";  // 8 bit
            dataTmp[4] = "";  // 8 bit
            dataTmp[5] = "";  // 8 bit
            dataTmp[6] = "";  // 8 bit
            dataTmp[7] = "";  // 48 bit
            
            // Rows after the first are labelled with their block number, e.g. "#1".
            if(ikey != key)  tableData[ikey][0] = "#"+i;
                        
            if(classBugs)   System.out.println(i + " rlen = " + dataOrder + " para_len = " + para_len + " para_offset = " + para_offset + " count = " + offset);
                        
            // A field is shown only if the read starts at or before its position. Shown fields are
            // packed from dataTmp[0], so if leading fields are skipped, later ones move left.
            if (dataOrder + 2 < para_len && para_offset % 20 == 0)
            {
                // Multi-byte fields are assembled low byte first, e.g. bytes 34 12 give 0x1234,
                // shown as "1234".
                int val = ((0xFF & rawData[offset + 1]) << 8)
                        | (0xFF & rawData[offset]);
                    
                // zeroStr.substring(6) gives four zeros, so this field is padded to 4 hex digits;
                // substring(2) pads to 8 and substring(8) to 2.
                dataTmp[items++] = zeroStr.substring(6).substring(Integer.toHexString(val).toUpperCase().length())+Integer.toHexString(val)
                        .toUpperCase ();
                        dataOrder += 2;
            }

            if (dataOrder + 4 <= para_len
                    && para_offset % 20 <= 2)
            {
                int val = ((0xFF & rawData[offset + 5]) << 24)
                        | ((0xFF & rawData[offset + 4]) << 16)
                        | ((0xFF & rawData[offset + 3]) << 8)
                        | (0xFF & rawData[offset + 2]);
                
                dataTmp[items++] = zeroStr.substring(2).substring(Integer.toHexString(val).toUpperCase().length()) + Integer.toHexString(val)
                        .toUpperCase ();
                        dataOrder += 4;
                    }            
            
            if (dataOrder + 4 <= para_len
                    && para_offset % 20 <= 6)
            {
                int val = ((0xFF & rawData[offset + 9]) << 24)
                        | ((0xFF & rawData[offset + 8]) << 16)
                        | ((0xFF & rawData[offset + 7]) << 8)
                        | (0xFF & rawData[offset + 6]);
                
                dataTmp[items++] = zeroStr.substring(2).substring(Integer.toHexString(val).toUpperCase().length()) + Integer.toHexString(val).toUpperCase ();
                        dataOrder += 4;
                    }
            
            if (dataOrder + 1 <= para_len
                    && para_offset % 20 <= 10)
            {
                dataTmp[items++] = zeroStr.substring(8).substring(Integer.toHexString(0xFF & rawData[offset + 10]).toUpperCase().length()) + Integer.toHexString(0xFF & rawData[offset + 10])
                        .toUpperCase ();
                ++dataOrder;
            }
            
            if (dataOrder + 1 <= para_len
                    && para_offset % 20 <= 11)
            {
                dataTmp[items++] = zeroStr.substring(8).substring(Integer.toHexString(0xFF & rawData[offset + 11]).toUpperCase().length()) + Integer.toHexString(0xFF & rawData[offset + 11])
                        .toUpperCase ();        
                ++dataOrder;
            }
            
            if (dataOrder + 1 <= para_len
                    && para_offset % 20 <= 12)
            {
                dataTmp[items++] = zeroStr.substring(8).substring(Integer.toHexString(0xFF & rawData[offset + 12]).toUpperCase().length()) + Integer.toHexString(0xFF & rawData[offset + 12])
                        .toUpperCase ();
                ++dataOrder;
            }
            
            if (dataOrder + 1 <= para_len
                    && para_offset % 20 <= 13)
            {
                dataTmp[items++] = zeroStr.substring(8).substring(Integer.toHexString(0xFF & rawData[offset + 13]).toUpperCase().length()) + Integer.toHexString(0xFF & rawData[offset + 13])
                        .toUpperCase ();
                ++dataOrder;
            }

            if (dataOrder + 6 <= para_len
                    && para_offset % 20 <= 14)
            {
                // The 4-byte part takes its two 16-bit halves in swapped order (bytes 15,14 then
                // 17,16). The 2-byte part from bytes 19,18 follows, giving 12 hex digits.
                int val = ((0xFF & rawData[offset + 15]) << 24)
                        | ((0xFF & rawData[offset + 14]) << 16)
                        | ((0xFF & rawData[offset + 17]) << 8)
                        | (0xFF & rawData[offset + 16]);
                int val2 = ((0xFF & rawData[offset + 19]) << 8)
                        | (0xFF & rawData[offset + 18]);
                // As the last field, it is stored without advancing items.
                dataTmp[items] = zeroStr.substring(2).substring(Integer.toHexString(val).toUpperCase().length()) + Integer.toHexString(val)
                        .toUpperCase () + zeroStr.substring(6).substring(Integer.toHexString(val2).toUpperCase().length()) + Integer.toHexString(val2)
                        .toUpperCase () ;
                dataOrder += 6;
            }
            
           if(parameter[2].equalsIgnoreCase("Scaled Data") && propertyIndex == 1 ){

               // Scaled alarm values are computed from the original dramaData at this block's
               // position, not from the realigned rawData. Minimum or nominal, maximum or
               // tolerance, and the units fill columns 1 to 3.
               tableData[ikey][1]= String.valueOf(((AnalogAlarmScaling)((AnalogAlarmScaling)whatDaq.getScaling()).scale(dramaData, offset + dramaOffset, 20)).getMinimumOrNominalScaled());
               tableData[ikey][2]= String.valueOf(((AnalogAlarmScaling)((AnalogAlarmScaling)whatDaq.getScaling()).scale(dramaData, offset + dramaOffset, 20)).getMaximumOrToleranceOrPercentScaled());
               tableData[ikey][3] = whatDaq.getUnitsString("No Unit String");
           } else
           for(d=0; d<dataTmp.length; d++){
               // Copies all 8 field strings into columns 1 to 8; blank strings clear the cells of
               // fields that were not shown.
               tableData[ikey][d+1] = dataTmp[d];
           }

            // Moves to the next 20-byte block and the next table row.
            offset += 20;
            ++i;
            ++ikey;
        }//while-loop
        
        // Any exception above is only printed, so rows written before it stay in the table.
        resetModel();
        
      }catch(Exception e){e.printStackTrace();}
  }
 
  String                   dlgTitle = "Device Data";
  protected JOptionPane          opt = new JOptionPane();
  protected JDialog              dlg;
  protected JPanel               inputPane;
  protected JScrollPane          scrollPane;
  protected Object[][]           initData;
  protected String[]             parameter;
  protected JTable               table;
  /**
   * A single model instance is reset onto the table on each update; its contents come straight
   * from tableData.
   */
  protected TableModel           model = new DumpModel();
  protected Object [][]          tableData;
  protected Object[][]           simpleTableData;
  protected int                  pi = 0;
  protected int                  totalRow = 0;
  /**
   * Number of items per row in read/set layouts; it also scales the "#n" row labels.
   */
  public static int              DIVIDEN_1 = 4;
  public static int              DIVIDEN_2 = 10;
          /**
           * Data columns per row: DIVIDEN_1, or 8 for raw alarm layouts.
           */
          int dividen = DIVIDEN_1;
  /**
   * Ordered by device name, so the timer checks devices alphabetically.
   */
  private TreeMap<String, Vector<Object>> tableIndex;
  private  D80MainWindow d80;
  private DumpDialogCellRenderer  theCellRenderer = new DumpDialogCellRenderer ();
  
  Timer timer;
  /**
   * When true, the parsing steps print trace lines to standard output.
   */
  static transient boolean classBugs = false;

}
