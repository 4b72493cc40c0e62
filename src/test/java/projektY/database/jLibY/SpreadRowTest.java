/*
 * Tests row objects whose fields span several tables. A person embeds an address through a foreign
 * key and has an optional customer extension sharing its key. A link row joins person and project,
 * and a note row depends on a person. Each test starts from fresh tables with three people, three
 * addresses, one customer and two project assignments. The tests edit through alias fields, post,
 * and read the tables back to see which rows were updated, inserted, unlinked or deleted. A last
 * test covers a plain parameterised list and a list of person rows with an alias column.
 */
package projektY.database.jLibY;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import projektY.base.YException;
import projektY.base.YProgramException;
import projektY.database.TestDb;
import projektY.database.YColumnDefinition.FieldType;
import projektY.database.YSession;

class SpreadRowTest {

	static class AdresseDef extends YStandardRowDefinition {
		AdresseDef() throws YProgramException {
			super("j_adresse", "id");
			addColumnDefinition("ort", FieldType.STRING);
		}
	}

	static class KundeDef extends YExtensionRowDefinition {
		KundeDef() throws YProgramException {
			// The customer's primary key id is also its foreign key to j_person, as in the table
			// definition below.
			super("j_kunde", new YPFkEmbeddedColumnDefinition("id", false) {
				@Override
				protected YStandardRowDefinition createEmbeddedRowDefinition() throws YProgramException {
					return new PersonDef();
				}
			});
			addColumnDefinition("rabatt", FieldType.INT);
		}
	}

	static class PersonDef extends YStandardRowDefinition {
		PersonDef() throws YProgramException {
			super("j_person", "id");
			addColumnDefinition("name", FieldType.STRING).setVisible();
			// The address definition is built on demand by createEmbeddedRowDefinition; the tests
			// expect clearing its only field to unlink the address and delete it.
			addFkEmbeddedDefinition(new YFkEmbeddedColumnDefinition("adresse", true) {
				@Override
				protected YStandardRowDefinition createEmbeddedRowDefinition() throws YProgramException {
					return new AdresseDef();
				}
			});
			addExtension(new Extension("kunde") {
				@Override
				protected YExtensionRowDefinition createRowDefinition() throws YProgramException {
					return new KundeDef();
				}
			});
			// Building this definition throws, so no test may touch the mitarbeiter extension.
			addExtension(new Extension("mitarbeiter") {
				@Override
				protected YExtensionRowDefinition createRowDefinition() throws YProgramException {
					throw new YProgramException(this, "wird in diesem Test nicht verwendet");
				}
			});
		}
	}

	static class Person extends YRowObject {
		Person(YSession session) throws YException {
			super(session, new PersonDef());
		}

		@Override
		protected void construct() throws YProgramException {
			addFkEmbeddedAliasDefinition("ort", "adresse", "ort").setVisible();
			addExtensionAliasDefinition("rabatt", "kunde", "rabatt");
		}
	}

	static class MitarbeitDef extends YLinkRowDefinition {
		MitarbeitDef() throws YProgramException {
			// Link row keyed by person and projekt; the project is embedded through projekt, with
			// an anonymous definition carrying titel.
			super("j_mitarbeit", "person", new YPFkEmbeddedColumnDefinition("projekt", false) {
				@Override
				protected YStandardRowDefinition createEmbeddedRowDefinition() throws YProgramException {
					YStandardRowDefinition projekt = new YStandardRowDefinition("j_projekt", "id") {};
					projekt.addColumnDefinition("titel", FieldType.STRING);
					return projekt;
				}
			});
			addColumnDefinition("rolle", FieldType.STRING).setVisible();
		}
	}

	static class Mitarbeit extends YRowObject {
		Mitarbeit(YSession session, int personId) throws YException {
			// personId fixes the person half of the link key, and fetch supplies the project half.
			super(session, new MitarbeitDef(), personId);
		}
	}

	static class Notiz extends YRowObject {
		Notiz(YSession session, int personId) throws YException {
			super(session, new YStandardRowDefinition("j_notiz", "id") {
				{
					// person is filled from the id given to the constructor, which satisfies the
					// NOT NULL column on insert.
					addObjectDependencyDefinition("person");
					addColumnDefinition("text", FieldType.STRING).setVisible();
				}
			}, personId);
		}
	}

	static class Personen extends YParamRowObjectList {
		Personen(YSession session) throws YException {
			super(session, new PersonDef() {
				@Override
				protected void appendWhere(StringBuffer sql) {
					// :bis: is bound from the fetch argument, so fetch(2) loads persons 1 and 2.
					sql.append("t.id <= :bis:");
				}
			});
			YPostableRowDefinition definition = getPostableRowDefinition();
			// The ort alias is added to the list's definition after construction and before
			// finalizeDefinition.
			definition.addAliasDefinition("ort", definition.getFkEmbeddedRowDefinition("adresse"), "ort").setVisible();
			setObjIdField("bis");
			setOrder(new String[] { "t.id" });
			finalizeDefinition();
		}
	}

	static class Namen extends YParamDBList {
		Namen(YSession session) throws YException {
			super(session, 2);
			// fetch(2) binds :ab: to 2, giving Bert and Carl.
			setParamSelect("SELECT id, name FROM j_person WHERE id >= :ab: ORDER BY id");
			setObjIdField("ab");
			addDBField("id", FieldType.INT);
			addDBField("name", FieldType.STRING);
			finalizeDefinition();
		}
	}

	YSession session;

	@BeforeEach
	void tables() throws Throwable {
		session = TestDb.session();
		TestDb.sql(session, "DROP TABLE IF EXISTS j_notiz, j_mitarbeit, j_projekt, j_mitarbeiter, j_kunde, j_person, j_adresse",
				"CREATE TABLE j_adresse (id int PRIMARY KEY, ort varchar(20))",
				"CREATE TABLE j_person (id int PRIMARY KEY, name varchar(20), adresse int REFERENCES j_adresse)",
				"CREATE TABLE j_kunde (id int PRIMARY KEY REFERENCES j_person, rabatt int)",
				"CREATE TABLE j_mitarbeiter (id int PRIMARY KEY REFERENCES j_person, abteilung varchar(20))",
				"CREATE TABLE j_projekt (id int PRIMARY KEY, titel varchar(20))",
				"CREATE TABLE j_mitarbeit (projekt int REFERENCES j_projekt, person int REFERENCES j_person,"
						+ " rolle varchar(20), PRIMARY KEY (projekt, person))",
				"CREATE TABLE j_notiz (id int PRIMARY KEY, person int NOT NULL REFERENCES j_person, text varchar(20))",
				"INSERT INTO j_adresse VALUES (1, 'Bonn'), (2, 'Köln'), (3, 'Ulm')",
				"INSERT INTO j_person VALUES (1, 'Anna', 1), (2, 'Bert', 2), (3, 'Carl', 3)",
				"INSERT INTO j_kunde VALUES (1, 5)",
				"INSERT INTO j_projekt VALUES (10, 'Bau'), (11, 'Plan')",
				"INSERT INTO j_mitarbeit VALUES (10, 1, 'Leitung'), (10, 2, 'Team')");
	}

	@Test
	void rowOverSeveralTables() throws Throwable {
		Person person = new Person(session);
		person.fetch(1);
		assertEquals("Bonn", person.getAsString("ort"));
		assertEquals("5", person.getAsString("rabatt"));
		// The test expects a generated is_kunde flag, true here because j_kunde holds a row for
		// person 1.
		assertTrue(person.getAsBool("is_kunde"));

		person.getFieldValue("name").modifyValue("Anne");
		// ort is an alias, so this change updates address row 1, not j_person.
		person.getFieldValue("ort").modifyValue("Berlin");
		person.post();
		assertEquals("Anne/Berlin", TestDb.query(session, "SELECT p.name || '/' || a.ort FROM j_person p JOIN j_adresse a ON a.id = p.adresse WHERE p.id = 1"));

		// abhängiges Subobjekt leeren: Verweis lösen, dann die Adresse löschen; die Person bleibt
		person.getFieldValue("ort").modifyValue("");
		person.post();
		assertEquals("Anne/", TestDb.query(session, "SELECT name || '/' || coalesce(adresse::text, '') FROM j_person WHERE id = 1"));
		// Only address 1 is gone; addresses 2 and 3 still belong to Bert and Carl.
		assertEquals("2,3", TestDb.query(session, "SELECT id FROM j_adresse ORDER BY id"));
		assertEquals("Anne", person.getAsString("name"));

		// alles leeren: Person und abhängige Adresse werden gelöscht
		Person carl = new Person(session);
		carl.fetch(3);
		// With every field emptied, post deletes person 3 and address 3, leaving persons 1 and 2
		// and, because address 1 went earlier, only address 2.
		carl.modifyToNull();
		carl.post();
		assertEquals("1,2/2", TestDb.query(session, "SELECT string_agg(id::text, ',' ORDER BY id) || '/' || (SELECT string_agg(id::text, ',') FROM j_adresse) FROM j_person"));
	}

	@Test
	void linkAndDependentRows() throws Throwable {
		Mitarbeit mitarbeit = new Mitarbeit(session, 1);
		// Person 1 and project 10 select the row with role Leitung.
		mitarbeit.fetch(10);
		mitarbeit.getFieldValue("rolle").modifyValue("Chef");
		mitarbeit.post();
		Mitarbeit neu = new Mitarbeit(session, 2);
		// Setting projekt to 11 links the existing project Plan; the count check below shows that
		// no project row is added.
		neu.getFieldValue("projekt").modifyValue("11");
		neu.getFieldValue("rolle").modifyValue("Plan");
		neu.post();
		assertEquals("10/1=Chef,10/2=Team,11/2=Plan", TestDb.query(session,
				"SELECT projekt || '/' || person || '=' || rolle FROM j_mitarbeit ORDER BY projekt, person"));
		assertEquals("2", TestDb.query(session, "SELECT count(*) FROM j_projekt"));

		// A note that was never fetched: post inserts it with person 2 taken from the constructor.
		Notiz notiz = new Notiz(session, 2);
		notiz.getFieldValue("text").modifyValue("Hallo");
		notiz.post();
		assertEquals("2:Hallo", TestDb.query(session, "SELECT person || ':' || text FROM j_notiz"));
	}

	@Test
	void lists() throws Throwable {
		Namen namen = new Namen(session);
		namen.fetch(2);
		assertEquals(2, namen.getRowCount());
		// Row 0 is Bert because :ab: = 2 skips Anna.
		assertEquals("Bert", namen.getAsString(0, "name"));

		Personen personen = new Personen(session);
		// Row 1 is Bert, whose address 2 is Köln; setting ort therefore changes address row 2.
		personen.fetch(2);
		assertEquals("Köln", personen.getAsString(1, "ort"));
		personen.setAsString(1, "ort", "Kiel");
		personen.post();
		assertFalse(personen.hasChanged());
		// After post nothing is left to revert, so Kiel stays, and the refetch shows it was
		// stored.
		personen.revert();
		assertEquals("Kiel", personen.getAsString(1, "ort"));
		personen.fetch(2);
		assertEquals("Kiel", personen.getAsString(1, "ort"));
	}
}
