/*
 * Right-aligned matrix cell renderer with no description that shows an exact 0.0 as a blank and
 * formats other values at the given precision.
 */
package gov.velvetro.controls.applications.autotune.tables;

public class MatrixNumericRenderer extends Renderer.Right
	{
	static final long serialVersionUID = -6765838808644950810L;
	
	public MatrixNumericRenderer(int precision)
		{
		super(null, precision);
		}
	
	protected String formatDouble(double value)
		{
		return value == 0.0 ? " " : super.formatDouble(value);
		}

	}
