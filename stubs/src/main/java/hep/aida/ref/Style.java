/*
 * Part of the stand-in for the AIDA 3 reference implementation (not served by any registry).
 * One class for all plotter styles: named parameters, visibility, and sub-styles made on first use.
 */
package hep.aida.ref;

import java.util.LinkedHashMap;
import java.util.Map;

import hep.aida.IAxisStyle;
import hep.aida.IDataStyle;
import hep.aida.IFillStyle;
import hep.aida.ILineStyle;
import hep.aida.IMarkerStyle;
import hep.aida.IPlotterStyle;
import hep.aida.ITextStyle;
import hep.aida.ITitleStyle;

public class Style implements IPlotterStyle, IDataStyle, IAxisStyle, ITitleStyle, ILineStyle, IMarkerStyle, ITextStyle,
		IFillStyle {
	private final Map<String, String> parameters = new LinkedHashMap<String, String>();
	private final Map<String, Style> children = new LinkedHashMap<String, Style>();
	private boolean visible = true;

	private Style child(String name) {
		return children.computeIfAbsent(name, k -> new Style());
	}

	private String get(String key, String def) {
		String v = parameters.get(key);
		return v == null ? def : v;
	}

	private boolean put(String key, Object value) {
		parameters.put(key, String.valueOf(value));
		return true;
	}

	@Override
	public String[] availableParameters() {
		// Lists only the parameters set so far, unlike AIDA, where a style lists every parameter
		// it supports.
		return parameters.keySet().toArray(new String[0]);
	}

	@Override
	public String[] availableParameterOptions(String parameter) {
		// Always empty in this stub, while AIDA gives the allowed values of a parameter.
		return new String[0];
	}

	@Override
	public boolean setParameter(String parameter, String value) {
		// Any parameter name is stored and true comes back, where AIDA returns false for a
		// parameter the style does not know.
		return put(parameter, value);
	}

	@Override
	public String parameterValue(String parameter) {
		return parameters.get(parameter);
	}

	@Override
	public boolean isVisible() {
		return visible;
	}

	@Override
	public boolean setVisible(boolean visible) {
		this.visible = visible;
		return true;
	}

	@Override
	public void reset() {
		parameters.clear();
		children.clear();
		visible = true;
	}

	@Override
	public IDataStyle dataStyle() {
		return child("data");
	}

	@Override
	public IAxisStyle xAxisStyle() {
		return child("xAxis");
	}

	@Override
	public IAxisStyle yAxisStyle() {
		return child("yAxis");
	}

	@Override
	public ITitleStyle titleStyle() {
		return child("title");
	}

	@Override
	public ILineStyle lineStyle() {
		return child("line");
	}

	@Override
	public IMarkerStyle markerStyle() {
		return child("marker");
	}

	@Override
	public IFillStyle fillStyle() {
		return child("fill");
	}

	@Override
	public ILineStyle errorBarStyle() {
		return child("errorBar");
	}

	@Override
	public ILineStyle outlineStyle() {
		return child("outline");
	}

	@Override
	public ITextStyle tickLabelStyle() {
		return child("tickLabel");
	}

	@Override
	public ITextStyle labelStyle() {
		return child("label");
	}

	@Override
	public boolean setLabel(String label) {
		return put("label", label);
	}

	@Override
	public ITextStyle textStyle() {
		return child("text");
	}

	@Override
	public String color() {
		return get("color", "black");
	}

	@Override
	public boolean setColor(String color) {
		return put("color", color);
	}

	@Override
	public double opacity() {
		return Double.parseDouble(get("opacity", "1"));
	}

	@Override
	public boolean setOpacity(double opacity) {
		return put("opacity", opacity);
	}

	@Override
	public String lineType() {
		return get("lineType", "solid");
	}

	@Override
	public boolean setLineType(String type) {
		return put("lineType", type);
	}

	@Override
	public int thickness() {
		return Integer.parseInt(get("thickness", "1"));
	}

	@Override
	public boolean setThickness(int thickness) {
		return put("thickness", thickness);
	}

	@Override
	public String shape() {
		return get("shape", "dot");
	}

	@Override
	public boolean setShape(String shape) {
		return put("shape", shape);
	}

	@Override
	public int size() {
		return Integer.parseInt(get("size", "4"));
	}

	@Override
	public boolean setSize(int size) {
		return put("size", size);
	}

	@Override
	public String font() {
		return get("font", "Dialog");
	}

	@Override
	public boolean setFont(String font) {
		return put("font", font);
	}

	@Override
	public double fontSize() {
		return Double.parseDouble(get("fontSize", "10"));
	}

	@Override
	public boolean setFontSize(double size) {
		return put("fontSize", size);
	}

	@Override
	public boolean isBold() {
		return Boolean.parseBoolean(get("bold", "false"));
	}

	@Override
	public boolean setBold(boolean bold) {
		return put("bold", bold);
	}

	@Override
	public boolean isItalic() {
		return Boolean.parseBoolean(get("italic", "false"));
	}

	@Override
	public boolean setItalic(boolean italic) {
		return put("italic", italic);
	}

	@Override
	public String pattern() {
		return get("pattern", "solid");
	}

	@Override
	public boolean setPattern(String pattern) {
		return put("pattern", pattern);
	}
}
