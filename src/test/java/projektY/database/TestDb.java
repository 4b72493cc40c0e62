/*
 * Test database shared by all tests: a PostgreSQL connection configured from three environment
 * variables, with keys taken from one shared sequence. session() opens a YSession as the
 * configured user and makes sure the sequence exists. sql() and query() run raw statements on that
 * session's own connection, to set up tables and to read back what the code under test wrote.
 */
package projektY.database;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Locale;

import projektY.base.YException;

/** Datenbank der Tests: Verbindungsdaten aus der Umgebung (.ci/postgres), Schlüssel aus einer Sequenz. */
public class TestDb extends YPGDatabase {

	/**
	 * Each value is null when its variable is unset; the constructor passes URL on as it is.
	 */
	public static final String URL = System.getenv("PROJEKTY_DB_URL");
	public static final String USER = System.getenv("PROJEKTY_DB_USER");
	public static final String PASSWORD = System.getenv("PROJEKTY_DB_PASSWORD");

	public TestDb() throws YException {
		super("org.postgresql.Driver", URL, Locale.GERMANY);
	}

	@Override
	public int nextId(String tableName) throws YException {
		try {
			sqlQuery.execute("SELECT nextval('ids') AS id");
			sqlQuery.next();
			return sqlQuery.getInt("id");
		} finally {
			// Closing in finally releases the query even when execute or getInt throws.
			sqlQuery.close();
		}
	}

	public static YSession session() throws Exception, YException {
		YSession session = new YSession(new TestDb(), USER, PASSWORD);
		// IF NOT EXISTS lets every session run this again without an error and without resetting
		// the counter.
		sql(session, "CREATE SEQUENCE IF NOT EXISTS ids START 1000");
		return session;
	}

	public static void sql(YSession session, String... statements) throws Exception, YException {
		try (Statement st = session.getDatabase().getConnection().createStatement()) {
			for (String s : statements)
				st.execute(s);
		}
	}

	/** Erste Spalte aller Zeilen, durch Komma getrennt. */
	public static String query(YSession session, String select) throws Exception, YException {
		StringBuilder sb = new StringBuilder();
		try (Statement st = session.getDatabase().getConnection().createStatement();
				ResultSet rs = st.executeQuery(select)) {
			while (rs.next())
				sb.append(sb.length() > 0 ? "," : "").append(rs.getString(1));
		}
		return sb.toString();
	}
}
