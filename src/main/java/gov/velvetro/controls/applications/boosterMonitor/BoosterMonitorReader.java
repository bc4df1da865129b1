/*
 * Parses a booster monitor XML document and sorts the resulting nodes into accelerator devices,
 * snapshots and actions. execute runs parseFile, then processDoc, which rebuilds the three lists
 * from what walkDoc leaves in allObjects. The getters copy those lists into arrays, and the device
 * and snapshot getters also rewrite hex clock names in place. main finds the document as a
 * classpath resource or, failing that, as a file name, and prints the parsed relations.
 */
package gov.velvetro.controls.applications.boosterMonitor;

import gov.velvetro.controls.daq.events.ClockEvent;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Vector;

import org.xml.sax.InputSource;

public class BoosterMonitorReader extends GenericReader {

Vector<AccDevice> 		accDevices;
Vector<Snapshot>		snapshots;
Vector<Action>			actions;

/**
 * Prints each node's key with its parent and child keys; the heading uses the first node's name,
 * so the array should hold one kind of node, and an empty array prints nothing.
 */
public void dumpRel(GNode[] nodes) {
	if(nodes.length == 0) return;

	String msg = "Number of " + nodes[0].getNodeName() + " Instances: ";
	System.out.println("\n" + msg + nodes.length);
	System.out.println("--------------------------------------");
	for(int i=0; i<nodes.length; i++) {
		GNode[] p = nodes[i].allParents();
		GNode[] c = nodes[i].allChildren();
		System.out.println( "  N: " +  nodes[i].key() );
		for(int j=0; j<p.length; j++) {
			System.out.println( "    P: " + p[j].key() );
		}
		for(int j=0; j<c.length; j++) {
			System.out.println( "    C: " + c[j].key() );
		}
	}
}


public static void main(String[] argv) {
	// Exactly one argument, the document name, is accepted; otherwise the program exits with
	// status 1.
	if(argv.length != 1) {
		System.exit(1);
	}
	BoosterMonitorReader gr = null;

	String pkg = "gov.velvetro.controls.applications.boosterMonitor";
	// The leading slash makes getResource resolve the name from the classpath root, not relative
	// to this package.
	String base = "/gov/velvetro/controls/applications/boosterMonitor/" + argv[0];

	try {
		URL url = new BoosterMonitorReader().getURL(base);
		System.out.println(url);
		if(url != null) {
			System.out.println("URL looks like: " + url.toString());
			InputStream is = url.openStream();
			InputSource source = new InputSource(is);
			gr = new BoosterMonitorReader(source, pkg);
		}
	} catch(IOException e) {
		System.err.println(e);
	}
	// If the resource is missing or fails to open, the argument is treated as a plain file name
	// instead.
	if(gr == null) gr = new BoosterMonitorReader(argv[0], pkg);

	boolean ok = gr.execute();
	if(ok) {
		String[] an = gr.getTopLevelNames();
		String[] av = gr.getTopLevelValues();
		for(int i=0; i<an.length; i++) {
			System.out.println("Toplevel: " + an[i] + "=" + av[i]);
		}
		gr.dumpRel( gr.getAccDevices() );
		gr.dumpRel( gr.getSnapshots() );
		gr.dumpRel( gr.getActions() );
	}

}

public URL getURL(String name) {
	URL url = this.getClass().getResource(name);
	return url;
}


public boolean execute() {
	boolean rvalue = false;
	if( parseFile() ) {
		rvalue = processDoc();
	}
	return rvalue;
}

public boolean processDoc() {
	boolean rvalue = false;

	// Clear the lists at each re-visit, just in case
	allObjects = new Vector<GNode>();
	accDevices = new Vector<AccDevice>();
	snapshots = new Vector<Snapshot>();
	actions = new Vector<Action>();

	walkDoc();

	// Now sort the big vector by object type
	for(int i=0; i<allObjects.size(); i++) {
		GNode cand = allObjects.get(i);
		if(cand instanceof AccDevice) {
			accDevices.add( (AccDevice) cand);
		} else if(cand instanceof Snapshot) {
			snapshots.add( (Snapshot) cand);
		} else if(cand instanceof Action) {
			actions.add( (Action) cand);
		}
	}

	// Always true; failure can only come from parseFile in execute.
	rvalue = true;
	return rvalue;
}

public BoosterMonitorReader() {
	allObjects = new Vector<GNode>();
	accDevices = new Vector<AccDevice>();
	snapshots = new Vector<Snapshot>();
	actions = new Vector<Action>();
}


public BoosterMonitorReader(String fname, String pkg) {
	this.setXmlFile(fname);
	this.setPackage(pkg);
	allObjects = new Vector<GNode>();
	accDevices = new Vector<AccDevice>();
	snapshots = new Vector<Snapshot>();
	actions = new Vector<Action>();
}


public BoosterMonitorReader(InputSource source, String pkg) {
	this.setXmlSource(source);
	this.setPackage(pkg);
	allObjects = new Vector<GNode>();
	accDevices = new Vector<AccDevice>();
	snapshots = new Vector<Snapshot>();
	actions = new Vector<Action>();
}

/**
 * Only names starting with 0x, in any case, are converted: "0x1F" decodes to 31 and is replaced by
 * the clock event name for 31. A bad hex tail throws NumberFormatException, and a null name fails
 * at toLowerCase.
 */
private String hexToClockName(String cand) {
	String rvalue = cand;
	if(cand.toLowerCase().startsWith("0x")) {
		int ihx = Integer.decode(cand).intValue();
		rvalue = ClockEvent.clockEventNumberToName(ihx);
		System.out.println("Clock event number conversion " + cand + "->" + rvalue);
	}
	return rvalue;
}


public AccDevice[] getAccDevices() {
	AccDevice[] rvalue = new AccDevice[accDevices.size()];
	for(int i=0; i<accDevices.size(); i++) {
		rvalue[i] = accDevices.get(i);
		String cand = this.hexToClockName( rvalue[i].getClockName() );
		// The converted name is written back into the listed object itself, so the change lasts
		// beyond this call.
		rvalue[i].setClockName( cand );
	}
	return rvalue;
}

public Snapshot[] getSnapshots() {
	Snapshot[] rvalue = new Snapshot[snapshots.size()];
	for(int i=0; i<snapshots.size(); i++) {
		rvalue[i] = snapshots.get(i);
		String cand = this.hexToClockName( rvalue[i].getClockName() );
		rvalue[i].setClockName( cand );
	}
	return rvalue;
}

public Action[] getActions() {
	Action[] rvalue = new Action[actions.size()];
	for(int i=0; i<actions.size(); i++) {
		rvalue[i] = actions.get(i);
	}
	return rvalue;
}

}
