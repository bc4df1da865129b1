package gov.velvetro.controls.applications.acctables;

import static org.junit.Assert.assertArrayEquals;

import gov.velvetro.controls.tools.functors.FUtils;

import org.junit.Test;

public class TableBuilderTest {

    @Test
    public void matSumAddsTheRowsOfALoop() {
        // as the emittance rows use it: a loop over four elements, each giving one value per set
        Object sum = TableBuilder.matSum(FUtils.forLoop("AE", 1, 4, FUtils.constant("row", new double[] {1, 2, 3}))).evaluate();
        assertArrayEquals(new double[] {4, 8, 12}, (double[]) sum, 0.0);
    }
}
