/*
 * Test source built from node information looked up by the given name, with toString labelling it
 * by its client.
 */
package gov.velvetro.controls.daq.datasource;

import gov.velvetro.controls.daq.consolidate.AcnetNodeInfo;

import java.io.Serializable;

public class ModelSource extends TestSource implements Serializable{
	private static final long serialVersionUID = 1L;

	public ModelSource(String offline_string){
		super(AcnetNodeInfo.get(offline_string));
		return;
	}
	public String toString(){
		return "ModelSource: " + getClient();
	}
}
