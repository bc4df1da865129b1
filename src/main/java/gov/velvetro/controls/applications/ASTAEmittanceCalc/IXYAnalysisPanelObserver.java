/*
 * Receives x and y guess events from an analysis panel, each with an id and four values.
 */
package gov.velvetro.controls.applications.ASTAEmittanceCalc;

	public interface IXYAnalysisPanelObserver {
		public void newXGuess(int id, double x0, double w0, double A0, double C0);
		public void newYGuess(int id, double x0, double w0, double A0, double C0);
	}
