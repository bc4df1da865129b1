/*
 * Receives file-open and x/y guess events already split by image, profile or slit, so observers
 * get no panel reference and need no lookup.
 */
package gov.velvetro.controls.applications.ASTAEmittanceCalc;

import java.io.File;

	public interface IInputsPanelObserver {
		public void openProfileImage(File imgFile);
		public void openSlitImage(File imgFile);
		public void newSlitXGuess(int id, double x0, double w0, double A0, double C0);
		public void newProfileXGuess(int id, double x0, double w0, double A0, double C0);
		public void newProfileYGuess(int id, double x0, double w0, double A0, double C0);
		public void newSlitYGuess(int id, double x0, double w0, double A0, double C0);
	}
