package gov.velvetro.controls.daq.scaling;

import gov.velvetro.controls.daq.util.AcnetException;

/**
 * The strings of enumerated alternate scaling (c0 = 12): for a device property, the text of each
 * raw value. The table they come from is not part of this code base, so no value has a text and
 * ReadSetScaling reports the reading as having no enumerated string, and no text a setting.
 */
public class EnumeratedStrings {

    private EnumeratedStrings() {
    }

    /** The text of a raw value of a device property, or null when there is none. */
    public static String getEnumeratedString(int di, int pi, int value) {
        return null;
    }

    /** The raw value of a text of a device property; as no text is known, always an error. */
    public static int getEnumeratedSetting(int di, int pi, String text) throws AcnetException {
        throw new AcnetException("no enumerated setting \"" + text + "\" for di " + di + ", pi " + pi);
    }
}
