/*
 * Detail list whose rows carry a position column that is kept consistent by a YPosRowListManager.
 * The sort order is fixed to the position column during checkFinalized, positions are renumbered
 * before posting, and positions are swapped when rows move. After a revert the rows are re-sorted
 * by their restored positions.
 */
package projektY.database;

import projektY.base.YException;
import projektY.base.YProgramException;

public class YLinkedPosDetailList extends YLinkedDetailList {

  /**
   * Shares this list with the manager; addPosField must set its posDefinition before
   * checkFinalized uses it.
   */
  protected YPosRowListManager posDetailListManager = new YPosRowListManager(this);
  
  protected YLinkedPosDetailList( YSession session, int nFields, 
                                  YRowObject masterRowObject ) throws YException {
    super(session, nFields, masterRowObject );
  }

  protected YLinkedPosDetailList( YSession session, int nFields, 
                                  int masterId) throws YException {
    super( session, nFields, masterId );
  }

  /**
   * The position is stored as a SHORT link field.
   */
  protected void addPosField(String fieldName) throws YException {
    posDetailListManager.posDefinition = addLinkDBField(fieldName, YColumnDefinition.FieldType.SHORT);
  }
  
  protected void checkFinalized() throws YProgramException {
    super.checkFinalized();

    posDetailListManager.checkFinalized();
    // setOrder rejects changes once finalized is true, so this call only succeeds while finalized
    // is still false.
    setOrder(new String[] { 
                 posDetailListManager.posDefinition.getName() });
  }

  public void setOrder(String[] order, boolean desc ) throws YProgramException {
    if ( finalized )
      throw new YProgramException(this, "Die Sortierung bei YSubPosList wird automatisch gesetzt und darf nicht ge\u00e4ndert werden.");
    super.setOrder( order, desc );
  }
  
  protected void renumber() throws YException {
    posDetailListManager.renumber();
  }
  
  public void post() throws YException {
    // Positions are renumbered first so that post writes the renumbered values.
    posDetailListManager.renumber();
    super.post();
  }

  public int moveUp(int iRow) throws YException {
    // The position values are swapped before the superclass moves the row itself.
    posDetailListManager.exchangePosUp(iRow);
    return super.moveUp(iRow);
  }
  
  public int moveDown(int iRow) throws YException {
    posDetailListManager.exchangePosDown(iRow);
    return super.moveDown(iRow);
  }

  public void revert() throws YException {
    super.revert();

    // Revert restores the old positions, so the rows are re-sorted to match them.
    posDetailListManager.reSort();
  }
}
