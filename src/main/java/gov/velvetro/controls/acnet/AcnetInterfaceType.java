package gov.velvetro.controls.acnet;

/**
 * The ACNET transports: the pure Java one, a daemon on this host, or a daemon on another host.
 */
public enum AcnetInterfaceType
{
    JAVA,
    LOCAL_ACNET_DAEMON,
    REMOTE_ACNET_DAEMON
}
