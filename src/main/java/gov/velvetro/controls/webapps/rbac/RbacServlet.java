/*
 * Answers identity lookups for users and nodes over HTTP, delegating each lookup to an RbacUtil
 * instance obtained on first use. The id parameter names the kind of lookup and the result goes
 * back as a Java-serialized object. When id is absent, the sid parameter names the kind and the
 * result is written as text from toString. The value parameter carries the key in both cases, and
 * POST is handled the same as GET.
 */
package gov.velvetro.controls.webapps.rbac;

import java.io.ObjectOutputStream;

public class RbacServlet extends javax.servlet.http.HttpServlet {

    private static final long serialVersionUID = 3332L;
    public static boolean classBugs = true;
    /**
     * Fetched on the first request, then shared by every later request this servlet instance
     * handles.
     */
    private gov.velvetro.controls.service.rbac.RbacUtil rbacUtil = null;

    protected void doGet(javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response) {
        pt("doGet");
        String paramId = request.getParameter("id");
        String paramValue = request.getParameter("value");
        String stringId = request.getParameter("sid");

        pt("doGet paramId = " + paramId + " value = " + paramValue + " stringId = " + stringId);

        try {
            Object returnObject = null;

            if (rbacUtil == null) {
                rbacUtil = gov.velvetro.controls.service.rbac.RbacUtil.getInstanceDirect();
            }
            // The id path takes precedence: when id is present the sid path is never reached.
            if (paramId != null) {
                if (paramId.trim().equals("userName")) {
                    returnObject = rbacUtil.getUserIdentityByAccount(paramValue);
                } else if (paramId.trim().equals("kerberosPrincipal")) {
                    returnObject = rbacUtil.getUserIdentityByKerberos(paramValue);
                } else if (paramId.trim().equals("nodeName")) {
                    returnObject = rbacUtil.getNodeIdentityByName(paramValue);
                } else if (paramId.trim().equals("nodeInternalId")) {
                    // A non-numeric value throws NumberFormatException, which is caught and
                    // printed before any response body is written.
                    returnObject = rbacUtil.getNodeIdentityByInternalID(Integer.valueOf(paramValue));
                } else if (paramId.equals("nodeIp")) {
                    returnObject = rbacUtil.getNodeIdentityByIP(paramValue);
                }

                // An id matching no branch still reaches this point with returnObject null, so a
                // serialized null is written.
                ObjectOutputStream out = new ObjectOutputStream(response.getOutputStream());
                out.writeObject(returnObject);
                out.flush();
                return;
            }
            // A blank or absent sid writes nothing to the response.
            if (stringId != null && !stringId.trim().equals("")) {
                if (stringId.equals("userName")) {
                    returnObject = rbacUtil.getUserIdentityByAccount(paramValue);
                } else if (stringId.equals("kerberosPrincipal")) {
                    returnObject = rbacUtil.getUserIdentityByKerberos(paramValue);
                } else if (stringId.equals("nodeName")) {
                    returnObject = rbacUtil.getNodeIdentityByName(paramValue);
                } else if (stringId.equals("nodeInternalId")) {
                    returnObject = rbacUtil.getNodeIdentityByInternalID(Integer.valueOf(paramValue));
                } else if (stringId.equals("nodeIp")) {
                    returnObject = rbacUtil.getNodeIdentityByIP(paramValue);
                }
                response.getWriter().println(returnObject.toString());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        pt("servlet write object done!!");
    }

    protected void doPost(javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response) {
        pt("RbacServlet dopost()");
        doGet(request, response);
    }

    public static void pt(String ms) {
        if (classBugs) {
            System.out.println(ms);
        }
    }
}
