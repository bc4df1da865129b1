package gov.velvetro.controls.service.dmq.impl;

import gov.velvetro.controls.service.dmq.JobException;
import gov.velvetro.controls.service.dmq.ReadingJob;
import gov.velvetro.controls.service.dmq.SettingJob;

import java.util.Set;

/**
 * The job factory interface that provides {@linkplain ReadingJob} 
 * and {@linkplain SettingJob} creation service.
 * 
 */
public interface JobFactory
{
    /**
     * Creates a {@linkplain ReadingJob} instance.
     * 
     * @param channels a set of property names for which the job is created
     * @param client the associated client's information
     * @return a ready-for-use DMQ reading job 
     * 
     * @throws JobException is thrown by the method implementation if the job
     * creation has failed
     */
    ReadingJob createReadingJob(Set<String> channels, UserInfo client) throws JobException;

    /**
     * Creates a {@linkplain SettingJob} instance.
     * 
     * @param channels a set of property names for which the job is created
     * @param client the associated client's information
     * @return a ready-for-use DMQ setting job 
     * 
     * @throws JobException is thrown by the method implementation if the job
     * creation has failed
     */
    SettingJob createSettingJob(Set<String> channels, UserInfo client) throws JobException;
}
