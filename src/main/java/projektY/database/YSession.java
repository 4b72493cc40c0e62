/*
 * Holds one user's working context on a YDatabase: a numbered session id, the start time, an
 * optional label provider and a registry of named row-object lists. Locale, user name and today's
 * date are all read from the database, so a change made through setLocale reaches every later
 * calendar and date string. The user-management calls check permission here and then hand the work
 * to the database. Lists must be registered with addRowObjectList before findRowObjectList or
 * getRowObjectList can return them.
 */
package projektY.database;

import java.text.DateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Vector;

import projektY.base.YException;
import projektY.base.YProgramException;
import projektY.base.YUserException;
import projektY.base.YVersion;
import projektY.utils.YLabelProvider;

/**
 * YSession
 *
 */
public class YSession {
    
    /**
     * Version reported by the static getYVersion, the same for every session.
     */
    private static YVersion yVersion = new YVersion(0, 6, 1);
    /**
     * Counter shared by all sessions; each constructor pre-increments it, so the first session
     * gets id 1 and ids are not reused.
     */
    protected static int sessionId = 0;
    private final int id;
    private YDatabase database;
    /**
     * Calendar fixed at construction in the database locale; unlike getCal it does not move on
     * with the clock.
     */
    protected GregorianCalendar cal_start;
    private YLabelProvider labelProvider;
    /**
     * Registered lists, searched linearly by name; the initial capacity of 50 only sizes the
     * vector and is no limit.
     */
    private Vector<YRowObjectList> rowObjectLists;

    public YSession(YDatabase database) throws YException {
        // The id is taken before any database call, so a session whose construction fails later
        // still uses up a number.
        id = ++sessionId;
        this.database = database;
        cal_start = new GregorianCalendar(database.getLocale());
        labelProvider = null;
        rowObjectLists = new Vector<YRowObjectList>(50);
    }

    public YSession(YDatabase database, String yuser, String passwd)
            throws YException {
        // The session is fully built before connecting; if connect throws, no session object
        // reaches the caller.
        this(database);
        database.connect(yuser, passwd);
    }

    public static YVersion getYVersion() {
        return yVersion;
    }

    public int getSessionId() {
        return id;
    }

    public YDatabase getDatabase() {
        return database;
    }

    public String getUser() {
        return database.getUser();
    }

    public Locale getLocale() {
        return database.getLocale();
    }

    public void setLocale(String strLocale) throws YProgramException {
        // Only the five-character form language_country is accepted: "de_DE" has '_' at index 2
        // and splits into "de" and "DE".
        int i = strLocale.indexOf('_');
        if (strLocale.length() == 5 && i == 2) {
            String sprache = strLocale.substring(0, 2);
            String land = strLocale.substring(3);
            Locale locale = new Locale(sprache, land);
            database.setLocale(locale);
            // Also sets the JVM-wide default locale, so code outside this session sees the change
            // too.
            Locale.setDefault(locale);
        } else {
            // Anything else is rejected, for example "de" by its length or "de-DE" because indexOf
            // returns -1.
            throw new YProgramException(this, "Ungültiger Locale-String: " +
                    strLocale);
        }
    }

    public GregorianCalendar getCal() {
        // A new calendar on each call, so it holds the current time in the current database
        // locale.
        return new GregorianCalendar(database.getLocale());
    }

    public GregorianCalendar getCalStart() {
        return cal_start;
    }

    public void setLabelProvider(YLabelProvider labelProvider) {
        this.labelProvider = labelProvider;
    }

    public YLabelProvider getLabelProvider() throws YProgramException {
        // Callers get an exception rather than null when no provider has been set.
        if (labelProvider == null) {
            throw new YProgramException(this, "Es wurde kein Labelprovider " +
                    "definiert.");
        }
        return labelProvider;
    }

    // Zur Verwaltung der Detaillisten, die von rowObjekten abhängen
    public void addRowObjectList(YRowObjectList rowObjectList)
            throws YException {
        // Names must be unique within the session; the check reuses findRowObjectList.
        if (findRowObjectList(rowObjectList.getName()) != null) {
            throw new YProgramException(this, "Eine RowObjectListe mit dem " +
                    "Namen '" + rowObjectList.getName() + "' wurde bereits " +
                    "hinzugefügt.");
        }
        rowObjectLists.add(rowObjectList);
    }

    public YRowObjectList findRowObjectList(String name) throws YException {
        int iRowObjectList;
        int nRowObjectLists = rowObjectLists.size();
        for (iRowObjectList = 0; iRowObjectList < nRowObjectLists;
                iRowObjectList++) {
            YRowObjectList rowObjectList = rowObjectLists.get(iRowObjectList);
            // The first list whose name equals the argument is returned; null when none matches.
            if (rowObjectList.getName().equals(name)) {
                return rowObjectList;
            }
        }
        return null;
    }

    public YRowObjectList getRowObjectList(String name)
            throws YProgramException, YException {
        YRowObjectList rowObjectList = findRowObjectList(name);
        if (rowObjectList != null) {
            return rowObjectList;
        } else {
            // Unlike findRowObjectList, a missing name is an error here rather than a null result.
            throw new YProgramException(this, "getRowObjectList() '" + name +
                    "' nicht gefunden.");
        }
    }

    public String stringToday() {
        // Medium-length date in the database locale, for display; sqlToday instead lets the
        // database format the date for SQL.
        DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, 
            database.getLocale());
        return df.format(getCal().getTime());
    }

    public final String sqlToday() {
        return database.sqlToday(getCal()); 
    }

    protected boolean isAdmin() throws YException {
        return true;    //ToDo
    }

    public void createUser(String user, char[] passwd) throws YException {
        if (!isAdmin()) {
            throw new YUserException("Keine Berechtigung.");
        }
        database.createUser(user, passwd);
    }

    public void alterPasswd(String user, char[] passwd) throws YException {
        // Users may change their own password; changing anyone else's needs isAdmin.
        if ((user.equals(database.getUser()) || isAdmin()) == false) {
            throw new YUserException("Keine Berechtigung.");
        }
        database.alterPasswd(user, passwd);
    }

    public void grantAdmin(String user) throws YException {
        if (isAdmin() == false) {
            throw new YUserException("Keine Berechtigung.");
        }
        database.grantAdmin(user);
    }

    public void revokeAdmin(String user) throws YException {
        if (isAdmin() == false) {
            throw new YUserException("Keine Berechtigung.");
        }
        database.revokeAdmin(user);
    }

    public void dropUser(String user) throws YException {
        if (isAdmin() == false) {
            throw new YUserException("Keine Berechtigung.");
        }
        // Even an admin cannot drop the account the database is connected as.
        if (user.equals(database.getUser())) {
            throw new YUserException("Sie können sich nicht selbst löschen");
        }
        database.dropUser(user);
    }

    public void grantRole(String role, String user) throws YException {
        if (isAdmin() == false) {
            throw new YUserException("Keine Berechtigung.");
        }
        database.grantRole(role, user);
    }

    public void revokeRole(String role, String user) throws YException {
        if (isAdmin() == false) {
            throw new YUserException("Keine Berechtigung.");
        }
        database.revokeRole(role, user);
    }

    public void setPasswdUser(String passwdUser)
            throws YException {
        // No permission check is made in the session; the database does all the work.
        database.setPasswdUser(passwdUser);
    }
    
    public void modifyPasswdField(YFieldValue pwdFv, char[] passwd)
            throws YException {
        database.modifyPasswdField(pwdFv, passwd);
    }
}
