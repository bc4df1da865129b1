/*
 * Keeps the latest simulated Reply for each request key in a concurrent map. It is seeded with a
 * zero double under z:cache and the current time under z:time. Each run replaces only the time
 * sample, so scheduling it repeatedly keeps z:time advancing.
 */
package gov.velvetro.controls.service.dmq.impl2.simulation;

import gov.velvetro.controls.service.proto.DAQData;
import gov.velvetro.controls.service.proto.DAQData.Reply;
import gov.velvetro.controls.tools.drf2.DataRequest;

import java.util.concurrent.ConcurrentHashMap;

class Cache
extends ConcurrentHashMap<DataRequest,Reply>
implements Runnable {
	static final DataRequest DREQ_CACHE = DataRequest.parse("z:cache");
	static final DataRequest DREQ_TIME = DataRequest.parse("z:time");

	Cache() {
		put(DREQ_CACHE, new DAQData.Reply.DoubleSample() {{ value = 0; time = System.currentTimeMillis(); }});
		put(DREQ_TIME, new DAQData.Reply.LongSample() {{ value = time = System.currentTimeMillis(); }});
	}

	@Override
	public void run() {
		put(DREQ_TIME, new DAQData.Reply.LongSample() {{ value = time = System.currentTimeMillis(); }});
	}
}
