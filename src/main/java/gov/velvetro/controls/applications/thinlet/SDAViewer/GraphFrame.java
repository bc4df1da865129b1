/*
 * Shows up to eight float traces against evenly spaced x positions labelled by strings, with five
 * y-axis tick labels kept in step with the plot bounds. The constructor loads the GraphFrame.xml
 * layout and then calls init, which fills the GraphicalScreen bean held by the "graph" widget.
 * setYExtr and byTrace later change that same bean's y range or per-trace scaling, then rewrite
 * the tick labels y0 to y4 from its bounds. printGraphics and saveAsJPEG output the whole
 * component as it is drawn.
 */
package gov.velvetro.controls.applications.thinlet.SDAViewer;

import gov.velvetro.controls.applications.thinlet.CommonThinlet;
import gov.velvetro.controls.applications.thinlet.Graphics.GraphicalScreen;
import gov.velvetro.controls.applications.thinlet.Image.ImageUtils;
import gov.velvetro.controls.applications.thinlet.print.PrintableImage;

import java.awt.Frame;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class GraphFrame extends CommonThinlet {
    // labels of the x-axis
    // the first dimension of the trace matrix 
    // (i.e. the number of 2nd dimension elements 
    //       must be eqaul or greater than the size 
    //  of the first array)
    // trace names. 
    // y values the first index is the trace index
    public GraphFrame( String[] xLabels,
                       String[] traceNames,
                       float[][] y
    ) {
        // The layout must load before init runs, because init looks up its widgets by name; a
        // parse failure ends the whole process with status 1.
        try {
            add( parse( "GraphFrame.xml" ));
        } catch( Exception exc ) {
            exc.printStackTrace();
            System.exit( 1 );
        }
        init( xLabels, traceNames, y );
    }
    /**
     * Can be called again with new data, because it clears the plot and the x-label row first.
     * Only the first eight traces are shown, and y needs at least that many rows, each paired with
     * x positions 0 to xLabels.length-1.
     */
    public void init( String[] xLabels,
                       String[] traceNames,
                       float[][] y
    ) {
        GraphicalScreen gs = (GraphicalScreen) get( find( "graph" ), "bean" );
        gs.clear();
        removeAll( find( "case_names" ) );
        gs.setNumberOfTraces( Math.min( traceNames.length, 8 ) );
        //
        // Set point coordinates
        //
        float[] x = new float[ xLabels.length ];
        // The x positions are just indices, so labels are evenly spaced whatever their text: three
        // labels give x = 0, 1, 2.
        for( int i = 0; i < x.length; i++ )
            x[ i ] = i;

        // All eight legend slots are reset to a default name first, so slots beyond the new trace
        // count don't keep names from an earlier call.
        for( int i = 0; i < 8; i++ ) {
            setString( find( "tr" + i ), "text", "trace " + i );
        }

        for( int i = 0; i < Math.min( traceNames.length, 8 ); i++ ) {
            // add x-axes labels just once
            if( i == 0 ) {
                // This sits inside the trace loop, so an empty traceNames array means no x-axis
                // labels are added at all.
                for( int j = 0; j < x.length; j++ ) {
                    Object lab = create( "label" );
                    setString( lab, "text", xLabels[ j ] );
                    // Equal weightx spreads the labels evenly across the case_names row.
                    setInteger( lab, "weightx", 1 );
                    add( find( "case_names" ), lab );
                }
            }
            // set trace names
            setString( find( "tr" + i ), "text", traceNames[ i ] );
            // set point coordinates for each trace
            gs.setPoints( i, x, y[ i ] );
        }
        // re-compute data bounds
        gs.recount();
        // adjust the Y values
        DecimalFormat df = new DecimalFormat( "######.00" );
        // The bounds are read only after recount, so they cover the points just set.
        float[] yExtr = { gs.getYMin(), gs.getYMax() };

        // The "######.00" pattern gives two decimals and no forced leading zero, so 0.5 shows as
        // .50 and 0 as .00.
        setString( find( "yMin" ), "text", df.format( yExtr[ 0 ] ) );
        setString( find( "yMax" ), "text", df.format( yExtr[ 1 ] ) );

        // Tick i gets min plus i quarters of the range and goes to label y(4-i), so y4 is the
        // minimum and y0 the maximum: with min 0 and max 8, labels y4 to y0 read .00, 2.00, 4.00,
        // 6.00, 8.00.
        for( int i = 0; i < 5; i++ ) {
            setString( find( "y" + ( 4 - i ) ), "text", df.format( yExtr[ 0 ] + 0.25f * i * ( yExtr[ 1 ] - yExtr[ 0 ] ) ) );
        }
    }

    /**
     * The page setup dialog comes first and then the printer dialog. The job is sent only when the
     * user confirms, and print errors are only logged.
     */
    public void printGraphics() {
        PrintableImage pi = new PrintableImage( this, true, true, true );
        pi.pageDialog();
        // The Java Printing API
        PrinterJob printerJob = pi.getPrinterJob();
        printerJob.setPageable( pi );
        if( printerJob.printDialog() ) {
            try {
                printerJob.print();
            } // Send print job to printer
            catch( Exception exc ) {
                exc.printStackTrace();
            }
        }
    }

    // A very simple but useful Filefilter for JPEG files
    private FileFilter jpegFilter = new FileFilter() {
        @Override
        public final boolean accept( File f ) {
            // Directories are always accepted so the user can navigate. Files pass only when the
            // name ends in lower-case jpg, so .JPG or .jpeg names are hidden.
            if( f.isDirectory() ) {
                return true;
            }
            if( f.getName().endsWith( "jpg" ) ) {
                return true;
            }
            return false;
        }


        @Override
        public final String getDescription() {
            return "JPEG Images";
        }
    };


    /**
     * Created on the first save and then reused, so the dialog reopens in the last folder used.
     */
    private JFileChooser chooser = null;


    /**
     * Writes a JPEG snapshot of this component to a file picked in a save dialog. Cancelling does
     * nothing, and any error, including a parent that is not a Frame, ends in the generic failure
     * message.
     */
    public void saveAsJPEG() {
        try {
            if( chooser == null ) {
                chooser = new JFileChooser();
            }
            chooser.setFileFilter( jpegFilter );
            int returnVal = chooser.showSaveDialog( (Frame) getParent() );
            if( returnVal != JFileChooser.APPROVE_OPTION ) return;
            // The chosen file is used as named; no .jpg extension is added.
            FileOutputStream fout = new FileOutputStream( chooser.getSelectedFile() );
            ImageUtils.imageToJPEG( fout, ImageUtils.imageFromComponent( this ) );
            fout.close();
            messageBox( "Saved successfully to " + chooser.getSelectedFile().getName() );
        } catch( Exception ee ) {
            ee.printStackTrace();
            messageBox( "Not saved! reason unknown!" );
        }
    }

    /**
     * Applies a y range typed into the yMin and yMax fields. If either text isn't a valid float,
     * the method returns with the graph unchanged, so the 0 and 1 defaults are never applied.
     */
    public void setYExtr() {
        GraphicalScreen gs = (GraphicalScreen) get( find( "graph" ), "bean" );
        float ymin = 0;
        float ymax = 1;

        try {
            ymin = Float.parseFloat( getString( find( "yMin" ), "text" ) );
            ymax = Float.parseFloat( getString( find( "yMax" ), "text" ) );
        } catch( Exception exc ) {
            return;
        }

        // The tick labels are rebuilt from the bounds read back from the bean after this call,
        // using the same formula as init. The yMin and yMax fields themselves are not rewritten.
        gs.setYExtrema( ymin, ymax );
        // adjust the Y values
        DecimalFormat df = new DecimalFormat( "######.00" );
        float[] yExtr = { gs.getYMin(), gs.getYMax() };

        for( int i = 0; i < 5; i++ ) {
            setString( find( "y" + ( 4 - i ) ),
                       "text",
                       df.format( yExtr[ 0 ] + 0.25f * i * ( yExtr[ 1 ] - yExtr[ 0 ] ) )
            );
        }
    }

    /**
     * Handler for the by-trace toggle o. Its selected state switches the bean between one shared y
     * scale and a scale per trace, and the tick labels are rebuilt to match before repainting.
     */
    public void byTrace( Object o ) {
        getParent( o );
        GraphicalScreen gs = (GraphicalScreen) get( find( "graph" ), "bean" );
        boolean fl = getBoolean( o, "selected" );
        gs.setByTrace( fl );
        // adjust the Y values
        DecimalFormat df = new DecimalFormat( "######.00" );
        if( fl ) {
            // by trace set to true
            float[][] yExtrs = new float[ gs.getNumberOfTraces() ][ 2 ];
            for( int trace = 0; trace < gs.getNumberOfTraces(); trace++ ) {
                yExtrs[ trace ] = gs.getYExtrema( trace );
            }
            // Each tick label lists every trace's value at that level, joined by " | ": with
            // traces spanning 0..4 and 10..20, label y2 (i = 2) reads 2.00 | 15.00.
            for( int i = 0; i < 5; i++ ) {
                StringBuffer sb = new StringBuffer();
                for( int j = 0; j < yExtrs.length; j++ ) {
                    if( j != 0 )
                        sb.append( " | " );
                    sb.append(
                            df.format(
                                    yExtrs[ j ][ 0 ] + 0.25f * i * ( yExtrs[ j ][ 1 ] - yExtrs[ j ][ 0 ] )
                            )
                    );
                }
                setString( find( "y" + ( 4 - i ) ), "text", sb.toString() );
            }
        } else {
            // by trace set to false
            float[] yExtr = { gs.getYMin(), gs.getYMax() };
            // Back on the shared scale, the labels use the overall bounds exactly as in init.
            for( int i = 0; i < 5; i++ ) {
                setString( find( "y" + ( 4 - i ) ), "text", df.format( yExtr[ 0 ] + 0.25f * i * ( yExtr[ 1 ] - yExtr[ 0 ] ) ) );
            }
        }
        // Repaints so the plot picks up the new scaling mode.
        repaint();
    }
}
