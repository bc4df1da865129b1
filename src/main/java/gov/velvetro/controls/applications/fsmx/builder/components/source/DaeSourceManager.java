/*
 * Adds an "Acl" source type and a DAE-backed reading path to the base source manager.
 * displaySource renders an FsmAclSource as a list of colon-separated descriptors, either
 * "Field:label:value" or "Box:label:current:choices...", and setSource reads that list back by
 * position. resolveSource turns source text into a reading or Acl source and passes anything else
 * to the superclass. data fetches readings through a new DaeReading each time and returns null for
 * Acl sources. getTypes supplies the type list, whose position 6 ("Acl") is the index getSource
 * builds an Acl source for.
 */
package gov.velvetro.controls.applications.fsmx.builder.components.source;

import gov.velvetro.controls.applications.fsm.builder.components.source.SourceManager;
import gov.velvetro.controls.applications.fsm.emulator.input.FsmReadingSource;
import gov.velvetro.controls.applications.fsm.emulator.input.FsmSource;
import gov.velvetro.controls.applications.fsmx.emulator.DaeUtilities;
import gov.velvetro.controls.applications.fsmx.emulator.input.AclRequest;
import gov.velvetro.controls.applications.fsmx.emulator.input.FsmAclSource;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.tools.expressionsplus.data.MatrixData;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class DaeSourceManager
extends SourceManager
implements Serializable {
    /**
     * Type names shown in the Type box; position 6 is "Acl", the only index getSource answers
     * itself, so reordering this array breaks that link.
     */
    private static final String[] XTYPES = {"Constant", "Time", "Client", "Status", "Variable", "Reading", "Acl"};

    @Override
    public List<String> displaySource(FsmSource fsmSource) {
        String[] actions;
        String typeList;
        String[] types;
        if (fsmSource instanceof FsmAclSource) {
            String answer;
            LinkedList<String> linkedList = new LinkedList<String>();
            typeList = "";
            types = this.getTypes();
            for (String type : types) {
                // Joins the names with colons, giving
                // "Constant:Time:Client:Status:Variable:Reading:Acl"; the empty check keeps a
                // leading colon off the first name.
                typeList = typeList + ("".equals(typeList) ? type : ":" + type);
            }
            // The entry order matters: setSource reads rows from entry 1, columns from entry 2 and
            // the Acl text from entry 3.
            linkedList.add("Box:Type:" + fsmSource.getDescription() + ":" + typeList);
            linkedList.add("Field:Number Of Rows:" + fsmSource.getNrows());
            linkedList.add("Field:Number Of Columns:" + fsmSource.getNcols());
            // the source text starts with the "Acl" prefix
            AclRequest aclRequest = new AclRequest();
            // Drops the first three characters of the source text and parses the rest into the
            // request's fields.
            aclRequest.parse(fsmSource.toString().substring(3));
            actions = new String[]{"Flat File", "Database", "Execute"};
            linkedList.add("Field:Destination Node:" + aclRequest.destinationNode);
            linkedList.add("Field:Destination Task:" + aclRequest.destinationTask);
            linkedList.add("Field:Source Node:" + aclRequest.header.requestorNode);
            linkedList.add("Field:Source Task:" + aclRequest.header.requestorName);
            // operation is 1-based, so operation 2 selects actions[1], "Database"; it must be 1, 2
            // or 3 for the index to exist.
            linkedList.add("Box:Action:" + actions[aclRequest.operation - 1] + ":Flat File:Database:Execute");
            // The same ACLCode value is shown under a label that depends on the operation.
            if (aclRequest.operation == 1) {
                linkedList.add("Field:Flat File Name:" + aclRequest.scriptInfo.ACLCode);
            } else if (aclRequest.operation == 2) {
                linkedList.add("Field:Database Name:" + aclRequest.scriptInfo.ACLCode);
            } else if (aclRequest.operation == 3) {
                linkedList.add("Field:ACL Code:" + aclRequest.scriptInfo.ACLCode);
            }
            linkedList.add("Field:Return Symbols:" + aclRequest.scriptInfo.returnSymbols);
            linkedList.add("Field:Substitute Devices:" + aclRequest.scriptInfo.substituteDevices);
            linkedList.add("Field:Substitute Strings:" + aclRequest.scriptInfo.substituteStrings);
            linkedList.add("Field:Default Data Event:" + aclRequest.scriptInfo.defaultDataEvent + " ");
            // Each Box entry lists its current answer and then the choices, e.g. "Box:No Stale
            // Devices:No:No:Yes".
            answer = aclRequest.scriptInfo.noStaleErrors ? "Yes" : "No";
            linkedList.add("Box:No Stale Devices:" + answer + ":No:Yes");
            answer = aclRequest.scriptInfo.noStaleErrors ? "Yes" : "No";
            linkedList.add("Box:Handle Array Devices:" + answer + ":No:Yes");
            answer = aclRequest.scriptInfo.noStaleErrors ? "Yes" : "No";
            linkedList.add("Box:No Settings:" + answer + ":No:Yes");
            answer = aclRequest.scriptInfo.noStaleErrors ? "Yes" : "No";
            linkedList.add("Box:Is Persistent:" + answer + ":No:Yes");
            answer = aclRequest.scriptInfo.noStaleErrors ? "Yes" : "No";
            linkedList.add("Box:Want Immediate Reply:" + answer + ":No:Yes");
            return linkedList;
        }
        // Sources other than Acl keep the base display.
        return super.displaySource(fsmSource);
    }

    @Override
    public FsmSource getSource(int n) {
        // 6 matches the "Acl" position in XTYPES; the new source starts from an empty request.
        if (n == 6) {
            return new FsmAclSource(new AclRequest());
        }
        return super.getSource(n);
    }

    @Override
    public void setSource(FsmSource fsmSource, List<String> list) throws Exception {
        try {
            if (fsmSource instanceof FsmAclSource) {
                // Entry "Field:Number Of Rows:4" splits into "Field", "Number Of Rows", "4", so
                // index 2 holds the value; non-numeric text makes parseInt throw.
                fsmSource.setNrows(Integer.parseInt(list.get(1).split(":")[2].trim()));
                fsmSource.setNcols(Integer.parseInt(list.get(2).split(":")[2].trim()));
                ((FsmAclSource)fsmSource).setAcl(this.last(list.get(3), ":", 2));
            } else {
                super.setSource(fsmSource, list);
            }
        }
        catch (Exception exception) {
            // The exception is rethrown unchanged to the caller.
            throw exception;
        }
    }

    @Override
    public FsmSource resolveSource(String string) throws Exception {
        try {
            // Reading text is tested before the Acl prefix, so text that passes isReading never
            // reaches the Acl branch.
            if (this.isReading(string)) {
                int[] dimensions = this.dim(string);
                // Only the first "[" and first "]" are located.
                int[] brackets = new int[]{string.indexOf("["), string.indexOf("]")};
                // drop the bracketed dimension part from the device name
                String name = brackets[0] == -1 || brackets[1] == -1 ? string : string.substring(0, brackets[0]).trim() + string.substring(brackets[1] + 1).trim();
                return new FsmReadingSource(DaeUtilities.resolveName(name), dimensions[0], dimensions[1]);
            }
            // The prefix test is case-sensitive.
            if (string.startsWith("Acl")) {
                AclRequest aclRequest = new AclRequest();
                // Text after the prefix is trimmed, so "Acl  xyz" parses "xyz".
                aclRequest.parse(string.substring(3).trim());
                return new FsmAclSource(aclRequest);
            }
            return super.resolveSource(string);
        }
        catch (Exception exception) {
            throw exception;
        }
    }

    @Override
    public MatrixData data(FsmSource fsmSource) {
        try {
            if (fsmSource instanceof FsmReadingSource) {
                // A fresh DaeReading is built on each call from the application's DAQ user.
                DaeReading daeReading = new DaeReading((DaqUser)ApplicationManager.getDaqUser());
                // The source's text form is used as the device name, read at index 0.
                return daeReading.readDevice(fsmSource.toString(), 0);
            }
            if (fsmSource instanceof FsmAclSource) {
                // Acl sources produce no matrix data here.
                return null;
            }
            return super.data(fsmSource);
        }
        catch (Exception exception) {
            // Any failure in the reading path falls back to the superclass result.
            return super.data(fsmSource);
        }
    }

    @Override
    public String[] getTypes() {
        // Replaces the base list, so the builder sees the extra Acl type.
        return XTYPES;
    }
}
