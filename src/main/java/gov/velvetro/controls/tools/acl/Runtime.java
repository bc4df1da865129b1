/*
 * Runs an array of parsed commands with commandExecuteIndex as the program counter and
 * nextCommandExecuteIndex as a pending jump that commands set through setNextCommandExecuteIndex
 * or exit. When a command's context differs from the current one, that context is pushed and its
 * contextBegin runs; commands such as ReturnCommand pop contexts. Symbols live in a map seeded at
 * construction from the server's logger node and logger names, and lookups of unknown names fall
 * back to the server's error values. Remote failures trigger reconnect, and a
 * CommandExecutionError jumps to the registered onerror label.
 */
package gov.velvetro.controls.tools.acl;

import gov.velvetro.controls.daq.acquire.DaqUser;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.rmi.RemoteException;
import java.rmi.UnmarshalException;
import java.util.logging.Logger;

public class Runtime {
	static Logger log = Logger.getLogger("gov.velvetro.controls.tools.acl.Runtime");
	boolean loadedLoggerNodes = false;
	SymbolMap symbolMap = new SymbolMap(); 
	PrintStream nullStream = new PrintStream(new NullOutputStream());
	PrintStream runtimeStream = new PrintStream(new RuntimeOutputStream());
	static PrintStream stdOut = System.out;
	static PrintStream stdErr = System.err;
	public final PrintStream out;

	DaqUser daqUser;
	ContextStack contextStack = new ContextStack();
	int exitCode = 0;

	/**
	 * A value of -1 in nextCommandExecuteIndex means no jump is pending; any other value replaces
	 * the usual increment after the current command.
	 */
	int prevCommandExecuteIndex;
	int commandExecuteIndex;
	int nextCommandExecuteIndex;

	long executeTime = 0;
	AclInterface server;
	AclDataSource defaultDataSource = new AclDataSource();
	String defaultDataEvent = "i";
	OnerrorCommand onerrorCommand = null;

	
	public Runtime(AclInterface server, OutputStream out) throws RuntimeException {
		this.server = server;
		if (out instanceof PrintStream) {
			this.out = (PrintStream) out;
		} else {
			this.out = new PrintStream(out);
		}

		try {
			// Keys are lowercased but each value keeps the name's original case; any failure here
			// is only printed, so the runtime still starts with whatever names were added.
			String[] nodeNames = server.getLoggerNodes();
			for (int i = 0; i < nodeNames.length; i++) {
				symbolMap.put(nodeNames[i].toLowerCase(), new StringValue(null, nodeNames[i]));
			}
			String[] loggerNames = server.getLoggerNames();
			for (int i = 0; i < loggerNames.length; i++) {
				symbolMap.put(loggerNames[i].toLowerCase(), new StringValue(null, loggerNames[i]));
			}
		} catch (Exception x) {
			x.printStackTrace();
		}
	}

	public void close() {
		
	}

	public Context pushContext(Context context) {
		contextStack.push(context);
		return context;
	}

	public Context popContext() {
		return contextStack.pop();
	}

	public Context currentContext() {
		return contextStack.top();
	}

	public Context[] getContextStack() {
		return contextStack.toArray();
	}


	/**
	 * A null index counts as 0. An index above 0 needs the name to be defined and to hold an
	 * array; if the existing value rejects setValue, the entry is replaced by v outright.
	 */
	void setSymbolValue(Token t, Value index, Value v) throws RuntimeException {
		Value curVal = symbolMap.get(t.text);
		int i = 0;
		log.finest("index = " + index);
		log.finest("value = " + v);
		
		if (index != null) {
			i = index.intValue();
		}
		if (curVal != null) {
			if (!curVal.isArray() && i > 0) {
				throw new RuntimeException(
					"'" + t.text + "' is not an array", t);
			}
			try {
				curVal.setValue(v, i);
			} catch (Exception x) {
				symbolMap.put(t.text, v);
			}
		} else {
			if (i > 0) {
				throw new RuntimeException("Undefined array '" + t.text + "'", t);
			}
			symbolMap.put(t.text, v);
		}
	}

	private void logExecuteTime(long start) {
		executeTime = System.currentTimeMillis() - start;
		log.fine("Execute Time: " + executeTime + "ms");
	}

	/**
	 * RuntimeException here is this package's checked class, so it passes through unchanged, while
	 * any other exception, java.lang.RuntimeException included, is wrapped as an internal error;
	 * the elapsed time is logged on every path.
	 */
	int execute(Command[] cmd) throws RuntimeException {
		long startTime = System.currentTimeMillis();
		try {
			log.fine("Executing...");
			exitCode = execute0(cmd);
			logExecuteTime(startTime);
			return exitCode;
		} catch (RuntimeException x) {
			logExecuteTime(startTime);
			throw x;
		} catch (Exception x) {
			logExecuteTime(startTime);
			throw new RuntimeException("Internal error", null, x);
		}
	}

	/**
	 * Tries up to 10 times, sleeping 3 seconds before each try; if all fail it returns quietly and
	 * server keeps the old reference.
	 */
	private void reconnect() {

        int retryCount = 0;
        while (retryCount < 10) {  
        	try {
        		log.fine("Waiting for reconnect...");
        		Thread.sleep(3000); 
        		log.fine("Attempting reconnect to node " + AclServer.currentNodeName);
				server = AclServer.reconnect();
				break;
			} catch (Exception x) {
				log.fine("Reconnect failed: " + x.getMessage());
				retryCount++;
			}
        }

	}

	private int execute0(Command[] cmd) throws RuntimeException {
		nextCommandExecuteIndex = -1;
		prevCommandExecuteIndex = -1;
        commandExecuteIndex = 0;

        if (cmd.length > 0) {
        	pushContext(cmd[0].rootContext);
        	// The outer loop repeats only after an onerror handler has redirected the counter; a
        	// normal finish of the inner loop breaks out below.
        	for (;;) {
        		try {

		        	while (commandExecuteIndex >= 0 && commandExecuteIndex < cmd.length) {
		        		Command nextCommand = cmd[commandExecuteIndex];
		        		
		        		// Compared by reference: a command whose context is not the top one pushes
		        		// it and runs its contextBegin.
		        		if (currentContext() != nextCommand.context) {
		        			log.finer("Context begin");
		        			pushContext(nextCommand.context);
							try {
								nextCommand.contextBegin(this);
							} catch (RemoteException x) {
								log.fine("Command contextBegin failed:" + x.getMessage());
								reconnect();
							}
		        		}

		        		log.fine("execute: " + nextCommand);

		        		try {
		        			nextCommand.execute(this);
		        		} catch (UnmarshalException x) {
		        			log.fine("ACL server out of sync:" + x.getMessage());
		        			throw new RuntimeException("ACL server node '" + AclServer.currentNodeName + "' out of sync");
		        		} catch (RemoteException x) {
		        			log.fine("Command execution failed:" + x.getMessage());
		        			reconnect();
		        		} 

		        		// Also reached after a reconnect, so a command that failed remotely is not
		        		// run again.
		        		prevCommandExecuteIndex = commandExecuteIndex;
		        		
		        		// Example: exit sets the jump to Integer.MAX_VALUE, which becomes the
		        		// counter and fails the loop test against cmd.length, ending the run.
		        		if (nextCommandExecuteIndex != -1) {
		        			commandExecuteIndex = nextCommandExecuteIndex;
		        			nextCommandExecuteIndex = -1;
		        		} else {
		        			commandExecuteIndex++;
		        		}
		        	}

		        	break;

        		} catch (CommandExecutionError x) {
        			// The handler runs in its own pushed context, with the failing command and the
        			// error value stored so that a later return can resume after that command.
        			if (onerrorCommand != null) {
        				pushContext(onerrorCommand.context);
        				onerrorCommand.commandInError = cmd[commandExecuteIndex];
        				setSymbolValue(new Token("$_error_status"), x.errorValue);
        				nextCommandExecuteIndex = -1;
        				commandExecuteIndex = onerrorCommand.labelCommand.commandIndex;
        				if (onerrorCommand.showErrors) {
        					out.println(x.getMessage());
        				}
        			} else {
        				throw new RuntimeException(x.getMessage(), cmd[commandExecuteIndex].token);
        			}
        		} 
        	}
        }

        return exitCode;
	}


	/**
	 * Takes effect only after the current command finishes, through the jump check in execute0.
	 */
	public void exit(int code) {
		exitCode = code;
		nextCommandExecuteIndex = Integer.MAX_VALUE;
	}

	public void setNextCommandExecuteIndex(int idx) {
		nextCommandExecuteIndex = idx;
	}

	
	void setSymbolValue(Token t, Value v) throws RuntimeException {
		setSymbolValue(t, null, v);
	}

	/**
	 * Local symbols win over the server's error values; a remote failure during the lookup is
	 * reported against the token.
	 */
	Value getSymbolValue(Token t) throws RuntimeException {
		Value v;
		try {
			if ((v = symbolMap.get(t.text)) != null) {
				return v;
			} else if ((v = server.getErrorValue(t.text)) != null) {
				return v;
			}
			throw new RuntimeException("Undefined symbol: '" + t.text + "'", t);
		} catch (RemoteException x) {
			throw new RuntimeException("Remote call failed", t, x);
		}
	}


	void setDefaultDataSource(AclDataSource dataSource) {
		defaultDataSource = dataSource;
	}

	AclDataSource getDefaultDataSource() {
		return defaultDataSource;
	}
	

	void setDefaultDataEvent(String event) {
		defaultDataEvent = event;
	}

	String getDefaultDataEvent() {
		return defaultDataEvent;
	}

	DeviceValue getDeviceValue(Token t, String event)
		throws RuntimeException, RemoteException {
		return defaultDataSource.getDeviceValue(
			t, this, new DeviceValueParams(event));
	}

	void setErrorHandlerCommand(OnerrorCommand errorHandlerCommand) {
		this.onerrorCommand = errorHandlerCommand;
	}

	/**
	 * Discards every byte written; it backs nullStream, and RuntimeOutputStream below does the
	 * same for runtimeStream.
	 */
	static class NullOutputStream extends OutputStream {
		
		public void write(int b) throws IOException {
		}

		public void write(byte[] b) throws IOException {
		}

		public void write(byte[] b, int off, int len) throws IOException {
		}
	}

	static class RuntimeOutputStream extends OutputStream {
		
		public void write(int b) throws IOException {
		}

		public void write(byte[] b) throws IOException {
		}

		public void write(byte[] b, int off, int len) throws IOException {
		}
	}


	/**
	 * Only the first index is used. A non-array still accepts index 0, so x[0] reads getValue(0)
	 * of a scalar; with no index the whole value is returned.
	 */
	Value getIdentifierValue(Token token, Value[] index)
		throws RuntimeException 
	{
		Value val = getSymbolValue(token);
		if (index.length > 0) {
			int i = index[0].intValue();
			if (val.isArray() || i == 0) {
				try {
					return val.getValue(i);
				} catch (ArrayIndexOutOfBoundsException x) {
					throw new RuntimeException(
						"Array index out of bounds: " + i, token);
				}
			} else {
				throw new RuntimeException(
					"Unable to index non-array '" + token.text + "'",
					token);
			}
		}

		return val;
	}

	/**
	 * Tried in order: Integer.decode, then float, then double. Example: "0x10" gives IntegerValue
	 * 16, "017" gives 15 as octal, and "1.5" fails decode and becomes a FloatValue.
	 */
	Value getNumberValue(Token token) throws RuntimeException {
		try {	
			return new IntegerValue(token, Integer.decode(token.text));
		} catch (Exception x) {
			try {
				return new FloatValue(token, Float.valueOf(token.text));
			} catch (Exception x2) {
				try {
					return new DoubleValue(token, Double.valueOf(token.text));
				} catch (Exception x3) {
					throw new RuntimeException("Bad number format", token, null);
				}
			}
		}
	}
}
