/*
 * Connects with URL, user and password from environment variables, defines a place list and a
 * customer list whose place column holds a key looked up in the place list, and fetches both. It
 * appends a customer, sets the place by its display text rather than its key, posts, fetches again
 * and prints id, name and place for every row. The place list is fetched first because resolving
 * the text only scans rows that are already fetched.
 */
import java.util.Locale;

import projektY.base.YException;
import projektY.database.YColumnDefinition.FieldType;
import projektY.database.YLookUpFieldValue;
import projektY.database.YPGDatabase;
import projektY.database.YRowObjectList;
import projektY.database.YSession;

/** Beispiel: Kundenliste mit nachgeschlagenem Ort lesen, eine Zeile anhängen, speichern, ausgeben. */
public class Beispiel {

	/** Die Datenbank des Aufrufers: nextId nimmt den nächsten Wert der Sequenz der Tabelle. */
	static class Datenbank extends YPGDatabase {
		Datenbank(String url) throws YException {
			super("org.postgresql.Driver", url, Locale.GERMANY);
		}

		@Override
		public int nextId(String tableName) throws YException {
			try {
				// nextval advances the PostgreSQL sequence named after the table plus _seq, and
				// the finally closes the query even when reading fails.
				sqlQuery.execute("SELECT nextval('" + tableName + "_seq') AS id");
				sqlQuery.next();
				return sqlQuery.getInt("id");
			} finally {
				sqlQuery.close();
			}
		}
	}

	static class Orte extends YRowObjectList {
		Orte(YSession session) throws YException {
			super(session, 2);
			setTableName("ort");
			addPkField("id");
			addDBField("name", FieldType.STRING);
			// The lookup column displays and matches the row's toString() text, which this call
			// bases on name.
			setToStringField("name");
			finalizeDefinition();
		}
	}

	static class Kunden extends YRowObjectList {
		Kunden(YSession session, Orte orte) throws YException {
			super(session, 3);
			setTableName("kunde");
			addPkField("id");
			addDBField("name", FieldType.STRING).setNotNull();
			addLookUpDBField("ort", orte, "id");
			setDispFields(new String[] { "name", "ort" });
			setOrder(new String[] { "id" });
			finalizeDefinition();
		}
	}

	public static void main(String[] args) throws Throwable {
		YSession session = new YSession(new Datenbank(System.getenv("PROJEKTY_DB_URL")),
				System.getenv("PROJEKTY_DB_USER"), System.getenv("PROJEKTY_DB_PASSWORD"));
		Orte orte = new Orte(session);
		orte.fetch();
		Kunden kunden = new Kunden(session, orte);
		kunden.fetch();

		int iRow = kunden.appendRow();
		kunden.setAsString(iRow, "name", "Bernd");
		((YLookUpFieldValue) kunden.getDispValue(iRow, 1)).modifyLookUpValue("Köln");
		kunden.post();

		// Fetching again reads the stored rows back, including the id the new row received.
		kunden.fetch();
		for (int i = 0; i < kunden.getRowCount(); i++)
			System.out.println(kunden.getAsString(i, "id") + " " + kunden.getDispString(i, 0)
					+ " (" + kunden.getDispString(i, 1) + ")");
	}
}
