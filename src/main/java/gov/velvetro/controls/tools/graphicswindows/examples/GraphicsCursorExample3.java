/*
 * Builds a Swing frame with a title strip, two line-plot windows and a table of labels that
 * reports where the cursor is. The constructor lays out the windows and calls initPlot for each
 * window. initPlot draws axes and four lines through plotLine, then saves an image of the data
 * area. gwCursorUpdate is registered last; it fills the label table from the event's two location
 * lists and draws crosshairs in the plot window under the cursor, erasing them by restoring the
 * saved image. Per-window state lives in parallel two-element arrays indexed 0 or 1, in the order
 * of gwPlotWid and gwSave.
 */
package gov.velvetro.controls.tools.graphicswindows.examples;

import gov.velvetro.controls.tools.converter.ClibNumericFormater;
import gov.velvetro.controls.tools.graphicswindows.GWBufferedImage;
import gov.velvetro.controls.tools.graphicswindows.GWCursorEvent;
import gov.velvetro.controls.tools.graphicswindows.GWCursorListener;
import gov.velvetro.controls.tools.graphicswindows.GWJPanel;
import gov.velvetro.controls.tools.graphicswindows.GWLayerShapeDC;
import gov.velvetro.controls.tools.graphicswindows.GWLayerShapePC;
import gov.velvetro.controls.tools.graphicswindows.GWLayerStringDC;
import gov.velvetro.controls.tools.graphicswindows.GWLayers;
import gov.velvetro.controls.tools.graphicswindows.GWLocationData;
import gov.velvetro.controls.tools.graphicswindows.GWPlotShape;
import gov.velvetro.controls.tools.graphicswindows.GraphicsWindow;
import gov.velvetro.controls.tools.graphicswindows.axis.GWAxisLayer;
import gov.velvetro.controls.tools.graphicswindows.axis.GWHorzAxisLayer;
import gov.velvetro.controls.tools.graphicswindows.axis.GWVertAxisLayer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Shape;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.font.TextLayout;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class GraphicsCursorExample3 implements GWCursorListener{

	/**
	 * Each plotted line is y = slope*x + intercept, and slope grows by deltaSlope after every
	 * line. It restarts at slopeStart when a window is reinitialised, so window 0 draws slopes
	 * 0.3, 0.6, 0.9 and 1.2.
	 */
	private double slopeStart[]={.3,.3}, slope[]={.3,.3}, deltaSlope[]={.3,.3}, intercept[]={0,100};
	/**
	 * Plot scale per window; the crosshair code also uses these bounds as line endpoints so
	 * crosshairs span the whole scale.
	 */
	private double xBegin[]={0.,100}, xEnd[]={100.,300.}, yBegin[]={0.,100.}, yEnd[]={200.,400.};
	/**
	 * colorIndex and shapeIndex step through colorA and plotShapeA once per line and wrap at their
	 * lengths; numPoints is symbols per line.
	 */
	private int colorIndex[]={0,0}, shapeIndex[]={0,0}, numPoints[]={30,30};
	/**
	 * IDs given to the two plot windows; gwCursorUpdate matches event location IDs against them to
	 * find which window the cursor is over.
	 */
	private String gwPlotWid[]={"one","two"};
	/**
	 * Crosshair position last drawn per window, compared with the new one so an unmoved cursor
	 * causes no redraw.
	 */
	private double lastCursorX[]={0., 0.}, lastCursorY[]={0., 0.};
	/**
	 * True while a blue tracking crosshair is on screen and must be erased by restoring the saved
	 * image.
	 */
	private boolean plotCross[]={false,false};
	private Shape plotShapeA[]={GWPlotShape.SQUARE, GWPlotShape.CIRCLE, GWPlotShape.DIAMOND, GWPlotShape.TRIANGLE_UP,
								GWPlotShape.RECTANGLE_HORZ};
	private Color  colorA[]={Color.red, Color.green, Color.cyan, Color.blue, Color.orange};
	private GraphicsWindow gwSave[]=new GraphicsWindow[2];
	/**
	 * Lines drawn since the window's last init; plotLine reinitialises the window once this
	 * exceeds 60.
	 */
	private int plotCount[]={0, 0};
	/**
	 * Label grid: first index 0 is the data-window list and 1 the Ext list; second index is the
	 * row for up to three reported windows.
	 */
	JLabel cursorDataLabel[][]=new JLabel[2][3];
	JLabel cursorID[][]=new JLabel[2][3], cursorDrawingX[][]=new JLabel[2][3], cursorDrawingY[][]=new JLabel[2][3];
	JLabel cursorPlotX[][]=new JLabel[2][3], cursorPlotY[][]=new JLabel[2][3];
	String gwType[]={"Data", "Ext"};
	/**
	 * Width passed to the numeric formatter for every coordinate label.
	 */
	private int nchar=8;
	private String noData="--------", noID="------------";
	
	public GraphicsCursorExample3(){
		JFrame frame=new JFrame("Graphics Cursor Example");
		frame.getContentPane().setLayout(new BorderLayout());
		
		GWJPanel gwJPanel=new GWJPanel();
		
		GraphicsWindow gwTitle=new GraphicsWindow("label", 0.00, 0.94, 1., 1., 0., 0.94, 1., 1.);
		gwJPanel.addGraphicsWindow(gwTitle);
		gwTitle.setPlotScale(0., 0., 1., 1.);
		
		GWBufferedImage gwImage=gwTitle.getOwner();
		Font font0=gwImage.getDefaultFont();
		// Title font is the image's default font enlarged by 4 points.
		Font font=font0.deriveFont(font0.getSize2D()+4);
		TextLayout textLayout=new TextLayout("Graphics Cursor Example", font, gwImage.getFontRenderContext(font));
		Rectangle2D rectangle2D=textLayout.getBounds();
		// Baseline sits below the top edge by leading plus text height; x centres the text by
		// splitting the spare width, e.g. a 500-wide window and 200-wide text start 150 from the
		// left.
		double drawingY=gwTitle.getDyTop()+textLayout.getLeading()+rectangle2D.getHeight();
		double drawingX=gwTitle.getDxLeft()+
			(gwTitle.getDxRight()-gwTitle.getDxLeft()-rectangle2D.getWidth())/2.;
		gwTitle.addGWLayer(new GWLayerStringDC(textLayout, drawingX, drawingY));
		
		// Steps past the title's leading and descent before the date line's height is added below
		// it.
		drawingY+=(textLayout.getLeading()+textLayout.getDescent());
	
		textLayout=new TextLayout(new Date().toString(), font0, gwImage.getFontRenderContext(font0));
		rectangle2D=textLayout.getBounds();
		drawingY+=rectangle2D.getHeight();
		// Right-aligns the date, inset from the right edge by its average character width (bounds
		// width divided by character count).
		drawingX=gwTitle.getDxRight()-rectangle2D.getWidth()-(rectangle2D.getWidth()/textLayout.getCharacterCount());
		gwTitle.addGWLayer(new GWLayerStringDC(textLayout, drawingX, drawingY));
	
		gwSave[0]=new GraphicsWindow(this.gwPlotWid[0], 0.1, 0.1, 0.95, 0.45, 0., 0., 1., 0.5);
        gwJPanel.addGraphicsWindow(gwSave[0]);
        // Scale comes from the same arrays that plotLine and the crosshairs use, so it must be set
        // before initPlot.
        gwSave[0].setPlotScale(xBegin[0], yBegin[0], xEnd[0], yEnd[0]);
        
        gwSave[1]=new GraphicsWindow(this.gwPlotWid[1], 0.1, 0.55, 0.95, 0.9, 0., 0.45, 1., 0.94);
        gwJPanel.addGraphicsWindow(gwSave[1]);
        gwSave[1].setPlotScale(xBegin[1], yBegin[1], xEnd[1], yEnd[1]);
		
        this.initPlot(0);
        this.initPlot(1);
        
		frame.getContentPane().add(gwJPanel, BorderLayout.CENTER);
		frame.getContentPane().setBackground(Color.white);
		
		frame.addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent e){
				System.exit(0);
			}
		});
		
		JPanel jPanel=new JPanel();
		jPanel.setBackground(Color.white);
		GridBagLayout jPanelGridBag=new GridBagLayout();
		jPanel.setLayout(jPanelGridBag);
		GridBagConstraints jPanelGridBagConstraint=new GridBagConstraints();
		jPanelGridBagConstraint.weightx=.5;
		jPanelGridBagConstraint.weighty=.5;
		
		int nrow=0;
		// Makes six rows, three per list type, with columns type, ID, drawing x, drawing y, plot x
		// and plot y. One constraints object is reused because GridBagLayout.setConstraints stores
		// a copy.
		for(int itype=0 ; itype < 2 ; itype++) {
			for(int i=0 ; i < 3 ; i++){
				cursorDataLabel[itype][i]=new JLabel(gwType[itype]);
				jPanelGridBagConstraint.gridx=0;
				jPanelGridBagConstraint.gridy=nrow;
				jPanelGridBag.setConstraints(cursorDataLabel[itype][i], jPanelGridBagConstraint);
				jPanel.add(cursorDataLabel[itype][i]);
	
				cursorID[itype][i]=new JLabel(noID);
				jPanelGridBagConstraint.gridx=1;
				jPanelGridBagConstraint.gridy=nrow;
				jPanelGridBag.setConstraints(cursorID[itype][i], jPanelGridBagConstraint);
				jPanel.add(cursorID[itype][i]);
	
				cursorDrawingX[itype][i]=new JLabel(noData);
				jPanelGridBagConstraint.gridx=2;
				jPanelGridBagConstraint.gridy=nrow;
				jPanelGridBag.setConstraints(cursorDrawingX[itype][i], jPanelGridBagConstraint);
				jPanel.add(cursorDrawingX[itype][i]);
	
				cursorDrawingY[itype][i]=new JLabel(noData);
				jPanelGridBagConstraint.gridx=3;
				jPanelGridBagConstraint.gridy=nrow;
				jPanelGridBag.setConstraints(cursorDrawingY[itype][i], jPanelGridBagConstraint);
				jPanel.add(cursorDrawingY[itype][i]);
	
				cursorPlotX[itype][i]=new JLabel(noData);
				jPanelGridBagConstraint.gridx=4;
				jPanelGridBagConstraint.gridy=nrow;
				jPanelGridBag.setConstraints(cursorPlotX[itype][i], jPanelGridBagConstraint);
				jPanel.add(cursorPlotX[itype][i]);

				cursorPlotY[itype][i]=new JLabel(noData);
				jPanelGridBagConstraint.gridx=5;
				jPanelGridBagConstraint.gridy=nrow;
				jPanelGridBag.setConstraints(cursorPlotY[itype][i], jPanelGridBagConstraint);
				jPanel.add(cursorPlotY[itype][i]);

				nrow++;
			}
		}
		frame.getContentPane().add(jPanel, BorderLayout.SOUTH);

		frame.pack();
		frame.setVisible(true);
		// Registered only after every label exists and the frame is shown, so cursor updates never
		// reach null labels.
		gwJPanel.addGWCursorListener(this);
	}
	
	/**
	 * Resets slope and line count before drawing, so each init gives the same four slopes. The
	 * data-area image saved at the end is the crosshair-free background that restoreRGBDataArea
	 * returns to.
	 */
	private void initPlot(int id) {

		GraphicsWindow gw=gwSave[id];
		GWAxisLayer axis;
        axis=new GWHorzAxisLayer(gw);
        axis.setPaint(Color.red);
        axis.getAxisLabelLayer().setLabel("Horizontal Bottom");
        axis.getAxisLabelLayer().setPaint(Color.blue);
        axis.getAxisMinorTickLayer().setNTicks(4);
        gw.addGWLayer(axis);
        
        axis=new GWVertAxisLayer(gw);
        axis.setPaint(Color.red);
        axis.getAxisLabelLayer().setLabel("Vertical Left");
        axis.getAxisLabelLayer().setPaint(Color.blue);
        axis.getAxisMinorTickLayer().setNTicks(4);
        gw.addGWLayer(axis);
        slope[id]=slopeStart[id];
        plotCount[id]=0;
        this.plotLine(id, xBegin[id], xEnd[id]);
        this.plotLine(id, xBegin[id], xEnd[id]);
        this.plotLine(id, xBegin[id], xEnd[id]);
        this.plotLine(id, xBegin[id], xEnd[id]);
        gwSave[id].saveRGBDataArea();
}
	
	private void plotLine(int jwindow, double xBegin, double xEnd){
		GraphicsWindow gw=gwSave[jwindow];
		
		// Reset path: erases the window, reinitialises it through initPlot (which calls back here
		// with count 0), and returns without drawing the requested line.
		if(plotCount[jwindow] > 60){
			gw.erase(false);
			slope[jwindow]=slopeStart[jwindow];
			plotCount[jwindow]=0;
			this.initPlot(jwindow);
			return;
		}
		plotCount[jwindow]++;
		
		GWLayers line=new GWLayers();
		GWLayers symbols=new GWLayers();
		symbols.setFill(new Boolean(true));
		line.setCliptoDataArea();
		symbols.setCliptoDataArea();
		
		double x=xBegin;
		double y=0.;
		// Spacing puts the last point exactly on xEnd; for example 0 to 100 with 30 points gives
		// 100/29 ≈ 3.448. numPoints must be at least 2.
		double xDelta=(xEnd-xBegin)/(numPoints[jwindow]-1);
		Shape shape=plotShapeA[shapeIndex[jwindow]];
		Color color=colorA[colorIndex[jwindow]];
		double xPrevious=0., yPrevious=0.;
		line.setPaint(color);
		symbols.setPaint(color);
		for(int i=0 ; i < numPoints[jwindow] ; i++){
			// For window 1's first line, x = 100 gives y = 0.3*100 + 100 = 130.
			y=slope[jwindow]*x+intercept[jwindow];
			symbols.addGWLayer(new GWLayerShapeDC(shape, x, y));
			// Segments join consecutive points, so 30 points give 29 segments; the first point has
			// no predecessor.
			if(i != 0) {
                line.addGWLayer(new GWLayerShapePC(new Line2D.Double(xPrevious, yPrevious, x, y)));
            }
			xPrevious=x;
			yPrevious=y;
			x=x+xDelta;
		}
		gw.addGWLayer(line, false);
		gw.addGWLayer(symbols);
		
		// Advancing after each line gives the next line a different symbol and colour, both
		// wrapping after five.
		this.shapeIndex[jwindow]++;
		if(this.shapeIndex[jwindow] >= plotShapeA.length) {
            shapeIndex[jwindow]=0;
        }
		this.colorIndex[jwindow]++;
		if(this.colorIndex[jwindow] >= this.colorA.length) {
            this.colorIndex[jwindow]=0;
        }
		slope[jwindow]=slope[jwindow]+deltaSlope[jwindow];
	}
	
	public static void main(String[] args){
		new GraphicsCursorExample3();
	}

	/* (non-Javadoc)
	 * @see gov.velvetro.controls.tools.graphicswindows.GWCursorListener#gwCursorUpdate(gov.velvetro.controls.tools.graphicswindows.GWCursorEvent)
	 */
	@SuppressWarnings("unchecked")
	public void gwCursorUpdate(GWCursorEvent event) {
		ArrayList<GWLocationData> graphicsWindowList = event.getGraphicsWindowList();
		
		/*
		 * Table of GW data
		 */
		ArrayList<GWLocationData> gwLocationData=graphicsWindowList;
		// Shows at most three windows from the list; missing rows show dashes and any entries
		// beyond three are ignored.
		for(int i=0 ; i < 3 ; i++){
			if(i >= graphicsWindowList.size()){
				cursorID[0][i].setText(noID);
				cursorDrawingX[0][i].setText(noData);
				cursorDrawingY[0][i].setText(noData);
				cursorPlotX[0][i].setText(noData);
				cursorPlotY[0][i].setText(noData);
			}
			else{
				GWLocationData cursorData=graphicsWindowList.get(i);
				cursorID[0][i].setText(cursorData.getGWID());
				cursorDrawingX[0][i].setText(ClibNumericFormater.cvg8(cursorData.getDrawingX(),nchar));
				cursorDrawingY[0][i].setText(ClibNumericFormater.cvg8(cursorData.getDrawingY(),nchar));
				cursorPlotX[0][i].setText(ClibNumericFormater.cvg8(cursorData.getPlotX(),nchar));
				cursorPlotY[0][i].setText(ClibNumericFormater.cvg8(cursorData.getPlotY(),nchar));
			}
		}
		/*
		 * Now the Ext table
		 */
		ArrayList<GWLocationData> graphicsWindowList2 = event.getExtGraphicsWindowList();
		// Same filling for the Ext list in row group 1.
		for(int i=0 ; i < 3 ; i++){
			if(i >= graphicsWindowList2.size()){
				cursorID[1][i].setText(noID);
				cursorDrawingX[1][i].setText(noData);
				cursorDrawingY[1][i].setText(noData);
				cursorPlotX[1][i].setText(noData);
				cursorPlotY[1][i].setText(noData);
			}
			else{
				GWLocationData cursorData=graphicsWindowList2.get(i);
				cursorID[1][i].setText(cursorData.getGWID());
				cursorDrawingX[1][i].setText(ClibNumericFormater.cvg8(cursorData.getDrawingX(),nchar));
				cursorDrawingY[1][i].setText(ClibNumericFormater.cvg8(cursorData.getDrawingY(),nchar));
				cursorPlotX[1][i].setText(ClibNumericFormater.cvg8(cursorData.getPlotX(),nchar));
				cursorPlotY[1][i].setText(ClibNumericFormater.cvg8(cursorData.getPlotY(),nchar));
			}
		}

		/*
		 * Plot window 
		 */
		
		boolean found[]=new boolean[this.gwPlotWid.length];
		int   foundIndex[]=new int[this.gwPlotWid.length];
		// found/foundIndex record where each plot window's ID appears in the data list; if an ID
		// appears twice, the later index wins.
		for(int i=0 ; i < this.gwPlotWid.length ; i++) {
			found[i]=false;
			foundIndex[i]=-1;
		}
		for(int k=0 ; k < gwLocationData.size() ; k++){
			GWLocationData cursorData=gwLocationData.get(k);
			for(int j=0 ; j < this.gwPlotWid.length ; j++){
				if(cursorData.getGWID().equals(this.gwPlotWid[j])){
					found[j]=true;
					foundIndex[j]=k;
				}
			}
		}
		
		for(int jGW=0 ; jGW < this.gwPlotWid.length ; jGW++){
			if(found[jGW]){
				GWLocationData cursorData=gwLocationData.get(foundIndex[jGW]);
				double inx=cursorData.getPlotX();
				double iny=cursorData.getPlotY();
				// A blue crosshair at an old position is erased first by restoring the saved
				// image, which also removes anything drawn since the last save.
				if(plotCross[jGW] && ( (lastCursorX[jGW] != inx) || (lastCursorY[jGW] != iny))) {
                    gwSave[jGW].restoreRGBDataArea(false);
                }
				// On a click a red crosshair is drawn and the image is saved again, so the red
				// cross becomes part of the background and survives later restores. plotCross is
				// false because nothing remains to erase.
				if(event.isCursorClicked()){
					GWLayers gwLayers=new GWLayers();
					gwLayers.setPaint(Color.red);
					gwLayers.addGWLayer(new GWLayerShapePC(new Line2D.Double(inx, this.yBegin[jGW], inx, this.yEnd[jGW])));
					gwLayers.addGWLayer(new GWLayerShapePC(new Line2D.Double(this.xBegin[jGW], iny, this.xEnd[jGW], iny)));
					gwSave[jGW].addGWLayer(gwLayers);
					plotCross[jGW]=false;
					lastCursorX[jGW]=inx;
					lastCursorY[jGW]=iny;
					gwSave[jGW].saveRGBDataArea();
					// Button numbers 0 to 3 map to names; any other value prints "Unknown".
					int cursorButton=event.getCursorButton();
					String buttonName="Unknown";
					if(cursorButton==0){
						buttonName="No Button";
					}
					else if(cursorButton==1){
						buttonName="Button 1";
					}
					else if(cursorButton==2){
						buttonName="Button 2";
					}
					else if(cursorButton==3){
						buttonName="Button 3";
					}
					System.out.println("Button Clicked "+buttonName);
				}
				else {
					// Equivalent to "no crosshair shown, or the cursor moved". The blue crosshair
					// is not saved, so the next restore removes it.
					if(!plotCross[jGW] || (plotCross[jGW] && ( (lastCursorX[jGW] != inx) || (lastCursorY[jGW] != iny)))) {
                            GWLayers gwLayers = new GWLayers();
                            gwLayers.setPaint(Color.blue);
                            gwLayers.addGWLayer(new GWLayerShapePC(new Line2D.Double(inx, this.yBegin[jGW], inx, this.yEnd[jGW])));
                            gwLayers.addGWLayer(new GWLayerShapePC(new Line2D.Double(this.xBegin[jGW], iny, this.xEnd[jGW], iny)));
                            gwSave[jGW].addGWLayer(gwLayers);
                            plotCross[jGW]=true;
                            lastCursorX[jGW]=inx;
                            lastCursorY[jGW]=iny;
                        }
				}
			}
			else {
                // Cursor left this window: its blue crosshair is erased and its state reset;
                // windows without a crosshair are left untouched.
                if(plotCross[jGW]){
                    gwSave[jGW].restoreRGBDataArea(true);
                    plotCross[jGW]=false;
                    lastCursorX[jGW]=0.;
                    lastCursorY[jGW]=0.;
                }
            }
		}
	}

}
