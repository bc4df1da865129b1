/*
 * Builds one temperature line per survey, then pins the y axis to start at zero with an automatic
 * maximum and repaints. The constructor sets the renderer type and starting units, and it can make
 * the y scale logarithmic with base 10. update() turns each entry into an x value chosen by the x
 * unit and a y value chosen by the y unit. The x value is a position, a revolution count, time
 * since the survey date in seconds, minutes, hours or days, or the raw timestamp. The points are
 * collected in a sorted map per survey.
 */
package gov.velvetro.controls.applications.DALE.Charts;

import cern.jdve.data.DefaultDataSet;

import gov.velvetro.controls.applications.DALE.DALEEntry;
import gov.velvetro.controls.applications.DALE.DALESurvey;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class DALETemperatureChart extends DALEChart {

    private static final long serialVersionUID = 1L;

    public DALETemperatureChart(Boolean logarithmicYAxis) {
        super();

        setRendererType(1);
        setXScaleUnit(0);
        setYScaleUnit(11);
        // The Boolean is unboxed here, so a null argument throws a NullPointerException.
        if(logarithmicYAxis)
            getYScale().setLogarithmic(10);
    }

    @Override
    protected void update() {
        if(getSurveys() == null || getSurveys().length == 0)
            return;

        List<DefaultDataSet> datas = new ArrayList<DefaultDataSet>();
        for(DALESurvey survey : getSurveys()) {
            // Sorted ascending by x; two entries with equal x keep only the later y.
            TreeMap<Double, Double> map = new TreeMap<Double, Double>();
            DefaultDataSet data = new DefaultDataSet(String.format("%1$s Temperature", survey.toString()));
            for(DALEEntry entry : survey.getEntries()) {
                // If the x unit matches no branch, every entry keeps x 0.0 and the map ends with a
                // single point holding the last entry's y.
                Double x = 0.0;
                Double y = 0.0;
                // Units 0 and 8 both use position, wrapped with the first survey's machine limits.
                // With min 0, max 1000, start 100 and 120 revolutions of circumference 1, x is -20
                // and is plotted at 980.
                if(getXScaleUnit() == 0 || getXScaleUnit() == 8) {
                    // position along the machine
                    if(survey.getIsCounterClockWise()) {
                        x = survey.getStartLocation().getPosition() + (entry.getWheelRevolution().doubleValue() * survey.getConfiguration().getWheelCircumfrence());
                        if(x > getSurveys()[0].getMachine().getMaxLocationPosition())
                            x = Math.abs(getSurveys()[0].getMachine().getMaxLocationPosition().doubleValue() - x);
                    } else {
                        x = survey.getStartLocation().getPosition() - (entry.getWheelRevolution().doubleValue() * survey.getConfiguration().getWheelCircumfrence());
                        if(x < getSurveys()[0].getMachine().getMinLocationPosition())
                            x = getSurveys()[0].getMachine().getMaxLocationPosition().doubleValue() - Math.abs(getSurveys()[0].getMachine().getMinLocationPosition().doubleValue() - x);
                    }
                } else if(getXScaleUnit() == 6)
                    x = entry.getWheelRevolution().doubleValue();
                else if(getXScaleUnit() == 2)
                    x = (entry.getDate().getTime() - survey.getDate().getTime()) / 1000D;
                else if(getXScaleUnit() == 3)
                    x = (entry.getDate().getTime() - survey.getDate().getTime()) / 60000D;
                else if(getXScaleUnit() == 4)
                    x = (entry.getDate().getTime() - survey.getDate().getTime()) / 3600000D;
                else if(getXScaleUnit() == 5)
                    x = (entry.getDate().getTime() - survey.getDate().getTime()) / 86400000D;
                else if(getXScaleUnit() == 1)
                    x = (double)entry.getDate().getTime();

                // Entries without a temperature, or with a y unit other than these two, are
                // plotted at 0.
                if(entry.getTemperature() != null) {
                    if(getYScaleUnit() == 12)
                        y = (entry.getHeatIndex() - 32) * 0.555;
                    else if(getYScaleUnit() == 11)
                        y = entry.getTemperature();
                }

                map.put(x, y);
            }

            for(Double key : map.keySet())
                data.add(key.doubleValue(), map.get(key).doubleValue());
            datas.add(data);
        }
        getRenderer().getDataSource().setDataSets((DefaultDataSet[])datas.toArray(new DefaultDataSet[datas.size()]));

        // Axis ranges are reset after the new data sets are in place, so the x range follows the
        // fresh data.
        getXAxis().setAutoRange(true);
        getXAxis().setAutoVisibleRange(true);

        getYAxis().setAutoMin(false);
        getYAxis().setAutoMax(true);
        getYAxis().setMin(0);
        getYAxis().setVisibleMin(0);
        getYAxis().setAutoVisibleRange(true);
        // Repaints once, after both the data and the axis settings have changed.
        repaintChart(true);
    }
}
