package gov.velvetro.controls.tools.publicplots;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

/**
 * Builds a per-fiscal-year plot of cumulative booster protons from the entry arrays and writes it
 * as PNG images.
 */
public class FixedTargetPlots {

    // Per-entry dates and proton counts
    private int bdays;
    /**
     * Entry dates, compared against the fiscal year ranges below. They must be set together with
     * bprotons and bdays before a chart is drawn.
     */
    private Date[] bdaysEntered;
    /**
     * Proton count for the entry at the same index in bdaysEntered.
     */
    private double[] bprotons;

    // Fiscal year dates
    private Date fy05Start, fy05Stop, fy06Start, fy06Stop,
		fy07Start, fy07Stop, fy08Start, fy08Stop,
		fy09Start, fy09Stop,
		fy10Start, fy10Stop,
		fy11Start, fy11Stop,
		fy12Start, fy12Stop,
		fy13Start, fy13Stop,
		fy14Start, fy14Stop,
		fy15Start, fy15Stop,
		fy16Start, fy16Stop,
		fy17Start, fy17Stop,
		fy18Start, fy18Stop,
		fy19Start, fy19Stop,
		fy20Start, fy20Stop,
		fy21Start, fy21Stop,
		fy22Start, fy22Stop,
		fy23Start, fy23Stop,
		fy24Start, fy24Stop;

    // Series colors
    private Color 
	fy07color = new Color( 150, 75, 75),
	fy08color = new Color( 230, 150, 15),
	fy09color = new Color( 126, 0, 252),
	fy10color = new Color( 128, 0, 0),
	fy11color = new Color( 102, 102, 102),
	fy12color = new Color( 14, 254, 20),
	fy13color = new Color( 241, 41, 20),
	fy14color = new Color( 41, 21, 240),
	fy15color = new Color( 5, 144, 32),
	fy16color = new Color( 19, 19, 19),
	fy17color = new Color( 255, 133, 255),
	fy18color = new Color( 150, 81, 23),
	fy19color = new Color( 174, 174, 174),
	fy20color = new Color( 142, 250, 0),
	fy21color = new Color( 255, 0, 27),
	fy22color = new Color( 4, 4, 243),
	fy23color = new Color( 41, 123, 27),
	fy24color = new Color( 87, 87, 87);

    /**
     * Writes the integrated booster beam chart to each of the given PNG files.
     * Returns 0 on success, -1 if writing failed.
     */
    public int createIntegratedBeamToBoosterChart( String[] pngFileNames ) {

	SimpleDateFormat sdff = new SimpleDateFormat("MM/dd/yyyy" );
	SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy");
	TimeSeries fy05 = new TimeSeries( "Fiscal Year 05", Second.class );
	TimeSeries fy06 = new TimeSeries( "Fiscal Year 06", Second.class );
	TimeSeries fy07 = new TimeSeries( "Fiscal Year 07", Second.class );
	TimeSeries fy08 = new TimeSeries( "Fiscal Year 08", Second.class );
	TimeSeries fy09 = new TimeSeries( "Fiscal Year 09", Second.class );
	TimeSeries fy10 = new TimeSeries( "Fiscal Year 10", Second.class );
	TimeSeries fy11 = new TimeSeries( "Fiscal Year 11", Second.class );
	TimeSeries fy12 = new TimeSeries( "Fiscal Year 12", Second.class );
	TimeSeries fy13 = new TimeSeries( "Fiscal Year 13", Second.class );
	TimeSeries fy14 = new TimeSeries( "Fiscal Year 14", Second.class );
	TimeSeries fy15 = new TimeSeries( "Fiscal Year 15", Second.class );
	TimeSeries fy16 = new TimeSeries( "Fiscal Year 16", Second.class );
	TimeSeries fy17 = new TimeSeries( "Fiscal Year 17", Second.class );
	TimeSeries fy18 = new TimeSeries( "Fiscal Year 18", Second.class );
	TimeSeries fy19 = new TimeSeries( "Fiscal Year 19", Second.class );
	TimeSeries fy20 = new TimeSeries( "Fiscal Year 20", Second.class );
	TimeSeries fy21 = new TimeSeries( "Fiscal Year 21", Second.class );
	TimeSeries fy22 = new TimeSeries( "Fiscal Year 22", Second.class );
	TimeSeries fy23 = new TimeSeries( "Fiscal Year 23", Second.class );
	TimeSeries fy24 = new TimeSeries( "Fiscal Year 24", Second.class );


	// This total is never reset at a fiscal year boundary. Each year's series therefore starts
	// from the total reached by all earlier counted entries, so the curves stack end to end rather
	// than restarting at zero.
	double integratedProtons = 0.0; // the integrated sum
	int i;
	// Entries from index bdays onward are ignored, so both arrays must hold at least bdays
	// elements.
	for( i = 1; i < bdays; ++i ) {
	    // Each range is half-open: an entry exactly at a stop date belongs to the next year. The
	    // checks are separate ifs, not else-if, so the ranges must not overlap or one entry is
	    // added to the sum twice. Entries outside every range are neither plotted nor summed.
	    if( bdaysEntered[i].compareTo( fy05Start ) >= 0 && bdaysEntered[i].compareTo( fy05Stop ) < 0 ) {
		integratedProtons += bprotons[i];
		// A Second keeps only whole seconds. If two entries fall in the same second, the add for
		// the later one throws and is only logged. That point is lost, but its protons are already
		// in the sum and raise every later point.
		try {
		    // The total is scaled down by one million for the axis. For example, a running sum of
		    // 2,500,000 plots as 2.5.
		    fy05.add( new Second( bdaysEntered[i] ), integratedProtons/1000000 );
		} catch ( Exception exc ) { exc.printStackTrace(); }
	    }
	    if( bdaysEntered[i].compareTo( fy06Start ) >= 0 && bdaysEntered[i].compareTo( fy06Stop ) < 0 ) {
		integratedProtons += bprotons[i];
		try {
		    fy06.add( new Second( bdaysEntered[i] ), integratedProtons/1000000 );
		} catch ( Exception exc ) { exc.printStackTrace(); }
	    }
	    if( bdaysEntered[i].compareTo( fy07Start ) >= 0 && bdaysEntered[i].compareTo( fy07Stop ) < 0 ) {
		integratedProtons += bprotons[i];
		try {
		    fy07.add( new Second( bdaysEntered[i] ), integratedProtons/1000000 );
		} catch ( Exception exc ) { exc.printStackTrace(); }
	    }
	    if( bdaysEntered[i].compareTo( fy08Start ) >= 0 && bdaysEntered[i].compareTo( fy08Stop ) < 0 ) {
		integratedProtons += bprotons[i];
		try {
		    fy08.add( new Second( bdaysEntered[i] ), integratedProtons/1000000 );
		} catch ( Exception exc ) { exc.printStackTrace(); }
	    }
	    if( bdaysEntered[i].compareTo( fy09Start ) >= 0 && bdaysEntered[i].compareTo( fy09Stop ) < 0 ) {
		integratedProtons += bprotons[i];
		try {
		    fy09.add( new Second( bdaysEntered[i] ), integratedProtons/1000000 );
		} catch ( Exception exc ) { exc.printStackTrace(); }
	    }
	    if( bdaysEntered[i].compareTo( fy10Start ) >= 0 && bdaysEntered[i].compareTo( fy10Stop ) < 0 ) {
		integratedProtons += bprotons[i];
		try {
		    fy10.add( new Second( bdaysEntered[i] ), integratedProtons/1000000 );
		} catch ( Exception exc ) { exc.printStackTrace(); }
	    }
	    if( bdaysEntered[i].compareTo( fy11Start ) >= 0 && bdaysEntered[i].compareTo( fy11Stop ) < 0 ) {
		integratedProtons += bprotons[i];
		try {
		    fy11.add( new Second( bdaysEntered[i] ), integratedProtons/1000000 );
		} catch ( Exception exc ) { exc.printStackTrace(); }
	    }
	    if( bdaysEntered[i].compareTo( fy12Start ) >= 0 && bdaysEntered[i].compareTo( fy12Stop ) < 0 ) {
		integratedProtons += bprotons[i];
		try {
		    fy12.add( new Second( bdaysEntered[i] ), integratedProtons/1000000 );
		} catch ( Exception exc ) { exc.printStackTrace(); }
	    }
	    if( bdaysEntered[i].compareTo( fy13Start ) >= 0 && bdaysEntered[i].compareTo( fy13Stop ) < 0 ) {
		integratedProtons += bprotons[i];
		try {
		    fy13.add( new Second( bdaysEntered[i] ), integratedProtons/1000000 );
		} catch ( Exception exc ) { exc.printStackTrace(); }
	    }
	    if( bdaysEntered[i].compareTo( fy14Start ) >= 0 && bdaysEntered[i].compareTo( fy14Stop ) < 0 ) {
		integratedProtons += bprotons[i];
		try {
		    fy14.add( new Second( bdaysEntered[i] ), integratedProtons/1000000 );
		} catch ( Exception exc ) { exc.printStackTrace(); }
	    }
	    if( bdaysEntered[i].compareTo( fy15Start ) >= 0 && bdaysEntered[i].compareTo( fy15Stop ) < 0 ) {
		integratedProtons += bprotons[i];
		try {
		    fy15.add( new Second( bdaysEntered[i] ), integratedProtons/1000000 );
		} catch ( Exception exc ) { exc.printStackTrace(); }
	    }
	    if( bdaysEntered[i].compareTo( fy16Start ) >= 0 && bdaysEntered[i].compareTo( fy16Stop ) < 0 ) {
		integratedProtons += bprotons[i];
		try {
		    fy16.add( new Second( bdaysEntered[i] ), integratedProtons/1000000 );
		} catch ( Exception exc ) { exc.printStackTrace(); }
	    }
	    if( bdaysEntered[i].compareTo( fy17Start ) >= 0 && bdaysEntered[i].compareTo( fy17Stop ) < 0 ) {
		integratedProtons += bprotons[i];
		try {
		    fy17.add( new Second( bdaysEntered[i] ), integratedProtons/1000000 );
		} catch ( Exception exc ) { exc.printStackTrace(); }
	    }
	    if( bdaysEntered[i].compareTo( fy18Start ) >= 0 && bdaysEntered[i].compareTo( fy18Stop ) < 0 ) {
		integratedProtons += bprotons[i];
		try {
		    fy18.add( new Second( bdaysEntered[i] ), integratedProtons/1000000 );
		} catch ( Exception exc ) { exc.printStackTrace(); }
	    }
	    if( bdaysEntered[i].compareTo( fy19Start ) >= 0 && bdaysEntered[i].compareTo( fy19Stop ) < 0 ) {
		integratedProtons += bprotons[i];
		try {
		    fy19.add( new Second( bdaysEntered[i] ), integratedProtons/1000000 );
		} catch ( Exception exc ) { exc.printStackTrace(); }
	    }
	    if( bdaysEntered[i].compareTo( fy20Start ) >= 0 && bdaysEntered[i].compareTo( fy20Stop ) < 0 ) {
		integratedProtons += bprotons[i];
		try {
		    fy20.add( new Second( bdaysEntered[i] ), integratedProtons/1000000 );
		} catch ( Exception exc ) { exc.printStackTrace(); }
	    }
	    if( bdaysEntered[i].compareTo( fy21Start ) >= 0 && bdaysEntered[i].compareTo( fy21Stop ) < 0 ) {
		integratedProtons += bprotons[i];
		try {
		    fy21.add( new Second( bdaysEntered[i] ), integratedProtons/1000000 );
		} catch ( Exception exc ) { exc.printStackTrace(); }
	    }
	    if( bdaysEntered[i].compareTo( fy22Start ) >= 0 && bdaysEntered[i].compareTo( fy22Stop ) < 0 ) {
		integratedProtons += bprotons[i];
		try {
		    fy22.add( new Second( bdaysEntered[i] ), integratedProtons/1000000 );
		} catch ( Exception exc ) { exc.printStackTrace(); }
	    }
	    if( bdaysEntered[i].compareTo( fy23Start ) >= 0 && bdaysEntered[i].compareTo( fy23Stop ) < 0 ) {
		integratedProtons += bprotons[i];
		try {
		    fy23.add( new Second( bdaysEntered[i] ), integratedProtons/1000000 );
		} catch ( Exception exc ) { exc.printStackTrace(); }
	    }
	    if( bdaysEntered[i].compareTo( fy24Start ) >= 0 && bdaysEntered[i].compareTo( fy24Stop ) < 0 ) {
		integratedProtons += bprotons[i];
		try {
		    fy24.add( new Second( bdaysEntered[i] ), integratedProtons/1000000 );
		} catch ( Exception exc ) { exc.printStackTrace(); }
	    }


	}

	// Dataset order fixes the series indexes: fy24 is series 0 and fy05 is series 19. The paint
	// calls below depend on this, so adding or reordering a series shifts every color and the
	// legend order.
	TimeSeriesCollection dataset = new TimeSeriesCollection( fy24 );
	dataset.addSeries( fy23 );
	dataset.addSeries( fy22 );
	dataset.addSeries( fy21 );
	dataset.addSeries( fy20 );
	dataset.addSeries( fy19 );
	dataset.addSeries( fy18 );
	dataset.addSeries( fy17 );
	dataset.addSeries( fy16 );
	dataset.addSeries( fy15 );
	dataset.addSeries( fy14 );
	dataset.addSeries( fy13 );
	dataset.addSeries( fy12 );
	dataset.addSeries( fy11 );
	dataset.addSeries( fy10 );
	dataset.addSeries( fy09 );
	dataset.addSeries( fy08 );
	dataset.addSeries( fy07 );
	dataset.addSeries( fy06 );
	dataset.addSeries( fy05 );


	DateAxis xAxis = new DateAxis( " ");
	NumberAxis yAxis = new NumberAxis( "Integrated Protons (1e18)" );

	XYPlot plot = new XYPlot( dataset, xAxis, yAxis, null );

	// Render type 1 is StandardXYItemRenderer.SHAPES, so each entry is drawn as a marker with no
	// connecting lines.
	StandardXYItemRenderer renderer =
	    new StandardXYItemRenderer( 1,
					new StandardXYToolTipGenerator() );
	plot.setRenderer( renderer );
	// Indexes 19 and 18 are fy05 and fy06. Those two years use stock colors because there are no
	// fields for them.
	plot.getRenderer().setSeriesPaint( 19, Color.darkGray );
	plot.getRenderer().setSeriesPaint( 18, Color.magenta );
	plot.getRenderer().setSeriesPaint( 17, fy07color );
	plot.getRenderer().setSeriesPaint( 16, fy08color );
	plot.getRenderer().setSeriesPaint( 15, fy09color );
	plot.getRenderer().setSeriesPaint( 14, fy10color );
	plot.getRenderer().setSeriesPaint( 13, fy11color );
	plot.getRenderer().setSeriesPaint( 12, fy12color );
	plot.getRenderer().setSeriesPaint( 11, fy13color );
	plot.getRenderer().setSeriesPaint( 10, fy14color );
	plot.getRenderer().setSeriesPaint( 9, fy15color );
	plot.getRenderer().setSeriesPaint( 8, fy16color );
	plot.getRenderer().setSeriesPaint( 7, fy17color );
	plot.getRenderer().setSeriesPaint( 6, fy18color );
	plot.getRenderer().setSeriesPaint( 5, fy19color );
	plot.getRenderer().setSeriesPaint( 4, fy20color );
	plot.getRenderer().setSeriesPaint( 3, fy21color );
	plot.getRenderer().setSeriesPaint( 2, fy22color );
	plot.getRenderer().setSeriesPaint( 1, fy23color );
	plot.getRenderer().setSeriesPaint( 0, fy24color );

	JFreeChart chart = new JFreeChart("Integrated Beam through Booster",
					  JFreeChart.DEFAULT_TITLE_FONT,
					  plot, true );
	try {
	    // The same chart is written to every name at 600 by 400 pixels. An empty array writes
	    // nothing and returns 0. A null array throws inside the try and returns -1.
	    for( i = 0; i < pngFileNames.length; ++i ) {
		File pngOutputFile = new File( pngFileNames[i] );
		try (FileOutputStream pngOutputStream = new FileOutputStream(pngOutputFile)) {
		    ChartUtilities.writeChartAsPNG(pngOutputStream,
						   chart,
						   600, 400);
		}
	    } // for filenames
	    // Success is returned only after every file has been written.
	    return 0;
	}
	catch ( Exception exc ) {
	    // The first failure stops the loop. Files earlier in the list stay written, and later ones
	    // are not attempted.
	    exc.printStackTrace();
	    return -1;
	}
    }
}
