/*
 * Tests the Swing layer against the database: the connect dialog, binding a JTable and a JPanel to
 * a row list and a row object, and the search dialog's listeners. Each test starts with two places
 * and two people. ort looks up a place and status looks up the fixed domain 1 aktiv, 2 passiv, so
 * components show names while the database stores numbers. find() walks a container tree to reach
 * buttons and fields that the dialogs create themselves.
 */
package projektY.swing;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import projektY.base.YException;
import projektY.base.YLookUpDomain;
import projektY.base.YLookUpValue;
import projektY.database.TestDb;
import projektY.database.YColumnDefinition.FieldType;
import projektY.database.YPGDatabase;
import projektY.database.YRowObject;
import projektY.database.YRowObjectList;
import projektY.database.YSession;
import projektY.utils.YConfigFile;

class SwingTest {

	static final YLookUpDomain STATUS = new YLookUpDomain(new YLookUpValue[] {
			new YLookUpValue(1, "aktiv"), new YLookUpValue(2, "passiv") });

	static class Orte extends YRowObjectList {
		Orte(YSession session) throws YException {
			super(session, 2);
			setTableName("s_ort");
			addPkField("id");
			addDBField("name", FieldType.STRING);
			setToStringField("name");
			finalizeDefinition();
		}
	}

	static class Personen extends YRowObjectList {
		Personen(YSession session, Orte orte) throws YException {
			super(session, 4);
			setTableName("s_person");
			addPkField("id");
			addDBField("name", FieldType.STRING);
			// ort stores the id of an orte row and is shown through that list's name field.
			addLookUpDBField("ort", orte, "id");
			addLookUpDomainField("status", STATUS);
			setDispFields(new String[] { "name", "ort", "status" });
			addFilter("name", "name LIKE :value:", FieldType.STRING);
			setOrder(new String[] { "id" });
			finalizeDefinition();
		}
	}

	static class Person extends YRowObject {
		Person(YSession session, Orte orte) throws YException {
			super(session, 5);
			setTableName("s_person");
			addPkField("id", false);
			addDBField("name", FieldType.STRING);
			addLookUpDBField("ort", orte, "id");
			addLookUpDomainField("status", STATUS);
			addDBField("aktiv", FieldType.BOOLEAN);
			finalizeDefinition();
		}
	}

	YSession session;
	Orte orte;

	@BeforeEach
	void tables() throws Throwable {
		session = TestDb.session();
		TestDb.sql(session, "DROP TABLE IF EXISTS s_person, s_ort",
				"CREATE TABLE s_ort (id int PRIMARY KEY, name varchar(20))",
				"CREATE TABLE s_person (id int PRIMARY KEY, name varchar(20), ort int, status int, aktiv boolean)",
				"INSERT INTO s_ort VALUES (1, 'Bonn'), (2, 'Köln')",
				"INSERT INTO s_person VALUES (10, 'Anna', 1, 2, true), (11, 'Bert', 2, 1, false)");
		orte = new Orte(session);
		orte.fetch();
	}

	/** Die Komponente der Klasse type (mit dem Text text, falls angegeben) im Container. */
	static <T extends Component> T find(Container container, Class<T> type, String text) {
		// Depth-first, returning the first match in component order; when a text is given, every
		// match by type is cast to AbstractButton, so a text is passed only when looking for
		// buttons.
		for (Component comp : container.getComponents()) {
			if (type.isInstance(comp) && (text == null || text.equals(((AbstractButton) comp).getText())))
				return type.cast(comp);
			if (comp instanceof Container) {
				T found = find((Container) comp, type, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	@Test
	void connectDialog() throws Throwable {
		File file = File.createTempFile("projektY", ".cfg");
		file.deleteOnExit();
		// The config file holds only driver and URL, which the dialog shows as soon as it is
		// built.
		Files.writeString(file.toPath(), "JDBCDriver=org.postgresql.Driver\nDBURL=" + TestDb.URL + "\n");
		DlgConnect dialog = new DlgConnect(null, "Anmelden", new YConfigFile(file.getPath()), true);
		assertEquals("org.postgresql.Driver", dialog.getDriver());
		assertEquals(TestDb.URL, dialog.getURL());

		dialog.setURL(TestDb.URL + "?ApplicationName=projektY");
		dialog.setUser(TestDb.USER);
		find(dialog, JPasswordField.class, null).setText(TestDb.PASSWORD);
		// Speichern writes the edited URL back to the file, which a fresh YConfigFile then reads.
		find(dialog, AbstractButton.class, "Speichern").doClick();
		assertEquals(TestDb.URL + "?ApplicationName=projektY", new YConfigFile(file.getPath()).findValue("DBURL"));

		// execute() runs on the test thread, so a second thread waits up to 250 × 20 ms = 5 s for
		// the dialog to show, then clicks Login on the event dispatch thread; on any failure it
		// disposes the dialog so execute() can return.
		Thread login = new Thread(() -> {
			try {
				for (int i = 0; i < 250 && !dialog.isShowing(); i++)
					Thread.sleep(20);
				SwingUtilities.invokeAndWait(() -> find(dialog, AbstractButton.class, "Login").doClick());
			} catch (Exception e) {
				dialog.dispose();
			}
		});
		login.start();
		assertTrue(dialog.execute());
		// A plain YPGDatabase with a dummy nextId is enough to show that the user and password
		// from the dialog can log in.
		YPGDatabase database = new YPGDatabase(dialog.getDriver(), dialog.getURL(), Locale.GERMANY) {
			@Override
			public int nextId(String tableName) {
				return 0;
			}
		};
		assertEquals(TestDb.USER, new YSession(database, dialog.getUser(), dialog.getPassword()).getUser());
	}

	@Test
	void tableBinding() throws Throwable {
		Personen personen = new Personen(session, orte);
		personen.fetch();
		JTable table = new JTable();
		// The table columns follow setDispFields: name, ort, status.
		YJTableManager manager = YJTableManager.createTableManager(table, personen);
		assertEquals(2, table.getRowCount());
		assertEquals("Bonn", table.getValueAt(0, 1));
		// Row 0 is Anna with ort 1 and status 2, shown through the lookups as Bonn and passiv.
		assertEquals("passiv", table.getValueAt(0, 2));

		table.setValueAt("Anne", 0, 0);
		// Selecting a table row makes it the list's active row.
		table.setRowSelectionInterval(1, 1);
		assertEquals(1, personen.getActiveRow());
		// The combo hands over the row values of place 0, Bonn, and the list stores its id 1;
		// passiv maps to 2.
		table.setValueAt(orte.getRowValues(0), 1, 1);		// Auswahl in der Combobox
		table.setValueAt("passiv", 1, 2);
		assertEquals("Anne", personen.getAsString(0, "name"));
		assertEquals("1/2", personen.getAsString(1, "ort") + "/" + personen.getAsString(1, "status"));

		// die Liste wählt die neue Zeile selbst: deren Nachschlagespalte ist editierbar
		int iRow = personen.appendRow();
		// The new row has index 2, after Anne and Bert.
		assertTrue(table.isCellEditable(iRow, 1));
		table.setValueAt("Carl", iRow, 0);
		// A bare name also works for the lookup column: the query below shows Köln stored as 2.
		table.setValueAt("Köln", iRow, 1);
		personen.post();
		// Carl's key comes from the sequence, starting at 1000, so ordering by id puts him last.
		assertEquals("Anne:1,Bert:1,Carl:2", TestDb.query(session, "SELECT name || ':' || ort FROM s_person ORDER BY id"));

		// ausgetauschte Liste: angezeigt, abgehört und ausgewählt
		Personen andere = new Personen(session, orte);
		// name LIKE 'C%' fetches only Carl.
		andere.setFilterValue("name", "C%");
		andere.fetch();
		List<Integer> inserted = new ArrayList<>();
		manager.getTableModel().addTableModelListener(event -> inserted.add(event.getFirstRow()));
		manager.getTableModel().exchangeData(andere);
		assertEquals(1, table.getRowCount());
		assertEquals("Carl", table.getValueAt(0, 0));
		inserted.clear();
		personen.appendRow();
		andere.appendRow();
		// Both events name row 1, the index of andere's new row; personen's new row would have
		// been row 3.
		assertEquals(List.of(1, 1), inserted.subList(0, 2));
		table.setRowSelectionInterval(0, 0);
		// Selecting in the table now sets the active row of andere.
		assertEquals(0, andere.getActiveRow());
	}

	@Test
	void panelBinding() throws Throwable {
		Person person = new Person(session, orte);
		JPanel panel = new JPanel();
		JTextField name = new JTextField();
		name.setName("name");
		JLabel caption = new JLabel();
		caption.setLabelFor(name);
		JComboBox<Object> ort = new JComboBox<>();
		ort.setName("ort");
		JCheckBox aktiv = new JCheckBox();
		aktiv.setName("aktiv");
		JLabel status = new JLabel();
		status.setName("status");
		JRadioButton aktivStatus = new JRadioButton(), passivStatus = new JRadioButton();
		aktivStatus.setName("status:1");
		passivStatus.setName("status:2");
		ButtonGroup statusGruppe = new ButtonGroup();
		statusGruppe.add(aktivStatus);
		statusGruppe.add(passivStatus);
		for (Component comp : new Component[] { caption, name, ort, aktiv, status, aktivStatus, passivStatus })
			panel.add(comp);
		// Components are matched to fields by name: the caption bound with setLabelFor shows the
		// field name plus a colon, and a radio button named status:1 stands for domain value 1.
		YJPanelManager manager = YJPanelManager.createPanelManager(panel, person);
		person.fetch(10);
		manager.loadFields();
		assertEquals("name:", caption.getText());
		assertEquals("Anna", name.getText());
		assertEquals("Bonn", ort.getSelectedItem().toString());
		assertTrue(aktiv.isSelected());
		// A JLabel named status shows the domain text, not the stored number.
		assertEquals("passiv", status.getText());
		assertTrue(passivStatus.isSelected());

		name.setText("Anne");
		// Row 1 of orte is Köln with id 2, which is what the stored row shows.
		ort.setSelectedItem(orte.getRowValues(1));
		aktiv.setSelected(false);
		// Nothing copies the components back before post, yet the stored row shows all three
		// edits.
		person.post();
		assertEquals("Anne:2:false", TestDb.query(session, "SELECT name || ':' || ort || ':' || aktiv FROM s_person WHERE id = 10"));

		// geleerte Zeile: keine Auswahl mehr in der Gruppe
		person.clear();
		manager.loadFields();
		// After clear, loadFields leaves neither radio button selected.
		assertFalse(aktivStatus.isSelected() || passivStatus.isSelected());
	}

	static class Suche extends YSuchdialog {
		Suche(boolean modal) {
			// No owner frame; the boolean sets whether the dialog is modal.
			super((java.awt.Frame) null, null, "Suche", modal);
		}

		@Override
		public int getSelected() {
			return 7;
		}

		@Override
		public String getSelectedAsString() {
			return "sieben";
		}

		/**
		 * Simulates a choice by calling every registered choose listener with getSelected(), here
		 * 7.
		 */
		void waehlen() {
			for (ChooseListener listener : chooseListeners)
				listener.objChosen(getSelected(), this);
		}
	}

	@Test
	void searchDialog() throws Throwable {
		Suche suche = new Suche(false);
		List<String> told = new ArrayList<>();
		suche.addChooseListener((iObj, comp) -> told.add("gewählt " + iObj));
		suche.addVisibleChangeListener((comp, visible) -> told.add("sichtbar " + visible));
		suche.setVisible(true);
		suche.waehlen();
		suche.setVisible(false);
		suche.dispose();
		// The visibility listener fires on both setVisible calls, around the choice event.
		assertEquals(List.of("sichtbar true", "gewählt 7", "sichtbar false"), told);

		// modal: setVisible(true) kehrt erst nach dem Schließen zurück
		Suche modal = new Suche(true);
		told.clear();
		modal.addVisibleChangeListener((comp, visible) -> told.add("sichtbar " + visible));
		// Hiding the dialog from windowOpened is what lets the blocking setVisible(true) below
		// return.
		modal.addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				modal.setVisible(false);
			}
		});
		modal.setVisible(true);
		modal.dispose();
		assertEquals(List.of("sichtbar true", "sichtbar false"), told);
	}
}
