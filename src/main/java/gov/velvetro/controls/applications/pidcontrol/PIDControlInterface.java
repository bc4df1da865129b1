/*
 * Builds a user interface around a PID controller and runs it as a periodic online job. The
 * constructor loads the layout, creates the controller and restores the saved field values.
 * run(true) builds a functor chain from those fields: a periodic event drives reads of the
 * regulated device and the setting device. Their values go into the controller's functor, which is
 * optionally wrapped to write to a real device, then wrapped in printing. The numeric fields are
 * copied into the controller before the job starts. run(false) stops the job; both branches first
 * save the fields into the shared Properties.
 */
package gov.velvetro.controls.applications.pidcontrol;

import gov.velvetro.controls.applications.thinlet.CommonThinlet;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JThinletFrame;
import gov.velvetro.controls.framework.helpers.DaeSupport;
import gov.velvetro.controls.tools.functors.AbstractFunctor;
import gov.velvetro.controls.tools.functors.FUtils;
import gov.velvetro.controls.tools.functors.Functor;
import gov.velvetro.controls.tools.functors.OnlineFUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PIDControlInterface extends CommonThinlet {
	
	
	private static final long serialVersionUID = 1L;
	private DaeSupport daeSupport = ApplicationManager.getDaeSupport();
	
	private Properties props = null;
	
	/**
	 * Keys are the full class name plus "." plus pname; the default x is returned when there are
	 * no properties or the key is missing.
	 */
	private String getProp(String pname,String x) {
		String val = null;
		if(props != null)  val = props.getProperty(PIDControlInterface.class.getName()+"."+pname);
		return (val != null) ? val : x;
	}
	
	private void savePrefs(String pname,String pvalue) {
		if(props != null) props.setProperty(PIDControlInterface.class.getName()+"."+pname,pvalue.replace('\\', '/'));
	}

	
	/**
	 * The layout must be parsed before readPrefs, because readPrefs uses find() to locate the
	 * fields it fills.
	 */
	PIDControlInterface(Properties properties) {
		props = properties;
		try {
			add(parse("PIDControl.xml"));
		} catch(IOException ioe) {
			ioe.printStackTrace();
			throw new RuntimeException(ioe);
		}

		controller = new PIDController();

		readPrefs();
		messageBox("You need to enable settings to set devices!");
	}


	
	/**
	 * Fields in pidCntrl may hold a device name instead of a number; run() then feeds that
	 * device's live setting into the controller each cycle.
	 */
	private static Set<Object> pidCntrl = new HashSet<Object>(Arrays.asList("outMinP","outMaxP","outMaxPC","outMinPC","lSet"));
	/**
	 * Field names that are saved, restored and applied on each run. Names starting with "k" are
	 * coefficients, so "k3" becomes setCoefficient(3, value).
	 */
	private static Set<Object> prefNames = new HashSet<Object>(Arrays.asList("dev2comp","lSet","dev2set",
	        "dev2read","minErr","maxErr","outMinP","outMaxP","outMinPC","outMaxPC","k0","k1","k2","k3","k4","k5",
	        "fTime","sTime"));
	private void print(Object o) {
		System.out.print(o);
		// The console always gets the text, but the output area only gets it when it is not blank.
		if(o != null && o.toString().trim().length() > 0)
			setString(find("output"),"text",getString(find("output"),"text")+o.toString());
	}

	private void pln(Object o) {
		System.out.println(o);
		if(o != null && o.toString().trim().length() > 0)
			setString(find("output"),"text",getString(find("output"),"text")+o.toString()+"\n");
	}


	/**
	 * Evaluates all arguments, then prints each one on its own line, with numbers shown as
	 * doubles. It stops and returns null at the first null argument, so a PID cycle with no new
	 * output prints nothing after it. It returns the lone argument itself, or the whole list when
	 * there are several.
	 */
	private class PrintResults extends AbstractFunctor {
		PrintResults() {super("PrintResults",new LinkedList());}
		public Object evaluate() {
			FUtils.evaluateArguments(getArguments());
			for(int i = 0; i < getArguments().size(); i++) {
				Object o = getArgument(i);
				if(o == null) return null;
				pln((o instanceof Number) ? Double.toString(((Number)o).doubleValue()) : o.toString());
			}
			if(nArguments() == 1) return getArgument(0);
			return getArguments();
		}
	}
			
	private Functor printResults(Functor fin) {
		Functor f = new PrintResults();
		f.addArgument(fin);
		return f;
	}
	
	private Functor printResults(String prefix,Object value,String separator,Functor functor,String suffix) {
		Functor f = new PrintResults();
		f.addArgument(prefix);
		f.addArgument(value);
		f.addArgument(separator);
		f.addArgument(functor);
		f.addArgument(suffix);
		return f;
	}

	
	private class SetText extends AbstractFunctor {
		SetText(String name) {
			super("SetText",new LinkedList());
			addArgument(name);
		}
		/**
		 * The widget name is read before evaluation; the evaluated value is passed on, so SetText
		 * can be nested inside other functors.
		 */
		public Object evaluate() {
			String name = (String)getArgument(0);
			FUtils.evaluateArguments(getArguments());
			Object o = getArgument(1);
			setString(find(name),"text",o.toString());
			return o;
		}
	}

	private Functor setTextFunctor(String name,Functor fin) {
		Functor f = new SetText(name);
		f.addArgument(fin);
		return f;
	}

	/**
	 * Evaluates every argument and returns the list; run() uses it to evaluate the PID expression
	 * together with the device-bound setters in one job.
	 */
	private static class FList extends AbstractFunctor {
		FList() {super("FList",new LinkedList());}
		public Object evaluate() {
			FUtils.evaluateArguments(getArguments());
			return getArguments();
		}
	}
	
	private static Functor fList(Functor first) {
		Functor f = new FList();
		f.addArgument(first);
		return f;
	}
		
	
	private static Functor fList(Functor first,Functor second) {
		Functor f = new FList();
		f.addArgument(first);
		f.addArgument(second);
		return f;
	}

	// a functor that sets PID property and returns the value

	private class PIDSetProp extends AbstractFunctor {
		PIDSetProp(String n,Functor f) {
			super("PIDSetProp",new LinkedList());
			addArgument(n);
			addArgument(f);
		}
		/**
		 * Only numeric results reach the controller; any other value is returned without changing
		 * it.
		 */
		public Object evaluate() {
			String n = (String)getArgument(0);
			Object o = FUtils.evaluateArgument(getArgument(1));
			if(o instanceof Number) controller.setProp(n,((Number)o).doubleValue());
			return o;
		}
		
	}
	
	private Functor pidSetProp(String n,Functor f) {
		return new PIDSetProp(n,f);
	}
			
	/**
	 * Holds the running jobs; it is non-null while the loop runs and is stopped before being
	 * replaced.
	 */
	private List jobs = null;
	private Functor expression = null;
	private PIDController controller;
	public void clearOut() {
		setString(find("output"),"text","");
	}
	/**
	 * Matched against the trimmed, upper-cased field text. An example is "m:abc12", which becomes
	 * "M:ABC12"; group 1 is the whole device name.
	 */
	private Pattern devP=
		Pattern.compile("^([A-Z][:^-_;][A-Z0-9]{1,6})$");
	public void run(boolean state) {
		String realSet = getString(find("realSettingsDevice"),"text").trim();
		// first of all check if closed loop settings are enabled
		if(realSet.length() != 0 && !daeSupport.isUnlocked()) {
			messageBox("Settings are locked!");
			return;
		}
		// Save preferences
		savePrefs();
		if(!state) {
			if(jobs != null) OnlineFUtils.stopJobs(jobs);
			jobs = null;
			return;
		}
		// The delay field is in seconds, so "0.5" gives a 500 ms period.
		Object event = OnlineFUtils.periodicEvent((long)(1000.0*Double.parseDouble(getString(find("delay"),"text"))));
		// The first argument becomes the regulated reading and the second the setting-device
		// value. The checkbox chooses whether the setting device is read as a reading or as a
		// setting.
		expression = controller.pidFunctor(
			setTextFunctor("curRead",
				OnlineFUtils.onlineReadings(event,
					getString(find("dev2read"),"text"))),
			setTextFunctor("rSet", getBoolean(
					find("isReadingProp"),
					"selected")
				       ? OnlineFUtils.onlineReadings(event,
							     getString(find("dev2set"),"text"))
					: OnlineFUtils.onlineSettings(event,
							      getString(find("dev2set"),"text"))));
		// With a real settings device named, the PID result is passed to daeSetScalar for that
		// device; otherwise it is only computed and shown.
		if(realSet.length() != 0)
			expression = OnlineFUtils.daeSetScalar(realSet,expression);
		String dev2comp = getString(find("dev2comp"),"text").trim();

		// Each cycle prints a space, the comparison reading (or nothing), a newline and the PID
		// result.
		expression = printResults(" ",
					  (dev2comp.length() > 0) 
					  ? setTextFunctor("compReading",
							   OnlineFUtils.onlineReadings(
										       event,
										      getString(
												find("dev2comp"),"text")
										       )) : "","\n",
					  expression,"");
	       // The old job is stopped before the controller is cleared, so it cannot feed values
	       // into the fresh history.
	       if(jobs != null) OnlineFUtils.stopJobs(jobs);
	       jobs = null;
	       controller.clear();
	       clearOut();
	       Functor fl = null;
	       // A field that does not parse as a number, and is not a device name in pidCntrl, is
	       // skipped, so the controller keeps its earlier value for it.
	       for(Iterator iter=prefNames.iterator();iter.hasNext();) {
		       String n = (String)iter.next();
		       double d = Double.NaN;
		       try {
			       d = Double.parseDouble(getString(find(n),"text").trim());
		       } catch(Exception exc) {
			       if(pidCntrl.contains(n)) {

				       Matcher m = devP.matcher(getString(find(n),"text").trim().toUpperCase());
				       if(m.matches()) {
					       // Wrapped only once, so every device-bound setter shares one list with
					       // the expression.
					       if(fl == null) fl = fList(expression);
					       fl.addArgument(pidSetProp(n,OnlineFUtils.onlineSettings(event,m.group(1))));
				       }
			       }
			       
			       continue;
		       }
		       if(!n.startsWith("k"))
			       controller.setProp(n,d);
		       else
			       controller.setCoefficient(Integer.parseInt(n.substring(1).trim()),d);
	       }
	       // Uses the selected index of the algorithm widget as the algorithm number.
	       controller.setProp("algorithm",getInteger(find("algorithm"),"selected"));
	       if(fl != null) expression = fl;
	       System.out.println(expression);
	       jobs = OnlineFUtils.createJobs(Collections.singletonList(expression));
	}

	public void setAlgorithm(boolean selected) {
		// In the controller, -3 is ≤ 1 and selects bang-bang regulation; 3 is odd and greater than
		// 1, so it selects the coefficient path starting from the last setting-device reading.
		controller.setProp("algorithm",selected ? 3 : -3);
	}

	public void setProp(String n,boolean b) {
		// Boolean controller flags such as active, enabled and loopDebug are stored as 1.0 or 0.0.
		controller.setProp(n,b ? 1.0 : 0.0);
	}

	public void printFastHistory() {
		pln("fast errors history");
		printDoubleArray(controller.getFastHistory());
		pln("fastCount "+controller.getProp("fCount"));
	}

	public void printSlowHistory() {
		pln("errors history");
		printDoubleArray(controller.getErrHistory());
		pln("slowCount "+controller.getProp("sCount"));
	}

	private void printDoubleArray(double[] arr) {
		if(arr == null) {
			pln("null");
			return;
		}
		for(int i = 0; i < arr.length; i++) pln(Double.toString(arr[i]));
	}

	public void printAverages() {
		pln("average Read "+controller.getProp("averRead"));
	}

	private void readPrefs() {
		if(props == null) return;
		for(Iterator iter=prefNames.iterator();iter.hasNext();) {
			String name = (String)iter.next();
			String val = getProp(name,null);
			// Only fields with a stored value are overwritten; the others keep the layout's
			// defaults.
			if(val != null)
				setString(find(name),"text",val);
		}
	}

	private void savePrefs() {
		if(props == null) return;
		for(Iterator iter=prefNames.iterator();iter.hasNext();) {
			String name = (String)iter.next();
			String val = getString(find(name),"text");
			savePrefs(name,val);
		}
	}

	public static void main(String[] argv) {
		// If initialisation fails, props stays null, so the window still opens but preferences are
		// neither read nor saved.
		Properties props = null;
		try {
			Class.forName("gov.velvetro.controls.framework.ApplicationManager");
			ApplicationManager.init(argv);
			props = ApplicationManager.getProperties();
		}catch(Exception exc) {
			exc.printStackTrace();
		}
		JThinletFrame jtf = new JThinletFrame();
		jtf.setTitle("PID Control Interface");
		PIDControlInterface th = new PIDControlInterface(props);
		jtf.setContentPane(th);
	}
}
