/*
 * Describes who runs jobs: an application name, a host address, and a login policy that
 * authenticates against a shared Subject. The shorter constructors fill in defaults by scanning
 * running threads for a main method and network interfaces for a usable address, failing with
 * Error when none is found. One lock serializes all use of the policy and Subject. getGSSContext
 * waits for it a bounded time, while getUserName gives up at once, so status and toString calls
 * never block behind a login.
 */
package gov.velvetro.controls.service.dmq.impl2;

import gov.velvetro.controls.service.dmq.LoginPolicy;
import gov.velvetro.controls.service.dmq.auth.NoLoginPolicy;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;

import javax.security.auth.Subject;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSException;

public class JobContext {
	private static final int LOGIN_TIMEOUT = 2500;
	/**
	 * Addresses matching this pattern are skipped when picking the default host address.
	 */
	private static final Pattern PRIVATE_IP = Pattern.compile("10\\..*|172\\.(16|17|18|19|20|21|22|23|24|25|26|27|28|29|30|31)\\..*|192\\.168\\.27\\..*"); 

	/**
	 * Usable means IPv4, not loopback and not matching PRIVATE_IP.
	 */
	private static boolean isGoodAddress(InetAddress addr) {
		return addr instanceof Inet4Address && 
				!addr.isLoopbackAddress() && 
				!PRIVATE_IP.matcher(addr.getHostAddress()).matches();
	}
	
	/**
	 * Returns the first usable address in interface enumeration order; a failure while
	 * enumerating, or no match at all, raises Error rather than a checked exception.
	 */
	private static InetAddress getLocalHost() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces.hasMoreElements()) {
				Enumeration<InetAddress> addrs = interfaces.nextElement().getInetAddresses();
				while (addrs.hasMoreElements()) {
					InetAddress addr = addrs.nextElement();
					if (isGoodAddress(addr)) {
						return addr;
					}
				}
			}
        } catch (Exception e) {
			throw new Error("Cannot determine local address", e);
        }
		throw new Error("Cannot determine local address");
	}
	
	/**
	 * The bottom frame of a thread's stack is its entry method, so the first thread found that
	 * started from a main method names the application; map order decides when several qualify.
	 */
	private static String getDefaultApplicationName() {
		for (StackTraceElement vec[] : Thread.getAllStackTraces().values()) {
			if (vec.length == 0) {
				continue;
			}
			StackTraceElement elem = vec[vec.length - 1];
			if ("main".equals(elem.getMethodName())) {
				return elem.getClassName();
			}
		}
		throw new Error("Cannot determine default application name");
	}
	
	private final Lock loginLock = new ReentrantLock();
	private final Subject subj = new Subject();
	private final String appName;
	private final InetAddress hostAddr;
	private LoginPolicy loginPolicy;
	
	public JobContext() {
		this(getDefaultApplicationName());
	}
	
	public JobContext(String appName) {
		this(appName, getLocalHost());
	}
	
	public JobContext(String appName, InetAddress hostAddr) {
		// Defaults to a policy with no login.
		this(new NoLoginPolicy(), appName, hostAddr);
	}
	
	public JobContext(LoginPolicy policy, String appName, InetAddress hostAddr) {
		// Rejecting nulls here lets the getters and getUserName rely on non-null fields.
		if (policy == null || appName == null || hostAddr == null) {
			throw new NullPointerException();
		}
		loginPolicy = policy;
		this.appName = appName;
		this.hostAddr = hostAddr;
	}
	
	public String getApplicationName() {
		return appName;
	}
	
	public InetAddress getHostAddress() {
		return hostAddr;
	}
	
	public LoginPolicy getLoginPolicy() {
		loginLock.lock();
		try {
			return loginPolicy;
		} finally {
			loginLock.unlock();
		}
	}

	public void setLoginPolicy(LoginPolicy policy) {
		if (policy == null) {
			throw new NullPointerException();
		}
		loginLock.lock();
		try {
			loginPolicy = policy;
		} finally {
			loginLock.unlock();
		}
	}
	
	public GSSContext getGSSContext() throws LoginException, GSSException {
		try {
			// Waits at most LOGIN_TIMEOUT (2.5 s) for another login to finish; a timeout or an
			// interrupt surfaces as FailedLoginException, which DistributedJob reports as a login
			// requirement.
			if (!loginLock.tryLock(LOGIN_TIMEOUT, TimeUnit.MILLISECONDS)) {
				throw new FailedLoginException("Login Timeout");
			}
			try {
				return loginPolicy.getGSSContext(subj);
			} finally {
				loginLock.unlock();
			}
		} catch (InterruptedException e) {
			throw new FailedLoginException("Login Interrupted");
		}
	}

	public String getUserName() {
		// Does not wait: if a login holds the lock, it returns a placeholder instead of the
		// principal name.
		if (!loginLock.tryLock()) {
			return "unavaliable";
		}
		try {
			return loginPolicy.getPrincipalName(subj);
		} finally {
			loginLock.unlock();
		}
	}

	@Override
    public String toString() {
		return getClass().getSimpleName() + "[host=" + (hostAddr == null ? "null" : hostAddr.getHostAddress()) + ";app=" + appName + ";user=" + getUserName() + "]";
    }
}
