package gov.velvetro.controls.daq.pool;

import gov.velvetro.controls.acnet.AcnetMessage;

import java.util.Date;

public class DaqRequestPacket {

    /**
     * Packet layout is 4 + 8 + 2 + 2 = 16 bytes: the di/pi word, SSDN, length, offset.
     */
    public static final int DAQ_PACKET_SIZE = 16;
    
    protected int di;
    protected int pi;
    protected int length;
    protected int offset;
    protected byte[] ssdn;
    protected byte[] packet;
    //Next reply packet
    protected DaqReplyPacket reply;
    public static final int SSDN_SIZE = 8;
    
    //shell for packet
    public DaqRequestPacket() {
        this(0, 0, null, 0, 0);
    }
    
    public DaqRequestPacket(int di, int pi, byte[] ssdn, int length, int offset) {
        this.ssdn     = new byte[SSDN_SIZE];
        this.packet   = new byte[DAQ_PACKET_SIZE];
        this.modifyPacket(di, pi, ssdn, length, offset);
        
        //Create Acnet reply packet to fill for this request
        reply = new DaqReplyPacket(length);
    }

    /**
     * Reply stays null with this constructor.
     */
    public DaqRequestPacket(AcnetMessage oncoming) {
        
        //Get index
        int i = oncoming.getIndex();
        
        //Create new packet for this request
        this.ssdn   = new byte[SSDN_SIZE];
        // Raw copy is taken from the index read before the getNext calls below, so it holds the
        // same 16 bytes they parse.
        this.packet = new byte[DAQ_PACKET_SIZE];

        //make incoming general packet for this request
        System.arraycopy(oncoming.getMessage(), i, packet, 0, DAQ_PACKET_SIZE);

        //Decipher the packet
        int diPi = oncoming.getNextInt();
        this.di   = (diPi & 0x0FFFFFF);
        // Arithmetic shift: a pi with its top bit set comes out negative, and getDiPi still
        // rebuilds the same word because the left shift drops the sign bits.
        this.pi   = (diPi >> 24);
        oncoming.getNextBytes(this.ssdn, SSDN_SIZE);
        this.length = oncoming.getNextShort();
        this.offset = oncoming.getNextShort();
    }
    
    public int getDiPi() {
        // di keeps its low 24 bits and pi fills the top 8, e.g. di 0x123456 with pi 12 gives
        // 0x0C123456.
        return (di & 0x0FFFFFF) | (pi << 24);
    }
    
    private void modifyPacket(int di, int pi, byte[] ssdn, int length, int offset) {
        this.di  = di;
        this.pi  = pi;
        // Null ssdn leaves the 8 bytes at zero; a non-null one must hold at least SSDN_SIZE bytes.
        if( ssdn != null )
        {
            for(int i = 0; i < SSDN_SIZE; i++)
                this.ssdn[i] = ssdn[i];
        }
        this.length = length;
        this.offset = offset;
        
        int diPi = (di & 0x0FFFFFF); diPi |= (pi << 24);
        AcnetMessage packetContent = new AcnetMessage(DAQ_PACKET_SIZE);
        packetContent.putNextInt(diPi);
        packetContent.putNextBytes(this.ssdn, SSDN_SIZE);
        // Length and offset are truncated to 16 bits in the packet but kept as full ints in the
        // fields.
        packetContent.putNextShort((short)this.length);
        packetContent.putNextShort((short)this.offset);
        System.arraycopy(packetContent.getMessage(), 0, packet, 0, DAQ_PACKET_SIZE);
    }

    public byte[] getSsdn() {
        return ssdn;
    }

    public int getLength() {
        return length;
    }

    public int getOffset() {
        return offset;
    }
    
    public String printSsdn()
    {
        String ssdnInString = "";
        int ssdnByte;
        for(int i = 0; i < SSDN_SIZE; i++)
        {
            ssdnByte = ((int)ssdn[i] & 0xFF);
            ssdnInString += Integer.toHexString(ssdnByte) + " ";
        }
        return ssdnInString;
    }

    public String toString() {
        String ssdnInString = "";
        int ssdnByte;
        for(int i = 0; i < SSDN_SIZE; i++)
        {
            ssdnByte = ((int)ssdn[i] & 0xFF);
            ssdnInString += Integer.toHexString(ssdnByte) + " ";
        }
        return "DaqRequestPacket: di="     + di +
               ", pi="     + pi +
               ", len="    + length +
               ", off="    + offset +
               ", ssdn="   + ssdnInString;
    }

    public void packReply(AcnetMessage response)
    {
        response.putNextShort(reply.err);
        response.putNextBytes(reply.data, length);
        // Odd data lengths are padded so the next reply starts on an even byte.
        if((length & 0x0001) != 0)
            response.makeEven();
    }

    public void putData(Object d) {
        
    }
    
    public boolean equals(Object o) {
        if( ( o != null                ) &&
            ( o instanceof DaqRequestPacket ) ) {
            
            DaqRequestPacket req = (DaqRequestPacket)o;
            // ssdn is not compared, so packets differing only in SSDN are equal.
            if( ( req.di     == this.di     ) &&
                ( req.pi     == this.pi     ) &&
                ( req.length == this.length ) &&
                ( req.offset == this.offset ) )
                return true;
        }
        return false;
    }

    public class DaqReplyPacket {
        byte[] data;
        int      sequenceNumber;
        int      repeatedErrors;
        short previousError;
        short err;
        Date date, previousDate;
        boolean newReply;
        Object scaledData;

        /**
         * Creates a new <code>DaqReplyPacket</code> instance.
         * @param len Length of data bytes to be sent via Acnet.
         */
        public DaqReplyPacket(int len) {
            // Sized from the length given to the outer constructor; putReply copies exactly the
            // outer length bytes, so newData must hold at least that many.
            data = new byte[len];
            sequenceNumber = 0;
            this.err = 0;
            previousError = 0;
            this.repeatedErrors = 0;
            this.previousDate = this.date = new Date();
            newReply = false;
        }

        /**
         * Updates this reply with a new data bundle.
         * @param newData bytes to deposit here.
         * @param newTime corresponding timestamp.
         * @param newErr current status of this data point.
         */
        public void putReply(byte[] newData, Date newTime, short newErr) {
            this.sequenceNumber++;
            this.err = newErr;
            // Repeat count example: errors 5, 5, 0, 5 give 1, 2, 0, 1, because previousError
            // survives the success in between.
            if (newErr == 0) {
                // Reset repetitions if no error
                this.repeatedErrors = 0;
            } else if (newErr == previousError) {
                // repetitions++ if error same as before
                this.repeatedErrors++;
            } else {
                // Remember the new error for repeat detection
                previousError = newErr;
                // Number of repetitions is now 1.
                this.repeatedErrors = 1;
            }
            this.previousDate = this.date;
            this.date = newTime;
            this.newReply = true;
            System.arraycopy(newData, 0, data, 0, length);
        }
        
        /**
         * Updates the status and timestamp of this reply without new data.
         * @param newTime corresponding timestamp.
         * @param newErr current status of this data point.
         */
        public void putReply(Date newTime, short newErr) {
            this.sequenceNumber++;
            this.err = newErr;
            if (newErr == 0) {
                // Reset repetitions if no error
                this.repeatedErrors = 0;
            } else if (newErr == previousError) {
                // repetitions++ if error same as before
                this.repeatedErrors++;
            } else {
                // Remember the new error for repeat detection
                this.previousError = newErr;
                // Number of repetitions is now 1.
                this.repeatedErrors = 1;
            }
            this.previousDate = this.date;
            this.date = newTime;
            this.newReply = true;
        }

        /**
         * Set the scaled form of this item.
         * @param obj scaled form
         */
        public void setScaledData(Object obj) {
            this.scaledData = obj;
        }

        /**
         * Get the scaled form of this item.
         * @return scaled data as an Object
         */
        public Object getScaledData() {
            return this.scaledData;
        }
    }
}
