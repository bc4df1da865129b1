package gov.velvetro.controls.applications.storechecker;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.zip.GZIPInputStream;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * Standalone check that builds collection requests from the scalars tree and prints the servlet's
 * replies.
 */
public class CollectionTest {

    /**
     * Utility routine which extracts collection elements from the
     * <code>scalarsTree</code> down to the requested <code>file</code>,
     * <code>case</code> and <code>set</code> level. If <code>setAlias</code> is -1,
     * then the collection is for all groups in the case identified by
     * <code>file</code>, <code>case</code>. Otherwise only those
     * <code>collectionfor</code> the set identified by <code>setAlias</code>
     * are extracted. <code>null</code>is returned if no collections could be
     * found.
     *
     * @param treeRoot root element of the scalars tree
     * @param fileAlias alias for the requested file
     * @param caseName name of the case for which collections are requested
     * @param setAlias alias for the set for which collections are requested. May be -1,
     *            in which case collections for all the groups inthe requested case
     *            are extracted
     * @return a non-null reference to a 'structured' collection, or null, if no
     *         collections could be found
     */
    public static Element extractCollectionsFromTree (Element treeRoot, int fileAlias, String caseName, int setAlias) {
	Element requestRoot = new Element ("scalars_request");
	String fa = Integer.toString (fileAlias);
	String sa = Integer.toString (setAlias);

	// Only the first file whose fa matches is searched; the break at the end leaves this loop.
	for (Iterator files = treeRoot.getChild("ColliderShot").getChildren ("file").iterator (); files.hasNext (); ) {
	    Element _file = (Element) files.next ();
	    if (!fa.equals (_file.getAttributeValue ("fa"))) continue;
	    for (Iterator cases = _file.getChildren ("case").iterator (); cases.hasNext (); ) {
		Element _case = (Element) cases.next ();
		// Case names are trimmed and compared ignoring case.
		if(!caseName.equalsIgnoreCase (_case.getAttributeValue("case_name").trim ())) continue;
		if (_case.getAttributeValue ("ci") != null) {
		    // When the case has its own ci but a different sa, the search stops here and this file
		    // yields nothing.
		    if (setAlias != -1 && !sa.equals (_case.getAttributeValue ("sa"))) break;
		    // A case carrying its own collection index yields a single collection element.
		    Element collection = new Element ("collection");
		    collection.setAttribute ("fi", _file.getAttributeValue ("fi"));
		    collection.setAttribute ("ci", _case.getAttributeValue ("ci"));
		    // shot_number is taken from the file's fa attribute, not from a separate shot field.
		    collection.setAttribute ("shot_number", _file.getAttributeValue ("fa"));
		    collection.setAttribute ("case_name", _case.getAttributeValue ("case_name"));
		    collection.setAttribute ("case_number", _case.getAttributeValue ("ca"));
		    collection.setAttribute ("set_number", _case.getAttributeValue ("sa"));
		    requestRoot.addContent (collection);
		} else {
		    for (Iterator sets = _case.getChildren ("set").iterator (); sets.hasNext (); ) {
			Element _set = (Element) sets.next ();
			// With setAlias -1 every set of the case is kept.
			if (setAlias != -1 && !sa.equals (_set.getAttributeValue ("sa"))) continue;
			Element collection = new Element ("collection");
			collection.setAttribute ("fi", _file.getAttributeValue ("fi"));
			collection.setAttribute ("ci", _set.getAttributeValue ("ci"));
			collection.setAttribute ("shot_number", _file.getAttributeValue ("fa"));
			collection.setAttribute ("case_name", _case.getAttributeValue ("case_name"));
			collection.setAttribute ("case_number", _case.getAttributeValue ("ca"));
			collection.setAttribute ("set_number", _set.getAttributeValue ("sa"));
			requestRoot.addContent (collection);
		    }
		}
		// Only the first case with a matching name is used.
		break;
	    }
	    break;
	}
	// Callers get null, never an empty request, when nothing matched.
	return requestRoot.hasChildren () ? requestRoot : null;
    }


  public static void main (String [] argv) {
    try {
	SAXBuilder builder = new SAXBuilder ();
	XMLOutputter out = new XMLOutputter ();
	out.setTextNormalize (true);
	URL url = new URL ("http://www-bd.example/SDAViewersServlets/scalarsTree");
	Document structure = builder.build (url);
	// -1 asks for every set in the case.
	Element hepCollections = extractCollectionsFromTree (structure.getRootElement (), 1730, "Proton Injection porch", -1);
	url = new URL ("http://www-bd.example/SDAViewersServlets/scalarsInCollection");
	HttpURLConnection conn = (HttpURLConnection) url.openConnection ();
	conn.setRequestMethod ("POST");
	conn.setDoOutput (true);
	conn.setDoInput (true);
	conn.connect ();
	// The request body must be written and closed before the response stream is opened.
	OutputStream os = conn.getOutputStream ();
	out.output (hepCollections, os);
	os.close ();

	// The reply is read as gzip; a plain reply fails and lands in the catch below.
	InputStream is = new GZIPInputStream (conn.getInputStream ());
	Document doc = builder.build (is);
	out.setNewlines (true);
	out.setIndent (true);
	out.setIndent (4);
	out.output (doc, System.out);
	// Only set alias 3 of this case is requested.
	Element ejectProtonsCollections = extractCollectionsFromTree (structure.getRootElement (), 1730, "Eject Protons", 3);
	url = new URL ("http://www-bd.example/SDAViewersServlets/scalarsInCollection");
	conn = (HttpURLConnection) url.openConnection ();
	conn.setRequestMethod ("POST");
	conn.setDoOutput (true);
	conn.setDoInput (true);
	conn.connect ();
	os = conn.getOutputStream ();
	out.output (ejectProtonsCollections, os);
	os.close ();

	is = new GZIPInputStream (conn.getInputStream ());
	doc = builder.build (is);
	out.setNewlines (true);
	out.setIndent (true);
	out.setIndent (4);
	out.output (doc, System.out);
    }
    catch (Exception exc) {
      System.out.println ("Something goes wrong");
      exc.printStackTrace ();
    }
    // Exits with status 0 even after a failure.
    System.exit(0);
  }
}
