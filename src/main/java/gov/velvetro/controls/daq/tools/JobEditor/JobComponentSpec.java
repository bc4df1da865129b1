/*
 * Keeps one named job component as an ObjectSpec tree and moves it to and from JDOM XML. It is
 * read from a standalone file or URL whose root carries the component's name, or from a child of a
 * job element that holds either the tree inline or a src link to it. jobComponentURL decides the
 * written form: while it is set, write(Element) emits only the link, and a changed spec passed to
 * setObjectSpec clears it so the tree is written inline. createObjectSpecTree and addElements
 * recursively read and write the Value and Object elements.
 */
package gov.velvetro.controls.daq.tools.JobEditor;

import gov.velvetro.controls.daq.tools.ObjectBuilder.ObjectSpec;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ParameterDescriptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

class JobComponentSpec
{
    String     jobComponentName;
    URL 	jobComponentURL;	
    ObjectSpec objSpec;
	
    boolean isModified = false;

    public JobComponentSpec( String name )
    {
	jobComponentName = name;
    }
    
    public JobComponentSpec( String name, Element element ) 
	throws JDOMException, java.io.IOException, ClassNotFoundException
    {
	this( name);
	read( element);
    }
    
    public ObjectSpec getObjectSpec(){return objSpec;}
    
    public void setObjectSpec( ObjectSpec objectSpec)
   {
	// An equal spec sets isModified back to false even if it was true before; a first or different
	// spec sets it true and, below, drops the link so the next write is inline.
	isModified = (objSpec == null || !objSpec.equals( objectSpec)) ? 
	   true : false;
   
	if ( isModified)
	jobComponentURL = null;
	
	objSpec = objectSpec;
    }
    
    public boolean isModified() {return isModified; }
    
    public String getName(){return jobComponentName;}
    
    public void setModified( boolean b){isModified = b;}
   
   public void read() 
	throws java.io.IOException, JDOMException, ClassNotFoundException
    {	
    SAXBuilder builder = new SAXBuilder();
    // Turning off external general and parameter entities stops the parser from pulling in outside
    // content named by entity declarations in the document.
    builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
    builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

    Document doc = builder.build(jobComponentURL);
		
    Element rootElement = doc.getRootElement();
    
    // The root must carry exactly the component's name; a file for another component is rejected
    // with a JDOMException whose message is the expected name.
    if ( ! rootElement.getName().equals( jobComponentName))
       	throw new JDOMException( jobComponentName);
    
    objSpec = new ObjectSpec(rootElement.getAttribute("type").getValue());
    
    createObjectSpecTree(rootElement, objSpec);
    }
          
    public void read( File file) 
		throws java.io.IOException, JDOMException, ClassNotFoundException
    {	
    jobComponentURL = file.toURI().toURL();

    read(); 
    }
    
    public void read( URL url) 
		throws java.io.IOException , JDOMException,ClassNotFoundException
    {	
    jobComponentURL = url;
    
    read(); 
    }
    
    public void read( Element jobComponentElement ) 
	throws JDOMException, java.io.IOException, ClassNotFoundException
    {
    Element element = jobComponentElement.getChild(jobComponentName, 
    			jobComponentElement.getNamespace());
		
	try {
	
    objSpec = new ObjectSpec(element.getAttribute("type").getValue());
    
    createObjectSpecTree(element, objSpec);
    
	}  catch ( Exception e) {
    // Any failure while parsing the inline form, such as a child with no type attribute, falls
    // back to loading the component from its src URL, which read(URL) also records as the link.
    read ( new URL( element.getAttribute("src").getValue()));
	}

    }
	
    public void write( File file, boolean setURL ) 
	throws java.io.IOException , JDOMException, ClassNotFoundException
    {
    Document doc = new Document(new Element(jobComponentName,JobSpec.getNamespace()));
    
    doc.getRootElement().setAttribute("type", objSpec.getObjectTypeName());
    
    addElements( doc.getRootElement(), objSpec);
	
    XMLOutputter outputter = new XMLOutputter("    ",true);
    
    FileOutputStream fos = new FileOutputStream( file);

    outputter.output(doc, fos);
    
    fos.close();
    
    // With setURL, later writes into a job element become a src link to this file instead of the
    // inline tree.
    if ( setURL)
	jobComponentURL = file.toURI().toURL();
    }
    
    public void write( String name, boolean setURL ) 
	throws java.io.IOException , JDOMException, ClassNotFoundException
    {	
    write( new File( name), setURL);
	
    }
    
    public void write( Element element) 
	throws java.io.IOException , JDOMException, ClassNotFoundException
    {
    Element jobCompElement = new Element( jobComponentName,JobSpec.getNamespace()); 
    
    if ( jobComponentURL != null) { // link only
   
	jobCompElement.setAttribute("src", jobComponentURL.toExternalForm());
 
    } else {

    jobCompElement.setAttribute("type", objSpec.getObjectTypeName());
	
    addElements( jobCompElement, objSpec);
	
    }
    
    element.addContent( jobCompElement);
  
    return;
    }
    
    public String getSrcLink() 
	{
	if ( jobComponentURL != null) { // link only
	
	// For file URLs only the path is returned, e.g. /jobs/a.xml rather than file:/jobs/a.xml;
	// other protocols keep the full URL.
	if ( jobComponentURL.getProtocol().equals("file"))
	    return (jobComponentURL.getPath());
	else
	    return (jobComponentURL.toString());
	
	} else {
	return null;
	}
    }
    
    void createObjectSpecTree( Element element, ObjectSpec spec)
    {
    List children = element.getChildren();
    
    Iterator it = children.iterator();
    
    while( it.hasNext()) {
        
	ObjectSpec objSpec = null;

	Element jobElement = (Element)it.next();
	
	try {
	
	// Only children named Value or Object become specs; other elements such as ParameterName are
	// skipped, so the parameter details written by addElements are not read back.
	if ( jobElement.getName().equals("Value")) {
		
	    Element dataElement = jobElement.getChild("Data",jobElement.getNamespace());
	    
	    objSpec = new ObjectSpec( jobElement.getAttribute("type").getValue(), 
				         dataElement.getText());
	    
	    // A Value written without a Description, which addElements does when the description
	    // equals the value, makes getChild return null and this call throw; the catch below
	    // swallows it, and the spec already built is still added without a description.
	    objSpec.setValueDescription( jobElement.getChild( "Description",
	    								jobElement.getNamespace()).getText());
	    
	} else if (jobElement.getName().equals("Object")) {
		
	    objSpec = new ObjectSpec( jobElement.getAttribute("type").getValue());
	    
	    createObjectSpecTree( jobElement, objSpec);
	}
	
	} catch ( Exception e) {
	}
	
	// A spec is added only if it was created; a missing type attribute leaves it null and the
	// child is dropped silently.
	if ( objSpec != null ) spec.addObjectSpec( objSpec);
    }
    }
	
	
    void addElements( Element jobElement, ObjectSpec objSpec)
    {
    ObjectSpec objSpecs[] = objSpec.getObjectSpecs();
    
    for ( int i=0; i < objSpecs.length; i++) {
    
	Element element;
	
		if( objSpecs[i].hasValue() ) {
	element = new Element("Value",jobElement.getNamespace());
		    
	element.setAttribute("type",objSpecs[i].getObjectTypeName());
	
	Element dataElement = new Element("Data", jobElement.getNamespace());
	    
	dataElement.setText( objSpecs[i].getValue());
	
	element.addContent(dataElement);
	
	// Add description only if user  is not happy with default
	if ( ! objSpecs[i].getValue().equals( objSpecs[i].getValueDescription()) )
	    element.addContent(new Element("Description", jobElement.getNamespace())
		    .setText(objSpecs[i].getValueDescription()));

		} else  {
	element = new Element("Object", jobElement.getNamespace());
		    
	element.setAttribute("type", objSpecs[i].getObjectTypeName());

	addElements( element, objSpecs[i]);
		}
	
	try {
	    // Child i is paired with the parent's parameter descriptor i, so both arrays must run in
	    // the same order; when getParameterInfo throws NoSuchMethodException, the parameter name
	    // and description are left out.
	    ParameterDescriptor pd = objSpec.getParameterInfo()[i];
		    
	    element.addContent(new Element("ParameterName", jobElement.getNamespace())
		    .setText( pd.getName()));
		    
	    element.addContent(new Element("ParameterDescription", jobElement.getNamespace())
		    .setText( pd.getDescription()));
	} catch ( NoSuchMethodException e) {
	}    
	
	jobElement.addContent(element);
	
    }
    }
}
