/*
 * Maps each channel's readings to vertical pixel positions and hands them to a PlotOption, which
 * draws the trace and steps it forward. Each channel index owns a full scale, an offset, and a
 * final (top) and initial (bottom) display limit; setFullScale or setScale must run for a channel
 * before it is plotted. setHeight, setIsDecimal and setPlotOption must be called before
 * firstPoint, which starts a trace, and before updatePlot, which extends it. Channels flagged
 * decimal are mapped linearly and the rest by decades.
 */
package gov.velvetro.controls.fe.irm.FastTimePlot;

import java.awt.Color;

public class TimePlot extends PlotAdapter implements FTPConstants
{
    Color background = TIMEBACKGROUND;
    Color foreground = Color.gray;
    PlotOption plotOption;
    double[] fullScale;
    double[] offset;
    /**
     * finalScale is the value drawn at the top of the grid (y = 0), and initScale is the value
     * drawn at gridHeight.
     */
    double[] finalScale;
    double[] initScale;
    /**
     * The display limits converted to a signed 16-bit raw span by setRaw.
     */
    double[] rawInit;
    double[] rawFinal;
    int[] values;
    double scaleA;
    double scaleB;
    boolean[] isDecimal;

    double scaleK;
    double gridHeight;
    int y;

    public TimePlot( boolean isArray, int deviceCount )
    {
        fullScale = new double[ deviceCount ];
        offset = new double[ deviceCount ];
        finalScale = new double[ deviceCount ];
        initScale = new double[ deviceCount ];
        rawInit = new double[ deviceCount ];
        rawFinal = new double[ deviceCount ];

        // For array devices both limits start at the 134217728. marker, which setFullScale reads
        // as "not chosen yet" and replaces with limits derived from the full scale.
        if ( isArray )
            for( int i=0; i< deviceCount; i++ )
                finalScale[ i ] = initScale[ i ] = 134217728.;
    }

    public void setPlotOption( PlotOption plotOption )
    {
        this.plotOption = plotOption;
    }

    public PlotOption getPlotOption()
    {
        return this.plotOption;
    }

    public void setHeight( int height )
    // for resizing...
    {
        gridHeight = height;
    }

    public void setIsDecimal( boolean [] isDecimal )
    // for resizing...
    {
        this.isDecimal = isDecimal;
    }

    public Color getBackground()
    {
        return background;
    }

    public Color getForeground()
    {
        return foreground;
    }

    /*  setBackground(Color background)
    **////////////////
    public void setBackground(Color background)
    ////////////////
    {
        this.background = background;
    }

    public void setForeground( Color foreground )
    {
        this.foreground = foreground;
    }

    /*  setFullScale(double fullScale, double offset)
    **////////////
    public void setFullScale( double fullScale, double offset, int i )
    ////////////
    {
        if ( ClassBugs.isClassBugs() )
        {
            ClassBugs.arguments = new Object[3];
            ClassBugs.arguments[0] = fullScale;
            ClassBugs.arguments[1] = offset;
            ClassBugs.arguments[2] = i;
            ClassBugs.printTrace( getClass(), "setFullScale" );
        }
        this.fullScale[ i ] = fullScale;
        this.offset[ i ] = offset;
        // Only limits still at the marker are derived, so limits set earlier by setScale survive a
        // later full-scale change. Example: full scale 10 with offset 2 gives final 12 and init
        // -8; with offset -2 it gives final 12 and init -12.
        if ( this.finalScale[ i ] == 134217728. )
        {
            if ( offset < 0 )
                this.finalScale[ i ] = this.fullScale[ i ] - this.offset[ i ];
            else
                this.finalScale[ i ] = this.fullScale[ i ] + this.offset[ i ];
        }
        if ( this.initScale[ i ] == 134217728. )
            this.initScale[ i ] = -( this.fullScale[ i ] - this.offset[ i ] );
        setRaw( i );
    }

    void setRaw(int i )
    {
        // Example: full scale 10, offset 0, final 10 and init -10 give rawFinal 32768 and rawInit
        // -32768.
        rawFinal[ i ] = ( finalScale[ i ] - offset [ i ] ) * 32768. / fullScale[ i ];
        rawInit[ i ] = ( initScale[ i ] - offset [ i ] ) * 32768. / fullScale[ i ];
    }

    public void setScale(double finalScale, double initScale, int i )
    {
        if ( ClassBugs.isClassBugs() )
        {
            ClassBugs.arguments = new Object[3];
            ClassBugs.arguments[0] = finalScale;
            ClassBugs.arguments[1] = initScale;
            ClassBugs.arguments[2] = i;
            ClassBugs.printTrace( getClass(), "setScale" );
        }
        this.finalScale[ i ] = finalScale;
        this.initScale[ i ] = initScale;
        setRaw( i );
    }

    public double getFullScale( int i )
    {
        return fullScale[ i ];
    }

    public double getFinalScale( int i )
    {
        return finalScale[ i ];
    }

    public double getOffset( int i )
    {
        return offset[ i ];
    }

    public double getInitScale( int i )
    {
        return initScale[ i ];
    }

    /*  firstPoint(double[] values)
    **////////////
    public void firstPoint(double[] values)
    //////////////
    {
        for ( int i=0; i < values.length; i++ )
        {
            // Linear mapping: a value equal to finalScale lands at y 0 and one equal to initScale
            // lands at gridHeight. Example: final 10, init -10 and height 200 place the value 0 at
            // y 100.
            if ( isDecimal[ i ] )
                y = (int) ((values[ i ]-finalScale[ i ])/ (initScale[ i ] - finalScale[ i ]) * gridHeight);
            else
            // Log scale.
            {
                // The log scale fits eight decades into the grid height: j counts whole decades
                // between the value and initScale, and pixoff places the fractional part within
                // one decade. Example: height 400 (pixdec 50), init 1 and value 100 give j 2,
                // pixoff 50 and y 300.
                double y1 = Math.log10( values[ i ] );
                int j =  (int) Math.abs( Math.log10( initScale[ i ] ) - y1 );
                int pixdec = (int) ( gridHeight / 8. );
                int pixoff = (int) (pixdec - Math.abs( y1 - (int) y1 ) * Math.abs( pixdec ) );
                y = (int) ( gridHeight - pixdec*( j - 1) ) - pixoff;
                if ( ClassBugs.isClassBugs() ) System.out.println("decade = "+Math.abs(j)+" pixdec = "+pixdec+" pixoff = "+pixoff+" y = "+y );
            }
            plotOption.firstPoint( y, i );
        }
        // A single step after all channels are placed advances the time axis once per set of
        // samples.
        plotOption.step();
    }

    /*  updatePlot(double[] values)
    **////////////
    public void updatePlot(double[] values)
    /////////
    {
        for ( int i=0; i < values.length; i++ )
        {
            if ( isDecimal[ i ] )
                y = (int) ((values[ i ]-finalScale[ i ])/ (initScale[ i ] - finalScale[ i ]) * gridHeight);
            else
            {
                double y1 = Math.log10( values[ i ] );
                int j =  (int) Math.abs( Math.log10( initScale[ i ] ) - y1 );
                int pixdec = (int) ( gridHeight / 8. );
                int pixoff = (int) ( ( Math.abs( y1 - (int) y1 ) * Math.abs( pixdec ) ) );
                // Gives the same placement as firstPoint in a different form: with height 400,
                // init 1 and value 100, pixoff is 0 and y is 400 - 50 - 50 = 300.
                y = (int) ( gridHeight - pixdec*( j - 1) ) - ( ( pixdec ) - ( pixoff ) );
            }

            plotOption.draw(y, i);
        }
        plotOption.step();
    }
}
