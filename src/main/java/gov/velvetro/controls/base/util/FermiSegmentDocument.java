/*
 * FermiNameDocument variant that passes 1 as the final constructor argument, with or without an
 * explicit maximum length.
 */
package gov.velvetro.controls.base.util;

public class FermiSegmentDocument extends FermiNameDocument
{
	 static final long serialVersionUID = -4331927027139808808L;
	 
	public FermiSegmentDocument(int maxLength)
	{
		super(maxLength, 1);
		return;
	}

	public FermiSegmentDocument()
	{
		super(1);
		return;
	}
}
