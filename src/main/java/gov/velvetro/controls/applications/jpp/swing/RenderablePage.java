/*
 * Minimal view of a page for rendering: its name, its title, and whether it is the last page.
 */
package gov.velvetro.controls.applications.jpp.swing;

public interface RenderablePage {

	public String getName();

	public boolean isLastPage();

	public String getTitle();
}
