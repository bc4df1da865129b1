/*
 * An Ant task that reads pairs of library reference and path from the database and groups
 * consecutive rows by reference. For each group it runs a target in the current build file. The
 * target gets the reference as property jar-name and the group's paths, joined by commas, as
 * jar-includes. The target name and the two inherit flags are set through the setters and passed
 * to every nested call.
 */
package gov.velvetro.controls.tools.codewatch;

import gov.velvetro.controls.db.DbServer;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.taskdefs.Ant;
import org.apache.tools.ant.taskdefs.Property;

public class SplitJars extends Task
{
   /**
    * Rows are sorted by reference (column 1), and execute depends on that. It only joins adjacent
    * rows, so unsorted rows with the same reference would cause several calls for one name.
    */
   private static final String SQL_SELECT =
      "select l.reference, s.path from appdb.jsmith.af_lib l, " +
      "appdb.jsmith.af_libsplit s where l.id = s.lib_id order by 1";
   private String subTarget = null;
   private boolean inheritAll = true;
   private boolean inheritRefs = false;

   public void setTarget(String val)
   {
      subTarget = val;
   }

   public void setInheritAll(boolean val)
   {
      inheritAll = val;
   }

   public void setInheritRefs(boolean val)
   {
      inheritRefs = val;
   }

   public void execute() throws BuildException
   {
      try
      {
         ResultSet rs = DbServer.Constants.ADBS.executeQuery(SQL_SELECT);
         // name1 holds the reference of the group being collected and is null before the first
         // row.
         String name0, name1 = null;
         StringBuffer buf = new StringBuffer();
         while (rs.next())
         {
            name0 = rs.getString(1);
            // A new reference sends the finished group to makeJar. For example, rows
            // (a,x),(a,y),(b,z) call makeJar("a","x,y") when b is reached, and ("b","z") after the
            // loop.
            if (!name0.equals(name1))
            {
               if (buf.length() > 0)
               {
                  makeJar(name1, buf.toString());
                  buf.delete(0, buf.length());
               }
               name1 = name0;
            }
            if (buf.length() > 0)
            {
               buf.append(",");
            }
            buf.append(rs.getString(2));
         }
         // This sends the last group; an empty result leaves name1 null, so no target runs.
         if (name1 != null && buf.length() > 0)
         {
            makeJar(name1, buf.toString());
         }
      }
      catch (SQLException ex)
      {
         // The SQLException is wrapped so that Ant reports it as a build failure.
         throw new BuildException(ex);
      }
   }

   private void makeJar(String jarName, String includes) throws BuildException
   {
      Ant callee = (Ant)getProject().createTask("ant");
      // The nested task takes this task's owner, name and location, so its output and errors show
      // up under this task.
      callee.setOwningTarget(getOwningTarget());
      callee.setTaskName(getTaskName());
      callee.setLocation(getLocation());
      callee.init();
      setProperty(callee, "jar-name", jarName);
      setProperty(callee, "jar-includes", includes);
      // The target runs from the same build file that loaded this task, read from the ant.file
      // property.
      callee.setAntfile(getProject().getProperty("ant.file"));
      callee.setTarget(subTarget);
      callee.setInheritAll(inheritAll);
      callee.setInheritRefs(inheritRefs);
      callee.execute();
   }

   private void setProperty(Ant callee, String name, String value)
   {
      Property p = callee.createProperty();
      p.setName(name);
      p.setValue(value);
   }
}
