/*
 * Callback that Zoom.fireZoom invokes with each zoom request.
 */
package gov.velvetro.controls.applications.HINSTimerPlot;

import java.util.EventListener;

public interface ZoomListener extends EventListener{
   public void zoom(ZoomEvent evt);
}
