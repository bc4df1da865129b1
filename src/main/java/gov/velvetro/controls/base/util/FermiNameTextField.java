/*
 * Text field whose editing is governed by a FermiNameDocument. Every constructor chains to the
 * two-argument one, passing null text or 0 columns when those are omitted.
 */
package gov.velvetro.controls.base.util;

import javax.swing.JTextField;

public class FermiNameTextField extends JTextField
{
	 static final long serialVersionUID = -8944185149611016901L;
	 
	public FermiNameTextField()
	{
		this(null, 0);
		return;
	}

	public FermiNameTextField(String str)
	{
		this(str, 0);
		return;
	}

	public FermiNameTextField(int cols)
	{
		this(null, cols);
		return;
	}

	public FermiNameTextField(String str, int cols)
	{
		super(new FermiNameDocument(), str, cols);
		return;
	}
}
