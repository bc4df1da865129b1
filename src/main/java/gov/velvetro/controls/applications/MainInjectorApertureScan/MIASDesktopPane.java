/*
 * Hosts each contour chart in its own internal frame and tiles the frames to fill the pane in a
 * near-square grid. addFrame creates frames with zero bounds, so they stay unseen until tileFrames
 * sizes them. A resize listener reruns the tiling whenever the pane changes size.
 */
package gov.velvetro.controls.applications.MainInjectorApertureScan;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.BorderFactory;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;

public class MIASDesktopPane extends JDesktopPane {

	private static final long serialVersionUID = 1L;
	
	private Boolean isStartUp = true;
	
	public MIASDesktopPane(){
		super();
		
		this.setFont(new Font("Arial", Font.BOLD, 12));
		
		 addComponentListener(new DesktopComponentListen());
	
	}
	
	public void addFrame(String frameTitle, MIASContourChart chart){
		isStartUp = false;
	
		JInternalFrame frame = new JInternalFrame();
		frame.getContentPane().setBackground(Color.WHITE);
		frame.setBounds(0, 0, 0, 0);
		frame.setBorder(BorderFactory.createLineBorder(Color.GRAY));
		frame.setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
		frame.setFrameIcon(null);
		frame.setClosable(true);
		frame.setIconifiable(false);
		frame.setMaximizable(true);
		frame.setResizable(true);
		frame.setTitle(frameTitle);
		// The chart becomes the whole content pane, which getFrameChart relies on.
		frame.setContentPane(chart);
		frame.setVisible(true);
		
		frame.setVisible(true);

		add(frame);

	}
	
	public void tileFrames(Boolean isFixedSize){
		JInternalFrame[] frames = getAllFrames();
		if(isFixedSize && frames.length > 0){
			// The resize listener removes the first registered listener before tiling, so a fresh
			// one is added here to keep tiling on later resizes.
			this.addComponentListener(new DesktopComponentListen());
			int frameWidth;
			int frameHeight;
			int width = getWidth();
			int height = getHeight();
			
			if(width >= height){
				
				// Full rows hold one frame per column and the remainder goes in one extra row. For
				// example, 5 frames give 3 columns, 1 full row and 2 left over, so each frame is a
				// third of the width and half the height.
				int columns = (int)Math.ceil(Math.sqrt(new Double(frames.length)));
				int rows = frames.length / columns;
				int additionalRow = frames.length % columns;
				frameWidth = width / columns;
				frameHeight = height / (additionalRow == 0 ? rows : rows + 1);
				int frameCounter = 0;
				
				for(int r = 0; r < rows; r++){
					for(int co = 0; co < columns; co++){
						frames[frameCounter].setBounds((co * frameWidth), (r * frameHeight), frameWidth, frameHeight);
						frameCounter++;
					}
				}
				
				if(additionalRow > 0){
					for(int co = 0; co < additionalRow; co++){
						frames[frameCounter].setBounds((co * frameWidth), (rows * frameHeight), frameWidth, frameHeight);
						frameCounter++;
					}
				}
			
			}else{
				// The same counts with rows and columns swapped for a tall pane: 5 frames fill one
				// column of 3 and an extra column of 2, each frame half the width and a third of
				// the height.
				int columns = (int)Math.ceil(Math.sqrt(new Double(frames.length)));
				int rows = frames.length / columns;
				int additionalRow = frames.length % columns;			
				
				frameWidth = width / (additionalRow == 0 ? rows : rows + 1);
				frameHeight = height / columns;
				int frameCounter = 0;
				
				for(int co = 0; co < rows; co++){
					for(int r = 0; r < columns; r++){
						frames[frameCounter].setBounds((co * frameWidth), (r * frameHeight), frameWidth, frameHeight);
						frameCounter++;
					}
				}
				
				if(additionalRow > 0){
					for(int r = 0; r < additionalRow; r++){
						frames[frameCounter].setBounds((rows * frameWidth), (r * frameHeight), frameWidth, frameHeight);
						frameCounter++;
					}
				}
			}
			
		}
		
	}
	
	public MIASContourChart getFrameChart(JInternalFrame frame){
		return ((MIASContourChart)frame.getContentPane());
	
	}
	
	public JLabel getFrameFooterLabel(JInternalFrame frame){
		// Requires the content pane to use a BorderLayout with a JLabel in its south position, or
		// the casts throw.
		return (JLabel)((BorderLayout)frame.getContentPane().getLayout()).getLayoutComponent("South");
	}
	
	private class DesktopComponentListen extends ComponentAdapter{

		public void componentResized(ComponentEvent e) {
			// Removes whichever listener is first in the pane's list before tiling; when frames
			// exist, tiling registers a new one in its place.
			MIASDesktopPane.this.removeComponentListener(MIASDesktopPane.this.getComponentListeners()[0]);
			MIASDesktopPane.this.tileFrames(true);
		
		}
	
}

}
