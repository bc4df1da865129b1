/*
 * Contract for a canvas edit that can be reverted and reapplied.
 */
package gov.velvetro.controls.applications.syndi.builder;

public interface CanvasAction {
	
	public void unDo();
	public void reDo();
}
