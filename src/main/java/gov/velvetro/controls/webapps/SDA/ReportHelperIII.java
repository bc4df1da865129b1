/*
 * Sends the prepared request tree to a data server as one POST, reads the gzip-compressed XML
 * reply, and turns it into per-shot maps that later calls hand out from a cache.
 * readShotDataAndReformat writes bigRoot, empties the request trees, then streams the reply
 * through MyHandler. MyHandler's startElement and endElement track the current collection, device
 * and value, and file each number under the keys that getDevs() lists. MyHandler's endDocument
 * then packs the collected lists into double arrays. The device lists are cleared only after
 * parsing, because the handler reads them for every value; destroyMe and recClear release the
 * remaining trees and maps.
 */
package gov.velvetro.controls.webapps.SDA;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

import javax.servlet.ServletException;
import javax.xml.parsers.SAXParserFactory;

import org.jdom.Element;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class ReportHelperIII extends ReportHelperII {
    /**
     * Maps an Integer fa (the shot, or the mapped alias for pbar transfer and recycler
     * collections) to that shot's map of key to Double, list or array; it stays null until the
     * first call, which is the only one that contacts the server.
     */
    private Map replyMap = null;

    /**
     * Returns the map for one shot, or null when the reply held no collection for it. The first
     * call performs the whole exchange and fills replyMap for every shot at once; later calls only
     * look up.
     */
    public Map readShotDataAndReformat(String serverURL, int shot) throws ServletException {
        if (replyMap == null) {
            replyMap = new TreeMap();

            try {
                final URL url = new URL(serverURL);
                final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.connect();
                OutputStream os = conn.getOutputStream();
                // Asks the server to gzip its reply, which is why the response is wrapped in
                // GZIPInputStream below.
                bigRoot.setAttribute("zip", "true");
                xmlout.output(bigRoot, os);
                os.close();
                // Once the request is written, the request and reply trees are no longer needed,
                // so each is emptied and dropped before the reply is parsed.
                recClear(bigRoot);
                bigRoot = null;
                recClear(csReq);
                csReq = null;
                recClear(pbarReq);
                pbarReq = null;
                recClear(recReq);
                recReq = null;
                recClear(scRoot);
                scRoot = null;
                recClear(pbarRoot);
                pbarRoot = null;
                recClear(recRoot);
                recRoot = null;
                recClear(reply);
                reply = null;
                recClear(getRepRoot());

                final InputStream is = new GZIPInputStream(conn.getInputStream());
                SAXParserFactory.newInstance().newSAXParser().parse(is, new MyHandler());
                is.close();

                // Cleared only after parse returns, since MyHandler checks getDevs() for each
                // value it reads.
                if (getDevs() != null)
                    getDevs().clear();

                if (getDevNames() != null)
                    getDevNames().clear();

                shotCreated.clear();

            } catch (Exception exc) {
                exc.printStackTrace();
                // Any network or parse failure surfaces as a ServletException; replyMap is already
                // assigned by then, so later calls look up in whatever was filled and do not send
                // the request again.
                throw new ServletException(exc);
            }
        }

        // Keys are Integer fa values, so shot is boxed to match.
        return (Map) replyMap.get(new Integer(shot));
    }

    /**
     * SAX handler holding the state of the element being read: the enclosing collection's fa, sa,
     * alias and name, the current device, and the value's index n. sb is non-null only between a
     * value's start and end tags.
     */
    class MyHandler extends DefaultHandler {
        private StringBuffer               sb    = null;
        private String                     owner = null;
        private String                     cname = null;
        private String                     device= null;
        private int                        fa    = -1;
        private int                        sa    = -1;
        private int                        ca    = -1;
        /**
         * Index from the value's n attribute, -1 when absent; -1 selects scalar storage instead of
         * list storage.
         */
        private int                        n     = -1;
        private boolean                    last  = false;

        /**
         * Text is gathered only inside a value element; SAX may deliver it in several chunks,
         * hence the buffer.
         */
        public void characters(char[] ch, int start, int length) {
            if (sb != null) {
                sb.append(ch, start, length);
            }
        }

        /**
         * Rewrites the lists left by putValue into primitive arrays, so callers get Double
         * scalars, double[] or double[][]; Double entries are already final and pass through.
         */
        public void endDocument() {
            Iterator maps=replyMap.values().iterator();
            while(maps.hasNext())
            {
            	Map aMap=(Map)maps.next();
            	final Iterator iter = aMap.entrySet().iterator();
            	while (iter.hasNext()) {
                	final Map.Entry me = (Map.Entry) iter.next();

                	if (me.getValue() instanceof Double)
                    	continue;

                	String var = (String) me.getKey();

                	final ArrayList al = (ArrayList) me.getValue();

                	if (al.size() == 0)
                    	continue;

                	// A first element that is itself a list marks a * key, stored as one inner
                	// list per sa index.
                	if (al.get(0) instanceof ArrayList) {
                    	boolean single = true;
                    	int max = 0;
                    	int count = 0;
                    	Double data = null;

                    	// single stays true only while every inner list is empty, because the
                    	// first non-empty one raises max above 0 and sets it false; count is the
                    	// number of non-empty lists.
                    	for (int i = 0; i < al.size(); i++) {
                        	if (((ArrayList) al.get(i)).size() > 0)
                            	count++;
                        	if (((ArrayList) al.get(i)).size() > max) {
                            	single = false;
                            	max = ((ArrayList) al.get(i)).size();
                            	data = (Double) ((ArrayList) al.get(i)).get(0);
                        	}
                   	 	}

                    	// All inner lists empty gives a NaN scalar.
                    	if (single && max == 0) {
                        	me.setValue(new Double(Double.NaN));
                    	} else if (single && max == 1) {
                        	me.setValue(data);
                    	} else if (single) {
                        	final double[] values = new double[max];

                        	for (int i = 0; i < al.size(); i++)
                            	if (((ArrayList) al.get(i)).size() > 0) {
                                	for (int j = 0; j < max; j++)
                                    	values[j] = ((Double) ((ArrayList) al.get(i)).get(j)).doubleValue();
                                	((ArrayList) al.get(i)).clear();
                            	}

                        	me.setValue(values);
                        	al.clear();
                    	} else {
                        	// Every non-empty list holds one value: for sizes [1,0,1], count is 2
                        	// and the result is a double[2] of their first elements, with the
                        	// empty sa slot dropped.
                        	if (max == 1) {
                            	final double[] values = new double[count];
                            	int k = 0;

                            	for (int i = 0; i < al.size(); i++) {
                                	if (((ArrayList) al.get(i)).size() > 0)
                                    	values[k++] = ((Double) ((ArrayList) al.get(i)).get(0)).doubleValue();
                                	((ArrayList) al.get(i)).clear();
                            	}
                            	me.setValue(values);
                            	al.clear();
                        	} else {
                            	// Rows come only from non-empty lists and are padded with NaN to
                            	// the longest: sizes [2,0,3] give count 2, max 3 and rows
                            	// [a,b,NaN] and [c,d,e], so a row index stops matching sa when
                            	// slots are empty.
                            	final double[][] values = new double[count][max];

                            	int k = 0;

                            	for (int i = 0; i < al.size(); i++)
                                	if (((ArrayList) al.get(i)).size() > 0) {
                                    	Arrays.fill(values[k], Double.NaN);
                                    	for (int j = 0; j < ((ArrayList) al.get(i)).size(); j++)
                                        	values[k][j] = ((Double) ((ArrayList) al.get(i)).get(j)).doubleValue();
                                    	k++;
                                    	((ArrayList) al.get(i)).clear();
                                	}

                            	me.setValue(values);
                            	al.clear();
                        	}
                    	}
                	} else {
                    	// Lists from the four-argument putValue hold one value per n and become a
                    	// flat double[] in n order.
                    	final double[] values = new double[al.size()];

                    	for (int i = 0; i < values.length; i++)
                        	values[i] = ((Double) al.get(i)).doubleValue();
                    	me.setValue(values);
                    	al.clear();
                	}
            	}
            }
        }

        /**
         * At the end of a value, files the parsed number under each key form that getDevs() asks
         * for; ending a collection or device resets the state so it cannot leak into the next one.
         */
        public void endElement(java.lang.String uri, java.lang.String localName, java.lang.String qName) {
            if ("collection".equals(qName)) {
                ca = -1;
                sa = -1;
                fa = -1;
                cname = null;
                owner = null;
                last = false;
            } else if ("device".equals(qName)) {
                device = null;
            } else if ("value".equals(qName)) {
                if (sb == null)
                    return;
                double value;
                try {
                    // Text that is not a number is stored as NaN rather than dropped.
                    value = Double.parseDouble(sb.toString());
                } catch (Exception exc) {
                    value = Double.NaN;
                }

                // ':' separates the name from the sa part of each key, so a colon inside the name
                // is swapped for '|'.
                if (cname != null)
                    cname = cname.replace(':', '|');

                if (cname != null) {
                    // Keys built here take the forms device?name:sa, device?name:last and
                    // device?name:*, for example PUMP?flow:3; the same forms are repeated below
                    // with the numeric alias in place of the name.
                    String var = device + '?' + cname + ':';
                    if (getDevs().containsKey(var + sa)) {
                        // Without n the value is a single Double; with n it goes into slot n of a
                        // list.
                        if (n == -1)
                            getMap(fa).put(var + sa, new Double(value));
                        else
                            putValue(getMap(fa), var + sa, n, value);
                    }

                    // The last form is offered only when the collection carried last="true".
                    if (last && getDevs().containsKey(var + "last")) {
                        if (n == -1)
                            getMap(fa).put(var + "last", new Double(value));
                        else
                            putValue(getMap(fa), var + "last", n, value);
                    }
                    // The * form gathers every sa of the device into one nested list, indexed by
                    // sa and then n.
                    if (getDevs().containsKey(var + '*')) {
                        putValue(getMap(fa), var + '*', sa, n, value);
                    }

                    
                }

                String var = device + '?' + ca + ':';
                if (getDevs().containsKey(var + sa)) {
                    if (n == -1)
                        getMap(fa).put(var + sa, new Double(value));
                    else
                        putValue(getMap(fa), var + sa, n, value);
                }

                if (last && getDevs().containsKey(var + "last")) {
                    if (n == -1)
                        getMap(fa).put(var + "last", new Double(value));
                    else
                        putValue(getMap(fa), var + "last", n, value);
                }

                if (getDevs().containsKey(var + '*')) {
                    putValue(getMap(fa), var + '*', sa, n, value);
                }

                // An indexed value is also offered under device[n]?... keys, where each key gets a
                // scalar and the * form fills only slot 0 of each sa.
                if (n != -1) {
                    if (cname != null) {
                        var = device + '[' + n + "]?" + cname + ':';
                        
                        if (getDevs().containsKey(var + sa)) {
                            getMap(fa).put(var + sa, new Double(value));
                        }

                        if (last && getDevs().containsKey(var + "last")) {
                            getMap(fa).put(var + "last", new Double(value));
                        }

                        if (getDevs().containsKey(var + '*')) {
                            putValue(getMap(fa), var + '*', sa, -1, value);
                        }

                        
                    }

                    var = device + '[' + n + "]?" + ca + ':';
                    if (getDevs().containsKey(var + sa)) {
                        getMap(fa).put(var + sa, new Double(value));
                    }

                    if (last && getDevs().containsKey(var + "last")) {
                        getMap(fa).put(var + "last", new Double(value));
                    }

                    if (getDevs().containsKey(var + '*')) {
                        putValue(getMap(fa), var + '*', sa, -1, value);
                    }
                }

                // Reset so that text outside the next value is ignored and a value without n is
                // stored as a scalar.
                sb = null;
                n = -1;
            }
        }

        /**
         * Stores val at [sa][n] in the nested list of a * key, growing both levels as needed; an n
         * of -1 counts as 0. A key that already holds a Double is left untouched.
         */
        private void putValue(Map m, String var, int sa, int n, double val) {
            ArrayList al = null;

            if (m.containsKey(var)) {
                if (m.get(var) instanceof Double) {
                	return;
                }
                
                al = (ArrayList)m.get(var);
            }
            else
            {
                al = new ArrayList();
                m.put(var, al);
            }

            if (n == -1)
                n = 0;
            
            al.ensureCapacity(sa);
            while (al.size() <= sa)
                al.add(al.size(), new ArrayList());

            ArrayList aln = (ArrayList) al.get(sa);

            al.ensureCapacity(n);
            while (aln.size() <= n)
                aln.add(aln.size(), new ArrayList());

            aln.set(n, new Double(val));
        }

        /**
         * Stores val at index n of a flat list, padding lower slots with null so that later
         * indices can arrive first.
         */
        private void putValue(Map m, String var, int n, double val) {
            ArrayList al;

            if (m.containsKey(var))
                al = (ArrayList) m.get(var);
            else {
                al = new ArrayList();
                m.put(var, al);
            }

            al.ensureCapacity(n);
            while (al.size() <= n)
                al.add(al.size(), null);

            al.set(n, new Double(val));
        }

        /**
         * Returns the map for shot fa, creating it on first use. Its comparator ignores case, so
         * keys such as PUMP?flow:3 and pump?FLOW:3 share one entry.
         */
        private Map getMap(final int fa) {
            if (replyMap.containsKey(new Integer(fa)))
                return (Map) replyMap.get(new Integer(fa));
            else {
                final Map aMap = new TreeMap(new Comparator() {
                    public int compare(Object o1, Object o2) {
                        return o1.toString().compareToIgnoreCase(o2.toString());
                    }

                    public boolean equals(Object obj) {
                        return false;
                    }
                });
                replyMap.put(new Integer(fa), aMap);
                return aMap;
            }
        }

        public void startElement(java.lang.String uri, java.lang.String localName, java.lang.String qName,
                Attributes attributes) {
            if ("collection".equals(qName)) {
                // fa, sa and alias are required on a collection; a missing or non-numeric one
                // makes parseInt throw, which ends the parse.
                fa = Integer.parseInt(attributes.getValue("fa"));
                sa = Integer.parseInt(attributes.getValue("sa"));
                ca = Integer.parseInt(attributes.getValue("alias"));
                owner = attributes.getValue("owner");
                cname = attributes.getValue("cname");
                last = attributes.getValue("last") == null ? false : "true".equalsIgnoreCase(attributes
                        .getValue("last"));

                // For these two owners, results are filed under mapped_alias instead of fa.
                if (owner.equalsIgnoreCase("PbarTransferShot") || owner.equalsIgnoreCase("RecyclerShot"))
                    fa = Integer.parseInt(attributes.getValue("mapped_alias"));

                // Without a cname attribute, the name is looked up by alias in the usage table
                // that matches the owner.
                if (cname == null)
                    if (owner.equalsIgnoreCase("PbarTransferShot"))
                        cname = (String) ReportHelper.cdm.usages.get(pbarIndex)[0]
                                .get(ca);
                    else if (owner.equalsIgnoreCase("RecyclerShot"))
                        cname = (String) ReportHelper.cdm.usages.get(recIndex)[0]
                                .get(ca);
                    else
                        cname = (String) ReportHelper.cdm.usages.get(ownerIndex)[0]
                                .get(ca);
            } else if ("device".equals(qName)) {
                device = attributes.getValue("name");
            } else if ("value".equals(qName)) {
                if (attributes.getValue("n") != null) {
                    n = Integer.parseInt(attributes.getValue("n"));
                } else {
                    n = -1;
                }

                // A fresh buffer starts collecting this value's text.
                sb = new StringBuffer();

            }
        }
    }

    /**
     * Releases the parsed results, the remaining trees and the device lists. replyMap itself is
     * kept, so a later readShotDataAndReformat finds it non-null and returns null for every shot.
     */
    public void destroyMe() {
    	Iterator maps = replyMap.values().iterator();
    	while(maps.hasNext())
    	{
        	Map aMap = (Map)maps.next();
    		maps.remove();
            aMap.clear();
    	}

        if (bigRoot != null)
            recClear(bigRoot);
        
        if(getRepRoot()!=null)
        	recClear(getRepRoot());
        
        if(getDevs()!=null)
        	getDevs().clear();
        
        if(getDevNames()!=null)
        	getDevNames().clear();
    }

    /**
     * Empties an element tree depth first: each child is cleared, then removed through the
     * iterator, and finally r's own text is blanked. r itself stays in its parent and keeps its
     * attributes.
     */
    public void recClear(Element r) {
        if (r == null)
            return;
        if (r.hasChildren()) {
            final Iterator child = r.getChildren().iterator();
            while (child.hasNext()) {
                recClear((Element) child.next());
                child.remove();
            }
        }
        r.setText("");
    }
}
