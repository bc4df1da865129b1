package gov.velvetro.controls.service.proto.grpc;

import static org.junit.Assert.assertEquals;

import com.google.protobuf.ByteString;

import io.grpc.MethodDescriptor;

import java.util.Arrays;

import org.junit.Test;

/** The DPM's gRPC calls: requests and replies through the marshallers of DPMGrpc's method descriptors. */
public class DPMGrpcTest {

	private static <T> void roundTrip(MethodDescriptor.Marshaller<T> m, T message) {
		assertEquals(message, m.parse(m.stream(message)));
	}

	/** An acquisition list as DPMChannel sends it, and the readings and device info that come back. */
	@Test
	public void acquisitionRoundTrip() {
		DPMProto.AcquisitionList list = DPMProto.AcquisitionList.newBuilder()
				.addAllReq(Arrays.asList("M:OUTTMP@p,1000", "G:AMANDA[0:3]@p,1000")).setSessionId("s-1").build();
		DPMProto.Reading scalar = DPMProto.Reading.newBuilder().setIndex(0).setTimestamp(1700000000000L).setCycle(42)
				.setData(DPMProto.Data.newBuilder().setScalar(71.5)).build();
		DPMProto.Reading array = DPMProto.Reading.newBuilder().setIndex(1).setTimestamp(1700000000001L)
				.setData(DPMProto.Data.newBuilder().setScalarArr(DPMProto.ScalarArray.newBuilder().addValue(1).addValue(2)))
				.build();
		DPMProto.Reading error = DPMProto.Reading.newBuilder().setIndex(1).setStatus(-6).build();
		DPMProto.DeviceInfoList info = DPMProto.DeviceInfoList.newBuilder().addInfo(DPMProto.DeviceInfo.newBuilder()
				.setIndex(0).setDi(27235).setName("M:OUTTMP").setDescription("Outdoor temperature").setUnits("DegF")
				.setFormatHint(2)).build();

		roundTrip(DPMGrpc.getStartAcquisitionMethod().getRequestMarshaller(), list);
		roundTrip(DPMGrpc.getGetDeviceInfoMethod().getRequestMarshaller(), list);
		for (DPMProto.Reading r : new DPMProto.Reading[] { scalar, array, error }) {
			roundTrip(DPMGrpc.getStartAcquisitionMethod().getResponseMarshaller(), r);
		}
		roundTrip(DPMGrpc.getGetDeviceInfoMethod().getResponseMarshaller(), info);
	}

	/** Session, authentication and settings: the other calls of the service. */
	@Test
	public void sessionAndSettingsRoundTrip() {
		roundTrip(DPMGrpc.getOpenSessionMethod().getResponseMarshaller(),
				DPMProto.SessionReply.newBuilder().setSessionId("s-1").setServiceName("DPM01").build());
		roundTrip(DPMGrpc.getAuthenticateMethod().getRequestMarshaller(),
				DPMProto.AuthRequest.newBuilder().setSessionId("s-1").setToken(ByteString.copyFrom(new byte[] { 1, 2 })).build());
		roundTrip(DPMGrpc.getAuthenticateMethod().getResponseMarshaller(),
				DPMProto.AuthReply.newBuilder().setServiceName("daeset/bd").setToken(ByteString.copyFrom(new byte[] { 3 })).build());
		roundTrip(DPMGrpc.getReadDeviceMethod().getRequestMarshaller(),
				DPMProto.Device.newBuilder().setSessionId("s-1").setReq("M:OUTTMP").build());
		roundTrip(DPMGrpc.getApplySettingsMethod().getRequestMarshaller(), DPMProto.SettingList.newBuilder()
				.setSessionId("s-1").addReq("Z:ACLTST").addSetting(DPMProto.Setting.newBuilder().setIndex(0)
						.setData(DPMProto.Data.newBuilder().setText("on"))).build());
		roundTrip(DPMGrpc.getApplySettingsMethod().getResponseMarshaller(),
				DPMProto.StatusList.newBuilder().addStatus(0).addStatus(-94).build());
	}
}
