/*
 * Draws the vertical scale labels of an FTPFrame plot into an off-screen image and copies that
 * image to the screen in paint. scale must run first: it stores the plot and channel names, builds
 * the image, its graphics and the font metrics, then calls drawScales, which labels each channel
 * with five values from its final scale down to its initial scale. setLogScales and drawLogScale
 * handle a separate decade-label layout that reuses the image and font metrics set up by scale.
 * The per-channel arrays hold up to 24 channels.
 */
package gov.velvetro.controls.fe.irm.FastTimePlot;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

public class VScalePanel extends JPanel implements FTPConstants
{
    private static final long serialVersionUID = 1L;
FTPFrame ftpFrame;
    Graphics g;
    Graphics ig;
    Color bgColor = Color.black;
    Dimension d = new Dimension( 0, 0 );
    StringBuffer sbuf = new StringBuffer( "" );
    /**
     * The same output position is reused for every DecimalFormat.format call into sbuf.
     */
    FieldPosition status = new FieldPosition( 1 );
    Image image;
    FontMetrics fm;
    int fmh;
    int x = 2;
    Plot plot;
    Vector<String> names = null;
    Hashtable<Object,Integer> namesHT;
    double scaleInit = 0.;
    double scale = 0.;
    /**
     * Per-channel copies of the initial and final scales, either last drawn or derived by
     * setLogScales.
     */
    double [] deviceInit = new double[ 24 ];
    double [] deviceScale = new double[ 24 ];
    double [] logScales = new double[ 24 ];
    int [] exponents = new int[ 24 ];

    /**
     * drawScales reassigns format to format3 or format2, and that choice stays for later channels
     * and later calls.
     */
    DecimalFormat format = new DecimalFormat( "####0.00" );
    DecimalFormat format2 = new DecimalFormat( "##.0" );
    DecimalFormat format3 = new DecimalFormat( "##0.000" );
    DecimalFormat formatLog = new DecimalFormat( "#.##E0" );

    boolean [] isDecimal;

    /*  Constructor
    **///////////
    public VScalePanel( FTPFrame ftpFrame )
    ///////////
    {
        this.ftpFrame = ftpFrame;
    }

    public void paint( Graphics g1 )
    {
        // Before scale has run there is no image, so nothing is painted.
        if( image != null ) g1.drawImage( image, 0, 0, this );
    }

    public void setIsDecimal( boolean [] isDecimal )
    // for resizing...
    {
        this.isDecimal = isDecimal;
    }

    /*  scale
    **///////////
    public void scale( Plot plot, Vector<String> names, Hashtable<Object,Integer> namesHT )
    ///////////
    {
        if ( ClassBugs.isClassBugs() )
        {
            ClassBugs.arguments = new Object[3];
            ClassBugs.arguments[0] = plot.toString().substring( 25 );
            if ( names != null )
                ClassBugs.arguments[1] = names.toString();
            else
                ClassBugs.arguments[1] = "null";
            if ( namesHT != null )
                ClassBugs.arguments[2] = namesHT.toString();
            else
                ClassBugs.arguments[2] = "null";
            ClassBugs.printTrace( getClass(), "scale" );
        }
        d = getSize();
        g = getGraphics();

        // A panel that has not been laid out yet has width 0; the call then returns without
        // storing the plot or names, so the next scale call must supply them again.
        if ( d.width == 0 ) return;

        this.plot = plot;
        this.names = names;
        this.namesHT = namesHT;
        image = createImage( d.width, d.height );
        ig = image.getGraphics();
        ig.setFont( new Font( "Courier New", Font.BOLD, 12 ) );
        fm = ig.getFontMetrics();
        fmh = fm.getHeight();

        drawScales();
    }

    /*  drawScales()
    **///////////
    public void drawScales()
    ///////////////
    {
        double y = 0;
        // d.height / 4 is integer division, so the five rows are spaced a whole number of pixels
        // apart; for example, height 203 gives 50.
        double yinc = d.height/4;

        ig.setColor( bgColor );
        ig.fillRect( 0, 0, d.width, d.height );
        if ( plot != null && names != null )
        {
            int margin = 0;
            int len = names.size();
            x = 2;

            for ( int i = 0; i < len; i++ )
            {
                if ( ! ( plot instanceof LogPlot ) )
                {
                    scale = plot.getFinalScale( i );
                    deviceScale[ i ] = scale;
                    // A final scale still at the 134217728. marker means the channel has no limits
                    // yet, so it gets no labels.
                    if ( scale == 134217728. ) continue;
                    scaleInit = plot.getInitScale( i );
                    deviceInit[ i ] = scaleInit;
                }

                // currName used to get drawColor and isDecimal.
                Integer iCurrName = namesHT.get( names.elementAt( i ) );

                // The channel index itself overrides the name lookup when it is one of the stored
                // indices; a name with no entry and no matching index is skipped.
                if ( namesHT.containsValue( i ) )
                {
                    iCurrName = i;
                }
                if ( iCurrName == null ) continue;
                // iCurrName selects both the trace color and the decimal or log flag, so
                // drawColors and isDecimal must cover every stored index.
                ig.setColor( ftpFrame.gridPanel.drawColors[ iCurrName.intValue() ] );

                y = 2;
                double scaleCopy = scale;

                if ( scale<0 ) format = format3;
                if ( Math.abs( scale ) > 100. ) format = format2;
                double yscale = ( Math.log10( scaleInit ) - Math.log10( scale ) ) / 4.;//no.decades/4
                double scaleInc = Math.log10( scale );
                if ( isDecimal[ iCurrName.intValue() ] )//single channel
                {
                    scaleCopy = scale;
                    // Linear step: final 10 and init -10 give 5, so the labels read 10, 5, 0, -5,
                    // -10 from top to bottom.
                    yscale = ( scale - scaleInit ) / 4.;    // ( v4 - v0 ) / 4
                }
                else
                {
                    // Log step in decades per label. Example: final 1e4, init 1 give a step
                    // of 1 and labels 1E4 down to 1E0.
                    yscale = ( Math.log10( scale ) - Math.log10( scaleInit ) ) / 4.;
                }

                if ( plot.getPlotOption() instanceof MtRangeOption )
                {
                    // With a range option a decimal channel shows the same value in every row, an
                    // eighth of the span: final 10 and init 2 give 1 five times.
                    scaleCopy = ( scale - scaleInit ) / 8.;
                    yscale = 0.;
                }

                // Each channel's column starts half the widest label so far to the right of the
                // previous column, and the first channel starts at x = 2.
                x += ( margin / 2 );

                sbuf.setLength( 0 );

                // A LogPlot leaves drawScales here, before any label is drawn and before the image
                // is repainted.
                if ( plot instanceof LogPlot )
                    return; // ignore.

                for ( int j = 0; j <= 4; j++ )
                {
                    if ( isDecimal[ iCurrName.intValue() ] )
                        format.format( scaleCopy, sbuf, status );
                    else
                        formatLog.format( scaleCopy, sbuf, status );

                    int width2 =  fm.stringWidth( sbuf.toString() ) ;
                    if ( width2 > margin )
                    {
                        margin = width2 + 5;
                    }
                    // The top label (equal to the final scale) is pulled down from the edge and
                    // the bottom label (equal to the initial scale) is lifted above it. Even and
                    // odd channels are staggered vertically by about a line so that neighbouring
                    // columns do not collide.
                    if ( scaleCopy == scale )
                    {
                        if ( i % 2 == 0 )
                            ig.drawString( sbuf.toString(), x, (int) y+fmh/2 );
                        else
                            ig.drawString( sbuf.toString(), x, (int) y+fmh+4 );
                    }
                    else if ( scaleCopy == scaleInit )
                    {
                        if ( i % 2 == 0 )
                            ig.drawString( sbuf.toString(), x, d.height - fmh - 2 );
                        else
                            ig.drawString( sbuf.toString(), x, d.height - fmh/2  );
                    }
                    else
                    {
                        if ( i % 2 == 0 )
                            ig.drawString( sbuf.toString(), x, (int) y );
                        else
                            ig.drawString( sbuf.toString(), x, (int) y+fmh );
                    }

                    if ( isDecimal[ iCurrName.intValue() ] )//single channel
                        scaleCopy -= yscale;
                    else
                    {
                        // Log labels step down in exponent and are turned back into values, so
                        // each row is yscale decades below the one above it.
                        scaleInc -= yscale;
                        scaleCopy = Math.pow( 10., scaleInc );
                    }

                    sbuf.setLength( 0 );
                    y += yinc;
                }
            }
        }
        paint( g );
    }

    public void setLogScales( double [] scales )
    {
        if ( ClassBugs.isClassBugs() )
        {
            ClassBugs.arguments = new Object[1];
            ClassBugs.arguments[0] = new Double( scales[ 0 ] );
            ClassBugs.printTrace( getClass(), "setLogScales" );
        }
        if ( scales != null )
        {
            for ( int i = 0; i < scales.length; i++ )
            {
                // The loops below rescale the caller's array in place to between 1 and 10 while
                // counting the power of ten: 0.002 becomes 2 with exponent -3, and 500 becomes 5
                // with exponent 2. scales must have at most 24 entries.
                logScales[ i ] = scales[ i ];

                int exponent = 0;
                if ( scales[ i ] < 1 )
                {
                    while ( scales[ i ] < 1 )
                    {
                        scales[ i ] *= 10;
                        exponent--;
                    }
                }
                else
                {
                    while ( scales[ i ] > 10 )
                    {
                        scales[ i ] /= 10;
                        exponent++;
                    }
                }
                exponents[ i ] = exponent;
                // Math.exp is the natural exponential, so exponent 2 stores e to the 1 and e to
                // the 2.
                deviceScale[ i ] = Math.exp( exponent - 1 );
                deviceInit[ i ] = Math.exp( exponent );
            }
        }
    }

    /*  drawLogScale()
    **///////////
    public void drawLogScale( )
    ///////////////////////////
    {
        if ( ClassBugs.isClassBugs() )
        {
            ClassBugs.printTrace( getClass(), "drawLogScale" );
        }

        int x = 2;
        boolean first = true;
        int width = 0;
        int y = 0;
        int yoffset = 2;

        for ( int i = 0; i < logScales.length; i++ )
        {
            // Channels with no log scale stored are skipped.
            if ( logScales[ i ] == 0 ) continue;

            for ( int j = 0; j < 10; j++ )
            {
                // Each digit j is placed height times log10(j) above the bottom; with height 300,
                // j 1 sits at 300 and j 5 at 90.
                y = (int) ( getHeight() - getHeight() * Math.log10( (double)j ) );
                if ( j == 0 )
                {
                    if ( first )
                        y -= 18;
                    else
                        y -= 10;
                }

                if ( j == 10 )
                {
                    if ( first )
                        y += 10;
                    else
                        y += 5;
                }

                // Labels read as digit E exponent, for example 5E-3.
                sbuf.append( j+"E"+exponents[i] );
                width = fm.stringWidth( sbuf.toString() ) ;
                ig.setColor( colors[ i ] );
                ig.drawString( sbuf.toString(), x, y+yoffset );
                sbuf.setLength( 0 );
            }
            // The vertical offset alternates between 2 and 12 from one drawn channel to the next,
            // and x moves right by the width of that channel's last label.
            if ( first )
                yoffset = 12;
            else
                yoffset = 2;
            first = ! first;
            x += width;
        }
        // The image is copied to the screen through the graphics captured by scale.
        paint( g );
    }
}
