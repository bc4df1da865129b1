/*
 * Subtype of Job for reading jobs; adds no members.
 */
package gov.velvetro.controls.service.dmq;

public interface ReadingJob extends Job
{
}
