/*
 * Builds the test window, with Collect Data, Stop, Save and Play buttons and a status field, and
 * hands each button's work to a worker thread. Collect starts an NTFTestCollectData acquisition,
 * and Save writes its names and job through TabData. Play opens a tab file and replays it through
 * NTFTestSetting. Stop sets the stop flag of whichever of these workers exist, and the enabled
 * states of the buttons follow which step comes next. Both workers write their progress into the
 * same status field.
 */
package gov.velvetro.controls.fe.irm.NTFUpgradeTest;

import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.fe.irm.FastTimePlot.ClassBugs;
import gov.velvetro.controls.fe.irm.FastTimePlot.TabData;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class NTFTestFrame extends JControlsFrame implements ActionListener {
  private static final long serialVersionUID = 1L;
  DaqUser daqUser = (DaqUser) ApplicationManager.getDaqUser();
  /**
   * The button labels also serve as their action commands, which actionPerformed compares against
   * these strings, so renaming a label changes the matching.
   */
  String collectStr = new String("Collect Data");
  String stopStr = new String("Stop");
  String saveStr = new String("Save");
  String playStr = new String("Play");
  NTFTestSetting ntfSetting;
  JTextField statusField;
  JButton collectButton = new JButton(collectStr);
  JButton stopButton = new JButton(stopStr);
  JButton saveButton = new JButton(saveStr);
  JButton playButton = new JButton(playStr);
  NTFTestCollectData collectData;
  
  public NTFTestFrame()
  {
    // Turns ClassBugs debug output on or off to match the checkbox state, registered in the action
    // map under DebugAction. The cast assumes the event source is a JCheckBoxMenuItem.
    AbstractAction DebugAction = new AbstractAction() {
      private static final long serialVersionUID = 1L;

      public void actionPerformed(ActionEvent e) {
        JCheckBoxMenuItem box = (JCheckBoxMenuItem) e.getSource();
        if (box.isSelected())
        {
          ClassBugs.setClassBugs(true);
        }
        else
        {
          ClassBugs.setClassBugs(false);
        }
      }
    };

    ActionMap am = getActionMap();
    am.put("DebugAction", DebugAction);

    init();
  }
 
  void init()
  {
    JPanel mainPanel = new JPanel(new GridBagLayout());
    JPanel buttonPanel = new JPanel(new GridLayout(1,4));
    JPanel statusPanel = new JPanel();
    
    statusField = new JTextField(25);
    statusPanel.add(statusField);
    
    collectButton.addActionListener(this);
    collectButton.setEnabled(true);
    stopButton.addActionListener(this);
    stopButton.setEnabled(false);
    saveButton.addActionListener(this);
    saveButton.setEnabled(false);
    playButton.addActionListener(this);
    
    buttonPanel.add(collectButton);
    buttonPanel.add(stopButton);
    buttonPanel.add(saveButton);
    buttonPanel.add(playButton);
    GridBagConstraints c = new GridBagConstraints();
    c.fill = GridBagConstraints.BOTH;
    c.gridx=0;
    mainPanel.add(statusPanel,c);
    // Only the button row gets vertical weight, so any extra height goes to it rather than to the
    // status panel.
    c.weighty = 0.5;
    mainPanel.add(buttonPanel,c);
    
    getContentPane().add(mainPanel);
    pack();
    setVisible(true);
  }

  /**
   * Changes the field passed to workers started afterwards; a worker already running keeps the
   * field it was given.
   */
  public void setStatusField(JTextField tf)
  {
    statusField = tf;
  }
  
  public void actionPerformed(ActionEvent arg0) {              // main frame button actions are here
    String s = arg0.getActionCommand();
    System.out.println("command = " + s);
    if (s.compareTo(collectStr) == 0) {
      statusField.setText("Starting Job");
      collectData = new NTFTestCollectData(statusField, daqUser);
      collectData.start();
      collectButton.setEnabled(false);
      stopButton.setEnabled(true);
      saveButton.setEnabled(false);
    }
    if (s.compareTo(stopStr) == 0) {
      // Stop applies to both workers, so it ends a collection and a replay alike. Save is enabled
      // only once a collection has been started.
      if(collectData != null)
         collectData.stopCollection = true;
      if(ntfSetting != null)
      ntfSetting.stop = true;
      collectButton.setEnabled(true);
      saveButton.setEnabled(collectData != null);
      stopButton.setEnabled(false);
      statusField.setText("Stopped");
    }
    if (s.compareTo(saveStr) == 0) {
      // Needs an earlier Collect, because collectData supplies the names and the job whose data
      // are written.
      TabData tabData = new TabData(null, "NTFTest", 0, collectData.names, collectData.jobControl, true, ".tab");
      tabData.start();
    }
    if (s.compareTo(playStr) == 0) {
      // Stop is enabled before the file chooser opens, so it stays enabled even when the dialog is
      // cancelled.
      stopButton.setEnabled(true);
      ntfSetting = new NTFTestSetting(statusField);
      // openDataFile returns false only when the chooser is not approved. The thread starts only
      // after the file is open and the setting job is set up.
      if (ntfSetting.openDataFile(daqUser)) {
        statusField.setText("Reading File");
        try {
          ntfSetting.start();
        } catch (Exception e) {
          StackTraceElement[] elements = e.getStackTrace();
          for (int i = 0, n = elements.length; i < n; i++) {
            System.err.println(elements[i].getFileName() + ":" + elements[i].getLineNumber() + ">> " + elements[i].getMethodName() + "()");
          }
        }
      }
    }
  }
}
