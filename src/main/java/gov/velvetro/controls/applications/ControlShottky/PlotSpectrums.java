/*
 * Draws a raw spectrum and its fit for one trace in a chart added to a caller's Box, and can
 * optionally add freeze and update radio buttons. Trace numbers up to 2 select one source kind
 * with the same number, and higher numbers select the other kind with the number minus 2. The
 * constructor polls the source for both spectra before the first draw. refreshIt rebuilds both
 * series from the current center, span and bin count. Once dynamic setup has finished, it also
 * places the new dataset into the plot.
 */
package gov.velvetro.controls.applications.ControlShottky;

import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYAreaRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * <p>Title: PlotSpectrums</p>
 */
public class PlotSpectrums {

    public PlotSpectrums(Box paInput,String aTitle,double centerFreq,double freqSpan,int aTrace, boolean dynamic) {
    	jbFreeze = null;
    	theTraceNum=aTrace;
        title = aTitle;
        centerX = centerFreq;
        spanX = freqSpan;
        // For example, trace 3 becomes SpectrumFitDAQCom(false, 1).
        if (aTrace<=2) myRes = new SpectrumFitDAQCom(true,aTrace);
        else myRes = new SpectrumFitDAQCom(false,aTrace-2);
        domainAxis = new NumberAxis("Frequency kHz");
        domainAxis.centerRange(centerFreq);
        rangeAxis = new NumberAxis("Power (dbm)");
        int numTriesGetData = 0;
        // Waits up to 10 half-second sleeps, about 5 seconds, and 9999 ends the loop early once
        // both spectra are present. An interrupted sleep skips the count, so it adds another try.
        // After the last try it goes on with whatever data exists.
        while (numTriesGetData < 10){
        	if (myRes.gotRawData() && myRes.gotFittedData()){
        		numTriesGetData = 9999;
        	}
    		else {
    			try{Thread.sleep(500); numTriesGetData++;} catch(InterruptedException ex){}
    		}

        }
        // Runs before myPlot exists. firstTimeAround is still true here, so refreshIt leaves the
        // plot alone, and jbFreeze is null, so the freeze check passes.
        refreshIt();
        dataRenderer = new XYAreaRenderer(XYAreaRenderer.LINES);
        dataRenderer.setSeriesPaint(0,Color.green);
        dataRenderer.setSeriesPaint(1,Color.red);

        myPlot = new XYPlot(allDataS, domainAxis, rangeAxis, dataRenderer);
        theChart = new JFreeChart(title,JFreeChart.DEFAULT_TITLE_FONT, myPlot, true);
        thePanel = new ChartPanel(theChart);
        paInput.add(thePanel);
    	// A static plot stops here. jbRefresh stays null, so mustBeRefreshed must only be called
    	// on dynamic plots. firstTimeAround stays true, so later refreshes do not replace the
    	// plot's data.
    	if (dynamic ==false) return;
        paInput.add(Box.createGlue());
        paInput.add(Box.createVerticalStrut(2));
        paInput.add(Box.createGlue());
        // From now on refreshIt puts each new dataset into myPlot.
        firstTimeAround = false;
        JPanel paAll = new JPanel();
        paAll.setLayout(new FlowLayout());
        // Grouping the buttons keeps exactly one selected, and updating is selected at start.
        ButtonGroup aGroup = new ButtonGroup();
    	jbFreeze = new JRadioButton("Freeze Updating");
    	paAll.add(jbFreeze);
    	aGroup.add(jbFreeze);
    	jbRefresh = new JRadioButton("Updates requested");
    	paAll.add(jbRefresh);
    	aGroup.add(jbRefresh);
    	jbRefresh.setSelected(true);
        paInput.add(paAll);
        paInput.add(Box.createGlue());
        paInput.add(Box.createVerticalStrut(5));
        paInput.add(Box.createGlue());
    }
    
    public void setNewTrace(int newTrace) {
    	// Only a different trace number replaces the source. The old reading job is stopped first,
    	// and the number maps as in the constructor.
    	if (newTrace!=theTraceNum) {
    		theTraceNum = newTrace;
    		myRes.stopReadingJob();
    		myRes=new SpectrumFitDAQCom(newTrace<=2, newTrace<=2 ? newTrace : newTrace-2);
    	}

    }

    /**
     * Bin centers start half a bin above the low edge. With center 2218, span 14 and 8 bins: x0 =
     * 2211, bin width 1.75, first point at 2211.875. With no bins the width divides by zero and
     * becomes infinite.
     */
    public void refreshIt() {
    	// While frozen, the whole rebuild is skipped, including axis range changes.
    	if (jbFreeze != null && jbFreeze.isSelected()) return;
        int n = myRes.getNumBins();
        System.out.println(" Refreshing Display  "+ title);
        System.out.println(" CenterX, spanX "+ centerX + "   --   "+spanX);
        double x0 = centerX - 0.5 * spanX;
        double xb = spanX / n;
        double xc = x0 + xb / 2.0;
        double[] allRaw = myRes.getRawSpectrum();
        double[] allFit = myRes.getFittedSpectrum();
        rawS = new XYSeries("Raw");
        fitS = new XYSeries("Fit");

        domainAxis.setAutoRangeIncludesZero(false);
        rangeAxis.setAutoRangeIncludesZero(false);
        // The x axis shows exactly the window from x0 to x0+spanX, whatever the data holds.
        domainAxis.setAutoRangeMinimumSize(spanX);
        domainAxis.setRange(x0,x0+spanX);

        // Both spectra arrays need at least n entries.
        for (int i = 0; i < n; i++) {
            rawS.add(xc, allRaw[i]);
            fitS.add(xc, allFit[i]);
            xc += xb;
        }
        allDataS = new XYSeriesCollection();
        allDataS.addSeries(rawS);
        allDataS.addSeries(fitS);
        if(!firstTimeAround) myPlot.setDataset(allDataS);
    }//refreshIt

    /**
     * New center and span values only take effect on the next refreshIt.
     */
    public void setCenterFrequency(double f) { centerX = f; }
    public void setFrequencySpan(double s) { spanX = s; }
    public boolean mustBeRefreshed() { return jbRefresh.isSelected(); }

    private String title;
    private SpectrumFitDAQCom myRes;
    private JRadioButton jbFreeze;
    private JRadioButton jbRefresh;
    private XYSeries rawS,fitS;
    private double centerX,spanX;
    private XYSeriesCollection allDataS;
    protected ChartPanel thePanel = null;
    protected JFreeChart theChart = null;
    protected XYPlot myPlot = null;
    protected NumberAxis domainAxis = null;
    protected NumberAxis rangeAxis = null;
    protected XYAreaRenderer dataRenderer;
    private boolean firstTimeAround = true;
    private int theTraceNum;
} //class PlotSpectrums
