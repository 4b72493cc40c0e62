/*
 * Callback that receives each YDBOChangeEvent and may throw YException.
 */
package projektY.database;

import projektY.base.YException;

public interface YDBOChangeEventListener
{
public void DBObjectChanged(YDBOChangeEvent chev0) throws YException;
}
