/*
 * Shows eleven status channels as coloured text fields plus an On button that toggles a trip
 * through Settings. setupPanel builds the grid and registers one action with Readings. Readings
 * fires that action with "BoxStatus..." strings that update the fields and the button. A press of
 * the button fires the same action, which asks for security, the settings lock state and
 * confirmation before sending the control command.
 */
package gov.velvetro.controls.applications.PelletronModeController;

import gov.velvetro.controls.framework.ApplicationManager;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
* <P>
* StatusBoxPanel.java Sets Up the Status Box Panel
*/
public class StatusBoxPanel extends GenericPanel
{
  private Readings readings = null;
  private Settings settings = null;
  private Security security = null;

  public StatusBoxPanel(Readings readings, Settings settings, Security security)
  {
    this.readings = readings;
    this.settings = settings;
    this.security = security;
    setupPanel();
  }

  private JTextField[] fields = null;
  private JButton on = null;

  public void setupPanel() 
  {
    removeAll();

    // Removes the previously registered action first, so repeated setupPanel calls leave only one
    // action registered with Readings.
    readings.removeAction(action);
    font = new Font("SansSerif", Font.BOLD, 10);
    action = new AbstractAction()
    {
      @Override
	public void actionPerformed(ActionEvent ae)
      {
        action(ae);
      }
    };

    JPanel box = new JPanel(new GridBagLayout());
    GridBagConstraints gc = new GridBagConstraints();

    int[][] xy = { { 0, 1 }, { 1, 2 }, { 3, 1 } };
    String[] channels = { "IRM Trip Channel", "IRM Error Channel", "Pelletron Klixon Interlock", "Beam Permit", "IRM Permit", "IRM HeartBeat", "Fast CPO",
        "Master Permit", "Sequencer Permit", "Motor Generator", "Fast Cathode" };

    fields = new JTextField[channels.length];
    on = button("On", "", 200, 20);

    for (int ii = 0; ii < fields.length; ii++)
    {
      fields[ii] = field("" + ii, "", "", 400, 20);
      JLabel info = label("          " + channels[ii].toUpperCase(), 200, 20);
      info.setForeground(Color.black);
      box.add(info, grid(gc, xy[0], ii));
      box.add(fields[ii], grid(gc, xy[1], ii));
      // Only row 10 (Fast Cathode) holds the On button; every other row gets an empty spacer
      // label.
      box.add(ii == 10 ? on : label("", 200, 20), grid(gc, xy[2], ii));
    }

    readings.setAction(action);
    add(box);
    validate();
    repaint();
  }

  private void action(ActionEvent ae)
  {
    Object object = ae.getSource();
    if (object instanceof String)
    {
      String command = (String) object;

      if (command.startsWith("BoxStatus"))
      {
        // Drops the 9-character "BoxStatus" prefix and splits the rest on ':'.
        StringTokenizer st = new StringTokenizer(command.substring(9), ":");
        int index = 0;
        while (st.hasMoreTokens())
        {
          String bit = st.nextToken().trim();
          // index advances only for field tokens, so after the 11 fields every remaining token
          // goes to the button; e.g. a 12th token "Disabled" shows the button red.
          if (index == 11)
          {
            on.setText(bit);
            on.setForeground(Color.black);
            on.setBackground(bit.startsWith("Disabled") ? Color.red : Color.green);
          }
          else
          {
            fields[index].setText(bit);
            fields[index].setForeground(Color.black);
            // An empty token or one starting with "On" shows green; anything else shows red.
            fields[index].setBackground("".equals(bit) || bit.startsWith("On") ? Color.green : Color.red);
            index++;
          }
        }
      }
    }
    else if (object instanceof JButton)
    {
      String text = on.getText();
      // The button's current text decides the direction: any text not starting with "Disabled"
      // means this press disables the trip.
      boolean disabling = !text.startsWith("Disabled");

      if (!isSecure(security, disabling ? "Disabling Trip Halted" : "Enabling Trip Halted", 5))
        return;
      
      if (!ApplicationManager.getDaeSupport().isUnlocked()) {
    	  JOptionPane.showMessageDialog(this, "Settings Are Locked : ABORT");
    	  return;
      }

      if (JOptionPane.showConfirmDialog(this, disabling ? "Disable Trip?" : "Enable Trip?") == JOptionPane.YES_OPTION)
      {
        try
        {
          // Through Settings.control's table, command 1 sends 0x02 and command 0 sends 0x01, both
          // on property 3.
          int status = settings.control(0x32396, disabling ? 1 : 0);

          String[] message = { "Fast Cathode Trip Disabled", "Fast Cathode Trip Enabled", "ERROR: Disabling Fast Cathode Trip : " + status,
              "ERROR: Fast Enabling Cathode Trip : " + status };

          // Drops the setting jobs so the next settings call starts fresh ones.
          settings.stopSettingJobs();
          log(security, status == 0 ? (disabling ? message[0] : message[1]) : (disabling ? message[2] : message[3]), -1);
        }
        catch (Exception e)
        {
          JOptionPane.showMessageDialog(this, e);
        }
      }
    }
  }
}
