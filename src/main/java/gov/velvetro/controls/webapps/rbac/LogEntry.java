/*
 * Holds one access-log row as display text: the auth type name, service, address, principal, user
 * name, time and a comment. AccessLogBean.getWholeLog builds one per result row, putting the
 * fingerprint column in the comment field.
 */
package gov.velvetro.controls.webapps.rbac;

public class LogEntry {
	private String authId;

	private String service ;
	private String address ;
	private String principal;// princ_name
	private String name;
	private String instant;
	private String comment;

	/**
	 * The seven strings are stored in the order given, so callers must pass them in exactly this
	 * order; they are all of one type, so the compiler cannot catch a swap.
	 */
	public LogEntry(String authIdText , String serviceName , String addressText ,String  principalName,
	String userName ,String instantText, String commentText) {
		authId = authIdText;
		service = serviceName;
		address = addressText;
		principal = principalName;
		name = userName;
		instant = instantText;
		comment = commentText;
	}

	public void setAuthId(String n) { authId = n; }
	public String getAuthId() { return authId; }

	public String getService() { return service; }
	public void setService(String n) { service = n; }

	public void setAddress(String n) {address = n; }
	public String getAddress() {return address; }

	public void setPrincipal(String n) {principal = n;}
	public String getPrincipal() {return principal;}


	public String getInstant() { return instant; }
	public void setInstant(String n) { instant = n;}

	public void setName(String n) {name=n;}
	public String getName() {return name;}

	public String getComment() { return comment; }
	public void setComment(String n) { comment = n;}
}
