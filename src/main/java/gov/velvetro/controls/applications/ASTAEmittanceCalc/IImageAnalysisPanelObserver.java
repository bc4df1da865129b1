/*
 * Receives file-open and x/y guess events relayed by an ImageAnalysisPanel, with that panel passed
 * so the profile and slit tabs stay distinguishable.
 */
package gov.velvetro.controls.applications.ASTAEmittanceCalc;

import java.io.File;

	public interface IImageAnalysisPanelObserver {
		public void openImage(ImageAnalysisPanel imgSrcPanel, File file);
		public void newXGuess(ImageAnalysisPanel imgSrcPanel, int id, double x0, double w0, double A0, double C0);
		public void newYGuess(ImageAnalysisPanel imgSrcPanel, int id, double x0, double w0, double A0, double C0);
	}
