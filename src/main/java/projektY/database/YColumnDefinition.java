/*
 * Describes one table column: its name, display label, FieldType, key and read-only flags, default
 * text, number format pattern, not-null level and, for an alias, the definition it mirrors. Field
 * values hold a definition and consult it for these rules. fieldValueIndex and columnId are
 * positions assigned from outside, and fieldValueIndex can be set only once, after the
 * four-argument constructor leaves it at -1. The fluent setters return this, so a definition can
 * be built in one chained expression, and the type checks group the FieldType constants into
 * integer, floating, numeric and empty families.
 */
package projektY.database;

import projektY.base.YProgramException;

public class YColumnDefinition
{
////////////////////////////////////////Attributes

     public enum FieldType {
        BOOLEAN, DOUBLE, FLOAT, INT, LONG, SHORT, STRING,
        DATE, TIME, TIMESTAMP,
        EMPTYSTRING, EMPTYINT, EMPTYFLOAT, EMPTYBOOLEAN
    }

    private FieldType fieldType;
    private String name;
    private String label;
// not allowed for primary key or read-only fields
    private String dflt   ;
    private boolean primaryKey;

    private boolean readOnly ;
// number format pattern
    private String numFormat ;

     /**
      * The levels are ordered, so isReqired can test notNullCondition > NULL_ALLOWED;
      * setNotNull(int) stores any non-negative value, and isReqired treats values above 2 as
      * required as well.
      */
     public static final int NULL_ALLOWED = 0;
     public static final int NOT_NULL = 1;
     public static final int REQUIRED = 2;

//#################################### notNullCondition:
// 0 - field may be empty;
// 1 - it is a NOT NULL field;
// 2 - the field is required.

    private int notNullCondition ;
    /**
     * Non-null only for definitions built with the alias constructor; getRootDefinition follows
     * this chain down to the first non-alias.
     */
    private YColumnDefinition aliasFor;

    /**
     * Package-private and false after every constructor; setVisible can only turn it on.
     */
    boolean visible;
    /**
     * The value -1 marks it unassigned, and only a negative value lets setFieldValueIndex succeed.
     */
    int fieldValueIndex;
    private int columnId;
///////////////////////

public YColumnDefinition(String initName, FieldType initType, boolean primaryKey1, boolean readOnly1)
    {
        fieldValueIndex=-1; // not yet set, see setFieldValueIndex()
        name=initName;
        label=initName;
        dflt=null;
        fieldType = initType;
        primaryKey = primaryKey1;
        readOnly = readOnly1;
        notNullCondition = NULL_ALLOWED;
        aliasFor=null;
        visible=false;
        columnId = 0;
    }

    /**
     * The index is given up front, so a later setFieldValueIndex call throws whenever it is >= 0.
     */
    public YColumnDefinition(int fieldValueIndex1,
                             String initName,
                             FieldType initType, boolean primaryKey1, boolean readOnly1)
    {
        fieldValueIndex=fieldValueIndex1;
        name=initName;
        label=initName;
        dflt=null;

        fieldType = initType;
        primaryKey = primaryKey1;
        readOnly = readOnly1;
        notNullCondition = NULL_ALLOWED;
        aliasFor=null;
        visible = false;
        columnId = 0;
    }

// Create an alias of another definition with a different name and fieldValueIndex;
// label, dflt, type, readOnly and numFormat are taken over, primaryKey=false, notNullCondition=NULL_ALLOWED.
    public YColumnDefinition(int fieldValueIndex1, String initName,
                             YColumnDefinition aliasFor1)
    {
        fieldValueIndex=fieldValueIndex1;
        name=initName;
        // Because an alias is never a key, modifyValue on its field values skips the primary-key
        // guard.
        primaryKey = false;
        label = aliasFor1.getLabel();
        dflt  = aliasFor1.getDefault();

        fieldType = aliasFor1.getFieldType();
        readOnly = aliasFor1.isReadOnly();
        notNullCondition = NULL_ALLOWED;
        numFormat = aliasFor1.getNumFormat();
        aliasFor=aliasFor1;
        visible = false;
        columnId = 0;
    }

    /**
     * Any value >= 0 counts as set, including 0. Example: after setFieldValueIndex(3) a second
     * call throws, but after setFieldValueIndex(-1) the next call still succeeds.
     */
    public final void setFieldValueIndex(int fieldIndex) throws YProgramException
    {
        if (fieldValueIndex>=0)// i.e. it has a value
            throw new YProgramException(this, "fielValueIndex von "+name+" ist bereits gesetzt.");
        fieldValueIndex=fieldIndex;
    }
    public final int getFieldValueIndex() { return fieldValueIndex;}

////////////
    public final int getColumnId() { return columnId; }
    public final void setColumnId(int newColumnId) { columnId=newColumnId; }

    public final String getName()  { return name; }
////////////
public final FieldType getFieldType() { return fieldType; }
public boolean isAlias()
    { return aliasFor!=null;
}

    public YColumnDefinition getAliasFor() 
    {   if (isAlias())
          return aliasFor;
        return null;
    
    }

    /**
     * Recurses through aliasFor, so an alias of an alias of X returns X, and X returns itself.
     */
    public YColumnDefinition getRootDefinition() 
    {   if (isAlias())
          return aliasFor.getRootDefinition();
        return this;
    }

/**
 * Returns the label, not the name, so any display that uses toString shows the label.
 */
public String toString() { return label;}
public final boolean isPrimaryKey() { return primaryKey; }
/**
 * These return false here and are not final, so subclasses can override them; isForeignKey derives
 * its answer from the row and list checks.
 */
public boolean isLookUp() { return false;}
public boolean isDomain() { return false;}
public boolean isRowFk() { return false;}
public boolean isListFk() { return false;}
public boolean isForeignKey() { return isRowFk() || isListFk(); }

    public boolean isCheck() { return false;}
    public void setVisible() { visible=true;}
    public boolean isVisible() { return visible;}

//////////////////////////////////////////////////
public final YColumnDefinition setReadOnly() { readOnly=true; return this;}
public final YColumnDefinition setReadOnly(boolean readOnlyCond) { readOnly=readOnlyCond; return this;}
public final boolean isReadOnly() { return readOnly; }

public final YColumnDefinition setLabel(String newLabel) { label=newLabel; return this;}
public final String getLabel() { return label; }

/**
 * The flags are checked as they stand at the time of the call.
 */
public final YColumnDefinition setDefault(String dflt1) throws YProgramException
    { if (isPrimaryKey()||isReadOnly())
            throw new YProgramException(this, "Primärschlüssel und ReadOnly-Felder können keinen Default haben.");
        dflt=dflt1; return this;}
public String getDefault()
    {
        return dflt ;
    }
// compares name and field type
    public boolean equals(YColumnDefinition other)
    {
        // A null other throws NullPointerException at other.getName().
        if  (!other.getName().equals(name)) return false;
        return other.getFieldType()==fieldType;

    }

    public YColumnDefinition setNumFormat(String numFormat1)
    {
        numFormat=numFormat1; return this;
    }
    protected String getNumFormat() { return numFormat; }

public YColumnDefinition setNotNull(int notNullCond)
    {
        // The assert runs only with assertions enabled; without them a negative value is stored as
        // it is.
        assert (notNullCond >=0);
        notNullCondition=notNullCond;
        return this;
    }

    public YColumnDefinition setNotNull(boolean notNullCond)
    {
        // true maps to NOT_NULL, never to REQUIRED.
        notNullCondition=notNullCond?NOT_NULL:NULL_ALLOWED;
        return this;
    }

    public YColumnDefinition setNotNull() { notNullCondition = NOT_NULL; return this;}

/**
 * True only for level 1, so a REQUIRED field returns false here; isAlwaysReqired accepts levels 1
 * and 2, and isReqired accepts any level above 0.
 */
public boolean isNotNull() { return notNullCondition == NOT_NULL;}
    public boolean isAlwaysReqired() { return (notNullCondition == NOT_NULL
            || notNullCondition == REQUIRED);}
    public boolean isReqired() { return notNullCondition > NULL_ALLOWED; }

    public int getNotNullCondition() { return notNullCondition;}

//### type checks

public boolean isAnInt() { return fieldType.equals(FieldType.INT)
                               || fieldType.equals(FieldType.SHORT)
                               || fieldType.equals(FieldType.LONG)
                               || fieldType.equals(FieldType.EMPTYINT);};

/**
 * Only the four EMPTY types count here.
 */
public boolean isEmpty() {return fieldType.equals(FieldType.EMPTYSTRING)
                              || fieldType.equals(FieldType.EMPTYINT)
                              || fieldType.equals(FieldType.EMPTYFLOAT)
                              || fieldType.equals(FieldType.EMPTYBOOLEAN);};
public boolean isAFloat() { return fieldType.equals(FieldType.FLOAT)
                                    || fieldType.equals(FieldType.DOUBLE)
                                    || fieldType.equals(FieldType.EMPTYFLOAT);
}
    /**
     * EMPTYINT and EMPTYFLOAT count as numeric; EMPTYSTRING and EMPTYBOOLEAN do not.
     */
    public boolean isANum() { return isAnInt() || isAFloat();}

}// YColumnDefinition
//////////////////////////////////////////////////
