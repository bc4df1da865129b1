package gov.velvetro.controls.daq.tools.JobEditor;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.items.DataItem;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ObjectBuilder;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ObjectBuilderInstanceException;
import gov.velvetro.controls.daq.util.AcnetException;

import java.io.FileOutputStream;
import java.net.URL;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/** represents a JobSpec */
public class JobSpec
{
	/**
	 * These indices are positions in both jobComponentNames and jobComponentSpecs, and createJob
	 * casts its instances in this same order.
	 */
	public static final int SOURCE = 0;
	public static final int DISPOSITION = 1;
	public static final int ITEM = 2;
	public static final int EVENT = 3;
	public static final int JOB_COMPONENT_COUNT = 4;

	URL jobURL;
	static Namespace jobNamespace = Namespace.getNamespace("DAE", "http://www.velvetro.gov");

	static final String[] jobComponentNames = { "Source", "Disposition", "Item", "Event" };

	JobComponentSpec[] jobComponentSpecs = new JobComponentSpec[JOB_COMPONENT_COUNT];
	/**
	 * -1 means no Untitled number has been taken yet; toString takes one the first time it is
	 * needed.
	 */
	int untitledCount = -1;

	static String defaultEngineName = "local";
	/**
	 * The default is copied in when the spec is built, so a later setDefaultEngineName call
	 * affects only specs created after it.
	 */
	String engineName = defaultEngineName;

	// information for naming Untitled jobs
	static int untitledCounter = 0;


	/** construct an empty job spec */
	public JobSpec()
	{
		for ( int i = 0; i < JOB_COMPONENT_COUNT; i++)
			jobComponentSpecs[i] = new JobComponentSpec(jobComponentNames[i]);


	}

	/** construct a JobSpec from an existing job file */
	public JobSpec(java.io.File jobFile) throws org.jdom.JDOMException, java.io.IOException,
			java.lang.ClassNotFoundException
	{
		this();
		jobURL = jobFile.toURI().toURL();
		read();
	}

	/** copy constructor */
	public JobSpec(JobSpec jobSpec)
	{
		this();
		for ( int i = 0; i < JOB_COMPONENT_COUNT; i++)
		{
			// Only the object specs are copied; engineName stays at the default and jobURL stays
			// null.
			jobComponentSpecs[i].setObjectSpec(jobSpec.getJobComponentSpec(i).getObjectSpec());
		}
		// Cleared after copying so the new spec starts out reporting no unsaved changes.
		setModified(false);
	}

	/** construct a JobSpec from a named file or a URL */
	public JobSpec(String fileName) throws org.jdom.JDOMException, java.io.IOException,
			java.lang.ClassNotFoundException
	{
		this();
		try
		{
			// A plain path is not a valid URL and throws, so it falls back to being treated as a
			// local file.
			jobURL = new URL(fileName);
		} catch (Exception e)
		{
			jobURL = new java.io.File(fileName).toURI().toURL();
		}
		read();
	}

	/** construct a JobSpec from a given URL */
	public JobSpec(URL url) throws org.jdom.JDOMException, java.io.IOException, java.lang.ClassNotFoundException
	{
		this();
		jobURL = url;
		read();
	}

	/** return the symbolic name of this component */
	public static String getComponentName(int component)
	{
		return jobComponentNames[component];
	}

	/** return the name space used to hold job elements */
	public static Namespace getNamespace()
	{
		return jobNamespace;
	}

	/** set the default engine name to be used for NEW jobSpecs */
	public static void setDefaultEngineName(String defaultEngine)
	{
		JobSpec.defaultEngineName = defaultEngine;
	}

	/** read in a JobSpec from the URL tied to this job */
	public void read() throws org.jdom.JDOMException, java.io.IOException, java.lang.ClassNotFoundException
	{
		SAXBuilder builder = new SAXBuilder();
		// do not resolve external entities in job files
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document jobSpec = builder.build(jobURL);
		Element jobSpecRoot = jobSpec.getRootElement();
		try
		{
			// The Engine element is optional; when it is missing, the exception is swallowed and
			// the current engineName is kept.
			engineName = jobSpecRoot.getChild("Engine", jobNamespace).getText();
		} catch (Exception e)
		{

		}

		for ( int i = 0; i < JOB_COMPONENT_COUNT; i++)
		{
			jobComponentSpecs[i].read(jobSpecRoot);
		}
	}

	/** read in a job spec from a file */
	public void read(java.io.File jobFile) throws org.jdom.JDOMException, java.io.IOException,
			java.lang.ClassNotFoundException
	{
		jobURL = jobFile.toURI().toURL();
		read();
	}

	/** read in a job spec from a named file or URL */
	public void read(String fileName) throws org.jdom.JDOMException, java.io.IOException, java.lang.ClassNotFoundException
	{
		// The argument is always treated as a file path here; a URL string is not parsed as a URL.
		read(new java.io.File(fileName));
	}

	/** write out this JobSpec to the URL identified with this Job */
	public void write() throws org.jdom.JDOMException, java.io.IOException,
			java.io.FileNotFoundException, java.lang.ClassNotFoundException
	{
		Element jobSpecRoot = new Element("DaqJob", jobNamespace);

		Document jobSpec = new org.jdom.Document(jobSpecRoot);
		jobSpecRoot.addContent( new Element("Engine", jobNamespace).setText(engineName));

		for ( int i = 0; i < JOB_COMPONENT_COUNT; i++)
		{
			jobComponentSpecs[i].write(jobSpecRoot);
		}
		XMLOutputter xo = new org.jdom.output.XMLOutputter("    ", true);
		// jobURL must be set before this call; its path is written as a local file whatever the
		// URL scheme is.
		FileOutputStream po = new FileOutputStream(new java.io.File(jobURL.getPath()));
		xo.output(jobSpec,po);
		po.close();
	}

	/** write out this JobSpec to the named file */
	public void write(java.io.File jobFile) throws org.jdom.JDOMException, java.io.IOException,
			java.io.FileNotFoundException, java.lang.ClassNotFoundException
	{
		jobURL = jobFile.toURI().toURL();
		write();
	}

	/** write out this JobSpec to the named file */
	public void write(String fileName) throws org.jdom.JDOMException, java.io.IOException,
			java.io.FileNotFoundException, java.lang.ClassNotFoundException
	{
		write(new java.io.File(fileName));
	}

	/** get a reference to the java.io.File associated with this JobSpec */
	public java.io.File getFile()
	{
		return jobURL == null ? null : new java.io.File(jobURL.getPath());
	}

	/** return a reference to the requested JobComponentSpec */
	public JobComponentSpec getJobComponentSpec(int component)
	{
		return jobComponentSpecs[component];
	}

	public JobComponentSpec[] getJobComponentSpecs()
	{
		// This returns the internal array itself, so changes made by the caller change this spec.
		return jobComponentSpecs;
	}

	public boolean isModified()
	{
		for ( int i = 0; i < JOB_COMPONENT_COUNT; i++)
		{
			if (jobComponentSpecs[i].isModified())
				return true;
		}

		return false;
	}

	/** set the modified flag for all job component specs */
	public void setModified(boolean modified)
	{
		for ( int i = 0; i < JOB_COMPONENT_COUNT; i++)
			jobComponentSpecs[i].setModified(modified);
	}

	/** return the name of the associated file for this JobSpec */
	public String toString()
	{
		if (jobURL != null)
			return jobURL.toString();

		if (untitledCount == -1)
		{
			// The number comes from a counter shared by all instances and is fixed per instance;
			// the first untitled spec shown gets Untitled<0>.
			untitledCount = untitledCounter++;
		}
		return "Untitled<" + untitledCount + ">";
	}

	public String getEngineName()
	{
		return engineName;
	}

	public void setEngineName(String string)
	{
		engineName = string;
	}

	public java.lang.Object[] getComponentObjects() throws ObjectBuilderInstanceException
	{
		Object[] componentObjects = new Object[jobComponentSpecs.length];

		for ( int i = 0; i < jobComponentSpecs.length; i++)
		{
			try
			{
				componentObjects[i] = jobComponentSpecs[i].getObjectSpec().newInstance();
			} catch (ObjectBuilderInstanceException obie)
			{
				// The exception is rethrown with the failing component's name and this job's name,
				// keeping the original cause and spec.
				throw new ObjectBuilderInstanceException( "Error '" + obie + "' creating "
						+ jobComponentSpecs[i].getName() + " for job " + this, obie.getEmbeddedException(),
						obie.getObjectSpec());
			}
		}

		return componentObjects;
	}


	public static DaqJob createJob(String jobFileName, DaqUser user, DaqJobControl jobControl)
			throws AcnetException
	{
		JobComponentSpec[] specs;

		try
		{
			// The String constructor accepts either a URL or a file path.
			JobSpec jobSpec = new JobSpec(jobFileName);
			specs = jobSpec.getJobComponentSpecs();

			// create instances
			Object[] objects = new Object[specs.length];
			for ( int i = 0; i < specs.length; i++)
				objects[i] = ObjectBuilder.newInstance(specs[i].getObjectSpec());

			// create a job using the instantiated objects
			DaqJob newJob;
			// The casts rely on the order SOURCE, DISPOSITION, ITEM, EVENT; any failure, including
			// a bad cast, becomes an AcnetException.
			newJob = new DaqJob((DataSource) objects[0], (DataSource) objects[1], (DataItem) objects[2],
					(DataEvent) objects[3], user, jobControl);
			return newJob;
		}
		catch (Exception e)
		{
			throw new AcnetException(e);
		}
	}
}
