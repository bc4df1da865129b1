/*
 * Runs the same five-route URL opener as the framework-based frame, but as a plain JFrame that
 * needs no framework initialisation. Pressing Enter in a field passes the field's name and its
 * trimmed text to browse. browse chooses the AWT Desktop, xdg-open, a fixed Firefox path or a
 * fixed open_url path from the start of that name. Exceptions are reported in a dialog.
 */
package gov.velvetro.controls.applications.tlg;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class TestFrame extends JFrame {

   public static void main(String args[]) {
      new TestFrame().setVisible(true);
   }

   /**
    * This is set before the constructor body creates the Panel, so each field receives a non-null
    * listener.
    */
   private FieldAction action = new FieldAction();

   public TestFrame() {
      super();
      Panel panel = new Panel();
      setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
      getContentPane().add(panel);
      pack();
   }

   public class Panel extends JPanel {
      public Panel() {
         setLayout(new java.awt.GridLayout(0, 2));
         add(new JLabel("Desktop Only : Enter URL"));
         add(field("Desktop", "https://docs.example/issues/wiki/Hyperlink", 200));
         add(new JLabel("Xdg Only : Enter URL"));
         add(field("Xdg", "https://docs.example/issues/wiki/Hyperlink", 200));
         add(new JLabel("Desktop then Xdg : Enter URL"));
         add(field("All", "https://docs.example/issues/wiki/Hyperlink", 200));
         add(new JLabel("Firefox : Enter URL"));
         add(field("Firefox", "https://docs.example/issues/wiki/Hyperlink", 200));
         add(new JLabel("Open_url : Enter URL"));
         add(field("Open", "https://docs.example/issues/wiki/Hyperlink", 200));
         setPreferredSize(new Dimension(600, 200));
      }
   }

   public JTextField field(String name, String text, int width) {
      JTextField item = new JTextField(text);
      item.setName(name);
      item.setPreferredSize(new Dimension(width, 20));
      item.addActionListener(action);
      return item;
   }

   /**
    * Only the Desktop and All prefixes use the Desktop API, and done is set only when that call
    * returns normally. A later branch runs only while done is still false. A name that matches no
    * prefix does nothing and throws nothing.
    */
   public void browse(String name, Desktop exp, String text) throws Exception {
      boolean done = false;
      if (name.startsWith("Desktop") || name.startsWith("All")) {
         try {
            Desktop desktop = (exp == null) ? Desktop.getDesktop() : exp;
            desktop.browse(new URI(text));
            done = true;
         } catch (Exception e) {
            // Rethrowing only for Desktop makes that route report the failure, while All goes on
            // to xdg-open below.
            if (name.startsWith("Desktop")) throw (e);
         }
      }
      if ( ! done && (name.startsWith("All") || name.startsWith("Xdg"))) {
         Runtime.getRuntime().exec("xdg-open " + text);
      } else if ( ! done && (name.startsWith("Firefox"))) {
         // exec splits on whitespace, so the leading space yields no empty argument.
         Runtime.getRuntime().exec(" /usr/bin/firefox " + text);
      } else if ( ! done && (name.startsWith("Open"))) {
         Runtime.getRuntime().exec("/usr/local/bin/open_url " + text);
      }
   }

   public class FieldAction implements ActionListener {
      public void actionPerformed(ActionEvent event) {
         try {
            JTextField source = (JTextField)event.getSource();
            browse(source.getName(), null, source.getText().trim());
         } catch (Exception e) {
            // The dialog shows the exception's toString, which gives its class name and message,
            // for example for a malformed URI.
            JOptionPane.showMessageDialog(null, "" + e);
         }
      }
   }
}
