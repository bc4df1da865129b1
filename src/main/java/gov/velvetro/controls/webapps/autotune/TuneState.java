/*
 * Twelve fixed tuning outcome constants, each with a numeric code and display text, kept as
 * singletons through Java serialization. Only the index field is written. readResolve maps it back
 * to the shared instance, so the identity comparisons in the predicate methods still hold after
 * deserialization. Two predicates group pairs of states.
 */
package gov.velvetro.controls.webapps.autotune;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamException;
import java.io.Serializable;

public class TuneState implements Serializable {
    static final long serialVersionUID = -4169925104145921716L;
    /**
     * Each entry's index equals its array position, because readResolve looks instances up by
     * index. A new state must be appended with the next number.
     */
    private static final TuneState[] instances = {
            new TuneState(0, "DAQ Error"),   /*  0 - Data Acquisition trouble */
            new TuneState(1, "Intensity Low"),   /*  1 - Beam intensities (corrected data) below cut off */
            new TuneState(2, "Aux Bad"),   /*  2 - Aux. intensities (corrected data) below cut off */
            new TuneState(3, "Beam OK"),   /*  3 - Beam is good quality */
            new TuneState(4, "Large Move"),   /*  4 - Suggested correction exceeds Delta limit. Not applied. */
            new TuneState(5, "Large Setting"),   /*  5 - Correction exceeds device limit. Not applied. */
            new TuneState(6, "No Auto"),   /*  6 - Automatic corrections not enabled. Not applied. */
            new TuneState(7, "First Pass"),   /*  7 - First pass bpms not exhausted */
            new TuneState(8, "Set Error"),   /*  8 - Setting device failed */
            new TuneState(9, "Beam Moved"),  /*  9 - The separation between two bpms exceeded the cutoff */
            new TuneState(10, "Move Pending"), /* 10 - Move suggested, waiting for cycle counter to expire */
            new TuneState(11, "Vernier Move")  /* 11 - Moving relative to original settings */
    };

    public static final TuneState DAQ_ERROR = TuneState.instances[0];
    public static final TuneState INT_LOW = TuneState.instances[1];
    public static final TuneState AUX_BAD = TuneState.instances[2];
    public static final TuneState BEAM_OK = TuneState.instances[3];
    public static final TuneState BIG_MOVE = TuneState.instances[4];
    public static final TuneState BIG_SET = TuneState.instances[5];
    public static final TuneState NO_AUTO = TuneState.instances[6];
    public static final TuneState FIRST = TuneState.instances[7];
    public static final TuneState SET_ERROR = TuneState.instances[8];
    public static final TuneState MOVE = TuneState.instances[9];
    public static final TuneState PEND = TuneState.instances[10];
    public static final TuneState VMOVE = TuneState.instances[11];

    private final int index;
    private final transient String descrip;

    private TuneState(int index, String description) {
        this.index = index;
        this.descrip = description; 
    }

    public int asInt() {
        return this.index;
    }

    public String toString() {
        return descrip;
    }

    public boolean isDAQ_ERROR() {
        return this == DAQ_ERROR;
    }

    /**
     * True for both the intensity-low and aux-bad states.
     */
    public boolean isINT_LOW() {
        return (this == INT_LOW) || (this == AUX_BAD);
    }

    public boolean isBEAM_OK() {
        return this == BEAM_OK;
    }

    public boolean isBIG_MOVE() {
        return this == BIG_MOVE;
    }

    public boolean isBIG_SET() {
        return this == BIG_SET;
    }

    public boolean isNO_AUTO() {
        return this == NO_AUTO;
    }

    public boolean isFIRST() {
        return this == FIRST;
    }

    public boolean isSET_ERROR() {
        return this == SET_ERROR;
    }

    /**
     * True for both plain and vernier moves.
     */
    public boolean isMOVE() {
        return (this == MOVE) || (this == VMOVE);
    }

    public boolean isPEND() {
        return this == PEND;
    }

    /**
     * Runs after an instance is read. A stream carrying index 3 resolves to BEAM_OK, and an index
     * outside 0 to 11 fails with InvalidObjectException.
     */
    private final Object readResolve() throws ObjectStreamException {
        if (this.index >= 0 && this.index < instances.length) {
            return instances[this.index];
        }
        throw new InvalidObjectException("Unable to resolve :" + this.index);
    }

    /**
     * Writes the object to an in-memory stream and reads it back. For a TuneState this yields the
     * shared instance through readResolve. Checked stream errors are rethrown unchecked.
     */
    private static Object serialize(Serializable inObj) {
        try {
            ByteArrayOutputStream bytOS = new ByteArrayOutputStream();
            ObjectOutputStream objOS = new ObjectOutputStream(bytOS);
            objOS.writeObject(inObj);
            return new ObjectInputStream(new ByteArrayInputStream(bytOS.toByteArray())).readObject();
        }
        catch (ClassNotFoundException x) {
            throw new RuntimeException(x);
        }
        catch (IOException x) {
            throw new RuntimeException(x);
        }
    }
}
