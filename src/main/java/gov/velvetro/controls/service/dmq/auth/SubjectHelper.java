/*
 * Utility that empties or overwrites the principal and credential sets of a Subject, used to move
 * a login's credentials into a caller's Subject.
 */
package gov.velvetro.controls.service.dmq.auth;

import java.security.Principal;
import java.util.Set;

import javax.security.auth.Subject;

class SubjectHelper {

	/**
	 * Changing these sets throws IllegalStateException if the Subject has been made read-only.
	 */
	static void clearCredential(final Subject subject) {
		assert subject != null;
		subject.getPrincipals().clear();
		subject.getPrivateCredentials().clear();
		subject.getPublicCredentials().clear();
	}

	/**
	 * The destination is cleared first, so the result replaces its contents. The same objects are
	 * added, not copies of them.
	 */
	static void copyCredential(final Subject from, final Subject to) {
		assert from != null;
		assert to != null;
		clearCredential(to);
		final Set<Principal> principals = to.getPrincipals();
		for (Principal p : from.getPrincipals()) {
			principals.add(p);
		}
		final Set<Object> privateCredentials = to.getPrivateCredentials();
		for (Object crd : from.getPrivateCredentials()) {
			privateCredentials.add(crd);
		}
		final Set<Object> publicCredentials = to.getPublicCredentials();
		for (Object crd : from.getPublicCredentials()) {
			publicCredentials.add(crd);
		}
	}

	static Subject copyCredential(final Subject subject) {
		final Subject cp = new Subject();
		copyCredential(subject, cp);
		return cp;
	}

	private SubjectHelper() {
	}
}
