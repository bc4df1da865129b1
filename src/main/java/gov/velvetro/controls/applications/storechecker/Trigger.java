package gov.velvetro.controls.applications.storechecker;

import gov.velvetro.controls.applications.osda.Utilities;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;

/**
 * A class that keeps track of a trigger.
 */
public class Trigger {

	/**
	 * Values of the type attribute that isTriggered recognises. Any other type never fires.
	 */
	public static final String	ON_SET			= "onSet";
	public static final String	END				= "end";
	public static final String	ABANDONED		= "abandoned";

	String						description		= "";
	String						type;
	String						owner;
	String						theCase;
	/**
	 * Minimum set count for ON_SET. At 0 (no number attribute), ON_SET fires as soon as the case
	 * has a set list.
	 */
	int							set				= 0;
	String[]					mailingList		= null;
	Utilities					utils			= new Utilities();

	/**
	 * Stores as decimal strings; for example, 1234 is kept as "1234".
	 */
	Vector<String>				completedStores	= new Vector<String>();

	private File				htmlFile		= null;

	private File				textFile		= null;

	//flag that indicates whether the email should be sent or not
	boolean						on				= false;

	//flag that indicates whether the report is bad or not
	boolean						foundErrors		= false;

	/**
	 * Returns a handle to the corresponding report for this trigger and store.
	 */
	public File getResultFile(boolean html) {
		if (html){
			return htmlFile;
		}
		else{
			return textFile;
		}
	}

	/**
	 * Checks whether this trigger has already fired for this store.
	 */
	public boolean hasFired(int store) {
		// htmlFile is assigned only after isTriggered has returned true.
		if (htmlFile.exists()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * A constructor that builds a trigger object given a (jdom) Element with
	 * information about the trigger condition.
	 * 
	 * @param trigger
	 *            The trigger (jdom) Element.
	 */
	public Trigger(Element trigger) {
		owner = trigger.getAttributeValue("owner");
		type = trigger.getAttributeValue("type");
		theCase = trigger.getAttributeValue("case");
		if (trigger.getAttributeValue("number") != null)
			set = Integer.parseInt(trigger.getAttributeValue("number"));
		List notify = trigger.getChildren("notify");
		int i = 0;
		// One address per notify child, in document order. A child without an email attribute
		// leaves a null entry.
		mailingList = new String[notify.size()];
		Iterator m = notify.iterator();
		while (m.hasNext()) {
			Element mail = (Element) m.next();
			mailingList[i] = mail.getAttributeValue("email");
			i++;
		}
		on = false;
	}

	/**
	 * Keeps track of the stores that have already been checked by this trigger.
	 * The list is maintained to avoid searches for this trigger that have
	 * already been verified.
	 */
	public void addToCompletedList(String store) {
		completedStores.add(store);
	}

	/**
	 * Returns true if this store has already been searched for this trigger.
	 */
	public boolean isComplete(String store) {
		return completedStores.contains(store);
	}

	/**
	 * Returns true if this trigger is triggered.
	 * 
	 * ON_SET = "onSet"; END = "end"; ABANDONED = "abandoned";
	 * 
	 * @param store
	 *            The store number in question.
	 * 
	 */
	public boolean isTriggered(int store) {

		// Names combine the store and this object's hash code. For example, store 1234 gives
		// "<results dir>1234_<hash>.html".
		String htmlFileName = StoreChecker.getResultsDirectory() + store + "_"
				+ hashCode() + ".html";
		String textFileName = StoreChecker.getResultsDirectory() + store + "_"
				+ hashCode() + ".txt";
		
		// A store that has fired is never checked again, so each trigger fires at most once per
		// store per instance.
		if (isComplete("" + store)) {
			return false;
		}

		if (type.equals(ON_SET)) {
			List setList = utils.getSetsForCaseInTree(store, theCase);
			if (setList == null) {
				return false;
			}
			int numSets = 0;
			Iterator setIter = setList.iterator();
			while (setIter.hasNext()) {
				Element aSet = (Element) setIter.next();
				// Sets carrying an "old" attribute are not counted.
				if (aSet.getAttributeValue("old") == null) {
					numSets++;
				}
			}
			// For example, with number 3, three sets without "old" fire the trigger.
			if (numSets >= set) {
				addToCompletedList("" + store);
				htmlFile = new File(htmlFileName);
				textFile = new File(textFileName);
				on = true;
				description = "Triggered: more than "+set+ " sets in the "+theCase+" case.";
				return true;
			}
			return false;
		} else if (type.equals(END)) {
			// When END or ABANDONED does not fire, the store is not marked complete, so it is
			// checked again on the next call.
			if (isEnded(store)) {
				addToCompletedList("" + store);
				htmlFile = new File(htmlFileName);
				textFile = new File(textFileName);
				on = true;
				description= "Triggered: the store ended.";
				return true;
			}
		} 
		else if (type.equals(ABANDONED)) {
			if (isAbandoned(store)) {
				addToCompletedList("" + store);
				description= "Triggered: the store was abandoned.";
				htmlFile = new File(htmlFileName);
				textFile = new File(textFileName);
				on = true;
				return true;
			}
		} 
		return false;
	}

	/**
	 * Checks if the store was abandoned.
	 * 
	 * @param store
	 *            The store number in question.
	 */
	private boolean isAbandoned(int store) {
		// A "mapped" attribute makes a store count as both abandoned and ended.
		Document tree = utils.getTree(store);
		Element theOwner = tree.getRootElement()
				.getChild("ColliderShot");
		Element storeElement = theOwner.getChild("file");
		if (storeElement.getAttributeValue("mapped") != null) {
			return true;
		}
		if (storeElement.getAttributeValue("notCompleted") != null) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if the store has ended.
	 * 
	 * @param store
	 *            The store number in question.
	 */
	private boolean isEnded(int store) {
		Document tree = utils.getTree(store);
		Element theOwner = tree.getRootElement()
				.getChild("ColliderShot");
		Element storeElement = theOwner.getChild("file");
		if (storeElement.getAttributeValue("mapped") != null) {
			return true;
		}
		// Without "mapped", ended and abandoned are exact opposites, decided by "notCompleted".
		if (storeElement.getAttributeValue("notCompleted") == null) {
			return true;
		}
		return false;
	}

	/**
	 * Sends a report back.
	 * 
	 * @param r
	 *            The report in text form.
	 * @param store
	 *            The store being reported.
	 */
	public void sendMail(String r, String store) {
		// Sends at most once per firing. If doSend is false, on stays true for a later call.
		if (!on) {
			return;
		}
		if (!StoreChecker.doSend())
			return;
		String subject = "Store Checker report on store #" + store;
		// send catches its own errors, so on is cleared even when delivery fails.
		StoreChecker.mailer.send(mailingList, subject, r, false);
		on = false;
	}
}
