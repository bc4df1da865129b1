package gov.velvetro.controls.applications.osda;

/**
 * Do not instanciate this class!
 */
final public class Statistics {

    /**
     * Throwing here also blocks creation through reflection; every member is static.
     */
    private Statistics() {
        throw new RuntimeException("The Statistics class can not be instanciated, please use the static methods.");
    }
    
    /** 
     * Clears All Statistics data.
     */
    static public void clear() {
        // Resets the counters of all three fetch paths, the request-size distribution and the
        // consolidator cache, so cache hits counted afterwards start from an empty cache.
        D44Variable.resetAccumulatedTime();
        D44Variable.resetNumberOfReqeustse();
        D44Variable.resetErrorCount();
        Store.resetAccumulatedTime();
        Store.resetNumberOfReqeustse();
        Store.resetErrorCount();
        FunctorEngine.acc = 0;
        FunctorEngine.nReq = 0;
        FunctorEngine.errorCount = 0;
        FunctorEngine.nVar = 0;
        FunctorEngine.clearDistribution();
        FunctorEngine.clearCache();
        FunctorEngine.cacheHits=0;
    }

    /** 
     * Returns D44 Time.
     */
    static public final long timeD44() { return D44Variable.getAccumulatedTime(); }
    /** 
     * Returns total number of request D44 Load.
     */
    static public final int  nRequestD44() { return D44Variable.getNumberOfReqeusts(); }
 
    /** 
     * Returns total number of error D44 Load.
     */
    static public final int  errorsD44() { return D44Variable.getErrorCount(); }

    
    /** 
     * Returns total number of milliseconds spend fetching SDA variables from OSDA.
     */
    static public final long timeOSDA() { return Store.getAccumulatedTime(); }
    /** 
     * Returns total number of requests to OSDA for data.
     */
    static public final int  nRequestOSDA() { return Store.getNumberOfReqeusts(); }

    /** 
     * Returns total number of errors occurred fetching SDA variables from OSDA.
     */
    static public final int  errorsOSDA() { return Store.getErrorCount(); }

    
    /** 
     * Returns total number of milliseconds spend fetching SDA variables from OSDA using request Consolidator.
     */
    static public final long timeConsolidator() { return FunctorEngine.acc; }
    /** 
     * Returns total number of requests to OSDA for data using request Consolidator.
     */
    static public final int  nRequestConsolidator() { return FunctorEngine.nReq; }

    /** 
     * Returns total number of variables fetched fetching SDA variables from OSDA using request Consolidator.
     */
    static public final int  nVariablesConsolidator() { return FunctorEngine.nVar; }
    /** 
     * Returns total number of objects retrieved from request Consolidator cache.
     */
    static public final int  cacheHitsConsolidator() { return FunctorEngine.cacheHits; }
   
    /** 
     * Returns total number of errors occurred fetching SDA variables from OSDA using request Consolidator.
     */
    static public final int  errorsConsolidator() { return FunctorEngine.errorCount; }

    /** 
     * Returns the distribution of requests by number of variables in a request.
     */
    static public final int[] distribution() {
        return FunctorEngine.distribution();
    }

    /** 
     * Returns true if requests are consolidated. 
     */
    static public final boolean isConsolidated() {
        return Store.isConsolidated();
    }
    /** 
     * Returns true if requests are using DAE node/jobs. 
     */
    static public final boolean isUsingJobs() {
        // The answer comes from whichever layer serves requests: the functors getter when
        // consolidated, Utilities otherwise.
        return  isConsolidated() ? gov.velvetro.controls.tools.functors.SDADataGetter.isInsideFirewall() : Utilities.isInsideFireWall();
    }

    /** 
     * Returns used DAE node or null if jobs are not used.
     */
    static public final String getDAENode() {
        // Null whenever jobs are off, whatever the consolidation mode.
        return isUsingJobs() ? (isConsolidated() ?  gov.velvetro.controls.tools.functors.SDADataGetter.getDAENode() : FastData.getDAENode()) : null;
    }
    
    /**
     * 
     * Returns used DAE user name or null if jobs are not used.
     */
    static public final String getDAEUserName() {
        return isUsingJobs() ? (isConsolidated() ? gov.velvetro.controls.tools.functors.SDADataGetter.getDAEUserName() :FastData.getDAEUserName()) : null;
    }

    /** 
     * Actually controls if requests to OSDA are consolidated.
     * @param flag if <code>true</code>, consolidate requests to OSDA.
     */
    public static final void setConsolidated(boolean flag) {
        Store.setConsolidated(flag);
    }
    

     /** 
     * Controls if requests to OSDA use DAE jobs.
     * @param flag if <code>true</code>, use DAE jobs.
     */
    public static final void setUsingJobs(boolean flag) {
        // Both layers are set together, so isUsingJobs gives the same answer whichever
        // consolidation mode is active.
        gov.velvetro.controls.tools.functors.SDADataGetter.setUseJobs(flag);
        Utilities.setInsideFireWall(flag);
    }
    
    /**
     * Gets the basic report aboute OSDA. Variable distribution is reported in small form<br/>
     * <code>FunctorEngine.nReq</code> requests sent to OSDA<br/>
     * <code>FunctorEngine.nVar</code> variables used by Consolidator<br/>
     * <code>FunctorEngine.cacheHits</code> variables retrieved from consolidator cache.
     */
    static public final  String getReport() { return getReport(false); }
    
    /**
     * Gets the detailed report aboute OSDA
     * @param verbose if <code>true</code>, variable distribution 
     * is reported in full form, otherwise basic report is returned.
     * @see <code>getReport(boolean verbose)</code>.
     */
    static public final  String getReport(boolean verbose) {
        StringBuffer report = new StringBuffer("Statistics and properties of OSDA package:\n");
        report.append("    Package ").append(isConsolidated() ? "is " : "is not " ).append("using consolidated requests\n");
        report.append("    Package is using ").append(isUsingJobs() ? "DAE Jobs\n" : "XML over HTTP (servlets)\n");
        // Times are kept in milliseconds; 0.001 converts them to seconds, e.g. 2500 ms prints as
        // 2.5.
        report.append("    D44: ").append(nRequestD44()).append(" requests for data, ").append(errorsD44()).append(" errors, ").append(0.001*timeD44()).append(" seconds spend\n");
        // Only the active path is reported: Store counters when not consolidated, FunctorEngine
        // counters otherwise.
        if(!isConsolidated()) {
            report.append("    OSDA: ").append(nRequestOSDA()).append(" requests for data, ").append(errorsOSDA()).append(" errors, ");
            report.append(0.001*timeOSDA()).append(" seconds spend\n");
        } else {
            report.append("    Consolidator: ").append(nRequestConsolidator()).append(" requests for data, ").append(errorsConsolidator()).append(" errors, ");
            report.append(0.001*timeConsolidator()).append(" seconds spend, ").append(nVariablesConsolidator()).append(" variables, ").append(cacheHitsConsolidator()).append(" cache hits\n");
            // Variables actually fetched per request, e.g. 120 variables with 20 cache hits over
            // 10 requests gives 10.0. The guard avoids dividing by zero before any request has
            // been made.
            if(nRequestConsolidator()!=0) report.append("    ").append((double)(nVariablesConsolidator()-cacheHitsConsolidator())/(double)nRequestConsolidator()).append(" average variables in request");
            int[] dist = distribution();
            // Bucket 0 counts requests served from the cache; bucket i counts requests carrying i
            // variables.
            for(int i=0; i < dist.length; i++) {
                if(verbose) {
                        report.append("     ").append(dist[i]).append(" requests for ");
                        if(i==0) report.append(" cached variable\n");
                        else report.append(i).append(" variables\n");
                } else {
                        // The compact form prints all buckets on one line, e.g. "     3, 5, 0, "
                        // followed by a newline; an empty array prints nothing.
                        if(i==0) report.append("     ");
                        report.append(dist[i]).append(", ");
                        if(i==dist.length-1) report.append('\n');
                    
                }
            }
        }
        return report.toString();
    }
}
