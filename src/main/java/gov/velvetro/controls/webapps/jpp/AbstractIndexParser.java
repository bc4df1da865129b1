/*
 * Base for parsers that return a page structure as a DOM element, as AcnetIndexParser does.
 */
package gov.velvetro.controls.webapps.jpp;

import org.w3c.dom.Element;

public abstract class AbstractIndexParser{

public abstract Element getPages(String ps, boolean b) throws Exception;

}
