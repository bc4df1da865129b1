/*
 * Edits which roles are attached to one node. selectNodeAction sets nodeid and nodeName from
 * request parameters. After that, getAttachedRoleItems and getOtherRoleItems query the
 * node-capable roles (for_node=1) that are linked to that node and those that are not. The add and
 * delete actions insert or remove one node_to_roles row for nodeid and a role id taken from a form
 * parameter. While nodeid is 0, both getters return the placeholder arrays unchanged.
 */
package gov.velvetro.controls.webapps.rbac;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.util.Map;

import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;

public class EditNodeRoleBean  implements DbServer.Constants {
	public static boolean classBugs = true;
	int nodeid=0, roleid=0;
        String nodeName;
	 /**
	  * Placeholders with values "0" and "-1" and empty labels, shown until a node is selected.
	  */
	 SelectItem[] attachedRoleItems = { new SelectItem("0",""),new SelectItem("-1",""),
				     };
    SelectItem[] otherRoleItems = {new SelectItem("0","")
				  ,new SelectItem("-1","")
				     };
public    SelectItem[] getOtherRoleItems() {
                  pt("getOther nodeid=" +  nodeid);
                 if (nodeid == 0) return otherRoleItems;
	     // Roles allowed on nodes that are not yet linked to this node.
	     String sql="select * from appdb.rbacadm.roles where for_node=1 and role_id not in (select role_id from appdb.rbacadm.node_to_roles where node_id="+nodeid+")";
	     CachedResultSet rs=null;
	     try
	       {
		   rs = ADBS.executeQuery(sql);
                   // The array is sized from the result's row count, so each row fills one slot. A
                   // failure part-way leaves the rest of the array null.
                   otherRoleItems = new SelectItem[rs.size()];
                   int i=0;
	     while (rs.next()) {
		     otherRoleItems[i++] = new SelectItem(rs.getInt("role_id")+"",rs.getString("name"));
		 }
	       }
	     catch(Exception ex)
		 { ex.printStackTrace(); }
	
	     return otherRoleItems;
	 }
     public SelectItem[] getAttachedRoleItems() {
         pt("get attached roles()");
        if (nodeid == 0) return attachedRoleItems;
           
	    String sql="select r.* from appdb.rbacadm.node_to_roles n,appdb.rbacadm.roles r where n.node_id="+nodeid +" and n.role_id=r.role_id and r.for_node=1";
	     CachedResultSet rs=null;
	     try
	       {
		   rs = ADBS.executeQuery(sql);
                    attachedRoleItems= new SelectItem[rs.size()];
                    int i=0;
	       while (rs.next())
		   {
		       attachedRoleItems[i++] = new SelectItem(rs.getInt("role_id")+"",rs.getString("name"));
		   }
	       }
	     catch(Exception ex)
		 { ex.printStackTrace(); }
	
	     return attachedRoleItems;
	 }

        public int getNodeid() { pt("getNodeId = " + nodeid); return nodeid;}

       public void setNodeid(int id){  nodeid=id;}

	public int getRoleid() { return roleid; }
      public void setRoleid( int id){ roleid = id;}

    /**
     * The role id comes from the request parameter "nrform:deleteId"; if it is absent, the method
     * returns without touching the table.
     */
    public void deleteRoleAction(ActionEvent evt) {
       pt("new delete node role action");
       Map paramMap = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();
        try
       {  
           if (!paramMap.containsKey("nrform:deleteId"))
	   {  
	       pt("not contain nrform:deleteId");
	       return;
	   }
       roleid = Integer.parseInt((String)paramMap.get("nrform:deleteId"));
       // For example, nodeid 5 and role 7 give "delete ... where node_id=5 and role_id=7".
       String sql="delete from appdb.rbacadm.node_to_roles where node_id=" + nodeid +" and role_id=" + roleid;
       pt("delete sql = " + sql);
       ADBS.executeUpdate(sql);
   }
      catch(Exception ex) { ex.printStackTrace();}
       // Also runs after a caught failure, so the role id logged may be the one from an earlier
       // action.
       pt("delete role, nodeid=" + nodeid + " , roleid=" + roleid);
    }
 public void addRoleAction(ActionEvent evt) {
       Map paramMap = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();
        pt("add node role action");
      try {
	if (!paramMap.containsKey("nrform:addId"))
	    {
		pt("not contain nrform:addId");
		return;
	    }
	// A non-numeric id throws here, is caught below, and no row is inserted.
	roleid = Integer.parseInt((String) paramMap.get("nrform:addId"));
	String  sql = "insert into appdb.rbacadm.node_to_roles (node_id,role_id) values ("+nodeid+","+roleid+")";
       pt("insert sql = " + sql);
       ADBS.executeUpdate(sql);
	} catch (Exception ex) {
	    ex.printStackTrace();
	}
    }
	public static void pt(String s) {
		if (classBugs) {
			System.out.println(s);
		}
	}
	/**
	 * The nodeId parameter must be numeric; parseInt failures are not caught here.
	 */
	public void selectNodeAction(ActionEvent evt) {
	   FacesContext context = FacesContext.getCurrentInstance();
	    Map param=context.getExternalContext().getRequestParameterMap();
	    String id = (String)param.get("nodeId");
	    pt("get node id = " + id);
	    nodeid = Integer.parseInt(id);
		nodeName = (String) param.get("nodeName");
		
		
	}
	public void setNodeName(String nm) { nodeName = nm;}
	public String getNodeName() {return nodeName;}

}
