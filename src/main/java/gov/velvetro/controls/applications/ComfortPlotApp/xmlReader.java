/*
 * Builds a Swing tree from an XML stream with StAX, under a root labelled "Views". Each ViewInfo,
 * ChartInfo and Device element becomes a node named by the event right after its start tag. It
 * hangs under the most recent view or chart, giving a view, chart and device hierarchy. The stream
 * lives in a static field that the constructor sets. Stream errors are printed, and the tree built
 * so far is returned.
 */
package gov.velvetro.controls.applications.ComfortPlotApp;

import java.io.InputStream;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

public class xmlReader {
	
	/**
	 * Static, so every instance shares it, and constructing another reader replaces the stream
	 * used by earlier ones.
	 */
	private static InputStream file = null;
	
	public xmlReader (InputStream infile)
	{
		file = infile;
	}
	
	public DefaultMutableTreeNode readXMLFile ()
	{
		DefaultMutableTreeNode top = new DefaultMutableTreeNode("Views");
		DefaultMutableTreeNode view = null;
		DefaultMutableTreeNode chart = null;
		DefaultMutableTreeNode device = null;
		
		XMLEventReader eventReader = null;
	    XMLInputFactory inputFactory = XMLInputFactory.newInstance();
	    // Do not resolve external entities
	    inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
	    try 
	    {
			eventReader = inputFactory.createXMLEventReader(file);
			while(eventReader.hasNext())
			{
		    	XMLEvent event = eventReader.nextEvent();
		    	switch(event.getEventType())
		    	{
		    		case XMLStreamConstants.START_ELEMENT:
		    			StartElement startElement = event.asStartElement();
		    			
		    			if ("ViewInfo".equals(startElement.getName().getLocalPart()))
		    			{
		    				// The event right after the start tag must be text; asCharacters on an
		    				// end tag (for example an empty element) throws ClassCastException.
		    				event = eventReader.nextEvent();
		    				String viewName = event.asCharacters().getData();		    				
		    				view = new DefaultMutableTreeNode(viewName);
		    				top.add(view);
		    				
		    			}	//ViewInfo
		    			else 	if ("ChartInfo".equals(startElement.getName().getLocalPart()))
		    						{
		    							event = eventReader.nextEvent();
		    							String chartName = event.asCharacters().getData();
		    							chart = new DefaultMutableTreeNode(chartName);
		    							// A ChartInfo must come after some ViewInfo, since view is
		    							// still null before then.
		    							view.add(chart);
		    						} // ChartInfo
		    						else 
		    							if ("Device".equals(startElement.getName().getLocalPart()))
		    							{
	    									event = eventReader.nextEvent();
		    								device = new DefaultMutableTreeNode(event.asCharacters().getData());
		    								// A Device must come after some ChartInfo; it attaches
		    								// to the latest chart, whichever view that chart is
		    								// in.
		    								chart.add(device);
		    							} // Device
			     
		    		break;
		    	}
			}	//end while
	    }	// end try
	    catch (XMLStreamException e) 
	    {
	    	e.printStackTrace();
	    }
	    
	    // Reached after an XMLStreamException too, with whatever nodes were added before the
	    // failure.
	    return top;
	}	// readXMLFile

}
