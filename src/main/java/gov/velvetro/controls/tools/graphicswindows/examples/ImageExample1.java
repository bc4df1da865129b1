/*
 * Shows one loaded image twice in a plot window using GWLayerImage. The constructor loads
 * highrise.jpeg and waits for it with a MediaTracker, then builds a title strip with the title and
 * the current date. It then creates the plot window and passes it to initPlot, which adds the axes
 * and the two image layers. initPlot reads the image field, so the image must be loaded before it
 * is called.
 */
package gov.velvetro.controls.tools.graphicswindows.examples;

import gov.velvetro.controls.tools.graphicswindows.GWBufferedImage;
import gov.velvetro.controls.tools.graphicswindows.GWJPanel;
import gov.velvetro.controls.tools.graphicswindows.GWLayerImage;
import gov.velvetro.controls.tools.graphicswindows.GWLayerStringDC;
import gov.velvetro.controls.tools.graphicswindows.GraphicsWindow;
import gov.velvetro.controls.tools.graphicswindows.axis.GWAxisLayer;
import gov.velvetro.controls.tools.graphicswindows.axis.GWHorzAxisLayer;
import gov.velvetro.controls.tools.graphicswindows.axis.GWVertAxisLayer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.net.URL;
import java.util.Date;

import javax.swing.JFrame;

public class ImageExample1
{
    
    /**
     * Loaded image. It is set to null if waiting for it throws, and initPlot uses it both for the
     * scale and for the layers.
     */
    private Image image;
    public ImageExample1()
    {
        JFrame frame = new JFrame("GraphicsWindows Image Example 1 (Using GWLayerImage)");
        
        frame.getContentPane().setLayout(new BorderLayout());
        
        // A relative resource name is looked up in this class's package.
        URL url = getClass().getResource("highrise.jpeg");
        image = Toolkit.getDefaultToolkit().getImage(url);
        MediaTracker tracker = new MediaTracker(frame);
        tracker.addImage(image,1);
        try
        {
            // Block until the image is loaded, so that its width is available when initPlot
            // computes the scale.
            tracker.waitForAll();
        }
        catch(Exception ex)
        {
            System.out.println("error getting image");
            image = null;
        }
        
        GWJPanel gwjPanel = new GWJPanel();
        GraphicsWindow gw1 = new GraphicsWindow("label", 0., .94, 1., 1., 0., 
            .94, 1., 1.);
        gwjPanel.addGraphicsWindow(gw1);
        gw1.setPlotScale(0., 0., 1., 1.);

        GWBufferedImage owner = gw1.getOwner();
        Font font1 = owner.getDefaultFont();
        Font newFont = font1.deriveFont(font1.getSize2D() + 4.0f);
        TextLayout textLayout1 = new TextLayout("Image Example 1 (Using GWLayerImage)", 
            newFont, owner.getFontRenderContext(newFont));
        
        Rectangle2D rect1 = textLayout1.getBounds();

        // Title y adds leading and height to the strip's top, and x centers the title. The date is
        // placed one line lower and right-aligned, with a gap of one average character width.
        double y1 = gw1.getDyTop() + textLayout1.getLeading() + rect1.getHeight();
        double x1 = gw1.getDxLeft() + (gw1.getDxRight() - gw1.getDxLeft() - 
            rect1.getWidth())/2.0;
        gw1.addGWLayer(new GWLayerStringDC(textLayout1, x1, y1));

        y1 += textLayout1.getLeading()+textLayout1.getDescent(); 

        String todaysDate = new Date().toString();;
        
        TextLayout textLayout2 = new TextLayout(todaysDate, font1, 
            owner.getFontRenderContext(font1));
        
        rect1 = textLayout2.getBounds();

        y1 += rect1.getHeight();
        
        x1 = gw1.getDxRight() - rect1.getWidth() - rect1.getWidth()/
            textLayout2.getCharacterCount();
        gw1.addGWLayer(new GWLayerStringDC(textLayout2, x1, y1));
        
        // Plot window with data scale x 0..100 and y 0..200.
        gw1  = new  GraphicsWindow("one", .1, .1, .95, .90, 0.,0.,1.,0.94);
        
        gwjPanel.addGraphicsWindow(gw1);

        gw1.setPlotScale(0., 0., 100., 200.);

        initPlot(gw1);       
        
        frame.getContentPane().add(gwjPanel, BorderLayout.CENTER);
        
        frame.getContentPane().setBackground(Color.white);
        
        frame.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                System.exit(0);
            }
        });
        frame.pack();
        frame.setVisible(true);
    }   
    
    /**
     * Adds red axes with blue labels and four minor ticks, then places the image in the plot.
     */
    private void initPlot(GraphicsWindow gw)
    {
        GWAxisLayer horzLayer1 = new GWHorzAxisLayer(gw);
        horzLayer1.setPaint(Color.red);
        horzLayer1.getAxisLabelLayer().setLabel("Horizontal Bottom");
        horzLayer1.getAxisLabelLayer().setPaint(Color.blue);
        horzLayer1.getAxisMinorTickLayer().setNTicks(4);
        gw.addGWLayer(horzLayer1);
        
        GWAxisLayer vertLayer1 = new GWVertAxisLayer(gw);
        vertLayer1.setPaint(Color.red);
        vertLayer1.getAxisLabelLayer().setLabel("Vertical Left");
        vertLayer1.getAxisLabelLayer().setPaint(Color.blue);
        vertLayer1.getAxisMinorTickLayer().setNTicks(4);
        gw.addGWLayer(vertLayer1);
        
        
        // The scale factor makes the image 75 units wide. For example, a 300-pixel-wide image
        // gives 75 / 300 = 0.25, and 300 * 0.25 = 75. Using the same factor for y keeps the aspect
        // ratio, and the factor stays 1 when there is no image.
        double size = 1.;
        double xsize = size;
        double ysize = xsize;
        if (image != null)
        {
            int width = image.getWidth(null);
            xsize = 75./width;
            ysize = xsize;
        }
        
        // Two copies: one at (10, 180), unrotated, and one at (50, 100), rotated by pi / 2.
        GWLayerImage layerImage = new GWLayerImage(image, 2, 10.,180.,
            xsize, ysize, 0.);
        gw.addGWLayer(layerImage);
        
        GWLayerImage layerImage1 = new GWLayerImage(image, 2, 50.,100.,
            xsize, ysize, Math.PI/2.);
        gw.addGWLayer(layerImage1);
    }
    
    
    /**
     * Constructing the example loads the image and shows the frame.
     */
    public static void main(String[] args)
    {
        new ImageExample1();
    }
}
