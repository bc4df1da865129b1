/*
 * Shows one numeric reading as bold text on black, with an optional name and units label, and
 * records it for a popup holding a time chart and a histogram. setValue is the single entry point
 * for data: it may drop zeros, clamp negatives, or replace the value with the running spread of
 * readings. It then colours out-of-range values red and feeds the histogram and the time series,
 * which is capped at 1800 points. The "#" button builds both charts lazily and toggles their
 * window. A background thread shares bordererCount with setValue to fade the highlight border
 * after the text stops changing.
 */
package gov.velvetro.controls.applications.LinacBPM.expert;

import cern.jdve.Chart;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.data.YXDataSet;
import cern.jdve.scale.TimeStepsDefinition;
import cern.jdve.viewer.DVView;
import cern.jdve.viewer.DataView;
import cern.jdve.viewer.DataViewer;

import gov.velvetro.controls.applications.LinacBPM.Histogram;
import gov.velvetro.controls.tools.timed.TimedNumber;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

public class AcnetDecimal extends JPanel 
{	
	/**
	 * Every constructor reads this to size fonts and cells, so changing it affects only instances
	 * built afterwards; AllReadingsPanel.main sets 12 before building any panel.
	 */
	public static int FONT_SIZE = 14;
	private static final long serialVersionUID = 3378829979325987720L;
	/**
	 * Cap on points kept in the time series; setValue drops the oldest points beyond it.
	 */
	private final static int MAXIMUM_POINTS_IN_CHART = 1800;

	private static final Color DEFAULT_FONT_COLOR = Color.green.brighter().brighter(), ALTERNATE_FONT_COLOR = Color.CYAN.brighter();
	/**
	 * newBorder, with its yellow ring, marks text that just changed; oldBorder is the resting look
	 * that the watcher thread restores.
	 */
	private final  Border 
	newBorder = BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED),
			BorderFactory.createCompoundBorder(
					BorderFactory.createLineBorder(Color.yellow.darker(), 2), BorderFactory.createLineBorder(Color.black, 1))),
					oldBorder = BorderFactory.createCompoundBorder(
							BorderFactory.createEtchedBorder(EtchedBorder.RAISED), BorderFactory.createLineBorder(Color.black, 3));

	private Chart lineChart = null, histChart = null;
    private Histogram hist = new Histogram(0.0,100,1);
	private JFrame chartFrame = new JFrame();
	private JLabel unitsLabel = new JLabel("  "), valueDecimal = new JLabel(" ");
	private JButton launchButton = new JButton("#");
	private DecimalFormat format = new DecimalFormat("0.0000");
	private final DefaultDataSet dataSet;
	private final YXDataSet histDataSet;
	private Color fontColor;
	public AcnetDecimal(final String name)
	{
		this(name, false, 10, false);
	}
	public AcnetDecimal(final String name, final int iSize)
	{
		this(name, false, iSize, false);
	}
	public AcnetDecimal(final String name, final int iSize, final boolean alternateBackground)
	{
		this(name, false, iSize, alternateBackground);
	}
	public AcnetDecimal(final String name, final boolean alternateBackground)
	{
		this(name, alternateBackground, 10, false);
	}
	public AcnetDecimal(final String name, final boolean ignoreZeros, final int iSize, final boolean alternateBackground)
	{
		this.ignoreZeros = ignoreZeros;
		fontColor = alternateBackground ? ALTERNATE_FONT_COLOR : DEFAULT_FONT_COLOR; 
		hist.setName(name);
		// With FONT_SIZE 14 the branches give 40 or 28, and with 12 they give 34
		// or 22.
		final int iHeight = iSize >= FONT_SIZE-4 ? (3 * FONT_SIZE - 2) : 3 * FONT_SIZE - 14;
		// The name label appears only when iSize is at least FONT_SIZE-4, and the units label
		// needs iSize of at least 10, so with iSize 1 only the value and the # button are shown.
		final boolean doName = iSize>=FONT_SIZE-4;

		valueDecimal.setBackground(Color.black);
		valueDecimal.setForeground(fontColor);
		valueDecimal.setOpaque(true);

		valueDecimal.setFont(new Font("Courier", Font.BOLD, FONT_SIZE));
		valueDecimal.setPreferredSize(new Dimension(7 * FONT_SIZE+2 , iHeight));
		valueDecimal.setHorizontalAlignment(SwingConstants.RIGHT);
		valueDecimal.setBorder(newBorder);
		Box hBox = Box.createHorizontalBox();
		if(doName)
		{
			hBox.add(Box.createRigidArea(new Dimension(iSize, iSize)));
			final JLabel nameLabel = new JLabel(name+": ");
			nameLabel.setPreferredSize(new Dimension(7 * FONT_SIZE+ 22, iHeight));
			hBox.add(nameLabel);    
			hBox.add(Box.createRigidArea(new Dimension(iSize, iSize)));
		}

		hBox.add(valueDecimal);

		if (iSize >= 10)
		{
			unitsLabel.setPreferredSize(new Dimension(3 * FONT_SIZE-2, iHeight));
			hBox.add(Box.createRigidArea(new Dimension(iSize, iSize)));
			hBox.add(unitsLabel);
		}
		hBox.add(Box.createHorizontalGlue());
		hBox.add(Box.createRigidArea(new Dimension(iSize, iSize)));

		chartFrame.setVisible(false);
		chartFrame.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		dataSet = new DefaultDataSet(name, 100, true);
		histDataSet = new YXDataSet("Histogram");
		launchButton.setMargin(new Insets(2, 0, 2, 0));
		launchButton.setFont(new Font("monospaced", Font.PLAIN, 5 * FONT_SIZE / 7));
		launchButton.setToolTipText("Launch a time chart of this value");
		launchButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The button toggles the window: a visible window is hidden, otherwise the charts
				// are built on first use and the window opens 40 pixels below this panel's
				// on-screen position.
				if( chartFrame.isVisible())
				{
					chartFrame.setVisible(false);
					return;
				}
				if (lineChart == null)
				{
					DataViewer dataViewer = new DataViewer();
					DataView dv = new DataView(getChart());
					DVView dvv = new DVView("Time chart");
					dvv.addDataView(dv);
					dataViewer.addView(dvv);
					
					DVView dvv2 = new DVView("Histogram");
					dv = new DataView(getHistChart());
					dvv2.addDataView(dv);
					dataViewer.addView(dvv2);
					
					chartFrame.setContentPane(dataViewer);
					chartFrame.setSize(new Dimension(600, 300));
					Point p = new Point();
					p.setLocation(getLocationOnScreen().getX(), getLocationOnScreen().getY() + 40.0);
					chartFrame.setLocation(p);
				}
				chartFrame.setVisible(true);

			}
		});
		hBox.add(launchButton);
		add(hBox);
		setBorder(BorderFactory.createLineBorder(Color.blue.darker()));

		// Reverts the highlight border once the value has stopped changing
		new Thread()
		{
			public void run()
			{
				while (true)
				{
					try
					{
						sleep(500);
						// Each text change resets the count to 2, so this test passes on the third
						// tick after the last change, about 1.5 s later; afterwards the count
						// keeps falling below zero and the border is left alone.
						if (bordererCount-- == 0)
							valueDecimal.setBorder(oldBorder);
					}
					catch (InterruptedException ex)
					{
						ex.printStackTrace();
					}
				}
			}
		}.start();
	}
	protected int bordererCount = 2;
	@Override public void
	setToolTipText(String text)
	{
		super.setToolTipText(text);
		// The tooltip text doubles as the chart window title.
		chartFrame.setTitle(text);
	}

	public void setValue(TimedNumber number)
	{
		if (number != null)
			setValue(number.doubleValue(), number.getUnit());
	}
	private double lastVal, sum, sumSQ;
	private boolean ignoreZeros = false, positiveOnly = false;
	private boolean doRMS = false;
	public void setValue(final double newVal, String unit)
	{
		// An exact 0.0 is discarded entirely when ignoreZeros is set: the display, histogram and
		// chart are all left untouched.
		if(ignoreZeros && newVal==0.0)
			return;
		Color fontClr = fontColor;
		double valGoingToPlot = newVal;
		if(positiveOnly && newVal < 0)
			valGoingToPlot = 0;
		String newStr = format.format(valGoingToPlot);
		if (doRMS)
		{
			// A reading equal to the previous one is treated as a repeat and is not accumulated;
			// lastVal starts at 0.0, so a first reading of 0.0 is skipped too.
			if (newVal != lastVal)
			{
				sum += newVal;
				sumSQ += newVal*newVal;				
				count++;
			}
			// sqrt(mean of squares minus square of mean) is the spread of all accumulated
			// readings, and it uses the unclamped newVal; readings 1 and 3 give sum 4, sumSQ 10,
			// count 2, so sqrt(5 - 4) = 1. With count still 0 the result is NaN.
			valGoingToPlot = Math.sqrt(sumSQ / count - sum*sum / (count*count) );
			newStr = format.format(valGoingToPlot);
		}

		// The red limits stay at ±100000 until the two-argument setLimits narrows them.
		if (valGoingToPlot <errValMin ||valGoingToPlot > errValMax)
			fontClr = Color.red.brighter();
		// Only a changed reading goes into the histogram, so a steady value is not counted again
		// on every update.
		if (newVal != lastVal)
		{			
			hist.add(valGoingToPlot);
			histDataSet.set(hist.getAbscissa(), hist.getBinsAsDouble());
			histDataSet.fireDataChanged( 0, histDataSet.getDataCount());
		}
		lastVal = newVal;
		// Only a change in the formatted text flashes the border, so changes below the fourth
		// decimal do not.
		if (!newStr.equals(valueDecimal.getText()))
		{
			valueDecimal.setBorder(newBorder);
			bordererCount = 2;
		}
		valueDecimal.setText(newStr);
		unitsLabel.setText(unit);
		valueDecimal.setForeground(fontClr);
		// Each call that gets past the zero check adds a point stamped with wall-clock time,
		// including repeats.
		dataSet.add(System.currentTimeMillis(), valGoingToPlot);
		while (dataSet.getDataCount() > MAXIMUM_POINTS_IN_CHART)
			dataSet.remove(0, 0);
	}



	public Chart getChart()
	{
		if (lineChart == null)
		{
			lineChart = new Chart();
			lineChart.setDataSet(dataSet);
			TimeStepsDefinition ts = new TimeStepsDefinition();
			// Minor ticks on the time axis fall every 60000 ms, one minute.
			ts.setSubStepUnit(1000 * 60);
			lineChart.getXScale().setStepsDefinition(ts);
		}
		return lineChart;
	}

	public Chart getHistChart()
	{
		if (histChart == null)
		{
			histChart = new Chart();
			histChart.setDataSet(histDataSet);
			histChart.setRendererType(0, 8);
		}
		return histChart;
	}
	public void setFormat(DecimalFormat format)
	{
		this.format = format;
	}

	public void finalize()
	{
		lineChart = null;
		if (chartFrame != null)
		{
			chartFrame.setVisible(false);
			chartFrame.setContentPane(null);
		}
		chartFrame = null;
	}
	private double errValMin = -100000, errValMax = 100000; 
	/**
	 * Replaces the histogram with 100 equal bins over [min, max], discarding collected counts, and
	 * uses the same range for the red-text limits; the histogram takes the component's name, not
	 * the constructor's name argument.
	 */
	public void setLimits(double min, double max)
	{
		hist =  new Histogram(min, max, (max-min)/100.0);
		hist.setName(getName());
		errValMin = min;
		errValMax = max;
	}
	public void setLimits(double min, double max, int numBins)
	{
		// Only rebins; the red-text limits keep their previous values. For example, (-180, 180,
		// 180) gives bins 2 wide.
		hist =  new Histogram(min, max, (max-min)/numBins);
		hist.setName(getName());
	}
	public boolean isDoRMS()
	{
		return doRMS;
	}
	public void setDoRMS(boolean doRMS)
	{
		this.doRMS = doRMS;
		// Turning RMS on also forces positiveOnly, and turning it off leaves positiveOnly set.
		if (doRMS)
			positiveOnly = true;
	}
	private int count = 0;
	public void resetRMSCalc()
	{
		sum = sumSQ=0;
		count = 0;		
	}
	public void resetCharts()
	{
		// An empty time series ends the reset early, which leaves the histogram untouched.
		if (dataSet.getDataCount() == 0) return;
		hist.reset();
		histDataSet.set(hist.getAbscissa(), hist.getBinsAsDouble());
		histDataSet.fireDataChanged( 0, histDataSet.getDataCount());
		// Removes the inclusive index range 0..count-1, which is every point, in the same way that
		// remove(0, 0) drops a single point in setValue.
		dataSet.remove(0, dataSet.getDataCount()-1);
	}
	public void setPositiveOnly(boolean positiveOnly)
	{
		this.positiveOnly  = positiveOnly;
	}
}
