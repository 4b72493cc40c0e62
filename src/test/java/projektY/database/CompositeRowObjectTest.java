/*
 * Checks a person row object that carries two others: an embedded address linked through the
 * person's adresse foreign key column, and a customer extension whose own key references
 * co_person.id. One post writes all three rows. The test then drops the extension, restores it,
 * and finally deletes everything together.
 */
package projektY.database;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import projektY.base.YException;
import projektY.database.YColumnDefinition.FieldType;

class CompositeRowObjectTest {

	static class Adresse extends YRowObject {
		Adresse(YSession session) throws YException {
			// The second argument matches the two fields added below, the key and one column.
			super(session, 2);
			setTableName("co_adresse");
			addPkField("id", false);
			addDBField("strasse", FieldType.STRING);
			finalizeDefinition();
		}
	}

	static class Kunde extends YRowObject {
		Kunde(YSession session) throws YException {
			super(session, 2);
			setTableName("co_kunde");
			// The customer table's key references co_person, so this key is the person's key,
			// shared through addRowObjectUsingPk below.
			addPkField("id", true);
			addDBField("rabatt", FieldType.INT);
			finalizeDefinition();
		}
	}

	static class Person extends YRowObject {
		final Adresse adresse;
		final Kunde kunde;

		Person(YSession session) throws YException {
			super(session, 3);
			setTableName("co_person");
			addPkField("id", false);
			addDBField("name", FieldType.STRING);
			adresse = new Adresse(session);
			kunde = new Kunde(session);
			// The address is attached under the name adresse, which is the foreign key column in
			// co_person.
			addRowObject(adresse, "adresse");
			addRowObjectUsingPk(kunde);
			finalizeDefinition();
		}
	}

	@Test
	void postAndDeleteTogether() throws Throwable {
		YSession session = TestDb.session();
		TestDb.sql(session, "DROP TABLE IF EXISTS co_kunde, co_person, co_adresse",
				"CREATE TABLE co_adresse (id int PRIMARY KEY, strasse varchar(20))",
				"CREATE TABLE co_person (id int PRIMARY KEY, name varchar(20), adresse int REFERENCES co_adresse)",
				"CREATE TABLE co_kunde (id int PRIMARY KEY REFERENCES co_person, rabatt int)");
		// Counts persons, addresses and customers as one slash-joined string, so 1/1/0 means only
		// the customer row is missing.
		String all = "SELECT (SELECT count(*) FROM co_person) || '/' || (SELECT count(*) FROM co_adresse)"
				+ " || '/' || (SELECT count(*) FROM co_kunde)";
		Person person = new Person(session);
		person.setAsString("name", "Anna");
		person.adresse.setAsString("strasse", "Hauptstr. 1");
		person.kunde.setAsString("rabatt", "5");
		// The join below only returns a row if the address id landed in co_person.adresse and the
		// customer row shares the person's id.
		person.post();
		int id = person.getPkFieldValueAsInt();
		assertEquals("Hauptstr. 1/5", TestDb.query(session, "SELECT a.strasse || '/' || k.rabatt FROM co_person p"
				+ " JOIN co_adresse a ON a.id = p.adresse JOIN co_kunde k ON k.id = p.id WHERE p.id = " + id));

		Person gelesen = new Person(session);
		gelesen.fetch(id);
		assertEquals("5", gelesen.kunde.getAsString("rabatt"));
		assertTrue(gelesen.isQualifiedAs(gelesen.kunde));
		// Disqualifying drops the extension: after the post, person and address remain and the
		// customer row is gone.
		gelesen.disqualifyFrom(gelesen.kunde);
		gelesen.post();
		assertEquals("1/1/0", TestDb.query(session, all));
		// Qualifying again with a new rabatt value recreates the customer row on the next post,
		// giving 1/1/1.
		gelesen.qualifyAs(gelesen.kunde);
		gelesen.kunde.setAsString("rabatt", "7");
		gelesen.post();
		assertEquals("1/1/1", TestDb.query(session, all));

		// die Erweiterung allein löschen, dann Person und Adresse zusammen
		gelesen.kunde.delete();
		// Setting every person field to null and posting removes the person and address rows, as
		// the 0/0/0 count shows.
		gelesen.modifyAllToNull();
		gelesen.post();
		assertEquals("0/0/0", TestDb.query(session, all));
	}
}
