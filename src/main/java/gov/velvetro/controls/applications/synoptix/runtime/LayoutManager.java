/*
 * Overrides the base layout manager's factories so that it creates this package's Viewer and
 * ViewerPanel instead of the base types.
 */
package gov.velvetro.controls.applications.synoptix.runtime;

import gov.velvetro.controls.applications.syndi.ApplicationContext;
import gov.velvetro.controls.applications.syndi.runtime.ViewerStatusBar;

public class LayoutManager extends gov.velvetro.controls.applications.syndi.runtime.LayoutManager {

    public LayoutManager(ApplicationContext context) {
        super(context);
    }

    @Override
    public Viewer newViewer() {
        return new Viewer();
    }

    @Override
    public ViewerPanel newViewerPanel(ViewerStatusBar sb) {
        return new ViewerPanel(sb);
    }
}
