/*
 * Writes TuneReason.VMOVE through Java serialization and reads it back, requiring the very same
 * instance. Callers that compare reasons by reference therefore still match after a round trip.
 */
package gov.velvetro.controls.applications.autotune;

import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

public class TuneReasonTest {

    @Test
    public void vernierMoveStaysVernierMoveThroughSerialization() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(TuneReason.VMOVE);
        }
        // The output stream is closed by its own try block first, so every byte is flushed before
        // the array is read back.
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            assertSame(TuneReason.VMOVE, in.readObject());
        }
    }
}
