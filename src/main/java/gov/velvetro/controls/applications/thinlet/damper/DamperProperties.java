/*
 * Shows a table of integer properties in a frame and, when the DAQ user class can be loaded, lets
 * the user pick a row and send it a new value through Setter. The constructor loads the layout,
 * opens the frame and fills the table through fillNewProps, which can be called again later to
 * replace the contents. setVar opens a value dialog prefilled from the selected row. setTheValue,
 * run from that dialog, parses the value, sends it and marks the changed cell red. Any failure to
 * send turns settings off for the rest of the window's life.
 */
package gov.velvetro.controls.applications.thinlet.damper;

import gov.velvetro.controls.applications.thinlet.CommonThinlet;

import java.awt.Color;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import thinlet.FrameLauncher;

public class DamperProperties extends CommonThinlet{
   private static final long serialVersionUID = 1L;
   /**
    * Sorted copy of the displayed entries, each keyed as "I:" + prefix + upper-case trimmed name
    * with a decimal string value; the TreeMap keeps the table rows in key order.
    */
   private Map props;
   private FrameLauncher fl;
   
   /**
    * False when the DAQ user class can't be loaded or a setting has failed; setVar then returns
    * without doing anything.
    */
   private boolean settingsIsPossible;
   
   static void pln(Object o){System.out.println(o);}

   public void hideMe(){
     fl.setVisible(false);
   }
  
   public DamperProperties(int version, String prefix, Map props){
      try {
         add(parse("propFrame.xml"));
      } catch(Exception exc){
         pln("problem loading xml description");
         throw new RuntimeException(exc);
      }
      fl = new FrameLauncher("Damper Properties",this,250,300);
      fl.setVisible(true);
      
      this.props = new TreeMap();
      fillNewProps(version, prefix, props);
      
      try {
         // Loading the DAQ user class by name tests whether settings can work in this runtime; if
         // it is missing, the popup menu is removed so no setting can be requested.
         Class.forName("gov.velvetro.controls.daq.acquire.DaqUser");
         settingsIsPossible = true;
      } catch(Throwable th){
         settingsIsPossible = false;
         remove(find("popup"));
      }
   }
   
   public void fillNewProps(int version, String prefix, Map m){
      props.clear();
      
      for(Iterator iter = m.entrySet().iterator(); iter.hasNext(); ){
         Map.Entry me = (Map.Entry)iter.next();
         // Version 1 keys are translated through Damp.addrNameHash; a key with no entry there
         // gives null and is dropped.
         String newKey = 
            version == 1 ?
            Damp.addrNameHash.get(me.getKey()):   
            (String)me.getKey();
         
         if ( newKey == null)
            continue;
         int[] arr = (int[])me.getValue();
 // Only single-element arrays are shown: a value {42} becomes "42", while {1,2} is skipped.
 if ( arr.length > 1)
    continue;
         
         props.put("I:" + prefix + newKey.toUpperCase().trim(), Integer.toString(arr[0]));
      }
      
      Object table = find("propTable");
      // Old rows are removed before refilling, so repeated calls replace the table instead of
      // adding to it.
      removeAll(table);
      
      for(Iterator iter = props.entrySet().iterator(); iter.hasNext()
      ;){
         Map.Entry me = (Map.Entry)iter.next();
         Object row = create("row");
         Object cell = create("cell");
         setString(cell,"text",me.getKey ().toString());
         add(row,cell);
         cell = create("cell");
         setString(cell,"text",me.getValue ().toString());
         add(row,cell);
         add(table,row);
      }
      repaint();
      fl.setVisible(true);
      fl.requestFocus();
   }
   
   public boolean destroy(){
     return false;
   }
   
   private Object valueDialog = null;
   
   private Setter setter = null;
   
   public void setVar(){
      if ( !settingsIsPossible )
         return;
      // The dialog is parsed only once and kept, then added again for each use.
      if ( valueDialog == null )
         try {
            valueDialog = parse("valueDialog.xml");
         } catch(Exception exc){
            messageBox("Cannot load valueDialog");
            return;
         }
      Object row = getSelectedItem(find("propTable"));
      if ( row == null){
         messageBox("Please select a row in the table to make settings");
         return;
      }
      setString(find(valueDialog, "name"), "text", 
         getString(getItem(row,0),"text"));
      setString(find(valueDialog, "value"), "text", 
      getString(getItem(row,1),"text"));
      
      add(valueDialog);
   }
   
   private static Color red = new Color(128,0,0);
   
   public void setTheValue(){
      remove(valueDialog);
      String devName = getString(find(valueDialog, "name"), "text");
      
      int value = 0;
      try {
         value = Integer.parseInt(getString(find(valueDialog, "value"), "text").trim());
      } catch(Exception exc){
         messageBox("Value \n'" + getString(find(valueDialog, "value"), "text").trim() + "'\n" +
         "Cannot be parsed as integer!");
         return;
      }
      
      try {
         if ( setter == null )
            setter = new Setter();
         setter.setVar(devName, value);
         // The cell is updated and coloured only after setVar returns without throwing.
         setString(
            getItem(getSelectedItem(find("propTable")), 1),
            "text", Integer.toString(value));
         setColor(
         getItem(getSelectedItem(find("propTable")), 1),
         "foreground", red);
      } catch(Throwable th){
         th.printStackTrace();
         settingsIsPossible = false;
         remove(find("popup"));
         messageBox("Settings fails!\nSettings are prohibited now!\n");
      }
   }
}
