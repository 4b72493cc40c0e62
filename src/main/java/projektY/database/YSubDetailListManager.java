/*
 * Adds to the shared sub-list window logic the rule that a sub-detail list is sorted first by its
 * master foreign key. The expected key name is the foreign key column name, prefixed with the
 * row-object alias when one is set. One check runs on each setOrder call once the list is
 * finalized; the other runs during finalization and supplies a default order when none was set.
 */
package projektY.database;

import projektY.base.YProgramException;

/**
 * YSubDetailListManager
 *
 * Verwaltet in Zusammenarbeit mit einer YSubDetailListImplementation jeweils ein Fenster, in dem
 * die Zeilen der YSubDetaillist verwaltet werden sollen, die zu einer bestimmten YDetailList-Zeile
 * gehören.
 */
public class YSubDetailListManager extends YSubRowListManager {
    
    private YDetailList detailList;
    private YSubDetailListImplementation subDetailList;

    public YSubDetailListManager(YDetailList detailList,
            YSubDetailListImplementation subDetailList) {
        super(detailList, subDetailList);
        this.detailList = detailList;
        this.subDetailList = subDetailList;
    }

    // Wird aus YSubDetailList.setOrder() aufgerufen
    @Override
    void checkOrder(String[] order) throws YProgramException {
        String masterFkName;

        // Before finalization any order passes; the finalization check validates or sets it later.
        if (subDetailList.isFinalized()) {
            if (subDetailList.getRowObjectFkAlias()== null) {
                masterFkName = subDetailList.getMasterFkDefinition().getName();
            } else {
                // Alias and name are joined without a separator, so alias "d." and column "fk"
                // give "d.fk".
                masterFkName = subDetailList.getRowObjectFkAlias()+
                subDetailList.getMasterFkDefinition().getName();
            }
            // An empty order fails, as does one that has the key only at a later position.
            if (order.length == 0 || !order[0].equals(masterFkName)) {
                throw new YProgramException(this, "Eine Sub-Detailliste muß mit dem richtigen Alias "+
                "nach dem Fremdschlüssel zur Detailliste sortiert sein.");
            }
        }
    }

    // Wird aus YSubDetailList.checkFinalized() aufgerufen
    @Override
    void checkOrder(YColumnDefinition masterFkDefinition) throws YProgramException {
        String[] order = subDetailList.getOrder();
        String masterFkName;

        if (subDetailList.getRowObjectFkAlias()== null) {
            masterFkName = masterFkDefinition.getName();
        } else {
            masterFkName = subDetailList.getRowObjectFkAlias()+
            masterFkDefinition.getName();
        }

        if (order == null) {
            // No order yet: the list is sorted by the master key alone.
            subDetailList.setOrder(new String[] {masterFkName});
        } else {
            if (order.length == 0 || !order[0].equals(masterFkName)) {
                throw new YProgramException(this, "Eine Sub-Detailliste muß nach dem Fremdschlüssel "+
                "zur Detailliste sortiert sein.");
            }
        }
    }

    int getDetailRowId() {
        // The window's parent id is the inherited row-list row id.
        return getRowListRowId();
    }

    YDetailList getDetailList() {
        return detailList;
    }
}
