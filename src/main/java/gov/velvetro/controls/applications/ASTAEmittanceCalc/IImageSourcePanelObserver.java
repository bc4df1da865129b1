/*
 * Receives each file the user picks through a source panel.
 */
package gov.velvetro.controls.applications.ASTAEmittanceCalc;

import java.io.File;

	public interface IImageSourcePanelObserver {
		public void openImage(ImageSourcePanel imgSrcPanel, File file);
	}
