/*
 * Serves a Swing combo box from one of two sources: a database row list or a lookup domain.
 * Whichever source the constructor received is non-null, and each method picks its branch by
 * testing databaseList against null. When notNull is false, a blank null entry is listed ahead of
 * the source's items. The selection is kept per source: setSelectedItem accepts either the
 * source's own element type or any object whose text matches an entry, then notifies listeners.
 */
package projektY.swing;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

import projektY.base.YException;
import projektY.base.YLookUpDomain;
import projektY.base.YLookUpValue;
import projektY.database.YDatabaseList;
import projektY.database.YRowValues;

public class YComboBoxModel
   extends 
   AbstractListModel 
   implements 
   ComboBoxModel
{
   /**
    * Either 0 or 1, the number of null entries listed before the source's items. For example, 3
    * rows with notNull false give a size of 4: index 0 is null and index 2 is row 1.
    */
   private int               notNullOffset;
   private YDatabaseList     databaseList;
   private YRowValues        selectedRowValues;
   private YLookUpDomain lookUpDomain;
   private YLookUpValue      selectedLookUpObject;


   public YComboBoxModel (
      YDatabaseList  databaseList,
      boolean        notNull)
   {
      // Only one source is set and the other stays null, so the null test on databaseList decides
      // every later branch.
      this.databaseList = databaseList;
      this.notNullOffset = (notNull?0:1);
   }
   public YComboBoxModel (
      YDatabaseList  databaseList)
   {
      this(databaseList, true);
   }


   public YComboBoxModel (
      YLookUpDomain  lookUpDomain,
      boolean             notNull)
   {
      this.lookUpDomain = lookUpDomain;
      this.notNullOffset = (notNull?0:1);
   }
   public YComboBoxModel (
      YLookUpDomain  lookUpDomain)
   {
      this(lookUpDomain, true);
   }


   public int getSize ()
   {
      try
      {
         if (databaseList!=null)
            return databaseList.getRowCount() + notNullOffset;
         else
            return lookUpDomain.getValueCount() + notNullOffset;
      }
      catch(YException e)
      {
         // If the count cannot be read, the list is reported as empty.
         return 0;
      }
   }


   public Object getElementAt (int index)
   {
      try
      {
         if (index < notNullOffset)
            return null;

         // Shifts the view index back to a source index, so index 1 becomes row 0 when the blank
         // entry exists.
         index -= notNullOffset;

         if (databaseList != null)
         {
            // An index past the end gives null instead of an exception.
            if (index >= databaseList.getRowCount())
               return null;
            else
               return databaseList.getRowValues(index);
         }
         else
         {
            if (index >= lookUpDomain.getValueCount())
               return null;
            else
               return lookUpDomain.getLookUpObject(index);
         }
      }
      catch(YException e)
      {
         return null;
      }
   }


   public void setSelectedItem (Object anItem)
   {
      if (databaseList != null)
      {
         if (anItem == null)
         {
            if (selectedRowValues != null)
            {
               selectedRowValues = null;
               fireContentsChanged (this, -1, -1);
            }
         }
         else
         {
            if (anItem instanceof YRowValues)
            {
               // The row object is taken as it is, without checking that it comes from this list,
               // and listeners are then notified below.
               selectedRowValues = (YRowValues) anItem;
            }
            else
            {
               String  strItem = anItem.toString();
               int     iRow;

               try
               {
                  // If the text equals the current selection's text, the method returns without
                  // firing an event.
                  if (selectedRowValues != null)
                     if (selectedRowValues.toString().equals(strItem))
                        return;

                  // The first row whose text equals the item is chosen, so a later row with the
                  // same text is never selected.
                  for (iRow = 0; iRow < databaseList.getRowCount(); iRow++)
                  {
                     YRowValues  rowValues = databaseList.getRowValues(iRow);

                     if (rowValues.toString().equals(strItem))
                     {
                        selectedRowValues = rowValues;
                        break;
                     }
                  }

                  // If no row matched, the previous selection stays and no event is fired.
                  if (iRow >= databaseList.getRowCount())
                     return;
               }
               catch(YException e)
               {
                  // listeners are still notified below
               }
            }

            // The range -1 to -1 marks a change of selection rather than of list entries, the same
            // convention DefaultComboBoxModel uses.
            fireContentsChanged (this, -1, -1);
         }
      }
      else
      {
         // This branch mirrors the row-list branch for lookup values: the same duplicate, no-match
         // and event rules apply.
         if (anItem == null)
         {
            if (selectedLookUpObject != null)
            {
               selectedLookUpObject = null;
               fireContentsChanged (this, -1, -1);
            }
         }
         else
         {
            if (anItem instanceof YLookUpValue)
            {
               selectedLookUpObject = (YLookUpValue) anItem;
            }
            else
            {
               String  strItem = anItem.toString();
               int     iRow;

               try
               {
                  if (selectedLookUpObject != null)
                     if (selectedLookUpObject.toString().equals(strItem))
                        return;

                  for (iRow = 0; iRow < lookUpDomain.getValueCount(); iRow++)
                  {
                     YLookUpValue  lookUpObject = lookUpDomain.getLookUpObject(iRow);

                     if (lookUpObject.toString().equals(strItem))
                     {
                        selectedLookUpObject = lookUpObject;
                        break;
                     }
                  }

                  if (iRow >= lookUpDomain.getValueCount())
                     return;
               }
               catch(YException e)
               {
                  // listeners are still notified below
               }
            }

            fireContentsChanged (this, -1, -1);
         }
      }
   }


   /**
    * Returns only the active source's selection, so a stale value held for the other source is
    * never exposed.
    */
   public Object getSelectedItem ()
   {
      if (databaseList != null)
      {
         if (selectedRowValues == null)
            return null;
         else
            return selectedRowValues;
      }
      else
      {
         if (selectedLookUpObject == null)
            return null;
         else
            return selectedLookUpObject;
      }
   }


   /**
    * In lookup mode this field is never assigned, so the result is always null.
    */
   public YRowValues getSelectedRowValues ()
   {
      if (selectedRowValues == null)
         return null;
      else
         return selectedRowValues;
   }


   public YLookUpValue getSelectedLookUpValue ()
   {
      if (selectedLookUpObject == null)
         return null;
      else
         return selectedLookUpObject;
   }
}
