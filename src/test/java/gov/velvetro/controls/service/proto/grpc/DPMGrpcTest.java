/*
 * Drives the marshallers of the DPM start-acquisition method descriptor directly, with no server
 * or channel. The request is streamed and parsed back, then each of three replies is encoded,
 * decoded and passed to the onNext of a DPMChannel.Reading. Only scalar is overridden, so the
 * collected list shows which replies reached it.
 */
package gov.velvetro.controls.service.proto.grpc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import gov.velvetro.controls.service.dpm.DPMChannel;

import io.grpc.MethodDescriptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The DPM's acquisition call: the request and the readings through DPMGrpc's marshallers, as DPMChannel sends and takes them. */
public class DPMGrpcTest {

	/** The acquisition list goes out whole; of the readings that come back, only scalar data reaches Reading.scalar. */
	@Test
	public void acquisitionDeliversScalarReadings() {
		MethodDescriptor<DPMProto.AcquisitionList, DPMProto.Reading> start = DPMGrpc.getStartAcquisitionMethod();
		DPMProto.AcquisitionList list = DPMProto.AcquisitionList.newBuilder()
				.addAllReq(Arrays.asList("M:OUTTMP@p,1000", "G:AMANDA[0:3]@p,1000")).setSessionId("s-1").build();
		// streamRequest serializes the list to an InputStream and parseRequest rebuilds it; the
		// rebuilt message is compared to the original with equals.
		assertEquals(list, start.parseRequest(start.streamRequest(list)));

		DPMProto.Reading scalar = DPMProto.Reading.newBuilder().setIndex(0).setTimestamp(1700000000000L)
				.setData(DPMProto.Data.newBuilder().setScalar(71.5)).build();
		DPMProto.Reading array = DPMProto.Reading.newBuilder().setIndex(1).setTimestamp(1700000000001L)
				.setData(DPMProto.Data.newBuilder().setScalarArr(DPMProto.ScalarArray.newBuilder().addValue(1).addValue(2)))
				.build();
		// An error reply has status -6 and no data set.
		DPMProto.Reading error = DPMProto.Reading.newBuilder().setIndex(1).setStatus(-6).build();
		final List<Object> got = new ArrayList<Object>();
		DPMChannel.Reading reading = new DPMChannel.Reading() {
			public void scalar(int index, double data, long timestamp) {
				got.addAll(Arrays.asList(index, data, timestamp));
			}
		};
		for (DPMProto.Reading r : new DPMProto.Reading[] { scalar, array, error }) {
			// Each reply takes the same encode and decode path through the descriptor before
			// onNext sees it.
			reading.onNext(start.parseResponse(start.streamResponse(r)));
		}
		// Boxed types must match: index is an Integer, the value a Double and the timestamp a
		// Long, since assertArrayEquals compares the elements with equals.
		assertArrayEquals(new Object[] { 0, 71.5, 1700000000000L }, got.toArray());
	}
}
