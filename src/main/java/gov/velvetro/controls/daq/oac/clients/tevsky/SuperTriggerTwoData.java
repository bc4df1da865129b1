package gov.velvetro.controls.daq.oac.clients.tevsky;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 *  Class to access the extended functionality of the newer SuperTrigger
 *  Module's firmware.
 * 
 *  This means everything the old SuperTrigger knew how to do, plus
 *  setting the turns field (bytes 6, 12 and 13 of the command datagram).
 */
class SuperTriggerTwoData extends SuperTriggerData {

    public static final boolean DEBUG = false;
   
    /**
     * The turns flag at byte 6 is the fourth command flag, and its data pair at bytes 12-13 is 6 +
     * OFFSET.
     */
    static final int SET_TURNS   = 0x6;
    static final int TURNS       = 0xc;

    
    /**
     * @param ip_address (IP address of the board in question)
     */
    public SuperTriggerTwoData(InetAddress ip_address) {
        
        super(ip_address);
    }    
    
    /**
     * Typical constructor like in parent.
     * 
     * @param ip_address  (IP address of the board)
     * @param raw_data (raw bytes of the board data)
     */
    public SuperTriggerTwoData(InetAddress ip_address, byte[] raw_data) {
    
        super(ip_address, raw_data);
    }    
    
    /**
     * This is a write with the turns field set; the value goes into the
     * data pair little-endian, like the other set commands.
     */ 
    public void setTurns( short turn_direction )
    {
        // Turns 0x0102 gives byte 12 = 0x02 and byte 13 = 0x01.
        rawData[SET_TURNS] = (byte) 0x01;
        rawData[TURNS] = (byte) (turn_direction & 0xff);           // lsb
        rawData[TURNS+1] = (byte) ((turn_direction >>> 0x08) & 0xff); // msb
    }
    
    /**
     * 
     * Read the data from the SuperTrigger module via UDP.
     * <p>
     * @param ipAddress the ipAddress of the device the data comes from.
     * @return  data read from the device, or null on failure
     */
    public static SuperTriggerTwoData readData(InetAddress ipAddress) {
       
        // This static method hides the parent's rather than overriding it, so
        // SuperTriggerData.readData still returns the base type. The exchange is the same; only
        // the returned class differs, which makes setTurns available.
        byte[] buffer = new byte[RAW_DATA_LENGTH];
        DatagramPacket sendPacket, recvPacket;
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            sendPacket = new DatagramPacket( buffer, buffer.length, ipAddress, PORT );
            socket.send( sendPacket );
            recvPacket = new DatagramPacket( buffer, buffer.length );
            socket.setSoTimeout( SOCKET_TIMEOUT );
            socket.receive( recvPacket );
            socket.close();
        } catch ( SocketTimeoutException ste ) {
            System.out.println( ste );
            ste.printStackTrace();
            socket.close();
            return (null);
        } catch ( Exception e ) {
            System.out.println( e );
            return (null);
        }
        // Have data, transform it into a data class, which will
        // provide methods to use to disentagle the data
        SuperTriggerTwoData superTwoData =
                new SuperTriggerTwoData( ipAddress, buffer );
        return( superTwoData );
    }
        
    /** 
     * Terminal print out of data
     */ 
    @Override
    public void print() {
        
        // Same output as the parent's print: all 16 bytes, with negative bytes shown
        // sign-extended.
        System.out.println( "   raw data:" ) ;
        for( int j=0; j < RAW_DATA_LENGTH; ++j){
            System.out.println("byte offset " + j + " = 0x" +
                    Integer.toHexString( rawData[j] ) );
        }
        System.out.println();
        System.out.println("N.B. - SuperTriggerModule is little-endian!");
        System.out.println();
    }
  
    /**
     * main
     * */
    public static void main( String args[] ) {
        
        System.out.println( "Starting SuperTriggerTwoData..." );
        
        if( args.length != 1 ) {
            System.out.println( "Usage: java SuperTriggerTwoData <ip name/address>" );
            System.exit(0);
        }
        InetAddress ipAddress;
        try{
            ipAddress = InetAddress.getByName( args[0] );
        }catch(UnknownHostException uhe){ 
            System.out.println( uhe ); 
            System.exit( -1 ); 
            return; 
        } 
        
        System.out.println("Using IP address = " + ipAddress.getHostAddress() );
        
        // reading data
        SuperTriggerTwoData udpData;
        udpData = SuperTriggerTwoData.readData( ipAddress );
        if( udpData == null ) System.exit( -1 );
        udpData.print();
    }
}
