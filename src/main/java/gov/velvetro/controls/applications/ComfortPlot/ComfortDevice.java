package gov.velvetro.controls.applications.ComfortPlot;

import cern.jdve.ChartRenderer;
import cern.jdve.Style;
import cern.jdve.graphic.MarkerFactory;
import cern.jdve.renderer.AreaChartRenderer;
import cern.jdve.renderer.BarChartRenderer;
import cern.jdve.renderer.ImpulsesChartRenderer;
import cern.jdve.renderer.PolylineChartRenderer;
import cern.jdve.renderer.ScatterChartRenderer;
import cern.jdve.renderer.StairsChartRenderer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.util.Map;

/**
 * Collects basic instruction for each Device in ComfortPlot
 * 
 *
 */
public class ComfortDevice {
	/* Device name */
	public final String name;
	/* Console Node */
	public final String node;
	/* Measurement units */
	public final String units;
	/* Describing line type */
	public final String lineType;
	/* DataSet limit */
	public final String limit;
	/* DataSet norm */
	public final String norm;
	/* Device Description */
	public final String descr;
	/* Filter points */
	public final String filterPoints;
	/* Device ChartRenderer instance */
	public final ChartRenderer drndr;
	/* Device Limit ChartRenderer instance */
	public final ChartRenderer lrndr;
	/* True if device has limit */
	public final boolean hasLimit;
	/* True if device has norm */
	public final boolean hasNorm;
	/* True if device has description */
	public final boolean hasDescr;
	
	/**
	 * Builds a device from a map with <Name>,<Node>,<Units>, etc. as the keys.
	 * 
	 * Creates according <code>ChartRenderer</code> to draw the ComfortDevice.
	 * Adds also a ComfortDevice limit if the key <Limit> exists.
	 * 
	 * @param cdMap <Name,...> mapping
	 */
	@SuppressWarnings("deprecation")
	public ComfortDevice(Map<String,String> cdMap) {
		// Basic device fields
		name = cdMap.get("Name");
		// A missing key leaves its field null.
		node = cdMap.get("Node");
		units = cdMap.get("Units");
		lineType = cdMap.get("LineType");
		filterPoints = cdMap.get("FilterPoints");
		ChartRenderer drndr = null;
		// Different line types, unknown types get no renderer
		switch(Integer.parseInt(lineType)) {
		case 2:
			// Line with markers
			drndr = new PolylineChartRenderer(MarkerFactory.getMarker(2),8);
			break;
		case 25:
			// Line with markers
			drndr = new PolylineChartRenderer(MarkerFactory.getMarker(6),8);
			break;
		case 3:
			// POINTS
			drndr = new ScatterChartRenderer( MarkerFactory.getMarker(2), 8 );
			break;
		case 35:
			// POINTS
			drndr = new ScatterChartRenderer(MarkerFactory.getMarker(6),8);
			break;
		case 5:
			drndr = new BarChartRenderer();
			break;
		case 8:
			drndr = new StairsChartRenderer();
			break;
		case 4:
			drndr = new AreaChartRenderer();
			break;
		case 6:
			drndr = new ImpulsesChartRenderer();
			break;
		case 1:
			// LINE
			drndr = new PolylineChartRenderer();
			break;
		default:
			break;
		}
		this.drndr = drndr;
		// Then limit if exists
		if (cdMap.containsKey("Limit")) {
			this.limit = cdMap.get("Limit");		
			ChartRenderer lrndr = new PolylineChartRenderer( );
			lrndr.setStyle(0, new Style(new BasicStroke(3.0f),Color.red,null));
			this.lrndr = lrndr;
			this.hasLimit = true;
		} else {
			this.limit = null;
			this.lrndr = null;
			this.hasLimit = false;
		}
		// .. and finally norm if exists
		if (cdMap.containsKey("Norm")) {
			this.norm = cdMap.get("Norm");
			this.hasNorm = true;
		} else {
			this.norm = null;
			this.hasNorm = false;
		}
		// and finally description
		if (cdMap.containsKey("Descr")) {
			this.descr = cdMap.get("Descr");
			this.hasDescr = true;
		} else {
			this.descr = null;
			this.hasDescr = false;
		}		
	}
}
