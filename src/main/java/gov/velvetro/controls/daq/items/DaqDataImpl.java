package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.items.fermidata.DaqData;

import java.util.Date;

@SuppressWarnings("serial")
class DaqDataImpl implements DaqData
{
   /**
    * All fields are final and set once.
    */
   private final boolean changed;
   private final MBIRMItem dataItem;
   private final Date timeStamp;
   private final boolean error;

   /**
    * A class that implements the DaqData interface with fixed values
    * 
    * @param changed
    *           True if the data is different since the beginning of the job
    * @param dataItem
    *           The MBIRMItem for the device and data item type being requested
    * @param timeStamp
    *           The time at which the data was taken
    * @param error
    *           True if an error occurred accessing the object during the job
    * @see gov.velvetro.controls.daq.items.fermidata.DaqData
    */
   public DaqDataImpl(final boolean changed, final MBIRMItem dataItem, final Date timeStamp, final boolean error)
   {
      this.changed = changed;
      this.dataItem = dataItem;
      // The Date is stored as given, so later changes to it by the caller show here.
      this.timeStamp = timeStamp;
      this.error = error;
   }

   @Override
   public String toString()
   {
      // dataItem must not be null. "   No Change" is appended only when changed is false.
      return dataItem.device + ": " + timeStamp + (changed ? "" : "   No Change");
   }

   /**
    * @see gov.velvetro.controls.daq.items.fermidata.DaqData#isChanged()
    */
   public boolean isChanged()
   {
      return changed;
   }

   /**
    * @see gov.velvetro.controls.daq.items.fermidata.DaqData#getDataItem()
    */
   public Object getDataItem()
   {
      return dataItem;
   }

   /**
    * @see gov.velvetro.controls.daq.items.fermidata.DaqData#getTimeStamp()
    */
   public Date getTimeStamp()
   {
      return timeStamp;
   }

   /**
    * @see gov.velvetro.controls.daq.items.fermidata.DaqData#isError()
    */
   public boolean isError()
   {
      return error;
   }
}
