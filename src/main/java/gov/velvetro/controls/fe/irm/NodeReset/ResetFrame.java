/*
 * Shows a small window where a node number is typed and a RESET button sends a reset request for
 * that node to a server on the local host. The reply appears in a status field. Enter in the node
 * field and the RESET button both store the text through nodeType, and RESET then calls SendReset.
 * QUIT and closing the window both dispose the frame.
 */
package gov.velvetro.controls.fe.irm.NodeReset;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.Socket;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class ResetFrame extends JFrame implements WindowListener {
  private static final long serialVersionUID = 1L;
  BorderLayout borderLayout1 = new BorderLayout();
  BoxLayout boxLayout;
  JPanel panel1 = new JPanel();
  JPanel panel2 = new JPanel();
  JPanel panel3 = new JPanel();
  JPanel panel4 = new JPanel();
  JTextField textField1 = new JTextField();
  JLabel label1 = new JLabel();
  JButton button1 = new JButton();
  JButton button2 = new JButton();

  BufferedReader sin;
  BufferedWriter sout;
  /**
   * Holds the node text captured by nodeType; SendReset checks its length before connecting.
   */
  String node = new String("");
  Socket socket;

  public ResetFrame() {
    try {
      jbInit();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Only prefills the node field; node stays empty until nodeType reads the field.
   */
  public ResetFrame(String Node) {
    try {
      jbInit();
    } catch (Exception e) {
      e.printStackTrace();
    }
    textField1.setText(Node);
  }

  /**
   * Component initialization
   */
  private void jbInit() throws Exception {
    this.getContentPane().setLayout(borderLayout1);
    this.setTitle("Reset Node");
    try {
      // The look and feel is set for the whole application, not just this frame; a failure is
      // printed and the current look stays.
      UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
      SwingUtilities.updateComponentTreeUI(this);
    }
    catch (Exception e) {
      System.err.println(e.toString());
    }
    this.addWindowListener(this);

    panel1.setBackground(new Color(10, 120, 255));
    panel2.setBackground(new Color(10, 120, 255));
    panel3.setBackground(new Color(10, 120, 255));
    panel4.setBackground(new Color(10, 120, 255));
    textField1.setColumns(3);
    textField1.addActionListener(new textField1action(this));
    label1.setBackground(new Color(10, 120, 255));
    label1.setForeground(Color.white);
    label1.setText("Node (XXX)");
    button1.setFont(new Font("Dialog", 1, 14));
    button1.setBackground(new Color(233, 30, 22));
    button1.setText("RESET");
    button1.setBounds(new Rectangle(100, 100));
    button1.addActionListener(new button1action(this));

    button2.setBackground(new Color(98, 233, 23));
    button2.setFont(new Font("Dialog", 1, 14));
    button2.setText(" QUIT ");
    button2.setBounds(new Rectangle(100, 100));
    // textField2 and label2 are declared further down, but field initializers run before the
    // constructor body, so they already exist here.
    textField2.setBackground(SystemColor.controlHighlight);
    textField2.setColumns(15);
    button2.addActionListener(new button2action(this));
    label2.setBackground(new Color(10, 120, 255));
    label2.setForeground(Color.white);
    label2.setText("Status");
    boxLayout = new BoxLayout(panel1, BoxLayout.Y_AXIS);
    panel1.setLayout(boxLayout);
    panel2.setLayout(new FlowLayout());
    panel2.add(label1);
    panel2.add(textField1);
    panel1.add(panel2);
    panel4.setLayout(new FlowLayout());
    panel4.add(button1);
    panel4.add(button2);
    panel1.add(panel4);
    panel3.setLayout(new FlowLayout());
    panel3.add(label2);
    panel3.add(textField2);
    panel1.add(panel3);
    getContentPane().add(panel1, BorderLayout.CENTER);
    pack();

  }

  JTextField textField2 = new JTextField();
  JLabel label2 = new JLabel();

  /**
   * Needs at least two characters in node, so "12" passes and "5" gets the error text. Each press
   * opens one connection to port 4431 on the loopback address from getByName(null) and writes one
   * CRLF-ended line "<node>: resetnode". The first reply line is shown, and any failure appears as
   * Err: text in the status field.
   */
  void SendReset(ActionEvent e) {
    if (node.length() > 1) {
      try {
        InetAddress addr = InetAddress.getByName(null);

        socket = new Socket(addr, 4431);
        sin = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        sout = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));

        node = textField1.getText();
        sout.write(node + ": resetnode\r\n");
        sout.flush();

        // readLine waits until the server sends a line or closes; if it closes without one, null
        // comes back and the status field is cleared.
        textField2.setText(sin.readLine());

        socket.close();
      }
      catch (Exception ex) {
        textField2.setText("Err: " + ex);
      }
    } else
      textField2.setText("Error in node number!");
  }

  void nodeType(ActionEvent e) {
    node = textField1.getText();
  }

  void button2actionPerformed(ActionEvent e) {
    dispose();
  }

  void buttonControl1actionPerformed(ActionEvent e) {
  }

  public void windowOpened(WindowEvent e) {
  }

  public void windowActivated(WindowEvent e) {
  }

  public void windowDeiconified(WindowEvent e) {
  }

  public void windowIconified(WindowEvent e) {
  }

  public void windowClosing(WindowEvent e) {
    dispose();
  }

  public void windowFirst(WindowEvent e) {
  }

  public void windowDeactivated(WindowEvent e) {
  }

  public void windowClosed(WindowEvent e) {
  }

  public void windowLast(WindowEvent e) {
  }

}
