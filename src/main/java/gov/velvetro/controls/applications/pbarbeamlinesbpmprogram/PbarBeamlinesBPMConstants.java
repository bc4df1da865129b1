/*
 * Holds fixed lookup data for four beamline codes: per-plane tables of detector locations in
 * meters and in phase advance, per-beamline counts, and integer codes used as mode flags and as
 * positions in flat device lists. An instance fixes one beamline code at construction, and each
 * getter picks its table or counts with a chain of separate if tests on that code. A code outside
 * 0 to 3 therefore makes the array getters return null, the index getters return 0 and the count
 * getter return all zeros. The public static constants need no instance, and one static debug flag
 * is shared by every instance.
 */
package gov.velvetro.controls.applications.pbarbeamlinesbpmprogram;

public class PbarBeamlinesBPMConstants {

    /**
     * Static, so one value is shared by all instances; it changes only through setClassBugs and is
     * read only through isClassBugs.
     */
    private static boolean classBugs = false;

    /**
     * The constructor overwrites this default and nothing shown changes it afterwards, so every
     * getter on an instance answers for the same beamline.
     */
    private int beamline = 0;

    /**
     * The four beamline codes are the only values the getters test for; they are distinct, so at
     * most one if branch in each getter can match.
     */
    public final static int AP2_BEAMLINE = 0;

    public final static int P1_P2_AP1_BEAMLINE = 1;

    public final static int P1_P2_AP1_AP3_BEAMLINE = 2;

    public final static int D_TO_A_BEAMLINE = 3;

    /**
     * For AP2, 34 = 16 horizontal + 18 vertical, matching the lengths of the AP2 location tables;
     * 74 = 2 × 34 + 6, matching the AP2 device indices 0 through 73 below.
     */
    public final static int ALL_AP2LINE_BPM_DETECTORS = 34;

    public final static int HORZ_AP2LINE_BPM_DETECTORS = 16;

    public final static int VERT_AP2LINE_BPM_DETECTORS = 18;

    public final static int ALL_AP2LINE_BPM_DAQ_JOB_DEVICES = 74;

    public final static int AP2LINE_SAVED_ACNET_DEVICES = 6;

    /**
     * For P1_P2_AP1, 42 = 21 + 21, and 88 = 2 × 42 + 4, which equals the size of the _120 index
     * group (0 through 87).
     */
    public final static int ALL_P1_P2_AP1_BPM_DETECTORS = 42;

    public final static int HORZ_P1_P2_AP1_BPM_DETECTORS = 21;

    public final static int VERT_P1_P2_AP1_BPM_DETECTORS = 21;

    public final static int ALL_P1_P2_AP1_BPM_DAQ_JOB_DEVICES = 88;

    public final static int P1_P2_AP1_SAVED_ACNET_DEVICES = 4;

    /**
     * For P1_P2_AP1_AP3, 69 = 35 + 34, and 142 = 2 × 69 + 4, which equals the size of the _8 index
     * group (0 through 141).
     */
    public final static int ALL_P1_P2_AP1_AP3_BPM_DETECTORS = 69;

    public final static int HORZ_P1_P2_AP1_AP3_BPM_DETECTORS = 35;

    public final static int VERT_P1_P2_AP1_AP3_BPM_DETECTORS = 34;

    public final static int ALL_P1_P2_AP1_AP3_BPM_DAQ_JOB_DEVICES = 142;

    public final static int P1_P2_AP1_AP3_SAVED_ACNET_DEVICES = 4;

    /**
     * For D_TO_A, 7 = 4 + 3, and 18 = 2 × 7 + 4, which equals the size of the _DTA index group (0
     * through 17).
     */
    public final static int ALL_D_TO_A_BPM_DETECTORS = 7;

    public final static int HORZ_D_TO_A_BPM_DETECTORS = 4;

    public final static int VERT_D_TO_A_BPM_DETECTORS = 3;

    public final static int ALL_D_TO_A_BPM_DAQ_JOB_DEVICES = 18;

    public final static int D_TO_A_SAVED_ACNET_DEVICES = 4;

    /**
     * 68 equals 2 × ALL_AP2LINE_BPM_DETECTORS, the count of the D_BPM and D_BPI AP2 indices 0
     * through 67.
     */
    public final static int E_864_AP2_LOGGER_BPM_DEVICES = 68;

    public final static int MAX_BPM_PASSES = 250;

    /**
     * These two reuse the values 7 and 8 that POSITION_METERS and POSITION_PHASE also hold, so a
     * variable compared against both sets cannot tell them apart.
     */
    public final static int STACKING = 7;
    public final static int REVERSE_PROTONS = 8;
    /**
     * All three DISABLE/ENABLE pairs use 1 and 2, the same values as DISPLAY_POSITION and
     * DISPLAY_INTENSITY, so these codes are distinct only within their own group and must be
     * compared only against codes of the same group.
     */
    public final static int DISABLE_MENUS_FOR_DAQ = 1;
    public final static int ENABLE_MENUS_AFTER_DAQ = 2;
    public final static int DISABLE_RADIO_BUTTONS_FOR_DAQ = 1;
    public final static int ENABLE_RADIO_BUTTONS_FOR_DAQ = 2;
    public final static int DISABLE_INTENSITY_THRESHOLD_PARAMS_FOR_DAQ = 1;
    public final static int ENABLE_INTENSITY_THRESHOLD_PARAMS_FOR_DAQ = 2;
    /**
     * The display and plot codes run from 1 to 22 without gaps or repeats, so each is unique
     * within this set.
     */
    public final static int DISPLAY_POSITION = 1;
    public final static int DISPLAY_INTENSITY = 2;
    public final static int POSITION_LIVE = 3;
    public final static int POSITION_LIVE_MINUS_RECALL = 4;
    public final static int POSITION_RECALL_MINUS_RECALL = 5;
    public final static int POSITION_RECALL = 6;
    public final static int POSITION_METERS = 7;
    public final static int POSITION_PHASE = 8;
    public final static int POSITION_CATEGORY = 9;
    public final static int INTENSITY_LIVE_RAW = 10;
    public final static int INTENSITY_LIVE_NORMALIZED = 11;
    public final static int INTENSITY_LIVE_DIV_RECALL = 12;
    public final static int INTENSITY_RECALL_DIV_RECALL = 13;
    public final static int INTENSITY_RECALL_RAW = 14;
    public final static int INTENSITY_RECALL_NORMALIZED = 15;
    public final static int BOTH_PLANES = 16;
    public final static int HORIZONTAL_PLANE = 17;
    public final static int VERTICAL_PLANE = 18;
    public final static int POSITION_RECALLED_LOGGER_DATA = 19;
    public final static int INTENSITY_RECALLED_LOGGER_DATA = 20;
    public final static int XY_PLOT = 21;
    public final static int CATEGORY_PLOT = 22;

    /**
     * AP2 device list layout: D_BPM entries occupy 0 through 33, D_BPI entries 34 through 67, and
     * six further entries 68 through 73; each D_BPI index is its D_BPM index plus 34, for example
     * D_BPM710_AP2 = 9 and D_BPI710_AP2 = 43.
     */
    public final static int D_BPM701_AP2 = 0;
    public final static int D_BPM702_AP2 = 1;
    public final static int D_BPM703_AP2 = 2;
    public final static int D_BPM704_AP2 = 3;
    public final static int D_BPM705_AP2 = 4;
    public final static int D_BPM706_AP2 = 5;
    public final static int D_BPM707_AP2 = 6;
    public final static int D_BPM708_AP2 = 7;
    public final static int D_BPM709_AP2 = 8;
    public final static int D_BPM710_AP2 = 9;
    public final static int D_BPM711_AP2 = 10;
    public final static int D_BPM712_AP2 = 11;
    public final static int D_BPM713_AP2 = 12;
    public final static int D_BPM714_AP2 = 13;
    public final static int D_BPM715_AP2 = 14;
    public final static int D_BPM716_AP2 = 15;
    public final static int D_BPM717_AP2 = 16;
    public final static int D_BPM718_AP2 = 17;
    public final static int D_BPM719_AP2 = 18;
    public final static int D_BPM720_AP2 = 19;
    public final static int D_BPM721_AP2 = 20;
    public final static int D_BPM722_AP2 = 21;
    public final static int D_BPM723_AP2 = 22;
    public final static int D_BPM724_AP2 = 23;
    public final static int D_BPM725_AP2 = 24;
    public final static int D_BPM726_AP2 = 25;
    public final static int D_BPM727_AP2 = 26;
    public final static int D_BPM728_AP2 = 27;
    public final static int D_BPM729_AP2 = 28;
    public final static int D_BPM730_AP2 = 29;
    public final static int D_BPM731_AP2 = 30;
    public final static int D_BPM732_AP2 = 31;
    public final static int D_BPM733_AP2 = 32;
    public final static int D_BPM734_AP2 = 33;

    /**
     * This block is the second run of 34 in the AP2 list and ends at 67, so that the extra entries
     * can begin at 68.
     */
    public final static int D_BPI701_AP2 = 34;
    public final static int D_BPI702_AP2 = 35;
    public final static int D_BPI703_AP2 = 36;
    public final static int D_BPI704_AP2 = 37;
    public final static int D_BPI705_AP2 = 38;
    public final static int D_BPI706_AP2 = 39;
    public final static int D_BPI707_AP2 = 40;
    public final static int D_BPI708_AP2 = 41;
    public final static int D_BPI709_AP2 = 42;
    public final static int D_BPI710_AP2 = 43;
    public final static int D_BPI711_AP2 = 44;
    public final static int D_BPI712_AP2 = 45;
    public final static int D_BPI713_AP2 = 46;
    public final static int D_BPI714_AP2 = 47;
    public final static int D_BPI715_AP2 = 48;
    public final static int D_BPI716_AP2 = 49;
    public final static int D_BPI717_AP2 = 50;
    public final static int D_BPI718_AP2 = 51;
    public final static int D_BPI719_AP2 = 52;
    public final static int D_BPI720_AP2 = 53;
    public final static int D_BPI721_AP2 = 54;
    public final static int D_BPI722_AP2 = 55;
    public final static int D_BPI723_AP2 = 56;
    public final static int D_BPI724_AP2 = 57;
    public final static int D_BPI725_AP2 = 58;
    public final static int D_BPI726_AP2 = 59;
    public final static int D_BPI727_AP2 = 60;
    public final static int D_BPI728_AP2 = 61;
    public final static int D_BPI729_AP2 = 62;
    public final static int D_BPI730_AP2 = 63;
    public final static int D_BPI731_AP2 = 64;
    public final static int D_BPI732_AP2 = 65;
    public final static int D_BPI733_AP2 = 66;
    public final static int D_BPI734_AP2 = 67;

    /**
     * The six trailing AP2 entries match AP2LINE_SAVED_ACNET_DEVICES = 6, and the last index, 73,
     * is ALL_AP2LINE_BPM_DAQ_JOB_DEVICES − 1.
     */
    public final static int M_TOR105_AP2 = 68;
    public final static int D_IBEAMH_AP2 = 69;
    public final static int D_IC728_AP2 = 70;
    public final static int V_APSMOD_AP2 = 71;
    public final static int A_IBEAM_AP2 = 72;
    public final static int D_IBEAM_AP2 = 73;

    /**
     * The _120 group starts again at 0 and overlaps the AP2, _8 and _DTA numbers, so an index here
     * means something only inside the 88-entry list this group lays out: 42 position entries
     * (0–41), 42 intensity entries (42–83), then 4 more (84–87).
     */
    public final static int I_VP701_120 = 0;
    public final static int I_HP702_120 = 1;
    public final static int I_VP703_120 = 2;
    public final static int I_HP704_120 = 3;
    public final static int I_VP705_120 = 4;
    public final static int I_HP706_120 = 5;
    public final static int I_VP707_120 = 6;
    public final static int I_HP708_120 = 7;
    public final static int I_VP709_120 = 8;
    public final static int I_HP710_120 = 9;
    public final static int I_VP711_120 = 10;
    public final static int I_HP712_120 = 11;
    public final static int I_VP714_120 = 12;
    public final static int I_HP714_120 = 13;
    public final static int I_HP714B_120 = 14;
    public final static int I_HPF11_120 = 15;
    public final static int I_VPF11_120 = 16;
    public final static int I_VPF12_120 = 17;
    public final static int I_HPF13_120 = 18;
    public final static int I_VPF14_120 = 19;
    public final static int I_HPF15_120 = 20;
    public final static int I_VPF16_120 = 21;
    public final static int I_HPF17_120 = 22;
    public final static int I_VPF17_120 = 23;

    /**
     * These 18 M_BP entries fill 24 through 41, alternating H and V names for each number from 100
     * to 108, so the first 42 indices match ALL_P1_P2_AP1_BPM_DETECTORS.
     */
    public final static int M_BPH100_120 = 24;
    public final static int M_BPV100_120 = 25;
    public final static int M_BPH101_120 = 26;
    public final static int M_BPV101_120 = 27;
    public final static int M_BPH102_120 = 28;
    public final static int M_BPV102_120 = 29;
    public final static int M_BPH103_120 = 30;
    public final static int M_BPV103_120 = 31;
    public final static int M_BPH104_120 = 32;
    public final static int M_BPV104_120 = 33;
    public final static int M_BPH105_120 = 34;
    public final static int M_BPV105_120 = 35;
    public final static int M_BPH106_120 = 36;
    public final static int M_BPV106_120 = 37;
    public final static int M_BPH107_120 = 38;
    public final static int M_BPV107_120 = 39;
    public final static int M_BPH108_120 = 40;
    public final static int M_BPV108_120 = 41;

    /**
     * This block repeats the order of 0 through 41 shifted by 42, for example I_VP701_120 = 0 and
     * I_VI701_120 = 42, and M_BPH100_120 = 24 with M_BIH100_120 = 66.
     */
    public final static int I_VI701_120 = 42;
    public final static int I_HI702_120 = 43;
    public final static int I_VI703_120 = 44;
    public final static int I_HI704_120 = 45;
    public final static int I_VI705_120 = 46;
    public final static int I_HI706_120 = 47;
    public final static int I_VI707_120 = 48;
    public final static int I_HI708_120 = 49;
    public final static int I_VI709_120 = 50;
    public final static int I_HI710_120 = 51;
    public final static int I_VI711_120 = 52;
    public final static int I_HI712_120 = 53;
    public final static int I_VI714_120 = 54;
    public final static int I_HI714_120 = 55;
    public final static int I_HI714B_120 = 56;
    public final static int I_HIF11_120 = 57;
    public final static int I_VIF11_120 = 58;
    public final static int I_VIF12_120 = 59;
    public final static int I_HIF13_120 = 60;
    public final static int I_VIF14_120 = 61;
    public final static int I_HIF15_120 = 62;
    public final static int I_VIF16_120 = 63;
    public final static int I_HIF17_120 = 64;
    public final static int I_VIF17_120 = 65;

    public final static int M_BIH100_120 = 66;
    public final static int M_BIV100_120 = 67;
    public final static int M_BIH101_120 = 68;
    public final static int M_BIV101_120 = 69;
    public final static int M_BIH102_120 = 70;
    public final static int M_BIV102_120 = 71;
    public final static int M_BIH103_120 = 72;
    public final static int M_BIV103_120 = 73;
    public final static int M_BIH104_120 = 74;
    public final static int M_BIV104_120 = 75;
    public final static int M_BIH105_120 = 76;
    public final static int M_BIV105_120 = 77;
    public final static int M_BIH106_120 = 78;
    public final static int M_BIV106_120 = 79;
    public final static int M_BIH107_120 = 80;
    public final static int M_BIV107_120 = 81;
    public final static int M_BIH108_120 = 82;
    public final static int M_BIV108_120 = 83;

    /**
     * Four trailing entries, 84 through 87, match P1_P2_AP1_SAVED_ACNET_DEVICES = 4.
     */
    public final static int I_TOR702_120 = 84;
    public final static int M_TOR105_120 = 85;
    public final static int V_APSMOD_120 = 86;
    public final static int A_IBEAM_120 = 87;

    /**
     * The _8 group lays out 142 entries: 69 position entries (0–68), 69 intensity entries (69–137)
     * and 4 more (138–141); among the 69 position names, 35 carry H and 34 carry V, the same split
     * as HORZ/VERT_P1_P2_AP1_AP3_BPM_DETECTORS.
     */
    public final static int I_VP701_8 = 0;
    public final static int I_HP702_8 = 1;
    public final static int I_VP703_8 = 2;
    public final static int I_HP704_8 = 3;
    public final static int I_VP705_8 = 4;
    public final static int I_HP706_8 = 5;
    public final static int I_VP707_8 = 6;
    public final static int I_HP708_8 = 7;
    public final static int I_VP709_8 = 8;
    public final static int I_HP710_8 = 9;
    public final static int I_VP711_8 = 10;
    public final static int I_HP712_8 = 11;
    public final static int I_VP714_8 = 12;
    public final static int I_HP714_8 = 13;
    public final static int I_HP714B_8 = 14;
    public final static int I_HPF11_8 = 15;
    public final static int I_VPF11_8 = 16;
    public final static int I_VPF12_8 = 17;
    public final static int I_HPF13_8 = 18;
    public final static int I_VPF14_8 = 19;
    public final static int I_HPF15_8 = 20;
    public final static int I_VPF16_8 = 21;
    public final static int I_HPF17_8 = 22;
    public final static int I_VPF17_8 = 23;

    public final static int M_BPH100_8 = 24;
    public final static int M_BPV100_8 = 25;
    public final static int M_BPH101_8 = 26;
    public final static int M_BPV101_8 = 27;
    public final static int M_BPH102_8 = 28;
    public final static int M_BPV102_8 = 29;
    public final static int M_BPH103_8 = 30;
    public final static int M_BPV103_8 = 31;
    public final static int M_BPH104_8 = 32;
    public final static int M_BPV104_8 = 33;
    public final static int M_BPH105_8 = 34;
    public final static int M_BPV105_8 = 35;
    public final static int M_BPH106_8 = 36;
    public final static int M_BPV106_8 = 37;

    /**
     * These 31 entries, 38 through 68, do not strictly alternate H and V: indices 54 and 55 and 63
     * and 64 are both H, and 65 and 66 are both V. Index parity cannot be used to tell the plane.
     */
    public final static int D_BPH929_8 = 38;
    public final static int D_BPV929_8 = 39;
    public final static int D_BPH928_8 = 40;
    public final static int D_BPV927_8 = 41;
    public final static int D_BPH926_8 = 42;
    public final static int D_BPV925_8 = 43;
    public final static int D_BPH924_8 = 44;
    public final static int D_BPV923_8 = 45;
    public final static int D_BPH922_8 = 46;
    public final static int D_BPV921_8 = 47;
    public final static int D_BPH920_8 = 48;
    public final static int D_BPV919_8 = 49;
    public final static int D_BPH918_8 = 50;
    public final static int D_BPV917_8 = 51;
    public final static int D_BPH916_8 = 52;
    public final static int D_BPV915_8 = 53;
    public final static int D_BPH914_8 = 54;
    public final static int D_BPH913_8 = 55;
    public final static int D_BPV912_8 = 56;
    public final static int D_BPH911_8 = 57;
    public final static int D_BPV910_8 = 58;
    public final static int D_BPH909_8 = 59;
    public final static int D_BPV908_8 = 60;
    public final static int D_BPH907_8 = 61;
    public final static int D_BPV906_8 = 62;
    public final static int D_BPH905_8 = 63;
    public final static int D_BPH904_8 = 64;
    public final static int D_BPV93B_8 = 65;
    public final static int D_BPV93A_8 = 66;
    public final static int D_BPH902_8 = 67;
    public final static int D_BPV901_8 = 68;

    /**
     * Each intensity index in this group is its position index plus 69, for example I_VP701_8 = 0
     * and I_VI701_8 = 69.
     */
    public final static int I_VI701_8 = 69;
    public final static int I_HI702_8 = 70;
    public final static int I_VI703_8 = 71;
    public final static int I_HI704_8 = 72;
    public final static int I_VI705_8 = 73;
    public final static int I_HI706_8 = 74;
    public final static int I_VI707_8 = 75;
    public final static int I_HI708_8 = 76;
    public final static int I_VI709_8 = 77;
    public final static int I_HI710_8 = 78;
    public final static int I_VI711_8 = 79;
    public final static int I_HI712_8 = 80;
    public final static int I_VI714_8 = 81;
    public final static int I_HI714_8 = 82;
    public final static int I_HI714B_8 = 83;
    public final static int I_HIF11_8 = 84;
    public final static int I_VIF11_8 = 85;
    public final static int I_VIF12_8 = 86;
    public final static int I_HIF13_8 = 87;
    public final static int I_VIF14_8 = 88;
    public final static int I_HIF15_8 = 89;
    public final static int I_VIF16_8 = 90;
    public final static int I_HIF17_8 = 91;
    public final static int I_VIF17_8 = 92;

    public final static int M_BIH100_8 = 93;
    public final static int M_BIV100_8 = 94;
    public final static int M_BIH101_8 = 95;
    public final static int M_BIV101_8 = 96;
    public final static int M_BIH102_8 = 97;
    public final static int M_BIV102_8 = 98;
    public final static int M_BIH103_8 = 99;
    public final static int M_BIV103_8 = 100;
    public final static int M_BIH104_8 = 101;
    public final static int M_BIV104_8 = 102;
    public final static int M_BIH105_8 = 103;
    public final static int M_BIV105_8 = 104;
    public final static int M_BIH106_8 = 105;
    public final static int M_BIV106_8 = 106;

    /**
     * The same offset holds here: D_BPH929_8 = 38 and D_BIH929_8 = 107 = 38 + 69.
     */
    public final static int D_BIH929_8 = 107;
    public final static int D_BIV929_8 = 108;
    public final static int D_BIH928_8 = 109;
    public final static int D_BIV927_8 = 110;
    public final static int D_BIH926_8 = 111;
    public final static int D_BIV925_8 = 112;
    public final static int D_BIH924_8 = 113;
    public final static int D_BIV923_8 = 114;
    public final static int D_BIH922_8 = 115;
    public final static int D_BIV921_8 = 116;
    public final static int D_BIH920_8 = 117;
    public final static int D_BIV919_8 = 118;
    public final static int D_BIH918_8 = 119;
    public final static int D_BIV917_8 = 120;
    public final static int D_BIH916_8 = 121;
    public final static int D_BIV915_8 = 122;
    public final static int D_BIH914_8 = 123;
    public final static int D_BIH913_8 = 124;
    public final static int D_BIV912_8 = 125;
    public final static int D_BIH911_8 = 126;
    public final static int D_BIV910_8 = 127;
    public final static int D_BIH909_8 = 128;
    public final static int D_BIV908_8 = 129;
    public final static int D_BIH907_8 = 130;
    public final static int D_BIV906_8 = 131;
    public final static int D_BIH905_8 = 132;
    public final static int D_BIH904_8 = 133;
    public final static int D_BIV93B_8 = 134;
    public final static int D_BIV93A_8 = 135;
    public final static int D_BIH902_8 = 136;
    public final static int D_BIV901_8 = 137;

    /**
     * Four trailing entries, 138 through 141, match P1_P2_AP1_AP3_SAVED_ACNET_DEVICES; the last
     * index, 141, is ALL_P1_P2_AP1_AP3_BPM_DAQ_JOB_DEVICES − 1.
     */
    public final static int I_TOR702_8 = 138;
    public final static int D_TOR910_8 = 139;
    public final static int V_APSMOD_8 = 140;
    public final static int A_IBEAM_8 = 141;

    /**
     * The _DTA list has 7 position entries (0–6) and 7 intensity entries (7–13), offset by 7, so
     * D_BPM803_DTA = 2 pairs with D_BPI803_DTA = 9; the entries from 14 to 17 complete the 18.
     */
    public final static int D_BPM801_DTA = 0;
    public final static int D_BPM802_DTA = 1;
    public final static int D_BPM803_DTA = 2;
    public final static int D_BPM804_DTA = 3;
    public final static int D_BPM805_DTA = 4;
    public final static int D_BPM806_DTA = 5;
    public final static int D_BPM807_DTA = 6;

    public final static int D_BPI801_DTA = 7;
    public final static int D_BPI802_DTA = 8;
    public final static int D_BPI803_DTA = 9;
    public final static int D_BPI804_DTA = 10;
    public final static int D_BPI805_DTA = 11;
    public final static int D_BPI806_DTA = 12;
    public final static int D_BPI807_DTA = 13;

    /**
     * Four entries, 14 through 17, match D_TO_A_SAVED_ACNET_DEVICES = 4.
     */
    public final static int M_TOR105_DTA = 14;
    public final static int D_IC728_DTA = 15;
    public final static int V_APSMOD_DTA = 16;
    public final static int D_IBEAM_DTA = 17;

    /**
     * Holds 16 entries, equal to HORZ_AP2LINE_BPM_DETECTORS, so valid indices are 0 to 15; the
     * values rise strictly along the array.
     */
    private final double[] ap2HorizontalDetectorLocationsInMeters = {
            15.75, 27.66, 40.42, 67.08, 93.75,
            120.30, 152.30, 153.50, 167.40, 183.60,
            185.40, 216.40, 238.70, 256.60, 269.40, 277.20
    };

    /**
     * Holds 18 entries, equal to VERT_AP2LINE_BPM_DETECTORS, with strictly rising values; valid
     * indices are 0 to 17.
     */
    private final double[] ap2VerticalDetectorLocationsInMeters = {
            9.597, 10.9, 13.13,
            29.34, 53.75, 80.42, 106.90, 132.4, 147.30, 158.60,
            169.5, 178.30, 194.80, 204.0, 229.6, 255.5,
            266.3, 271.3
    };

    /**
     * Has the same length, 16, as the AP2 horizontal meters table, so any index valid for one is
     * valid for the other; the values never decrease, and neighbours can be as close as 2.02 and
     * 2.03.
     */
    private final double[] ap2HorizontalDetectorLocationsPhaseAdvance = {
            0.53, 0.94, 1.02, 1.24, 1.53, 1.75, 2.02, 2.03,
            2.38, 2.66, 2.67, 2.91, 3.11, 3.30, 3.60, 3.79
    };

    /**
     * Has 18 entries, the same length as the AP2 vertical meters table, with non-decreasing
     * values.
     */
    private final double[] ap2VerticalDetectorLocationsPhaseAdvance = {
            0.48, 0.49, 0.50, 0.87, 1.14, 1.37, 1.65, 1.87,
            2.06, 2.16, 2.34, 2.48, 2.69, 2.72, 3.02, 3.17,
            3.62, 4.07
    };

    /**
     * Has 21 entries; its first 19 values are identical to the P1_P2_AP1_AP3 horizontal meters
     * table, and the two tables first differ at index 19 (582.25 here, 582.95 there).
     */
    private final double[] p1P2AP1HorizontalDetectorLocationsInMeters = {
            38.26, 71.62, 106.58, 141.54, 177.04, 202.34,
            217.12, 225.84, 251.43, 313.29, 372.90, 432.54,
            453.02, 470.42, 494.90, 516.61, 529.82, 546.36,
            571.55, 582.25, 595.63
    };

    /**
     * Has 21 entries; like the horizontal table, its first 19 values match the P1_P2_AP1_AP3
     * vertical meters table, and the two first differ at index 19.
     */
    private final double[] p1P2AP1VerticalDetectorLocationsInMeters = {
            21.52, 54.27, 89.10,
            124.06, 159.02, 194.52, 213.18, 251.43,
            281.25, 343.16, 402.64, 432.54, 453.03,
            470.44, 494.90, 516.62, 529.83, 546.37,
            571.56, 582.26, 595.64
    };

    /**
     * The trailing comma after 3.30 is legal Java and adds no element, so the table still has 21
     * entries, matching its meters table.
     */
    private final double[] p1P2AP1HorizontalDetectorLocationsPhaseAdvance = {
            0.20, 0.34, 0.69, 0.84, 1.19, 1.37, 1.49, 1.54,
            1.62, 1.76, 2.08, 2.18, 2.22, 2.38, 2.54, 2.57,
            2.62, 2.76, 2.82, 3.29, 3.30,
    };

    /**
     * Has 21 entries, matching VERT_P1_P2_AP1_BPM_DETECTORS; the values never decrease.
     */
    private final double[] p1P2AP1VerticalDetectorLocationsPhaseAdvance = {
            0.20, 0.49, 0.68, 0.98, 1.17, 1.48, 1.53, 1.67,
            1.77, 1.99, 2.13, 2.25, 2.36, 2.39, 2.52, 2.78,
            2.84, 3.04, 3.38, 3.39, 3.40
    };

    /**
     * Has 35 entries, equal to HORZ_P1_P2_AP1_AP3_BPM_DETECTORS, with strictly rising values from
     * 38.26 to 907.65.
     */
    private final double[] p1P2AP1AP3HorizontalDetectorLocationsInMeters = {
            38.26, 71.62, 106.58, 141.54, 177.04, 202.34, 217.12, 225.84,
            251.43, 313.29, 372.90, 432.54, 453.02, 470.42,
            494.90, 516.61, 529.82, 546.36, 571.55, 582.95,
            594.91, 603.35, 641.27, 674.28, 725.11, 758.69,
            769.90, 788.09, 794.32, 824.10, 853.54, 884.57,
            896.78, 902.50, 907.65
    };

    /**
     * Has 34 entries, equal to VERT_P1_P2_AP1_AP3_BPM_DETECTORS, so the vertical tables for this
     * beamline are one entry shorter than the horizontal ones.
     */
    private final double[] p1P2AP1AP3VerticalDetectorLocationsInMeters = {
            21.52, 54.27, 89.10, 124.06, 159.02, 194.52, 213.18, 251.43,
            281.25, 343.16, 402.64, 432.54, 453.03, 470.44, 494.90, 516.62,
            529.83, 546.37, 571.56, 582.95, 597.21, 637.73,
            648.89, 699.71, 748.37, 762.93, 782.03, 809.48,
            844.24, 872.25, 889.81, 903.29, 905.23, 911.48
    };

    /**
     * Has 35 entries to match the horizontal meters table; unlike the meters tables, these phase
     * values already differ from the P1_P2_AP1 table at index 0 (0.22 against 0.20).
     */
    private final double[] p1P2AP1AP3HorizontalDetectorLocationsPhaseAdvance = {
            0.22, 0.37, 0.67, 0.86, 1.13, 1.23, 1.30, 1.36,
            1.51, 1.85, 2.06, 2.39, 2.44, 2.57, 2.68, 2.71,
            2.75, 2.83, 2.93, 2.99, 3.03, 3.05, 3.17, 3.25,
            3.42, 3.53, 3.98, 4.12, 4.16, 4.35, 4.74, 4.84,
            5.31, 5.32, 5.33
    };

    /**
     * Has 34 entries to match the vertical meters table; the values never decrease.
     */
    private final double[] p1P2AP1AP3VerticalDetectorLocationsPhaseAdvance = {
            0.20, 0.37, 0.65, 0.85, 1.11, 1.36, 1.42, 1.66,
            1.77, 1.98, 2.30, 2.40, 2.51, 2.55,
            2.61, 2.73, 2.78, 2.82, 2.99, 3.06, 3.15, 3.27,
            3.29, 3.37, 3.51, 3.57, 3.69, 3.83,
            4.22, 4.30, 4.37, 4.80, 4.84, 5.15
    };

    /**
     * The D_TO_A tables are the smallest, with 4 horizontal and 3 vertical entries, so an index of
     * 3 is valid only in the horizontal D_TO_A tables.
     */
    private final double[] DtoAHorizontalDetectorLocationsInMeters = {
            9.070, 12.83, 25.82, 38.00
    };

    private final double[] DtoAVerticalDetectorLocationsInMeters = {
            17.61, 19.06, 22.88
    };

    /**
     * Has the same lengths as the D_TO_A meters tables: 4 horizontal and 3 vertical.
     */
    private final double[] DtoAHorizontalDetectorLocationsPhaseAdvance = {
            0.16, 0.25, 0.63, 0.68
    };

    private final double[] DtoAVerticalDetectorLocationsPhaseAdvance = {
            0.37, 0.38, 0.40
    };

    /**
     * No check is made on the code: any int is stored, and a value other than the four beamline
     * codes matches no branch in the getters, which then fall back to null, 0 or an array of
     * zeros.
     */
    public PbarBeamlinesBPMConstants(int beamline) {
        this.beamline = beamline;
    }

    /**
     * No branch matches an unknown code, so the null set on the first line is what gets returned.
     * Each branch hands back the field's own array rather than a copy, so a caller that writes
     * into it changes what this instance returns afterwards.
     */
    public double[] getHorizontalDetectorLocationsInMeters() {
        double[] horizontalDetectorLocationsInMeters = null;
        if (beamline == AP2_BEAMLINE) {
            horizontalDetectorLocationsInMeters = ap2HorizontalDetectorLocationsInMeters;
        }
        if (beamline == P1_P2_AP1_BEAMLINE) {
            horizontalDetectorLocationsInMeters = p1P2AP1HorizontalDetectorLocationsInMeters;
        }
        if (beamline == P1_P2_AP1_AP3_BEAMLINE) {
            horizontalDetectorLocationsInMeters = p1P2AP1AP3HorizontalDetectorLocationsInMeters;
        }
        if (beamline == D_TO_A_BEAMLINE) {
            horizontalDetectorLocationsInMeters = DtoAHorizontalDetectorLocationsInMeters;
        }
        return horizontalDetectorLocationsInMeters;
    }

    /**
     * For a known beamline, the index is read directly, so a negative index or one at or beyond
     * the selected table's length throws ArrayIndexOutOfBoundsException. For example, index 16
     * throws on AP2 (16 entries) but returns 516.61 on P1_P2_AP1. For an unknown code, no array is
     * touched and 0 is returned for any index.
     */
    public double getHorizontalDetectorLocationsInMeters(int index) {
        double horizontalDetectorLocationInMeters = 0;

        if (beamline == AP2_BEAMLINE) {
            horizontalDetectorLocationInMeters = ap2HorizontalDetectorLocationsInMeters[index];
        }
        if (beamline == P1_P2_AP1_BEAMLINE) {
            horizontalDetectorLocationInMeters = p1P2AP1HorizontalDetectorLocationsInMeters[index];
        }
        if (beamline == P1_P2_AP1_AP3_BEAMLINE) {
            horizontalDetectorLocationInMeters = p1P2AP1AP3HorizontalDetectorLocationsInMeters[index];
        }
        if (beamline == D_TO_A_BEAMLINE) {
            horizontalDetectorLocationInMeters = DtoAHorizontalDetectorLocationsInMeters[index];
        }

        return horizontalDetectorLocationInMeters;

    }

    /**
     * Works like the horizontal array getter: it returns the selected vertical table itself, or
     * null when the code is unknown.
     */
    public double[] getVerticalDetectorLocationsInMeters() {
        double[] verticalDetectorLocationsInMeters = null;
        if (beamline == AP2_BEAMLINE) {
            verticalDetectorLocationsInMeters = ap2VerticalDetectorLocationsInMeters;
        }
        if (beamline == P1_P2_AP1_BEAMLINE) {
            verticalDetectorLocationsInMeters = p1P2AP1VerticalDetectorLocationsInMeters;
        }
        if (beamline == P1_P2_AP1_AP3_BEAMLINE) {
            verticalDetectorLocationsInMeters = p1P2AP1AP3VerticalDetectorLocationsInMeters;
        }
        if (beamline == D_TO_A_BEAMLINE) {
            verticalDetectorLocationsInMeters = DtoAVerticalDetectorLocationsInMeters;
        }
        return verticalDetectorLocationsInMeters;
    }

    /**
     * For example, on D_TO_A an index of 2 returns 22.88, while 3 throws because that table has
     * only 3 entries; on P1_P2_AP1_AP3 an index of 33 returns 911.48, the last of 34 entries.
     */
    public double getVerticalDetectorLocationsInMeters(int index) {
        double verticalDetectorLocationInMeters = 0;

        if (beamline == AP2_BEAMLINE) {
            verticalDetectorLocationInMeters = ap2VerticalDetectorLocationsInMeters[index];
        }
        if (beamline == P1_P2_AP1_BEAMLINE) {
            verticalDetectorLocationInMeters = p1P2AP1VerticalDetectorLocationsInMeters[index];
        }
        if (beamline == P1_P2_AP1_AP3_BEAMLINE) {
            verticalDetectorLocationInMeters = p1P2AP1AP3VerticalDetectorLocationsInMeters[index];
        }
        if (beamline == D_TO_A_BEAMLINE) {
            verticalDetectorLocationInMeters = DtoAVerticalDetectorLocationsInMeters[index];
        }
        return verticalDetectorLocationInMeters;
    }

    /**
     * Returns the selected phase-advance table itself, or null for an unknown code; its length
     * always equals that of the matching horizontal meters table.
     */
    public double[] getHorizontalDetectorLocationsPhaseAdvance() {
        double[] horizontalDetectorLocationsPhaseAdvance = null;
        if (beamline == AP2_BEAMLINE) {
            horizontalDetectorLocationsPhaseAdvance = ap2HorizontalDetectorLocationsPhaseAdvance;
        }
        if (beamline == P1_P2_AP1_BEAMLINE) {
            horizontalDetectorLocationsPhaseAdvance = p1P2AP1HorizontalDetectorLocationsPhaseAdvance;
        }
        if (beamline == P1_P2_AP1_AP3_BEAMLINE) {
            horizontalDetectorLocationsPhaseAdvance = p1P2AP1AP3HorizontalDetectorLocationsPhaseAdvance;
        }
        if (beamline == D_TO_A_BEAMLINE) {
            horizontalDetectorLocationsPhaseAdvance = DtoAHorizontalDetectorLocationsPhaseAdvance;
        }
        return horizontalDetectorLocationsPhaseAdvance;
    }

    /**
     * Bounds follow the selected table. For example, index 34 returns 5.33 on P1_P2_AP1_AP3 (35
     * entries) but throws on P1_P2_AP1 (21 entries). The result defaults to 0 when the code is
     * unknown.
     */
    public double getHorizontalDetectorLocationsPhaseAdvance(int index) {
        double horizontalDetectorLocationPhaseAdvance = 0;

        if (beamline == AP2_BEAMLINE) {
            horizontalDetectorLocationPhaseAdvance = ap2HorizontalDetectorLocationsPhaseAdvance[index];
        }
        if (beamline == P1_P2_AP1_BEAMLINE) {
            horizontalDetectorLocationPhaseAdvance = p1P2AP1HorizontalDetectorLocationsPhaseAdvance[index];
        }
        if (beamline == P1_P2_AP1_AP3_BEAMLINE) {
            horizontalDetectorLocationPhaseAdvance = p1P2AP1AP3HorizontalDetectorLocationsPhaseAdvance[index];
        }
        if (beamline == D_TO_A_BEAMLINE) {
            horizontalDetectorLocationPhaseAdvance = DtoAHorizontalDetectorLocationsPhaseAdvance[index];
        }
        return horizontalDetectorLocationPhaseAdvance;
    }

    /**
     * Returns the selected vertical phase table itself, or null for an unknown code; callers that
     * might meet an unknown code must check for null before reading its length.
     */
    public double[] getVerticalDetectorLocationsPhaseAdvance() {
        double[] verticalDetectorLocationsPhaseAdvance = null;
        if (beamline == AP2_BEAMLINE) {
            verticalDetectorLocationsPhaseAdvance = ap2VerticalDetectorLocationsPhaseAdvance;
        }
        if (beamline == P1_P2_AP1_BEAMLINE) {
            verticalDetectorLocationsPhaseAdvance = p1P2AP1VerticalDetectorLocationsPhaseAdvance;
        }
        if (beamline == P1_P2_AP1_AP3_BEAMLINE) {
            verticalDetectorLocationsPhaseAdvance = p1P2AP1AP3VerticalDetectorLocationsPhaseAdvance;
        }
        if (beamline == D_TO_A_BEAMLINE) {
            verticalDetectorLocationsPhaseAdvance = DtoAVerticalDetectorLocationsPhaseAdvance;
        }
        return verticalDetectorLocationsPhaseAdvance;
    }

    /**
     * For example, index 17 returns 4.07 on AP2, the last of 18 entries, and throws on D_TO_A,
     * where only indices 0 to 2 exist.
     */
    public double getVerticalDetectorLocationsPhaseAdvance(int index) {
        double verticalDetectorLocationPhaseAdvance = 0;

        if (beamline == AP2_BEAMLINE) {
            verticalDetectorLocationPhaseAdvance = ap2VerticalDetectorLocationsPhaseAdvance[index];
        }
        if (beamline == P1_P2_AP1_BEAMLINE) {
            verticalDetectorLocationPhaseAdvance = p1P2AP1VerticalDetectorLocationsPhaseAdvance[index];
        }
        if (beamline == P1_P2_AP1_AP3_BEAMLINE) {
            verticalDetectorLocationPhaseAdvance = p1P2AP1AP3VerticalDetectorLocationsPhaseAdvance[index];
        }
        if (beamline == D_TO_A_BEAMLINE) {
            verticalDetectorLocationPhaseAdvance = DtoAVerticalDetectorLocationsPhaseAdvance[index];
        }

        return verticalDetectorLocationPhaseAdvance;
    }

    /**
     * Returns, for the current beamline: all detectors, horizontal detectors,
     * vertical detectors, DAQ job devices and saved ACNET devices.
     */
    public int[] getBeamlineConstantValues() {
        // A new int array starts as all zeros, so an unknown beamline code returns {0, 0, 0, 0,
        // 0}. For D_TO_A the result is {7, 4, 3, 18, 4}. For each of the four codes, element 0
        // equals element 1 plus element 2, and element 3 equals twice element 0 plus element 4.
        int[] theConstants = new int[5];

        if (beamline == AP2_BEAMLINE) {
            theConstants[0] = ALL_AP2LINE_BPM_DETECTORS;
            theConstants[1] = HORZ_AP2LINE_BPM_DETECTORS;
            theConstants[2] = VERT_AP2LINE_BPM_DETECTORS;
            theConstants[3] = ALL_AP2LINE_BPM_DAQ_JOB_DEVICES;
            theConstants[4] = AP2LINE_SAVED_ACNET_DEVICES;
        }

        if (beamline == P1_P2_AP1_BEAMLINE) {
            theConstants[0] = ALL_P1_P2_AP1_BPM_DETECTORS;
            theConstants[1] = HORZ_P1_P2_AP1_BPM_DETECTORS;
            theConstants[2] = VERT_P1_P2_AP1_BPM_DETECTORS;
            theConstants[3] = ALL_P1_P2_AP1_BPM_DAQ_JOB_DEVICES;
            theConstants[4] = P1_P2_AP1_SAVED_ACNET_DEVICES;
        }

        if (beamline == P1_P2_AP1_AP3_BEAMLINE) {
            theConstants[0] = ALL_P1_P2_AP1_AP3_BPM_DETECTORS;
            theConstants[1] = HORZ_P1_P2_AP1_AP3_BPM_DETECTORS;
            theConstants[2] = VERT_P1_P2_AP1_AP3_BPM_DETECTORS;
            theConstants[3] = ALL_P1_P2_AP1_AP3_BPM_DAQ_JOB_DEVICES;
            theConstants[4] = P1_P2_AP1_AP3_SAVED_ACNET_DEVICES;
        }

        if (beamline == D_TO_A_BEAMLINE) {
            theConstants[0] = ALL_D_TO_A_BPM_DETECTORS;
            theConstants[1] = HORZ_D_TO_A_BPM_DETECTORS;
            theConstants[2] = VERT_D_TO_A_BPM_DETECTORS;
            theConstants[3] = ALL_D_TO_A_BPM_DAQ_JOB_DEVICES;
            theConstants[4] = D_TO_A_SAVED_ACNET_DEVICES;
        }

        return theConstants;
    }

    /**
     * Turns the class debug flag on or off.
     */
    public static void setClassBugs(boolean onOff) {
        // Because the field is static, the new value takes effect for every instance at once,
        // including those already created.
        classBugs = onOff;
    }

    public static boolean isClassBugs() {
        return classBugs;
    }

    /**
     * This gives the same class-name@hex-hash form as Object's default; hashCode is not overridden
     * here, so the text does not include the beamline code.
     */
    @Override
    public String toString() {
        return getClass().getName() + '@' + Integer.toHexString(hashCode());
    }
}
