package projektY.database;

import projektY.base.YException;

/**
 * Callback, wenn post() ausgeführt wurde.<br>
 * <br>
 *
 */
public interface YPostListener {

   public static enum PostAction { INSERT, UPDATE, DELETE }

   /**
    * Called after post() for rowObject, with the kind of change that was stored.
    */
   public void rowObjectPosted(YRowObject rowObject, PostAction postAction) throws YException;

}
