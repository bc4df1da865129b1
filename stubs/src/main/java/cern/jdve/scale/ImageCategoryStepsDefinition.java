/*
 * Stand-in for cern.jdve.scale.ImageCategoryStepsDefinition of the JDVE charting library (not served by any registry).
 * Category steps whose labels may be drawn rotated (as images).
 */
package cern.jdve.scale;

public class ImageCategoryStepsDefinition extends CategoryStepsDefinition {
	private final boolean rotated;

	public ImageCategoryStepsDefinition(boolean rotated) {
		this(rotated, new String[0]);
	}

	public ImageCategoryStepsDefinition(boolean rotated, String[] categoryNames) {
		super(false, categoryNames);
		this.rotated = rotated;
	}

	public boolean isRotated() {
		return rotated;
	}

	/** Number of divisions of the scale: one per category. */
	public int getDivisions() {
		return getCategoryNames() == null ? 0 : getCategoryNames().length;
	}
}
