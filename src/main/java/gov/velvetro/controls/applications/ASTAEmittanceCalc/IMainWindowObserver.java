/*
 * Receives the window's user actions split by profile or slit image; EmittanceTool implements it
 * and forwards each to the matching image or analysis.
 */
package gov.velvetro.controls.applications.ASTAEmittanceCalc;

import java.io.File;

	public interface IMainWindowObserver {
		public void uiNewProfileXGuess(int id, double x0, double w0, double A0, double C0);
		public void uiNewSlitXGuess(int id, double x0, double w0, double A0, double C0);
		public void uiNewProfileYGuess(int id, double x0, double w0, double A0, double C0);
		public void uiNewSlitYGuess(int id, double x0, double w0, double A0, double C0);
		public void uiOpenProfileImage(File imgFile);
		public void uiOpenSlitImage(File imgFile);
	}
