/*
 * Reads node memory by sending a type-29 data request over the collected idents and returning the
 * reply's data.
 */
package gov.velvetro.controls.fe.irm.Classic.PCFrontend;

import gov.velvetro.controls.fe.irm.Classic.Device.Ident;
import gov.velvetro.controls.fe.irm.Classic.Protocol.DataReply;
import gov.velvetro.controls.fe.irm.Classic.Protocol.DataRequest;

import java.util.Vector;

public class Memory {
    long address;
    long size;
    Ident ident;
    Vector<Ident> idents = new Vector<Ident>();

public Memory( int[] nodes ) {
    for ( int idx=0; idx<nodes.length; idx++ ) {
   	    ident = new Ident();
        ident.node = nodes[idx];
        idents.addElement( ident );
    }
}

public Memory( String name ) {
    if ( name.indexOf(".") != -1 &&
	    name.charAt(0) < (char)0x30 &&
	    name.charAt(0) <= (char)0x39 ) {
    }
}

public Memory( int node ) {
    ident = new Ident();
    ident.node = node;
}

/**
 * Each call appends the ident again, so repeated calls send a growing list; failures while sending
 * or reading the reply are rethrown as "Request Err".
 */
public byte[] get( long address, int msb, int size ) throws Exception {
    byte[] data = null;
    DataRequest request;
    DataReply reply;
    ident.address = (int)address;
    idents.addElement( ident );
    request = new DataRequest( 29, idents );
    reply = new DataReply();
    request.size(size);
    try {
	    request.send();
	    data = reply.getData(request);
    } catch ( Exception e ) {
	    throw new Exception("Request Err: " + e );
    }
    return data;
}

public void set() {}

}
