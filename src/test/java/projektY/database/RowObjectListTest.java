/*
 * Tests an editable customer list against rl_kunde: display columns, appending, editing and
 * removing rows in one post, reverting, the NOT NULL check, lookup in the session, and labels from
 * a resource bundle. session(rows) rebuilds the table with the given rows and installs the label
 * provider.
 */
package projektY.database;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;

import projektY.base.YException;
import projektY.database.YColumnDefinition.FieldType;
import projektY.utils.YResourceLabelProvider;

class RowObjectListTest {

	static class Kunden extends YRowObjectList {
		Kunden(YSession session) throws YException {
			super(session, 3);
			setTableName("rl_kunde");
			addPkField("id");
			// With setNotNull, post throws YNullValueException while name is empty.
			addDBField("name", FieldType.STRING).setNotNull();
			addDBField("ort", FieldType.STRING);
			setOrder(new String[] { "id" });
			// The labels come from the provider installed in session(rows); the test expects
			// Kundenname for name.
			setLabels();
			finalizeDefinition();
		}
	}

	/** Sitzung mit Label-Provider und der Kundentabelle mit den angegebenen Zeilen. */
	private static YSession session(String rows) throws Throwable {
		YSession session = TestDb.session();
		TestDb.sql(session, "DROP TABLE IF EXISTS rl_kunde",
				"CREATE TABLE rl_kunde (id int PRIMARY KEY, name varchar(20) NOT NULL, ort varchar(20))",
				"INSERT INTO rl_kunde VALUES " + rows);
		session.setLabelProvider(new YResourceLabelProvider(Locale.GERMANY, "projektY/database/labels"));
		return session;
	}

	@Test
	void editAndPost() throws Throwable {
		YSession session = session("(1, 'Anna', 'Bonn'), (2, 'Bernd', 'Köln')");
		Kunden kunden = new Kunden(session);
		kunden.fetch();
		// Anzeige: alle Spalten außer dem Primärschlüssel
		assertEquals(2, kunden.getDispColCount());
		// Display column 1 is ort, since the key is not displayed.
		assertEquals("Bonn", kunden.getDispString(0, 1));

		int iRow = kunden.appendRow();
		kunden.setAsString(iRow, "name", "Clara");
		kunden.setAsString(0, "ort", "Berlin");
		// Row 1 is removed, so this post inserts the new row, updates row 0's city and deletes the
		// second stored row, leaving two rows.
		kunden.clearDispValues(1);
		kunden.post();
		// After a successful post no change is pending.
		assertFalse(kunden.hasChanged());
		assertEquals("Anna/Berlin,Clara/", TestDb.query(session, "SELECT name || '/' || coalesce(ort, '') FROM rl_kunde ORDER BY id"));
		assertEquals(2, kunden.getRowCount());

		kunden.setAsString(0, "name", "Anne");
		kunden.appendRow();
		assertTrue(kunden.hasChanged());
		// revert drops the unsaved row and restores the old name.
		kunden.revert();
		assertEquals(2, kunden.getRowCount());
		assertEquals("Anna", kunden.getAsString(0, "name"));

		// nur der Ort gefüllt: die Zeile ist zu speichern, der Name fehlt
		iRow = kunden.appendRow();
		kunden.setAsString(iRow, "ort", "Ulm");
		assertThrows(YNullValueException.class, () -> kunden.post());

		// in der Sitzung unter ihrem Namen zu finden, Label aus dem Resource-Bundle
		session.addRowObjectList(kunden);
		// The list is found under its table name.
		assertSame(kunden, session.getRowObjectList("rl_kunde"));
		assertEquals("Kundenname", kunden.getColumnLabel("name"));
	}

	/** Entfernte Zeilen: je eine Meldung, die aktive Zeile bleibt dieselbe */
	@Test
	void removeRows() throws Throwable {
		Kunden kunden = new Kunden(session("(1, 'Anna', NULL), (2, 'Bernd', NULL), (3, 'Clara', NULL)"));
		kunden.fetch();
		List<YDBOChangeEvent.ChangeEventType> events = new ArrayList<>();
		kunden.addChangeEventListener(event -> events.add(event.getType()));
		// Removing one row raises exactly one DELETE event.
		kunden.removeRowValues(0);
		assertEquals(List.of(YDBOChangeEvent.ChangeEventType.DELETE), events);

		kunden.setActiveRow(1);
		// With row 1 active, removing row 0 moves the active index to 0, so it still points at the
		// third original row.
		kunden.removeRow(0);
		assertEquals(0, kunden.getActiveRow());
		assertEquals("Clara", kunden.getActiveRowValues().getAsString("name"));
	}
}
