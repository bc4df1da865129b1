package gov.velvetro.controls.applications.ASTAEmittanceCalc;

	/************************************************************************
	* Interface for observers of ActiveResults updates.
	 */
	public interface IActiveResultsObserver {
		/**
		 * Called with the results object that changed, so one observer can serve several.
		 */
		public void activeResultsUpdate(ActiveResults activeResults);
	}
