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

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Shape;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A simple example to illustrate the use of the GraphicsWindows(tm) addGWCursorListener method to display the cursor
 * position values when the mouse moves over the graphics windows drawing areas.
 * <p>
 * A "GWJPanel" object is used as a swing JComponent for storing and displaying the "off-screen" buffers. Two graphics
 * windows are defined on this swing JComponent. Four linear plots are added to each of the two graphics windows. These
 * plots are clipped so that they are only drawn in the plot area.
 * <p>
 * The cursor data is shown in a JPanel below the GWJPanel. Up to three graphics windows and three extended graphics
 * windows are listed, each on one row with its type, graphics window identifier, drawing x and y and plot x and y.
 */

public class GraphicsCursorExample implements GWCursorListener {

    /**
     * Each array holds one entry per window: index 0 for gwSave[0] ("one") and index 1 for
     * gwSave[1] ("two").
     */
    private double[] slopeStart =  { 0.3, 0.3 };
    private double[] slope =       { 0.3, 0.3 };
    private double[] deltaSlope =  { 0.3, 0.3 };
    
    private double[] intercept =   { 0.0, 100.0 };
    
    private double[] xBegin =      {   0.0, 100.0 };
    private double[] xEnd =        { 100.0, 300.0 };
    
    private double[] yBegin =      {   0.0, 100.0 };
    private double[] yEnd =        { 200.0, 400.0 };
    
    private int[]    colorIndex =  {   0,   0 };
    private int[]    shapeIndex =  {   0,   0 };
    
    private int[]    numPoints  =  {  30,  30 };

    private Shape[]  plotShapeA = {

                                  GWPlotShape.SQUARE,
                                  GWPlotShape.CIRCLE,
                                  GWPlotShape.DIAMOND,
                                  GWPlotShape.TRIANGLE_UP,
                                  GWPlotShape.RECTANGLE_HORZ

                                  };

    private Color[]  colorA     = { Color.red,
                                    Color.green,
                                    Color.cyan,
                                    Color.blue,
                                    Color.orange};

    private GraphicsWindow[] gwSave = new GraphicsWindow[2];

    private int[] plotCount = {0, 0 };
    
    /**
     * The first index is 0 for data windows and 1 for extended windows, matching gwType. The
     * second index is one of the three rows shown per list.
     */
    JLabel[][] cursorDataLabel = new JLabel[2][3];

    JLabel[][] cursorID = new JLabel[2][3];

    JLabel[][] cursorDrawingX = new JLabel[2][3];
    JLabel[][] cursorDrawingY = new JLabel[2][3];

    JLabel[][] cursorPlotX = new JLabel[2][3];
    JLabel[][] cursorPlotY = new JLabel[2][3];
    
    String[] gwType = { "Data", "Ext" };



    /**
     * Width passed to cvg8. noData holds the same number of dashes.
     */
    private int nchar = 8;
    private String noData = "--------";
    private String noID   = "------------";


    public GraphicsCursorExample() {
        JFrame frame = new JFrame("Graphics Cursor Example");
        frame.getContentPane().setLayout(new BorderLayout());


        GWJPanel panel = new GWJPanel();

        //////////////////////////////////////////////////////////////////
        // GraphicsWindow for a label border for supporting tips, titles, and logos
        GraphicsWindow gwLabel;
        gwLabel = new GraphicsWindow("label", 0.0, 0.94, 1.0, 1.0,
                                              0.0, 0.94, 1.0, 1.0 );
        panel.addGraphicsWindow(gwLabel);
        gwLabel.setPlotScale( 0.,0.,1.,1.);


        // get the internal buffered image from the label window for
        // retrieval of fonts and render context
        GWBufferedImage bi = gwLabel.getOwner();


        // Create the title, date/time and other descriptors with a Java TextLayout
        // of a GWLayerStringDC (drawing coordinates).
        Font font;
        TextLayout tl;
        GWLayerStringDC gwsdc;
        FontRenderContext frc;

        Rectangle2D rectD;

        double x, y;

        font = bi.getDefaultFont();
        Font labelFont = font.deriveFont( font.getSize2D() + 4.0f);
        frc  = bi.getFontRenderContext( labelFont);
        tl   = new TextLayout("Graphics Cursor Example", labelFont, frc);
        rectD  = tl.getBounds();
        y = gwLabel.getDyTop() + tl.getLeading() + rectD.getHeight();
        x = gwLabel.getDxLeft() + ( gwLabel.getDxRight() -
                                    gwLabel.getDxLeft()  -
                                    rectD.getWidth() ) / 2.;
        // Drawing coordinates specify the baseline of the text.
        gwsdc = new GWLayerStringDC( tl, x, y);
        gwLabel.addGWLayer( gwsdc);


        x = gwLabel.getDxRight();
        y += tl.getLeading() + tl.getDescent();
        Date date = new Date();
        tl    = new TextLayout(date.toString(), font, bi.getFontRenderContext(font));
        rectD = tl.getBounds();
        // Same right alignment as the title window: a margin of one average character width.
        x = x - rectD.getWidth() - ( rectD.getWidth() / (double) tl.getCharacterCount() );
        y += rectD.getHeight();
        // Drawing coordinates specify the baseline of the text.
        gwsdc = new GWLayerStringDC(tl, x, y);
        gwLabel.addGWLayer(gwsdc);


        //////////////////////////////////////////////////////////////////
        // Main GraphicsWindows for plot data

        gwSave[0] = new GraphicsWindow("one", 0.1, 0.1, 0.95, 0.45,
                                            0.0, 0.0, 1.0, 0.50);
        panel.addGraphicsWindow(gwSave[0]);
        // The scales come from the same arrays plotLine uses, so each trace spans its window's
        // full x range.
        gwSave[0].setPlotScale( xBegin[0], yBegin[0], xEnd[0], yEnd[0]);


        gwSave[1] = new GraphicsWindow("two", 0.1, 0.55, 0.95, 0.90,
                                              0.0, 0.45, 1.0, 0.94);
        panel.addGraphicsWindow(gwSave[1]);
        gwSave[1].setPlotScale( xBegin[1], yBegin[1], xEnd[1], yEnd[1]);


        initPlot( 0 );
        initPlot( 1 );

        frame.getContentPane().add(panel, BorderLayout.CENTER);
        frame.getContentPane().setBackground(Color.white);


        frame.addWindowListener(new WindowAdapter() {
          public void windowClosing(WindowEvent e) {
            System.exit(0);
          }
        });

        ///////////////////////////////////////////////////////////////////////
        // Create the JLabels.

        JPanel jp = new JPanel();
        jp.setBackground(Color.white);

        GridBagLayout gbl = new GridBagLayout();
        jp.setLayout(gbl);

        GridBagConstraints gbc = new GridBagConstraints();

        double wx = 0.5;
        double wy = 0.5;
        gbc.weightx=wx;
        gbc.weighty=wy;
        int y0 = 0;
        // Builds six grid rows, y0 running 0 to 5: data rows first, then extended rows. Columns 0
        // to 5 hold type, ID, drawing x and y, and plot x and y.
        for( int m = 0; m < 2 ; m++ ){
            for( int n = 0; n < 3 ; n++ ){

                cursorDataLabel[m][n] = new JLabel(gwType[m]);

                gbc.gridx=0;
                gbc.gridy=y0;
                gbl.setConstraints( cursorDataLabel[m][n], gbc);
                jp.add( cursorDataLabel[m][n]);

                cursorID[m][n] = new JLabel(noID);

                gbc.gridx=1;
                gbc.gridy=y0;
                gbl.setConstraints( cursorID[m][n], gbc);
                jp.add( cursorID[m][n]);

                cursorDrawingX[m][n] = new JLabel(noData);

                gbc.gridx=2;
                gbc.gridy=y0;
                gbl.setConstraints( cursorDrawingX[m][n], gbc);
                jp.add( cursorDrawingX[m][n]);

                cursorDrawingY[m][n] = new JLabel(noData);

                gbc.gridx=3;
                gbc.gridy=y0;
                gbl.setConstraints( cursorDrawingY[m][n], gbc);
                jp.add( cursorDrawingY[m][n]);

                cursorPlotX[m][n] = new JLabel(noData);

                gbc.gridx=4;
                gbc.gridy=y0;
                gbl.setConstraints( cursorPlotX[m][n], gbc);
                jp.add( cursorPlotX[m][n]);

                cursorPlotY[m][n] = new JLabel(noData);

                gbc.gridx=5;
                gbc.gridy=y0;
                gbl.setConstraints( cursorPlotY[m][n], gbc);
                jp.add( cursorPlotY[m][n]);

                y0 += 1;

            }
        }

        frame.getContentPane().add(jp, BorderLayout.SOUTH);


        frame.pack();
        frame.setVisible(true);


        // Registered last, after every label exists, because gwCursorUpdate writes to all of them.
        panel.addGWCursorListener( this );

    }


    private void initPlot( int index ) {

        // 5 on, 5 off, used for the minor ticks of both axes.
        float[] dash0 = {5.0f, 5.0f};    // Tick dash-length-pattern
        float offset = 0.0f;   // Dash pattern offset


        GraphicsWindow gw = gwSave[index];

        ////////////////////////////////////////////////////////////////////
        // Horizontal Axis
        GWAxisLayer horzAxisLayer = new GWHorzAxisLayer(gw);
        horzAxisLayer.setPaint( Color.red );
        horzAxisLayer.getAxisLabelLayer().setLabel( "Horizontal Bottom");
        horzAxisLayer.getAxisLabelLayer().setPaint( Color.blue );
        horzAxisLayer.getAxisMinorTickLayer().setNTicks( 4 );
        horzAxisLayer.getAxisTickLayer().setTickInsideLength( 1.0 );
        horzAxisLayer.getAxisMinorTickLayer().setTickInsideLength( 1.0 );

        // Set stroke of the minor ticks to be less intensive...
        horzAxisLayer.getAxisMinorTickLayer().setStroke(new BasicStroke( 1.0f,
                                                          BasicStroke.CAP_SQUARE,
                                                          BasicStroke.JOIN_MITER,
                                                          1.0f,
                                                          dash0, offset));

        // Add axis layer to current graphics window.
        gw.addGWLayer(horzAxisLayer);

        ////////////////////////////////////////////////////////////////////
        // Vertical Axis
        GWAxisLayer vertAxisLayer = new GWVertAxisLayer(gw);
        vertAxisLayer.setPaint( Color.red );
        vertAxisLayer.getAxisLabelLayer().setLabel( "Vertical Left");
        vertAxisLayer.getAxisLabelLayer().setPaint( Color.blue );
        vertAxisLayer.getAxisMinorTickLayer().setNTicks( 4 );
        vertAxisLayer.getAxisTickLayer().setTickInsideLength( 1.0 );
        vertAxisLayer.getAxisMinorTickLayer().setTickInsideLength( 1.0 );

        // Set stroke of the minor ticks to be less intensive...
        vertAxisLayer.getAxisMinorTickLayer().setStroke(new BasicStroke( 1.0f,
                                                          BasicStroke.CAP_SQUARE,
                                                          BasicStroke.JOIN_MITER,
                                                          1.0f,
                                                          dash0, offset));

        // Add axis layer to current graphics window.
        gw.addGWLayer(vertAxisLayer);


        // Initialize the slope.
        slope[index] = slopeStart[index];

        // Must be reset before the plotLine calls below. Otherwise a count over 60 would make
        // plotLine call initPlot again.
        plotCount[index] = 0;

        // Plot four initial linear traces
        plotLine( index, xBegin[index], xEnd[index] );
        plotLine( index, xBegin[index], xEnd[index] );
        plotLine( index, xBegin[index], xEnd[index] );
        plotLine( index, xBegin[index], xEnd[index] );


    }

    private void plotLine(int index, double xB, double xE) {

       GraphicsWindow gw = gwSave[index];

       // Once a window holds more than 60 traces, it is erased and rebuilt. initPlot sets
       // plotCount back to 0 before its own four plotLine calls, so those calls cannot reach this
       // branch again. This call then draws nothing more.
       if( plotCount[index] > 60 ) {
           gw.erase(false);
           slope[index] = slopeStart[index];
           plotCount[index] = 0;
           initPlot(index);
           return;
       }

       plotCount[index] += 1;
       

       // Create a GWLayers instances for holding the linear trace components
       // for this Graphics Window.
       GWLayers gwLayers      = new GWLayers();
       GWLayers gwLayersShape = new GWLayers();

       // Set fill true so that the shapes are solid
       gwLayersShape.setFill( new Boolean(true) );

       // Ensure that the layers are within the data coordinate space.
       gwLayers.setCliptoDataArea();
       gwLayersShape.setCliptoDataArea();


        double x = xB;
        double y;

        // Dividing by numPoints - 1 makes the last point land exactly on xE. With 30 points over 0
        // to 100, dx is about 3.45. With a single point dx is infinite, but only x = xB is used.
        double dx = ( xE - xB ) / ((double) ( numPoints[index] - 1 ) );

        Shape shape             = plotShapeA[shapeIndex[index]];
        Color gwSymbolPaintCurr = colorA[colorIndex[index]];
        Color gwLinePaintCurr = colorA[colorIndex[index]];

        double xPrev = 0;
        double yPrev = 0;


        gwLayers.setPaint( gwLinePaintCurr );
        gwLayersShape.setPaint( gwSymbolPaintCurr );


        // n points give n symbols and n - 1 line segments, each segment drawn from the saved
        // previous point.
        for (int j = 0; j < numPoints[index]; j++) {

            y = slope[index] * x + intercept[index];

            // Append the symbol to the symbol layer
            gwLayersShape.addGWLayer( new GWLayerShapeDC(shape, x, y) );

            // Append line segment to the line trace layer if not the first point.
            if( j != 0 ) {
                GWLayerShapePC gwLayerLinePC = new GWLayerShapePC(
                                                        new Line2D.Double(xPrev, yPrev, x, y) );
                gwLayers.addGWLayer( gwLayerLinePC );
            }

            // Save current point as previous point
            xPrev = x;
            yPrev = y;

            // increment to the next x value
            x += dx;

        }

        // Plot trace line.
        gw.addGWLayer( gwLayers, false );

        // Plot symbols.
        gw.addGWLayer( gwLayersShape );

        
        // Update index to the next shape.
        shapeIndex[index] += 1;
        // Both arrays hold five entries and both indices start at 0. Shape and color therefore
        // advance in step, and the same pairing repeats every five traces.
        if (shapeIndex[index] >= plotShapeA.length) shapeIndex[index] = 0;

        // Update index to the next color
        colorIndex[index] += 1;
        if (colorIndex[index] >= colorA.length) colorIndex[index] = 0;

        // Increment the slope by the delta slope
        slope[index] += deltaSlope[index];

    }


    public static void main(String[] args) {
        GraphicsCursorExample app = new GraphicsCursorExample();
    }
    
 
    /**
     * This method is executed from the GraphicsWindow JComponent.
     */
    public void gwCursorUpdate( GWCursorEvent gcuEvent ){

        ArrayList gwList;
        GWLocationData gwLocationData;

        // Display window cursor positions.
        gwList = gcuEvent.getGraphicsWindowList();

        // Only three rows exist per list; entries past the third are not shown.
        for( int j = 0; j < 3; j++ ){

            if( j >= gwList.size() ) {

                cursorID[0][j].setText( noID );
                cursorDrawingX[0][j].setText( noData );
                cursorDrawingY[0][j].setText( noData );
                cursorPlotX[0][j].setText( noData );
                cursorPlotY[0][j].setText( noData );

                continue;

            }

            // The list is raw, so an element of another type fails here with ClassCastException.
            gwLocationData = (GWLocationData) gwList.get(j);

            cursorID[0][j].setText( gwLocationData.getGWID() );

            cursorDrawingX[0][j].setText(
                ClibNumericFormater.cvg8( gwLocationData.getDrawingX(), nchar)
            );
            cursorDrawingY[0][j].setText(
                ClibNumericFormater.cvg8( gwLocationData.getDrawingY(), nchar)
            );
            cursorPlotX[0][j].setText(
                ClibNumericFormater.cvg8( gwLocationData.getPlotX(), nchar)
            );
            cursorPlotY[0][j].setText(
                ClibNumericFormater.cvg8( gwLocationData.getPlotY(), nchar)
            );

        }


        // Display extended window cursor positions.
        gwList = gcuEvent.getExtGraphicsWindowList();

        for( int j = 0; j < 3; j++ ){

            if( j >= gwList.size() ) {

                cursorID[1][j].setText( noID );
                cursorDrawingX[1][j].setText( noData );
                cursorDrawingY[1][j].setText( noData );
                cursorPlotX[1][j].setText( noData );
                cursorPlotY[1][j].setText( noData );

                continue;

            }

            gwLocationData = (GWLocationData) gwList.get(j);

            cursorID[1][j].setText( gwLocationData.getGWID() );

            cursorDrawingX[1][j].setText(
                ClibNumericFormater.cvg8( gwLocationData.getDrawingX(), nchar)
            );
            cursorDrawingY[1][j].setText(
                ClibNumericFormater.cvg8( gwLocationData.getDrawingY(), nchar)
            );
            cursorPlotX[1][j].setText(
                ClibNumericFormater.cvg8( gwLocationData.getPlotX(), nchar)
            );
            cursorPlotY[1][j].setText(
                ClibNumericFormater.cvg8( gwLocationData.getPlotY(), nchar)
            );

        }

    }


}
