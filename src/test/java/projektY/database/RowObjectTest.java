/*
 * Tests a single customer row object: insert, date-time text in both directions, update, copying
 * fields from another row object by an assign rule, revert, delete, and post listener
 * notifications. A second test copies values as text under a US locale and checks that a malformed
 * number fails when read and when posted.
 */
package projektY.database;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;

import projektY.base.YException;
import projektY.base.YUserException;
import projektY.database.YColumnDefinition.FieldType;

class RowObjectTest {

	static class Kunde extends YRowObject {
		Kunde(YSession session) throws YException {
			super(session, 5);
			setTableName("ro_kunde");
			addPkField("id", false);
			addDBField("name", FieldType.STRING);
			addDBField("seit", FieldType.TIMESTAMP);
			addDBField("geboren", FieldType.DATE);
			addDBField("rabatt", FieldType.DOUBLE);
			// The rule for Interessent maps nachname and vorname into name. With only vorname set,
			// name becomes that value alone.
			addAssignRule("Interessent", new String[][] { { "name", "nachname", "vorname" } });
			finalizeDefinition();
		}
	}

	static class Interessent extends YRowObject {
		Interessent(YSession session) throws YException {
			super(session, 3);
			setTableName("ro_interessent");
			addPkField("id", false);
			addDBField("nachname", FieldType.STRING);
			addDBField("vorname", FieldType.STRING);
			finalizeDefinition();
		}
	}

	@Test
	void fetchPostDeleteAssign() throws Throwable {
		YSession session = TestDb.session();
		TestDb.sql(session, "DROP TABLE IF EXISTS ro_kunde",
				"CREATE TABLE ro_kunde (id int PRIMARY KEY, name varchar(20), seit timestamp, geboren date, rabatt float8)");
		List<YPostListener.PostAction> actions = new ArrayList<>();
		Kunde kunde = new Kunde(session);
		// Only kunde carries the listener, so its insert and delete are recorded, but the update
		// through the second object is not.
		kunde.addPostListener((rowObject, action) -> actions.add(action));

		kunde.setAsString("name", "Anna");
		// The timestamp text is stored with seconds added, as the query below shows.
		kunde.setAsString("seit", "10.12.2026, 14:30");
		kunde.post();
		int id = kunde.getPkFieldValueAsInt();
		assertEquals("Anna/2026-12-10 14:30:00", TestDb.query(session, "SELECT name || '/' || seit FROM ro_kunde WHERE id = " + id));

		Kunde gelesen = new Kunde(session);
		gelesen.fetch(id);
		// Reading gives back the same text form that was set.
		assertEquals("10.12.2026, 14:30", gelesen.getAsString("seit"));
		gelesen.setAsString("name", "Anne");
		gelesen.post();
		assertEquals("Anne", TestDb.query(session, "SELECT name FROM ro_kunde"));

		Interessent interessent = new Interessent(session);
		interessent.setAsString("vorname", "Bert");
		// assign copies through the rule; revert then restores the stored name.
		gelesen.assign(interessent);
		assertEquals("Bert", gelesen.getAsString("name"));
		gelesen.revert();
		assertEquals("Anne", gelesen.getAsString("name"));

		kunde.fetch(id);
		kunde.delete();
		// delete removes the row at once, without a separate post.
		assertEquals("0", TestDb.query(session, "SELECT count(*) FROM ro_kunde"));
		assertEquals(List.of(YPostListener.PostAction.INSERT, YPostListener.PostAction.DELETE), actions);
	}

	/** Werte, wie gelesen, wieder gespeichert, auch wo mittleres und kurzes Datumsformat verschieden sind; ungültige Zahl */
	@Test
	void valuesInUsLocale() throws Throwable {
		// Saved so that finally can restore the default locale after the session is switched to
		// en_US.
		Locale standard = Locale.getDefault();
		YSession session = TestDb.session();
		try {
			session.setLocale("en_US");
			TestDb.sql(session, "DROP TABLE IF EXISTS ro_kunde",
					"CREATE TABLE ro_kunde (id int PRIMARY KEY, name varchar(20), seit timestamp, geboren date, rabatt float8)",
					"INSERT INTO ro_kunde VALUES (1, 'Anna', '2026-12-10 14:30', '1950-05-01', 2.5)");
			Kunde gelesen = new Kunde(session);
			gelesen.fetch(1);
			Kunde kopie = new Kunde(session);
			// Each field is copied as text, so every value must survive the trip through the US
			// formats and be stored unchanged.
			for (String name : new String[] { "name", "seit", "geboren", "rabatt" })
				kopie.setAsString(name, gelesen.getAsString(name));
			kopie.post();
			assertEquals("2026-12-10 14:30:00/1950-05-01/2.5", TestDb.query(session,
					"SELECT seit || '/' || geboren || '/' || rabatt FROM ro_kunde WHERE id = " + kopie.getPkFieldValueAsInt()));

			// 3.5x is not a number, so both the float read and the post must fail.
			gelesen.setAsString("rabatt", "3.5x");
			assertThrows(YException.class, () -> gelesen.getAsFloat("rabatt"));
			assertThrows(YUserException.class, () -> gelesen.post());
		} finally {
			Locale.setDefault(standard);
		}
	}
}
