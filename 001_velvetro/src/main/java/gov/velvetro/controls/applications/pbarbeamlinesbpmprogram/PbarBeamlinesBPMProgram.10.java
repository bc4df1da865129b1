package gov.velvetro.controls.applications.pbarbeamlinesbpmprogram;

import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.JSimpleControlsFrame;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Paint;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.util.Date;
import java.util.HashMap;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.LegendItem;
import org.jfree.chart.LegendItemCollection;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.block.LineBorder;
import org.jfree.chart.labels.StandardCategoryToolTipGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.CombinedDomainCategoryPlot;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.ui.RectangleEdge;

/**
 * Main frame of the Pbar beamline BPM program. It builds category plots of beam positions and
 * intensities per pickup, and opens each set in its own plot frame.
 */
public final class PbarBeamlinesBPMProgram extends JControlsFrame implements ReadingCallback, ActionListener, PropertyChangeListener, DataEventObserver {
	
	// Switches the debug output on the console.
	
    private static boolean classBugs=false;
	
	// Frame that shows the category plots.
	
    private JSimpleControlsFrame categoryTypePlotFrame=null;
    
    /**
     * Shared by all instances. It must be set before beamlinesBPMCategoryPlot runs, because every
     * branch there calls it with no null check.
     */
    private static PbarBeamlinesBPMNames pbarBeamlinesBPMNames=null;
    
    // Declare a string variable so that readout of value to plot window title
    // reflects whether the values on the plot are live values, live value's
    // difference from a single recorded value, or the difference between
    // two recorded values.
   
    private String titleExtension=null;
    
    // This collection of matrices is used for populating
    // the value buffer to be closed in
    // each window of category plots.
    
	private double[][] horizontalCategoryPositionValuesForDisplay=null;

	/**
	 * Like the horizontal matrix: one row per plotted series and one column per vertical BPM, in
	 * the order getVerticalBPMs returns them.
	 */
	private double[][] verticalCategoryPositionValuesForDisplay=null;
	
    /**
     * One row per series and one column per BPM of the whole beamline, in the order
     * getAllBeamLineBPMs returns them.
     */
    private double[][] allCategoryIntensityValuesForDisplay=null;
    
    // Datasets of the horizontal positions, vertical positions
    // and intensities.
   
    private DefaultCategoryDataset horizontalDataSetPosition=new DefaultCategoryDataset();
 
 	private DefaultCategoryDataset verticalDataSetPosition=new DefaultCategoryDataset();

    private DefaultCategoryDataset dataSetIntensity=new DefaultCategoryDataset();
    
    // JFreeChart objects of CategoryPlot types, each put into
    // a CombinedDomainCategoryPlot.
    
    private CombinedDomainCategoryPlot overlaidVerticalCategoryPlotHorizontal=null;

    private CombinedDomainCategoryPlot overlaidVerticalCategoryPlotVertical=null;

    private CombinedDomainCategoryPlot overlaidVerticalCategoryPlotIntensity=null;

    private CategoryPlot positionValuesHorizontal=null;
    
    private CategoryPlot positionValuesVertical=null;
    
    private CategoryPlot intensityValues=null;

    private CategoryPlot activeHorizontalPlaneCategoryplot=null;
 
  	private CategoryPlot activeVerticalPlaneCategoryplot=null;

   private CategoryPlot activeIntensityCategoryplot=null;


    
    // ChartPanel for each plot window.
    // One plot window for horizontal plane data, one plot
    // window for vertical plane data, and one plot
    // window for intensity data.
    
    private ChartPanel horizontalPositionsChartPanel=null;
    
    private ChartPanel bothPlanesIntensitiesChartPanel=null;

    
    private JFreeChart horizontalBPMPositionsCategories=null;
    
    private JFreeChart bothPlanesBPMIntensities=null;

    private ChartPanel verticalPositionsChartPanel=null;
    
    private JFreeChart verticalBPMPositionsCategories=null;
    
    /**
     * beamlinesBPMCategoryPlot declares a local of the same name, so the series colors there never
     * come from this field.
     */
    private Paint[] seriesPaint=null;
 
	/**
	 * The horizontal and vertical position plots both use this one axis object, so an auto-range
	 * setting made for one plot applies to the other.
	 */
	private NumberAxis positionValue=new NumberAxis();

	private NumberAxis intensityValue=new NumberAxis();
	

    // Add JTextArea objects initialized in prepareGraphTextDataDisplay(). 
    
    private JTextArea horizontalBpmDataText=null;
    
    private JTextArea verticalBpmDataText=null;
    
	private JTextArea bothPlanesBpmDataText=null;

    private JPanel horizontalTextPanel=null;

    private JPanel verticalTextPanel=null;
	    
    private JPanel bothPlanesTextPanel=null;

    private JScrollPane horizontalTextScrollPane=null;

    private JScrollPane verticalTextScrollPane=null;

    private JScrollPane bothPlanesScrollPane=null;
    
    // Plot frames, keyed by their window number.
  
    private HashMap plotWindowReferences;

    // Plot windows counter.
    
    private static int bpmPlotDataWindowCount=0;
    
    // Numbers of the recalled records shown in the plot titles.
    
    private int recalledRecord1Number=0;
    
	private int recalledRecord2Number=0;
	
	// Start time, shown in the titles of logger data plots.
	
	private Date startTime=new Date();

	//  Member variable to hold the beamline value.
	
	public static int BEAMLINE=3;	
    
	// Builds the category plots and opens them in a new plot frame.
	// 
	// Parameters:
	// =========  
	// plane        16: both planes, 17: horizontal only, 18: vertical only
	// dataType     selects the title extension (live, recorded, logged...)
	// displayType  1: positions, 2: intensities
	
    private void beamlinesBPMCategoryPlot(int plane, int dataType, int displayType){
		
	
		displaySomeStatus("Time: "+timeStamper()+" beamlinesBPMCategoryPlot()"); // Debug.		
		publishMessage("Time: "+timeStamper()+" beamlinesBPMCategoryPlot()");    // Debug.    
		
		if (classBugs){
			
			System.out.println("Time: "+timeStamper()+" beamlinesBPMCategoryPlot()"); // Debug.  
		}
		
		int x=0;
		
		int y=0;
		
	    String plotTitle1="";
	    
	    String plotTitle2="";
	    
	    String domain= new String(" Beam Position Pickup ");   
	    
	    String range= new String(" Position [mm] ");
	    
	    JTextArea bpmDataText=null;
	    
	    Paint background=Color.WHITE;
	    
	    Paint[]seriesPaint=new Paint[1];
	    
	    seriesPaint[0]=Color.WHITE;
	    
	    // Differences against recorded data are labelled with "-" here. Intensity ratios use "/"
	    // below.
	    if (displayType==1){
	    	
	    	if (dataType==3){
	    		
		    	titleExtension= new String(" Live Data");    		
	    	}
	    	
	    	if (dataType==4){
		    	
	    		titleExtension= new String(" Live - Record "+recalledRecord1Number);
	    	}
	    	
	    	if (dataType==5){
	    		
	    		titleExtension= new String(" Record "+recalledRecord1Number+" - Record "+recalledRecord2Number);	    			    		
	    	}
	    	
	    	if (dataType==6){
	    		
	    		titleExtension= new String(" Record "+recalledRecord1Number);	    			    		
	    	}
	    	if (dataType==19){
	    		
	    		titleExtension= new String(" Logger Data " +startTime.toString());	    			    	
	    	}
	    }
	    
	    if (displayType==2){
	    	
	    	if (dataType==10){
	    		
	    		titleExtension= new String(" Live Data");    		
	    	}
	    	
                if (dataType==11){
                    titleExtension= new String(" Live Normalized");    		
                }
	    	if (dataType==12){
	    		
	    		titleExtension= new String(" Live / Record "+recalledRecord1Number);
	    	}
	    	
	    	if (dataType==13){
	    		
	    		titleExtension= new String(" Record "+recalledRecord1Number+" / Record "+recalledRecord2Number);
	    	}

	    	if (dataType==14){
	    		
	    		titleExtension= new String(" Record "+recalledRecord1Number);
	    	}
	    	if (dataType==15){
	    		
	    		titleExtension= new String(" Record "+recalledRecord1Number+" Normalized");
	    	}
                if (dataType==20){
	    		
	    		titleExtension= new String(" Logger Data " +startTime.toString());	    			    	
	    	}
	    }
	    
	    if (displayType==1){ 
	    	
	    	// Start with planes of the horizontal type, if applicable.
	    	
		    if (plane==16 || plane==17){
		    	
		    	// Populate horizontal category display.
		    	
                plotTitle1= new String(pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE)+" Horizontal Beam Positions"+titleExtension);	

		    	// Each row x of the matrix becomes one series keyed Integer x, and each column y
		    	// becomes the category categories[y]. For example, a 3 x 10 matrix gives three
		    	// lines of ten points. The array must have at least as many names as the matrix
		    	// has columns, or the loop throws. Columns are counted from row 0, so all rows
		    	// must be at least that long. A matrix with no rows skips the loop and yields an
		    	// empty plot. If two names are the same, the later value overwrites the earlier
		    	// one in the dataset.
		    	String[] categories=pbarBeamlinesBPMNames.getHorizontalBPMs();

		        // A new dataset on every call keeps windows opened earlier bound to their own data
		        // rather than to this refresh.
		        horizontalDataSetPosition=new DefaultCategoryDataset();

		        for (x=0;x<horizontalCategoryPositionValuesForDisplay.length;x++){          
		            for (y=0;y<horizontalCategoryPositionValuesForDisplay[0].length;y++){
		            	horizontalDataSetPosition.addValue(horizontalCategoryPositionValuesForDisplay[x][y],Integer.valueOf(x),categories[y]);	            		
		            }  
		        }
		        
		        // Combined plot holding the horizontal position CategoryPlot.
		        
		        this.overlaidVerticalCategoryPlotHorizontal=new CombinedDomainCategoryPlot(new CategoryAxis(""));
		        
    		   	// true, false: lines between points are drawn and point shapes are hidden.
    		   	LineAndShapeRenderer lineAndShapeRenderer= new LineAndShapeRenderer(true,false);
    		   	
    		   	lineAndShapeRenderer.setBaseToolTipGenerator(new StandardCategoryToolTipGenerator());
    		   	    		    
    		    this.positionValuesHorizontal = new CategoryPlot(horizontalDataSetPosition,null,this.positionValue,lineAndShapeRenderer);
    		    
    		    this.positionValuesHorizontal.setDomainGridlinesVisible(true);        
	    		this.positionValuesHorizontal.setRangeGridlinesVisible(true);        

		        ValueAxis horizontalCategoryPlotAxis = (ValueAxis)this.positionValuesHorizontal.getRangeAxis();
	    	
				horizontalCategoryPlotAxis.setAutoRange(true);

				this.overlaidVerticalCategoryPlotHorizontal.setRangeAxis(horizontalCategoryPlotAxis);

	    		// Now add the horizontal CategoryPlots into the combined plot.
	    		
	    		this.overlaidVerticalCategoryPlotHorizontal.add(this.positionValuesHorizontal);
	    		
	    		this.activeHorizontalPlaneCategoryplot=this.positionValuesHorizontal;
	    		
		        
		        // The local paint array has a single entry, so only series 0 is set, to white.
		        // Series 1 and above keep the renderer's default paints.
		        for (x=0;x<seriesPaint.length;x++){
		        	
		        	this.positionValuesHorizontal.getRenderer().setSeriesPaint(x, seriesPaint[x]);
		        }
		        	        
		        this.horizontalBPMPositionsCategories=new JFreeChart(plotTitle1,JFreeChart.DEFAULT_TITLE_FONT,this.overlaidVerticalCategoryPlotHorizontal,true);  
		        
		        this.horizontalBPMPositionsCategories.setBackgroundPaint(background);
		        
		        // Add a legend.

		        String[] legendNames={"Beam Positions","Current Beam Position"};	        
		        
		        // The default legend would list one entry per series (0, 1, 2...). It is removed
		        // and replaced by the fixed two-entry legend built below.
		        this.horizontalBPMPositionsCategories.removeLegend();
		        
		        // Remove subtitles.
		        
		        this.horizontalBPMPositionsCategories.clearSubtitles();
		        
		    	LegendItemCollection collection=new LegendItemCollection();
		    	
		        LegendItem i0 = new LegendItem( legendNames[0], legendNames[0], legendNames[0],"", true, XYLineAndShapeRenderer.DEFAULT_SHAPE,true, Color.BLUE, true,XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT,XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE, false,null,XYLineAndShapeRenderer.DEFAULT_STROKE,XYLineAndShapeRenderer.DEFAULT_PAINT);
			    collection.add(i0);
			    
		        LegendItem i1 = new LegendItem( legendNames[1], legendNames[1], legendNames[1],"", true, XYLineAndShapeRenderer.DEFAULT_SHAPE,true, Color.CYAN, true,XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT,XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE, false,null,XYLineAndShapeRenderer.DEFAULT_STROKE,XYLineAndShapeRenderer.DEFAULT_PAINT);
			    collection.add(i1);
			    
			    // Fixed items override the legend items the plot would derive from its series. The
			    // blue and cyan entries are therefore shown whatever paints the series actually
			    // use.
			    this.overlaidVerticalCategoryPlotHorizontal.setFixedLegendItems(collection);
	        
			    // Built on the combined plot so that it reads the fixed items just set.
			    LegendTitle lt = new LegendTitle(this.overlaidVerticalCategoryPlotHorizontal);
			    
			    lt.setPosition(RectangleEdge.BOTTOM);
			    lt.setFrame(new LineBorder());
			    
			    horizontalBPMPositionsCategories.addLegend(lt);

			        // Rotate the category labels.

			        CategoryAxis horizontalCategoryAxis = (CategoryAxis) this.positionValuesHorizontal.getDomainAxis();
			    	// Rotating the labels 90 degrees keeps long BPM names from overlapping when
			    	// there are many categories.
			    	horizontalCategoryAxis.setCategoryLabelPositions(CategoryLabelPositions.UP_90);
		   			        
		        // Minimum and maximum draw sizes equal the preferred 800 x 300. The chart is
		        // therefore always laid out at that size and scaled to fit the panel rather than
		        // re-laid out. The trailing flags enable buffering, the properties, save and print
		        // menu entries, zooming and tooltips.
		        this.horizontalPositionsChartPanel=new ChartPanel(this.horizontalBPMPositionsCategories,800,300,800,300,800,300,true,true,true,true,true,true);
		  		
		  		((CategoryPlot) this.horizontalBPMPositionsCategories.getCategoryPlot()).setRenderer(lineAndShapeRenderer);

			}
		    
			if (plane==16 || plane==18){
				
				// Populate vertical category display.
				plotTitle2= new String(pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE)+" Vertical Beam Positions"+titleExtension);	

				this.verticalDataSetPosition=new DefaultCategoryDataset();
				
				String[] categories=pbarBeamlinesBPMNames.getVerticalBPMs();

				for (x=0;x<verticalCategoryPositionValuesForDisplay.length;x++){
					
					for (y=0;y<verticalCategoryPositionValuesForDisplay[0].length;y++){
						
						this.verticalDataSetPosition.addValue(verticalCategoryPositionValuesForDisplay[x][y], Integer.valueOf(x), categories[y]);
					}
				}
						
    		   	this.overlaidVerticalCategoryPlotVertical=new CombinedDomainCategoryPlot(new CategoryAxis(""));

    		   	LineAndShapeRenderer lineAndShapeRenderer= new LineAndShapeRenderer(true,false);
    		   	        
    		   	this.positionValuesVertical = new CategoryPlot(this.verticalDataSetPosition,null,this.positionValue,lineAndShapeRenderer);
    		   		   	
    		   	lineAndShapeRenderer.setBaseToolTipGenerator(new StandardCategoryToolTipGenerator());
    		   	        
    			this.positionValuesVertical.setDomainGridlinesVisible(true);        
    		    this.positionValuesVertical.setRangeGridlinesVisible(true);        
    		    		
    			ValueAxis verticalCategoryPlotAxis = (ValueAxis)this.positionValuesVertical.getRangeAxis();
    			        
    			verticalCategoryPlotAxis.setAutoRange(true);
    			        
    			this.overlaidVerticalCategoryPlotVertical.setRangeAxis(verticalCategoryPlotAxis);     
    					
    			this.overlaidVerticalCategoryPlotVertical.add(this.positionValuesVertical);
    					
    			// Unlike the horizontal branch, which stores the subplot, this stores the combined
    			// plot.
    			this.activeVerticalPlaneCategoryplot=this.overlaidVerticalCategoryPlotVertical;
    					
    		    for (x=0;x<seriesPaint.length;x++){
			        	
    		    	this.positionValuesVertical.getRenderer().setSeriesPaint(x, seriesPaint[x]);
    		    }
    		    				        
                this.verticalBPMPositionsCategories=new JFreeChart(plotTitle2,JFreeChart.DEFAULT_TITLE_FONT,this.overlaidVerticalCategoryPlotVertical,true);  
    					
				this.verticalBPMPositionsCategories.setBackgroundPaint(background);
				        
				// Add a legend.

				String[] legendNames={"Beam Positions","Current Beam Position"};	        
				        
				this.verticalBPMPositionsCategories.removeLegend();
				                        
				// Remove subtitles.
				        
				this.verticalBPMPositionsCategories.clearSubtitles();
				        
				LegendItemCollection collection=new LegendItemCollection();
				    	
				LegendItem i0 = new LegendItem( legendNames[0], legendNames[0], legendNames[0],"", true, XYLineAndShapeRenderer.DEFAULT_SHAPE,true, Color.BLUE, true,XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT,XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE, false,null,XYLineAndShapeRenderer.DEFAULT_STROKE,XYLineAndShapeRenderer.DEFAULT_PAINT);
				collection.add(i0);
					    
				LegendItem i1 = new LegendItem( legendNames[1], legendNames[1], legendNames[1],"", true, XYLineAndShapeRenderer.DEFAULT_SHAPE,true, Color.CYAN, true,XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT,XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE, false,null,XYLineAndShapeRenderer.DEFAULT_STROKE,XYLineAndShapeRenderer.DEFAULT_PAINT);
				collection.add(i1);
					    
				this.overlaidVerticalCategoryPlotVertical.setFixedLegendItems(collection);
					
				LegendTitle lt2 = new LegendTitle(this.overlaidVerticalCategoryPlotVertical);
					    
				lt2.setPosition(RectangleEdge.BOTTOM);
				lt2.setFrame(new LineBorder());
				verticalBPMPositionsCategories.addLegend(lt2);
				
				// Rotate the category labels.

				CategoryAxis horizontalCategoryAxis = (CategoryAxis) this.positionValuesVertical.getDomainAxis();
				horizontalCategoryAxis.setCategoryLabelPositions(CategoryLabelPositions.UP_90);
			   			       
				this.verticalPositionsChartPanel=new ChartPanel(this.verticalBPMPositionsCategories,800,300,800,300,800,300,true,true,true,true,true,true);
				      
				((CategoryPlot) this.verticalBPMPositionsCategories.getCategoryPlot()).setRenderer(lineAndShapeRenderer);

		  } // (plane==16 || plane==18)
	    }  // (displayType==1)


	    if (displayType==2){  

	    	// Intensities are drawn on intensityValue, a separate axis from positionValue, so
	    	// their range does not mix with the positions.
	    	range= new String(" Intensities [McG] ");
	    	
	    	plotTitle1= new String(pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE)+" Beam Intensities"+titleExtension);	

            this.dataSetIntensity=new DefaultCategoryDataset();
	    	
	    	// The intensity matrix is indexed against every BPM of the beamline, not one plane's
	    	// list. Its column count must not exceed this array's length.
	    	String[] categories=pbarBeamlinesBPMNames.getAllBeamLineBPMs();
	    	        
	        for (x=0;x<allCategoryIntensityValuesForDisplay.length;x++){
	            
	            for (y=0;y<allCategoryIntensityValuesForDisplay[0].length;y++){
	            	
	            	this.dataSetIntensity.addValue(allCategoryIntensityValuesForDisplay[x][y], Integer.valueOf(x), categories[y]);	            		
	            }  
	        }
	        
	        // Combined plot holding the intensity CategoryPlot.
	        
	   	    this.overlaidVerticalCategoryPlotIntensity=new CombinedDomainCategoryPlot(new CategoryAxis(""));
	   	    
	   	    LineAndShapeRenderer lineAndShapeRenderer= new LineAndShapeRenderer(true,false);

		   	this.intensityValues=new CategoryPlot(this.dataSetIntensity,null,this.intensityValue,lineAndShapeRenderer);
		   	    		    
	   	    lineAndShapeRenderer.setBaseToolTipGenerator(new StandardCategoryToolTipGenerator());
	   	     
    		this.intensityValues.setDomainGridlinesVisible(true);        
    		this.intensityValues.setRangeGridlinesVisible(true);        
	    	
	        ValueAxis verticalCategoryPlotAxis = (ValueAxis)this.intensityValues.getRangeAxis();
	        
			verticalCategoryPlotAxis.setAutoRange(true);
	        
			this.overlaidVerticalCategoryPlotIntensity.setRangeAxis(verticalCategoryPlotAxis);     
			
			this.overlaidVerticalCategoryPlotIntensity.add(this.intensityValues);
			
			this.activeIntensityCategoryplot=this.overlaidVerticalCategoryPlotIntensity;
			
    		for (x=0;x<seriesPaint.length;x++){
	        	
    			this.intensityValues.getRenderer().setSeriesPaint(x, seriesPaint[x]);
    		}
    		    				        
	        this.bothPlanesBPMIntensities=new JFreeChart(plotTitle1,JFreeChart.DEFAULT_TITLE_FONT,this.overlaidVerticalCategoryPlotIntensity,true);  
	
	        this.bothPlanesBPMIntensities.setBackgroundPaint(background);

        // Add a legend.

        String[] legendNames={"Beam Intensities","Current Beam Intensity"};	        
        
        this.bothPlanesBPMIntensities.removeLegend();
        
        // Remove subtitles.
        
        this.bothPlanesBPMIntensities.clearSubtitles();
        
    	LegendItemCollection collection=new LegendItemCollection();
    	
        LegendItem i0 = new LegendItem( legendNames[0], legendNames[0], legendNames[0],"", true, XYLineAndShapeRenderer.DEFAULT_SHAPE,true, Color.BLUE, true,XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT,XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE, false,null,XYLineAndShapeRenderer.DEFAULT_STROKE,XYLineAndShapeRenderer.DEFAULT_PAINT);
	    collection.add(i0);
	    
        LegendItem i1 = new LegendItem( legendNames[1], legendNames[1], legendNames[1],"", true, XYLineAndShapeRenderer.DEFAULT_SHAPE,true, Color.CYAN, true,XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT,XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE, false,null,XYLineAndShapeRenderer.DEFAULT_STROKE,XYLineAndShapeRenderer.DEFAULT_PAINT);
	    collection.add(i1);
	    
	    this.overlaidVerticalCategoryPlotIntensity.setFixedLegendItems(collection);
	
	   LegendTitle lt = new LegendTitle(this.overlaidVerticalCategoryPlotIntensity);
	    
	    lt.setPosition(RectangleEdge.BOTTOM);
	    lt.setFrame(new LineBorder());
	    bothPlanesBPMIntensities.addLegend(lt);
    
	        // Rotate the category labels.

	        CategoryAxis horizontalCategoryAxis = (CategoryAxis) this.intensityValues.getDomainAxis();
	    	horizontalCategoryAxis.setCategoryLabelPositions(CategoryLabelPositions.UP_90);

   			
   		   this.bothPlanesIntensitiesChartPanel=new ChartPanel(this.bothPlanesBPMIntensities,800,300,800,300,800,300,true,true,true,true,true,true);
	            
	    }      
	    
	    
	    // New plot frame, remembered under its window number.
	    
	    categoryTypePlotFrame=new JSimpleControlsFrame();

	    // Incremented before use, so the first window is stored under key 1.
	    bpmPlotDataWindowCount++;
	    
	    Integer newWindow=new Integer(bpmPlotDataWindowCount);

   		this.plotWindowReferences.put(newWindow,this.categoryTypePlotFrame);


	    // Both planes' positions in one frame.
	    
	   if (plane==16 && displayType==1){ 	    

	            categoryTypePlotFrame.setTitle(pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE)+" Beam Positions");
	            
	        	// Set the layout for the plotFrame.
	        	
	            categoryTypePlotFrame.getContentPane().setLayout(new java.awt.GridLayout(2,1));
	            
	            categoryTypePlotFrame.setSize(850,700);
	            
	            categoryTypePlotFrame.getContentPane().add(this.horizontalPositionsChartPanel);
	            
	            categoryTypePlotFrame.getContentPane().add(this.verticalPositionsChartPanel);
	    }
	   
	   // Intensities of both planes, with their text data.
	   
       if (plane==16 && displayType==2){

             categoryTypePlotFrame.setTitle(pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE)+" Beam Intensities");        
             
         	// Framework procedure to set the layout for the plotFrame.
 	
            categoryTypePlotFrame.getContentPane().setLayout(new java.awt.GridLayout(2,1));
             
             categoryTypePlotFrame.setSize(850,700);
  
             categoryTypePlotFrame.getContentPane().add(this.bothPlanesIntensitiesChartPanel);

	   		 bothPlanesTextPanel=new JPanel();
	   		    bothPlanesBpmDataText=prepareGraphTextDataDisplay(plane,2,false);
	    
	   		 bothPlanesScrollPane=new JScrollPane(bothPlanesBpmDataText);
	    	
	   		 bothPlanesTextPanel.setLayout(new java.awt.GridLayout(1,1));
	    	
	   		 bothPlanesTextPanel.add(bothPlanesScrollPane);
	    	
	   		 bothPlanesBpmDataText.setEditable(false);
	        
	   		 bothPlanesTextPanel.setBackground(java.awt.Color.WHITE);
	   	
 		  	 categoryTypePlotFrame.getContentPane().add(bothPlanesTextPanel);
      }       

	   // Horizontal plane only, with its text data.

	   if (plane==17){

	    	if (displayType==1){

	            categoryTypePlotFrame.setTitle(pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE)+" Horizontal Beam Positions");
	            
	            categoryTypePlotFrame.getContentPane().add(this.horizontalPositionsChartPanel);
	        	        	
	        	horizontalBpmDataText=prepareGraphTextDataDisplay(plane,1,false);
	    	}
	    	    	
	         	// Setting the layout after the chart was added still works. GridLayout places
	         	// children when the frame is laid out, so the chart still fills the top cell.
	         	categoryTypePlotFrame.getContentPane().setLayout(new java.awt.GridLayout(2,1));
	            
	            categoryTypePlotFrame.setSize(850,700);
	        	
	            horizontalTextPanel=new JPanel();
		    
	            horizontalTextScrollPane=new JScrollPane(horizontalBpmDataText);
		    	
		    	horizontalTextPanel.setLayout(new java.awt.GridLayout(1,1));
		    	
		        horizontalTextPanel.add(horizontalTextScrollPane);
		    	
		        // Display only; the listing mirrors the plotted values.
		        horizontalBpmDataText.setEditable(false);
		        
		        horizontalTextPanel.setBackground(java.awt.Color.WHITE);
		   	
		        categoryTypePlotFrame.getContentPane().add(horizontalTextPanel);
	   }
	   
	   // Vertical plane only, with its text data.
	   
       if (plane==18){
    	   if (displayType==1){

        	categoryTypePlotFrame.setTitle(pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE)+" Vertical Beam Positions");

        	categoryTypePlotFrame.getContentPane().add(this.verticalPositionsChartPanel);
        	
        	verticalBpmDataText=prepareGraphTextDataDisplay(plane,1,false);
    	   }
                        
	        // Set the layout for the plotFrame.
	        
            categoryTypePlotFrame.getContentPane().setLayout(new java.awt.GridLayout(2,1));
            
            categoryTypePlotFrame.setSize(850,700);
            
            verticalTextPanel=new JPanel();
            
            verticalTextScrollPane=new JScrollPane(verticalBpmDataText);
            
            verticalTextPanel.setLayout(new java.awt.GridLayout(1,1));
            
            verticalTextPanel.add(verticalTextScrollPane);
            
            verticalBpmDataText.setEditable(false);
            
            verticalTextPanel.setBackground(java.awt.Color.WHITE);
            
            categoryTypePlotFrame.getContentPane().add(verticalTextPanel);
        }
        
       // A null argument centers the frame on the screen.
       categoryTypePlotFrame.setLocationRelativeTo(null);
        
    	categoryTypePlotFrame.setVisible(true);

  }

}
