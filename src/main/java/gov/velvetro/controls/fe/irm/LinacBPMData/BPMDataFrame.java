/*
 * Swing frame that lets the user pick the horizontal group, the vertical group or both, a pulse
 * count and an event, then runs a GetBPMData job over the chosen names. addDevices fills the two
 * name lists, and init builds the window and registers the toolbar actions. The Start action calls
 * startJob, which builds the combined name list and index map and starts the job. The Stop action
 * only sets the job's stop flag. showPlot reads the job's stdDev, so it needs a job to have been
 * started.
 */
package gov.velvetro.controls.fe.irm.LinacBPMData;

import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class BPMDataFrame extends JControlsFrame {

  private static final long serialVersionUID = 1L;

  /**
   * The running job; it is replaced on every start and is null until the first one.
   */
  GetBPMData getBPMData;

  /**
   * Maps each name to its position within its own group, filled by addDevices.
   */
  Hashtable<Object,Integer> hNameHT = new Hashtable<Object,Integer>();
  Hashtable<Object,Integer> vNameHT = new Hashtable<Object,Integer>();
  Vector<String> hNames = new Vector<String>();
  Vector<String> vNames = new Vector<String>();

  String horText = "Hor. Only";
  String vertText = "Vert. Only";
  String bothText = "Both H/V";

  /**
   * The event is kept as an int but shown and entered in hex, so 82 appears as 52.
   */
  int event = 82, numOfPulses = 10;

  final static int HOR = 0;
  final static int VERT = 1;
  final static int BOTH = 2;

  int deviceSelection = HOR;

  DaqUser daqUser;
  JPanel basePanel = new JPanel( new GridLayout(2,2) );
  JPanel buttonBasePanel = new JPanel( new GridLayout(2,1) );
  JPanel buttonPanel = new JPanel( new GridBagLayout() );
  JPanel listPanel = new JPanel( new GridLayout(1,4) );

  JButton horButton = new JButton(horText);
  JButton vertButton = new JButton(vertText);
  JButton bothButton = new JButton(bothText);
  JLabel statusLabel = new JLabel("-");
  JTextField pulseField = new JTextField(5);
  Color buttonBG;

  /**
   * Shared constraints mutated between adds in init; any field that is not reset carries over to
   * the next component.
   */
  GridBagConstraints c = new GridBagConstraints();
  LinacBPMDataPlot plot;

  Hashtable<Object,Integer> nameHT = new Hashtable<Object,Integer>();
  Vector<String> names = new Vector<String>();

  /**
   * Registers the actions under their keys, lays out the panels, shows the frame and ends with HOR
   * selected.
   */
  void init() {

    // Set up action map for controlling jobs
    AbstractAction startAction = new AbstractAction() {
      private static final long serialVersionUID = 1L;
      public void actionPerformed(ActionEvent e) {
        toggleWidget(false);
        statusLabel.setText("-");
        startJob();
      }
    };

    AbstractAction stopAction = new AbstractAction() {
      private static final long serialVersionUID = 1L;
      public void actionPerformed(ActionEvent e) {
        toggleWidget(true);
        // Stopping only sets the job's flag; nothing here waits for the job to end.
        if (getBPMData != null)
          getBPMData.stop = true;
      }
    };

    AbstractAction saveAction = new AbstractAction() {
      private static final long serialVersionUID = 1L;
      public void actionPerformed(ActionEvent e) {
        if (getBPMData!= null)
          getBPMData.saveData();
      }
    };

    AbstractAction saveAsAction = new AbstractAction() {
      private static final long serialVersionUID = 1L;
      public void actionPerformed(ActionEvent e) {
        if (getBPMData!= null)
          getBPMData.saveData();
      }
    };

    ActionMap amap = getActionMap();
    amap.put( "StartAction", startAction );
    amap.put( "StopAction", stopAction );
    amap.put( "SaveAction", saveAction );
    amap.put( "SaveAsAction", saveAsAction );
    setSize( 500, 300 );

    JLabel eventLabel = new JLabel( "Event = ",SwingConstants.RIGHT );
    JTextField eventField = new JTextField(5);
    eventField.setText( Integer.toHexString(event) );
    ActionListener eventFieldALis = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          JTextField source = (JTextField)e.getSource();
          String value = source.getText();
          source.setText( value.toUpperCase() );
          try {
            // Parsed as hex, so 5A gives 90. On a bad entry the previous event stays and a dialog
            // is shown. The listener runs only when Enter is pressed.
            event = Integer.parseInt( value, 16 );
          } catch (Exception ex) {
            JOptionPane.showMessageDialog(null, "Incorrect event number!!"); 
          }
        }
    };
    eventField.addActionListener( eventFieldALis );

    JLabel pulsesLabel = new JLabel( "# of Pulses = ",SwingConstants.RIGHT );
    pulseField.setText( ""+numOfPulses );
    ActionListener pulseFieldALis = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          String value = ((JTextField)e.getSource()).getText();
          try {
            numOfPulses = Integer.parseInt(value);
          } catch (Exception ex) {
            JOptionPane.showMessageDialog(null, "Not a Number!!"); 
          }
        }
    };
    pulseField.addActionListener( pulseFieldALis );

    toggleWidget(true);

    c.gridx = 0;
    c.gridy = 0;
    c.weightx = 1.0;
    buttonPanel.add(pulsesLabel, c);
    c.gridx = 1;
    buttonPanel.add(pulseField, c);
    c.gridx = 2;
    // gridwidth 2 stays in effect for every later component, since c is never reset.
    c.gridwidth = 2;
    buttonPanel.add(eventLabel, c);
    c.gridx = 4;
    buttonPanel.add(eventField, c);
    c.gridx = 6;
    c.weightx = 3.0;
    buttonPanel.add(new JLabel("   "), c);

    c.gridy = 1;
    c.gridx = 0;
    c.weightx = 3.0;
    buttonPanel.add(new JLabel("   "), c);

    c.gridy = 2;
    c.gridx = 0;
    c.gridwidth = 2;
    c.anchor = GridBagConstraints.EAST;
    buttonPanel.add(horButton, c);
    c.gridx = 2;
    buttonPanel.add(vertButton, c);
    c.gridx = 4;
    c.weightx = 3.0;
    buttonPanel.add(bothButton, c);

    statusLabel.setHorizontalAlignment(SwingConstants.LEFT);
    c.anchor = GridBagConstraints.WEST;
    c.gridy = 3;
    c.gridx = 0;
    c.weightx = 1.0;
    buttonPanel.add(statusLabel, c);

    buttonBasePanel.add( buttonPanel );
    horButton.addActionListener( new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          selection( HOR );
        }
      });

    vertButton.addActionListener( new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          selection( VERT );
        }
      });

    bothButton.addActionListener( new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          selection( BOTH );
        }
      });
    // Captured before selection(HOR) paints any button cyan, so it holds the default color used to
    // unhighlight.
    buttonBG = horButton.getBackground();

    JLabel horLabel = new JLabel( "Hor.", SwingConstants.RIGHT );
    JList<String> horList = new JList<String>( hNames);
     horList.setLayoutOrientation(JList.VERTICAL);
    horList.setVisibleRowCount(5);
    JScrollPane horPane = new JScrollPane(horList);

    JLabel verLabel = new JLabel( "Ver.", SwingConstants.RIGHT );
    JList<String> verList = new JList<String>( vNames);
    verList.setLayoutOrientation(JList.VERTICAL);
    verList.setVisibleRowCount(5);
    JScrollPane verPane = new JScrollPane(verList);

    listPanel.add(horLabel);
    listPanel.add(horPane);

    listPanel.add(verLabel);
    listPanel.add(verPane);

    basePanel.add(buttonBasePanel);
    basePanel.add(listPanel);
    getContentPane().add( basePanel );
    pack();
    setVisible( true );
    selection( HOR );
  }

  /**
   * Splits an alternating list: even indices are horizontal and odd ones vertical, each numbered
   * within its own group. {H1, V1, H2, V2} gives hNames H1, H2 at 0, 1 and vNames V1, V2 at 0, 1.
   * An odd-length array leaves one more horizontal name.
   */
  public void addDevices(String[] s) {

    int j = 0;
    for (int i=0; i<s.length; i+=2) {
      hNames.add(s[i]);
      hNameHT.put(s[i], j++);
    }

    j = 0;
    for (int i=1; i<s.length; i+=2) {
      vNames.add(s[i]);
      vNameHT.put(s[i], j++);
    }
  }

  /**
   * Records the group and highlights only its button in cyan; any value other than the three
   * constants changes the selection but no colors.
   */
  void selection( int n ) {

    deviceSelection = n;
    switch ( deviceSelection ) {
      case HOR:
        vertButton.setBackground( buttonBG );
        bothButton.setBackground( buttonBG );
        horButton.setBackground( Color.cyan );
        break;
  
      case VERT:
        vertButton.setBackground( Color.cyan );
        bothButton.setBackground( buttonBG );
        horButton.setBackground( buttonBG );
        break;
  
      case BOTH:
        vertButton.setBackground( buttonBG );
        bothButton.setBackground( Color.cyan );
        horButton.setBackground( buttonBG );
        break;
    }
  }

  public void setUser( DaqUser u) {
    daqUser = u;
  }

  boolean startJob() {

    try {
      // Re-reads the pulse field because its listener fires only on Enter. On a bad value the
      // previous count is kept and the job still starts. The event is taken only from its own
      // Enter listener.
      numOfPulses = Integer.parseInt( pulseField.getText() );
    } catch (Exception ex) {
      JOptionPane.showMessageDialog(null, "Not a Number!!"); 
    }

    getBPMData = new GetBPMData( this, daqUser );
    getBPMData.setStatusLabel(statusLabel);
    // The list and map are rebuilt on every start, so a changed selection takes effect with the
    // next job.
    nameHT.clear();
    names.clear();

    switch ( deviceSelection ) {
      case HOR:
        for (int i=0; i<hNames.size(); i++) {
          names.add(hNames.elementAt(i));
          nameHT.put( hNames.elementAt(i), i );
        }
        break;
  
      case VERT:
        for (int i=0; i<vNames.size(); i++) {
          names.add(vNames.elementAt(i));
          nameHT.put( vNames.elementAt(i), i );
        }
        break;
  
      // Horizontal names take positions 0 to h-1 and vertical ones continue from h. With 2
      // horizontal and 3 vertical names, the vertical ones get 2, 3 and 4.
      case BOTH:
        int k = 0;
        for (int i=0; i<hNames.size(); i++) {
          names.add(hNames.elementAt(i));
          nameHT.put( hNames.elementAt(i), k++ );
        }
        for (int i=0; i<vNames.size(); i++) {
          names.add(vNames.elementAt(i));
          nameHT.put( vNames.elementAt(i), k++ );
        }
        break;
    }

    getBPMData.setDevices(names, nameHT);
    getBPMData.start();
    return true;
  }
  
  void toggleWidget( boolean e ) {
    
    // Widgets are looked up by tool name in the framework frame; Start and Stop are always set to
    // opposite states.
    getWidget("StartTool").setEnabled( e );
    getWidget("StopTool").setEnabled( !e );
  }

  public void showPlot() {

    // Keeps one plot window at a time by disposing the previous frame first.
    if (plot != null) plot.frame.dispose();
    plot = new LinacBPMDataPlot();
    // hNames.size() tells the plot where the horizontal names end within names. getBPMData must
    // already exist here for its stdDev.
    plot.openPlot( this, names, hNames.size(), getBPMData.stdDev );
    requestFocus();
  }

  public static void main(String[] args) {

    LinacBPMData.main(args);
  }
}
