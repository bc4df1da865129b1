/*
 * Builds one speed line per survey and hands all of them to the renderer's data source in a single
 * call. The constructor picks the renderer type and the starting x and y scale units. Each call to
 * update() reads the current units to decide how an entry becomes a point: x is a position along
 * the machine, a revolution count or minutes since the survey date, and y is a speed value or its
 * 10-entry moving average. While no surveys are set, nothing is rebuilt.
 */
package gov.velvetro.controls.applications.DALE.Charts;

import cern.jdve.data.DefaultDataSet;

import gov.velvetro.controls.applications.DALE.DALEEntry;
import gov.velvetro.controls.applications.DALE.DALESurvey;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;

public class DALESpeedChart extends DALEChart {

    private static final long serialVersionUID = 1L;

    /**
     * The defaults select the position x axis and the moving-average y values that update()
     * handles.
     */
    public DALESpeedChart() {
        super();

        setRendererType(1);
        setXScaleUnit(0);
        setYScaleUnit(9);
    }

    @Override
    protected void update() {
        // Returning early leaves whatever data sets the renderer already holds.
        if(getSurveys() == null || getSurveys().length == 0)
            return;

        // x axis: position along the machine
        if(getXScaleUnit() == 0) {
            List<DefaultDataSet> datas = new ArrayList<DefaultDataSet>();
            for(DALESurvey survey : getSurveys()) {
                DefaultDataSet data = new DefaultDataSet(String.format("%1$s Speed", survey.toString()));
                // Keyed by x, so points come out sorted by position even after wrapping, and an
                // entry landing on a position already used replaces the earlier value.
                TreeMap<Double, Double> map = new TreeMap<Double, Double>();
                // A new statistics object per survey keeps the moving average from carrying values
                // over from the previous survey.
                DescriptiveStatistics stats = new DescriptiveStatistics();
                for(DALEEntry entry : survey.getEntries()) {
                    Double x = 0.0;
                    if(survey.getIsCounterClockWise()) {
                        // Distance travelled is revolutions times wheel circumference, added to
                        // the start position; the machine limits always come from the first
                        // survey, whichever survey is being drawn. With max 1000, start 900 and 50
                        // revolutions of circumference 4, x is 1100 and is stored as 100.
                        x = survey.getStartLocation().getPosition() + (entry.getWheelRevolution().doubleValue() * survey.getConfiguration().getWheelCircumfrence());
                        if(x > getSurveys()[0].getMachine().getMaxLocationPosition())
                            x = Math.abs(getSurveys()[0].getMachine().getMaxLocationPosition().doubleValue() - x);
                    } else {
                        x = survey.getStartLocation().getPosition() - (entry.getWheelRevolution().doubleValue() * survey.getConfiguration().getWheelCircumfrence());
                        // With min 0, max 1000, start 100 and 50 revolutions of circumference 4, x
                        // is -100 and is plotted at 900.
                        if(x < getSurveys()[0].getMachine().getMinLocationPosition())
                            x = getSurveys()[0].getMachine().getMaxLocationPosition().doubleValue() - Math.abs(getSurveys()[0].getMachine().getMinLocationPosition().doubleValue() - x);
                    }

                    // A y unit other than these three adds no point for the entry.
                    if(getYScaleUnit() == 3)
                        map.put(x, entry.getWheelRevolutionsPerSecond() * survey.getConfiguration().getWheelCircumfrence());
                    else if(getYScaleUnit() == 7)
                        map.put(x, entry.getWheelRevolutionsPerSecond().doubleValue());
                    else if (getYScaleUnit() == 9) {
                        // moving average of the speed over the last 10 entries
                        stats.setWindowSize(10);
                        // With the window at 10, getMean averages only the latest 10 values, and
                        // the first entries average fewer: the third point is the mean of three
                        // speeds.
                        stats.addValue(entry.getWheelRevolutionsPerSecond() * survey.getConfiguration().getWheelCircumfrence());
                        map.put(x, stats.getMean());
                    }
                }
                // Iterating the TreeMap's keys yields the points in ascending x order.
                for(Double key : map.keySet())
                    data.add(key.doubleValue(), map.get(key).doubleValue());
                datas.add(data);
            }

            // Replaces every data set at once; a survey with no entries still contributes an empty
            // named set.
            getRenderer().getDataSource().setDataSets((DefaultDataSet[])datas.toArray(new DefaultDataSet[datas.size()]));
        } else if(getXScaleUnit() == 6) {
            List<DefaultDataSet> datas = new ArrayList<DefaultDataSet>();
            for(DALESurvey survey : getSurveys()) {
                DefaultDataSet data = new DefaultDataSet(String.format("%1$s Speed", survey.toString()));
                DescriptiveStatistics stats = new DescriptiveStatistics();
                for(DALEEntry entry : survey.getEntries()) {
                    // Points are added in entry order without a map, so repeated revolution counts
                    // give repeated x values, and intValue drops any fractional revolution.
                    if(getYScaleUnit() == 3)
                        data.add(entry.getWheelRevolution().intValue(), entry.getWheelRevolutionsPerSecond().doubleValue() * survey.getConfiguration().getWheelCircumfrence().doubleValue());
                    else if(getYScaleUnit() == 7)
                        data.add(entry.getWheelRevolution().intValue(), entry.getWheelRevolutionsPerSecond().doubleValue());
                    else if (getYScaleUnit() == 9) {
                        stats.setWindowSize(10);
                        stats.addValue(entry.getWheelRevolutionsPerSecond() * survey.getConfiguration().getWheelCircumfrence());
                        data.add(entry.getWheelRevolution().intValue(), stats.getMean());
                    }
                }
                datas.add(data);
            }
            getRenderer().getDataSource().setDataSets((DefaultDataSet[])datas.toArray(new DefaultDataSet[datas.size()]));
        } else if(getXScaleUnit() == 3) {
            List<DefaultDataSet> datas = new ArrayList<DefaultDataSet>();
            for(DALESurvey survey : getSurveys()) {
                DefaultDataSet data = new DefaultDataSet(String.format("%1$s Speed", survey.toString()));
                DescriptiveStatistics stats = new DescriptiveStatistics();
                for(DALEEntry entry : survey.getEntries()) {
                    // x is minutes since the survey date, the millisecond difference divided by
                    // 60000, so an entry 90 seconds in plots at 1.5.
                    if(getYScaleUnit() == 3)
                        data.add((entry.getDate().getTime() - survey.getDate().getTime()) / 60000D, entry.getWheelRevolutionsPerSecond().doubleValue() * survey.getConfiguration().getWheelCircumfrence().doubleValue());
                    else if(getYScaleUnit() == 7)
                        data.add((entry.getDate().getTime() - survey.getDate().getTime()) / 60000D, entry.getWheelRevolutionsPerSecond().doubleValue());
                    else if (getYScaleUnit() == 9) {
                        stats.setWindowSize(10);
                        stats.addValue(entry.getWheelRevolutionsPerSecond() * survey.getConfiguration().getWheelCircumfrence());
                        data.add((entry.getDate().getTime() - survey.getDate().getTime()) / 60000D, stats.getMean());
                    }
                }
                datas.add(data);
            }
            // An x unit other than the three handled here leaves the renderer's data sets as they
            // were.
            getRenderer().getDataSource().setDataSets((DefaultDataSet[])datas.toArray(new DefaultDataSet[datas.size()]));
        }
    }
}
