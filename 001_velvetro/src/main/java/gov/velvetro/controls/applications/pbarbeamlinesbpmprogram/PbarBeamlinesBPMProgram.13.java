package gov.velvetro.controls.applications.pbarbeamlinesbpmprogram;

import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.LegendItem;
import org.jfree.chart.LegendItemCollection;
import org.jfree.chart.block.LineBorder;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.CombinedDomainCategoryPlot;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.DatasetRenderingOrder;
import org.jfree.chart.plot.SeriesRenderingOrder;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.data.statistics.DefaultStatisticalCategoryDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.RectangleEdge;

public final class PbarBeamlinesBPMProgram extends JControlsFrame implements ReadingCallback, ActionListener, PropertyChangeListener, DataEventObserver
{
        private JRadioButton            position;
        private JRadioButton            positionMeters;
        private JRadioButton            positionPhase;
        private JRadioButton            positionCategory;
        private JRadioButton            viewBothPlanes;
        private JRadioButton            viewHoriz;
        private JRadioButton            viewVert;
        
        /**
         * When true, the RMS calculation prints every intermediate value to standard output.
         * Static, so it applies to every instance.
         */
        private static boolean                        classBugs = false ;

        
        /**
         * Number of passes held. It is also the row index of their average in the position arrays.
         */
        private                 int                        beamPassNumber                        = 0 ;
        /**
         * Static, so every instance reads the same names. It must be set before a category view is
         * drawn, or the name lookups below throw a NullPointerException.
         */
        private static        PbarBeamlinesBPMNames        pbarBeamlinesBPMNames                = null ;
        
        /**
         * One RMS per detector, in the column order of allPositionValues.
         */
        private         double[]                allRmsValues                                = null ;

        /**
         * horizontalIndexes[ i ] is the column in allPositionValues of horizontal detector i.
         * verticalIndexes does the same for the vertical plane.
         */
        private         int[]                        horizontalIndexes                        = null ;
        private         int[]                        verticalIndexes                                = null ;

        /**
         * One row per pass plus an extra row at index beamPassNumber holding the average. One
         * column per detector: every detector for allPositionValues, only that plane's detectors
         * for the other two.
         */
        private         double[][]                horizontalPositionValues                = null ;
        private         double[][]                verticalPositionValues                = null ;
        private         double[][]                allPositionValues                        = null ;
        
        /**
         * One RMS per detector of each plane, in the column order of horizontalPositionValues and
         * verticalPositionValues.
         */
        private         double[]                allHorizontalRmsValues                        = null ;
        private         double[]                allVerticalRmsValues                        = null ;

        /**
         * Two rows, average minus RMS and average plus RMS, with one column per detector of the
         * plane.
         */
        private         double[][]                horizontalCategoryRmsData                = null ;
        private         double[][]                verticalCategoryRmsData                        = null ;
        
        /**
         * Created once and kept for the life of the frame; each calculation overwrites its entries
         * by detector name.
         */
        private DefaultStatisticalCategoryDataset        horizontalDataSetRMS        = new DefaultStatisticalCategoryDataset() ;
        private DefaultStatisticalCategoryDataset        verticalDataSetRMS                = new DefaultStatisticalCategoryDataset() ;

        private        CombinedDomainCategoryPlot        overlaidVerticalCategoryPlotHorizontal        = null ;
        private        CombinedDomainCategoryPlot        overlaidVerticalCategoryPlotVertical                 = null ;

        private                CategoryPlot                        positionValuesHorizontal        = null ;
        private                CategoryPlot                        positionValuesVertical                = null ;

        private                 JFreeChart                        horizontalBPMPositionsCategories        = null;
        private                 JFreeChart                        horizontalBPMPositionMeters                = null;
        private                 JFreeChart                        horizontalBPMPositionPhaseAdvance = null ;

        private                 JFreeChart                        verticalBPMPositionsCategories         = null;
        private                 JFreeChart                        verticalBPMPositionMeters                = null;
        private                 JFreeChart                        verticalBPMPositionPhaseAdvance        = null ;

        private        CombinedDomainXYPlot                horizontalOverlaidXYPlot                = null ;
        private        CombinedDomainXYPlot                verticalOverlaidXYPlot                = null ;
        
        private        XYPlot                                horizontalPositionsXYPlot                = null ;
        private        XYPlot                                 verticalPositionsXYPlot                = null ;

        /**
         * One two-point series per detector, rebuilt on every calculation.
         */
        private XYSeries[]                                        horizontalPositionsRMS                = null ;
        private        XYSeries[]                                        verticalPositionsRMS                 = null ;
        
        private        XYSeriesCollection                        horizontalBPMPositionXYDataCollection        = null ;
        private        XYSeriesCollection                         verticalBPMPositionXYDataCollection         = null ;

        /**
         * x positions for the XY charts, one per detector of the plane, in the same order as that
         * plane's position columns.
         */
        private                double[]                                horizontalBPMLocationsInMeters                        = null ;
        private                double[]                                horizontalBPMLocationsInPhaseAdvance                = null ;
        private                double[]                                verticalBPMLocationsInMeters                        = null ;
        private                double[]                                verticalBPMLocationsInPhaseAdvance                = null ;
        
        private               JTextArea                        horizontalBpmDataText                        = null ;
        private               JTextArea                         verticalBpmDataText                        = null ;
        
        /**
         * Static and public, so all instances share these counts. While they are zero, every loop
         * over detectors does nothing.
         */
        public static        int                                ALL_BPM_DETECTORS                        = 0 ;
        public static        int                                HORZ_BPM_DETECTORS                = 0 ;
        public static        int                                VERT_BPM_DETECTORS                 = 0 ;
    
        /**
         * Computes the spread of the stored passes about their average for every detector and for
         * each plane, then draws it as a band from average minus RMS to average plus RMS on the
         * charts the radio buttons select. Rows 0 to beamPassNumber - 1 of the position arrays
         * must hold one pass each and row beamPassNumber their average, so each of those arrays
         * needs beamPassNumber + 1 rows. allRmsValues, allHorizontalRmsValues,
         * allVerticalRmsValues, horizontalPositionsRMS and verticalPositionsRMS must already be
         * allocated to at least the matching detector count.
         */
        private void calculateAndDisplayRmsBPMPosition()
        {
                // The same status line is shown in the frame and also published as a message.
                displaySomeStatus( "Time: " + PbarBeamlinesBPMProgram.timeStamper() + " calculateAndDisplayRmsBPMPosition()" ) ;
                publishMessage( "Time: " + PbarBeamlinesBPMProgram.timeStamper() + " calculateAndDisplayRmsBPMPosition()" ) ;

                if( classBugs == true )
                {
                        System.out.println( "\r\n\r\nTime: " + PbarBeamlinesBPMProgram.timeStamper() + " calculateAndDisplayRmsBPMPosition()" ) ;
                }
                
                double                deviationsSummed                = 0 ;
                double                standardDeviation                = 0 ;
                
                // Scratch arrays sized to the pass count and shared by all three loops below. With
                // beamPassNumber of zero they are empty and every inner loop is skipped.
                double[]        deviations                = new double[ this.beamPassNumber ] ;
                double[]        deviationsSquared        = new double[ this.beamPassNumber ] ;
            
                // Sample RMS of each BPM about the average kept in row beamPassNumber
                for( int i = 0 ; i < PbarBeamlinesBPMProgram.ALL_BPM_DETECTORS ; ++i )
                {
                        // The trace prints the average held in row beamPassNumber before the
                        // deviations of detector i.
                        if( classBugs == true )
                        {
                                System.out.println( "Time: " + PbarBeamlinesBPMProgram.timeStamper() + " Average of the allPositionValues["
                                + " " + this.beamPassNumber + " ][ " + i + " ] = " + this.allPositionValues[ this.beamPassNumber ][ i ] ) ;
                        }

                        for( int j = 0 ; j < this.beamPassNumber ; ++j )
                        {
                                if( classBugs == true )
                                {
                                        System.out.println( "Time: " + PbarBeamlinesBPMProgram.timeStamper() + " allPositionValues[ " + j + " ][ " + i + " ] = "
                                        + this.allPositionValues[ j ][ i ] ) ;
                                }
                                
                                // Deviation of pass j from this detector's average.
                                deviations[ j ] = this.allPositionValues[ j ][ i ] - this.allPositionValues[ this.beamPassNumber ][ i ] ;
                                
                                if( classBugs == true )
                                {
                                        System.out.println( "Time: " + PbarBeamlinesBPMProgram.timeStamper() + " deviations[ " + j + " ] = " + deviations[ j ] ) ;
                                }
                                    
                                // Math.pow with exponent 2 gives the same result as deviations[ j
                                // ] * deviations[ j ].
                                deviationsSquared[ j ] = Math.pow( deviations[ j ] , 2 ) ;
                                
                                if( classBugs == true )
                                {
                                        System.out.println( "Time: " + PbarBeamlinesBPMProgram.timeStamper() + " deviationsSquared[ " + j + " ] = " + deviationsSquared[ j ] ) ;
                                }
                                    
                                deviationsSummed += deviationsSquared[ j ] ;
                                
                                if( classBugs == true )
                                {
                                        System.out.println( "Time: " + PbarBeamlinesBPMProgram.timeStamper() + " deviationsSummed = " + deviationsSummed ) ;
                                }
                                
                        }
                            
                        // Dividing by beamPassNumber - 1 gives the sample form, so
                        // standardDeviation holds the variance until the square root below.
                        // Example with three passes reading 1.0, 2.0 and 3.0 and an average of 2.0
                        // in row beamPassNumber: the deviations are -1, 0 and 1, their squares sum
                        // to 2, 2 / 2 gives 1.0, and the square root is an RMS of 1.0. At least
                        // two passes are needed; with beamPassNumber equal to 1 the divisor is
                        // zero and the result is not a finite number.
                        standardDeviation = deviationsSummed / ( this.beamPassNumber - 1 ) ;
                        
                        if( classBugs == true )
                        {
                                System.out.println( "Time: " + PbarBeamlinesBPMProgram.timeStamper() + " standardDeviation = deviationsSummed /"
                                + " ( this.beamPassNumber - 1 ) = " + standardDeviation ) ;
                        }
                                
                        // The chained assignment stores the square root both in the result array
                        // and in standardDeviation, which is then read only by the trace below.
                        this.allRmsValues[ i ] = standardDeviation = Math.sqrt( standardDeviation ) ;
                        
                        if( classBugs == true )
                        {
                                System.out.println( "Time: " + PbarBeamlinesBPMProgram.timeStamper() + " Math.sqrt( standardDeviation ) = " + standardDeviation ) ;
                        }
                            
                        // Clearing the sum here keeps each detector's RMS independent; without it
                        // the next detector's sum would include every earlier one. The deviations
                        // arrays need no clearing because every entry below beamPassNumber is
                        // rewritten before it is read.
                        deviationsSummed = standardDeviation = 0 ;
                }

                for( int i = 0 ; i < PbarBeamlinesBPMProgram.HORZ_BPM_DETECTORS ; ++i )
                {
                        if( classBugs == true )
                        {
                                System.out.println( "Time: " + PbarBeamlinesBPMProgram.timeStamper() + " Average of the horizontalPositionValues["
                                + " this.beamPassNumber ][ " + i + " ] = " + this.horizontalPositionValues[ this.beamPassNumber ][ i ] ) ;
                        }

                        for( int j = 0 ; j < this.beamPassNumber ; ++j )
                        {
                                if( classBugs == true )
                                {
                                        System.out.println( "Time: " + PbarBeamlinesBPMProgram.timeStamper() + " horizontalPositionValues[ " + j + " ][ " + i + " ] = "
                                        + this.horizontalPositionValues[ j ][ i ] ) ;
                                }

                                // The spread is taken from allPositionValues through
                                // horizontalIndexes, but the trace above prints
                                // horizontalPositionValues and the band drawn below is centred on
                                // that array. horizontalPositionValues[ r ][ i ] must equal
                                // allPositionValues[ r ][ horizontalIndexes[ i ] ] for every row r
                                // up to beamPassNumber, or the band will not sit around the values
                                // this RMS was taken from.
                                deviations[ j ] = this.allPositionValues[ j ][ this.horizontalIndexes[ i ]] - this.allPositionValues[ this.beamPassNumber ][ this.horizontalIndexes[ i ]] ;
                                
                                if( classBugs == true )
                                {
                                        System.out.println( "Time: " + PbarBeamlinesBPMProgram.timeStamper() + " deviations[ " + j + " ] = " + deviations[ j ] ) ;
                                }
                                    
                                deviationsSquared[ j ] = Math.pow( deviations[ j ] , 2 ) ;
                                
                                if( classBugs == true )
                                {
                                        System.out.println( "Time: " + PbarBeamlinesBPMProgram.timeStamper() + " deviationsSquared[ " + j + " ] = " + deviationsSquared[ j ] ) ;
                                }
                                    
                                deviationsSummed += deviationsSquared[ j ] ;
                                
                                if( classBugs == true )
                                {
                                        System.out.println( "Time: " + PbarBeamlinesBPMProgram.timeStamper() + " deviationsSummed = " + deviationsSummed ) ;
                                }
                                
                        }
                            
                        standardDeviation = deviationsSummed / ( this.beamPassNumber - 1 ) ;
                        
                        if( classBugs == true )
                        {
                                System.out.println( "Time: " + PbarBeamlinesBPMProgram.timeStamper() + " standardDeviation = deviationsSummed /"
                                + " ( this.beamPassNumber - 1 ) = " + standardDeviation ) ;
                        }
                                
                        // Index i here is the position among the horizontal detectors, not the
                        // column in allPositionValues.
                        this.allHorizontalRmsValues[ i ] = standardDeviation = Math.sqrt( standardDeviation ) ;
                        
                        if( classBugs == true )
                        {
                                System.out.println( "Time: " + PbarBeamlinesBPMProgram.timeStamper() + " Math.sqrt( standardDeviation ) = " + standardDeviation ) ;
                        }
                            
                        deviationsSummed = standardDeviation = 0 ;
                }

                for( int i = 0 ; i < PbarBeamlinesBPMProgram.VERT_BPM_DETECTORS ; ++i )
                {
                        if( classBugs == true )
                        {
                                System.out.println( "Time: " + PbarBeamlinesBPMProgram.timeStamper() + " Average of the verticalPositionValues["
                                + " this.beamPassNumber ][ " + i + " ] = " + this.verticalPositionValues[ this.beamPassNumber ][ i ] ) ;
                        }

                        for( int j = 0 ; j < this.beamPassNumber ; ++j )
                        {
                                if( classBugs == true )
                                {
                                        System.out.println( "Time: " + PbarBeamlinesBPMProgram.timeStamper() + " verticalPositionValues[ " + j + " ][ " + i + " ] = "
                                        + this.verticalPositionValues[ j ][ i ] ) ;
                                }

                                // As in the horizontal loop, the spread comes from
                                // allPositionValues through verticalIndexes while the band is
                                // centred on verticalPositionValues. verticalPositionValues[ r ][
                                // i ] must equal allPositionValues[ r ][ verticalIndexes[ i ] ]
                                // for the two to agree.
                                deviations[ j ] = this.allPositionValues[ j ][ this.verticalIndexes[ i ]] - this.allPositionValues[ this.beamPassNumber ][ this.verticalIndexes[ i ]] ;
                                
                                if( classBugs == true )
                                {
                                        System.out.println( "Time: " + PbarBeamlinesBPMProgram.timeStamper() + " deviations[ " + j + " ] = " + deviations[ j ] ) ;
                                }
                                    
                                deviationsSquared[ j ] = Math.pow( deviations[ j ] , 2 ) ;
                                
                                if( classBugs == true )
                                {
                                        System.out.println( "Time: " + PbarBeamlinesBPMProgram.timeStamper() + " deviationsSquared[ " + j + " ] = " + deviationsSquared[ j ] ) ;
                                }
                                    
                                deviationsSummed += deviationsSquared[ j ] ;
                                
                                if( classBugs == true )
                                {
                                        System.out.println( "Time: " + PbarBeamlinesBPMProgram.timeStamper() + " deviationsSummed = " + deviationsSummed ) ;
                                }
                                
                        }
                            
                        standardDeviation = deviationsSummed / ( this.beamPassNumber - 1 ) ;
                        
                        if( classBugs == true )
                        {
                                System.out.println( "Time: " + PbarBeamlinesBPMProgram.timeStamper() + " standardDeviation = deviationsSummed /"
                                + " ( this.beamPassNumber - 1 ) = " + standardDeviation ) ;
                        }
                                
                        // Index i here is the position among the vertical detectors, not the
                        // column in allPositionValues.
                        this.allVerticalRmsValues[ i ] = standardDeviation = Math.sqrt( standardDeviation ) ;

                        if( classBugs == true )
                        {
                                System.out.println( "Time: " + PbarBeamlinesBPMProgram.timeStamper() + " Math.sqrt( standardDeviation ) = " + standardDeviation ) ;
                        }
                        
                        deviationsSummed = standardDeviation = 0 ;
                }

                // The RMS values above are always computed, but they are drawn only in the
                // position view. Inside it, the category choice picks between the XY charts below
                // and the category charts further down.
                if( this.position.isSelected()   == true )
                {
                        if( this.positionCategory.isSelected()   != true )
                        {
                                // Runs only for the horizontal plane alone. The both-planes case
                                // is drawn by its own block further down, so these blocks never
                                // both run for the same plane.
                                if( this.viewHoriz.isSelected()   == true && this.viewBothPlanes.isSelected()   != true )
                                {
                                        for( int i = 0 ; i < PbarBeamlinesBPMProgram.HORZ_BPM_DETECTORS ; ++i )
                                        {
                                                // Each detector gets its own series holding two
                                                // points at one x value, which draws a vertical bar
                                                // from average minus RMS to average plus RMS.
                                                // Example with an average of 2.0 and an RMS of 0.5
                                                // at x 12.5: the points are (12.5, 1.5) and (12.5,
                                                // 2.5). XYSeries accepts the repeated x value by
                                                // default. Every one of these series has the same
                                                // empty key.
                                                this.horizontalPositionsRMS[ i ] = new XYSeries( "" ) ;

                                                // The x value is the detector's location in meters
                                                // here or its phase advance below. If neither button
                                                // is selected the series stays empty and no bar is
                                                // drawn for that detector.
                                                if( this.positionMeters.isSelected()   == true )
                                                {
                                                        this.horizontalPositionsRMS[ i ].add(
                                                                this.horizontalBPMLocationsInMeters[ i ] ,
                                                                this.horizontalPositionValues[ this.beamPassNumber ][ i ] - this.allHorizontalRmsValues[ i ] ) ;

                                                        this.horizontalPositionsRMS[ i ].add(
                                                                this.horizontalBPMLocationsInMeters[ i ] ,
                                                                this.horizontalPositionValues[ this.beamPassNumber ][ i ] + this.allHorizontalRmsValues[ i ] ) ;
                                                }

                                                if( this.positionPhase.isSelected()   == true )
                                                {
                                                        this.horizontalPositionsRMS[ i ].add(
                                                                this.horizontalBPMLocationsInPhaseAdvance[ i ] ,
                                                                this.horizontalPositionValues[ this.beamPassNumber ][ i ] - this.allHorizontalRmsValues[ i ] ) ;

                                                        this.horizontalPositionsRMS[ i ].add(
                                                                this.horizontalBPMLocationsInPhaseAdvance[ i ] ,
                                                                this.horizontalPositionValues[ this.beamPassNumber ][ i ] + this.allHorizontalRmsValues[ i ] ) ;
                                                }

                                                // Appended after whatever series the collection
                                                // already holds, so these series take the following
                                                // indexes and share the plot's renderer.
                                                this.horizontalBPMPositionXYDataCollection.addSeries( this.horizontalPositionsRMS[ i ] ) ;
                                
                                                int count = 0 ;
                                
                                                count = this.horizontalBPMPositionXYDataCollection.getSeriesCount() ;

                                                // Green with a 2.0 stroke matches the green legend
                                                // entry for Beam Positions RMS built below.
                                                this.horizontalPositionsXYPlot.getRenderer().setSeriesPaint( count , java.awt.Color.GREEN ) ;
                                                this.horizontalPositionsXYPlot.getRenderer().setSeriesStroke( count , new BasicStroke( 2.0f )) ;
                                                // FORWARD draws series in index order, so series
                                                // appended later, including these RMS bars, are
                                                // painted over the earlier ones. The call repeats on
                                                // every pass through the loop with the same setting.
                                                this.horizontalPositionsXYPlot.setSeriesRenderingOrder(SeriesRenderingOrder.FORWARD);
                                        }
                                
                                        // Hands the collection to the plot once every detector has
                                        // its series.
                                        this.horizontalPositionsXYPlot.setDataset( this.horizontalBPMPositionXYDataCollection ) ;
                
                                        // The returned text area replaces the one held in
                                        // horizontalBpmDataText. The vertical plane passes 18
                                        // where this passes 17.
                                        horizontalBpmDataText = prepareGraphTextDataDisplay( 17 , 1 , true ) ;
                                        
                                        // Blocks the calling thread for 250 ms. An interrupt ends
                                        // the pause early and the exception is dropped, which also
                                        // leaves the thread's interrupt flag cleared.
                                        try { Thread.sleep( 250 ) ; } catch( Exception e ) {} ;

                                        // The order of these four labels fixes the order of the
                                        // legend entries. Each entry gets its own colour: the
                                        // renderer's default paint, cyan, red and green.
                                        String[]  legendNames = {"Beam Positions","Last Beam Position","Beam Positions Average","Beam Positions RMS"};
                        
                                        //Remove the default legend
                                        if( this.positionMeters.isSelected()   == true )
                                        {
                                                // removeLegend takes off the chart's legend and
                                                // clearSubtitles then removes every remaining
                                                // subtitle. Any other subtitle on this chart is lost
                                                // as well, and only the legend added below is put
                                                // back.
                                                this.horizontalBPMPositionMeters.removeLegend();
                                                this.horizontalBPMPositionMeters.clearSubtitles();
                                        }
                                        if( this.positionPhase.isSelected()   == true )
                                        {
                                                this.horizontalBPMPositionPhaseAdvance.removeLegend();
                                                this.horizontalBPMPositionPhaseAdvance.clearSubtitles();
                                        }

                                        //Add custom legend
                                        LegendItemCollection collection = new LegendItemCollection();
                            
                                        // Each entry shows only a filled shape in its colour; the
                                        // line is switched off and no line shape is given. The
                                        // same four entries are built this way in every branch of
                                        // this method.
                                        LegendItem item_n_0 = new LegendItem(legendNames[0] , legendNames[0] , legendNames[0] ,
                                                "" , true , XYLineAndShapeRenderer.DEFAULT_SHAPE , true , XYLineAndShapeRenderer.DEFAULT_PAINT ,
                                                true , XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT , XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE ,
                                                false , null , XYLineAndShapeRenderer.DEFAULT_STROKE , XYLineAndShapeRenderer.DEFAULT_PAINT);
                                        collection.add(item_n_0);
                            
                                        LegendItem item_n_1 = new LegendItem(legendNames[1] , legendNames[1] , legendNames[1] ,
                                                "" , true , XYLineAndShapeRenderer.DEFAULT_SHAPE , true , java.awt.Color.CYAN ,
                                                true , XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT , XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE ,
                                                false , null , XYLineAndShapeRenderer.DEFAULT_STROKE , XYLineAndShapeRenderer.DEFAULT_PAINT);
                                        collection.add(item_n_1);
            
                                        LegendItem item_n_2 = new LegendItem(legendNames[2] , legendNames[2] , legendNames[2] ,
                                                "" , true , XYLineAndShapeRenderer.DEFAULT_SHAPE , true , java.awt.Color.RED ,
                                                true , XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT , XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE ,
                                                false , null , XYLineAndShapeRenderer.DEFAULT_STROKE , XYLineAndShapeRenderer.DEFAULT_PAINT);
                                        collection.add(item_n_2);
            
                                        LegendItem item_n_3 = new LegendItem(legendNames[3] , legendNames[3] , legendNames[3] ,
                                                "" , true , XYLineAndShapeRenderer.DEFAULT_SHAPE , true , java.awt.Color.GREEN ,
                                                true , XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT , XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE ,
                                                false , null , XYLineAndShapeRenderer.DEFAULT_STROKE , XYLineAndShapeRenderer.DEFAULT_PAINT);
                                        collection.add(item_n_3);
                
                                        // With fixed items set, the combined plot reports only
                                        // these four entries. Without them the legend would list
                                        // the plot's own series, which here includes one RMS
                                        // series per detector, all with the same empty key.
                                        this.horizontalOverlaidXYPlot.setFixedLegendItems(collection);
                                                                    
                                        // The legend title takes its items from the combined plot,
                                        // so it shows the fixed set above.
                                        LegendTitle lt = new LegendTitle( this.horizontalOverlaidXYPlot );
                                        lt.setPosition(RectangleEdge.BOTTOM);
                                        lt.setFrame(new LineBorder());
                                    
                                        // The legend is added only to the chart whose x-axis
                                        // choice is selected, the same one it was removed from
                                        // above. If neither meters nor phase is selected, nothing
                                        // is removed and nothing is added.
                                        if( this.positionMeters.isSelected()   == true )
                                        {
                                                this.horizontalBPMPositionMeters.addLegend(lt);
                                        }
                                        if( this.positionPhase.isSelected()   == true )
                                        {
                                                this.horizontalBPMPositionPhaseAdvance.addLegend(lt);
                                        }
                                }

                                if( this.viewVert.isSelected()   == true && this.viewBothPlanes.isSelected()   != true )
                                {
                                        for( int i = 0 ; i < PbarBeamlinesBPMProgram.VERT_BPM_DETECTORS ; ++i )
                                        {
                                                // Same two-point bar as the horizontal plane, built
                                                // from the vertical average and RMS.
                                                this.verticalPositionsRMS[ i ] = new XYSeries( "" ) ;

                                                if( this.positionMeters.isSelected()   == true )
                                                {
                                                        this.verticalPositionsRMS[ i ].add(
                                                                this.verticalBPMLocationsInMeters[ i ] ,
                                                                this.verticalPositionValues[ this.beamPassNumber ][ i ] - this.allVerticalRmsValues[ i ] ) ;

                                                        this.verticalPositionsRMS[ i ].add(
                                                                this.verticalBPMLocationsInMeters[ i ] ,
                                                                this.verticalPositionValues[ this.beamPassNumber ][ i ] + this.allVerticalRmsValues[ i ] ) ;
                                                }

                                                if( this.positionPhase.isSelected()   == true )
                                                {
                                                        this.verticalPositionsRMS[ i ].add(
                                                                this.verticalBPMLocationsInPhaseAdvance[ i ] ,
                                                                this.verticalPositionValues[ this.beamPassNumber ][ i ] - this.allVerticalRmsValues[ i ] ) ;
                                                        
                                                        this.verticalPositionsRMS[ i ].add(
                                                                this.verticalBPMLocationsInPhaseAdvance[ i ] ,
                                                                this.verticalPositionValues[ this.beamPassNumber ][ i ] + this.allVerticalRmsValues[ i ] ) ;
                                                }

                                                // Appended after the series the vertical collection
                                                // already holds.
                                                this.verticalBPMPositionXYDataCollection.addSeries( this.verticalPositionsRMS[ i ] ) ;
                                
                                                int count = 0 ;
                                
                                                count = this.verticalBPMPositionXYDataCollection.getSeriesCount() ;

                                                // Green with a 2.0 stroke, as on the horizontal
                                                // plot, to match the RMS legend entry.
                                                this.verticalPositionsXYPlot.getRenderer().setSeriesPaint( count , java.awt.Color.GREEN ) ;
                                                this.verticalPositionsXYPlot.getRenderer().setSeriesStroke( count , new BasicStroke( 2.0f )) ;
                                                this.verticalPositionsXYPlot.setSeriesRenderingOrder( SeriesRenderingOrder.FORWARD ) ;
                                        }
                                
                                        // Hands the vertical collection to its plot once every
                                        // detector has its series.
                                        this.verticalPositionsXYPlot.setDataset( this.verticalBPMPositionXYDataCollection ) ;
                
                                        // The returned text area replaces the one held in
                                        // verticalBpmDataText.
                                        verticalBpmDataText = prepareGraphTextDataDisplay( 18 , 1 , true ) ;
                                        
                                        try { Thread.sleep( 250 ) ; } catch( Exception e ) {} ;

                                        String[]  legendNames = {"Beam Positions","Last Beam Position","Beam Positions Average","Beam Positions RMS"};
                        
                                        //Remove the default legend
                                        if( this.positionMeters.isSelected()   == true )
                                        {
                                                // Clears every subtitle on the vertical chart, not
                                                // only its legend.
                                                this.verticalBPMPositionMeters.removeLegend();
                                                this.verticalBPMPositionMeters.clearSubtitles();
                                        }
                                        if( this.positionPhase.isSelected()   == true )
                                        {
                                                this.verticalBPMPositionPhaseAdvance.removeLegend();
                                                this.verticalBPMPositionPhaseAdvance.clearSubtitles();
                                        }

                                        //Add custom legend
                                        LegendItemCollection collection = new LegendItemCollection();
                            
                                        LegendItem item_n_0 = new LegendItem(legendNames[0] , legendNames[0] , legendNames[0] ,
                                                "" , true , XYLineAndShapeRenderer.DEFAULT_SHAPE , true , XYLineAndShapeRenderer.DEFAULT_PAINT ,
                                                true , XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT , XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE ,
                                                false , null , XYLineAndShapeRenderer.DEFAULT_STROKE , XYLineAndShapeRenderer.DEFAULT_PAINT);
                                        collection.add(item_n_0);
                            
                                        LegendItem item_n_1 = new LegendItem(legendNames[1] , legendNames[1] , legendNames[1] ,
                                                "" , true , XYLineAndShapeRenderer.DEFAULT_SHAPE , true , java.awt.Color.CYAN ,
                                                true , XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT , XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE ,
                                                false , null , XYLineAndShapeRenderer.DEFAULT_STROKE , XYLineAndShapeRenderer.DEFAULT_PAINT);
                                        collection.add(item_n_1);
            
                                        LegendItem item_n_2 = new LegendItem(legendNames[2] , legendNames[2] , legendNames[2] ,
                                                "" , true , XYLineAndShapeRenderer.DEFAULT_SHAPE , true , java.awt.Color.RED ,
                                                true , XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT , XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE ,
                                                false , null , XYLineAndShapeRenderer.DEFAULT_STROKE , XYLineAndShapeRenderer.DEFAULT_PAINT);
                                        collection.add(item_n_2);
            
                                        LegendItem item_n_3 = new LegendItem(legendNames[3] , legendNames[3] , legendNames[3] ,
                                                "" , true , XYLineAndShapeRenderer.DEFAULT_SHAPE , true , java.awt.Color.GREEN ,
                                                true , XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT , XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE ,
                                                false , null , XYLineAndShapeRenderer.DEFAULT_STROKE , XYLineAndShapeRenderer.DEFAULT_PAINT);
                                        collection.add(item_n_3);
                
                                        // Fixed items keep the vertical legend to the same four
                                        // entries.
                                        this.verticalOverlaidXYPlot.setFixedLegendItems(collection);
                                                                    
                                        LegendTitle lt = new LegendTitle( this.verticalOverlaidXYPlot );
                                        lt.setPosition(RectangleEdge.BOTTOM);
                                        lt.setFrame(new LineBorder());
                                    
                                        // As for the horizontal chart, the legend goes only to the
                                        // chart whose x-axis choice is selected.
                                        if( this.positionMeters.isSelected()   == true )
                                        {
                                                this.verticalBPMPositionMeters.addLegend(lt);
                                        }
                                        if( this.positionPhase.isSelected()   == true )
                                        {
                                                this.verticalBPMPositionPhaseAdvance.addLegend(lt);
                                        }
                                }

                                // Both planes in the XY view: the horizontal and then the vertical
                                // series, dataset and legend are built in turn, each on its own
                                // plot and chart.
                                if( this.viewBothPlanes.isSelected()   == true )
                                {
                                        for( int i = 0 ; i < PbarBeamlinesBPMProgram.HORZ_BPM_DETECTORS ; ++i )
                                        {
                                                this.horizontalPositionsRMS[ i ] = new XYSeries( "" ) ;

                                                if( this.positionMeters.isSelected()   == true )
                                                {
                                                        this.horizontalPositionsRMS[ i ].add(
                                                                this.horizontalBPMLocationsInMeters[ i ] ,
                                                                this.horizontalPositionValues[ this.beamPassNumber ][ i ] - this.allHorizontalRmsValues[ i ] ) ;

                                                        this.horizontalPositionsRMS[ i ].add(
                                                                this.horizontalBPMLocationsInMeters[ i ] ,
                                                                this.horizontalPositionValues[ this.beamPassNumber ][ i ] + this.allHorizontalRmsValues[ i ] ) ;
                                                }

                                                if( this.positionPhase.isSelected()   == true )
                                                {
                                                        this.horizontalPositionsRMS[ i ].add(
                                                                this.horizontalBPMLocationsInPhaseAdvance[ i ] ,
                                                                this.horizontalPositionValues[ this.beamPassNumber ][ i ] - this.allHorizontalRmsValues[ i ] ) ;

                                                        this.horizontalPositionsRMS[ i ].add(
                                                                this.horizontalBPMLocationsInPhaseAdvance[ i ] ,
                                                                this.horizontalPositionValues[ this.beamPassNumber ][ i ] + this.allHorizontalRmsValues[ i ] ) ;
                                                }

                                                this.horizontalBPMPositionXYDataCollection.addSeries( this.horizontalPositionsRMS[ i ] ) ;
                                
                                                int count = 0 ;
                                
                                                count = this.horizontalBPMPositionXYDataCollection.getSeriesCount() ;

                                                this.horizontalPositionsXYPlot.getRenderer().setSeriesPaint( count , java.awt.Color.GREEN ) ;
                                                this.horizontalPositionsXYPlot.getRenderer().setSeriesStroke( count , new BasicStroke( 2.0f )) ;
                                                this.horizontalPositionsXYPlot.setSeriesRenderingOrder(SeriesRenderingOrder.FORWARD);
                                        }
                                
                                        this.horizontalPositionsXYPlot.setDataset( this.horizontalBPMPositionXYDataCollection ) ;
                
                                        try { Thread.sleep( 250 ) ; } catch( Exception e ) {} ;
                
                                        String[]  legendNames = {"Beam Positions","Last Beam Position","Beam Positions Average","Beam Positions RMS"};
                
                                        //Remove the default legend
                                        if( this.positionMeters.isSelected()   == true )
                                        {
                                                this.horizontalBPMPositionMeters.removeLegend();
                                                this.horizontalBPMPositionMeters.clearSubtitles();
                                        }
                                        if( this.positionPhase.isSelected()   == true )
                                        {
                                                this.horizontalBPMPositionPhaseAdvance.removeLegend();
                                                this.horizontalBPMPositionPhaseAdvance.clearSubtitles();
                                        }

                                        //Add custom legend
                                        LegendItemCollection collection = new LegendItemCollection();
                            
                                        LegendItem item_n_0 = new LegendItem(legendNames[0] , legendNames[0] , legendNames[0] ,
                                                "" , true , XYLineAndShapeRenderer.DEFAULT_SHAPE , true , XYLineAndShapeRenderer.DEFAULT_PAINT ,
                                                true , XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT , XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE ,
                                                false , null , XYLineAndShapeRenderer.DEFAULT_STROKE , XYLineAndShapeRenderer.DEFAULT_PAINT);
                                        collection.add(item_n_0);
                            
                                        LegendItem item_n_1 = new LegendItem(legendNames[1] , legendNames[1] , legendNames[1] ,
                                                "" , true , XYLineAndShapeRenderer.DEFAULT_SHAPE , true , java.awt.Color.CYAN ,
                                                true , XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT , XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE ,
                                                false , null , XYLineAndShapeRenderer.DEFAULT_STROKE , XYLineAndShapeRenderer.DEFAULT_PAINT);
                                        collection.add(item_n_1);
            
                                                LegendItem item_n_2 = new LegendItem(legendNames[2] , legendNames[2] , legendNames[2] ,
                                                "" , true , XYLineAndShapeRenderer.DEFAULT_SHAPE , true , java.awt.Color.RED ,
                                                true , XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT , XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE ,
                                                false , null , XYLineAndShapeRenderer.DEFAULT_STROKE , XYLineAndShapeRenderer.DEFAULT_PAINT);
                                        collection.add(item_n_2);
            
                                        LegendItem item_n_3 = new LegendItem(legendNames[3] , legendNames[3] , legendNames[3] ,
                                                "" , true , XYLineAndShapeRenderer.DEFAULT_SHAPE , true , java.awt.Color.GREEN ,
                                                true , XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT , XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE ,
                                                false , null , XYLineAndShapeRenderer.DEFAULT_STROKE , XYLineAndShapeRenderer.DEFAULT_PAINT);
                                        collection.add(item_n_3);
                
                                        this.horizontalOverlaidXYPlot.setFixedLegendItems(collection);
                                                                    
                                        LegendTitle lt = new LegendTitle( this.horizontalOverlaidXYPlot );
                                        lt.setPosition(RectangleEdge.BOTTOM);
                                        lt.setFrame(new LineBorder());
                                    
                                        if( this.positionMeters.isSelected()   == true )
                                        {
                                                this.horizontalBPMPositionMeters.addLegend(lt);
                                        }
                                        if( this.positionPhase.isSelected()   == true )
                                        {
                                                this.horizontalBPMPositionPhaseAdvance.addLegend(lt);
                                        }

                                        // The vertical series are built only after the horizontal
                                        // legend is in place; the two planes use separate
                                        // collections, plots and charts.
                                        for( int i = 0 ; i < PbarBeamlinesBPMProgram.VERT_BPM_DETECTORS ; ++i )
                                        {
                                                this.verticalPositionsRMS[ i ] = new XYSeries( "" ) ;

                                                if( this.positionMeters.isSelected()   == true )
                                                {
                                                        this.verticalPositionsRMS[ i ].add(
                                                                this.verticalBPMLocationsInMeters[ i ] ,
                                                                this.verticalPositionValues[ this.beamPassNumber ][ i ] - this.allVerticalRmsValues[ i ] ) ;

                                                        this.verticalPositionsRMS[ i ].add(
                                                                this.verticalBPMLocationsInMeters[ i ] ,
                                                                this.verticalPositionValues[ this.beamPassNumber ][ i ] + this.allVerticalRmsValues[ i ] ) ;
                                                }

                                                if( this.positionPhase.isSelected()   == true )
                                                {
                                                        this.verticalPositionsRMS[ i ].add(
                                                                this.verticalBPMLocationsInPhaseAdvance[ i ] ,
                                                                this.verticalPositionValues[ this.beamPassNumber ][ i ] - this.allVerticalRmsValues[ i ] ) ;
                                                        
                                                        this.verticalPositionsRMS[ i ].add(
                                                                this.verticalBPMLocationsInPhaseAdvance[ i ] ,
                                                                this.verticalPositionValues[ this.beamPassNumber ][ i ] + this.allVerticalRmsValues[ i ] ) ;
                                                }

                                                this.verticalBPMPositionXYDataCollection.addSeries( this.verticalPositionsRMS[ i ] ) ;
                                
                                                int count = 0 ;
                                
                                                count = this.verticalBPMPositionXYDataCollection.getSeriesCount() ;

                                                this.verticalPositionsXYPlot.getRenderer().setSeriesPaint( count , java.awt.Color.GREEN ) ;
                                                this.verticalPositionsXYPlot.getRenderer().setSeriesStroke( count , new BasicStroke( 2.0f )) ;
                                                this.verticalPositionsXYPlot.setSeriesRenderingOrder( SeriesRenderingOrder.FORWARD ) ;
                                        }
                                
                                        this.verticalPositionsXYPlot.setDataset( this.verticalBPMPositionXYDataCollection ) ;
                                        
                                        // In the both-planes XY view only the vertical text area
                                        // is prepared here.
                                        verticalBpmDataText = prepareGraphTextDataDisplay( 18 , 1 , true ) ;

                                        try { Thread.sleep( 250 ) ; } catch( Exception e ) {} ;

                                        //Remove the default legend
                                        if( this.positionMeters.isSelected()   == true )
                                        {
                                                this.verticalBPMPositionMeters.removeLegend();
                                                this.verticalBPMPositionMeters.clearSubtitles();
                                        }
                                        if( this.positionPhase.isSelected()   == true )
                                        {
                                                this.verticalBPMPositionPhaseAdvance.removeLegend();
                                                this.verticalBPMPositionPhaseAdvance.clearSubtitles();
                                        }

                                        //Add custom legend
                                        collection = new LegendItemCollection();
                            
                                        item_n_0 = new LegendItem(legendNames[0] , legendNames[0] , legendNames[0] ,
                                                "" , true , XYLineAndShapeRenderer.DEFAULT_SHAPE , true , XYLineAndShapeRenderer.DEFAULT_PAINT ,
                                                true , XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT , XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE ,
                                                false , null , XYLineAndShapeRenderer.DEFAULT_STROKE , XYLineAndShapeRenderer.DEFAULT_PAINT);
                                        collection.add(item_n_0);
                            
                                        item_n_1 = new LegendItem(legendNames[1] , legendNames[1] , legendNames[1] ,
                                                "" , true , XYLineAndShapeRenderer.DEFAULT_SHAPE , true , java.awt.Color.CYAN ,
                                                true , XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT , XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE ,
                                                false , null , XYLineAndShapeRenderer.DEFAULT_STROKE , XYLineAndShapeRenderer.DEFAULT_PAINT);
                                        collection.add(item_n_1);
            
                                        item_n_2 = new LegendItem(legendNames[2] , legendNames[2] , legendNames[2] ,
                                                "" , true , XYLineAndShapeRenderer.DEFAULT_SHAPE , true , java.awt.Color.RED ,
                                                true , XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT , XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE ,
                                                false , null , XYLineAndShapeRenderer.DEFAULT_STROKE , XYLineAndShapeRenderer.DEFAULT_PAINT);
                                        collection.add(item_n_2);
            
                                        item_n_3 = new LegendItem(legendNames[3] , legendNames[3] , legendNames[3] ,
                                                "" , true , XYLineAndShapeRenderer.DEFAULT_SHAPE , true , java.awt.Color.GREEN ,
                                                true , XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT , XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE ,
                                                false , null , XYLineAndShapeRenderer.DEFAULT_STROKE , XYLineAndShapeRenderer.DEFAULT_PAINT);
                                        collection.add(item_n_3);
                
                                        this.verticalOverlaidXYPlot.setFixedLegendItems(collection);
                                                                    
                                        lt = new LegendTitle( this.verticalOverlaidXYPlot );
                                        lt.setPosition(RectangleEdge.BOTTOM);
                                        lt.setFrame(new LineBorder());
                                    
                                        if( this.positionMeters.isSelected()   == true )
                                        {
                                                this.verticalBPMPositionMeters.addLegend(lt);
                                        }
                                        if( this.positionPhase.isSelected()   == true )
                                        {
                                                this.verticalBPMPositionPhaseAdvance.addLegend(lt);
                                        }
                                }
                        }
                        // Category view: the bands become value pairs in the statistical category
                        // datasets instead of XY series. The position check repeats the enclosing
                        // one.
                        if( this.position.isSelected()   == true &&  this.positionCategory.isSelected()   == true )
                        {
                                if( this.viewHoriz.isSelected()   == true && this.viewBothPlanes.isSelected()   != true )
                                {
                                        // Row 0 holds average minus RMS and row 1 average plus RMS
                                        // for each horizontal detector. Example: an average of 2.0
                                        // and an RMS of 0.5 give 1.5 in row 0 and 2.5 in row 1.
                                        // The array is reallocated on every call.
                                        this.horizontalCategoryRmsData = new double[ 2 ][ PbarBeamlinesBPMProgram.HORZ_BPM_DETECTORS ] ;

                                        for( int i = 0 ; i < PbarBeamlinesBPMProgram.HORZ_BPM_DETECTORS ; ++i )
                                        {
                                                this.horizontalCategoryRmsData[ 0 ][ i ] = this.horizontalPositionValues[ this.beamPassNumber ][ i ] - this.allHorizontalRmsValues[ i ] ;
                                                this.horizontalCategoryRmsData[ 1 ][ i ] = this.horizontalPositionValues[ this.beamPassNumber ][ i ] + this.allHorizontalRmsValues[ i ] ;
                                        }

                                        // The array allocated here is replaced at once by the one
                                        // returned on the next line. That array must hold at least
                                        // HORZ_BPM_DETECTORS names, in the same order as the
                                        // columns of horizontalPositionValues, because categories[
                                        // i ] labels the values of detector i.
                                        String[]        categories        = new String[ PbarBeamlinesBPMProgram.HORZ_BPM_DETECTORS ] ;
                                        categories                                 = PbarBeamlinesBPMProgram.pbarBeamlinesBPMNames.getHorizontalBPMs() ;

                                        for ( int i = 0; i < PbarBeamlinesBPMProgram.HORZ_BPM_DETECTORS; ++i )
                                        {
                                            // The standard deviation is passed as 0.0 because only
                                            // the mean carries the band end. Values are stored
                                            // under the row keys "-RMS" and "+RMS" with the
                                            // detector name as the column key. Adding again under
                                            // the same pair of keys replaces the earlier value, so
                                            // later calls update the bars instead of adding rows.
                                            // Two detectors with the same name would share one
                                            // column.
                                            horizontalDataSetRMS.add(this.horizontalCategoryRmsData[ 0 ][ i ] , 0.0 , "-RMS" , categories[i]);
                                            horizontalDataSetRMS.add(this.horizontalCategoryRmsData[ 1 ][ i ] , 0.0 , "+RMS" , categories[i]);
                                         }

                                        MyMinMaxCategoryRenderer        rmsRenderer        = new MyMinMaxCategoryRenderer() ;
                                        // Index 1 leaves the dataset at index 0 of this plot
                                        // untouched. This dataset and a new renderer replace
                                        // whatever index 1 held before.
                                        this.positionValuesHorizontal.setDataset( 1 , horizontalDataSetRMS ) ;
                                        this.positionValuesHorizontal.setRenderer( 1 , rmsRenderer ) ;
                                        // FORWARD renders datasets in index order, so the RMS
                                        // values at index 1 are drawn over the dataset at index 0.
                                        this.positionValuesHorizontal.setDatasetRenderingOrder( DatasetRenderingOrder.FORWARD ) ;

                                        horizontalBpmDataText = prepareGraphTextDataDisplay( 17 , 1 , true ) ;

                                        try { Thread.sleep( 250 ) ; } catch( Exception e ) {} ;
                
                                        String[] legendNames = { "Beam Positions" , "Last Beam Position" , "Beam Positions Average" , "Beam Positions RMS" } ;
                        
                                        //        Remove the default legend
                                        this.horizontalBPMPositionsCategories.removeLegend() ;
                                        // Everything on the chart's subtitle list goes, not only
                                        // the legend, before the custom legend is added back.
                                        this.horizontalBPMPositionsCategories.clearSubtitles() ;
                                        
                                        //        Add custom legend
                                        LegendItemCollection collection = new LegendItemCollection() ;
                            
                                        LegendItem item_n_0 = new LegendItem(legendNames[ 0 ] , legendNames[ 0 ] , legendNames[ 0 ] ,
                                                "" , true , XYLineAndShapeRenderer.DEFAULT_SHAPE , true , XYLineAndShapeRenderer.DEFAULT_PAINT ,
                                                true , XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT , XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE ,
                                                false , null , XYLineAndShapeRenderer.DEFAULT_STROKE , XYLineAndShapeRenderer.DEFAULT_PAINT) ;
                                        collection.add( item_n_0 ) ;
                            
                                        LegendItem item_n_1 = new LegendItem(legendNames[ 1 ] , legendNames[ 1 ] , legendNames[ 1 ] ,
                                                "" , true , XYLineAndShapeRenderer.DEFAULT_SHAPE , true , java.awt.Color.CYAN ,
                                                true , XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT , XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE ,
                                                false , null , XYLineAndShapeRenderer.DEFAULT_STROKE , XYLineAndShapeRenderer.DEFAULT_PAINT) ;
                                        collection.add( item_n_1 ) ;
            
                                        LegendItem item_n_2 = new LegendItem(legendNames[ 2 ] , legendNames[ 2 ] , legendNames[ 2 ] ,
                                                "" , true , XYLineAndShapeRenderer.DEFAULT_SHAPE , true , java.awt.Color.RED ,
                                                true , XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT , XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE ,
                                                false , null , XYLineAndShapeRenderer.DEFAULT_STROKE , XYLineAndShapeRenderer.DEFAULT_PAINT) ;
                                        collection.add(item_n_2);
            
                                        LegendItem item_n_3 = new LegendItem(legendNames[ 3 ] , legendNames[ 3 ] , legendNames[ 3 ] ,
                                                "" , true , XYLineAndShapeRenderer.DEFAULT_SHAPE , true , java.awt.Color.GREEN ,
                                                true , XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT , XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE ,
                                                false , null , XYLineAndShapeRenderer.DEFAULT_STROKE , XYLineAndShapeRenderer.DEFAULT_PAINT) ;
                                        collection.add( item_n_3 ) ;
                
                                        // Fixed items keep the legend to these four entries rather
                                        // than the "-RMS" and "+RMS" rows and the other series of
                                        // the combined plot.
                                        this.overlaidVerticalCategoryPlotHorizontal.setFixedLegendItems( collection ) ;
                                                                    
                                        LegendTitle lt = new LegendTitle( this.overlaidVerticalCategoryPlotHorizontal ) ;
                                        lt.setPosition( RectangleEdge.BOTTOM ) ;
                                        lt.setFrame( new LineBorder()) ;

                                        this.horizontalBPMPositionsCategories.addLegend( lt ) ;
                                }

                                if( this.viewVert.isSelected()   == true && this.viewBothPlanes.isSelected()   != true )
                                {
                                        // Same two-row layout as the horizontal array: average
                                        // minus RMS in row 0, average plus RMS in row 1.
                                        this.verticalCategoryRmsData = new double[ 2 ][ PbarBeamlinesBPMProgram.VERT_BPM_DETECTORS ] ;

                                        for( int i = 0 ; i < PbarBeamlinesBPMProgram.VERT_BPM_DETECTORS ; ++i )
                                        {
                                        this.verticalCategoryRmsData[ 0 ][ i ] = this.verticalPositionValues[ this.beamPassNumber ][ i ] - this.allVerticalRmsValues[ i ] ;
                                        this.verticalCategoryRmsData[ 1 ][ i ] = this.verticalPositionValues[ this.beamPassNumber ][ i ] + this.allVerticalRmsValues[ i ] ;
                                        }

                                        // The vertical names must hold at least VERT_BPM_DETECTORS
                                        // entries, in the same order as the columns of
                                        // verticalPositionValues.
                                        String[]        categories        = new String[ PbarBeamlinesBPMProgram.VERT_BPM_DETECTORS ] ;
                                        categories                                 = PbarBeamlinesBPMProgram.pbarBeamlinesBPMNames.getVerticalBPMs() ;

                                        for ( int i = 0; i < PbarBeamlinesBPMProgram.VERT_BPM_DETECTORS; ++i )
                                        {
                                            // The same row keys as the horizontal dataset; a
                                            // repeated name and key pair replaces the earlier
                                            // value.
                                            this.verticalDataSetRMS.add(this.verticalCategoryRmsData[ 0 ][ i ] , 0.0 , "-RMS" , categories[i]);
                                            this.verticalDataSetRMS.add(this.verticalCategoryRmsData[ 1 ][ i ] , 0.0 , "+RMS" , categories[i]);
                                         }

                                        MyMinMaxCategoryRenderer        rmsRenderer        = new MyMinMaxCategoryRenderer() ;
                                        // Index 1 of the vertical plot, drawn over index 0 because
                                        // of the FORWARD order set below.
                                        this.positionValuesVertical.setDataset( 1 , this.verticalDataSetRMS ) ;
                                        this.positionValuesVertical.setRenderer( 1 , rmsRenderer ) ;
                                        this.positionValuesVertical.setDatasetRenderingOrder( DatasetRenderingOrder.FORWARD ) ;

                                        verticalBpmDataText = prepareGraphTextDataDisplay( 18 , 1 , true ) ;

                                        try { Thread.sleep( 250 ) ; } catch( Exception e ) {} ;
                
                                        String[] legendNames = { "Beam Positions" , "Last Beam Position" , "Beam Positions Average" , "Beam Positions RMS" } ;
                        
                                        //        Remove the default legend
                                        this.verticalBPMPositionsCategories.removeLegend() ;
                                        // Clears every subtitle on the vertical category chart
                                        // before the custom legend is added back.
                                        this.verticalBPMPositionsCategories.clearSubtitles() ;
                                        
                                        //        Add custom legend
                                        LegendItemCollection collection = new LegendItemCollection() ;
                            
                                        LegendItem item_n_0 = new LegendItem(legendNames[ 0 ] , legendNames[ 0 ] , legendNames[ 0 ] ,
                                                "" , true , XYLineAndShapeRenderer.DEFAULT_SHAPE , true , XYLineAndShapeRenderer.DEFAULT_PAINT ,
                                                true , XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT , XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE ,
                                                false , null , XYLineAndShapeRenderer.DEFAULT_STROKE , XYLineAndShapeRenderer.DEFAULT_PAINT) ;
                                        collection.add( item_n_0 ) ;
                            
                                        LegendItem item_n_1 = new LegendItem(legendNames[ 1 ] , legendNames[ 1 ] , legendNames[ 1 ] ,
                                                "" , true , XYLineAndShapeRenderer.DEFAULT_SHAPE , true , java.awt.Color.CYAN ,
                                                true , XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT , XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE ,
                                                false , null , XYLineAndShapeRenderer.DEFAULT_STROKE , XYLineAndShapeRenderer.DEFAULT_PAINT) ;
                                        collection.add( item_n_1 ) ;
            
                                        LegendItem item_n_2 = new LegendItem(legendNames[ 2 ] , legendNames[ 2 ] , legendNames[ 2 ] ,
                                                "" , true , XYLineAndShapeRenderer.DEFAULT_SHAPE , true , java.awt.Color.RED ,
                                                true , XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT , XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE ,
                                                false , null , XYLineAndShapeRenderer.DEFAULT_STROKE , XYLineAndShapeRenderer.DEFAULT_PAINT) ;
                                        collection.add(item_n_2);
            
                                        LegendItem item_n_3 = new LegendItem(legendNames[ 3 ] , legendNames[ 3 ] , legendNames[ 3 ] ,
                                                "" , true , XYLineAndShapeRenderer.DEFAULT_SHAPE , true , java.awt.Color.GREEN ,
                                                true , XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT , XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE ,
                                                false , null , XYLineAndShapeRenderer.DEFAULT_STROKE , XYLineAndShapeRenderer.DEFAULT_PAINT) ;
                                        collection.add( item_n_3 ) ;
                
                                        // Fixed items keep the vertical category legend to the
                                        // same four entries.
                                        this.overlaidVerticalCategoryPlotVertical.setFixedLegendItems( collection ) ;
                                                                    
                                        LegendTitle lt = new LegendTitle( this.overlaidVerticalCategoryPlotVertical ) ;
                                        lt.setPosition( RectangleEdge.BOTTOM ) ;
                                        lt.setFrame( new LineBorder()) ;

                                        this.verticalBPMPositionsCategories.addLegend( lt ) ;
                                }

                                // Both planes in the category view: the horizontal and then the
                                // vertical datasets, renderers and legends are built in turn, each
                                // on its own plot and chart.
                                if( this.viewBothPlanes.isSelected()   == true )
                                {
                                        this.horizontalCategoryRmsData = new double[ 2 ][ PbarBeamlinesBPMProgram.HORZ_BPM_DETECTORS ] ;

                                        for( int i = 0 ; i < PbarBeamlinesBPMProgram.HORZ_BPM_DETECTORS ; ++i )
                                        {
                                                this.horizontalCategoryRmsData[ 0 ][ i ] = this.horizontalPositionValues[ this.beamPassNumber ][ i ] - this.allHorizontalRmsValues[ i ] ;
                                                this.horizontalCategoryRmsData[ 1 ][ i ] = this.horizontalPositionValues[ this.beamPassNumber ][ i ] + this.allHorizontalRmsValues[ i ] ;
                                        }

                                        String[]        categories        = new String[ PbarBeamlinesBPMProgram.HORZ_BPM_DETECTORS ] ;
                                        categories                                 = PbarBeamlinesBPMProgram.pbarBeamlinesBPMNames.getHorizontalBPMs() ;

                                        for ( int i = 0; i < PbarBeamlinesBPMProgram.HORZ_BPM_DETECTORS; ++i )
                                        {
                                            this.horizontalDataSetRMS.add(this.horizontalCategoryRmsData[ 0 ][ i ] , 0.0 , "-RMS" , categories[i]);
                                            this.horizontalDataSetRMS.add(this.horizontalCategoryRmsData[ 1 ][ i ] , 0.0 , "+RMS" , categories[i]);
                                        }

                                        // Each plane gets its own renderer object rather than one
                                        // shared between the two plots.
                                        MyMinMaxCategoryRenderer        rmsRenderer1        = new MyMinMaxCategoryRenderer() ;
                                        this.positionValuesHorizontal.setDataset( 1 , this.horizontalDataSetRMS ) ;
                                        this.positionValuesHorizontal.setRenderer( 1 , rmsRenderer1 ) ;
                                        this.positionValuesHorizontal.setDatasetRenderingOrder( DatasetRenderingOrder.FORWARD ) ;

                                        try { Thread.sleep( 250 ) ; } catch( Exception e ) {} ;

                                        String[]  legendNames = { "Beam Positions" , "Last Beam Position" , "Beam Positions Average" , "Beam Positions RMS" } ;
                        
                                        //        Remove the default legend
                                        this.horizontalBPMPositionsCategories.removeLegend();
                                        this.horizontalBPMPositionsCategories.clearSubtitles();

                                        //        Add custom legend
                                        LegendItemCollection collection = new LegendItemCollection();
                            
                                        LegendItem item_n_0 = new LegendItem(legendNames[ 0 ] , legendNames[ 0 ] , legendNames[ 0 ] ,
                                            "" , true , XYLineAndShapeRenderer.DEFAULT_SHAPE , true , XYLineAndShapeRenderer.DEFAULT_PAINT ,
                                            true , XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT , XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE ,
                                            false , null , XYLineAndShapeRenderer.DEFAULT_STROKE , XYLineAndShapeRenderer.DEFAULT_PAINT);
                                        collection.add(item_n_0);
                            
                                        LegendItem item_n_1 = new LegendItem(legendNames[ 1 ] , legendNames[ 1 ] , legendNames[ 1 ] ,
                                            "" , true , XYLineAndShapeRenderer.DEFAULT_SHAPE , true , java.awt.Color.CYAN ,
                                            true , XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT , XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE ,
                                            false , null , XYLineAndShapeRenderer.DEFAULT_STROKE , XYLineAndShapeRenderer.DEFAULT_PAINT);
                                        collection.add(item_n_1);
            
                                        LegendItem item_n_2 = new LegendItem(legendNames[ 2 ] , legendNames[ 2 ] , legendNames[ 2 ] ,
                                            "" , true , XYLineAndShapeRenderer.DEFAULT_SHAPE , true , java.awt.Color.RED ,
                                            true , XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT , XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE ,
                                            false , null , XYLineAndShapeRenderer.DEFAULT_STROKE , XYLineAndShapeRenderer.DEFAULT_PAINT);
                                        collection.add(item_n_2);
            
                                        LegendItem item_n_3 = new LegendItem(legendNames[ 3 ] , legendNames[ 3 ] , legendNames[ 3 ] ,
                                            "" , true , XYLineAndShapeRenderer.DEFAULT_SHAPE , true , java.awt.Color.GREEN ,
                                            true , XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT , XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE ,
                                            false , null , XYLineAndShapeRenderer.DEFAULT_STROKE , XYLineAndShapeRenderer.DEFAULT_PAINT);
                                        collection.add(item_n_3);
                
                                        this.overlaidVerticalCategoryPlotHorizontal.setFixedLegendItems( collection ) ;
                                                                    
                                        LegendTitle lt = new LegendTitle( this.overlaidVerticalCategoryPlotHorizontal ) ;
                                        lt.setPosition( RectangleEdge.BOTTOM ) ;
                                        lt.setFrame( new LineBorder()) ;

                                        this.horizontalBPMPositionsCategories.addLegend( lt ) ;

                                        // The vertical plane of the both-planes category view,
                                        // built the same way as its single-plane block.
                                        this.verticalCategoryRmsData = new double[ 2 ][ PbarBeamlinesBPMProgram.VERT_BPM_DETECTORS ] ;

                                        for( int i = 0 ; i < PbarBeamlinesBPMProgram.VERT_BPM_DETECTORS ; ++i )
                                        {
                                        this.verticalCategoryRmsData[ 0 ][ i ] = this.verticalPositionValues[ this.beamPassNumber ][ i ] - this.allVerticalRmsValues[ i ] ;
                                        this.verticalCategoryRmsData[ 1 ][ i ] = this.verticalPositionValues[ this.beamPassNumber ][ i ] + this.allVerticalRmsValues[ i ] ;
                                        }

                                        // The vertical names returned here must hold at least
                                        // VERT_BPM_DETECTORS entries, in the same order as the
                                        // columns of verticalPositionValues.
                                        String[]        categories2        = new String[ PbarBeamlinesBPMProgram.VERT_BPM_DETECTORS ] ;
                                        categories2                                 = PbarBeamlinesBPMProgram.pbarBeamlinesBPMNames.getVerticalBPMs() ;

                                        for ( int i = 0; i < PbarBeamlinesBPMProgram.VERT_BPM_DETECTORS; ++i )
                                        {
                                            this.verticalDataSetRMS.add(this.verticalCategoryRmsData[ 0 ][ i ] , 0.0 , "-RMS" , categories2[i]);
                                            this.verticalDataSetRMS.add(this.verticalCategoryRmsData[ 1 ][ i ] , 0.0 , "+RMS" , categories2[i]);
                                         }

                                        MyMinMaxCategoryRenderer        rmsRenderer2        = new MyMinMaxCategoryRenderer() ;
                                        // The RMS dataset and a new renderer replace whatever
                                        // index 1 of the vertical plot held before.
                                        this.positionValuesVertical.setDataset( 1 , this.verticalDataSetRMS ) ;
                                        this.positionValuesVertical.setRenderer( 1 , rmsRenderer2 ) ;
                                        this.positionValuesVertical.setDatasetRenderingOrder( DatasetRenderingOrder.FORWARD ) ;

                                        try { Thread.sleep( 250 ) ; } catch( Exception e ) {} ;

                                        String[]  legendNames2 = { "Beam Positions" , "Last Beam Position" , "Beam Positions Average" , "Beam Positions RMS" } ;
                        
                                        //        Remove the default legend
                                        this.verticalBPMPositionsCategories.removeLegend();
                                        // Clears every subtitle on the vertical category chart,
                                        // not only its legend.
                                        this.verticalBPMPositionsCategories.clearSubtitles();

                                        //        Add custom legend
                                        collection = new LegendItemCollection();
                            
                                        item_n_0 = new LegendItem(legendNames2[ 0 ] , legendNames2[ 0 ] , legendNames2[ 0 ] ,
                                            "" , true , XYLineAndShapeRenderer.DEFAULT_SHAPE , true , XYLineAndShapeRenderer.DEFAULT_PAINT ,
                                            true , XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT , XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE ,
                                            false , null , XYLineAndShapeRenderer.DEFAULT_STROKE , XYLineAndShapeRenderer.DEFAULT_PAINT);
                                        collection.add(item_n_0);
                            
                                        item_n_1 = new LegendItem(legendNames2[ 1 ] , legendNames2[ 1 ] , legendNames2[ 1 ] ,
                                            "" , true , XYLineAndShapeRenderer.DEFAULT_SHAPE , true , java.awt.Color.CYAN ,
                                            true , XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT , XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE ,
                                            false , null , XYLineAndShapeRenderer.DEFAULT_STROKE , XYLineAndShapeRenderer.DEFAULT_PAINT);
                                        collection.add(item_n_1);
            
                                        item_n_2 = new LegendItem(legendNames2[ 2 ] , legendNames2[ 2 ] , legendNames2[ 2 ] ,
                                            "" , true , XYLineAndShapeRenderer.DEFAULT_SHAPE , true , java.awt.Color.RED ,
                                            true , XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT , XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE ,
                                            false , null , XYLineAndShapeRenderer.DEFAULT_STROKE , XYLineAndShapeRenderer.DEFAULT_PAINT);
                                        collection.add(item_n_2);
            
                                        item_n_3 = new LegendItem(legendNames2[ 3 ] , legendNames2[ 3 ] , legendNames2[ 3 ] ,
                                            "" , true , XYLineAndShapeRenderer.DEFAULT_SHAPE , true , java.awt.Color.GREEN ,
                                            true , XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT , XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE ,
                                            false , null , XYLineAndShapeRenderer.DEFAULT_STROKE , XYLineAndShapeRenderer.DEFAULT_PAINT);
                                        collection.add(item_n_3);
                
                                        // The collection variable now holds a new set, so the
                                        // horizontal plot keeps the one it was given above.
                                        this.overlaidVerticalCategoryPlotVertical.setFixedLegendItems( collection ) ;
                                                                    
                                        lt = new LegendTitle( this.overlaidVerticalCategoryPlotVertical ) ;
                                        lt.setPosition( RectangleEdge.BOTTOM ) ;
                                        lt.setFrame( new LineBorder()) ;

                                        this.verticalBPMPositionsCategories.addLegend( lt ) ;
                                }
                        }
                }
          }
    }
