/*
 * Pairs a string identifier with a MatrixData value in a serializable holder; both are set once in
 * the constructor and only read afterwards.
 */
package gov.velvetro.controls.applications.fsm.emulator.data;

import gov.velvetro.controls.tools.expressionsplus.data.MatrixData;

import java.io.Serializable;

public class MessageData implements Serializable {

    // standard interrogation
    private String     id;
    private MatrixData data;
    
    public MessageData(String in, MatrixData d) {
    	id   = in;
    	data = d;
    }
    
    public String getID() {
    	return id;
    }
    public MatrixData getData() {
    	return data;
    }
}
