/*
 * Holds no state or behaviour; the constructor only runs Object's.
 */
package gov.velvetro.controls.daq.items.structures;

public class StructureManager {

	public StructureManager()
	{
		super();
	}

}
