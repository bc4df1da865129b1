/*
 * Defines the contract every input data source meets: report and set its row and column counts,
 * describe its kind, and return its current matrix from receive.
 */
package gov.velvetro.controls.applications.fsm.emulator.input;

import gov.velvetro.controls.applications.fsm.interfaces.FsmSourceInterface;
import gov.velvetro.controls.tools.expressionsplus.data.MatrixData;

import java.io.Serializable;

/**
 * This class describes a specific data source for an Input
 */
public abstract class FsmSource implements Serializable {

    /*
     * abstract
     */
    public abstract String getDescription();
    public abstract int getNrows();
    public abstract int getNcols();
    public abstract void setNrows(int in);
    public abstract void setNcols(int in);
    public abstract MatrixData receive() throws Exception;
    public abstract void setInterface(FsmSourceInterface fsi);
}
