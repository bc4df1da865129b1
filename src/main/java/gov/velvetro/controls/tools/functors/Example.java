/*
 * Demonstrates the functor library on beam data. ProtonHEmittance assembles a functor tree from
 * shot-dependent constants and two SDA data lookups. Its helpers look up values by the integer the
 * SDA case evaluates to, so one case object drives every branch. main builds sums, averages and
 * nested loops of SDA lookups, prints each tree before and after SDAFUtils.consolidate, then
 * evaluates it. Between blocks main resets SDADataGetter.instance and toggles debugUseWeb, so the
 * same requests run with the flag set each way.
 */
package gov.velvetro.controls.tools.functors;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Example {

    public Example() {
    }

    /**
     * Static factories that each return a new functor. Each one's evaluate first evaluates its own
     * arguments, then reads them as numbers, so a factory's result can be fed to another factory
     * or replaced by a constant.
     */
    public static class ProtonHEmittance {
        /**
         * Computes 1e3*sqrt(E^2 - m^2), where E is beamEnergy(SDACase) and m is protonMass(). For
         * a case value above 9, E is 980 and m is 0.938272, so sqrt(960400 - 0.88035) is about
         * 979.99955 and the result is about 979999.55.
         */
        public static Functor momentum(Object SDACase) {
            return new FUtils.MathBinaryFunctor(
                    "momentum", beamEnergy(SDACase), protonMass()) {

                public Object evaluate() {
                    // Arguments are evaluated before they are read. If either one is not a Number,
                    // the cast fails and is rethrown as a RuntimeException that names the argument
                    // and this functor.
                    FUtils.evaluateArguments(getArguments());
                    
                    double beamEnergy, protonMass;
                    try {
                        beamEnergy = ((Number)getArgument(0)).doubleValue();
                    }catch(Exception exc) {
                        throw new RuntimeException(
                                "problem evaluating '"+getArgument(0)+
                                "' in "+this);
                    }
                    try {
                        protonMass = ((Number)getArgument(1)).doubleValue();
                    }catch(Exception exc) {
                        throw new RuntimeException(
                                "problem evaluating '"+getArgument(1)+
                                "' in "+this);
                    }
                    
                    // If E is smaller than m, Math.sqrt gets a negative input and the result is
                    // NaN, not an exception.
                    return new Double(1.e3*Math.sqrt(
                            beamEnergy*beamEnergy-protonMass*protonMass));
                }
                
                public String comment() {
                    return "1E3*Sqrt(beamEnergy(case)^2 - protonMass^2)";
                }
            };
        }
        
        /**
         * Divides a cubic in dpop, written in Horner form, by momentum(SDACase). For example, dpop
         * 1 gives 32.657 - 3.5269 + 0.13114 = 29.26124, which is then divided by the momentum.
         */
        public static Functor protonInjDpop(
                final Object SDACase, final Object dpop) {
            return new FUtils.MathBinaryFunctor("dpop", dpop, momentum(SDACase)) {
                public Object evaluate() {
                    // Same contract as momentum: evaluate the arguments first, and report any
                    // non-Number argument as a RuntimeException.
                    FUtils.evaluateArguments(getArguments());
                    
                    double dpop, momentum;
                    try {
                        dpop = ((Number)getArgument(0)).doubleValue();
                    }catch(Exception exc) {
                        throw new RuntimeException(
                                "problem evaluating '"+getArgument(0)+
                                "' in "+this);
                    }
                    try {
                        momentum = ((Number)getArgument(1)).doubleValue();
                    }catch(Exception exc) {
                        throw new RuntimeException(
                                "problem evaluating '"+getArgument(1)+
                                "' in "+this);
                    }
                    
                    return new Double(
                            dpop*(32.657+dpop*(-3.5269 + dpop*0.13114))/momentum);
                }
                
                public String comment() {
                    return "(x*(32.657+x*(-3.5269 + x*0.13114)))/momentum";
                }
            };
        }

        public static Functor protonMass() {
            return FUtils.constant("ProtonMass", 0.938272);
        }

        /**
         * Evaluates SDACase and truncates it with intValue, so 9.7 becomes 9 and gives 192. Below
         * 9 gives 150, and above 9 gives 980.
         */
        public static Functor beamEnergy(final Object SDACase) {
            return new FUtils.MathUnaryFunctor("BeamEnergy", SDACase) {
                public Object evaluate() {
                    int shot = ((Number)FUtils.evaluateArgument(value())).intValue();
                    
                    if(shot < 9)
                        return new Double(150.);
                    else if(shot == 9)
                        return new Double(192.);
                    else if(shot > 9)
                        return new Double(980.);
                    else
                        return new Double(Double.NaN);
                }
            };
        }
        
        /**
         * Case values 4 to 10 give 83.5, and 11 to 15 give 80.161. Any other value, such as 3 or
         * 16, gives NaN, which then carries into build's result.
         */
        public static Functor pTevHBetaE11(final Object SDACase) {
            return new FUtils.MathUnaryFunctor("ProtonTevHBetaE11", SDACase) {
                public Object evaluate() {
                    int shot = ((Number)FUtils.evaluateArgument(value())).intValue();
                                        
                    if(shot >= 4 && shot <= 10) 
                        return new Double(83.5);
                    else if(shot >= 11 && shot <= 15) 
                        return new Double(80.161);
                    else
                        return new Double(Double.NaN);
                }
            };
        }
        
        /**
         * Uses the same case ranges as pTevHBetaE11: 2.83 for 4 to 10, 2.03 for 11 to 15, and NaN
         * otherwise.
         */
        public static Functor pTevHDispersionE11(final Object SDACase) {
            return new FUtils.MathUnaryFunctor("ProtonTevHDispersionE11", SDACase) {
                public Object evaluate() {
                    int shot = ((Number)FUtils.evaluateArgument(value())).intValue();
                    if(shot >= 4 && shot <= 10) 
                        return new Double(2.83);
                    else if(shot >= 11 && shot <= 15) 
                        return new Double(2.03);
                    else
                        return new Double(Double.NaN);
                }
            };
        }

        /**
         * Boxes both ints and delegates to the Object overload, so all three build methods produce
         * the same tree.
         */
        public static Functor build(int shot, Object SDACase, int bunch) {
            return build(new Integer(shot), SDACase, new Integer(bunch));
        }

        public static Functor build(int shot, Object SDACase, Object bunch) {
            return build(new Integer(shot), SDACase, bunch);
        }

        /**
         * Builds (6*protonMass/beta) * (W^2 - P(dp)^2 * 1e6 * D^2). W is the T:FWHPSG reading, dp
         * is the T:SBDPSS reading passed through protonInjDpop, and beta and D come from the case
         * tables. For case values 4 to 10 the factor is 6*0.938272/83.5, about 0.06742, and
         * 1e6*2.83^2 is 8.0089e6. shot and bunch may be variable names such as "bunch", which are
         * bound later by forLoop or substituteVariable.
         */
        public static Functor build(
                Object shot, Object SDACase, Object bunch) {

            return FUtils.mult(FUtils.div(FUtils.mult(6.0, protonMass()), pTevHBetaE11(SDACase)),
                    FUtils.sub(
                            FUtils.sqr(SDAFUtils.sdaData(
                                    "ColliderShot", shot, SDACase, bunch,
                                    "T:FWHPSG", bunch)),
                            FUtils.mult(
                                    FUtils.sqr(protonInjDpop(
                                            SDACase,
                                            SDAFUtils.sdaData(
                                                    "ColliderShot", shot, SDACase, bunch,
                                                    "T:SBDPSS", bunch))),
                            FUtils.mult(1.e6, FUtils.sqr(pTevHDispersionE11(SDACase))))));
        }
    }
    
    public static void main(String[] args) {
        
        Functor test;
        
        // Adds the first two bunches of one device for shot 2997. Printing before and after
        // consolidate shows how the tree is rewritten.
        test = FUtils.add(new Object[] {
                SDAFUtils.sdaData("ColliderShot", 2997, "HEP", 1, "C:B0ILUM", 1), 
                SDAFUtils.sdaData("ColliderShot", 2997, "HEP", 1, "C:B0ILUM", 2)});
 
        System.out.println(test);
        SDAFUtils.consolidate(Collections.singletonList(test));
        System.out.println(test);
        
        System.out.println(test.evaluate());
                    
        // Resetting the shared instance and setting debugUseWeb makes the block below repeat the
        // same request under the other flag setting.
        SDADataGetter.instance = null;
        SDADataGetter.debugUseWeb = true;
        
        test = FUtils.add(new Object[] {
                SDAFUtils.sdaData("ColliderShot", 2997, "HEP", 1, "C:B0ILUM", 1), 
                SDAFUtils.sdaData("ColliderShot", 2997, "HEP", 1, "C:B0ILUM", 2)});
 
        System.out.println(test);
        SDAFUtils.consolidate(Collections.singletonList(test));
        System.out.println(test);
        
        System.out.println(test.evaluate());

        SDADataGetter.instance = null;
        SDADataGetter.debugUseWeb = false;

        
        Functor SDACase = SDAFUtils.sdaCase("ColliderShot", "Inject Protons");
        List functors = new ArrayList();
        
        // The string "bunch" is a loop variable, not a value. forLoop binds it to 1 through 36, so
        // one template covers all 36 bunches.
        Functor epsilon = ProtonHEmittance.build(2997, SDACase, "bunch");
        
        epsilon = FUtils.forLoop("bunch", 1, 36, epsilon);
        
        Functor averageEmittance = FUtils.averageWONaN(epsilon);
        SDAFUtils.consolidate(Collections.singletonList(averageEmittance));
        System.out.println(averageEmittance.evaluate());
        
        SDADataGetter.instance = null;
        SDADataGetter.debugUseWeb = true;
        
        // Builds the same 36 emittance functors as the loop above, but explicitly with literal
        // bunch numbers, for comparison.
        SDACase = SDAFUtils.sdaCase("ColliderShot", "Inject Protons");
        functors = new ArrayList();
        for (int bunch=1; bunch<=36; bunch++) {
            functors.add(ProtonHEmittance.build(2997, SDACase, bunch));   
        }
        averageEmittance = FUtils.averageWONaN(functors);
        SDAFUtils.consolidate(Collections.singletonList(averageEmittance));
        System.out.println(averageEmittance.evaluate());

        SDADataGetter.instance = null;
        SDADataGetter.debugUseWeb = false;

        int shots[] = {2997, 2988, 2985, 1836, 1957};
        functors = new ArrayList();
        long time = System.currentTimeMillis();
        // Nests foreach over the five shots and forLoop over 36 bunches, giving 180 lookups.
        // "shot" and "bunch" are variable names bound by the loops.
        epsilon = FUtils.foreach("shot", new Object[] {
                new Integer(2997), new Integer(2988), new Integer(2985), new Integer(1836), 
                new Integer(1957)},
                FUtils.forLoop("bunch", 1, 36,
                SDAFUtils.sdaData("ColliderShot", "shot", "HEP", new Integer(-1), "C:B0ILUM", "bunch")));

        averageEmittance = FUtils.average(epsilon);
        SDAFUtils.consolidate(Collections.singletonList(averageEmittance));
        System.out.println(averageEmittance.evaluate());
        System.out.println("Time taken for stress test is " +
                ((System.currentTimeMillis()-time)*0.001) + " seconds");

        SDADataGetter.instance = null;
        SDADataGetter.debugUseWeb = true;
        
        time = System.currentTimeMillis();
                
        functors = new ArrayList();

        // Builds the same 180 lookups by hand, with the bunch written into the device name as
        // C:B0ILUM[i]. This block runs with debugUseWeb true, while the foreach block above ran
        // with it false.
        for (int s=0; s < shots.length; s++)
            for (int i=1; i<=36; i++) {
                functors.add(
                        SDAFUtils.sdaData("ColliderShot", shots[s], "HEP", -1,
                                "C:B0ILUM["+i+"]"));
            }
        averageEmittance = FUtils.average(functors);
        SDAFUtils.consolidate(Collections.singletonList(averageEmittance));
        System.out.println(averageEmittance.evaluate());
        
        System.out.println("Time taken for stress test is " +
                ((System.currentTimeMillis()-time)*0.001) + " seconds");

        SDAFUtils.sdaCase("ColliderShot", "Inject Protons");
               
        epsilon = ProtonHEmittance.build(2997, SDACase, 1);
        
        System.out.println("Before consolidation:\n" + epsilon);
        SDAFUtils.consolidate(Collections.singletonList(epsilon));
        System.out.println("After consolidation:\n" + epsilon);
        
        System.out.println("Results: " + epsilon.evaluate());
        
        // TESTING SDAData CONSOLIDATION
        System.out.println("test for sdaData direct");
        functors = new ArrayList();
        
        functors.add(SDAFUtils.sdaData("ColliderShot", 2997, "HEP", 1, "C:B0ILUM", 1));
        functors.add(SDAFUtils.sdaData("ColliderShot", 2997, "HEP", 1, "C:B0ILUM", 2));
        functors.add(SDAFUtils.sdaData("ColliderShot", 2997, "HEP", 1, "C:B0ILUM", 3));
        functors.add(SDAFUtils.sdaData("ColliderShot", 2997, "HEP", 1, "C:B0ILUM", 4));
        functors.add(SDAFUtils.sdaData("ColliderShot", 2997, "HEP", 1, "C:B0ILUM", 5));
        // A range request over elements 6 to 16, placed beside five single-element requests, to
        // show how consolidate treats them together.
        functors.add(SDAFUtils.sdaData("ColliderShot", 2997, "HEP", 1, "C:B0ILUM[6:16]"));

        SDAFUtils.consolidate(functors);
    
        for(int i = 0; i < functors.size(); i++)
        	System.out.println(functors.get(i));

        
        // TESTING SDAData CONSOLIDATION - consolidateAndEvaluate
        System.out.println("test for sdaData direct - consolidateAndEvaluate");
        functors = new ArrayList();
        
        // The first entry is a sum of two lookups, so consolidateAndEvaluate receives a mix of
        // composite and plain functors.
        functors.add(FUtils.add(SDAFUtils.sdaData("ColliderShot", 2997, "HEP", 1, "C:B0ILUM", 1), SDAFUtils.sdaData("ColliderShot", 2997, "HEP", 1, "C:B0ILUM", 2)));
        functors.add(SDAFUtils.sdaData("ColliderShot", 2997, "HEP", 1, "C:B0ILUM", 3));
        functors.add(SDAFUtils.sdaData("ColliderShot", 2997, "HEP", 1, "C:B0ILUM", 4));
        functors.add(SDAFUtils.sdaData("ColliderShot", 2997, "HEP", 1, "C:B0ILUM", 5));
        functors.add(SDAFUtils.sdaData("ColliderShot", 2997, "HEP", 1, "C:B0ILUM[6:16]"));

        SDAFUtils.consolidateAndEvaluate(functors);
    
        for(int i = 0; i < functors.size(); i++)
        	System.out.println(functors.get(i));

        // Leaves "shot" as a free variable, so the collect calls below have something to report.
        // substituteVariable then binds it to 2997 before the tree is consolidated and evaluated.
        test = FUtils.add(new Object[] {
            SDAFUtils.sdaData("ColliderShot", "shot", SDAFUtils.sdaCase("HEP"), new Integer(1), "C:B0ILUM", new Integer(1)), 
        	SDAFUtils.sdaData("ColliderShot", "shot", SDAFUtils.sdaCase("HEP"), new Integer(1), "C:B0ILUM", new Integer(2))});
 
        System.out.println(test);
        System.out.println("Variables (Strings):" + FUtils.collectVariables(test));
        System.out.println("Idependent Variable:" + SDAFUtils.collectIndependentVariables(test));
        System.out.println("SDA cases:" + SDAFUtils.collectSDACases(test));
        System.out.println("ACNET Variable:" + SDAFUtils.collectACNETVariables(test));
        test = FUtils.substituteVariable("shot", new Integer(2997), test);
        System.out.println(test);
        SDAFUtils.consolidate(Collections.singletonList(test));
        System.out.println(test);
        System.out.println(test.evaluate());
        
        // Exits explicitly instead of returning from main.
        System.exit(0);
    }
}
