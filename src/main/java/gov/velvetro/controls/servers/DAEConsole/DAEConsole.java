/*
 * Interactive console for a local data acquisition engine. processArgs turns command-line flags
 * into fields. The constructor then, unless -s- was given, builds the Monitor from those flags and
 * starts the -x job files under one shared DaqUser. main registers ShutdownHook before
 * construction, so a running engine is shut down when the JVM exits. run reads stdin line by line
 * and calls the public method named by the first word, passing a StringTokenizer over the rest, so
 * each such method acts as a command. The static monitor and consoleOut are shared with
 * ShutdownHook and PrintThread.
 */
package gov.velvetro.controls.servers.DAEConsole;

import gov.velvetro.controls.acnet.AcnetInterface;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.consolidate.DAEStatus;
import gov.velvetro.controls.daq.consolidate.Monitor;
import gov.velvetro.controls.daq.tools.JobEditor.JobEditor;
import gov.velvetro.controls.daq.tools.JobEditor.JobSpec;
import gov.velvetro.controls.tools.debug.Debug;
import gov.velvetro.controls.tools.debug.FieldFilters;
import gov.velvetro.controls.tools.debug.jvmsignal.JVMSignal;
import gov.velvetro.controls.tools.io.NullOutputStream;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class DAEConsole
{
	/**
	 * Cleared by -s-; the next three flags are set by -c, -p and -m and are passed to the Monitor
	 * constructor in that order.
	 */
	boolean autoStartDae = true;	//auto start local dae when console starts
	boolean consolidating = false;	//auto start consolidation
	boolean pingFrontEnds = false;	//auto start pinging of front ends
	boolean multicastPools = false;	//auto start multicast of pools
	
	DaqUser daqUser = null;			//the DaqUser object
	ArrayList<String> jobExecList = new ArrayList<String>();//auto run  jobs
	
	/**
	 * Non-null while the local engine runs; startup, the prompt in run and shutdownDAE all test
	 * it.
	 */
	static Monitor monitor = null;

	boolean quit = false;
	
	
	/**
	 * System.out is pointed here by stdout with any word other than console or file, for example
	 * off.
	 */
	static PrintStream nullOut = new PrintStream(new NullOutputStream());
	/**
	 * Captured when the class loads, so prompts and command output still reach the terminal when
	 * System.out is redirected.
	 */
	static PrintStream consoleOut = System.out;
	static PrintStream fileOut = null;
	
	/**
	 * PrintThread reads this once a second and prints the test variables only while it is true.
	 */
	static boolean printTestVars = false;
	
	//test vars to allow local change via DAEConsole
	static int anInt = 5;
	/**
	 * These values are printed by PrintThread when printTestVars is set.
	 */
	static Integer anInteger = new Integer(12);
	static int[] anIntArray = new int[] {10, 20};
	static String aString = "this is a string";

	/**
	 * constructor
	 * starts the local dae and auto jobs if enabled, then starts a print thread so 
	 * console info can be displayed
	 */
	public DAEConsole(String[] args) throws Exception 
	{ 
		// Arguments must be processed first because they decide whether the engine starts and
		// which flags and jobs it gets.
		processArgs(args);
		
		if(autoStartDae) {
			startupDAE();
			autoStartJobs();
		}
		
		// Points System.out back at the stream saved in consoleOut; stdout later switches among
		// consoleOut, fileOut and nullOut.
		System.setOut(consoleOut);
		
		//start the print thread
		new PrintThread();	
	}
	
	/**
	 * Start up local dae
	 */
	public void startupDAE() throws Exception {
		
		// Uses the flags that processArgs set; the startup command also reaches this when monitor
		// is null.
		monitor = new Monitor(consolidating, pingFrontEnds, multicastPools);
	}
	
	/**
	 * Static so that ShutdownHook can call it without an instance.
	 */
	public static void shutdownDAE() {
		consoleOut.println();
		consoleOut.println("shutdown ...");
		
		// Clearing monitor makes a repeated call only print the shutdown line.
		if(monitor != null) {
			AcnetInterface.shutdown();
			DaqUser.disconnectAll();
			monitor = null;
		}
	}

	/**
	 * start up jobs from jobExecList
	 */
	void autoStartJobs()
	{
		// A single DaqUser on the local engine's node owns every auto-started job.
		daqUser = DaqUser.get("DAEConsole_autostart", DAEStatus.getLocalEngineNodeInfo().getName());
		
		for(int i = 0; i < jobExecList.size(); i++) {
			try {
				// Each job file is tried on its own; a failing file is skipped silently and the
				// rest still start.
				JobSpec.createJob(jobExecList.get(i), daqUser, null).start();
				System.out.println("Auto start job from " + jobExecList.get(i));
			}
			catch(Exception e) {}
		}
	}
	
	/**
	 * the run loop of dae console
	 */
	public void run()
	{
		BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
		
		try {
			// The loop ends after the quit command or when readLine reports end of input.
			while(!quit)   {
				// While the engine runs, the prompt is prefixed with the local engine's name, for
				// example NAME> .
				if(monitor != null)
					consoleOut.print(DAEStatus.getLocalEngine().name());
					
				consoleOut.print("> ");
				
				String commandLine;
	
				if ( (commandLine = br.readLine()) == null )
					break;
	
				//check if the user just hit return or it's all spaces
				StringTokenizer st = new StringTokenizer(commandLine.trim(), " \r\n\t");
	
				//get first token, the command
				try   {
					// A blank or all-space line has no token, so NoSuchElementException is caught
					// and the prompt simply repeats.
					String cmd = st.nextToken();
					// Any public method with this name taking a StringTokenizer is a command; for
					// example, "show some.Class out.txt" calls show with out.txt left in st. An
					// unknown word raises NoSuchMethodException, printed by the last catch, and
					// the boolean result is discarded.
					getClass().getMethod(cmd, st.getClass()).invoke(this, st);
				}
				catch(NoSuchElementException e) {}
				catch(InvocationTargetException e)  {
					// Unwraps and prints the exception thrown inside the command itself.
					consoleOut.println(e.getTargetException());
					e.getTargetException().printStackTrace();
				}
				catch(Exception e) {
					consoleOut.println(e);
				}
			}
		}
		catch(Exception e) {
			consoleOut.println("Exception: " + e);
		}
	}
	
	
	//******************** commands start here ********************/
	
	public boolean quit(StringTokenizer args){
		// The loop stops after this command returns; main then calls System.exit, which runs
		// ShutdownHook.
		quit = true;
		
		return true;
	}
	
	public boolean startup(StringTokenizer args) throws Exception
	{
		// This allows a later start, for example after -s-; jobs given with -x are not started by
		// this path.
		if(monitor == null) {
			startupDAE();
			
			return true;
		}
		else {
			consoleOut.println("local dae already running");
			return false;
		}
	}

	
	public boolean signal(StringTokenizer args)
	{
		if(args.hasMoreTokens()) {
			try {
				// A non-numeric argument or a failed send prints the same message, and true is
				// returned either way.
				JVMSignal.send(Integer.parseInt(args.nextToken()));
			}
			catch(Exception e) {
				consoleOut.println("Invalid signal number");
			}
			return true;
		}
		else {
			consoleOut.println("Usage: signal signo");
			return false;
		}
	}

	public boolean rs(StringTokenizer st)
	{
		if(st.hasMoreTokens()) {
		    String className = st.nextToken();
		    
			try {
				// The class must offer a public static no-argument reportStatistics returning a
				// String; invoke(null) works only for a static method.
				String s = (String)Class.forName(className)
				.getMethod("reportStatistics", (Class[])null).invoke(null);
					
				// An optional second word names a file that receives the report instead of the
				// console.
				if(st.hasMoreTokens()) {
					FileWriter fw = new FileWriter(new File(st.nextToken()));
					fw.write(s);
					fw.close();
				}
				else
					consoleOut.println(s);
			}
			catch(IOException e) {
				consoleOut.println("error writing file");
			}
			catch(ClassNotFoundException e) {
				consoleOut.println("class '" + className + "' not found");
			}
			catch(NoSuchMethodException e) {
				consoleOut.println("class '" + className + "' does not support report statistics");
			}
			catch(Exception e)  {
				consoleOut.println("rs: " + e);
			}
		}
		else
			consoleOut.println("Usage: rs classname <filename>");

		return true;
	}
	
	public boolean show(StringTokenizer st)
	{
		if(st.hasMoreTokens()) {
		    String className = st.nextToken();
		    
			try {
				// Dumps the named class through Debug.toString using filter 0 from FieldFilters;
				// an optional second word redirects the dump to a file.
				String debugDisplay = Debug.toString(Class.forName(className),
											FieldFilters.get(0));

					if(st.hasMoreTokens()) {
						FileWriter fw = new FileWriter(new File(st.nextToken()));
						fw.write(debugDisplay);
						fw.close();
					}
					else
						consoleOut.println(debugDisplay);
			}
			catch(IOException e) {
				consoleOut.println("error writing file");
			}
			catch(ClassNotFoundException e) {
				consoleOut.println( "class '" + className + "' not found");
			}
			
			catch(Exception e)  {
				consoleOut.println("show: " + e);
			}
		}
		else
			consoleOut.println("Usage: show classname <filename>");

		return true;
	}

	
	public boolean jobeditor(StringTokenizer args)
	{
		// Opens a JobEditor for "local".
		new JobEditor("local");
		
		return true;
	}

	public boolean bugs(StringTokenizer args)
	{
		return true;
	}
	
	private String getEngine(StringTokenizer args)
	{
		// The optional word names an engine; without it, the local engine is used.
		if(args.hasMoreTokens()) {
			return args.nextToken();
		}
		
		return DAEStatus.getLocalEngine().name();
	}

	public boolean users(StringTokenizer args)
	{
		String engine = getEngine(args);
		// A new DaqUser is made for each command and disconnected after a successful listing.
		DaqUser du = new DaqUser("DAEConsole", engine);
		
		try {
			String users = du.listUsers();
			consoleOut.println("User list for " + engine);
			consoleOut.println(users);
			du.disconnectDataAcquisitionServer();
		}
		catch(Exception e) {
			consoleOut.println("error getting user list for " + engine + ": " + e);
		}
		 
		return true;
	}
	
	public boolean jobs(StringTokenizer args)
	{
		String engine = getEngine(args);
		DaqUser du = new DaqUser("DAEConsole", engine);
		
		try {
			// Lists the engine's schedulers as the job list.
			String users = du.listSchedulers();
			consoleOut.println("Job list for " + engine);
			consoleOut.println(users);
			du.disconnectDataAcquisitionServer();
		}
		catch(Exception e) {
			consoleOut.println("error getting job list for " + engine + ": " + e);
		}
		 
		return true;
	}

	/**
	 * execute a static no-argument method
	 */
	public boolean ex(StringTokenizer st)
	{
		try {
		    // A missing class or method word throws here and is reported by the outer catch as the
		    // usage line.
		    String className = st.nextToken();	//get the class name
		    String methodName = st.nextToken();	//get the method name
		    
			try {
				// Only a public static method with no parameters qualifies, because getMethod sees
				// public methods only and invoke is given a null target.
				Class.forName(className).getMethod(methodName, (Class[])null).invoke(null);
				consoleOut.println("Method executed");
			}
			catch(ClassNotFoundException e) {
				consoleOut.println("class '" + className + "' not found");
			}
			catch(NoSuchMethodException e) {
				consoleOut.println("method '" + methodName + "' is either private or not found");
			} 
			catch(InvocationTargetException e) {
				consoleOut.println("exception: " + e.getTargetException() + " occured");
				e.getTargetException().printStackTrace();
			}
			catch(Exception e) {
				consoleOut.println("ex: " + e);
			}
		}
		catch(Exception e) {
			consoleOut.println("Usage: ex classname method");
		}
		
		return true;
	}
	
	/**
	 * turn standard output on or off
	 */
	public boolean stdout(StringTokenizer st) {
		String where = null;
		
		try {
			
			where = st.nextToken();
			
			// The match ignores case; console restores the terminal stream.
			if(where.equalsIgnoreCase("console")) 
				System.setOut(consoleOut);
			else if(where.equalsIgnoreCase("file"))
			{
				String fileName = st.nextToken();
				
				try {
					fileOut = new PrintStream(new FileOutputStream(fileName));
					
					System.setOut(fileOut);
				}
				catch(Exception e) {
					// On failure fileOut becomes consoleOut and System.out is left unchanged.
					consoleOut.println("Unable to redirect stdout:" + e.getMessage());
					
					fileOut = consoleOut;
				}
			}
			else  {
				System.setOut(nullOut);
			}
		}
		catch(Exception e) {
			// Reached when the command has no word, or when file has no name after it.
			consoleOut.println("Usage: stdout (off|console|file) [filename]");
		}

		return true;
	}

	
	/**
	 * if first is -x the second token is the job exe file
	 * if first is -c then consolidate...
	 */
	void processArgs(String[] args) {
		//start with the first argument
		int i = 0;

		try {
			// The loop has no exit test; it ends when args[i++] runs past the end and the silent
			// catch below stops it.
			while(true)
			{
				String token = args[i++];

				if("-x".equals(token))	{
					try {
						// For example, -c -x jobs.xml -s- sets consolidating, queues jobs.xml and
						// clears autoStartDae, so the job is not started; several -x options may
						// be given.
						jobExecList.add(args[i++]);
					}
					catch(Exception e) {
						// When -x is the last argument, this message is printed and the next read
						// ends the loop.
						System.out.println("bad job exec file");
					}
				}
				else if("-s-".equals(token))
					autoStartDae = false;
				else if("-c".equals(token)) 
					consolidating = true;
				else if("-p".equals(token)) 
					pingFrontEnds = true;
				else if("-m".equals(token)) 
					multicastPools = true;
				else if("-d".equals(token)) {
					//accepted but has no effect
				}
				else
					System.out.println("Unknown option '" + token + "'");
			}
		}
		catch(Exception e) {}
	}

	/**
	 * server main, call ctor and run
	 */
	public static void main(String[] args) {
		try {
			System.out.println("DAEConsole startup ...");

			// The hook is registered before the engine starts, so an engine started in the
			// constructor is shut down on JVM exit.
			Runtime.getRuntime().addShutdownHook(new ShutdownHook());

			DAEConsole m = new DAEConsole(args);
			m.run();
			
			// When input ends, quit stays false and main returns without exiting; PrintThread, a
			// non-daemon thread that loops forever, keeps the JVM running.
			if(m.quit)
				System.exit(0);
		}
		catch(Exception e) {
			System.out.println("Exception starting DAE: " + e);
			e.printStackTrace();
		}

	}
}
