/*
 * Draws one bar per beam loss monitor showing how far its current loss is from a stored nominal
 * loss, as a percentage of the nominal value or as an absolute difference. Bars are red for losses
 * at or above nominal and green for losses below it. Nominal values must be stored through
 * setNominalLosses or setNominalLoss before setLosses or setLoss, because a monitor without a
 * nominal value is skipped and keeps its previous bar. setLossesDate should come before setLosses,
 * whose first non-null call also reveals the date annotations that stay hidden from construction
 * onward.
 */
package gov.velvetro.controls.applications.MainInjectorBeamLossMonitoring;

import cern.jdve.Chart;
import cern.jdve.ChartDecoration;
import cern.jdve.Style;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.graphic.ChartAnnotation;
import cern.jdve.graphic.DefaultRenderingHint;
import cern.jdve.interactor.DataPickerInteractor;
import cern.jdve.interactor.ZoomInteractor;
import cern.jdve.renderer.BarChartRenderer;

import gov.velvetro.controls.daq.oac.clients.miblms.Miblms;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Date;

import javax.swing.UIManager;

public class MIBLMLossDifferencesBarChart
    extends Chart
{
    private ChartAnnotation         chartEventAnnotation;
    private ChartAnnotation         chartDateAnnotation;
    private ChartAnnotation         chartIntensityAnnotation;
    private ChartAnnotation         chartLossSumAnnotation;
    private DefaultDataSet          dataSet;
    private DefaultRenderingHint    higherLossRenderingHint;
    private DefaultRenderingHint    highLossBypassedRenderingHint;
    private DefaultRenderingHint    normalLossRenderingHint;
    private DefaultRenderingHint    normalLossBypassedRenderingHint;
    private DefaultRenderingHint    brokenLossRenderingHint;
    private Boolean[]               normalizedLossesBypassed = new Boolean[Miblms.MI_BLM_COUNT];
    private DefaultRenderingHint    lowerLossRenderingHint;
    private DefaultRenderingHint    lowLossBypassedRenderingHint;
    private DefaultRenderingHint    bypassedLossRenderingHint;
    /**
     * Nominal loss per monitor index; a null entry means that monitor's bar is never updated.
     */
    private Double[]                nominalLosses = new Double[Miblms.MI_BLM_COUNT];
    /**
     * Set once at construction; it decides both the Y scale title and which difference formula
     * setLosses and setLoss apply.
     */
    private Boolean                 isPercentage;
    private Date                    lossesDate;

    /**
     * minimum and maximum only seed the Y range, because auto-ranging is switched on right
     * afterward and the axis then follows the data; logarithmic switches the Y scale to base 10.
     */
    public MIBLMLossDifferencesBarChart(Double minimum, Double maximum, Boolean isPercentage, Boolean logarithmic)
    {
        this.isPercentage = isPercentage;

        double x_values[] = new double[Miblms.MI_BLM_COUNT];
        double y_values[] = new double[Miblms.MI_BLM_COUNT];
        for (int i = 0; i < Miblms.MI_BLM_COUNT; ++i)
        {
            x_values[i] = i;
            y_values[i] = 0;
        }
        // Every bar starts at zero, one point per monitor, and later updates address points by
        // monitor index.
        dataSet = new DefaultDataSet("", y_values);

        BarChartRenderer renderer = new BarChartRenderer();
        renderer.setDataSet(dataSet);
        addRenderer(renderer);

        DataPickerInteractor dataPickerInteractor = new DataPickerInteractor();
        dataPickerInteractor.setDisplayDataSetName(false);
        dataPickerInteractor.getPointCoordPane().getLabelRenderer().setBackground(
            new Color(Color.WHITE.getRed(), Color.WHITE.getGreen(), Color.white.getBlue(), 100));
        addInteractor(dataPickerInteractor);

        ZoomInteractor zoomInteractor = new ZoomInteractor();
        zoomInteractor.setAnimationStep(0);
        zoomInteractor.setOutOfRangeZoomAllowed(false);
        zoomInteractor.setZoomInMouseButton(MouseEvent.BUTTON1);
        zoomInteractor.setZoomOutMouseButton(MouseEvent.BUTTON2);
        zoomInteractor.setZoomOriginMouseButton(MouseEvent.BUTTON3);
        zoomInteractor.setZoomOriginMouseMask(InputEvent.BUTTON3_DOWN_MASK);
        addInteractor(zoomInteractor);

        ChartAnnotation labelAnnotation = new ChartAnnotation("Date", 5, 5, false);
        labelAnnotation.getLabelRenderer().setForeground(Color.DARK_GRAY);
        labelAnnotation.getLabelRenderer().setBackground(
            new Color(Color.WHITE.getRed(), Color.WHITE.getGreen(), Color.white.getBlue(), 0));
        labelAnnotation.setVisible(false);
        addDecoration(labelAnnotation);
        // The timestamp starts 5 pixels after the end of the "Date" label, whose width comes from
        // the chart's current font metrics.
        chartDateAnnotation = new ChartAnnotation("", 5 + getFontMetrics(getFont()).stringWidth("Date") + 5, 6, false);
        chartDateAnnotation.getLabelRenderer().setBackground(
            new Color(Color.WHITE.getRed(), Color.WHITE.getGreen(), Color.white.getBlue(), 0));
        chartDateAnnotation.getLabelRenderer().setFont(new Font("Arial", Font.PLAIN, 12));
        chartDateAnnotation.setVisible(false);
        addDecoration(chartDateAnnotation);

        getArea().setMargins(new Insets(10, 60, 50, 15));
        getYScale().setTitle((isPercentage) ? "Percentage" : "mRad");
        getYScale().getLabelRenderer().setTextAlignment(2);

        getYGrid().setVisible(false);
        getYAxis().setRange(minimum.doubleValue(), maximum.doubleValue());
        getYAxis().setVisibleRange(minimum.doubleValue(), maximum.doubleValue());
        getYAxis().setAutoRange(true);
        getYAxis().setAutoVisibleRange(true);

        // The X axis spans exactly the monitor indices 0 to MI_BLM_COUNT - 1, one unit per bar.
        getXAxis().setRange(0, Miblms.MI_BLM_COUNT - 1);
        getXAxis().setVisibleRange(0, Miblms.MI_BLM_COUNT - 1);
        getXScale().setTitle("Location");

        setDoubleBuffered(true);
        setAntiAliasingText(true);

        getArea().setForeground(UIManager.getDefaults().getColor("Label.foreground"));

        getXScale().getTitleRenderer().setForeground(UIManager.getDefaults().getColor("Label.foreground"));
        getXScale().getLabelRenderer().setForeground(UIManager.getDefaults().getColor("Label.foreground"));
        getXScale().getLabelRenderer().setFont(new Font("Arial", Font.BOLD, 12));

        getYScale().getTitleRenderer().setForeground(UIManager.getDefaults().getColor("Label.foreground"));
        getYScale().getLabelRenderer().setForeground(UIManager.getDefaults().getColor("Label.foreground"));
        getYScale().getLabelRenderer().setFont(new Font("Arial", Font.BOLD, 12));

        MIBLMChartLocationsStepsDefinition stepsDefinition = new MIBLMChartLocationsStepsDefinition(Miblms.MI_BLM_LOCATIONS);
        getXScale().setStepsDefinition(stepsDefinition);

        // Red marks a loss at or above nominal and green marks a loss below it.
        higherLossRenderingHint = new DefaultRenderingHint(new Style(Color.RED.darker(), Color.RED));
        lowerLossRenderingHint = new DefaultRenderingHint(new Style(Color.GREEN.darker(), Color.GREEN));
        bypassedLossRenderingHint = new DefaultRenderingHint(
                new Style(new Color(0, 134, 198).darker(),
                          new Color(0, 134, 198, 0)));
                          
        if (logarithmic)
            getYScale().setLogarithmic(10);
    }
    
    public void setLossesDate(Date lossesDate)
    {
        this.lossesDate = lossesDate;
    }

    /**
     * Runs in adjusting mode, so the per-bar updates end with a single change notification that
     * covers every point. losses may hold at most MI_BLM_COUNT entries, because each index also
     * reads nominalLosses.
     */
    public void setLosses(Double[] losses)
    {
        if (losses != null)
        {
            dataSet.setAdjusting(true);

            ChartDecoration[]   decorations = getDecorations();
            for (ChartDecoration decoration : decorations)
                decoration.setVisible(true);
            // Formats the stored date as year-month-day hour:minute:second.millisecond; the date
            // must be set beforehand for the text to match these losses.
            chartDateAnnotation.setText(String.format("%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS.%1$tL", lossesDate));

            for (int i = 0; i < losses.length; ++i)
            {
                Double loss = losses[i];
                // Monitors with no nominal value are left untouched, so their bars keep whatever
                // height and colour they had before.
                if (nominalLosses[i] != null)
                {
                    Double  difference;
                    // Example: a loss of 3.0 against a nominal of 2.0 gives (3.0 - 2.0) / 2.0 *
                    // 100 = 50.0 in percentage mode and 1.0 in absolute mode. A nominal of 0.0 in
                    // percentage mode gives an infinite or NaN difference, and NaN fails the >= 0
                    // test below, so it is coloured as lower.
                    if (isPercentage)
                        difference = ((loss - nominalLosses[i]) / nominalLosses[i] * 100.0);
                    else
                        difference = (loss - nominalLosses[i]);
                    // A zero difference counts as higher, so a loss equal to nominal is drawn red.
                    if (difference >= 0)
                        getRenderer(0).setRenderingHint(dataSet, i, higherLossRenderingHint);
                    else
                        getRenderer(0).setRenderingHint(dataSet, i, lowerLossRenderingHint);
                    dataSet.set(i, i, difference);
                }
            }

            dataSet.setAdjusting(false);
            // Notifies listeners once for indices 0 to getDataCount() - 1, after all hints and
            // values are in place, so the whole bar set is refreshed together.
            dataSet.fireDataChanged(0, dataSet.getDataCount() - 1);
        }
    }
    
    /**
     * Stores the reference value that later loss updates for this monitor are compared against;
     * passing null stops updates for that monitor.
     */
    public void setNominalLoss(int blm_index, Double value)
    {
        nominalLosses[blm_index] = value;
    }
    
    /**
     * Applies the same difference and colour rule as setLosses to a single monitor, but without
     * the adjusting bracket or the explicit change notification, and it leaves the annotations
     * alone.
     */
    public void setLoss(int blm_index, Double value)
    {
        if (nominalLosses[blm_index] != null)
        {
            Double difference;
            if (isPercentage)
                difference = ((value - nominalLosses[blm_index]) / nominalLosses[blm_index] * 100.0);
            else
                difference = (value - nominalLosses[blm_index]);
            if (difference >= 0)
                getRenderer(0).setRenderingHint(dataSet, blm_index, higherLossRenderingHint);
            else
                getRenderer(0).setRenderingHint(dataSet, blm_index, lowerLossRenderingHint);
            dataSet.set(blm_index, blm_index, difference);
        }
    }
    
    /**
     * Assigns values in array order to monitor indices 0, 1, 2 and so on; entries past the end of
     * the array keep their previous nominal values, and the array may hold at most MI_BLM_COUNT
     * entries.
     */
    public void setNominalLosses(Double[] nominal_values)
    {
        int blm = 0;
        for (Double value : nominal_values)
            setNominalLoss(blm++, value);
    }
}
