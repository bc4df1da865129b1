/*
 * Contract for a chart that accepts integer data and a full-scale range.
 */
package gov.velvetro.controls.fe.irm.LinacToroids;

public interface FreeChart {
	public void changeData(int[] values);

	public void setFullScale(float min, float max, int upDate);
}
