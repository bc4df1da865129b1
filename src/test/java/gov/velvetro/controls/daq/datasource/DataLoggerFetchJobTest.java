/*
 * Runs DataLoggerFetchJob against a logger task served in this process over ACNET, reached through
 * a one-line node table that puts LOOPND on localhost. The replier decodes the fields the job
 * sends and answers with fixed replies. Dynamic proxies implement the scheduler and plot callback
 * interfaces and record the calls the test checks, and blocking queues carry what they record back
 * to the test thread. One case checks the time range, the name and the points delivered; the other
 * checks completion when the job is cancelled after an error status.
 */
package gov.velvetro.controls.daq.datasource;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetInterface;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.acnet.AcnetNodeTables;
import gov.velvetro.controls.acnet.AcnetReplier;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.schedulers.DataSchedulerInterface;
import gov.velvetro.controls.daq.consolidate.AcnetNodeInfo;
import gov.velvetro.controls.daq.events.LoggerRetrievalEvent;
import gov.velvetro.controls.daq.items.DataLoggerPlotRequest;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class DataLoggerFetchJobTest {

	/**
	 * A logger fetch asks the logger task for the event's time range (seconds and nanoseconds) and
	 * hands the points back with their millisecond times as microseconds, then completes.
	 */
	@Test
	public void fetchSendsTheRangeAndReturnsTimedPoints() throws Exception {
		// The node table file and both system properties must be in place before
		// updateAcnetNodeTables reads them.
		File table = File.createTempFile("nodes", ".txt");
		table.deleteOnExit();
		FileWriter w = new FileWriter(table);
		w.write("LOOPND 9 1 localhost\n");
		w.close();
		System.setProperty("acnet.nodetable", table.getPath());
		System.setProperty("acnet.node", "LOOPND");
		AcnetNodeTables.updateAcnetNodeTables();

		final BlockingQueue<int[]> asked = new ArrayBlockingQueue<int[]>(4);
		final BlockingQueue<String> askedName = new ArrayBlockingQueue<String>(4);
		// The logger task is connected under the same name the job uses, so the job's requests
		// reach this replier.
		AcnetConnection logger = AcnetInterface.connect(DataLoggerFetchJob.loggerTaskName);
		logger.newReplier(new AcnetReplier() {
			public AcnetReplier newAcnetRequest(AcnetConnection c, AcnetHeader h, byte[] request, int length, boolean mult) {
				AcnetMessage m = new AcnetMessage(request, length);
				// The fields before the time range are read past without checks: a short, four
				// ints, a 252-byte block and an int. Then come the four range ints, two more ints
				// and the 32-byte device name.
				m.getNextShort();
				m.getNextInt();
				m.getNextInt();
				m.getNextInt();
				m.getNextInt();
				m.getNextBytes(new byte[252], 252);
				m.getNextInt();
				asked.add(new int[] { m.getNextInt(), m.getNextInt(), m.getNextInt(), m.getNextInt() });
				m.getNextInt();
				m.getNextInt();
				byte[] name = new byte[32];
				m.getNextBytes(name, 32);
				// trim drops the padding of the fixed 32-byte field, NUL bytes included, because
				// String.trim removes every char up to the space.
				askedName.add(new String(name).trim());

				// The reply is 78 bytes. It holds a 2-byte status of 0, the int 2 (matching the
				// two points that follow and the count the callback must report), a 32-byte block,
				// two ints, then two points of an 8-byte millisecond time and an 8-byte double
				// each (2 * 16).
				AcnetMessage r = new AcnetMessage(2 + 4 + 32 + 4 + 4 + 2 * 16);
				r.putNextShort((short) 0);
				r.putNextInt(2);
				r.putNextBytes(new byte[32], 32);
				r.putNextInt(0);
				r.putNextInt(0);
				// Point times are in milliseconds and must be reported times 1000, so
				// 1262304000250 becomes 1262304000250000 microseconds.
				r.putNextLong(1262304000250L);
				r.putNextDouble(1.5);
				r.putNextLong(1262304001250L);
				r.putNextDouble(-2.0);
				c.sendReply(h, 0, r.getMessage(), r.getMessageSize(), 0, true);
				return this;
			}

			public void newAcnetUSM(AcnetConnection c, AcnetHeader h, byte[] m, int n) {
			}

			public void cancelAcnetRequest(AcnetConnection c, AcnetHeader h) {
			}
		});

		final BlockingQueue<Object[]> points = new ArrayBlockingQueue<Object[]>(8);
		DataLoggerPlotRequest request = new DataLoggerPlotRequest("z:outtmp", new PlotCallback() {
			public void plotData(Object r, Date t, CollectionContext context, int status, int n, long[] micros,
					short[] offsets, double[] data) {
				// Each plotData call queues one entry. The status goes in boxed as an Integer,
				// which is what assertEquals(0, got[0]) compares against.
				points.add(new Object[] { status, n, micros, data });
			}
		});
		request.setSuppressRMICallback();
		ArrayList<DataLoggerPlotRequest> requests = new ArrayList<DataLoggerPlotRequest>();
		requests.add(request);

		final BlockingQueue<String> done = new ArrayBlockingQueue<String>(2);
		// Only dispositionComplete is recorded; every other scheduler call gets null back.
		DataSchedulerInterface scheduler = (DataSchedulerInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { DataSchedulerInterface.class }, (p, m, a) -> {
					if (m.getName().equals("dispositionComplete"))
						done.add("complete");
					return null;
				});

		AcnetNodeInfo node = new AcnetNodeInfo();
		// trunk and node are set by reflection to 9 and 1, the same pair the table line gives
		// LOOPND.
		for (String f : new String[] { "trunk", "node" }) {
			Field field = AcnetNodeInfo.class.getDeclaredField(f);
			field.setAccessible(true);
			field.setInt(node, f.equals("trunk") ? 9 : 1);
		}
		Date start = new Date(1262304000123L), stop = new Date(1262307600000L);
		// The job is built but never stored, so the constructor alone starts the fetch, as the
		// replies that arrive afterwards show.
		new DataLoggerFetchJob(scheduler, node, requests, new LoggerRetrievalEvent(start, stop, false, 0, 0, 0, -1, "e,2,e,0"));

		// The range is sent as seconds and nanoseconds. Start 1262304000123 ms splits into
		// 1262304000 s and 123 ms, which is 123000000 ns; stop 1262307600000 ms gives 1262307600 s
		// and 0 ns.
		assertArrayEquals(new int[] { 1262304000, 123000000, 1262307600, 0 }, asked.poll(10, TimeUnit.SECONDS));
		// The request's lowercase name goes out in uppercase.
		assertEquals("Z:OUTTMP", askedName.poll(1, TimeUnit.SECONDS));
		Object[] got = points.poll(10, TimeUnit.SECONDS);
		assertEquals(0, got[0]);
		assertEquals(2, got[1]);
		assertArrayEquals(new long[] { 1262304000250000L, 1262304001250000L }, (long[]) got[2]);
		assertArrayEquals(new double[] { 1.5, -2.0 }, (double[]) got[3], 0);
		assertEquals("complete", done.poll(10, TimeUnit.SECONDS));
		// One entry was already taken, so at most one more plotData call may be queued by the time
		// completion is seen.
		assertTrue(points.size() <= 1);
		logger.disconnect();
	}

	/**
	 * Joins both callback interfaces so that one proxy can be passed where a PlotCallback is
	 * expected and still answer dataLoggerFetchTrouble.
	 */
	interface TroublePlot extends PlotCallback, DataLoggerFetchTroubleCallback {
	}

	/**
	 * A fetch cancelled while it waits out the backoff after a retryable error status still tells
	 * the scheduler that it is complete when the backoff ends.
	 */
	@Test
	public void cancelDuringBackoffCompletes() throws Exception {
		File table = File.createTempFile("nodes", ".txt");
		table.deleteOnExit();
		FileWriter w = new FileWriter(table);
		w.write("LOOPND 9 1 localhost\n");
		w.close();
		System.setProperty("acnet.nodetable", table.getPath());
		System.setProperty("acnet.node", "LOOPND");
		AcnetNodeTables.updateAcnetNodeTables();

		AcnetConnection logger = AcnetInterface.connect(DataLoggerFetchJob.loggerTaskName);
		logger.newReplier(new AcnetReplier() {
			public AcnetReplier newAcnetRequest(AcnetConnection c, AcnetHeader h, byte[] request, int length, boolean mult) {
				// Every request gets back only a 2-byte status of -2047, with no points.
				AcnetMessage r = new AcnetMessage(2);
				r.putNextShort((short) -2047);
				c.sendReply(h, 0, r.getMessage(), r.getMessageSize(), 0, true);
				return this;
			}

			public void newAcnetUSM(AcnetConnection c, AcnetHeader h, byte[] m, int n) {
			}

			public void cancelAcnetRequest(AcnetConnection c, AcnetHeader h) {
			}
		});

		final BlockingQueue<Integer> trouble = new ArrayBlockingQueue<Integer>(8);
		DataLoggerPlotRequest request = new DataLoggerPlotRequest("z:outtmp", (TroublePlot) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { TroublePlot.class }, (p, m, a) -> {
					// The second argument of dataLoggerFetchTrouble is the status the job reports.
					if (m.getName().equals("dataLoggerFetchTrouble"))
						trouble.add((Integer) a[1]);
					return null;
				}));
		request.setSuppressRMICallback();
		ArrayList<DataLoggerPlotRequest> requests = new ArrayList<DataLoggerPlotRequest>();
		requests.add(request);

		final BlockingQueue<String> done = new ArrayBlockingQueue<String>(2);
		DataSchedulerInterface scheduler = (DataSchedulerInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { DataSchedulerInterface.class }, (p, m, a) -> {
					if (m.getName().equals("dispositionComplete"))
						done.add("complete");
					return null;
				});

		AcnetNodeInfo node = new AcnetNodeInfo();
		for (String f : new String[] { "trunk", "node" }) {
			Field field = AcnetNodeInfo.class.getDeclaredField(f);
			field.setAccessible(true);
			field.setInt(node, f.equals("trunk") ? 9 : 1);
		}
		DataLoggerFetchJob job = new DataLoggerFetchJob(scheduler, node, requests,
				new LoggerRetrievalEvent(new Date(1262304000123L), new Date(1262307600000L), false, 0, 0, 0, -1, "e,2,e,0"));

		// Cancelling only after the first trouble report makes sure the job has already seen the
		// error status.
		assertEquals(Integer.valueOf(-2047), trouble.poll(10, TimeUnit.SECONDS));
		job.cancelLoggerCollection(false, 0);
		// Fifteen seconds, longer than the other waits, leaves room for the backoff to run out
		// before completion is reported.
		assertEquals("complete", done.poll(15, TimeUnit.SECONDS));
		logger.disconnect();
	}
}
