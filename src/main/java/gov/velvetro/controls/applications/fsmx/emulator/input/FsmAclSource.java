/*
 * Supplies matrix data from ACL requests: setAcl parses text into the held AclRequest, and receive
 * passes that request to the interface from setInterface, which must be a DaeSourceInterface and
 * be set before receive runs.
 */
package gov.velvetro.controls.applications.fsmx.emulator.input;

import gov.velvetro.controls.applications.fsm.emulator.input.FsmSource;
import gov.velvetro.controls.applications.fsm.interfaces.FsmSourceInterface;
import gov.velvetro.controls.applications.fsmx.interfaces.DaeSourceInterface;
import gov.velvetro.controls.tools.expressionsplus.data.MatrixData;

public class FsmAclSource extends FsmSource {
    private  DaeSourceInterface  di;
    private  final AclRequest    aclRequest;

    public FsmAclSource(AclRequest aclRequest) {
        this.aclRequest = aclRequest;
    }

    public void setAcl(String s) {
        this.aclRequest.parse(s);
    }

    /**
     * Row and column counts are fixed at 0; both setters ignore their argument.
     */
    @Override
    public int getNrows() {
        return 0;
    }

    @Override
    public int getNcols() {
        return 0;
    }

    @Override
    public void setNrows(int i) {
    }

    @Override
    public void setNcols(int i) {
    }

    @Override
    public void setInterface(FsmSourceInterface fsi) {
        // Any other interface type fails here with ClassCastException.
        this.di = (DaeSourceInterface)fsi;
    }

    @Override
    public MatrixData receive() throws Exception {
        try {
            return this.di.receiveFromAcl(this.aclRequest);
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public String getDescription() {
        return "Acl";
    }

    @Override
    public String toString() {
        return "Acl " + this.aclRequest.toString();
    }
}
