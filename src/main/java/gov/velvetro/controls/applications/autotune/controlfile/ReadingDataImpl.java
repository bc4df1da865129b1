/*
 * Turns one raw reading, passed in as a map of channel lists plus an integer tune state, into
 * per-channel arrays and summary flags for the aux, trim, BPM and intensity channels. The
 * constructor does all the work in one pass. It reads each list using the channel counts, names
 * and limits inherited from ControlFileDelegate, and records errors and out-of-limit values. It
 * then splits the BPM data into horizontal and vertical planes and picks a description string from
 * the tune state. Every field is final, indexed getters read the stored arrays, and whole-array
 * getters return clones.
 */
package gov.velvetro.controls.applications.autotune.controlfile;

import gov.velvetro.controls.applications.autotune.ControlFile;
import gov.velvetro.controls.applications.autotune.ReadingData;
import gov.velvetro.controls.applications.autotune.Util;
import gov.velvetro.controls.applications.autotune.edit.model.Orientation;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Index i in the flat arrays matches index i of the inherited name, limit, nominal and orientation
 * lookups. The h and v arrays use their own per-plane indices.
 */
public class ReadingDataImpl extends ControlFileDelegate implements ReadingData {

    /**
     * Set by any aux, trim-read or intensity value that is not a Double. A BPM position that is
     * not a Double sets it only when tuneState is 0.
     */
    private final boolean readError;
    private final boolean setError;
    /**
     * Raw OR of trimLargeSettings; isLargeSet masks it before returning.
     */
    private final boolean largeSet;
    /**
     * Raw OR of bpmLargeDelta; isLargeDelta masks it before returning.
     */
    private final boolean largeDelta;
    private final boolean auxValueBad;
    /**
     * Covers BPM intensity channels only; aux values outside their limits feed auxValueBad
     * instead.
     */
    private final boolean anyIntensityLow;
    private final Date createTime;
    private final String description;

    // Aux channels
    private final double auxReading[];
    /**
     * Null where the aux value was a Double; in that case the matching auxReading holds the value.
     * Where the value was an error, auxReading stays 0.0.
     */
    private final String auxErrors[];
    private final boolean auxIntensityLow[];
    private final boolean auxIntensityHigh[];

    // Trim channels
    private final double trimReading[];
    private final String trimReadErrors[];
    /**
     * Holds NaN for a channel whose setting came back as an error.
     */
    private final double trimSetting[];
    private final String trimSetErrors[];
    private final boolean trimLargeSettings[];

    // BPM channels
    private final double bpmReading[];
    /**
     * False unless the BPM entry carried an outOfService key.
     */
    private final boolean bpmOoS[];
    /**
     * The h and v arrays below are filled by the plane-split loop, in flat BPM order within each
     * plane.
     */
    private final double hBpmReading[];
    private final boolean hBpmOoS[];
    private final double vBpmReading[];
    private final boolean vBpmOoS[];
    private final String bpmErrors[];
    private final String hBpmErrors[];
    private final String vBpmErrors[];
    private final boolean outOfTolerance[];
    private final boolean hOutOfTolerance[];
    private final boolean vOutOfTolerance[];
    /**
     * Kept in flat form only; no per-plane copy is built.
     */
    private final boolean bpmLargeDelta[];

    // Intensity channels
    private final double intensityReading[];
    /**
     * Intensity stays 0.0 both when the entry has no intensity and when it failed; the error
     * arrays tell these cases apart.
     */
    private final double hIntensityReading[];
    private final double vIntensityReading[];
    private final String intensityErrors[];
    private final String hIntensityErrors[];
    private final String vIntensityErrors[];
    private final boolean intensityLow[];
    private final boolean hIntensityLow[];
    private final boolean vIntensityLow[];

    /**
     * obj must be a Map whose receiveTime is a byte[], whose aux, trim and bpm are Lists, and
     * whose tuneState is an Integer; other types throw ClassCastException. Each list needs at
     * least as many entries as the matching count getter, or get(i) throws. The BPM arrays must be
     * filled before the plane split, and every flag array must be filled before the description
     * switch reads it.
     */
    public ReadingDataImpl(ControlFile controlFile, Object obj) {
        super(controlFile);

        @SuppressWarnings("unchecked")
        final Map<String, Object> data = (Map<String, Object>) obj;

        // Util.deserialize turns the stored bytes back into an object, which must be a Date.
        this.createTime = (Date) Util.deserialize((byte[]) data.get("receiveTime"));

        int i;
        Object value;
        String msg;

        // Shared by the aux, trim and BPM/intensity sections. Any of them can set it and none
        // clears it, so it is assigned to the field only after all three loops.
        boolean isReadError = false;

        // Aux Channels
        boolean isAuxValueBad = false;
        auxReading = new double[getAuxCt()];
        auxErrors = new String[getAuxCt()];
        auxIntensityLow = new boolean[getAuxCt()];
        auxIntensityHigh = new boolean[getAuxCt()];
        List<?> auxList = (List<?>) data.get("aux");
        for (i = 0; i < getAuxCt(); i++) {
            value = auxList.get(i);
            // Anything else is cast to String as an error message. A null entry also lands here,
            // leaving auxErrors[i] null but still setting the read error.
            if (value instanceof Double) {
                auxReading[i] = (Double) value;
                // Both tests are strict. For example, with limits 2.0 and 8.0, a reading of 1.5 is
                // low and 9.0 is high, while exactly 2.0 or 8.0 is neither.
                auxIntensityLow[i] = auxReading[i] < getAuxLowerLimits(i);
                auxIntensityHigh[i] = auxReading[i] > getAuxUpperLimits(i);
                isAuxValueBad |= auxIntensityLow[i] | auxIntensityHigh[i];
            } else {
                auxErrors[i] = (String) value;
                isReadError = true;
            }
        }

        this.auxValueBad = isAuxValueBad;

        // Trim Channels
        boolean isSetError = false;
        boolean isLargeSet = false;
        trimReading = new double[getTrimCt()];
        trimSetting = new double[getTrimCt()];
        trimReadErrors = new String[getTrimCt()];
        trimSetErrors = new String[getTrimCt()];
        trimLargeSettings = new boolean[getTrimCt()];
        List<?> trimList = (List<?>) data.get("trim");
        for (i = 0; i < getTrimCt(); i++) {
            // Each trim entry is a map with separate reading and setting values. A read failure
            // and a set failure are tracked independently, so one channel can have both.
            value = ((Map<?, ?>) trimList.get(i)).get("reading");
            if (value instanceof Double) {
                trimReading[i] = (Double) value;
            } else {
                trimReadErrors[i] = (String) value;
                isReadError = true;
            }
            // Preset so that a failed setting is stored as NaN rather than a misleading 0.0.
            trimSetting[i] = Double.NaN;
            value = ((Map<?, ?>) trimList.get(i)).get("setting");
            if (value instanceof Double) {
                trimSetting[i] = (Double) value;
                // The setting is compared by magnitude, and equality counts as large. For
                // example, with limit 5.0 a setting of 5.0 is flagged, and so is -7.0.
                trimLargeSettings[i] = Math.abs(trimSetting[i]) >= getTrimLimits(i);
                isLargeSet |= trimLargeSettings[i];
            } else {
                // Set failures feed setError only, not readError.
                trimSetErrors[i] = (String) value;
                isSetError = true;
            }
        }

        this.largeSet = isLargeSet;
        this.setError = isSetError;

        // BPM Channels
        boolean isLargeDelta = false;
        boolean isAnyIntensityLow = false;
        bpmReading = new double[getBpmCt()];
        bpmOoS = new boolean[getBpmCt()];
        // The per-plane arrays are sized by the delegate's per-plane counts. The split loop below
        // relies on those counts matching the orientation of each flat index.
        hBpmReading = new double[getBpmCt(Orientation.Constants.HOR)];
        hBpmOoS = new boolean[getBpmCt(Orientation.Constants.HOR)];
        vBpmReading = new double[getBpmCt(Orientation.Constants.VERT)];
        vBpmOoS = new boolean[getBpmCt(Orientation.Constants.VERT)];
        bpmErrors = new String[getBpmCt()];
        hBpmErrors = new String[getBpmCt(Orientation.Constants.HOR)];
        vBpmErrors = new String[getBpmCt(Orientation.Constants.VERT)];
        intensityReading = new double[getBpmCt()];
        hIntensityReading = new double[getBpmCt(Orientation.Constants.HOR)];
        vIntensityReading = new double[getBpmCt(Orientation.Constants.VERT)];
        intensityErrors = new String[getBpmCt()];
        hIntensityErrors = new String[getBpmCt(Orientation.Constants.HOR)];
        vIntensityErrors = new String[getBpmCt(Orientation.Constants.VERT)];
        outOfTolerance  = new boolean[getBpmCt()];
        hOutOfTolerance  = new boolean[getBpmCt(Orientation.Constants.HOR)];
        vOutOfTolerance  = new boolean[getBpmCt(Orientation.Constants.VERT)];
        bpmLargeDelta = new boolean[getBpmCt()];
        intensityLow = new boolean[getBpmCt()];
        hIntensityLow = new boolean[getBpmCt(Orientation.Constants.HOR)];
        vIntensityLow = new boolean[getBpmCt(Orientation.Constants.VERT)];
        List<?> bpmList = (List<?>) data.get("bpm");
        for (i = 0; i < getBpmCt(); i++) {
            value = ((Map<?, ?>) bpmList.get(i)).get("position");
            // Defaults to false and is overwritten only when the key is present. The flag is only
            // stored; it does not affect the delta or tolerance tests below.
            bpmOoS[i] = false;
            if (((Map<?, ?>) bpmList.get(i)).containsKey("outOfService")) {
                bpmOoS[i] = (Boolean) ((Map<?, ?>) bpmList.get(i)).get("outOfService");
            }
            if (value instanceof Double) {
                bpmReading[i] = (Double) value;
                // Both tests below use >=. Example: nominal 2.0, reading 2.7, limit 0.5 and
                // tolerance 1.0 give a delta of 0.7, so bpmLargeDelta is true and outOfTolerance
                // is false.
                double delta = Math.abs(getBpmNominals(i) - bpmReading[i]);
                bpmLargeDelta[i] = Math.abs(delta) >= getBpmLimits(i);
                outOfTolerance[i] = Math.abs(delta) >= getBpmTolerances(i);
                isLargeDelta |= bpmLargeDelta[i];
            } else {
                // On a position error the reading stays 0.0 and both flags stay false, so no delta
                // comes from a missing position.
                bpmErrors[i] = (String) value;
                // A BPM read error only counts when the tune state reports a read error
                int statusCode = (Integer) data.get("tuneState");
                if (statusCode == 0) {
                    isReadError = true;
                }
            }
            value = ((Map<?, ?>) bpmList.get(i)).get("intensity");
            // Without an intensity value the entry stays 0.0, is not low, has no error and sets no
            // flag.
            if (value != null) {
                if (value instanceof Double) {
                    intensityReading[i] = (Double) value;
                    intensityLow[i] = intensityReading[i] < getIntensityLimits(i);
                    isAnyIntensityLow |= intensityLow[i];
                } else {
                    intensityErrors[i] = (String) value;
                    isReadError = true;
                }
            }
        }

        // Assigned only after all three channel loops, because each of them can set readError.
        this.readError = isReadError;
        this.largeDelta = isLargeDelta;
        this.anyIntensityLow = isAnyIntensityLow;

        // BPM split into H and V planes
        int j = 0;
        int k = 0;
        // j and k count positions within the horizontal and vertical arrays. Any orientation other
        // than HOR goes to the vertical arrays, so getBpmCt(VERT) must count those indices or the
        // writes run past the end. Example: orientations H,V,H put i=0 and i=2 at h indices 0 and
        // 1, and i=1 at v index 0.
        for (i = 0; i < getBpmCt(); i++) {
            if (getBpmOrientations(i) == Orientation.Constants.HOR) {
                hBpmReading[j] = bpmReading[i];
                hBpmOoS[j] = bpmOoS[i];
                hBpmErrors[j] = bpmErrors[i];
                hIntensityReading[j] = intensityReading[i];
                hIntensityErrors[j] = intensityErrors[i];
                hOutOfTolerance[j] = outOfTolerance[i];
                hIntensityLow[j] = intensityLow[i];
                j++;
            } else {
                vBpmReading[k] = bpmReading[i];
                vBpmOoS[k] = bpmOoS[i];
                vBpmErrors[k] = bpmErrors[i];
                vIntensityReading[k] = intensityReading[i];
                vIntensityErrors[k] = intensityErrors[i];
                vOutOfTolerance[k] = outOfTolerance[i];
                vIntensityLow[k] = intensityLow[i];
                k++;
            }
        }

        // Description
        switch ((Integer) data.get("tuneState")) {
            case 0:
                // The generic text remains only if no per-channel error string is found, for
                // example when every failing entry was null.
                msg = "Read error";
                for (i = 0; i < auxErrors.length; i++) {
                    if (auxErrors[i] != null) {
                        msg = "Read error: " + getAuxNames(i) + "  " + auxErrors[i];
                    }
                }
                for (i = 0; i < bpmErrors.length; i++) {
                    if (bpmErrors[i] != null) {
                        msg = "Read error: " + getBpmNames(i) + "  " + bpmErrors[i];
                    }
                }
                for (i = 0; i < intensityErrors.length; i++) {
                    if (intensityErrors[i] != null) {
                        msg = "Read error: " + getIntensityNames(i) + "  " + intensityErrors[i];
                    }
                }
                for (i = 0; i < trimReadErrors.length; i++) {
                    if (trimReadErrors[i] != null) {
                        msg = "Read error: " + getTrimNames(i) + "  " + trimReadErrors[i];
                    }
                }
                break;
            case 1:
                // No per-channel detail is added here, even though intensityLow records which BPMs
                // were low.
                msg = "Intensity low";
                break;
            case 2:
                msg = "Reading out of range";
                // The high-reading loop runs after the low-reading loop, so any high aux channel
                // replaces a low-reading message.
                for (i = 0; i < auxIntensityLow.length; i++) {
                    if (auxIntensityLow[i]) {
                        msg = "Low reading: " + getAuxNames(i);
                    }
                }
                for (i = 0; i < auxIntensityHigh.length; i++) {
                    if (auxIntensityHigh[i]) {
                        msg = "High reading: " + getAuxNames(i);
                    }
                }
                break;
            case 3:
                msg = "Beam position is OK";
                break;
            case 4:
                msg = "Beam too far off position";
                // Names the last BPM whose delta reached its limit; bpmLargeDelta is the unmasked
                // per-channel flag.
                for (i = 0; i < bpmLargeDelta.length; i++) {
                    if (bpmLargeDelta[i]) {
                        msg = "Beam too far off position: " + getBpmNames(i);
                    }
                }
                break;
            case 5:
                msg = "Setting too large";
                // Uses the per-channel flags, which are set at equality with the limit, and names
                // the last one that is set.
                for (i = 0; i < trimLargeSettings.length; i++) {
                    if (trimLargeSettings[i]) {
                        msg = "Setting too large: " + getTrimNames(i);
                    }
                }
                break;
            case 6:
                msg = "Auto mode disabled";
                break;
            case 7:
                msg = "First reading, no tune";
                break;
            case 8:
                msg = "Setting error";
                // Reports only setting failures; trim read failures are described under case 0.
                for (i = 0; i < trimSetErrors.length; i++) {
                    if (trimSetErrors[i] != null) {
                        msg = "Setting error: " + getTrimNames(i) + "  " + trimSetErrors[i];
                    }
                }
                break;
            case 9:
                msg = "Beam moved";
                break;
            case 10:
                msg = "Move pending";
                break;
            case 11:
                msg = "Vernier Move";
                break;
            default:
                // Codes outside 0 to 11 keep the raw value in the text, so new states show up
                // rather than being dropped.
                msg = "Unknown status code: " + data.get("tuneState");
        }

        this.description = msg;
    }

    /**
     * Returns {@code true} if there was a problem reading any of the channels.
     *
     * @return Read error flag
     */
    @Override
    public boolean isReadError() {
        return readError;
    }

    /**
     * Returns {@code true} if there was a problem setting one or more of the corrector
     * magnets.
     *
     * @return Write error flag
     */
    @Override
    public boolean isSetError() {
        return setError;
    }

    /**
     * Returns {@code true} if one or more of the corrector magnets are set at or
     * beyond their limit, unless an aux reading is out of range or a BPM intensity is low.
     *
     * @return Large setting flag
     */
    @Override
    public boolean isLargeSet() {

        // The stored largeSet field is unchanged; masking happens on each call. A caller seeing
        // false here can check isAuxValueBad and isIntensityLow to tell a masked result from a
        // clear one.
        return (auxValueBad | anyIntensityLow) ? false : largeSet;
    }

    /**
     * Returns {@code true} if one or more of the BPMs are at or beyond their limit
     * away from nominal, unless an aux reading is out of range or a BPM intensity is low.
     *
     * @return Large delta flag
     */
    @Override
    public boolean isLargeDelta() {
        // Masked on each call by the same two flags as isLargeSet.
        return (auxValueBad | anyIntensityLow) ? false : largeDelta;
    }

    @Override
    public boolean isAuxValueBad() {
        // Not masked by any other flag. True when any aux reading fell outside its lower or upper
        // limit.
        return auxValueBad;
    }

    @Override
    public boolean isIntensityLow() {
        // Reports BPM intensities below their limit; aux channels are not included.
        return anyIntensityLow;
    }

    /**
     * Returns the time that the reading was received
     *
     * @return Reading time stamp
     */
    @Override
    public Date getCreateTime() {
        return createTime;
    }

    /**
     * Returns a descriptive string for the results of the reading analysis
     *
     * @return Description of the results
     */
    @Override
    public String getDescription() {
        // Fixed in the constructor from tuneState and the per-channel flags; every call returns
        // the same string.
        return description;
    }

    @Override
    public double getAuxReadings(int i) {
        // i is the aux channel index. The value is 0.0 when that channel read an error, so check
        // getAuxErrors(i) first.
        return getAuxReadings(auxReading, i);
    }

    /**
     * Each public getter has a static helper like this, which either indexes the array it is given
     * or clones it.
     */
    private static double getAuxReadings(double[] field, int i) {
        return field[i];
    }

    @Override
    public double[] getAuxReadings() {
        return getAuxReadings(auxReading);
    }

    /**
     * clone gives the caller its own array, so writes to it do not change this reading.
     */
    private static double[] getAuxReadings(double[] field) {
        return field.clone();
    }

    @Override
    public String getAuxErrors(int i) {
        // Null when that aux channel read as a Double.
        return getAuxErrors(auxErrors, i);
    }

    private static String getAuxErrors(String[] field, int i) {
        return field[i];
    }

    @Override
    public String[] getAuxErrors() {
        return getAuxErrors(auxErrors);
    }

    private static String[] getAuxErrors(String[] field) {
        return field.clone();
    }

    @Override
    public boolean getAuxIntensityLow(int i) {
        // True only when the reading was strictly below the lower limit.
        return getAuxIntensityLow(auxIntensityLow, i);
    }

    private static boolean getAuxIntensityLow(boolean[] field, int i) {
        return field[i];
    }

    @Override
    public boolean[] getAuxIntensityLow() {
        return getAuxIntensityLow(auxIntensityLow);
    }

    private static boolean[] getAuxIntensityLow(boolean[] field) {
        return field.clone();
    }

    @Override
    public boolean getAuxIntensityHigh(int i) {
        // True only when the reading was strictly above the upper limit.
        return getAuxIntensityHigh(auxIntensityHigh, i);
    }

    private static boolean getAuxIntensityHigh(boolean[] field, int i) {
        return field[i];
    }

    @Override
    public boolean[] getAuxIntensityHigh() {
        return getAuxIntensityHigh(auxIntensityHigh);
    }

    private static boolean[] getAuxIntensityHigh(boolean[] field) {
        return field.clone();
    }

    @Override
    public double getTrimReadings(int i) {
        // 0.0 when the trim read failed; getTrimReadErrors(i) then holds the message.
        return getTrimReadings(trimReading, i);
    }

    private static double getTrimReadings(double[] field, int i) {
        return field[i];
    }

    @Override
    public double[] getTrimReadings() {
        return getTrimReadings(trimReading);
    }

    private static double[] getTrimReadings(double[] field) {
        return field.clone();
    }

    @Override
    public String getTrimReadErrors(int i) {
        return getTrimReadErrors(trimReadErrors, i);
    }

    private static String getTrimReadErrors(String[] field, int i) {
        return field[i];
    }

    @Override
    public String[] getTrimReadErrors() {
        return getTrimReadErrors(trimReadErrors);
    }

    private static String[] getTrimReadErrors(String[] field) {
        return field.clone();
    }

    @Override
    public double getTrimSettings(int i) {
        // NaN when the setting failed, so arithmetic on it also yields NaN.
        return getTrimSettings(trimSetting, i);
    }

    private static double getTrimSettings(double[] field, int i) {
        return field[i];
    }

    @Override
    public double[] getTrimSettings() {
        return getTrimSettings(trimSetting);
    }

    private static double[] getTrimSettings(double[] field) {
        return field.clone();
    }

    @Override
    public String getTrimSetErrors(int i) {
        // Independent of getTrimReadErrors; a channel can have one, both or neither.
        return getTrimSetErrors(trimSetErrors, i);
    }

    private static String getTrimSetErrors(String[] field, int i) {
        return field[i];
    }

    @Override
    public String[] getTrimSetErrors() {
        return getTrimSetErrors(trimSetErrors);
    }

    private static String[] getTrimSetErrors(String[] field) {
        return field.clone();
    }

    @Override
    public boolean getTrimLargeSettings(int i) {
        // True when the setting's magnitude equals or exceeds the limit, whatever the masking in
        // isLargeSet.
        return getTrimLargeSettings(trimLargeSettings, i);
    }

    private static boolean getTrimLargeSettings(boolean[] field, int i) {
        return field[i];
    }

    @Override
    public boolean[] getTrimLargeSettings() {
        return getTrimLargeSettings(trimLargeSettings);
    }

    private static boolean[] getTrimLargeSettings(boolean[] field) {
        return field.clone();
    }

    @Override
    public double getBpmReadings(int i) {
        // i is the flat BPM index across both planes.
        return getBpmReadings(bpmReading, i);
    }

    @Override
    public boolean getBpmOoSs(int i) {
        // False unless the reading explicitly marked this BPM out of service.
        return getBpmOoSs(bpmOoS, i);
    }

    @Override
    public double getBpmReadings(Orientation orientation, int i) {
        // Here i counts within the chosen plane, not the flat BPM index. Only HOR selects the
        // horizontal array; any other value, including null, selects the vertical one.
        return getBpmReadings(Orientation.Constants.HOR == orientation ? hBpmReading : vBpmReading, i);
    }

    @Override
    public boolean getBpmOoSs(Orientation orientation, int i) {
        // Uses the same plane selection and per-plane index as getBpmReadings(Orientation, int).
        return getBpmOoSs(Orientation.Constants.HOR == orientation ? hBpmOoS : vBpmOoS, i);
    }

    private static double getBpmReadings(double[] field, int i) {
        return field[i];
    }

    private static boolean getBpmOoSs(boolean[] field, int i) {
        return field[i];
    }

    @Override
    public double[] getBpmReadings() {
        return getBpmReadings(bpmReading);
    }

    @Override
    public boolean[] getBpmOoSs() {
        return getBpmOoSs(bpmOoS);
    }

    @Override
    public double[] getBpmReadings(Orientation orientation) {
        // Same plane rule as the indexed overload; the chosen array is returned as a clone.
        return getBpmReadings(Orientation.Constants.HOR == orientation ? hBpmReading : vBpmReading);
    }

    @Override
    public boolean[] getBpmOoSs(Orientation orientation) {
        return getBpmOoSs(Orientation.Constants.HOR == orientation ? hBpmOoS : vBpmOoS);
    }

    private static double[] getBpmReadings(double[] field) {
        return field.clone();
    }

    private static boolean[] getBpmOoSs(boolean[] field) {
        return field.clone();
    }

    @Override
    public String getBpmErrors(int i) {
        // Null when the position was read as a Double.
        return getBpmErrors(bpmErrors, i);
    }

    @Override
    public String getBpmErrors(Orientation orientation, int i) {
        return getBpmErrors(Orientation.Constants.HOR == orientation ? hBpmErrors : vBpmErrors, i);
    }

    private static String getBpmErrors(String[] field, int i) {
        return field[i];
    }

    @Override
    public String[] getBpmErrors() {
        return getBpmErrors(bpmErrors);
    }

    @Override
    public String[] getBpmErrors(Orientation orientation) {
        return getBpmErrors(Orientation.Constants.HOR == orientation ? hBpmErrors : vBpmErrors);
    }

    private static String[] getBpmErrors(String[] field) {
        return field.clone();
    }

    @Override
    public boolean getBpmOutOfTolerances(int i) {
        // True when the distance from nominal equals or exceeds the tolerance.
        return getBpmOutOfTolerances(outOfTolerance, i);
    }

    @Override
    public boolean getBpmOutOfTolerances(Orientation orientation, int i) {
        return getBpmOutOfTolerances(Orientation.Constants.HOR == orientation ? hOutOfTolerance : vOutOfTolerance, i);
    }

    private static boolean getBpmOutOfTolerances(boolean[] field, int i) {
        return field[i];
    }

    @Override
    public boolean[] getBpmOutOfTolerances() {
        return getBpmOutOfTolerances(outOfTolerance);
    }

    @Override
    public boolean[] getBpmOutOfTolerances(Orientation orientation) {
        return getBpmOutOfTolerances(Orientation.Constants.HOR == orientation ? hOutOfTolerance : vOutOfTolerance);
    }

    private static boolean[] getBpmOutOfTolerances(boolean[] field) {
        return field.clone();
    }

    @Override
    public boolean getBpmLargeDeltas(int i) {
        // Only a flat form exists; the plane split does not copy large-delta flags.
        return getBpmLargeDeltas(bpmLargeDelta, i);
    }

    private static boolean getBpmLargeDeltas(boolean[] field, int i) {
        return field[i];
    }

    @Override
    public boolean[] getBpmLargeDeltas() {
        return getBpmLargeDeltas(bpmLargeDelta);
    }

    private static boolean[] getBpmLargeDeltas(boolean[] field) {
        return field.clone();
    }

    @Override
    public double getIntensityReadings(int i) {
        // 0.0 both for a missing intensity and a failed one; check getIntensityErrors(i) to tell
        // them apart.
        return getIntensityReadings(intensityReading, i);
    }

    @Override
    public double getIntensityReadings(Orientation orientation, int i) {
        return getIntensityReadings(Orientation.Constants.HOR == orientation ? hIntensityReading : vIntensityReading, i);
    }

    private static double getIntensityReadings(double[] field, int i) {
        return field[i];
    }

    @Override
    public double[] getIntensityReadings() {
        return getIntensityReadings(intensityReading);
    }

    @Override
    public double[] getIntensityReadings(Orientation orientation) {
        return getIntensityReadings(Orientation.Constants.HOR == orientation ? hIntensityReading : vIntensityReading);
    }

    private static double[] getIntensityReadings(double[] field) {
        return field.clone();
    }

    @Override
    public String getIntensityErrors(int i) {
        return getIntensityErrors(intensityErrors, i);
    }

    /**
     * The per-plane error, indexed within the plane chosen by the HOR test.
     */
    @Override
    public String getIntensityErrors(Orientation orientation, int i) {
        return getIntensityErrors(Orientation.Constants.HOR == orientation ? hIntensityErrors : vIntensityErrors, i);
    }

    private static String getIntensityErrors(String[] field, int i) {
        return field[i];
    }

    @Override
    public String[] getIntensityErrors() {
        return getIntensityErrors(intensityErrors);
    }

    @Override
    public String[] getIntensityErrors(Orientation orientation) {
        return getIntensityErrors(Orientation.Constants.HOR == orientation ? hIntensityErrors : vIntensityErrors);
    }

    private static String[] getIntensityErrors(String[] field) {
        return field.clone();
    }

    @Override
    public boolean getIntensityLow(int i) {
        // Flat BPM index; true only when the intensity was strictly below its limit.
        return getIntensityLow(intensityLow, i);
    }

    @Override
    public boolean getIntensityLow(Orientation orientation, int i) {
        return getIntensityLow(Orientation.Constants.HOR == orientation ? hIntensityLow : vIntensityLow, i);
    }

    private static boolean getIntensityLow(boolean[] field, int i) {
        return field[i];
    }

    @Override
    public boolean[] getIntensityLow() {
        return getIntensityLow(intensityLow);
    }

    @Override
    public boolean[] getIntensityLow(Orientation orientation) {
        // Same plane selection as the other orientation overloads, returned as a clone.
        return getIntensityLow(Orientation.Constants.HOR == orientation ? hIntensityLow : vIntensityLow);
    }

    private static boolean[] getIntensityLow(boolean[] field) {
        return field.clone();
    }

}
