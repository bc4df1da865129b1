/*
 * Moves identity data between JAAS subjects: clearing empties the principals and both credential
 * sets, and copying clears the target before adding the source's entries.
 */
package gov.velvetro.controls.service.dmq.impl;

import javax.security.auth.Subject;

/**
 * A validated client's credential helper class.
 * 
 */
public final class CredentialHelper
{
    public static void clearCredential(Subject subject)
    {
        assert subject != null;
        
        subject.getPrincipals().clear();
        subject.getPrivateCredentials().clear();
        subject.getPublicCredentials().clear();
    }
    
    public static void copyCredential(Subject source, Subject target)
    {
        assert source != null;
        assert target != null;
        
        // Clearing first leaves the target holding only the source's entries; if source and target
        // are the same subject, it ends up empty.
        clearCredential(target); // Cleanup the target subject instance
        
        target.getPrincipals()         .addAll(source.getPrincipals());
        target.getPrivateCredentials() .addAll(source.getPrivateCredentials());
        target.getPublicCredentials()  .addAll(source.getPublicCredentials());
    }
    
    public static Subject copyCredential(Subject source)
    {
        // The new subject holds the same principal and credential objects as the source.
        Subject target = new Subject();
        
        copyCredential(source, target);
        
        return target;
    }
    
    private CredentialHelper()
    {
    }
}
