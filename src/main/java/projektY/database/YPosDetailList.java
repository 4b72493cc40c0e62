package projektY.database;

import projektY.base.YException;
import projektY.base.YProgramException;

/**
 * YDetailList für eine Positionserweiterung.<br>
 * <br>
 */
public class YPosDetailList extends YDetailList {

   /**
    * Holds the position column. addPosField() must run before checkFinalized().
    */
   protected YPosDetailListManager posDetailListManager = new YPosDetailListManager(this);

   protected YPosDetailList(YSession session, int maxColumns) throws YProgramException {
      super(session, maxColumns);
   }

   protected YPosDetailList(YSession session, int maxColumns, int masterId) throws YException {
      super(session, maxColumns, masterId );
   }

   /**
    * Konstruktor, der die Werte aus dem Master direkt erzeugt.<br>
    * <br>
    * @param session  Eindeutige Transaktion und Vorgang
    * @param maxColumns  Anzahl Columns: SubSource + Columns anderer Quellen
    * @param masterRowObject Zugehörige Stammdatenzeile des DetailRowObject
    */
   protected YPosDetailList(YSession session, int maxColumns, YRowObject masterRowObject)
         throws YException {
      super(session, maxColumns, masterRowObject);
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
      posDetailListManager.renumber();
      fireChanged(new YDBOChangeEvent());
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
      // Example: positions 1,2 with moveUp(1) become 2,1, then the rows swap back to 1,2.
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

      // reSort() moves rows via moveUp(). This runs with changeLevel raised, and a single change
      // event is fired once the order is restored.
      super.changeLevel++;
      super.revert();
      posDetailListManager.reSort();
      super.changeLevel--;
      fireChanged(new YDBOChangeEvent());
   }

}
