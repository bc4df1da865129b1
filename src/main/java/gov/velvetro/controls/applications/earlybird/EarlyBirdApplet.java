/*
 * Launches the viewer window from an applet and adds a Search button to its button row; the button
 * opens a search form page in a new browser window through the applet context.
 */
package gov.velvetro.controls.applications.earlybird;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JApplet;
import javax.swing.JButton;

public class EarlyBirdApplet extends JApplet {
  private static final long serialVersionUID = 1L;
  String daeName = "nova";
  public void init() {
    EarlyBirdFrame ebf = new EarlyBirdFrame();
    JButton searchButton = new JButton("Search");
    searchButton.addActionListener ( new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          URL searchFormUrl = new URL("http://notices.example/SWISH-E/SwishForms/earlybird.html");
          getAppletContext().showDocument(searchFormUrl, "_blank");
        } catch (MalformedURLException mue) {
          System.out.println("Caught in search action " + mue);
        }
      }
    }
                                  );
    ebf.getButtonPanel().add(searchButton);
    // The frame already made itself visible at 500 by 500 in its constructor; this re-applies the
    // size the panel reports, which is 500 by 500 by default.
    ebf.setBounds(200,200,ebf.getFrameWidth(),ebf.getFrameHeight());
    ebf.setVisible(true);
  }
}
