/*
 * Opens a fixed-size frame showing a node's photograph, loaded from a web image directory by node
 * name, with a shared no-picture image as fallback. The frame is sized to the image, packed, shown
 * at once and disposed when closed. Any exception is printed to standard error and leaves the
 * frame as far as it was built.
 */
package gov.velvetro.controls.fe.irm.NodePoll;

import gov.velvetro.controls.fe.irm.FastTimePlot.ClassBugs;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;

public class ShowPicture extends JFrame {

	private static final long serialVersionUID = 1L;

	public ShowPicture(String piname) {
		super();
		if(ClassBugs.isClassBugs()){
			ClassBugs.printTrace(this.getClass(), "ShowPicture");
		}

		try{
			this.setResizable(false);
			this.setTitle(piname);
			this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			JLayeredPane picture = new JLayeredPane();
			URL url;
			url = new URL("http://inteng.example/Integrated_Eng/images/Nodepdfs/" + piname + ".jpg");
			Image image = Toolkit.getDefaultToolkit().getImage(url);
			ImageIcon icon = new ImageIcon(image);
			// ImageIcon waits for the image to load, and a height of -1 means it failed, so the
			// fallback image is used.
			if (icon.getIconHeight() == -1){
				
				url = new URL("http://inteng.example/Integrated_Eng/images/Nodepdfs/nopicture.jpg");
				image = Toolkit.getDefaultToolkit().getImage(url);
				icon = new ImageIcon(image);
			}
			JLabel j = new JLabel(icon);
				j.setBounds(0,0,icon.getIconWidth(),icon.getIconHeight());
			Dimension dimension = new Dimension(icon.getIconWidth(),icon.getIconHeight());
			this.setSize(dimension);
			picture.setPreferredSize(dimension);
			// The label sits on the lowest layer, Integer.MIN_VALUE, below anything added to the
			// pane later.
			picture.add(j,Integer.valueOf(Integer.MIN_VALUE));
			this.getContentPane().add(picture);
			this.pack();
			this.setVisible(true);
		}catch (Exception e){
			System.err.println("ShowPicture() Error: " + e);
		}
	}
}
