package gov.velvetro.controls.service.dpm;

/**
 * Marks a DPM list that may reach DPM through the TCP proxy ("proxy.example", port 6802, service
 * path "/dpm" unless DPMList.open is given another); a shared place for proxy settings of the
 * list classes.
 */
public interface TCPProxyDefaults {
}
