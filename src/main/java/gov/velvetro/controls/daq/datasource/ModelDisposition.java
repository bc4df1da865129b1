/*
 * Test disposition whose node is looked up by name; each construction increments the inherited
 * numModelDisposition counter, and toString labels it by its client.
 */
package gov.velvetro.controls.daq.datasource;

import gov.velvetro.controls.daq.consolidate.AcnetNodeInfo;

import java.io.Serializable;

public class ModelDisposition extends TestDisposition implements Serializable{
	private static final long serialVersionUID = 1L;

	public ModelDisposition(String offline_string){
		super(AcnetNodeInfo.get(offline_string));
		numModelDisposition++;
		return;
	}
	public String toString(){
		return "ModelDisposition: " + getClient();
	}
}
