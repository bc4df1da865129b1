/*
 * Holds a base SQL string and a list of page boundary values, and builds the SQL for one page by
 * appending that page's boundary to the base query.
 */
package gov.velvetro.controls.webapps.SettingLog;

public class CachedPageQuery {
	private String[] pages;
	private String mainSql;
	private String dividerSql;

	public void setPages(String p[]) {
		pages = p;
	}

	public void setMainSql(String str) {
		mainSql = str;
	}

	public String[] getPages() {
		return pages;
	}

	public String getMainSql() {
		return mainSql;
	}

	public String getPageSQL(int page) {
		if (pages == null || page < 0 || page >= pages.length)
			return null;
		// A base query starting with "exec" gets the boundary as a quoted argument; any other gets
		// a time_stamp filter, so page 1 of {"a","b"} yields mainSql + " and time_stamp>'b'".
		if (mainSql.startsWith("exec"))
			return mainSql + "'" + pages[page] + "'";
		return mainSql + " and time_stamp>'" + pages[page] + "'";
	}

	public String getPageDivider(int page) {
		if (pages == null || page < 0 || page >= pages.length)
			return null;
		return pages[page];
	}
	
	public void setDividerSql(String s)
	{
	    dividerSql = s;
	}
	
	public String getDividerSql()
	{
	    return(dividerSql);
	}
}
