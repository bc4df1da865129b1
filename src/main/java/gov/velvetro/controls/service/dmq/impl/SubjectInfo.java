package gov.velvetro.controls.service.dmq.impl;

import gov.velvetro.controls.kerberos.KerberosLoginContext;

import java.security.Principal;

import javax.security.auth.Subject;

/**
 * The user name is read from the subject's Kerberos principal on every call, and is null when the
 * subject has none.
 */
public class SubjectInfo extends UserInfo {

    private final Subject subject;

    /**
     * @param subject   requesting subject
     * @param app       application name
     * @param node      host name
     * @throws NullPointerException if {@code subject} is {@code null}
     */
    public SubjectInfo(Subject subject, String app, String node) {
        // The superclass constructor runs before the null check on subject.
        super(app, node);
        if (subject == null) {
            throw new NullPointerException();
        }
        this.subject = subject;
    }

    /**
     * Returns requesting subject.
     *
     * @return  subject
     */
    public Subject getSubject() {
        return subject;
    }

    @Override
    public String getUser() {
        Principal p = KerberosLoginContext.getPrincipal(subject);
        return p != null ? p.getName() : null;
    }
}
