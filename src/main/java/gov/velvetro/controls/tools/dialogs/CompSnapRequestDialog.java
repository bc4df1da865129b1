/*
 * Places a CompSnapFTPDialog above a small panel holding a hexadecimal clock event and a
 * frequency. Together they produce a CompSnapRequest with a one-event ClockTrigger and a SnapScope
 * at that rate. setCompSnapRequest loads a request into both parts, and getCompSnapRequest reads
 * them back.
 */
package gov.velvetro.controls.tools.dialogs;

import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.items.CompSnapRequest;
import gov.velvetro.controls.daq.snap.ClockTrigger;
import gov.velvetro.controls.daq.snap.SnapScope;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

public class CompSnapRequestDialog
    extends JPanel
{
  /**
   * Its snap radio must be selected for getSnap to return a request, and it starts on FTP. Either
   * setCompSnapRequest must run first or the user must pick snap by hand.
   */
  CompSnapFTPDialog param = new CompSnapFTPDialog();
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  JPanel jPanel1 = new JPanel();
  Border border1;
  JLabel jLabel1 = new JLabel();
  GridBagLayout gridBagLayout2 = new GridBagLayout();
  HexField event = new HexField();
  JLabel jLabel2 = new JLabel();
  NumberField freq = new NumberField();

  public CompSnapRequestDialog()
  {
    try
    {
      jbInit();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception
  {
    border1 = BorderFactory.createCompoundBorder(new EtchedBorder(EtchedBorder.RAISED,Color.white,new Color(134, 134, 134)),BorderFactory.createEmptyBorder(1,1,1,1));
    this.setLayout(gridBagLayout1);
    jPanel1.setBorder(border1);
    jPanel1.setLayout(gridBagLayout2);
    jLabel1.setFont(new java.awt.Font("Dialog", 1, 12));
    jLabel1.setText("Event:");
    event.setText("0x2");
    jLabel2.setFont(new java.awt.Font("Dialog", 1, 12));
    jLabel2.setText("Frequency:");
    freq.setText("1000");
    this.add(param,
             new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                                    , GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(3, 3, 0, 3), 0, 0));
    this.add(jPanel1,
             new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
                                    , GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0, 0));
    jPanel1.add(jLabel1,
                new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                                       , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));
    jPanel1.add(event,
                new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
                                       , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 3, 0), 0, 0));
    jPanel1.add(jLabel2,
                new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
                                       , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));
    jPanel1.add(freq, new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0
                                             , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 3, 3), 0, 0));
  }

  public CompSnapRequest getCompSnapRequest()
  {
    SnapScope snapScope = new SnapScope(freq.intValue());
    // The cast keeps only the low 8 bits of the event field, so 0x1A2 becomes the event byte 0xA2.
    ClockTrigger trigger = new ClockTrigger(new byte[]
                                            {
                                            (byte) event.intValue()}
                                            , 0);

    // A null here, from missing fields or the FTP choice, makes the whole result null and discards
    // the trigger and scope just built.
    CompSnapRequest res = param.getSnap();
    if (res == null)
      return null;

    res.setTrigger(trigger);
    res.setScope(snapScope);
    return res;
  }

  public void setCompSnapRequest(CompSnapRequest compreq)
  {
    param.setSnap(compreq);
    // Reads only the first arming event. Masking with 0xFF turns the signed byte back into 0-255,
    // so event number 0xA9, which is -87 as a byte, shows as 0xA9 rather than 0xFFFFFFA9.
    event.setText("0x" + Integer.toHexString( ( (byte) ( (ClockEvent) compreq.getTrigger().getArmingEvents().get(0)).getClockEventNumber()) & 0xFF).toUpperCase());
    freq.setText("" + compreq.getScope().getRate());
  }

  static void pln(String str)
  {
		System.out.println(str);
	}
}
