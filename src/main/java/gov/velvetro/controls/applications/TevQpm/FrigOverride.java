/*
 * A dialog with two titles, picked by which constructor is used; send does nothing, so pressing it
 * has no effect.
 */
package gov.velvetro.controls.applications.TevQpm;

public class FrigOverride extends ResetBox
{

	private static final long serialVersionUID = 1L;

	public FrigOverride(int circuit)
	{	
		super(circuit, "Reset Contactor");
	} 
	  
	public FrigOverride()
	{
		super("Override Frig");
	}
        
	public void send()
	{	
	
	}
}
