package gov.velvetro.controls.daq.items;

import java.util.ArrayList;
import java.util.List;

/**
 * A CompoundDataLoggerItem object is an object enabling a DataLogger to be
 * requested in the context of a job. A single CompoundDataLoggerItem element
 * can contain references to multiple logged devices and devices. It is meant to
 * be supplied to the input of a DaqJob object.
 * 
 * @see gov.velvetro.controls.daq.acquire.DaqJob
 * 
 */
public class CompoundDataLoggerItem extends DataLoggerRetrievalItem
{
   private static final long   serialVersionUID = 1L;

   public void add(final DataLoggerRetrievalItem item)
   {
      // compoundItems is inherited and may hold both retrieval items and plot requests.
      compoundItems.add(item);
   }

   public void add(final Object item)
   {
      // Anything else is dropped without error.
      if (item instanceof DataLoggerRetrievalItem) compoundItems.add((DataLoggerRetrievalItem) item);
      else if (item instanceof DataLoggerPlotRequest) compoundItems.add((DataLoggerPlotRequest) item);
   }

   @Override
   public List<Object> getPlotRequests()
   {
      final List<Object> result = new ArrayList<Object>();
      // Nested retrieval items are expanded in place through their own getPlotRequests, keeping
      // insertion order.
      for (final Object item : compoundItems)
      {
         if (item instanceof DataLoggerRetrievalItem) result.addAll(((DataLoggerRetrievalItem) item)
               .getPlotRequests());
         else if (item instanceof DataLoggerPlotRequest) result.add(item);
      }
      return result;
   }

   public List<String> getNames()
   {
      final List<String> names = new ArrayList<String>();
      for (final Object item : compoundItems)
      {
         // Only these two kinds give a name, so the list can be shorter than the items.
         if (item instanceof CompDataLoggerRetrievalItem) names.add(((CompDataLoggerRetrievalItem) item)
               .getName());
         else if (item instanceof DataLoggerPlotRequest) names
               .add(((DataLoggerPlotRequest) item).getLoggedName());
      }
      return names;
   }
}
