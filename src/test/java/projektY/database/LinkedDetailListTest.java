/*
 * Tests lists that link a customer to products through a link table: an extended list with link
 * and product columns, a check list offering every product with a tick for the linked ones, two
 * position lists, and a sub-list per order. The fixture links customer 1 to Apfel (menge 5, pos
 * 10) and Birne (3, pos 20), customer 2 to Birne, and order 41 of customer 1 to Apfel. links()
 * prints the whole link table for comparison.
 */
package projektY.database;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import projektY.base.YException;
import projektY.database.YColumnDefinition.FieldType;

class LinkedDetailListTest {

	static class Kunde extends YRowObject {
		Kunde(YSession session) throws YException {
			super(session, 2);
			setTableName("ll_kunde");
			addPkField("id", false);
			addDBField("name", FieldType.STRING);
			finalizeDefinition();
		}
	}

	/**
	 * Link fields come from ll_link and detail fields from ll_produkt; the order names the product
	 * name through the d prefix.
	 */
	static class Produkte extends YExtendedLinkedList {
		Produkte(YSession session, Kunde kunde) throws YException {
			super(session, 5, kunde);
			setTableName("ll_link");
			setDetailName("ll_produkt");
			addPkField("id");
			addRowObjectFkField("kunde");
			addDetailFkField("produkt");
			addLinkDBField("menge", FieldType.INT);
			addDetailDBField("name", FieldType.STRING);
			setOrder(new String[] { "d.name" });
			finalizeDefinition();
		}
	}

	/**
	 * addCheckField adds the tick column; a row is ticked when a link to that product exists, as
	 * checkList shows.
	 */
	static class Auswahl extends YCheckDetailList {
		Auswahl(YSession session, Kunde kunde) throws YException {
			super(session, 5, kunde);
			setTableName("ll_link");
			setDetailName("ll_produkt");
			addPkField("id");
			addRowObjectFkField("kunde");
			addDetailFkField("produkt");
			addDetailDBField("name", FieldType.STRING);
			addCheckField("gewaehlt");
			setOrder(new String[] { "name" });
			finalizeDefinition();
		}
	}

	static class PosProdukte extends YLinkedPosDetailList {
		PosProdukte(YSession session, Kunde kunde) throws YException {
			super(session, 5, kunde);
			setTableName("ll_link");
			setDetailName("ll_produkt");
			addPkField("id");
			addRowObjectFkField("kunde");
			addDetailFkField("produkt");
			addPosField("pos");
			addDetailDBField("name", FieldType.STRING);
			finalizeDefinition();
		}
	}

	static class ExtPosProdukte extends YExtendedPosDetailList {
		ExtPosProdukte(YSession session, Kunde kunde) throws YException {
			super(session, 5, kunde);
			setTableName("ll_link");
			setDetailName("ll_produkt");
			addPkField("id");
			addRowObjectFkField("kunde");
			addDetailFkField("produkt");
			addPosField("pos");
			addDetailDBField("name", FieldType.STRING);
			finalizeDefinition();
		}
	}

	static class Auftraege extends YDetailList {
		Auftraege(YSession session, Kunde kunde) throws YException {
			super(session, 3, kunde);
			setTableName("ll_auftrag");
			addPkField("id");
			addRowObjectFkField("kunde");
			addDBField("text", FieldType.STRING);
			finalizeDefinition();
		}
	}

	/**
	 * Each link row stores the customer, the order taken from the parent list's active row, and
	 * the product.
	 */
	static class AuftragProdukte extends YLinkedSubDetailList {
		AuftragProdukte(YSession session, YDetailList auftraege) throws YException {
			super(session, 6, auftraege);
			setTableName("ll_ap");
			setDetailName("ll_produkt");
			addPkField("id");
			addRowObjectFkField("kunde");
			addMasterFkField("auftrag");
			addDetailFkField("produkt");
			addLinkDBField("menge", FieldType.INT);
			addDetailDBField("name", FieldType.STRING);
			finalizeDefinition();
		}
	}

	YSession session;
	Kunde kunde;

	@BeforeEach
	void tables() throws Throwable {
		session = TestDb.session();
		TestDb.sql(session, "DROP TABLE IF EXISTS ll_ap, ll_auftrag, ll_link, ll_produkt, ll_kunde",
				"CREATE TABLE ll_kunde (id int PRIMARY KEY, name varchar(20))",
				"CREATE TABLE ll_produkt (id int PRIMARY KEY, name varchar(20))",
				"CREATE TABLE ll_link (kunde int REFERENCES ll_kunde, produkt int REFERENCES ll_produkt,"
						+ " menge int, pos smallint, PRIMARY KEY (kunde, produkt))",
				"CREATE TABLE ll_auftrag (id int PRIMARY KEY, kunde int REFERENCES ll_kunde, text varchar(10))",
				"CREATE TABLE ll_ap (kunde int REFERENCES ll_kunde, auftrag int REFERENCES ll_auftrag,"
						+ " produkt int REFERENCES ll_produkt, menge int, PRIMARY KEY (auftrag, produkt))",
				"INSERT INTO ll_kunde VALUES (1, 'Anna'), (2, 'Bert')",
				"INSERT INTO ll_produkt VALUES (1, 'Apfel'), (2, 'Birne'), (3, 'Kirsche')",
				"INSERT INTO ll_link VALUES (1, 1, 5, 10), (1, 2, 3, 20), (2, 2, 1, 10)",
				"INSERT INTO ll_auftrag VALUES (41, 1, 'A')",
				"INSERT INTO ll_ap VALUES (1, 41, 1, 5)");
		kunde = new Kunde(session);
	}

	private String links() throws Throwable {
		// coalesce shows a missing menge as 0, as for links created by ticking in checkList.
		return TestDb.query(session, "SELECT kunde || ':' || produkt || '=' || coalesce(menge, 0) FROM ll_link ORDER BY kunde, produkt");
	}

	@Test
	void linkedList() throws Throwable {
		Produkte produkte = new Produkte(session, kunde);
		kunde.addDetailList(produkte);
		kunde.fetch(1);
		assertEquals("Birne", produkte.getAsString(1, "name"));
		// Sorted by name, row 0 is Apfel, whose menge becomes 7.
		produkte.setAsString(0, "menge", "7");
		int iRow = produkte.appendRow();
		// The appended row links product 3 by setting the foreign key field directly.
		produkte.setAsString(iRow, "produkt", "3");
		produkte.setAsString(iRow, "menge", "1");
		// Removing Birne deletes customer 1's link to it, while customer 2's Birne link stays,
		// giving 1:1=7,1:3=1,2:2=1.
		produkte.clearDispValues(1);
		kunde.post();
		assertEquals("1:1=7,1:3=1,2:2=1", links());

		kunde.fetch(1);
		// Sorted by product name, Kirsche now follows Apfel.
		assertEquals("Kirsche", produkte.getAsString(1, "name"));
		produkte.setAsString(0, "menge", "9");
		produkte.appendRow();
		// revert undoes both the menge 9 and the appended row.
		produkte.revert();
		assertEquals(2, produkte.getRowCount());
		assertEquals("7", produkte.getAsString(0, "menge"));
	}

	@Test
	void checkList() throws Throwable {
		Auswahl auswahl = new Auswahl(session, kunde);
		kunde.addDetailList(auswahl);
		auswahl.fetch();	// ohne Master-Datensatz: alle Detailzeilen ohne Häkchen
		// All three products are listed.
		assertEquals(3, auswahl.getRowCount());
		int[] events = { 0 };
		auswahl.addChangeEventListener(event -> events[0]++);
		kunde.fetch(1);
		assertEquals(1, events[0]);	// nach dem Holen ohne Master: wieder eine Benachrichtigung je fetch
		assertEquals(3, auswahl.getRowCount());
		// Apfel and Birne are linked to customer 1; Kirsche is not.
		assertTrue(auswahl.isChecked(0));
		assertFalse(auswahl.isChecked(2));
		// Unticking Apfel deletes its link. Ticking Kirsche creates one without menge, shown as
		// 1:3=0.
		auswahl.setChecked(0, false);
		auswahl.setChecked(2, true);
		kunde.post();
		assertEquals("1:2=3,1:3=0,2:2=1", links());
		kunde.fetch(1);
		assertEquals("false,true,true", auswahl.isChecked(0) + "," + auswahl.isChecked(1) + "," + auswahl.isChecked(2));
	}

	/**
	 * Shared by both position list types: swaps the two linked products, posts, then checks the
	 * renumbering and revert.
	 */
	private void moveAndRenumber(YLinkedDetailList liste) throws Throwable {
		kunde.addDetailList(liste);
		kunde.fetch(1);
		liste.moveDown(0);
		kunde.post();
		// After Apfel moves down, the posted positions become 1 and 2 instead of the fixture's 10
		// and 20.
		assertEquals("Birne1,Apfel2", TestDb.query(session,
				"SELECT p.name || l.pos FROM ll_link l JOIN ll_produkt p ON p.id = l.produkt WHERE l.kunde = 1 ORDER BY l.pos"));
		liste.moveUp(1);
		liste.revert();
		// Moving back up and reverting returns to the posted order with Birne first.
		assertEquals("Birne", liste.getAsString(0, "name"));
	}

	@Test
	void positionLists() throws Throwable {
		moveAndRenumber(new PosProdukte(session, kunde));
		// Resetting pos to 10 * produkt puts Apfel before Birne again. A new customer object then
		// carries only the second list.
		TestDb.sql(session, "UPDATE ll_link SET pos = 10 * produkt");
		kunde = new Kunde(session);
		moveAndRenumber(new ExtPosProdukte(session, kunde));
	}

	@Test
	void linkedSubList() throws Throwable {
		Auftraege auftraege = new Auftraege(session, kunde);
		kunde.addDetailList(auftraege);
		AuftragProdukte produkte = new AuftragProdukte(session, auftraege);
		auftraege.addSubList(produkte);
		kunde.fetch(1);
		// Order 41 is the only order and links Apfel.
		assertEquals("Apfel", produkte.getAsString(0, "name"));
		// ein unbekanntes Produkt: danach meldet die Liste ihre Änderungen weiter
		assertThrows(YException.class, () -> produkte.qualify(99));
		int[] inserts = { 0 };
		produkte.addChangeEventListener(event -> inserts[0] += event.getType() == YDBOChangeEvent.ChangeEventType.INSERT ? 1 : 0);
		// Qualifying product 3 appends one row and must raise exactly one INSERT event.
		int iRow = produkte.qualify(3);
		assertEquals(1, inserts[0]);
		produkte.setAsString(iRow, "menge", "2");
		kunde.post();
		// Both links carry customer 1 and order 41, taken from the parent's active row.
		assertEquals("1/41/1=5,1/41/3=2", TestDb.query(session,
				"SELECT kunde || '/' || auftrag || '/' || produkt || '=' || menge FROM ll_ap ORDER BY produkt"));
		kunde.fetch(1);
		assertEquals("Kirsche", produkte.getAsString(1, "name"));
	}
}
