/*
 * Creates reading or setting jobs for a set of requested data names under a given context, failing
 * with JobException.
 */
package gov.velvetro.controls.service.dmq.impl2;

import gov.velvetro.controls.service.dmq.JobException;
import gov.velvetro.controls.service.dmq.ReadingJob;
import gov.velvetro.controls.service.dmq.SettingJob;

import java.util.Set;

public interface JobFactory {
	ReadingJob createReadingJob(Set<String> dataRequest, JobContext context) throws JobException;
	SettingJob createSettingJob(Set<String> dataRequest, JobContext context) throws JobException;
}
