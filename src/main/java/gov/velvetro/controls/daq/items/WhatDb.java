/*
 * Mutable holder for a device's metadata, filled through paired setters and read back through
 * getters, with no checks between fields. The string setters turn null into an empty string and
 * trim surrounding whitespace. toString writes every field across four lines.
 */
package gov.velvetro.controls.daq.items;

/*
 * Accelerator Device properties(meta data)
 */
public class WhatDb
{
	protected int deviceClassId;
   protected int deviceClass;
   protected int deviceTypeId;
   /**
    * These two fields start null and stay null until their setters run. After a setter call, a
    * null argument becomes "" instead, so the getter no longer returns null.
    */
   protected String deviceTypeLabel = null;
   protected String deviceTypeDescription = null;

   /**
    * rack has no initializer, so getRack returns null until setRack is called, and "" or trimmed
    * text after that.
    */
   protected String rack;
   /**
    * The int and boolean fields start at 0 and false until they are set.
    */
   protected int crate;
   protected int slot;
   protected int channel;
   protected int madcNumber;
   protected int madcChannel;

   protected double X;
   protected double Y;
   protected double Z;
   protected boolean outOfService;

	public int getDeviceClassId()
	{
		return deviceClassId;
	}
	public void setDeviceClassId( int deviceClassId )
	{
		this.deviceClassId = deviceClassId;
	}
	
   public int getDeviceClass()
   {
   	return deviceClass;
   }
   public void setDeviceClass( int deviceClass )
   {
   	this.deviceClass = deviceClass;
   }
   
   public int getDeviceTypeId()
   {
       return deviceTypeId;
   }
   
   public void setDeviceTypeId( int deviceTypeId )
   {
   	 this.deviceTypeId = deviceTypeId;
   }

   public String getDeviceTypeLabel()
   {
       return deviceTypeLabel;
   }
   public void setDeviceTypeLabel( String deviceTypeLabel )
   {
   	// Trimming means, for example, "  AB  " is stored as "AB".
   	this.deviceTypeLabel = ( deviceTypeLabel == null ? "" : deviceTypeLabel.trim() );
   }
   
    public String getDeviceTypeDescription()
   {
       return deviceTypeDescription;
   }
    public void setDeviceTypeDescription( String deviceTypeDescription )
    {
    	this.deviceTypeDescription = ( deviceTypeDescription == null ? "" : deviceTypeDescription.trim() );
    }
    
    /**
     * This getter has no "get" prefix, unlike the others; the setter is setDeviceOutOfService.
     */
    public boolean deviceOutOfService()
    {
        return outOfService;
    }
    public void setDeviceOutOfService( boolean outOfService )
    {
        this.outOfService = outOfService;
    }
    
    public String getRack()
    {
        return rack;
    }
    public void setRack( String rack )
    {
    	this.rack = ( rack == null ? "" : rack.trim() );
    }
    
    public int getCrate()
    {
        return crate;
    }
    public void setCrate( int crate )
    {
    	this.crate = crate;
    }
    
    public int getSlot()
    {
        return slot;
    }
    public void setSlot( int slot )
    {
    	this.slot = slot;
    }
    
    public int getMadcNumber()
    {
        return madcNumber;
    }
    public void setMadcNumber( int madcNumber )
    {
    	this.madcNumber = madcNumber;
    }
    
    public int getMadcChannel()
    {
        return madcChannel;
    }
    /**
     * Sits between the madcChannel getter and setter but writes only channel. Each setter here
     * touches just its own field.
     */
    public void setChannel( int channel )
    {
    	this.channel = channel;
    }
    
    public int getChannel()
    {
        return channel;
    }
    public void setMadcChannel( int madcChannel )
    {
    	this.madcChannel = madcChannel;
    }

    public double getX()
    {
        return X;
    }
    public void setX( double x )
    {
    	X = x;
    }
    
    public double getY()
    {
        return Y;
    }
    public void setY( double y )
    {
    	Y = y;
    }
    
    public double getZ()
    {
        return Z;
    }
    public void setZ( double z )
    {
    	Z = z;
    }
    
    public String toString()
    {
    	StringBuffer buffer = new StringBuffer();
    	// Lines are separated by CRLF and indented with a tab. A string field that was never set
    	// prints as "null".
    	buffer.append( "WhatDb, deviceClassId: " + deviceClassId + ", deviceClass: " + deviceClass + ", deviceTypeId: " + deviceTypeId  
    					+ "\r\n" + "\tdeviceTypeLabel: " + deviceTypeLabel + ", deviceTypeDescription: " + deviceTypeDescription
    					+ "\r\n" + "\track: " + rack + ", crate: " + crate + ", slot: " + slot + ", channel: " + channel + ", madcNumber: " + madcNumber + ", madcChannel: " + madcChannel
    					+ "\r\n\t" + "X: " + X  + ", Y: " + Y + ", Z: " + Z+ ", outOfService: " + outOfService  ); 
    	
    	return buffer.toString();
    }
}
