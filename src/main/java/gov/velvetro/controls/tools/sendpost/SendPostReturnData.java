/*
 * Holds the outcome of one posting: a numeric code, error text, response body and status line,
 * each set through its own setter and read back by callers.
 */
package gov.velvetro.controls.tools.sendpost;

public class SendPostReturnData {
	/**
	 * -99 stays until a setter runs, so it marks a result whose code was never recorded.
	 */
	int errorCode = -99;

	String errorText = "";

	String returnInfo = "";

	String headerInfo = "";

	public void appendErrorText(String s) {
		errorText += "\n" + s;
	}

	public int getError() {
		return errorCode;
	}

	public String getErrorText() {
		return errorText;
	}

	public String getHeaderInfo() {
		return headerInfo;
	}

	public String getReturnInfo() {
		return returnInfo;
	}

	/**
	 * Replaces errorText with a fixed message: 0 gives the success text, any other value the
	 * uncertain-status text.
	 */
	public void setError(int i) {
		setErrorCode(i);
		if (i == 0) {
			errorText = "The posting of data seems to have been a success";
		} else {
			errorText = "Not sure of the status of the data posting";
		}
	}

	public void setErrorCode(int i) {
		errorCode = i;
	}

	public void setErrorText(String s) {
		errorText = s;
	}

	public void setHeaderInfo(String s) {
		headerInfo = s;
	}

	public void setReturnInfo(String s) {
		returnInfo = s;
	}
}
