/*
 * Holds one field's text as a pair: value0, the value last loaded or posted, and value, the
 * current edit, with a change meaning that the two differ. Loading through gotValue or gotROValue
 * sets both. Edits through modifyValue, setROValue or modifyToNull set only value and enforce the
 * column definition's read-only and primary-key rules, and setPosted or revert bring the pair back
 * into step. Two flags mark a value filled automatically by a default or an auto id, so revertAuto
 * can undo just those and setPosted can report a posted default. The empty string stands for null,
 * and null inputs to the edit methods are turned into "".
 */
package projektY.database;

import projektY.base.YException;
import projektY.base.YProgramException;

public class YDBFieldValue extends YFieldValue
{

private String value0, value; // value0: last loaded or posted value, value: current value
private boolean setAsDefault, setAsAutoId;

    public YDBFieldValue(YColumnDefinition cdef)
    {
        super(cdef);
        value0="";
        value="";
        setAsDefault = false;
        setAsAutoId=false;
    }

    boolean isAlias()
    { return columnDefinition.isAlias();
    }

    boolean isLookUp()
    { return false;
    }

public String getValue() {return value;}

public String toString() { return value;}

public float getValueAsFloat() throws YException
    {
          try
        {
           // A null field, stored as "", fails to parse and so also ends in the YProgramException.
           return Float.parseFloat(value);
        }
        catch (NumberFormatException e)
        {
          throw new YProgramException(this,"'"+value+"' ist kein gültiger Gleitkomma-Wert.");
        }
    }

public String getValue0() { return value0;}

/**
 * Sets both copies and clears both flags, so hasChanged is false afterwards.
 */
void gotValue(String newValue)
    { value0 = newValue; 
      value=newValue;
      setAsDefault = false;
      setAsAutoId = false;
    }

/**
 * Allowed only for read-only columns; it changes value but not value0, so the field reports a
 * change until it is posted.
 */
public void setROValue(String newValue) throws YException
    { if (!columnDefinition.isReadOnly())
         throw  new YProgramException(this,"Das Feld "+columnDefinition.getName()+" ist nicht schreibgeschützt.");

        if (newValue == null)  newValue="";
        value = newValue;
      setAsDefault = false;
      setAsAutoId = false;

    }

public void gotROValue(String newValue) throws YException
    {
        if (!columnDefinition.isReadOnly())
         throw  new YProgramException(this,"Das Feld "+columnDefinition.getName()+" ist nicht schreibgeschützt.");

        if (newValue == null)
          { value0 = "";
            value = "";
          }
           else
          { value0 = newValue;
            value = newValue;
          }
      setAsDefault = false;
      setAsAutoId = false;
    }


public void modifyValue(String newValue) throws YException
    {
        if (columnDefinition.isReadOnly())
         throw  new YException("Das Feld "+columnDefinition.getName()+" ist schreibgeschützt.");
        // Throws only when the key already holds a loaded value and the new non-empty value
        // differs from both the current and the loaded value. Example: with value0 "5" and value
        // "5", modifyValue("7") throws, while "5" or "" passes.
        if (columnDefinition.isPrimaryKey()
            &&(value0.length()!=0)
            &&(newValue != null)
            &&(newValue.length()!=0)
            && !newValue.equals(value)
            && !value0.equals(newValue)
            )
            throw  new YException("Der Wert des Primärschlüssels kann nicht geändert werden.");

        if (newValue == null)  newValue="";
        value = newValue;
      setAsDefault = false;
      setAsAutoId = false;

    }

    // returns true if a changed default value was posted
    boolean setPosted()
    {

      // Example: a default "X" applied to an empty loaded field gives value "X", value0 "" and the
      // flag true, so this returns true; if the loaded value was already "X" it returns false.
      boolean defaultIsPosted = !value.equals(value0) && setAsDefault;
      value0=value;
      setAsDefault = false;
      setAsAutoId = false;
      return defaultIsPosted;
    };


public void revert() throws YException
    { value = value0;
      setAsDefault = false;
      setAsAutoId = false;
    };

public boolean hasChanged() { return !value.equals(value0); }

////////////////////////////////////////////////////////////////////////

/** Same as modifyToNull. */
public void setNull() throws YException
    { modifyToNull();
    }

public void modifyToNull() throws YException
    {
      if (columnDefinition.isReadOnly())
            throw  new YException("Das Feld "+columnDefinition.getName()+" ist schreibgeschützt.");
        value = "";
      setAsDefault = false;
      setAsAutoId = false;
    }

    void setDefault(String defaultValue)
    { value=defaultValue;
      setAsDefault = true;
      setAsAutoId = false;
    }

   public boolean setDefaultIfNull() throws YException
    {

        // Applies the default only when both the current and the loaded value are empty, so a
        // loaded value that has since been cleared stays empty.
        if (isNull() && wasNull() && (columnDefinition.getDefault()!=null))
        {setDefault(columnDefinition.getDefault()); return true;}
        return false;
    }

public void setAutoId(int nextIntFieldValue) throws YException
    { value=String.valueOf(nextIntFieldValue);
      setAsAutoId = true;
      setAsDefault = false;
    }

// reverts values of automatically assigned (default or id) fields.
void revertAuto() throws YException
    { if (setAsDefault || setAsAutoId) revert();
    }

    /**
     * The flags are copied only from another YDBFieldValue; for any other source this object keeps
     * its own flags.
     */
    void cloneFrom(YFieldValue source) throws YException
    { value0 = source.getValue0();
      value = source.getValue();
      if (source instanceof YDBFieldValue)
      {   setAsDefault = ((YDBFieldValue)(source)).isSetAsDefault();
          setAsAutoId = ((YDBFieldValue)(source)).isSetAsAutoId();
      }
    }

public boolean isNull() { return value.length()==0; }
public boolean wasNull() { return value0.length()==0; }

boolean isSetAsDefault()         { return setAsDefault; }
    boolean isSetAsAutoId()         { return setAsAutoId; }



}
