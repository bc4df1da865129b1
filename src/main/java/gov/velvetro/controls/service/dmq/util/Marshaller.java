/*
 * Converts DAQData requests and replies to byte arrays and back. Both marshal overloads write into
 * one shared ByteArrayOutputStream guarded by a ReentrantLock: each call waits up to one second
 * for the lock, resets the buffer, marshals into it and copies the bytes out. Unmarshalling is
 * static and needs no lock, since it reads from a fresh stream each time. A DaqStatus is sent as
 * an error-sample reply stamped with the time of conversion.
 */
package gov.velvetro.controls.service.dmq.util;

import gov.velvetro.controls.service.dmq.DaqStatus;
import gov.velvetro.controls.service.proto.DAQData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class Marshaller {

    private static final int DEFAULT_BUFFER_SIZE = 1024;
    /**
     * Milliseconds passed to tryLock; a caller still waiting after this long gets an IOException
     * rather than blocking indefinitely.
     */
    private static final int LOCK_TIMEOUT = 1000;

    private final ReentrantLock lock = new ReentrantLock();

    /**
     * Reused by every marshal call and only touched while the lock is held.
     */
    private final ByteArrayOutputStream buf;

    public Marshaller() {
        this(DEFAULT_BUFFER_SIZE);
    }

    public Marshaller(final int bufferSize) {
        this.buf = new ByteArrayOutputStream(bufferSize);
    }

    public byte[] marshal(final DAQData.Request request) throws IOException {
        try {
            if (!lock.tryLock(LOCK_TIMEOUT, TimeUnit.MILLISECONDS)) {
                throw new IOException("Cannot lock marshalling buffer");
            }
        } catch (InterruptedException ex) {
            // An interrupt while waiting for the lock is reported the same way as a timeout.
            throw new IOException("Cannot lock marshalling buffer");
        }

        try {
            // Resetting first keeps bytes from the previous call from appearing ahead of this one.
            buf.reset();
            request.marshal(buf);
            // toByteArray returns a copy, so the result stays valid after the lock is released and
            // the buffer is reused.
            return buf.toByteArray();
        } finally {
            // Released in finally so a failing marshal call does not leave the buffer locked.
            lock.unlock();
        }
    }

    public byte[] marshal(final DAQData.Reply reply) throws IOException {
        try {
            if (!lock.tryLock(LOCK_TIMEOUT, TimeUnit.MILLISECONDS)) {
                throw new IOException("Cannot lock marshalling buffer");
            }
        } catch (InterruptedException ex) {
            throw new IOException("Cannot lock marshalling buffer");
        }

        try {
            buf.reset();
            reply.marshal(buf);
            return buf.toByteArray();
        } finally {
            lock.unlock();
        }
    }

    public byte[] marshal(final DaqStatus daqStatus) throws IOException {
        // ErrorSample is accepted by the Reply overload, so this goes through the same locked
        // buffer.
        return marshal(toReply(daqStatus));
    }

    public static DAQData.Request unmarshalRequest(final byte[] b) throws IOException {
        return DAQData.Request.unmarshal(new ByteArrayInputStream(b));
    }

    public static DAQData.Reply unmarshalReply(final byte[] b) throws IOException {
        return DAQData.Reply.unmarshal(new ByteArrayInputStream(b));
    }

    public static DAQData.Reply.ErrorSample toReply(final DaqStatus daqStatus) {
        final DAQData.Reply.ErrorSample err = new DAQData.Reply.ErrorSample();

        err.facilityCode = daqStatus.getFacilityCode();
        err.errorNumber = daqStatus.getErrorNumber();
        err.message = daqStatus.getMessage();
        err.time = System.currentTimeMillis();

        return err;
    }
}
