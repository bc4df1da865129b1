/*
 * Caches ControlFileImpl instances by beam and file ID, so each pair is built from the database
 * once and then shared. getFile is synchronized, which guards the unsynchronized HashMap inside
 * Instances.
 */
package gov.velvetro.controls.webapps.autotune;

import gov.velvetro.controls.db.common.DirectServer;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class ControlFileFactory {
    /**
     * Not meant to be instantiated. With assertions enabled, even a reflective call to this
     * constructor fails.
     */
    private ControlFileFactory() {
        assert false;
    }

    private static class Instances {
        private final Map<String, ControlFile> instances = new HashMap<String, ControlFile>();

        public void put(int beamId, int fileId, ControlFile control) {
            instances.put(getKey(beamId, fileId), control);
        }

        public ControlFile get(int beamId, int fileId) {
            return instances.get(getKey(beamId, fileId));
        }

        private String getKey(int beamId, int fileId) {
            // The key is "beamId#fileId"; beam 3, file 42 gives "3#42". The separator keeps beam
            // 1, file 23 apart from beam 12, file 3.
            return beamId + "#" + fileId;
        }
    }

    private static final Instances instances = new Instances();

    public static synchronized ControlFile getFile(DirectServer dbServer, int beamId, int fileId) throws SQLException {
        // File ID 0 returns null without a cache lookup or database access.
        if (fileId == 0) {
            return null;
        }
        ControlFile controlFile = instances.get(beamId, fileId);
        if (controlFile == null) {
            // If the constructor throws SQLException, nothing is cached, so the next call for that
            // pair tries again.
            controlFile = new ControlFileImpl(dbServer, beamId, fileId);
            instances.put(beamId, fileId, controlFile);
        }
        return controlFile;
    }
}
