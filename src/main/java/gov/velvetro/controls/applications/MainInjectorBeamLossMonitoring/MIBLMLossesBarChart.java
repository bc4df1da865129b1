/*
 * Draws one bar per beam loss monitor showing its current loss, multiplied by a caller-supplied
 * factor, against a fixed Y range set at construction. setLosses keeps the unscaled array for
 * getLosses, reveals the date annotations and feeds each scaled value through setLoss. setLoss
 * picks the bar colour: magenta for a missing reading, red at or above the top of the visible
 * range, light gray below zero and blue otherwise. setLossesDate should be called before setLosses
 * so the timestamp annotation matches the data.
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

public class MIBLMLossesBarChart
    extends Chart
{
    private ChartAnnotation         chartEventAnnotation;
    private ChartAnnotation         chartDateAnnotation;
    private ChartAnnotation         chartIntensityAnnotation;
    private ChartAnnotation         chartLossSumAnnotation;
    private DefaultDataSet          dataSet;
    private DefaultRenderingHint    highLossRenderingHint;
    private DefaultRenderingHint    highLossBypassedRenderingHint;
    private DefaultRenderingHint    normalLossRenderingHint;
    private DefaultRenderingHint    normalLossBypassedRenderingHint;
    private DefaultRenderingHint    brokenLossRenderingHint;
    private Boolean[]               normalizedLossesBypassed = new Boolean[Miblms.MI_BLM_COUNT];
    private DefaultRenderingHint    lowLossRenderingHint;
    private DefaultRenderingHint    lowLossBypassedRenderingHint;
    private DefaultRenderingHint    bypassedLossRenderingHint;
    private Date                    lossesDate;
    /**
     * The array most recently passed to setLosses, kept by reference and before scaling; it is
     * null until the first non-null call.
     */
    private Double[]                losses;

    /**
     * The Y range is fixed at minimum to maximum with no auto-ranging, so the colour thresholds in
     * setLoss depend on these bounds and on any zoom of the visible range; logarithmic switches
     * the Y scale to base 10.
     */
    public MIBLMLossesBarChart(Double minimum, Double maximum, Boolean logarithmic)
    {
        double x_values[] = new double[Miblms.MI_BLM_COUNT];
        double y_values[] = new double[Miblms.MI_BLM_COUNT];
        for (int i = 0; i < Miblms.MI_BLM_COUNT; ++i)
        {
            x_values[i] = i;
            y_values[i] = 0;
        }
        // All bars start at zero, one point per monitor index.
        dataSet = new DefaultDataSet("", y_values);

        BarChartRenderer renderer = new BarChartRenderer();
        renderer.setDataSet(dataSet);
        addRenderer(renderer);

        DataPickerInteractor    dataPickerInteractor = new DataPickerInteractor();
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
        // Places the timestamp 5 pixels past the measured width of the "Date" label.
        chartDateAnnotation = new ChartAnnotation("", 5 + getFontMetrics(getFont()).stringWidth("Date") + 5, 6, false);
        chartDateAnnotation.getLabelRenderer().setBackground(
            new Color(Color.WHITE.getRed(), Color.WHITE.getGreen(), Color.white.getBlue(), 0));
        chartDateAnnotation.getLabelRenderer().setFont(new Font("Arial", Font.PLAIN, 12));
        chartDateAnnotation.setVisible(false);
        addDecoration(chartDateAnnotation);

        getArea().setMargins(new Insets(10, 60, 50, 15));
        getYScale().setTitle("Rad");
        getYScale().getLabelRenderer().setTextAlignment(2);

        getYGrid().setVisible(false);
        getYAxis().setRange(minimum.doubleValue(), maximum.doubleValue());
        getYAxis().setVisibleRange(minimum.doubleValue(), maximum.doubleValue());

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

        // Blue is the normal fill; the bypassed hint shares its outline colour but has a fully
        // transparent fill.
        normalLossRenderingHint = new DefaultRenderingHint(
                new Style(new Color(0, 134, 198).darker(),
                          new Color(0, 134, 198)));
        highLossRenderingHint = new DefaultRenderingHint(new Style(Color.RED.darker(), Color.RED));
        lowLossRenderingHint = new DefaultRenderingHint(new Style(Color.LIGHT_GRAY.darker(), Color.LIGHT_GRAY));
        bypassedLossRenderingHint = new DefaultRenderingHint(
                new Style(new Color(0, 134, 198).darker(),
                          new Color(0, 134, 198, 0)));
        // Magenta marks monitors that reported no value.
        brokenLossRenderingHint = new DefaultRenderingHint(new Style(Color.MAGENTA.darker(), Color.MAGENTA));

        if (logarithmic)
            getYScale().setLogarithmic(10);
    }
    
    public void setLossesDate(Date lossesDate)
    {
        this.lossesDate = lossesDate;
    }

    /**
     * scale multiplies each non-null reading, so a raw 0.5 with scale 2.0 is plotted as 1.0. A
     * null scale makes every non-null entry throw inside the loop, where it is logged and skipped.
     * Updates run in adjusting mode and end with one change notification across all points.
     */
    public void setLosses(Double[] losses, Double scale)
    {
        if (losses != null)
        {
            this.losses = losses;
            
            dataSet.setAdjusting(true);

            // Show the date annotations, which stay hidden until losses arrive
            ChartDecoration[]   decorations = getDecorations();
            for (ChartDecoration decoration : decorations)
                decoration.setVisible(true);
            chartDateAnnotation.setText(String.format("%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS.%1$tL", lossesDate));

            for (int i = 0; i < losses.length; ++i)
            {
                // A failure on one monitor, such as an index beyond the data set, is printed with
                // the index and the data set size, and the loop moves on to the next monitor.
                try
                {
                    // A null reading stays null instead of being scaled, which sends it to the
                    // broken-monitor colour in setLoss.
                    setLoss(i, losses[i] == null ? null : losses[i] * scale);
                }
                catch (Exception exception)
                {
                    System.out.println(i + " " + dataSet.getDataCount());
                    exception.printStackTrace();
                }
            }

            dataSet.setAdjusting(false);
            dataSet.fireDataChanged(0, dataSet.getDataCount() - 1);
        }
    }
    
    /**
     * Returns the stored array itself, unscaled, or null if no losses have been set yet.
     */
    public Double[]     getLosses()
    {
        return(losses);
    }
    
    /**
     * Picks the colour from the value and writes the bar at an X equal to its index. With a
     * visible range topping out at 10.0, values of 12.0 and 10.0 are red, -0.5 is light gray and
     * 4.0 is blue. It fires no change itself; setLosses brackets these calls and sends the
     * notification afterward.
     */
    public void setLoss(int blm_index, Double value)
    {
        if (value == null)
        {
            getRenderer(0).setRenderingHint(dataSet, blm_index, brokenLossRenderingHint);
            // A missing value is drawn at the full axis maximum, not the visible one, so the
            // magenta bar reaches the top of the unzoomed range.
            dataSet.set(blm_index, blm_index, getYAxis().getMax());
        }
        else
        {
            if (value >= getYAxis().getVisibleRange().getMax())
                getRenderer(0).setRenderingHint(dataSet, blm_index, highLossRenderingHint);
            else if (value < 0.0)
                getRenderer(0).setRenderingHint(dataSet, blm_index, lowLossRenderingHint);
            else
                getRenderer(0).setRenderingHint(dataSet, blm_index, normalLossRenderingHint);

            dataSet.set(blm_index, blm_index, value);
        }
    }
}
