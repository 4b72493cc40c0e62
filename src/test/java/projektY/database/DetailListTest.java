/*
 * Covers detail lists hanging off a master row object. New rows are posted with the master, and a
 * list can only be fetched once its master is filled. Stored rows are either deleted or released
 * by clearing their foreign key. Existing rows can be qualified into the list, sub-lists follow
 * the active row of their parent, and position lists renumber on post. The fixture gives customer
 * 1 orders 41 to 43 at positions 10, 20 and 30, two unassigned orders 51 and 52, and three items
 * under order 41.
 */
package projektY.database;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import projektY.base.YException;
import projektY.database.YColumnDefinition.FieldType;

class DetailListTest {

	static class Kunde extends YRowObject {
		Kunde(YSession session) throws YException {
			super(session, 2);
			setTableName("dl_kunde");
			addPkField("id", false);
			addDBField("name", FieldType.STRING);
			finalizeDefinition();
		}
	}

	/**
	 * The OnRemove value decides what removeAll does with stored rows; the tests use DELETE and
	 * UNLINK.
	 */
	static class Auftraege extends YDetailList {
		Auftraege(YSession session, Kunde kunde, OnRemove onRemove) throws YException {
			super(session, 3, kunde);
			this.onRemove = onRemove;
			setTableName("dl_auftrag");
			addPkField("id");
			addRowObjectFkField("kunde");
			addDBField("text", FieldType.STRING);
			setOrder(new String[] { "id" });
			finalizeDefinition();
		}
	}

	/**
	 * qualify and disQualify assign an existing dl_auftrag row to the master or release it, as the
	 * kunde column checked in qualifyAndDisqualify shows.
	 */
	static class Zugeordnete extends YQualifiedDetailList {
		Zugeordnete(YSession session, Kunde kunde) throws YException {
			super(session, 3, kunde);
			setTableName("dl_auftrag");
			addPkField("id");
			addRowObjectFkField("kunde");
			addDBField("text", FieldType.STRING);
			finalizeDefinition();
		}
	}

	/**
	 * pos holds the row order and is rewritten as 1, 2, 3 on post, as moveRenumberRevert checks.
	 */
	static class PosAuftraege extends YPosDetailList {
		PosAuftraege(YSession session, Kunde kunde) throws YException {
			super(session, 4, kunde);
			setTableName("dl_auftrag");
			addPkField("id");
			addRowObjectFkField("kunde");
			addPosField("pos");
			addDBField("text", FieldType.STRING);
			finalizeDefinition();
		}
	}

	/**
	 * addMasterFkField ties each item to the parent list's active order, while addRowObjectFkField
	 * also stores the customer.
	 */
	static class Posten extends YSubDetailList {
		Posten(YSession session, YDetailList auftraege, Kunde kunde) throws YException {
			super(session, 4, auftraege, kunde);
			setTableName("dl_posten");
			addPkField("id");
			addRowObjectFkField("kunde");
			addMasterFkField("auftrag");
			addDBField("text", FieldType.STRING);
			finalizeDefinition();
		}
	}

	/**
	 * Unlike Posten, this list gets no customer object, yet it still declares the kunde foreign
	 * key.
	 */
	static class PosPosten extends YSubPosDetailList {
		PosPosten(YSession session, YDetailList auftraege) throws YException {
			super(session, 5, auftraege);
			setTableName("dl_posten");
			addPkField("id");
			addRowObjectFkField("kunde");
			addMasterFkField("auftrag");
			addPosField("pos");
			addDBField("text", FieldType.STRING);
			finalizeDefinition();
		}
	}

	/**
	 * A position list without a master: the kunde filter limits it to one customer's orders.
	 */
	static class Schritte extends YPosRowList {
		Schritte(YSession session) throws YException {
			super(session, 3);
			setTableName("dl_auftrag");
			addPkField("id");
			addPosField("pos");
			addDBField("text", FieldType.STRING);
			addFilter("kunde", "kunde = :value:", FieldType.INT);
			finalizeDefinition();
		}
	}

	YSession session;

	@BeforeEach
	void tables() throws Throwable {
		session = TestDb.session();
		TestDb.sql(session, "DROP TABLE IF EXISTS dl_posten, dl_auftrag, dl_kunde",
				"CREATE TABLE dl_kunde (id int PRIMARY KEY, name varchar(20))",
				"CREATE TABLE dl_auftrag (id int PRIMARY KEY, kunde int REFERENCES dl_kunde, pos smallint, text varchar(10))",
				"CREATE TABLE dl_posten (id int PRIMARY KEY, kunde int REFERENCES dl_kunde,"
						+ " auftrag int REFERENCES dl_auftrag, pos smallint, text varchar(10))",
				"INSERT INTO dl_kunde VALUES (1, 'Anna')",
				"INSERT INTO dl_auftrag VALUES (41, 1, 10, 'A'), (42, 1, 20, 'B'), (43, 1, 30, 'C'),"
						+ " (51, NULL, NULL, 'X'), (52, NULL, NULL, 'Y')",
				"INSERT INTO dl_posten VALUES (61, 1, 41, 10, 'A'), (62, 1, 41, 20, 'B'), (63, 1, 41, 30, 'C')");
	}

	@Test
	void detailListWithMaster() throws Throwable {
		Kunde kunde = new Kunde(session);
		Auftraege auftraege = new Auftraege(session, kunde, YDetailList.OnRemove.DELETE);
		kunde.addDetailList(auftraege);
		kunde.setAsString("name", "Bert");
		auftraege.setAsString(auftraege.appendRow(), "text", "N1");
		auftraege.setAsString(auftraege.appendRow(), "text", "N2");
		// Both appended orders are posted together with the new customer.
		kunde.post();
		int id = kunde.getPkFieldValueAsInt();

		// ohne gefülltes Master-Objekt kein Lesen; das nächste Lesen meldet sich wieder nur als Ganzes
		Kunde master = new Kunde(session);
		Auftraege leer = new Auftraege(session, master, YDetailList.OnRemove.DELETE);
		// The master has not been fetched yet, so fetching the list must throw.
		assertThrows(YException.class, () -> leer.fetch());
		List<YDBOChangeEvent.ChangeEventType> events = new ArrayList<>();
		// The listener is added after the failed fetch, so only events from the successful fetch
		// below are collected.
		leer.addChangeEventListener(event -> events.add(event.getType()));
		master.fetch(id);
		leer.fetch();
		assertFalse(events.contains(YDBOChangeEvent.ChangeEventType.INSERT));

		Kunde gelesen = new Kunde(session);
		// prepareDetailList attaches the list so that after the fetch it is found under its table
		// name dl_auftrag.
		gelesen.prepareDetailList(new Auftraege(session, gelesen, YDetailList.OnRemove.DELETE));
		gelesen.fetch(id);
		YDetailList liste = gelesen.getDetailList("dl_auftrag");
		// Row 1 is the second appended order.
		assertEquals("N2", liste.getAsString(1, "text"));

		// eine nicht gespeicherte Zeile wird mit entfernt
		liste.appendRow();
		// With DELETE, removeAll drops the appended unsaved row and also deletes the two stored
		// orders at once, without a post.
		liste.removeAll();
		assertEquals(0, liste.getRowCount());
		assertEquals("0", TestDb.query(session, "SELECT count(*) FROM dl_auftrag WHERE text LIKE 'N%'"));

		Kunde anna = new Kunde(session);
		Auftraege unlink = new Auftraege(session, anna, YDetailList.OnRemove.UNLINK);
		anna.addDetailList(unlink);
		anna.fetch(1);
		// UNLINK keeps the rows but clears their customer: orders 41 to 43 join 51 and 52, giving
		// 5 rows with kunde NULL.
		unlink.removeAll();
		assertEquals(0, unlink.getRowCount());
		assertEquals("5", TestDb.query(session, "SELECT count(*) FROM dl_auftrag WHERE kunde IS NULL"));
	}

	@Test
	void qualifyAndDisqualify() throws Throwable {
		Kunde kunde = new Kunde(session);
		Zugeordnete liste = new Zugeordnete(session, kunde);
		kunde.addDetailList(liste);
		kunde.fetch(1);
		// Orders 51 and 52 have no customer; qualifying assigns them to customer 1 on post.
		liste.qualify(51);
		liste.qualify(52);
		kunde.post();
		liste.disQualify(52);
		// Releasing 52, just added, and 41, from the fixture, leaves 42, 43 and 51 with kunde 1.
		liste.disQualify(41);
		kunde.post();
		assertEquals("42,43,51", TestDb.query(session, "SELECT id FROM dl_auftrag WHERE kunde = 1 ORDER BY id"));
	}

	/** A,B,C: C nach oben, speichern (Positionen 1..n), umstellen und verwerfen. */
	private void moveRenumberRevert(YRowObjectList liste, String table) throws Throwable {
		// Moving row 2 (C) up returns its new index 1. The post renumbers the stored positions,
		// for example from 10, 20, 30 to 1, 2, 3.
		assertEquals(1, liste.moveUp(2));
		liste.post();
		assertEquals("A1,C2,B3", TestDb.query(session, "SELECT text || pos FROM " + table + " WHERE pos IS NOT NULL ORDER BY pos"));
		// Moving row 0 down changes only memory; revert goes back to the posted A, C, B order.
		liste.moveDown(0);
		assertEquals("C", liste.getAsString(0, "text"));
		liste.revert();
		assertEquals("A,C,B", liste.getAsString(0, "text") + "," + liste.getAsString(1, "text") + "," + liste.getAsString(2, "text"));
	}

	@Test
	void positionLists() throws Throwable {
		Kunde kunde = new Kunde(session);
		PosAuftraege auftraege = new PosAuftraege(session, kunde);
		kunde.addDetailList(auftraege);
		PosPosten posten = new PosPosten(session, auftraege);
		auftraege.addSubList(posten);
		kunde.fetch(1);
		moveRenumberRevert(auftraege, "dl_auftrag");
		// Sub-list rows follow the parent's active row; row 0 is order 41, which holds the three
		// items.
		auftraege.setActiveRow(0);
		moveRenumberRevert(posten, "dl_posten");

		// With the items deleted, setting pos = id keeps orders 41, 42, 43 in A, B, C order for
		// the filtered list.
		TestDb.sql(session, "DELETE FROM dl_posten", "UPDATE dl_auftrag SET pos = id WHERE kunde IS NOT NULL");
		Schritte schritte = new Schritte(session);
		schritte.setFilterValue("kunde", "1");
		schritte.fetch();
		moveRenumberRevert(schritte, "dl_auftrag");
	}

	@Test
	void subDetailList() throws Throwable {
		Kunde kunde = new Kunde(session);
		Auftraege auftraege = new Auftraege(session, kunde, YDetailList.OnRemove.DELETE);
		kunde.addDetailList(auftraege);
		Posten posten = new Posten(session, auftraege, kunde);
		auftraege.addSubList(posten);
		kunde.fetch(1);
		// Row 1 is order 42, which has no items; the new item goes under it and is posted through
		// the customer.
		auftraege.setActiveRow(1);
		posten.setAsString(posten.appendRow(), "text", "N");
		kunde.post();

		Kunde gelesen = new Kunde(session);
		Auftraege liste = new Auftraege(session, gelesen, YDetailList.OnRemove.DELETE);
		gelesen.addDetailList(liste);
		Posten unterliste = new Posten(session, liste, gelesen);
		liste.addSubList(unterliste);
		gelesen.fetch(1);
		liste.setActiveRow(1);
		// A fresh object graph sees exactly the one posted item under order 42.
		assertEquals(1, unterliste.getRowCount());
		assertEquals("N", unterliste.getAsString(0, "text"));
	}
}
