/*
 * Static helpers for element trees of owner, shot and collection elements. They prune empty
 * branches, copy a collection template with identifying attributes, and append error children.
 */
package gov.velvetro.controls.tools.JDomPlus;

import java.util.Iterator;

import org.jdom.Element;

public final class SDAElementsUtils {
  
  private SDAElementsUtils() {
    throw new Error("this class cannot be instantiated!");
  }
  
  /**
   * Works bottom-up: empty collections are removed first, so a shot left empty is removed next,
   * and then its owner. Only owners that are direct children of doc are visited, and removal goes
   * through the child-list iterators.
   */
  public static void cleanEmpty(Element doc) {
    for(Iterator ownerL = doc.getChildren("owner").iterator(); ownerL.hasNext(); ) {
      Element owner = (Element)ownerL.next();
      for(Iterator shotL = owner.getChildren("shot").iterator(); shotL.hasNext(); ) {
          Element shot = (Element)shotL.next();
          for( Iterator collectionL = shot.getChildren("collection").iterator(); collectionL.hasNext(); ) {
            Element collection = (Element)collectionL.next();
            if( ! collection.hasChildren() )
              collectionL.remove();
          }
          if( ! shot.hasChildren() )
            shotL.remove();
      }
      if( ! owner.hasChildren() )
        ownerL.remove();
    }
  }
  
  /**
   * The template itself is unchanged; note that fac is stored under the attribute "fa".
   */
  public static Element cloneAndFillCollection(Element collectionTemplate, String ci, String fi, String fac, String owner) {
    Element tmp = (Element)collectionTemplate.clone();
    tmp.setAttribute("ci", ci);
    tmp.setAttribute("fi", fi);
    tmp.setAttribute("fa", fac);
    tmp.setAttribute("owner", owner);
    return tmp;
  }
  
  public static void addError(Element holder, String error) {
    Element errorElement = new Element("error");
    errorElement.setText(error);
    holder.addContent(errorElement);
  }
  
  /**
   * The cause element is nested inside the new error element, after its text.
   */
  public static void addError(Element holder, String error, Element cause) {
    Element errorElement = new Element("error");
    errorElement.setText(error);
    errorElement.addContent(cause);
    holder.addContent(errorElement);
  }
}
