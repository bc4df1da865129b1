/*
 * Converts FsmDestination blocks to and from the colon-separated rows an editor panel shows, and
 * builds blocks from name strings. displayDestination emits a type box, row and column fields and,
 * for the three known subtypes, a name field; setDestination reads the same positions back, so
 * both must keep that row order. resolveDestination strips an optional [rows x cols] suffix, picks
 * printout or client by leading header, and otherwise makes an internal variable destination with
 * an upper-cased name.
 */
package gov.velvetro.controls.applications.fsm.builder.components.destination;

import gov.velvetro.controls.applications.fsm.emulator.output.FsmClientDestination;
import gov.velvetro.controls.applications.fsm.emulator.output.FsmDestination;
import gov.velvetro.controls.applications.fsm.emulator.output.FsmInternalDestination;
import gov.velvetro.controls.applications.fsm.emulator.output.FsmPrintoutDestination;

import java.util.LinkedList;
import java.util.List;

/**
 * Manages the data displayed for an FsmDestination block.<p>
 * 
 */

public class DestinationManager {


	// **********
	// constants
	// **********
	private static final String[] TYPES = {"Printout","Client","Variable"};
	/**
	 * Checked in order by resolveDestination; a header's position picks the switch case there.
	 */
	public  static final String[] OUTPUT_HEADERS = {"Printout","Client"};


	// **********
	// display interface
	// **********

	public List<String> displayDestination(FsmDestination destination) {
		List<String> data = new LinkedList<String>();
		String type = "";
		// Joins the choices with colons, so the box row reads e.g.
		// Box:Type:<description>:Printout:Client:Variable.
		for (String t: getTypes()) {
			type = type + ("".equals(type) ? t : ":" + t);
		}
		data.add("Box:Type:"+destination.getDescription()+":"+type);
		data.add("Field:Number Of Rows:"+destination.getNrows());
		data.add("Field:Number Of Columns:"+destination.getNcols());
		if (destination instanceof FsmPrintoutDestination) {
			// The name row is index 3, the position setDestination reads the name from.
			data.add("Field:Print Name:"+((FsmPrintoutDestination)destination).getName());
		} else if (destination instanceof FsmClientDestination) {
			data.add("Field:Client Name:"+((FsmClientDestination)destination).getName());
		} else if (destination instanceof FsmInternalDestination) {
			data.add("Field:Variable Name:"+((FsmInternalDestination)destination).getName());
		}
		return data;
	}

	/**
	 * Index follows TYPES order: 0 printout, 1 client, 2 internal variable; all three 1x1 blocks
	 * are built on each call and an index outside 0..2 throws ArrayIndexOutOfBoundsException.
	 */
	public FsmDestination getDestination(int i) {
		FsmDestination o1 = new FsmPrintoutDestination("Print",1,1);
		FsmDestination o2 = new FsmClientDestination("NAME",1,1);
		FsmDestination o3 = new FsmInternalDestination("VAR",1,1);
		return (new FsmDestination[]{o1,o2,o3})[i];
	}

	/**
	 * Rows 1 and 2 have the form Field:label:value, so piece 2 is the count, e.g. Field:Number Of
	 * Rows:4 gives 4; the name goes through last() so colons inside it survive. A bad column count
	 * throws after rows were already set.
	 */
	public void setDestination(FsmDestination block, List<String> newdata) throws Exception {
		try {
			block.setNrows(Integer.parseInt(newdata.get(1).split(":")[2].trim()));
			block.setNcols(Integer.parseInt(newdata.get(2).split(":")[2].trim()));
			if (block instanceof FsmPrintoutDestination) {
				((FsmPrintoutDestination)block).setName(last(newdata.get(3),":",2));
			} else if (block instanceof FsmClientDestination) {
				((FsmClientDestination)block).setName(last(newdata.get(3),":",2));
			} else if (block instanceof FsmInternalDestination) {
				((FsmInternalDestination)block).setName(last(newdata.get(3),":",2));
			}
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Example: Client MYNAME[2x3] gives dim {2,3}, becomes Client MYNAME, matches header 1 and
	 * yields a client named MYNAME; abc matches nothing and becomes a 1x1 internal destination
	 * ABC.
	 */
	public FsmDestination resolveDestination(String nameid) throws Exception {
		try {
			String s1,s2;
			/* determine dimension if any */
			int[] dim = dim(nameid);
			/* eliminate any dimension from the name */
			int sub1 = nameid.indexOf("[");
			int sub2 = nameid.indexOf("]");
			// Only the first [ and first ] count, and text after ] is joined to the name with no
			// space, so Printout [2x2] X becomes PrintoutX.
			if (sub1!=-1 && sub2!=-1) {
				s1 = nameid.substring(0,sub1).trim();
				s2 = nameid.substring(sub2+1).trim();
				nameid = s1+s2;
			}
			/* build block */
			int cnt = 0;
			FsmDestination block = null;
			for (String h: OUTPUT_HEADERS) {
				// startsWith is case-sensitive, so printout matches no header and becomes a
				// variable named PRINTOUT.
				if (nameid.startsWith(h)) {
					switch (cnt) {
						case 0: block = new FsmPrintoutDestination("Printout",dim[0],dim[1]);
							break;
						case 1: block = new FsmClientDestination(nameid.substring(6).trim(),dim[0],dim[1]);
							break;
					}
					break;
				}
				cnt+=1;
			}
			// cnt reaches the header count only when the loop finished without a break, i.e. no
			// header matched.
			if (cnt==OUTPUT_HEADERS.length) {
				block = new FsmInternalDestination(nameid.trim().toUpperCase(),dim[0],dim[1]);
			}
			return block;
		} catch (Exception e) {
			throw e;
		}
	}

	// **********
	// accessors
	// **********
	public String[] getTypes() {
		return TYPES;
	}

	/**
	 * Reads [RxC] with a lowercase x into {rows, cols}; on any failure the remaining entries keep
	 * 1, e.g. no brackets gives {1,1}, [3x] gives {3,1} and [2X3] gives {1,1}.
	 */
	public int[] dim(String nameid) {
		int[] dim = {1,1};
		try {
			int sub1 = nameid.indexOf("[");
			int sub2 = nameid.indexOf("]");
			String[] sdim = nameid.substring(sub1+1,sub2).trim().split("x");
			dim[0] = Integer.parseInt(sdim[0].trim());
			dim[1] = Integer.parseInt(sdim[1].trim());
		} catch (Exception e) {}
		return dim;
	}

	/**
	 * Rejoins the pieces of s from index ind on, e.g. last("Field:Client Name:a:b", ":", 2) gives
	 * a:b; with too few pieces the result is empty. split treats delim as a regex, while the
	 * rejoin inserts it literally.
	 */
	public String last(String s, String delim, int ind) {
		String out = "";
		String[] sa = s.split(delim);
		for (int i=ind; i< sa.length; i++) {
			out = out + ("".equals(out) ? sa[i] : delim + sa[i]);
		}
		return out;
	}
	
	// **********
	// more general functions
	// **********
	public boolean isSetting(String id) {
		// True when the id has at least three characters and its second is ':', '_' or '&', e.g.
		// A:X.
		if (id.length()<3) return false;
		return (id.charAt(1)==':' || id.charAt(1)=='_' || id.charAt(1)=='&');
	}
}
