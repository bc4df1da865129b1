/*
 * Opens a TLS gRPC channel to a fixed proxy target, waits until it reports READY, then opens a DPM
 * session and lets callers start acquisitions whose readings go to a Reading observer. The
 * constructor's order is required: readiness first, then the two stubs, then a Session that blocks
 * until the server sends an id. Readiness polling registers this object as the Runnable for
 * notifyWhenStateChanged; run refreshes the state field and wakes the waiting thread. The
 * DPMChannel monitor guards readiness and receiveForever, while the Session monitor guards the
 * session reply.
 */
package gov.velvetro.controls.service.dpm;

import com.google.protobuf.Empty;

import gov.velvetro.controls.service.proto.grpc.DPMGrpc;
import gov.velvetro.controls.service.proto.grpc.DPMProto;

import io.grpc.ConnectivityState;
import io.grpc.Context;
import io.grpc.ManagedChannel;
import io.grpc.ManagedChannelBuilder;
import io.grpc.stub.StreamObserver;

import java.io.IOException;
import java.util.Arrays;

public class DPMChannel implements Runnable {

    static final String DEFAULT_PROXY_HOST = "proxy.example:6805";

    public interface Reading extends StreamObserver<DPMProto.Reading> {

        /**
         * No-op by default; implementers override it to get each scalar value with its request
         * index and timestamp.
         */
        public default void scalar(final int index, final double data, final long timestamp) {

        }

        /**
         * Only scalar data is forwarded; readings carrying other data kinds are ignored.
         */
        public default void onNext(final DPMProto.Reading reading) {
            final Context ctx = Context.current();

            final DPMProto.Data d = reading.getData();

            if (d.hasScalar()) {
                scalar(reading.getIndex(), d.getScalar(), reading.getTimestamp());
            }

            // After each reading, a cancellable child of the current gRPC Context is created and
            // cancelled.
            ctx.withCancellation().cancel(null);
        }

        public default void onError(final Throwable throwable) {
        }

        public default void onCompleted() {
        }
    }

    class Session implements StreamObserver<DPMProto.SessionReply> {

        /**
         * Stays null until onNext runs; open treats a null id after waiting as failure.
         */
        String id = null;
        String serviceName = null;

        Session() throws IOException {
            open();
        }

        /**
         * openSession is called while this monitor is held, so a reply on another thread blocks in
         * onNext until wait releases the monitor and the notify cannot be missed. Waits up to 5
         * seconds; an error or completion also wakes it, but leaves id null and so ends in an
         * IOException.
         */
        private synchronized void open() throws IOException {
            stub.openSession(Empty.newBuilder().build(), this);

            try {
                this.wait(5000);
                if (id == null) {
                    throw new IOException("Unable to create a DPM session.");
                }
            } catch (final InterruptedException ex) {
                throw new IOException(ex);
            }
        }

        @Override
        public synchronized void onNext(final DPMProto.SessionReply r) {
            this.id = r.getSessionId();
            this.serviceName = r.getServiceName();
            this.notify();
            System.out.println("Session: " + r.getSessionId() + " Service: " + r.getServiceName());
        }

        @Override
        public synchronized void onError(final Throwable throwable) {
            this.notify();
        }

        @Override
        public synchronized void onCompleted() {
            this.notify();
        }
    }

    final ManagedChannel channel = ManagedChannelBuilder.forTarget(DEFAULT_PROXY_HOST).useTransportSecurity().build();
    final DPMGrpc.DPMStub stub;
    final DPMGrpc.DPMBlockingStub blockingStub;
    final Session session;

    ConnectivityState state;

    private DPMChannel() throws InterruptedException, IOException {
        waitForChannelReady();
        stub = DPMGrpc.newStub(channel);
        blockingStub = DPMGrpc.newBlockingStub(channel);
        session = new Session();
    }

    /**
     * getState(true) also asks an idle channel to start connecting. The loop allows up to 100
     * waits of 100 ms, about 10 seconds; each pass registers for a change from the current state,
     * and run updates state and calls notify to cut the wait short.
     */
    private synchronized void waitForChannelReady() throws InterruptedException, IOException {
        state = channel.getState(true);

        if (state != ConnectivityState.READY) {
            // poll up to 100 times, waiting 100 ms for each state change

            for (int i = 0; i < 100; ++i) {
                channel.notifyWhenStateChanged(state, this);
                this.wait(100);

                if (state == ConnectivityState.READY) {
                    return;
                }
            }

            throw new IOException("DPMChannel not ready - " + channel.getState(false) + "   " + System.currentTimeMillis());
        }
    }

    @Override
    public synchronized void run() {
        // Called by gRPC on a state change; it refreshes the field read by waitForChannelReady.
        state = channel.getState(true);
        notify();
    }

    public static DPMChannel open() throws IOException {
        try {
            return new DPMChannel();
        } catch (final InterruptedException ex) {
            throw new IOException(ex);
        }
    }

    public void start(final String[] drfs, final Reading rdr) {

        final DPMProto.AcquisitionList.Builder b = DPMProto.AcquisitionList.newBuilder().addAllReq(Arrays.asList(drfs));

        // The session id is non-null here because the Session constructor throws when no id
        // arrived.
        b.setSessionId(session.id);

        // A blocking device-info query is made with the same list before the asynchronous
        // acquisition starts.
        final DPMProto.DeviceInfoList l = blockingStub.getDeviceInfo(b.build());

        System.out.println("list = " + l);

        // Readings arrive later on gRPC threads through rdr.
        stub.startAcquisition(b.build(), rdr);
    }

    public void start(final String drf, final Reading rdr) {
        start(new String[]{drf}, rdr);
    }

    /**
     * Blocks on this channel's monitor with no timeout while readings arrive on other threads; it
     * returns when the object is notified, as run does on a state change.
     */
    public synchronized void receiveForever() throws InterruptedException {
        wait();
    }
}
