/*
 * Plots one series of values against their index as red markers, a shaded band of sigmaCount
 * standard deviations around each value, and a dashed envelope of the minimum and maximum across
 * several nominal series, plus a date or event label. Three renderers hold this data. The sigma
 * band has an upper and a lower data set, the data markers have one set, and the nominal envelope
 * has a maximum and a minimum set. Band bounds are computed from the data Y values already stored,
 * so values must be set before their standard deviations; the nominal envelope does not depend on
 * either.
 */
package gov.velvetro.controls.daq.oac.clients.mitune.Client.Charts;

import cern.jdve.Style;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.data.DefaultDataSource;
import cern.jdve.graphic.ChartAnnotation;
import cern.jdve.graphic.MarkerFactory;

import gov.velvetro.controls.daq.oac.clients.mitune.Data.MITUNEEvent;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.UIManager;

import org.apache.commons.lang3.ArrayUtils;

public class MITUNEClientDataChart extends MITUNEClientChart
  {
    private static final long serialVersionUID        = 1L;
    /**
     * Multiplier applied by setDataStandardDeviations and shown in the band's legend name; it
     * starts at 1, giving the name "Data 1σ".
     */
    private int               sigmaCount              = 1;
    private ChartAnnotation   eventDateAnnotation;

    public void setValues(double[] values)
      {
        this.setAdjusting(true);
        this.setData(values);
        this.setAdjusting(false);
      }

    public void setValuesStandardDeviations(double[] values)
    {
      this.setAdjusting(true);
      this.setDataStandardDeviations(values);
      this.setAdjusting(false);
    }

    /**
     * Values go in first because the band bounds read them back from the data set.
     */
    public void setData(double[] values, double[] standardDeviations)
      {
        this.setAdjusting(true);
        this.setData(values);
        this.setDataStandardDeviations(standardDeviations);
        this.setAdjusting(false);
      }

    /**
     * Each row becomes one point, with x equal to its row index and y taken from the column chosen
     * by plane. For values {{1,2},{3,4}} and plane 1, the points are (0,2) and (1,4). Points at
     * indices past values.length are left as they were.
     */
    public void setValues(double[][] values, int plane)
      {
        this.setAdjusting(true);
        for (int index = 0; index < values.length; index++)
          {
            this.setData(index, values[index][plane]);
          }
        this.setAdjusting(false);
      }

    /**
     * Each deviation is added to and subtracted from the data value at the same index as it
     * stands, with no sigmaCount factor, so the data must already hold every row index.
     */
    public void setValuesStandardDeviations(double[][] values, int plane)
    {
      this.setAdjusting(true);
      for (int index = 0; index < values.length; index++)
      {
        this.setDataStandardDeviation(index, values[index][plane]);
      }
      this.setAdjusting(false);
    }

    /**
     * At each index the value is stored before its deviation, so the band is built around the new
     * value.
     */
    public void setDatas(double[][] values, double[][] standardDeviations, int plane)
    {
      this.setAdjusting(true);
      for (int index = 0; index < values.length; index++)
      {
        this.setData(index, values[index][plane]);
        this.setDataStandardDeviation(index, standardDeviations[index][plane]);
      }
      this.setAdjusting(false);
    }

    /**
     * Renames data set 0 of the data renderer, which is the name its legend entry shows.
     */
    public void setDataRendererName(String dataRendererName)
    {
      ((DefaultDataSet)this.getRenderer(1).getDataSource().getDataSet(0)).setName(dataRendererName);
    }

    public void setDataRendererStyle(Style dataRendererStyle)
    {
      this.getRenderer(1).setStyle(0, dataRendererStyle);
    }

    public void setDataStandardDeviationRendererName(String dataStandardDeviationRendererName)
      {
        ((DefaultDataSet)this.getRenderer(0).getDataSource().getDataSet(0)).setName(dataStandardDeviationRendererName);
      }

    /**
     * The upper and lower bound sets get the same style, so the band reads as one shape.
     */
    public void setDataSigmaRendererStyle(Style dataSigmaRendererStyle)
      {
        this.getRenderer(0).setStyle(0, dataSigmaRendererStyle);
        this.getRenderer(0).setStyle(1, dataSigmaRendererStyle);
      }

    public void setDataNominalsRendererName(String dataNominalRendererName)
    {
      ((DefaultDataSet)this.getRenderer(2).getDataSource().getDataSet(0)).setName(dataNominalRendererName);
    }

    public void setDataNominalsRendererStyle(Style dataNominalRendererStyle)
    {
      this.getRenderer(2).setStyle(0, dataNominalRendererStyle);
      this.getRenderer(2).setStyle(1, dataNominalRendererStyle);
    }

    public void setXScaleLabels(String[] labels)
    {
      this.getXScale().setStepsDefinition(new MITUNEClientDynamicCategoryStepsDefinition(labels));
    }

    public MITUNEClientDataChart()
      {
        MITUNEClientNonContigiousDataChartRenderer dataValuesRenderer = new MITUNEClientNonContigiousDataChartRenderer(MarkerFactory.getMarker(2), 2);
        dataValuesRenderer.setDataSource(new DefaultDataSource());
        dataValuesRenderer.getDataSource().addDataSet(0, new DefaultDataSet("Data"));
        dataValuesRenderer.setStyle(0, new Style(Color.RED.darker(),
                new Color(Color.RED.getRed(), Color.RED.getGreen(), Color.RED.getBlue(), 200)));

        MITUNEClientNonContigiousDataChartRenderer sigmaValuesRenderer = new MITUNEClientNonContigiousDataChartRenderer(3);
        sigmaValuesRenderer.setDataSource(new DefaultDataSource());
        // Set 0 is the upper bound and set 1 the lower; only set 0 shows in the legend, so the
        // band has a single entry.
        sigmaValuesRenderer.getDataSource().addDataSet(0, new DefaultDataSet(String.format("Data %1$dσ", this.sigmaCount)));
        sigmaValuesRenderer.getDataSource().addDataSet(1, new DefaultDataSet(String.format("Data %1$dσ", this.sigmaCount)));
        sigmaValuesRenderer.setStyle(0, new Style(new Color(Color.RED.getRed(), Color.RED.getGreen(), Color.RED.getBlue(), 100), new Color(Color.RED.getRed(), Color.RED.getGreen(), Color.RED.getBlue(), 100)));
        sigmaValuesRenderer.setStyle(1, new Style(new Color(Color.RED.getRed(), Color.RED.getGreen(), Color.RED.getBlue(), 100), new Color(Color.RED.getRed(), Color.RED.getGreen(), Color.RED.getBlue(), 100)));
        ((DefaultDataSet) sigmaValuesRenderer.getDataSource().getDataSet(1)).setProperty("visibleInLegend", false, false);

        MITUNEClientNonContigiousDataChartRenderer nominalsValuesRenderer = new MITUNEClientNonContigiousDataChartRenderer(3);
        nominalsValuesRenderer.setDataSource(new DefaultDataSource());
        nominalsValuesRenderer.getDataSource().addDataSet(0, new DefaultDataSet("Nominals"));
        nominalsValuesRenderer.getDataSource().addDataSet(1, new DefaultDataSet("Nominals"));
        // A dashed line with 5 pixels drawn and 10 skipped, and a fully transparent fill, so only
        // the envelope edges show; set 0 holds the maxima and set 1 the minima.
        nominalsValuesRenderer.setStyle(0, new Style(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 1.0f, new float[]{5f, 10f}, 0f), Color.RED, new Color(Color.RED.getRed(), Color.RED.getGreen(), Color.RED.getBlue(), 0)));
        nominalsValuesRenderer.setStyle(1, new Style(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 1.0f, new float[]{5f, 10f}, 0f), Color.RED, new Color(Color.RED.getRed(), Color.RED.getGreen(), Color.RED.getBlue(), 0)));
        ((DefaultDataSet) nominalsValuesRenderer.getDataSource().getDataSet(1)).setProperty("visibleInLegend", false, false);

        // The rest of the class reaches the sigma band as renderer 0, the data as renderer 1 and
        // the nominals as renderer 2, so this order of calls must not change.
        this.addRenderer(0, sigmaValuesRenderer);
        this.addRenderer(0, dataValuesRenderer);
        this.addRenderer(0, nominalsValuesRenderer);

        // The -10 to 10 range holds only until data arrives, since auto range is switched on right
        // after; the x axis gets no auto range here.
        this.getYAxis(0).setRange(-10, 10);
        this.getYAxis(0).setVisibleRange(-10, 10);
        this.getYAxis(0).setAutoRange(true);
        this.getYAxis(0).setAutoVisibleRange(true);

        this.getXAxis().setRange(0, 1);
        this.getXAxis().setVisibleRange(0, 1);

        this.setLegend(new MITUNENoHeaderLegend(), "Floating");

        // Starts empty at 0,0 with a fully transparent background; setEvent and setDate both write
        // its text, so the last call wins.
        this.eventDateAnnotation = new ChartAnnotation("", 0, 0, false);
        this.eventDateAnnotation.getLabelRenderer().setForeground(UIManager.getDefaults().getColor("Label.foreground"));
        this.eventDateAnnotation.getLabelRenderer().setBackground(new Color(Color.WHITE.getRed(), Color.WHITE.getGreen(), Color.white.getBlue(), 0));
        this.eventDateAnnotation.setVisible(true);
        this.addDecoration(this.eventDateAnnotation);

        this.getArea().setBackground(Color.WHITE);
      }

    @Override
    public  void setTitle(String title)
      {
        JLabel header   = new JLabel(title);

        header.setOpaque(true);
        header.setBackground(this.getBackground());
        header.setHorizontalAlignment(JLabel.CENTER);
        header.setPreferredSize(new Dimension(this.getWidth(), 25));

        this.setHeader(header);
      }

    /**
     * Overwrites the point at this position when it exists, and otherwise appends one with x equal
     * to index. With three points, setData(5, 2.0) appends a fourth point at x 5, so from then on
     * position and x differ.
     */
    public void setData(int index, double y)
    {
      if (index < ((DefaultDataSet)this.getRenderer(1).getDataSource().getDataSet(0)).getDataCount())
      {
        ((DefaultDataSet)this.getRenderer(1).getDataSource().getDataSet(0)).set(index, index, y);
      }
      else
      {
        ((DefaultDataSet)this.getRenderer(1).getDataSource().getDataSet(0)).add(index, index, y);
      }
    }

    /**
     * Matches x by exact equality against the stored x values; on a hit that point's y is
     * replaced, otherwise a new point is added.
     */
    public void setData(double x, double y)
    {
      int index = ArrayUtils.indexOf(((DefaultDataSet)this.getRenderer(1).getDataSource().getDataSet(0)).getXValues(), x);

      if (index >= 0)
      {
        ((DefaultDataSet)this.getRenderer(1).getDataSource().getDataSet(0)).set(index, x, y);
      }
      else
      {
        ((DefaultDataSet)this.getRenderer(1).getDataSource().getDataSet(0)).add(x, y);
      }
    }

    /**
     * Needs a data point at this index, whose y becomes the centre: value 5 with deviation 0.5
     * gives bounds 5.5 and 4.5. Both bound sets are updated together, so they keep the same
     * length.
     */
    public void setDataStandardDeviation(int index, double y)
      {
        Double dataValue = this.getRenderer(1).getDataSource().getDataSet(0).getY(index);

        if (index < ((DefaultDataSet)this.getRenderer(0).getDataSource().getDataSet(0)).getDataCount())
          {
            ((DefaultDataSet) this.getRenderer(0).getDataSource().getDataSet(0)).set(index, index, dataValue + y);
            ((DefaultDataSet) this.getRenderer(0).getDataSource().getDataSet(1)).set(index, index, dataValue - y);
          }
        else
          {
            ((DefaultDataSet) this.getRenderer(0).getDataSource().getDataSet(0)).add(index, dataValue + y);
            ((DefaultDataSet) this.getRenderer(0).getDataSource().getDataSet(1)).add(index, dataValue - y);
          }

      }

    /**
     * The position of x in the data set is reused as the position in both bound sets, so the band
     * stays aligned point by point with the data; x must already be present in the data.
     */
    public void setDataStandardDeviation(double x, double y)
    {
      int index = ArrayUtils.indexOf(((DefaultDataSet)this.getRenderer(1).getDataSource().getDataSet(0)).getXValues(), x);
      Double dataValue = this.getRenderer(1).getDataSource().getDataSet(0).getY(index);

      if (index < ((DefaultDataSet)this.getRenderer(0).getDataSource().getDataSet(0)).getDataCount())
      {
        ((DefaultDataSet) this.getRenderer(0).getDataSource().getDataSet(0)).set(index, x, dataValue + y);
        ((DefaultDataSet) this.getRenderer(0).getDataSource().getDataSet(1)).set(index, x, dataValue - y);
      }
      else
      {
        ((DefaultDataSet) this.getRenderer(0).getDataSource().getDataSet(0)).add(x, dataValue + y);
        ((DefaultDataSet) this.getRenderer(0).getDataSource().getDataSet(1)).add(x, dataValue - y);
      }

    }

    /**
     * Only renames the legend entry; bounds already drawn keep the old multiple until
     * setDataStandardDeviations runs again.
     */
    public void setStandardDeviationCount(int count)
      {
        this.sigmaCount = count;
        ((DefaultDataSet) this.getRenderer(0).getDataSource().getDataSet(0)).setName(String.format("Data %1$dσ", count));
      }

    /**
     * Replaces the whole data set, using each array position as x: {3.0, 4.0} becomes the points
     * (0,3) and (1,4).
     */
    public void setData(double[] values)
      {
        double[] x = new double[values.length];

        for (int index = 0; index < values.length; index++)
          {
            x[index] = index;
          }

        ((DefaultDataSet) this.getRenderer(1).getDataSource().getDataSet(0)).set(x, values);
      }

    /**
     * Does nothing while the data set is empty. Otherwise both bound sets are replaced, each point
     * being data y plus or minus sigmaCount times its deviation: y 2, deviation 0.5 and sigmaCount
     * 2 give 3 and 1. values must be no longer than the data set, since each index reads a data y.
     */
    public void setDataStandardDeviations(double[] values)
      {
        if (this.getRenderer(1).getDataSource().getDataSet(0).getDataCount() > 0)
          {
            double[] upper = new double[values.length];
            double[] lower = new double[values.length];
            double[] range = new double[values.length];

            for (int index = 0; index < values.length; index++)
              {
                Double y = this.getRenderer(1).getDataSource().getDataSet(0).getY(index);
                upper[index] = y + (this.sigmaCount * values[index]);
                lower[index] = y - (this.sigmaCount * values[index]);
                range[index] = index;
              }

            ((DefaultDataSet) this.getRenderer(0).getDataSource().getDataSet(0)).set(range, upper);
            ((DefaultDataSet) this.getRenderer(0).getDataSource().getDataSet(1)).set(range, lower);
          }
      }

    /**
     * Rows are nominal series and columns are points; the point count comes from the first row, so
     * values needs at least one row. In each column the first row seeds min and max and later rows
     * widen them: {{1,5},{3,2}} gives maxima {3,5} and minima {1,2}.
     */
    public void setDataNominals(double[] x, double[][] values)
      {
        double[] maxs = new double[values[0].length];
        double[] mins = new double[values[0].length];

        for (int dataIndex = 0; dataIndex < values.length; dataIndex++)
          {
            for (int index = 0; index < values[dataIndex].length; index++)
            {
                if (dataIndex == 0)
                  {
                    mins[index] = values[dataIndex][index];
                    maxs[index] = values[dataIndex][index];
                  }
                else
                  {
                    mins[index] = Math.min(mins[index], values[dataIndex][index]);
                    maxs[index] = Math.max(maxs[index], values[dataIndex][index]);
                  }
            }
          }

        ((DefaultDataSet) this.getRenderer(2).getDataSource().getDataSet(0)).set(x, maxs);
        ((DefaultDataSet) this.getRenderer(2).getDataSource().getDataSet(1)).set(x, mins);
      }

    /**
     * Builds the same envelope as the other overload, with x taken as the column index and filled
     * in while the first row is scanned.
     */
    public void setDataNominals(double[][] values)
    {
      double[] maxs = new double[values[0].length];
      double[] mins = new double[values[0].length];
      double[] range = new double[values[0].length];

      for (int dataIndex = 0; dataIndex < values.length; dataIndex++)
      {
        for (int index = 0; index < values[dataIndex].length; index++)
        {
          if (dataIndex == 0)
          {
            mins[index] = values[dataIndex][index];
            maxs[index] = values[dataIndex][index];
            range[index] = index;
          }
          else
          {
            mins[index] = Math.min(mins[index], values[dataIndex][index]);
            maxs[index] = Math.max(maxs[index], values[dataIndex][index]);
          }
        }
      }

      ((DefaultDataSet) this.getRenderer(2).getDataSource().getDataSet(0)).set(range, maxs);
      ((DefaultDataSet) this.getRenderer(2).getDataSource().getDataSet(1)).set(range, mins);
    }

    /**
     * Hides or shows the renderer and its legend entry together, so a hidden series leaves no
     * legend line.
     */
    public void setDataRendererVisible(boolean visible)
      {
        this.getRenderer(1).setVisible(visible);
        this.getRenderer(1).setVisibleInLegend(visible);
      }

    public void setDataSigmaRendererVisible(boolean visible)
      {
        this.getRenderer(0).setVisible(visible);
        this.getRenderer(0).setVisibleInLegend(visible);
      }

    public void setDataNominalsRendererVisible(boolean visible)
    {
      this.getRenderer(2).setVisible(visible);
      this.getRenderer(2).setVisibleInLegend(visible);
    }

    public void setEvent(MITUNEEvent event)
      {
        this.eventDateAnnotation.setText(event.toString());
      }

    public void setDate(Date date)
      {
        // Shows the date as year-month-day hour:minute:second.milliseconds in the default time
        // zone.
        this.eventDateAnnotation.setText(String.format("%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS.%1$tL", date));
      }
  }
