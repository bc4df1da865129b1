package gov.velvetro.controls.applications.osda;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * Maps a case alias to its name within one owner. isDefined stays false and the other fields keep
 * their defaults when any lookup fails.
 */
public class Case
{
	public int getCaseAlias() { return ic; }
	public String getCaseAliasString() { return icStr; }
	public String getOwner() { return theOwner; }

	public int ic;		// case alias
	public String icStr;	// case alias as a String
	public String name;	// case name
	public boolean isDefined = false;
	private String theOwner;

	private static Utilities utils = new Utilities();
	/**
	 * Each table is built on first use for its owner and shared by all later instances. A failed
	 * fetch leaves it null, so the next constructor tries again.
	 */
	private static Hashtable<String, String> colliderCaseNames = null;
	private static Hashtable<String, String> pbarTransferCaseNames = null;
	private static Hashtable<String, String> recyclerCaseNames = null;

	/**
	 * Case constructor
	 * @param owner the category in which the case exists, i.e. ColliderShot, etc.
	 * @param ic the case alias
	 */
	public Case(String owner, int ic)
	{
		// Aliases below 1 return at once, with isDefined false.
		if (ic < 1)
			return;
		Hashtable<String, String> caseNames = null;
		if (owner.equals("ColliderShot")) {
			if (colliderCaseNames == null)
				colliderCaseNames = buildCaseList(owner);
			caseNames = colliderCaseNames;
		} else if (owner.equals("PbarTransferShot")) {
			if (pbarTransferCaseNames == null)
				pbarTransferCaseNames = buildCaseList(owner);
			caseNames = pbarTransferCaseNames;
		} else if (owner.equals("RecyclerShot")) {
			if (recyclerCaseNames == null)
				recyclerCaseNames = buildCaseList(owner);
			caseNames = recyclerCaseNames;
		} else {
			System.out.println("ERROR: Illegal owner in Case constructor for case: " + ic);
			return;
		}
		if (caseNames == null) {
			System.out.println("ERROR: Could not fetch the case list in Case constructor for case: " + ic);
			return;
		}
		// Keys are the alias as text, e.g. alias 3 is looked up as "3".
		if (!caseNames.containsKey(new String("" + ic))) {
			System.out.println("ERROR: Illegal owner in Case constructor for case: " + ic);
			return;
		}
		isDefined = true;
		this.ic = ic;
		icStr = "" + this.ic;
		name = (caseNames.get(new String("" + this.ic)));
		theOwner = owner;
	}
	
	/**
	 * Case constructor
	 * @param owner The case owner, i.e. ColliderShot, etc.
	 * @param caseName The name of the case, i.e. p-bar, etc.
	 */
	public Case(String owner, String caseName)
	{
		Hashtable<String, String> caseNames = null;
		if (owner.equals("ColliderShot")) {
			if (colliderCaseNames == null)
				colliderCaseNames = buildCaseList(owner);
			caseNames = colliderCaseNames;
		} else if (owner.equals("PbarTransferShot")) {
			if (pbarTransferCaseNames == null)
				pbarTransferCaseNames = buildCaseList(owner);
			caseNames = pbarTransferCaseNames;
		} else if (owner.equals("RecyclerShot")) {
			if (recyclerCaseNames == null)
				recyclerCaseNames = buildCaseList(owner);
			caseNames = recyclerCaseNames;
		} else {
			System.out.println("ERROR: Illegal owner in Case constructor for case: " + caseName);
			return;
		}
		if (caseNames == null) {
			System.out.println("ERROR: Could not fetch the case list in Case constructor for case: " + caseName);
			return;
		}
		Collection<String> cases = caseNames.values();
		boolean nameIsLegal = false;
		// Remove spaces from the caseName and the collection
		caseName = caseName.trim().replaceAll(" ", "");
		String lowercaseName = "";
		String uppercaseName = "";
		for (String s : cases) {
			if (s.replaceAll(" ", "").equalsIgnoreCase(caseName)) {
				caseName = s;
				nameIsLegal = true;
				break;
			}
		}
		if (!nameIsLegal) {
			System.out.println("ERROR: Case was not found " + caseName);
			return;
		}
		isDefined = true;
		name = caseName;
		theOwner = owner;
		// Now get the case from the mapping
		for (Map.Entry<String, String> entry : caseNames.entrySet()) {
			String next = entry.getValue();
			if (next != null && next.equalsIgnoreCase(caseName)) {
				ic = Integer.parseInt(entry.getKey());
				icStr = ""+ic;
				break;
			}
		}
	}
	
	/**
	 * Fetches a list of all the cases for the given owner category, and creates a Hashtable
	 * mapping the case aliases to their case names.
	 * @param owner The category of cases, i.e. ColliderShot, etc.
	 * @return A Hashtable mapping case aliases (as Strings) to case names.
	 */
	public static Hashtable<String, String> buildCaseList(String owner) {
		List caseList = utils.getCaseList(null, owner);
		if (caseList == null)
			return null;
		Hashtable<String, String> list = new Hashtable<String, String>();
		for (Iterator it = caseList.iterator(); it.hasNext();) {
			Element e = (Element) it.next();
			String name = e.getAttributeValue("name");
			// The key is the desc attribute from character 11 on. A shorter desc throws
			// StringIndexOutOfBoundsException, and a repeated key keeps the last name.
			list.put(e.getAttributeValue("desc").substring(11), name);
		}
		return list;
	}
}
