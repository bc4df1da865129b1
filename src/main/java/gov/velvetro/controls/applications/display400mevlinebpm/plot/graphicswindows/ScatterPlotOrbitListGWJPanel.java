/*
 * Shows one orbit as a titled list: a title strip across the top and a PlotOrbitListGWindow below
 * it that renders the orbit's values. The constructor picks the title from orbitType, builds both
 * windows and starts the list. listOrbit then forwards each non-null orbit to the list window. A
 * mouse click opens an enlarged copy of the panel image.
 */
package gov.velvetro.controls.applications.display400mevlinebpm.plot.graphicswindows;

import gov.velvetro.controls.applications.display400mevlinebpm.bpmdata.TotalOrbit;
import gov.velvetro.controls.applications.display400mevlinebpm.constants.LineElementArray;
import gov.velvetro.controls.tools.graphicswindows.GWBufferedImage;
import gov.velvetro.controls.tools.graphicswindows.GWJPanel;
import gov.velvetro.controls.tools.graphicswindows.GWLayerStringDC;
import gov.velvetro.controls.tools.graphicswindows.GraphicsWindow;

import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;

public class ScatterPlotOrbitListGWJPanel extends GWJPanel {
	private static final long serialVersionUID = 1L;
	
	private GraphicsWindow gwLabel;
    private PlotOrbitListGWindow gwPlot;

    public ScatterPlotOrbitListGWJPanel(int pwidth, int pheight, int orbitType, LineElementArray elementArray) {
        super (pwidth, pheight);
        
        // The list window is handed the same boundary, so it fills the area below the title.
        double titleBottom = 0.85;

        String title = "";
        // Types 1–4 map to horizontal, vertical, intensity and loss. Any other value falls back to
        // "Horz Orbit", so the title is never empty and the length test below always passes.
        if (orbitType == 1)
            title = "Horz Orbit";
        else if (orbitType == 2)
            title = "Vert Orbit";
        else if(orbitType == 3)
            title = "Intensity";
        else if(orbitType == 4)
            title = "Loss";
        else title = "Horz Orbit";
        
        gwLabel = new GraphicsWindow("label",0.0,titleBottom,1.0,1.0,0.0,titleBottom,1.0,1.0);
        addGraphicsWindow(gwLabel);
        gwLabel.setPlotScale(0.0, 0.0, 1.0, 1.0);

        GWBufferedImage bi = gwLabel.getOwner();
        Font normalFont =  bi.getDefaultFont();
        // Title font is the default font enlarged by 16 points.
        float size = (float) (normalFont.getSize2D() + 16.0);
        Font bigFontBold = normalFont.deriveFont(size);     
        GWLayerStringDC gwLayerStringDC = null;
        double endX = bi.getWidth(); 
        if (title.length() > 0) {
            TextLayout textLayout = new TextLayout (title, 
                    bigFontBold, bi.getFontRenderContext(bigFontBold));
            Rectangle2D stringBoundsRect = textLayout.getBounds();
            double ypos =  gwLabel.getDyTop() - stringBoundsRect.getY() +  0.5*stringBoundsRect.getHeight();
            double startX = 0.0 * endX;
            // Centres the title across the full image width. For a 500-pixel image and a
            // 120-pixel-wide title at bounds x 0, xpos = (500 − 120)/2 = 190.
            double xpos =  startX - stringBoundsRect.getX() + ((endX-startX) - stringBoundsRect.getWidth())/2.0; 
            gwLayerStringDC = new GWLayerStringDC(textLayout, xpos, ypos);
            gwLabel.addGWLayer(gwLayerStringDC);
        }
        gwPlot = new PlotOrbitListGWindow(orbitType,null,elementArray,titleBottom);
        addGraphicsWindow(gwPlot);
        // Starts the list at 0 before any orbit arrives.
        gwPlot.initList(0.0f);
        
        addMouseListener(new EnlargeListener());  
       
    }

    /**
     * Null orbits are ignored. The second argument to the list window is always null here.
     */
    public void listOrbit(TotalOrbit to) {
        if (to == null) return;
        gwPlot.listOrbit(to, null);
    }
    
    class EnlargeListener extends MouseAdapter {
        public void mouseClicked(MouseEvent event) {
           new FWPlotEnlarge(ScatterPlotOrbitListGWJPanel.this.getGWBufferedImage());
        }
        
    }
}
