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
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.RectangleEdge;

/**
 * Frame that plots beam position at each horizontal and vertical BPM against either its location
 * in meters or its phase advance. Each beam pass adds one series to the plane's collection. The
 * pass whose number equals requestedBeamPasses adds the closing series, which the non-circular
 * path draws red and wider and labels as the average in the legend.
 */
public final class PbarBeamlinesBPMProgram extends JControlsFrame
                                          implements ReadingCallback,
                                                     ActionListener,
													 PropertyChangeListener,
													 DataEventObserver
{
    /**
     * The updater reads every one of these buttons without a null check, so all of them must be
     * built before the first refresh, including the three initialized to null below.
     */
    private JRadioButton positionRecall;
    private JRadioButton positionLive;
    private JRadioButton positionLiveMinusRecall;
    private JRadioButton positionRecalledLoggedData;
    private JRadioButton positionRecallMinusRecall;
    private JRadioButton positionMeters = null; 
    private JRadioButton positionPhase = null; 
    private JRadioButton viewBothPlanes = null; 
    private JRadioButton viewHoriz;
    private JRadioButton viewVert;

    /**
     * Static switch for console tracing. While it is false none of the trace lines run, including
     * ones that read recalledRecord1Positions in modes that otherwise never touch it.
     */
    private static boolean classBugs = false;

	/**
	 * Selects the circular acquisition path. When it is set, the final pass only attaches the
	 * collection to the plot and skips the red series, stroke widths and legend.
	 */
	private boolean circularDAQ = false;
	/**
	 * With circular acquisition, this flag makes a pass reuse the series already stored at its
	 * index instead of creating and registering a new one. It also makes each update end with
	 * shiftBPMData.
	 */
	private boolean circularDAQBeamPasses = false;
	/**
	 * Reading passes are numbered 0 to requestedBeamPasses - 1, and pass requestedBeamPasses adds
	 * the closing series. Every per-pass array therefore needs requestedBeamPasses + 1 rows; with
	 * the default 4 that is rows 0 to 4.
	 */
	private int requestedBeamPasses = 4;
	/**
	 * Current pass, used both as the row in the position arrays and as the series index in each
	 * collection and renderer. The paint calls depend on exactly one series being added per pass,
	 * starting from an empty collection, so that the two indexes agree.
	 */
	private int beamPassNumber = 0;

    /**
     * Holds both planes. It is reached only through horizontalIndexes and verticalIndexes, never
     * by a plane's own detector index.
     */
    private double[] recalledRecord1Positions = null;
	
    /**
     * Maps a detector's index within its plane to its index in recalledRecord1Positions and
     * allPositionValues. Each map needs at least as many entries as the plane's detector count.
     */
    private int[] horizontalIndexes = null;
    private int[] verticalIndexes = null;

    /**
     * Indexed [pass][detector]. The live minus recall mode changes rows in place, and the recall
     * modes overwrite row 0.
     */
    private double[][] horizontalPositionValues = null;
    private double[][] verticalPositionValues = null;
    /**
     * Only row 0 is read, and always through the plane index maps.
     */
    private double[][] allPositionValues = null;

    /**
     * One chart per x-axis choice. The legend is removed and rebuilt on whichever of the pair is
     * selected.
     */
    private JFreeChart horizontalBPMPositionMeters = null;
    private JFreeChart horizontalBPMPositionPhaseAdvance = null;
    private JFreeChart verticalBPMPositionMeters = null;
    private JFreeChart verticalBPMPositionPhaseAdvance = null;
    
	/**
	 * The legend is built on this combined plot, so the fixed legend items set on it, not the
	 * series in the positions plot, are what the legend shows.
	 */
	private CombinedDomainXYPlot horizontalOverlaidXYPlot = null;
	private CombinedDomainXYPlot verticalOverlaidXYPlot = null;

	/**
	 * Series colours and strokes are set on this plot's renderer, and the finished collection is
	 * attached to it.
	 */
	private XYPlot horizontalPositionsXYPlot = null;
	private XYPlot verticalPositionsXYPlot = null;
    
	/**
	 * One series per pass, stored at the pass number, so the array needs as many rows as the
	 * position arrays.
	 */
	private XYSeries[] horizontalPositionsXYSeriesArray = null;
	private XYSeries[] verticalPositionsXYSeriesArray = null;

	private XYSeriesCollection horizontalBPMPositionXYDataCollection = null;
	private XYSeriesCollection verticalBPMPositionXYDataCollection = null;
	
    /**
     * x coordinates, parallel to the detector index of the same plane.
     */
    private double[] horizontalBPMLocationsInMeters = null;
    private double[] horizontalBPMLocationsInPhaseAdvance = null;
    private double[] verticalBPMLocationsInMeters = null;
    private double[] verticalBPMLocationsInPhaseAdvance = null;

    private JTextArea horizontalBpmDataText = null;
    private JTextArea verticalBpmDataText = null;
	
    /**
     * Static and writable, so every frame shares these counts. They bound the detector loops. At
     * zero, each pass still adds a series, but with no points.
     */
    public static int HORZ_BPM_DETECTORS = 0;
    public static int VERT_BPM_DETECTORS = 0;
    
    // Refreshes the beam-position XY plots, data series and legends for the selected planes.
    private void updateBeamlineBPMXYPlot()
    {
     // Before each call, the position row for beamPassNumber must already hold this pass's
     // readings, and the collections must already hold one series for each earlier pass. No point
     // is added unless positionMeters or positionPhase is selected. If both are, each detector
     // adds two points to the same series.
     if( classBugs ) System.out.println( "\r\n\r\nTime: " + timeStamper() + " updateBeamlineBPMXYPlot()" );
    	
		// report the beam pass number while requested passes remain
		//
		if( this.beamPassNumber < this.requestedBeamPasses )
		 {
		   displaySomeStatus( "Time: " + timeStamper() + " Beam pass number = " + (this.beamPassNumber+1) );
		   publishMessage(    "Time: " + timeStamper() + " Beam pass number = " + (this.beamPassNumber+1) );
		   if( classBugs ) System.out.println( "Time: " + timeStamper() + " Beam pass number = " + (this.beamPassNumber+1) );
		 } // end if()
		   
	  // add the raw data to the empty DAQ XY plot data series
	  //
	  if( this.viewHoriz.isSelected() && (! this.viewBothPlanes.isSelected()) )
	   {
	     if( ! this.circularDAQ ) // initialize data plot series
	      {
	      	// start a new data series for this beam pass
	      	//
		      this.horizontalPositionsXYSeriesArray[this.beamPassNumber] = new XYSeries( "" );
		      
		      for( int index = 0 ; index < HORZ_BPM_DETECTORS ; index ++ )
		       {
		        if( classBugs ) System.out.println( "horizontalPositionValues[ this.beamPassNumber ][ " + index + " ] = " + this.horizontalPositionValues[ this.beamPassNumber ][ index ] );
		        if( classBugs ) System.out.println( "recalledRecord1Positions[ horizontalIndexes[ "+index+" ] ] = " + this.recalledRecord1Positions[ this.horizontalIndexes[ index ] ] );
		        
		        // The subtraction is done in place, so calling the update twice for one pass
		        // subtracts the recalled value twice. The closing row at requestedBeamPasses is
		        // left as it is.
		        if( this.positionLiveMinusRecall.isSelected() ) 
		         {
		          if( this.beamPassNumber != this.requestedBeamPasses )
		           {
		            this.horizontalPositionValues[ this.beamPassNumber ][ index ] -= this.recalledRecord1Positions[ this.horizontalIndexes[ index ] ];
		           } // end if()
		         } // end if()
		        	
			      if ( this.positionRecall.isSelected() )
			       {
			        // Recall modes write row 0 only, but the point added below reads row
			        // beamPassNumber, so recalled values reach the plot only on pass 0. If both
			        // recall buttons are selected, the recall minus recall value written next
			        // replaces this one.
			        this.horizontalPositionValues[ 0 ][ index ] = this.recalledRecord1Positions[ this.horizontalIndexes[ index ] ];
			       } // end if()
			        
			      if ( this.positionRecallMinusRecall.isSelected() )
			       {
			        // Reads row 0 of allPositionValues through the same index map and writes row
			        // 0, so like the recall above it is plotted only on pass 0.
			        this.horizontalPositionValues[ 0 ][ index ] = this.allPositionValues[ 0 ][ this.horizontalIndexes[ index ] ];
			       } // end if()
		        
		       if( classBugs ) System.out.println( "horizontalPositionValues[ this.beamPassNumber ][ " + index + " ] -= recalledRecord1Positions[ horizontalIndexes[ "+index+" ] ] = " + this.horizontalPositionValues[ this.beamPassNumber ][ index ] );
		        	
		       if( this.positionMeters.isSelected() )
		        {
		         this.horizontalPositionsXYSeriesArray[ this.beamPassNumber ].add( this.horizontalBPMLocationsInMeters[ index ], this.horizontalPositionValues[ this.beamPassNumber ][ index ] );
		        }
		       if( this.positionPhase.isSelected() )
		        {
		         this.horizontalPositionsXYSeriesArray[ this.beamPassNumber ].add( this.horizontalBPMLocationsInPhaseAdvance[ index ], this.horizontalPositionValues[ this.beamPassNumber ][ index ] );
		        }
		         
		      } // end for()
		      
		      // Added once per pass so the series index in the collection stays equal to the pass
		      // number.
		      this.horizontalBPMPositionXYDataCollection.addSeries( this.horizontalPositionsXYSeriesArray[ this.beamPassNumber ] );
	      } // end if()
	      
	      if( this.circularDAQ )
	       {
	        // Without circularDAQBeamPasses a fresh series is created here. With it, the series
	        // already stored at this index is reused, so it must already exist or the
	        // phase-advance add below fails.
	        if( ! this.circularDAQBeamPasses )
	         {
			   this.horizontalPositionsXYSeriesArray[this.beamPassNumber] = new XYSeries( "" );		   	   
	         } // end if()
	        
		    for( int index = 0 ; index < HORZ_BPM_DETECTORS ; index ++ )
		     {
		      if( this.positionLiveMinusRecall.isSelected() )
		       {
		        // Unlike the non-circular path, this subtraction is not skipped on the closing
		        // pass.
		        this.horizontalPositionValues[ this.beamPassNumber ][ index ] -= this.recalledRecord1Positions[ this.horizontalIndexes[ index ] ];
		       } // end if()

		      if( this.positionMeters.isSelected() )
		       {
		        if( ! this.circularDAQBeamPasses )
		         {
		          this.horizontalPositionsXYSeriesArray[ this.beamPassNumber ].add( this.horizontalBPMLocationsInMeters[ index ], this.horizontalPositionValues[ this.beamPassNumber ][ index ] );
		         } // end if()
		       }
		      // Phase-advance points are added whether or not a fresh series was created, so with
		      // circularDAQBeamPasses they are appended to the reused series; meter points above
		      // are added only to a fresh one.
		      if( this.positionPhase.isSelected() )
		       {
		        this.horizontalPositionsXYSeriesArray[ this.beamPassNumber ].add( this.horizontalBPMLocationsInPhaseAdvance[ index ], this.horizontalPositionValues[ this.beamPassNumber ][ index ] );
		       }
		     } // end for()
		    
		    // A reused series is not added to the collection again, which keeps one collection
		    // entry per pass index.
		    if( ! this.circularDAQBeamPasses )
		     {
		      this.horizontalBPMPositionXYDataCollection.addSeries( this.horizontalPositionsXYSeriesArray[ this.beamPassNumber ] );
		     } // end if()
		    
		    // Runs after this pass's points are added and only in beam-pass mode; the argument 21
		    // is passed through unchanged.
		    if( this.circularDAQBeamPasses ) this.shiftBPMData( 21 );
	       } // end if()
				   
	      // While reading passes remain, earlier passes are painted blue and the current one cyan.
	      // Paint is set by series index, so this holds only while series index equals pass
	      // number.
	      if( this.beamPassNumber != this.requestedBeamPasses )
		   {
	      	if( this.beamPassNumber > 0 )
	      	 {
			  for( int sPIndex = 0 ;
			       sPIndex < this.beamPassNumber ;
			       sPIndex ++ )
			   {
			    this.horizontalPositionsXYPlot.getRenderer().setSeriesPaint( sPIndex, Color.BLUE );
			   } // end for()
	      	 } // end if()
			    
	      	this.horizontalPositionsXYPlot.getRenderer().setSeriesPaint( this.beamPassNumber,
			                                                             Color.CYAN );
			  
		   } // end if()

		 // Circular acquisition stops here on the closing pass. The collection is attached, the
		 // text area is refreshed and the method returns, skipping the red series, strokes,
		 // legend, the refresh at the end of this block and the vertical-only block.
		 if( this.beamPassNumber == this.requestedBeamPasses && this.circularDAQ ) 
		  {
		   // hook up the completed XY collection set to the XYplot
		   this.horizontalPositionsXYPlot.setDataset(this.horizontalBPMPositionXYDataCollection);
		   this.horizontalBpmDataText = this.prepareGraphTextDataDisplay(  17,
						   										  1, 
						   										  false );
		   return;
		  } // end if()
		 else if( this.beamPassNumber == this.requestedBeamPasses && ! this.circularDAQ ) 
		  {
	   	   // The closing series is painted red and, in the loop below, drawn twice as wide as the
	   	   // others. The legend built below labels red as the average.
	   	   this.horizontalPositionsXYPlot.getRenderer().setSeriesPaint( this.beamPassNumber,
			                                                                Color.RED );
		   	  
		   // This counts the series of the dataset the plot holds before the setDataset call
		   // below, so strokes are set only for indexes that dataset already had.
		   int nXYSeries = this.horizontalPositionsXYPlot.getSeriesCount();
		    	
		   BasicStroke[] averageValueLineWidth = new BasicStroke[ nXYSeries ];
		    	
	       for( int sPIndex = 0 ;
	            sPIndex < nXYSeries ;
	            sPIndex ++ )
	        {
	         averageValueLineWidth[ sPIndex ] = new BasicStroke(1.0F);

	         // Index beamPassNumber is the closing series here, because the collection holds
	         // passes 0 to requestedBeamPasses.
	         if( sPIndex == this.beamPassNumber )
	          {
			   averageValueLineWidth[ sPIndex ] = new BasicStroke(2.0F);
	          }

	         this.horizontalPositionsXYPlot.getRenderer().setSeriesStroke( sPIndex,
	        		                                                       averageValueLineWidth[ sPIndex ] );
	        } // end for()
		    
		   this.horizontalPositionsXYPlot.setDataset(this.horizontalBPMPositionXYDataCollection);
		    
		   // sleep for 1/4 second
		   //
		   try{ Thread.sleep(250); }
		   catch( Exception exception ){;}
		    		    
           String [] spiSeriesNames = { "Beam Positions Average" };
           String [] spiSeriesNames1 = { "Beam Positions",
		                                 "Beam Positions Average"  };
		    	    	 	
	       // The old legend and subtitles are removed from the chart for the selected x-axis
	       // before the new legend is added, so repeated closing passes do not stack legends.
	       if( this.positionMeters.isSelected() )
		    {
		     this.horizontalBPMPositionMeters.removeLegend();
	         this.horizontalBPMPositionMeters.clearSubtitles();
		    }
	       if( this.positionPhase.isSelected() )
		    {
		     this.horizontalBPMPositionPhaseAdvance.removeLegend();
	         this.horizontalBPMPositionPhaseAdvance.clearSubtitles();
		    }
		    
	       // Fixed items replace the per-series entries, which would otherwise give one unlabeled
	       // entry per pass, since every series key is the empty string.
	       LegendItemCollection legendCollection = new LegendItemCollection();
		    
	       // Live and logged-data modes show blue for the pass series and red for the closing
	       // series, matching the paints set above. Recall modes show only the red entry.
	       if( this.positionLive.isSelected() ||
		    	   this.positionLiveMinusRecall.isSelected() ||
		           this.positionRecalledLoggedData.isSelected() )
		    {
		     // Shape only: the line flag is false and the line shape is null, so the entry draws a
		     // filled marker in the given colour.
		     LegendItem liveDataLegendItem = new LegendItem( spiSeriesNames1[ 0 ], 
		                                                     spiSeriesNames1[ 0 ],
		                                                     spiSeriesNames1[ 0 ],
		                                                     "",
		                                                     true,
		                                                     XYLineAndShapeRenderer.DEFAULT_SHAPE,
		                                                     true, 
		                                                     Color.BLUE,
		                                                     true, 
		                                                     XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT,
		                                                     XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
		                                                     false, 
		                                                     null,
		                                                     XYLineAndShapeRenderer.DEFAULT_STROKE,
		                                                     XYLineAndShapeRenderer.DEFAULT_PAINT );
		     legendCollection.add( liveDataLegendItem );
		     
		     LegendItem newAvgLegendItem = new LegendItem( spiSeriesNames1[ 1 ], 
		                                                   spiSeriesNames1[ 1 ],
		                                                   spiSeriesNames1[ 1 ],
		                                                   "",
		                                                   true,
		                                                   XYLineAndShapeRenderer.DEFAULT_SHAPE,
		                                                   true, 
		                                                   Color.RED,
		                                                   true, 
		                                                   XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT,
		                                                   XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
		                                                   false, 
		                                                   null,
		                                                   XYLineAndShapeRenderer.DEFAULT_STROKE,
		                                                   XYLineAndShapeRenderer.DEFAULT_PAINT );
		     legendCollection.add( newAvgLegendItem );
		    } // end if()
		    
	       if( this.positionRecallMinusRecall.isSelected() ||
		           this.positionRecall.isSelected() )
		    {		    	   
		     LegendItem newRecallDataLegendItem = new LegendItem( spiSeriesNames[ 0 ], 
		     		                                              spiSeriesNames[ 0 ],
		     		                                              spiSeriesNames[ 0 ],
		     		                                              "",
                                                                  true,
		                                                          XYLineAndShapeRenderer.DEFAULT_SHAPE,
		                                                          true, 
		                                                          Color.RED,
		                                                          true, 
		                                                          XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT,
		                                                          XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
		                                                          false, 
		                                                          null,
		                                                          XYLineAndShapeRenderer.DEFAULT_STROKE,
		                                                          XYLineAndShapeRenderer.DEFAULT_PAINT );
		     legendCollection.add( newRecallDataLegendItem );
		    } // end if()
		    
	       this.horizontalOverlaidXYPlot.setFixedLegendItems( legendCollection );

           // A new LegendTitle is built on every closing pass. If both x-axis buttons are
           // selected, the same instance is added to both charts.
           LegendTitle legend = new LegendTitle( this.horizontalOverlaidXYPlot );
	       legend.setPosition( RectangleEdge.BOTTOM );
	       legend.setFrame(new LineBorder());
		    
		   if( this.positionMeters.isSelected() )
		    {
		     this.horizontalBPMPositionMeters.addLegend( legend );
		    }
	       if( this.positionPhase.isSelected() )
		    {
		     this.horizontalBPMPositionPhaseAdvance.addLegend( legend );
		    }
		   
		  } // end else if()
		    
	      // Runs on every pass except the circular closing pass, which refreshes the text area
	      // before returning.
	      this.horizontalBpmDataText = this.prepareGraphTextDataDisplay(  17,
																	      1, 
																          false );
	   } // end if()
	   
	  // add the raw data to the empty DAQ XY plot data series
	  //
	  if( this.viewVert.isSelected() && (! this.viewBothPlanes.isSelected()) )
	   {
	    if( ! this.circularDAQ ) // initialize data plot series
		   {
	           // start a new data series for this beam pass
		   	   //
		       this.verticalPositionsXYSeriesArray[this.beamPassNumber] = new XYSeries( "" );
	     
		       for( int pIndex = 0 ; pIndex < VERT_BPM_DETECTORS ; pIndex ++ )
			    {
			     if (this.positionLiveMinusRecall.isSelected()) 
			      {
				   // Same in-place rule as for the horizontal plane: the closing row is not
				   // adjusted, and a second call for one pass subtracts again.
				   if(this.beamPassNumber!=this.requestedBeamPasses)
				    {
		             this.verticalPositionValues[ this.beamPassNumber ][ pIndex ] -= this.recalledRecord1Positions[ this.verticalIndexes[ pIndex ] ];
				    } // end if()
			      } // end if()
			     
			     if (this.positionRecall.isSelected())
			      {
			    	// Written to row 0, so it is plotted only on pass 0, as in the horizontal
			    	// block.
			    	this.verticalPositionValues[ 0 ][ pIndex ] = this.recalledRecord1Positions[ this.verticalIndexes[ pIndex ] ];
			      } // end if()
			       
			     if( this.positionRecallMinusRecall.isSelected() )
			      {
			       this.verticalPositionValues[ 0 ][ pIndex ] = this.allPositionValues[ 0 ][ this.verticalIndexes[ pIndex ] ];			    	
			      } // end if()
			     
     			 if( this.positionMeters.isSelected() )
	              {
     				  this.verticalPositionsXYSeriesArray[this.beamPassNumber].add( this.verticalBPMLocationsInMeters[ pIndex ], this.verticalPositionValues[ this.beamPassNumber ][ pIndex ] );
			      } // end if()
     			 if( this.positionPhase.isSelected())
	              {
     				  this.verticalPositionsXYSeriesArray[this.beamPassNumber].add( this.verticalBPMLocationsInPhaseAdvance[ pIndex ], this.verticalPositionValues[ this.beamPassNumber ][ pIndex ] );
			      } // end if()
			    } // end for()
		       this.verticalBPMPositionXYDataCollection.addSeries( this.verticalPositionsXYSeriesArray[ this.beamPassNumber ] );
		   } // end if()
	    if( this.circularDAQ )
	     {
		   // As in the horizontal block, a reused series must already exist at this index.
		   if( ! this.circularDAQBeamPasses )
		    {		    	
	         this.verticalPositionsXYSeriesArray[this.beamPassNumber] = new XYSeries( "" );
		    } // end if()
		    	
		   for( int pIndex = 0 ; pIndex < VERT_BPM_DETECTORS ; pIndex ++ )
		    {
		     if (this.positionLiveMinusRecall.isSelected())
		      {
		       this.verticalPositionValues[ this.beamPassNumber ][ pIndex ] -= this.recalledRecord1Positions[ this.verticalIndexes[ pIndex ] ];
		      } // end if()
		     if( this.positionMeters.isSelected())
		      {
       		    if( ! this.circularDAQBeamPasses )
       		     {
		          this.verticalPositionsXYSeriesArray[this.beamPassNumber].add( this.verticalBPMLocationsInMeters[ pIndex ], this.verticalPositionValues[ this.beamPassNumber ][ pIndex ] );
       		     } // end if()
		      } // end if()
		     // Phase-advance points are appended even when the series was reused; meter points are
		     // not.
		     if( this.positionPhase.isSelected())
		      {
		       this.verticalPositionsXYSeriesArray[this.beamPassNumber].add( this.verticalBPMLocationsInPhaseAdvance[ pIndex ], this.verticalPositionValues[ this.beamPassNumber ][ pIndex ] );
		      } // end if()
		    } // end for()

		   if( ! this.circularDAQBeamPasses )
		    {
		     this.verticalBPMPositionXYDataCollection.addSeries( this.verticalPositionsXYSeriesArray[ this.beamPassNumber ] );
		    } // end if()
		    
		   if( this.circularDAQBeamPasses ) this.shiftBPMData( 21 );
   	    } // end if()
	
	   if( this.beamPassNumber != this.requestedBeamPasses )
		{
	       if( this.beamPassNumber > 0 )
	        {
			    for( int sPIndex = 0 ;
			         sPIndex < this.beamPassNumber ;
			         sPIndex ++ )
			     {
			      this.verticalPositionsXYPlot.getRenderer().setSeriesPaint( sPIndex, Color.BLUE );
			     } // end for()
		    } // end if()
		    
		    this.verticalPositionsXYPlot.getRenderer().setSeriesPaint( this.beamPassNumber,
		                                                               Color.CYAN );
		} // end if()

    // The circular closing pass returns early here too, after attaching the collection and
    // refreshing the vertical text area.
    if( this.beamPassNumber == this.requestedBeamPasses && this.circularDAQ ) 
     {
        //   Hook a completed XY data series collection to the vertical XY plot
	  	//
      	this.verticalPositionsXYPlot.setDataset(this.verticalBPMPositionXYDataCollection);

	  	this.verticalBpmDataText = this.prepareGraphTextDataDisplay( 18,
		  	                                                         1, 
	  	                                                             false );
      	return;
     } // end if()
    else if( this.beamPassNumber == this.requestedBeamPasses && ! this.circularDAQ ) 
     {
   	   this.verticalPositionsXYPlot.getRenderer().setSeriesPaint( this.beamPassNumber,
		                                                              Color.RED );
	  
	   int nXYSeries = this.verticalPositionsXYPlot.getSeriesCount();
	    	
	   BasicStroke [] averageValueLineWidth = new BasicStroke[ nXYSeries ];
	    	
       for( int sPIndex = 0 ;
            sPIndex < nXYSeries ;
            sPIndex ++ )
        {
         averageValueLineWidth[ sPIndex ] = new BasicStroke(1.0F);

         if( sPIndex == this.beamPassNumber )
          {
		   averageValueLineWidth[ sPIndex ] = new BasicStroke(2.0F);
          }

         this.verticalPositionsXYPlot.getRenderer().setSeriesStroke( sPIndex,
                                                                     averageValueLineWidth[ sPIndex ] );
        } // end for()
	    
	   this.verticalPositionsXYPlot.setDataset(this.verticalBPMPositionXYDataCollection);	    

	   // sleep for 1/4 second
	   //
	   try{ Thread.sleep(250); }
	   catch( Exception exception ){;}
	   
        String [] spiSeriesNames = { "Beam Positions Average" } ; 
	    String [] spiSeriesNames1 = { "Beam Positions",
	                                  "Beam Positions Average"  };
	    	
        if( this.positionMeters.isSelected() )
	    {
	     this.verticalBPMPositionMeters.removeLegend();
         this.verticalBPMPositionMeters.clearSubtitles();
	    }
        if( this.positionPhase.isSelected() )
	    {
	     this.verticalBPMPositionPhaseAdvance.removeLegend();
         this.verticalBPMPositionPhaseAdvance.clearSubtitles();
	    }
	    
        LegendItemCollection legendCollection = new LegendItemCollection();
	    
        if( this.positionLive.isSelected() || 
	        this.positionLiveMinusRecall.isSelected() || 
	        this.positionRecalledLoggedData.isSelected() )
	    {
	     LegendItem liveDataLegendItem = new LegendItem( spiSeriesNames1[ 0 ], 
	                                                     spiSeriesNames1[ 0 ],
	                                                     spiSeriesNames1[ 0 ],
	                                                     "",
	                                                     true,
	                                                     XYLineAndShapeRenderer.DEFAULT_SHAPE,
	                                                     true, 
	                                                     Color.BLUE,
	                                                     true, 
	                                                     XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT,
	                                                     XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
	                                                     false, 
	                                                     null,
	                                                     XYLineAndShapeRenderer.DEFAULT_STROKE,
	                                                     XYLineAndShapeRenderer.DEFAULT_PAINT );
	     legendCollection.add( liveDataLegendItem );
	     
	     LegendItem newAvgLegendItem = new LegendItem( spiSeriesNames1[ 1 ], 
	                                                   spiSeriesNames1[ 1 ],
	                                                   spiSeriesNames1[ 1 ],
	                                                   "",
	                                                   true,
	                                                   XYLineAndShapeRenderer.DEFAULT_SHAPE,
	                                                   true, 
	                                                   Color.RED,
	                                                   true, 
	                                                   XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT,
	                                                   XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
	                                                   false, 
	                                                   null,
	                                                   XYLineAndShapeRenderer.DEFAULT_STROKE,
	                                                   XYLineAndShapeRenderer.DEFAULT_PAINT );
	     legendCollection.add( newAvgLegendItem );
	    } // end if()
	    
        if( this.positionRecallMinusRecall.isSelected() ||
	        this.positionRecall.isSelected() )
	    {		    	   
	     LegendItem newRecallDataLegendItem = new LegendItem( spiSeriesNames[ 0 ], 
	     		                                              spiSeriesNames[ 0 ],
	     		                                              spiSeriesNames[ 0 ],
	     		                                              "",
                                                              true,
	                                                          XYLineAndShapeRenderer.DEFAULT_SHAPE,
	                                                          true, 
	                                                          Color.RED,
	                                                          true, 
	                                                          XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT,
	                                                          XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
	                                                          false, 
	                                                          null,
	                                                          XYLineAndShapeRenderer.DEFAULT_STROKE,
	                                                          XYLineAndShapeRenderer.DEFAULT_PAINT );
	     legendCollection.add( newRecallDataLegendItem );
	    } // end if()
	    
        this.verticalOverlaidXYPlot.setFixedLegendItems( legendCollection );

        LegendTitle legend = new LegendTitle( this.verticalOverlaidXYPlot );
		legend.setPosition( RectangleEdge.BOTTOM );
		legend.setFrame(new LineBorder());
	    
		if( this.positionMeters.isSelected() )
	    {
	     this.verticalBPMPositionMeters.addLegend( legend );
	    }
        if( this.positionPhase.isSelected() )
	    {
	     this.verticalBPMPositionPhaseAdvance.addLegend( legend );
	    }
	    
     } // end else if()
	    
    this.verticalBpmDataText = this.prepareGraphTextDataDisplay( 18,
			  	                                                 1, 
			  	                                                 false );
	} // end if()
	
    // Both planes: each plane gets its own series per pass. The horizontal loop is bounded by
    // HORZ_BPM_DETECTORS and the vertical loop by VERT_BPM_DETECTORS.
    if( this.viewBothPlanes.isSelected() )
	{
	     if( ! this.circularDAQ ) // initialize data plot series
		  {
	           // start new data series for this beam pass in both planes
		   	   //
		       this.verticalPositionsXYSeriesArray[this.beamPassNumber] = new XYSeries( "" );
		       this.horizontalPositionsXYSeriesArray[this.beamPassNumber] = new XYSeries( "" );
	     
		       for( int pIndex = 0 ; pIndex < HORZ_BPM_DETECTORS ; pIndex ++ )
		        {
		         if (this.positionLiveMinusRecall.isSelected()) 
		          {
			       if(this.beamPassNumber!=this.requestedBeamPasses)
			        {
		             this.horizontalPositionValues[ this.beamPassNumber ][ pIndex ] -= this.recalledRecord1Positions[ this.horizontalIndexes[ pIndex ] ];
			        } // end if()
		          } // end if()
		          
		         if( this.positionRecall.isSelected() )
		          {
		           this.horizontalPositionValues[ 0 ][ pIndex ] = this.recalledRecord1Positions[ this.horizontalIndexes[ pIndex ] ];
		          } // end if()
		        		          
		         if( this.positionRecallMinusRecall.isSelected() )
		          {
		           this.horizontalPositionValues[ 0 ][ pIndex ] = this.allPositionValues[ 0 ][ this.horizontalIndexes[ pIndex ] ];			    	
		          } // end if()
		         
		         if( this.positionMeters.isSelected())
			      {
			       this.horizontalPositionsXYSeriesArray[this.beamPassNumber].add( this.horizontalBPMLocationsInMeters[ pIndex ], this.horizontalPositionValues[ this.beamPassNumber ][ pIndex ] );
			      }
		         if( this.positionPhase.isSelected())
			      {
			       this.horizontalPositionsXYSeriesArray[this.beamPassNumber].add( this.horizontalBPMLocationsInPhaseAdvance[ pIndex ], this.horizontalPositionValues[ this.beamPassNumber ][ pIndex ] );
			      } 
		        } // end for()
		      this.horizontalBPMPositionXYDataCollection.addSeries( this.horizontalPositionsXYSeriesArray[ this.beamPassNumber ] );
		      
		      for( int pIndex = 0 ; pIndex < VERT_BPM_DETECTORS ; pIndex ++ )
			    {
			     if (this.positionLiveMinusRecall.isSelected()) 
			      {
				   if(this.beamPassNumber!=this.requestedBeamPasses)
				    {
		             this.verticalPositionValues[ this.beamPassNumber ][ pIndex ] -= this.recalledRecord1Positions[ this.verticalIndexes[ pIndex ] ];
				    } // end if()
			      } // end if()
			     
			     if (this.positionRecall.isSelected())
			      {
			    	this.verticalPositionValues[ 0 ][ pIndex ] = this.recalledRecord1Positions[ this.verticalIndexes[ pIndex ] ];
			      } // end if()
			       
			     if( this.positionRecallMinusRecall.isSelected() )
			      {
			       this.verticalPositionValues[ 0 ][ pIndex ] = this.allPositionValues[ 0 ][ this.verticalIndexes[ pIndex ] ];			    	
			      } // end if()
			     
     			 if( this.positionMeters.isSelected() )
	              {
     				  this.verticalPositionsXYSeriesArray[this.beamPassNumber].add( this.verticalBPMLocationsInMeters[ pIndex ], this.verticalPositionValues[ this.beamPassNumber ][ pIndex ] );
			      } // end if()
     			 if( this.positionPhase.isSelected())
	              {
     				  this.verticalPositionsXYSeriesArray[this.beamPassNumber].add( this.verticalBPMLocationsInPhaseAdvance[ pIndex ], this.verticalPositionValues[ this.beamPassNumber ][ pIndex ] );
			      } // end if()
			    } // end for()
		       this.verticalBPMPositionXYDataCollection.addSeries( this.verticalPositionsXYSeriesArray[ this.beamPassNumber ] );
		  } // end if()
	     
	     if( this.circularDAQ )
	      {
		    if( ! this.circularDAQBeamPasses )
		     {		    	
		      this.horizontalPositionsXYSeriesArray[this.beamPassNumber] = new XYSeries( "" );		      
		      this.verticalPositionsXYSeriesArray[this.beamPassNumber] = new XYSeries( "" );
		     } // end if()
		    	
		    for( int pIndex = 0 ; pIndex < HORZ_BPM_DETECTORS ; pIndex ++ )
		     {
		     if ( this.positionLiveMinusRecall.isSelected())
		      {
		       this.horizontalPositionValues[ this.beamPassNumber ][ pIndex ] -= this.recalledRecord1Positions[ this.horizontalIndexes[ pIndex ] ];
		      } // end if()
		     if( this.positionMeters.isSelected())
		      {
       		    if( ! this.circularDAQBeamPasses )
       		     {
			      this.horizontalPositionsXYSeriesArray[this.beamPassNumber].add( this.horizontalBPMLocationsInMeters[ pIndex ], this.horizontalPositionValues[ this.beamPassNumber ][ pIndex ] );
       		     } // end if()
			   } // end if()
		     if( this.positionPhase.isSelected())
			   {
			    this.horizontalPositionsXYSeriesArray[this.beamPassNumber].add( this.horizontalBPMLocationsInPhaseAdvance[ pIndex ], this.horizontalPositionValues[ this.beamPassNumber ][ pIndex ] );
			   } // end if()
		     } // end for()

		   if( ! this.circularDAQBeamPasses )
			{
			 this.horizontalBPMPositionXYDataCollection.addSeries( this.horizontalPositionsXYSeriesArray[ this.beamPassNumber ] );
			} // end if()

		   for( int pIndex = 0 ; pIndex < VERT_BPM_DETECTORS ; pIndex ++ )
		    {
		     if (this.positionLiveMinusRecall.isSelected())
		      {
		       this.verticalPositionValues[ this.beamPassNumber ][ pIndex ] -= this.recalledRecord1Positions[ this.verticalIndexes[ pIndex ] ];
		      } // end if()
		     if( this.positionMeters.isSelected())
		      {
       		    if( ! this.circularDAQBeamPasses )
       		     {
		          this.verticalPositionsXYSeriesArray[this.beamPassNumber].add( this.verticalBPMLocationsInMeters[ pIndex ], this.verticalPositionValues[ this.beamPassNumber ][ pIndex ] );
       		     } // end if()
		      } // end if()
		     if( this.positionPhase.isSelected())
		      {
		       this.verticalPositionsXYSeriesArray[this.beamPassNumber].add( this.verticalBPMLocationsInPhaseAdvance[ pIndex ], this.verticalPositionValues[ this.beamPassNumber ][ pIndex ] );
		      } // end if()
		    } // end for()
	      	    
		   if( ! this.circularDAQBeamPasses )
	        {
		     this.verticalBPMPositionXYDataCollection.addSeries( this.verticalPositionsXYSeriesArray[ this.beamPassNumber ] );
		    } // end if()
		 		    
		   // In this block shiftBPMData runs once for both planes, after both have been filled.
		   if( this.circularDAQBeamPasses ) this.shiftBPMData( 21 );
	      } // end if()
		
	   if( this.beamPassNumber != this.requestedBeamPasses )
		{
	       if( this.beamPassNumber > 0 )
	        {
		       for( int sPIndex = 0 ;
		            sPIndex < this.beamPassNumber ;
		            sPIndex ++ )
		        {
		         this.horizontalPositionsXYPlot.getRenderer().setSeriesPaint( sPIndex, Color.BLUE );
		        } // end for()
	        } // end if()
		    
		    this.horizontalPositionsXYPlot.getRenderer().setSeriesPaint( this.beamPassNumber,
		                                                                 Color.CYAN );
		} // end if()

	    // Unlike the single-plane blocks, the circular closing pass does not return here, and no
	    // text area is refreshed in this block, so the vertical plot is still handled below.
	    if( this.beamPassNumber == this.requestedBeamPasses && this.circularDAQ ) 
	     {
	   	   // hook up the completed XY collection set to the XYplot
	   	   //
	   	   this.horizontalPositionsXYPlot.setDataset(this.horizontalBPMPositionXYDataCollection);
	     } // end if()
		 else if( this.beamPassNumber == this.requestedBeamPasses && ! this.circularDAQ ) 
	     {
			   this.horizontalPositionsXYPlot.getRenderer().setSeriesPaint( this.beamPassNumber,
					                                                                Color.RED );
			  
			   int nXYSeries = this.horizontalPositionsXYPlot.getSeriesCount();
			    	
			   BasicStroke [] averageValueLineWidth = new BasicStroke[ nXYSeries ];
			    	
		       for( int sPIndex = 0 ;
		            sPIndex < nXYSeries ;
		            sPIndex ++ )
		        {
		         averageValueLineWidth[ sPIndex ] = new BasicStroke(1.0F);

		          if( sPIndex == this.beamPassNumber )
		           {
				    averageValueLineWidth[ sPIndex ] = new BasicStroke(2.0F);
		           }

		         this.horizontalPositionsXYPlot.getRenderer().setSeriesStroke( sPIndex,
                                                                               averageValueLineWidth[ sPIndex ] );
		        } // end for()
			    
			   this.horizontalPositionsXYPlot.setDataset(this.horizontalBPMPositionXYDataCollection);
			    
			   // sleep for 1/4 second
			   //
			   try{ Thread.sleep(250); }
			   catch( Exception exception ){;}
			   
		       String [] spiSeriesNames = { "Beam Positions Average" };
		       String [] spiSeriesNames1 = { "Beam Positions",
		                                     "Beam Positions Average"  };
		    	    	 	
		   
	        if( this.positionMeters.isSelected() )
		     {
		      this.horizontalBPMPositionMeters.removeLegend();
	          this.horizontalBPMPositionMeters.clearSubtitles();
		     }
	        if( this.positionPhase.isSelected() )
		     {
		      this.horizontalBPMPositionPhaseAdvance.removeLegend();
	          this.horizontalBPMPositionPhaseAdvance.clearSubtitles();
		     }
		    
	        LegendItemCollection legendCollection = new LegendItemCollection();
		    
	        if( this.positionLive.isSelected() ||
		        this.positionLiveMinusRecall.isSelected() ||
		        this.positionRecalledLoggedData.isSelected() )
		     {
		      LegendItem liveDataLegendItem = new LegendItem( spiSeriesNames1[ 0 ], 
		                                                      spiSeriesNames1[ 0 ],
		                                                      spiSeriesNames1[ 0 ],
		                                                      "",
		                                                      true,
		                                                      XYLineAndShapeRenderer.DEFAULT_SHAPE,
		                                                      true, 
		                                                      Color.BLUE,
		                                                      true, 
		                                                      XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT,
		                                                      XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
		                                                      false, 
		                                                      null,
		                                                      XYLineAndShapeRenderer.DEFAULT_STROKE,
		                                                      XYLineAndShapeRenderer.DEFAULT_PAINT );
		      legendCollection.add( liveDataLegendItem );
		     
		      LegendItem newAvgLegendItem = new LegendItem( spiSeriesNames1[ 1 ], 
		                                                    spiSeriesNames1[ 1 ],
		                                                    spiSeriesNames1[ 1 ],
		                                                    "",
		                                                    true,
		                                                    XYLineAndShapeRenderer.DEFAULT_SHAPE,
		                                                    true, 
		                                                    Color.RED,
		                                                    true, 
		                                                    XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT,
		                                                    XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
		                                                    false, 
		                                                    null,
		                                                    XYLineAndShapeRenderer.DEFAULT_STROKE,
		                                                    XYLineAndShapeRenderer.DEFAULT_PAINT );
		      legendCollection.add( newAvgLegendItem );
		     } // end if()
		    
	        if( this.positionRecallMinusRecall.isSelected() ||
		           	    this.positionRecall.isSelected() )
		     {		    	   
		      LegendItem newRecallDataLegendItem = new LegendItem( spiSeriesNames[ 0 ], 
		     		                                               spiSeriesNames[ 0 ],
		     		                                               spiSeriesNames[ 0 ],
		     		                                               "",
                                                                   true,
		                                                           XYLineAndShapeRenderer.DEFAULT_SHAPE,
		                                                           true, 
		                                                           Color.RED,
		                                                           true, 
		                                                           XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT,
		                                                           XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
		                                                           false, 
		                                                           null,
		                                                           XYLineAndShapeRenderer.DEFAULT_STROKE,
		                                                           XYLineAndShapeRenderer.DEFAULT_PAINT );
		      legendCollection.add( newRecallDataLegendItem );
		     } // end if()
		    
	        this.horizontalOverlaidXYPlot.setFixedLegendItems( legendCollection );

	        LegendTitle legend = new LegendTitle( this.horizontalOverlaidXYPlot );
			legend.setPosition( RectangleEdge.BOTTOM );
			legend.setFrame(new LineBorder());
		    
			if( this.positionMeters.isSelected() )
		     {
		      this.horizontalBPMPositionMeters.addLegend( legend );
		     }
	        if( this.positionPhase.isSelected() )
		     {
		      this.horizontalBPMPositionPhaseAdvance.addLegend( legend );
		     }
		    
		  } // end else if()
	    
	    // Same colouring by pass index as the horizontal plot, applied to the vertical renderer.
	    if( this.beamPassNumber != this.requestedBeamPasses )
		 {
	        if( this.beamPassNumber > 0 )
	         {
			    for( int sPIndex = 0 ;
			         sPIndex < this.beamPassNumber ;
			         sPIndex ++ )
			     {
			      this.verticalPositionsXYPlot.getRenderer().setSeriesPaint( sPIndex, Color.BLUE );
			     } // end for()
		     } // end if()
		    
		    this.verticalPositionsXYPlot.getRenderer().setSeriesPaint( this.beamPassNumber,
		                                                               Color.CYAN );
		 } // end if()
	     
         if( this.beamPassNumber == this.requestedBeamPasses && this.circularDAQ ) 
          {
         	this.verticalPositionsXYPlot.setDataset(this.verticalBPMPositionXYDataCollection);
          } // end if()    
	     else if( this.beamPassNumber == this.requestedBeamPasses && ! this.circularDAQ ) 
	      {
		   this.verticalPositionsXYPlot.getRenderer().setSeriesPaint( this.beamPassNumber,
		                                                              Color.RED );
		  
		   // Counts the series of the dataset held before the setDataset call below, as for the
		   // horizontal plot.
		   int nXYSeries = this.verticalPositionsXYPlot.getSeriesCount();
		    	
		   BasicStroke [] averageValueLineWidth = new BasicStroke[ nXYSeries ];
		    	
	       for( int sPIndex = 0 ;
		            sPIndex < nXYSeries ;
		            sPIndex ++ )
		        {
		         averageValueLineWidth[ sPIndex ] = new BasicStroke(1.0F);

		          if( sPIndex == this.beamPassNumber )
		           {
				    averageValueLineWidth[ sPIndex ] = new BasicStroke(2.0F);
		           }

		         this.verticalPositionsXYPlot.getRenderer().setSeriesStroke( sPIndex,
                                                                             averageValueLineWidth[ sPIndex ] );
		        } // end for()
	    
		   this.verticalPositionsXYPlot.setDataset(this.verticalBPMPositionXYDataCollection);

		   // sleep for 1/4 second
		   //
		   try{ Thread.sleep(250); }
		   catch( Exception exception ){;}
		   
           String [] spiSeriesNames = { "Beam Positions Average" } ; 
		   String [] spiSeriesNames1 = { "Beam Positions",
		                                 "Beam Positions Average"  };
		    	
           if( this.positionMeters.isSelected() )
		    {
		     this.verticalBPMPositionMeters.removeLegend();
	         this.verticalBPMPositionMeters.clearSubtitles();
		    }
           if( this.positionPhase.isSelected() )
		    {
		     this.verticalBPMPositionPhaseAdvance.removeLegend();
	         this.verticalBPMPositionPhaseAdvance.clearSubtitles();
		    }
		    
           LegendItemCollection legendCollection = new LegendItemCollection();
		    
           if( this.positionLive.isSelected() || 
		       this.positionLiveMinusRecall.isSelected() || 
		       this.positionRecalledLoggedData.isSelected() )
		    {
		     LegendItem liveDataLegendItem = new LegendItem( spiSeriesNames1[ 0 ], 
		                                                     spiSeriesNames1[ 0 ],
		                                                     spiSeriesNames1[ 0 ],
		                                                     "",
		                                                     true,
		                                                     XYLineAndShapeRenderer.DEFAULT_SHAPE,
		                                                     true, 
		                                                     Color.BLUE,
		                                                     true, 
		                                                     XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT,
		                                                     XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
		                                                     false, 
		                                                     null,
		                                                     XYLineAndShapeRenderer.DEFAULT_STROKE,
		                                                     XYLineAndShapeRenderer.DEFAULT_PAINT );
		     legendCollection.add( liveDataLegendItem );
		     
		     LegendItem newAvgLegendItem = new LegendItem( spiSeriesNames1[ 1 ], 
		                                                   spiSeriesNames1[ 1 ],
		                                                   spiSeriesNames1[ 1 ],
		                                                   "",
		                                                   true,
		                                                   XYLineAndShapeRenderer.DEFAULT_SHAPE,
		                                                   true, 
		                                                   Color.RED,
		                                                   true, 
		                                                   XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT,
		                                                   XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
		                                                   false, 
		                                                   null,
		                                                   XYLineAndShapeRenderer.DEFAULT_STROKE,
		                                                   XYLineAndShapeRenderer.DEFAULT_PAINT );
		     legendCollection.add( newAvgLegendItem );
		    } // end if()
		    
           if( this.positionRecallMinusRecall.isSelected() ||
		       this.positionRecall.isSelected() )
		    {		    	   
		     LegendItem newRecallDataLegendItem = new LegendItem( spiSeriesNames[ 0 ], 
		     		                                              spiSeriesNames[ 0 ],
		     		                                              spiSeriesNames[ 0 ],
		     		                                              "",
                                                                  true,
		                                                          XYLineAndShapeRenderer.DEFAULT_SHAPE,
		                                                          true, 
		                                                          Color.RED,
		                                                          true, 
		                                                          XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT,
		                                                          XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
		                                                          false, 
		                                                          null,
		                                                          XYLineAndShapeRenderer.DEFAULT_STROKE,
		                                                          XYLineAndShapeRenderer.DEFAULT_PAINT );
		     legendCollection.add( newRecallDataLegendItem );
		    } // end if()
		    
           this.verticalOverlaidXYPlot.setFixedLegendItems( legendCollection );

           LegendTitle legend = new LegendTitle( this.verticalOverlaidXYPlot );
		   legend.setPosition( RectangleEdge.BOTTOM );
		   legend.setFrame(new LineBorder());
		    
		   if( this.positionMeters.isSelected() )
		    {
		     this.verticalBPMPositionMeters.addLegend( legend );
		    }
           if( this.positionPhase.isSelected() )
		    {
		     this.verticalBPMPositionPhaseAdvance.addLegend( legend );
		    }
		   
	       } // end else if()
	 } // end if()
	}
}
