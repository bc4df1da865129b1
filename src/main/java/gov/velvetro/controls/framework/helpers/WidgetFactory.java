package gov.velvetro.controls.framework.helpers;

import gov.velvetro.controls.framework.ControlsWindowInterface;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.lang.reflect.Method;
import java.util.StringTokenizer;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;

import org.xml.sax.Attributes;

/**
 * Receives a WidgetStub structure and creates all widget's components.
 * params contain the widgets attributes to pass to the Widget instance.
 */
public class WidgetFactory
{
  private ControlsWindowInterface ui = null;
  private ControlsWidgetCollection uiWidgetCollection = null;

/**
 * Create an new instance of this class
 * @param ui_ ControlsWindowInterface already connected to this user interface
 */
  public WidgetFactory( ControlsWindowInterface ui_ )
   {
    if( ui_ == null ) throw new NullPointerException();
    ui = ui_;
    uiWidgetCollection = new ControlsWidgetCollection( ui );
   }

/**
 * Create componentes for the specified widget, attach it to the UI and
 * return a reference to the specified widget
 * @param id - widget's id
 */
  public Component createComponent( String id ) throws GUIException
  {
    WidgetStub stub = ui.getGUIDescriptor().getItem( id );
    if( stub == null ) throw new GUIException( "Component '" + id + "' not found." );
    return createComponent( null, stub );
  }

/**
 * Create componentes for the specified widget descriptor and return
 * a reference to the widget component
 * @param parentClass - the parent's component class (for converting class names)
 * @param stub - the parent's descriptor (widget's descriptor)
 */
  private Component createComponent( Class parentClass, WidgetStub stub) throws GUIException {
    Attributes params = stub.getAttributes();
    Object inst = null;
    String id = stub.getId();
    String className = params.getValue( "class" );
    if( className == null || className.length() == 0 )
       throw new GUIException( "Attribute 'class' not found", id );

    // Tokens are split on space, ';' or ','. A plain token is the default class, and the first one
    // wins. A "Parent=Mapped" token is used only when the parent's class name equals Parent, and
    // it overrides the default. For example, "javax.swing.JMenuItem
    // javax.swing.JMenuBar=javax.swing.JMenu" gives JMenu under a JMenuBar and JMenuItem
    // elsewhere.
    StringTokenizer tk = new StringTokenizer( className, " ;,", false );
    className = null;
    while( tk.hasMoreTokens() ){
      inst = null;
      StringTokenizer tk1 = new StringTokenizer( tk.nextToken(), "=", false );
      String parent = tk1.nextToken();
      if( !tk1.hasMoreTokens() ){
        if( className == null ) className = parent;
        continue;
      }
      String mappedClass = tk1.nextToken();
      if( parentClass == null || !parent.equals( parentClass.getName() ) ) continue;
      className = mappedClass;
      break;
    }
    // This is reached when only mapped tokens are present and none matches the parent. Top-level
    // calls pass no parent, so only plain tokens apply there.
    if( className == null ) throw new GUIException( "Unknown class name", id);

    Class classType;
    Component component;
    try{
      classType = Class.forName( className );
      // The class needs a public no-argument constructor. Any failure, including a class that is
      // not a Component, becomes a GUIException.
      component = (Component)classType.newInstance();
    }
    catch( Exception e ){
      throw new GUIException("Cannot not create instance of '" + className + "'", id );
    }
    // Attributes are applied before any children are added.
    setComponentAttributes( component, id, params );
    
    // now the child nodes (widget's items)
    ButtonGroup gBut = null;
    for( int i = 0; i < stub.getItemCount(); i++ ){
      WidgetStub itemStub = stub.getItem( i );
        
      // A "!separator" item calls addSeparator() on this component and ends the current radio
      // group.
      if( itemStub.getId().equals("!separator") ){
        Method method;
        try{
          method = classType.getMethod( "addSeparator");
        }
        catch( Exception e ){
          throw new GUIException( "Method " + classType.getName() + ".addSeparator() not found", id );
        }
        try{
          method.invoke( component );
        }
        catch( Exception e ){
          throw new GUIException( "Error adding separator", id );
        }
        gBut = null;
      }
      else{
        // Children are built with this class as their parent, so mapped tokens in their class
        // attribute can match it.
        Component inst_ = createComponent(classType, itemStub);

        Method method;
        try{
          method = classType.getMethod( "add", new Class[] {Component.class} );
        }
        catch( Exception e ){
          throw new GUIException( "Method " + classType.getName() + ".add(Component) not found", id );
        }
        try{
          method.invoke( component, new Object[] {inst_} );
        }
        catch( Exception e ){
          throw new GUIException( "Error adding " + inst_.getClass().getName(), id );
        }
        // Consecutive radio items share one ButtonGroup, and any other item starts a new group.
        // For example, radio, radio, checkbox, radio gives two groups.
        if( inst_ instanceof JRadioButton || inst_ instanceof JRadioButtonMenuItem ){
          if( gBut == null ) gBut = new ButtonGroup();
          gBut.add( (AbstractButton)inst_ );
        }
        else {
          gBut = null;
        }
      }
    }

    // Registration happens after the children are built, so children are registered before their
    // parent.
    uiWidgetCollection.addComponent( id, component );
    return component;
  }

/**
 * Retrieve the method of the given class that should apply to a corresponding attribute with the same name.
 * @param cl - the class whose method should be retrieved
 * @param attrName - the attribute name
 */
   private Method getMethod( Class cl, String attrName )
   {
    Method methods[] = cl.getMethods();
    // The attribute "text" maps to "setText". The first public one-argument method with that name
    // is used.
    String methodName = "set" + attrName.substring( 0, 1 ).toUpperCase() + attrName.substring( 1 );
    for( int i = 0; i < methods.length; i++ ){
      Method method = methods[ i ];
      if( method.getParameterTypes().length != 1 ) continue;
      if( !method.getName().equals( methodName ) ) continue;
      return method;
    }
    return null;
   }

/**
 * Converts the specified string to the correspondent object of the given type
 * @param classType - the class that should be converted to
 * @param value - the string value that should be converted
 * @param id - the identifier of the widget that contains this value
 */
  private Object converParameter( Class classType, String value, String id ) throws GUIException
  {
    // Only these parameter types are supported. A setter of any other type makes the whole widget
    // fail.
    if( classType == String.class )
      return value;

    else if ( classType == Boolean.class || classType == Boolean.TYPE )
      return new Boolean( value );
    
    else if ( classType == Character.class || classType == Character.TYPE )
      return toChar( value, id );
      
    else if ( classType == Integer.class || classType == Integer.TYPE )
      return toInteger( value, id );
      
    else if ( classType == KeyStroke.class )
      return toKeyStroke( value, id );
      
    else if ( classType == Icon.class )
      return toIcon( value, id );
    
    else
      throw new GUIException( "Invalid convertion: '" + value + "' to " + classType.getName(), id );
  }
  

  private Character toChar( String value, String id ) throws GUIException
   {
    // Only the first character is used, so "abc" gives 'a'. An empty value fails.
    try {return new Character( value.charAt( 0 ) ); }
    catch( Exception e ) {}
    throw new GUIException( "Error converting '" + value + "' to Char", id );
   }


  private Integer toInteger( String value, String id ) throws GUIException
   {
    try {return new Integer(  value ); }
    catch( Exception e ) {}
    // A non-numeric value falls back to the code of its first character, so "A" gives 65.
    try {return new Integer( value.charAt(0) ); }
    catch( Exception e ) {}
    throw new GUIException( "Error converting '" + value + "' to Integer", id );
   }


  private Icon toIcon( String value, String id ) throws GUIException {
  return ui.getImageIcon( value );
  }


  private KeyStroke toKeyStroke( String value, String id ) throws GUIException {
    if( value == null ) return null;
    int k = 0;
    int m = 0;
    String s;
    
    // Tokens are separated by '+', trimmed and matched case-insensitively. The loop stops at the
    // first key token, so "ctrl+shift+s" gives S with CTRL and SHIFT, but "s+ctrl" gives plain S.
    StringTokenizer tk = new StringTokenizer( value, "+", false );
    while( tk.hasMoreTokens() && k == 0 ){
      s = tk.nextToken().trim();

      if( s.length() == 1){
        // Single characters are upper-cased to match the VK codes of letters and digits.
        k = (int)Character.toUpperCase( s.charAt( 0 ) );
        continue;
      }
      
      // Is the key an F key?
      if( s.charAt( 0) == 'f' || s.charAt( 0 ) == 'F' ){
         int key = -1;
         try{
          key = Integer.parseInt(s.substring(1));
          if( key < 1 || key > 12 ) key = -1;
         }
         catch( Exception e ) {}
      
         if( key != -1 ){
          // "F5" gives VK_F1 + 4. Values outside 1..12, like "F13", fall through and end in an
          // error unless they are a named key.
          k = KeyEvent.VK_F1 + key - 1;
          continue;
        }
      }

      // Is the modifier a known ?
      if( s.compareToIgnoreCase( "ctrl" ) == 0 ){
        m |= KeyEvent.CTRL_MASK;
        continue;
      }
        
      if( s.compareToIgnoreCase( "alt" ) == 0 ){
        m |= KeyEvent.ALT_MASK;
        continue;
      }

      if( s.compareToIgnoreCase( "shift" ) == 0 ){
        m |= KeyEvent.SHIFT_MASK;
        continue;
      }

      if( s.compareToIgnoreCase( "meta" ) == 0 ){
        m |= KeyEvent.META_MASK;
        continue;
      }

      // Is the key one of the named java keys? */
      if( s.compareToIgnoreCase( "del") == 0 ){
        k = KeyEvent.VK_DELETE;
        continue;
      }
        
      if( s.compareToIgnoreCase( "ins" ) == 0 ){
        k = KeyEvent.VK_INSERT;
        continue;
      }
        
      if( s.compareToIgnoreCase( "home" ) == 0 ){
        k = KeyEvent.VK_HOME;
        continue;
      }
      
      if( s.compareToIgnoreCase( "end" ) == 0 ){
        k = KeyEvent.VK_END;
        continue;
      }
        
      if (s.compareToIgnoreCase( "pageup" ) == 0 ){
        k = KeyEvent.VK_PAGE_UP;
        continue;
      }
      
      if( s.compareToIgnoreCase( "pagedown" ) == 0 ){
        k = KeyEvent.VK_PAGE_DOWN;
        continue;
      }
        
      if( s.compareToIgnoreCase( "enter" ) == 0 ){
        k = KeyEvent.VK_ENTER;
        continue;
      }
        
      if( s.compareToIgnoreCase( "left" ) == 0 ){
        k = KeyEvent.VK_LEFT;
        continue;
      }
        
      if( s.compareToIgnoreCase( "right" ) == 0 ){
        k = KeyEvent.VK_RIGHT;
        continue;
      }
        
      if( s.compareToIgnoreCase( "plus" ) == 0 ){
        k = KeyEvent.VK_PLUS;
        continue;
      }
      
      if( s.compareToIgnoreCase( "minus" ) == 0 ){
        k = KeyEvent.VK_MINUS;
        continue;
      }
        
      if( s.compareToIgnoreCase( "asterisk" ) == 0 ){
        k = KeyEvent.VK_ASTERISK;
        continue;
      }
        
      if( s.compareToIgnoreCase( "up" ) == 0 ){
        k = KeyEvent.VK_UP;
        continue;
      }
        
      if( s.compareToIgnoreCase( "down") == 0 ){
        k = KeyEvent.VK_DOWN;
        continue;
      }
      // Any token that is not a modifier or a known key rejects the whole value.
      throw new GUIException( "Error converting '" + value + "' to KeyStroke", id );
    }
    // With modifiers only, k stays 0.
    return KeyStroke.getKeyStroke( k, m );
  }

  
/**
 * Retrieve a widget by name from the widget collection
 *
 * @param componentName - the component's name
 * @return the widget whose name is componentName
 */
 public ControlsWidget getWidget( String componentName )
  {
    return uiWidgetCollection.getWidget( componentName );
  }


/**
 * Apply the attributes to the specified Component
 *
 * @param inst - the component
 * @param id - the identifier of the widget that contains this value
 * @param params = parameters
 */
  public void setComponentAttributes( Component inst, String id, Attributes params ) throws GUIException {
    Class componentType = inst.getClass();
    //properties
    for( int i = 0; params != null && i < params.getLength(); i++ ){
      String name = params.getQName( i );
      // The attributes "id" and "class" are used by the factory itself and are never passed to
      // setters.
      if( name.equals( "id" ) || name.equals( "class" ) ) continue;
      Method method = getMethod( componentType, name );
      // An attribute with no matching setter is silently ignored.
      if( method == null ) continue;
      Class cl = method.getParameterTypes()[ 0 ];
      Object object = null;
      String value = params.getValue( i );
      // The value "!id" on a String setter passes the widget's own id; for other types it is
      // converted like any value.
      if( value.equals("!id") && cl == String.class ){
        object = id;
      }
      else{
        object = converParameter( cl, value, id );
      }
      try{
        method.invoke( inst, new Object[] {object} );
      }
      catch( Exception e ){
        throw new GUIException("Error calling method '" + method.getName() + "'", id);
      }
    }
  }
}
