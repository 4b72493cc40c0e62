/*
 * Exercises transactions, reconnecting after a connection timeout, and how constraint violations
 * arrive as distinct exception types. A commit keeps the first insert and a rollback drops the
 * second. The same Ort object keeps fetching after the connection has been replaced.
 */
package projektY.database;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import projektY.base.YAuthenticationException;
import projektY.base.YException;
import projektY.database.YColumnDefinition.FieldType;

class ConnectionTest {

	static class Ort extends YRowObject {
		Ort(YSession session) throws YException {
			super(session, 2);
			setTableName("con_ort");
			addPkField("id", false);
			addDBField("name", FieldType.STRING);
			finalizeDefinition();
		}
	}

	@Test
	void transactionsAndViolations() throws Throwable {
		YSession session = TestDb.session();
		// name is UNIQUE and con_kind.ort references con_ort; these are the two constraints broken
		// at the end.
		TestDb.sql(session, "DROP TABLE IF EXISTS con_kind, con_ort",
				"CREATE TABLE con_ort (id int PRIMARY KEY, name varchar(20) UNIQUE)",
				"CREATE TABLE con_kind (id int PRIMARY KEY, ort int REFERENCES con_ort)");
		YDatabase db = session.getDatabase();

		Ort ort = new Ort(session);
		db.begin();
		ort.setAsString("name", "Bonn");
		ort.post();
		db.commit();
		db.begin();
		Ort koeln = new Ort(session);
		koeln.setAsString("name", "Köln");
		koeln.post();
		// Rolling back discards the second insert, so the table holds a single name.
		db.rollback();
		assertEquals("Bonn", TestDb.query(session, "SELECT name FROM con_ort"));
		int id = ort.getPkFieldValueAsInt();
		ort.fetch(id);

		// nach dem Timeout getrennt, neu verbunden: die Objekte arbeiten mit der neuen Verbindung
		((YPGDatabase) db).setTimeout(1);
		// The 1500 ms sleep outlasts the timeout set to 1, after which isConnected must report
		// false.
		Thread.sleep(1500);
		assertFalse(db.isConnected());
		db.connect(TestDb.USER, TestDb.PASSWORD);
		((YPGDatabase) db).setTimeout(0);
		// The fetch succeeds on the new connection without building a new Ort object.
		assertEquals("Bonn", ort.fetch(id).getAsString("name"));

		// Referencing the missing con_ort row 999 must raise YFKException; repeating an existing
		// name must raise YUniqueException.
		assertThrows(YFKException.class, () -> ort.executeDml("INSERT INTO con_kind VALUES (1, 999)"));
		assertThrows(YUniqueException.class, () -> ort.executeDml("INSERT INTO con_ort VALUES (1, 'Bonn')"));
		// A wrong password fails in the YSession constructor itself.
		assertThrows(YAuthenticationException.class, () -> new YSession(new TestDb(), TestDb.USER, "falsch"));
	}
}
