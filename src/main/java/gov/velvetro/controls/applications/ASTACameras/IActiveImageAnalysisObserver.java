/*
 * Single-method callback that receives the ActiveImageAnalysis instance being observed.
 */
package gov.velvetro.controls.applications.ASTACameras;

public interface IActiveImageAnalysisObserver {
	public void activeAnalysisUpdate(ActiveImageAnalysis activeAnalysis);
}
