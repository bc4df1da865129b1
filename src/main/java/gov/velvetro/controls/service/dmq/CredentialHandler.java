/*
 * Reacts to a GSSException raised for a given job manager; DefaultCredentialHandler implements it.
 */
package gov.velvetro.controls.service.dmq;

import org.ietf.jgss.GSSException;

public interface CredentialHandler
{
    void credentialException(JobManager jobman, GSSException ex);
}
