/*
 * A panel that shows buffer, beam-abort and heater-charge status plus eight per-heater indicators
 * for one circuit, with a button that opens a heater-firing dialog. update reads a status word
 * from slot 62 of the circuit's QPM data and decodes three bits of it. It then decodes a separate
 * heater number from getHfuStatus into A1 to A4 and B1 to B4 labels, showing the heater name in
 * green when set and a red "D" when not. Circuits 2 and 3 show only the A heaters.
 */
package gov.velvetro.controls.applications.lbqpm;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class StatusPanel extends JPanel
{
  private static final long serialVersionUID = 1L;
  /**
   * Every heater label starts as a red-less "D" until the first update sets its text and colour.
   */
  JLabel                    heaterA1Label    = new JLabel("D");
  JLabel                    heaterA2Label    = new JLabel("D");
  JLabel                    heaterA3Label    = new JLabel("D");
  JLabel                    heaterA4Label    = new JLabel("D");
  JLabel                    heaterB1Label    = new JLabel("D");
  JLabel                    heaterB2Label    = new JLabel("D");
  JLabel                    heaterB3Label    = new JLabel("D");
  JLabel                    heaterB4Label    = new JLabel("D");
  JLabel                    heaterStatus     = new JLabel("Heaters Fired");
  JLabel                    bufferStatus     = new JLabel("Buffer Stopped");
  JLabel                    abortStatus      = new JLabel("Beam Inhibit");
  FireHeaters               fireBox;

  /**
   * house is filled in from the application each time the fire button is pressed. circuit is set
   * once by the constructor.
   */
  int                       house, circuit;

  /**
   * Uses its parameter, not the circuit field, to choose which circuit's data to show.
   */
  public void update(int circuit)
  // circuit number of displayed data
  {
    int selected = circuit;
    Color mygreen = new Color(0, 138, 128);

    double hfu;
    double[] data;
    int buffstatus;
    hfu = Qpm.lowbetaQpm.getHfuStatus(selected);

    data = Qpm.lowbetaQpm.getQpmData(selected);
    // Slot 62 of the QPM data holds the status bits, cast to int before masking.
    buffstatus = (int) data[62];

    // Bit 0x01 set means the buffer is stopped, bit 0x02 set means beam inhibit, and bit 0x800 set
    // means the heaters have fired.
    if ((buffstatus & 0x01) == 1)
    {
      bufferStatus.setText("Buffer Stopped");
      bufferStatus.setForeground(Color.red);
    }
    else
    {
      bufferStatus.setText("Buffer Spinning");
      bufferStatus.setForeground(mygreen);
    }
    if ((buffstatus & 0x02) == 2)
    {
      abortStatus.setText("Beam Inhibit");
      abortStatus.setForeground(Color.red);
    }
    else
    {
      abortStatus.setText("Beam Permit");
      abortStatus.setForeground(mygreen);
    }
    if ((buffstatus & 0x800) == 0)
    {
      heaterStatus.setText("Heaters Charged");
      heaterStatus.setForeground(mygreen);
    }
    else
    {
      heaterStatus.setText("Heaters Fired");
      heaterStatus.setForeground(Color.red);
    }

    // Circuits 2 and 3 blank the B labels. Every B branch below is guarded by selected < 2, so
    // those labels stay blank for these circuits.
    if (selected == 3 || selected == 2)
    {
      heaterB4Label.setText("");
      heaterB3Label.setText("");
      heaterB2Label.setText("");
      heaterB1Label.setText("");
    }

    // Decodes hfu as a bit field by subtracting descending powers of two, after dropping the 256
    // weight. Weights 1, 4, 16 and 64 are A1 to A4, and weights 2, 8, 32 and 128 are B1 to B4. For
    // example, 197 = 128 + 64 + 4 + 1 shows B4, A4, A2 and A1 in green and the rest as red "D".
    if (hfu >= 256.0) hfu -= 256.0;
    if (hfu >= 128.0)
    {
      hfu -= 128.0;
      if (selected < 2)
      {
        heaterB4Label.setText("B4");
        heaterB4Label.setForeground(mygreen);
      }
    }
    else
    {
      if (selected < 2)
      {
        heaterB4Label.setText("D");
        heaterB4Label.setForeground(Color.red);
      }
    }
    if (hfu >= 64.0)
    {
      hfu -= 64.0;
      heaterA4Label.setText("A4");
      heaterA4Label.setForeground(mygreen);
    }
    else
    {
      heaterA4Label.setText("D");
      heaterA4Label.setForeground(Color.red);
    }
    if (hfu >= 32.0)
    {
      hfu -= 32.0;
      if (selected < 2)
      {
        heaterB3Label.setText("B3");
        heaterB3Label.setForeground(mygreen);
      }
    }
    else
    {
      if (selected < 2)
      {
        heaterB3Label.setText("D");
        heaterB3Label.setForeground(Color.red);
      }
    }
    if (hfu >= 16.0)
    {
      hfu -= 16.0;
      heaterA3Label.setText("A3");
      heaterA3Label.setForeground(mygreen);
    }
    else
    {
      heaterA3Label.setText("D");
      heaterA3Label.setForeground(Color.red);
    }
    if (hfu >= 8.0)
    {
      hfu -= 8.0;
      if (selected < 2)
      {
        heaterB2Label.setText("B2");
        heaterB2Label.setForeground(mygreen);
      }
    }
    else
    {
      if (selected < 2)
      {
        heaterB2Label.setText("D");
        heaterB2Label.setForeground(Color.red);
      }
    }
    if (hfu >= 4.0)
    {
      hfu -= 4.0;
      heaterA2Label.setText("A2");
      heaterA2Label.setForeground(mygreen);
    }
    else
    {
      heaterA2Label.setText("D");
      heaterA2Label.setForeground(Color.red);
    }
    if (hfu >= 2.0)
    {
      hfu -= 2.0;
      if (selected < 2)
      {
        heaterB1Label.setText("B1");
        heaterB1Label.setForeground(mygreen);
      }
    }
    else
    {
      if (selected < 2)
      {
        heaterB1Label.setText("D");
        heaterB1Label.setForeground(Color.red);
      }
    }
    if (hfu >= 1.0)
    {
      hfu -= 1.0;
      heaterA1Label.setText("A1");
      heaterA1Label.setForeground(mygreen);
    }
    else
    {
      heaterA1Label.setText("D");
      heaterA1Label.setForeground(Color.red);
    }
  }

  /**
   * The first press creates the dialog with that press's house and circuit. Later presses only
   * make the same dialog visible again, so it keeps the first house and circuit.
   */
  private void fireHeaters(ActionEvent evt, int circuit)
  {
    house = Qpm.lowbetaQpm.getHouse();
    if (fireBox == null)
    {
      fireBox = new FireHeaters(house, circuit);
    }
    else
    {
      fireBox.setVisible(true);
    }
  }

  /**
   * The local heaterStatus panel hides the field of the same name, which is why the label is added
   * through this.heaterStatus.
   */
  public StatusPanel(int circuit)
  {
    this.circuit = circuit;
    setPreferredSize(new Dimension(200, 150));
    JButton fireHtrs = new JButton("  Fire Heaters  ");
    JPanel miscStatus = new JPanel();
    JPanel heaterStatus = new JPanel();
    Box leftBox = Box.createVerticalBox();
    Box rightBox = Box.createVerticalBox();
    miscStatus.setLayout(new GridLayout(4, 1));

    miscStatus.add(bufferStatus);
    miscStatus.add(abortStatus);
    miscStatus.add(this.heaterStatus);
    miscStatus.add(fireHtrs);
    leftBox.add(heaterA1Label);
    leftBox.add(heaterA2Label);
    leftBox.add(heaterA3Label);
    leftBox.add(heaterA4Label);
    rightBox.add(heaterB1Label);
    rightBox.add(heaterB2Label);
    rightBox.add(heaterB3Label);
    rightBox.add(heaterB4Label);
    heaterStatus.add(leftBox);
    heaterStatus.add(rightBox);

    heaterStatus.setBorder(BorderFactory.createTitledBorder("HeaterStatus"));

    heaterStatus.setPreferredSize(new Dimension(100, 100));
    fireHtrs.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt)
      {
        fireHeaters(evt, StatusPanel.this.circuit);
      }
    });
    add(miscStatus);
    add(heaterStatus);
  }
}
