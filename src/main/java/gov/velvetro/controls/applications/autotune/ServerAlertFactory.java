package gov.velvetro.controls.applications.autotune;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Date;
import java.util.Map;

/**
 * This class is responsible for instantiating ServerAlert objects
 */
public class ServerAlertFactory {

    /**
     * No instances are allowed
     */
    private ServerAlertFactory() {
    }

    /**
     * Creates an instance of ServerAlert from a map of values from the server.
     */
    public static ServerAlert getServerAlertInstance(final Object source) {
        // A null source yields a null alert rather than an exception.
        if (source == null) { // test for no results
            return null;
        } else {
            // The server sends the alert as a Map keyed by field name. Any other type throws
            // ClassCastException here.
            final Map values = (Map) source; // cast to correct format
            // construct ServerAlert
            return new ServerAlert(
                deserializeDate((byte[]) values.get("timestamp")), // Must be deserialized.
                (Integer) values.get("type"),
                (Integer) values.get("id"),
                (String) values.get("title"),
                (String) values.get("shortMsg"),
                (String) values.get("longMsg")
            );
        }
    }

    /**
     * Reads a serialized Date, accepting no other class in the stream.
     */
    private static Date deserializeDate(final byte[] bytes) {
        // A missing timestamp gives an alert with a null date instead of failing.
        if (bytes == null) {
            return null;
        }
        try {
            final ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes)) {
                @Override
                protected Class<?> resolveClass(final ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    // Only java.util.Date is resolved by name. Any other class in the stream,
                    // subclasses included, is refused before it is loaded.
                    if (!Date.class.getName().equals(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "Unexpected class in timestamp");
                    }
                    return super.resolveClass(desc);
                }
            };
            try {
                return (Date) in.readObject();
            } finally {
                in.close();
            }
        } catch (IOException ex) {
            // Stream errors and class errors both surface as IllegalArgumentException, so callers
            // handle one unchecked type.
            throw new IllegalArgumentException("Cannot read timestamp", ex);
        } catch (ClassNotFoundException ex) {
            throw new IllegalArgumentException("Cannot read timestamp", ex);
        }
    }
}
