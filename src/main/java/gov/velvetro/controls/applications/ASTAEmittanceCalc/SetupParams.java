package gov.velvetro.controls.applications.ASTAEmittanceCalc;

/* Encapsulation object that holds particle beam initial focusing parameters.
 * This encapsulation object holds the following parameters.
 *
 * 1.) The number of peaks (minima) observed by the tool.
 * 2.) The slit width used by the intital focusing tool.
 * 3.) The tool's drift length (in mm).
 * 4.) The tool's slit spacing (in mm).
 * 5.) The tool's beam energy (in MeV).
 */

public class SetupParams {

    // Private Instance Fields ************************************************
    /** The number of peaks (minima) observed by the tool. */
    private int _numPeaks;

    /** The tool's slit width (in mm). */
    private double _slitWidth;

    /** The tool's drift length (in mm). */
    private double _driftLength;

    /** The tool's slit spacing (in mm). */
    private double _slitSpacing;

    /** The tool's beam energy (in MeV). */
    private double _beamEnergy;

    // Public Constructors ****************************************************
    /**
     * Constructs a new instance of this param encapsulation object
     * as specified.
     * @param numPeaks the number of peaks (minima) observed by the focusing
     *                 tool.
     * @param slitWidth the tool's slit width (in mm).
     * @param driftLength the tool's drift length (in mm).
     * @param slitSpacing the tool's slit spacing (in mm).
     * @param beamEnergy the tool's beam energy (in MeV).
     */
    public SetupParams(final int numPeaks,
                       final double slitWidth,
                       final double driftLength,
                       final double slitSpacing,
                       final double beamEnergy) {
        // Values are stored as given, with no range check. A zero or negative peak count or length
        // is kept as is.
        _numPeaks = numPeaks;
        _slitWidth = slitWidth;
        _driftLength = driftLength;
        _slitSpacing = slitSpacing;
        _beamEnergy = beamEnergy;
    }

    // Public Instance Methods ************************************************
    /**
     * Sets the number of peaks (minima) observed by the focusing tool
     * as specified.
     * @param numPeaks the number of peaks (minima) observed by the focusing
     *                 tool.
     */
    public void setNumPeaks(final int numPeaks) {
        // Each setter replaces one field only, so the object can be changed after construction.
        _numPeaks = numPeaks;
    }

    /**
     * Sets the tool's slit width (in mm) as specified.
     * @param slitWidth the tool's slit width (in mm).
     */
    public void setSlitWidth(final double slitWidth) {
        _slitWidth = slitWidth;
    }

    /**
     * Sets the tool's drift length (in mm) as specified.
     * @param driftLength the tool's drift length (in mm).
     */
    public void setDriftLength(final double driftLength) {
        _driftLength = driftLength;
    }

    /**
     * Sets the tool's slit spacing (in mm) as specified.
     * @param slitSpacing the tool's slit spacing (in mm).
     */
    public void setSlitSpacing(final double slitSpacing) {
        _slitSpacing = slitSpacing;
    }

    /**
     * Sets the tool's beam energy (in MeV) as specified.
     * @param beamEnergy the tool's beam energy (in MeV).
     */
    public void setBeamEnergy(final double beamEnergy) {
        _beamEnergy = beamEnergy;
    }

    /**
     * Returns the number of peaks (minima) observed by the tool.
     * @return the number of peaks (minima) observed by the tool.
     */
    public int getNumPeaks() {
        return _numPeaks;
    }

    /**
     * Returns the tool's slit width (in mm).
     * @return the tool's slit width (in mm).
     */
    public double getSlitWidth() {
        return _slitWidth;
    }

    /**
     * Returns the tool's drift length (in mm).
     * @return the tool's drift length (in mm).
     */
    public double getDriftLength() {
        return _driftLength;
    }

    /**
     * Returns the tool's slit spacing (in mm).
     * @return the tool's slit spacing (in mm).
     */
    public double getSlitSpacing() {
        return _slitSpacing;
    }

    /**
     * Returns the tool's beam energy (in MeV).
     * @return the tool's beam energy (in MeV).
     */
    public double getBeamEnergy() {
        return _beamEnergy;
    }

    /**
     * Returns five lines in a fixed order: peaks, slit width, drift length, slit spacing, energy.
     * No units are appended.
     */
    public String[] toStringArray() {

        String numPeaksText = "Number of peaks: " + _numPeaks;
        // Doubles use Java's default conversion, so 0.5 gives "Slit width: 0.5" and 1e-4 gives
        // "Slit width: 1.0E-4".
        String slitWidthText = "Slit width: " + _slitWidth;
        String driftLengthText = "Drift length: " + _driftLength;
        String slitSpacingText = "Slit spacing: " + _slitSpacing;
        String beamEnergyText = "Beam energy: " + _beamEnergy;

        return new String[] {numPeaksText, slitWidthText, driftLengthText,
                             slitSpacingText, beamEnergyText};
    }
}
