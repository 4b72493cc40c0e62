package projektY.database;

import projektY.base.YException;
import projektY.base.YProgramException;

/**
 * YRowList für eine Positionserweiterung.<br>
 * <br>
 */
public class YPosRowList extends YRowObjectList {

   /**
    * addPosField() must run before checkFinalized().
    */
   protected YPosRowListManager posDetailListManager = new YPosRowListManager(this);

   protected YPosRowList(YSession session, int maxColumns) throws YProgramException {
      super(session, maxColumns);
   }

   protected YPosRowList(YSession session, int maxColumns, int maxRows) throws YProgramException {
      super(session, maxColumns, maxRows);
   }

   /**
    * Deklarieren des Positionsfeldes der Liste.
    * addPosField() MUSS aufgerufen werden.<br>
    * <br>
    * @param fieldName Feldname der Position
    * @throws YException
    */
   protected YColumnDefinition addPosField(String fieldName) throws YException {
      return posDetailListManager.addPosField(fieldName);
   }

   @Override
   protected void checkFinalized() throws YProgramException {
      super.checkFinalized();
      posDetailListManager.checkFinalized();
      // This call only passes while finalized is still false. After that, setOrder() rejects any
      // change.
      setOrder(new String[]{posDetailListManager.posDefinition.getName()});
   }

   @Override
   public void setOrder(final String[] order, final boolean desc) throws YProgramException {
      if(finalized)
         throw new YProgramException(this,
               "Die Sortierung bei YSubPosList wird automatisch gesetzt und darf nicht geändert werden.");
      super.setOrder(order, desc);
   }

   /**
    * Neu durchnumerieren der Positionen entsprechend der Reihenfolge der Zeilen der Liste.<br>
    * <br>
    * @throws YException
    */
   protected void renumber() throws YException {
      // Unlike YPosDetailList.renumber(), no change event is fired here.
      posDetailListManager.renumber();
   }

   @Override
   public void post() throws YException {

      // Renumbering before storing gives stored rows the positions 1..n in list order.
      posDetailListManager.renumber();
      super.post();
   }

   @Override
   public int moveUp(final int iRow) throws YException {
      // Positions are swapped before the rows move, so numbers stay ascending by row index.
      posDetailListManager.exchangePosUp(iRow);
      return super.moveUp(iRow);
   }

   @Override
   public int moveDown(final int iRow) throws YException {
      posDetailListManager.exchangePosDown(iRow);
      return super.moveDown(iRow);
   }

   /**
    * Rückgängig machen aller modifizierten, erzeugten oder gelöschten Zeilen der Liste.
    */
   @Override
   public void revert() throws YException {
      // reSort() restores the order by position after the reverted values are back.
      super.revert();
      posDetailListManager.reSort();
   }
}
