/*
 * Runs reading and setting jobs from AcnetJobFactory against a live data acquisition engine, which
 * the class setup starts through DAEClientsTest and stops after all tests. Each job hands its
 * replies to a DataCallback that offers them to a bounded queue. The test thread polls that queue
 * with a timeout, so a missing reply shows up as null instead of a hang. The setting test writes a
 * value and then reads it back with a second job from the same factory.
 */
package gov.velvetro.controls.service.dmq.impl.acnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import gov.velvetro.controls.servers.dae.DAEClientsTest;
import gov.velvetro.controls.service.dmq.DataCallback;
import gov.velvetro.controls.service.dmq.JobException;
import gov.velvetro.controls.service.dmq.ReadingJob;
import gov.velvetro.controls.service.dmq.SettingJob;
import gov.velvetro.controls.service.dmq.impl.UserInfo;
import gov.velvetro.controls.service.proto.DAQData;

import java.util.Collections;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The ACNET DMQ server's job factory reads a device of the engine named by dae.name: the engine is
 * started as in DAEClientsTest (run through /work/svc.sh without-dae).
 */
public class AcnetJobFactoryTest {

	/**
	 * Shared identity passed to every job created here; the anonymous subclass overrides getUser
	 * to return a fixed account name.
	 */
	static final UserInfo CLIENT = new UserInfo("AcnetJobFactoryTest", "localhost") {
		public String getUser() {
			return "jdev";
		}
	};

	@BeforeClass
	public static void startDae() throws Exception {
		DAEClientsTest.startDae();
		// The property is set after the engine starts but before any test builds a factory, which
		// is when the test relies on it being in place.
		System.setProperty("dae.name", "DAE01");
	}

	@AfterClass
	public static void stopDae() throws Exception {
		DAEClientsTest.stopDae();
	}

	@Test(timeout = 60000)
	public void readsDeviceOfTheEngine() throws Exception {
		// offer never blocks the callback thread: once 100 replies are queued, later ones are
		// dropped.
		final BlockingQueue<DAQData.Reply> replies = new ArrayBlockingQueue<DAQData.Reply>(100);
		ReadingJob job = new AcnetJobFactory().createReadingJob(Collections.singleton("Z:OACT01@p,1000"), CLIENT);
		job.addDataCallback(new DataCallback() {
			public void dataChanged(String request, DAQData.Reply data) {
				replies.offer(data);
			}
		});
		// If nothing arrives within 30 s, poll returns null and the assertion fails with the text
		// "a scaled reading, not null".
		DAQData.Reply reply = replies.poll(30, TimeUnit.SECONDS);
		// The job is disposed before the assertion, so a failed check does not leave it running.
		job.dispose();
		assertTrue("a scaled reading, not " + reply, reply instanceof DAQData.Reply.DoubleSample);
	}

	@Test(timeout = 60000)
	public void setsDeviceOfTheEngine() throws Exception {
		final BlockingQueue<DAQData.Reply> replies = new ArrayBlockingQueue<DAQData.Reply>(100);
		DataCallback callback = new DataCallback() {
			public void dataChanged(String request, DAQData.Reply data) {
				replies.offer(data);
			}
		};
		AcnetJobFactory factory = new AcnetJobFactory();
		SettingJob setting = factory.createSettingJob(Collections.singleton("Z:OACT01"), CLIENT);
		setting.addDataCallback(callback);
		DAQData.Reply.DoubleSample value = new DAQData.Reply.DoubleSample();
		value.value = 6;
		setting.setData("Z:OACT01", value);
		// The knob job answers its start with DAE_SETTING_NOT_QUEUED (the server drops it), then
		// the setting with its status.
		DAQData.Reply.ErrorSample status;
		// Skips each status with facility 66 and error -28 (the not-queued answer above) and stops
		// at the first other status. A null from poll throws NullPointerException on the field
		// read, and a non-error reply fails the cast.
		do
			status = (DAQData.Reply.ErrorSample)replies.poll(30, TimeUnit.SECONDS);
		while (status.facilityCode == 66 && status.errorNumber == -28);
		setting.dispose();
		assertEquals(status.message, 0, status.errorNumber);
		// The callback and queue are reused, so any reply the disposed setting job queued after
		// its status would be read here first.
		ReadingJob reading = factory.createReadingJob(Collections.singleton("Z:OACT01@I"), CLIENT);
		reading.addDataCallback(callback);
		DAQData.Reply reply = replies.poll(30, TimeUnit.SECONDS);
		reading.dispose();
		// The delta is 0, so the read-back must equal 6.0 exactly.
		assertEquals(6.0, ((DAQData.Reply.DoubleSample)reply).value, 0);
	}

	@Test(timeout = 60000)
	public void refusesMalformedRequest() throws Exception {
		try {
			new AcnetJobFactory().createReadingJob(Collections.singleton("Z:OACT01@@"), CLIENT);
			fail("JobException expected");
		} catch (JobException e) {
			// The doubled '@' must make the factory throw at creation with error number -98
			// instead of returning a job.
			assertEquals(-98, e.getErrorNumber());
		}
	}
}
