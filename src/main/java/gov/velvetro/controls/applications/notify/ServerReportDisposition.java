/*
 * Receives four kinds of server report, logs each to standard output and appends it, under a line
 * holding its date, to ServerReportPanel's shared text area.
 */
package gov.velvetro.controls.applications.notify;

import gov.velvetro.controls.daq.callback.ReportCallback;

import java.util.Date;

public class ServerReportDisposition implements ReportCallback {

	public void finalReport(String text, Date date) {
		System.out.println("IN got final report and is '" + text + "'");
		ServerReportPanel.textReport.append("\n--------- " + date + " ---------\n" + text);
	}

	public void initialReport(String text, Date date) {
		System.out.println("IN got initial report and is '" + text + "'");
		// Only initial reports go through appendText, which also moves the caret to the end so the
		// view scrolls to them; the other three append without moving it.
		ServerReportPanel.appendText("\n--------- " + date + " ---------\n" + text);
	}

	public void troubleReport(String text, Date date) {
		System.out.println("IN trouble report is '" + text + "'");
		ServerReportPanel.textReport.append("\n--------- " + date + " ---------\n" + text);
	}

	public void updateReport(String text, Date date) {
		System.out.println("IN update report is '" + text + "'");
		ServerReportPanel.textReport.append("\n--------- " + date + " ---------\n" + text);
	}
}
