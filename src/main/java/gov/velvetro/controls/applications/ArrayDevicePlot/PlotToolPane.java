/*
 * Builds the side control panel of the array device plot: a device picker, mouse x/y readouts,
 * background and stroke menus, and a plot-rate selector with its dependent fields. Menu picks go
 * through one shared ToolListener, which updates the menu's icon and pushes the colour or stroke
 * straight to the PlotSurface taken from the main panel. Choosing a rate mode in cbRate runs
 * actionFrequency, which shows or unlocks the matching inputs and stores a mode code in frequency.
 * getEventObject later reads that code plus the current field text to build the data event, so
 * field text is only parsed when it is called.
 */
package gov.velvetro.controls.applications.ArrayDevicePlot;

import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.events.StateEvent;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PlotToolPane extends JPanel implements ADPConstant {
  private static final long serialVersionUID = 34L;
  public PlotToolPane(PlotMainPanel mainPane) {
    this.mainPane = mainPane;
    init();
  }

  /**
   * Builds every child component and places it on a GridBagLayout; it must run before any listener
   * fires, since ToolListener and actionFrequency use the fields it fills.
   */
  private void init() {
    Dimension f = new Dimension(40, 17);
    setLayout(new GridBagLayout());
    setPreferredSize(new Dimension(100, 100));
    ToolListener tl = new ToolListener();
    StrokeIcon xyIcon = new StrokeIcon(10);
    StrokeIcon yyIcon = new StrokeIcon(10);
    xyIcon.setString("x:");
    yyIcon.setString("y:");
    xl = new JLabel(xyIcon);
    yl = new JLabel(yyIcon);

    lRate = new JLabel("");
    l2 = new JLabel("");
    l3 = new JLabel("");
    Dimension ld = new Dimension(10, 17);
    xl.setPreferredSize(ld);
    yl.setPreferredSize(ld);
    lRate.setPreferredSize(ld);
    l2.setPreferredSize(ld);
    l3.setPreferredSize(ld);
    // Rate labels start hidden and both rate fields start read-only; actionFrequency shows and
    // unlocks them for the modes that need input.
    lRate.setVisible(false);
    l2.setVisible(false);
    l3.setVisible(false);

    xMouse = new JTextField();
    xMouse.setEditable(false);
    xMouse.setPreferredSize(f);
    yMouse = new JTextField();
    yMouse.setPreferredSize(f);
    yMouse.setEditable(false);

    // tfRate fires its action when Enter is pressed in it, and the listener only validates the
    // text; the value itself is read later by getEventObject.
    tfRate = new JTextField();
    tfRate.setEditable(false);
    tfRate.setPreferredSize(f);
    tfRate.addActionListener(tl);
    tfRate.setActionCommand("tfRate");

    tf2 = new JTextField();
    tf2.setEditable(false);
    tf2.setPreferredSize(f);
    tf2.addActionListener(tl);
    tf2.setActionCommand("tf2");

    // Item order matters: getEventObject maps the selected index 0 to 6 to a state-event condition
    // code, so inserting or reordering items changes the codes sent.
    cbCondition = new JComboBox<>();
    cbCondition.setPreferredSize(f);
    cbCondition.addItem("All Value");
    cbCondition.addItem("Equal");
    cbCondition.addItem("Not equal");
    cbCondition.addItem("Less than");
    cbCondition.addItem("Less than or equal");
    cbCondition.addItem("Great than");
    cbCondition.addItem("Great than or equal");

    cbCondition.addActionListener(tl);
    cbCondition.setVisible(false);
    cbCondition.setActionCommand("cbCondition");
    cbDevice = new JComboBox<>();
    cbDevice.setPreferredSize(f);
    cbDevice.addItem("Device");
    mbBackground = new JMenuBar();
    mbStroke = new JMenuBar();
    menuStroke = new JMenu("Stroke");
    Icon stIcon = new StrokeIcon(0, 12);
    menuStroke.setIcon(stIcon);
    mbStroke.add(menuStroke);
    mbStroke.setPreferredSize(f);
    menuBackground = new JMenu("BackGround");
    Icon ic = new ColorSquare(BG_COLOR[0]);
    menuBackground.setIcon(ic);
    mbBackground.add(menuBackground);
    mbBackground.setPreferredSize(f);

    // Eight entries per menu; the loop reads indexes 0 to 7 of BG_COLOR and BG_COLOR_NAME, and
    // each action command ends in the index that ToolListener matches on.
    for (int i = 0; i < 8; i++) {
      mi_bg[i] = new JMenuItem(BG_COLOR_NAME[i]);
      ic = new ColorSquare(BG_COLOR[i]);
      mi_bg[i].setIcon(ic);
      mi_bg[i].addActionListener(tl);
      mi_bg[i].setActionCommand("mi_bg_" + i);
      menuBackground.add(mi_bg[i]);
      mi_stroke[i] = new JMenuItem(i + "");
      Icon si = new StrokeIcon(i);
      mi_stroke[i].setIcon(si);
      mi_stroke[i].addActionListener(tl);
      mi_stroke[i].setActionCommand("mi_stroke_" + i);
      menuStroke.add(mi_stroke[i]);
    }

    // Index order here is the index actionFrequency switches on: 0 plot rate, 1 one shot, 2
    // periodic, 3 clock event, 4 device state.
    cbRate = new JComboBox<>();
    cbRate.setPreferredSize(f);
    cbRate.addItem("Plot Rate");
    cbRate.addItem("One Shot");
    cbRate.addItem("Periodic");
    cbRate.addItem("On Event");
    cbRate.addItem("On State");
    cbRate.addActionListener(tl);
    cbRate.setActionCommand("cbRate");
    blank = new JLabel();
    blank.setPreferredSize(f);

    // Rows 0 to 11 hold the controls in a six-column grid; the single-cell x and y labels sit in
    // column 0 with their field spanning columns 1 to 5.
    add(cbDevice,
        new GridBagConstraints(0, 0, 6, 1, 6.0, 1, GridBagConstraints.CENTER,
                               GridBagConstraints.HORIZONTAL,
                               new Insets(0, 0, 0, 0), 0, 0));
    add(xl,
        new GridBagConstraints(0, 1, 1, 1, 1, 1.0, GridBagConstraints.CENTER,
                               GridBagConstraints.NONE,
                               new Insets(0, 0, 0, 0), 0, 0));
    add(xMouse,
        new GridBagConstraints(1, 1, 5, 1, 5.0, 1, GridBagConstraints.CENTER,
                               GridBagConstraints.HORIZONTAL,
                               new Insets(0, 0, 0, 0), 0, 0));
    add(yl,
        new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                               GridBagConstraints.NONE,
                               new Insets(0, 0, 0, 0), 0, 0));
    add(yMouse,
        new GridBagConstraints(1, 2, 5, 1, 5.0, 1, GridBagConstraints.CENTER,
                               GridBagConstraints.HORIZONTAL,
                               new Insets(0, 0, 0, 0), 0, 0));
    add(mbBackground,
        new GridBagConstraints(0, 3, 6, 1, 6.0, 1, GridBagConstraints.CENTER,
                               GridBagConstraints.HORIZONTAL,
                               new Insets(0, 0, 0, 0), 0, 0));

    add(mbStroke,
        new GridBagConstraints(0, 4, 6, 1, 6.0, 1, GridBagConstraints.CENTER,
                               GridBagConstraints.HORIZONTAL,
                               new Insets(0, 0, 0, 0), 0, 0));

    add(cbRate,
        new GridBagConstraints(0, 5, 6, 1, 6.0, 1, GridBagConstraints.CENTER,
                               GridBagConstraints.HORIZONTAL,
                               new Insets(0, 0, 0, 0), 0, 0));
    add(lRate,
        new GridBagConstraints(0, 6, 6, 1, 6.0, 1, GridBagConstraints.CENTER,
                               GridBagConstraints.HORIZONTAL,
                               new Insets(0, 0, 0, 0), 0, 0));
    add(tfRate,
        new GridBagConstraints(0, 7, 6, 1, 6.0, 1, GridBagConstraints.CENTER,
                               GridBagConstraints.HORIZONTAL,
                               new Insets(0, 0, 0, 0), 0, 0));
    add(l2,
        new GridBagConstraints(0, 8, 6, 1, 6.0, 1, GridBagConstraints.CENTER,
                               GridBagConstraints.HORIZONTAL,
                               new Insets(0, 0, 0, 0), 0, 0));
    add(tf2,
        new GridBagConstraints(0, 9, 6, 1, 6.0, 1, GridBagConstraints.CENTER,
                               GridBagConstraints.HORIZONTAL,
                               new Insets(0, 0, 0, 0), 0, 0));

    add(l3,
        new GridBagConstraints(0, 10, 6, 1, 6.0, 1, GridBagConstraints.CENTER,
                               GridBagConstraints.HORIZONTAL,
                               new Insets(0, 0, 0, 0), 0, 0));
    add(cbCondition,
        new GridBagConstraints(0, 11, 6, 1, 6.0, 1, GridBagConstraints.CENTER,
                               GridBagConstraints.HORIZONTAL,
                               new Insets(0, 0, 0, 0), 0, 0));

    // The blank label spans 20 rows with weight 20 against 1 for each control row, so it takes the
    // larger share of spare height and keeps the controls packed toward the top.
    add(blank,
        new GridBagConstraints(0, 18, 6, 20, 6.0, 20, GridBagConstraints.CENTER,
                               GridBagConstraints.BOTH,
                               new Insets(0, 0, 0, 0), 0, 0));
    // If mainPane.plotSurface is still null here, ToolListener fetches it again on its first
    // action.
    surface = mainPane.plotSurface;

  }
  
  /**
   * Prints when vl is zero or more, so both overloads and every pt(1, ...) call here print; only a
   * negative level stays silent.
   */
  public static void pt(int vl,String a){
      if(vl >=0 )
        System.out.println("toolPane: "+a);
  }
  public static void pt(String s){
      pt(0,s);
  }

  /**
   * Handles all menu items, cbRate and the two text fields, telling them apart by action command
   * string rather than by event source.
   */
  class ToolListener extends AbstractAction {
    private static final long serialVersionUID = 35L;

    public void actionPerformed(ActionEvent ae) {
      String action = ae.getActionCommand();
      if (surface == null)
        surface = mainPane.plotSurface;
      pt("action command = "+action);
      // Each background item sets the menu's icon to the chosen colour square and sends the same
      // BG_COLOR entry to the surface.
      if (action.equals("mi_bg_0")) {
        menuBackground.setIcon(new ColorSquare(BG_COLOR[0]));
        surface.setPlotBackgroundColor(BG_COLOR[0]);
      }
      else if (action.equals("mi_bg_1")) {
        menuBackground.setIcon(new ColorSquare(BG_COLOR[1]));
        surface.setPlotBackgroundColor(BG_COLOR[1]);
      }
      else if (action.equals("mi_bg_2")) {
        menuBackground.setIcon(new ColorSquare(BG_COLOR[2]));
        surface.setPlotBackgroundColor(BG_COLOR[2]);
      }
      else if (action.equals("mi_bg_3")) {
        menuBackground.setIcon(new ColorSquare(BG_COLOR[3]));
        surface.setPlotBackgroundColor(BG_COLOR[3]);
      }
      else if (action.equals("mi_bg_4")) {
        menuBackground.setIcon(new ColorSquare(BG_COLOR[4]));
        surface.setPlotBackgroundColor(BG_COLOR[4]);
      }
      else if (action.equals("mi_bg_5")) {
        menuBackground.setIcon(new ColorSquare(BG_COLOR[5]));
        surface.setPlotBackgroundColor(BG_COLOR[5]);
      }
      else if (action.equals("mi_bg_6")) {
        menuBackground.setIcon(new ColorSquare(BG_COLOR[6]));
        surface.setPlotBackgroundColor(BG_COLOR[6]);
      }
      else if (action.equals("mi_bg_7")) {
        menuBackground.setIcon(new ColorSquare(BG_COLOR[7]));
        surface.setPlotBackgroundColor(BG_COLOR[7]);
      }
      else if (action.equals("mi_stroke_0")) {
        menuStroke.setIcon(new StrokeIcon(0, 12));
        surface.setPlotStroke(new BasicStroke(1.3f), 0);
      }
      else if (action.equals("mi_stroke_1")) {
        menuStroke.setIcon(new StrokeIcon(1, 12));
        surface.setPlotStroke(new BasicStroke(2.6f), 1);
      }
      else if (action.equals("mi_stroke_2")) {
        menuStroke.setIcon(new StrokeIcon(2, 12));
        surface.setPlotStroke(new BasicStroke(3.5f), 2);
      }
      else if (action.equals("mi_stroke_3")) {
        menuStroke.setIcon(new StrokeIcon(3, 12));
        // Cap and join value 1 are round, so zero-length dashes draw as round dots; this array
        // alternates a dot, a 6-pixel gap, a 6-pixel dash and a 6-pixel gap.
        surface.setPlotStroke(new BasicStroke(2.0f, 1, 1, 0,
                                              new float[] {0, 6, 6, 6, 0, 6,
                                                      6, 6}, 0), 3);
      }
      else if (action.equals("mi_stroke_4")) {
        menuStroke.setIcon(new StrokeIcon(4, 12));
        surface.setPlotStroke(new BasicStroke(2.0f, 1, 1, 0,
                                              new float[] {0, 6, 0, 6}, 0), 4);
      }
      else if (action.equals("mi_stroke_5")) {
        menuStroke.setIcon(new StrokeIcon(5, 12));
        surface.setPlotStroke(new BasicStroke(4f, 1, 1, 0,
                                              new float[] {0, 6, 0, 6}, 0), 5);
      }
      else if (action.equals("mi_stroke_6")) {
        menuStroke.setIcon(new StrokeIcon(6, 12));
        surface.setPlotStroke(new BasicStroke(6f, 1, 1, 0,
                                              new float[] {0, 8, 0, 8}, 0), 6);
      }
      else if (action.equals("mi_stroke_7")) {
          pt("stroke 7");
        menuStroke.setIcon(new StrokeIcon(7, 12));
        // Index 7 sends no stroke at all; its icon shows a row of circles instead of a line.
        surface.setPlotStroke(null, 7);
      }
      else if (action.equals("cbRate")) {
        actionFrequency();
      }
      else if (action.equals("tfRate")) {
        String ss = tfRate.getText().trim();
        switch (rateSelectId) {
          case 1:
            break;
          case 2:
            // Text is trimmed first, so the blank branch only matches an empty field; otherwise
            // the first character must not be '-' and is followed by digits, any one character and
            // digits, so "10" and "2.5" pass and "-3" fails.
            if (! (ss.matches("[^-]\\d*.?\\d*|\\s*"))) {
              JOptionPane.showMessageDialog(PlotToolPane.this, "Invalid Hz value,try again.");
              return;
            }
            break;
          case 3:
            // Accepts an optional 0x or 0X prefix, then one to three hex digits, so "0x1F" and
            // "fff" pass but "1000" fails.
            if (! (ss.matches("(0x|0X){0,1}[0-9a-fA-F]{1,3}"))) {
              JOptionPane.showMessageDialog(PlotToolPane.this,
                                            "Invalid event value, try again");
              return;
            }
        }
      }
    }
  }

  /**
   * Shows, hides and unlocks the rate inputs for the selected mode and records two codes:
   * rateSelectId equals the combo index, and frequency is one less, from -1 for plot rate up to 3
   * for device state.
   */
  private void actionFrequency() {
      pt("action frequency performed");
    switch (cbRate.getSelectedIndex()) {
      case 0: // plot rate
        lRate.setVisible(false);
        l2.setVisible(false);
        l3.setVisible(false);

        tfRate.setEditable(false);
        tf2.setEditable(false);
        cbCondition.setVisible(false);
        rateSelectId = 0;
        frequency = -1;
        break;
      case 1: // one shot
        lRate.setVisible(false);
        l2.setVisible(false);
        l3.setVisible(false);

        tfRate.setEditable(false);
        tf2.setEditable(false);
        cbCondition.setVisible(false);
        rateSelectId = 1;
        frequency = 0;

        break;
      case 2: // periodic rate
        rateSelectId = 2;
        lRate.setVisible(true);
        l2.setVisible(false);
        l3.setVisible(false);
        lRate.setText("Rate(hz):");
        tfRate.setEditable(true);
        tf2.setEditable(false);
        cbCondition.setVisible(false);
        frequency = 1;

        break;
      case 3: // on clock event
        rateSelectId = 3;
        frequency = 2;
        lRate.setVisible(true);
        l2.setVisible(false);
        l3.setVisible(false);
        lRate.setText("EventCode:");
        tfRate.setEditable(true);
        tf2.setEditable(false);
        cbCondition.setVisible(false);
        break;
      // Device state is the only mode using tf2 and cbCondition: tfRate holds the device and tf2
      // the compared value.
      case 4: // on device state
        rateSelectId = 4;
        frequency = 3;
        lRate.setVisible(true);
        l2.setVisible(true);
        l3.setVisible(true);
        lRate.setText("Device");
        l2.setText("Value");
        l3.setText("Condition");
        tfRate.setEditable(true);
        tf2.setEditable(true);
        cbCondition.setVisible(true);
        break;
    }
  }

  /**
   * Returns the mode code set by actionFrequency, not a rate in hertz; it stays -1 until a mode
   * other than plot rate is chosen.
   */
  public int getFrequency() {
    return frequency;
  }

  /**
   * Turns the current mode and field text into an event: null for plot rate, a one-shot event for
   * one shot or an empty rate field, and a periodic, clock or state event otherwise.
   */
  public DataEvent getEventObject() {
    DeltaTimeEvent dtv = null;
    int freq,ccode,condition;
    String str;
    switch (frequency) {
      case -1:
        return null;
      case 0://once immediate
        return  new OnceImmediateEvent();
      case 1://frequency
        str = tfRate.getText();
                    freq = 0;
        if( str == null || str.trim().equals("") ){
           return new OnceImmediateEvent();
         }
         // Surrounding spaces are ignored; freq keeps the whole number, e.g. 2 for "2.5".
         freq = (int) Double.parseDouble(str.trim());
         // The period in milliseconds comes from the rate as typed, e.g. 10 Hz gives 100, 3 Hz
         // gives 333 and 0.5 Hz gives 2000.
         int periodValue = (int) (1000 / Double.parseDouble(str.trim()));
         // A rate of 0 makes 1000 / 0.0 infinite, and the int cast turns that into
         // Integer.MAX_VALUE; text that parseDouble cannot read throws NumberFormatException out
         // of this method.
         dtv = new DeltaTimeEvent(periodValue);
         return dtv;
      case 2://event
           str = tfRate.getText();
           pt(1,"rate text="+str);
           ccode = 0x00;
          // A blank field falls back to a one-shot event, as in periodic mode.
          if(str == null || str.trim().equals("")){
            return new OnceImmediateEvent();
          } else{
            str = str.trim();
            // The prefix check looks anywhere in the text, but substring drops the first two
            // characters; with the prefix in front, "0x1F" becomes "1F".
            if(str.contains("0x") || str.contains("0X")){
               str = str.substring(2);
               pt(1,"sub sr="+str);
            }
            // Parsed as hexadecimal with or without the prefix, so "1F" gives 31 and "10" gives
            // 16; text that is not hex throws NumberFormatException.
            ccode = Integer.parseInt(str,16);
            return new ClockEvent(ccode);
          }
      case 3://on state
           str  = tfRate.getText();
           int id_con = cbCondition.getSelectedIndex();
           String sfvalue = tf2.getText().trim();
                 condition = 0;
           int fc=0;
           // map the condition combo box index to the state event condition code
           switch(id_con){
             // condition starts at 0, so each case just sets the code: All Value 4, Equal 1, Not
             // equal 2, Less than 16, Less than or equal 17 (16 plus Equal's 1), Great than 8,
             // Great than or equal 9 (8 plus 1).
             case 0:
                 condition |= 4;
                 break;
             case 1:
                 condition |= 1;
                 break;
             case 2:
                 condition |= 2;
                 break;
             case 3:
                 condition |= 16;
                 break;
             case 4:
                 condition |= 17;
                 break;
             case 5:
                 condition |= 8;
                 break;
             case 6:
                 condition |= 9;
                 break;
           }
           try{
             // A blank or unreadable value field gives 0 as the compared value; the exception is
             // printed and not passed on.
             if (sfvalue != null && !sfvalue.equals("")) fc = Integer.parseInt(sfvalue);
           }catch(NumberFormatException nex){
                nex.printStackTrace();
                fc = 0;
           }
                 // The device text is matched untrimmed: a name is one letter, one of ':', '_' or
                 // '-', then one to six letters or digits with optional trailing spaces, e.g.
                 // "M:TEMP1", and it is passed on as typed; a leading space makes it fail this
                 // pattern.
                 if(str.matches("[a-zA-Z]{1}[:_-]{1}[a-zA-Z0-9]{1,6}[ ]*")){
                    return new StateEvent(str,fc,0L,(byte)condition);
                 }else if(str.matches("[ ]*\\d{1,8}[ ]*")){
                    return new  StateEvent(Integer.parseInt(str.trim()),fc,0L,(byte)condition);
                 }
                else{
                  return null;
                }
     }
     // Reached only for a frequency value outside -1 to 3.
     return null;
  }

  JLabel xl;
  JLabel yl;
  JLabel lRate;
  JLabel l2, l3;
  JTextField xMouse;
  JTextField yMouse;
  JTextField tfRate; //rate text field
  JTextField tf2; //text field 2
  JComboBox cbDevice;
  JComboBox cbRate;
  JComboBox cbCondition; //condition for event trigger
  JMenuBar mbBackground;
  JMenuBar mbStroke;
  JMenuItem mi_bg[] = new JMenuItem[8];
  JMenuItem mi_stroke[] = new JMenuItem[8];
  JLabel blank;
  /**
   * Mirrors cbRate's selected index and decides which check the tfRate handler runs.
   */
  int rateSelectId = 0;

  /**
   * Mode code read by getEventObject; -1 means no event is built.
   */
  private int frequency = -1;
  /**
   * Filled from mainPane at the end of init, and again by ToolListener if that was null.
   */
  private PlotSurface surface;
  private PlotMainPanel mainPane;

  JMenu menuBackground;
  JMenu menuStroke;
}
