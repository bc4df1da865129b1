package gov.velvetro.controls.daq.datasource;

import java.io.Serializable;

/**
 * JobDataSource names a job by its path.
 */
public class JobDataSource extends DataSource
	implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
     * Name of a job for which user requres definition.
	 */
	String jobPath; 


	/**
	 * The path is stored as given; toString below leaves it out.
	 */
	public JobDataSource(String jobPath)
	{
		super(20);
		this.jobPath = jobPath;
	}

	public String getJobPath()
	{
		return jobPath;
	}

	public String toString()
	{
		// Only the class name is reported, never the job path.
		return "JobDataSource ";
	}

}
