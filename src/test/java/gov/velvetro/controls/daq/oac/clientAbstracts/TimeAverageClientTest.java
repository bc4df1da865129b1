package gov.velvetro.controls.daq.oac.clientAbstracts;

import static org.junit.Assert.assertEquals;

import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.tools.converter.ToFromBytes;

import java.util.Date;

import org.junit.Test;

/**
 * The averaging of the time average client base class (TimeAverageClient, the base of TIMEAV),
 * in-process, without engine or database: Z:TAV001 is downloaded into the client's repository,
 * and points are handed to its averager the way the averaging job's disposition does.
 */
public class TimeAverageClientTest {

    static final int DI = 100002; // Z:TAV001 of servers/dae/dae-db.sql

    /** The value the averager published into Z:TAV001, which must carry no error. */
    static float published(OpenAccessClientData result) {
        assertEquals(0, result.getDeviceError());
        return ToFromBytes.bytes2float(result.getData());
    }

    @Test
    public void standardDeviationWithoutPointCountIsOverEveryPoint() {
        // TIMEAV as oafowner.oaf_registration lists it: class 17, client node 9:17, engine 9:1
        OpenAccessClient client = new OpenAccessClient(null, "TIMEAV", "test client", "controls@localhost", 60, 0, 0,
                (short) 0x0911, (short) 0x0901, (short) 0, (short) -1, 17, (byte) 0, (byte) 0, (byte) 1, true, false) {
        };
        TimeAverageClient timeav = new TimeAverageClient(client) {
            public String getResetDeviceName() {
                return null;
            }

            public boolean checkDeviceConditions(String name, double newValue) {
                return true;
            }
        };
        WhatDaq reading = new WhatDaq(DI, 12, "Z:TAV001", 9, 17, 0, 4, 0, 4, 4, 1, new byte[8], 0, 0, 1,
                null, null, null);
        timeav.getClientRepository().downloadReceiveData(reading, 4, 0, 0, new byte[4], new Date(), null, false,
                true, false);
        OpenAccessClientData result = timeav.getClientRepository().getClientData(DI, 12);

        // control string "Z:X|p,1000|0|0|sd": no compute event, no point count, standard deviation
        TimeAverageClient.AverageInfo sd = timeav.new AverageInfo(result, "Z:X", "p,1000", "0", 0,
                false, false, false, true, false);
        sd.addPoint(1, new Date());
        sd.addPoint(3, new Date());
        assertEquals(1f, published(result), 1e-6f);
        sd.addPoint(5, new Date());
        assertEquals((float) Math.sqrt(8. / 3.), published(result), 1e-6f);
    }
}
