/*
 * Shows one orbit as a titled line plot: a title strip across the top and a PlotOrbitPlotGWindow
 * below it in a data area kept square in pixels. The constructor picks the title from orbitType,
 * builds both windows and initialises the plot with a −2 to 2 range. Each addOrbit call forwards
 * the orbit and a reference orbit to the plot window. A first-call flag tells that window when it
 * is drawing for the first time. A mouse click opens an enlarged copy of the panel image.
 */
package gov.velvetro.controls.applications.display400mevlinebpm.plot.graphicswindows;

import gov.velvetro.controls.applications.display400mevlinebpm.bpmdata.TotalOrbit;
import gov.velvetro.controls.applications.display400mevlinebpm.plot.PlotOptions400Mev;
import gov.velvetro.controls.tools.graphicswindows.GWBufferedImage;
import gov.velvetro.controls.tools.graphicswindows.GWJPanel;
import gov.velvetro.controls.tools.graphicswindows.GWLayerStringDC;
import gov.velvetro.controls.tools.graphicswindows.GraphicsWindow;

import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;

public class ScatterPlotOrbitPlotGWJPanel extends GWJPanel {
	private static final long serialVersionUID = 1L;
	
    private GraphicsWindow gwLabel;
    private PlotOrbitPlotGWindow gwPlot;
    /**
     * True until the first non-null orbit has been plotted. It is passed to the plot window so
     * that window can treat its first draw differently.
     */
    private boolean first = true;
    
    public ScatterPlotOrbitPlotGWJPanel(int pwidth, int pheight, int orbitType, PlotOptions400Mev popt) {
        super (pwidth, pheight);
        
        double titleBottom = 0.9;

        double marginLeft = 0.15;
        double marginRight = 0.95;

        double dxLeftUnit = 0.0;
        double dyBottomUnit = 0.0;
        double dxRightUnit = 1.0;
        double dyTopUnit = 1.0;
        
        double marginBottom = 0.15;
        // Square data area in pixels: (top-bottom)*pheight equals (right-left)*pwidth. For 600x400
        // this gives 0.15 + 0.8*1.5 = 1.35, which is capped to titleBottom 0.9.
        double marginTop = marginBottom + (marginRight - marginLeft)*pwidth/pheight;
        if ( marginTop > titleBottom )  marginTop = titleBottom;
        
        String title = "";
        // LOSSORBIT and LOSSBARDISPLAY share the "Loss" title. Unrecognised types fall back to
        // "Horz Orbit", so the title is never empty.
        if (orbitType == PlotOrbitPlotGWindow.HORZORBIT)
                title = "Horz Orbit";
        else if (orbitType == PlotOrbitPlotGWindow.VERTORBIT)
                title = "Vert Orbit";
        else if (orbitType == PlotOrbitPlotGWindow.INTENSITYORBIT)
                title = "Intensity";
        else if (orbitType == PlotOrbitPlotGWindow.LOSSORBIT)
                title = "Loss";
        else if (orbitType == PlotOrbitPlotGWindow.LOSSBARDISPLAY)
            title = "Loss";
        else title = "Horz Orbit";
        
        gwLabel = new GraphicsWindow("label",0.0,titleBottom,1.0,1.0,0.0,titleBottom,1.0,1.0);
        addGraphicsWindow(gwLabel);
        gwLabel.setPlotScale(0.0, 0.0, 1.0, 1.0);

        GWBufferedImage bi = gwLabel.getOwner();
        Font normalFont =  bi.getDefaultFont();
        // Title font is the default font enlarged by 24 points.
        float size = (float) (normalFont.getSize2D() + 24.0);
        Font bigFontBold = normalFont.deriveFont(size);     
        GWLayerStringDC gwLayerStringDC = null;
        if (title.length() > 0) {
            TextLayout textLayout = new TextLayout (title, 
                    bigFontBold, bi.getFontRenderContext(bigFontBold));
            Rectangle2D stringBoundsRect = textLayout.getBounds();
            double ypos =  gwLabel.getDyTop() - stringBoundsRect.getY() +  0.5*stringBoundsRect.getHeight();
            double startX = marginLeft*pwidth; 
            double endX = marginRight*pwidth; 
            // Centres the title over the data area's horizontal span rather than the whole panel.
            double xpos =  startX - stringBoundsRect.getX() + ((endX-startX) - stringBoundsRect.getWidth())/2.0; 
            gwLayerStringDC = new GWLayerStringDC(textLayout, xpos, ypos);
            gwLabel.addGWLayer(gwLayerStringDC);
        }
        
        gwPlot = new PlotOrbitPlotGWindow(orbitType, "plot",  
                marginLeft, marginBottom, marginRight, marginTop,
                dxLeftUnit, dyBottomUnit, dxRightUnit, dyTopUnit,
                popt);
        addGraphicsWindow(gwPlot);
        // Initialises the plot with the value range −2 to 2 before any orbit is added.
        gwPlot.initPlot(true,popt,-2.0f, 2.0f);
        
        addMouseListener(new EnlargeListener());  
       
    }

    /**
     * A null src returns before first is cleared, so the first real orbit still gets the
     * first-draw flag.
     */
    public void addOrbit(TotalOrbit src, TotalOrbit check, PlotOptions400Mev popt) {
        if (src == null) return;
        gwPlot.plotOrbit(src, check, null, null, popt, first);
        first = false;
    }
    
    class EnlargeListener extends MouseAdapter {
        public void mouseClicked(MouseEvent event) {
           new FWPlotEnlarge(ScatterPlotOrbitPlotGWJPanel.this.getGWBufferedImage());
        }
        
    }
}
