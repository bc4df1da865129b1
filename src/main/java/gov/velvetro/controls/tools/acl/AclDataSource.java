/*
 * Turns the data-source clause of a script into an object that fetches device readings from the
 * accelerator, the database, a save/restore file, an SDA case or the data logger. Parsing picks
 * one inner source class and keeps its arguments as unevaluated expressions. getDeviceValue later
 * fills in the default event and delegates to that source, which evaluates the expressions and
 * calls the matching server method. It then tags the result with the given token and turns an
 * error value into an exception. The no-argument constructor skips parsing and reads from the
 * accelerator.
 */
package gov.velvetro.controls.tools.acl;

import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Hashtable;

class AclDataSource implements Tokens {
    Token              token;
    AclDataSourceInterface dataSource;

    AclDataSource() {
	token      = null;
	dataSource = new AcceleratorSource();
    }

    AclDataSource(Token token, Scanner scanner) throws ParseException, IOException {
	this.token = token;
	parse(scanner);
    }

    //---------------------------------------------------------------------------------------------------
    // Parse syntax: DP | DB                                                                             
    //               SR ( <expression> )                                                                 
    //               SDA ( <expression>, <expression> [, <expression> [, <usage> ]] )                    
    //               DL ( <expression> [, <node> [, <expression> ]] )                                    
    //---------------------------------------------------------------------------------------------------
    void parse(Scanner scanner) throws ParseException, IOException {
	// The keyword is only peeked here and is consumed once matched, so an unknown keyword is still
	// the next token when the error at the end is thrown.
	Token             token = scanner.lookAhead(1);
	Expression        event;
	Expression        accuracy;
	Expression        caseNumber;
	Expression        fileNumber;
	Expression        subcaseNumber=null;
	Token             usage=null;

	if("dp".equals(token.text)) {
	    scanner.nextToken();
	    dataSource = new AcceleratorSource();
	    return;
	}
	else if("db".equals(token.text)) {
	    scanner.nextToken();
	    dataSource = new DatabaseSource();
	    return;
	}
	else if("sr".equals(token.text)) {
	    scanner.nextToken();
	    // Token code 13 must follow each keyword and come before each later argument; when it is
	    // absent, control falls through to the parse error below.
	    if(scanner.lookAheadAndEat(13))
	    {
		event = new Expression(scanner, true);
		dataSource = new SaveRestoreSource(event);
		return;
	    }	    
	}
	else if("sda".equals(token.text)) {
	    scanner.nextToken();
	    if(scanner.lookAheadAndEat(13))
	    {
		fileNumber = new Expression(scanner, true);
		subcaseNumber = null;
		usage = null;
		
		// File and case numbers are required, so a clause with only one argument falls through to
		// the parse error; subcase is optional, and usage can be given only after a subcase.
		if(scanner.lookAheadAndEat(13))
		{
		    caseNumber = new Expression(scanner, true);
		    if(scanner.lookAheadAndEat(13))
		    {
			subcaseNumber = new Expression(scanner, true);
			if(scanner.lookAheadAndEat(13))
			{
			    usage = scanner.nextToken();
			}
		    }

		    dataSource = new SdaSource(fileNumber, caseNumber, subcaseNumber, usage);
		    return;
		}
		
	    }
	}
	else if("dl".equals(token.text)) {
	    scanner.nextToken();
	    if(scanner.lookAheadAndEat(13)) {
		event = new Expression(scanner, true);

		if(scanner.lookAheadAndEat(13)) {
		    // The local token is reused to hold the node name, shadowing the field; with no node,
		    // accuracy is skipped too.
		    token = scanner.nextToken();

		    if(scanner.lookAheadAndEat(13))
			accuracy = new Expression(scanner, true);
		    else
			accuracy = null;
		}
		else {
		    token = null;
		    accuracy = null;
		}

		dataSource = new DataLoggerSource(event, token, accuracy);
		return;
	    }
	}

	throw new ParseException("Bad source spec format", scanner.lookAhead(1));
    }

    /**
     * Writes the runtime's default event into p when none is set, so the caller's params object is
     * changed. A reading whose error value is set becomes a CommandExecutionError naming the
     * requested device.
     */
    DeviceValue getDeviceValue(Token token, Runtime runtime, DeviceValueParams p) throws RuntimeException, RemoteException {
	if(p.event == null) p.event = runtime.getDefaultDataEvent();
	DeviceValue v = dataSource.getDeviceValue(runtime, p);
	v.setToken(token);
	if(v.getErrorValue()!=null)
	    throw new CommandExecutionError(v.getErrorValue(), "Error reading '" + p.deviceRequest +"'");
	return v;
    }

    class AcceleratorSource implements AclDataSourceInterface {
	public DeviceValue getDeviceValue(Runtime runtime, DeviceValueParams p) throws RemoteException, RuntimeException {
	    return runtime.server.getDeviceValueFromAccelerator(p);
	}
    }

    class DatabaseSource implements AclDataSourceInterface {
	public DeviceValue getDeviceValue(Runtime runtime, DeviceValueParams p) throws RemoteException, RuntimeException {
	    return runtime.server.getDeviceValueFromDatabase(p);
	}
    }

    class SaveRestoreSource implements AclDataSourceInterface {
	Expression srIndexExp;

	SaveRestoreSource(Expression event) {
	    srIndexExp = event;
	}

	public DeviceValue getDeviceValue(Runtime runtime, DeviceValueParams p) throws RemoteException, RuntimeException {
	    // The index expression is evaluated on every read, not at parse time, so it reflects
	    // runtime state at that moment.
	    return runtime.server.getDeviceValueFromSaveRestoreFile(p, srIndexExp.evaluate(runtime).intValue());
	}
    }

    class SdaSource implements AclDataSourceInterface
    {
	Expression fileExp;
	Expression caseExp;
	Expression subcaseExp;
	Token      usageToken;
	
	SdaSource(Expression file, Expression caseExp, Expression subcase, Token usage) {
	    this.fileExp    = file;
	    this.caseExp    = caseExp;
	    this.subcaseExp = subcase;
	    this.usageToken = usage;
	}
	
	public DeviceValue getDeviceValue(Runtime runtime, DeviceValueParams p) throws RemoteException, RuntimeException {
	    try {
		Hashtable usageTable = runtime.server.getSdaUsageTable();
		Hashtable caseTableByUsage = runtime.server.getSdaCaseTableByUsage();
		Hashtable caseTable;
		Integer   caseNumberInteger;
		String    usage = "ColliderShot";
		int fileNumber;
		int subcaseNumber = 1;

		if(usageToken!=null) {
		    // The lowercased token text is the key into the usage table, whose value names the
		    // case table to use; with no usage token the default ColliderShot is looked up there
		    // as collidershot.
		    usage = (String) usageTable.get(usageToken.text.toLowerCase());
		    if(usage == null)
			throw new RuntimeException("Invalid usage name", usageToken);
		}

		caseTable = (Hashtable) caseTableByUsage.get(usage.toLowerCase());
		if(caseTable==null)
		    throw new RuntimeException("Usage name not found for case", token);

		// The case expression's string value, lowercased, is the key into that usage's case table,
		// which yields the case number sent to the server.
		caseNumberInteger = (Integer) caseTable.get(caseExp.evaluate(runtime).stringValue().toLowerCase());
		if(caseNumberInteger==null)
		    throw new RuntimeException("Invalid case for usage", caseExp.getStartToken());

		if(subcaseExp!= null)
		    subcaseNumber = subcaseExp.evaluate(runtime).intValue();

		fileNumber = fileExp.evaluate(runtime).intValue();

		return runtime.server.getDeviceValueFromSda(p, fileNumber, caseNumberInteger, subcaseNumber, usage);
	    }
	    catch(SQLException e) {
		// SQL failures from the table reads are printed to standard error and rethrown as a script
		// runtime error without a token.
		e.printStackTrace();
		throw new RuntimeException("Unable to read SDA tables");
	    }
	}
    }    

    class DataLoggerSource implements AclDataSourceInterface {
	Expression t1Exp;
	Expression nodeExp;
	Expression accuracyExp;
	Token      nodeToken;

	DataLoggerSource(Expression t1, Token node, Expression accuracy) {
	    t1Exp       = t1;
	    nodeToken   = node;
	    accuracyExp = accuracy;
	}

	public DeviceValue getDeviceValue(Runtime runtime, DeviceValueParams p) throws RemoteException, RuntimeException {
	    String node = null;
	    int    accuracy = -1;

	    // a missing node or "fastest" leaves the node choice to the server
	    if(nodeToken != null && !nodeToken.text.equalsIgnoreCase("fastest"))
		node = nodeToken.text;

	    // Accuracy stays -1 when the clause gave none.
	    if(accuracyExp != null)
		accuracy = accuracyExp.evaluate(runtime).intValue();

	    // The first clause argument is evaluated as a date and passed as the event date.
	    return runtime.server.getDeviceValueFromDataLogger(p, t1Exp.evaluate(runtime).dateValue(), node, accuracy);
	}
    }    

    /**
     * Shape shared by the five sources: each reads one device value for the given params through
     * runtime.server.
     */
    interface AclDataSourceInterface {
	DeviceValue getDeviceValue(Runtime runtime, DeviceValueParams p) throws RemoteException, RuntimeException;
    }
}
