/*
 * Callback receiving each root page tree built by a PageFactory reload.
 */
package gov.velvetro.controls.applications.jpp.index;

import java.util.EventListener;

public interface RootListener extends EventListener {
	void rootChanged(PageItem root);
}
