package gov.velvetro.controls.applications.appix.browser.catalog;

import java.util.Stack;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class provides XML syntax handler
 *
 */
public class SyntaxHandler extends DefaultHandler {
    /**
     * Element names mapped to item classes. Any other element is skipped together with everything
     * inside it.
     */
    private static Object[][] CLASS_MAP = {
            {"dir",       CatalogItem.class},
            {"app",       ApplicationItem.class},
            {"program",   ProgramItem.class},
            {"keeper",    KeeperItem.class}
          };
          

    /**
     * Given the name of the element, return the class that must be used
     * to represent the class
     *
     * @param name the name of the element to get the class for
     * @return class that must be used to instanciate this name
     */
    private static Class getElementClass(String name) throws Exception {
        // Linear lookup. An unknown name throws, and startElement turns that into a skipped
        // element.
        for (int i=0; i<CLASS_MAP.length; i++)
            if (CLASS_MAP[i][0].equals(name))
                return (Class) CLASS_MAP[i][1];
        throw new Exception("Not found");
    }

    private Logger log = Logger.getLogger("gov.velvetro.controls.applications.appix.browser.catalog");
    private Stack stack = new Stack();     // Elements stack
    private RootItem root;                  // Root (contains the whole result of parsing)
    /**
     * The first element must be appix, and it maps to the given root instead of a new object.
     */
    private boolean justStarted = true;    // "somthing just started" flag
    
    /**
     * Constructor
     *
     * @param root contains the whole result of parsing upon return
     */
    public SyntaxHandler(RootItem root) {
        super();
        this.root = root;
    }
    
    /**
     * Receive notification of the start of an element. DefaultHandler method
     *
     * @param uri The XML namespace URI for this element
     * @param localName The element's local name
     * @param qName The element's qualified name
     * @param attributes The element's attribute list
     * @exception SAXException if the root element is not the expected one
     */
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Check is the parsing process just started
        if (justStarted) {

            // Is the tag correct at all?
            if (!"appix".equals(qName)) {
                // Throwing here aborts the parse. run() then records the exception and getResult
                // rethrows it.
                log.log(Level.SEVERE, "Invalid root element: `" + qName + "`");
                throw new SAXException("Invalid root element: `" + qName + "`");
            }
            log.finest("Root created");

            // Save the result (all result is here already)
            stack.push(root);
            
            // "Just started" handled
            justStarted = false;
            // Attributes on the appix element are not applied.
            return;
        }

        // Parent element was skipped. Skip this one too
        if (stack.peek() == null) {
            // A null marker is pushed for every skipped element, so each endElement still pops
            // exactly one entry.
            stack.push(null);
            log.info("Element `" + qName + "` skipped");
            return;
        }
        
        // Get the class for the tag
        Class clazz;
        try {
            clazz = getElementClass(qName);
        } catch (Exception e) {
            // Not found. Skip all children
            log.info("Class for tag `" + qName + "` not found");
            stack.push(null);
            return;
        }
        
        
        // Create an instance of this class
        Object object;
        try {
            // The mapped class needs a public no-argument constructor.
            object = clazz.newInstance();
            stack.push(object);
            log.finest("Element `" + qName + "` created");
        } catch (Exception e) {
            // Cannot be created. Skip it with all children
            log.log(Level.SEVERE, "Error creating component `" + qName + "`");
            log.info("Class for tag `" + qName + "` not found");
            stack.push(null);
            return;
        }
        
        // Set all the attributes for the class
        String attribute = null;
        for (int i=0; i<attributes.getLength(); i++) {
            try {
                attribute = attributes.getQName(i);
                // An attribute maps to a setter by capitalising only its first letter: node_id
                // becomes setNode_id and help_url becomes setHelp_url. Only setters taking a
                // single String are found.
                String methodName = "set" + attribute.substring(0, 1).toUpperCase() + attribute.substring(1);
                object.getClass().getMethod(methodName, new Class[] {String.class}).invoke(object, new Object[] { attributes.getValue(i)});
                log.finest("Attribute `" + attribute + "` set");
            } catch (Exception e) {
                // A missing setter, or one that throws, is only logged. The element is kept with
                // that attribute unset.
                log.fine("Error setting attribute `" + attribute + "` for `" + qName + "`");
            }
        }
    }
    
    /**
     * Receive notification of the end of an element. DefaultHandler method
     *
     * @param uri The XML namespace URI for this element
     * @param localName The element's local name
     * @param qName The element's qualified name
     * @exception SAXException if bad ending found
     */
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Is there someting out there?
        if (stack.isEmpty()) {
            log.log(Level.SEVERE, "Unexpected end of the component `" + qName + "`");
            throw new SAXException("Unexpected end of the component `" + qName + "`");
        }

        // Popping appix leaves the stack empty, so the root is never added to anything; it already
        // is the result.
        try {
            // Get the component
            Object component = stack.pop();
            
            // nobody else in the stack
            if (component == null || stack.isEmpty())
                return;

            // Children are added when they close, so a parent receives them fully built, before
            // the parent is added to its own parent.
            Object parent = stack.peek();
            
            // Skipped parent
            if (parent == null)
                return;
                
            // Add the component to its parent
            try {
                // Looked up by reflection on the parent's runtime class, so any mapped class with
                // a public add(Object) can take children.
                parent.getClass().getMethod("add", new Class[] { Object.class }).invoke(parent, new Object[] { component });
                log.finest("Element `" + qName + "` added");
            } catch (Exception e) {
                log.log(Level.SEVERE, "Error adding element `" + qName + "`", e);
                throw new SAXException(e);
            }
        } catch (Exception e) {
            log.log(Level.SEVERE, "Parsing error", e);
        }
    }
    
    /**
     * Receive notification of character data inside an element.  By default, do nothing
     *
     * @param ch The characters
     * @param start The start position in the character array
     * @param length The number of characters to use from the character array
     * @exception SAXException any SAX exception, possibly wrapping another exception
     */
    public void characters(char[] ch, int start, int length) throws SAXException {
    }

    /**
     * Receive notification of a parser warning. Called by the parser
     *
     * @param e warning
     */
    public void warning(SAXParseException e) {
        log.log(Level.WARNING, "Warning parsing catalog", e);
    }

    /**
     * Receive notification of a recoverable parser error. Called by the parser
     *
     * @param e error
     */
    public void error(SAXParseException e) {
        // Recoverable errors are only logged, and parsing continues.
        log.log(Level.SEVERE, "Error parsing catalog", e);
    }

    /**
     * Receive notification of a non-recoverable parser error. Called by the parser
     *
     * @param e error
     */
    public void fatalError(SAXParseException e) {
        log.log(Level.SEVERE, "Fatal error parsing catalog", e);
    }
}
