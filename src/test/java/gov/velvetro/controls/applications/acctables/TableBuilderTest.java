package gov.velvetro.controls.applications.acctables;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import gov.velvetro.controls.tools.functors.FUtils;

import org.junit.Test;

public class TableBuilderTest {

    @Test
    public void matSumAddsTheRowsOfALoop() {
        // as the emittance rows use it: a loop over four elements, each giving one value per set
        Object sum = TableBuilder.matSum(FUtils.forLoop("AE", 1, 4, FUtils.constant("row", new double[] {1, 2, 3}))).evaluate();
        assertArrayEquals(new double[] {4, 8, 12}, (double[]) sum, 0.0);
    }

    @Test
    public void supertableIVKeepsItsColumnOrderForSync() {
        // sync and reorganize_columns renumber the columns in the order getStructure put them
        Object structure = new SupertableIVBuilder().structure;
        assertEquals(SupertableIVBuilder.LinkedTreeMap.class, structure.getClass());
        assertEquals(199, ((SupertableIVBuilder.LinkedTreeMap) structure).getList().size());
        assertEquals(Integer.valueOf(198), ((SupertableIVBuilder.LinkedTreeMap) structure).getList().get(198));
    }
}
