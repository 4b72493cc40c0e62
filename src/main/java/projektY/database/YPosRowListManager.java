package projektY.database;

import projektY.base.YException;
import projektY.base.YProgramException;

/**
 * Verwaltung einer Positionserweiterung einer YRowList.<br>
 * <br>
 * <br>
 */
public class YPosRowListManager {
   YRowObjectList detailList;
   YColumnDefinition posDefinition;

   public YPosRowListManager(YRowObjectList detailList) {
      this.detailList = detailList;
   }

   /**
    * Deklarieren des Positionsfeldes der Liste.
    * addPosField() MUSS aufgerufen werden.<br>
    * <br>
    * @param fieldName Feldname der Position
    * @throws YException
    */
   YColumnDefinition addPosField(String fieldName) throws YException {

      // The position is stored as a SHORT field.
      posDefinition = detailList.addDBField(fieldName, YColumnDefinition.FieldType.SHORT);
      return posDefinition;
   }

   /**
    * Prüft, ob addPosField() aufgerufen wurde.<br>
    * <br>
    * @throws YProgramException
    */
   void checkFinalized() throws YProgramException {
      if(posDefinition == null)
         throw new YProgramException(this, "addPosField() wurde nicht aufgerufen.");
   }

   /**
    * Rückgabe von posDefinition.<br>
    * posDefinition muss für renumber() gesetzt worden sein. <br>
    */
   public YColumnDefinition getPosDefinition() { return posDefinition; }

   /**
    * Neu durchnumerieren der Positionen entsprechend der Reihenfolge der Zeilen der Liste.
    * Nur abweichende Positionen werden geändert.<br>
    * <br>
    * @throws YException
    */
   void renumber() throws YException {
      // Rows without values to store are skipped and do not use up a number.
      int iPos = posDefinition.getFieldValueIndex();
      int posNr = 1;
      for(int iRow=0; iRow < detailList.getRowCount(); iRow++) {
         YRowValues row = detailList.getRowValues(iRow);
         if(detailList.hasValuesToStore(row)) {
            YFieldValue fvPosNr = row.getFieldValue(iPos);
            // Only a position that differs is modified. Rows already in place are left untouched.
            if(fvPosNr.getValueAsInt(0) != posNr)
               fvPosNr.modifyValue(posNr);
            ++posNr;
         }
      }
   }
   /**
    * Platztausch der Positionsnummer der Zeile iRow mit der Zeile mit iRow-1.<br>
    * <br>
    * @param iRow Zeile, deren Position sich mit der unmittelbar höher liegenden Zeile
    *   tauscht. <br>
    * @throws YException
    */
   void exchangePosUp(int iRow) throws YException {
// The first row has no row above it, so nothing changes.
assert iRow >= 0;
      if(iRow == 0) return;
      YRowValues row = detailList.getRowValues(iRow);
      YFieldValue posValue = row.getFieldValue(posDefinition);
      String posNr = posValue.getValue();
      YFieldValue posValue2 = detailList.getRowValues(iRow - 1).getFieldValue(posDefinition);
      posValue.modifyValue(posValue2.getValue());
      posValue2.modifyValue(posNr);
   }
   /**
    * Platztausch der Positionsnummer der Zeile iRow mit der Zeile mit iRow+1.<br>
    * <br>
    * @param iRow Zeile, deren Position sich mit der unmittelbar darunter liegenden
    *   Zeile tauscht. <br>
    * @throws YException
    */
   void exchangePosDown(int iRow) throws YException {
assert iRow >= 0;
assert iRow < detailList.getRowCount();   // Test der Auswahl
      // The last row has no row below it, so nothing changes.
      if(iRow == detailList.getRowCount() - 1) return;   // letzte Zeile
      YRowValues row = detailList.getRowValues(iRow);
      YFieldValue posValue = row.getFieldValue(posDefinition);
      String posNr = posValue.getValue();
      YFieldValue posValue2 = detailList.getRowValues(iRow + 1).getFieldValue(posDefinition);
      posValue.modifyValue(posValue2.getValue());
      posValue2.modifyValue(posNr);
   }
   /**
    * Erneutes Sortieren der Liste nach der Position - wird von revert() aufgerufen.<br>
    * <br>
    * Benachbarte Zeilen werden so lange getauscht, bis die Positionen aufsteigend sortiert sind.<br>
    * <br>
    * @throws YException
    */
   void reSort() throws YException {
     // Adjacent rows are swapped until positions ascend. pos1 is not advanced after a swap because
     // the larger value moved to iRow.
     try {
      int nRows = detailList.getRowCount();
      if(nRows < 2) return;
      boolean sorted;
      do {
         sorted = true;
         YRowValues row = detailList.getRowValues(0);
         int pos1 = row.getFieldValue(posDefinition).getValueAsInt();
         for(int iRow=1; iRow < nRows; iRow++) {
            row = detailList.getRowValues(iRow);
            int pos2 = Integer.valueOf(row.getAsString(posDefinition.getFieldValueIndex()));
            if(pos2 < pos1) {
               // This relies on detailList.moveUp() itself exchanging positions, as
               // YPosRowList.moveUp() does. The exchangePosUp() below cancels that, so each row
               // keeps its own number.
               detailList.moveUp(iRow);
               exchangePosUp(iRow);
               sorted = false;
            }
            else pos1 = pos2;
         }
      } while(!sorted);
     }
     catch(YException e) { assert false; throw e; }
     catch(ArrayIndexOutOfBoundsException e) {
        // An index error from the row access is turned into a YProgramException.
        throw new YProgramException(this, e.getMessage());
     }
   }

}
