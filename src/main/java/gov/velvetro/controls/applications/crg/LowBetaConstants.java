/*
 * Twenty int identifiers numbered 1 to 20 for low-beta parameters. LowBetaGroup declares the same
 * names with the same values as its own package-private constants rather than implementing this
 * interface.
 */
package gov.velvetro.controls.applications.crg;

public interface LowBetaConstants {
	public static final int LOWB_Q2U = 1;
	public static final int LOWB_Q2D = 2;
	public static final int LOWB_Q3U = 3;
	public static final int LOWB_Q3D = 4;
	public static final int LOWB_Q4U = 5;
	public static final int LOWB_Q4D = 6;
	public static final int LOWB_Q5U = 7;
	public static final int LOWB_Q5D = 8;
	public static final int LOWB_Q6U = 9;
	public static final int LOWB_Q6D = 10;
	/**
	 * QT6 takes 11 between Q6D and Q7U. After it, the U ids for Q7, Q9 and Q0 come first (12 to
	 * 14), followed by their D ids (15 to 17).
	 */
	public static final int LOWB_QT6 = 11;
	public static final int LOWB_Q7U = 12;
	public static final int LOWB_Q9U = 13;
	public static final int LOWB_Q0U = 14;
	public static final int LOWB_Q7D = 15;
	public static final int LOWB_Q9D = 16;
	public static final int LOWB_Q0D = 17;
	public static final int LOWB_Q42 = 18;
	public static final int LOWB_Q45 = 19;
	public static final int LOWB_Q15 = 20;
}
