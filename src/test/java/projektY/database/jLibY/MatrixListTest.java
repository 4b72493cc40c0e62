/*
 * Tests a matrix list that turns grade rows into one row per student and one column per subject.
 * Noten's select cross-joins students with the subjects of one class and left-joins the grades, so
 * a missing grade arrives as null. Faecher supplies the subject columns and their labels. The test
 * edits cells and posts them to m_note, clears a cell to delete a grade, and removes a subject to
 * check that a refetch rebuilds the columns and reports it with one RESTRUCTURE event.
 */
package projektY.database.jLibY;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import projektY.base.YException;
import projektY.database.TestDb;
import projektY.database.YColumnDefinition;
import projektY.database.YColumnDefinition.FieldType;
import projektY.database.YDBOChangeEvent;
import projektY.database.YSession;

class MatrixListTest {

	static class Faecher extends YParamDBList {
		Faecher(YSession session) throws YException {
			super(session, 2);
			// The :klasse: placeholder is bound through the object id field, which is the argument
			// given to fetch.
			setParamSelect("SELECT id, name FROM m_fach WHERE klasse = :klasse: ORDER BY id");
			setObjIdField("klasse");
			addDBField("id", FieldType.INT);
			addDBField("name", FieldType.STRING);
			setToStringField("name");
			finalizeDefinition();
		}
	}

	static class Noten extends YMatrixList {
		Noten(YSession session) throws YException {
			super(session, 4);
			setParamSelect("SELECT s.id AS schueler, s.name, f.id AS fach, n.note FROM m_schueler s CROSS JOIN m_fach f"
					+ " LEFT JOIN m_note n ON (n.schueler = s.id AND n.fach = f.id) WHERE f.klasse = :klasse: ORDER BY s.id, f.id");
			setObjIdField("klasse");
			// schueler keys the matrix row and fach the matrix column; note is the cell value,
			// written to m_note.
			addLeftFkField("schueler");
			addDBField("name", FieldType.STRING);
			addRightFkField("fach");
			YColumnDefinition note = addDBField("note", FieldType.INT);
			setMatrixColumnDefinition(note);
			setMatrixTableName("m_note");
			// One matrix column per Faecher row, matched on its id field.
			setMatrixColumnsDefinitionList(new Faecher(session), "id");
			// Display columns are name followed by one note column per subject, so 1 + 2 = 3
			// columns for class 7.
			setDispFields(new String[] { "name", "note" });
			finalizeDefinition();
		}
	}

	@Test
	void matrix() throws Throwable {
		YSession session = TestDb.session();
		TestDb.sql(session, "DROP TABLE IF EXISTS m_note, m_fach, m_schueler",
				"CREATE TABLE m_schueler (id int PRIMARY KEY, name varchar(20))",
				"CREATE TABLE m_fach (id int PRIMARY KEY, klasse int, name varchar(20))",
				"CREATE TABLE m_note (schueler int REFERENCES m_schueler, fach int REFERENCES m_fach, note int,"
						+ " PRIMARY KEY (schueler, fach))",
				"INSERT INTO m_schueler VALUES (1, 'Anna'), (2, 'Bert')",
				"INSERT INTO m_fach VALUES (10, 7, 'Deutsch'), (11, 7, 'Mathe'), (12, 8, 'Physik')",
				"INSERT INTO m_note VALUES (1, 10, 2)");
		Noten noten = new Noten(session);
		// Class 7 has subjects 10 and 11 (Physik belongs to class 8), so 2 students × 2 subjects =
		// 4 select rows fold into 2 matrix rows.
		noten.fetch(7);
		assertEquals(2, noten.getRowCount());
		assertEquals(3, noten.getDispColCount());
		assertEquals("Mathe", noten.getDispColumnDefinition(2).getLabel());
		assertEquals("Bert", noten.getDispString(1, 0));
		// Row 0, column 1 is Anna in Deutsch, grade 2 from the only m_note row.
		assertEquals("2", noten.getDispString(0, 1));

		// Bert had no grade in Mathe, so this inserts a row, while Anna's Deutsch grade changes
		// from 2 to 1.
		noten.setDispString(1, 2, "3");
		noten.setDispString(0, 1, "1");
		assertTrue(noten.hasChanged());
		noten.post();
		assertFalse(noten.hasChanged());
		// A second post with nothing changed leaves the table as it is.
		noten.post();
		String all = "SELECT schueler || '/' || fach || '=' || note FROM m_note ORDER BY schueler, fach";
		assertEquals("1/10=1,2/11=3", TestDb.query(session, all));

		noten.fetch(7);
		assertEquals("3", noten.getDispString(1, 2));
		// An empty cell deletes Anna's Deutsch row instead of storing a null grade.
		noten.setDispString(0, 1, "");
		noten.post();
		assertEquals("2/11=3", TestDb.query(session, all));

		// ein Fach weniger: die Matrix wird umgebaut
		TestDb.sql(session, "DELETE FROM m_note", "DELETE FROM m_fach WHERE id = 11");
		List<YDBOChangeEvent.ChangeEventType> events = new ArrayList<>();
		noten.addChangeEventListener(event -> events.add(event.getType()));
		// Only Deutsch is left in class 7, so the columns drop from 3 to 2; the listener is added
		// before this fetch and records exactly one event.
		noten.fetch(7);
		assertEquals(List.of(YDBOChangeEvent.ChangeEventType.RESTRUCTURE), events);
		assertEquals(2, noten.getDispColCount());
	}
}
