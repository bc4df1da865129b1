package gov.velvetro.controls.applications.syndi.xml;

import org.xml.sax.helpers.DefaultHandler;

/*****************************************************************************
 * Superclass that supports handling embedded element-ofwhatever-element types.
 *
 *****************************************************************************
 */
public abstract class NestedHandler extends DefaultHandler {

    /*************************************************************************
     * Check if this object is open.
     *
     * @return Closed or opened state.
     *************************************************************************
     */
    public abstract boolean isOpen();
}
