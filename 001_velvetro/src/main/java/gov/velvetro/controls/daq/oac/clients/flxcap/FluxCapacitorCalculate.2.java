package gov.velvetro.controls.daq.oac.clients.flxcap;

import gov.velvetro.controls.daq.callback.DigitalStatusCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.db.DbServer;

import java.util.BitSet;
import java.util.Date;

/*
 * Stores each 8 Gev BPM position and intensity value as it arrives and
 * writes a database record once all values have been returned.
 */
public final class FluxCapacitorCalculate implements
        DataEventObserver, SettingCallback, ReadingCallback,
        DbServer.Constants, DigitalStatusCallback
{

    /**
     * Static, so this one switch turns the console trace on or off for every instance. With it
     * false, nothing is printed.
     */
    private static boolean classBugs = false;
    /**
     * Indexed by slot 0..68 through horizontalIndexes and verticalIndexes. It must be allocated
     * with at least 69 elements before a reading arrives in mode 12.0. Values persist between
     * cycles until overwritten.
     */
    private double gev8Positions[] = null;
    /**
     * A BPM's intensity goes into the same slot as its position.
     */
    private double gev8Intensities[] = null;
    /**
     * 0 marks a slot whose last position reading was good. 1 marks a failed reading whose value
     * was stored as 0.0.
     */
    private int gev8PositionValidate[] = null;
    /**
     * Same 0/1 meaning, for intensity readings.
     */
    private int gev8IntensityValidate[] = null;

    /**
     * Last error-free A:APSHOT value. A failed reading keeps the old value, and it stays 0.0 until
     * the first good one. It has no effect on BPM collection here.
     */
    private double a_apshot = 0.0;
    /**
     * Last error-free V:APSMOD value, which gates all BPM collection. It starts at 0.0, so nothing
     * is collected until a good V:APSMOD reading of 12.0 arrives. A failed V:APSMOD reading keeps
     * the previous mode.
     */
    private double V_APSMOD_CURRENT_VALUE = 0.0;

    /**
     * One bit per expected reading in the current cycle. Bits 0..68 are positions and bits 69..137
     * are intensities, and a BPM's intensity bit is its position bit plus 69. It must hold 138
     * bits once allocated. While it is null, any reading in mode 12.0 throws at the first get.
     */
    private BitSet bpmReadingDataReturned = null;

    /**
     * Slot of each horizontal BPM, in the order of the branches below. Index 0 is I:HP702 and
     * I:HI702 (slot 1), and index 34 is D:BPH902 and D:BIH902 (slot 67). With verticalIndexes, the
     * two tables cover every slot 0..68 exactly once: 35 horizontal and 34 vertical. A repeated
     * entry would make two devices share a slot and leave another slot unwritten.
     */
    private int horizontalIndexes[] =
    {1, 3, 5, 7, 9, 11, 12, 14, 15, 18, 20, 22, 24, 26, 28, 30, 32, 34, 36, 38,
     40, 42, 44, 46, 48, 50, 52, 54, 55, 57, 59, 61, 63, 64, 67};

    /**
     * Slot of each vertical BPM, in branch order. Index 0 is I:VP701 and I:VI701 (slot 0), and
     * index 33 is D:BPV901 and D:BIV901 (slot 68). The done bits are literal numbers in each
     * branch, not derived from these tables. Reordering either table moves data to other slots but
     * leaves the bits as they are.
     */
    private int verticalIndexes[] =
    {0, 2, 4, 6, 8, 10, 13, 16, 17, 19, 21, 23, 25, 27, 29, 31, 33, 35, 37, 39,
     41, 43, 45, 47, 49, 51, 53, 56, 58, 60, 62, 65, 66, 68};

    /**
     * Called once per returned reading. It records the V:APSMOD and A:APSHOT values, then, only in
     * mode 12.0, stores a BPM reading in its slot and marks its done bit. When all 138 bits are
     * set, it clears them and writes the record. A name not listed below changes nothing, but the
     * completion check still runs.
     */
    @Override
    public void reading(WhatDaq whatDaq, int reason, int error, Date time,
            CollectionContext context, double value)
    {
        // A null name would throw at the first compareTo. Every comparison is exact and
        // case-sensitive. The blocks are not chained with else, so each call in mode 12.0 tests
        // every name.
        String name = whatDaq.getDeviceName();
        if (classBugs)
        {
            System.out.println("Time: " + timeStamper() +
                    " Device name: " + name + " value = " + value);
        }
        // The mode is read before the gate below, so a reading that switches the mode to 12.0
        // takes effect in this same call. V:APSMOD itself matches no BPM name, so it only reaches
        // the completion check.
        if ((name.compareTo("V:APSMOD") == 0) && (error == 0))
        {
            V_APSMOD_CURRENT_VALUE = value;
        }
        // Taken outside the mode gate, so it is updated in any mode.
        if ((name.compareTo("A:APSHOT") == 0) && (error == 0))
        {
            a_apshot = value;
        }
        // Exact double comparison: only a stored mode of exactly 12.0 lets BPM readings through,
        // so 12.0000001 stops collection. Leaving mode 12 does not clear the done bits. A partly
        // collected cycle therefore resumes when the mode returns to 12.0 and can mix readings
        // from both periods.
        if (V_APSMOD_CURRENT_VALUE == 12.0)
        {
            // Slot horizontalIndexes[0] = 1, done bit 1.
            if (name.compareTo("I:HP702") == 0)
            {
                // The first arrival of a device in a cycle wins, whether good or failed. A repeat
                // returns at once, before any store. So a later good reading cannot replace an
                // earlier failed one until the bits are cleared, and the early return also skips
                // the completion check and the trailing trace.
                if (bpmReadingDataReturned.get(1))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[horizontalIndexes[0]] = value;
                    bpmReadingDataReturned.set(1);
                    gev8PositionValidate[horizontalIndexes[0]] = 0;
                    if (classBugs)
                        System.out.println("I:HP702 value returned");
                }
                else
                {
                    // A failed reading still sets its done bit, so one dead BPM does not hold up
                    // the record. The slot holds 0.0, and flag 1 separates that from a real zero
                    // reading.
                    gev8Positions[horizontalIndexes[0]] = 0.0;
                    bpmReadingDataReturned.set(1);
                    gev8PositionValidate[horizontalIndexes[0]] = 1;
                    if (classBugs)
                        System.out.println("I:HP702 reading error!");
                }
            }
            // Slot horizontalIndexes[1] = 3, done bit 3.
            if (name.compareTo("I:HP704") == 0)
            {
                if (bpmReadingDataReturned.get(3))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[horizontalIndexes[1]] = value;
                    bpmReadingDataReturned.set(3);
                    gev8PositionValidate[horizontalIndexes[1]] = 0;
                    if (classBugs)
                        System.out.println("I:HP704 value returned");
                }
                else
                {
                    gev8Positions[horizontalIndexes[1]] = 0.0;
                    bpmReadingDataReturned.set(3);
                    gev8PositionValidate[horizontalIndexes[1]] = 1;
                    if (classBugs)
                        System.out.println("I:HP704 reading error!");
                }
            }
            // Slot horizontalIndexes[2] = 5, done bit 5.
            if (name.compareTo("I:HP706") == 0)
            {
                if (bpmReadingDataReturned.get(5))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[horizontalIndexes[2]] = value;
                    bpmReadingDataReturned.set(5);
                    gev8PositionValidate[horizontalIndexes[2]] = 0;
                    if (classBugs)
                        System.out.println("I:HP706 value returned");
                }
                else
                {
                    gev8Positions[horizontalIndexes[2]] = 0.0;
                    bpmReadingDataReturned.set(5);
                    gev8PositionValidate[horizontalIndexes[2]] = 1;
                    if (classBugs)
                        System.out.println("I:HP706 reading error!");
                }
            }

            // Slot horizontalIndexes[3] = 7, done bit 7.
            if (name.compareTo("I:HP708") == 0)
            {
                if (bpmReadingDataReturned.get(7))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[horizontalIndexes[3]] = value;
                    bpmReadingDataReturned.set(7);
                    gev8PositionValidate[horizontalIndexes[3]] = 0;
                    if (classBugs)
                        System.out.println("I:HP708 value returned");
                }
                else
                {
                    gev8Positions[horizontalIndexes[3]] = 0.0;
                    bpmReadingDataReturned.set(7);
                    gev8PositionValidate[horizontalIndexes[3]] = 1;
                    if (classBugs)
                        System.out.println("I:HP708 reading error!");
                }
            }
            // Slot horizontalIndexes[4] = 9, done bit 9.
            if (name.compareTo("I:HP710") == 0)
            {
                if (bpmReadingDataReturned.get(9))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[horizontalIndexes[4]] = value;
                    bpmReadingDataReturned.set(9);
                    gev8PositionValidate[horizontalIndexes[4]] = 0;
                    if (classBugs)
                        System.out.println("I:HP710 value returned");
                }
                else
                {
                    gev8Positions[horizontalIndexes[4]] = 0.0;
                    bpmReadingDataReturned.set(9);
                    gev8PositionValidate[horizontalIndexes[4]] = 1;
                    if (classBugs)
                        System.out.println("I:HP710 reading error!");
                }
            }
            // Slot horizontalIndexes[5] = 11, done bit 11.
            if (name.compareTo("I:HP712") == 0)
            {
                if (bpmReadingDataReturned.get(11))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[horizontalIndexes[5]] = value;
                    bpmReadingDataReturned.set(11);
                    gev8PositionValidate[horizontalIndexes[5]] = 0;
                    if (classBugs)
                        System.out.println("I:HP712 value returned");
                }
                else
                {
                    gev8Positions[horizontalIndexes[5]] = 0.0;
                    bpmReadingDataReturned.set(11);
                    gev8PositionValidate[horizontalIndexes[5]] = 1;
                    if (classBugs)
                        System.out.println("I:HP712 reading error!");
                }
            }

            // Slot horizontalIndexes[6] = 12, but done bit 13. I:VP714 writes slot 13 and sets bit
            // 12, so each bit is still set once per cycle.
            if (name.compareTo("I:HP714") == 0)
            {
                if (bpmReadingDataReturned.get(13))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[horizontalIndexes[6]] = value;
                    bpmReadingDataReturned.set(13);
                    gev8PositionValidate[horizontalIndexes[6]] = 0;
                    if (classBugs)
                        System.out.println("I:HP714 value returned");
                }
                else
                {
                    gev8Positions[horizontalIndexes[6]] = 0.0;
                    bpmReadingDataReturned.set(13);
                    gev8PositionValidate[horizontalIndexes[6]] = 1;
                    if (classBugs)
                        System.out.println("I:HP714 reading error!");
                }
            }
            // Slot horizontalIndexes[7] = 14, done bit 14.
            if (name.compareTo("I:HP714B") == 0)
            {
                if (bpmReadingDataReturned.get(14))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[horizontalIndexes[7]] = value;
                    bpmReadingDataReturned.set(14);
                    gev8PositionValidate[horizontalIndexes[7]] = 0;
                    if (classBugs)
                        System.out.println("I:HP714B value returned");
                }
                else
                {
                    gev8Positions[horizontalIndexes[7]] = 0.0;
                    bpmReadingDataReturned.set(14);
                    gev8PositionValidate[horizontalIndexes[7]] = 1;
                    if (classBugs)
                        System.out.println("I:HP714B reading error!");
                }
            }
            // Slot horizontalIndexes[8] = 15, done bit 15. Slots 16 and 17 belong to vertical
            // BPMs.
            if (name.compareTo("I:HPF11") == 0)
            {
                if (bpmReadingDataReturned.get(15))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[horizontalIndexes[8]] = value;
                    bpmReadingDataReturned.set(15);
                    gev8PositionValidate[horizontalIndexes[8]] = 0;
                    if (classBugs)
                        System.out.println("I:HPF11 value returned");
                }
                else
                {
                    gev8Positions[horizontalIndexes[8]] = 0.0;
                    bpmReadingDataReturned.set(15);
                    gev8PositionValidate[horizontalIndexes[8]] = 1;
                    if (classBugs)
                        System.out.println("I:HPF11 reading error!");
                }
            }

            // Slot horizontalIndexes[9] = 18, done bit 18.
            if (name.compareTo("I:HPF13") == 0)
            {
                if (bpmReadingDataReturned.get(18))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[horizontalIndexes[9]] = value;
                    bpmReadingDataReturned.set(18);
                    gev8PositionValidate[horizontalIndexes[9]] = 0;
                    if (classBugs)
                        System.out.println("I:HPF13 value returned");
                }
                else
                {
                    gev8Positions[horizontalIndexes[9]] = 0.0;
                    bpmReadingDataReturned.set(18);
                    gev8PositionValidate[horizontalIndexes[9]] = 1;
                    if (classBugs)
                        System.out.println("I:HPF13 reading error!");
                }
            }

            // Slot horizontalIndexes[10] = 20, done bit 20.
            if (name.compareTo("I:HPF15") == 0)
            {
                if (bpmReadingDataReturned.get(20))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[horizontalIndexes[10]] = value;
                    bpmReadingDataReturned.set(20);
                    gev8PositionValidate[horizontalIndexes[10]] = 0;
                    if (classBugs)
                        System.out.println("I:HPF15 value returned");
                }
                else
                {
                    gev8Positions[horizontalIndexes[10]] = 0.0;
                    bpmReadingDataReturned.set(20);
                    gev8PositionValidate[horizontalIndexes[10]] = 1;
                    if (classBugs)
                        System.out.println("I:HPF15 reading error!");
                }
            }

            // Slot horizontalIndexes[11] = 22, done bit 22.
            if (name.compareTo("I:HPF17") == 0)
            {
                if (bpmReadingDataReturned.get(22))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[horizontalIndexes[11]] = value;
                    bpmReadingDataReturned.set(22);
                    gev8PositionValidate[horizontalIndexes[11]] = 0;
                    if (classBugs)
                        System.out.println("I:HPF17 value returned");
                }
                else
                {
                    gev8Positions[horizontalIndexes[11]] = 0.0;
                    bpmReadingDataReturned.set(22);
                    gev8PositionValidate[horizontalIndexes[11]] = 1;
                    if (classBugs)
                        System.out.println("I:HPF17 reading error!");
                }
            }

            // Slot horizontalIndexes[12] = 24, done bit 24.
            if (name.compareTo("M:BPH100") == 0)
            {
                if (bpmReadingDataReturned.get(24))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[horizontalIndexes[12]] = value;
                    bpmReadingDataReturned.set(24);
                    gev8PositionValidate[horizontalIndexes[12]] = 0;
                    if (classBugs)
                        System.out.println("M:BPH100 value returned");
                }
                else
                {
                    gev8Positions[horizontalIndexes[12]] = 0.0;
                    bpmReadingDataReturned.set(24);
                    gev8PositionValidate[horizontalIndexes[12]] = 1;
                    if (classBugs)
                        System.out.println("M:BPH100 reading error!");
                }
            }

            // Slot horizontalIndexes[13] = 26, done bit 26.
            if (name.compareTo("M:BPH101") == 0)
            {
                if (bpmReadingDataReturned.get(26))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[horizontalIndexes[13]] = value;
                    bpmReadingDataReturned.set(26);
                    gev8PositionValidate[horizontalIndexes[13]] = 0;
                    if (classBugs)
                        System.out.println("M:BPH101 value returned");
                }
                else
                {
                    gev8Positions[horizontalIndexes[13]] = 0.0;
                    bpmReadingDataReturned.set(26);
                    gev8PositionValidate[horizontalIndexes[13]] = 1;
                    if (classBugs)
                        System.out.println("M:BPH101 reading error!");
                }
            }

            // Slot horizontalIndexes[14] = 28, done bit 28.
            if (name.compareTo("M:BPH102") == 0)
            {
                if (bpmReadingDataReturned.get(28))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[horizontalIndexes[14]] = value;
                    bpmReadingDataReturned.set(28);
                    gev8PositionValidate[horizontalIndexes[14]] = 0;
                    if (classBugs)
                        System.out.println("M:BPH102 value returned");
                }
                else
                {
                    gev8Positions[horizontalIndexes[14]] = 0.0;
                    bpmReadingDataReturned.set(28);
                    gev8PositionValidate[horizontalIndexes[14]] = 1;
                    if (classBugs)
                        System.out.println("M:BPH102 reading error!");
                }
            }

            // Slot horizontalIndexes[15] = 30, done bit 30.
            if (name.compareTo("M:BPH103") == 0)
            {
                if (bpmReadingDataReturned.get(30))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[horizontalIndexes[15]] = value;
                    bpmReadingDataReturned.set(30);
                    gev8PositionValidate[horizontalIndexes[15]] = 0;
                    if (classBugs)
                        System.out.println("M:BPH103 value returned");
                }
                else
                {
                    gev8Positions[horizontalIndexes[15]] = 0.0;
                    bpmReadingDataReturned.set(30);
                    gev8PositionValidate[horizontalIndexes[15]] = 1;
                    if (classBugs)
                        System.out.println("M:BPH103 reading error!");
                }
            }

            // Slot horizontalIndexes[16] = 32, done bit 32.
            if (name.compareTo("M:BPH104") == 0)
            {
                if (bpmReadingDataReturned.get(32))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[horizontalIndexes[16]] = value;
                    bpmReadingDataReturned.set(32);
                    gev8PositionValidate[horizontalIndexes[16]] = 0;
                    if (classBugs)
                        System.out.println("M:BPH104 value returned");
                }
                else
                {
                    gev8Positions[horizontalIndexes[16]] = 0.0;
                    bpmReadingDataReturned.set(32);
                    gev8PositionValidate[horizontalIndexes[16]] = 1;
                    if (classBugs)
                        System.out.println("M:BPH104 reading error!");
                }
            }

            // Slot horizontalIndexes[17] = 34, done bit 34.
            if (name.compareTo("M:BPH105") == 0)
            {
                if (bpmReadingDataReturned.get(34))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[horizontalIndexes[17]] = value;
                    bpmReadingDataReturned.set(34);
                    gev8PositionValidate[horizontalIndexes[17]] = 0;
                    if (classBugs)
                        System.out.println("M:BPH105 value returned");
                }
                else
                {
                    gev8Positions[horizontalIndexes[17]] = 0.0;
                    bpmReadingDataReturned.set(34);
                    gev8PositionValidate[horizontalIndexes[17]] = 1;
                    if (classBugs)
                        System.out.println("M:BPH105 reading error!");
                }

            }

            // Slot horizontalIndexes[18] = 36, done bit 36.
            if (name.compareTo("M:BPH106") == 0)
            {
                if (bpmReadingDataReturned.get(36))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[horizontalIndexes[18]] = value;
                    bpmReadingDataReturned.set(36);
                    gev8PositionValidate[horizontalIndexes[18]] = 0;
                    if (classBugs)
                        System.out.println("M:BPH106 value returned");
                }
                else
                {
                    gev8Positions[horizontalIndexes[18]] = 0.0;
                    bpmReadingDataReturned.set(36);
                    gev8PositionValidate[horizontalIndexes[18]] = 1;
                    if (classBugs)
                        System.out.println("M:BPH106 reading error!");
                }

            }

            // Slot horizontalIndexes[19] = 38, done bit 38.
            if (name.compareTo("D:BPH929") == 0)
            {
                if (bpmReadingDataReturned.get(38))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[horizontalIndexes[19]] = value;
                    bpmReadingDataReturned.set(38);
                    gev8PositionValidate[horizontalIndexes[19]] = 0;
                    if (classBugs)
                        System.out.println("D:BPH929 value returned");
                }
                else
                {
                    gev8Positions[horizontalIndexes[19]] = 0.0;
                    bpmReadingDataReturned.set(38);
                    gev8PositionValidate[horizontalIndexes[19]] = 1;
                    if (classBugs)
                        System.out.println("D:BPH929 reading error!");
                }
            }
            // Slot horizontalIndexes[20] = 40, done bit 40.
            if (name.compareTo("D:BPH928") == 0)
            {
                if (bpmReadingDataReturned.get(40))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[horizontalIndexes[20]] = value;
                    bpmReadingDataReturned.set(40);
                    gev8PositionValidate[horizontalIndexes[20]] = 0;
                    if (classBugs)
                        System.out.println("D:BPH928 value returned");
                }
                else
                {
                    gev8Positions[horizontalIndexes[20]] = 0.0;
                    bpmReadingDataReturned.set(40);
                    gev8PositionValidate[horizontalIndexes[20]] = 1;
                    if (classBugs)
                        System.out.println("D:BPH928 reading error!");
                }
            }
            // Slot horizontalIndexes[21] = 42, done bit 42.
            if (name.compareTo("D:BPH926") == 0)
            {
                if (bpmReadingDataReturned.get(42))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[horizontalIndexes[21]] = value;
                    bpmReadingDataReturned.set(42);
                    gev8PositionValidate[horizontalIndexes[21]] = 0;
                    if (classBugs)
                        System.out.println("D:BPH926 value returned");
                }
                else
                {
                    gev8Positions[horizontalIndexes[21]] = 0.0;
                    bpmReadingDataReturned.set(42);
                    gev8PositionValidate[horizontalIndexes[21]] = 1;
                    if (classBugs)
                        System.out.println("D:BPH926 reading error!");
                }
            }
            // Slot horizontalIndexes[22] = 44, done bit 44.
            if (name.compareTo("D:BPH924") == 0)
            {
                if (bpmReadingDataReturned.get(44))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[horizontalIndexes[22]] = value;
                    bpmReadingDataReturned.set(44);
                    gev8PositionValidate[horizontalIndexes[22]] = 0;
                    if (classBugs)
                        System.out.println("D:BPH924 value returned");
                }
                else
                {
                    gev8Positions[horizontalIndexes[22]] = 0.0;
                    bpmReadingDataReturned.set(44);
                    gev8PositionValidate[horizontalIndexes[22]] = 1;
                    if (classBugs)
                        System.out.println("D:BPH924 reading error!");
                }
            }
            // Slot horizontalIndexes[23] = 46, done bit 46.
            if (name.compareTo("D:BPH922") == 0)
            {
                if (bpmReadingDataReturned.get(46))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[horizontalIndexes[23]] = value;
                    bpmReadingDataReturned.set(46);
                    gev8PositionValidate[horizontalIndexes[23]] = 0;
                    if (classBugs)
                        System.out.println("D:BPH922 value returned");
                }
                else
                {
                    gev8Positions[horizontalIndexes[23]] = 0.0;
                    bpmReadingDataReturned.set(46);
                    gev8PositionValidate[horizontalIndexes[23]] = 1;
                    if (classBugs)
                        System.out.println("D:BPH922 reading error!");
                }
            }
            // Slot horizontalIndexes[24] = 48, done bit 48.
            if (name.compareTo("D:BPH920") == 0)
            {
                if (bpmReadingDataReturned.get(48))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[horizontalIndexes[24]] = value;
                    bpmReadingDataReturned.set(48);
                    gev8PositionValidate[horizontalIndexes[24]] = 0;
                    if (classBugs)
                        System.out.println("D:BPH920 value returned");
                }
                else
                {
                    gev8Positions[horizontalIndexes[24]] = 0.0;
                    bpmReadingDataReturned.set(48);
                    gev8PositionValidate[horizontalIndexes[24]] = 1;
                    if (classBugs)
                        System.out.println("D:BPH920 reading error!");
                }
            }
            // Slot horizontalIndexes[25] = 50, done bit 50.
            if (name.compareTo("D:BPH918") == 0)
            {
                if (bpmReadingDataReturned.get(50))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[horizontalIndexes[25]] = value;
                    bpmReadingDataReturned.set(50);
                    gev8PositionValidate[horizontalIndexes[25]] = 0;
                    if (classBugs)
                        System.out.println("D:BPH918 value returned");
                }
                else
                {
                    gev8Positions[horizontalIndexes[25]] = 0.0;
                    bpmReadingDataReturned.set(50);
                    gev8PositionValidate[horizontalIndexes[25]] = 1;
                    if (classBugs)
                        System.out.println("D:BPH918 reading error!");
                }
            }
            // Slot horizontalIndexes[26] = 52, done bit 52.
            if (name.compareTo("D:BPH916") == 0)
            {
                if (bpmReadingDataReturned.get(52))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[horizontalIndexes[26]] = value;
                    bpmReadingDataReturned.set(52);
                    gev8PositionValidate[horizontalIndexes[26]] = 0;
                    if (classBugs)
                        System.out.println("D:BPH916 value returned");
                }
                else
                {
                    gev8Positions[horizontalIndexes[26]] = 0.0;
                    bpmReadingDataReturned.set(52);
                    gev8PositionValidate[horizontalIndexes[26]] = 1;
                    if (classBugs)
                        System.out.println("D:BPH916 reading error!");
                }
            }
            // Slot horizontalIndexes[27] = 54, done bit 54.
            if (name.compareTo("D:BPH914") == 0)
            {
                if (bpmReadingDataReturned.get(54))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[horizontalIndexes[27]] = value;
                    bpmReadingDataReturned.set(54);
                    gev8PositionValidate[horizontalIndexes[27]] = 0;
                    if (classBugs)
                        System.out.println("D:BPH914 value returned");
                }
                else
                {
                    gev8Positions[horizontalIndexes[27]] = 0.0;
                    bpmReadingDataReturned.set(54);
                    gev8PositionValidate[horizontalIndexes[27]] = 1;
                    if (classBugs)
                        System.out.println("D:BPH914 reading error!");
                }
            }
            // Slot horizontalIndexes[28] = 55, done bit 55. The two neighbouring horizontal slots
            // 54 and 55 sit next to each other here.
            if (name.compareTo("D:BPH913") == 0)
            {
                if (bpmReadingDataReturned.get(55))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[horizontalIndexes[28]] = value;
                    bpmReadingDataReturned.set(55);
                    gev8PositionValidate[horizontalIndexes[28]] = 0;
                    if (classBugs)
                        System.out.println("D:BPH913 value returned");
                }
                else
                {
                    gev8Positions[horizontalIndexes[28]] = 0.0;
                    bpmReadingDataReturned.set(55);
                    gev8PositionValidate[horizontalIndexes[28]] = 1;
                    if (classBugs)
                        System.out.println("D:BPH913 reading error!");
                }
            }
            // Slot horizontalIndexes[29] = 57, done bit 57.
            if (name.compareTo("D:BPH911") == 0)
            {
                if (bpmReadingDataReturned.get(57))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[horizontalIndexes[29]] = value;
                    bpmReadingDataReturned.set(57);
                    gev8PositionValidate[horizontalIndexes[29]] = 0;
                    if (classBugs)
                        System.out.println("D:BPH911 value returned");
                }
                else
                {
                    gev8Positions[horizontalIndexes[29]] = 0.0;
                    bpmReadingDataReturned.set(57);
                    gev8PositionValidate[horizontalIndexes[29]] = 1;
                    if (classBugs)
                        System.out.println("D:BPH911 reading error!");
                }
            }
            // Slot horizontalIndexes[30] = 59, done bit 59.
            if (name.compareTo("D:BPH909") == 0)
            {
                if (bpmReadingDataReturned.get(59))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[horizontalIndexes[30]] = value;
                    bpmReadingDataReturned.set(59);
                    gev8PositionValidate[horizontalIndexes[30]] = 0;
                    if (classBugs)
                        System.out.println("D:BPH909 value returned");
                }
                else
                {
                    gev8Positions[horizontalIndexes[30]] = 0.0;
                    bpmReadingDataReturned.set(59);
                    gev8PositionValidate[horizontalIndexes[30]] = 1;
                    if (classBugs)
                        System.out.println("D:BPH909 reading error!");
                }
            }
            // Slot horizontalIndexes[31] = 61, done bit 61.
            if (name.compareTo("D:BPH907") == 0)
            {
                if (bpmReadingDataReturned.get(61))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[horizontalIndexes[31]] = value;
                    bpmReadingDataReturned.set(61);
                    gev8PositionValidate[horizontalIndexes[31]] = 0;
                    if (classBugs)
                        System.out.println("D:BPH907 value returned");
                }
                else
                {
                    gev8Positions[horizontalIndexes[31]] = 0.0;
                    bpmReadingDataReturned.set(61);
                    gev8PositionValidate[horizontalIndexes[31]] = 1;
                    if (classBugs)
                        System.out.println("D:BPH907 reading error!");
                }
            }
            // Slot horizontalIndexes[32] = 63, done bit 63.
            if (name.compareTo("D:BPH905") == 0)
            {
                if (bpmReadingDataReturned.get(63))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[horizontalIndexes[32]] = value;
                    bpmReadingDataReturned.set(63);
                    gev8PositionValidate[horizontalIndexes[32]] = 0;
                    if (classBugs)
                        System.out.println("D:BPH905 value returned");
                }
                else
                {
                    gev8Positions[horizontalIndexes[32]] = 0.0;
                    bpmReadingDataReturned.set(63);
                    gev8PositionValidate[horizontalIndexes[32]] = 1;
                    if (classBugs)
                        System.out.println("D:BPH905 reading error!");
                }
            }
            // Slot horizontalIndexes[33] = 64, done bit 64.
            if (name.compareTo("D:BPH904") == 0)
            {
                if (bpmReadingDataReturned.get(64))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[horizontalIndexes[33]] = value;
                    bpmReadingDataReturned.set(64);
                    gev8PositionValidate[horizontalIndexes[33]] = 0;
                    if (classBugs)
                        System.out.println("D:BPH904 value returned");
                }
                else
                {
                    gev8Positions[horizontalIndexes[33]] = 0.0;
                    bpmReadingDataReturned.set(64);
                    gev8PositionValidate[horizontalIndexes[33]] = 1;
                    if (classBugs)
                        System.out.println("D:BPH904 reading error!");
                }
            }
            // Slot horizontalIndexes[34] = 67, done bit 67. This is the last horizontal position
            // and the highest horizontal slot.
            if (name.compareTo("D:BPH902") == 0)
            {
                if (bpmReadingDataReturned.get(67))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[horizontalIndexes[34]] = value;
                    bpmReadingDataReturned.set(67);
                    gev8PositionValidate[horizontalIndexes[34]] = 0;
                    if (classBugs)
                        System.out.println("D:BPH902 value returned");
                }
                else
                {
                    gev8Positions[horizontalIndexes[34]] = 0.0;
                    bpmReadingDataReturned.set(67);
                    gev8PositionValidate[horizontalIndexes[34]] = 1;
                    if (classBugs)
                        System.out.println("D:BPH902 reading error!");
                }
            }

            // Intensity into slot 1, shared with I:HP702. Done bit 70 = 69 + 1.
            if (name.compareTo("I:HI702") == 0)
            {
                if (bpmReadingDataReturned.get(70))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[horizontalIndexes[0]] = value;
                    bpmReadingDataReturned.set(70);
                    gev8IntensityValidate[horizontalIndexes[0]] = 0;
                    if (classBugs)
                        System.out.println("I:HI702 value returned");
                }
                else
                {
                    gev8Intensities[horizontalIndexes[0]] = 0.0;
                    bpmReadingDataReturned.set(70);
                    gev8IntensityValidate[horizontalIndexes[0]] = 1;
                    if (classBugs)
                        System.out.println("I:HI702 reading error!");
                }
            }
            // Slot 3, shared with I:HP704. Done bit 72 = 69 + 3.
            if (name.compareTo("I:HI704") == 0)
            {
                if (bpmReadingDataReturned.get(72))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[horizontalIndexes[1]] = value;
                    bpmReadingDataReturned.set(72);
                    gev8IntensityValidate[horizontalIndexes[1]] = 0;
                    if (classBugs)
                        System.out.println("I:HI704 value returned");
                }
                else
                {
                    gev8Intensities[horizontalIndexes[1]] = 0.0;
                    bpmReadingDataReturned.set(72);
                    gev8IntensityValidate[horizontalIndexes[1]] = 1;
                    if (classBugs)
                        System.out.println("I:HI704 reading error!");
                }
            }
            // Slot 5, shared with I:HP706. Done bit 74 = 69 + 5.
            if (name.compareTo("I:HI706") == 0)
            {
                if (bpmReadingDataReturned.get(74))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[horizontalIndexes[2]] = value;
                    bpmReadingDataReturned.set(74);
                    gev8IntensityValidate[horizontalIndexes[2]] = 0;
                    if (classBugs)
                        System.out.println("I:HI706 value returned");
                }
                else
                {
                    gev8Intensities[horizontalIndexes[2]] = 0.0;
                    bpmReadingDataReturned.set(74);
                    gev8IntensityValidate[horizontalIndexes[2]] = 1;
                    if (classBugs)
                        System.out.println("I:HI706 reading error!");
                }
            }

            // Slot 7, shared with I:HP708. Done bit 76 = 69 + 7.
            if (name.compareTo("I:HI708") == 0)
            {
                if (bpmReadingDataReturned.get(76))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[horizontalIndexes[3]] = value;
                    bpmReadingDataReturned.set(76);
                    gev8IntensityValidate[horizontalIndexes[3]] = 0;
                    if (classBugs)
                        System.out.println("I:HI708 value returned");
                }
                else
                {
                    gev8Intensities[horizontalIndexes[3]] = 0.0;
                    bpmReadingDataReturned.set(76);
                    gev8IntensityValidate[horizontalIndexes[3]] = 1;
                    if (classBugs)
                        System.out.println("I:HI708 reading error!");
                }
            }
            // Slot 9, shared with I:HP710. Done bit 78 = 69 + 9.
            if (name.compareTo("I:HI710") == 0)
            {
                if (bpmReadingDataReturned.get(78))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[horizontalIndexes[4]] = value;
                    bpmReadingDataReturned.set(78);
                    gev8IntensityValidate[horizontalIndexes[4]] = 0;
                    if (classBugs)
                        System.out.println("I:HI710 value returned");
                }
                else
                {
                    gev8Intensities[horizontalIndexes[4]] = 0.0;
                    bpmReadingDataReturned.set(78);
                    gev8IntensityValidate[horizontalIndexes[4]] = 1;
                    if (classBugs)
                        System.out.println("I:HI710 reading error!");
                }
            }
            // Slot 11, shared with I:HP712. Done bit 80 = 69 + 11.
            if (name.compareTo("I:HI712") == 0)
            {
                if (bpmReadingDataReturned.get(80))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[horizontalIndexes[5]] = value;
                    bpmReadingDataReturned.set(80);
                    gev8IntensityValidate[horizontalIndexes[5]] = 0;
                    if (classBugs)
                        System.out.println("I:HI712 value returned");
                }
                else
                {
                    gev8Intensities[horizontalIndexes[5]] = 0.0;
                    bpmReadingDataReturned.set(80);
                    gev8IntensityValidate[horizontalIndexes[5]] = 1;
                    if (classBugs)
                        System.out.println("I:HI712 reading error!");
                }
            }

            // Slot 12, shared with I:HP714. Done bit 82 = 69 + 13, following I:HP714's bit rather
            // than its slot.
            if (name.compareTo("I:HI714") == 0)
            {
                if (bpmReadingDataReturned.get(82))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[horizontalIndexes[6]] = value;
                    bpmReadingDataReturned.set(82);
                    gev8IntensityValidate[horizontalIndexes[6]] = 0;
                    if (classBugs)
                        System.out.println("I:HI714 value returned");
                }
                else
                {
                    gev8Intensities[horizontalIndexes[6]] = 0.0;
                    bpmReadingDataReturned.set(82);
                    gev8IntensityValidate[horizontalIndexes[6]] = 1;
                    if (classBugs)
                        System.out.println("I:HI714 reading error!");
                }
            }
            // Slot 14, shared with I:HP714B. Done bit 83 = 69 + 14.
            if (name.compareTo("I:HI714B") == 0)
            {
                if (bpmReadingDataReturned.get(83))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[horizontalIndexes[7]] = value;
                    bpmReadingDataReturned.set(83);
                    gev8IntensityValidate[horizontalIndexes[7]] = 0;
                    if (classBugs)
                        System.out.println("I:HI714B value returned");
                }
                else
                {
                    gev8Intensities[horizontalIndexes[7]] = 0.0;
                    bpmReadingDataReturned.set(83);
                    gev8IntensityValidate[horizontalIndexes[7]] = 1;
                    if (classBugs)
                        System.out.println("I:HI714B reading error!");
                }
            }
            // Slot 15, shared with I:HPF11. Done bit 84 = 69 + 15.
            if (name.compareTo("I:HIF11") == 0)
            {
                if (bpmReadingDataReturned.get(84))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[horizontalIndexes[8]] = value;
                    bpmReadingDataReturned.set(84);
                    gev8IntensityValidate[horizontalIndexes[8]] = 0;
                    if (classBugs)
                        System.out.println("I:HIF11 value returned");
                }
                else
                {
                    gev8Intensities[horizontalIndexes[8]] = 0.0;
                    bpmReadingDataReturned.set(84);
                    gev8IntensityValidate[horizontalIndexes[8]] = 1;
                    if (classBugs)
                        System.out.println("I:HIF11 reading error!");
                }
            }

            // Slot 18, shared with I:HPF13. Done bit 87 = 69 + 18.
            if (name.compareTo("I:HIF13") == 0)
            {
                if (bpmReadingDataReturned.get(87))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[horizontalIndexes[9]] = value;
                    bpmReadingDataReturned.set(87);
                    gev8IntensityValidate[horizontalIndexes[9]] = 0;
                    if (classBugs)
                        System.out.println("I:HIF13 value returned");
                }
                else
                {
                    gev8Intensities[horizontalIndexes[9]] = 0.0;
                    bpmReadingDataReturned.set(87);
                    gev8IntensityValidate[horizontalIndexes[9]] = 1;
                    if (classBugs)
                        System.out.println("I:HIF13 reading error!");
                }
            }

            // Slot 20, shared with I:HPF15. Done bit 89 = 69 + 20.
            if (name.compareTo("I:HIF15") == 0)
            {
                if (bpmReadingDataReturned.get(89))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[horizontalIndexes[10]] = value;
                    bpmReadingDataReturned.set(89);
                    gev8IntensityValidate[horizontalIndexes[10]] = 0;
                    if (classBugs)
                        System.out.println("I:HIF15 value returned");
                }
                else
                {
                    gev8Intensities[horizontalIndexes[10]] = 0.0;
                    bpmReadingDataReturned.set(89);
                    gev8IntensityValidate[horizontalIndexes[10]] = 1;
                    if (classBugs)
                        System.out.println("I:HIF15 reading error!");
                }
            }

            // Slot 22, shared with I:HPF17. Done bit 91 = 69 + 22.
            if (name.compareTo("I:HIF17") == 0)
            {
                if (bpmReadingDataReturned.get(91))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[horizontalIndexes[11]] = value;
                    bpmReadingDataReturned.set(91);
                    gev8IntensityValidate[horizontalIndexes[11]] = 0;
                    if (classBugs)
                        System.out.println("I:HIF17 value returned");
                }
                else
                {
                    gev8Intensities[horizontalIndexes[11]] = 0.0;
                    bpmReadingDataReturned.set(91);
                    gev8IntensityValidate[horizontalIndexes[11]] = 1;
                    if (classBugs)
                        System.out.println("I:HIF17 reading error!");
                }
            }

            // Slot 24, shared with M:BPH100. Done bit 93 = 69 + 24.
            if (name.compareTo("M:BIH100") == 0)
            {
                if (bpmReadingDataReturned.get(93))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[horizontalIndexes[12]] = value;
                    bpmReadingDataReturned.set(93);
                    gev8IntensityValidate[horizontalIndexes[12]] = 0;
                    if (classBugs)
                        System.out.println("M:BIH100 value returned");
                }
                else
                {
                    gev8Intensities[horizontalIndexes[12]] = 0.0;
                    bpmReadingDataReturned.set(93);
                    gev8IntensityValidate[horizontalIndexes[12]] = 1;
                    if (classBugs)
                        System.out.println("M:BIH100 reading error!");
                }
            }

            // Slot 26, shared with M:BPH101. Done bit 95 = 69 + 26.
            if (name.compareTo("M:BIH101") == 0)
            {
                if (bpmReadingDataReturned.get(95))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[horizontalIndexes[13]] = value;
                    bpmReadingDataReturned.set(95);
                    gev8IntensityValidate[horizontalIndexes[13]] = 0;
                    if (classBugs)
                        System.out.println("M:BIH101 value returned");
                }
                else
                {
                    gev8Intensities[horizontalIndexes[13]] = 0.0;
                    bpmReadingDataReturned.set(95);
                    gev8IntensityValidate[horizontalIndexes[13]] = 1;
                    if (classBugs)
                        System.out.println("M:BIH101 reading error!");
                }
            }

            // Slot 28, shared with M:BPH102. Done bit 97 = 69 + 28.
            if (name.compareTo("M:BIH102") == 0)
            {
                if (bpmReadingDataReturned.get(97))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[horizontalIndexes[14]] = value;
                    bpmReadingDataReturned.set(97);
                    gev8IntensityValidate[horizontalIndexes[14]] = 0;
                    if (classBugs)
                        System.out.println("M:BIH102 value returned");
                }
                else
                {
                    gev8Intensities[horizontalIndexes[14]] = 0.0;
                    bpmReadingDataReturned.set(97);
                    gev8IntensityValidate[horizontalIndexes[14]] = 1;
                    if (classBugs)
                        System.out.println("M:BIH102 reading error!");
                }
            }

            // Slot 30, shared with M:BPH103. Done bit 99 = 69 + 30.
            if (name.compareTo("M:BIH103") == 0)
            {
                if (bpmReadingDataReturned.get(99))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[horizontalIndexes[15]] = value;
                    bpmReadingDataReturned.set(99);
                    gev8IntensityValidate[horizontalIndexes[15]] = 0;
                    if (classBugs)
                        System.out.println("M:BIH103 value returned");
                }
                else
                {
                    gev8Intensities[horizontalIndexes[15]] = 0.0;
                    bpmReadingDataReturned.set(99);
                    gev8IntensityValidate[horizontalIndexes[15]] = 1;
                    if (classBugs)
                        System.out.println("M:BIH103 reading error!");
                }
            }

            // Slot 32, shared with M:BPH104. Done bit 101 = 69 + 32.
            if (name.compareTo("M:BIH104") == 0)
            {
                if (bpmReadingDataReturned.get(101))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[horizontalIndexes[16]] = value;
                    bpmReadingDataReturned.set(101);
                    gev8IntensityValidate[horizontalIndexes[16]] = 0;
                    if (classBugs)
                        System.out.println("M:BIH104 value returned");
                }
                else
                {
                    gev8Intensities[horizontalIndexes[16]] = 0.0;
                    bpmReadingDataReturned.set(101);
                    gev8IntensityValidate[horizontalIndexes[16]] = 1;
                    if (classBugs)
                        System.out.println("M:BIH104 reading error!");
                }
            }

            // Slot 34, shared with M:BPH105. Done bit 103 = 69 + 34.
            if (name.compareTo("M:BIH105") == 0)
            {
                if (bpmReadingDataReturned.get(103))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[horizontalIndexes[17]] = value;
                    bpmReadingDataReturned.set(103);
                    gev8IntensityValidate[horizontalIndexes[17]] = 0;
                    if (classBugs)
                        System.out.println("M:BIH105 value returned");
                }
                else
                {
                    gev8Intensities[horizontalIndexes[17]] = 0.0;
                    bpmReadingDataReturned.set(103);
                    gev8IntensityValidate[horizontalIndexes[17]] = 1;
                    if (classBugs)
                        System.out.println("M:BIH105 reading error!");
                }
            }

            // Slot 36, shared with M:BPH106. Done bit 105 = 69 + 36.
            if (name.compareTo("M:BIH106") == 0)
            {
                if (bpmReadingDataReturned.get(105))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[horizontalIndexes[18]] = value;
                    bpmReadingDataReturned.set(105);
                    gev8IntensityValidate[horizontalIndexes[18]] = 0;
                    if (classBugs)
                        System.out.println("M:BIH106 value returned");
                }
                else
                {
                    gev8Intensities[horizontalIndexes[18]] = 0.0;
                    bpmReadingDataReturned.set(105);
                    gev8IntensityValidate[horizontalIndexes[18]] = 1;
                    if (classBugs)
                        System.out.println("M:BIH106 reading error!");
                }
            }

            // Slot 38, shared with D:BPH929. Done bit 107 = 69 + 38.
            if (name.compareTo("D:BIH929") == 0)
            {
                if (bpmReadingDataReturned.get(107))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[horizontalIndexes[19]] = value;
                    bpmReadingDataReturned.set(107);
                    gev8IntensityValidate[horizontalIndexes[19]] = 0;
                    if (classBugs)
                        System.out.println("D:BIH929 value returned");
                }
                else
                {
                    gev8Intensities[horizontalIndexes[19]] = 0.0;
                    bpmReadingDataReturned.set(107);
                    gev8IntensityValidate[horizontalIndexes[19]] = 1;
                    if (classBugs)
                        System.out.println("D:BIH929 reading error!");
                }
            }
            // Slot 40, shared with D:BPH928. Done bit 109 = 69 + 40.
            if (name.compareTo("D:BIH928") == 0)
            {
                if (bpmReadingDataReturned.get(109))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[horizontalIndexes[20]] = value;
                    bpmReadingDataReturned.set(109);
                    gev8IntensityValidate[horizontalIndexes[20]] = 0;
                    if (classBugs)
                        System.out.println("D:BIH928 value returned");
                }
                else
                {
                    gev8Intensities[horizontalIndexes[20]] = 0.0;
                    bpmReadingDataReturned.set(109);
                    gev8IntensityValidate[horizontalIndexes[20]] = 1;
                    if (classBugs)
                        System.out.println("D:BIH928 reading error!");
                }
            }
            // Slot 42, shared with D:BPH926. Done bit 111 = 69 + 42.
            if (name.compareTo("D:BIH926") == 0)
            {
                if (bpmReadingDataReturned.get(111))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[horizontalIndexes[21]] = value;
                    bpmReadingDataReturned.set(111);
                    gev8IntensityValidate[horizontalIndexes[21]] = 0;
                    if (classBugs)
                        System.out.println("D:BIH926 value returned");
                }
                else
                {
                    gev8Intensities[horizontalIndexes[21]] = 0.0;
                    bpmReadingDataReturned.set(111);
                    gev8IntensityValidate[horizontalIndexes[21]] = 1;
                    if (classBugs)
                        System.out.println("D:BIH926 reading error!");
                }
            }
            // Slot 44, shared with D:BPH924. Done bit 113 = 69 + 44.
            if (name.compareTo("D:BIH924") == 0)
            {
                if (bpmReadingDataReturned.get(113))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[horizontalIndexes[22]] = value;
                    bpmReadingDataReturned.set(113);
                    gev8IntensityValidate[horizontalIndexes[22]] = 0;
                    if (classBugs)
                        System.out.println("D:BIH924 value returned");
                }
                else
                {
                    gev8Intensities[horizontalIndexes[22]] = 0.0;
                    bpmReadingDataReturned.set(113);
                    gev8IntensityValidate[horizontalIndexes[22]] = 1;
                    if (classBugs)
                        System.out.println("D:BIH924 reading error!");
                }
            }
            // Slot 46, shared with D:BPH922. Done bit 115 = 69 + 46.
            if (name.compareTo("D:BIH922") == 0)
            {
                if (bpmReadingDataReturned.get(115))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[horizontalIndexes[23]] = value;
                    bpmReadingDataReturned.set(115);
                    gev8IntensityValidate[horizontalIndexes[23]] = 0;
                    if (classBugs)
                        System.out.println("D:BIH922 value returned");
                }
                else
                {
                    gev8Intensities[horizontalIndexes[23]] = 0.0;
                    bpmReadingDataReturned.set(115);
                    gev8IntensityValidate[horizontalIndexes[23]] = 1;
                    if (classBugs)
                        System.out.println("D:BIH922 reading error!");
                }
            }
            // Slot 48, shared with D:BPH920. Done bit 117 = 69 + 48.
            if (name.compareTo("D:BIH920") == 0)
            {
                if (bpmReadingDataReturned.get(117))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[horizontalIndexes[24]] = value;
                    bpmReadingDataReturned.set(117);
                    gev8IntensityValidate[horizontalIndexes[24]] = 0;
                    if (classBugs)
                        System.out.println("D:BIH920 value returned");
                }
                else
                {
                    gev8Intensities[horizontalIndexes[24]] = 0.0;
                    bpmReadingDataReturned.set(117);
                    gev8IntensityValidate[horizontalIndexes[24]] = 1;
                    if (classBugs)
                        System.out.println("D:BIH920 reading error!");
                }
            }
            // Slot 50, shared with D:BPH918. Done bit 119 = 69 + 50.
            if (name.compareTo("D:BIH918") == 0)
            {
                if (bpmReadingDataReturned.get(119))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[horizontalIndexes[25]] = value;
                    bpmReadingDataReturned.set(119);
                    gev8IntensityValidate[horizontalIndexes[25]] = 0;
                    if (classBugs)
                        System.out.println("D:BIH918 value returned");
                }
                else
                {
                    gev8Intensities[horizontalIndexes[25]] = 0.0;
                    bpmReadingDataReturned.set(119);
                    gev8IntensityValidate[horizontalIndexes[25]] = 1;
                    if (classBugs)
                        System.out.println("D:BIH918 reading error!");
                }
            }
            // Slot 52, shared with D:BPH916. Done bit 121 = 69 + 52.
            if (name.compareTo("D:BIH916") == 0)
            {
                if (bpmReadingDataReturned.get(121))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[horizontalIndexes[26]] = value;
                    bpmReadingDataReturned.set(121);
                    gev8IntensityValidate[horizontalIndexes[26]] = 0;
                    if (classBugs)
                        System.out.println("D:BIH916 value returned");
                }
                else
                {
                    gev8Intensities[horizontalIndexes[26]] = 0.0;
                    bpmReadingDataReturned.set(121);
                    gev8IntensityValidate[horizontalIndexes[26]] = 1;
                    if (classBugs)
                        System.out.println("D:BIH916 reading error!");
                }
            }
            // Slot 54, shared with D:BPH914. Done bit 123 = 69 + 54.
            if (name.compareTo("D:BIH914") == 0)
            {
                if (bpmReadingDataReturned.get(123))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[horizontalIndexes[27]] = value;
                    bpmReadingDataReturned.set(123);
                    gev8IntensityValidate[horizontalIndexes[27]] = 0;
                    if (classBugs)
                        System.out.println("D:BIH914 value returned");
                }
                else
                {
                    gev8Intensities[horizontalIndexes[27]] = 0.0;
                    bpmReadingDataReturned.set(123);
                    gev8IntensityValidate[horizontalIndexes[27]] = 1;
                    if (classBugs)
                        System.out.println("D:BIH914 reading error!");
                }
            }
            // Slot 55, shared with D:BPH913. Done bit 124 = 69 + 55.
            if (name.compareTo("D:BIH913") == 0)
            {
                if (bpmReadingDataReturned.get(124))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[horizontalIndexes[28]] = value;
                    bpmReadingDataReturned.set(124);
                    gev8IntensityValidate[horizontalIndexes[28]] = 0;
                    if (classBugs)
                        System.out.println("D:BIH913 value returned");
                }
                else
                {
                    gev8Intensities[horizontalIndexes[28]] = 0.0;
                    bpmReadingDataReturned.set(124);
                    gev8IntensityValidate[horizontalIndexes[28]] = 1;
                    if (classBugs)
                        System.out.println("D:BIH913 reading error!");
                }
            }
            // Slot 57, shared with D:BPH911. Done bit 126 = 69 + 57.
            if (name.compareTo("D:BIH911") == 0)
            {
                if (bpmReadingDataReturned.get(126))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[horizontalIndexes[29]] = value;
                    bpmReadingDataReturned.set(126);
                    gev8IntensityValidate[horizontalIndexes[29]] = 0;
                    if (classBugs)
                        System.out.println("D:BIH911 value returned");
                }
                else
                {
                    gev8Intensities[horizontalIndexes[29]] = 0.0;
                    bpmReadingDataReturned.set(126);
                    gev8IntensityValidate[horizontalIndexes[29]] = 1;
                    if (classBugs)
                        System.out.println("D:BIH911 reading error!");
                }
            }
            // Slot 59, shared with D:BPH909. Done bit 128 = 69 + 59.
            if (name.compareTo("D:BIH909") == 0)
            {
                if (bpmReadingDataReturned.get(128))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[horizontalIndexes[30]] = value;
                    bpmReadingDataReturned.set(128);
                    gev8IntensityValidate[horizontalIndexes[30]] = 0;
                    if (classBugs)
                        System.out.println("D:BIH909 value returned");
                }
                else
                {
                    gev8Intensities[horizontalIndexes[30]] = 0.0;
                    bpmReadingDataReturned.set(128);
                    gev8IntensityValidate[horizontalIndexes[30]] = 1;
                    if (classBugs)
                        System.out.println("D:BIH909 reading error!");
                }
            }
            // Slot 61, shared with D:BPH907. Done bit 130 = 69 + 61.
            if (name.compareTo("D:BIH907") == 0)
            {
                if (bpmReadingDataReturned.get(130))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[horizontalIndexes[31]] = value;
                    bpmReadingDataReturned.set(130);
                    gev8IntensityValidate[horizontalIndexes[31]] = 0;
                    if (classBugs)
                        System.out.println("D:BIH907 value returned");
                }
                else
                {
                    gev8Intensities[horizontalIndexes[31]] = 0.0;
                    bpmReadingDataReturned.set(130);
                    gev8IntensityValidate[horizontalIndexes[31]] = 1;
                    if (classBugs)
                        System.out.println("D:BIH907 reading error!");
                }
            }
            // Slot 63, shared with D:BPH905. Done bit 132 = 69 + 63.
            if (name.compareTo("D:BIH905") == 0)
            {
                if (bpmReadingDataReturned.get(132))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[horizontalIndexes[32]] = value;
                    bpmReadingDataReturned.set(132);
                    gev8IntensityValidate[horizontalIndexes[32]] = 0;
                    if (classBugs)
                        System.out.println("D:BIH905 value returned");
                }
                else
                {
                    gev8Intensities[horizontalIndexes[32]] = 0.0;
                    bpmReadingDataReturned.set(132);
                    gev8IntensityValidate[horizontalIndexes[32]] = 1;
                    if (classBugs)
                        System.out.println("D:BIH905 reading error!");
                }
            }
            // Slot 64, shared with D:BPH904. Done bit 133 = 69 + 64.
            if (name.compareTo("D:BIH904") == 0)
            {
                if (bpmReadingDataReturned.get(133))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[horizontalIndexes[33]] = value;
                    bpmReadingDataReturned.set(133);
                    gev8IntensityValidate[horizontalIndexes[33]] = 0;
                    if (classBugs)
                        System.out.println("D:BIH904 value returned");
                }
                else
                {
                    gev8Intensities[horizontalIndexes[33]] = 0.0;
                    bpmReadingDataReturned.set(133);
                    gev8IntensityValidate[horizontalIndexes[33]] = 1;
                    if (classBugs)
                        System.out.println("D:BIH904 reading error!");
                }
            }
            // Slot 67, shared with D:BPH902. Done bit 136 = 69 + 67.
            if (name.compareTo("D:BIH902") == 0)
            {
                if (bpmReadingDataReturned.get(136))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[horizontalIndexes[34]] = value;
                    bpmReadingDataReturned.set(136);
                    gev8IntensityValidate[horizontalIndexes[34]] = 0;
                    if (classBugs)
                        System.out.println("D:BIH902 value returned");
                }
                else
                {
                    gev8Intensities[horizontalIndexes[34]] = 0.0;
                    bpmReadingDataReturned.set(136);
                    gev8IntensityValidate[horizontalIndexes[34]] = 1;
                    if (classBugs)
                        System.out.println("D:BIH902 reading error!");
                }
            }

            // end of horizontal bpm intensity readings
            if (name.compareTo("I:VP701") == 0)
            {
                // I:VP701 goes to slot verticalIndexes[0] = 0 with done bit 0. The same
                // first-arrival-wins rule applies as for the horizontal readings.
                if (bpmReadingDataReturned.get(0))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[verticalIndexes[0]] = value;
                    bpmReadingDataReturned.set(0);
                    gev8PositionValidate[verticalIndexes[0]] = 0;
                    if (classBugs)
                        System.out.println("I:VP701 value returned");
                }
                else
                {
                    gev8Positions[verticalIndexes[0]] = 0.0;
                    bpmReadingDataReturned.set(0);
                    gev8PositionValidate[verticalIndexes[0]] = 1;
                    if (classBugs)
                        System.out.println("I:VP701 reading error!");
                }
            }

            // Slot verticalIndexes[1] = 2, done bit 2.
            if (name.compareTo("I:VP703") == 0)
            {
                if (bpmReadingDataReturned.get(2))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[verticalIndexes[1]] = value;
                    bpmReadingDataReturned.set(2);
                    gev8PositionValidate[verticalIndexes[1]] = 0;
                    if (classBugs)
                        System.out.println("I:VP703 value returned");
                }
                else
                {
                    gev8Positions[verticalIndexes[1]] = 0.0;
                    bpmReadingDataReturned.set(2);
                    gev8PositionValidate[verticalIndexes[1]] = 1;
                    if (classBugs)
                        System.out.println("I:VP703 reading error!");
                }
            }

            // Slot verticalIndexes[2] = 4, done bit 4.
            if (name.compareTo("I:VP705") == 0)
            {
                if (bpmReadingDataReturned.get(4))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[verticalIndexes[2]] = value;
                    bpmReadingDataReturned.set(4);
                    gev8PositionValidate[verticalIndexes[2]] = 0;
                    if (classBugs)
                        System.out.println("I:VP705 value returned");
                }
                else
                {
                    gev8Positions[verticalIndexes[2]] = 0.0;
                    bpmReadingDataReturned.set(4);
                    gev8PositionValidate[verticalIndexes[2]] = 1;
                    if (classBugs)
                        System.out.println("I:VP705 reading error!");
                }
            }

            // Slot verticalIndexes[3] = 6, done bit 6.
            if (name.compareTo("I:VP707") == 0)
            {
                if (bpmReadingDataReturned.get(6))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[verticalIndexes[3]] = value;
                    bpmReadingDataReturned.set(6);
                    gev8PositionValidate[verticalIndexes[3]] = 0;
                    if (classBugs)
                        System.out.println("I:VP707 value returned");
                }
                else
                {
                    gev8Positions[verticalIndexes[3]] = 0.0;
                    bpmReadingDataReturned.set(6);
                    gev8PositionValidate[verticalIndexes[3]] = 1;
                    if (classBugs)
                        System.out.println("I:VP707 reading error!");
                }
            }

            // Slot verticalIndexes[4] = 8, done bit 8.
            if (name.compareTo("I:VP709") == 0)
            {
                if (bpmReadingDataReturned.get(8))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[verticalIndexes[4]] = value;
                    bpmReadingDataReturned.set(8);
                    gev8PositionValidate[verticalIndexes[4]] = 0;
                    if (classBugs)
                        System.out.println("I:VP709 value returned");
                }
                else
                {
                    gev8Positions[verticalIndexes[4]] = 0.0;
                    bpmReadingDataReturned.set(8);
                    gev8PositionValidate[verticalIndexes[4]] = 1;
                    if (classBugs)
                        System.out.println("I:VP709 reading error!");
                }
            }

            // Slot verticalIndexes[5] = 10, done bit 10.
            if (name.compareTo("I:VP711") == 0)
            {
                if (bpmReadingDataReturned.get(10))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[verticalIndexes[5]] = value;
                    bpmReadingDataReturned.set(10);
                    gev8PositionValidate[verticalIndexes[5]] = 0;
                    if (classBugs)
                        System.out.println("I:VP711 value returned");
                }
                else
                {
                    gev8Positions[verticalIndexes[5]] = 0.0;
                    bpmReadingDataReturned.set(10);
                    gev8PositionValidate[verticalIndexes[5]] = 1;
                    if (classBugs)
                        System.out.println("I:VP711 reading error!");
                }
            }

            // Slot verticalIndexes[6] = 13, done bit 12. This pairs with I:HP714, which writes
            // slot 12 and sets bit 13.
            if (name.compareTo("I:VP714") == 0)
            {
                if (bpmReadingDataReturned.get(12))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[verticalIndexes[6]] = value;
                    bpmReadingDataReturned.set(12);
                    gev8PositionValidate[verticalIndexes[6]] = 0;
                    if (classBugs)
                        System.out.println("I:VP714 value returned");
                }
                else
                {
                    gev8Positions[verticalIndexes[6]] = 0.0;
                    bpmReadingDataReturned.set(12);
                    gev8PositionValidate[verticalIndexes[6]] = 1;
                    if (classBugs)
                        System.out.println("I:VP714 reading error!");
                }
            }

            // Slot verticalIndexes[7] = 16, done bit 16.
            if (name.compareTo("I:VPF11") == 0)
            {
                if (bpmReadingDataReturned.get(16))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[verticalIndexes[7]] = value;
                    bpmReadingDataReturned.set(16);
                    gev8PositionValidate[verticalIndexes[7]] = 0;
                    if (classBugs)
                        System.out.println("I:VPF11 value returned");
                }
                else
                {
                    gev8Positions[verticalIndexes[7]] = 0.0;
                    bpmReadingDataReturned.set(16);
                    gev8PositionValidate[verticalIndexes[7]] = 1;
                    if (classBugs)
                        System.out.println("I:VPF11 reading error!");
                }
            }

            // Slot verticalIndexes[8] = 17, done bit 17.
            if (name.compareTo("I:VPF12") == 0)
            {
                if (bpmReadingDataReturned.get(17))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[verticalIndexes[8]] = value;
                    bpmReadingDataReturned.set(17);
                    gev8PositionValidate[verticalIndexes[8]] = 0;
                    if (classBugs)
                        System.out.println("I:VPF12 value returned");
                }
                else
                {
                    gev8Positions[verticalIndexes[8]] = 0.0;
                    bpmReadingDataReturned.set(17);
                    gev8PositionValidate[verticalIndexes[8]] = 1;
                    if (classBugs)
                        System.out.println("I:VPF12 reading error!");
                }
            }

            // Slot verticalIndexes[9] = 19, done bit 19.
            if (name.compareTo("I:VPF14") == 0)
            {
                if (bpmReadingDataReturned.get(19))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[verticalIndexes[9]] = value;
                    bpmReadingDataReturned.set(19);
                    gev8PositionValidate[verticalIndexes[9]] = 0;
                    if (classBugs)
                        System.out.println("I:VPF14 value returned");
                }
                else
                {
                    gev8Positions[verticalIndexes[9]] = 0.0;
                    bpmReadingDataReturned.set(19);
                    gev8PositionValidate[verticalIndexes[9]] = 1;
                    if (classBugs)
                        System.out.println("I:VPF14 reading error!");
                }
            }

            // Slot verticalIndexes[10] = 21, done bit 21.
            if (name.compareTo("I:VPF16") == 0)
            {
                if (bpmReadingDataReturned.get(21))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[verticalIndexes[10]] = value;
                    bpmReadingDataReturned.set(21);
                    gev8PositionValidate[verticalIndexes[10]] = 0;
                    if (classBugs)
                        System.out.println("I:VPF16 value returned");
                }
                else
                {
                    gev8Positions[verticalIndexes[10]] = 0.0;
                    bpmReadingDataReturned.set(21);
                    gev8PositionValidate[verticalIndexes[10]] = 1;
                    if (classBugs)
                        System.out.println("I:VPF16 reading error!");
                }
            }

            // Slot verticalIndexes[11] = 23, done bit 23.
            if (name.compareTo("I:VPF17") == 0)
            {
                if (bpmReadingDataReturned.get(23))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[verticalIndexes[11]] = value;
                    bpmReadingDataReturned.set(23);
                    gev8PositionValidate[verticalIndexes[11]] = 0;
                    if (classBugs)
                        System.out.println("I:VPF17 value returned");
                }
                else
                {
                    gev8Positions[verticalIndexes[11]] = 0.0;
                    bpmReadingDataReturned.set(23);
                    gev8PositionValidate[verticalIndexes[11]] = 1;
                    if (classBugs)
                        System.out.println("I:VPF17 reading error!");
                }
            }

            // Slot verticalIndexes[12] = 25, done bit 25.
            if (name.compareTo("M:BPV100") == 0)
            {
                if (bpmReadingDataReturned.get(25))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[verticalIndexes[12]] = value;
                    bpmReadingDataReturned.set(25);
                    gev8PositionValidate[verticalIndexes[12]] = 0;
                    if (classBugs)
                        System.out.println("M:BPV100 value returned");
                }
                else
                {
                    gev8Positions[verticalIndexes[12]] = 0.0;
                    bpmReadingDataReturned.set(25);
                    gev8PositionValidate[verticalIndexes[12]] = 1;
                    if (classBugs)
                        System.out.println("M:BPV100 reading error!");
                }
            }

            // Slot verticalIndexes[13] = 27, done bit 27.
            if (name.compareTo("M:BPV101") == 0)
            {
                if (bpmReadingDataReturned.get(27))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[verticalIndexes[13]] = value;
                    bpmReadingDataReturned.set(27);
                    gev8PositionValidate[verticalIndexes[13]] = 0;
                    if (classBugs)
                        System.out.println("M:BPV101 value returned");
                }
                else
                {
                    gev8Positions[verticalIndexes[13]] = 0.0;
                    bpmReadingDataReturned.set(27);
                    gev8PositionValidate[verticalIndexes[13]] = 1;
                    if (classBugs)
                        System.out.println("M:BPV101 reading error!");
                }
            }

            // Slot verticalIndexes[14] = 29, done bit 29.
            if (name.compareTo("M:BPV102") == 0)
            {
                if (bpmReadingDataReturned.get(29))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[verticalIndexes[14]] = value;
                    bpmReadingDataReturned.set(29);
                    gev8PositionValidate[verticalIndexes[14]] = 0;
                    if (classBugs)
                        System.out.println("M:BPV102 value returned");
                }
                else
                {
                    gev8Positions[verticalIndexes[14]] = 0.0;
                    bpmReadingDataReturned.set(29);
                    gev8PositionValidate[verticalIndexes[14]] = 1;
                    if (classBugs)
                        System.out.println("M:BPV102 reading error!");
                }
            }

            // Slot verticalIndexes[15] = 31, done bit 31.
            if (name.compareTo("M:BPV103") == 0)
            {
                if (bpmReadingDataReturned.get(31))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[verticalIndexes[15]] = value;
                    bpmReadingDataReturned.set(31);
                    gev8PositionValidate[verticalIndexes[15]] = 0;
                    if (classBugs)
                        System.out.println("M:BPV103 value returned");
                }
                else
                {
                    gev8Positions[verticalIndexes[15]] = 0.0;
                    bpmReadingDataReturned.set(31);
                    gev8PositionValidate[verticalIndexes[15]] = 1;
                    if (classBugs)
                        System.out.println("M:BPV103 reading error!");
                }
            }

            // Slot verticalIndexes[16] = 33, done bit 33.
            if (name.compareTo("M:BPV104") == 0)
            {
                if (bpmReadingDataReturned.get(33))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[verticalIndexes[16]] = value;
                    bpmReadingDataReturned.set(33);
                    gev8PositionValidate[verticalIndexes[16]] = 0;
                    if (classBugs)
                        System.out.println("M:BPV104 value returned");
                }
                else
                {
                    gev8Positions[verticalIndexes[16]] = 0.0;
                    bpmReadingDataReturned.set(33);
                    gev8PositionValidate[verticalIndexes[16]] = 1;
                    if (classBugs)
                        System.out.println("M:BPV104 reading error!");
                }
            }

            // Slot verticalIndexes[17] = 35, done bit 35.
            if (name.compareTo("M:BPV105") == 0)
            {
                if (bpmReadingDataReturned.get(35))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[verticalIndexes[17]] = value;
                    bpmReadingDataReturned.set(35);
                    gev8PositionValidate[verticalIndexes[17]] = 0;
                    if (classBugs)
                        System.out.println("M:BPV105 value returned");
                }
                else
                {
                    gev8Positions[verticalIndexes[17]] = 0.0;
                    bpmReadingDataReturned.set(35);
                    gev8PositionValidate[verticalIndexes[17]] = 1;
                    if (classBugs)
                        System.out.println("M:BPV105 reading error!");
                }
            }

            // Slot verticalIndexes[18] = 37, done bit 37.
            if (name.compareTo("M:BPV106") == 0)
            {
                if (bpmReadingDataReturned.get(37))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[verticalIndexes[18]] = value;
                    bpmReadingDataReturned.set(37);
                    gev8PositionValidate[verticalIndexes[18]] = 0;
                    if (classBugs)
                        System.out.println("M:BPV106 value returned");
                }
                else
                {
                    gev8Positions[verticalIndexes[18]] = 0.0;
                    bpmReadingDataReturned.set(37);
                    gev8PositionValidate[verticalIndexes[18]] = 1;
                    if (classBugs)
                        System.out.println("M:BPV106 reading error!");
                }
            }

            // Slot verticalIndexes[19] = 39, done bit 39.
            if (name.compareTo("D:BPV929") == 0)
            {
                if (bpmReadingDataReturned.get(39))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[verticalIndexes[19]] = value;
                    bpmReadingDataReturned.set(39);
                    gev8PositionValidate[verticalIndexes[19]] = 0;
                    if (classBugs)
                        System.out.println("D:BPV929 value returned");
                }
                else
                {
                    gev8Positions[verticalIndexes[19]] = 0.0;
                    bpmReadingDataReturned.set(39);
                    gev8PositionValidate[verticalIndexes[19]] = 1;
                    if (classBugs)
                        System.out.println("D:BPV929 reading error!");
                }
            }

            // Slot verticalIndexes[20] = 41, done bit 41.
            if (name.compareTo("D:BPV927") == 0)
            {
                if (bpmReadingDataReturned.get(41))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[verticalIndexes[20]] = value;
                    bpmReadingDataReturned.set(41);
                    gev8PositionValidate[verticalIndexes[20]] = 0;
                    if (classBugs)
                        System.out.println("D:BPV927 value returned");
                }
                else
                {
                    gev8Positions[verticalIndexes[20]] = 0.0;
                    bpmReadingDataReturned.set(41);
                    gev8PositionValidate[verticalIndexes[20]] = 1;
                    if (classBugs)
                        System.out.println("D:BPV927 reading error!");
                }
            }

            // Slot verticalIndexes[21] = 43, done bit 43.
            if (name.compareTo("D:BPV925") == 0)
            {
                if (bpmReadingDataReturned.get(43))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[verticalIndexes[21]] = value;
                    bpmReadingDataReturned.set(43);
                    gev8PositionValidate[verticalIndexes[21]] = 0;
                    if (classBugs)
                        System.out.println("D:BPV925 value returned");
                }
                else
                {
                    gev8Positions[verticalIndexes[21]] = 0.0;
                    bpmReadingDataReturned.set(43);
                    gev8PositionValidate[verticalIndexes[21]] = 1;
                    if (classBugs)
                        System.out.println("D:BPV925 reading error!");
                }
            }

            // Slot verticalIndexes[22] = 45, done bit 45.
            if (name.compareTo("D:BPV923") == 0)
            {
                if (bpmReadingDataReturned.get(45))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[verticalIndexes[22]] = value;
                    bpmReadingDataReturned.set(45);
                    gev8PositionValidate[verticalIndexes[22]] = 0;
                    if (classBugs)
                        System.out.println("D:BPV923 value returned");
                }
                else
                {
                    gev8Positions[verticalIndexes[22]] = 0.0;
                    bpmReadingDataReturned.set(45);
                    gev8PositionValidate[verticalIndexes[22]] = 1;
                    if (classBugs)
                        System.out.println("D:BPV923 reading error!");
                }
            }

            // Slot verticalIndexes[23] = 47, done bit 47.
            if (name.compareTo("D:BPV921") == 0)
            {
                if (bpmReadingDataReturned.get(47))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[verticalIndexes[23]] = value;
                    bpmReadingDataReturned.set(47);
                    gev8PositionValidate[verticalIndexes[23]] = 0;
                    if (classBugs)
                        System.out.println("D:BPV921 value returned");
                }
                else
                {
                    gev8Positions[verticalIndexes[23]] = 0.0;
                    bpmReadingDataReturned.set(47);
                    gev8PositionValidate[verticalIndexes[23]] = 1;
                    if (classBugs)
                        System.out.println("D:BPV921 reading error!");
                }
            }

            // Slot verticalIndexes[24] = 49, done bit 49.
            if (name.compareTo("D:BPV919") == 0)
            {
                if (bpmReadingDataReturned.get(49))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[verticalIndexes[24]] = value;
                    bpmReadingDataReturned.set(49);
                    gev8PositionValidate[verticalIndexes[24]] = 0;
                    if (classBugs)
                        System.out.println("D:BPV919 value returned");
                }
                else
                {
                    gev8Positions[verticalIndexes[24]] = 0.0;
                    bpmReadingDataReturned.set(49);
                    gev8PositionValidate[verticalIndexes[24]] = 1;
                    if (classBugs)
                        System.out.println("D:BPV919 reading error!");
                }
            }

            // Slot verticalIndexes[25] = 51, done bit 51.
            if (name.compareTo("D:BPV917") == 0)
            {
                if (bpmReadingDataReturned.get(51))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[verticalIndexes[25]] = value;
                    bpmReadingDataReturned.set(51);
                    gev8PositionValidate[verticalIndexes[25]] = 0;
                    if (classBugs)
                        System.out.println("D:BPV917 value returned");
                }
                else
                {
                    gev8Positions[verticalIndexes[25]] = 0.0;
                    bpmReadingDataReturned.set(51);
                    gev8PositionValidate[verticalIndexes[25]] = 1;
                    if (classBugs)
                        System.out.println("D:BPV917 reading error!");
                }
            }

            // Slot verticalIndexes[26] = 53, done bit 53.
            if (name.compareTo("D:BPV915") == 0)
            {
                if (bpmReadingDataReturned.get(53))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[verticalIndexes[26]] = value;
                    bpmReadingDataReturned.set(53);
                    gev8PositionValidate[verticalIndexes[26]] = 0;
                    if (classBugs)
                        System.out.println("D:BPV915 value returned");
                }
                else
                {
                    gev8Positions[verticalIndexes[26]] = 0.0;
                    bpmReadingDataReturned.set(53);
                    gev8PositionValidate[verticalIndexes[26]] = 1;
                    if (classBugs)
                        System.out.println("D:BPV915 reading error!");
                }
            }

            // Slot verticalIndexes[27] = 56, done bit 56.
            if (name.compareTo("D:BPV912") == 0)
            {
                if (bpmReadingDataReturned.get(56))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[verticalIndexes[27]] = value;
                    bpmReadingDataReturned.set(56);
                    gev8PositionValidate[verticalIndexes[27]] = 0;
                    if (classBugs)
                        System.out.println("D:BPV912 value returned");
                }
                else
                {
                    gev8Positions[verticalIndexes[27]] = 0.0;
                    bpmReadingDataReturned.set(56);
                    gev8PositionValidate[verticalIndexes[27]] = 1;
                    if (classBugs)
                        System.out.println("D:BPV912 reading error!");
                }
            }

            if (name.compareTo("D:BPV910") == 0)
            {

                // Slot verticalIndexes[28] = 58, done bit 58.
                if (bpmReadingDataReturned.get(58))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[verticalIndexes[28]] = value;
                    bpmReadingDataReturned.set(58);
                    gev8PositionValidate[verticalIndexes[28]] = 0;
                    if (classBugs)
                        System.out.println("D:BPV910 value returned");
                }
                else
                {
                    gev8Positions[verticalIndexes[28]] = 0.0;
                    bpmReadingDataReturned.set(58);
                    gev8PositionValidate[verticalIndexes[28]] = 1;
                    if (classBugs)
                        System.out.println("D:BPV910 reading error!");
                }
            }

            // Slot verticalIndexes[29] = 60, done bit 60.
            if (name.compareTo("D:BPV908") == 0)
            {
                if (bpmReadingDataReturned.get(60))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[verticalIndexes[29]] = value;
                    bpmReadingDataReturned.set(60);
                    gev8PositionValidate[verticalIndexes[29]] = 0;
                    if (classBugs)
                        System.out.println("D:BPV908 value returned");
                }
                else
                {
                    gev8Positions[verticalIndexes[29]] = 0.0;
                    bpmReadingDataReturned.set(60);
                    gev8PositionValidate[verticalIndexes[29]] = 1;
                    if (classBugs)
                        System.out.println("D:BPV908 reading error!");
                }
            }

            // Slot verticalIndexes[30] = 62, done bit 62.
            if (name.compareTo("D:BPV906") == 0)
            {
                if (bpmReadingDataReturned.get(62))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[verticalIndexes[30]] = value;
                    bpmReadingDataReturned.set(62);
                    gev8PositionValidate[verticalIndexes[30]] = 0;
                    if (classBugs)
                        System.out.println("D:BPV906 value returned");
                }
                else
                {
                    gev8Positions[verticalIndexes[30]] = 0.0;
                    bpmReadingDataReturned.set(62);
                    gev8PositionValidate[verticalIndexes[30]] = 1;
                    if (classBugs)
                        System.out.println("D:BPV906 reading error!");
                }
            }

            // Slot verticalIndexes[31] = 65, done bit 65.
            if (name.compareTo("D:BPV93B") == 0)
            {
                if (bpmReadingDataReturned.get(65))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[verticalIndexes[31]] = value;
                    bpmReadingDataReturned.set(65);
                    gev8PositionValidate[verticalIndexes[31]] = 0;
                    if (classBugs)
                        System.out.println("D:BPV93B value returned");
                }
                else
                {
                    gev8Positions[verticalIndexes[31]] = 0.0;
                    bpmReadingDataReturned.set(65);
                    gev8PositionValidate[verticalIndexes[31]] = 1;
                    if (classBugs)
                        System.out.println("D:BPV93B reading error!");
                }
            }

            // Slot verticalIndexes[32] = 66, done bit 66.
            if (name.compareTo("D:BPV93A") == 0)
            {
                if (bpmReadingDataReturned.get(66))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[verticalIndexes[32]] = value;
                    bpmReadingDataReturned.set(66);
                    gev8PositionValidate[verticalIndexes[32]] = 0;
                    if (classBugs)
                        System.out.println("D:BPV93A value returned");
                }
                else
                {
                    gev8Positions[verticalIndexes[32]] = 0.0;
                    bpmReadingDataReturned.set(66);
                    gev8PositionValidate[verticalIndexes[32]] = 1;
                    if (classBugs)
                        System.out.println("D:BPV93A reading error!");
                }
            }

            // Slot verticalIndexes[33] = 68, done bit 68. This is the highest slot, so the arrays
            // need at least 69 elements.
            if (name.compareTo("D:BPV901") == 0)
            {
                if (bpmReadingDataReturned.get(68))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[verticalIndexes[33]] = value;
                    bpmReadingDataReturned.set(68);
                    gev8PositionValidate[verticalIndexes[33]] = 0;
                    if (classBugs)
                        System.out.println("D:BPV901 value returned");
                }
                else
                {
                    gev8Positions[verticalIndexes[33]] = 0.0;
                    bpmReadingDataReturned.set(68);
                    gev8PositionValidate[verticalIndexes[33]] = 1;
                    if (classBugs)
                        System.out.println("D:BPV901 reading error!");
                }
            }
            // end of vertical bpm position readings

            if (name.compareTo("I:VI701") == 0)
            {
                // Intensity into slot 0, shared with I:VP701. Done bit 69 = 69 + 0, the first
                // intensity bit.
                if (bpmReadingDataReturned.get(69))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[verticalIndexes[0]] = value;
                    bpmReadingDataReturned.set(69);
                    gev8IntensityValidate[verticalIndexes[0]] = 0;
                    if (classBugs)
                        System.out.println("I:VI701 value returned");
                }
                else
                {
                    gev8Intensities[verticalIndexes[0]] = 0.0;
                    bpmReadingDataReturned.set(69);
                    gev8IntensityValidate[verticalIndexes[0]] = 1;
                    if (classBugs)
                        System.out.println("I:VI701 reading error!");
                }
            }

            // Slot 2, shared with I:VP703. Done bit 71 = 69 + 2.
            if (name.compareTo("I:VI703") == 0)
            {
                if (bpmReadingDataReturned.get(71))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[verticalIndexes[1]] = value;
                    bpmReadingDataReturned.set(71);
                    gev8IntensityValidate[verticalIndexes[1]] = 0;
                    if (classBugs)
                        System.out.println("I:VI703 value returned");
                }
                else
                {
                    gev8Intensities[verticalIndexes[1]] = 0.0;
                    bpmReadingDataReturned.set(71);
                    gev8IntensityValidate[verticalIndexes[1]] = 1;
                    if (classBugs)
                        System.out.println("I:VI703 reading error!");
                }
            }

            // Slot 4, shared with I:VP705. Done bit 73 = 69 + 4.
            if (name.compareTo("I:VI705") == 0)
            {
                if (bpmReadingDataReturned.get(73))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[verticalIndexes[2]] = value;
                    bpmReadingDataReturned.set(73);
                    gev8IntensityValidate[verticalIndexes[2]] = 0;
                    if (classBugs)
                        System.out.println("I:VI705 value returned");
                }
                else
                {
                    gev8Intensities[verticalIndexes[2]] = 0.0;
                    bpmReadingDataReturned.set(73);
                    gev8IntensityValidate[verticalIndexes[2]] = 1;
                    if (classBugs)
                        System.out.println("I:VI705 reading error!");
                }
            }

            // Slot 6, shared with I:VP707. Done bit 75 = 69 + 6.
            if (name.compareTo("I:VI707") == 0)
            {
                if (bpmReadingDataReturned.get(75))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[verticalIndexes[3]] = value;
                    bpmReadingDataReturned.set(75);
                    gev8IntensityValidate[verticalIndexes[3]] = 0;
                    if (classBugs)
                        System.out.println("I:VI707 value returned");
                }
                else
                {
                    gev8Intensities[verticalIndexes[3]] = 0.0;
                    bpmReadingDataReturned.set(75);
                    gev8IntensityValidate[verticalIndexes[3]] = 1;
                    if (classBugs)
                        System.out.println("I:VI707 reading error!");
                }
            }

            // Slot 8, shared with I:VP709. Done bit 77 = 69 + 8.
            if (name.compareTo("I:VI709") == 0)
            {
                if (bpmReadingDataReturned.get(77))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[verticalIndexes[4]] = value;
                    bpmReadingDataReturned.set(77);
                    gev8IntensityValidate[verticalIndexes[4]] = 0;
                    if (classBugs)
                        System.out.println("I:VI709 value returned");
                }
                else
                {
                    gev8Intensities[verticalIndexes[4]] = 0.0;
                    bpmReadingDataReturned.set(77);
                    gev8IntensityValidate[verticalIndexes[4]] = 1;
                    if (classBugs)
                        System.out.println("I:VI709 reading error!");
                }
            }

            // Slot 10, shared with I:VP711. Done bit 79 = 69 + 10.
            if (name.compareTo("I:VI711") == 0)
            {
                if (bpmReadingDataReturned.get(79))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[verticalIndexes[5]] = value;
                    bpmReadingDataReturned.set(79);
                    gev8IntensityValidate[verticalIndexes[5]] = 0;
                    if (classBugs)
                        System.out.println("I:VI711 value returned");
                }
                else
                {
                    gev8Intensities[verticalIndexes[5]] = 0.0;
                    bpmReadingDataReturned.set(79);
                    gev8IntensityValidate[verticalIndexes[5]] = 1;
                    if (classBugs)
                        System.out.println("I:VI711 reading error!");
                }
            }

            // Slot 13, shared with I:VP714. Done bit 81 = 69 + 12, following I:VP714's bit.
            if (name.compareTo("I:VI714") == 0)
            {
                if (bpmReadingDataReturned.get(81))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[verticalIndexes[6]] = value;
                    bpmReadingDataReturned.set(81);
                    gev8IntensityValidate[verticalIndexes[6]] = 0;
                    if (classBugs)
                        System.out.println("I:VI714 value returned");
                }
                else
                {
                    gev8Intensities[verticalIndexes[6]] = 0.0;
                    bpmReadingDataReturned.set(81);
                    gev8IntensityValidate[verticalIndexes[6]] = 1;
                    if (classBugs)
                        System.out.println("I:VI714 reading error!");
                }
            }

            // Slot 16, shared with I:VPF11. Done bit 85 = 69 + 16.
            if (name.compareTo("I:VIF11") == 0)
            {
                if (bpmReadingDataReturned.get(85))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[verticalIndexes[7]] = value;
                    bpmReadingDataReturned.set(85);
                    gev8IntensityValidate[verticalIndexes[7]] = 0;
                    if (classBugs)
                        System.out.println("I:VIF11 value returned");
                }
                else
                {
                    gev8Intensities[verticalIndexes[7]] = 0.0;
                    bpmReadingDataReturned.set(85);
                    gev8IntensityValidate[verticalIndexes[7]] = 1;
                    if (classBugs)
                        System.out.println("I:VIF11 reading error!");
                }
            }

            // Slot 17, shared with I:VPF12. Done bit 86 = 69 + 17.
            if (name.compareTo("I:VIF12") == 0)
            {
                if (bpmReadingDataReturned.get(86))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[verticalIndexes[8]] = value;
                    bpmReadingDataReturned.set(86);
                    gev8IntensityValidate[verticalIndexes[8]] = 0;
                    if (classBugs)
                        System.out.println("I:VIF12 value returned");
                }
                else
                {
                    gev8Intensities[verticalIndexes[8]] = 0.0;
                    bpmReadingDataReturned.set(86);
                    gev8IntensityValidate[verticalIndexes[8]] = 1;
                    if (classBugs)
                        System.out.println("I:VIF12 reading error!");
                }
            }

            // Slot 19, shared with I:VPF14. Done bit 88 = 69 + 19.
            if (name.compareTo("I:VIF14") == 0)
            {
                if (bpmReadingDataReturned.get(88))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[verticalIndexes[9]] = value;
                    bpmReadingDataReturned.set(88);
                    gev8IntensityValidate[verticalIndexes[9]] = 0;
                    if (classBugs)
                        System.out.println("I:VIF14 value returned");
                }
                else
                {
                    gev8Intensities[verticalIndexes[9]] = 0.0;
                    bpmReadingDataReturned.set(88);
                    gev8IntensityValidate[verticalIndexes[9]] = 1;
                    if (classBugs)
                        System.out.println("I:VIF14 reading error!");
                }
            }

            // Slot 21, shared with I:VPF16. Done bit 90 = 69 + 21.
            if (name.compareTo("I:VIF16") == 0)
            {
                if (bpmReadingDataReturned.get(90))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[verticalIndexes[10]] = value;
                    bpmReadingDataReturned.set(90);
                    gev8IntensityValidate[verticalIndexes[10]] = 0;
                    if (classBugs)
                        System.out.println("I:VIF16 value returned");
                }
                else
                {
                    gev8Intensities[verticalIndexes[10]] = 0.0;
                    bpmReadingDataReturned.set(90);
                    gev8IntensityValidate[verticalIndexes[10]] = 1;
                    if (classBugs)
                        System.out.println("I:VIF16 reading error!");
                }
            }

            // Slot 23, shared with I:VPF17. Done bit 92 = 69 + 23.
            if (name.compareTo("I:VIF17") == 0)
            {
                if (bpmReadingDataReturned.get(92))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[verticalIndexes[11]] = value;
                    bpmReadingDataReturned.set(92);
                    gev8IntensityValidate[verticalIndexes[11]] = 0;
                    if (classBugs)
                        System.out.println("I:VIF17 value returned");
                }
                else
                {
                    gev8Intensities[verticalIndexes[11]] = 0.0;
                    bpmReadingDataReturned.set(92);
                    gev8IntensityValidate[verticalIndexes[11]] = 1;
                    if (classBugs)
                        System.out.println("I:VIF17 reading error!");
                }
            }

            // Slot 25, shared with M:BPV100. Done bit 94 = 69 + 25.
            if (name.compareTo("M:BIV100") == 0)
            {
                if (bpmReadingDataReturned.get(94))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[verticalIndexes[12]] = value;
                    bpmReadingDataReturned.set(94);
                    gev8IntensityValidate[verticalIndexes[12]] = 0;
                    if (classBugs)
                        System.out.println("M:BIV100 value returned");
                }
                else
                {
                    gev8Intensities[verticalIndexes[12]] = 0.0;
                    bpmReadingDataReturned.set(94);
                    gev8IntensityValidate[verticalIndexes[12]] = 1;
                    if (classBugs)
                        System.out.println("M:BIV100 reading error!");
                }
            }

            // Slot 27, shared with M:BPV101. Done bit 96 = 69 + 27.
            if (name.compareTo("M:BIV101") == 0)
            {
                if (bpmReadingDataReturned.get(96))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[verticalIndexes[13]] = value;
                    bpmReadingDataReturned.set(96);
                    gev8IntensityValidate[verticalIndexes[13]] = 0;
                    if (classBugs)
                        System.out.println("M:BIV101 value returned");
                }
                else
                {
                    gev8Intensities[verticalIndexes[13]] = 0.0;
                    bpmReadingDataReturned.set(96);
                    gev8IntensityValidate[verticalIndexes[13]] = 1;
                    if (classBugs)
                        System.out.println("M:BIV101 reading error!");
                }
            }

            // Slot 29, shared with M:BPV102. Done bit 98 = 69 + 29.
            if (name.compareTo("M:BIV102") == 0)
            {
                if (bpmReadingDataReturned.get(98))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[verticalIndexes[14]] = value;
                    bpmReadingDataReturned.set(98);
                    gev8IntensityValidate[verticalIndexes[14]] = 0;
                    if (classBugs)
                        System.out.println("M:BIV102 value returned");
                }
                else
                {
                    gev8Intensities[verticalIndexes[14]] = 0.0;
                    bpmReadingDataReturned.set(98);
                    gev8IntensityValidate[verticalIndexes[14]] = 1;
                    if (classBugs)
                        System.out.println("M:BIV102 reading error!");
                }
            }

            // Slot 31, shared with M:BPV103. Done bit 100 = 69 + 31.
            if (name.compareTo("M:BIV103") == 0)
            {
                if (bpmReadingDataReturned.get(100))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[verticalIndexes[15]] = value;
                    bpmReadingDataReturned.set(100);
                    gev8IntensityValidate[verticalIndexes[15]] = 0;
                    if (classBugs)
                        System.out.println("M:BIV103 value returned");
                }
                else
                {
                    gev8Intensities[verticalIndexes[15]] = 0.0;
                    bpmReadingDataReturned.set(100);
                    gev8IntensityValidate[verticalIndexes[15]] = 1;
                    if (classBugs)
                        System.out.println("M:BIV103 reading error!");
                }
            }

            // Slot 33, shared with M:BPV104. Done bit 102 = 69 + 33.
            if (name.compareTo("M:BIV104") == 0)
            {
                if (bpmReadingDataReturned.get(102))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[verticalIndexes[16]] = value;
                    bpmReadingDataReturned.set(102);
                    gev8IntensityValidate[verticalIndexes[16]] = 0;
                    if (classBugs)
                        System.out.println("M:BIV104 value returned");
                }
                else
                {
                    gev8Intensities[verticalIndexes[16]] = 0.0;
                    bpmReadingDataReturned.set(102);
                    gev8IntensityValidate[verticalIndexes[16]] = 1;
                    if (classBugs)
                        System.out.println("M:BIV104 reading error!");
                }
            }

            // Slot 35, shared with M:BPV105. Done bit 104 = 69 + 35.
            if (name.compareTo("M:BIV105") == 0)
            {
                if (bpmReadingDataReturned.get(104))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[verticalIndexes[17]] = value;
                    bpmReadingDataReturned.set(104);
                    gev8IntensityValidate[verticalIndexes[17]] = 0;
                    if (classBugs)
                        System.out.println("M:BIV105 value returned");
                }
                else
                {
                    gev8Intensities[verticalIndexes[17]] = 0.0;
                    bpmReadingDataReturned.set(104);
                    gev8IntensityValidate[verticalIndexes[17]] = 1;
                    if (classBugs)
                        System.out.println("M:BIV105 reading error!");
                }
            }

            // Slot 37, shared with M:BPV106. Done bit 106 = 69 + 37.
            if (name.compareTo("M:BIV106") == 0)
            {
                if (bpmReadingDataReturned.get(106))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[verticalIndexes[18]] = value;
                    bpmReadingDataReturned.set(106);
                    gev8IntensityValidate[verticalIndexes[18]] = 0;
                    if (classBugs)
                        System.out.println("M:BIV106 value returned");
                }
                else
                {
                    gev8Intensities[verticalIndexes[18]] = 0.0;
                    bpmReadingDataReturned.set(106);
                    gev8IntensityValidate[verticalIndexes[18]] = 1;
                    if (classBugs)
                        System.out.println("M:BIV106 reading error!");
                }
            }

            // Slot 39, shared with D:BPV929. Done bit 108 = 69 + 39.
            if (name.compareTo("D:BIV929") == 0)
            {
                if (bpmReadingDataReturned.get(108))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[verticalIndexes[19]] = value;
                    bpmReadingDataReturned.set(108);
                    gev8IntensityValidate[verticalIndexes[19]] = 0;
                    if (classBugs)
                        System.out.println("D:BIV929 value returned");
                }
                else
                {
                    gev8Intensities[verticalIndexes[19]] = 0.0;
                    bpmReadingDataReturned.set(108);
                    gev8IntensityValidate[verticalIndexes[19]] = 1;
                    if (classBugs)
                        System.out.println("D:BIV929 reading error!");
                }
            }

            // Slot 41, shared with D:BPV927. Done bit 110 = 69 + 41.
            if (name.compareTo("D:BIV927") == 0)
            {
                if (bpmReadingDataReturned.get(110))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[verticalIndexes[20]] = value;
                    bpmReadingDataReturned.set(110);
                    gev8IntensityValidate[verticalIndexes[20]] = 0;
                    if (classBugs)
                        System.out.println("D:BIV927 value returned");
                }
                else
                {
                    gev8Intensities[verticalIndexes[20]] = 0.0;
                    bpmReadingDataReturned.set(110);
                    gev8IntensityValidate[verticalIndexes[20]] = 1;
                    if (classBugs)
                        System.out.println("D:BIV927 reading error!");
                }
            }

            // Slot 43, shared with D:BPV925. Done bit 112 = 69 + 43.
            if (name.compareTo("D:BIV925") == 0)
            {
                if (bpmReadingDataReturned.get(112))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[verticalIndexes[21]] = value;
                    bpmReadingDataReturned.set(112);
                    gev8IntensityValidate[verticalIndexes[21]] = 0;
                    if (classBugs)
                        System.out.println("D:BIV925 value returned");
                }
                else
                {
                    gev8Intensities[verticalIndexes[21]] = 0.0;
                    bpmReadingDataReturned.set(112);
                    gev8IntensityValidate[verticalIndexes[21]] = 1;
                    if (classBugs)
                        System.out.println("D:BIV925 reading error!");
                }
            }

            // Slot 45, shared with D:BPV923. Done bit 114 = 69 + 45.
            if (name.compareTo("D:BIV923") == 0)
            {
                if (bpmReadingDataReturned.get(114))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[verticalIndexes[22]] = value;
                    bpmReadingDataReturned.set(114);
                    gev8IntensityValidate[verticalIndexes[22]] = 0;
                    if (classBugs)
                        System.out.println("D:BIV923 value returned");
                }
                else
                {
                    gev8Intensities[verticalIndexes[22]] = 0.0;
                    bpmReadingDataReturned.set(114);
                    gev8IntensityValidate[verticalIndexes[22]] = 1;
                    if (classBugs)
                        System.out.println("D:BIV923 reading error!");
                }
            }

            // Slot 47, shared with D:BPV921. Done bit 116 = 69 + 47.
            if (name.compareTo("D:BIV921") == 0)
            {
                if (bpmReadingDataReturned.get(116))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[verticalIndexes[23]] = value;
                    bpmReadingDataReturned.set(116);
                    gev8IntensityValidate[verticalIndexes[23]] = 0;
                    if (classBugs)
                        System.out.println("D:BIV921 value returned");
                }
                else
                {
                    gev8Intensities[verticalIndexes[23]] = 0.0;
                    bpmReadingDataReturned.set(116);
                    gev8IntensityValidate[verticalIndexes[23]] = 1;
                    if (classBugs)
                        System.out.println("D:BIV921 reading error!");
                }
            }

            // Slot 49, shared with D:BPV919. Done bit 118 = 69 + 49.
            if (name.compareTo("D:BIV919") == 0)
            {
                if (bpmReadingDataReturned.get(118))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[verticalIndexes[24]] = value;
                    bpmReadingDataReturned.set(118);
                    gev8IntensityValidate[verticalIndexes[24]] = 0;
                    if (classBugs)
                        System.out.println("D:BIV919 value returned");
                }
                else
                {
                    gev8Intensities[verticalIndexes[24]] = 0.0;
                    bpmReadingDataReturned.set(118);
                    gev8IntensityValidate[verticalIndexes[24]] = 1;
                    if (classBugs)
                        System.out.println("D:BIV919 reading error!");
                }
            }

            // Slot 51, shared with D:BPV917. Done bit 120 = 69 + 51.
            if (name.compareTo("D:BIV917") == 0)
            {
                if (bpmReadingDataReturned.get(120))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[verticalIndexes[25]] = value;
                    bpmReadingDataReturned.set(120);
                    gev8IntensityValidate[verticalIndexes[25]] = 0;
                    if (classBugs)
                        System.out.println("D:BIV917 value returned");
                }
                else
                {
                    gev8Intensities[verticalIndexes[25]] = 0.0;
                    bpmReadingDataReturned.set(120);
                    gev8IntensityValidate[verticalIndexes[25]] = 1;
                    if (classBugs)
                        System.out.println("D:BIV917 reading error!");
                }
            }

            // Slot 53, shared with D:BPV915. Done bit 122 = 69 + 53.
            if (name.compareTo("D:BIV915") == 0)
            {
                if (bpmReadingDataReturned.get(122))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[verticalIndexes[26]] = value;
                    bpmReadingDataReturned.set(122);
                    gev8IntensityValidate[verticalIndexes[26]] = 0;
                    if (classBugs)
                        System.out.println("D:BIV915 value returned");
                }
                else
                {
                    gev8Intensities[verticalIndexes[26]] = 0.0;
                    bpmReadingDataReturned.set(122);
                    gev8IntensityValidate[verticalIndexes[26]] = 1;
                    if (classBugs)
                        System.out.println("D:BIV915 reading error!");
                }
            }

            // Slot 56, shared with D:BPV912. Done bit 125 = 69 + 56.
            if (name.compareTo("D:BIV912") == 0)
            {
                if (bpmReadingDataReturned.get(125))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[verticalIndexes[27]] = value;
                    bpmReadingDataReturned.set(125);
                    gev8IntensityValidate[verticalIndexes[27]] = 0;
                    if (classBugs)
                        System.out.println("D:BIV912 value returned");
                }
                else
                {
                    gev8Intensities[verticalIndexes[27]] = 0.0;
                    bpmReadingDataReturned.set(125);
                    gev8IntensityValidate[verticalIndexes[27]] = 1;
                    if (classBugs)
                        System.out.println("D:BIV912 reading error!");
                }
            }

            // Slot 58, shared with D:BPV910. Done bit 127 = 69 + 58.
            if (name.compareTo("D:BIV910") == 0)
            {
                if (bpmReadingDataReturned.get(127))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[verticalIndexes[28]] = value;
                    bpmReadingDataReturned.set(127);
                    gev8IntensityValidate[verticalIndexes[28]] = 0;
                    if (classBugs)
                        System.out.println("D:BIV910 value returned");
                }
                else
                {
                    gev8Intensities[verticalIndexes[28]] = 0.0;
                    bpmReadingDataReturned.set(127);
                    gev8IntensityValidate[verticalIndexes[28]] = 1;
                    if (classBugs)
                        System.out.println("D:BIV910 reading error!");
                }
            }

            // Slot 60, shared with D:BPV908. Done bit 129 = 69 + 60.
            if (name.compareTo("D:BIV908") == 0)
            {
                if (bpmReadingDataReturned.get(129))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[verticalIndexes[29]] = value;
                    bpmReadingDataReturned.set(129);
                    gev8IntensityValidate[verticalIndexes[29]] = 0;
                    if (classBugs)
                        System.out.println("D:BIV908 value returned");
                }
                else
                {
                    gev8Intensities[verticalIndexes[29]] = 0.0;
                    bpmReadingDataReturned.set(129);
                    gev8IntensityValidate[verticalIndexes[29]] = 1;
                    if (classBugs)
                        System.out.println("D:BIV908 reading error!");
                }
            }

            // Slot 62, shared with D:BPV906. Done bit 131 = 69 + 62.
            if (name.compareTo("D:BIV906") == 0)
            {
                if (bpmReadingDataReturned.get(131))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[verticalIndexes[30]] = value;
                    bpmReadingDataReturned.set(131);
                    gev8IntensityValidate[verticalIndexes[30]] = 0;
                    if (classBugs)
                        System.out.println("D:BIV906 value returned");
                }
                else
                {
                    gev8Intensities[verticalIndexes[30]] = 0.0;
                    bpmReadingDataReturned.set(131);
                    gev8IntensityValidate[verticalIndexes[30]] = 1;
                    if (classBugs)
                        System.out.println("D:BIV906 reading error!");
                }
            }

            // Slot 65, shared with D:BPV93B. Done bit 134 = 69 + 65.
            if (name.compareTo("D:BIV93B") == 0)
            {
                if (bpmReadingDataReturned.get(134))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[verticalIndexes[31]] = value;
                    bpmReadingDataReturned.set(134);
                    gev8IntensityValidate[verticalIndexes[31]] = 0;
                    if (classBugs)
                        System.out.println("D:BIV93B value returned");
                }
                else
                {
                    gev8Intensities[verticalIndexes[31]] = 0.0;
                    bpmReadingDataReturned.set(134);
                    gev8IntensityValidate[verticalIndexes[31]] = 1;
                    if (classBugs)
                        System.out.println("D:BIV93B reading error!");
                }
            }

            // Slot 66, shared with D:BPV93A. Done bit 135 = 69 + 66.
            if (name.compareTo("D:BIV93A") == 0)
            {
                if (bpmReadingDataReturned.get(135))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[verticalIndexes[32]] = value;
                    bpmReadingDataReturned.set(135);
                    gev8IntensityValidate[verticalIndexes[32]] = 0;
                    if (classBugs)
                        System.out.println("D:BIV93A value returned");
                }
                else
                {
                    gev8Intensities[verticalIndexes[32]] = 0.0;
                    bpmReadingDataReturned.set(135);
                    gev8IntensityValidate[verticalIndexes[32]] = 1;
                    if (classBugs)
                        System.out.println("D:BIV93A reading error!");
                }
            }

            // Slot 68, shared with D:BPV901. Done bit 137 = 69 + 68, the highest bit, which makes
            // 138 bits in all.
            if (name.compareTo("D:BIV901") == 0)
            {
                if (bpmReadingDataReturned.get(137))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[verticalIndexes[33]] = value;
                    bpmReadingDataReturned.set(137);
                    gev8IntensityValidate[verticalIndexes[33]] = 0;
                    if (classBugs)
                        System.out.println("D:BIV901 value returned");
                }
                else
                {
                    gev8Intensities[verticalIndexes[33]] = 0.0;
                    bpmReadingDataReturned.set(137);
                    gev8IntensityValidate[verticalIndexes[33]] = 1;
                    if (classBugs)
                        System.out.println("D:BIV901 reading error!");
                }
            }
            // end of vertical bpm intensity readings
            // 69 BPMs, each with one position and one intensity reading
            if (bpmReadingDataReturned.cardinality() == 69 * 2)
            {
                if (classBugs)
                {
                    System.out.println(
                            "All " + 8 + " Gev BPM DAQ values returned.  Count = " +
                            69 * 2);
                }
                // Clearing comes before the write. The next cycle therefore starts empty even if
                // writeDataBaseRecord throws, and it again needs all 138 readings before the next
                // write.
                bpmReadingDataReturned.clear();
                // Every done bit is set only together with a store into its slot, so at this point
                // every position and intensity slot has been written during the cycle that just
                // ended. Only bits 0..137 are ever set, so the count reaches 138 exactly when each
                // reading has arrived once.
                writeDataBaseRecord();
            }
        }
        // Runs after every call in mode 12.0 that did not return early. On the call that completes
        // a cycle, it prints 0 because the bits were just cleared.
        if ((V_APSMOD_CURRENT_VALUE == 12.0) && (classBugs))
        {
            System.out.println("bpmReadingDataReturned.cardinality() = " +
                    bpmReadingDataReturned.cardinality());
        }
    }
}
