/*
 * Lists, creates, updates and deletes rows of the roles table. getAllRoles caches the role list in
 * allRoles. selectAction copies one role's fields from request parameters into the form fields.
 * updateAction inserts when roleId is 0 and otherwise updates that row; deleteAction removes the
 * selected row. Both write actions clear the cache and then reset the form through clearAction, so
 * a role must be selected before it can be updated or deleted.
 */
package gov.velvetro.controls.webapps.rbac;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;

public class EditBean implements DbServer.Constants {
	public static boolean classBugs = true;
	List allRoles=null;
	/**
	 * Zero marks a new, unsaved role; selectAction sets a stored id.
	 */
	private int roleId=0;
	String roleName, roleDescription;
	boolean isUser, isNode;

	String sortColumn = null; 
	private boolean sortAscending = true;

    public int getRoleId() { return  roleId;}
    public void setRoleId(int i){ roleId=i;}
    
	public String getRoleName() { return roleName; }
       public void setRoleName(String nm) { roleName=nm;}
        
        public String getRoleDescription(){ return roleDescription; }

        public void setRoleDescription(String ss) { roleDescription = ss;}
        
        public boolean getIsUser() { return isUser;}

        public void setIsUser(boolean iu) { isUser=iu;}

        public boolean getIsNode() { return isNode;}

        public void setIsNode(boolean in) { isNode=in;}
    
      
	public static void pt(String s) {
		if (classBugs) {
			System.out.println(s);
		}
	}
	public List getAllRoles() {
		pt("getAllRoles() list model");
		// Once loaded, the list is reused until updateAction, deleteAction or setAllRoles replaces
		// it.
		if (allRoles != null) { return allRoles;}
        String sql = "select * from appdb.rbacadm.roles";
        CachedResultSet rs=null;
        try
         {
            rs = ADBS.executeQuery(sql);
              pt("srting allroles table " + rs.size());
            // The list is created only after the query returns. If executeQuery throws, null is
            // returned and the next call tries again.
            allRoles = new ArrayList();
            
        int i=0;
        while (rs.next()) {
            int role_id=rs.getInt("role_id");
            String nm=rs.getString("name");
            String des=rs.getString("description");
            boolean  isuser=rs.getBoolean("for_user");
            boolean isnode= rs.getBoolean("for_node");
            allRoles.add(new Role(role_id,nm,des,isuser,isnode));
       }
         }
        catch(Exception ex)
         { ex.printStackTrace(); }
		    
		return allRoles;
	}
     /**
      * roleName and roleDescription must be non-null: trim runs outside the try, so a null throws
      * out of the action.
      */
     public void updateAction(ActionEvent evnt) {
        pt("update action ");
        String sql="";
        // Single quotes are doubled so the values stay inside their SQL literals.
        if (roleId==0)
         { 
            // Flags become 1 or 0. For example, name "ops", description "x", isUser true and
            // isNode false give values ('ops','x',1,0).
            sql="insert into appdb.rbacadm.roles (name,description,for_user,for_node) values ('"+roleName.trim().replace("'", "''")+"','"+roleDescription.trim().replace("'", "''")+"',"+(isUser?1:0)+","+(isNode?1:0)+")";
         }
         else
         {
         sql="update appdb.rbacadm.roles set name='"+roleName.trim().replace("'", "''")+"', description='"+roleDescription.trim().replace("'", "''")+"', for_user="+(isUser?1:0)+", for_node="+ (isNode?1:0)+" where role_id="+roleId;
         }

        pt("sql = " + sql);
        // The cache is cleared before the write, so the next getAllRoles reloads from the table
        // even if the write fails.
        allRoles = null;
        try {
            ADBS.executeUpdate(sql);
            pt("Succeed update!!");
          }
        catch(Exception ex)
          { ex.printStackTrace();}
        // Reset to new-role state, so a later save inserts rather than updating the same row
        // again.
        clearAction(evnt);
    }

        /**
         * The roleId parameter must be a number: Integer.parseInt throws on null or other text,
         * and nothing here catches it. parseBoolean returns true only for "true" in any case, so a
         * missing flag reads as false.
         */
        public void selectAction(ActionEvent evnt) {
         pt("selectAction()");
	FacesContext context = FacesContext.getCurrentInstance();
        Map param = context.getExternalContext().getRequestParameterMap();
        String id  =  (String) param.get("roleId");
        roleName = (String) param.get("roleName");
        roleDescription = (String) param.get("roleDescription");
        String forUser = (String) param.get("userRole");
        String forNode = (String) param.get("nodeRole");
        pt("id = " + id);
        pt("name = " + roleName);
        pt("des = " + roleDescription);
        pt("isUser = " + forUser);
        pt("isNode = " + forNode);
        roleId =Integer.parseInt(id);
        isUser= Boolean.parseBoolean(forUser);
        isNode =Boolean.parseBoolean(forNode);
        }

 public void deleteAction(ActionEvent evnt) {
       pt("delete action ");
       // With no role selected there is nothing to delete, and the form and cache are left
       // unchanged.
       if (roleId==0)
         return;
        String sql="delete from appdb.rbacadm.roles where role_id=" + roleId;
        allRoles = null;
        pt("delete sql = " + sql);
        try {
             ADBS.executeUpdate(sql);
            pt("Succeed in delete");
          }
        catch(Exception ex)
          { ex.printStackTrace();}
        clearAction(evnt);
    }
       /**
        * Leaves allRoles alone; only the form fields go back to their defaults.
        */
       public void clearAction(ActionEvent evnt)
         { pt("clear action ");
             roleId = 0;
             roleName = null;
            roleDescription= null;
                isUser =false;
                isNode=false;
         }

	public void setAllRoles(List roles) {
		allRoles = roles;
	}

	public String getSortColumn() {
		return sortColumn;
	}

	public void setSortColumn(String sortColumn) {
		this.sortColumn = sortColumn;
	}

	public boolean isSortAscending() {
		return sortAscending;
	}

	public void setSortAscending(boolean sortAscending) {
		this.sortAscending = sortAscending;
	}
}
