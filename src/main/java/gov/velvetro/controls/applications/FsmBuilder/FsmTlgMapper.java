/*
 * Flattens an FsmEmulator into a 4096-slot short array. It starts with a five-value header: id,
 * period, enter state, exit state and state count. Then, for each state, it writes the transition
 * and action counts, followed by each transition's next state, operation and condition operations,
 * and each action's when value, output count, operation and condition operations. Every value is
 * narrowed to short by cast, and the array is returned at full length with unused slots left at
 * zero.
 */
package gov.velvetro.controls.applications.FsmBuilder;

import gov.velvetro.controls.tools.FsmEmulator.FsmEmulator;
import gov.velvetro.controls.tools.FsmEmulator.FsmState;

public class FsmTlgMapper {

    private FsmEmulator fsmEmulator = null;

    /**
     * id and period are copied into the header as held here, zero from their initializers.
     */
    private short id                = 0;
    private short period            = 0;
    private short current           = 0;
    private short exitState         = -1;
    private short nStates           = 0;

    public FsmTlgMapper() {}

    public short[] compress(FsmEmulator fsmEmulator) {
        try {
            short[] out   = new short[4 * 1024];
            int     count = 0;

            out[count++] = id;                  // Id
            out[count++] = period;              // Period
            out[count++] = (short)fsmEmulator.getEnterState();          // Enter State
            out[count++] = (short)fsmEmulator.getExitState();           // Exit State
            out[count++] = (short)fsmEmulator.getNstates();             // Number of Fsm States

            for (int i = 0; i < fsmEmulator.getNstates(); i++) {
                FsmState tmp = fsmEmulator.getState(i);

                // Each count is written before its entries, so the variable-length lists appear in
                // order after it.
                out[count++] = (short)tmp.getNtransitions();            // Number of transitions
                out[count++] = (short)tmp.getNactions();                // Number of actions

                for (int j = 0; j < tmp.getNtransitions(); j++) {
                    out[count++] = (short)tmp.getTransition(j).getNextState();          // Transition next state
                    out[count++] = (short)tmp.getTransition(j).getMultipleConditions().getOperation();
                    out[count++] = (short)tmp.getTransition(j).getMultipleConditions().getNconditions();
                    for (int k = 0; k < tmp.getTransition(j).getMultipleConditions().getNconditions(); k++) {
                        out[count++] = (short)tmp.getTransition(j).getMultipleConditions().getCondition(k).getOperation();
                        for (int k1 = 0; k1 < 2; k1++) {
                            // Condition Parameters
                        }
                    }
                }

                for (int j = 0; j < tmp.getNactions(); j++) {
                    out[count++] = (short)tmp.getAction(j).getMultipleConditions().getWhen();
                    out[count++] = (short)tmp.getAction(j).getNoutputs();
                    out[count++] = (short)tmp.getAction(j).getMultipleConditions().getOperation();
                    out[count++] = (short)tmp.getAction(j).getMultipleConditions().getNconditions();
                    for (int k = 0; k < tmp.getAction(j).getMultipleConditions().getNconditions(); k++) {
                        out[count++] = (short)tmp.getAction(j).getMultipleConditions().getCondition(k).getOperation();
                        for (int k1 = 0; k1 < 2; k1++) {
                            // Condition parameters
                        }
                    }
                }
            }

            return out;
        } catch (Exception e) {
            // A machine too large for the 4096 slots throws an index exception that lands here,
            // and the method then returns null.
            e.printStackTrace();
        }

        return null;
    }
}
