/*
 * Downloads a lattice-function summary as XML from a lattice database server and flattens it into
 * a shared table of numbers keyed by energy, machine, location, case and attribute. Each
 * constructor fixes a reference date and then calls getXMLData, which builds the query URL and
 * streams the reply through this object as a SAX handler. startElement records the current row's
 * key parts, date window and element name. characters stores numeric text only when that window
 * covers the reference date. getLatticeFunctions later rebuilds the same key prefix from an
 * accelerator, case and detector and assembles a LatticeFunctions object from the stored values.
 */
package gov.velvetro.controls.applications.storephysics;

import gov.velvetro.controls.applications.osda.Case;
import gov.velvetro.controls.applications.osda.Store;

import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GetLatticeValuesViaXML extends DefaultHandler implements AcceleratorState {
	
	public static final String myTestServer = "http://test-lattices.example/lattices/xmlSummaryAll.php";
	public static final String theProductionServer = "http://lattices.example/lattices/xmlSummaryAll.php"; 
	/**
	 * Static server base read by getXMLData, so a change here affects every later instance; the
	 * setTo methods and setServer replace it and set userDefinedServer, which turns off the
	 * user-name switch to the test server.
	 */
	public static String LatticeDBServer = theProductionServer;
	public static boolean userDefinedServer = false;
	/**
	 * Lattice ids returned by predictLatticeID and sent as the id query parameter.
	 */
	private static final int LOW_BETA_LATTICE_NUMBER = 82;
	private static final int TEV_150_LATTICE_NUMBER = 91;
	private static final int MI_8_LATTICE_NUMBER = 92;
	private static final int MI_150_LATTICE_NUMBER  = 92;
	private static Debug _debug = new Debug (0);
	/**
	 * Counts lattFunct elements seen while parsing; only reported in the log after retrieval.
	 */
	private int _numRows = 0;
	private Date _theDate = null;
	/**
	 * Shared by myParseDate, which overwrites its date and time fields on each call.
	 */
	private Calendar _calendar = Calendar.getInstance();
	/**
	 * Validity window of the row being parsed; a null end date means the window has no end.
	 */
	private Date _startDate = null;
	private Date _endDate = null;
	/**
	 * Key parts joined by getIndex; written both by the parser and by getLatticeFunctions, and
	 * kept between calls.
	 */
	private String _energy = null;
	private String _machine = null;
	private String _location = null;
	private String _caseString = null;
	/**
	 * Last query URL, kept so the missing-key error in getLatticeFunctions can show it.
	 */
	private String myURL = null;

	/**
	 * One argument builds a Store whose start becomes the reference date; two arguments parse the
	 * first as a time of day and ignore the second; otherwise the current time is used.
	 */
	public static void main(String[] argv) {
		
		_debug.setLevel(1);
		
		// Marks the server as user-defined, so getXMLData skips its user-name check.
		setToProductionServer();
		
		GetLatticeValuesViaXML handler = null;
		
		if (argv.length == 1) {
			Store aStore = new Store (argv[0]);
			handler = new GetLatticeValuesViaXML (aStore, false);
		}
		else if (argv.length == 2) {
			Date d = null;
			try {
				d = DateFormat.getTimeInstance().parse(argv[0]);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			// If parsing failed, d is null and getXMLData sends the query without date and id
			// parameters.
			handler = new GetLatticeValuesViaXML (d);
		}
		else {
			handler = new GetLatticeValuesViaXML();
		}
		//
		// Get lattice functions for a random high-beta run
		//
		int theCase = 5;
		// None of the handlers built above has an accelerator or case, so the id in their URL came
		// from predictLatticeID(null, null), the low-beta lattice.
		Accelerator a1 = new Accelerator(30011);		
		Detector d1 = new Detector (20002, 1025);
		LatticeFunctions f1 = handler.getLatticeFunctions(new Case("ColliderShot", theCase), a1, d1);
		Accelerator a2 = a1;		
		Detector d2 = new Detector (20002, 1026);
		LatticeFunctions f2 = handler.getLatticeFunctions(new Case("ColliderShot", theCase), a2, d2);
		
		System.out.println ("For accelerator " + a1 + ", detector " + d1 + ", lattice functions:\n\t" + f1);
		System.out.println ("For accelerator " + a2 + ", detector " + d2 + ", lattice functions:\n\t" + f2);
		System.exit(0);
	}
	public GetLatticeValuesViaXML() {
		_useDesign = false;
		_theDate = determineTheDate(null);
		getXMLData();
	}
	
	public GetLatticeValuesViaXML(Date d) {
		_useDesign = false;
		_theDate = d;
		getXMLData();
	}	
	public GetLatticeValuesViaXML(boolean useDesign, Date d) {
		_useDesign = useDesign;
		_theDate = d;
		getXMLData();
	}
	public GetLatticeValuesViaXML(boolean useDesign) {
		_useDesign = useDesign;
		_theDate = determineTheDate(null);
		getXMLData();
	}
	public GetLatticeValuesViaXML(Store aStore, boolean useDesign) {
		_useDesign = useDesign;
		_theDate = determineTheDate(aStore);
		getXMLData();
	}
	
	/**
	 * The only constructor that sets accelerator and case before fetching, so the id in the URL
	 * reflects them.
	 */
	public GetLatticeValuesViaXML (Store aStore, Accelerator a, Case c) {
		_useDesign = false;
		_theDate = determineTheDate(aStore);
		theStore = aStore;
		theAccelerator = a;
		theCase = c;
		
		getXMLData();
	}
	/**
	 * 
	 * @param aStore
	 * @return the date
	 */
	private Date determineTheDate(Store aStore) {
		if (aStore == null) {
			return new Date();
		}
		return aStore.getStart();
	}
	public void setDate (Date d) {
		_theDate = d;
	}
	/**
	 * Get the date for which the lattice function is currently valid
	 * @return
	 */
	public Date getDate() {
		return _theDate;
	}
	/**
	 * See if the provided date is appropriate for the stored lattice function
	 * This returns true if the 'date' is within one week before and one week after 
	 * the current '_theDate'
	 * @param d
	 * @return true if the date is okay; false otherwise
	 */
	public boolean dateIsOkay (Date d) {
		// A null date is taken as now. Both ends are open: with the stored date at T ms, T +
		// 604799999 passes but T + 604800000 fails.
		if (d == null) {
			d = new Date();
		}
		long aWeek = 1000 * 60 * 60 * 24 * 7;
		
		long dTime = d.getTime();
		long thenPlusAWeek = _theDate.getTime() + aWeek;
		long thenMinusAWeek = _theDate.getTime() - aWeek;
		
		_debug.pln(2, 
				"New date: " + dTime + " (" + d + ")" +
				", Old Date: " + _theDate.getTime() + " (" + _theDate + ")" +
				", earliest date=" + thenMinusAWeek +
				", latest date=" + thenPlusAWeek +
				", (A Week=" + aWeek + ")");    
		
		return ((dTime < thenPlusAWeek) && (dTime > thenMinusAWeek));

	}
	private void getXMLData() {
		_debug.setOwner(this);
		// Unless a server was chosen explicitly, running under the developer account switches the
		// static server to the test one, and that stays for later instances.
		if (!userDefinedServer) {
			String myName = System.getProperty("user.name");
			if (myName.equals("latticedev")) { // The developer account goes to the test server.
				LatticeDBServer = myTestServer;
			}
		}
		_debug.pln(1, "Getting lattice functions from server " + LatticeDBServer + " at time " + _theDate);
		SAXParserFactory factory = SAXParserFactory.newInstance();
		try {
			// Do not resolve external entities from the downloaded document
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser saxParser = factory.newSAXParser();

			// The date, formatted yyyy-MM-dd, and the predicted lattice id are appended only when
			// a reference date exists.
			myURL = LatticeDBServer + "?client=storephysics";
		
			if (_theDate != null) {
				SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
				String sqlDate = fmt.format(_theDate);
				myURL = myURL + "&date=" + sqlDate + "&id=" + getLatticeID();
			}
			_debug.pln(1, "Full URL=" + myURL);
			
			URL db = new URL (myURL);	
			// The parser calls startElement and characters on this object as it reads, so the
			// shared table fills during this call.
			saxParser.parse(db.openStream(), this);
		}
		catch (Throwable t) {
			//  Absorb the exception and continue processing
			t.printStackTrace();
		}
		// Any failure in the block above is printed and swallowed, so the constructor still
		// returns, and the count shows how many rows arrived before it.
		_debug.pln(1, "Successful retrieval of " + _numRows + " lattice locations");
		if (_debug.shouldPrint(3)) {
			dump();
		}
	}
	/**
	 * Returns the previous server so a caller can restore it through setServer.
	 */
	public static String setToProductionServer () {
		userDefinedServer = true;
		String temp = LatticeDBServer;
		LatticeDBServer = theProductionServer;
		return temp;
	}
	public static String setToTestServer () {
		userDefinedServer = true;
		String temp = LatticeDBServer;
		LatticeDBServer = myTestServer;
		return temp;
	}
	public static String setServer(String s) {
		userDefinedServer = true;
		String temp = LatticeDBServer;
		LatticeDBServer = s;
		return temp;
	}
	public int getLatticeID() {
		return predictLatticeID(theAccelerator, theCase);
	}
	/**
	 * Accelerator 30011 picks the low-beta id for case alias above 10 and the 150 GeV id
	 * otherwise; a null accelerator does the same, with a null case counted as low beta. Main
	 * Injector id 30007 gets MI_8 and any other Main Injector gets MI_150. Anything else throws.
	 * For accelerator 30011 the case must be non-null.
	 */
	public static int predictLatticeID(Accelerator a, Case c) {
		if (a == null) {
			if (c == null) {
				return LOW_BETA_LATTICE_NUMBER;
			}
			if (c.getCaseAlias() > 10) {
				return LOW_BETA_LATTICE_NUMBER;
			}
			return TEV_150_LATTICE_NUMBER;			
		}
		if ((a.getIntAccelerator() == 30011)  && (c.getCaseAlias() > 10)) {
			return LOW_BETA_LATTICE_NUMBER;
		}
		else if ((a.getIntAccelerator() == 30011) && (c.getCaseAlias() <= 10)) {
			return TEV_150_LATTICE_NUMBER;
		}
		else if (a.isMI()) {
			if (a.getIntAccelerator() == 30007) {
				return MI_8_LATTICE_NUMBER;
			}
			else {
				return MI_150_LATTICE_NUMBER;
			}
		}
		else {
			throw new IllegalArgumentException("Do not know how to load a lattice function for machine='"+a.getName()+"'"+
					", case='" + c.getCaseAlias() + "'");
		}
	}
	
	private void getXMLDataOld() {
		throw new IllegalArgumentException ("The method, getXMLDataOld, is no longer supported");
	}
	
	private boolean _useDesign = false;
	
	public void useDesign() {
		_useDesign = true;
	}
	public void useMeasured() {
		_useDesign = false;
	}
	/**
	 * See is this lattice function is valid for the given date
	 * @param d the date of interest
	 */
	public boolean valid(Date d) {
		// Compares against the window of the most recently parsed row. Both ends are inclusive.
		// These fields persist across rows until a later attribute overwrites them.
		if (   _endDate == null) {
			return (_startDate.compareTo(d) <= 0);
		}
		else {
			return ((_startDate.compareTo(d) <= 0) && (_endDate.compareTo(d) >= 0));
		}		
	}
	/**
	 * Returns the shared static table itself, not a copy.
	 */
	public Hashtable<String, Double> getMap() {
		return latticeNumbers;
	}
	public LatticeFunctions getLatticeFunctions(Case aCase, Accelerator anAccelerator, Detector aDetector) {
		_debug.pln(1, "getLatticeFunctions called for case=" + aCase + ", accelerator=" + anAccelerator + ", detector=" + aDetector);
		LatticeFunctions _lattFunct = null;

		// Energy and machine are set here only for a Tevatron accelerator. Otherwise, apart from
		// the Main Injector branch below, they keep whatever the parser or an earlier call left in
		// the fields.
		if (anAccelerator.equals("Tevatron")) {
			_machine = "Tevatron";
			if (aCase.getCaseAlias() <= 10) {
				_energy = "150";
			}
			else {
				_energy = "980";
			}
		}
		
		// A horizontal E11 flying wire gives location "FW_E11_Horiz". Sync-light and IP locations
		// carry no plane suffix.
		boolean addPlane = true; // Should the plane ("Horiz" or "Vert") be appended to the location string?
		if (aDetector.equals("FLYING_WIRE_E11")) {
			_location = "FW_E11_";
		}
		else if (aDetector.equals("FLYING_WIRE_E17")) {
			_location = "FW_E17_";		
		}
		else if (aDetector.isAFlyingWire()) {
			// Hack for those cases where the detector has not been set	
			_location = "FW_E11_";
		}
		else if (aDetector.equals("SYNC_LIGHT") || aDetector.equals("SYNC_LIGHT_PROTON")) {
			_location = "SyncLight_Proton";
			addPlane = false;
		}
		else if (aDetector.equals("SYNC_LIGHT_PBAR")) {
			_location = "SyncLight_PBar";
			addPlane = false;
		}
		else if (aDetector.isCDFIP()) {
			_location = "CDF_IP";
			addPlane = false;
		}
		else if (aDetector.isD0IP()) {
			_location = "D0_IP";
			addPlane = false;
		}
		// A detector that is neither horizontal nor vertical gets no suffix.
		if (addPlane) {
			if (aDetector.isHorizontal()) {
				_location += "Horiz";
			}
			else if (aDetector.isVertical()) {
				_location += "Vert";
			}
		}
		// Case alias 5 maps to "5" and alias 15 to "15"; the Main Injector branch below replaces
		// this with "0".
		if (aCase.getCaseAlias() <= 10) {
			_caseString = "5";
		}
		else {
			_caseString = "15";
		}
		// For the Main Injector all four key parts are overwritten. At 8 GeV a horizontal detector
		// maps to I78_FW102 and any other to I78_FW103.
		if (anAccelerator.isMI()) {
			_machine = "MI";
			_caseString = "0";
			_energy = "150";
			if (anAccelerator.equals("MAIN_INJECTOR_8GEV")) {
				if (aDetector.isHorizontal()){
					_location = "I78_FW102";
				}
				else {
					_location = "I78_FW103";
				}
			}
			else { // Main Injector at 150 GeV
				_energy = "150";
				if (aDetector.isHorizontal()){
					_location = "I78_FW102";
				}
				else {
					_location = "I78_FW102";
				}
			}
			addPlane = false;
		}
			
		// Keys in latticeNumbers are "energy:machine:location:case:attribute"
		String s = getIndex();
		_debug.pln (1, "Index prefix = " + s);
		
		String trialKey = s+":BetaX1";
		
		// A missing BetaX1 key is fatal, and the message carries the whole table and the query URL
		// to show what did arrive.
		if ((latticeNumbers != null) && (!latticeNumbers.containsKey(trialKey))) {
			throw new RuntimeException("Oops!  The key " + trialKey +" does not exist in the HashTable latticeNumbers.\n" +
					"Dump of the HashTable:\n" +
					latticeNumbers + "\n" +
					"the URL was " + myURL);
		}
		// The layout is chosen by which keys exist: BetaY1 present means the full set, AlfaX1
		// present means the partial set, and otherwise only betas are read. In this full branch,
		// betas and dispersions are divided by 100 and alphas are not.
		if (latticeNumbers.containsKey(s+":BetaY1")) {  //  General case
			
			double BetaX1 = (latticeNumbers.get(s+":BetaX1")).doubleValue()/100;
			double AlfaX1 = (latticeNumbers.get(s+":AlfaX1")).doubleValue();
			
			double BetaY1 = (latticeNumbers.get(s+":BetaY1")).doubleValue()/100;
			double AlfaY1 = (latticeNumbers.get(s+":AlfaY1")).doubleValue();
			
			double BetaX2 = (latticeNumbers.get(s+":BetaX2")).doubleValue()/100;
			double AlfaX2 = (latticeNumbers.get(s+":AlfaX2")).doubleValue();
			
			double BetaY2 = (latticeNumbers.get(s+":BetaY2")).doubleValue()/100;
			double AlfaY2 = (latticeNumbers.get(s+":AlfaY2")).doubleValue();
			
			double DspX = (latticeNumbers.get(s+":DspX")).doubleValue()/100;
			double DspXp = (latticeNumbers.get(s+":DspXp")).doubleValue()/100;
			
			double DspY = (latticeNumbers.get(s+":DspY")).doubleValue()/100;
			double DspYp = (latticeNumbers.get(s+":DspYp")).doubleValue()/100;
			

			_lattFunct = new LatticeFunctions (AlfaX1, BetaX1, DspX, AlfaX2, BetaX2, DspXp, AlfaY1, BetaY1, DspY, AlfaY2, BetaY2, DspYp, aDetector.isHorizontal());
		
		}
		else if (latticeNumbers.containsKey(s+":AlfaX1")) { // Only BetaX1/AlfaX1 and BetaY2/AlfaY2 are available
			double BetaX1 = (latticeNumbers.get(s+":BetaX1")).doubleValue();
			double AlfaX1 = (latticeNumbers.get(s+":AlfaX1")).doubleValue();
			
			double BetaY2 = (latticeNumbers.get(s+":BetaY2")).doubleValue();
			double AlfaY2 = (latticeNumbers.get(s+":AlfaY2")).doubleValue();
			
			double DspX = (latticeNumbers.get(s+":DspX")).doubleValue() / 100;
			double DspXp = (latticeNumbers.get(s+":DspXp")).doubleValue() / 100;
			
			double DspY = (latticeNumbers.get(s+":DspY")).doubleValue() / 100;
			double DspYp = (latticeNumbers.get(s+":DspYp")).doubleValue() / 100;		
	
			_lattFunct = new LatticeFunctions (AlfaX1, BetaX1, DspX, AlfaX1, 0, DspXp, AlfaY2, 0, DspY, AlfaY2, BetaY2, DspYp, aDetector.isHorizontal());	
		}
		else { // Only beta functions are available
			double BetaX1 = (latticeNumbers.get(s+":BetaX1")).doubleValue();
			
			double BetaY2 = (latticeNumbers.get(s+":BetaY2")).doubleValue();
	
			_lattFunct = new LatticeFunctions (0, BetaX1, 0, 0, 0, 0, 0, 0, 0, 0, BetaY2, 0, aDetector.isHorizontal());	
		}
	
		return _lattFunct;
	}
	@Override
	public void startElement(String namespaceURI,
			String lName, // local name
			String qName, // qualified name
			Attributes attrs) throws SAXException {
		// A parser without namespace support reports an empty local name, so the qualified name is
		// used.
		String eName = lName; // element name
		if ("".equalsIgnoreCase(eName))
			eName = qName; // namespaceAware = false

		
		_debug.pln(3, "Element name = " + eName);
		
		if (attrs != null) {
			for (int i = 0; i < attrs.getLength(); i++) {
				// Get names and values for each attribute
				String aName = attrs.getLocalName(i); // Attr name
				if ("".equalsIgnoreCase(aName))
					aName = attrs.getQName(i);
				
				
				// Attributes on any element update the row's window and key parts. Dates are
				// stretched to the start of the first day and the end of the last day.
				if (aName.equalsIgnoreCase("StartDate")) {
					_startDate = myParseDate(attrs.getValue(i), true); // Beginning of day
				}
				else if (aName.equalsIgnoreCase("EndDate")) {
					_endDate = myParseDate(attrs.getValue(i), false); // End of day
				}
				else if (aName.equalsIgnoreCase("Energy")) {
					_energy = attrs.getValue(i);
				}
				else if (aName.equalsIgnoreCase("Machine")) {
					_machine = attrs.getValue(i);
				}
				else if (aName.equalsIgnoreCase("Location")) {
					_location = attrs.getValue(i);
				}
				else if (aName.equalsIgnoreCase("Case")) {
					_caseString = attrs.getValue(i);
				}
			}
		}
		// Any other element names the attribute for the text that follows, so
		// <BetaX1>12.3</BetaX1> stores 12.3 under the current prefix plus ":BetaX1".
		if (!eName.equalsIgnoreCase("lattFunct") && !eName.equalsIgnoreCase("lftable")) {
			_lastAttribute = eName;
		}
		// Each lattFunct element counts as one row.
		if (eName.equalsIgnoreCase("lattFunct")) {
			_numRows++;
		}
	}

	/**
	 * Expects yyyy-MM-dd. The all-zero date means "no date" and returns null. The month digits are
	 * shifted down by one to match Calendar's zero-based months.
	 */
	private Date myParseDate (String s, boolean morning) {
		if (s.equals("0000-00-00")) {
			return null;
		}
		
		int year = Integer.parseInt(s.substring(0,4));
		int month = Integer.parseInt(s.substring(5,7)) - 1;  // Months in the string start at 1, Calendar months start at 0
		int day = Integer.parseInt(s.substring(8, 10));
		
		if (morning) {
			_calendar.set(year, month, day, 0, 0, 0);
		}
		else { // i.e., if (evening)
			_calendar.set(year, month, day, 23, 59, 59);
		}
		
		Date d = _calendar.getTime();
		
		return d;
	}
	/**
	 * This does not do the low-level (efficient) XML parsing; it just 'listens' to the SAX parser.
	 * This method receives arrays of characters which has events that occur in it.  Each of these
	 * events can occur in any one of the < >whatever< \> cells in the file
	 * One must check the variable '_lastAttribute' to see what attribute name that this event refers
	 * to.
	 */
	@Override
	public void characters(char[] buf, int offset, int len) throws SAXException {

		// Text that does not parse as a number, such as labels or whitespace, is dropped. Clearing
		// _lastAttribute afterwards means only the first text chunk after an element start is
		// recorded.
		if (len > 0) {
			String s = new String(buf, offset, len);
			try {
				
				double value = Double.valueOf(s).doubleValue();   // This will fail when s has no value, like 'Row1'
				addToLFHash(_lastAttribute, value);
			}
			catch (Exception e)  {
				// do nothing
			}	
			_lastAttribute = null;

		}	
		
	}
	/**
	 * Unset parts appear as "null" in the key.
	 */
	private String getIndex() {
		return _energy+":"+_machine+":"+_location+":"+_caseString;
	}
	private String _lastAttribute = null;
	/**
	 * Static, so every instance shares and adds to one table. Nothing shown clears it, so later
	 * fetches overwrite matching keys and leave others in place.
	 */
	private static Hashtable<String, Double> latticeNumbers = new Hashtable<String, Double>();
	/**
	 * Stores only when the reference date lies inside the current row's window. With a null
	 * reference date, Date.compareTo(null) throws, characters swallows it, and nothing is stored.
	 */
	private void addToLFHash(String attribute, double value) {
		if (attribute != null) {
			String key = getIndex() + ":" + attribute;
			if (valid(_theDate)) {
				latticeNumbers.put(key, new Double(value));
				_debug.pln(3, "Adding " + key + ", " + value);
			}
			else {
				_debug.pln(1, "Date mismatch for " + key + ", " + value);
				_debug.pln(1, "This date is '" + _theDate + "', start date is '" + _startDate + "', end data is '" + _endDate + "'");
			}
		}
	}
	public void dump() {
		System.out.println (latticeNumbers.toString());
	}
	private Accelerator theAccelerator = null;
	private Case theCase = null;
	private Store theStore = null;
	private int theSet = 0;
	private Particle theParticle;
	
	@Override
	public Accelerator getAccelerator() {
		return theAccelerator;
	}
	@Override
	public Case getCase() {
		return theCase;
	}
	@Override
	public Store getStore() {
		return theStore;
	}
	/**
	 * Requires a store to be set first.
	 */
	@Override
	public int getIntStore() {
		return theStore.getNumber();
	}
	@Override
	public int getSet() {
		return theSet;
	}
	@Override
	public Particle getParticle() {
		return theParticle;
	}
	/**
	 * Does not refetch, because getXMLData runs only from the constructors.
	 */
	@Override
	public void setAccelerator(Accelerator a) {
		theAccelerator = a;
	}
	@Override
	public void setCase(Case c) {
		theCase = c;
	}
	@Override
	public void setStore(Store s) {
		theStore = s;
	}
	@Override
	public void setSet(int s) {
		theSet = s;
	}
	@Override
	public void setParticle(Particle p) {
		theParticle = p;
	}
}
