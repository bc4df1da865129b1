package gov.velvetro.controls.tools.JDomPlus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;

/**
 * Some class with static methods.
 *
 */
public final class GeneralUtils {
  
  /**
   * Throwing here also stops creation through reflection.
   */
  private GeneralUtils() {
    throw new Error("this class cannot be instantiated!");
  }
  
  /**
   * Navigate recursive throu the children of toDetach
   * and detach all descendants whose element name equals name
   * 
   * @param toDetach - root of subtree statring from which search will be performed
   */
  public static void detachAll(Element toDetach, String name) {
    // Matches are gathered first so detaching never changes a child list that is still being
    // walked; a match's matching descendants come before it.
    for( Iterator i = getAllElements(toDetach, name).iterator(); i.hasNext(); ) {
      Element tmpEl = (Element)i.next();
      i.remove();
      tmpEl.detach();
    }
  }
  
  /**
   * Navigate recursive throu the children of el
   * and build List list of all descendants
   *
   * @param el - root of subtree statring from which search will be performed
   */
  public static List getAllElements(Element el) {
    // The result is post-order and excludes el itself: for el > a > b it is [b, a].
    LinkedList hLeaves = new LinkedList();
    getAllElements(el, hLeaves);
    return hLeaves;
  }
  
  /**
   * Recursive call for getAllElements(Element el)
   */
  private static void getAllElements(Element forAdd, List where ) {
    for( Iterator i = forAdd.getChildren().iterator(); i.hasNext(); ) {
      Element tmpEl = (Element)i.next();
      if( tmpEl.hasChildren() ) {
        getAllElements(tmpEl, where);
      }
      where.add(tmpEl);
    }
  }
  
  /**
   * Navigate recursive throu the children of el
   * and build List list of all descendants whose element name
   * equals searched name
   *
   * @param el - root of subtree statring from which search will be performed
   */
  public static List getAllElements(Element el, String name) {
    LinkedList hLeaves = new LinkedList();
    getAllElements(el, hLeaves, name);
    return hLeaves;
  }
  
  private static void getAllElements(Element forAdd, List where, String name ) {
    Element tmpEl;
    for( Iterator i = forAdd.getChildren().iterator(); i.hasNext(); ) {
      tmpEl = (Element)i.next();
      if( tmpEl.hasChildren() ) {
        getAllElements(tmpEl, where, name);
      }
      
      if( tmpEl.getName().equals(name) ) {
        where.add(tmpEl);
      }
    }
  }
  
  /**
   * Navigate recursive throu the children of el
   * and build List list of all children which have no children by themself
   *
   * @param el - root of subtree statring from which search will be performed
   */
  public static List getAllLeaves(Element el) {
    // Leaves are elements with no child elements; el itself is never included, even when it has no
    // children.
    LinkedList hLeaves = new LinkedList();
    getAllLeaves(el, hLeaves);
    return hLeaves;
  }
  
  /**
   * Recursive call for getAllLeaves(Element el)
   */
  private static void getAllLeaves(Element forAdd, List where ) {
    Element tmpEl;
    for( Iterator i = forAdd.getChildren().iterator(); i.hasNext(); ) {
      tmpEl = (Element)i.next();
      if( tmpEl.hasChildren() ) {
        getAllLeaves(tmpEl, where);
      } else {
        where.add(tmpEl);
      }
    }
  }
  
  /**
   * Join toString() of input collections to one string with separator
   *
   *
   */
  public static String join(Collection which, String separator) {
    // The separator goes only between items: [a, b, c] with ", " gives "a, b, c", and an empty
    // collection gives "". Every item must be non-null, since each is turned to text with
    // toString().
    StringBuffer sb = new StringBuffer();
    Iterator i = which.iterator();
    while( i.hasNext() ) {
      sb.append(i.next().toString());
      if( i.hasNext() ) {
        sb.append(separator);
      }
    }
    return sb.toString();
  }
  
  /**
   * Copy all JDOM elements from <code>which</code> list to internal list,
   * sort internal list, clear <code>which</code> list
   * and add internal list by addAll() to children of <code>parent</code>
   */
  public static void sortChildren(Element parent, List which, Comparator new_order) {
    List tmp;
    // Collections.sort is stable, so elements the comparator ranks equal keep their current order.
    Collections.sort(tmp = new ArrayList(which), new_order);
    // The copy keeps the elements; when which is the parent's live child list, clearing it
    // detaches them so addAll can attach them again in sorted order.
    which.clear();
    parent.getChildren().addAll(tmp);
    tmp.clear();
  }
  
  public static void copyAttributes(Element to, Element from) {
    for( Iterator i = from.getAttributes().iterator(); i.hasNext(); ) {
      Attribute a = (Attribute)i.next();
      // Only name and value are copied, not the attribute namespace; an attribute of the same name
      // on to is overwritten, and other attributes on to stay.
      to.setAttribute(a.getName(), a.getValue());
    }
  }
  
  public static void clearXMLNS(Element el) {
    // Recurses over the whole subtree; attribute namespaces are left as they are.
    el.setNamespace(null);
    if( el.hasChildren() )
      for( Iterator i = el.getChildren().iterator(); i.hasNext(); )
        clearXMLNS((Element)i.next());
  }
  
  public static Element findById(Document where, String id) {
    // The root element itself is checked as well.
    return findFirstByAttribute(where.getRootElement(), "id", id);
  }
  
  public static Element findFirstByAttribute(Element where, String what, String wWhat) {
    // A null attribute name or value finds nothing and skips the search.
    if( wWhat == null || what == null )
      return null;
    else
      return findFirstByAttributeRec(where, what, wWhat);
  }
  
  private static Element findFirstByAttributeRec(Element where, String what, String wWhat) {
    // Pre-order and depth-first, so the first match in document order wins; an element lacking the
    // attribute never matches, since wWhat is non-null.
    if( wWhat.equals(where.getAttributeValue(what)) )
      return where;
    else if( where.hasChildren() ) {
      Element tmp = null;
      for( Iterator i = where.getChildren().iterator(); i.hasNext(); )
        if( (tmp = findFirstByAttributeRec((Element)i.next(), what, wWhat)) != null )
          return tmp;
      return null;
    } else
      return null;
  }
}
