package projektY.database;

/**
 * YSubDetailListImplementation
 *
 * Interface für die YDetailList-Methoden, die nur von der YSubDetailList
 * benötigt werden
 */
public interface YSubDetailListImplementation extends YSubRowListImplementation {

    /**
     * Prefix for the master FK name in order checks, joined with no separator. null means no
     * prefix.
     */
    String getRowObjectFkAlias();
    
}
