package gov.velvetro.controls.daq.acquire;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetInterface;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.daq.consolidate.DAEStatus;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.schedulers.AcnetClientScheduler;
import gov.velvetro.controls.daq.schedulers.DataScheduler;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeMap;

/**
 * The methods in this class are called  to create, find and/or kill an EngineStatistics object for
 * a particular DaqUserInterface.  The EngineStatistics object can create a connection string that
 * identifies a specific user connection to the engine, including DaqWho information and and
 * location of the connection.  The connection names can be constructed by code in the API or in
 * the user's application environment.  The EngineStatistics objects can construct a string that
 * identifies a user's cumulative job requests, merged cross DaqUserInterface connections that
 * belong to the same connection group. DaqUserInterface implements scheduleData methods, and all
 * request within a single DaqUserInterface belong to the same connection group.  Connection groups
 * that have the same connection name defined externally, for example in python or javascript
 * code, can be merged into a single connection group, even though they are connected to the API
 * from different DaqUserInterface objects.
 */
public class EngineStatistics
{
    /**
     * Gates every diagnostic println in this class, including the dumpPools output printed on
     * lookup misses. setClassBugs changes it at run time.
     */
    private static boolean classBugs = false;
    private static Date lastClearedStatistics = null;
    private static AcnetConnection acnetConnection = null;
    /**
     * These two maps index the same entries, one by DaqUserInterface and one by the userName given
     * at connect. Both are read and written only while holding the connectedUserInterfaces lock,
     * so they change together.
     */
    private static HashMap<DaqUserInterface, EngineStatistics> connectedUserInterfaces =
                                                        new HashMap<DaqUserInterface, EngineStatistics>();
    private static HashMap<String, EngineStatistics> connectedUserNames =
                                                        new HashMap<String, EngineStatistics>();
    private static String engineName = null;
    
    /**
     * Diagnostic call counters. reportStatistics prints the ones that are non-zero and
     * clearStatistics resets them.
     */
    private static int numConstructors = 0;
    private static int numGetEngineStats = 0;
    private static int numGetEngineStatsBuildConnectionDescription = 0;
    private static int numConnectUserSendStats = 0;
    private static int numDisconnectUserSendStats = 0;
    private static int numJobBeginSendStats = 0;
    private static int numJobEndSendStats = 0;
    private static int numAcnetClientSendStats = 0;
    private static int numReportStatistics = 0;
    private static int numSendDatabaseStatistics = 0;
    private static int numSuppressArchiveLogging = 0;
    private static int numSendLoggerFetchStatistics = 0;
    private static int numSendStatesRequestTrouble = 0;
    private static int numSendMCClockTrouble = 0;
    
    /**
     * When true, sendEstatsMessage sends to the test node of the "Estats" client instead of its
     * operational node.
     */
    private static boolean isTest = false;
    
    private DaqUserInterface disUser  = null;
    private String userName = null;
    private String connectionDescription = null;
    private String connectionLoginName = null;
    private String connectionIPName = null;
    private String connectionServiceName = null;
    private String connectionName = null;
    private int jobsStarted = 0;
    private int jobsEnded = 0;
        
    /**
     * Runs once when the class loads, so the ACNET handle and the engine name stay fixed for the
     * life of the process. acnetConnection is also the lock that serializes sends.
     */
    static
    {
        acnetConnection = AcnetInterface.connect("ESTATS");
        engineName = DAEStatus.getLocalEngine().name();
    }

    /**
     * Get the (singleton) AcnetConnection used to send the EngineStatisitics messages.
     * 
     * @return AcnetConnection.
     */
    public static AcnetConnection getAcnetConnection()
    {
        return acnetConnection;
    }
    
    /**
     * The data from the DataScheduler object will be used by the EngineHttpServer, and by the
     * ACNET listening thread in the EngineStatistics to correllate the connection string with
     * the data from each individual job. The engineName, jobsStarted, jobsEnded and
     * connectionDescription will give job by job information about who the user was.  This
     * connection string includes the DaqWho information, the connectionName, if it was fetched
     * from the user's application environment, or its the same as from the connection name.
     * 
     * @param disUser
     * @param userName
     * @param connectionDescription
     * @param connectionName
     * @param connectionLoginName
     * @param connectionIPName
     * @param connectionServiceName
     */
    private 
    EngineStatistics(
        DaqUserInterface disUser,
        String userName,
        String connectionDescription,
        String connectionName,
        String connectionLoginName,
        String connectionIPName,
        String connectionServiceName)
    {
        // Instances are built only by connectUserSendStats, which registers each one under both
        // keys.
        numConstructors++;
        this.disUser  = disUser;
        this.userName = userName;
        this.connectionDescription = connectionDescription;
        this.connectionLoginName = connectionLoginName;
        this.connectionIPName = connectionIPName;
        this.connectionServiceName = connectionServiceName;
        this.connectionName = connectionName;
        if (classBugs)
            System.out.println("EngineStatistics, constructor: " + this);
    }

    /**
     * Find the EngineStatistics for a DaqUserInterface, first by the object itself,
     * then by its name.
     */
    public static EngineStatistics
    getEngineStats(DaqUserInterface dui)
    {
        numGetEngineStats++;
        EngineStatistics es = null;
        // Both lookups run under one lock, so a concurrent connect or disconnect is never seen
        // half done.
        synchronized (connectedUserInterfaces)
        {
            es = connectedUserInterfaces.get(dui);
            if (es == null)
            {
                // On a miss by object, the name map is tried with dui.toString(). A different
                // DaqUserInterface whose toString equals a registered userName therefore shares
                // that entry and its job counts. dui must not be null, because this fallback calls
                // toString on it.
                es = connectedUserNames.get(dui.toString());
            }
            if (classBugs)
                System.out.println("EngineStatistics, getEngineStats returning es: " + es);
        }
        return es;
    }

    /**
     * Send an ACNET message as a UNSOLICITED message to "ESTATS".
     * 
     * @param m
     */
    static void
    sendEstatsMessage(AcnetMessage m) 
    {
        try
        {
            AcnetConnection.AcnetSendRequest req;
            // Holding the connection lock means only one request is built and transmitted at a
            // time. Any exception from building or transmitting is dropped by the empty catch, so
            // statistics never fail the caller and a lost message leaves no trace.
            synchronized (acnetConnection)
            {
                // The two branches differ only in the destination node.
                if (isTest == false)
                {
                    req = acnetConnection.acnetSendUSM(
                            OpenAccessHost.getClient("Estats").getOperationalNodeName(),
                            "ESTATS",
                            m.getMessage(),
                            m.getPutIndex(),
                            0);
                }
                else
                {
                    req = acnetConnection.acnetSendUSM(
                            OpenAccessHost.getClient("Estats").getTestNodeName(),
                            "ESTATS",
                            m.getMessage(),
                            m.getPutIndex(),
                            0);
                }
                req.transmit();
            }
        }
        catch (Exception e) {}
    }

    /**
     * Send the information that the DaqUserInterface has connected. The connectionDescription
     * does not get resent if the user attaches, detaches and reattaches through the same 
     * DaqUserInterface when it is the same as the userName.  A new connectionDescription
     * can be sent by setting the DaqMessage.SET_ATTRIBUTE_CONNECTION_NAME. Do not resolve
     * the IP node name to the site domain name, rpc_getbyhost only returns the site DNS 
     * name for the site's own addresses.  If their IP is in some other address space,
     * some other method should be used to get the site domain name.
     * 
     * @param dui
     * @param userName
     * @param who
     */
    public static void
    connectUserSendStats(
        DaqUserInterface dui,
        String userName,
        DaqWho who)
    {
        String connectionDescription = null;
        numConnectUserSendStats++;
        
        // An existing entry is reused as is. A reconnect through the same DaqUserInterface, or
        // under a registered name, keeps its job counts and its first description, and userName is
        // not parsed again.
        EngineStatistics es = getEngineStats(dui); 
        if (es == null)
        {
            numGetEngineStatsBuildConnectionDescription++;
            String login = null;
            String node = null;
            String service = null;
            String name = null;
            // userName is expected as "login;node;service;name". StringTokenizer skips empty
            // tokens, so "a;;c;d" yields only three tokens and takes the fallback below. Tokens
            // after the fourth are ignored. A null userName throws here.
            StringTokenizer info = new StringTokenizer(userName, ";", false);
            if (info.hasMoreTokens())
                login = info.nextToken();
            if (info.hasMoreTokens())
                node = info.nextToken();
            if (info.hasMoreTokens())
                service = info.nextToken();
            if (info.hasMoreTokens())
                name = info.nextToken();
            // With fewer than four tokens, the whole userName becomes the name, and login and node
            // come from who. Example: "plotA" gives "<account>;<node>;unknown;plotA", while
            // "acct;node1;svc;job1" is kept as given.
            if (name == null)
            {
                name = userName;
                login = who.getAccountName();
                node = who.getNodeName();
                service = "unknown";
            }
            connectionDescription = login + ";" + node + ";" + service + ";" + name;
            es = new EngineStatistics(
                        dui,
                        userName,
                        connectionDescription,
                        name,
                        login,
                        node,
                        service);
            // If another DaqUserInterface later connects with this userName and misses the lookup,
            // the name key moves to its new entry, while this entry stays under its own
            // DaqUserInterface.
            synchronized (connectedUserInterfaces)
            {
                connectedUserInterfaces.put(dui, es);
                connectedUserNames.put(userName, es);
            }
        }
        if (classBugs)
            System.out.println("EngineStatistics, connectUserSendStats, es: " + es);
        // This is the common connection layout: message type, 1, started count, ended count,
        // engine name, then login, node, service and name. The disconnect, job and client senders
        // put the same fields in the same order. Type 1 marks a connect.
        AcnetMessage m = new AcnetMessage(8450);
        m.putNextInt(1);
        m.putNextInt(1);
        m.putNextInt(es.jobsStarted);
        m.putNextInt(es.jobsEnded);
        m.putNextIntString(engineName);
        m.putNextIntString(es.connectionLoginName);
        m.putNextIntString(es.connectionIPName);
        m.putNextIntString(es.connectionServiceName);
        m.putNextIntString(es.connectionName);
        m.makeEven();
        sendEstatsMessage(m);
    }

    /**
     * This might be called multiple times because of user kills, user gets, etc.  Any time
     * after the first, the es will be null because the user has been removed from the connectedUsers
     * HashMap. The other statistics remain in tact for when the HttpServer is called.
     * 
     * @param dui
     */
    public static void
    disconnectUserSendStats(DaqUserInterface dui)
    {
        numDisconnectUserSendStats++;
        EngineStatistics es = getEngineStats(dui); 
        // Only the first call for a connection finds an entry and sends a disconnect. Later calls
        // find nothing and send nothing.
        if (es != null)
        {
            if (classBugs)
                System.out.println("EngineStatistics, disconnectUserSendStats, es: " + es);
            synchronized (connectedUserInterfaces)
            {
                // Entries are removed by the keys stored in es, not by dui, because es may have
                // been found through the name fallback and belong to another DaqUserInterface.
                connectedUserInterfaces.remove(es.disUser);
                connectedUserNames.remove(es.userName);
            }
            AcnetMessage m = new AcnetMessage(8450);
            // Type 2 marks a disconnect. The counts sent are the totals at the time of leaving.
            m.putNextInt(2);
            m.putNextInt(1);
            m.putNextInt(es.jobsStarted);
            m.putNextInt(es.jobsEnded);
            m.putNextIntString(engineName);
            m.putNextIntString(es.connectionLoginName);
            m.putNextIntString(es.connectionIPName);
            m.putNextIntString(es.connectionServiceName);
            m.putNextIntString(es.connectionName);
            m.makeEven();
            sendEstatsMessage(m);
        }
        else
        {
            if (classBugs)
            {
                System.out.println("EngineStatistics disconnect user cannot find user " + dui);
            }
            if (classBugs)
            {
                System.out.println(EngineStatistics.dumpPools(
                        true,
                        true,
                        true,
                        true,
                        true,
                        true,
                        true,
                        true));
            }
        }
    }

    /**
     * Send the information about a job that is starting in the AcceleratorPool scheduler
     * thread that picked it up from the shared queue.  Distinguish between the 
     * DaqUserInterface that called the API and the AcceleratorPoolScheduler that is 
     * performing the job. (Write this in the text body of the ACNET message the engine's
     * log file entries for the job.)  The same job will be distinguished by the same
     * time request timestamp.  Its possible that 2 jobs with the same item lists might
     * be requested within the same millisecond, so they may share the same correllation id.
     * 
     * @param ds
     * @param timestamp
     */
    public static void
    jobBeginSendStats(
        DataScheduler ds, 
        Date timestamp)
    {
        try
        {
            String name = ds.getClass().getName();
            // This takes the short class name. lastIndexOf returns -1 for a name without a dot,
            // and adding 1 then yields the whole name. Example: "x.y.DataLoggerScheduler" gives
            // "DataLoggerScheduler".
            String schedulerName = name.substring(name.lastIndexOf(".") + 1, name.length());
            
            // no statistics for data logger transfers on DCE25
            if (schedulerName.indexOf("DataLoggerScheduler") != -1)
            {
                if (ds.getDisposition().toString().indexOf("DataLoggerTransfer") != -1)
                {
                    if (engineName.indexOf("DCE25") != -1)
                    {
                        // Suppression needs all three matches. It is counted separately and adds
                        // to neither numJobBeginSendStats nor the user's jobsStarted.
                        numSuppressArchiveLogging++;
                        return;
                    }
                }
            }
            if (schedulerName.indexOf("AcceleratorPoolScheduler") != -1)
            {
                // Pool scheduler jobs are labelled by ds.toString(), which keeps each scheduler
                // instance distinct rather than only its class.
                schedulerName = ds.toString();
            }
            
            numJobBeginSendStats++;
            EngineStatistics es = getEngineStats(ds.getUser());
            if (es != null)
            {
                // The count is raised before the message is built, so the sent value includes this
                // job. If the user is no longer registered, nothing is counted or sent.
                es.jobsStarted++;
                if (classBugs)
                    System.out.println(
                        "EngineStatistics, jobBeginSendStats, es: " + es + ", scheduler: " +  schedulerName);
                AcnetMessage m = new AcnetMessage(8450);
                // Type 3 marks a job begin. The job fields follow the common connection fields.
                m.putNextInt(3);
                m.putNextInt(1);
                m.putNextInt(es.jobsStarted);
                m.putNextInt(es.jobsEnded);
                m.putNextIntString(engineName);
                m.putNextIntString(es.connectionLoginName);
                m.putNextIntString(es.connectionIPName);
                m.putNextIntString(es.connectionServiceName);
                m.putNextIntString(es.connectionName);
                // The correlation id has the form "<scheduler>_<millis>". A begin and an end for
                // one job match only if both are given the same timestamp. Two jobs on the same
                // scheduler label within one millisecond share an id.
                m.putNextIntString(schedulerName + "_" +  timestamp.getTime());
                // A null source, disposition, item or event throws here. The message is then
                // dropped and the catch below prints the exception.
                m.putNextIntString(ds.getSource().toString());
                m.putNextIntString(ds.getDisposition().toString());
                m.putNextIntString(ds.getItem().toString());
                m.putNextIntString(ds.getEvent().toString());
                m.putNextLong(timestamp.getTime());
                m.makeEven();
                sendEstatsMessage(m);
            }
            else
            {
                if (classBugs)
                    System.out.println(
                        "EngineStatistics job begin cannot find user " + ds.getUser());
                if (classBugs)
                {
                    System.out.println(
                        EngineStatistics.dumpPools(
                            true,
                            true,
                            true,
                            true,
                            true,
                            true,
                            true,
                            true));
                }
            }
        }
        catch (Exception x)
        {
            System.out.println("EngineStatistics " + x);
            x.printStackTrace();
        }
    }

    /**
     * Send information about ACNET client requests.
     * 
     * @param acs
     * @param timestamp
     */
    public static void
    acnetClientSendStats(
        AcnetClientScheduler acs, 
        Date timestamp,
        String source,
        String disposition,
        String item,
        String event)
    {
        // This counter is raised before the try, unlike in jobBeginSendStats, so every call is
        // counted even if it fails later.
        numAcnetClientSendStats++;
        try
        {
            String name = acs.getClass().getName();
            String schedulerName = name.substring(name.lastIndexOf(".") + 1, name.length());
            
            EngineStatistics es = getEngineStats(acs.getUser());
            if (es != null)
            {
                // An ACNET client request counts as a started job. Nothing here raises jobsEnded
                // for it.
                es.jobsStarted++;
                if (classBugs)
                    System.out.println("EngineStatistics, jobBeginSendStats, es: "
                        + es + ", scheduler: " +  schedulerName);
                AcnetMessage m = new AcnetMessage(8450);
                // Type 5 uses the job begin layout, with the four description strings taken from
                // the arguments instead of from a DataScheduler.
                m.putNextInt(5);
                m.putNextInt(1);
                m.putNextInt(es.jobsStarted);
                m.putNextInt(es.jobsEnded);
                m.putNextIntString(engineName);
                m.putNextIntString(es.connectionLoginName);
                m.putNextIntString(es.connectionIPName);
                m.putNextIntString(es.connectionServiceName);
                m.putNextIntString(es.connectionName);
                m.putNextIntString(schedulerName + "_" +  timestamp.getTime());
                m.putNextIntString(source);
                m.putNextIntString(disposition);
                m.putNextIntString(item);
                m.putNextIntString(event);
                m.putNextLong(timestamp.getTime());
                m.makeEven();
                sendEstatsMessage(m);
            }
            else
            {
                if (classBugs)
                    System.out.println(
                        "EngineStatistics job begin cannot find user " + acs.getUser());
                if (classBugs)
                {
                    System.out.println(EngineStatistics.dumpPools(
                            true,
                            true,
                            true,
                            true,
                            true,
                            true,
                            true,
                            true));
                }
            }
        }
        catch (Exception x)
        {
            System.out.println("EngineStatistics " + x);
            x.printStackTrace();
        }
    }

    /**
     * Send the ACNET statistics that will be used by the servlet to go with the data from
     * the engine log file and the DataScheduler objects that are executing the job
     * returned by the API
     * 
     * @param ds
     * @param timestamp
     */
    public static void
    jobEndSendStats(
        DataScheduler ds, 
        Date timestamp)
    {
        try
        {
            String name = ds.getClass().getName();
            String schedulerName = name.substring(name.lastIndexOf(".") + 1, name.length());
            
            // no statistics for data logger transfers on DCE25
            if (schedulerName.indexOf("DataLoggerScheduler") != -1)
            {
                if (ds.getDisposition().toString().indexOf("DataLoggerTransfer") != -1)
                {
                    if (engineName.indexOf("DCE25") != -1)
                    {
                        numSuppressArchiveLogging++;
                        return;
                    }
                }
            }
            if (schedulerName.indexOf("AcceleratorPoolScheduler") != -1)
            {
                schedulerName = ds.toString();
            }
            
            numJobEndSendStats++;
            
            EngineStatistics es = getEngineStats(ds.getUser());
            if (es != null)
            {
                // Raised before the message is built, so the sent count includes this job.
                es.jobsEnded++;
                if (classBugs)
                    System.out.println(
                        "EngineStatistics, jobEndSendStats, es: " + es + ", scheduler: " +  schedulerName);
                AcnetMessage m = new AcnetMessage(8450);
                // Type 4 marks a job end. Its fields follow jobBeginSendStats exactly, so a begin
                // and end pair can be matched on the correlation id.
                m.putNextInt(4);
                m.putNextInt(1);
                m.putNextInt(es.jobsStarted);
                m.putNextInt(es.jobsEnded);
                m.putNextIntString(engineName);
                m.putNextIntString(es.connectionLoginName);
                m.putNextIntString(es.connectionIPName);
                m.putNextIntString(es.connectionServiceName);
                m.putNextIntString(es.connectionName);
                m.putNextIntString(schedulerName + "_" +  timestamp.getTime());
                m.putNextIntString(ds.getSource().toString());
                m.putNextIntString(ds.getDisposition().toString());
                m.putNextIntString(ds.getItem().toString());
                m.putNextIntString(ds.getEvent().toString());
                m.putNextLong(timestamp.getTime());
                m.makeEven();
                sendEstatsMessage(m);
            }
            else
            {
                if (classBugs)
                    System.out.println(
                        "EngineStatistics job end cannot find user " + ds.getUser());
                if (classBugs)
                {
                    System.out.println(
                        EngineStatistics.dumpPools(
                            true,
                            true,
                            true,
                            true,
                            true,
                            true,
                            true,
                            true));
                }
            }
        }
        catch (Exception x)
        {
            System.out.println("EngineStatistics " + x);
            x.printStackTrace();
        }
        // This dump runs on every path except the suppressed-transfer return above.
        if (classBugs)
        {
            System.out.println(
                EngineStatistics.dumpPools(
                    true,
                    true,
                    true,
                    true,
                    true,
                    true,
                    true,
                    true));
        }
    }

    /**
     * Send the database statistics that will be used by the servlet to go with the data from
     * the engine log file and the DataScheduler objects that are executing the job
     * 
     * @param sourceName 
     * @param who
     * @param errorCode
     * @param sqlCode
     * @param operation
     * @param server
     * @param protocolString
     */
    public static void  sendDatabaseStatistics(
            String sourceName,
            DaqWho who,
            int operation,
            long timestamp,
            int dbmsMillis,
            int elapsedMillis,
            int errorCode,
            int sqlCode,
            int statementCount,
            int protocolType,
            int resultSetType,
            String server,
            String protocolString)
    {
        numSendDatabaseStatistics++;
        if (operation == 1)
            operation = 1;
        try
        {
            if (classBugs)
                System.out.println("EngineStatistics, dbExecuteQuerySendStats, who: "
                                    + who + ", millis: " + dbmsMillis + ", sqlLength: "
                                    + server.length());
            AcnetMessage m = new AcnetMessage(8450);
            // Type 11. Unlike the connection messages, the second int carries the operation and
            // the third carries the SQL code.
            m.putNextInt(11);
            m.putNextInt(operation);
            m.putNextInt(sqlCode);
            m.putNextIntString(sourceName);
            m.putNextIntString(who.getNodeName());
            m.putNextIntString(who.getAccountName());
            m.putNextIntString(who.getServiceName());
            m.putNextIntString(engineName);
            m.putNextInt(dbmsMillis);
            m.putNextLong(timestamp);
            m.putNextInt(elapsedMillis);
            m.putNextInt(errorCode);
            
            // check the length of the message, some SQL requests might be
            // longer than the message can hold
            int pss = 0;
            int pis = 0;
            if (protocolString != null)
                pss = protocolString.length();
            if (server != null)
                pis = server.length();
            // This is the projected size: the string lengths, plus 4 bytes per string as the code
            // counts them, plus 1 for the final pad. The strings are trimmed only when this
            // exceeds the 8450-byte buffer.
            int messageLength = m.getPutIndex() + pss + 4 + pis + 4 + 1;
            if (8450 < messageLength)
            {
                int maxPartSize = 8450;
                // This is the room left for both string bodies after the two 4-byte counts and the
                // pad. Example: put index 100, protocol string 5000 chars, server string 4000
                // gives a projected 9109 and a room of 8341. The protocol string fits whole,
                // leaving 3341, so the server string is cut to 3341 characters.
                maxPartSize = maxPartSize - m.getPutIndex() - 8 - 1;
                if (maxPartSize < 0)
                    maxPartSize = 0;
                String ss = protocolString;
                String si = server;
                // The protocol string gets first claim on the room, even though the server string
                // is written first.
                if (maxPartSize == 0)
                {
                    pss = 0;
                }
                else if (maxPartSize < pss)
                {
                    pss = maxPartSize;
                    ss = protocolString.substring(0, pss);
                }
                maxPartSize -= pss;
                // If 10 or fewer bytes remain, the server string is dropped rather than sent as a
                // tiny fragment.
                if (maxPartSize <= 10)
                {
                    pis = 0;
                }
                else
                {
                    if (pis > maxPartSize)
                    {
                        pis = maxPartSize;
                        si = server.substring(0, pis);
                    }
                }
                // An int 0 stands in for an omitted string. This keeps both fields present and in
                // the same order as the untrimmed branch.
                if (pis == 0)
                {
                    m.putNextInt(0);
                }
                else
                {
                    m.putNextIntString(si);
                }
                if (pss == 0)
                {
                    m.putNextInt(0);
                }
                else
                {
                    m.putNextIntString(ss);
                }
                m.makeEven();
            }
            else
            {
                // Untrimmed path: the server string goes first, then the protocol string, with 0
                // written when the protocol string is null.
                m.putNextIntString(server);
                if (protocolString == null)
                    m.putNextInt(0);
                else
                    m.putNextIntString(protocolString);
                m.makeEven();
            }
            sendEstatsMessage(m);
        }
        catch (Exception x)
        {
            System.out.println("EngineStatistics " + x);
            x.printStackTrace();
        }
    }

    /**
     * Send the statistics about logger fetch requests for the servlets reports.
     * 
     * @param engine
     * @param logger
     * @param partialBuffer
     * @param completeDataList
     * @param returnedCount
     */
    public static void
    sendLoggerFetchStatistics(
        String engine, 
        String user, 
        String client, 
        String logger, 
        String availableName, 
        int returnedCount, 
        boolean partialBuffer, 
        boolean completeDataList)
    {
        numSendLoggerFetchStatistics++;
        // Type 12. The message is built outside the try, so a failure while building reaches the
        // caller. Send failures are already dropped inside sendEstatsMessage.
        AcnetMessage m = new AcnetMessage(8450);
        m.putNextInt(12);
        m.putNextInt(1);
        m.putNextBoolean(partialBuffer);
        m.putNextBoolean(completeDataList);
        m.putNextInt(returnedCount);
        m.putNextIntString(engine);
        m.putNextIntString(user);
        m.putNextIntString(client);
        m.putNextIntString(logger);
        m.putNextIntString(availableName);
        m.makeEven();
        try
        {
            sendEstatsMessage(m);
        }
        catch (Exception x)
        {
            System.out.println("EngineStatistics " + x);
            x.printStackTrace();
        }
    }

    /**
     * Send a message that there was a trouble report for the states request.
     * 
     * @param numEntries
     */
    public static void
    sendStatesRequestTroubleReport(
    		int numEntries,
    		boolean rebootFlag)
    {
        numSendStatesRequestTrouble++;
        AcnetMessage m = new AcnetMessage(8450);
        // Type 13: the entry count and the reboot flag follow the fixed second int.
        m.putNextInt(13);
        m.putNextInt(1);
        m.putNextInt(numEntries);
        m.putNextBoolean(rebootFlag);
        m.makeEven();
        try
        {
            sendEstatsMessage(m);
        }
        catch (Exception x)
        {
            System.out.println("EngineStatistics " + x);
            x.printStackTrace();
        }
    }

    /**
     * Report a trouble for the clock request; sending is turned off, only printed.
     * 
     * @param isBackedUpByAnotherClock
     */
    public static void
    sendMCClockTroubleReport(
    		boolean isBackedUpByAnotherClock,
    		int numEntries,
    		long timestamp)
    {
        // This report is counted and printed only. No ACNET message is built or sent.
        numSendMCClockTrouble++;
        System.out.println("sendMCClockTroubleReport is off; isBackedUp:"
            + isBackedUpByAnotherClock + ", count: " + numEntries + ", at: " + new Date(timestamp));
    }

    /**
     * Return a string representation of the EngineStatisitics object.
     */
    @Override
    public String
    toString()
    {
        // This text is also the sort key in dumpPools, so two entries with identical text are
        // listed there only once.
        return "EngineStatistics, userName: " + userName + ", connectionDescription: "
            + connectionDescription + ", jobsStarted: " + jobsStarted + ", jobsEnded: "
            + jobsEnded;
    }

    /**
     * Get the value of the internal class bugs flag.
     */
    public static boolean
    isClassBugs()
    {
        return classBugs;
    }

    /**
     * Set the value of the internal class bugs flag.
     */
    public static void
    setClassBugs(boolean classBugs)
    {
        EngineStatistics.classBugs = classBugs;
    }

    public static String
    reportStatistics()
    {
        // Counted before the report is built, so the report includes this call. A dumpPools call
        // with reportFlag set also counts.
        numReportStatistics++;
        StringBuffer sb = new StringBuffer();
        sb.append("\r\nEngine statistics:");
        // Only non-zero counters appear. Lines are CRLF-separated and tab-indented.
        if (numConstructors != 0)
            sb.append("\r\n\tnumConstructors: " + numConstructors);
        if (numGetEngineStats != 0)
            sb.append("\r\n\tnumGetEngineStats: " + numGetEngineStats);
        if (numGetEngineStatsBuildConnectionDescription != 0)
            sb.append("\r\n\tnumGetEngineStatsBuildConnectionDescription: "
                    + numGetEngineStatsBuildConnectionDescription);
        if (numConnectUserSendStats != 0)
            sb.append("\r\n\tnumConnectUserSendStats: " + numConnectUserSendStats);
        if (numDisconnectUserSendStats != 0)
            sb.append("\r\n\tnumDisconnectUserSendStats: " + numDisconnectUserSendStats);
        if (numJobBeginSendStats != 0)
            sb.append("\r\n\tnumJobBeginSendStats: " + numJobBeginSendStats);
        if (numJobEndSendStats != 0)
            sb.append("\r\n\tnumJobEndSendStats: " + numJobEndSendStats);
        if (numAcnetClientSendStats != 0)
            sb.append("\r\n\tnumAcnetClientSendStats: " + numAcnetClientSendStats);
        if (numSendDatabaseStatistics != 0)
            sb.append("\r\n\tnumSendDatabaseStatistics: " + numSendDatabaseStatistics);
        if (numSuppressArchiveLogging != 0)
            sb.append("\r\n\tnumSuppressArchiveLogging: " + numSuppressArchiveLogging);
        if (numSendStatesRequestTrouble != 0)
            sb.append("\r\n\tnumSendStatesRequestTrouble: " + numSendStatesRequestTrouble);
        if (numSendMCClockTrouble != 0)
            sb.append("\r\n\tnumSendMCClockTrouble: " + numSendMCClockTrouble);
        if (lastClearedStatistics != null)
            sb.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
        if (numReportStatistics != 0)
            sb.append("\r\n\tnumReportStatistics: " + numReportStatistics);
        sb.append("\r\n");
        return sb.toString();
    }
    
    /**
     * Clear all the statisticis.
     */
    public static void
    clearStatistics()
    {
        lastClearedStatistics = new Date();  // set clear first
        // numReportStatistics and numSendLoggerFetchStatistics keep their values across a clear.
        numConstructors = 0;
        numGetEngineStats = 0;
        numGetEngineStatsBuildConnectionDescription = 0;
        numConnectUserSendStats = 0;
        numDisconnectUserSendStats = 0;
        numJobBeginSendStats = 0;
        numJobEndSendStats = 0;
        numAcnetClientSendStats = 0;
        numSendDatabaseStatistics = 0;
        numSuppressArchiveLogging = 0;
        numSendStatesRequestTrouble = 0;
        numSendMCClockTrouble = 0;
    }

    /**
     * Dump the current contents of the EngineStatistics map for debugging
     * 
     * @param headerFlag
     * @param connections
     * @param queues
     * @param threads
     * @param entries
     * @param reportFlag
     * @param monitorsFlag
     * @param includeAll
     * @return String
     */
    public static String
    dumpPools(
        @SuppressWarnings("unused") boolean headerFlag,
        @SuppressWarnings("unused") boolean connections,
        @SuppressWarnings("unused") boolean queues,
        @SuppressWarnings("unused") boolean threads,
        boolean entries,
        boolean reportFlag,
        @SuppressWarnings("unused") boolean monitorsFlag,
        @SuppressWarnings("unused") boolean includeAll)
    {
        StringBuffer sb = new StringBuffer();

        sb.append("EngineStatistics[entries][stats]\r\n");

        // Only entries and reportFlag affect the output. The other flags are accepted and ignored.
        if (entries)
        {
            // Entries are copied into a TreeMap under the map lock, which lists them sorted by
            // their toString text.
            synchronized (connectedUserInterfaces)
            {
                TreeMap<String, EngineStatistics> tm =
                                                new TreeMap<String, EngineStatistics>();
                EngineStatistics es = null;
                Iterator<EngineStatistics> ie = connectedUserInterfaces.values().iterator();
                while (ie.hasNext())
                {
                    es = ie.next();
                    tm.put(es.toString(), es);
                }
                ie = tm.values().iterator();
                while (ie.hasNext())
                {
                    es = ie.next();
                    sb.append("\r\n\t" + es);
                }
            }
        }
        else
        {
            // Without entries, only the number of DaqUserInterface mappings is shown.
            sb.append("\tnumberEntries: " + connectedUserInterfaces.size());
        }
        if (reportFlag)
        {
            sb.append(reportStatistics());
        }
        sb.append("\r\n");

        return sb.toString();
    }
}
