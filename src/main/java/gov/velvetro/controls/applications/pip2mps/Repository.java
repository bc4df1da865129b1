/*
 * Keeps a channel model made of lists of actuators, states, configurations, channel types and
 * beamline channels, plus one list of per-channel enabled flags for every actuator, state and
 * configuration combination, keyed by a flat integer index. The model can be filled with defaults
 * by init, saved to and loaded from a local serialized file, or packed into two 16-bit word arrays
 * that are written to, or read back from, a names device and a mappings device. Device reads,
 * writes and analyses run as tasks on one single-threaded scheduler and report back through the
 * Refresh object's status, refresh and popup calls. The analysis compares the mappings device
 * against the in-memory mapping for the current mode and configuration, then checks pairs of
 * actuators' register words for differing bits.
 */
package gov.velvetro.controls.applications.pip2mps;

import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.helpers.DmqSupport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Implements Serializable, but saveFile writes the six collections one by one rather than this
 * object.
 */
public class Repository implements Serializable {
    
    /**
     * Device names are read by DmqReading as given, and are written by SettingTask with ':'
     * replaced by '_' and a [0:2047] range suffix.
     */
    public static String NAMES_DEVICE    = "G:MPSCNM";
    public static String MAPPINGS_DEVICE = "G:MPSCMP";
    
    /**
     * Number of words read from each device; the saved images are built in 4096-word buffers.
     */
    public static int DEVICE_LENGTH = 4096;
    
    
    /**
     * Polarity labels; init gives every channel "NORMAL".
     */
    public static String POLARITY[] = new String[] {"NORMAL", "INVERTED"};
    
    
    private ArrayList<Actuator> actuators;
    private ArrayList<State> states;
    private ArrayList<Configuration> configurations;    
    private ArrayList<ChannelType> types;
    private ArrayList<Channel> beamline;
    /**
     * Key n is the flat index actuator*nStates*nConfigs + state*nConfigs + config, all zero-based,
     * built in that nesting order by init and consistencySetup and read the same way by analysis.
     * Each value holds one Channel per beamline channel, in beamline order, carrying that
     * combination's enabled flag. Example with 4 states and 3 configurations: actuator 2, state 3,
     * configuration 1 is key 1*12 + 2*3 + 0 = 18.
     */
    private HashMap<Integer, ArrayList<Channel>> mapping;
    
    /**
     * Enabled flags captured by copy for a later paste; transient, so it never travels with
     * serialization.
     */
    private final transient ArrayList<Boolean> copy = new ArrayList<>();
    
    /**
     * One worker thread runs every scheduled task in turn, so a load, save or analysis never
     * overlaps another, but all of them run off the caller's thread.
     */
    private final ScheduledExecutorService exec = Executors.newSingleThreadScheduledExecutor();
     
    private final Refresh main;
    
    /**
     * Set by loadFromRepository and StartUpTask; loading the local file leaves it unchanged.
     */
    public boolean isLoadedFromRepository = false;

    /**
     * Starts with empty collections; init, a load or startUp must fill them before the getters
     * return anything useful.
     */
    public Repository(Refresh main) {
        this.main = main;
        actuators      = new ArrayList<>();
        states         = new ArrayList<>();
        configurations = new ArrayList<>();
        types          = new ArrayList<>();
        beamline       = new ArrayList<>();
        mapping        = new HashMap<>();
    }
    
    /**
     * With the flags as set, only the local file is written; any exception is swallowed without a
     * status message.
     */
    public void save(){
        boolean local     = true;
        boolean repo      = false;
        
        try {            
            if(local){ saveFile("Repository.ser");             }
            if(repo ) { saveToDevice(); }
        }catch(Exception e){}
    }
    
    /**
     * Only queues the device write via saveToDevice; the outcome arrives later through
     * SettingTask's status and popup.
     */
    public void saveToRepository(){
        try {  saveToDevice(); }catch(Exception e){}
    }
    
    public void saveToLocalFile(){
        try {  saveFile("Repository.ser"); }catch(Exception e){}
    }
     
   
    /**
     * Replaces everything with a default model: 5 actuators, 4 states, 3 configurations, 2 types
     * and 64 channels, giving 5*4*3 = 60 mappings under keys 0 to 59, each with every channel
     * disabled.
     */
    public void init(){
        actuators.clear();
        states.clear();
        configurations.clear();
        types.clear();
        beamline.clear();
        mapping.clear();
        
        actuators.add(new Actuator(1,"LEBT CHOPPER"));
        actuators.add(new Actuator(2,"IS HV"));
        actuators.add(new Actuator(3,"IS MODULATOR"));
        actuators.add(new Actuator(4,"LEBT BEND"));
        actuators.add(new Actuator(5,"CROWBAR"));
        
        configurations.add(new Configuration(1, "LEBT"));
        configurations.add(new Configuration(2, "MEBT"));
        configurations.add(new Configuration(3, "FULL LINE"));
        
        states.add(new State(1, "MACHINE OFF"));
        states.add(new State(2, "NO BEAM"));
        states.add(new State(3, "DIAGNOSTICS MODE"));
        states.add(new State(4, "OPERATIONAL MODE"));
        
        types.add(new ChannelType(1, "STATUS"));
        types.add(new ChannelType(2, "MOVABLE"));
        
        for(int n=0;n<64;n++){
            // Each channel gets its own ChannelType object with id 1 and the first type's name, so
            // editing one channel's type object does not reach the others.
            beamline.add(new Channel(n+1, "Channel " + (n + 1), "XXX", "NORMAL", new ChannelType(1, types.get(0).getName()), false));                 
        }
        
        // This nesting order fixes the key layout described on the mapping field; changing it
        // would misalign keys with analysis and consistencySetup.
        int n = 0;
        for(Actuator actuator : actuators){
            for(State state : states){
                for(Configuration config : configurations){                    
                    ArrayList<Channel> list = new ArrayList<>();
                    for(Channel channel : beamline){
                        // Fresh Channel objects per mapping, so the enabled flags of different
                        // mappings are independent.
                        list.add(new Channel(channel.getId(), channel.getName(), channel.getPanel(), channel.getPolarity(), new ChannelType(1, types.get(0).getName()), false));
                    }
                    mapping.put(n++, list);
                }
            }
        }
    }        
    
    /**
     * With repo fixed to true, this always reads the devices and the local-copy branch is not
     * taken.
     */
    public void load(){
        boolean local     = false;
        boolean repo      = true;
                                
        if(repo) { loadFromRepository(); }
        else if(local) { loadFromLocalCopy(); }
    }
    
    public void loadFromRepository(){        
        // loadFromDevice only queues LoadData, so the flag is set as soon as the task is queued,
        // before the read has run; read failures surface through LoadData's own status message,
        // not this catch.
        try { loadFromDevice(); isLoadedFromRepository = true;}catch(Exception e){ main.status("ERROR: Loading From Repository : " + e.getMessage());}
    }
    
    public void loadFromLocalCopy(){        
        // Reads the serialized file, then refreshes the view; because loadFile assigns fields one
        // by one, a failure part way leaves the fields read so far already replaced.
        try { loadFile("Repository.ser"); main.refresh(); main.status("Loading From Local Copy");}catch(Exception e){ main.status("ERROR: Loading From Locsl Copy : " + e.getMessage());}
    }
 
    /**
     * Snapshots each channel's enabled flag by position, not by id.
     */
    public void copy(ArrayList<Channel> beamline){
        copy.clear();
        beamline.forEach(channel -> copy.add(channel.isEnabled()));        
    }
    
    public void paste(ArrayList<Channel> beamline){
        // Pastes only onto a list of exactly the copied length; otherwise nothing changes.
        if(copy.size() == beamline.size()){
             for(int n=0;n<copy.size();n++){
                 beamline.get(n).setEnabled(copy.get(n));
             }
        }
    }    
    
    /**
     * Repairs the model after types, actuators, states or configurations change. Each channel
     * keeps its type if the id still exists, otherwise it gets the first type, which therefore
     * must exist. Then every key from 0 to actuators*states*configurations-1 gets a fresh list
     * matching the new beamline, keeping old flags by position; positions past an old list's end,
     * and keys with no old list, start disabled.
     */
    public void consistencySetup(){
        ArrayList<Channel> temp = new ArrayList<>();
        
        for(Channel channel : beamline){
            ChannelType type = channel.getType();
            // Lookup is by id only, and a match keeps the channel's own type name, even if the
            // listed type with that id has a different one.
            if(foundType(type)){
                temp.add(new Channel(channel.getId(), channel.getName(), channel.getPanel(), channel.getPolarity(), new ChannelType(type.getId(), type.getName()),false));            
            }else {
                temp.add(new Channel(channel.getId(), channel.getName(), channel.getPanel(), channel.getPolarity(), types.get(0),false));
                System.out.println("Type not found : " + type.getId() + " : " + type.getName());
            }
        }
        
        // The rebuilt list replaces beamline before the mapping pass, so the mapping lists follow
        // the repaired channels.
        beamline = temp;
        
        int n = 0;
        for(Actuator actuator : actuators){
            for(State state : states){
                for(Configuration config : configurations){                    
                    ArrayList<Channel> list = new ArrayList<>();
                    if(mapping.containsKey(n)){
                        ArrayList<Channel> old = mapping.get(n);
                        int index = 0;
                        for(Channel channel : beamline){                            
                            // Example: if an old list had 64 entries and beamline now has 66,
                            // channels 65 and 66 come in disabled.
                            list.add(new Channel(channel.getId(), channel.getName(), channel.getPanel(), channel.getPolarity(), channel.getType(), index < old.size() ? old.get(index).isEnabled() : false));
                            index++;
                        }                     
                    }else {
                        for(Channel channel : beamline){                            
                            list.add(new Channel(channel.getId(), channel.getName(), channel.getPanel(), channel.getPolarity(), channel.getType(), false));                            
                        }                    
                    }
                    mapping.put(n++, list);
                }
            }
        }
     }
        
    private boolean foundType(ChannelType type){
        for(ChannelType t : types){
            if(t.getId() == type.getId()){
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * The name match ignores case and surrounding spaces, so " STATUS " from a device line matches
     * "Status"; an unknown name falls back to the first type, and an empty type list throws.
     */
    private ChannelType getType(String name){
        for(ChannelType t : types){
            if(t.getName().trim().equalsIgnoreCase(name.trim())){
                return t;
            }
        }
        
        return types.get(0);
    }    
       
    /**
     * The read order must mirror saveFile's write order exactly; the generic casts are unchecked,
     * so a file with another layout can fail here with ClassCastException or later on first use.
     */
    private void loadFile(String fileName) throws Exception { // Loading from local file
        FileInputStream fis = new FileInputStream(new File(fileName));
        ObjectInputStream ois   = new ObjectInputStream(fis);
        
        actuators      = (ArrayList<Actuator>) ois.readObject();
        states         = (ArrayList<State> )ois.readObject();
        configurations = (ArrayList<Configuration> ) ois.readObject();
        types          = (ArrayList<ChannelType> ) ois.readObject();
        beamline       = (ArrayList<Channel> ) ois.readObject();
        mapping        = (HashMap<Integer, ArrayList<Channel>> ) ois.readObject();
            
        ois.close();
        fis.close();
    }
        
    /**
     * Writes the six collections as separate objects in the fixed order loadFile reads back; the
     * copy buffer and scheduler are not written.
     */
    private void saveFile(String Filename) throws Exception { // Save to local file
        FileOutputStream fos = new FileOutputStream(new File(Filename));
        ObjectOutputStream oos   = new ObjectOutputStream(fos);
        
        oos.writeObject(actuators);
        oos.writeObject(states);
        oos.writeObject(configurations);
        oos.writeObject(types);
        oos.writeObject(beamline);
        oos.writeObject(mapping);
            
        oos.close();
        fos.close();    
    }
    
   
    /**
     * Returns at once; LoadData runs later on the scheduler thread.
     */
    public  void loadFromDevice() throws Exception{
       exec.schedule(new LoadData(), 0, TimeUnit.MILLISECONDS);
    }
    
    /**
     * Reads both devices, rebuilds the model with loadDataFromDevice, then refreshes; any
     * exception is printed and reported via status.
     */
    public class LoadData implements Runnable {

        @Override
        public void run() {
            try {                
                main.status("Starting DAQ - Loading From Repository");
                
                DmqSupport dae = (DmqSupport) ApplicationManager.getDaeSupport();
                
                DmqReading reading = new DmqReading(dae.getDaqClient());
                
                // The first element of each result is cast to the word array; both devices are
                // read before the model is touched, so a failed read leaves it intact.
                Object array1[] = reading.readDevice(NAMES_DEVICE, 0, DEVICE_LENGTH, 0);
                Object array2[] = reading.readDevice(MAPPINGS_DEVICE, 0, DEVICE_LENGTH, 0);
                
                loadDataFromDevice((double[])array1[0], (double[])array2[0]);
                
                main.status("Completing DAQ - Loading From Repository");
                
                main.refresh();
                
            }catch(Exception e){
                e.printStackTrace();
                main.status("Error: Reading Devices : " + e.getMessage());
            }
        }        
    }
        
    /**
     * Decodes the two images written by saveToDevice. Names words 0 to 4 hold the counts of
     * actuators, states, configurations, types and channels; the rest hold characters packed two
     * per word, low byte first, each name ended by a NUL. Mapping word 0 holds the mapping count
     * and word 1 the channel count, followed by each mapping's enabled flags packed 16 channels
     * per word. Ids are reassigned as 1-based positions.
     */
    private void loadDataFromDevice(double[] array1, double[] array2){                        
        short data[] = new short[array1.length];
        
        // Device values arrive as doubles; the cast back to short restores the 16-bit words that
        // were written.
        for(int n=0;n<data.length;n++){ data[n] = (short)array1[n]; } // Names Data       
              
        short nactuators = data[0];
        short nstates    = data[1];        
        short ncofig     = data[2];
        short ntypes     = data[3];
        short nchannels  = data[4];               
        
        String name = "";
        
        int nspaces = 0;
        
        System.out.println("Mapping : " + nactuators + " : " + nstates + " : " +  ncofig + "  : " + ntypes + " : " + nchannels);
                               
        // Example: word 16961 gives low 16961 % 256 = 65, 'A', and high 16961 / 256 = 66, 'B', so
        // "AB". The NUL terminators stay in the string as char 0 for resolveText to split on.
        for(int n=5;n<data.length;n++){
            
           String low = "" + (char)(data[n] % 256);
           String high =  "" + (char)((data[n]/256) % 256);
           
           name  += low + high;     
           
           if(" ".equals(low)) nspaces++;
           if(" ".equals(high)) nspaces++;
        }
        
        // mapping is not cleared; keys 0 to the device's mapping count minus one are overwritten
        // below.
        actuators.clear();
        states.clear();
        configurations.clear();
        types.clear();
        beamline.clear();
        
        // One-element array used as a cursor that resolveText advances past each NUL, so
        // successive calls return successive names in the fixed order actuators, states,
        // configurations, types, channels.
        int position[] = new int[] {0};
        
        for(int n=0;n<nactuators;n++){
            String nm = resolveText(name, position);
            actuators.add(new Actuator(n+1, nm));
        }
                
        for(int n=0;n<nstates;n++){
            String nm = resolveText(name, position);
            states.add(new State(n+1, nm));
        }
        
        for(int n=0;n<ncofig;n++){
            String nm = resolveText(name, position);
            configurations.add(new Configuration(n+1, nm));
        }
        
        for(int n=0;n<ntypes;n++){
            String nm = resolveText(name, position);
            types.add(new ChannelType(n + 1, nm));
        }
        
        for(int n=0;n<nchannels;n++){
            String nm = resolveText(name, position);
            // Channel lines are written as "name : panel : polarity : type", so the tokens keep
            // their surrounding spaces; getType trims the type token, and the other fields are
            // stored as read.
            String tokens[] = nm.split(":");
            if(tokens.length >= 4){
                beamline.add(new Channel(n+1, tokens[0], tokens[1], tokens[2], getType(tokens[3]), false));
            }else {
                // A line with fewer than four fields becomes a placeholder channel with the STATUS
                // type lookup, and the line is printed.
                beamline.add(new Channel(n+1, "CHANNEL " + (n+1), "  XXX", "  NORMAL", getType("STATUS"), false));
                System.out.println("Line error : " + n + " : " + nm);
            }
        }
       
        data = new short[array2.length];
        
        for(int n=0;n<data.length;n++){ data[n] = (short)array2[n]; } // Mapping data
        
        int n = 0;
        
        // Despite their names, these hold the mapping count and the channel count, in the order
        // saveToDevice wrote them.
        nstates    = data[n++];
        nactuators = data[n++];
                
        int ilow = 0;
                
        boolean map[][] = new boolean[nstates][nactuators];
        
        System.out.println("Mapping : " + nstates + " : " +  nactuators);       
               
        // Each mapping is rebuilt from the just-decoded beamline, one bit per channel in beamline
        // order, rather than from the stored channel count.
        while(ilow < nstates ){
            ArrayList<Channel> list = new ArrayList<>();  
            int istate = 0;
            for(Channel channel : beamline){
                ChannelType type = channel.getType();   
                boolean b = false;
                // Bit istate of word n gives the channel's flag; after 16 channels the cursor
                // moves to the next word and restarts at bit 0. (short)2^15 wraps to -32768, which
                // still has only bit 15 set, so all 16 bits test correctly. Reading past the array
                // end yields false.
                if(istate < 16){
                    b = (data[n] & (short)Math.pow(2.0, istate)) != 0;
                    istate++;
                }else {
                    istate = 0;
                    n++;
                    b = (n < data.length) ? (data[n] & (short)Math.pow(2.0, istate)) != 0 : false;
                    istate++;
                }
	
                list.add(new Channel(channel.getId(), channel.getName(), channel.getPanel(), channel.getPolarity(), new ChannelType(type.getId(), type.getName()), b));
            }
            
            // Moves to the next mapping's first word. Example: 64 channels use words n to n+3 and
            // leave istate at 16, so this step lands on the next mapping's first word.
            if(istate != 0) n++;
            
            mapping.put(ilow++, list);            
        }               
               
    }
        
    /**
     * Collects characters from position[0] up to the next NUL and leaves position[0] just past it;
     * at the end of data it returns what was gathered, or an empty string once everything is
     * consumed.
     */
    private String resolveText(String data, int position[]){
        String name = "";        
        for(int n=position[0];n<data.length();n++){
            position[0]++;
            if(data.charAt(n) == 0) break;
            name += data.charAt(n);
        }
        
        return name;
    }
    
    /**
     * Allows only ASCII letters, digits, underscore, space and parentheses, which excludes ':' and
     * NUL, the field separator and name terminator of the device format. An empty string passes.
     */
    private boolean isValidString(String str){
        for(char c : str.toCharArray()){
            if(c >= 'a' && c <= 'z') continue;
            if(c >= 'A' && c <= 'Z') continue;
            if(c >= '0' && c <= '9') continue;
            if(c == '_' || c == ' ' || c == '(' || c == ')') continue;
            return false;
        }
        
        return true;
    }

    /**
     * Runs saveToDevice's packing without writing anything and returns the first problem found: an
     * invalid name or panel, a names image reaching 2048 words, or a mapping image reaching 2048
     * words; otherwise "OK". The 2048 limit matches the [0:2047] range SettingTask writes.
     */
    public  String isSaveValidated(){
        
        int n = 0;
        
        short data[] = new short[4096];
                
        int ifill = 0;
                     
        String name = "";
 
        // add returns the next free index, so each variable is the cursor after one more count
        // word; ichannel ends at 5, the first character word.
        int iname = add(data, actuators.size(), ifill);
        int istate = add(data,states.size(), iname);
        int iconfig = add(data, configurations.size(), istate);
        int itype = add(data, types.size(), iconfig);
        int ichannel = add(data, beamline.size(), itype);
               
        for(Actuator actuator : actuators){
            if(!isValidString(actuator.getName().trim())){
                 return "Invalid characters in < " + actuator.getName() + " >"; 
            }
            name += actuator.getName().trim() + (char)0;
        }
 
        for(State state : states){            
            if(!isValidString(state.getName().trim())){
                 return "Invalid characters in < " + state.getName() + " >";          
            }            
            name += state.getName().trim() + (char)0;
        }  
      
        for(Configuration configuration : configurations){            
            if(!isValidString(configuration.getName().trim())){
                 return "Invalid characters in < " + configuration.getName() + " >";                 
            } 
            name += configuration.getName().trim() + (char)0;
        }
      
        for(ChannelType type : types){            
            if(!isValidString(type.getName().trim())){
                 return "Invalid characters in < " + type.getName() + " >";           
            }           
            name += type.getName().trim() + (char)0;
        }
        
        for(Channel channel : beamline){            
            if(!isValidString(channel.getName().trim())){
                 return "Invalid characters in < " + channel.getName().trim() + " >";              
            }
            if(!isValidString(channel.getPanel().trim())){
                 return "Invalid characters in < " + channel.getPanel().trim() + " >";              
            }
            name += channel.getName().trim() + " : " + channel.getPanel().trim() + " : " + channel.getPolarity().trim() + " : " + channel.getType().getName().trim() + (char)0;
        }
        
        int nlow = 0;
        int nhigh = 0;
        short value = 0;
               
        // Two characters per word, the first in the low byte: "AB" gives 65 + 66*256 = 16961.
        // value is a short, so the += narrows the sum back to 16 bits.
        for(n=0;n<name.length();n++){
            int val = (int)name.charAt(n);
            value += val*(int)Math.pow(2.0, 8*nlow);
            if(++nlow == 2) { 
                ichannel = add(data, value, ichannel); 
                nlow = 0; 
                value = 0; 
            }
        }
        
        // An odd final character is flushed alone, with a zero high byte.
        if(nlow > 0) { 
            ichannel = add(data, value, ichannel);
            nlow = 0; 
            nhigh = 0; 
         }  
        
        if(ichannel >= 2048) return "Names devoice length exceeded 4096 : " + ichannel;
        
        // The mapping image uses a fresh buffer: word 0 is the mapping count, word 1 the channel
        // count, then each mapping's flags.
        data = new short[4096];
        
        ifill = 0;
               
        ifill = add(data, mapping.size(), ifill);
        int ibeamline = add(data, beamline.size(), ifill);
                   
        // Keys are fetched as 0 to size-1, matching the dense keys that init and consistencySetup
        // create.
        for(n=0;n<mapping.size();n++){
            ArrayList<Channel> list = mapping.get(n);
            istate    = 0;
            short nbits = 0;
            for(Channel channel : list){
                // The channel at position p sets bit p % 16 of its word, and a full word is
                // flushed when the 17th channel arrives. Example: 20 channels give one full word,
                // then a second word holding channels 17 to 20 in bits 0 to 3, flushed after the
                // loop.
                if(istate < 16){
                    nbits += channel.isEnabled() ? (short) Math.pow(2.0, istate)  : 0;
                    istate++;
                }else {                    
                    ibeamline = add(data, nbits, ibeamline);
                    istate = 0;
                    nbits = 0;
                    nbits += channel.isEnabled() ? (short) Math.pow(2.0, istate)  : 0;
                    istate++;                    
                }
            }
            if(istate > 0) ibeamline = add(data, nbits, ibeamline);
        }
                
        if(ibeamline >= 2048) return "Mapping devoice length exceeded 4096 : " + ibeamline;
        
        return "OK";
     
    }
    
    /**
     * Packs the same two images as isSaveValidated, without validation or length checks, converts
     * them to doubles and queues SettingTask to write them; the result is reported later by that
     * task.
     */
    private void saveToDevice(){       
        
        int n = 0;
        
        short data[] = new short[4096];
                
        int ifill = 0;
                     
        String name = "";
 
        int iname = add(data, actuators.size(), ifill);
        int istate = add(data,states.size(), iname);
        int iconfig = add(data, configurations.size(), istate);
        int itype = add(data, types.size(), iconfig);
        int ichannel = add(data, beamline.size(), itype);
               
        for(Actuator actuator : actuators){
            name += actuator.getName().trim() + (char)0;
        }
 
        for(State state : states){
            name += state.getName().trim() + (char)0;
        }        
      
        for(Configuration configuration : configurations){
            name += configuration.getName().trim() + (char)0;
        }
      
        for(ChannelType type : types){
            name += type.getName().trim() + (char)0;
        }
        
        for(Channel channel : beamline){
            name += channel.getName().trim() + " : " + channel.getPanel().trim() + " : " + channel.getPolarity().trim() + " : " + channel.getType().getName().trim() + (char)0;
        }
        
        int nlow = 0;
        int nhigh = 0;
        short value = 0;
        
        for(n=0;n<name.length();n++){
            int val = (int)name.charAt(n);
            value += val*(int)Math.pow(2.0, 8*nlow);
            if(++nlow == 2) { ichannel = add(data, value, ichannel); nlow = 0; value = 0; }
        }
        
        if(nlow > 0) { ichannel = add(data, value, ichannel); nlow = 0; nhigh = 0; }
        
        // A separate buffer, because data still holds the names image.
        short map[] = new short[4096];
        
        ifill = 0;
               
        ifill = add(map, mapping.size(), ifill);
        int ibeamline = add(map, beamline.size(), ifill);
                   
        for(n=0;n<mapping.size();n++){
            ArrayList<Channel> list = mapping.get(n);
            istate    = 0;
            short nbits = 0;
            for(Channel channel : list){
                if(istate < 16){
                    nbits += channel.isEnabled() ? (short) Math.pow(2.0, istate)  : 0;
                    istate++;
                }else {
                    ibeamline = add(map, nbits, ibeamline);
                    istate = 0;
                    nbits = 0;
                    nbits += channel.isEnabled() ? (short) Math.pow(2.0, istate)  : 0;
                    istate++;                    
                }
            }
            if(istate > 0) ibeamline = add(map, nbits, ibeamline);
        }
        
        try {
            double d[] = new double[4096];
            double m1[] = new double[4096];
            // All 4096 words are converted, although the device names used by SettingTask carry a
            // [0:2047] range.
            for(n=0;n<4096;n++){d[n] = (double)data[n];m1[n] = (double)map[n]; }
            exec.schedule(new SettingTask(d, m1), 0, TimeUnit.MILLISECONDS);
        }catch(Exception e){            
            main.status("Error: Settng Devices : " + e);
        }
        
    }
    
    /**
     * Runs the write on the scheduler thread; dd is the names image and mm the mappings image.
     */
    private class SettingTask implements Runnable{
            private final double[] dd;
            private final double[] mm;
            public SettingTask(double[] d, double [] m){
                this.dd = d;
                this.mm = m;
            }
            @Override
            public void run() {
                   main.status("Initating Device Setting.....");
                   
                   try { 
                       
                       // Range suffix appended to each device name; ':' in the names is replaced
                       // by '_' for the setting interface.
                       String app = "[0:2047]";
                                                      
                       DmqSupport dae = (DmqSupport) ApplicationManager.getDaeSupport();
                        
                       DmqSetting device1 = new DmqSetting(dae.getDaqClient(), NAMES_DEVICE.replace(':', '_') + app);
                       DmqSetting device2 = new DmqSetting(dae.getDaqClient(), MAPPINGS_DEVICE.replace(':', '_') + app);                       

                       device1.setting(NAMES_DEVICE.replace(':', '_')  + app, dd);
                       device2.setting( MAPPINGS_DEVICE.replace(':', '_')  + app, mm);     
                       DmqSetting devices[] = new DmqSetting[] {device1, device2};
                       
                       String msg = "";
                       
                       // Waits up to 10 seconds per device, polling every 50 ms, then stops it; an
                       // unfinished write is reported as timed out, and a finished one whose
                       // status is not "OK" adds that status. Devices are waited on in turn, so
                       // the worst case is about 20 seconds.
                       for (DmqSetting device : devices) {
                           long mills = System.currentTimeMillis();
                           long ms = 10000;                        
                           while (!device.isCompleted() && System.currentTimeMillis() < (mills + ms)) {
                               try { Thread.sleep(50);
                               } catch (Exception e) {
                               }
                           }
                           device.stop();
                           if (!device.isCompleted()) {
                               msg += "WARNING: Device " + device.getName() + " Setting Timed Out, ";
                           } else {
                               if (!"OK".equals(device.getStatus())) {
                                   msg += device.getStatus() + " , ";
                               }
                           }
                       }
                       
                       // Success only when neither device added a message; otherwise the collected
                       // messages go to both status and popup.
                       if ("".equals(msg)) {
                           main.status("SUCCESS: Configuration saved to Repository");
                           main.popup("SUCCESS: Configuration saved to Repository");
                       } else {
                           main.status("ERROR: Saving to Repository : " + msg);
                           main.popup("ERROR: Saving to Repository : " + msg);
                       }  
                       
                   }catch(Exception e){
                       main.status("ERROR: Saving to Repository : " + e.getMessage());
                       main.popup("ERROR: Saving to Repository : " + e.getMessage());
                   }
            }
        
               
    }
        
    /**
     * Returns the lowest bit position, 0 to 15, where the two words differ: 0b0100 and 0b0000 give
     * 2. Equal words also return 0, so callers use this only after checking that the words differ.
     */
    public static int bitDifference(short d1, short d2){
        for(int n=0;n<16;n++){
            short test = (short)Math.pow(2.0, n);
            if((test & d1) != (test & d2)) return n;
        }
        
        return 0;
    }
    
    /**
     * Queues the startup read; scheduling errors are swallowed.
     */
    public void startUp(){
        try { exec.schedule(new StartUpTask(), 0, TimeUnit.MILLISECONDS);}catch(Exception e){}
    }
    
    /**
     * Reads the names, mappings, a 1024-word register block and the mode and configuration values,
     * rebuilds the model from the first two, then stores an analysis of the live data against that
     * model before refreshing.
     */
    public class StartUpTask implements Runnable {

        @Override
        public void run() {
            try { 
                
                main.status("Starting DAQ - Loading Status");
                    
                DmqSupport dae = (DmqSupport) ApplicationManager.getDaeSupport();

                DmqReading reading = new DmqReading(dae.getDaqClient());

                Object array1[] = reading.readDevice(NAMES_DEVICE, 0, DEVICE_LENGTH, 0);
                Object array2[] = reading.readDevice(MAPPINGS_DEVICE, 0, DEVICE_LENGTH, 0);
                Object array3[] = reading.readDevice("P_MPSPG", 0, 1024, 0);
                Object array4[] = reading.readDevice("V:MPSMOD", 0, 2, 0);   // Mode
                Object array5[] = reading.readDevice("V:MPSCFG", 0, 2, 0);   // Configuration

                // Register index tables into the 1024-word block, four entries per actuator at
                // index j*4+n; they are passed to analysis as the input, polarity and response
                // tables, and a 0 entry is skipped by sanityCheck.
                int imap[] = new int[] {80, 88, 104, 0, 81, 89, 105, 0, 80, 88, 104, 0, 81, 89, 105, 0, 0, 0, 0, 0};
                int ipol[] = new int[] {84, 92, 108, 0, 85, 93, 109, 0, 84, 92, 108, 0,  85, 93, 109, 0, 0, 0, 0, 0};
                int irsp[] = new int[] {86, 94, 110, 0, 123, 124, 125, 0, 99, 100, 101, 0, 87, 95, 111, 0, 0, 0, 0, 0};
                
                loadDataFromDevice((double[]) array1[0], (double[]) array2[0]) ;
                
                lastAnalysis = analysis(
                        (double[]) array1[0], 
                        (double[]) array2[0]  , 
                        (double[]) array3[0], 
                        ((double[]) array4[0])[0], 
                        ((double[]) array5[0])[0], 
                        imap, 
                        ipol, 
                        irsp, 
                        null, 
                        5);
                                                       
                main.refresh();

                main.status("Completing DAQ - Loading Status");

                // Set only after the read and analysis succeed; failures are only printed.
                isLoadedFromRepository = true;
             }catch(Exception e){
                e.printStackTrace();
            }           
        }       
    }
    
    
    /**
     * Queues AnalyzeData; scheduling errors are swallowed.
     */
    public void refreshAnalysis(){
        try { analyzeDevices();}catch(Exception e){}
    }
    
    private  void analyzeDevices() throws Exception{
       exec.schedule(new AnalyzeData(), 0, TimeUnit.MILLISECONDS);
    }
    
    /**
     * Same reads and tables as StartUpTask, but the in-memory model is not reloaded, so edits not
     * yet saved are compared against what the devices hold.
     */
    public class AnalyzeData implements Runnable {

        @Override
        public void run() {
            try {                
                main.status("Starting DAQ - Loading Status");
                
                DmqSupport dae = (DmqSupport) ApplicationManager.getDaeSupport();
                
                DmqReading reading = new DmqReading(dae.getDaqClient());
                
                Object array1[] = reading.readDevice(NAMES_DEVICE, 0, DEVICE_LENGTH, 0);
                Object array2[] = reading.readDevice(MAPPINGS_DEVICE, 0, DEVICE_LENGTH, 0);
                Object array3[] = reading.readDevice("P_MPSPG", 0, 1024, 0);
                Object array4[] = reading.readDevice("V:MPSMOD", 0, 2, 0);   // Mode
                Object array5[] = reading.readDevice("V:MPSCFG", 0, 2, 0);   // Configuration
  
                int imap[] = new int[] {80, 88, 104, 0, 81, 89, 105, 0, 80, 88, 104, 0, 81, 89, 105, 0, 0, 0, 0, 0};
                int ipol[] = new int[] {84, 92, 108, 0, 85, 93, 109, 0, 84, 92, 108, 0,  85, 93, 109, 0, 0, 0, 0, 0};
                int irsp[] = new int[] {86, 94, 110, 0, 123, 124, 125, 0, 99, 100, 101, 0, 87, 95, 111, 0, 0, 0, 0, 0};
                
                lastAnalysis = analysis(
                        (double[]) array1[0], 
                        (double[]) array2[0]  , 
                        (double[]) array3[0], 
                        ((double[]) array4[0])[0], 
                        ((double[]) array5[0])[0], 
                        imap, 
                        ipol, 
                        irsp, 
                        null, 
                        5);

                
                main.refresh();
                
                main.status("Completing DAQ - Loading Status");
                
             }catch(Exception e){
                e.printStackTrace();
            }           
        }              
    }
    
    
    /**
     * Element 0 is a "mode:config" header, wrapped in asterisks when the mappings disagree; later
     * elements are report lines. Each analysis run replaces the whole array.
     */
    public  String[] lastAnalysis = new String[] {"Unknown:Unknown"};
    
    /**
     * Builds the report. It decodes the mappings image into map[mapping][channel] the same way
     * loadDataFromDevice does, then for each actuator compares the flags at key
     * actuator*states*configs + mode*configs + config with the in-memory mapping, and finally
     * appends sanityCheck's findings. Counts come from the names image, while mode and
     * configuration names come from the in-memory lists.
     */
    private String[] analysis(double mapping_names[], double configdt[], double history[],  double modeval, double cfgval, int iregints[], int iregpol[], int iresp[], int itmr[], int  actid){
        
        ArrayList<String> al = new ArrayList<>();
        
        try {
                 
        String mode = "Unknown";
        String config = "Unknown";
        
        // Mode and configuration values are 1-based; a value outside the current lists leaves
        // "Unknown" and an index of -1 or beyond.
        int mval = (int)(modeval - 1);
        int cval = (int)(cfgval - 1);
        
        if(mval >= 0 && mval < getStateNames().length) mode = getStateNames()[mval];
        if(cval >= 0 && cval < getConfigurationNames().length) config = getConfigurationNames()[cval];
       
        al.add(mode + ":" + config);
        
        al.add("--System Analysis--".toUpperCase());
        
        al.add("Current Machine Mode : " + mode);
        al.add("Current Machine Configuration : " + config);
               
        
        short ndata[] = new short[mapping_names.length];
        
        for(int n=0;n<ndata.length;n++){ndata[n] = (short)mapping_names[n];}
         
        short nactuators = ndata[0];
        short nstates    = ndata[1];
        short ncofig     = ndata[2];
        short ntypes     = ndata[3];
        short nchannels  = ndata[4];       
        
        short data[] = new short[configdt.length];
        
        for(int n=0;n<data.length;n++){ data[n] = (short)configdt[n]; } // Mapping data       
              
        int n = 0;
        
        short nmappings = data[n++];
        short nchans    = data[n++];
                

        boolean map[][] = new boolean[nmappings][nchans];
               
        for(int i=0;i<nmappings;i++){
             
            int j = 0;        
            for(int k=0;k<nchans;k++){
                               
                boolean b = false;
                if(j < 16){
                    b = (data[n] & (short)Math.pow(2.0, j)) != 0;
                    j++;
                }else {
                    j = 0;
                    n++;
                    short z = (short)Math.pow(2.0, j);
                    b = (n < data.length) ? (z & data[n]) != 0 : false;
                    j++;
                }
	        map[i][k] = b;
            }
            
            if(j != 0) n++;           
        } 
        
        boolean mpsStatus = (((int)history[39]) & 4096) != 0;
        
        if(mval == 3 && mpsStatus){          
            al.add("--Checking that Global enable is ENABLED for Operational Machine mode--".toUpperCase());
            al.add("Movable Channels Global Enable is DISABLED...No detection for movable channels");            
        }
        
        al.add("--Checking that channels are correctly mapped for current Mode and Configuration--".toUpperCase());
        
        boolean consistent = true;
        
        // Example with 4 states and 3 configurations, in mode 4 (mval 3) and configuration 2 (cval
        // 1): actuator 0 checks key 10 and actuator 1 key 22. An out-of-range mode or
        // configuration makes the index invalid, and the exception becomes an "Exception:" line.
        for(int i=0;i<nactuators;i++){
            
            int s = (i*nstates*ncofig) + (mval*ncofig) + cval;
            
            boolean b[] = map[s];
            
            ArrayList<Channel> list = mapping.get(s);
            
            for(int j=0;j<b.length;j++){
                
                Channel c = list.get(j);
                
                // Compares up to the device's channel count; a shorter in-memory list throws, and
                // the catch below reports it.
                if(b[j] != list.get(j).isEnabled()){
                    consistent = false;                    
                    al.add("" + c.getName()  + " : MPS is " + (b[j] ? "ENABLED" : "MASKED") + " versus Mapping is " + (c.isEnabled() ? "ENABLED" : "MASKED"));
                }
            }
                    
        }
        
        // Splits the header on ':' and rewrites it as ***mode****:****config**** to flag the
        // mismatch.
        if(!consistent){
            String words[] = al.get(0).split(":");
            al.set(0, "***" + words[0] + "****:****" + words[1] + "****");
        }
                     
        al.add("--Checking each channel for Polarity and Status mis-mappings--".toUpperCase());
        
        // store 1 asks for every mismatch as lines instead of stopping at the first.
        String codes = sanityCheck(history, iregints, iregpol, iresp, itmr, nactuators, 1);
        
        if(!codes.equals("OK")){
            String words[] = codes.split("\n");
            for(int i=0;i<words.length;i++) al.add(words[i]);
        }
        
        }catch(Exception e){
            al.add("Exception: " + e);
        }
        
        return al.toArray(new String[]{});
     
    }
    
    /**
     * For each of the four word slots n and each actuator pair j<k, compares the words at the
     * pair's register indexes in backend_data. A difference yields channel 16*n + m + 1, where m
     * is the lowest differing bit; for example slot 1 and bit 3 give channel 20. Each actuator's
     * state is read from bit j (or k) of its response word: clear means ENABLED, set means MASKED.
     * With store 1 all lines are collected and merged per channel; otherwise a single line may be
     * returned at once.
     */
    public String sanityCheck(double backend_data[], int iregints[], int iregpol[], int iresp[], int itmr[] , int  actid, int store){
                    
        String codes = ""; 
        
        try {
                      
        String names[] = new String[] {"Chopper", "Source", "Modulator", "Dipole", "Unused"};
                         
        short ndata[] = new short[backend_data.length];
        
        for(int n=0;n<ndata.length;n++){ ndata[n] = (short)backend_data[n]; }
                               
        for(int n=0;n<4;n++){ // Check polarity
            for(int j=0;j<actid;j++){
                for(int k=j+1;k<actid;k++){
                    // A 0 in a table means no register for that actuator and slot, so the pair is
                    // skipped.
                    if(iregpol[(j*4)+n] == 0 || iregpol[(k * 4) + n] == 0) continue;
                    if(ndata[iregpol[(j*4)+n]] != ndata[iregpol[(k * 4) + n]]){                            
                            int m = bitDifference(ndata[iregpol[(j*4)+n]], ndata[iregpol[(k * 4) + n]]);                           
                            
                            // Bit j of actuator j's response word, 0 when clear.
                            int mask1 = (short)Math.pow(2.0, j) & ndata[iresp[(j*4)+n]];
                            int mask2 = (short)Math.pow(2.0, k) & ndata[iresp[(k * 4) + n]];
                          
                            if(store == 1) {
                                codes += "" + (16*n+m+1) + " : Polarity Mismatch : " + names[j] + (mask1 == 0 ? " (ENABLED)" : "(MASKED)") + " : " + names[k] + (mask2 == 0 ? " (ENABLED)" : "(MASKED)") + "\n";
                            }else if(mask1 == 1 && mask2 == 1){
                                return "Channel " + (16*n+m+1) + " : Polarity Mismatch : " + names[j] + " : " + names[k];
                            }
                    }
                    
                }
            }            
        }
        
        for(int n=0;n<4;n++){ // Check inputs
            for(int j=0;j<actid;j++){
                for(int k=j+1;k<actid;k++){
                    
                    if(iregints[(j*4)+n] == 0 || iregints[(k * 4) + n] == 0) continue;
                    
                    if(ndata[iregints[(j*4)+n]] != ndata[iregints[(k * 4) + n]]){                            
                            
                            int m = bitDifference(ndata[iregints[(j*4)+n]], ndata[iregints[(k * 4) + n]]);
                            
                            int mask1 = (short)Math.pow(2.0, j) & ndata[iresp[(j*4)+n]];
                            int mask2 = (short)Math.pow(2.0, k) & ndata[iresp[(k * 4) + n]];
                                                        
                            if(store == 1) {
                                codes += "" + (16*n+m+1) + " : Input Mismatch : " + names[j] + (mask1 == 0 ? " (ENABLED)" : "(MASKED)")  + " : " + names[k] + (mask2 == 0 ? " (ENABLED)" : "(MASKED)") + "\n";
                            }else if(mask1 == 1 && mask2 == 1){
                                return "Channel " + (16*n+m+1) + " : Input Mismatch : " + names[j]+ " : " + names[k];
                            }
                            
                    }
                    
                }
            }            
        }
        
        }catch(Exception e){codes = "Exception: " + e.getMessage();}
            
        // Each line reads "channel : kind : actuator1 : actuator2". Lines are grouped by the text
        // before the first ':'; the first line of a channel is prefixed with that channel's
        // beamline name, using the number as a 1-based position, and later lines add only their
        // actuator pair. Output order follows the HashMap, not channel number.
        if(!"".equals(codes)){ // merge lines of the same channel
            String report = "";
            String lines[] = codes.split("\n");
            HashMap<String, String> chans = new HashMap<>();
            for(String line : lines){
                String pieces[] = line.split(":");
                if(chans.containsKey(pieces[0])){
                    String ms = chans.get(pieces[0]);                           
                    chans.put(pieces[0], ms + " : " + pieces[2] + " : " + pieces[3]);
                }else {
                    int id = Integer.parseInt(pieces[0].trim());
                    String name = beamline.get(id-1).getName();
                    chans.put(pieces[0], name + " : " + pieces[1] + " : " + pieces[2] + " : " + pieces[3]);
                }
            }
            
            for(String p : chans.values()) report += p + "\n";
            
            codes = report;
        }
        
        // "OK" means no findings.
        return "".equals(codes) ? "OK" : codes;
        
    }
    
    public String[] getActuatorNames(){
        String names[] = new String[actuators.size()];        
        for(int n=0;n<names.length;n++) names[n] = actuators.get(n).getName();
        return names;
    }
    
    public String[] getStateNames(){
        String names[] = new String[states.size()];        
        for(int n=0;n<names.length;n++) names[n] = states.get(n).getName();
        return names;
    }
    
    public String[] getConfigurationNames(){
        String names[] = new String[configurations.size()];        
        for(int n=0;n<names.length;n++) names[n] = configurations.get(n).getName();
        return names;
    }
    
    public String[] getTypeNames(){
        String names[] = new String[types.size()];        
        for(int n=0;n<names.length;n++) names[n] = types.get(n).getName();
        return names;
    }
     
    /**
     * Returns the live list, so a caller's edits change the repository directly; loadFile replaces
     * every collection and consistencySetup replaces beamline, so references held across those
     * calls go stale.
     */
    public ArrayList<Actuator> getActuators() {
        return actuators;
    }

    public ArrayList<State> getStates() {
        return states;
    }

    public ArrayList<Configuration> getConfigurations() {
        return configurations;
    }

    public ArrayList<ChannelType> getTypes() {
        return types;
    }
    
    public ArrayList<Channel> getBeamline() {
        return beamline;
    }

    public HashMap<Integer, ArrayList<Channel>> getMapping() {
        return mapping;
    }
    
     
    /**
     * Stores nd narrowed to 16 bits at idx and returns idx+1, the next free slot; callers thread
     * the returned index through successive calls, and an index past the array end throws.
     */
    private int add(short data[], int nd, int idx){        
        data[idx++] = (short)nd;
        return idx;
    }
   
}
