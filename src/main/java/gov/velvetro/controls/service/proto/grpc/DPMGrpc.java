/*
 * Binds the DPM service's six remote calls to protobuf message types so clients and servers can
 * exchange them over a gRPC channel. Each call has a MethodDescriptor that is built on first use
 * and then cached; it records the call's full name, its call type and protobuf marshallers for the
 * request and reply. OpenSession and StartAcquisition stream replies from the server, and the
 * other four calls are unary. Three client stubs (observer-based, blocking and future-based) send
 * calls through these descriptors, while on the server DPMImplBase.bindService pairs each
 * descriptor with a MethodHandlers instance whose integer id routes each request back to the
 * matching overridable method. All cached descriptors, including the service-wide one from
 * getServiceDescriptor, are first built under the shared lock on DPMGrpc.class.
 */
package gov.velvetro.controls.service.proto.grpc;

import static io.grpc.MethodDescriptor.generateFullMethodName;

/**
 *
 * Service protocol for clients to retrieve readings from data devices.
 * 
 */
@io.grpc.stub.annotations.GrpcGenerated
public final class DPMGrpc {

  /**
   * The class holds only static members and nested types, so this private constructor keeps it
   * from being instantiated.
   */
  private DPMGrpc() {}

  /**
   * Prefix of every full method name. generateFullMethodName joins it to the call name with a
   * slash, so "dpm.DPM" and "OpenSession" give "dpm.DPM/OpenSession". Client and server must use
   * the same value, or calls will not match any registered method.
   */
  public static final java.lang.String SERVICE_NAME = "dpm.DPM";

  // Static method descriptors that strictly reflect the proto.
  private static volatile io.grpc.MethodDescriptor<com.google.protobuf.Empty,
      gov.velvetro.controls.service.proto.grpc.DPMProto.SessionReply> getOpenSessionMethod;

  /**
   * Returns the OpenSession descriptor: an Empty request and a stream of SessionReply messages.
   * The annotation repeats the name, types and call type so tools can read them without running
   * the builder.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "OpenSession",
      requestType = com.google.protobuf.Empty.class,
      responseType = gov.velvetro.controls.service.proto.grpc.DPMProto.SessionReply.class,
      methodType = io.grpc.MethodDescriptor.MethodType.SERVER_STREAMING)
  public static io.grpc.MethodDescriptor<com.google.protobuf.Empty,
      gov.velvetro.controls.service.proto.grpc.DPMProto.SessionReply> getOpenSessionMethod() {
    // Reads the volatile field into a local once, so the fast path where the descriptor already
    // exists costs a single volatile read.
    io.grpc.MethodDescriptor<com.google.protobuf.Empty, gov.velvetro.controls.service.proto.grpc.DPMProto.SessionReply> getOpenSessionMethod;
    // Double-checked locking. The unsynchronized check skips the class lock once the descriptor
    // exists, and the volatile field makes the fully built descriptor visible to other threads.
    if ((getOpenSessionMethod = DPMGrpc.getOpenSessionMethod) == null) {
      synchronized (DPMGrpc.class) {
        // Checks again under the lock because another thread may have published the descriptor
        // between the first check and taking the lock. Without this second check, two distinct
        // descriptor instances could be created for the same call.
        if ((getOpenSessionMethod = DPMGrpc.getOpenSessionMethod) == null) {
          // Assigns the shared field and the local in one expression, so the method returns
          // exactly the instance it published. The marshallers take default instances as
          // prototypes for parsing incoming bytes. The schema supplier lets reflection-based tools
          // find the protobuf method by the name "OpenSession". Setting local tracing sampling to
          // true marks this call for sampling by the local tracing support.
          DPMGrpc.getOpenSessionMethod = getOpenSessionMethod = 
              io.grpc.MethodDescriptor.<com.google.protobuf.Empty, gov.velvetro.controls.service.proto.grpc.DPMProto.SessionReply>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.SERVER_STREAMING)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "OpenSession"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.google.protobuf.Empty.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  gov.velvetro.controls.service.proto.grpc.DPMProto.SessionReply.getDefaultInstance()))
              .setSchemaDescriptor(new DPMMethodDescriptorSupplier("OpenSession"))
              .build();
        }
      }
    }
    // Never null. After the first call, every caller gets the same descriptor instance.
    return getOpenSessionMethod;
  }

  /**
   * Cached Authenticate descriptor. It is null until getAuthenticateMethod first runs and is
   * written only while holding the DPMGrpc.class lock.
   */
  private static volatile io.grpc.MethodDescriptor<gov.velvetro.controls.service.proto.grpc.DPMProto.AuthRequest,
      gov.velvetro.controls.service.proto.grpc.DPMProto.AuthReply> getAuthenticateMethod;

  /**
   * Authenticate is unary: one AuthRequest in, one AuthReply out. Its descriptor is built with the
   * same double-checked pattern as getOpenSessionMethod.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "Authenticate",
      requestType = gov.velvetro.controls.service.proto.grpc.DPMProto.AuthRequest.class,
      responseType = gov.velvetro.controls.service.proto.grpc.DPMProto.AuthReply.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<gov.velvetro.controls.service.proto.grpc.DPMProto.AuthRequest,
      gov.velvetro.controls.service.proto.grpc.DPMProto.AuthReply> getAuthenticateMethod() {
    io.grpc.MethodDescriptor<gov.velvetro.controls.service.proto.grpc.DPMProto.AuthRequest, gov.velvetro.controls.service.proto.grpc.DPMProto.AuthReply> getAuthenticateMethod;
    if ((getAuthenticateMethod = DPMGrpc.getAuthenticateMethod) == null) {
      synchronized (DPMGrpc.class) {
        if ((getAuthenticateMethod = DPMGrpc.getAuthenticateMethod) == null) {
          // The type passed to setType must agree with the methodType in the annotation and with
          // the ServerCalls adapter that bindService chooses. Here all three say unary.
          DPMGrpc.getAuthenticateMethod = getAuthenticateMethod = 
              io.grpc.MethodDescriptor.<gov.velvetro.controls.service.proto.grpc.DPMProto.AuthRequest, gov.velvetro.controls.service.proto.grpc.DPMProto.AuthReply>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "Authenticate"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  gov.velvetro.controls.service.proto.grpc.DPMProto.AuthRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  gov.velvetro.controls.service.proto.grpc.DPMProto.AuthReply.getDefaultInstance()))
              .setSchemaDescriptor(new DPMMethodDescriptorSupplier("Authenticate"))
              .build();
        }
      }
    }
    return getAuthenticateMethod;
  }

  /**
   * Cached ReadDevice descriptor, keyed by a Device request and a Reading reply.
   */
  private static volatile io.grpc.MethodDescriptor<gov.velvetro.controls.service.proto.grpc.DPMProto.Device,
      gov.velvetro.controls.service.proto.grpc.DPMProto.Reading> getReadDeviceMethod;

  /**
   * ReadDevice is unary: a single Device in, a single Reading out.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "ReadDevice",
      requestType = gov.velvetro.controls.service.proto.grpc.DPMProto.Device.class,
      responseType = gov.velvetro.controls.service.proto.grpc.DPMProto.Reading.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<gov.velvetro.controls.service.proto.grpc.DPMProto.Device,
      gov.velvetro.controls.service.proto.grpc.DPMProto.Reading> getReadDeviceMethod() {
    io.grpc.MethodDescriptor<gov.velvetro.controls.service.proto.grpc.DPMProto.Device, gov.velvetro.controls.service.proto.grpc.DPMProto.Reading> getReadDeviceMethod;
    if ((getReadDeviceMethod = DPMGrpc.getReadDeviceMethod) == null) {
      synchronized (DPMGrpc.class) {
        if ((getReadDeviceMethod = DPMGrpc.getReadDeviceMethod) == null) {
          // The marshallers here use Device and Reading. A descriptor whose marshallers differ
          // from the peer's types would fail when bytes are parsed.
          DPMGrpc.getReadDeviceMethod = getReadDeviceMethod = 
              io.grpc.MethodDescriptor.<gov.velvetro.controls.service.proto.grpc.DPMProto.Device, gov.velvetro.controls.service.proto.grpc.DPMProto.Reading>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "ReadDevice"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  gov.velvetro.controls.service.proto.grpc.DPMProto.Device.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  gov.velvetro.controls.service.proto.grpc.DPMProto.Reading.getDefaultInstance()))
              .setSchemaDescriptor(new DPMMethodDescriptorSupplier("ReadDevice"))
              .build();
        }
      }
    }
    return getReadDeviceMethod;
  }

  /**
   * Cached StartAcquisition descriptor. It shares the Reading reply type with ReadDevice but is a
   * separate instance with its own name and call type.
   */
  private static volatile io.grpc.MethodDescriptor<gov.velvetro.controls.service.proto.grpc.DPMProto.AcquisitionList,
      gov.velvetro.controls.service.proto.grpc.DPMProto.Reading> getStartAcquisitionMethod;

  /**
   * StartAcquisition is server streaming: one AcquisitionList request can yield many Reading
   * messages. For this reason the blocking stub returns an Iterator for it, and the future stub
   * has no method for it.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "StartAcquisition",
      requestType = gov.velvetro.controls.service.proto.grpc.DPMProto.AcquisitionList.class,
      responseType = gov.velvetro.controls.service.proto.grpc.DPMProto.Reading.class,
      methodType = io.grpc.MethodDescriptor.MethodType.SERVER_STREAMING)
  public static io.grpc.MethodDescriptor<gov.velvetro.controls.service.proto.grpc.DPMProto.AcquisitionList,
      gov.velvetro.controls.service.proto.grpc.DPMProto.Reading> getStartAcquisitionMethod() {
    io.grpc.MethodDescriptor<gov.velvetro.controls.service.proto.grpc.DPMProto.AcquisitionList, gov.velvetro.controls.service.proto.grpc.DPMProto.Reading> getStartAcquisitionMethod;
    if ((getStartAcquisitionMethod = DPMGrpc.getStartAcquisitionMethod) == null) {
      synchronized (DPMGrpc.class) {
        if ((getStartAcquisitionMethod = DPMGrpc.getStartAcquisitionMethod) == null) {
          // Built with SERVER_STREAMING, matching the asyncServerStreamingCall adapter in
          // bindService and the client stubs' streaming helpers.
          DPMGrpc.getStartAcquisitionMethod = getStartAcquisitionMethod = 
              io.grpc.MethodDescriptor.<gov.velvetro.controls.service.proto.grpc.DPMProto.AcquisitionList, gov.velvetro.controls.service.proto.grpc.DPMProto.Reading>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.SERVER_STREAMING)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "StartAcquisition"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  gov.velvetro.controls.service.proto.grpc.DPMProto.AcquisitionList.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  gov.velvetro.controls.service.proto.grpc.DPMProto.Reading.getDefaultInstance()))
              .setSchemaDescriptor(new DPMMethodDescriptorSupplier("StartAcquisition"))
              .build();
        }
      }
    }
    return getStartAcquisitionMethod;
  }

  /**
   * Cached GetDeviceInfo descriptor. It takes the same AcquisitionList request type as
   * StartAcquisition but answers with a single DeviceInfoList.
   */
  private static volatile io.grpc.MethodDescriptor<gov.velvetro.controls.service.proto.grpc.DPMProto.AcquisitionList,
      gov.velvetro.controls.service.proto.grpc.DPMProto.DeviceInfoList> getGetDeviceInfoMethod;

  /**
   * GetDeviceInfo is unary, so the same request message that StartAcquisition streams Reading
   * messages for returns one DeviceInfoList here.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "GetDeviceInfo",
      requestType = gov.velvetro.controls.service.proto.grpc.DPMProto.AcquisitionList.class,
      responseType = gov.velvetro.controls.service.proto.grpc.DPMProto.DeviceInfoList.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<gov.velvetro.controls.service.proto.grpc.DPMProto.AcquisitionList,
      gov.velvetro.controls.service.proto.grpc.DPMProto.DeviceInfoList> getGetDeviceInfoMethod() {
    io.grpc.MethodDescriptor<gov.velvetro.controls.service.proto.grpc.DPMProto.AcquisitionList, gov.velvetro.controls.service.proto.grpc.DPMProto.DeviceInfoList> getGetDeviceInfoMethod;
    if ((getGetDeviceInfoMethod = DPMGrpc.getGetDeviceInfoMethod) == null) {
      synchronized (DPMGrpc.class) {
        if ((getGetDeviceInfoMethod = DPMGrpc.getGetDeviceInfoMethod) == null) {
          DPMGrpc.getGetDeviceInfoMethod = getGetDeviceInfoMethod = 
              io.grpc.MethodDescriptor.<gov.velvetro.controls.service.proto.grpc.DPMProto.AcquisitionList, gov.velvetro.controls.service.proto.grpc.DPMProto.DeviceInfoList>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "GetDeviceInfo"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  gov.velvetro.controls.service.proto.grpc.DPMProto.AcquisitionList.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  gov.velvetro.controls.service.proto.grpc.DPMProto.DeviceInfoList.getDefaultInstance()))
              .setSchemaDescriptor(new DPMMethodDescriptorSupplier("GetDeviceInfo"))
              .build();
        }
      }
    }
    return getGetDeviceInfoMethod;
  }

  /**
   * Cached ApplySettings descriptor, pairing a SettingList request with a StatusList reply.
   */
  private static volatile io.grpc.MethodDescriptor<gov.velvetro.controls.service.proto.grpc.DPMProto.SettingList,
      gov.velvetro.controls.service.proto.grpc.DPMProto.StatusList> getApplySettingsMethod;

  /**
   * ApplySettings is unary: one SettingList in, one StatusList out.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "ApplySettings",
      requestType = gov.velvetro.controls.service.proto.grpc.DPMProto.SettingList.class,
      responseType = gov.velvetro.controls.service.proto.grpc.DPMProto.StatusList.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<gov.velvetro.controls.service.proto.grpc.DPMProto.SettingList,
      gov.velvetro.controls.service.proto.grpc.DPMProto.StatusList> getApplySettingsMethod() {
    io.grpc.MethodDescriptor<gov.velvetro.controls.service.proto.grpc.DPMProto.SettingList, gov.velvetro.controls.service.proto.grpc.DPMProto.StatusList> getApplySettingsMethod;
    if ((getApplySettingsMethod = DPMGrpc.getApplySettingsMethod) == null) {
      synchronized (DPMGrpc.class) {
        if ((getApplySettingsMethod = DPMGrpc.getApplySettingsMethod) == null) {
          // The string given to DPMMethodDescriptorSupplier must match the method name in the
          // protobuf service exactly, because findMethodByName returns null when no method has
          // that name.
          DPMGrpc.getApplySettingsMethod = getApplySettingsMethod = 
              io.grpc.MethodDescriptor.<gov.velvetro.controls.service.proto.grpc.DPMProto.SettingList, gov.velvetro.controls.service.proto.grpc.DPMProto.StatusList>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "ApplySettings"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  gov.velvetro.controls.service.proto.grpc.DPMProto.SettingList.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  gov.velvetro.controls.service.proto.grpc.DPMProto.StatusList.getDefaultInstance()))
              .setSchemaDescriptor(new DPMMethodDescriptorSupplier("ApplySettings"))
              .build();
        }
      }
    }
    // This is the last of the six descriptor getters, and getServiceDescriptor lists all six. A
    // new call needs a getter here, an entry there and a handler in bindService.
    return getApplySettingsMethod;
  }

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static DPMStub newStub(io.grpc.Channel channel) {
    // The factory lets AbstractStub create DPMStub through its private constructor.
    // DPMStub.newStub uses it with default call options, and each call returns a new stub bound to
    // the given channel.
    io.grpc.stub.AbstractStub.StubFactory<DPMStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<DPMStub>() {
        @java.lang.Override
        public DPMStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new DPMStub(channel, callOptions);
        }
      };
    // The returned stub starts calls without blocking and delivers results to a StreamObserver. It
    // covers all six calls.
    return DPMStub.newStub(factory, channel);
  }

  /**
   * Creates a new blocking-style stub that supports unary and streaming output calls on the service
   */
  public static DPMBlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    // Factory for the blocking stub. Its calls hold the calling thread until a reply arrives, or,
    // for streaming calls, until each next element arrives.
    io.grpc.stub.AbstractStub.StubFactory<DPMBlockingStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<DPMBlockingStub>() {
        @java.lang.Override
        public DPMBlockingStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new DPMBlockingStub(channel, callOptions);
        }
      };
    // The blocking stub covers all six calls, including both server-streaming ones through
    // iterators.
    return DPMBlockingStub.newStub(factory, channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary calls on the service
   */
  public static DPMFutureStub newFutureStub(
      io.grpc.Channel channel) {
    // Factory for the future stub. It has methods only for the four unary calls, since a single
    // future cannot carry a stream of replies.
    io.grpc.stub.AbstractStub.StubFactory<DPMFutureStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<DPMFutureStub>() {
        @java.lang.Override
        public DPMFutureStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new DPMFutureStub(channel, callOptions);
        }
      };
    // Like the other stubs, this one starts with default call options. Deadlines or other options
    // come from copying it with AbstractStub's with-methods.
    return DPMFutureStub.newStub(factory, channel);
  }

  /**
   * <pre>
   *
   * Service protocol for clients to retrieve readings from data devices.
   * 
   * </pre>
   */
  public static abstract class DPMImplBase implements io.grpc.BindableService {

    /**
     * <pre>
     *
     * Requests to open a session.
     * 
     * </pre>
     */
    public void openSession(com.google.protobuf.Empty request,
        io.grpc.stub.StreamObserver<gov.velvetro.controls.service.proto.grpc.DPMProto.SessionReply> responseObserver) {
      // Default behaviour until a subclass overrides it: the call ends with an UNIMPLEMENTED
      // status sent to responseObserver. This server-streaming call uses the same helper as the
      // unary calls, because the helper only reports the error through the observer.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getOpenSessionMethod(), responseObserver);
    }

    /**
     * <pre>
     *
     * Request to authenticate.
     * 
     * </pre>
     */
    public void authenticate(gov.velvetro.controls.service.proto.grpc.DPMProto.AuthRequest request,
        io.grpc.stub.StreamObserver<gov.velvetro.controls.service.proto.grpc.DPMProto.AuthReply> responseObserver) {
      // Fails with UNIMPLEMENTED unless overridden. An override must finish the call by calling
      // onNext once and then onCompleted, or by calling onError.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getAuthenticateMethod(), responseObserver);
    }

    /**
     * <pre>
     *
     * Requests to read the device.
     * 
     * </pre>
     */
    public void readDevice(gov.velvetro.controls.service.proto.grpc.DPMProto.Device request,
        io.grpc.stub.StreamObserver<gov.velvetro.controls.service.proto.grpc.DPMProto.Reading> responseObserver) {
      // Fails with UNIMPLEMENTED unless overridden. An override answers one Device with exactly
      // one Reading through the observer.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getReadDeviceMethod(), responseObserver);
    }

    /**
     * <pre>
     *
     * Request to start acquisition for a list of device properties.
     * </pre>
     */
    public void startAcquisition(gov.velvetro.controls.service.proto.grpc.DPMProto.AcquisitionList request,
        io.grpc.stub.StreamObserver<gov.velvetro.controls.service.proto.grpc.DPMProto.Reading> responseObserver) {
      // Fails with UNIMPLEMENTED unless overridden. An override may call onNext any number of
      // times with Reading messages before ending the stream with onCompleted or onError.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getStartAcquisitionMethod(), responseObserver);
    }

    /**
     * <pre>
     *
     * Request to get a list of device property information.
     * </pre>
     */
    public void getDeviceInfo(gov.velvetro.controls.service.proto.grpc.DPMProto.AcquisitionList request,
        io.grpc.stub.StreamObserver<gov.velvetro.controls.service.proto.grpc.DPMProto.DeviceInfoList> responseObserver) {
      // Fails with UNIMPLEMENTED unless overridden. An override replies to the AcquisitionList
      // with a single DeviceInfoList.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getGetDeviceInfoMethod(), responseObserver);
    }

    /**
     * <pre>
     *
     * Requests to apply setting values for devices.
     * 
     * </pre>
     */
    public void applySettings(gov.velvetro.controls.service.proto.grpc.DPMProto.SettingList request,
        io.grpc.stub.StreamObserver<gov.velvetro.controls.service.proto.grpc.DPMProto.StatusList> responseObserver) {
      // Fails with UNIMPLEMENTED unless overridden. An override replies to the SettingList with a
      // single StatusList.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getApplySettingsMethod(), responseObserver);
    }

    /**
     * Final, so subclasses can override the six handlers but cannot change the routing. Each
     * addMethod pairs a descriptor with a ServerCalls adapter of the matching call type and with a
     * MethodHandlers whose id selects the override inside invoke. The adapters are streaming for
     * OpenSession and StartAcquisition and unary for the others.
     */
    @java.lang.Override public final io.grpc.ServerServiceDefinition bindService() {
      // The builder starts from getServiceDescriptor, so build checks the added methods against
      // that descriptor's list. A method listed in the descriptor but not added here would make
      // binding fail.
      return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
          .addMethod(
            getOpenSessionMethod(),
            io.grpc.stub.ServerCalls.asyncServerStreamingCall(
              new MethodHandlers<
                com.google.protobuf.Empty,
                gov.velvetro.controls.service.proto.grpc.DPMProto.SessionReply>(
                  this, METHODID_OPEN_SESSION)))
          .addMethod(
            getAuthenticateMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                gov.velvetro.controls.service.proto.grpc.DPMProto.AuthRequest,
                gov.velvetro.controls.service.proto.grpc.DPMProto.AuthReply>(
                  this, METHODID_AUTHENTICATE)))
          .addMethod(
            getReadDeviceMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                gov.velvetro.controls.service.proto.grpc.DPMProto.Device,
                gov.velvetro.controls.service.proto.grpc.DPMProto.Reading>(
                  this, METHODID_READ_DEVICE)))
          .addMethod(
            getStartAcquisitionMethod(),
            io.grpc.stub.ServerCalls.asyncServerStreamingCall(
              new MethodHandlers<
                gov.velvetro.controls.service.proto.grpc.DPMProto.AcquisitionList,
                gov.velvetro.controls.service.proto.grpc.DPMProto.Reading>(
                  this, METHODID_START_ACQUISITION)))
          .addMethod(
            getGetDeviceInfoMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                gov.velvetro.controls.service.proto.grpc.DPMProto.AcquisitionList,
                gov.velvetro.controls.service.proto.grpc.DPMProto.DeviceInfoList>(
                  this, METHODID_GET_DEVICE_INFO)))
          .addMethod(
            getApplySettingsMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                gov.velvetro.controls.service.proto.grpc.DPMProto.SettingList,
                gov.velvetro.controls.service.proto.grpc.DPMProto.StatusList>(
                  this, METHODID_APPLY_SETTINGS)))
          .build();
    }
  }

  /**
   * <pre>
   *
   * Service protocol for clients to retrieve readings from data devices.
   * 
   * </pre>
   */
  public static final class DPMStub extends io.grpc.stub.AbstractAsyncStub<DPMStub> {
    /**
     * Private constructor, so instances come only from DPMGrpc.newStub or from build.
     */
    private DPMStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * AbstractStub calls build whenever a with-method such as withDeadline makes a copy with
     * changed call options. Returning a new DPMStub keeps chained calls typed as DPMStub.
     */
    @java.lang.Override
    protected DPMStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new DPMStub(channel, callOptions);
    }

    /**
     * <pre>
     *
     * Requests to open a session.
     * 
     * </pre>
     */
    public void openSession(com.google.protobuf.Empty request,
        io.grpc.stub.StreamObserver<gov.velvetro.controls.service.proto.grpc.DPMProto.SessionReply> responseObserver) {
      // Starts the call and returns at once. SessionReply messages arrive through onNext, and the
      // stream ends with onCompleted or onError. Each call takes the stub's current call options.
      io.grpc.stub.ClientCalls.asyncServerStreamingCall(
          getChannel().newCall(getOpenSessionMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * <pre>
     *
     * Request to authenticate.
     * 
     * </pre>
     */
    public void authenticate(gov.velvetro.controls.service.proto.grpc.DPMProto.AuthRequest request,
        io.grpc.stub.StreamObserver<gov.velvetro.controls.service.proto.grpc.DPMProto.AuthReply> responseObserver) {
      // Starts the call and returns at once. The single AuthReply is delivered through onNext
      // followed by onCompleted, or a failure is delivered through onError.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getAuthenticateMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * <pre>
     *
     * Requests to read the device.
     * 
     * </pre>
     */
    public void readDevice(gov.velvetro.controls.service.proto.grpc.DPMProto.Device request,
        io.grpc.stub.StreamObserver<gov.velvetro.controls.service.proto.grpc.DPMProto.Reading> responseObserver) {
      // Starts the call and returns at once. The single Reading, or an error, arrives on
      // responseObserver.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getReadDeviceMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * <pre>
     *
     * Request to start acquisition for a list of device properties.
     * </pre>
     */
    public void startAcquisition(gov.velvetro.controls.service.proto.grpc.DPMProto.AcquisitionList request,
        io.grpc.stub.StreamObserver<gov.velvetro.controls.service.proto.grpc.DPMProto.Reading> responseObserver) {
      // Starts a server-streaming call. Each Reading produced for the AcquisitionList arrives
      // through a separate onNext.
      io.grpc.stub.ClientCalls.asyncServerStreamingCall(
          getChannel().newCall(getStartAcquisitionMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * <pre>
     *
     * Request to get a list of device property information.
     * </pre>
     */
    public void getDeviceInfo(gov.velvetro.controls.service.proto.grpc.DPMProto.AcquisitionList request,
        io.grpc.stub.StreamObserver<gov.velvetro.controls.service.proto.grpc.DPMProto.DeviceInfoList> responseObserver) {
      // Starts the call and returns at once. The single DeviceInfoList arrives on
      // responseObserver.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getGetDeviceInfoMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * <pre>
     *
     * Requests to apply setting values for devices.
     * 
     * </pre>
     */
    public void applySettings(gov.velvetro.controls.service.proto.grpc.DPMProto.SettingList request,
        io.grpc.stub.StreamObserver<gov.velvetro.controls.service.proto.grpc.DPMProto.StatusList> responseObserver) {
      // Starts the call and returns at once. The StatusList for the submitted settings arrives on
      // responseObserver.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getApplySettingsMethod(), getCallOptions()), request, responseObserver);
    }
  }

  /**
   * <pre>
   *
   * Service protocol for clients to retrieve readings from data devices.
   * 
   * </pre>
   */
  public static final class DPMBlockingStub extends io.grpc.stub.AbstractBlockingStub<DPMBlockingStub> {
    /**
     * Private constructor, so instances come only from newBlockingStub or from build.
     */
    private DPMBlockingStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * Used by AbstractStub's with-methods to copy this stub with new call options while keeping
     * the blocking type.
     */
    @java.lang.Override
    protected DPMBlockingStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new DPMBlockingStub(channel, callOptions);
    }

    /**
     * <pre>
     *
     * Requests to open a session.
     * 
     * </pre>
     */
    public java.util.Iterator<gov.velvetro.controls.service.proto.grpc.DPMProto.SessionReply> openSession(
        com.google.protobuf.Empty request) {
      // The returned iterator's hasNext and next block until the next SessionReply or the end of
      // the stream. An error status surfaces from the iterator as a StatusRuntimeException.
      return io.grpc.stub.ClientCalls.blockingServerStreamingCall(
          getChannel(), getOpenSessionMethod(), getCallOptions(), request);
    }

    /**
     * <pre>
     *
     * Request to authenticate.
     * 
     * </pre>
     */
    public gov.velvetro.controls.service.proto.grpc.DPMProto.AuthReply authenticate(gov.velvetro.controls.service.proto.grpc.DPMProto.AuthRequest request) {
      // Blocks until the AuthReply arrives. A failed call is thrown as a StatusRuntimeException.
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getAuthenticateMethod(), getCallOptions(), request);
    }

    /**
     * <pre>
     *
     * Requests to read the device.
     * 
     * </pre>
     */
    public gov.velvetro.controls.service.proto.grpc.DPMProto.Reading readDevice(gov.velvetro.controls.service.proto.grpc.DPMProto.Device request) {
      // Blocks until the Reading arrives. A failed call is thrown as a StatusRuntimeException.
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getReadDeviceMethod(), getCallOptions(), request);
    }

    /**
     * <pre>
     *
     * Request to start acquisition for a list of device properties.
     * </pre>
     */
    public java.util.Iterator<gov.velvetro.controls.service.proto.grpc.DPMProto.Reading> startAcquisition(
        gov.velvetro.controls.service.proto.grpc.DPMProto.AcquisitionList request) {
      // Returns an iterator over the streamed Reading messages. Each step blocks until the next
      // message or the end of the stream.
      return io.grpc.stub.ClientCalls.blockingServerStreamingCall(
          getChannel(), getStartAcquisitionMethod(), getCallOptions(), request);
    }

    /**
     * <pre>
     *
     * Request to get a list of device property information.
     * </pre>
     */
    public gov.velvetro.controls.service.proto.grpc.DPMProto.DeviceInfoList getDeviceInfo(gov.velvetro.controls.service.proto.grpc.DPMProto.AcquisitionList request) {
      // Blocks until the DeviceInfoList arrives. A failed call is thrown as a
      // StatusRuntimeException.
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getGetDeviceInfoMethod(), getCallOptions(), request);
    }

    /**
     * <pre>
     *
     * Requests to apply setting values for devices.
     * 
     * </pre>
     */
    public gov.velvetro.controls.service.proto.grpc.DPMProto.StatusList applySettings(gov.velvetro.controls.service.proto.grpc.DPMProto.SettingList request) {
      // Blocks until the StatusList arrives. A failed call is thrown as a StatusRuntimeException.
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getApplySettingsMethod(), getCallOptions(), request);
    }
  }

  /**
   * <pre>
   *
   * Service protocol for clients to retrieve readings from data devices.
   * 
   * </pre>
   */
  public static final class DPMFutureStub extends io.grpc.stub.AbstractFutureStub<DPMFutureStub> {
    /**
     * Private constructor, so instances come only from newFutureStub or from build.
     */
    private DPMFutureStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * Used by AbstractStub's with-methods to copy this stub with new call options while keeping
     * the future type.
     */
    @java.lang.Override
    protected DPMFutureStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new DPMFutureStub(channel, callOptions);
    }

    /**
     * <pre>
     *
     * Request to authenticate.
     * 
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<gov.velvetro.controls.service.proto.grpc.DPMProto.AuthReply> authenticate(
        gov.velvetro.controls.service.proto.grpc.DPMProto.AuthRequest request) {
      // Returns immediately. The future completes with the AuthReply or fails with the call's
      // status exception, and cancelling the future cancels the call.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getAuthenticateMethod(), getCallOptions()), request);
    }

    /**
     * <pre>
     *
     * Requests to read the device.
     * 
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<gov.velvetro.controls.service.proto.grpc.DPMProto.Reading> readDevice(
        gov.velvetro.controls.service.proto.grpc.DPMProto.Device request) {
      // Returns immediately. The future completes with the Reading or fails with the call's
      // status.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getReadDeviceMethod(), getCallOptions()), request);
    }

    /**
     * <pre>
     *
     * Request to get a list of device property information.
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<gov.velvetro.controls.service.proto.grpc.DPMProto.DeviceInfoList> getDeviceInfo(
        gov.velvetro.controls.service.proto.grpc.DPMProto.AcquisitionList request) {
      // Returns immediately. The future completes with the DeviceInfoList or fails with the call's
      // status.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getGetDeviceInfoMethod(), getCallOptions()), request);
    }

    /**
     * <pre>
     *
     * Requests to apply setting values for devices.
     * 
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<gov.velvetro.controls.service.proto.grpc.DPMProto.StatusList> applySettings(
        gov.velvetro.controls.service.proto.grpc.DPMProto.SettingList request) {
      // Returns immediately. The future completes with the StatusList or fails with the call's
      // status.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getApplySettingsMethod(), getCallOptions()), request);
    }
  }

  /**
   * Method ids shared by bindService and MethodHandlers.invoke. Each must be distinct and have a
   * case in invoke, or the call throws AssertionError when it arrives.
   */
  private static final int METHODID_OPEN_SESSION = 0;
  private static final int METHODID_AUTHENTICATE = 1;
  private static final int METHODID_READ_DEVICE = 2;
  private static final int METHODID_START_ACQUISITION = 3;
  private static final int METHODID_GET_DEVICE_INFO = 4;
  private static final int METHODID_APPLY_SETTINGS = 5;

  /**
   * One adapter class fits every handler interface ServerCalls accepts. Only the single-request
   * invoke is ever reached, because no DPM call takes a stream of requests.
   */
  private static final class MethodHandlers<Req, Resp> implements
      io.grpc.stub.ServerCalls.UnaryMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ServerStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ClientStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.BidiStreamingMethod<Req, Resp> {
    /**
     * The service instance whose overridden handlers receive the dispatched calls.
     */
    private final DPMImplBase serviceImpl;
    /**
     * One of the METHODID constants, fixed when bindService creates the handler.
     */
    private final int methodId;

    MethodHandlers(DPMImplBase serviceImpl, int methodId) {
      this.serviceImpl = serviceImpl;
      this.methodId = methodId;
    }

    /**
     * Serves both unary and server-streaming calls, since both hand over one request and one
     * response observer. The unchecked casts hold because bindService pairs each id with a
     * descriptor of the matching request and reply types.
     */
    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
      switch (methodId) {
        case METHODID_OPEN_SESSION:
          serviceImpl.openSession((com.google.protobuf.Empty) request,
              (io.grpc.stub.StreamObserver<gov.velvetro.controls.service.proto.grpc.DPMProto.SessionReply>) responseObserver);
          break;
        case METHODID_AUTHENTICATE:
          serviceImpl.authenticate((gov.velvetro.controls.service.proto.grpc.DPMProto.AuthRequest) request,
              (io.grpc.stub.StreamObserver<gov.velvetro.controls.service.proto.grpc.DPMProto.AuthReply>) responseObserver);
          break;
        case METHODID_READ_DEVICE:
          serviceImpl.readDevice((gov.velvetro.controls.service.proto.grpc.DPMProto.Device) request,
              (io.grpc.stub.StreamObserver<gov.velvetro.controls.service.proto.grpc.DPMProto.Reading>) responseObserver);
          break;
        case METHODID_START_ACQUISITION:
          serviceImpl.startAcquisition((gov.velvetro.controls.service.proto.grpc.DPMProto.AcquisitionList) request,
              (io.grpc.stub.StreamObserver<gov.velvetro.controls.service.proto.grpc.DPMProto.Reading>) responseObserver);
          break;
        case METHODID_GET_DEVICE_INFO:
          serviceImpl.getDeviceInfo((gov.velvetro.controls.service.proto.grpc.DPMProto.AcquisitionList) request,
              (io.grpc.stub.StreamObserver<gov.velvetro.controls.service.proto.grpc.DPMProto.DeviceInfoList>) responseObserver);
          break;
        case METHODID_APPLY_SETTINGS:
          serviceImpl.applySettings((gov.velvetro.controls.service.proto.grpc.DPMProto.SettingList) request,
              (io.grpc.stub.StreamObserver<gov.velvetro.controls.service.proto.grpc.DPMProto.StatusList>) responseObserver);
          break;
        default:
          // Reached only for an id with no case above. bindService passes only the six constants,
          // so this does not occur in normal use.
          throw new AssertionError();
      }
    }

    /**
     * Entry point for client-streaming and bidirectional calls. No DPM call has either type, so
     * every id falls through to the default and throws.
     */
    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public io.grpc.stub.StreamObserver<Req> invoke(
        io.grpc.stub.StreamObserver<Resp> responseObserver) {
      switch (methodId) {
        default:
          throw new AssertionError();
      }
    }
  }

  /**
   * Gives reflection-based tools access to the protobuf definitions in DPMProto. Subclasses add
   * the service-level and method-level lookups.
   */
  private static abstract class DPMBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoFileDescriptorSupplier, io.grpc.protobuf.ProtoServiceDescriptorSupplier {
    DPMBaseDescriptorSupplier() {}

    @java.lang.Override
    public com.google.protobuf.Descriptors.FileDescriptor getFileDescriptor() {
      // Returns the protobuf file descriptor from DPMProto that holds the DPM service and its
      // messages.
      return gov.velvetro.controls.service.proto.grpc.DPMProto.getDescriptor();
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.ServiceDescriptor getServiceDescriptor() {
      // Looks up the service by its short name "DPM", without the "dpm." part that SERVICE_NAME
      // carries. The lookup returns null if the file has no service of that name.
      return getFileDescriptor().findServiceByName("DPM");
    }
  }

  /**
   * Schema attached to the service descriptor. It adds nothing beyond the file and service lookups
   * of the base class.
   */
  private static final class DPMFileDescriptorSupplier
      extends DPMBaseDescriptorSupplier {
    DPMFileDescriptorSupplier() {}
  }

  /**
   * Schema attached to each method descriptor. It adds a lookup for one named method.
   */
  private static final class DPMMethodDescriptorSupplier
      extends DPMBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoMethodDescriptorSupplier {
    /**
     * The call's name as written in the protobuf service, such as "ReadDevice".
     */
    private final String methodName;

    DPMMethodDescriptorSupplier(String methodName) {
      this.methodName = methodName;
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.MethodDescriptor getMethodDescriptor() {
      // Runs the file, service and method lookups on every call and keeps no cached result.
      return getServiceDescriptor().findMethodByName(methodName);
    }
  }

  /**
   * Cached descriptor for the whole service. It is built on first use and is read and written like
   * the method descriptor fields.
   */
  private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

  /**
   * Uses the same double-checked locking on DPMGrpc.class as the method getters. Calling those
   * getters while this lock is held is fine, because Java monitors are reentrant.
   */
  public static io.grpc.ServiceDescriptor getServiceDescriptor() {
    io.grpc.ServiceDescriptor result = serviceDescriptor;
    if (result == null) {
      synchronized (DPMGrpc.class) {
        result = serviceDescriptor;
        if (result == null) {
          // Lists all six methods with the file-level schema supplier. bindService must add a
          // handler for each of them, or binding fails.
          serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
              .setSchemaDescriptor(new DPMFileDescriptorSupplier())
              .addMethod(getOpenSessionMethod())
              .addMethod(getAuthenticateMethod())
              .addMethod(getReadDeviceMethod())
              .addMethod(getStartAcquisitionMethod())
              .addMethod(getGetDeviceInfoMethod())
              .addMethod(getApplySettingsMethod())
              .build();
        }
      }
    }
    // Never null. Every call after the first returns the same service descriptor.
    return result;
  }
}
