/*
 * Carries the numeric ACNET status code from a daemon acknowledgment; the message shows it in
 * decimal and hex.
 */
package gov.velvetro.controls.acnet.impl.java;

class AcnetStatusException extends Exception {
	private static final long serialVersionUID = 1L;
	int status;
	
	public AcnetStatusException(int status) {
		this.status = status;
	}

	public String getMessage() {
		return "Acnet Status: "+status+"(0x"+Integer.toHexString(status)+")";
	}
	
	public int getAcnetError() {
		return status;
	}
}
