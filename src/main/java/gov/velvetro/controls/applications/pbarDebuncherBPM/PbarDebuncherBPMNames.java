package gov.velvetro.controls.applications.pbarDebuncherBPM;

/**
 * The Debuncher BPM system strings needed to operate the BPM system.
 * 
 */

public class PbarDebuncherBPMNames{

    /**
     * Each plane holds 60 names, ten per house. Short names carry a trailing space so every entry
     * is five characters wide, as in "D1Q3 ".
     */
    private static final String[] horizontalBPMs={
	"D10QD","D1Q3 ","D1Q5 ","D1Q7 ","D1Q9 ","D1Q11","D1Q13","D1Q15","D1Q17","D1Q19",
	"D2Q19","D2Q17","D2Q15","D2Q13","D2Q11","D2Q9 ","D2Q7 ","D2Q5 ","D2Q3 ","D30QU",
	"D30QD","D3Q3 ","D3Q5 ","D3Q7 ","D3Q9 ","D3Q11","D3Q13","D3Q15","D3Q17","D3Q19",
	"D4Q19","D4Q17","D4Q15","D4Q13","D4Q11","D4Q9 ","D4Q7 ","D4Q5 ","D4Q3 ","D50QU",
	"D50QD","D5Q3 ","D5Q5 ","D5Q7 ","D5Q9 ","D5Q11","D5Q13","D5Q15","D5Q17","D5Q19",
	"D6Q19","D6Q17","D6Q15","D6Q13","D6Q11","D6Q9 ","D6Q7 ","D6Q5 ","D6Q3 ","D10QU"};

    private static final String[] verticalBPMs={
	"D1Q2 ","D1Q4 ","D1Q6 ","D1Q8 ","D1Q10","D1Q12","D1Q14","D1Q16","D1Q18","D20QU",
	"D20QD","D2Q18","D2Q16","D2Q14","D2Q12","D2Q10","D2Q8 ","D2Q6 ","D2Q4 ","D2Q2 ",
	"D3Q2 ","D3Q4 ","D3Q6 ","D3Q8 ","D3Q10","D3Q12","D3Q14","D3Q16","D3Q18","D40QU",
	"D40QD","D4Q18","D4Q16","D4Q14","D4Q12","D4Q10","D4Q8 ","D4Q6 ","D4Q4 ","D4Q2 ",
	"D5Q2 ","D5Q4 ","D5Q6 ","D5Q8 ","D5Q10","D5Q12","D5Q14","D5Q16", "D5Q18","D60QU",
	"D60QD","D6Q18","D6Q16","D6Q14","D6Q12","D6Q10","D6Q8 ","D6Q6 ","D6Q4 ","D6Q2 "};


    /**
     * Holds the 120 names from horizontalBPMs and verticalBPMs merged into one list, 60 from each.
     * Its indices do not match those of either plane list, so a name must be looked up again when
     * moving between lists.
     */
    private static final String[] allBPMDetectors = {
	"D10QD","D1Q2 ","D1Q3 ","D1Q4 ","D1Q5 ","D1Q6 ","D1Q7 ","D1Q8 ","D1Q9 ","D1Q10","D1Q11","D1Q12","D1Q13","D1Q14","D1Q15","D1Q16","D1Q17","D1Q18","D1Q19","D20QU","D20QD","D2Q19",
	"D2Q18","D2Q17","D2Q16","D2Q15","D2Q14","D2Q13","D2Q12","D2Q11","D2Q10","D2Q9 ","D2Q8 ","D2Q7 ","D2Q6 ","D2Q5 ","D2Q4 ","D2Q3 ","D2Q2 ","D30QU","D30QD","D3Q3 ","D3Q2 ","D3Q4 ",
	"D3Q5 ","D3Q6 ","D3Q7 ","D3Q8 ","D3Q9 ","D3Q10","D3Q11","D3Q12","D3Q13","D3Q14","D3Q15","D3Q16","D3Q17","D3Q18","D3Q19","D40QU","D40QD","D4Q19","D4Q18","D4Q17","D4Q16","D4Q15",
	"D4Q14","D4Q13","D4Q12","D4Q11","D4Q10","D4Q9 ","D4Q8 ","D4Q7 ","D4Q6 ","D4Q5 ","D4Q4 ","D4Q3 ","D4Q2 ","D50QU","D50QD","D5Q2 ","D5Q3 ","D5Q4 ","D5Q5 ","D5Q6 ","D5Q7 ","D5Q8 ","D5Q9 ",
	"D5Q10","D5Q11","D5Q12","D5Q13","D5Q14","D5Q15","D5Q16","D5Q17","D5Q18","D5Q19","D60QU","D60QD","D6Q19","D6Q18","D6Q17","D6Q16","D6Q15","D6Q14","D6Q13","D6Q12","D6Q11","D6Q10",
	"D6Q9 ","D6Q8 ","D6Q7 ","D6Q6 ","D6Q5 ","D6Q4 ","D6Q3 ","D6Q2 ","D10QU"};


    /**
     * The trailing comma is allowed in a Java array initializer and adds no element, so this list
     * still has six entries.
     */
    private static final String[] allBPMHouseNames = {"House D10","House D20", "House D30","House D40", "House D50","House D60",};

	
    /**
     * Eighteen names in three groups of six, with digits 1 to 6 in each group. Unlike the other
     * tables this one is public, so it can be reached without the getter.
     */
    public static final String[] debuncherBPMAcnetDeviceNames={"D:BPMAP1[]", "D:BPMAP2[]","D:BPMAP3[]", "D:BPMAP4[]","D:BPMAP5[]", "D:BPMAP6[]","D:BPMAI1[]", "D:BPMAI2[]","D:BPMAI3[]", "D:BPMAI4[]","D:BPMAI5[]", "D:BPMAI6[]","D:BPMAD1[]", "D:BPMAD2[]","D:BPMAD3[]", "D:BPMAD4[]","D:BPMAD5[]", "D:BPMAD6[]"};

    private static final String[] movableQuadsAcnetNames={
	"D:MH1Q3","D:MH1Q5","D:MV1Q8","D:MH1Q11","D:MH1Q17","D:MV2Q0",
	"D:MH2Q17","D:MV2Q14","D:MV2Q10","D:MVD2Q4","D:MV2Q2","D:MVD3Q4",
	"D:MV3Q6","D:MH3Q9","D:MV3Q12","D:MH3Q17","D:MV4Q0","D:MH4Q17","D:MV4Q14",
	"D:MV4Q10","D:MH4Q9","D:MVD4Q8","D:MH5Q3","D:MV5Q4","D:MV5Q6","D:MH5Q9","D:MV5Q12","D:MH5Q17",
	"D:MV6Q0","D:MH6Q17","D:MV6Q14","D:MS6Q12","D:MH6Q7","D:MHD6Q5","D:MVD6Q4","D:MV6Q2"};

    /**
     * These names carry no trailing padding, as in "D1Q3" against "D1Q3 " in horizontalBPMs, so
     * both sides must be trimmed before they can match.
     */
    private static final String[] movableHorizontalQuads={
	"D1Q3","D1Q5","D1Q11","D1Q17","D2Q17","D3Q9",
	"D3Q17","D4Q17","D4Q9","D5Q3","D5Q9","D5Q17","D6Q17","D6Q7","D6Q5"};
    private static final String[] movableVerticalQuads={
	"D1Q8","D20QU","D20QD","D2Q14","D2Q10","D2Q4","D2Q2",
	"D3Q4","D3Q6","D3Q12","D40QU","D40QD","D4Q14","D4Q10","D4Q8","D5Q4",
	"D5Q6","D5Q12","D60QU","D60QD","D6Q14","D6Q12","D6Q4","D6Q2"};

    /**
     * The last four are the "D_" setting names that also open the gain, filter, timer and prescale
     * settings lists, so only house 1's values are covered.
     */
    private static final String[] savedAcnetDevices = {
	"D:R3LLAM", "D:R3HLFB", "D:R3LLFR", "D:IBEAM", "D:IB", "D:BFIELD", "D_BPMGA1","D_BPMFI1","D_BPMTI1","D_BPMPS1"};

    /**
     * Repeats, in order, the 18 detector names, the 36 movable quad names and the 10 saved
     * devices, 64 entries in all. Any edit to those three lists has to be copied here by hand.
     */
    private static final String[] debuncherBPMDAQJobAcnetNames={"D:BPMAP1[]", "D:BPMAP2[]","D:BPMAP3[]", "D:BPMAP4[]","D:BPMAP5[]", "D:BPMAP6[]","D:BPMAI1[]", "D:BPMAI2[]","D:BPMAI3[]", "D:BPMAI4[]","D:BPMAI5[]", "D:BPMAI6[]","D:BPMAD1[]", "D:BPMAD2[]","D:BPMAD3[]", "D:BPMAD4[]","D:BPMAD5[]", "D:BPMAD6[]","D:MH1Q3","D:MH1Q5","D:MV1Q8","D:MH1Q11","D:MH1Q17","D:MV2Q0",
       "D:MH2Q17","D:MV2Q14","D:MV2Q10","D:MVD2Q4","D:MV2Q2","D:MVD3Q4",
       "D:MV3Q6","D:MH3Q9","D:MV3Q12","D:MH3Q17","D:MV4Q0","D:MH4Q17","D:MV4Q14",
       "D:MV4Q10","D:MH4Q9","D:MVD4Q8","D:MH5Q3","D:MV5Q4","D:MV5Q6","D:MH5Q9","D:MV5Q12","D:MH5Q17",
       "D:MV6Q0","D:MH6Q17","D:MV6Q14","D:MS6Q12","D:MH6Q7","D:MHD6Q5","D:MVD6Q4","D:MV6Q2","D:R3LLAM", "D:R3HLFB", "D:R3LLFR", "D:IBEAM", "D:IB", "D:BFIELD","D_BPMGA1","D_BPMFI1","D_BPMTI1","D_BPMPS1"};


    /**
     * Each reading list and its settings list share a digit at the same index. The digit is the
     * index plus one, so index 0 pairs "D:BPMUX1" with "D_BPMUX1".
     */
    private static final String[] debuncherTestGeneratorMuxNamesReadings={"D:BPMUX1", "D:BPMUX2","D:BPMUX3","D:BPMUX4", "D:BPMUX5","D:BPMUX6"};
    private static final String[] debuncherTestGeneratorMuxNamesSettings={"D_BPMUX1", "D_BPMUX2","D_BPMUX3","D_BPMUX4", "D_BPMUX5","D_BPMUX6"};

    private static final String[] debuncherBPMDigSwitch0NamesReadings={"D:BPMV01", "D:BPMV02","D:BPMV03", "D:BPMV04","D:BPMV05", "D:BPMV06"};
    private static final String[] debuncherBPMDigSwitch0NamesSettings={"D_BPMV01", "D_BPMV02","D_BPMV03", "D_BPMV04","D_BPMV05", "D_BPMV06"};

    private static final String[] debuncherBPMDigSwitch1NamesReadings={"D:BPMV11", "D:BPMV12","D:BPMV13", "D:BPMV14","D:BPMV15", "D:BPMV16"};
    private static final String[] debuncherBPMDigSwitch1NamesSettings={"D_BPMV11", "D_BPMV12","D_BPMV13", "D_BPMV14","D_BPMV15", "D_BPMV16"};

    /**
     * Unlike the readings, which use ':', and the settings, which use '_', these names use '|'
     * after "D".
     */
    private static final String[] debuncherBPMAquisitionStateNames ={"D|BPMTC1", "D|BPMTC2","D|BPMTC3", "D|BPMTC4","D|BPMTC5", "D|BPMTC6"};

    private static final String[] debuncherBPMChannelStartNamesSettings ={"D_BPMCS1", "D_BPMCS2","D_BPMCS3", "D_BPMCS4","D_BPMCS5", "D_BPMCS6"};
    private static final String[] debuncherBPMChannelStopNamesSettings = {"D_BPMCE1", "D_BPMCE2","D_BPMCE3", "D_BPMCE4","D_BPMCE5", "D_BPMCE6"};
    private static final String[] debuncherBPMChannelGainNamesSettings ={"D_BPMGA1", "D_BPMGA2","D_BPMGA3", "D_BPMGA4","D_BPMGA5", "D_BPMGA6"};
    private static final String[] debuncherBPMFilterPointsNamesSettings ={"D_BPMFI1", "D_BPMFI2","D_BPMFI3", "D_BPMFI4","D_BPMFI5", "D_BPMFI6"};
    private static final String[] debuncherBPMConversionTimerNamesSettings ={"D_BPMTI1", "D_BPMTI2","D_BPMTI3", "D_BPMTI4","D_BPMTI5", "D_BPMTI6"};
    private static final String[] debuncherBPMTimerPrescaleNamesSettings={"D_BPMPS1", "D_BPMPS2","D_BPMPS3", "D_BPMPS4","D_BPMPS5", "D_BPMPS6"};
 

    /**
     * Holds one flag shared by the whole class. It starts false and changes only through
     * setClassBugs.
     */
    private static boolean classBugs = false;


    /**
     * get the list of all horizontal BPM devices
     *
     * @return array of device names
     */
    public static String[] getHorizontalBPMs(){
	// Returns the shared array itself, not a copy. A caller that writes into it changes the table
	// for every other user. The same holds for every array getter here.
	return horizontalBPMs;
    }

    /**
     * get the list of all vertical BPM devices
     *
     * @return array of device names
     */
    public static String[] getVerticalBPMs(){
	return verticalBPMs;
    }

    /**
     * get the a specific horizontal BPM device
     *
     * @return device names
     */
    public static String getHorizontalBPMName(int index){
	// An index outside 0 to 59 throws ArrayIndexOutOfBoundsException. The same applies to every
	// indexed getter, each bounded by its own list's length.
	return horizontalBPMs[index];
    }

    /**
     * get the a specific vertical BPM device
     *
     * @return device names
     */
    public static String getVerticalBPMName(int index){
	return verticalBPMs[index];
    }

    /**
     * get the Debuncher BPM Detector Acnet name
     *
     * @return Acnet device names
     */
    public static String getDebuncherBPMAcnetDeviceName(int index){
	return debuncherBPMAcnetDeviceNames[index];
    }

    /**
     * get the list of all BPM Detector Acnet names
     *
     * @return Acnet device names
     */
    public static String[] getDebuncherBPMAcnetDeviceNames(){
	return debuncherBPMAcnetDeviceNames;
    }

    /**
     * get the Debuncher BPM Movable Quad Acnet name
     *
     * @return Acnet device names
     */
    public static String getDebuncherBPMMovableQuadAcnetDeviceName(int index){
	return movableQuadsAcnetNames[index];
    }

    /**
     * get the list of all BPM Movable Quad Acnet names
     *
     * @return Acnet device names
     */
    public static String[] getDebuncherBPMMovableQuadAcnetDeviceNames(){
	return movableQuadsAcnetNames;
    }

    /**
     * get the Debuncher BPM Movable Horiz. Quad Acnet name
     *
     * @return Acnet device names
     */
    public static String getDebuncherBPMMovableHorizQuadAcnetDeviceName(int index){
	// Returns a name without the "D:" prefix, taken from movableHorizontalQuads and not from
	// movableQuadsAcnetNames.
	return movableHorizontalQuads[index];
    }

    /**
     * get the list of all BPM Movable Horiz. Quad Acnet names
     *
     * @return Acnet device names
     */
    public static String[] getDebuncherBPMMovableHorizQuadAcnetDeviceNames(){
	return movableHorizontalQuads;
    }

    /**
     * get the Debuncher BPM Movable Vert. Quad Acnet name
     *
     * @return Acnet device names
     */
    public static String getDebuncherBPMMovableVertQuadAcnetDeviceName(int index){
	// Returns a name without the "D:" prefix, taken from movableVerticalQuads. That list has 24
	// entries, while movableQuadsAcnetNames has 36.
	return movableVerticalQuads[index];
    }

    /**
     * get the list of all BPM Movable Vert Quad Acnet names
     *
     * @return Acnet device names
     */
    public static String[] getDebuncherBPMMovableVertQuadAcnetDeviceNames(){
	return movableVerticalQuads;
    }

    /**
     * get the Debuncher BPM Saved Acnet name
     *
     * @return Acnet device names
     */
    public static String getDebuncherBPMSavedAcnetDeviceName(int index){
	return savedAcnetDevices[index];
    }

    /**
     * get the list of all BPM Saved Acnet names
     *
     * @return Acnet device names
     */
    public static String[] getDebuncherBPMSavedAcnetDeviceNames(){
	return savedAcnetDevices;
    }

    /**
     * get the Debuncher BPM Test Generator Mux Reading names
     *
     * @return Acnet device names
     */
    public static String getDebuncherTestGeneratorMuxNamesReadings(int index){
	return debuncherTestGeneratorMuxNamesReadings[index];
    }

    /**
     * get the list of all BPM Test Generator Mux Reading names
     *
     * @return Acnet device names
     */
    public static String[] getDebuncherTestGeneratorMuxNamesReadings(){
	return debuncherTestGeneratorMuxNamesReadings;
    }

    /**
     * get the Debuncher BPM Test Generator Mux Settings name
     *
     * @return Acnet device names
     */
    public static String getDebuncherTestGeneratorMuxNamesSettings(int index){
	return debuncherTestGeneratorMuxNamesSettings[index];
    }

    /**
     * get the list of all BPM Test Generator Mux Settings names
     *
     * @return Acnet device names
     */
    public static String[] getDebuncherTestGeneratorMuxNamesSettings(){
	return debuncherTestGeneratorMuxNamesSettings;
    }

 
    public static String[] getAllBPMDetectors(){
	return allBPMDetectors;
    }

    public static String getBPMDetectorName(int index){
	// The index is a position in the merged 120-entry list, not in either plane list.
	return allBPMDetectors[index];
    }

 
    public static String getBPMHouseName(int index){
	// Valid indices run from 0 to 5, with index 0 giving "House D10".
	return allBPMHouseNames[index];
    }

    public static String[] getAllBPMHouseNames(){
	return allBPMHouseNames;
    }

    public static String[] getBPMDigSwitch0NamesReadings(){
	return debuncherBPMDigSwitch0NamesReadings;
    }

    public static String getBPMDigSwitch0Reading(int index){
	return debuncherBPMDigSwitch0NamesReadings[index];
    }

    public static String[] getBPMDigSwitch0NamesSettings(){
	return debuncherBPMDigSwitch0NamesSettings;
    }

    public static String getBPMDigSwitch0Settings(int index){
	return debuncherBPMDigSwitch0NamesSettings[index];
    }

    public static String[] getBPMDigSwitch1NamesReadings(){
	return debuncherBPMDigSwitch1NamesReadings;
    }

    public static String getBPMDigSwitch1Reading(int index){
	return debuncherBPMDigSwitch1NamesReadings[index];
    }

    public static String[] getBPMDigSwitch1NamesSettings(){
	return debuncherBPMDigSwitch1NamesSettings;
    }

    public static String getBPMDigSwitch1Settings(int index){
	return debuncherBPMDigSwitch1NamesSettings[index];
    }
 
 
    public static String[] getdebuncherBPMAquisitionStateStatusNames(){
	return debuncherBPMAquisitionStateNames;
    }
 
    public static String[] getdebuncherBPMChannelStartNamesSettings(){
	return debuncherBPMChannelStartNamesSettings;
    }

    public static String[] getdebuncherBPMChannelStopNamesSettings(){
	return debuncherBPMChannelStopNamesSettings;
    }

    public static String[] getdebuncherBPMChannelGainNamesSettings(){
	return debuncherBPMChannelGainNamesSettings;
    }

    public static String[] getdebuncherBPMFilterPointsNamesSettingss(){
	return debuncherBPMFilterPointsNamesSettings;
    }

    public static String[] getdebuncherBPMConversionTimerNamesSettings(){
	return debuncherBPMConversionTimerNamesSettings;
    }

    public static String[] getdebuncherBPMTimerPrescaleNamesSettings(){
	return debuncherBPMTimerPrescaleNamesSettings;
    }

    public static String[] getdebuncherBPMDAQJobAcnetNames(){
	return debuncherBPMDAQJobAcnetNames;
    }

    /**
     * set/unset class-wide default for dumping bug messages.
     *
     */

    public static void setClassBugs(boolean onOff){
	classBugs=onOff;
    }

   /**
     * get class-wide default for dumping bug messages.
     *
     */

    public static boolean isClassBugs(){
	return classBugs;
    }

    /**
     * get String representation.
     *
     */


    @Override
    public String toString(){


	// Builds the same class-name-at-hash text that Object.toString produces.
	return getClass().getName() + '@' + Integer.toHexString(hashCode());


    }


};
