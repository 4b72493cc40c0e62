/*
 * Tests a master list of invoices with two dependent sublists against a live PostgreSQL database.
 * Rechnungen finalizes its own definition first and only then attaches Zahlungen through
 * addSubList and Positionen through prepareSubRowList, both built with the master as parent. The
 * test fetches the master through a filter on nr and picks an active row, so the sublists hold
 * that invoice's rows. It then edits both sublists, posts through the master and checks the stored
 * rows. Finally it refetches and deletes one master row, checking that only that row's children
 * disappear.
 */
package projektY.database;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import projektY.base.YException;
import projektY.database.YColumnDefinition.FieldType;

class SubRowListTest {

	static class Zahlungen extends YSubRowList {
		Zahlungen(YSession session, YRowObjectList rechnungen) throws YException {
			// The number passed to super matches the fields declared below (id, rechnung, betrag),
			// just as Positionen passes 4 and Rechnungen 2.
			super(session, 3, rechnungen);
			setTableName("sr_zahlung");
			addPkField("id");
			addMasterFkField("rechnung");
			addDBField("betrag", FieldType.INT);
			finalizeDefinition();
		}
	}

	static class Positionen extends YSubPosRowList {
		Positionen(YSession session, YRowObjectList rechnungen) throws YException {
			super(session, 4, rechnungen);
			setTableName("sr_position");
			addPkField("id");
			addMasterFkField("rechnung");
			// The pos column carries the order of the positions; the test expects moveDown and
			// appendRow to renumber it, ending as B1, A2, C3.
			addPosField("pos");
			addDBField("text", FieldType.STRING);
			finalizeDefinition();
		}
	}

	static class Rechnungen extends YRowObjectList {
		Rechnungen(YSession session) throws YException {
			super(session, 2);
			setTableName("sr_rechnung");
			addPkField("id");
			addDBField("nr", FieldType.INT);
			// The placeholder :value: takes the string given to setFilterValue, read as an INT.
			addFilter("nr", "nr <= :value:", FieldType.INT);
			setOrder(new String[] { "id" });
			finalizeDefinition();
			// Sublists are attached only after finalizeDefinition, and each gets this list as its
			// master.
			addSubList(new Zahlungen(session, this));
			prepareSubRowList(new Positionen(session, this));
		}
	}

	@Test
	void masterWithSubLists() throws Throwable {
		YSession session = TestDb.session();
		TestDb.sql(session, "DROP TABLE IF EXISTS sr_zahlung, sr_position, sr_rechnung",
				"CREATE TABLE sr_rechnung (id int PRIMARY KEY, nr int)",
				"CREATE TABLE sr_zahlung (id int PRIMARY KEY, rechnung int REFERENCES sr_rechnung ON DELETE CASCADE, betrag int)",
				"CREATE TABLE sr_position (id int PRIMARY KEY, rechnung int REFERENCES sr_rechnung ON DELETE CASCADE,"
						+ " pos smallint, text varchar(10))",
				"INSERT INTO sr_rechnung VALUES (1, 100), (2, 200), (3, 300)",
				"INSERT INTO sr_zahlung VALUES (10, 1, 50), (11, 2, 70)",
				"INSERT INTO sr_position VALUES (20, 1, 1, 'A'), (21, 1, 2, 'B'), (22, 3, 1, 'X')");
		Rechnungen rechnungen = new Rechnungen(session);
		// With 200 the condition nr <= 200 keeps invoices 1 and 2 and drops 3, so position X of
		// invoice 3 is never loaded.
		rechnungen.setFilterValue("nr", "200");
		rechnungen.fetch();
		// vorbereitete Unterliste: erst beim ersten Zugriff gelesen, mit dem Filter der Masterliste
		Positionen positionen = (Positionen) rechnungen.getSubRowList("sr_position");
		Zahlungen zahlungen = (Zahlungen) rechnungen.getSubRowList("sr_zahlung");

		// Row 0 is invoice 1 because of the id order; it has payment 10 and positions A and B.
		rechnungen.setActiveRow(0);
		assertEquals(1, zahlungen.getRowCount());
		assertEquals(0, zahlungen.getActiveRow());	// die einzige Unterzeile ist aktiv
		// appendRow returns the index of the new row, here 1, so invoice 1 gets a second payment
		// of 30.
		zahlungen.setAsString(zahlungen.appendRow(), "betrag", "30");
		assertEquals(2, positionen.getRowCount());
		// Swapping A and B puts B at pos 1 and A at pos 2, so the appended C becomes pos 3.
		positionen.moveDown(0);
		positionen.setAsString(positionen.appendRow(), "text", "C");
		// One post on the master writes the changes of both sublists as well.
		rechnungen.post();
		assertEquals("50,30", TestDb.query(session, "SELECT betrag FROM sr_zahlung WHERE rechnung = 1 ORDER BY id"));
		assertEquals("B1,A2,C3", TestDb.query(session, "SELECT text || pos FROM sr_position WHERE rechnung = 1 ORDER BY pos"));

		rechnungen.fetch();
		// The active row is set again after the refetch so the sublists reload invoice 1, now with
		// two payments and three positions.
		rechnungen.setActiveRow(0);
		assertEquals(2, zahlungen.getRowCount());
		assertEquals("C", positionen.getAsString(2, "text"));

		// Zeile 2 löschen, während Zeile 1 aktiv ist: deren Unterzeilen bleiben
		rechnungen.clearDispValues(1);
		rechnungen.post();
		assertEquals("1,3", TestDb.query(session, "SELECT id FROM sr_rechnung ORDER BY id"));
		assertEquals("50,30", TestDb.query(session, "SELECT betrag FROM sr_zahlung ORDER BY id"));
	}
}
