/*
 * Draws a bar chart of particle counts per machine, in units of 1E12 on a base-10 log scale, with
 * one bar category for each of the 14 names in MachineNameArray. Each machine index has one proton
 * data set and one pbar data set, each holding 14 values and drawn by its own BarChartRenderer.
 * That gives 28 renderers, added in a fixed order: all proton renderers, then all pbar renderers.
 * Update writes one value and hands the changed data set back to the renderer found by its
 * position in that order, so the constructor must run first and the add order must stay as it is.
 */
package gov.velvetro.controls.applications.OperationsGISMO;

import cern.jdve.Chart;
import cern.jdve.Style;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.graphic.DefaultDataAnnotation;
import cern.jdve.graphic.DefaultRenderingHint;
import cern.jdve.renderer.BarChartRenderer;

import java.awt.Color;
import java.awt.Dimension;

public class GISMOLiveBeamChart extends Chart
{
    /**
     * One annotation object is given to all 28 renderers of a chart; because it is static, each
     * newly built chart replaces it, though renderers already built keep the one they were given.
     */
    private static DefaultDataAnnotation ChartAnnotation;

    /**
     * These fields are still null when the array below is built, so the array starts as 14 nulls;
     * the constructor fills only the array slots, not these separate fields.
     */
    public static BarChartRenderer ProtonRenderer0;
    public static BarChartRenderer ProtonRenderer1;
    public static BarChartRenderer ProtonRenderer2;
    public static BarChartRenderer ProtonRenderer3;
    public static BarChartRenderer ProtonRenderer4;
    public static BarChartRenderer ProtonRenderer5;
    public static BarChartRenderer ProtonRenderer6;
    public static BarChartRenderer ProtonRenderer7;
    public static BarChartRenderer ProtonRenderer8;
    public static BarChartRenderer ProtonRenderer9;
    public static BarChartRenderer ProtonRenderer10;
    public static BarChartRenderer ProtonRenderer11;
    public static BarChartRenderer ProtonRenderer12;
    public static BarChartRenderer ProtonRenderer13;
    /**
     * Indexed by machine position in MachineNameArray; its length of 14 must equal that array's
     * length, since the constructor and Update index it by that position.
     */
    public static BarChartRenderer[] ProtonRenderersArray =
    {
        ProtonRenderer0, ProtonRenderer1, ProtonRenderer2, ProtonRenderer3, ProtonRenderer4,
        ProtonRenderer5, ProtonRenderer6, ProtonRenderer7, ProtonRenderer8, ProtonRenderer9,
        ProtonRenderer10, ProtonRenderer11, ProtonRenderer12, ProtonRenderer13
    };

    public static BarChartRenderer PbarRenderer0;
    public static BarChartRenderer PbarRenderer1;
    public static BarChartRenderer PbarRenderer2;
    public static BarChartRenderer PbarRenderer3;
    public static BarChartRenderer PbarRenderer4;
    public static BarChartRenderer PbarRenderer5;
    public static BarChartRenderer PbarRenderer6;
    public static BarChartRenderer PbarRenderer7;
    public static BarChartRenderer PbarRenderer8;
    public static BarChartRenderer PbarRenderer9;
    public static BarChartRenderer PbarRenderer10;
    public static BarChartRenderer PbarRenderer11;
    public static BarChartRenderer PbarRenderer12;
    public static BarChartRenderer PbarRenderer13;
    /**
     * Pbar counterpart of the proton renderers, filled the same way; its renderers are added after
     * all the proton ones, at chart positions 14 to 27.
     */
    public static BarChartRenderer[] PbarRenderersArray =
    {
        PbarRenderer0, PbarRenderer1, PbarRenderer2, PbarRenderer3, PbarRenderer4,
        PbarRenderer5, PbarRenderer6, PbarRenderer7, PbarRenderer8, PbarRenderer9,
        PbarRenderer10, PbarRenderer11, PbarRenderer12, PbarRenderer13
    };

    public static DefaultDataSet ProtonDataSet0;
    public static DefaultDataSet ProtonDataSet1;
    public static DefaultDataSet ProtonDataSet2;
    public static DefaultDataSet ProtonDataSet3;
    public static DefaultDataSet ProtonDataSet4;
    public static DefaultDataSet ProtonDataSet5;
    public static DefaultDataSet ProtonDataSet6;
    public static DefaultDataSet ProtonDataSet7;
    public static DefaultDataSet ProtonDataSet8;
    public static DefaultDataSet ProtonDataSet9;
    public static DefaultDataSet ProtonDataSet10;
    public static DefaultDataSet ProtonDataSet11;
    public static DefaultDataSet ProtonDataSet12;
    public static DefaultDataSet ProtonDataSet13;
    /**
     * Slot i holds the proton data set for machine i; all its 14 values stay zero except the one
     * Update writes at position i.
     */
    public static DefaultDataSet[] ProtonDataSetsArray =
    {
        ProtonDataSet0, ProtonDataSet1, ProtonDataSet2, ProtonDataSet3, ProtonDataSet4,
        ProtonDataSet5, ProtonDataSet6, ProtonDataSet7, ProtonDataSet8, ProtonDataSet9,
        ProtonDataSet10, ProtonDataSet11, ProtonDataSet12, ProtonDataSet13
    };

    public static DefaultDataSet PbarDataSet0;
    public static DefaultDataSet PbarDataSet1;
    public static DefaultDataSet PbarDataSet2;
    public static DefaultDataSet PbarDataSet3;
    public static DefaultDataSet PbarDataSet4;
    public static DefaultDataSet PbarDataSet5;
    public static DefaultDataSet PbarDataSet6;
    public static DefaultDataSet PbarDataSet7;
    public static DefaultDataSet PbarDataSet8;
    public static DefaultDataSet PbarDataSet9;
    public static DefaultDataSet PbarDataSet10;
    public static DefaultDataSet PbarDataSet11;
    public static DefaultDataSet PbarDataSet12;
    public static DefaultDataSet PbarDataSet13;
    /**
     * Pbar counterpart of the proton data sets, built and updated the same way.
     */
    public static DefaultDataSet[] PbarDataSetsArray =
    {
        PbarDataSet0, PbarDataSet1, PbarDataSet2, PbarDataSet3, PbarDataSet4,
        PbarDataSet5, PbarDataSet6, PbarDataSet7, PbarDataSet8, PbarDataSet9,
        PbarDataSet10, PbarDataSet11, PbarDataSet12, PbarDataSet13
    };

    public static double[] ProtonValues0;
    public static double[] ProtonValues1;
    public static double[] ProtonValues2;
    public static double[] ProtonValues3;
    public static double[] ProtonValues4;
    public static double[] ProtonValues5;
    public static double[] ProtonValues6;
    public static double[] ProtonValues7;
    public static double[] ProtonValues8;
    public static double[] ProtonValues9;
    public static double[] ProtonValues10;
    public static double[] ProtonValues11;
    public static double[] ProtonValues12;
    public static double[] ProtonValues13;
    /**
     * Slot i is the value array behind ProtonDataSetsArray[i]; as with the other arrays, only the
     * slots are set, not the separate fields above.
     */
    public static double[][] ProtonValuesArray =
    {
        ProtonValues0, ProtonValues1, ProtonValues2, ProtonValues3, ProtonValues4,
        ProtonValues5, ProtonValues6, ProtonValues7, ProtonValues8, ProtonValues9,
        ProtonValues10, ProtonValues11, ProtonValues12, ProtonValues13
    };

    public static double[] PbarValues0;
    public static double[] PbarValues1;
    public static double[] PbarValues2;
    public static double[] PbarValues3;
    public static double[] PbarValues4;
    public static double[] PbarValues5;
    public static double[] PbarValues6;
    public static double[] PbarValues7;
    public static double[] PbarValues8;
    public static double[] PbarValues9;
    public static double[] PbarValues10;
    public static double[] PbarValues11;
    public static double[] PbarValues12;
    public static double[] PbarValues13;
    /**
     * Pbar counterpart of the proton value arrays.
     */
    public static double[][] PbarValuesArray =
    {
        PbarValues0, PbarValues1, PbarValues2, PbarValues3, PbarValues4,
        PbarValues5, PbarValues6, PbarValues7, PbarValues8, PbarValues9,
        PbarValues10, PbarValues11, PbarValues12, PbarValues13
    };

    /**
     * This order sets both the bar categories and the index callers pass to Update, e.g. index 4
     * is Booster and index 13 is TeV; it is an instance field, yet it sizes the static arrays the
     * constructor fills.
     */
    public String[] MachineNameArray = { "I-", "H-", "Linac", "NTF", "Booster", "BNB", "MI", "NuMI", "AP1", "MTest",
                                         "MCenter", "ACC", "RR", "TeV" };

    /**
     * Because it writes into the static arrays, building a second chart replaces the data sets and
     * value arrays that Update on every instance reads.
     */
    public GISMOLiveBeamChart ()
    {
        super();

        this.getArea().setStyle(new Style(Color.BLACK, Color.WHITE));
        this.setDefaultColors(
                new Color[]
                {
                    Color.GREEN, Color.MAGENTA
                });
        this.getLegend().setTitle("Beam");
        this.getLegend().setLocation(75, 25);
        this.setLegendVisible(true);

        this.ChartAnnotation = new DefaultDataAnnotation();
        this.ChartAnnotation.getLabelRenderer().setBackground(null);
        this.ChartAnnotation.getLabelRenderer().setBorder(null);
        // The magenta hint goes to every pbar renderer and the green hint1 to every proton
        // renderer.
        DefaultRenderingHint hint = new DefaultRenderingHint(new Style(Color.BLACK, Color.MAGENTA));
        DefaultRenderingHint hint1 = new DefaultRenderingHint(new Style(Color.BLACK, Color.GREEN));

        for (int i = 0; i < MachineNameArray.length; i++)
        {
            for (int j = 0; j < MachineNameArray.length; j++)
            {
                // Each slot ends up as a 14-element array of zeros, one value per machine.
                ProtonValuesArray[i] = new double[MachineNameArray.length];
                ProtonValuesArray[i][j] = 0.0;
            }
            // Named Protons so that renderer 0's legend entry reads Protons; the data labels give
            // each of the 14 values its machine name.
            ProtonDataSetsArray[i] = new DefaultDataSet("Protons", ProtonValuesArray[i]);
            ProtonDataSetsArray[i].setDataLabels(MachineNameArray);

            ProtonRenderersArray[i] = new BarChartRenderer();
            ProtonRenderersArray[i].setDataSet(ProtonDataSetsArray[i]);
            ProtonRenderersArray[i].setDataLabelling(2);
            ProtonRenderersArray[i].setDataLabelLayout(2);
            ProtonRenderersArray[i].setDataAnnotation(ChartAnnotation);
            ProtonRenderersArray[i].setRenderingHint(ProtonDataSetsArray[i], hint1);
            // Hidden from the legend by default, so the legend lists only the renderers switched
            // back on below.
            ProtonRenderersArray[i].setVisibleInLegend(false);
            // Added in index order, so proton renderer i is chart renderer i, which Update relies
            // on.
            this.addRenderer(ProtonRenderersArray[i]);
        }
        // Only proton renderers 0 and 1 appear in the legend; renaming data set 1 to Pbars gives
        // the legend its two entries, Protons and Pbars, while every pbar renderer stays out of
        // it.
        ProtonRenderersArray[0].setVisibleInLegend(true);
        ProtonDataSetsArray[1].setName("Pbars");
        ProtonRenderersArray[1].setVisibleInLegend(true);

        for (int i = 0; i < MachineNameArray.length; i++)
        {
            for (int j = 0; j < MachineNameArray.length; j++)
            {
                PbarValuesArray[i] = new double[MachineNameArray.length];
                PbarValuesArray[i][j] = 0.0;
            }
            PbarDataSetsArray[i] = new DefaultDataSet("Pbars", PbarValuesArray[i]);
            PbarDataSetsArray[i].setDataLabels(MachineNameArray);

            PbarRenderersArray[i] = new BarChartRenderer();
            PbarRenderersArray[i].setDataSet(PbarDataSetsArray[i]);
            PbarRenderersArray[i].setDataLabelling(2);
            PbarRenderersArray[i].setDataLabelLayout(2);
            PbarRenderersArray[i].setDataAnnotation(ChartAnnotation);
            PbarRenderersArray[i].setRenderingHint(PbarDataSetsArray[i], hint);
            PbarRenderersArray[i].setVisibleInLegend(false);
            // Added after the 14 proton renderers, so pbar renderer i sits at chart position i +
            // 14.
            this.addRenderer(PbarRenderersArray[i]);
        }


        this.setHeaderText("Global Intensity Site Monitor");
        this.getHeader().setOpaque(true);
        this.getHeader().setPreferredSize(new Dimension(300, 25));
        this.getYScale().setTitle("Particles (E12)");
        this.getYScale().setTitleVisible(true);
        // Base-10 log scale; with the axis set from 0.001 to 100 below, it spans five decades.
        this.getYScale().setLogarithmic(10.0);
        this.getYScale().getTitleRenderer().setRotation(90.0);
        this.getYScale().setVisible(true);
        this.getYGrid().setMinorLineVisible(false);
        this.getYAxis().setMin(0.001);
        this.getYAxis().setMax(100.);
        this.getXScale().setLabelRotation(45.0);
        this.getXScale().setCategory(true);
        this.setAntiAliasingText(true);
        this.setAntiAliasing(true);

        System.gc();
    }

    /**
     * Sets the count for one machine and particle type. Index picks the machine (0 to 13,
     * otherwise an array index exception) and also the single value changed inside that machine's
     * data set, so each data set shows only its own bar. Type must equal Proton or Pbar exactly,
     * case included: any other string is ignored, and null throws. Example: Update(2.5, 4, "Pbar")
     * sets PbarValuesArray[4][4] to 2.5 and hands that data set to chart renderer 18.
     */
    public void Update (double value, int index, String type) 
    { 
        if(type.compareTo("Proton") == 0)
        {
            ProtonValuesArray[index][index] = value;
            ProtonDataSetsArray[index].set(null, ProtonValuesArray[index]);
            this.getRenderer(index).setDataSet(ProtonDataSetsArray[index]);
        }
        else if(type.compareTo("Pbar") == 0)
        {
            PbarValuesArray[index][index] = value;
            PbarDataSetsArray[index].set(null, PbarValuesArray[index]);
            // Pbar renderers follow the 14 proton ones, hence the offset by
            // MachineNameArray.length.
            this.getRenderer(index + MachineNameArray.length).setDataSet(PbarDataSetsArray[index]);
        }
    }
}
