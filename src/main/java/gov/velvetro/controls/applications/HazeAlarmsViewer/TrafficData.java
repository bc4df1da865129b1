/*
 * Holds one device slot's chart state: its name and 24-hour alarm count from the device list, the
 * shared hourly timestamps, its stacked bar heights, the data set built from them, and the
 * renderer that draws it.
 */
package gov.velvetro.controls.applications.HazeAlarmsViewer;

import cern.jdve.data.DefaultDataSet;
import cern.jdve.renderer.BarChartRenderer;

public class TrafficData {

    String name;
    Integer counts;
    double x[];
    double y[];
    DefaultDataSet dataSet;
    BarChartRenderer trafficRenderer;

    public TrafficData() {}

    public TrafficData(String name, Integer counts, double x[], double y[],
            DefaultDataSet dataSet, BarChartRenderer trafficRenderer) {
        super();
        this.name = name;
        this.counts = counts;
        this.x = x;
        this.y = y;
        this.dataSet = dataSet;
        this.trafficRenderer = trafficRenderer;
    }

    public static void main(String[] args) {
    }

}
