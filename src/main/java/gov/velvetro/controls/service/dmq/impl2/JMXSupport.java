/*
 * Builds one JMX object name for the bean at construction, then registers or unregisters that bean
 * under it with the platform MBean server. The name never changes, so both calls target the same
 * entry.
 */
package gov.velvetro.controls.service.dmq.impl2;

import java.lang.management.ManagementFactory;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * Registers a bean with the platform MBean server under a name derived from its type and id.
 */
class JMXSupport {
	private static final String DOMAIN = "gov.velvetro.controls.service.dmq";
	private static final Logger log = Logger.getLogger(JMXSupport.class.getName());

	private final Object bean;
	/**
	 * Computed once in the constructor, so a later change to the bean's id does not rename it.
	 */
	private final ObjectName mBeanName;
	
	JMXSupport(Object bean) {
		if (bean == null) {
			throw new NullPointerException();
		}
		this.bean = bean;
		mBeanName = createMBeanName(bean);
	}
	
	@SuppressWarnings({ "hiding", "unchecked" })
    private static ObjectName createMBeanName(Object target) {
		assert target != null;
		try {
			@SuppressWarnings("rawtypes")
			Hashtable map = new Hashtable();
			map.put("type", target.getClass().getSimpleName());
			// For example, a job with id "j1" and owner "o2" gets keys type, name=j1 and owner=o2.
			if (target instanceof DistributedJob) {
				map.put("name", ((DistributedJob)target).getId());
				map.put("owner", ((DistributedJob)target).getOwnerId());
			} else if (target instanceof JobManager) {
				map.put("name", ((JobManager)target).getId());
			} else {				
				// Other beans are named by hash code, so two beans with equal hash codes clash and
				// the second registration fails.
				map.put("name", String.valueOf(target.hashCode()));
			}
			return new ObjectName(DOMAIN, map);
        } catch (MalformedObjectNameException e) {
        	// An id that is not valid in an object name makes the constructor throw.
        	throw new RuntimeException(e);
        }
	}
	
	public ObjectName getMBeanName() {
		return mBeanName;
	}
	
	/**
	 * Failures, including duplicate names, are logged only at FINE and never thrown.
	 */
	public void registerMBean() {
		try {
	        ManagementFactory.getPlatformMBeanServer().registerMBean(bean, mBeanName);
        } catch (Exception e) {
	        log.log(Level.FINE, "Cannot register MBean", e);
        }
	}
	
	public void unregisterMBean() {
		try {
	        ManagementFactory.getPlatformMBeanServer().unregisterMBean(mBeanName);
        } catch (Exception e) {
	        log.log(Level.FINE, "Cannot register MBean", e);
        }
	}
}
