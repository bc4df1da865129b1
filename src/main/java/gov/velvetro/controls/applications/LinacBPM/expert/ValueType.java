/*
 * Enumerates four value kinds; next steps through them cyclically in declaration order, READING,
 * SETTING, ORIGINAL, DELTA and back to READING, and a null argument yields READING.
 */
package gov.velvetro.controls.applications.LinacBPM.expert;

public enum ValueType {

    READING, SETTING, ORIGINAL, DELTA;

    public static ValueType next(ValueType type) {
        if (type == null) return ValueType.READING;
        switch (type) {
            case READING:
                return ValueType.SETTING;
            case SETTING:
                return ValueType.ORIGINAL;
            case ORIGINAL:
                return ValueType.DELTA;
            case DELTA:
                return ValueType.READING;
            default:
                throw new RuntimeException("Java Enums are broken!");
        }
    }
}
