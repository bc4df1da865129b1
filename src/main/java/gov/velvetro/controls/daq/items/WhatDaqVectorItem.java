/*
 * Wraps a caller-supplied vector of WhatDaq requests as a data item. whatDaqs stamps every element
 * with the receiver, a consecutive id, the scheduler and this item's genericIndex, then returns
 * the same vector.
 */
package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.pool.ReceiveData;
import gov.velvetro.controls.daq.schedulers.DataSchedulerInterface;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

public class WhatDaqVectorItem extends DaqDataItem implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    private Vector< Serializable > whatDaqVector;

    public WhatDaqVectorItem( Vector< Serializable > whatDaqVector )
    {
        super( 10 );

        // Stores the caller's vector itself, not a copy, so later changes by the caller are
        // visible here. Every element must be a WhatDaq, or the casts below throw
        // ClassCastException.
        this.whatDaqVector = whatDaqVector;
    }

    public String toString()
    {
    	StringBuffer buffer = new StringBuffer( "WhatDaqV" );
    	// An empty vector prints just "WhatDaqV". Otherwise the output adds the size and the first
    	// element's device name.
    	if( ! whatDaqVector.isEmpty() )
    	{
    		WhatDaq whatDaq = ( WhatDaq )whatDaqVector.get( 0 );
    		int size = whatDaqVector.size();
    		buffer.append( "(" + size + "," + whatDaq.getDeviceName() + ")" );
    	}
    	return buffer.toString();
    }

     public Vector< Serializable > whatDaqs( int id, ReceiveData receiveData, DataSchedulerInterface scheduler )
    {
        int receiveDataId = id;
        Enumeration elements = whatDaqVector.elements();
        while( elements.hasMoreElements() )
        {
            WhatDaq whatDaq = ( WhatDaq )elements.nextElement();
            whatDaq.receiveData = receiveData;
            // Ids run consecutively from id in vector order. For example, id 5 with three elements
            // gives 5, 6 and 7. Each genericId is reset to -1.
            whatDaq.receiveDataId = receiveDataId++;
            whatDaq.sch = scheduler;
            whatDaq.genericIndex = genericIndex;
            whatDaq.genericId = -1;
        }
        return whatDaqVector;
    }
}
