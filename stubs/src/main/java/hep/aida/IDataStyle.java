/*
 * Stand-in for hep.aida.IDataStyle of the AIDA 3 analysis interfaces (not served by any registry).
 */
package hep.aida;

public interface IDataStyle extends IBaseStyle {
	ILineStyle lineStyle();

	IMarkerStyle markerStyle();

	IFillStyle fillStyle();

	ILineStyle errorBarStyle();

	ILineStyle outlineStyle();
}
