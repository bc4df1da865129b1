/*
 * Shows alpha compositing in a Swing frame whose GWJPanel holds a title window and a plot window
 * with red axes. The plot holds two rows of three overlapping filled ellipses, blue, red and
 * green, each shifted right by a quarter of its width. In the lower row the red and green ellipses
 * get a half-alpha SRC_OVER composite, so overlapped colours show through. The upper row keeps the
 * default composite. A centred text label names the composite used by each row.
 */
package gov.velvetro.controls.tools.graphicswindows.examples;

import gov.velvetro.controls.tools.graphicswindows.GWBufferedImage;
import gov.velvetro.controls.tools.graphicswindows.GWJPanel;
import gov.velvetro.controls.tools.graphicswindows.GWLayer;
import gov.velvetro.controls.tools.graphicswindows.GWLayerShapePC;
import gov.velvetro.controls.tools.graphicswindows.GWLayerStringDC;
import gov.velvetro.controls.tools.graphicswindows.GraphicsWindow;
import gov.velvetro.controls.tools.graphicswindows.axis.GWAxisLayer;
import gov.velvetro.controls.tools.graphicswindows.axis.GWHorzAxisLayer;
import gov.velvetro.controls.tools.graphicswindows.axis.GWVertAxisLayer;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.font.TextLayout;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.util.Date;

import javax.swing.JFrame;

/**
 * Simple composite example
 */
public class CompositeExample {
    
    /**
     * All building happens here, and the frame is packed and shown only after every window and
     * layer has been added.
     */
    public CompositeExample() {

        JFrame testFrame = new JFrame("Composite Example");
        testFrame.getContentPane().setLayout(new BorderLayout());
    
// create a graphics window panel
        GWJPanel gwp = new GWJPanel();
        // This panel font sizes the two ellipse labels, while the title derives its font from the
        // title window's buffered image.
        Font defaultFont = gwp.getGWImageDefaultFont();
// create graphics window and add this panel
        
    /* First a title at top */
        GraphicsWindow gw3 = new GraphicsWindow("label", 0., .94,
	    1., 1., 0., .94, 1., 1.);
        gwp.addGraphicsWindow(gw3);
        gw3.setPlotScale(0., 0., 1., 1.);
        
 // title
// access graphics buffer to get default font render context
	GWBufferedImage ga = gw3.getOwner();

	Font af = ga.getDefaultFont();
	// The title uses the default font enlarged by 4 points.
	Font afontM = af.deriveFont(af.getSize2D() + 4.f);

	TextLayout atl = new TextLayout("Composite Example", afontM,
		ga.getFontRenderContext(afontM));
	Rectangle2D btr = atl.getBounds();

	// Vertical position is the window's top edge plus the layout's leading plus the height of its
	// bounds.
	double ayLoc = gw3.getDyTop() + atl.getLeading()
		+ btr.getHeight();
	// Centres the title: with edges 0 and 800 and a text width of 200, axLoc is 0 + (800 - 200) /
	// 2 = 300.
	double axLoc = gw3.getDxLeft()
		+ ((gw3.getDxRight() - gw3.getDxLeft()) - btr.getWidth()) / 2.;
	GWLayerStringDC aglbl = new GWLayerStringDC(atl, axLoc, ayLoc);
	gw3.addGWLayer(aglbl);

	/* Add Date */
// move down in space to next text layout
	ayLoc += (atl.getLeading() + atl.getDescent());

	Date bdate = new Date();
	TextLayout btl = new TextLayout(bdate.toString(), af,
		ga.getFontRenderContext(af));
	btr = btl.getBounds();
	double byLoc = ayLoc + btr.getHeight();
// right align, leaving the width of one average character
	double bxLoc = gw3.getDxRight() - btr.getWidth()
		- btr.getWidth() / ((double) btl.getCharacterCount());
	GWLayerStringDC bgls = new GWLayerStringDC(btl, bxLoc, byLoc);
	gw3.addGWLayer(bgls);


        // plot area graphic window
        GraphicsWindow gw2 = new GraphicsWindow("one", .1,0.1,
    .95, .9, 0., 0, 1., .94);
        gwp.addGraphicsWindow(gw2);
        // The plot scale of 0 to 100 by 0 to 200 holds both rows: x spans 20 to 80, lower y 20 to
        // 80, upper y 120 to 180.
        gw2.setPlotScale(0., 0., 100., 200.);
        
    // add axis
        
        	GWAxisLayer gwax = new GWHorzAxisLayer(gw2);
	gwax.setPaint(Color.red); // axis set color
// set axis label to horizontal
	gwax.getAxisLabelLayer().setLabel("Horizontal Bottom");
	gwax.getAxisLabelLayer().setPaint(Color.blue);
// change number of minor ticks

	gwax.getAxisMinorTickLayer().setNTicks(4);

// add axis to graphics window
	gw2.addGWLayer(gwax);

	GWAxisLayer gway = new GWVertAxisLayer(gw2);
	gway.setPaint(Color.red); // axis set color

	gway.getAxisLabelLayer().setLabel("Vertical Left");
	gway.getAxisLabelLayer().setPaint(Color.blue);
	gway.getAxisMinorTickLayer().setNTicks(4);
	gw2.addGWLayer(gway);

// overlapping ellipses, each shifted right by xDel
	double xShape = 20.;
	double yShape = 20.;
	double wShape = 40.;
	double hShape = 60.;
	
	// With a width of 40, xDel is 10, so the ellipses start at x 20, 30 and 40 and overlap by 30.
	double xDel = wShape /4;
	
// center of the three overlapping ellipses
	double xMid = (2.* xDel + wShape)/2. + xShape;
	
	// This image only supplies the font render context for the row labels.
	GWBufferedImage ba = gw2.getOwner();
    
	Ellipse2D.Double  ei = new Ellipse2D.Double(xShape,yShape,wShape,hShape);
       GWLayer gwe = new GWLayerShapePC(ei);
       gwe.setPaint(Color.blue);
       gwe.setFill(new Boolean(true));
       gw2.addGWLayer(gwe);
        

        ei = new Ellipse2D.Double(xShape+xDel,yShape,wShape,hShape);
       gwe = new GWLayerShapePC(ei);
       gwe.setPaint(Color.red);
       gwe.setFill(new Boolean(true));
       // SRC_OVER at alpha 0.5 paints the red fill at half opacity, so the blue beneath it stays
       // visible where they overlap.
       gwe.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, .5f));
       gw2.addGWLayer(gwe);
       
        ei = new Ellipse2D.Double(xShape+2.*xDel,yShape,wShape,hShape);
       gwe = new GWLayerShapePC(ei);
       gwe.setPaint(Color.green);
       gwe.setFill(new Boolean(true));
       gwe.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, .5f));
       gw2.addGWLayer(gwe);
       
       String lab3 = "SRC_OVER Composite With alpha of 0.5";
       TextLayout bbtl = new TextLayout(lab3, defaultFont,
		ba.getFontRenderContext(defaultFont));
	Rectangle2D bbtr = bbtl.getBounds();
	// The row's plot y is converted to drawing coordinates, then offset by one and a half text
	// heights to clear the ellipses.
	double bbByLoc = gw2.getDrawingY(yShape)+ bbtr.getHeight()*1.5;
// center the label under the ellipses
	double bbXLoc = gw2.getDrawingX(xMid) - bbtr.getWidth()/2.;
	GWLayerStringDC bbgls = new GWLayerStringDC(bbtl, bbXLoc, bbByLoc);
	gw2.addGWLayer(bbgls);
         
        
// move y up
        yShape = 120.;
        // Same geometry as the lower row, but no composite is set on these layers, so they keep
        // the default.
        Ellipse2D.Double  ej = new Ellipse2D.Double(xShape,yShape,wShape,hShape);
      gwe = new GWLayerShapePC(ej);
       gwe.setPaint(Color.blue);
       gwe.setFill(new Boolean(true));
       gw2.addGWLayer(gwe);

        ej = new Ellipse2D.Double(xShape+xDel,yShape,wShape,hShape);
      gwe = new GWLayerShapePC(ej);
       gwe.setPaint(Color.red);
       gwe.setFill(new Boolean(true));
       gw2.addGWLayer(gwe);
       
        ej = new Ellipse2D.Double(xShape+2.*xDel,yShape,wShape,hShape);
      gwe = new GWLayerShapePC(ej);
       gwe.setPaint(Color.green);
       gwe.setFill(new Boolean(true));
       gw2.addGWLayer(gwe);
       
        lab3 = "Default SRC_OVER Composite (alpha = 1.)";
        bbtl = new TextLayout(lab3, defaultFont,
		ba.getFontRenderContext(defaultFont));
	bbtr = bbtl.getBounds();
	bbByLoc = gw2.getDrawingY(yShape)+ bbtr.getHeight()*1.5;
// center the label under the ellipses
	bbXLoc = gw2.getDrawingX(xMid) - bbtr.getWidth()/2.;
	bbgls = new GWLayerStringDC(bbtl, bbXLoc, bbByLoc);
	gw2.addGWLayer(bbgls);

        
        
        testFrame.getContentPane().add(gwp, BorderLayout.CENTER);
        testFrame.getContentPane().setBackground(Color.white);

        // Closing the frame ends the whole JVM.
        testFrame.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                System.exit(0);
            }
        });

        testFrame.pack();
        testFrame.setVisible(true);

    }

    public static void main(String[] args) {
        new CompositeExample();
    }
}
