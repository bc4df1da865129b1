package gov.velvetro.controls.tools.PetriNetEmulator;

import gov.velvetro.controls.tools.FsmEmulator.CompareFsmDialog;
import gov.velvetro.controls.tools.FsmEmulator.ComputeThread;
import gov.velvetro.controls.tools.FsmEmulator.FsmDefinitions;
import gov.velvetro.controls.tools.FsmEmulator.FsmEmulator;
import gov.velvetro.controls.tools.FsmEmulator.FsmParseDialog;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextPane;
import javax.swing.text.DefaultEditorKit;

/**
 *  PnParseDialog is used 
     to provide a popup menu for components within a PetriNet. 
 *
 */ 

public class PnParseDialog extends FsmParseDialog { 

   /**
    *  default constructor
    *
    */
   public PnParseDialog() {
      super();
   }

   /**
    *  constructs a <code> PnParseDialog </code> from a set 
    *  of arguments. 
    *
    *  @param pn       --- PetriNetEmulator
    *  @param action   -- AbstractAction 
    *
    */
   public PnParseDialog( PetriNetEmulator pn, AbstractAction action) {
      super();
      this.pnEmulator = pn;
      this.action     = action;
      // The display text is built before setupPane is called.
      display = getDisplay(pn);
      this.isPetriNet = true;
      setupPane();

      // The nested dialog shares this pane, the action and the undo/redo state.
      parseDialog = new FsmParseDialog( true, pane, null, action);
      parseDialog.createActionTable(  pane  );
      parseDialog.setUnReDo(undo,undoAction,redoAction);
      parseDialog.add(    "    " );
      pane.addMouseListener(new MouseAdapter() {
          public void mouseClicked(MouseEvent e) {
            areaMouseClicked(e);
          }
      });
   }

   /**
    *  constructs a <code> PnParseDialog </code> from a set 
    *  of arguments. 
    *
    *  @param pn       --- PetriNetEmulator
    *  @param pane     --- JTextPane 
    *  @param action   ---  AbstractAction 
    *  @param state    ---  int
    *
    */
   public PnParseDialog( PetriNetEmulator pn, JTextPane pane,
    AbstractAction action, int state ) {
      super();
      pnEmulator = pn;
      // Uses the supplied pane instead of building one with setupPane.
      this.pane   = pane;
      this.action = action;
      display = getDisplay(pn);
      createActionTable(  pane  );

      parseDialog = new FsmParseDialog( true, pane, null, action);
      parseDialog.createActionTable(  pane  );

      pane.addMouseListener(new MouseAdapter() {
          public void mouseClicked(MouseEvent e) {
            areaMouseClicked(e);
          }
      });
   }

   /**
    *  parent PetriNetEmulator.
    *
    */
   private PetriNetEmulator pnEmulator      = null;   

   /**
    *  whether this is a PN FSM or a regular FSM. 
    *
    */
   private boolean isPetriNet       = true;

   /**
    *  sets whether this is a PN FSM or a regular FSM. 
    *
    *  @param isPetriNet  --- boolean
    *
    */
   public void setPetriNet( boolean isPetriNet ) {
      this.isPetriNet = isPetriNet;
   }

   /**
    *  returns whether this is a PN FSM or a regular FSM. 
    *
    *  @return boolean value ---  
    *
    */
   public boolean isPetriNet() {
      return isPetriNet;
   }

   /**
    *  FsmParseDialog 
    *
    */
   private FsmParseDialog parseDialog = null;

   /**
    *  returns the FsmParseDialog
    *
    *  @return FsmParseDialog 
    *
    */
   public FsmParseDialog getParseDialog() {
     return parseDialog;
   }      

   /**
    *  unpacks a click point packed as x+65536*y into idx[1] (x) and idx[2] (y).
    *
    */
   private static int[] getPoint( int offset ) {
      return new int[] { 0, offset % 65536, offset / 65536 };
   }

   /**
    *  called for any mouse clicks on the area within the 
    *  document pane.
    *  This method captures mouse down events which use
    *  the right mouse button to trigger the popup menu. 
    *
    *  @param e  ------- MouseEvent
    *
    */
   public void areaMouseClicked( MouseEvent e ) {
      // Left clicks are ignored; any other button opens the menu.
      if ( e.getButton() == MouseEvent.BUTTON1 ) return;
      int x      = e.getX();         
      int y      = e.getY();
      // Packs the click point into one int for the menu item name, with y in steps of 65536 and x
      // in the low 16 bits. For example, x=10 and y=3 give 10+196608=196618. getPoint turns it back
      // into idx[1] and idx[2], which are then used as x and y.
      int offset = x+65536*y;    

      Object[] types = getTypes(x,y); 
      int type       = ((Integer) types[0]).intValue();
      int typeIdx    = ((Integer) types[1]).intValue();
      String typeStr = (String)   types[2];

      int trn        = getTrnIndex(typeIdx);
      FsmEmulator fsmEmulator = getFsm(typeIdx);

      // Labels the nested FSM with the one-based transition number and its name, e.g. "1 ( name )"
      // for transition 0.
      if ( this.isPetriNet() ) PetriNetComputeThread.setNestedIndices(pnEmulator,
       null,false, trn, ""+(trn+1)+" ( "+
       pnEmulator.getTransition(trn).getName()+" )", fsmEmulator);

      if ( this.isPetriNet() ) parseDialog.setNested(true);
      if ( this.isPetriNet() ) parseDialog.setFsm(fsmEmulator);

      // The cache is cleared, filled for the FSM of the clicked transition, then handed to the
      // nested dialog, and only in Petri net mode.
      if ( this.isPetriNet() ) ComputeThread.clearCache(cache);
      if ( this.isPetriNet() ) ComputeThread.setCache(fsmEmulator, cache);
      if ( this.isPetriNet() ) parseDialog.setCache(cache);

      parseDialog.add("");

      // type 7: the click is outside any Petri net field, so the FSM dialog handles it
      if ( type == 7 ) {
         parseDialog.clicked(e);
         return;
      }

      String item = getItemHeader(type); 

      JPopupMenu popUp = new JPopupMenu();

      JMenuItem parseItem   = new JMenuItem("Parse");
      // The label depends on type. The item is added only for types 1, 3 and 4, so the last branch
      // serves type 4.
      JMenuItem pfsmItem = new JMenuItem(  ( type == 1 ) 
                                           ? "View Parsed Placed Fsm"     
                                           : ( type == 3 ) 
                                             ? "Replace Placed Fsm Id" 
                                             : "Replace Placed Fsm File Path");
      JMenuItem replaceItem = new JMenuItem("Replace");
      JMenu     helpMenu    = new JMenu("OnLine Help For "+item );

      addHelp( helpMenu, typeIdx, typeStr );

      AbstractAction menuListener = new AbstractAction() {
         public void actionPerformed(ActionEvent e) {
            itemActionPerformed(e);
         }
      };

      // The name carries the action and the packed point, e.g. "View196618". itemActionPerformed
      // dispatches on the prefix and strips 4, 8 or 4 characters for "View", "Database" and "File"
      // before parsing the number, so the prefixes and substring lengths must change together.
      pfsmItem.setName( (type == 1) 
                         ?"View"+offset 
                         : (type == 3)
                           ? "Database"+offset 
                           : "File"+offset );
      pfsmItem.setEnabled(true);
      pfsmItem.addActionListener(menuListener);     

      parseItem.setName("PnParse");
      parseItem.setEnabled(   true            );
      parseItem.addActionListener(menuListener);  

      replaceItem.setName("Change");
      replaceItem.setEnabled(        true );
      replaceItem.addActionListener( menuListener );  

      popUp.add(parseItem);
      popUp.addSeparator();

      // Called before undoAction and redoAction are added below.
      createUnReDo();
      popUp.add(undoAction);
      popUp.add(redoAction);
      popUp.addSeparator();
      popUp.add(getActionByName(DefaultEditorKit.cutAction));                         
      popUp.add(getActionByName(DefaultEditorKit.copyAction));                         
      popUp.add(getActionByName(DefaultEditorKit.pasteAction));                         
      popUp.addSeparator();
      popUp.add(getActionByName(DefaultEditorKit.selectAllAction));                         
      popUp.add(replaceItem);

      popUp.addSeparator();
      if ( (type == 1)   
       ||  (type == 3)    
       ||  (type == 4) ) popUp.add(pfsmItem);

      popUp.add(helpMenu);
      popUp.addSeparator();

      popUp.show( pane, x, y );   
   }

   /**
    *  handles the selection of an item in the popup menu.
    *
    *  @param e  ------- ActionEvent
    *
    */
   public void itemActionPerformed( ActionEvent e ) {
      JMenuItem item = (JMenuItem) e.getSource();  

      String itemStr = item.getName().trim();
 
      boolean callAction = false;

      if ( itemStr.startsWith("PnParse")   ) {
         callAction = true;
      }
      else 
      if ( itemStr.startsWith("View")  ) {
         int offset  = Integer.parseInt(itemStr.substring(4).trim());
         int[] idx   = getPoint(offset);

         Object[] types = getTypes(idx[1],idx[2]); 
         int type       = ((Integer)  types[0]).intValue();     
         int typeIdx    = ((Integer)  types[1]).intValue();     
         String typeStr = ((String )  types[2]);     

         int index = 0;
         boolean stop = false;
         // Splitting on space and '>' isolates the number in a "<PN-PLACE 3>" header. The first
         // integer token minus one gives the zero-based place, here 2, which undoes the +1 written
         // by describe. If no token parses, index stays 0.
         StringTokenizer st = new StringTokenizer(typeStr," >");
         while ( !stop && st.hasMoreTokens() ) {
            try {
               index = Integer.parseInt(st.nextToken().trim())-1;
               stop = true;
            }   
            catch(Exception ie) { 
            }  
         }
         // The item is renamed to "ViewPlace"+index before the shared action is called, so the
         // action sees the place index instead of the packed point.
         item.setName( "ViewPlace"+index);
         callAction = true;
      }
      else 
      if ( itemStr.startsWith("Database")  ) {
         int index = 0;
         int position  = Integer.parseInt(itemStr.substring(8).trim());
         int[] idx   = getPoint(position);

         Object[] types  = getTypes(idx[1],idx[2]); 
         int type        = ((Integer)  types[0]).intValue();
         int trIndex     = ((Integer)  types[1]).intValue();     
         String typeStr  = (String )  types[2];     

         // Every integer token overwrites index, so the last one wins: for "    <PLACED   FSM>  =
         // </ 12 />" it is 12. With no integer token, index is 0.
         StringTokenizer st = new StringTokenizer(typeStr," ");
         while ( st.hasMoreTokens() ) {
            try {
               index = Integer.parseInt(st.nextToken().trim());
            }   
            catch(Exception ie) { 
            }  
         }
         AbstractAction pfsmAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
               nestedAction(e);
            }
         };

         // Packs y above the low byte of type. Type is at most 7, so type 3 at y=5 gives
         // 3+(5<<8)=1283.
         parseDialog.popupNested("Select Fsm To Insert In Place",
          index, type+(idx[2]<<8), pfsmAction );

     }
      else 
      if ( itemStr.startsWith("File")  ) {
         // trIndex here is the line number from getTypes, and it is passed to replaceFile as the
         // field index.
         int position  = Integer.parseInt(itemStr.substring(4).trim());
         int[] idx   = getPoint(position);

         Object[] types  = getTypes(idx[1],idx[2]); 
         int type        = ((Integer)  types[0]).intValue();     
         int trIndex     = ((Integer)  types[1]).intValue();     
         String typeStr  = ((String )  types[2]);     

         replaceFile( trIndex );
     }
      else if ( itemStr.startsWith("Change")  ) {
         replace();
      }
      // Only the "PnParse" and "View" items reach the external action; "Database", "File" and
      // "Change" are handled in this class.
      if ( callAction ) {
         if ( action != null ) action.actionPerformed(e);
      }
   }

   /**
    *  cache of FSMCompute structure(s) 
    *
    */
   private double[][][] cache  = null;

   /**
    *  sets the cache of FSMCompute structure(s) 
    *
    *  @param  cache  --- double[][][] of FSMCompute structure(s)
    *
    */
   public void setCache( double[][][] cache ) {
     this.cache = cache;
   }      

   /**
    *  <code> JFileChooser </code> for selecting Place File.
    *
    */
   transient private JFileChooser fileChooser  = null;

   /**
    *  replaces the placed file path with a file chosen by the user.
    *
    *  @param index   --- int 
    */
   private void replaceFile( int index ) {

      // Created on first use and kept for later calls. It is transient, so it is not serialized
      // and is recreated on demand.
      if ( fileChooser == null ) fileChooser = new JFileChooser();

      int retval = fileChooser.showOpenDialog(this);
      // Cancelling or an error leaves the text unchanged.
      if ( retval != JFileChooser.APPROVE_OPTION ) return;
 
      File file     = fileChooser.getSelectedFile();
      String text   = file.getPath();

      replaceArea(  4, index, text, 4, 0, 0);

   }      

   /**
    *  replaces a area of text.
    *
    *  @param type    --- int 
    *  @param index   --- int 
    *  @param text    --- String 
    *  @param action  --- int 
    *  @param oldTrn   --- int 
    *  @param newTrn   --- int 
    *
    */
   public void replaceArea( int type, int index, String text, 
    int action, int oldTrn, int newTrn ) {

      int offsets[] = getOffsets( type, index );
      String inserts = getInserts(type,text,action, newTrn);

      // The range from getOffsets is selected and replaced in one edit through the pane.
      pane.select( offsets[0], offsets[1] );
      pane.replaceSelection( inserts );
   }


   /**
    *  returns an inserts String.
    *
    *  @param type    --- int 
    *  @param text    --- String 
    *  @param action  --- int
    *  @param trn      --- int
    */
   private String getInserts( int type, String text, int action, int trn) {

      // Only types 3 and 4 produce text; any other type yields an empty string.
      String inserts = "";

      String tab = getTab(4);                                                            

      switch(type) {                                                                  

         case 4:
            // The four-space indent and the exact spacing inside the tags match describe, so
            // getTypes and addHelp still recognise the line after it is replaced.
            inserts = tab+"<PLACED  FILE>  =  </ "+text+" />"+" \n";
            break;                                                         

         case 3:
            inserts = tab+"<PLACED   FSM>  =  </ "+trn+" />"+" \n";
            break;                                                         

        } 
          
      return inserts;
   }      

   CompareFsmDialog compareDialog = null;

   /**
    *  returns the indexed <code> FsmEmulator </code>.
    *
    *  @param index --- int
    *
    */
   private FsmEmulator getFsm( int index ) { 

      int trn         = getTrnIndex(index);
      return pnEmulator.getTransition(trn).getFsm();
   }      

   /**
    *  returns the transition index for a PN FSM, given that the FSM 
    *  contains a field that has the selected index. 
    *
    *  @param indx --- int
    *
    */
   private int getTrnIndex( int indx ) { 

      int trIndex = 0;
      String tag  = "<PN-TRANSITION";

      try {
         // Counts the transition headers in the text before the selected line. One header before
         // it gives 0 and two give 1. Lines before any transition are clamped to 0, and any
         // exception also yields 0.
         int dex = getLineOffset( pane.getText(), indx, true);  
         trIndex = FsmDefinitions.count(pane.getText().substring(0,dex),tag);
         trIndex = Math.max( trIndex-1, 0);
      }
      catch(Exception e) { 
         e.printStackTrace();
      }
 
      return trIndex;
   }      

   /**
    *  returns the header string for a given type
    *
    */
   public String getItemHeader( int type ) {

      String[] itemHeaders = { 
       "Place", "Transition", "Placed Fsm", "Placed File",
       "Placed Dae", "Placed Delta", "null" };

      // Type 0 gives no header, and types 1 to 7 index the array, so type must stay within 0 to 7,
      // the range getTypes returns.
      return ( type == 0 ? "" : itemHeaders[type-1] );
   }      

   /**
    *  returns the component type for the item at ( x, y)
    *
    */
   public Object[] getTypes( int x, int y ) {

      Object[] types = { new Integer(0), new Integer(0), "" };

      try {
         int v = 0;
         String text   = pane.getText();
         int offset    = pane.viewToModel(new Point(x, y));
         int end       = FsmDefinitions.count(text.substring(0,offset),"\n");
         String field  = 
          text.substring( getStartEnd(text, offset+end+1, true),
                          getStartEnd(text, offset+end+1, false   ));

         String fmsStr = "<PLACED   FSM>"; 
         String fileStr = "<PLACED  FILE>"; 

         String dpmStr  = "<PLACED   DAE>"; 
         String deltaStr = "<PLACED DELTA>";             

         String startStr = "<PN-PLACE";             
         String endStr   = "</PN-PLACE";               

         String transStartStr = "<PN-TRANS";

         String[] starts = {

            startStr,
            transStartStr,

            fmsStr,
            fileStr,
            dpmStr,
            deltaStr
         };         

         String[] ends = {

            endStr,
            "</PN-TRANS"
         };         

         int indx = 0; 
         boolean found = false;
         // The type is set by the first start tag found, in array order: 1 place, 2 transition, 3
         // placed FSM, 4 placed file, 5 DAE, 6 delta. getItemHeader, the popup menu and getInserts
         // all rely on these numbers.
         for ( int i=0; ((!found) && (i<starts.length)); i++) {
            found = (field.indexOf(starts[i])>=0);
            indx  = (found) ? i+1 : indx;
         }
         // This loop is only reached when no start tag matched, and a closing "</PN-PLACE" or
         // "</PN-TRANS" line gives type 0. "</PN-PLACE" does not contain "<PN-PLACE", so closing
         // lines never match the first loop.
         for ( int i=0; ((!found) && (i<ends.length)); i++) {
            found = (field.indexOf(ends[i])>=0);
            indx  = (found) ? 0 : indx;
         }

         // Any other line, including the "<PN>" header and the "</PN>" footer, gets
         // starts.length+1, that is 7, which areaMouseClicked passes on to the FSM dialog.
         indx  = (found) ? indx : starts.length+1;
         types[0] = new Integer( indx );
         // types[1] is the zero-based line number (the count of newlines before the click offset),
         // and types[2] is the text of that line.
         types[1] = new Integer( end );
         types[2] = ""+field;
      }
      catch(Exception e) { 
      }

      return types;
   }      

   /**
    *  adds the online help entries for the selected field to the menu.
    *
    */
   public void addHelp( JMenu helpMenu, int index, String typeStr ) {

      String pnIdentStr = "<PN>";            
      String pnPlaceIdentStr = "<PN-PLACE"; 
      String pnTransIdentStr = "<PN-TRANSITION";          
      String fmsIdentStr = "<PLACED   FSM";
      String fileIdentStr = "<PLACED  FILE";                 
      String daeIdentStr = "<PLACED   DAE";                 
      String deltaIdentStr = "<PLACED DELTA";

      String[] starts = {

         pnIdentStr,
         pnPlaceIdentStr,
         fmsIdentStr,
         fileIdentStr,
         daeIdentStr,
         deltaIdentStr,
         pnTransIdentStr
      };     

      int helpField = 0;
      boolean found = false;
      for ( int i=0; ((!found) && (i<starts.length)); i++) {
         found = (typeStr.indexOf(starts[i])>=0);
         // Help ids are 256 plus the position in this array: <PN> 256, place 257, placed FSM 258,
         // file 259, DAE 260, delta 261, transition 262. No match sends 0. This order differs from
         // the one in getTypes.
         helpField = (found) ? i+256 : helpField;
      }

      try {
         double[] numbers = new double[0];
         String[] headers = new String[0]; 

         String[] fsmData = (String[]) FsmEmulator.serverInterface.queryRepository("readHelp",
           new Integer(helpField));

         fsmData = mapData( fsmData, numbers, headers );

         int len = 0;
         for ( int i=0; i<fsmData.length; i++) {
            if ( !"".equals(fsmData[i].trim() )) len++;       
         }
         // Only the first len entries are added, where len counts the non-blank entries.
         for ( int i=0; i<len; i++) helpMenu.add(new JMenuItem(fsmData[i].trim()));

      }
      catch(Exception e) { 
         // A failed help query leaves the menu with whatever was already added, and the popup is
         // still shown.
         e.printStackTrace();
      }
   }      

   /**
    *  returns the display String of a <code> PetriNetEmulator </code>.
    *
    *  @param pnEmulator --- PetriNetEmulator
    *
    *  @return String
    *
    */
   public static String getDisplay(PetriNetEmulator pnEmulator)  {
      return getDisplay(pnEmulator,false);
   }      

   /**
    *  returns the display String of a <code> PetriNetEmulator </code>.
    *
    *  @param pnEmulator --- PetriNetEmulator
    *  @param doAll      --- boolean 
    *
    *  @return String
    *
    */
   public static String getDisplay(PetriNetEmulator pnEmulator, boolean doAll)  {
      StringBuffer stringBuffer = new StringBuffer();

      // The layout is the header, each place's opening and closing lines, each transition block
      // with its FSM, then the footer; parser reads this same layout.
      stringBuffer.append( describe(pnEmulator, 0)   );     

      for ( int i=0; i<pnEmulator.getNplaces(); i++) {
         stringBuffer.append( describe( pnEmulator.getPlace(i), 0, doAll  ) );     
         stringBuffer.append( describe( pnEmulator.getPlace(i), 1, doAll  ) );     
      }
      for ( int i=0; i<pnEmulator.getNtransitions(); i++) {
         stringBuffer.append( describe( pnEmulator.getTransition(i), 0 ) );     
         stringBuffer.append( describe( pnEmulator.getTransition(i), 1 ) );     
      }

      stringBuffer.append( describe(pnEmulator, 1)   );     

      return stringBuffer.toString();
   }      

   /**
    *  converts a <code> PetriNetEmulator </code> into a displayable
    *  String.
    *
    *  @param pnEmulator --- PetriNetEmulator  
    *  @param idx        --- int
    *
    *  @return String structure.
    *
    */
   public static String describe( PetriNetEmulator pnEmulator, int idx ) {

      String line      = "\n";
      String indent    = "";
      StringBuffer display = new StringBuffer(indent);

      if ( idx == 0 ) {
         display.append(             "<PN> = </ "+ pnEmulator.getName() +" /> "+line);      

      }    
      else {
         display.append(             "</PN> "+line);      

      }
      return display.toString();
   }      

   /**
    *  converts a <code> PetriNetPlace </code> into a displayable
    *  String.
    *
    *  @param place      --- PetriNetPlace  
    *  @param idx        --- int
    *  @param doAll      --- boolean 
    *
    *  @return String structure.
    *
    */
   public static String describe( PetriNetPlace place, int idx, boolean doAll ) {

      String line  = "\n";
      String indent    = "";
      StringBuffer display = new StringBuffer(indent);

      FsmEmulator fsmEmulator = place.getFsm();

      // With doAll, a place without an FSM is loaded by its id, and a failure leaves it null.
      if ( doAll && ( fsmEmulator == null ) ) {
         try {
            fsmEmulator = ComputeThread.getFsm(place.getId());
            place.setFsm(fsmEmulator);
         }
         catch(Exception e) { 
         }
      }         

      String fsmStr = (doAll) ? indent+getDisplay(fsmEmulator)+line : "";

      if ( idx == 0 ) {
         display.append(             

         indent+"<PN-PLACE "+(place.getIndex()+1)+">   =  </  "
           +place.getName()+"  /> " + line + indent+ 

         "    <PLACED   FSM>  =  </ "+place.getId()      +" />"+line+indent+
         "    <PLACED  FILE>  =  </ "+place.getFileName()+" />"+line+indent+ 
         "    <PLACED   DAE>  =  </ "+place.getServer()  +" />"+line+indent+  
         "    <PLACED DELTA>  =  </ "+place.getPeriod()  +" />"+line+ fsmStr 

         );      

      }    
      else {
         display.append(             

         indent+"</PN-PLACE "+(place.getIndex()+1)+"> "+line

         );      
      }

      return display.toString();
   }      

   /**
    *  converts a <code> PetriNetTransition </code> into a displayable
    *  String.
    *
    *  @param transition --- PetriNetTransition  
    *  @param idx        --- int
    *
    *  @return String structure.
    *
    */
   public static String describe( PetriNetTransition transition, int idx ) {

      String line      = "\n";
      String indent    = "";
      StringBuffer display = new StringBuffer(indent);

      if ( idx == 0 ) {
         display.append(  

         indent+"<PN-TRANSITION "+(transition.getIndex()+1)+">   =  </  "+
         transition.getName()+"  /> "+ line +
         getDisplay(transition.getFsm() )
         );      

      }    
      else {
         display.append( 
         indent+"</PN-TRANSITION "+(transition.getIndex()+1)+"> "+line 
         );      

      }
      return display.toString();
   }      

   /**
    *  returns a tabbing string.
    *
    *  @param n     --- int
    *
    *  @return String --- tab
    *
    */
   private static String getTab(int n) {

     char[] chars = new char[n];

     for ( int i=0; i<n; i++ ) chars[i] = ' ';

     String tab = new String(chars);

     return tab;
   }

   /**
    *  creates a PetriNetEmulator from the String in the Pane.
    *
    *  @return PetriNetEmulator      
    *
    */
   public  PetriNetEmulator parsePn() throws Exception { 

      try {
         return parsePn(pane.getText());
      }
      catch( Exception e ) {  
         throw e;
      } 
   }      

   /**
    *  creates a PetriNetEmulator from a String.
    *
    *  @param pnStr -- String 
    *
    *  @return PetriNetEmulator  
    *
    */
   public  PetriNetEmulator parsePn( String pnStr ) 
                                            throws Exception { 

      PetriNetEmulator pnEmulator = new PetriNetEmulator();

      try {
         // Newlines are removed so the tag searches run on one continuous string.
         parser(pnEmulator, pnStr.trim().replaceAll("\n","") );
      }
      catch( Exception e ) {  
         throw e;
      } 

      return pnEmulator;
   }      

   /**
    *  converts an string to a PetriNetEmulator
    *
    *  @param pnEmulator --- PetriNetEmulator      
    *  @param pnStr -------- String      
    *
    */
   private void parser( PetriNetEmulator pnEmulator, String pnStr)
                                                throws Exception { 
      try {

         parser(pnEmulator, pnStr, 0, 0);                           

         int placeNum = FsmDefinitions.count(pnStr, "<PN-PLACE" );
         int trnNum   = FsmDefinitions.count(pnStr, "<PN-TRANSITION" );

         // Places and transitions are resized before the loops so that getPlace(i) and
         // getTransition(i) exist for every parsed block.
         update(pnEmulator, placeNum, trnNum);

         for ( int i=0; i<placeNum; i++) {

            parser( pnEmulator.getPlace(i),
             FsmDefinitions.getSubString(pnStr,0,"<PN-PLACE", i+1,"</PN-PLACE",1 ));                          
         }
         for ( int i=0; i<trnNum; i++) {

            parser( pnEmulator.getTransition(i),
             FsmDefinitions.getSubString(pnStr,0,"<PN-TRANSITION",i+1,"</PN-TRANSITION",1));                          
         }
      }
      catch(Exception e ) { 
         throw e;
      }
   }      

   /**
    *  converts an string to a PetriNetEmulator
    *
    *  @param pnEmulator --- PetriNetEmulator      
    *  @param pnStr -------- String      
    *
    */
   private void parser( PetriNetEmulator pnEmulator, String pnStr, 
    int idx, int index ) throws Exception { 

      try {

         // The name lies between the first "</" and "/>", e.g. "<PN> = </ net /> " gives "net".
         String pnName = FsmDefinitions.getSubString(pnStr.trim(),
           2, "</",1,1,"/>",1).trim();             

         pnEmulator.setName( pnName );

      }
      catch( Exception e ) { 
         throw e;
      }
   }      

   /**
    *  converts an string to a PetriNetPlace
    *
    *  @param place   --- PetriNetPlace      
    *  @param placeStr  --- String      
    *
    */
   private void parser( PetriNetPlace place, String placeStr)
                                    throws Exception { 
      try {

         placeStr     = placeStr.trim();
 
         // The k-th "</ ... />" pair in a place block holds, in order, the name, FSM id, file, DAE
         // and delta, the same order describe writes them, so changing one side requires changing
         // the other.
         String placeName   = FsmDefinitions.getSubString(placeStr,
           2, "</",1,1,"/>",1);                

         String placedfsm   = FsmDefinitions.getSubString(placeStr,
           2, "</",2,1,"/>",1);                         

         String placedfile  = FsmDefinitions.getSubString(placeStr,
           2, "</",3,1,"/>",1);                

         String placeDae   = FsmDefinitions.getSubString(placeStr,
           2, "</",4,1,"/>",1);                         

         String placeDelta  = FsmDefinitions.getSubString(placeStr,
           2, "</",5,1,"/>",1);                         

         place.setName(      placeName.trim() );

         // parseInt and parseLong throw NumberFormatException for a non-numeric id or delta, and
         // it reaches the caller through the rethrow.
         place.setId(  Integer.parseInt( placedfsm.trim() ) );
         place.setFileName( placedfile.trim() );

         place.setServer( placeDae.trim() );

         place.setPeriod( Long.parseLong( placeDelta.trim() ) );

      }
      catch( Exception e ) { 
         throw e;
      }
   }      

   /**
    *  converts an string to a PetriNetTransition
    *
    *  @param transition  --- PetriNetTransition      
    *  @param trnStr  --- String      
    *
    */
   private void parser
    ( PetriNetTransition transition, String trnStr)
                                     throws Exception { 
      try {

         trnStr     = trnStr.trim();

         String trnName   = FsmDefinitions.getSubString(trnStr,
           2, "</",1,1,"/>",1);                

         // The FSM text is taken between "<FSM" and "</FSM".
         String fsmStr   = FsmDefinitions.getSubString(trnStr,
           1, "<FSM",1,1,  "</FSM",1);

         FsmEmulator fsmEmulator = parseFsm( fsmStr ); 

         transition.setName( trnName.trim()  );
         // Copies into the transition's existing FsmEmulator rather than replacing it; the FSM
         // name and each state name are then set one by one.
         transition.getFsm().copy(fsmEmulator) ;
         transition.getFsm().setName(trnName);

         for ( int i=0; i<fsmEmulator.getNstates(); i++) { 
            transition.getFsm().getState(i).setName( fsmEmulator.getState(i).getName() );
         }
      }
      catch( Exception e ) {
         throw e;
      }
   }      

   /**
    *  scales a PetriNetEmulator to have the specified places and
    *  specified transitions.
    *
    *  @param pnEmulator   -- PetriNetEmulator 
    *  @param placeNum     -- int 
    *  @param trnNum       -- int 
    *
    */
   private static void update( PetriNetEmulator pnEmulator, 
   int placeNum, int trnNum ) {

      // These are the differences between the wanted and current counts. Surplus entries are
      // removed from the end: 5 places with placeNum 3 deletes indices {3, 4}.
      int[] changes = new int[] { placeNum -pnEmulator.getNplaces(),
                                  trnNum -pnEmulator.getNtransitions() };


      if ( changes[0] < 0 ) {
         int[] indices = new int[-changes[0]];
         for ( int i=0; i<-changes[0]; i++)  indices[i] = placeNum+i;  
         pnEmulator.deletePlaces(indices); 
      }
      else if ( changes[0] > 0 ) { 
         pnEmulator.addPlaces(changes[0]);
      }

      if ( changes[1] < 0 ) {
         int[] indices = new int[-changes[1]];
         for ( int i=0; i<-changes[1]; i++)   indices[i] = trnNum+i;  
         pnEmulator.deleteTransitions(indices); 
      }
      else if ( changes[1] > 0 ) {
         pnEmulator.addTransitions(changes[1]);
      }
   }      

}

// PnParseDialog class
