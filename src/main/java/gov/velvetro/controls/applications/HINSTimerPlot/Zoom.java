/*
 * Sends zoom requests to every registered ZoomListener through a Swing EventListenerList. Each
 * request carries the widths setting and the new time window.
 */
package gov.velvetro.controls.applications.HINSTimerPlot;

import javax.swing.event.EventListenerList;

//===========================================================================================================

public class Zoom {

   /**
    * Stores listeners as class and listener pairs, which is why fireZoom steps through the array
    * two at a time.
    */
   private EventListenerList listenerList = new EventListenerList();

   //========================================================================================================

   public void addZoomListener(ZoomListener l) {
      listenerList.add(ZoomListener.class, l);
   }

   //========================================================================================================

   public void removeZoomListener(ZoomListener l) {
      listenerList.remove(ZoomListener.class, l);
   }

   //========================================================================================================

   public void fireZoom(boolean plotWidths, double startTime, double stopTime) {
      Object[] listeners = listenerList.getListenerList();
      // Walks the pairs from the end, so the most recently added listener is told first; each
      // listener gets its own new event.
      for (int i = listeners.length-2; i >=0; i -=2) {
         if (listeners[i]==ZoomListener.class) {
            ZoomEvent evt = new ZoomEvent(this, plotWidths, startTime, stopTime);
            ((ZoomListener)listeners[i+1]).zoom(evt);
         }
      }
   }

   //========================================================================================================
}
