package gov.velvetro.controls.daq.oac;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DefaultDataEvent;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.clients.oactst.Oactst;
import gov.velvetro.controls.daq.pool.ReceiveData;
import gov.velvetro.controls.daq.scaling.BasicControlScaling;
import gov.velvetro.controls.daq.scaling.BasicStatusScaling;
import gov.velvetro.controls.daq.scaling.GenericRMITransferValueScalable;
import gov.velvetro.controls.service.proto.Lookup_v2;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The request handling of the open access client base classes (OpenAccessClientStub,
 * OpenAccessClientDataRepository, OpenAccessClientData) through the repository client OACTST
 * (clients.oactst.Oactst), in-process, without engine or database: its devices are downloaded
 * into its repository the way OpenAccessClientDownload does, then readings, settings and
 * basic status/control requests are handed to the repository entries the way DaqSendThread
 * does (repository.getClientData(di, pi), then returnData for a reading, setData(true, ...)
 * for a setting) and the replies that reach the requester's ReceiveData are checked.
 * The cases run in name order (a, b, c): each goes on from the data the one before left.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OpenAccessClientRequestsTest {

    static final int DI = 100001; // Z:OACT01 of servers/dae/dae-db.sql

    static OpenAccessClientDataRepository repository;

    /** One reply handed to a requester's ReceiveData. */
    static class Reply {
        int error;
        byte[] data;
    }

    /** The requester: keeps every reply, as DaqSendThread's callers get them. */
    static class Requester implements ReceiveData {
        final List<Reply> replies = new ArrayList<Reply>();

        public void receiveData(WhatDaq daq, int id, int status, int count, byte[] dataArray, Date dataTime,
                                CollectionContext context, boolean finalReport) {
            Reply r = new Reply();
            r.error = status;
            r.data = dataArray == null ? null : dataArray.clone();
            replies.add(r);
        }

        Reply last() {
            return replies.get(replies.size() - 1);
        }
    }

    /** A request for Z:OACT01: 4-byte reading (12) and setting (13), 2-byte status (4) and control (3). */
    static WhatDaq request(int pi, int length, int offset, ReceiveData rx, GenericRMITransferValueScalable scaling) {
        int size = (pi == 3 || pi == 4) ? 2 : 4;
        return new WhatDaq(DI, pi, "Z:OACT01", 9, 16, 0, length, offset, size, size, 1, new byte[8], 0, 0, 1,
                           rx, null, scaling);
    }

    static byte[] le(int value, int len) {
        byte[] b = new byte[len];
        for (int i = 0; i < len; i++)
            b[i] = (byte) (value >> (8 * i));
        return b;
    }

    @BeforeClass
    public static void startClient() throws Exception {
        // OACTST as oafowner.oaf_registration lists it: class 16, client node 9:16, engine 9:1,
        // not a front end (no uploads, no alarm monitor).
        OpenAccessClient client = new OpenAccessClient(null, "OACTST", "test client", "controls@localhost", 60, 0, 0,
                (short) 0x0910, (short) 0x0901, (short) 0, (short) -1, 16, (byte) 0, (byte) 0, (byte) 1, true, false);
        Oactst oactst = new Oactst(client);
        repository = oactst.getClientRepository();
        assertSame(repository, OpenAccessClientDataRepository.get("OACTST"));

        // basic status (bit 0 "ON", mask 1) and basic control (ON = 1, OFF = 2) of Z:OACT01
        Lookup_v2.DeviceInfo info = new Lookup_v2.DeviceInfo();
        info.di = DI;
        info.name = "Z:OACT01";
        info.status = new Lookup_v2.Status();
        info.status.dataLen = 2;
        Lookup_v2.StatusAttribute on = new Lookup_v2.StatusAttribute();
        on.order = 0; on.mask = 1; on.match = 1; on.shortName = "ON"; on.longName = "On";
        info.status.attributes = new Lookup_v2.StatusAttribute[] { on };
        info.control = new Lookup_v2.Control();
        Lookup_v2.ControlAttribute cOn = new Lookup_v2.ControlAttribute();
        cOn.order = 1; cOn.value = 1; cOn.shortName = "ON"; cOn.longName = "On";
        Lookup_v2.ControlAttribute cOff = new Lookup_v2.ControlAttribute();
        cOff.order = 2; cOff.value = 2; cOff.shortName = "OFF"; cOff.longName = "Off";
        info.control.attributes = new Lookup_v2.ControlAttribute[] { cOn, cOff };

        // the download: reading 0, setting 5 (the last setting of property_setting), status 0, control
        Date now = new Date();
        repository.downloadBegin();
        repository.downloadReceiveData(request(12, 4, 0, null, null), 4, 0, 0, le(0, 4), now, null, false, true, false);
        repository.downloadReceiveData(request(13, 4, 0, null, null), 4, 0, 0, le(5, 4), now, null, false, true, false);
        repository.downloadReceiveData(request(4, 2, 0, null, new BasicStatusScaling(info)), 2, 0, 0, le(0, 2), now, null, false, true, false);
        repository.downloadReceiveData(request(3, 2, 0, null, new BasicControlScaling(info)), 2, 0, 0, le(0, 2), now, null, false, false, false);
    }

    /** A reading request as DaqSendThread.update serves it. */
    static Reply read(int pi, int length, int offset) {
        Requester rx = new Requester();
        WhatDaq daq = request(pi, length, offset, rx, null);
        DataEvent event = new DefaultDataEvent();
        OpenAccessClientData clientData = repository.getClientData(daq.getDeviceIndex(), daq.getPropertyIndex());
        clientData.returnData(event, daq, rx, new Date(), null);
        assertEquals(1, rx.replies.size());
        return rx.last();
    }

    /** A setting as DaqSendThread.send serves it: the error setData returns is the reply. */
    static Reply set(int pi, byte[] setting) {
        Requester rx = new Requester();
        WhatDaq daq = request(pi, setting.length, 0, rx, null);
        OpenAccessClientData clientData = repository.getClientData(daq.getDeviceIndex(), daq.getPropertyIndex());
        int errorCode = clientData.setData(true, 0, daq.getOffset(), setting, new Date(), true);
        rx.receiveData(daq, daq.getReceiveDataId(), errorCode, daq.getOffset(), setting, new Date(), null, true);
        return rx.last();
    }

    @Test
    public void aReadingsReturnTheDownloadedDataAndRangeErrors() {
        // the reading was downloaded as 0; the setting downloaded after it (5) is reflected onto it
        Reply reading = read(12, 4, 0);
        assertEquals(0, reading.error);
        assertArrayEquals(le(5, 4), reading.data);
        // past the end of the 4-byte device, or a negative offset: -4542
        assertEquals(-4542, read(12, 4, 2).error);
        assertEquals(-4542, read(12, 4, -1).error);
    }

    @Test
    public void bSettingsAreStoredReflectedOntoTheReadingAndChecked() {
        Reply reply = set(13, le(42, 4));
        assertEquals(0, reply.error);
        assertArrayEquals(le(42, 4), read(13, 4, 0).data);
        // the client reflects settings: the reading follows
        assertArrayEquals(le(42, 4), read(12, 4, 0).data);

        // more bytes than the device holds: -4542, nothing changes
        assertEquals(-4542, set(13, new byte[8]).error);
        assertArrayEquals(le(42, 4), read(13, 4, 0).data);

        // a BEFORE_USER_SETTING observer of the client refuses a setting with its own error
        OpenAccessClientData setting = repository.getClientData(DI, 13);
        BeforeUserSettingObserver refuse = new BeforeUserSettingObserver() {
            public int beforeUserSettingData(OpenAccessClientData oacData, WhatDaq whatDaq, int arrayOffset,
                                             int byteCount, byte[] data, Date when) {
                return OpenAccessClientData.getRawInt(data) > 100 ? -4286 : 0;
            }
        };
        setting.addObserver(refuse);
        try {
            assertEquals(-4286, set(13, le(500, 4)).error);
            assertArrayEquals(le(42, 4), read(12, 4, 0).data);
            assertEquals(0, set(13, le(7, 4)).error);
            assertArrayEquals(le(7, 4), read(12, 4, 0).data);
        } finally {
            setting.removeObserver(refuse);
        }
    }

    @Test
    public void cBasicControlSwitchesTheBasicStatus() {
        assertEquals(0, read(4, 2, 0).error);
        // ON (control value 1) sets the status "ON" bit
        assertEquals(0, set(3, le(1, 2)).error);
        Reply status = read(4, 2, 0);
        assertEquals(0, status.error);
        assertArrayEquals(le(1, 2), status.data);
        // OFF (control value 2) clears it
        assertEquals(0, set(3, le(2, 2)).error);
        assertArrayEquals(le(0, 2), read(4, 2, 0).data);
    }

    @Test
    public void dAGatherCompleteBeforeTheReadStillReportsToItsCallback() {
        final List<Boolean> timedOut = new ArrayList<Boolean>();
        List<OpenAccessClientData> items = new ArrayList<OpenAccessClientData>();
        items.add(repository.getClientData(DI, 12));
        GatherTimeout gather = new GatherTimeout(items, 60000L, new GatherTimeoutInterface() {
            public void gatherTimeoutComplete(List<OpenAccessClientData> objects, boolean tmo) {
                timedOut.add(tmo);
            }
        });
        // the data completes before the reader reaches the gather
        gather.receiveDataComplete();
        gather.beforeReturningData(new DefaultDataEvent(), items.get(0), request(12, 4, 0, null, null), 0, new Date());
        assertEquals(1, timedOut.size());
        assertEquals(false, timedOut.get(0));
    }

    @Test
    public void eRawDispositionDataTakesTheDeviceLengthFromItsBlock() {
        // a raw disposition hands the reading over in a longer data block: others, then its 4 bytes
        byte[] block = new byte[8];
        System.arraycopy(le(-1, 4), 0, block, 0, 4);
        System.arraycopy(le(9, 4), 0, block, 4, 4);
        repository.rawDataDispositionReceiveData(request(12, 4, 0, null, null), 4, 0, 4, block, new Date(), null, false);
        Reply reading = read(12, 4, 0);
        assertEquals(0, reading.error);
        assertArrayEquals(le(9, 4), reading.data);
    }
}
