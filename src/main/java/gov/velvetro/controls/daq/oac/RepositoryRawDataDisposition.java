/*
 * Routes raw device readings into an OpenAccessClientDataRepository: the constructor takes the
 * repository from an OpenAccessClientStub, and each receiveData call runs the inherited
 * completionCheck on the sub-event id, then hands every argument unchanged to that repository.
 */
package gov.velvetro.controls.daq.oac;

import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.pool.ReceiveData;

import java.io.Serializable;
import java.util.Date;

public class RepositoryRawDataDisposition extends MonitorChangeDisposition implements
	ReceiveData,
	Serializable {


    private static final long serialVersionUID = 1L;

    /**
     * Transient, so it is left out when this disposition is serialized; it is set only in the
     * constructor.
     */
    transient OpenAccessClientDataRepository clientRepository;

    public RepositoryRawDataDisposition(OpenAccessClientStub repositoryStub) {
	// Use specifics from repositoryStub to initialize this Disposition
	clientRepository = repositoryStub.getClientRepository();
    }

    @Override
    public void receiveData(WhatDaq aDeviceContext, int subEventId,
	    int cycleStamp, int eventStatus, byte dataBlock[],
	    Date backTime, CollectionContext collectionContext,
	    boolean isSnapshot) {
	completionCheck(subEventId);
	clientRepository.rawDataDispositionReceiveData(
		aDeviceContext,
		subEventId,
		cycleStamp,
		eventStatus,
		dataBlock,
		backTime,
		collectionContext,
		isSnapshot
	    );
	return;
    }
}
