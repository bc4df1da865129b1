/*
 * Holds a PID configuration for XML mapping by field as pidControl: proportional, integral and
 * derivative gain arrays, a two-dimensional nominals matrix, input and output masks, and delays.
 * The gain arrays and the nominals matrix have the parameter shapes taken by
 * MITUNEPIDCorrection.calculatePIDDeltaCorrections. The constructor and setters keep the caller's
 * arrays by reference, so later changes to those arrays show through the getters.
 */
package gov.velvetro.controls.daq.oac.clients.mitune;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="pidControl")
@XmlAccessorType(XmlAccessType.FIELD)
public class MITUNEPIDControl
{
    private static final long serialVersionUID = 1L;

    /**
     * A null gain array passed to MITUNEPIDCorrection.calculateAppliedErrors leaves the matching
     * errors unscaled.
     */
    private double[] proportionalGains;
    private double[] integralGains;
    private double[] derivativeGains;
    /**
     * Stored as rows by columns; when passed as nominalMatrix, its row count must equal the error
     * length and its column count sets the length of the correction.
     */
    private double[][] nominals;
    private boolean[] inputMask;
    private boolean[] outputMask;
    private long[] delays;

    /**
     * The empty constructor used by JAXB leaves every array null until the fields are set.
     */
    public MITUNEPIDControl()
    {
    }

    /**
     * The argument order puts the masks before the nominals, which differs from the field order,
     * so check positions when adding a parameter.
     */
    public MITUNEPIDControl(final double[] proportionalGains,
                            final double[] integralGains,
                            final double[] derivativeGains,
                            final boolean[] inputMask,
                            final boolean[] outputMask,
                            final double[][] nominals,
                            final long[] delays)
    {
        this.proportionalGains = proportionalGains;
        this.integralGains = integralGains;
        this.derivativeGains = derivativeGains;
        this.inputMask = inputMask;
        this.outputMask = outputMask;
        this.nominals = nominals;
        this.delays = delays;
    }

    public double[] getProportionalGains()
    {
        return proportionalGains;
    }

    public double[] getIntegralGains()
    {
        return integralGains;
    }

    public double[] getDerivativeGains()
    {
        return derivativeGains;
    }

    public double[][] getNominals()
    {
        return nominals;
    }

    public boolean[] getInputMask()
    {
        return inputMask;
    }

    public boolean[] getOutputMask()
    {
        return outputMask;
    }

    public void setProportionalGains(final double[] proportionalGains)
    {
        this.proportionalGains = proportionalGains;
    }

    public void setIntegralGains(final double[] integralGains)
    {
        this.integralGains = integralGains;
    }

    public void setDerivativeGains(final double[] derivativeGains)
    {
        this.derivativeGains = derivativeGains;
    }

    public void setNominals(final double[][] nominals)
    {
        this.nominals = nominals;
    }

    public void setInputMask(final boolean[] inputMask)
    {
        this.inputMask = inputMask;
    }

    public void setOutputMask(final boolean[] outputMask)
    {
        this.outputMask = outputMask;
    }

    public long[] getDelays() {
      return delays;
    }

    public void setDelays(long[] delays) {
      this.delays = delays;
    }

}
