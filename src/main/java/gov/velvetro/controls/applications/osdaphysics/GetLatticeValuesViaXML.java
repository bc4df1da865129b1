/*
 * Downloads an XML summary of lattice values over HTTP during construction, optionally restricted
 * to the start date of a given Store, and parses it with this SAX handler. startElement records
 * context attributes and the name of the latest value element. characters parses numeric text and
 * files it in a static table, keyed by energy, machine, location, case and attribute, when the
 * date window matches. getLatticeFunctions rebuilds a key from the accelerator, location, plane
 * and case alias and returns beta and dispersion divided by 100. Parsing finishes inside the
 * constructor, before any lookup; the context fields are shared by parsing and lookup.
 */
package gov.velvetro.controls.applications.osdaphysics;

import gov.velvetro.controls.applications.osda.Case;
import gov.velvetro.controls.applications.osda.Store;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GetLatticeValuesViaXML extends DefaultHandler {

	public static void main(String[] args) { 
		GetLatticeValuesViaXML handler = null;
		if(args.length > 0) {
			Store aStore = new Store(args[0]);
			handler = new GetLatticeValuesViaXML(aStore);
		} else { 
			handler = new GetLatticeValuesViaXML();
		}
		
		LatticeFunctions f1 = handler.getLatticeFunctions(new Case("ColliderShot",15), 30011, 20002, 1025);
		LatticeFunctions f2 = handler.getLatticeFunctions(new Case("ColliderShot",15), 30011, 20002, 1026);
		System.out.println("Got lattice functions: ("+f1+") and ("+f2+")");
		System.exit(0);
	}
	
	
	public GetLatticeValuesViaXML() { 
		getXMLData();
	}
	
	public GetLatticeValuesViaXML(Store aStore) { 
		// Must precede getXMLData, which uses the date both in the request and in the filter of
		// addToLFHash; the field initializer to null runs before this body, so it does not undo
		// the assignment.
		_theDate = aStore.getStart();
		getXMLData();
	}
	

	private void getXMLData() {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		try { 

			// Do not resolve external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

			SAXParser saxParser = factory.newSAXParser();

			String myURL = "http://lattice-server.example/TevatronLattice/xmlSummary.php";

			// With a date, the request appends it after "?" as yyyy-MM-dd; without one, no date is
			// sent and no value is filtered out.
			if(_theDate != null) { 
				java.text.SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
				String sqlDate = fmt.format(_theDate);
				myURL = myURL + "?" + sqlDate;
			}

			URL db = new URL(myURL);

			// The parse calls startElement and characters synchronously, so every accepted value
			// is in latticeNumbers when the constructor returns.
			saxParser.parse(db.openStream(), this );
		}
		catch(Throwable t) { 
			t.printStackTrace();
		}

	}


	private Date  _theDate = null;
	private Calendar _calendar = Calendar.getInstance();
	private Date  _startDate = null;
	private Date  _endDate = null;
	private String  _energy = null;
	private String  _machine = null;
	private String  _location = null;
	private String  _case = null;

	
	/**
	 * Both bounds are inclusive, and a null end date means no upper bound; a StartDate must have
	 * been parsed first.
	 */
	public boolean valid(Date d) {
		if(_endDate == null) { 
			return( _startDate.compareTo(d) <= 0);
		} 
		
		return(_startDate.compareTo(d) <= 0 && _endDate.compareTo(d) >= 0);
		
	}
	
	/**
	 * Returns the shared static table itself, which every instance writes into.
	 */
	public Hashtable<String,Double> getMap() { 
		return(latticeNumbers);
	}
	
	public LatticeFunctions getLatticeFunctions(Case aCase, int anAccelerator, int aLocation, int aPlane ) { 
		LatticeFunctions _lattFunct = null;
		
		if(anAccelerator == 30011) { 
			_machine = "Tevatron";
			// Alias below 10 selects energy "150", and with it case "5" further down; otherwise
			// "980" and "15".
			if(aCase.getCaseAlias() < 10) { 
				_energy = "150"; 
			} else { 
				_energy = "980";
			}
		} else if (anAccelerator == 30006 || anAccelerator == 30008 || 
				   anAccelerator == 30009 || anAccelerator == 30010 || 
				   anAccelerator == 30007) { 
			_machine = "MainInjector";
			if(anAccelerator == 30007) {
				_energy = "8";
			} else {
				_energy = "150";				
			}
		}
		
		// Unlisted locations leave the field with its earlier value before the plane suffix is
		// added.
		if(aLocation == 20002 || aLocation == 20003 ) { 
			_location = "FW_E11_";
		} else  if(aLocation == 20004 ) { 
			_location = "FW_E17_";
		} else if (aLocation == 20001) { 
			_location = "SyncLight_Proton";
		} else if (aLocation == 20015) { 
			_location = "SyncLight_PBar";
		}
		
		// 1025 selects the Horiz suffix and, further down, the BetaX1 and DspX keys; any other
		// plane selects Vert with BetaY2 and DspY.
		if(aPlane == 1025) { 
			_location = _location + "Horiz";
		} else {  
			_location = _location + "Vert";
		}
		
		if(aCase.getCaseAlias() < 10) { 
			_case = "5";
		} else { 
			_case = "15";
		}
		
		// For example, alias 15, accelerator 30011, location 20002 and plane 1025 give
		// "980:<machine>:FW_E11_Horiz:15", then ":BetaX1" is appended. A key absent from the table
		// makes the unboxing throw NullPointerException.
		String s = getIndex();
		
		if(aPlane == 1025) { 
			// beta function in meters
			double betax = (latticeNumbers.get(s+":BetaX1")).doubleValue() / 100.0;
			double dispx = (latticeNumbers.get(s+":DspX")).doubleValue() / 100.0;

			_lattFunct = new LatticeFunctions(betax, dispx); 
			
		} else { 
			double betay = (latticeNumbers.get(s+":BetaY2")).doubleValue() / 100.0;
			double dispy = (latticeNumbers.get(s+":DspY")).doubleValue() / 100.0;
			
			_lattFunct = new LatticeFunctions(betay, dispy); 			
		}
		
		return(_lattFunct);
	}
	
	public void startElement(String namespaceURI, String lName, String qName, Attributes attrs) throws SAXException { 
		
		String eName = lName; // element name
		if ("".equals(eName))
			eName = qName; // namespaceAware = false
		
		if (attrs != null) {
			for (int i = 0; i < attrs.getLength(); i++) {
				String aName = attrs.getLocalName(i); // Attr name
				if ("".equals(aName))
					aName = attrs.getQName(i);

				// Attributes on any element update the shared context, so each value is filed
				// under the nearest preceding context.
				if(aName.equals("StartDate")) {
					_startDate = myParseDate(attrs.getValue(i));
				} else if(aName.equals("EndDate")) { 
					_endDate = myParseDate(attrs.getValue(i));
				} else if(aName.equals("Energy")) { 
					_energy = attrs.getValue(i);
				} else if(aName.equals("Machine")) { 
					_machine = attrs.getValue(i);
				} else if(aName.equals("Location")) { 
					_location = attrs.getValue(i);
				} else if(aName.equals("case")) { 
					_case = attrs.getValue(i);
				}				
			}
		}
		
		// The two container elements never become the value name; any other element's name is used
		// for the next numeric text.
		if(!eName.equals("lattfunct") && !eName.equals("lftable")) { 
			_lastAttribute = eName;
		}
	}
	
	// parseDate: careful with time-zones here
	private Date myParseDate(String s) { 
		// The all-zero date stands for an open end and becomes null, which addToLFHash treats as
		// no upper bound.
		if(s.equals("0000-00-00") ) { 
			return(null);
		}
		
		// YYYY
		int year = Integer.parseInt(s.substring(0,4));
		
		// MONTH in java calendar is 0-based 
		int month = Integer.parseInt(s.substring(5,7)) - 1;
		
		int day = Integer.parseInt(s.substring(8,10));
		

		// We do not care about time, so we set it to 00:00:00
		_calendar.set(year,month, day, 0,0,0);
		// The date is built from fixed positions in YYYY-MM-DD and is midnight in the JVM's
		// default time zone, taken from the shared Calendar.
		return _calendar.getTime();
	}
	

	
	public void characters(char [] buf,int offset,int len) throws SAXException  { 
		// Text runs of three characters or fewer are dropped, whether whitespace or digits.
		if(len > 3) { // this is a hack because we want to ignore white space
			String s = new String(buf,offset,len);

			// Text that is not a number is ignored. _lastAttribute is cleared either way, so only
			// the first long run after an element is used.
			try { 
				double value = Double.valueOf(s).doubleValue();
				addToLFHash(_lastAttribute, value);
			} catch (Exception e) { 
				
			}

			_lastAttribute = null;
		}
	}

	
	private String getIndex() { 
		return(_energy+":"+_machine+":"+_location+":"+_case);
	}

	private String _lastAttribute = null;

	private static Hashtable<String,Double> latticeNumbers = new Hashtable<String,Double>();
	private void addToLFHash(String attribute, double value) { 
		if(attribute == null) return;

		String key = getIndex()+":"+attribute;

		// Without a store date every value is kept; with one, it must lie strictly after the start
		// and strictly before the end, unlike the inclusive bounds in valid.
		if(_theDate == null || (_theDate.after(_startDate) &&
				(_endDate == null || _theDate.before(_endDate)))) { 
			latticeNumbers.put(key, new Double(value));
		}
	}
	
	public void dump() { 
	    System.out.print(latticeNumbers.toString());
	}

}
