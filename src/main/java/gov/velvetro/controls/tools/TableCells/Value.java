/*
 * Contract for a table cell: a numeric value, a display colour, text and a copy.
 */
package gov.velvetro.controls.tools.TableCells;

import java.awt.Color;

public interface Value extends Cloneable {
    public Object clone();

    public void setValue(double value);

    public double doubleValue();
    public Color getColor();
    public java.lang.String toString();

}
