/*
 * Top-level window that holds one viewer panel in its centre. The getters pass the panel's size
 * fields and its button row to callers such as the applet, which adds its own button to that row.
 */
package gov.velvetro.controls.applications.earlybird;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class EarlyBirdFrame extends JFrame {
  private static final long serialVersionUID = 1L;
  EarlyBirdPanel ebp = null;
  public EarlyBirdFrame() {
    super("Early Bird");
    setTitle("Early Birds");
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        // Closing the window releases this frame only.
        e.getWindow().dispose();
      }
    }
                      );

    // The panel's constructor already loads the listing and shows a notice, so those network reads
    // happen before the frame is shown.
    ebp = new EarlyBirdPanel();
    getContentPane().add(ebp, "Center");
    setBounds(200,200,500,500);
    setVisible(true);
  }

  public int getFrameWidth() {
    return ebp.frameWidth;
  }

  public int getFrameHeight() {
    return ebp.frameHeight;
  }

  public JPanel getButtonPanel() {
    return ebp.buttonPanel;
  }

  public static void main(String[] args) {
    new EarlyBirdFrame();
  }


}
