/*
 * Builds a panel that shows one fixed device map image in a scroll pane, with vertical scrolling
 * always on and horizontal scrolling off, at a preferred size of 1000x700.
 */
package gov.velvetro.controls.fe.irm.ECoolDisplay;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ECoolDisplayPanel extends JPanel
{

  static private final long serialVersionUID = 1L;  

  public ECoolDisplayPanel() {
    init();
  }
    

  void init() {

     URL url = null;

     try
     {
       url = new URL("http://bd-images.example/Integrated_Eng/images/ECoolDevices2.jpg");
       // A malformed address is only printed, and url stays null.
       if(url== null) return;
     }
     catch(Exception e)
     {
        e.printStackTrace();
     }

     Image image = Toolkit.getDefaultToolkit().getImage( url );

     ImageIcon icon = new ImageIcon(image);

     JLayeredPane layeredPane = new JLayeredPane();
     JLabel label = new JLabel(icon);
     label.setBounds(0,0,icon.getIconWidth(),icon.getIconHeight());
     // The image label sits on the lowest possible layer, so anything added to the layered pane
     // later is drawn above it.
     layeredPane.add(label,new Integer(Integer.MIN_VALUE));
     layeredPane.setPreferredSize(new Dimension(icon.getIconWidth(),icon.getIconHeight()));
     JScrollPane scroll = new JScrollPane(layeredPane,JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

     scroll.setPreferredSize(new Dimension(1000,700));

     add(scroll);

   }
}
