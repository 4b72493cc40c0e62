/*
 * Shows lookup fields. ort displays the name of the matching row from an Orte list, and status
 * displays the text of a fixed domain. Both can be changed by display text, and keys without a
 * match (ort 99, status 3) display as empty strings.
 */
package projektY.database;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import projektY.base.YException;
import projektY.base.YLookUpDomain;
import projektY.base.YLookUpValue;
import projektY.database.YColumnDefinition.FieldType;

class LookUpTest {

	static class Orte extends YRowObjectList {
		Orte(YSession session) throws YException {
			super(session, 2);
			setTableName("lu_ort");
			addPkField("id");
			addDBField("name", FieldType.STRING);
			// name is the text shown for an ort key.
			setToStringField("name");
			finalizeDefinition();
		}
	}

	static class Personen extends YRowObjectList {
		Personen(YSession session, Orte orte) throws YException {
			super(session, 4);
			setTableName("lu_person");
			addPkField("id");
			addDBField("name", FieldType.STRING);
			addLookUpDBField("ort", orte, "id");
			addLookUpDomainField("status", new YLookUpDomain(new YLookUpValue[] {
					new YLookUpValue(1, "aktiv"), new YLookUpValue(2, "passiv") }));
			// Display column 0 is name, 1 is ort and 2 is status.
			setDispFields(new String[] { "name", "ort", "status" });
			setOrder(new String[] { "id" });
			finalizeDefinition();
		}
	}

	@Test
	void displayAndChangeByText() throws Throwable {
		YSession session = TestDb.session();
		TestDb.sql(session, "DROP TABLE IF EXISTS lu_person, lu_ort",
				"CREATE TABLE lu_ort (id int PRIMARY KEY, name varchar(20))",
				"CREATE TABLE lu_person (id int PRIMARY KEY, name varchar(20), ort int, status int)",
				"INSERT INTO lu_ort VALUES (1, 'Bonn'), (2, 'Köln')",
				"INSERT INTO lu_person VALUES (10, 'Anna', 1, 2), (11, 'Bernd', 99, 3)");
		Orte orte = new Orte(session);
		// Orte is fetched first, since its rows supply the lookup texts.
		orte.fetch();
		Personen personen = new Personen(session, orte);
		personen.fetch();

		assertEquals("Bonn", personen.getDispString(0, 1));
		assertEquals("passiv", personen.getDispString(0, 2));
		assertEquals("", personen.getDispString(1, 1));
		assertEquals("", personen.getDispString(1, 2));

		((YLookUpFieldValue) personen.getDispValue(0, 1)).modifyLookUpValue("Köln");
		((YLookUpFieldValue) personen.getDispValue(0, 2)).modifyLookUpValue("aktiv");
		// Setting Köln by its text stores key 2 in ort.
		assertEquals("2", personen.getAsString(0, "ort"));
		personen.post();
		// The text aktiv was stored as status 1.
		assertEquals("2/1", TestDb.query(session, "SELECT ort || '/' || status FROM lu_person WHERE id = 10"));
		((YLookUpFieldValue) personen.getDispValue(0, 1)).modifyLookUpValue("");
		// An empty display text sets the key to null.
		assertTrue(personen.getFieldValue(0, "ort").isNull());
	}
}
