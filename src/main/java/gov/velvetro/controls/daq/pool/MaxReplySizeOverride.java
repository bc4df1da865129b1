package gov.velvetro.controls.daq.pool;

/**
 * The largest reply a front end is asked for, per node: the system property
 * "MaxReplySizeOverride.&lt;node&gt;" when it is set, else the caller's default.
 */
class MaxReplySizeOverride {

    private MaxReplySizeOverride() {
    }

    static int get(String nodeName, int defaultSize) {
        return Integer.getInteger("MaxReplySizeOverride." + nodeName, defaultSize);
    }
}
