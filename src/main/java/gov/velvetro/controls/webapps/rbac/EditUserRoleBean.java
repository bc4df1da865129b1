/*
 * Edits which roles are attached to one user, in the same way as the node editor. selectRoleAction
 * sets userid and userName from request parameters. The getters then list the user-capable roles
 * (for_user=1) that are linked to that user and those that are not. The add and delete actions
 * change one user_to_roles row, using a role id from a "userroleform:" parameter. While userid is
 * 0, both getters return the placeholder arrays.
 */
package gov.velvetro.controls.webapps.rbac;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.util.Map;

import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;

public class EditUserRoleBean  implements DbServer.Constants {
	public static boolean classBugs = true;
	int userid=0;
	String userName=null;
	int roleid=0;
	/**
	 * Placeholders with values "0" and "-1" and empty labels, returned until a user is selected.
	 */
	SelectItem[] attachedRoleItems = {  new SelectItem("0",""), new SelectItem("-1",""),
	};
	SelectItem[] otherRoleItems = {new SelectItem("0","")
	,new SelectItem("-1","")
	};
	public    SelectItem[] getOtherRoleItems() {
		pt("getOther nodeid=" +  userid);
		if (userid == 0) return otherRoleItems;
		// User roles not yet linked to this user.
		String sql="select * from appdb.rbacadm.roles where for_user=1 and role_id not in (select role_id from appdb.rbacadm.user_to_roles where user_id="+userid+")";
		CachedResultSet rs=null;
		try	{
			rs = ADBS.executeQuery(sql);
			// Sized from the row count so each row has a slot; the previous array remains only if
			// the query itself throws.
			otherRoleItems = new SelectItem[rs.size()];
			int i=0;
			while (rs.next()) {
				otherRoleItems[i++] = new SelectItem(rs.getInt("role_id")+"",rs.getString("name"));
			}
		}catch(Exception ex) { ex.printStackTrace(); }

		return otherRoleItems;
	}
	public SelectItem[] getAttachedRoleItems() {
		pt("get attached roles()");
		if (userid == 0) return attachedRoleItems;
		String sql="select r.* from appdb.rbacadm.user_to_roles u,appdb.rbacadm.roles r where u.user_id="+userid +" and u.role_id=r.role_id and r.for_user=1";
		CachedResultSet rs=null;
		try{
			rs = ADBS.executeQuery(sql);
			attachedRoleItems= new SelectItem[rs.size()];
			int i=0;
			while (rs.next())
			{
				attachedRoleItems[i++] = new SelectItem(rs.getInt("role_id")+"",rs.getString("name"));
			}
		}catch(Exception ex) {ex.printStackTrace(); }

		return attachedRoleItems;
	}

	public String getUserName(){return userName;}

	public void setUserName(String nm) { userName=nm;}
	public int getUserid() { pt("getUserId = " + userid); return userid;}

	public void setUserid(int id){  userid=id;}

	public int getRoleid() { return roleid; }
	public void setRoleid( int id){ roleid = id;}

	/**
	 * A missing "userroleform:deleteId" parameter ends the action with no change.
	 */
	public void deleteRoleAction(ActionEvent evt) {
		pt("new delete user role action");
		Map paramMap = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();
		try{
			if (!paramMap.containsKey("userroleform:deleteId"))
			{
				pt("not contain userroleform:deleteId");
				return;
			}
			roleid = Integer.parseInt((String)paramMap.get("userroleform:deleteId"));
			// For example, userid 3 and role 9 give "delete ... where user_id=3 and role_id=9".
			String sql="delete from appdb.rbacadm.user_to_roles where user_id=" + userid +" and role_id=" + roleid;
			pt("delete sql = " + sql);
			ADBS.executeUpdate(sql);
		}
		catch(Exception ex)	{ ex.printStackTrace();}
		pt("delete role, nodeid=" + userid + " , roleid=");
	}
	public void addRoleAction(ActionEvent evt) {
		Map paramMap = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();
		pt("add node role action");
		try {
			if (!paramMap.containsKey("userroleform:addId"))
			{
				pt("not contain userroleform:addId");
				return;
			}
			// A non-numeric id throws here and is caught, so nothing is inserted.
			roleid = Integer.parseInt((String) paramMap.get("userroleform:addId"));
			String  sql = "insert into appdb.rbacadm.user_to_roles (user_id,role_id) values ("+userid+","+roleid+")";
			pt("insert sql = " + sql);
			ADBS.executeUpdate(sql);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * The userId parameter must be numeric; Integer.parseInt throws otherwise, and nothing here
	 * catches it.
	 */
	public void selectRoleAction(ActionEvent evt)
	{ FacesContext context = FacesContext.getCurrentInstance();
	Map param=context.getExternalContext().getRequestParameterMap();
	userid = Integer.parseInt((String)param.get("userId"));
	userName = (String) param.get("userName");
	}
	public static void pt(String s) {
		if (classBugs){ System.out.println(s); }
	}

}
