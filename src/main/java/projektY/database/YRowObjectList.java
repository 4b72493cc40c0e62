/*
 * Keeps the rows of one database table in memory as a filtered list with a primary-key column,
 * tracks one active row, and moves the windows of attached sub-lists to that row's id. fetch()
 * loads the rows and then filters and fetches each active sub-list by this table, its key column
 * and the same WHERE expression. post() works in one transaction: it fills defaults, checks
 * mandatory fields, writes rows as INSERT/UPDATE/DELETE or through a bound YRowObject, copies
 * master keys into sub-rows, posts the sub-lists, rewrites list foreign keys, then commits or
 * rolls back. Sub-lists registered with prepareSubRowList stay dormant until getSubRowList first
 * asks for them by name, and empty hook methods let subclasses act around the transaction and each
 * row.
 */
package projektY.database;

import java.util.Vector;

import projektY.base.YException;
import projektY.base.YProgramException;
import projektY.base.YUserException;

/**
 ** Liste von <b>synchronisierten</b> Datenbankobjekten. Eine YRowObjectList l&auml;dt
 ** die Zeilen einer Tabelle in den Speicher.
 */

public class YRowObjectList extends YFilteredList
{
   /**
    * Set only by the constructor that takes a YRowObject; when non-null, post() stores rows
    * through this object instead of building SQL itself.
    */
   private   YRowObject            postObject = null;
   /**
    * One entry per column of this list, each the field value of postObject with the same column
    * name, so copying into these entries fills postObject's row and copying back reads its result.
    */
   private   YFieldValue[]         postValues = null; 
   /**
    * Key column definition; assigned once by addPkField, required by checkFinalized, and used as
    * the WHERE column for updates, deletes, sub-list master filters and row lookups.
    */
   YColumnDefinition               rowPkDefinition;
   /**
    * Result of setDefaults from the last post() that ran outside an open transaction; setPosted
    * ORs it into its change flag and then clears it.
    */
   private   boolean               defaultsSet;
   /**
    * Sub-lists registered by prepareSubRowList but not yet requested; they are not fetched, posted
    * or windowed until getSubRowList moves them to subListImplementations.
    */
   protected Vector<YSubRowListImplementation> preparedSubListImplementations;
   /**
    * Active sub-lists; fetch, post, revert, setDefaults, checkNotNull, setPosted, hasChanged and
    * the active-row methods all iterate this vector.
    */
   protected Vector<YSubRowListImplementation> subListImplementations;  

   /**************************************************************************
    ** 
    ** @param mySession aktuelle Verbindung zur Datenbank (und zum User-Frontend)
    ** @param maxColumns Anzahl der maximal zu verwaltenden Attribute
    ** @param maxRows Anzahl der maximal darzustellenden Zeilen
    **
    ** @exception YProgramException
    *************************************************************************/

   public YRowObjectList(YSession mySession,
                         int maxColumns, int maxRows)
      throws YProgramException
      {
         super(mySession,maxColumns,maxRows);

         // Initial capacity five, growing by three; every constructor reaches this one or the
         // readOnly variant, so both vectors exist before any sub-list is added.
         preparedSubListImplementations = new Vector<YSubRowListImplementation>(5,3);
         subListImplementations = new Vector<YSubRowListImplementation>(5,3);
      }

   /**************************************************************************
    **
    ** @param mySession aktuelle Verbindung zur Datenbank (und zum User-Frontend)
    ** @param maxColumns Anzahl der maximal zu verwaltenden Attribute
    ** @param readOnly <b>true</b> bedeutet, dass die Tupel nicht ge&auml;ndert werden k&ouml;nnen
    *************************************************************************/

   public YRowObjectList(YSession mySession,
                         int maxColumns, boolean readOnly)
      throws YProgramException
      {
         super(mySession,maxColumns,readOnly);

         // Same initialisation as the row-limited constructor, since this super call takes a
         // read-only flag instead of a row limit.
         preparedSubListImplementations = new Vector<YSubRowListImplementation>(5,3);
         subListImplementations = new Vector<YSubRowListImplementation>(5,3);
      }

   /**************************************************************************
    **
    ** @param mySession aktuelle Verbindung zur Datenbank (und zum User-Frontend)
    ** @param maxColumns Anzahl der maximal zu verwaltenden Attribute
    *************************************************************************/

   public YRowObjectList(YSession mySession, int maxColumns)
      throws YProgramException
      {
         // Delegates with readOnly false, so rows of a list made this way can be changed.
         this(mySession,maxColumns,false);
      }

   /**************************************************************************
    **
    ** @param rowObject zugrundeliegendes YRowObject, ueber das gespeichert wird
    ** @exception YException
    *************************************************************************/

   public YRowObjectList(YRowObject rowObject) throws YException
      {
         // Builds a list mirroring the columns of rowObject and sized by its column count,
         // assembling one SELECT ... FROM statement column by column. For example, table T with
         // key id, a plain column name and a foreign key ref to an object named r on table R with
         // key rid yields SELECT T.id, T.name, T.ref FROM T LEFT JOIN R r ON (T.ref=r.rid).
         this(rowObject.getSession(),rowObject.getColumnCount());

         String tableName = rowObject.getTableName();
         // Row objects belonging to rowObject; searched below to find the one that owns the root
         // column of an alias.
         Vector<YRowObject> rowObjects = rowObject.getRowobjects();
         int nRoObj = rowObjects.size();

         YRowDefinition rowDefinition0 = rowObject.getRowDefinition();
         int nCols = rowDefinition0.getNColumns();
         YColumnDefinition columnDefinition = null;
         // Columns and joins are collected in separate buffers so a foreign key can add its JOIN
         // to the FROM part while its column goes into the select list in the same pass.
         StringBuffer selectSQL = new StringBuffer(200);
         StringBuffer fromSQL = new StringBuffer(200);
         fromSQL.append(" FROM "+tableName);

         for (int iCol=0; iCol < nCols; iCol++)
         {
            // The first column opens the select list; each later one is preceded by a comma.
            if (selectSQL.length()==0)
               selectSQL.append("SELECT ");
            else
               selectSQL.append(", ");

            YColumnDefinition columnDefinition0 = rowDefinition0.getColumnDefinition(iCol); 

            if (columnDefinition0.isPrimaryKey())
            {
               // A key column becomes this list's primary key via addPkField, which throws if a
               // second key column appears.
               columnDefinition = addPkField(columnDefinition0.getName());
               selectSQL.append(tableName+"."+columnDefinition.getName());
            }
            else if (columnDefinition0.isForeignKey())
            {
               // The referenced object's table is joined under the object's name as alias; the
               // LEFT JOIN keeps rows whose foreign key matches no referenced row.
               YRowObject refRowObject = ((YRowFkColumnDefinition)columnDefinition0).getReferencedObject();
               String refTableName = refRowObject.getTableName();
               String refTableAlias = refRowObject.getName();
               columnDefinition = addDBField(columnDefinition0.getName(),
                                             columnDefinition0.getFieldType());
               selectSQL.append(tableName+"."+columnDefinition.getName());
               fromSQL.append(" LEFT JOIN "+refTableName+" "+refTableAlias+" ON (");
               fromSQL.append(tableName+"."+columnDefinition.getName()+"=");
               fromSQL.append(refTableAlias+"."+refRowObject.getPkFieldValue().getColumnDefinition().getName()+")");
            }
            else if (columnDefinition0.isAlias())
            {
               // An alias is resolved by finding the row object whose definition holds the very
               // same root definition object (compared by identity, not by name), then selecting
               // that object's alias-qualified root column under the alias name.
               YColumnDefinition rootDefinition = columnDefinition0.getRootDefinition();
               int iRoObj;

               for (iRoObj=0; iRoObj < nRoObj; iRoObj++)
               {
                  int i;
                  YRowDefinition rowDefinition = rowObjects.get(iRoObj).getRowDefinition();
                  int n = rowDefinition.getNColumns();

                  for (i=0; i < n; i++)
                     if (rootDefinition == rowDefinition.getColumnDefinition(i))
                     {
                        YRowObject rowObject0 = rowObjects.get(iRoObj);

                        columnDefinition = addDBField(columnDefinition0.getName(),
                                                      columnDefinition0.getFieldType());
                        selectSQL.append(rowObject0.getName()+"."+rootDefinition.getName());
                        selectSQL.append(" AS "+columnDefinition0.getName());
                        // Setting iRoObj to nRoObj ends the outer search as well once a match is
                        // found.
                        iRoObj = nRoObj;
                        break;
                     }
                  // When the inner loop ran to its end without a match in this row object,
                  // columnDefinition is set to null so no attributes are copied for it.
                  if (i>=n)
                     columnDefinition = null;
               }
            }
            else
            {
               columnDefinition = addDBField(columnDefinition0.getName(),
                                             columnDefinition0.getFieldType());
               selectSQL.append(tableName+"."+columnDefinition.getName());
            }

            // Label, not-null flag and, for numeric columns, the number format are copied from the
            // source column so display and checks behave as in rowObject.
            if (columnDefinition!=null)
            {
               columnDefinition.setLabel(columnDefinition0.getLabel());
               columnDefinition.setNotNull(columnDefinition0.getNotNullCondition());
               if (columnDefinition.isANum())
                  columnDefinition.setNumFormat(columnDefinition0.getNumFormat());
            }
         }

         // The FROM part, with any joins, is appended after the complete select list.
         setSQLSelect(selectSQL.toString()+fromSQL.toString());
         setTableName(tableName);
         // Storing rowObject switches post() to postThis(postObject).
         postObject = rowObject;
         postValues = new YFieldValue[getColumnCount()];
         // rowDefinition here is this list's own definition, filled by the loop above; each column
         // is bound by name to the matching field value of postObject.
         for (int iCol=0; iCol < getColumnCount(); iCol++)
            postValues[iCol] = postObject.getFieldValue(rowDefinition.columnDefinitions.get(iCol).getName());
      }

   /**************************************************************************
    **
    ** Primaerschluessel fuer Tabelle setzen <br/>
    ** 
    ** @param fieldName Name des Attributs, dass als Pk dienen soll.
    ** @return Definition der Primaerschluesselspalte.
    ** @exception YProgramException falls der Primaerschluessel bereits gesetzt ist
    *************************************************************************/

   public YColumnDefinition addPkField(String fieldName)
      throws YProgramException
      {
         // Only one key column is allowed per list; a second call throws before the row definition
         // is touched.
         if (rowPkDefinition != null)
            throw new YProgramException(this,"Prim\u00e4rschl\u00fcssel ist bereits gesetzt.");

         // The key column is always created with type INT, whatever type the caller's source
         // column has.
         rowPkDefinition = rowDefinition.addColumnDefinition(fieldName,
                                                             YColumnDefinition.FieldType.INT,
                                                             true,false);
      
         return rowPkDefinition;
      }

   /**************************************************************************
    ** 
    ** @return Definition der Primaerschluesselspalte
    *************************************************************************/

   public YColumnDefinition getRowPkDefinition()
      {
         // Null until addPkField has run.
         return rowPkDefinition;
      }

   /**************************************************************************
    ** Datenbankattribut in Tabelle hinzufuegen <br/>
    ** 
    ** @param fieldName Name des Attributs.
    ** @param fieldType Typ des Attributs.
    ** @exception YException
    ** @return Definition des Attribut
    *************************************************************************/

   public YColumnDefinition addDatabaseField(String fieldName,
                                             YColumnDefinition.FieldType fieldType)
      throws YException
      {
         // Public wrapper around the inherited addDBField with no extra checks.
         return addDBField(fieldName,fieldType);
      }

   /**************************************************************************
    **
    ** Neue Unterliste hinzufuegen.
    ** @param subList andere Unterliste
    *************************************************************************/

   protected void addSubList(YSubRowListImplementation subList)
      {
         // Adds straight to the active sub-lists, skipping the name check that prepareSubRowList
         // performs.
         subListImplementations.add(subList);
      }

   /**************************************************************************
    **
    ** Neue Unterliste hinzufuegen.
    ** @param subRowList andere Unterliste
    *************************************************************************/

   protected void addSubRowList(YSubRowListImplementation subRowList)
      {
         // Same effect as addSubList; a duplicate name is not rejected here.
         subListImplementations.add(subRowList);
      }

   /**************************************************************************
    ** 
    ** @param subList Unterliste
    ** @exception YException falls der Name der Unterliste bereits vergeben ist
    *************************************************************************/

   protected void prepareSubRowList(YSubRowListImplementation subList)
      throws YException
      {
         // A name must be unique across active and prepared sub-lists; a clash with either throws,
         // so through this method a name never sits in both vectors.
         String listName = subList.getName();
         for (int iSubList=0, nSubLists=subListImplementations.size();
              iSubList < nSubLists; iSubList++)
            if (subListImplementations.get(iSubList)
                .getName().equals(listName))
            {
               throw new YProgramException(this,listName+" wurde doppelt vergeben.");
            }
         for (int iSubList=0, nSubLists=preparedSubListImplementations.size();
              iSubList < nSubLists; iSubList++)
            if (preparedSubListImplementations.get(iSubList)
                .getName().equals(listName))
            {
               throw new YProgramException(this,listName+" wurde doppelt vergeben.");
            }
         // Kept aside until getSubRowList first asks for it by name.
         preparedSubListImplementations.add(subList);
      }

   /**************************************************************************
    ** 
    ** @param name Name der Liste
    ** @return Verarbeitungsobjekt der Datenbankliste
    ** @exception YException
    *************************************************************************/

   public YSubRowListImplementation getSubRowList(String name)
      throws YException
      {
         // Active sub-lists are searched first, so a list requested before is returned with no
         // further work.
         for (int iSubRowList=0, nSubRowLists=subListImplementations.size();
              iSubRowList < nSubRowLists; iSubRowList++)
         {
            YSubRowListImplementation subRowList =
               subListImplementations.get(iSubRowList);
            if (subRowList.getName().equals(name))
               return subRowList;
         }
         for (int iSubRowList=0, nSubRowLists=preparedSubListImplementations.size();
              iSubRowList < nSubRowLists; iSubRowList++)
         {
            YSubRowListImplementation subRowList =
               preparedSubListImplementations.get(iSubRowList);
            if (subRowList.getName().equals(name))
            {
               // If this list was fetched before the sub-list was requested, the sub-list is
               // filtered by this list's table, key column and current WHERE expression and
               // fetched now, so it catches up with the master's rows; otherwise the next fetch()
               // loads it.
               if (fetched)
               {
                  subRowList.setMasterFilter(tableName,rowPkDefinition.getName(),createWhereExpression());
                  subRowList.fetch();
               }
               // Moving it to the active vector makes later fetch, post and row activation include
               // it; a second request finds it in the first loop.
               subListImplementations.add(subRowList);
               preparedSubListImplementations.remove(subRowList);
               return subRowList;
            }
         }
         // Unknown names throw; the message uses this list's name when one is set.
         throw new YProgramException(this,
                                     name+" geh\u00f6rt nicht zu "+
                                     (this.name==null ? "diesem Objekt" : this.name)
                                     +".");
      }

   /**************************************************************************
    ** Fremdschluesselfeld fuer Tabelle setzen <br/>
    **
    ** Der Inhalt des neu zu erzeugenden Feldes wird die referentielle Id für
    ** die referenzierte Liste sein.
    ** 
    ** @param fieldName Name des Attributs, dass als Fk dienen soll.
    ** @param referencedList referenzierte Liste
    ** @return Definition der Fremdschluesselspalte.
    ** @exception YException
    *************************************************************************/

   protected YListFkColumnDefinition addSubRowFkField(String fieldName,
                                                      YSubRowList referencedList)
      throws YException
      {
         // The foreign key column is defined against referencedList; updateFkValues later writes
         // the values of such list foreign keys to the table.
         return rowDefinition.addFkColumnDefinition(fieldName,referencedList);
      }

   /**************************************************************************
    ** Prueft, ob die Liste vollstaendig definiert ist
    ** @exception YProgramException falls kein Primaerschluessel definiert ist
    *************************************************************************/

   @Override
   protected void checkFinalized()
      throws YProgramException
      {
         // Adds the key requirement on top of the inherited checks, since updates, deletes and
         // sub-list filters all rely on rowPkDefinition.
         super.checkFinalized();
         if (rowPkDefinition==null)
            throw new YProgramException(this,"Prim\u00e4rschl\u00fcssel nicht definiert.");
      }

   /**************************************************************************
    **
    ** Meldet die Aenderung einer Datenzeile
    ** @param iRow geaenderte Zeile
    ** @exception YException
    *************************************************************************/

   protected void fireUpdate(int iRow)
      throws YException
      {
         // Sends an UPDATE event carrying the row's current values; requestActiveRowValues calls
         // it when the active row has changed.
         fireChanged(new YDBOChangeEvent(YDBOChangeEvent.ChangeEventType.UPDATE,
                                         iRow,getRowValues(iRow)));
      }

   /**************************************************************************
    **
    ** Liste und Unterlisten holen
    *************************************************************************/

   @Override
   public YRowObjectList fetch()
      throws YException
      {
         // The WHERE expression is read before the fetch so every sub-list is filtered with the
         // same condition that selected the master rows, together with this table and its key
         // column.
         String where = super.createWhereExpression();
         super.fetch();
         for (int iSub=0; iSub < subListImplementations.size(); iSub++)
         {
            subListImplementations.get(iSub)
               .setMasterFilter(tableName,rowPkDefinition.getName(),where);
            subListImplementations.get(iSub).fetch();
         }
         // Returning this allows chained calls.
         return this;
      }


   /**************************************************************************
    ** Tupel-ID feststellen
    ** @param iRow aktuelle Datenzeile
    ** @return Tupel-ID
    ** @exception YException
    *************************************************************************/

   public int getRowId(int iRow)
      throws YException
      {
         // The row id comes from the row values object, not from the key column; it is what
         // sub-list windows are set to and what masterRowId is compared with in post().
         return getRowValues(iRow).getRowId();
      }

   /**************************************************************************
    ** Aktiviert eine Zeile
    ** @param iRow Index der Zeile
    ** @return Index der aktiven Zeile
    ** @exception YException
    *************************************************************************/

   @Override
   public int setActiveRow(int iRow)
      throws YException
      {
         // While changeLevel is positive, as during revert, the selection is frozen and the
         // current row is returned unchanged.
         if (changeLevel > 0)
            return activeRow;
         
         // Selecting the row that is already active does nothing and fires no event.
         if (activeRow != iRow)
         {
            // Only when moving between two real rows are the old row's values requested before
            // switching; moving to -1 or coming from -1 skips this step.
            if (activeRow >= 0 && iRow >= 0)
               requestRowValues(getRowValues(activeRow));
            // Any negative index means no selection: sub-list windows are cleared and a
            // ROWSELECTED event with row -1 and no values is fired.
            if (iRow < 0)
            {
               for (int iSub=0; iSub < subListImplementations.size(); iSub++)
                  subListImplementations.get(iSub)
                     .unsetSubWindow();
               activeRow = -1;
               fireChanged(new YDBOChangeEvent
                           (YDBOChangeEvent.ChangeEventType.ROWSELECTED,-1,null));
            }
            else
            {
               // Each sub-list window is set to the new row's id before activeRow changes and the
               // ROWSELECTED event carries the new row's values.
               for (int iSub=0; iSub < subListImplementations.size(); iSub++)
                  subListImplementations.get(iSub)
                     .setSubWindow(getRowId(iRow));
               activeRow = iRow;
               fireChanged(new YDBOChangeEvent
                           (YDBOChangeEvent.ChangeEventType.ROWSELECTED,
                            iRow,getRowValues(activeRow)));
            }
         }

         return activeRow;
      }

   /**************************************************************************
    ** Deaktiviert eine Zeile
    ** @return -1
    ** @exception YException
    *************************************************************************/

   @Override
   public int unsetActiveRow()
      throws YException
      {
         // Does nothing when no row is active, so repeated calls fire no extra events; otherwise
         // the row's values are requested before sub-list windows are cleared.
         if (activeRow != -1)
         {
            requestRowValues(getRowValues(activeRow));

            for (int iSub=0; iSub < subListImplementations.size(); iSub++)
               subListImplementations.get(iSub)
                  .unsetSubWindow();
            activeRow = -1;
            fireChanged(new YDBOChangeEvent
                        (YDBOChangeEvent.ChangeEventType.ROWSELECTED,-1,null));
         }
         return -1;
      }

   /**************************************************************************
    ** 
    ** @param rowObject
    ** @return Werte der angehaengten Zeile
    ** @exception YException
    *************************************************************************/

   @Override
   public YRowValues append(YRowObject rowObject)
      throws YException
      {
         // Pending values of the active row are requested and the selection dropped before the
         // inherited append, and the new last row is then selected, so sub-list windows follow the
         // appended row.
         if (activeRow >= 0)
            requestRowValues(getRowValues(activeRow));
         unsetActiveRow();
         YRowValues rowValues = super.append(rowObject);
         setActiveRow(getRowCount()-1);
         return rowValues;
      }


   /**************************************************************************
    ** Generiert ein neues Tupel in Tabelle <br/>
    **
    ** @return Index der angelegten Zeile
    ** @exception YException
    *************************************************************************/

   @Override
   public int appendRow()
      throws YException
      {
         // Same order as append(YRowObject): request the active row's values, deselect, append,
         // then select the index the inherited appendRow returns.
         if (activeRow >= 0)
            requestRowValues(getRowValues(activeRow));
         unsetActiveRow();
         int iRow = super.appendRow();
         setActiveRow(iRow);
         return iRow;
      }

   /**************************************************************************
    ** 
    ** @exception YException
    *************************************************************************/

   @Override
   protected void clearRowValues()
      throws YException
      {
         // Deselecting first clears sub-list windows and fires the deselection event while the
         // rows still exist.
         unsetActiveRow();
         super.clearRowValues();
      }

   /**************************************************************************
    ** 
    ** @param rowValues
    ** @return hasValuesToStore
    ** @exception YException
    *************************************************************************/

   protected boolean hasValuesToStore(YRowValues rowValues)
      throws YException
      {
         // A row counts as worth storing if any non-read-only column among the displayed columns
         // (dispIndicees) or the extra displayed ones (xdispIndicees) has a non-empty value
         // string; other columns are ignored. postThis deletes or skips rows that fail this test.
         for (int iCol=0; iCol < dispColCount; iCol++)
         {
            YFieldValue fieldValue = rowValues.getFieldValue(dispIndicees[iCol]);
            if ( !fieldValue.getColumnDefinition().isReadOnly()
                 && fieldValue.getValue().length()>0)
               return true;
         }
         for (int iCol=0; iCol < xdispColCount; iCol++)
         {
            YFieldValue fieldValue = rowValues.getFieldValue(xdispIndicees[iCol]);
            if ( !fieldValue.getColumnDefinition().isReadOnly()
                 && fieldValue.getValue().length()>0)
               return true;
         }
         return false;
      }

   /**************************************************************************
    ** Prueft, ob die Zeile zu speichernde Werte enthaelt. <br/>
    **
    ** @param iRow Index der Zeile
    ** @return booleanscher Wert
    *************************************************************************/

   public final boolean hasValuesToStore(int iRow)
      throws YException
      {
         // Wraps the value-based check for a row index and turns an out-of-range index into a
         // YProgramException naming that index.
         try
         {
            YRowValues rowValues = getRowValues(iRow);
            return hasValuesToStore(rowValues);
         }
         catch (ArrayIndexOutOfBoundsException e)
         {
            throw new YProgramException(this,
                                        "Ung\u00fcltiger Zeilenindex: "+Integer.toString(iRow));
         }
      }

   /**************************************************************************
    ** 
    ** @return hasRowsToStore
    ** @exception YException
    *************************************************************************/

   public boolean hasRowsToStore()
      throws YException
      {
         // Stops at the first row with values to store; only indices below getRowCount are
         // checked, unlike postThis, which walks getAbsRowCount.
         for (int iRow=0; iRow < getRowCount(); iRow++)
            if (hasValuesToStore(iRow))
               return true;
         return false;
      }

   /**************************************************************************
    ** 
    ** @return nRowsToStore
    ** @exception YException
    *************************************************************************/

   public final int countRowsToStore()
      throws YException
      {
         // Counts all rows instead of stopping early; an empty list gives 0.
         int nRows = getRowCount();
         int nRowsToStore = 0;
         for (int iRow=0; iRow < nRows; iRow++)
            if (hasValuesToStore(iRow))
               nRowsToStore++;
         return nRowsToStore;
      }

   /**************************************************************************
    ** Zeilen dieser Liste sind immer editierbar
    ** @param iRow
    ** @return true
    *************************************************************************/

   @Override
   public boolean isRowEditable(int iRow)
      throws YException
      {
         // Always true regardless of iRow, overriding the inherited rule.
         return true;
      }

   /**************************************************************************
    ** 
    ** @param iAbsRow
    ** @return hasAbsValuesToStore
    ** @exception YException
    *************************************************************************/

   public final boolean hasAbsValuesToStore(int iAbsRow)
      throws YException
      {
         // Same as hasValuesToStore(int) but addressed through getAbsRowValues; post() uses it for
         // sub-rows by absolute index.
         try
         {
            YRowValues rowValues = getAbsRowValues(iAbsRow);
            return hasValuesToStore(rowValues);
         }
         catch (ArrayIndexOutOfBoundsException e)
         {
            throw new YProgramException(this,"Ung\u00fcltiger Zeilenindex: "+Integer.toString(iAbsRow));
         }
      }

   /**************************************************************************
    ** 
    ** @return setDefaults
    ** @exception YException
    *************************************************************************/

   public boolean setDefaults()
      throws YException
      {
         // The local flag shadows the field; post() stores the result in the field. Defaults apply
         // only to rows not yet stored (key wasNull) that have values, so blank new rows stay
         // blank and are dropped in postThis; the |= keeps true once any setDefaultIfNull reports
         // a change.
         boolean defaultsSet = false;
         int nCols = rowDefinition.getNColumns();
         for (int iRow=0; iRow < getAbsRowCount(); iRow++)
         {
            YRowValues rowValues = getAbsRowValues(iRow);
            YFieldValue pkFieldValue = rowValues.getPkFieldValue();
            if (pkFieldValue.wasNull() && hasValuesToStore(rowValues))
               for (int iCol=0; iCol < nCols; iCol++)
               {
                  defaultsSet |= rowValues.getFieldValue(iCol).setDefaultIfNull();
               }
         }
         // Sub-list defaults are applied too, but their result does not enter the returned flag.
         for (int iSub=0; iSub < subListImplementations.size(); iSub++)
            subListImplementations.get(iSub).setDefaults();
         return defaultsSet;
      }

   /**************************************************************************
    ** Prueft Pflichtfelder auf fehlende Werte
    ** @exception YException
    *************************************************************************/

   protected void checkNotNull()
      throws YNullValueException, YException
      {
         // Rows with nothing to store are skipped, since postThis never writes them. For example,
         // a row with a filled displayed name and a blank not-null, writable date throws
         // YNullValueException with the list label, the date's label and the 1-based row number,
         // so the third absolute row is reported as 3.
         int nCols = rowDefinition.getNColumns();

         for (int iRow=0; iRow < getAbsRowCount(); iRow++)
         {
            YRowValues rowValues = getAbsRowValues(iRow);
            if (hasValuesToStore(rowValues))
               for (int iCol=0; iCol < nCols; iCol++)
               {
                  YFieldValue fieldValue = rowValues.getFieldValue(iCol);
                  YColumnDefinition columnDefinition = fieldValue.getColumnDefinition();
                  if (!columnDefinition.isPrimaryKey()
                      && !columnDefinition.isReadOnly()
                      && fieldValue.isNull() && columnDefinition.isNotNull())
                  {
                     throw new YNullValueException(getLabel(),
                                                   columnDefinition.getLabel(),iRow+1);
                  }
               }
         }
         // Sub-lists are checked only after all rows of this list, so a missing master value is
         // reported first.
         YSubRowListImplementation subList;
         for (int iSub=0; iSub < subListImplementations.size(); iSub++)
         {
            subList = subListImplementations.get(iSub);
            subList.checkNotNull();
         }

      }

   /**************************************************************************
    ** Wird vor Beginn der Transaktion aufgerufen
    ** @exception YException
    *************************************************************************/

   protected void beforeBegin()
      throws YException
      {
      }

   /**************************************************************************
    **
    ** @exception YException
    *************************************************************************/

   protected void afterBegin()
      throws YException
      {
      }

   /**************************************************************************
    ** 
    ** @param iRow
    ** @param rowValues
    ** @exception YException
    *************************************************************************/

   protected void beforeRow(int iRow, YRowValues rowValues)
      throws YException
      {
      }

   /**************************************************************************
    ** 
    ** @param iRow
    ** @param rowValues
    ** @exception YException
    *************************************************************************/

   protected void afterRow(int iRow, YRowValues rowValues)
      throws YException
      {
      }

   /**************************************************************************
    **
    ** @exception YException
    *************************************************************************/

   protected void beforeCommit()
      throws YException
      {
      }

   /**************************************************************************
    ** 
    ** @exception YException
    **************************************************************************/

   protected void postThis()
      throws YException
      {
         // Writes each absolute row that is not delete-marked with its own statement through
         // sqlDml: new rows with values get an id from database.nextId and an INSERT, blank new
         // rows are only marked deleted, existing rows get an UPDATE of changed columns or, when
         // emptied, a DELETE. Rows already carrying a delete mark are skipped entirely, hooks
         // included. Both buffers are reused per row; sql2 collects the VALUES part of an INSERT.
         YDatabase database = session.getDatabase();
         StringBuffer sql  = new StringBuffer();
         StringBuffer sql2 = new StringBuffer();
         

         for (int iRow=0; iRow <getAbsRowCount(); iRow++)
         {
            YRowValues rowValues = getAbsRowValues(iRow);

            if (!rowValues.hasDeleteMark())
            {
               beforeRow(iRow,rowValues);
               // The key field's wasNull state separates rows never stored from rows loaded from
               // the table.
               YFieldValue pkFieldValue = rowValues.getFieldValue(rowPkDefinition);

               sql.delete(0,sql.length());
               sql2.delete(0,sql2.length());
               int nSqlFields = 0;

               if (pkFieldValue.wasNull())
               {
                  if (hasValuesToStore(rowValues))
                  {
                     // The new key is drawn from the database for this table and set on the key
                     // field before the column loop, so the new key is already in place when the
                     // INSERT is built.
                     int detailId = database.nextId(tableName);
                     pkFieldValue.setAutoId(detailId);

                     sql.append("INSERT INTO "+tableName+"(");
                     sql2.append(" VALUES (");
                     for (int iCol=0; iCol < rowDefinition.getNColumns(); iCol++)
                     {
                        YFieldValue fieldValue = rowValues.getFieldValue(iCol);
                        // Only non-alias, writable, non-empty-definition columns holding a value
                        // are inserted; null columns are left out of the statement. Two qualifying
                        // columns a and b give INSERT INTO T(a, b) VALUES (va, vb), where va and
                        // vb are their sqlValue forms.
                        if (!fieldValue.isAlias()
                            && !fieldValue.getColumnDefinition().isReadOnly()
                            && !fieldValue.getColumnDefinition().isEmpty()
                            && !fieldValue.isNull())
                        {
                           if (nSqlFields > 0)
                           {
                              sql.append(", ");
                              sql2.append(", ");
                           }
                           sql.append(fieldValue.getColumnDefinition().getName());
                           sql2.append(sqlValue(fieldValue));
                           nSqlFields++;
                        }
                     }
                     sql.append(")");
                     sql.append(sql2);
                     sql.append(")");
                     rowValues.setPostMark();
                  }
                  else
                  {
                     // A new row with nothing to store is marked deleted; sql stays empty, so no
                     // statement runs for it.
                     rowValues.setDeleteMark();
                  }
               }
               else
               {
                  if (hasValuesToStore(rowValues))
                  {
                     // Only changed columns are set, and the key column is never among them.
                     sql.append("UPDATE "+tableName+" SET ");
                     for (int iCol=0; iCol < rowDefinition.getNColumns(); iCol++)
                     {
                        YFieldValue fieldValue = rowValues.getFieldValue(iCol);
                        if (!fieldValue.isAlias()
                            && !fieldValue.getColumnDefinition().isReadOnly()
                            && !fieldValue.getColumnDefinition().isEmpty()
                            && !fieldValue.getColumnDefinition().isPrimaryKey()
                            && fieldValue.hasChanged())
                        {
                           if (nSqlFields > 0)
                              sql.append(", ");
                           sql.append(rowValues.getFieldValue(iCol).getColumnDefinition().getName()+"=");
                           sql.append(sqlValue(rowValues.getFieldValue(iCol)));
                           nSqlFields++;
                        }
                     }
                     // With no changed column there is no statement and no post mark; afterRow
                     // still runs before the next row.
                     if (nSqlFields==0)
                     {
                        afterRow(iRow,rowValues);
                        continue;
                     }
                     rowValues.setPostMark();
                  }
                  else
                  {
                     // An existing row emptied of storable values is deleted from the table.
                     sql.append("DELETE FROM "+tableName);
                     rowValues.setDeleteMark();
                  }
                  // The WHERE clause uses getValue0 of the key, the form hasChanged reports as the
                  // former value, so the statement addresses the row as it was loaded.
                  sql.append(" WHERE "+rowPkDefinition.getName()+"="+pkFieldValue.getValue0());
               }
               if (sql.length()>0)
               {
                  // The transaction is opened lazily, only when a statement is actually executed.
                  if (!database.isInTransaction())
                     database.startTransaction();
                  sqlDml.execute(sql.toString());
               }
               afterRow(iRow,rowValues);
            }
         }
      }

   /**************************************************************************
    ** Speichert die Zeilen ueber das zugeordnete YRowObject <br/>
    ** 
    ** @param postObject Objekt, ueber das gespeichert wird
    ** @exception YException
    *************************************************************************/

   void postThis(YRowObject postObject)
      throws YException
      {
         // Stores each non-deleted absolute row by copying its column values into postValues,
         // which are bound to postObject's fields, calling postObject.post(), then copying the
         // fields back so results of that call reach this row. Post and delete marks on
         // postObject's row values are carried over to this row.
         for (int iRow=0; iRow <getAbsRowCount(); iRow++)
         {
            YRowValues rowValues = getAbsRowValues(iRow);
            if (!rowValues.hasDeleteMark())
            {
               beforeRow(iRow,rowValues);
               // A row with nothing to store is nulled first, so postObject receives an empty row
               // instead of leftover values.
               if (!hasValuesToStore(rowValues))
                  rowValues.modifyToNull();

               for (int iCol=0; iCol < getColumnCount(); iCol++)
                  postValues[iCol].cloneFrom(rowValues.getFieldValue(iCol));

               // Copy-in, post and copy-out must stay in this order and use the same column index,
               // since postValues was built by column index in the constructor.
               postObject.post();

               for (int iCol=0; iCol < getColumnCount(); iCol++)
                  rowValues.getFieldValue(iCol).cloneFrom(postValues[iCol]);
               if (postObject.getRowValues().hasPostMark())
               {
                  rowValues.setPostMark();
               }
               if (postObject.getRowValues().hasDeleteMark())
               {
                  rowValues.setDeleteMark();
               }

               afterRow(iRow,rowValues);
            }
         }
      }

   /**************************************************************************
    ** 
    ** @return hasChanged
    ** @exception YException
    *************************************************************************/

   @Override
   protected boolean setPosted()
      throws YException
      {
         // Combines the inherited result with the defaults flag of the last post, then clears that
         // flag so the next post starts fresh.
         boolean hasChanged = super.setPosted();
         hasChanged |= defaultsSet;
         defaultsSet = false;
         // A bound row object is reset along with this list.
         if (postObject != null)
            postObject.setPosted();

         for (int iSub=0; iSub < subListImplementations.size(); iSub++)
         {
            // Each sub-list whose state changed gets its own generic change event; their results
            // do not enter the returned flag.
            if (subListImplementations.get(iSub).setPosted())
               subListImplementations.get(iSub).
                  fireChanged(new YDBOChangeEvent());
         }
         return hasChanged;
      }

   /**************************************************************************
    ** 
    ** @exception YException
    *************************************************************************/

   void updateFkValues()
      throws YException
      {
         // Runs in post() after the sub-lists were posted; for every non-deleted absolute row it
         // sets each list foreign key to its referenced row id again, collects the columns whose
         // value then differs and writes them in one UPDATE per row.
         StringBuffer sql = new StringBuffer();
         // Index of the key column, used to read the row's current key as a string for the WHERE
         // clause.
         int pkValueIndex = rowDefinition.getFieldValueIndex(rowPkDefinition.getName());

         for (int iRow=0; iRow <getAbsRowCount(); iRow++)
         {
            YRowValues rowValues = getAbsRowValues(iRow);
            if (!rowValues.hasDeleteMark())
            {
               sql.setLength(0);

               for (int iCol=0; iCol < rowDefinition.getNColumns(); iCol++)
               {
                  YFieldValue fieldValue = rowValues.getFieldValue(iCol);
                  if (fieldValue.getColumnDefinition().isListFk())
                  {
                     YListFkFieldValue listFkFieldValue = (YListFkFieldValue)fieldValue;
                     int rowId = listFkFieldValue.getReferencedRowId();

                     // Only positive referenced row ids are processed; other list foreign keys are
                     // left untouched.
                     if (rowId > 0)
                     {
                        // The row id read above is set back on the field before hasChanged is
                        // checked, so only columns whose value differs after this step are
                        // written.
                        listFkFieldValue.setReferencedRowId(rowId);
               
                        if (listFkFieldValue.hasChanged())
                        {
                           if (sql.length()>0)
                              sql.append(", ");
                           sql.append(listFkFieldValue.getFkColumnDefinition().getName()
                                      +"="+listFkFieldValue.getValue());
                        }
                     }
                  }
               }
               // The SET part is built first and the prefix inserted at position 0; two changed
               // list foreign keys fa and fb give UPDATE T SET fa=va, fb=vb WHERE key=k, with k
               // the row's current key.
               if (sql.length()>0)
               {
                  sql.insert(0,"UPDATE "+tableName+" SET ");
                  sql.append(" WHERE "+rowPkDefinition.getName()+"="+rowValues.getAsString(pkValueIndex));
                  sqlDml.execute(sql.toString());
                  // A row written here is marked posted, as postThis marks rows it writes.
                  rowValues.setPostMark();
               }
            }
         }
      }

   /**************************************************************************
    ** 
    ** @exception YException
    *************************************************************************/

   public void requestActiveRowValues()
      throws YException
      {
         // Requests the active row's values and fires an UPDATE event only if that row then
         // reports a change; with no active row nothing happens.
         if (activeRow >= 0)
         {
            requestRowValues(getRowValues(activeRow));
            if (getRowValues(activeRow).hasChanged())
            fireUpdate(activeRow);
         }
      }

   /**************************************************************************
    ** 
    ** @exception YException
    **************************************************************************/

   public void post()
      throws YException
      {
         // Asserts the list was finalized and records whether a transaction was already open. Only
         // when none was open are defaults set and mandatory fields checked for this list and its
         // sub-lists, and only then does this call commit or roll back; inside an existing
         // transaction the caller keeps that control.
         assert finalized;

         YDatabase database = session.getDatabase();
         boolean wasInTransaction = database.isInTransaction();
   
         // Pending edits of the active row are requested before hooks and checks, so they see the
         // latest values.
         requestActiveRowValues();
         beforeBegin();

         if (!wasInTransaction)
         {
            // Defaults come before checkNotNull, so a column filled by its default does not fail
            // the not-null test.
            defaultsSet = setDefaults();
            for (int iSub=0; iSub < subListImplementations.size(); iSub++)
            {
               YSubRowListImplementation subList = subListImplementations.get(iSub);
               // Each sub-list has its active row's values requested and its defaults set here;
               // checkNotNull then recurses into the sub-lists.
               subList.requestActiveRowValues();
               subList.setDefaults();
            }
            checkNotNull();
         }


         try
         {
            // Opened here even if no statement follows, so the hooks, sub-list posts and the
            // commit below all run inside one transaction.
            if (!database.isInTransaction())
               database.startTransaction();

            afterBegin();

            // Rows are written before the sub-lists, so newly inserted master rows already carry
            // their keys when those are copied into sub-rows.
            if (postObject == null)
            {
               postThis();
            }
             else
            {
               postThis(postObject);
            }

            YSubRowListImplementation subList;
            for (int iSub=0; iSub < subListImplementations.size(); iSub++)
            {
               subList = subListImplementations.get(iSub);

               // For each master row index below getRowCount, its row id, delete mark and key are
               // read; the key is read after postThis, so a new row carries the id just assigned,
               // and objId <= 0 is treated below as a row without key.
               for (int iRow=0; iRow <getRowCount(); iRow++)
               {
                  YRowValues rowValues = getRowValues(iRow);
                  int rowId = rowValues.getRowId();
                  boolean setDeleteMark = rowValues.hasDeleteMark();
                  int objId = rowValues.getFieldValue(rowPkDefinition).getValueAsInt(0);

                  YRowValues subRowValues;
                  for (int iSubRow=0; iSubRow < subList.getAbsRowCount(); iSubRow++)
                  {
                     subRowValues = subList.getAbsRowValues(iSubRow);
                     // Sub-rows of one master row are handled as a consecutive run with the same
                     // masterRowId; the do-while walks that run until the id changes or the
                     // sub-list ends.
                     if (subRowValues.masterRowId == rowId)
                     do
                     {
                        // Sub-rows with values under a master row without key cannot be stored, so
                        // a user error is raised and the catch below rolls back.
                        if (objId <= 0 && subList.hasAbsValuesToStore(iSubRow))
                           throw new YUserException("Untereintr\u00e4ge zu einem leerem Listeneintrag " +
                                                    "k\u00f6nnen nicht gespeichert werden.");

                        // Deleting a master row marks each sub-row of its run for deletion.
                        if (setDeleteMark)
                           subRowValues.setDeleteMark();

                        // Unless the sub-list's master foreign key column is read-only, each
                        // sub-row gets the master key, e.g. a master row that received id 42 makes
                        // its sub-rows point to 42.
                        if (!subList.getMasterFkDefinition().isReadOnly())
                        {
                           subRowValues.getFieldValue(subList.getMasterFkDefinition()).
                              modifyValue(objId);
                        }
                        iSubRow++;
                        if (iSubRow>=subList.getAbsRowCount())
                           break;
                        subRowValues = subList.getAbsRowValues(iSubRow);
                     }
                     while (subRowValues.masterRowId == rowId);
                  }
               }

               // Each sub-list is posted after its foreign keys are set, inside the transaction
               // that is now open.
               subList.post();
            }
            // List foreign keys are rewritten only after all sub-lists are posted.
            updateFkValues();

            beforeCommit();

            // Commit only if this call found no transaction open and one is open now; then posted
            // state is set and, if anything changed, a generic change event is fired.
            if (!wasInTransaction && database.isInTransaction())
            {
               database.commit();
               if (setPosted())
                  fireChanged(new YDBOChangeEvent());
            }
         }
          catch (YException e)
         {
            // On a YException a transaction begun by this call is rolled back and posted marks are
            // reset on this list and its sub-lists before the exception is rethrown; inside an
            // outer transaction the caller decides.
            if (!wasInTransaction && database.isInTransaction())
            {
               database.rollback();
               unsetPosted();
               for (int iSub=0; iSub < subListImplementations.size(); iSub++)
                  subListImplementations.get(iSub).unsetPosted();
            }
            throw e;
         }
      }

   /**************************************************************************
    ** 
    ** @param iRow
    ** @exception YException
    **************************************************************************/

   @Override
   public void clearDispValues(int iRow)
      throws YException, YProgramException
      {
         // After the row itself is cleared, each sub-list must clear the detail rows of that row,
         // which needs its window pointed at the row; the previous window id is saved and restored
         // so the sub-list ends where it was.
         super.clearDispValues(iRow);
         for (int iSub=0; iSub < subListImplementations.size(); iSub++)
         {
            YSubRowListImplementation subList = subListImplementations.get(iSub);
            int subWindowRowId = subList.unsetSubWindow();     // Fenster auf die Zeile iRow stellen
            subList.setSubWindow(getRowId(iRow));
            subList.clearDispValues();
            // A saved id of 0 or less means no window was set, so the sub-list is left unset.
            if (subWindowRowId > 0)
               subList.setSubWindow(subWindowRowId);
            else
               subList.unsetSubWindow();
         }
      }

   /**************************************************************************
    **
    ** Loescht Inhalte aktueller Datenzeile
    *************************************************************************/

   public void clearActiveDispValues()
      throws YException, YProgramException
      {
         // No-op when no row is active.
         if (activeRow >= 0)
            clearDispValues(activeRow);
      }

   /**************************************************************************
    ** Aktives Tupel eine Zeile hoch <br/>
    *************************************************************************/

   public void moveUpActiveRow()
      throws YException
      {
         // The top row (index 0) cannot move up; the row is then selected at the index moveUp
         // returns.
         if (activeRow>0)
         {
            int iRow = moveUp(activeRow);
            setActiveRow(iRow);
         }
      }

   /**************************************************************************
    ** Aktives Tupel eine Zeile runter <br/>
    *************************************************************************/

   public void moveDownActiveRow()
      throws YException
      {
         // Only an active row that is not the last can move down; an INTERCHANGE event with the
         // index from moveDown and the one after it is fired before the row is selected again.
         if (activeRow>=0 && activeRow+1 < getRowCount())
         {
            int iRow = moveDown(activeRow);
            fireChanged(new YDBOChangeEvent
                        (YDBOChangeEvent.ChangeEventType.INTERCHANGE,
                         iRow,iRow+1));
            setActiveRow(iRow);
         }
      }

   /**************************************************************************
    ** Verwirft alle Aenderungen; neu angelegte Zeilen werden entfernt <br/>
    **
    ** @exception YException
    *************************************************************************/

   public void revert()
      throws YException
      {
         // The row count is taken before any removal and kept in step by hand below.
         int nRows = getRowCount();
         // Deselecting first clears the sub-list windows; raising changeLevel then blocks any
         // selection change while rows are removed.
         setActiveRow(-1);

         changeLevel++;
         for (int iRow=0; iRow < nRows; iRow++)
         {
            YRowValues rowValues = getRowValues(iRow);
            // Rows never stored (key wasNull) are removed and loaded rows are reverted. After a
            // removal the index and count step back so the row that moved into this slot is
            // checked too: for rows [new, loaded], index 0 is removed, the loop resumes at 0 with
            // count 1 and reverts the loaded row.
            if (rowValues.getFieldValue(rowPkDefinition).wasNull())
            {
               removeRowValues(iRow);
               iRow--;
               nRows--;
            }
            else
            {
               rowValues.revert();
            }
         }
         // Sub-lists revert under the same raised changeLevel, and one generic change event
         // follows once all are done.
         for (int iSub=0; iSub < subListImplementations.size(); iSub++)
            subListImplementations.get(iSub).revert();
         changeLevel--;
         fireChanged(new YDBOChangeEvent());
      }

   /**************************************************************************
    **
    ** Prueft, ob die Liste oder eine Unterliste geaendert wurde
    ** @return true bei Aenderungen
    ** @exception YException
    *************************************************************************/

   public boolean hasChanged()
      throws YException
      {
         // Pending edits of the active row are requested first so they count as changes.
         if (activeRow >= 0)
            requestRowValues(getRowValues(activeRow));

         // The first changed absolute row sets lastHasChanged from the row's recorded changed
         // column and its value0 and value; for a list named L, index 2 gives L[3] col: 'a' ->
         // 'b'.
         for (int iRow=0; iRow < getAbsRowCount(); iRow++)
         if (getAbsRowValues(iRow).hasChanged())
         {
            YRowValues rowValues = getAbsRowValues(iRow);
            lastHasChanged = getName()+"["+(iRow+1)+"] "+
                             rowValues.coldefChanged.getName()+": '"+
                             rowValues.fieldValueChanged.getValue0()+
                             "' -> '"+rowValues.fieldValueChanged.getValue()+"'";

            return true;
         }


         // If only a sub-list changed, true is returned and lastHasChanged keeps its previous
         // text.
         for (int iSub=0; iSub < subListImplementations.size(); iSub++)
         {
            if (subListImplementations.get(iSub).hasChanged())
               return true;
         }  
         // With no change anywhere the description is cleared.
         if (lastHasChanged.length()>0)
            lastHasChanged="";

         return false;
      }

   /**************************************************************************
    ** 
    ** @param iRow
    ** @return Primaerschluessel der Zeile
    ** @exception YException
    *************************************************************************/

   public String getObjId(int iRow)
      throws YException
      {
         // The key as the field's current string value, looked up through rowPkDefinition.
         return getRowValues(iRow).getFieldValue(rowPkDefinition).getValue();
      }

   /**************************************************************************
    ** Primaerschluesselfeld einer Zeile abfragen
    ** @param iRow Index der aktuellen Zeile
    ** @exception YException
    *************************************************************************/

   public YFieldValue getPkValue(int iRow)
      throws YException
      {
         return getRowValues(iRow).getFieldValue(rowPkDefinition);
      }

   /**************************************************************************
    ** Primaerschluessel abfragen <br/>
    **
    ** @param iRow Zeilenindex
    ** @exception YException
    *************************************************************************/

   public int getPkAsInt(int iRow)
      throws YException
      {
         // Passes 0 to getValueAsInt, whereas getObjIdAsInt calls the form without argument.
         return getPkValue(iRow).getValueAsInt(0);
      }

   /**************************************************************************
    **
    ** @param iRow aktuelle Datenzeile
    *************************************************************************/

   public int getObjIdAsInt(int iRow)
      throws YException
      {
         return getPkValue(iRow).getValueAsInt();
      }

   /**************************************************************************
    ** 
    ** @param objId
    ** @return iRow
    *************************************************************************/

   public int getIRow(String objId)
      {
         // Same lookup as findIRow.
         return findIRow(objId);
      }

   /**************************************************************************
    ** gibt den Index der gesuchten Zeile zurueck. <br/>
    **
    ** @param objId Primaerschluessel der gesuchten Zeile
    ** @return Index der Zeile oder -1
    *************************************************************************/

   public int findIRow(String objId)
      {
         try
         {
            // Linear scan over indices below getRowCount comparing the key's string value; the
            // first match wins, so duplicate keys report the lowest index.
            for (int iRow=0; iRow < getRowCount(); iRow++)
               if (getRowValues(iRow).getFieldValue(rowPkDefinition).
                   getValue().equals(objId))
                  return iRow;
         }
         catch (YException e)
         {
            // Fehler beim Lesen: Zeile gilt als nicht gefunden
         }
         // -1 is returned both when no row matches and when reading a row failed.
         return -1;
      }

}
