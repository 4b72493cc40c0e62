/*
 * Carries a change to a data object to its listeners: a ChangeEventType, a row range iRow0..iRowN,
 * an optional column index and optional row values. The value -1 marks an unset row or column.
 * Type-only events such as REPLACE_ALL carry no rows, single-row events set both bounds to one
 * index, and only the UPDATE constructor sets a column.
 */
package projektY.database;

public class YDBOChangeEvent
{

    public enum ChangeEventType
    {
        INSERT(1),
        UPDATE(2),
        DELETE(3),
        REPLACE_ALL(4),
        INTERCHANGE(5),
        ROWSELECTED(6),
        RESTRUCTURE(7)
        ;

        private final int id;
        ChangeEventType(int i) {id = i; }
        /**
         * The numeric id can be read only within the package.
         */
        int getId(){ return id;}
    }

    protected int iRow0, iRowN, iCol;// iCol==-1: no single column given
    protected YRowValues rowValues; // optional
    ChangeEventType type;

    public YDBOChangeEvent(ChangeEventType chevType
                          )
    {
        iRow0=-1;
        iRowN =-1;
        rowValues=null;
        iCol=-1;
        type=chevType;
    }

// REPLACE_ALL
    public YDBOChangeEvent()
    {
        this(ChangeEventType.REPLACE_ALL);
    }




    // single row event
    public YDBOChangeEvent(ChangeEventType chevType, int iRow, YRowValues newRowValues)
    {
        iRow0=iRow;
        iRowN =iRow;
        rowValues=newRowValues;
        iCol=-1;
        type=chevType;
    }


    // row range event
    public YDBOChangeEvent(
                           ChangeEventType chevType,
                           int iRow0_, int iRowN_
                           )
    {
        iRow0=iRow0_;
        iRowN =iRowN_;
        rowValues=null;
        iCol=-1;
        type=chevType;

    }

    // UPDATE
    public YDBOChangeEvent(int iRow,
                           YRowValues newRowValues,
                           int iDispCol1)
    {
        iRow0=iRow;
        iRowN =iRow;
        rowValues=newRowValues;
        iCol=iDispCol1;
        type=ChangeEventType.UPDATE;
    }




    public int getIRow0() {return iRow0;}
    public int getIRowN() {return iRowN;}
    /**
     * Stays -1 unless the event was built with the UPDATE column constructor.
     */
    public int getICol() {return iCol;}
    /**
     * Null for type-only and row-range events.
     */
    public YRowValues getRowValues() {return rowValues;}

     public ChangeEventType getType() {return type; }
}
