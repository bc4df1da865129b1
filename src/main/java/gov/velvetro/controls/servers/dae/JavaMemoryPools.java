/*
 * Watches the JVM's memory-pool thresholds through the platform MemoryMXBean and reports crossings
 * on standard output. The static initializer registers one listener with the memory bean. When a
 * usage or collection-usage threshold-exceeded notification arrives, the listener prints the pool,
 * the threshold count and the usage, then calls each observer added through addObserver. The
 * setPercentage methods set those thresholds as a fraction of a pool's maximum, and dump prints
 * pool details. Each of these acts on the pool with the given name or, when the name is null, on
 * every pool.
 */
package gov.velvetro.controls.servers.dae;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryNotificationInfo;
import java.lang.management.MemoryPoolMXBean;
import java.util.ArrayList;
import java.util.Date;

import javax.management.Notification;
import javax.management.NotificationEmitter;
import javax.management.NotificationListener;
import javax.management.openmbean.CompositeData;

public class JavaMemoryPools 
{

	public interface JavaMemoryPoolThresholdObserver {
		void thresholdNotification() ;	  	
	}


	/**
	 * Observers are called in the order they were added, after the notification is printed;
	 * nothing in this class removes them.
	 */
	static ArrayList<JavaMemoryPoolThresholdObserver> observers = new ArrayList<JavaMemoryPoolThresholdObserver>() ;
	static JavaMemoryPools obj = new JavaMemoryPools() ;

	static { //install notification listener
		NotificationEmitter emitter = (NotificationEmitter) ManagementFactory.getMemoryMXBean() ;
		NotificationListener listener = new NotificationListener () {
			public void handleNotification(Notification n, Object hb) {
				String nType = n.getType() ;

				// Any other notification type from the memory bean is ignored.
				if( nType.equals( MemoryNotificationInfo.MEMORY_THRESHOLD_EXCEEDED ) ||
					nType.equals( MemoryNotificationInfo.MEMORY_COLLECTION_THRESHOLD_EXCEEDED) )
				{
					// For these two types, the user data is a CompositeData that
					// MemoryNotificationInfo.from turns back into the pool name, count and usage.
					MemoryNotificationInfo info2 = MemoryNotificationInfo.from((CompositeData)n.getUserData());
					System.out.println();
					System.out.println("[Memory Threshold Notification - " + new Date(n.getTimeStamp()) + "]");
					System.out.println(n.getMessage() + " - Threshold Count:" + info2.getCount() );
					System.out.println("[" + info2.getPoolName() + "]");
					System.out.println("Usage[" + info2.getUsage() + "]");
					System.out.println();
					for( JavaMemoryPoolThresholdObserver o : observers ) o.thresholdNotification() ;
				}
			}
		} ;
		emitter.addNotificationListener( listener, null, null ) ;
	}

	public static void addObserver(JavaMemoryPoolThresholdObserver o) { observers.add(o) ; }

	public static void dump(String poolName) {
		System.out.println("[Memory Pool Dump]" + new Date());
		for ( MemoryPoolMXBean bean : ManagementFactory.getMemoryPoolMXBeans() ) {
			// A non-null name that matches no pool prints only the dump header line.
			if( poolName != null) { if( !poolName.equals(bean.getName()) ) continue ; }
			System.out.println("[" + bean.getName() + "]");
			System.out.println(bean.getType()) ;
			System.out.println("valid = " + bean.isValid()) ;
			String[] managerName = bean.getMemoryManagerNames() ;
			System.out.print("Managers = ") ;
			for ( int i = 0; i < managerName.length; i++ ) System.out.print( " " + managerName[i] ) ;
			System.out.println() ;
			System.out.println("     Usage[" + bean.getUsage() + "]") ;
			System.out.println("Peak Usage[" + bean.getPeakUsage() + "]") ;
			System.out.println("Coll Usage[" + bean.getCollectionUsage() + "]") ;
			// Threshold values are read only when the pool supports them, since getUsageThreshold
			// throws UnsupportedOperationException otherwise.
			if( bean.isUsageThresholdSupported() ) {
				System.out.println( "Usage Thresh = " + bean.getUsageThreshold() ) ;
				System.out.println( "Usage Thresh Count = " + bean.getUsageThresholdCount() ) ;
			}
			System.out.println() ;
		}
	}

	public static void dump() { dump(null) ; }
	
	public static void setPercentageUsageThreshold(String poolName, double percent) {
		// Only a fraction strictly between 0 and 1 is accepted, for example 0.8 rather than 80; 0,
		// 1, values outside that range and NaN all return without any change.
		if( !(percent > 0 && percent < 1) ) return ; // silent ignore
		for ( MemoryPoolMXBean bean : ManagementFactory.getMemoryPoolMXBeans() ) {
			if( poolName != null) { if( !poolName.equals(bean.getName()) ) continue ; }
			if( bean.isUsageThresholdSupported() ) {
				long max = bean.getUsage().getMax() ;
				if( max < 0 ) continue ; // pool has no defined maximum
				// The threshold is the fraction of the pool maximum, truncated; for example, a
				// maximum of 1,000,000 bytes at 0.75 sets 750,000.
				bean.setUsageThreshold( (long)((double)max*percent) ) ;
			}
		}

	}

	public static void setPercentageUsageThreshold( double percent ) { setPercentageUsageThreshold(null, percent) ; }
	
	
	public static void setPercentageCollectionUsageThreshold( String poolName, double percent ) {
		if( !(percent > 0 && percent < 1) ) return ; // silent ignore
		for ( MemoryPoolMXBean bean : ManagementFactory.getMemoryPoolMXBeans() ) {
			if( poolName != null) { if( !poolName.equals(bean.getName()) ) continue ; }
			if( bean.isCollectionUsageThresholdSupported() ) {
				// The collection threshold is also scaled from the pool's current usage maximum,
				// so a pool with an undefined maximum (a negative value) is skipped as well.
				long max = bean.getUsage().getMax() ;
				if( max < 0 ) continue ; // pool has no defined maximum
				bean.setCollectionUsageThreshold( (long)((double)max*percent) ) ;
			}
		}
	}
	
	public static void setPercentageCollectionUsageThreshold( double percent ) { setPercentageCollectionUsageThreshold(null, percent) ; }
}
