package gov.velvetro.controls.service.dmq.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gov.velvetro.controls.service.dmq.DaqStatus;
import gov.velvetro.controls.service.proto.DAQData;

import org.junit.Test;

/** DAQData requests and replies as the DMQ client and server pass them through the Marshaller. */
public class MarshallerTest {

	private final Marshaller marshaller = new Marshaller();

	/** The reading and setting requests a client job sends at init come back the same. */
	@Test
	public void requestsRoundTrip() throws Exception {
		DAQData.Request.ReadingRequest reading = new DAQData.Request.ReadingRequest();
		reading.dataRequest = new String[] { "M:OUTTMP@p,1000", "G:AMANDA.STATUS@i" };
		DAQData.Request.SettingRequest setting = new DAQData.Request.SettingRequest();
		setting.dataRequest = new String[] { "Z:ACLTST.SETTING" };
		for (DAQData.Request req : new DAQData.Request[] { reading, setting }) {
			assertEquals(req, Marshaller.unmarshalRequest(marshaller.marshal(req)));
		}
	}

	/** Samples of scalar, array, status, alarm and text data come back the same. */
	@Test
	public void samplesRoundTrip() throws Exception {
		DAQData.Reply.DoubleSample scalar = new DAQData.Reply.DoubleSample();
		scalar.ref_id = 1;
		scalar.value = 71.5;
		scalar.time = 1700000000000L;
		scalar.unit = "DegF";
		scalar.format_hint = 2;
		DAQData.Reply.IntegerArraySample array = new DAQData.Reply.IntegerArraySample();
		array.ref_id = 2;
		array.value = new int[] { 1, -2, 3 };
		array.time = 1700000000001L;
		DAQData.BasicStatus bits = new DAQData.BasicStatus();
		bits.on = true;
		bits.ready = false;
		DAQData.Reply.BasicStatusSample status = new DAQData.Reply.BasicStatusSample();
		status.ref_id = 3;
		status.value = bits;
		status.time = 1700000000002L;
		DAQData.AnalogAlarm limits = new DAQData.AnalogAlarm();
		limits.minimum = -1;
		limits.maximum = 1;
		limits.alarm_enable = true;
		limits.tries_needed = 2;
		DAQData.Reply.AnalogAlarmSample alarm = new DAQData.Reply.AnalogAlarmSample();
		alarm.ref_id = 4;
		alarm.value = limits;
		alarm.time = 1700000000003L;
		DAQData.Reply.StringSample text = new DAQData.Reply.StringSample();
		text.ref_id = 5;
		text.value = "on";
		text.time = 1700000000004L;
		for (DAQData.Reply reply : new DAQData.Reply[] { scalar, array, status, alarm, text }) {
			assertEquals(reply, Marshaller.unmarshalReply(marshaller.marshal(reply)));
		}
	}

	/** A DAQ status goes out as an error sample carrying its facility, number and message. */
	@Test
	public void statusBecomesErrorSample() throws Exception {
		long before = System.currentTimeMillis();
		DAQData.Reply got = Marshaller.unmarshalReply(marshaller.marshal(new DaqStatus() {
			public int getFacilityCode() { return 17; }
			public int getErrorNumber() { return -6; }
			public String getMessage() { return "no such device"; }
		}));
		DAQData.Reply.ErrorSample err = (DAQData.Reply.ErrorSample) got;
		assertEquals(17, err.facilityCode);
		assertEquals(-6, err.errorNumber);
		assertEquals("no such device", err.message);
		assertTrue(err.time >= before);
	}
}
