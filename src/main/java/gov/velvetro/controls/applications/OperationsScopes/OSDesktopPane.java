/*
 * Hosts one internal frame per selected scope on a desktop pane, each showing an OSScopeLabel, and
 * tiles those frames into a near-square grid. New frames start with zero size, so they only become
 * usable once tileFrames lays them out. Tiling registers a desktop listener that re-tiles on the
 * next resize, while each frame's own listener resizes its label to the content pane so the image
 * follows the frame. The isStartUp flag, cleared by the first addFrame, only decides which hint
 * paintComponent draws on an empty desktop.
 */
package gov.velvetro.controls.applications.OperationsScopes;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;

public class OSDesktopPane extends JDesktopPane {
  private Boolean isStartUp = true; // Is the program starting up
  
  public OSDesktopPane() {
    super();
    setFont( new Font("Arial", Font.BOLD, 12) );
  }
  
  // Add frame with accelerator scope image
  public void addFrame(String scopeName, OSScopeLabel scopeLabel) {
    isStartUp = false;
    JInternalFrame frmScope = new JInternalFrame();
    frmScope.getContentPane().setBackground(Color.WHITE);
    frmScope.addComponentListener(new FrameComponentListen());
    frmScope.setLayout(new BorderLayout(0,0));
    // Zero bounds leave the new frame with no visible size until tileFrames places it.
    frmScope.setBounds(0, 0, 0, 0);
    frmScope.setBorder(BorderFactory.createLineBorder(Color.GRAY));
    frmScope.setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
    frmScope.setFrameIcon(new ImageIcon(getClass().getResource(OSConstants.SCOPE_ICON_FILE_PATH)));
    frmScope.setClosable(true);
    frmScope.setIconifiable(false);
    frmScope.setMaximizable(true);
    frmScope.setResizable(true);
    frmScope.setTitle(scopeName);
    frmScope.add(scopeLabel, BorderLayout.CENTER);
    frmScope.setVisible(true);
    frmScope.setVisible(true);
    add(frmScope);
  }
  
  // Tile the current frames
  public void tileFrames (Boolean scaleImageSize) {
    JInternalFrame[] frames = getAllFrames();
    
    // With scaleImageSize false or no frames the call does nothing, not even registering the
    // resize listener.
    if ( scaleImageSize && frames.length > 0 ) {
      // Each qualifying call adds another DesktopComponentListen; when one fires it removes a
      // listener and re-tiles, which adds a new one.
      addComponentListener(new DesktopComponentListen());
      int desktopWidth = getWidth();
      int desktopHeight = getHeight();
      
      if (desktopWidth >= desktopHeight) {
        // Worked example, 5 frames on 1000x600: columns = ceil(sqrt 5) = 3, fullRows = 1,
        // addlTiles = 2, width = 333, height = 600 / 2 = 300, so frames 0 to 2 fill the top row
        // and frames 3 and 4 sit at x 0 and 333 on the second row.
        int columns = (int) Math.ceil( Math.sqrt( new Double(frames.length) ) );
        int fullRows = frames.length / columns;
        int addlTiles = frames.length % columns;
        int width = desktopWidth / columns;
        int height = desktopHeight / ( addlTiles == 0 ? fullRows  : fullRows + 1) ;
        int frameNumber = 0;
        for (int row = 0; row < fullRows ; row++) {
          for (int col = 0; col < columns; col++) {
            frames[frameNumber].setBounds(col * width, row * height, width, height);
            frameNumber++;
          }
        }
        if(addlTiles > 0) {
          for (int col = 0; col < addlTiles; col++) {
            frames[frameNumber].setBounds(col * width, fullRows * height , width, height);
            frameNumber++;
          }   
        }
      } else {
        // Portrait case swaps roles so tiles stack in columns, e.g. 5 frames on 600x1000 give
        // height 1000 / 3 = 333 and width 600 / 2 = 300, with frames 3 and 4 in a second column at
        // x 300.
        int columns = (int) Math.ceil( Math.sqrt( new Double(frames.length) ) );
        int fullRows = frames.length / columns;
        int addlTiles = frames.length % columns;
        int width = desktopWidth / ( addlTiles == 0 ? fullRows  : fullRows + 1) ;
        int height = desktopHeight / columns;    
        int frameNumber = 0;
        for (int row = 0; row < fullRows ; row++) {
          for (int col = 0; col < columns; col++) {
            frames[frameNumber].setBounds(row * width, col * height, width, height);
            frameNumber++;
          }
        }
        if(addlTiles > 0) {
          for (int col = 0; col < addlTiles; col++) {
            frames[frameNumber].setBounds(fullRows * width, col * height , width, height);
            frameNumber++;
          }   
        }
      }
    }
  }
  
  // Get OSScopeLabel from accelerator frame
  public OSScopeLabel getFrameScopeLabel(JInternalFrame frame) {
    // Relies on the content pane using BorderLayout, as addFrame sets; a frame with another layout
    // makes the cast fail.
    return (OSScopeLabel) ((BorderLayout) frame.getContentPane().getLayout()).getLayoutComponent(BorderLayout.CENTER);
  }
  
  // Get label from footer of frame
  public JLabel getFrameFooterLabel(JInternalFrame frame) {
    // Returns null when nothing sits at SOUTH; addFrame places only the scope label, at CENTER.
    return (JLabel) ((BorderLayout) frame.getContentPane().getLayout()).getLayoutComponent(BorderLayout.SOUTH);
  }  
  
  /************************
   *     Listeners        *
   ************************/
  private class DesktopComponentListen extends ComponentAdapter {
    public void componentResized(ComponentEvent e) {
      // Removes whichever listener is first in getComponentListeners(), then re-tiles, which
      // registers a fresh listener for the next resize.
      removeComponentListener(getComponentListeners()[0]);
      tileFrames(true);
   }
  }
  
  private class FrameComponentListen extends ComponentAdapter {
    public void componentResized(ComponentEvent e) {
      // The cast holds because this listener is registered only on frames made in addFrame.
      JInternalFrame frm = (JInternalFrame)e.getComponent();
      OSScopeLabel scopeLabel = getFrameScopeLabel(frm); 

      // paint image size
      scopeLabel.setScopeImageSize( frm.getContentPane().getWidth(), frm.getContentPane().getHeight() );

      // paint label
      scopeLabel.repaint();
    }
  }
  
  /*************************
   *     Paint Methods     *
   *************************/
  @Override
  public void paintComponent(Graphics g) {
    try {
      super.paintComponent(g);
      
      // Paint desktop instructions
      Graphics2D g2 = (Graphics2D)g;
      Composite composite = g2.getComposite();
      g2.setComposite( AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f) );
      
      // Startup background
      g2.setColor(this.getForeground());
      // Both hints show only on an empty desktop; the offsets are fixed pixel shifts from the
      // pane's center and do not measure the strings.
      if ( getAllFrames().length == 0 && isStartUp ) {
        g2.drawString("Welcome to the Operatons Scopes program.", getWidth() / 2 - 125, getHeight() / 2 - 50);
        g2.drawString("Please select a scope.", getWidth() / 2 - 70, getHeight() / 2 - 25);
        
      // Instructions for desktop
      } else if ( getAllFrames().length == 0 && ! isStartUp ) {
        g2.drawString("Please select a scope.", getWidth() / 2 - 70, getHeight() / 2 - 25);
      }
      
      g2.setComposite(composite);
    } catch (Exception e) {
      OperationsScopes.reportError(e, null, null, true, false);
      e.printStackTrace();
    }
  }

}
