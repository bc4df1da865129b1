package gov.velvetro.controls.daq.scaling;

import java.awt.Color;
import java.io.Serializable;
import java.util.Arrays;

/**
 * What the scaling classes share: two scalings are the same when their database (PDB) data is,
 * and ACNET color codes become Java colors.
 */
public abstract class Scaler implements Scalable, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The eight ACNET colors by code, blue, green and red in bits 0, 1 and 2: black, blue, green,
     * cyan, red, magenta, yellow, white.
     */
    private static final Color[] ACNET_COLORS = { Color.black, Color.blue, Color.green, Color.cyan, Color.red,
            Color.magenta, Color.yellow, Color.white };

    /** The Java color of an ACNET color code (its low three bits). */
    public static Color acnetColorToJava(int acnetColor) {
        return ACNET_COLORS[acnetColor & 0x7];
    }

    /** The scaling's database (PDB) data; none unless the scaling keeps it. */
    public byte[] getPDBDbData() {
        return new byte[0];
    }

    /** Same class and the same PDB data. */
    public boolean equalsPDB(Scalable other) {
        if (other == null || other.getClass() != getClass())
            return false;
        return Arrays.equals(getPDBDbData(), other.getPDBDbData());
    }
}
