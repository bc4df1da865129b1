package gov.velvetro.controls.framework.helpers;

import java.awt.Component;
import java.awt.event.KeyEvent;

/**
 * Cut, copy and paste helper for Thinlet
 */
public class ThinletHelper
{
/** Minimum delay between events */
  private static final long EVENT_DELAY = 100;
/** thinlet.Thinlet class */
  private static final Class THINLET_CLASS;
/** Provides a simple mechanism to prevent keyboard "hammering" */
  private static long lastEvent = 0;

/* Static Initializer*/
  static
   {
// If Thinlet is not available, THINLET_CLASS stays null.
    Class thinletClass = null;
    try
     {
      // Thinlet is loaded by name so this helper still loads without it; isThinlet then always
      // returns false.
      thinletClass = Class.forName("thinlet.Thinlet");
     } 
    catch( ClassNotFoundException e ) {}
    THINLET_CLASS = thinletClass;
   }

/**
 * Returns true if Thinlet is available and the given object is a Thinlet instance.
 * @param object The object to check
*/
  public static boolean isThinlet( Object object )
   {
    return THINLET_CLASS != null && THINLET_CLASS.isInstance( object );
   }

/**
 * Sends a Ctrl+X (action 2) or Ctrl+C key event to the component
 * @param component component that receives the event
 * @param action 2 for cut, anything else for copy
 * @param targetComponent event source if it is a Component
 */
  public static void exportToClipboard( Component component, int action, Object targetComponent )
   {
    long now = System.currentTimeMillis();
    // Events within 100 ms of the previous one are dropped. The timestamp is shared by cut, copy
    // and paste, so a paste that quickly follows a copy is ignored too.
    if( now - lastEvent < EVENT_DELAY ) return;
    lastEvent = now;
    // The event source is targetComponent when it is a Component, otherwise component. The event
    // is always dispatched to component.
    KeyEvent event = new KeyEvent( targetComponent instanceof Component ? (Component)targetComponent : component, KeyEvent.KEY_PRESSED, now, KeyEvent.CTRL_DOWN_MASK, action == 2 ? KeyEvent.VK_X : KeyEvent.VK_C, KeyEvent.CHAR_UNDEFINED );
    component.dispatchEvent(event);
   }

/**
 * Sends a Ctrl+V key event to the component
 * @param component component that receives the event
 * @param targetComponent event source if it is a Component
 */
  public static void importFromClipboard( Component component, Object targetComponent )
   {
    long now = System.currentTimeMillis();
    if( now - lastEvent < EVENT_DELAY ) return;
    lastEvent = now;
    KeyEvent event = new KeyEvent( targetComponent instanceof Component ? (Component)targetComponent : component, KeyEvent.KEY_PRESSED, now, KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_V, KeyEvent.CHAR_UNDEFINED );
    component.dispatchEvent(event);
   }

/** This class must not be instantiated */
  private ThinletHelper()
   {} 
}
