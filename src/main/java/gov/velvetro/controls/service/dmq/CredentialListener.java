/*
 * Listener given a login Subject; registered through DaqClient's credential listener methods.
 */
package gov.velvetro.controls.service.dmq;

import javax.security.auth.Subject;

public interface CredentialListener
{
    void credentialsChanged(Subject subject);
}
