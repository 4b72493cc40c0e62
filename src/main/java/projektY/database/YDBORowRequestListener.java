/*
 * Callback that is passed a YRowValues when row values are requested.
 */
package projektY.database;

import projektY.base.YException;

public interface YDBORowRequestListener
{
public void requestRowValues(YRowValues rowValues0) throws YException;

}
