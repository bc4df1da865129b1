package gov.velvetro.controls.applications.pbardtoasem806;

import cern.jdve.Chart;
import cern.jdve.Style;
import cern.jdve.data.DataSource;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.data.DefaultDataSource;
import cern.jdve.graphic.DefaultDataAnnotation;
import cern.jdve.interactor.DataPickerInteractor;
import cern.jdve.interactor.ZoomInteractor;
import cern.jdve.renderer.BarChartRenderer;
import cern.jdve.renderer.PolylineChartRenderer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JPanel;

/**
 * A chart containing the latest SEM806 data response.
 *
 */
public class Sem806VerticalStandardPlot extends JPanel  {

    /**
	 * auto-generated serial version id
	 */
	private static final long serialVersionUID = 1L;

	private final int NUMBER_OF_WIRES           = 30;

    private Chart verticalSem806Plot = null;

    private final String[] wireNumbers = {"1", "2", "3", "4", "5", "6", "7", "8", "9","10",
            "11", "12", "13", "14", "15", "16", "17", "18", "19","20",
            "21", "22", "23", "24", "25", "26", "27", "28", "29","30"};

    private DefaultDataSource verticalSemWireData = null;
    private DefaultDataSet verticalSemWireDataSet = null;

    private DefaultDataSource verticalSemGaussianData = null;
    private DefaultDataSet verticalSemGaussianDataSet = null;

    private double[] xValues = null;

    private final int    D_806VM = 5;
    private final double MINIMUM_WIRE_VALUE  = 0.0d;

    private double vertSumSqrs = 0d;
    private double vertSumSqrsDivided = 0d;
    private double vertStd = 0d;
    private double wireNum = 0d;
    private int j = 0;

    private BarChartRenderer verticalBarChartRenderer = null;
    
    private String title = null;

    private DefaultDataAnnotation verticalDataAnnotation = null;
    
    private boolean showYBarValues = true;

	/**
     * Constructs a VerticalStandardPlot, used to handle, manipulate,
     * and show the particular vertical graph to be used in the
     * Profile Monitor.
     */
    public Sem806VerticalStandardPlot(JPanel topPanel) {
        Chart chart = this.createChart();
        chart.setPreferredSize(new Dimension(500, 270));
        topPanel.add(chart);
    }

    /**
	 * Creates the DataSource for a graph. A DataSourceSet in the graph is 
	 * attached to this dataset, as well as sets the wireNumber values from 
	 * the array wireNumbers to the Set. This data set will be the 
	 * bars in the bar chart.
     * 
     * @return The populated data source.
     */
    private DataSource createWireDataSource(String namePrefix) {

        verticalSemWireData = new DefaultDataSource();
        verticalSemWireDataSet = new DefaultDataSet(namePrefix);

        double[] yValues = new double[NUMBER_OF_WIRES];
        xValues = new double[NUMBER_OF_WIRES];

        for (int i = 0; i < NUMBER_OF_WIRES; i++) {
            xValues[i] = i;
        }

        verticalSemWireDataSet.set(xValues, yValues);
        // The category x axis shows these labels, so x value 0 reads as wire "1". wireNum stays in
        // 0-based x units.
        verticalSemWireDataSet.setDataLabels(wireNumbers);

        verticalSemWireData.addDataSet(verticalSemWireDataSet);

        return verticalSemWireData;
    }

    /**
     * Creates the DataSource for the Gaussian. This data set will be the 
	 * line that goes along the bar chart.
     *
     * @return The populated data source.
     */
    private DataSource createGaussianDataSource(String namePrefix) {

        verticalSemGaussianData = new DefaultDataSource();
        verticalSemGaussianDataSet = new DefaultDataSet(namePrefix);

        double[] yValues = new double[NUMBER_OF_WIRES];
        // This overwrites the field set in createWireDataSource. Both hold 0..29, so
        // setVerticalSemDataset still pairs 30 x values with the wire data.
        xValues = new double[NUMBER_OF_WIRES];

        for (int i = 0; i < NUMBER_OF_WIRES; i++) {
            xValues[i] = i;
        }

        verticalSemGaussianDataSet.set(xValues, yValues);
        verticalSemGaussianDataSet.setDataLabels(wireNumbers);

        verticalSemGaussianData.addDataSet(verticalSemGaussianDataSet);

        return verticalSemGaussianData;
    }

    /**
     * Calculates the Gaussian curve around the wire position read from
     * the device and stores it in the Gaussian data set.
     * 
     * @param semData -- The wire data; wires above the minimum value are used in the width estimate.
     */

    public void calculateGaussian(double[] semData){
        vertStd = 0d;
        vertSumSqrs = 0d;
        vertSumSqrsDivided = 0d;
        j = 0;

        // Converts the reading to the 0-based wire index used on the x axis. A reading of 0 gives
        // 14, and each 3 units moves one wire, so 6 gives 16.
        wireNum = (Sem806.sem806ReadingDeviceValues[D_806VM] / 3d + 14d);

        for (int i = 0; i < NUMBER_OF_WIRES; i++) {
            if (semData[i] > MINIMUM_WIRE_VALUE) {
                // Only wires with signal count, each adding its squared distance from the center.
                // For example, wire 12 with center 14 adds 4.
                vertSumSqrs = vertSumSqrs + (Math.pow((double) i - wireNum, 2d));
                j++;
            }
        }

        // This is a sample variance of offsets from the center, so at least two wires must exceed
        // MINIMUM_WIRE_VALUE. With one the divisor is zero, with none it is -1, and the width is
        // then not a finite positive number.
        vertSumSqrsDivided = vertSumSqrs / (double) (j - 1);
        // Dividing by 1.5 narrows the curve. For example, squared offsets summing to 36 over 5
        // wires give 36/4 = 9, sqrt 3, width 2.
        vertStd = Math.sqrt(vertSumSqrsDivided) / 1.5d;

        // 300 points evenly spaced from 0 to 29.9
        double [] xValues = new double[300];
        double [] yValues = new double[300];
        // Steps of 0.1 give ten points per wire, from 0.0 to 29.9. The local xValues above shadows
        // the field, so the 30-entry array used by the bar data set is untouched.
        for(int i = 0; i < 300; i++){
        	double xval = i / 10d;
        	xValues[i] = xval;
        	// This is normalized only by sqrt(2π), not by the width. The peak is about 0.399 at x
        	// = wireNum for any width.
        	yValues[i] = Math.exp( -( (xval - wireNum) * (xval - wireNum)  / vertStd / vertStd / 2.0d) ) /  Math.sqrt(2.0d * Math.PI);
        }
        
        verticalSemGaussianDataSet.set(xValues, yValues);
    }

    /**
     * Passes a double array of data to create a dataset for a bar chart.
     *
     * @param semData -- New data to update to the data set.
     */

    public void setVerticalSemDataset(double[] semData) {

        // semData must hold at least NUMBER_OF_WIRES values, because the loop below reads indices
        // 0 to 29.
        verticalSemWireDataSet.set(xValues, semData);

        if(showYBarValues){
	        for(int i = 0; i < NUMBER_OF_WIRES; i++){
	        	if(semData[i] > 0){
					// One annotation object is shared by every bar above zero.
					if(verticalDataAnnotation == null){
						verticalDataAnnotation = new DefaultDataAnnotation();
					}
			        verticalBarChartRenderer.setDataAnnotation(verticalSemWireDataSet, i, verticalDataAnnotation);
	        	}
	        }
        }
        
        // Blanking the shared object's text empties it on every bar it is attached to. Dropping
        // the reference makes the next enabled call create a new one.
        if(!showYBarValues && verticalDataAnnotation != null ){
        	verticalDataAnnotation.setText("");
        	verticalDataAnnotation = null;
        }
        
        title = verticalSem806Plot.getHeaderText();
        
        // An untagged header is appended to, and a tagged one is rebuilt in full. Other d_806typ
        // values leave it unchanged.
        if (!(title.contains(" New") || title.contains(" Old")))
        {
	        StringBuffer newTitle = new StringBuffer(title);
	        if (Sem806.d_806typ == 1.0)
	         {newTitle.append(" New " + Sem806.timeStamper());  }
	        if (Sem806.d_806typ == 0.0)     newTitle.append(" Old " + Sem806.timeStamper());
	        verticalSem806Plot.setHeaderText(newTitle.toString());
        }
		else if ((title.contains(" Old")) && (Sem806.d_806typ == 1.0)) { verticalSem806Plot.setHeaderText("Vertical SEM806 Data New " + Sem806.timeStamper()); }
		else if ((title.contains(" New")) && (Sem806.d_806typ == 0.0)) { verticalSem806Plot.setHeaderText("Vertical SEM806 Data Old " + Sem806.timeStamper()); }
        else
        {
	        if (Sem806.d_806typ == 1.0)   verticalSem806Plot.setHeaderText("Vertical SEM806 Data New " + Sem806.timeStamper());
	        if (Sem806.d_806typ == 0.0)   verticalSem806Plot.setHeaderText("Vertical SEM806 Data Old " + Sem806.timeStamper());
        }
    }

    /**
     * Passes a double array of data to create a dataset for a bar chart.
     * The header text shows the logged time stamp at the given index.
     * 
     * @param semData -- New data to update to the data set.
     * @param index -- Index of the logged time stamp.
     */

    public void setVerticalSemDataset(double[] semData, int index) {
        verticalSemWireDataSet.set(xValues, semData);
        
        if(showYBarValues){
	        for(int j = 0; j < NUMBER_OF_WIRES; j++){
	        	if(semData[j] > 0 ){
					if(verticalDataAnnotation == null){
						verticalDataAnnotation = new DefaultDataAnnotation();
					}
			        verticalBarChartRenderer.setDataAnnotation(verticalSemWireDataSet, j, verticalDataAnnotation);
	        	}
	        }
        }
        
        if(!showYBarValues && verticalDataAnnotation != null ){
        	verticalDataAnnotation.setText("");
        	verticalDataAnnotation = null;
        }
        
        // Seconds times 1000L are the milliseconds Date takes, in long arithmetic, so values past
        // 2,147,483 seconds don't overflow int.
        SimpleDateFormat timeFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        verticalSem806Plot.setHeaderText("Vertical SEM806 Data " + timeFormat.format(new Date(Sem806LoggedData.d_806haTimes[0][index] * 1000L)));
    }
    
    /**
     * Creates and turns on the vertical graph to be used in the
     * Profile Monitor.
     *
     */
    private Chart createChart() {
        verticalSem806Plot = new Chart();

        verticalBarChartRenderer = new BarChartRenderer();

        verticalBarChartRenderer.setDataSource(createWireDataSource("Sem Wires"));
        verticalBarChartRenderer.setStyle(0, new Style(Color.red));
        verticalBarChartRenderer.setWidthPercent(100.0d);

        verticalBarChartRenderer.setDataLabelLayout(2);
        verticalBarChartRenderer.setDataLabelling(2);

        // Created here so the first setVerticalSemDataset call reuses it.
        verticalDataAnnotation = new DefaultDataAnnotation();

        verticalSem806Plot.addRenderer(0, verticalBarChartRenderer);

        PolylineChartRenderer polylineChartRenderer = new PolylineChartRenderer();

        polylineChartRenderer.setDataSource(createGaussianDataSource("Gaussian Fit"));

        // The second Y axis must exist before renderer 1 and getYScale(1) refer to it. It gives
        // the Gaussian's 0 to 0.4 range its own scale.
        verticalSem806Plot.addYAxis(true, false); 
        verticalSem806Plot.addRenderer(1, polylineChartRenderer);

        verticalSem806Plot.getYScale(0).setTitle("Value"); 
        verticalSem806Plot.getYScale(1).setTitle("Gaussian");
        verticalSem806Plot.getYScale(1).getTitleRenderer().setRotation(270.0);

        verticalSem806Plot.setXScaleTitle("Wire Number");

        verticalSem806Plot.setHeaderText("Vertical SEM806 Data");


        verticalSem806Plot.getXScale().setCategory(true);
        verticalSem806Plot.getXScale().setLabelRotation(90.0d);
        verticalSem806Plot.getXScale().setLabelFont(new Font("Dialog", Font.PLAIN, 12));

        verticalSem806Plot.setAntiAliasingText(true);

        verticalSem806Plot.setLegendVisible(true);
        verticalSem806Plot.setLegendTitle("Sem Data");

        verticalSem806Plot.setAntiAliasing(true);

        verticalSem806Plot.addInteractor(new DataPickerInteractor());
        verticalSem806Plot.addInteractor(new ZoomInteractor());

        return verticalSem806Plot;
    }
    
    /**
     * Sets whether the bar value annotations are shown.
     * 
     * @param which
     */
    public void setBaseItemLabelsVisible(boolean which){
    	// Takes effect on the next setVerticalSemDataset call.
    	showYBarValues = which;
    }
    
    /**
     * Sets the bar color.
     * 
     * @param color
     */
    public void setBarColor(Color color){
    	verticalBarChartRenderer.setStyle(0, new Style(color));
    }
}
