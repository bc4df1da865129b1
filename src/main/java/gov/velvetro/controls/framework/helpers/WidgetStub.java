package gov.velvetro.controls.framework.helpers;

import java.util.ArrayList;

import org.xml.sax.Attributes;

/**
 * Parameter object to store information about a XML tag (widget)
 */
public class WidgetStub
{
// Widget Attributes - Values from the XML file
  private String id = null;
  private Attributes atts = null;
// Instance settings
  private boolean isValid = false;
  private ArrayList items = new ArrayList();
  private ArrayList items_ = null;


/**
 * Creates a new Stub object. The id of this widget is specifed.
 * @param id_ widget's id
 */
  WidgetStub( String id_ )
   {
    id = id_;
   }


/**
 * Configure the widget's attributes. The XML processor has just got this Widget definition
 * @param atts_ the Attributes of this xml tag
 */
  public void setAttributes( Attributes atts_ )
  {
    atts = atts_;
    // A stub becomes valid only once non-null attributes are set.
    isValid = atts != null;
  }


/**
 * Retrieve the widgets attributes
 * @return the widget's attributes
 */
 public Attributes getAttributes()
   {
    return atts;
   }


/**
 * Given the attribute name, parse the set of attributes for this widget and return
 * the value or NULL if not found
 * @param attrName attribute's name (key)
 */
 public String getAttribute( String attrName )
   {
    if( atts == null ) return null;
    return atts.getValue(attrName);
   }


/**
 * Get this widget's id
 * @return the widget's id
 */
  public String getId()
   {
    return id;
   }


/**
 * Check whether this widget has been correctly initialized or not
 * @return true if it is a valid witdget
 */
  public boolean isValid()
   {
    // Separators count as valid without attributes.
    return isValid || id.equals("!separator");
   } 


/**
 * Count the number of sub-items of this widget
 * @return the number of sub-items
 */
 public int getItemCount()
{
  return items.size();
}


/**
 * Get the specified sub-item 
 * @param i the sub-item's index
 * @return the requested sub-item
 */
 public WidgetStub getItem( int i )
  {
    return (WidgetStub)items.get( i );
  }


/**
 * Add a new item at the end
 * @param item the item to be added
 */
  public void addItem( WidgetStub item )
   {
    addItem( item, items.size() );
  }


/**
 * Add a new item at a specified position. If the item's id is !default, the previously
 * removed items (see clearAndSave) are added to the list again, respecting the order.
 * @param item the item to be added
 * @param pos the insert position
 */
  public void addItem( WidgetStub item, int pos )
  {
    if( item == null ) throw new NullPointerException();
    // A "!default" item is never stored itself. It splices the items saved by clearAndSave in at
    // pos, in their original order. Without a prior clearAndSave it is ignored.
    if( item.getId().equals( "!default" ) )
      {
        if( items_ == null ) return;
        int pos_ = pos;
        for( int i = 0; i < items_.size(); i++ ) items.add( pos_++, items_.get( i ) );
        // The buffer is emptied, so a second "!default" adds nothing.
        items_ = null;
     }
    else items.add( pos, item );
  }


/**
 * Delete the item at a specified position.
 * @param pos the index of the item to be removed
 */
  public void removeItem( int pos )
   {
    items.remove( pos );
  }


/**
 * Remove all items by and save them in an internal buffer. The save
 * items can be added to the widget by adding an item with the id "!default"
 */
  public void clearAndSave()
   {
    // A copy is taken before clearing so the saved items survive. A later call replaces any
    // earlier buffer.
    items_ = new ArrayList( items );
    items.clear();
  }


   public String toString()
   {
   return "WidgetStub [id="+id+"]";
   }
}
