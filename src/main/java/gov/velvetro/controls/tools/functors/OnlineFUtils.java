/*
 * Builds functors and event strings for online device access and hands requests to the
 * OnlineDataGetter instance. Each online factory returns an ACNETData placeholder with the same
 * five-slot argument list, differing only in the PI constant. createJobs groups each functor under
 * its event key and gathers ACNETData references from all of them. It then passes these, with the
 * static mirror flag, to the back end. DAESetScalar writes one value through the same back end.
 */
package gov.velvetro.controls.tools.functors;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

public class OnlineFUtils {
    public static final Functor statusPI() {
        return FUtils.constant("StatusPI", 4.0);
    }

    public static final Functor readingsPI() {
        return FUtils.constant("ReadingsPI", 12.0);
    }

    public static final Functor settingsPI() {
        return FUtils.constant("SettingsPI", 13.0);
    }

    public static Functor onlineReadings(
            final Object source_node, final Object name,
            final int offset, final int nPoints) {
        // Slot order is node, PI constant, name, offset, nPoints.
        return new FUtils.Placeholder("ACNETData", new Object[] {
            source_node, readingsPI(), name, 
            new Integer(offset), new Integer(nPoints)});
    }

    public static Functor onlineReadings(
            Object source_node, Object name) {
        // The two-argument overloads fill offset and nPoints with 0.
        return new FUtils.Placeholder("ACNETData", 
                new Object[] {source_node, readingsPI(), name, 
                new Integer(0), new Integer(0)});
    }

    public static Functor onlineSettings(
            Object source_node, final String name,
            final int offset, final int nPoints) {
        return new FUtils.Placeholder("ACNETData", new Object[] {
            source_node, settingsPI(), name, 
            new Integer(offset), new Integer(nPoints)});
    }

    public static Functor onlineSettings(
            Object source_node, String name) {
        return new FUtils.Placeholder("ACNETData", 
                new Object[] {source_node, settingsPI(), name, 
                        new Integer(0), new Integer(0)});
    }

    public static Functor onlineStatus(
            Object source_node, final String name,
            final int offset, final int nPoints) {
        return new FUtils.Placeholder("ACNETData", new Object[] {
            source_node, statusPI(), name, 
            new Integer(offset), new Integer(nPoints)});
    }

    public static Functor onlineStatus(
            Object source_node, String name) {
        return new FUtils.Placeholder("ACNETData",
                new Object[] {source_node, statusPI(), name,
                        new Integer(0), new Integer(0)});
    }

    /**
     * Matches one letter, a separator, one to six letters or digits, and an optional [n] or [n:m]
     * suffix. For example, C:B0ILUM[6:16] matches.
     */
    private static final Pattern devP = Pattern.compile(
            "^[A-Za-z][:-_^][A-Za-z0-9]{1,6}(?:\\[\\d+(?::\\d+)?\\])?$");
    private static final Pattern evtP = Pattern.compile(
            "^(?:p,\\d+,true)|(?:e,[A-Fa-f0-9]+,e,\\d+)|i|u$");
    
    /**
     * periodicEvent(1000) gives "p,1000,true".
     */
    public static Object periodicEvent(long period) {
        return "p," + period + ",true";
    }
    
    public static Object periodicEvent(Object period) {
        return "p," + period + ",true";
    }
    
    /**
     * lts is written in hex and imnr in decimal, so acnetEvent(26, 5) gives "e,1a,e,5".
     */
    public static Object acnetEvent(int lts, long imnr) {
        return "e," + Integer.toHexString(lts) + ",e," + imnr;
    }
    
    public static Object onceImmediateEvent() {
        return "i";
    }
    
    public static Object defaultEvent() {
        return "u";
    }
    
    /**
     * Each functor is registered in eventFunctors under its event key, and its event references
     * are added to events under that key. ACNETData references from every functor are collected
     * into a single devices map.
     */
    public static List createJobs(List functors) {
        LMap events = new LMap();
        LMap eventFunctors = new LMap();
        
        Functor evtPredicat   = FUtils.regexPredicat(evtP);
        Functor acnetPredicat = FUtils.functorPredicat("ACNETData");
        
        LMap devices = new LMap();
          
        Iterator i = functors.iterator();
        while(i.hasNext()) {
            LMap eventsL = new LMap();
            Functor func = (Functor) i.next();
            // Runs before the collectReferences calls, so references are gathered from func only
            // after these two steps.
            FUtils.unrollLoops(func);
            FUtils.substituteConstants(func);
            FUtils.collectReferences(func, eventsL, evtPredicat);
            
            // Each functor may have at most one event key. With none, next() on the empty key set
            // throws NoSuchElementException.
            if(eventsL.size() > 1)
                throw new RuntimeException(
                        "more then one event in one functor!" + eventsL);
            
            Object key = eventsL.keySet().iterator().next();
            eventFunctors.put(key, func);

            Iterator j = eventsL.values().iterator();
            while(j.hasNext())
                events.putList(key, (List)j.next());
                        
            FUtils.collectReferences(func, devices, acnetPredicat);
        }

        // Reads the static mirror flag at call time. This requires getInstance to have found a
        // back end, since otherwise it returns null.
        return OnlineDataGetter.getInstance().createJobs(
                functors, devices, events, eventFunctors, mirror);
    }
    
    public static void stopJobs(List jobs) {
        OnlineDataGetter.getInstance().stopJobs(jobs);
    }
    
    public static void waitJobsCompleted(List jobs) {
        OnlineDataGetter.getInstance().waitJobsCompleted(jobs);
    }
    
    /**
     * Static and shared by all callers. It is read when createJobs runs and on each
     * DAESetScalar.evaluate call.
     */
    private static boolean mirror = false;
    public static void setMirror(boolean mirror) {
        OnlineFUtils.mirror = mirror;
    }
    public static boolean isMirror() {
        return mirror;
    }
    
	// ____________________________________________________________________
	// DAESetScalar
	public static class DAESetScalar extends AbstractFunctor {
		
		public DAESetScalar(Object daName, Object value) {
			super("DAESetScalar", new LinkedList());
			setArgument(0, daName);
			setArgument(1, value);
		}
		
		@Override
		public Object evaluate() {
			String daName = (String)FUtils.evaluateArgument(getArgument(0));
			// A null value returns null without contacting the back end.
			Object obj = FUtils.evaluateArgument(getArgument(1));

        	if(obj == null)
        		return null;

        	// A non-Number value returns a list of -1 and two messages instead of throwing, so
        	// callers must check the result type.
        	if(!(obj instanceof Number))
                return Arrays.asList(new Object[]{new Integer(-1), 
                        "incorrect argument",
                        "in functors evaluate function - parameter is not a Number"});
        	// Any Number is converted to a Double, so an Integer 5 is sent as 5.0.
        	return OnlineDataGetter.getInstance().setDeviceValue(daName, new Double(((Number)obj).doubleValue()),
                    mirror);
		}

	}
	
	public static Functor daeSetScalar(Object daName, Object value) {
		return new DAESetScalar(daName, value);
	}
	
	public static Functor daeSetScalar(Object daName, double value) {
		return new DAESetScalar(daName, new Double(value));
	}
}
