package gov.velvetro.controls.service.dmq.impl;

/**
 * Who asks for a job: the requesting application's name and host, and the user, which each
 * subclass takes from its own credentials. A UserInfo is disposed once, when its job ends.
 */
public abstract class UserInfo {

    private final String appName;
    private final String host;
    private volatile boolean disposed = false;

    /**
     * @param appName   application name
     * @param host      host name or address of the requesting client
     */
    protected UserInfo(String appName, String host) {
        this.appName = appName;
        this.host = host;
    }

    public String getAppName() {
        return appName;
    }

    public String getHost() {
        return host;
    }

    /**
     * Returns the requesting user's name.
     *
     * @return  user name, or {@code null} if it cannot be obtained
     */
    public abstract String getUser();

    public boolean isDisposed() {
        return disposed;
    }

    public void dispose() {
        disposed = true;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[user=" + getUser() + ";app=" + appName + ";host=" + host + "]";
    }
}
