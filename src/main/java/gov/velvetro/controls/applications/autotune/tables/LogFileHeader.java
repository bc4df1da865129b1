/*
 * Read-only entry of the log file index: file id, tune reason and creation time.
 */
package gov.velvetro.controls.applications.autotune.tables;

import gov.velvetro.controls.applications.autotune.TuneReason;

import java.util.Date;

public interface LogFileHeader
	{
	public int getFileId();
	public TuneReason getReason();
	public Date getCreateTime();
	}
