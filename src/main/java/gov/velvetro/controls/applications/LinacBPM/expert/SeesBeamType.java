package gov.velvetro.controls.applications.LinacBPM.expert;

/**
 * The type of beam a BPM sees.
 */
public enum SeesBeamType {
	/**
	 * Declaration order sets ordinal(), so reordering changes ordinals and comparisons.
	 */
	NTF, LINAC, BOOSTER;
}
