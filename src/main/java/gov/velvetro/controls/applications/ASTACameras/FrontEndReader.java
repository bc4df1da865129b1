/*
 * Timed-number callback base that follows the active front end: each ActiveFrontEnd notification
 * replaces the stored FrontEnd, which subclasses read through getFrontEnd.
 */
package gov.velvetro.controls.applications.ASTACameras;

import gov.velvetro.controls.service.dmq.TimedNumberCallback;

public abstract class FrontEndReader extends TimedNumberCallback implements IActiveFrontEndObserver {

	private FrontEnd _fe = null;
	
	@Override
	public void frontEndUpdate(ActiveFrontEnd afe) {
		setFrontEnd(afe.get());
	}

	public FrontEnd getFrontEnd() {
		return _fe;
	}
	
	public void setFrontEnd(FrontEnd fe) {
		_fe = fe;
	}

	
}
