/*
 * Shows a small Swing window of labelled text fields, each of which opens the URL typed into it by
 * a different route when Enter is pressed in that field. One shared listener reads the field's
 * component name and its trimmed text and passes both to browse, which picks the route from the
 * start of the name. Any exception from a route is shown in a message dialog. The framework
 * manager gets the command-line arguments before the frame is built.
 */
package gov.velvetro.controls.applications.tlg;

import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class TestControlsFrame extends JControlsFrame {

   public static void main(String args[]) {
      ApplicationManager.init(args);
      new TestControlsFrame().setVisible(true);
   }

   /**
    * Field initialisers run after super() returns but before the rest of the constructor body, so
    * this is already non-null when the Panel built there calls field() and attaches it to each
    * text field.
    */
   private FieldAction action = new FieldAction();

   public TestControlsFrame() {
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
         // The first argument becomes the component name, and browse reads it back to choose the
         // launch route for this row.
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
    * Desktop and All first try the AWT Desktop, using exp when a caller passes one and
    * Desktop.getDesktop() otherwise. A failure is rethrown for Desktop, while All swallows it and
    * falls back to xdg-open. Xdg, Firefox and Open each run their external command without trying
    * the Desktop. For example, name All with Desktop.browse throwing leaves done false, so
    * xdg-open is run.
    */
   public void browse(String name, Desktop exp, String text) throws Exception {
      boolean done = false;
      if (name.startsWith("Desktop") || name.startsWith("All")) {
         try {
            Desktop desktop = (exp == null) ? Desktop.getDesktop() : exp;
            desktop.browse(new URI(text));
            done = true;
         } catch (Exception e) {
            if (name.startsWith("Desktop")) throw (e);
         }
      }
      if ( ! done && (name.startsWith("All") || name.startsWith("Xdg"))) {
         // Runtime.exec(String) splits the command on whitespace, so the URL reaches the command
         // as a single argument only when it holds no spaces.
         Runtime.getRuntime().exec("xdg-open " + text);
      } else if ( ! done && (name.startsWith("Firefox"))) {
         Runtime.getRuntime().exec(" /usr/bin/firefox " + text);
      } else if ( ! done && (name.startsWith("Open"))) {
         Runtime.getRuntime().exec("/usr/local/bin/open_url " + text);
      }
   }

   public class FieldAction implements ActionListener {
      public void actionPerformed(ActionEvent event) {
         try {
            JTextField source = (JTextField)event.getSource();
            // The event source is always one of the text fields built by field(), so the cast
            // holds and getName() returns the route key.
            browse(source.getName(), null, source.getText().trim());
         } catch (Exception e) {
            JOptionPane.showMessageDialog(null, "" + e);
         }
      }
   }
}
