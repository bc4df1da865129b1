/*
 * Builds and drives an expert control panel for a beam phase monitor: a top block of particle, RF
 * source, channel, threshold, delay and averaging controls above side-by-side configuration blocks
 * for two data buffers. setupPanel lays out widgets from the current PhaseParameters, records each
 * under a string key in a HashMap, and registers one action with Readings. Widget events, and
 * events whose source is a string beginning with Readings, all arrive at action, which writes
 * edits into the parameters through param.map and dispatches on the int code from param.mapName.
 * Reading strings are parsed in handleReadings into status, arming and task values that recolor
 * the buffer fields and enable or disable the Collect buttons. Collect, Send, Reset and Abort go
 * out through Settings, and messages for the rest of the application are passed as strings to
 * global, with a Log prefix for log lines.
 */
package gov.velvetro.controls.applications.BeamPhaseMonitor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ExpertPanel extends GenericPanel {

  /**
   * Shared parameter model: every edit is written into it through map, and every layout reads its
   * current values at build time.
   */
  private PhaseParameters param    = null;
  /**
   * Source of reload data and of reading events; it holds the panel's action between setupPanel
   * calls.
   */
  private Readings        readings = null;
  private Settings        settings = null;
  private Lock            lock     = null;

  /**
   * setupPanel runs last because it reads param and registers with readings, so the fields must be
   * assigned first.
   */
  public ExpertPanel(PhaseParameters param, Readings readings, Settings settings, Lock lock) {
      super();
      this.param    = param;
      this.readings = readings;
      this.settings = settings;
      this.lock     = lock;
      setupPanel();
  }

  private final JFileChooser fileChooser = new JFileChooser();

  /**
   * Rebuilds the whole panel from param; action calls it again after code 1, code 25 and Reset.
   * removeAll and removeAction at the start, paired with setAction at the end, make each rebuild
   * replace the previous components and registered action rather than add to them.
   */
  public void setupPanel() {
      removeAll();
      readings.removeAction(action);
      GridBagConstraints gbc = new GridBagConstraints();
      // Only entries 0, 1, 4, 5, 8 and 9 are read below: the particle and source names picked from
      // param's name arrays by their current indices, and the channel number as text.
      String[] labels = {
	  " Particle",	param.PARTICLES[param.particle],	"",	"Particle",	" RF Source",
	  param.SOURCE[param.source],				"",		"Source",	" Channel",
	  "" + param.channel,
      };
      int panelWd = 100, panelHt = 20;
      // Entry i holds {i, 1}, a column index with a one-cell count; pnl1 reads entries 0 to 7
      // through the COLUMN constants, always on row 0.
      int[][] grid = {{0,1},{1,1},{2,1},{3,1},{4,1},{5,1},{6,1},{7,1},{0,1},{1,6}, {7,1},};
      int COLUMN1= 0, COLUMN2 = 1, COLUMN3 = 2, COLUMN4 = 3,
          COLUMN5= 4, COLUMN6 = 5, COLUMN7 = 6, COLUMN8 = 7;
      int ROW1   = 0, ROW2    = 1, ROW3    = 2, ROW4    = 3;
      font = new Font("Arial", Font.BOLD, 10);
      // The same field is handed to readings at the end of this method and deregistered at the
      // start of the next rebuild.
      action = new AbstractAction () {
              @Override
              public void actionPerformed(ActionEvent e) {
                  action(e);
              }
          };
      JPanel main     = new JPanel(new BorderLayout());
      JPanel pnl1     = new JPanel(new GridBagLayout());
      JPanel pnl2     = new JPanel(new GridBagLayout());
      JPanel buffers  = new JPanel(new GridLayout(0, 2));
      JPanel buf1cfg  = new JPanel(new BorderLayout());
      JPanel buf2cfg  = new JPanel(new BorderLayout());
      JPanel pnl3       = new JPanel(new GridBagLayout());
      JPanel pnl4       = new JPanel(new GridBagLayout());
      JPanel pnl5       = new JPanel(new GridBagLayout());
      JPanel pnl6       = new JPanel(new GridBagLayout());
      JPanel pnl7       = new JPanel(new GridBagLayout());
      JPanel pnl8       = new JPanel(new GridBagLayout());
      gbc = new GridBagConstraints();
      // pnl1 is a single row of eight cells: particle selector, channel field, and four blank
      // spacers that pad it to the eight-column width pnl2 uses.
      gbc.fill = GridBagConstraints.BOTH;
      pnl1.add(label(labels[0],  panelWd, panelHt), grid(gbc, grid[COLUMN1],0));
      pnl1.add(map("Particle", box("Particle", labels[1], param.PARTICLES, "", panelWd, panelHt)), grid(gbc, grid[COLUMN2],0));
      pnl1.add(label(labels[8],  panelWd, panelHt), grid(gbc, grid[COLUMN3],0));
      pnl1.add(map("Channel", field("", labels[9], "", panelWd, panelHt)), grid(gbc, grid[COLUMN4],0));
      pnl1.add(label(" ",  panelWd, panelHt), grid(gbc, grid[COLUMN5],0));
      pnl1.add(label(" ",  panelWd, panelHt), grid(gbc, grid[COLUMN6],0));
      pnl1.add(label(" ",  panelWd, panelHt), grid(gbc, grid[COLUMN7],0));
      pnl1.add(label(" ",  panelWd, panelHt), grid(gbc, grid[COLUMN8],0));
      pnl1.setBorder(BorderFactory.createLineBorder(Color.black, 1));
      gbc = new GridBagConstraints();
      gbc.fill = GridBagConstraints.BOTH;
      // In pnl2 each label width is panelWd times the integer after the column, so a cell given 3
      // gets panelWd*3 and covers COLUMN5 to COLUMN7 before the COLUMN8 control.
      pnl2.add(label(labels[4],  panelWd, panelHt), grid(gbc, COLUMN1, 1, ROW1));
      pnl2.add(map("Source", box("Source", labels[5], param.SOURCE, "", panelWd, panelHt)), grid(gbc, COLUMN2, 1, ROW1));
      pnl2.add(label(" ",  panelWd*2, panelHt), grid(gbc, COLUMN3, 2, ROW1));

      pnl2.add(label(" Intensity Threshold",  panelWd*3, panelHt), grid(gbc, COLUMN5, 3, ROW1));
      pnl2.add(map("Threshold", field("Threshold", "" + param.threshold, "", panelWd, panelHt)), grid(gbc, COLUMN8, 1, ROW1));
      pnl2.add(label(" AA Delay",  panelWd, panelHt), grid(gbc, COLUMN1, 1, ROW2));
      // Each setting has two fields: the editable requested value (setDelay, setAvg) and, keyed
      // DelayR or Avg, the delay or average param currently holds, shown as a float.
      pnl2.add(map("Delay", field("Delay", "" + param.setDelay, "", panelWd, panelHt)), grid(gbc, COLUMN2, 1, ROW2));
      pnl2.add(map("DelayR", field("", "" + (float)param.delay, "", panelWd, panelHt)), grid(gbc, COLUMN3, 1, ROW2));
      pnl2.add(label(" nsec",  panelWd, panelHt), grid(gbc, COLUMN4, 1, ROW2));
      pnl2.add(label(" ",  panelWd*3, panelHt), grid(gbc, COLUMN5, 3, ROW2));
      // Reset and Send are handled in action by the key's prefix, after the mapName switch.
      pnl2.add(map("Reset", button("Reset", "Reset", panelWd, panelHt)), grid(gbc, COLUMN8, 1, ROW2));
      pnl2.add(label(" Averaging",  panelWd, panelHt), grid(gbc, COLUMN1, 1, ROW3));
      pnl2.add(map("Average", field("Average", "" + param.setAvg, "", panelWd, panelHt)), grid(gbc, COLUMN2, 1, ROW3));
      pnl2.add(map("Avg", field("", "" + (float)param.average, "", panelWd, panelHt)), grid(gbc, COLUMN3, 1, ROW3));
      pnl2.add(label(" usec",  panelWd, panelHt), grid(gbc, COLUMN4, 1, ROW3));
      pnl2.add(label(" ",  panelWd*3, panelHt), grid(gbc, COLUMN5, 3, ROW3));
      pnl2.add(map("Send", button("Send", "Send", panelWd, panelHt)), grid(gbc, COLUMN8, 1, ROW3));
      pnl2.setBorder(BorderFactory.createLineBorder(Color.black, 1));
      gbc = new GridBagConstraints();
      // NONE keeps buffer one's widgets at their preferred sizes; buffer two below uses VERTICAL
      // instead.
      gbc.fill = GridBagConstraints.NONE;
      pnl3.add(label(" BUFFER ONE", panelWd, panelHt), grid(gbc, COLUMN1, 1, ROW1));
      // Status and task fields are registered so handleReadings can rewrite their text and colors
      // in place without a rebuild.
      pnl3.add(map("Status1", field("1", param.bufferOne.status(), "", panelWd*3, panelHt)), grid(gbc, COLUMN2, 3, ROW1));
      pnl3.add(label(" TASK ONE",  panelWd, panelHt), grid(gbc, COLUMN1, 1, ROW2));
      pnl3.add(map("Task1", field("Task1", param.bufferOne.taskStatus(), "", panelWd*3, panelHt)), grid(gbc, COLUMN2, 3, ROW2));
      pnl4.add(label( "   Auto Arm", panelWd, panelHt), grid(gbc, COLUMN1, 1, ROW1));
      pnl4.add(map("Auto1", button("Auto1", param.bufferOne.autoArm?"Enabled":"Disabled", panelWd, panelHt)), grid(gbc, COLUMN2, 1, ROW1));
      pnl4.add(label("",  panelWd, panelHt), grid(gbc, COLUMN3, 1, ROW1));
      pnl4.add(label("",  panelWd, panelHt), grid(gbc, COLUMN4, 1, ROW1));

      pnl4.add(label(" Start TCLK Event",  panelWd, panelHt), grid(gbc, COLUMN1, 1, ROW2));
      // TCLK event numbers are shown in hex; whatever the user types is passed to param.map
      // trimmed but otherwise unconverted.
      pnl4.add(map("StartEvent1", field("StartEvent1",Integer.toHexString(param.bufferOne.startEvent), "", panelWd, panelHt)), grid(gbc, COLUMN2, 1, ROW2));
      pnl4.add(label("",  panelWd, panelHt), grid(gbc, COLUMN3, 1, ROW2));
      pnl4.add(label("",  panelWd, panelHt), grid(gbc, COLUMN4, 1, ROW2));
      pnl4.add(label(" with (usec) delay",  panelWd, panelHt), grid(gbc, COLUMN1, 1, ROW3));
      pnl4.add(map("StartDelay1", field("StartDelay1", "" + param.bufferOne.startDelay, "", panelWd, panelHt)), grid(gbc, COLUMN2, 1, ROW3));
      pnl4.add(label("",  panelWd, panelHt), grid(gbc, COLUMN3, 1, ROW3));
      pnl4.add(label("",  panelWd, panelHt), grid(gbc, COLUMN4, 1, ROW3));

      pnl4.add(label(" Stop TCLK Event",  panelWd, panelHt), grid(gbc, COLUMN1, 1, ROW4));
      pnl4.add(map("StopEvent1", field("StopEvent1", Integer.toHexString(param.bufferOne.stopEvent), "", panelWd, panelHt)), grid(gbc, COLUMN2, 1, ROW4));
      pnl4.add(label("",  panelWd, panelHt),  grid(gbc, COLUMN3, 1, ROW4));
      pnl4.add(label("",  panelWd, panelHt),  grid(gbc, COLUMN4, 1, ROW4));
      // ROW2+3 is row 4, the fifth row, one below ROW4 (3).
      pnl4.add(label(" with (usec) delay",  panelWd, panelHt),  grid(gbc, COLUMN1, 1, ROW2+3));
      pnl4.add(map("StopDelay1", field("StopDelay1", "" + param.bufferOne.stopDelay, "", panelWd, panelHt)), grid(gbc, COLUMN2, 1, ROW2+3));
      pnl4.add(label("",  panelWd*2, panelHt), grid(gbc, COLUMN3, 2, ROW2+3));
      pnl5.add(label( "",  panelWd*3, panelHt), grid(gbc, COLUMN1, 3, ROW1));
      // The button text comes from collect(), and handleCollect later tests that text for a
      // COLLECT or ABORT prefix.
      pnl5.add(map("Collect1", button("Collect1", param.bufferOne.collect(), panelWd, panelHt)), grid(gbc, COLUMN4, 1, ROW1));
      pnl3.setBorder(BorderFactory.createLineBorder(Color.black, 1));
      pnl4.setBorder(BorderFactory.createLineBorder(Color.black, 1));
      pnl5.setBorder(BorderFactory.createLineBorder(Color.black, 1));
      gbc = new GridBagConstraints();
      gbc.fill = GridBagConstraints.VERTICAL;
      pnl6.add(label(" BUFFER TWO",  panelWd, panelHt), grid(gbc, COLUMN1, 1, ROW1));
      pnl6.add(map("Status2", field("2", param.bufferTwo.status(), "", panelWd*3, panelHt)), grid(gbc, COLUMN2, 3, ROW1));
      pnl6.add(label(" TASK TWO",  panelWd, panelHt), grid(gbc, COLUMN1, 1, ROW2));
      pnl6.add(map("Task2", field("Task2", param.bufferTwo.taskStatus(), "", panelWd*3, panelHt)), grid(gbc, COLUMN2, 3, ROW2));
      pnl7.add(label( "   Auto Arm",  panelWd, panelHt), grid(gbc, COLUMN1, 1, ROW1));
      pnl7.add(map("Auto2", button("Auto2", param.bufferTwo.autoArm?"Enabled":"Disabled", panelWd, panelHt)), grid(gbc, COLUMN2, 1, ROW1));
      pnl7.add(label("",  panelWd, panelHt), grid(gbc, COLUMN3, 1, ROW1));
      pnl7.add(label("",  panelWd, panelHt), grid(gbc, COLUMN4, 1, ROW1));

      pnl7.add(label(" Start TCLK Event",  panelWd, panelHt), grid(gbc, COLUMN1, 1, ROW2));
      pnl7.add(map("StartEvent2", field("StartEvent2",Integer.toHexString(param.bufferTwo.startEvent), "", panelWd, panelHt)), grid(gbc, COLUMN2, 1, ROW2));
      pnl7.add(label("",  panelWd, panelHt), grid(gbc, COLUMN3, 1, ROW2));
      pnl7.add(label("",  panelWd, panelHt), grid(gbc, COLUMN4, 1, ROW2));
      pnl7.add(label(" with (usec) delay",  panelWd, panelHt), grid(gbc, COLUMN1, 1, ROW3));
      pnl7.add(map("StartDelay2", field("StartDelay2", "" + param.bufferTwo.startDelay, "", panelWd, panelHt)), grid(gbc, COLUMN2, 1, ROW3));
      pnl7.add(label("",  panelWd, panelHt), grid(gbc, COLUMN3, 1, ROW3));
      pnl7.add(label("",  panelWd, panelHt), grid(gbc, COLUMN4, 1, ROW3));

      // Buffer two has a stop condition on oscillation in place of buffer one's stop event and
      // delay; its threshold label fills row 4 with a blank cell beside it.
      pnl7.add(label(" Stop Condition on Oscillation",  panelWd*2, panelHt), grid(gbc, COLUMN1, 2, ROW4));
      pnl7.add(map("StopCond", field("StopCond", "" + param.bufferTwo.stopCond, "", panelWd, panelHt)), grid(gbc, COLUMN3, 1, ROW4));
      pnl7.add(label("",  panelWd, panelHt),  grid(gbc, COLUMN4, 1, ROW4));
      pnl7.add(label(" Threshold (degrees, rms)",  panelWd*2, panelHt),  grid(gbc, COLUMN1, 2, ROW2+3));
      pnl7.add(label("",  panelWd*2, panelHt), grid(gbc, COLUMN3, 2, ROW2+3));
      pnl8.add(label( "",  panelWd*3, panelHt), grid(gbc, COLUMN1, 3, ROW1));
      pnl8.add(map("Collect2", button("Collect2", param.bufferTwo.collect(), panelWd, panelHt)), grid(gbc, COLUMN4, 1, ROW1));
      pnl6.setBorder(BorderFactory.createLineBorder(Color.black, 1));
      pnl7.setBorder(BorderFactory.createLineBorder(Color.black, 1));
      pnl8.setBorder(BorderFactory.createLineBorder(Color.black, 1));
      // main stacks the selector row over the settings block at the top; buffers splits the
      // remaining space into two equal columns, buffer one left and buffer two right.
      main.add(pnl1,   BorderLayout.NORTH);
      main.add(pnl2,   BorderLayout.CENTER);
      buf1cfg.add(pnl3,  BorderLayout.NORTH);
      buf1cfg.add(pnl4,  BorderLayout.CENTER);
      buf1cfg.add(pnl5,  BorderLayout.SOUTH);
      buf2cfg.add(pnl6,  BorderLayout.NORTH);
      buf2cfg.add(pnl7,  BorderLayout.CENTER);
      buf2cfg.add(pnl8,  BorderLayout.SOUTH);
      buffers.add(buf1cfg);
      buffers.add(buf2cfg);
      setLayout(new BorderLayout());
      add(main, BorderLayout.NORTH);
      add(buffers, BorderLayout.CENTER);
      // Registering last means the action readings holds belongs to a panel whose map already
      // points at the new components.
      readings.setAction(action);
  }

  /**
   * Each rebuild re-puts the same keys, so lookups in handleReadings and enable reach the newest
   * components and the old ones drop out.
   */
  private HashMap map = new HashMap();

  private Component map(String key, Component comp) {
      map.put(key, comp);
      return comp;
  }


  /**
   * Dispatches on the event source's type. Widget names serve as keys into param.map, and mapName
   * turns a key into an int code that picks the follow-up; the ReloadNovice message is sent after
   * every combo box, button and text field event, whatever the code.
   */
  private void action(ActionEvent e) {
      Object src = e.getSource();
      if (src instanceof JComboBox) {
          JComboBox cb = (JComboBox)src;
          String key = cb.getName();
          // The selected index, not the item text, is what param receives: choosing the second
          // particle sends "1".
          int val = cb.getSelectedIndex();
          param.map(key, "" + val);
          switch (param.mapName(key)) {
          // Code 1 rereads data from readings for the new selection before rebuilding, so the
          // rebuilt fields show fresh values; code 25 only rebuilds.
          case 1:
              reload();
              setupPanel();
              break;
          case 25:
              setupPanel();
              break;
          }
          global("ReloadNovice");
      } else if (src instanceof JButton) {
          JButton bu = (JButton)src;
          String key = bu.getName();
          // The button carries no value; param.map gets an empty string and acts on the key alone.
          param.map(key, "");
          switch (param.mapName(key)) {
          case 9:
              // toggle runs after param.map, so the label shows autoArm as param left it.
              toggle(bu, param.bufferOne.autoArm);
              break;
          case 17:
              toggle(bu, param.bufferTwo.autoArm);
              break;
          case 22:
              handleCollect(bu.getText(), 1);
              break;
          case 23:
              handleCollect(bu.getText(), 2);
              break;
          }
          // Reset pushes configure mode 3 and then reloads and rebuilds; if configure throws, a
          // dialog shows the exception and the reload and rebuild are skipped.
          if (key.startsWith("Reset")) {
              try {
                  settings.configure(3, param);
                  reload();
                  setupPanel();
              } catch (Exception ex) {
                  JOptionPane.showMessageDialog(this, ex);
              }
          } else  if (key.startsWith("Send")) {
              try {
                  settings.configure(0, param);
              } catch (Exception ex) {
                  JOptionPane.showMessageDialog(this, ex);
              }
          }
          global("ReloadNovice");
      } else if (src instanceof JTextField) {
          JTextField tf = (JTextField)src;
          String key = tf.getName();
          String val = tf.getText().trim();
          param.map(key, val);
          // Selecting the text after Enter lets the next typing replace the whole value.
          tf.selectAll();
          global("ReloadNovice");
      } else if (src instanceof java.lang.String) {
          String str = (String)src;
          if (str.startsWith("Readings")) {
              // substring(8) removes the eight-character Readings prefix, leaving the
              // colon-separated numbers.
              handleReadings(str.substring(8));
          }
      }
  }

  /**
   * Fetches data for the current param: element 0 of the result is the double array handed to
   * param.expand, element 1 an array of error strings, each non-empty one logged. Any exception is
   * discarded silently, and callers go on to rebuild the panel regardless.
   */
  private void reload() {
      try {
          Object[] tring =  readings.reload(param);
          double[] data   = ((double[])tring[0]);
          String[] errors = ((java.lang.String[])tring[1]);
          param.expand(data);
          for (int i = 0; i < errors.length; i++) {
              if (!"".equals(errors[i])) {
                  global("LogERROR : " + errors[i]);
              }
          }
      } catch (Exception ex) {}
  }

  /**
   * Only writes the label; the caller passes the autoArm value param holds.
   */
  private void toggle(JButton bu, boolean state) {
      bu.setText((state==true?"Enabled":"Disabled"));
  }

  /**
   * Parses a reading string and updates buffer state in param and in the registered widgets
   * without a rebuild. Indices 0-3 hold buffer one status, 4-7 buffer two status, 8-11 and 12-15
   * arming, each block indexed by 2*particle+channel-1, and task data starts at 12+8*particle.
   */
  private void handleReadings(String str) {
      // statuscolors is indexed by statid()+1, so statid -1 picks red at index 0 and statid 2
      // picks green at index 3; colors is indexed by taskStatus modulo its eight entries, so 9
      // gives colors[1], yellow, and 4 gives green.
      Color [] statuscolors = {Color.red, Color.yellow, Color.yellow, Color.green, Color.red, Color.red, Color.yellow, Color.red};
      //                                -1            0             1              2            3            4              5
      Color [] colors = {Color.red, Color.yellow, Color.yellow, Color.yellow, Color.green, Color.red, Color.yellow, Color.red};
      int i;
      StringTokenizer st = new StringTokenizer(str, ":");
      double[] data = new double[st.countTokens()];
      i = 0;
      while (st.hasMoreTokens()) {
          // A token that fails to parse leaves 0.0 in its slot, but i still advances, so later
          // values keep their positions.
          try {
              data[i] = Double.parseDouble(st.nextToken().trim());
          } catch (Exception e) {}
          i++;
      }
//Status
      param.bufferOne.status = (int)data[2*param.particle+param.channel-1];
      // With particle 1 and channel 2 the offset is 2*1+2-1 = 3, so buffer one's status is
      // data[3], buffer two's data[7], and the arming flags data[11] and data[15]; the string must
      // hold values up to index 12+8*particle+10.
      param.bufferTwo.status = (int)data[2*param.particle+param.channel-1+4];
//Arming
      param.bufferOne.enableR = ((int)data[2*param.particle+param.channel-1+8]>0);
      param.bufferTwo.enableR = ((int)data[2*param.particle+param.channel-1+12]>0);
//Task
      param.bufferOne.taskStatus = getTaskStatus(data, 1);
      // For particle 1, buffer one reads flag data[24] and status data[26], buffer two flag
      // data[28] and status data[30].
      param.bufferTwo.taskStatus = getTaskStatus(data, 2);
//Stop State
      param.bufferOne.taskValue  =(int)data[12+8*param.particle+4+1];
      // The stop state sits at offset 1 in each task block: data[25] and data[29] for particle 1.
      param.bufferTwo.taskValue  =(int)data[12+8*param.particle+8+1];
      ((JTextField)map.get("Status1")).setText(param.bufferOne.status());
      ((JTextField)map.get("Status1")).setForeground(Color.black);
      ((JTextField)map.get("Status1")).setBackground(statuscolors[param.bufferOne.statid()+1]);
      ((JTextField)map.get("Status2")).setText(param.bufferTwo.status());
      ((JTextField)map.get("Status2")).setForeground(Color.black);
      ((JTextField)map.get("Status2")).setBackground(statuscolors[param.bufferTwo.statid()+1]);
      ((JTextField)map.get("Task1")).setText(param.bufferOne.taskStatus());
      ((JTextField)map.get("Task1")).setForeground(Color.black);
      ((JTextField)map.get("Task1")).setBackground(colors[param.bufferOne.taskStatus%colors.length]);
      ((JTextField)map.get("Task2")).setText(param.bufferTwo.taskStatus());
      ((JTextField)map.get("Task2")).setForeground(Color.black);
      ((JTextField)map.get("Task2")).setBackground(colors[param.bufferTwo.taskStatus%colors.length]);
      ((JButton)map.get("Collect1")).setText(param.bufferOne.collect());
      ((JButton)map.get("Collect2")).setText(param.bufferTwo.collect());
      // enable changes a Collect button only when collid disagrees with its current state.
      enable("Collect1", param.bufferOne.collid());
      enable("Collect2", param.bufferTwo.collid());
  }

  /**
   * str is the button's current text, so the same button starts or aborts depending on what
   * handleReadings last wrote to it.
   */
  private void handleCollect(String str, int buffer) {
      if (str.startsWith("COLLECT")) {
          // The parameters for this buffer are checked first; a reported error is shown in a
          // dialog and nothing is sent.
          String error = param.sanityCheck(true, buffer);
          if ("" != error) {
              JOptionPane.showMessageDialog(this, "ERROR : " + error);
              return;
          }
          global("LogStarting Data Collection for Buffer ".concat(""+buffer).concat(" : Waiting to Record Data ....."));
          //Send Parameters
          try {
              // Parameters go out with the buffer number as the configure mode, then the buffer's
              // enable device is set to 1; each step logs its own failure, so a failed configure
              // does not stop the enable.
              settings.configure(buffer, param);
          } catch (Exception e) {
              global("Log" + e.getMessage());
          }
          //Enable Buffer
          try {
              settings.set((buffer==1?param.b1enabN():param.b2enabN()), 1);
          } catch (Exception e) {
              global("Log" + e.getMessage());
          }
      } else if (str.startsWith("ABORT")) {
          global("LogAborting Data Collection for Buffer ".concat(""+buffer).concat(" ....."));
          try {
              // The device name is built from particle and buffer: particle 0 with buffer 2 gives
              // G:PHASB2, any other particle with buffer 1 gives G:PHASA1.
              settings.control("G:PHAS"+(param.particle==0?"B":"A")+buffer, 2);
          } catch (Exception e) {
              global("Log" + e.getMessage());
          }
      }
  }

  /**
   * Reads the buffer's task block at 12+8*particle+4*buffer: the status at offset 2 is returned
   * only when the flag at offset 0 is non-zero, otherwise 0. For particle 0 and buffer 2 the flag
   * is data[20] and the status data[22].
   */
  private int getTaskStatus(double[] data, int buffer) {
      int taskValue = 0;
      boolean zero  = data[12+8*param.particle+4*buffer+0]==0;
      if (!zero) {
          return taskValue = (int)data[12+8*param.particle+4*buffer+2];
      }
      return 0;
  }

  /**
   * Disables the button when clide is 0 and enables it on any positive value; a negative value
   * leaves it as it is. The key must name a JButton already registered in map.
   */
  private void enable(String key, int clide) {
      JButton bu = (JButton)map.get(key);
      if (bu.isEnabled() && (clide == 0)) bu.setEnabled(false);
      else if (!bu.isEnabled() && (clide > 0)) bu.setEnabled(true);
  }



}
