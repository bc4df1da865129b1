/*
 * Holds a user id and node id pair with accessors, and a pt helper that prints messages to
 * standard output while the static classBugs flag is true.
 */
package gov.velvetro.controls.webapps.rbac;

import gov.velvetro.controls.db.DbServer;

import java.sql.ResultSet;

public class OwnerBean implements DbServer.Constants {

    public static boolean classBugs = true;
    int userid = 0;
    int nodeid = 0;
    ResultSet allOwners = null;

    public int getUserid() {
        return userid;
    }

    public void setUserid(int id) {
        userid = id;
    }

    public void setNodeid(int id) {
        nodeid = id;
    }

    public int getNodeid() {
        return nodeid;
    }

    public static void pt(String ms) {
        if (classBugs) System.out.println(ms);
    }

}
