/*
 * Builds a Swing editor for one template: a header with a commands button, view radio buttons,
 * read-only and lock buttons, a state selector, the template description and its mode, placed over
 * a scrollable body. The body shows either one row of text fields and combo boxes per template row
 * (view 0), kept in the components map by row, or a TemplatePane text view (view 1). Switching
 * views first copies edits into the template through mapComponents or parse(). Events reach
 * action(), which dispatches on the source's class and its name; cell names encode 9*row+col.
 * Save, delete and activate each need access level 5 and a lock on the "staID : tmpID" key, which
 * a timer refreshes every minute.
 */
package gov.velvetro.controls.applications.PelletronModeController;

import gov.velvetro.controls.daq.db.DeviceNameIndex;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Editor panel for one Template, tied to a Security object for access checks and a Lock that
 * guards the template being edited.
 */
public class TemplatePanel extends GenericPanel
{
   /**
    * Label names for the two views ( Widgit & Parser )
    */
   public static final String[] VIEWS = { "Widgit View",
                                          "Parser View" };

   /**
    * The View ID; 0 = Widgit, 1 = Parser
    */
   private int view = 0;

   /**
    * The template object
    */
   private Template template = null;

   /**
    * The security object
    */
   private Security security = null;

   /**
    * The fields must be set before setupPanel, because the panel reads both the template and the
    * lock. The refresh task starts only once the widgets exist.
    */
   public TemplatePanel( Template template,
                         Security security,
                         Lock     lock )
   {
      this.template = template;
      this.security = security;
      this.lock     = lock;
      setupPanel();
      setupTask();
   }

   /**
    * Update the template lock
    */
   private UpdateTask task = null;
           /**
            * Cancels any earlier refresh task and then schedules a new one. Its first run comes
            * after 1000 ms, and later runs follow every 60,000 ms. Exceptions are swallowed, so a
            * failed schedule leaves the panel running without lock refreshes.
            */
           private void setupTask()
           {
              try
              {
                 if( task != null ) task.cancel();
                 Timer timer = new Timer();
                       task  = new UpdateTask();
                 long init   = 1000;
                 long prd    = 1000 * 60;
                 timer.scheduleAtFixedRate( task, init, prd );
              }
              catch( Exception ex ) {}
           }

   /**
    * Timer job that keeps the current template's lock alive. It rebuilds the key from the template
    * on each run, so a template switched with getTemplate or the Select checkbox is refreshed
    * under its new IDs.
    */
   public class UpdateTask extends TimerTask
   {
      public UpdateTask() {}

      public void run()
      { lock.updateLock( template.getStaID() + " : " + template.getTmpID() ); }
   }

   /**
    * The locking object for the template
    */
   private Lock lock = null;

   /**
    * The basic panel header
    */
   public void setupPanel()
   {
      // Rebuilds the whole panel from scratch. The shared action forwards every event to action().
      // panel[0] holds the header and panel[1] holds the row grid. removeAll() drops the widgets
      // from any earlier build before the header and the body are added again.
      font   = new Font( "Arial", Font.BOLD, 10 );
      action = new AbstractAction() { public void actionPerformed( ActionEvent e ) {action(e);} };
      panel  = new JPanel[2];
      panel[0] = new JPanel( new GridBagLayout() );
      panel[1] = new JPanel( new GridBagLayout() );
      removeAll();
      setLayout( new BorderLayout() );
      setupUpperPanel();
      setupLowerPanel();
   }

   /**
    * The upper showLock button
    */
   private JLabel  label = null;
   private JButton show  = null;
   private JButton read  = null;
           /**
            * Creates the two lock buttons on the first call and reuses them afterwards, so
            * repeated rebuilds of the header only refresh their text, colour, tooltip and
            * visibility. The read button's name "ReadOnly" is what action() matches to toggle the
            * mode. The lock button is hidden while read-only. When editable but not locked, its
            * tooltip names the holder from lock.getWho().
            */
           private void showLock()
           {
              // The read button shows red for read-only and green for editable.
              read = read == null ? button( "ReadOnly", lock.isReadOnly() ? "ReadOnly" : "Editable", 100, 20 ) : read;
              read.setText( lock.isReadOnly() ? "ReadOnly" : "Editable" );
              read.setToolTipText( "" );
              read.setBackground( lock.isReadOnly() ? Color.red : Color.green );
              read.setForeground( Color.black );

              // The lock button is green when lock.isLocked() is true and red otherwise. Its text
              // is taken from the same test.
              show = show == null ? button( "", lock.isLocked()   ? "UnLocked" : "Locked", 100, 20 ) : show;
              show.setText( lock.isLocked() ? "UnLocked" : "Locked" );
              show.setToolTipText( ( !lock.isReadOnly() && !lock.isLocked() ) ? "Locked By " + lock.getWho() : "" );
              show.setBackground( lock.isLocked() ? Color.green : Color.red );
              show.setForeground( Color.black );
              show.setVisible( !lock.isReadOnly() );
           }

   /**
    * The upper control panel
    */
   private void setupUpperPanel()
   {
      GridBagConstraints c = new GridBagConstraints();
      // Each pair is a start position and a span, handed to grid() with the row as its third
      // argument. Row 0 puts the commands button at 0, the radios at 1 and 2, a 3-wide spacer at
      // 3, and the read and lock buttons at 6 and 7. Row 1 puts the state box across 7 cells. Row
      // 2 puts the description field across 6 cells and the mode button at 7.
      int[][]            g = { { 0,1 },{ 1,1 },{ 2,1 },{ 3,3 }, { 6,1 },{ 7,1 }, // Basic controls
                               { 0,1 },{ 1,7 },                                   // State name
                               { 0,1 },{ 1,6 },{ 7,1 } };                         // Template name
      JRadioButton[] radio  = radio ( "View", null, VIEWS,  null, 100, 20 );
      // Active templates get a red "Operational" button warning that the sequencer will execute
      // them. Others get a green "Studies" button.
      boolean        isActive = template.isActive();
      JButton    button      = button( "", isActive ? "Operational" : "Studies", 100, 20 );
      button.setBackground( isActive ? Color.red : Color.green );
      button.setToolTipText( isActive ? "CAUTION : Template will be executed by Sequencer" : "Template is used for Studies" );
      c.fill = GridBagConstraints.BOTH;
      label  = label ( "       Mode", 100, 20 );
      showLock();
      // The old header is removed and cleared before it is filled again, so calls made after a
      // save, an activate or a read-only toggle do not stack duplicate widgets.
      remove( panel[0] );
      panel[0].removeAll();
      panel[0].add( button( "Commands"    , "Commands", 100, 20 ), grid( c, g[0], 0 ) );
      panel[0].add( radio  [0], grid( c, g[1], 0 ) );
      panel[0].add( radio  [1], grid( c, g[2], 0 ) );
      panel[0].add( label  ( "", 300, 20 ), grid( c, g[3], 0 ) );
      panel[0].add( read      , grid( c, g[4], 0 ) );
      panel[0].add( show      , grid( c, g[5], 0 ) );
      panel[0].add( label     , grid( c, g[6], 1 ));
      // The state combo box is named "State". In action(), its selection sets the template name
      // and a state ID equal to the selected index plus one.
      panel[0].add( box       ( "State"        , template.getName()  , Database.STATES , "", 700, 20 ), grid( c, g[7], 1 ) );
      panel[0].add( label     ( "       Template", 100, 20 ), grid( c, g[8], 2 ) );
      panel[0].add( field     ( "", template.getDesc(), template.toolTip(), 600, 20 ), grid( c, g[9], 2 ) );
      panel[0].add( button    , grid( c, g[10], 2 ) );

      add( panel[0], BorderLayout.NORTH );
   }

   /**
    * The components are in a scrollable JScrollPane
    */
   private void setupLowerPanel()
   {
      // Rebuilds the body for the current view. The old scroll pane is removed first, so only one
      // body sits in CENTER.
      if( pane != null ) remove( pane );
      panel[1].removeAll();
      constraints.fill = GridBagConstraints.BOTH;
      String[] text = { "  #",
                        "  Operation",
                        "  "   ,
                        "  "   ,
                        "  "   ,
                        "  "   ,
                        "  "   ,
                        "  "   ,
                        "  "   };
      // Header cells use the same width and span rules as the data rows: column 0 is 40 px wide
      // spanning 1, column 1 is 160 px spanning 4, and columns 2 to 8 are 80 px spanning 2 each.
      // jj accumulates the spans, so the header reaches 1+4+7*2 = 19 grid cells.
      template.updateLimits();
      int jj = 0;
      for( int ii=0; ii<text.length; ii++ )
      {
         int    w = ii == 0 ? 40 : ( ii == 1 ? 160 : 80 );
         int[] g = { jj,
                     ii == 0 ? 1 : ( ii == 1 ? 4 : 2 ) };
         panel[1].add( label( text[ii], w, 20 ), grid( constraints, g, 0 ) );
         jj += g[1];
      }
      switch( view )
      {
         case 0:
            setupComponents();
            pane = new JScrollPane( panel[1] );
            break;
         case 1:
            // Before the parser view is built, any widget edits are written back into the
            // template, so the TemplatePane starts from them.
            if( components != null ) mapComponents();
            parse = new TemplatePane( template );
            pane  = new JScrollPane( parse );
            break;
      }
      add( pane, BorderLayout.CENTER );
      validate();
      // validate and repaint are needed because widgets were added to a container that is already
      // showing.
      repaint(); }

   /**
    * The template components
    */
   private JScrollPane pane = null;
   private TemplatePane        parse = null;
   private JPanel[]       panel = null;
   private GridBagConstraints constraints = new GridBagConstraints();
   /**
    * Maps each row index, as an Integer, to an Object[] of that row's text fields and combo boxes,
    * in column order.
    */
   private HashMap            components  = null;
           /**
            * Builds a fresh widget row for every row returned by template.get(true). The map is
            * replaced, so earlier widgets are forgotten here. They are removed from panel[1] by
            * its removeAll in setupLowerPanel.
            */
           private void setupComponents()
           {
              components = new HashMap();
              String[][] data = template.get( true );
              for( int ii=0; ii<data.length; ii++ )
              {
                 addComponents( ii, data );
              }
           }
           /**
            * Builds one grid row. Column 1 holds the command number. Command 6 (comment) rows get
            * 3 cells and command 7 rows get 6 cells; all others get 9. Each cell is named 9*ii+jj
            * so events can recover row and column; for example, row 2, column 4 is named "22".
            * Cells whose tip is "Empty" get an empty name and text. Widgets go on grid row ii+1,
            * because row 0 holds the header.
            */
           private void addComponents( int ii, String[][] data )
           {
              int       cmd  = Integer.parseInt( data[ii][1] );
              boolean isComment = (cmd == 6);
              boolean isLimit = (cmd == 7);
              int       len  = isComment ? 3 : (isLimit ? 6 : 9);
              String[]  txt  = Template.COMMAND_TIPS[cmd];
              Object[]  component = new Object[len];
              int       kk   = 0;
              for( int jj=0; jj<len; jj++ )
              {
                 int    w = jj == 0 ? 40 : ( jj == 1 ? 160 : 80 );
                 int[] g = { kk,
                             jj == 0 ? 1 : ( jj == 1 ? 4 : 2 ) };
                 boolean isEmpty = txt[jj].equals( "Empty" );
                 String name   = isEmpty ? "" : "" + ( (9*ii) + jj );
                 String text   = isEmpty ? "" : getDisplay( ii, jj, data );
                 // Command 7 widens column 2 to 320 px spanning 8 cells, so its 6 cells take
                 // 1+4+8+2+2+2 = 19 grid cells. Comment rows widen column 2 to 480 px spanning 16,
                 // making room for free text.
                 w = isLimit ? (jj<2?w:(jj==2?320:w)) : (isComment ? (jj<2?w:(jj==2?480:0)): w );
                 g[1] = isLimit ? (jj<2?g[1]:(jj==2?8:g[1])) : (isComment ? (jj<2?g[1]:(jj==2?16:0)): g[1] );
                 switch( jj )
                 {
                    case 0:
                       // The row number cell cannot be edited. A click on it opens the
                       // insert/delete row popup through clicked().
                       component[jj] = field( name, text, txt[jj], w, 20 );
                       ((JTextField)component[jj]).setEnabled( false );
                       ((JTextField)component[jj]).addMouseListener( new MouseAdapter() { public void mouseClicked( MouseEvent e ) { clicked( e ); } } );
                       panel[1].add( (JTextField)component[jj], grid( constraints, g, ii + 1 ) );
                       break;
                    case 1:
                       // The command box shows the name that get() looks up for the row's command
                       // number in Template.COMMANDS.
                       component[jj] = box( name, get( Template.COMMANDS, Integer.parseInt( data[ii][jj] ), 0 ), Template.COMMANDS, txt[jj], w, 20 );
                       panel[1].add( (JComboBox)component[jj], grid( constraints, g, ii + 1 ) );
                       break;
                    default:
                       // For data columns, DATUM_TYPES picks the widget. Type 1 is a combo box
                       // over DATUM_SELECT, type 6 is a combo box over the template's channel
                       // names, and every other type is a text field.
                       switch( Template.DATUM_TYPES[cmd][jj-2] )
                       {
                          case 1:
                             component[jj] = box( name, text, Template.DATUM_SELECT[cmd][jj-2], txt[jj], w, 20 );
                             panel[1].add( (JComboBox)component[jj], grid( constraints, g, ii + 1 ) );
                             break;
                          case 6:
                             component[jj] = box( name, text, template.getChannelNames( false ), txt[jj], w, 20 );
                             panel[1].add( (JComboBox)component[jj], grid( constraints, g, ii + 1 ) );
                             break;
                          default:
                             component[jj] = field( name, text, txt[jj], w, 20 );
                             panel[1].add( (JTextField)component[jj], grid( constraints, g, ii + 1 ) );
                             break;
                       }
                       break;
                 }
                 kk += g[1];
              }
              components.put( new Integer( ii ), component );
           }
           /**
            * Rebuilds one row after its command changes. The old widgets are removed before
            * addComponents puts the new ones into the same grid row and the same map key.
            */
           private void modifyComponents( int ii )
           {
              String[][] data = template.get( true );
              removeComponents( ii );
              addComponents( ii, data );
           }
           /**
            * Converts a stored cell to display text. Column 0 is shown raw and column 1 as its
            * command name. Column 2 of a device command becomes a device name, from the stored
            * value truncated to an int index. Other columns go through the type-based overload,
            * with the column offset by 2 into DATUM_TYPES.
            */
           private String getDisplay( int row, int col, String[][] data )
           {
              String display = "";
              int cmd = Integer.parseInt( data[row][1] );
              switch( col )
              {
                 case 0:
                    display = data[row][col];
                    break;
                 case 1:
                    display = Template.COMMANDS[cmd];
                    break;
                 case 2:
                    if( Template.isDevice( cmd ) )
                    {
                       int di = (int)Double.parseDouble( data[row][col].trim() );
                       display = DeviceNameIndex.deviceIndexToName( di );
                    }
                    else display = getDisplay( cmd, col-2, data[row][col].trim() );
                    break;
                 default:
                    display = getDisplay( cmd, col-2, data[row][col].trim() );
                    break;
              }
              return display;
           }
           /**
            * Formats a value by its datum type. Type 3 truncates to an int, so "3.7" becomes "3".
            * Type 4 is reformatted as a double, so "2" becomes "2.0". Type 5 is shown unchanged.
            * Types 1 and 6 use the truncated value as an index into the selection list or the
            * channel names. Any other type shows as empty.
            */
           private String getDisplay( int cmd, int col, String data )
           {
              String display = "";
              switch( Template.DATUM_TYPES[cmd][col] )
              {
                 case 3:
                    display = ""+(int)Double.parseDouble( data );
                    break;
                 case 5:
                    display = data;
                    break;
                 case 4:
                    display = "" + Double.parseDouble( data );
                    break;
                 case 1:
                    display = get( Template.DATUM_SELECT[cmd][col], (int)Double.parseDouble( data ), 0 );
                    break;
                 case 6:
                    display = get( template.getChannelNames( true ), (int)Double.parseDouble( data ), 0 );
                    break;
                 default:
                    display = "";
                    break;
              }
              return display;
           }
           /**
            * Copies the text of every widget row back into the template. Combo box values are not
            * read here, because updateBox already writes them when the selection changes.
            */
           private void mapComponents()
           {
              String[][] data = template.get( true );
              for( int ii=0; ii<data.length; ii++ )
              {
                 mapComponents( ii, data[ii] );
              }
           }
           /**
            * For each text field in the row: an "Empty" cell stores "0.0". A comment row, or text
            * that parses as a double, is stored as typed. Device text is converted to its index.
            * Anything else leaves the template unchanged. Rows with no entry in the map are
            * skipped.
            */
           private void mapComponents( int ii, String[] data )
           {
              int         cmdID = (int)Double.parseDouble( data[1].trim() );
              String[]    txt = Template.COMMAND_TIPS[cmdID];
              Object[] component = (Object[])components.get( new Integer( ii ) );
              for( int jj=0; component != null && jj<component.length; jj++ )
              {
                 if( component[jj] instanceof JTextField )
                 {
                    JTextField field = (JTextField)component[jj];
                    String         text = field.getText().trim();
                    boolean    isCom = (cmdID == 6);
                    boolean    isDev = Template.isDevice( cmdID );
                    boolean    isDbl = false;
                    try { double val = Double.parseDouble( text ); isDbl = true; } catch( Exception ex ) {};
                    if( txt[jj].equals( "Empty" ) )
                    {
                       template.modify( ii, jj, "0.0" );
                    }
                    else if( isCom || isDbl )
                    {
                       template.modify( ii, jj, text );
                    }
                    else if( isDev )
                    {
                       template.modify( ii, jj, "" +
                           DeviceNameIndex.deviceNameToIndex( text ) );
                    }
                 }
              }
           }
           /**
            * Takes a row's widgets out of panel[1] and drops the row from the map. Only text
            * fields and combo boxes are expected in a row array.
            */
           private void removeComponents( int ii )
           {
              Object[] component = (Object[])components.get( new Integer( ii ) );
              for( int jj=0; component != null && jj<component.length; jj++ )
              {
                 if( component[jj] instanceof JTextField )
                    panel[1].remove( (JTextField)component[jj] );
                 else if( component[jj] instanceof JComboBox )
                    panel[1].remove( (JComboBox)component[jj] );
              }
              components.remove( new Integer( ii ) );
           }

   /**
    * Handle action events from the various buttons, etc
    * @param e ActionEvent
    */
   private void action( ActionEvent e )
   {
      // Dispatch is by the source's class first and then by its component name. The name prefixes
      // must match what the builder methods set.
      Object object = e.getSource();

      // Handle Button press events
      if( object instanceof JButton )
      {
         JButton button = (JButton)object;
         String name = button.getName().trim();

         // The Commands button
         if( name.startsWith( "Commands" ) )
         {
            String[]      cmds = { "Save Template",
                                   "Delete Template",
                                   "Make Template Operational" };
            popup( "Commands", cmds, null, null ).show( button, 2, 22 );
         }

         // Toggle Editable / ReadOnly button
         else if( name.startsWith( "ReadOnly" ) )
         {
            // When the toggle makes the panel read-only, all locks are released first. The lock is
            // then requested again for the current key, and the header is rebuilt so the buttons
            // show the new state.
            lock.toggleRead();
            if( lock.isReadOnly() ) lock.releaseAllLocks();
            lock.getLock( true, template.getStaID() + " : " + template.getTmpID() );
            setupUpperPanel();
         }
      }

      // Handle radio button events
      else if( object instanceof JRadioButton )
      {
         JRadioButton button = (JRadioButton)object;
         String       name   = button.getName().trim();

         // Handle view change between Widgit and Parser views
         if( name.startsWith( "View0" ) ) // Widgit View
         {
            // Leaving the parser view parses its text back into the template before the widgets
            // are rebuilt. A parse error is shown, but the view still switches.
            if( view == 1 ) try { parse.parse(); }
            catch( Exception ex ) { JOptionPane.showMessageDialog( this, ex ); }
            view = 0;
            setupLowerPanel();
         }
         else if( name.startsWith( "View1" ) ) // Parser View
         {
            view = 1;
            setupLowerPanel();
         }
      }

      else if( object instanceof JTextField )
      {
         JTextField field = (JTextField)object;
         String     name = field.getName().trim();
         // Cell names encode 9*row+col. For example, "22" gives row 2, column 4.
         int         nn   = Integer.parseInt( name );
         int        row  = nn / 9;
         int        col  = nn % 9;
         updateField( field, row, col, template.get( true ) );
      }

      else if( object instanceof JComboBox )
      {
         JComboBox box = (JComboBox)object;
         String    name = box.getName().trim();

         // State name selects the Template for that particular state
         if( name.startsWith( "State" ) )
         {
            // State indices are 0-based in the box, while state IDs start at 1. getTemplate loads
            // or offers a template for the new state, then the whole panel is rebuilt. The early
            // return skips further handling, because the source widget has been replaced.
            template.setName( (String)box.getSelectedItem() );
            template.setStaID( box.getSelectedIndex()+1 );
            getTemplate();
            setupPanel();
            return;
         }
         else
         {
            int      nn    = Integer.parseInt( name );
            int     row   = nn / 9;
            int     col   = nn % 9;
            updateBox( box, row, col );
         }
      }

      else if( object instanceof JMenuItem )
      {
         JMenuItem item = (JMenuItem)object;
         String    name = item.getName().trim();
         if( name.startsWith( "Commands" ) )
         {
            // "Commands" is 8 characters long, so the rest of the menu item name is the command
            // index: 0 saves, 1 deletes, 2 makes the template operational.
            int cmd = Integer.parseInt( name.substring( 8 ) );
            switch( cmd )
            {
               case 0:
                  save();
                  break;
               case 1:
                  delete();
                  break;
               case 2:
                  activate();
                  break;
            }
            return;
         }
         // Row popup items are named 9*row+0 and 9*row+1 by clicked(), so column 0 inserts a row
         // and column 1 deletes one. The body is rebuilt afterwards to show the new row count.
         int nn  = Integer.parseInt( name );
         int row = nn / 9;
         int col = nn % 9;
         switch( col )
         {
            case 0:
               template.insert( row );
               break;
            case 1:
               template.delete( row );
               break;
         }
         setupLowerPanel();
      }

      // Handle checkbox events
      else if( object instanceof JCheckBox )
      {
         JCheckBox button = (JCheckBox)object;
         String    txt  = button.getName().trim();

         // Checkbox selection of Template with StaID and TmpID
         if( txt.startsWith( "Select" ) )
         {
            // "Select" is 6 characters long, so the rest of the name is the template ID that
            // getTemplate put into ids. The chooser dialog is closed, the lock is taken for that
            // ID, the template is loaded, and the refresh task and panel are rebuilt.
            int idx = Integer.parseInt( txt.substring( 6 ) );
            try
            {
               dialog.setVisible( false );
               dialog = null;
               lock.getLock( true, template.getStaID() + " : " + idx );
               template.get( idx );
               lastStaID = template.getStaID();
               lastTmpID = idx;
               setupTask();
               setupPanel();
            }
            catch( Exception ex ) { JOptionPane.showMessageDialog( this, ex ); }
            return;
         }
      }
   }

   /**
    * First letter of the last device name entered. It is prepended with ":" when a device is typed
    * without one. It starts as "E".
    */
   private String prefix = "E";
   /**
    * Writes an edited text field into the template. For device commands, column 2 accepts either
    * an index or a name. With prefix "E", typing "abc" becomes "E:abc", whose index is looked up
    * and stored, and the field then shows "E:ABC". Typing a number shows the matching name
    * instead. Names of 2 characters or fewer are blanked. For command 5 with a first datum of 1,
    * column 2 is not written. Focus then moves on through updateFocus.
    */
   private void updateField( JTextField field, int row, int col, String[][] data )
   {
      String       text = field.getText().trim();
      double[]      val  = Template.getData( data[row] );
      int          cmd  = Integer.parseInt( data[row][1] );
      switch( col )
      {
         case 2:
            if( Template.isDevice( cmd ) )
            {
               int        di = 0;
               boolean isNum = false;
               try { di = Integer.parseInt( text ); isNum = true; } catch( Exception ex ) {}
               text = (!isNum && text.indexOf( ":" ) < 0) ? prefix + ":" + text : text;
               text = isNum ? DeviceNameIndex.deviceIndexToName( di ) : text;
               di   = !isNum ? DeviceNameIndex.deviceNameToIndex( text ) : di;
               text = text.length() > 2 ? text : "";
               text = text.toUpperCase();
               field.setText( text );
               if( text.length() > 0 ) prefix = text.substring( 0, 1 );
               template.modify( row, col, "" + di );
            }
            else if( cmd == 5 && val[0] == 1 )
               ;
            else template.modify( row, col, text );
            break;
         default:
            template.modify( row, col, text );
            break;
      }
      field.selectAll();
      updateFocus( row, col );
   }
   /**
    * Writes a combo box index into the template. Command index 0 is bumped to 1 so a row never
    * keeps entry 0. For command 7, column 2 stores template.mapChannel(selected) instead of the
    * raw index.
    */
   private void updateBox( JComboBox box, int row, int col )
   {
      int cmdID = Integer.parseInt( template.get( row, 1 ) );
      int selected = box.getSelectedIndex();
      if( col == 1 ) if( selected == 0 ) { box.setSelectedIndex( 1 ); selected = 1; }
      if( cmdID == 7 && col == 2 ) selected = template.mapChannel( selected );
      template.modify( row, col, ""+selected );

      // A command change resets column 2, to "Enter Comment Here" for a comment row (6) and "0.0"
      // otherwise. The row is then rebuilt, because its cell count and widget types depend on the
      // command.
      if( col == 1 )
      {
         if( selected == 6 ) { template.modify( row, 2, "Enter Comment Here" ); }
           else               { template.modify( row, 2, "0.0" );            }
         modifyComponents( row );
         panel[1].revalidate();
         panel[1].repaint();
      }
      updateFocus( row, col );
   }
   /**
    * Moves focus to the next cell in the row. If that cell is disabled, or the index wraps to
    * column 0, focus goes to column 1 of the next row. For example, a 6-cell limit row at column 5
    * wraps to 0, so the next row's command box gets focus. On the last row it stops.
    */
   private void updateFocus( int row, int col )
   {
      Object[] component = (Object[])components.get( new Integer( row ) );
      col = ( col + 1 ) % component.length;
      boolean isEnabled = (component[col] instanceof JTextField ?
                                ((JTextField)component[col]).isEnabled() :
                                ((JComboBox)component[col]).isEnabled() );
      if( !isEnabled || (col == 0) )
      {
         component = (Object[])components.get( new Integer( row+1 ) );
         if( component == null ) return;
         col = 1 % component.length;
      }
      if( component[col] instanceof JTextField )
         ((JTextField)component[col]).requestFocus();
      else if( component[col] instanceof JComboBox )
         ((JComboBox)component[col]).requestFocus();
   }
   /**
    * Opens the insert/delete popup for a clicked row number cell. For row 3, the items are named
    * "27" and "28", and action() decodes them as column 0 and column 1.
    */
   private void clicked( MouseEvent e )
   {
      JTextField field = (JTextField)e.getSource();
      String         name = field.getName();
      int             nn   = Integer.parseInt( name );
      int            row  = nn / 9;
      int            col  = nn % 9;
      String[]       items = { "Insert Row", "Delete Row" };
      String[]       names = { "" + ( ( 9 * row ) + 0 ), "" + ( ( 9 * row ) + 1 ) };
      popup( "", items, names, null ).show( field, 0, 22 );
   }

   /**
    * Getting a new template (only called when changing States)
    */
   private JDialog dialog    = null;
   private int     lastStaID = 0;
   private int     lastTmpID = 0;
           /**
            * Loads the template for the current state. With no stored templates, ID 0 is loaded.
            * With exactly one, that template is loaded directly. With more than one, a chooser
            * dialog lists them, and the Select checkbox in action() finishes the load. The lock is
            * requested before template.get in every path.
            */
           private void getTemplate()
           {
              try
              {
                 int      staID      = template.getStaID();
                 int      actID      = Database.getTemplateActivity( staID );
                 Vector   templates  = Database.getTemplate( staID );
                 int      len        = templates.size();
                 if( len == 0 )
                 {
                    lock.getLock( true, staID + " : " + 0 );
                    template.get( 0 );
                    setupTask();
                    showLock();
                    lastStaID = staID;
                    lastTmpID = 0;
                 }
                 else if( len == 1 )
                 {
                    String[] data = (String[])templates.get(0);
                    int      tmpID = Integer.parseInt( data[ 1 ] );
                             lock.getLock( true, staID + " : " + tmpID );
                    template.get( tmpID );
                    showLock();
                    setupTask();
                    lastStaID = staID;
                    lastTmpID = tmpID;
                 }
                 else
                 {
                    String[]      labels = {
                         "Created",
                         "Last Modified",
                         "Last Operational",
                         "Last Executed",
                         "Is Operational" };

                    String[]   ids   = new String[ len ];
                    String[]   names = new String[ len ];
                    // Each tip row holds four formatted dates from toolTip, plus "Yes" or "No"
                    // depending on whether the ID matches the state's activity ID from Database.
                    String[][] tips  = new String[len][labels.length];
                    for( int ii=0; ii<len; ii++ )
                    {
                       String[] data = (String[])templates.get( ii );
                       String     add  = (actID == Integer.parseInt( data[1].trim() ) ) ? "Yes" : "No";
                       String[]   tip  = toolTip( data );
                       names[ii] = "[ "+data[1]+" ] Template < " + data[2] + " >";
                       ids[ii]   = "Select" + data[1];
                       for( int jj=0; jj<tip.length; jj++ ) tips[ii][jj] = tip[jj];
                       tips[ii][labels.length-1] = add;
                    }
                    String name = "[ " + template.getTmpID() + " ] Template < " + template.getDesc() + " >";
                    // Any earlier chooser is hidden first, so only one dialog is open at a time.
                    if( dialog != null ) { dialog.setVisible( false ); dialog = null; }
                           dialog = new JDialog( frameIt( getParent() ) );
                    MouseOverPanel panel  = new MouseOverPanel( labels, name, names, ids, tips, action, 700, 20 );
                    dialog.getContentPane().add( panel );
                    dialog.setTitle( "MODE < " + template.getName() + " > : Select Template" );
                    dialog.setLocationRelativeTo( label );
                    dialog.pack();
                    dialog.setVisible( true );
                 }
              }
              catch( Exception ex )
                 { JOptionPane.showMessageDialog( this, ex ); }
           }
   /**
    * Columns 3 to 6 hold times in seconds, which are scaled to milliseconds for Date. 1000L keeps
    * the product in long arithmetic, so values above about 2.1 million seconds do not overflow
    * int. A stored 0 shows as "Not Applicable".
    */
   private String[] toolTip( String[] data )
   {

      String[] tip  = { "", "", "", "" };
      long[]   d = { 1000L*Integer.parseInt( data[3] ),
                     1000L*Integer.parseInt( data[4] ),
                     1000L*Integer.parseInt( data[5] ),
                     1000L*Integer.parseInt( data[6] ) };
      for( int ii=0; ii<tip.length; ii++ )
      {
         String date = d[ii] == 0 ? "****Not  Applicable****" :
                                "" + DateFormat.getDateTimeInstance( DateFormat.MEDIUM,
                                         DateFormat.MEDIUM ).format( new Date( d[ii] ) );
         tip[ii] = date;
      }
      return tip;
   }

   /**
    * Handle the save command
    */
   private void save()
   {
      // The save needs access level 5 and a validated template. Widget edits, or the parser text,
      // are copied into the template before it is validated.
      if( !isSecure( security, "Save Halted", 5 ) ) return;
      // In the parser view, a parse failure aborts the save after showing the error.
      if( view == 1 ) try { parse.parse(); } catch( Exception ex ) { JOptionPane.showMessageDialog( this, ex ); return; }
      else mapComponents();
      if( !template.isValidated( this ) ) return;
      try
      {
         int staID = template.getStaID();
         Vector      templates  = Database.getTemplate( staID );
         int non     = templates.size();

         // If there are no templates in this state, then create the first one instead
         if( non == 0 )
         {
            int    tmpID = Template.getNewId( templates );
            String desc  = JOptionPane.showInputDialog( this, "Enter Template Description" );
            if( desc != null && desc.length() > 0 )
            {
               // getLock(false, ...) returns whether the lock was obtained. Only then is the
               // template written and logged, while showLock refreshes the buttons in either case.
               if( lock.getLock( false, template.getStaID() + " : " + tmpID ) )
               {
                  template.saveNew( tmpID, desc );
                  Database.activateTemplate( staID, tmpID );
                  log( security, "MODE < " + template.getName() + " > : Template [ " + template.getTmpID() + " ] Saved", -1 );
               }
               showLock();
            }
         }
         else
         {
            // Template to save
            String[]  options = { "OverWrite Template", "New Template" };
            // A cancelled chooser returns null, and the save then does nothing beyond rebuilding
            // the header.
            String    sel     = (String)JOptionPane.showInputDialog( this, "", "",
                                   JOptionPane.PLAIN_MESSAGE, null,
                                   options, options[0] );
            if( sel != null && sel.length() > 0 )
            {
               // Existing Template
               if( sel.startsWith( "OverWrite" ) )
               {
                  String desc = JOptionPane.showInputDialog( this, "Enter Template Description", template.getDesc() );
                  if( desc != null && desc.length() > 0 )
                  {
                     if( lock.getLock( false, template.getStaID() + " : " + template.getTmpID() ) )
                     {
                        template.overwrite( desc );
                        log( security, "MODE < " + template.getName() + " > : Template [ " + template.getTmpID() + " ] Saved", -1 );
                     }
                     showLock();
                  }
               }

               // New Template
               else
               {
                  // A new ID comes from Template.getNewId over the state's existing templates, and
                  // the lock is taken on that new key before saving.
                  int tmpID = Template.getNewId( templates );
                  String desc = JOptionPane.showInputDialog( this, "Enter Template Description" );
                  if( desc != null && desc.length() > 0 )
                  {
                     if( lock.getLock( false, template.getStaID() + " : " + tmpID ) )
                     {
                        template.saveNew( tmpID, desc );
                        log( security, "MODE < " + template.getName() + " > : Template [ " + template.getTmpID() + " ] Saved", -1 );
                     }
                     showLock();
                  }
               }
            }
         }
         // Rebuilds the header so the description and mode buttons reflect the saved template.
         setupUpperPanel();
      }
      catch( Exception ex )
      {
         JOptionPane.showMessageDialog( this, ex );
         ex.printStackTrace();
      }
   }

   /**
    * Handle the delete command
    */
   private void delete()
   {
      try
      {
         if( !isSecure( security, "Delete Halted", 5 ) ) return;

         // Deletion happens only when the lock for the current key is obtained. Otherwise only the
         // lock buttons are refreshed.
         if( lock.getLock( false, template.getStaID() + " : " + template.getTmpID() ) )
         {   template.delete();
             log( security, "MODE < " + template.getName() + " > : Template [ " + template.getTmpID() + " ] Deleted", -1 );
         }
         showLock();
      }
      catch( Exception ex )
         { JOptionPane.showMessageDialog( this, ex ); }
   }

   /**
    * Activate Template for Operations
    */
   private void activate()
   {
      try
      {
         if( !isSecure( security, "Making Operational Halted", 5 ) ) return;

         // Activation also needs the lock. The header is rebuilt afterwards so the mode button
         // turns to Operational.
         if( lock.getLock( false, template.getStaID() + " : " + template.getTmpID() ) )
         {   template.activate();
             log( security, "MODE < " + template.getName() + " > : Template [ " + template.getTmpID() + " ] Made Operational", -1 );
         }
         showLock();
         setupUpperPanel();
      }
      catch( Exception ex )
         { JOptionPane.showMessageDialog( this, ex ); }
   }
}
