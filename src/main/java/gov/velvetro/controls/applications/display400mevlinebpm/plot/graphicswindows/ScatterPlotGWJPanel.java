/*
 * Builds one scatter-plot panel that tracks where the beam sits at a chosen horizontal/vertical
 * BPM pair, and adds each new orbit as a point. The constructor lays out three areas: a title
 * strip across the top, a square data area, and optionally a narrow side window to its right for a
 * BLM loss bar or a booster-efficiency plot. addPoint must only be called after construction. Each
 * call marks the newest point in red and turns the previous one green. If a BLM is configured, it
 * also redraws the loss bar against the reference orbit passed in as checkOrbit. A click anywhere
 * on the panel opens an enlarged copy of its image.
 */
package gov.velvetro.controls.applications.display400mevlinebpm.plot.graphicswindows;

import gov.velvetro.controls.applications.display400mevlinebpm.bpmdata.BLMOrbit;
import gov.velvetro.controls.applications.display400mevlinebpm.bpmdata.TotalOrbit;
import gov.velvetro.controls.applications.display400mevlinebpm.constants.LineElementArrays;
import gov.velvetro.controls.applications.display400mevlinebpm.plot.PlotOptions400Mev;
import gov.velvetro.controls.applications.display400mevlinebpm.plot.ScatterPlotDefinition;
import gov.velvetro.controls.applications.display400mevlinebpm.plot.ScatterPlotOptions;
import gov.velvetro.controls.tools.graphicswindows.GWBufferedImage;
import gov.velvetro.controls.tools.graphicswindows.GWJPanel;
import gov.velvetro.controls.tools.graphicswindows.GWLayer;
import gov.velvetro.controls.tools.graphicswindows.GWLayerShapeDC;
import gov.velvetro.controls.tools.graphicswindows.GWLayerShapePC;
import gov.velvetro.controls.tools.graphicswindows.GWLayerStringDC;
import gov.velvetro.controls.tools.graphicswindows.GWLayers;
import gov.velvetro.controls.tools.graphicswindows.GWPlotShape;
import gov.velvetro.controls.tools.graphicswindows.GraphicsWindow;
import gov.velvetro.controls.tools.graphicswindows.axis.GWAxisLayer;
import gov.velvetro.controls.tools.graphicswindows.axis.GWHorzAxisLayer;
import gov.velvetro.controls.tools.graphicswindows.axis.GWVertAxisLayer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Stroke;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.TextLayout;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

public class ScatterPlotGWJPanel extends GWJPanel {
	private static final long serialVersionUID = 1L;
	
    /**
     * BPM names read from the definition at this panel's index; they are used both as axis labels
     * and as keys into TotalOrbit.getPosition.
     */
    private String horzName;
    private String vertName;

    private GraphicsWindow gwLabel;
    private GraphicsWindow gwPlot;
    /**
     * Only one of gwBLM and gwBoosterEffPlot is ever built, because the constructor clears blmName
     * whenever it routes the name to the booster-efficiency plot.
     */
    private GraphicsWindow gwBLM = null;
    private BoosterEffPlotGWindow gwBoosterEffPlot = null;
    
    /**
     * Layer holding the most recently added point, kept so the next addPoint can recolour it green
     * before drawing the new red point.
     */
    private GWLayers pointLayerSave = null;
          
    /**
     * Divisor applied to the right margin to leave room for the BLM side window, e.g. 0.95 / 1.2 ≈
     * 0.792.
     */
    public static double BLMFRAC = 1.2;
    
    private static Stroke aperatureStroke = new BasicStroke(2.0f);
    
    private String blmName = null;
    private String boosterEffName = null;

    /**
     * Created lazily on the first BLM bar draw, and only when plotBLMAxis is set.
     */
    private GWAxisLayer barDisplayVertAxis = null;
    
    private boolean plotBLMAxis = true;
    
    public ScatterPlotGWJPanel(int pwidth, int pheight, int index, ScatterPlotDefinition spd, PlotOptions400Mev popt) {
        super (pwidth, pheight);
        horzName = spd.getDefinedHorzBPM(index);
        vertName = spd.getDefinedVertBPM(index);
        
        ScatterPlotOptions spo = popt.getScatterPlotOptions();
        plotBLMAxis = spo.getPlotBLMAxis();
        
        if (spd.getDefinedPlotBLM(index)) {
            blmName = spd.getDefinedBLMName(index);
        }
        
        // If the configured loss name is a booster-efficiency element, it is moved to
        // boosterEffName and blmName is cleared, so the side window becomes the efficiency plot
        // instead of a loss bar.
        if (LineElementArrays.boosterEffArray.getFromName(blmName) != null) {
            boosterEffName = blmName;
            blmName = null;
        }
        
        double titleBottom = 0.9;

        double horzMin = spd.getDefinedHorzMin(index);
        double horzMax = spd.getDefinedHorzMax(index);
        double vertMin = spd.getDefinedVertMin(index);
        double vertMax = spd.getDefinedVertMax(index);
        
        double dxLeftUnit = 0.0;
        double dyBottomUnit = 0.0;
        double dxRightUnit = 1.0;
        double dyTopUnit = 1.0;

        double marginLeft = 0.05;
        double marginRight = 0.95;

        if (blmName != null)  marginRight /= BLMFRAC;
        else if (boosterEffName != null) marginRight /= 1.2;
        

        double marginBottom = 0.05;
        // Chooses the top edge so the data area is square in pixels: (top-bottom)*pheight equals
        // (right-left)*pwidth. For a 400x400 panel with a BLM, right ≈ 0.792 and top ≈ 0.05 +
        // 0.742 = 0.792; a wide panel is capped at titleBottom instead.
        double marginTop = marginBottom + (marginRight - marginLeft)*pwidth/pheight;
        if ( marginTop > titleBottom )  marginTop = titleBottom;

        // With axes enabled, the left and bottom margins widen to 0.15 to make room for tick
        // labels, and the top is recomputed with the same square rule.
        if (spo.getPlotAxis()) {
            marginLeft = 0.15;
            marginBottom = 0.15;
            marginTop = marginBottom + (marginRight - marginLeft)*pwidth/pheight;
            if ( marginTop > titleBottom )  marginTop = titleBottom;
        }
        
        gwLabel = new GraphicsWindow("label",0.0,titleBottom,1.0,1.0,0.0,titleBottom,1.0,1.0);
        addGraphicsWindow(gwLabel);
        gwLabel.setPlotScale(0.0, 0.0, 1.0, 1.0);

        GWBufferedImage bi = gwLabel.getOwner();
        Font normalFont =  bi.getDefaultFont();
        // Title font is the default font enlarged by 8 points.
        float size = (float) (normalFont.getSize2D() + 8.0);
        Font bigFontBold = normalFont.deriveFont(size);     
        GWLayerStringDC gwLayerStringDC = null;
        if (spd.getDefinedTitle(index).length() > 0) {
            TextLayout textLayout = new TextLayout (spd.getDefinedTitle(index), 
                    bigFontBold, bi.getFontRenderContext(bigFontBold));
            Rectangle2D stringBoundsRect = textLayout.getBounds();
            // Vertical position is taken from the text bounds relative to the baseline, so it is
            // independent of the font's ascent.
            double ypos =  gwLabel.getDyTop() - stringBoundsRect.getY() +  0.5*stringBoundsRect.getHeight();
            double startX = marginLeft*pwidth; 
            double endX = marginRight*pwidth; 
            // Centres the title over the data area, not the whole panel. With pwidth 400, margins
            // 0.05–0.95 and a 100-pixel-wide title at bounds x 0, xpos = 20 + (360 − 100)/2 = 150.
            double xpos =  startX - stringBoundsRect.getX() + ((endX-startX) - stringBoundsRect.getWidth())/2.0; 
            gwLayerStringDC = new GWLayerStringDC(textLayout, xpos, ypos);
            gwLabel.addGWLayer(gwLayerStringDC);
        }
        
        
        gwPlot = new GraphicsWindow("plot", marginLeft, marginBottom, marginRight, marginTop, 
                dxLeftUnit, dyBottomUnit, dxRightUnit, dyTopUnit);
        addGraphicsWindow(gwPlot);
        // Data coordinates of the plot window run from the defined min to max on each axis, so
        // positions are plotted directly in their own units (the axis labels say mm).
        gwPlot.setPlotScale(horzMin, vertMin, horzMax, vertMax);

        if (spo.getPlotAxis()) {
            
           GWAxisLayer horzAxis = new GWHorzAxisLayer(gwPlot);
           horzAxis.getAxisLabelLayer().setLabel(horzName+" (mm)");
           horzAxis.getAxisLabelLayer().setPaint(Color.blue);
           horzAxis.getAxisMinorTickLayer().setNTicks(4);
           gwPlot.addGWLayer(horzAxis);
           GWAxisLayer vertAxis = new GWVertAxisLayer(gwPlot);
           vertAxis.getAxisLabelLayer().setLabel(vertName+" (mm)");
           vertAxis.getAxisLabelLayer().setPaint(Color.blue);
           vertAxis.getAxisMinorTickLayer().setNTicks(4);
           gwPlot.addGWLayer(vertAxis);
        }

        Ellipse2D.Double aperature = null;
        if (spo.getPlotAperature() == true) {
            double radius = spd.getDefinedRadius(index);
            double diam = 2.0 * radius;
            // The ellipse is built from its bounding box: centre minus radius, side 2r. For centre
            // (1, −2) and radius 5 the box is (−4, −7, 10, 10).
            double aperatureHorzMin = spd.getDefinedHorzCenter(index) - radius;
            double aperatureVertMin = spd.getDefinedVertCenter(index) - radius;
            aperature = new Ellipse2D.Double(aperatureHorzMin,aperatureVertMin,diam,diam);
            GWLayer gwAperature = new GWLayerShapePC(aperature);
            gwAperature.setPaint(Color.red);
            gwAperature.setStroke(aperatureStroke);
            gwAperature.setCliptoDataArea();
            gwPlot.addGWLayer(gwAperature);
        }
        
        if (spo.getPlotTarget() == true) {
            double targetHorz = spd.getDefinedHorzTarget(index);
            double targetVert = spd.getDefinedVertTarget(index);
            
            GWLayers gwTarget = new GWLayers();
            gwTarget.setPaint(Color.red);
            gwTarget.setCliptoDataArea();
            
            // The crosshair lines span the full plot range at the target coordinates, and they are
            // clipped to the data area.
            Line2D.Double horzTarget = new Line2D.Double(
                    horzMin,targetVert,horzMax,targetVert
                    );
            GWLayer gwHorzTarget = new GWLayerShapePC(horzTarget);
            Line2D.Double vertTarget = new Line2D.Double(
                    targetHorz,vertMin,targetHorz,vertMax
                    );
            GWLayer gwVertTarget = new GWLayerShapePC(vertTarget);
            // When an aperture is shown, each crosshair line is also given the aperture ellipse as
            // a plot-coordinate clip, so it stays inside the circle.
            if (spo.getPlotAperature() == true) {
                gwHorzTarget.setClipPlotCoord(aperature);
                gwVertTarget.setClipPlotCoord(aperature);
            }
            gwTarget.addGWLayer(gwHorzTarget);
            gwTarget.addGWLayer(gwVertTarget);
            gwPlot.addGWLayer(gwTarget);
        }
        
        
        
        if (blmName != null) {
            double blmLeft = marginRight + 0.02;
            // Side window starts 0.02 right of the data area and is a quarter of the remaining
            // width wide. For right ≈ 0.792 that gives about 0.812 to 0.864. It shares the data
            // area's bottom and top.
            gwBLM = new GraphicsWindow("blm",blmLeft,marginBottom,blmLeft+(1.0 - marginRight)/4.0,marginTop,dxLeftUnit,dyBottomUnit,dxRightUnit,dyTopUnit);
            addGraphicsWindow(gwBLM);
            // Vertical scale runs from 0 to the defined BLM maximum, and the horizontal scale is
            // 0–1, which the bar geometry in addPoint relies on.
            gwBLM.setPlotScale(0.0, 0.0, 1.0, spd.getDefinedBLMMax(index));
            
            Font defaultFont =  bi.getDefaultFont();

            TextLayout textLayout = new TextLayout (spd.getDefinedBLMName(index) + " BLM", 
                    defaultFont, bi.getFontRenderContext(defaultFont));
            Rectangle2D stringBoundsRect = textLayout.getBounds();
            // Places the BLM caption near the bottom of the side window, offset by three text
            // heights, and centres it horizontally within that window.
            double ypos =  gwBLM.getDyBottom() - stringBoundsRect.getY() +  3.0*stringBoundsRect.getHeight();
            double startX = gwBLM.getDxLeft(); 
            double endX = gwBLM.getDxRight(); 
            double xpos =  startX - stringBoundsRect.getX() + ((endX-startX) - stringBoundsRect.getWidth())/2.0; 
            GWLayerStringDC  gwBlmLabel = new GWLayerStringDC(textLayout, xpos, ypos);
            gwBlmLabel.setPaint(Color.blue);
            gwBLM.addGWLayer(gwBlmLabel);

        }

        if (boosterEffName != null) {
            double blmLeft = marginRight + 0.02;
            // Built with the same vertical extent and width rule as the BLM window.
            gwBoosterEffPlot = new BoosterEffPlotGWindow(
                    "boosterEff",blmLeft,marginBottom,blmLeft+(1.0 - marginRight)/4.0, marginTop,
                    dxLeftUnit,dyBottomUnit,dxRightUnit,dyTopUnit, 
                    popt, 2,
                    boosterEffName);
            addGraphicsWindow(gwBoosterEffPlot);
            gwBoosterEffPlot.initPlot(true);
        }
        
        addMouseListener(new EnlargeListener());  
       
    }
    
    /**
     * src null is ignored. checkOrbit is dereferenced without a null test, so it must be non-null
     * whenever a BLM bar or booster plot is configured.
     */
    public void addPoint(TotalOrbit src, TotalOrbit checkOrbit) {
        if (src == null) return;

        // Re-adds the previous point layer in green with clear-on-draw set, so older points keep
        // showing in green while only the newest one is red.
        if (pointLayerSave != null) {
            pointLayerSave.setPaint(Color.green);
            pointLayerSave.setClearOnDraw(true);
            gwPlot.addGWLayer(pointLayerSave, false);
            pointLayerSave = null;
        }
        
        GWLayers gwPoint = new GWLayers();
        gwPoint.setPaint(Color.red);
        // The new point layer is added without clear-on-draw, so it is drawn over the existing
        // content.
        gwPoint.setClearOnDraw(false);
        gwPoint.setFill(new Boolean(true));
        double pointHorz = src.getPosition(horzName);
        double pointVert = src.getPosition(vertName);
        GWLayerShapeDC gwShapeDC = new GWLayerShapeDC(GWPlotShape.CIRCLE,pointHorz,pointVert);
        gwPoint.addGWLayer(gwShapeDC);
        gwPlot.addGWLayer(gwPoint);
        pointLayerSave = gwPoint;

        if (blmName != null) {
            gwBLM.eraseDataArea(false);
            GWLayers gwLayers2 = null;
            GWLayers gwLayers1 = null;
            Color barColor = Color.green;
            // A non-zero reference orbit turns the current bar red and enables the green reference
            // bar and yellow overlap bar. With no reference, the single bar is green.
            if(checkOrbit.isZero() != true) barColor = Color.red;
            // Bar spans x 0.3–0.7 of the side window's 0–1 horizontal scale.
            double left = 0.5 - 0.2;
            double right = 0.5 + 0.2;
            double baseY = gwBLM.getYPlotBottom();
            boolean hasLastPoint = false;
            if ( checkOrbit.isZero() != true ) hasLastPoint = true;
            
            BLMOrbit bo = src.getLoss();
            // These early returns leave the method entirely. This never skips the booster update,
            // since boosterEffName is null whenever blmName is set.
            if (bo == null) return;
            
            Float wblm = bo.getOrigLoss(blmName);
            if (wblm == null) return;
            
            double yblm = wblm.doubleValue();
            double ybefore = 0.0;
            if (hasLastPoint) {
                // A non-zero reference orbit is expected to carry a loss entry for the same BLM
                // name.
                Float bBefore = checkOrbit.getLoss().getOrigLoss(blmName);
                ybefore = bBefore.doubleValue();
            }
            GWLayers gwLayers = null;
            // reference bar drawn first, current bar over it, overlap in yellow on top
            if (hasLastPoint == true) {
                gwLayers1 = new GWLayers();
                gwLayers1.setPaint(Color.green);
                gwLayers1.setFill(new Boolean(true));
                gwLayers1.setCliptoDataArea();
                // Each bar is added only when its value is above the plot bottom, so zero or
                // negative losses leave that layer empty.
                if (ybefore > baseY)
                    gwLayers1.addGWLayer(new GWLayerShapePC(new Rectangle2D.Double(left,baseY,right-left,ybefore-baseY)));
            }
            gwLayers = new GWLayers();
            gwLayers.setPaint(barColor);
            gwLayers.setFill(new Boolean(true));
            gwLayers.setCliptoDataArea();
            if (yblm > baseY)
                gwLayers.addGWLayer(new GWLayerShapePC(new Rectangle2D.Double(left,baseY,right-left,yblm-baseY)));

            if (hasLastPoint == true) {
                gwLayers2 = new GWLayers();
                gwLayers2.setPaint(Color.yellow);
                gwLayers2.setFill(new Boolean(true));
                gwLayers2.setCliptoDataArea();
                // The overlap bar height is the smaller of the two losses. For current 3 and
                // reference 5, yellow fills up to 3, and green shows from 3 to 5.
                double lowy = yblm;
                if (lowy > ybefore) lowy = ybefore;
                if (lowy > baseY)
                    gwLayers2.addGWLayer(new GWLayerShapePC(new Rectangle2D.Double(left,baseY,right-left,lowy-baseY)));
            }
            gwBLM.addGWLayer(gwLayers1,false);
            gwBLM.addGWLayer(gwLayers,false);
            gwBLM.addGWLayer(gwLayers2);
            
            // Tick labels are enabled only while the axis is first built and are switched off
            // after each add, so only the first add sees them on.
            if (barDisplayVertAxis == null && plotBLMAxis) {
                barDisplayVertAxis = new GWVertAxisLayer(gwBLM);
                barDisplayVertAxis.getAxisTickLayer().setTickInsideLength(0.15);
                barDisplayVertAxis.getAxisTickLayer().setDrawBeginningTick(true);
                barDisplayVertAxis.setPosition(1);
                barDisplayVertAxis.getAxisTickLabelLayer().setWriteTickLabels(true);
            }
            if (barDisplayVertAxis != null)  {
                gwBLM.addGWLayer(barDisplayVertAxis);
                barDisplayVertAxis.getAxisTickLabelLayer().setWriteTickLabels(false);
            }

        }
        
        if (boosterEffName != null) {
            gwBoosterEffPlot.plotNext(src, checkOrbit, false, true);
        }

    }
    
   
    
    /**
     * Any mouse click opens an FWPlotEnlarge built from this panel's rendered image.
     */
    class EnlargeListener extends MouseAdapter {
        public void mouseClicked(MouseEvent event) {
           new FWPlotEnlarge(ScatterPlotGWJPanel.this.getGWBufferedImage());
        }
        
    }
}
