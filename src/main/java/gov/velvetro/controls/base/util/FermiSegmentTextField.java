/*
 * Same as FermiNameTextField, but backed by a FermiSegmentDocument built with its no-argument
 * constructor; omitted text is null and omitted columns are 0.
 */
package gov.velvetro.controls.base.util;

import javax.swing.JTextField;

public class FermiSegmentTextField extends JTextField
{
	 static final long serialVersionUID = 2456610131093069030L;
	 
	public FermiSegmentTextField()
	{
		this(null, 0);
		return;
	}

	public FermiSegmentTextField(String str)
	{
		this(str, 0);
		return;
	}

	public FermiSegmentTextField(int cols)
	{
		this(null, cols);
		return;
	}

	public FermiSegmentTextField(String str, int cols)
	{
		super(new FermiSegmentDocument(), str, cols);
		return;
	}
}
