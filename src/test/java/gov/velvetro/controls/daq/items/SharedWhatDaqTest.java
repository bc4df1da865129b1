/*
 * Checks that a SharedWhatDaq forwards a reply to each remaining user when the request it was
 * built from has been marked for deletion.
 */
package gov.velvetro.controls.daq.items;

import static org.junit.Assert.assertEquals;

import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.pool.ReceiveData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;

public class SharedWhatDaqTest {

	/** Three users share one reading and the first has gone: the other two still get the reply. */
	@Test
	public void replyReachesUsersAfterADeletedOne() {
		final List<Integer> got = new ArrayList<Integer>();
		// One receiver serves every user and records only the id each delivery carries, so the
		// list shows which users were reached and in what order.
		ReceiveData receiver = new ReceiveData() {
			public void receiveData(WhatDaq daq, int id, int status, int count, byte[] data, Date time,
					CollectionContext context, boolean changed) {
				got.add(id);
			}
		};
		WhatDaq gone = new WhatDaq(12345, 12, "M:OUTTMP", 9, 0x21, 0, 4, 0, 4, 4, 0, new byte[8], 0, 0, 1, receiver, null, null);
		gone.setMarkedForDelete();
		SharedWhatDaq shared = new SharedWhatDaq(gone);
		shared.addUser(new WhatDaq(gone, 2, receiver, null));
		shared.addUser(new WhatDaq(gone, 3, receiver, null));

		// Only users 2 and 3 may appear; the marked request gets nothing.
		shared.receiveData(shared, 0, 0, 0, new byte[] { 1, 2, 3, 4 }, new Date(), null, false);

		assertEquals("[2, 3]", got.toString());
	}
}
