/*
 * Runs two read-only evaluation lists over ev_kosten. The first is grouped, filtered by year,
 * limited by HAVING and sorted descending, and is also exported as CSV with and without a header.
 * The second comes from a parameterised select whose placeholders are filled through
 * setFilterValue.
 */
package projektY.database;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;

import org.junit.jupiter.api.Test;

import projektY.base.YException;
import projektY.database.YColumnDefinition.FieldType;

class EvaluationListTest {

	static class Kosten extends YEvaluationList {
		Kosten(YSession session) throws YException {
			super(session, 2);
			setSQLSelect("SELECT art, sum(betrag) AS summe FROM ev_kosten");
			addDatabaseField("art", FieldType.STRING);
			addDatabaseField("summe", FieldType.INT);
			addFilter("jahr", "jahr = :value:", FieldType.INT);
			setGroupBy(new String[] { "art" });
			// Only groups whose sum exceeds 100 survive.
			setHaving("sum(betrag) > 100");
			// true sorts descending, so the larger sum comes first.
			setOrder(new String[] { "summe" }, true);
			finalizeDefinition();
		}
	}

	static class Posten extends YEvaluationList {
		Posten(YSession session) throws YException {
			super(session, 2);
			// The placeholders :jahr: and :art(STRING): are filled by setFilterValue under the
			// names jahr and art.
			setParamSelect("SELECT art, betrag FROM ev_kosten WHERE jahr = :jahr: AND art = :art(STRING): ORDER BY betrag");
			addDatabaseField("art", FieldType.STRING);
			addDatabaseField("betrag", FieldType.INT);
			finalizeDefinition();
		}
	}

	@Test
	void groupedFilteredDescending() throws Throwable {
		YSession session = TestDb.session();
		TestDb.sql(session, "DROP TABLE IF EXISTS ev_kosten",
				"CREATE TABLE ev_kosten (jahr int, art varchar(10), betrag int)",
				"INSERT INTO ev_kosten VALUES (2026, 'Miete', 600), (2026, 'Miete', 700), (2026, 'Strom', 300),"
						+ " (2026, 'Wasser', 50), (2025, 'Strom', 5000)");
		Kosten kosten = new Kosten(session);
		kosten.setFilterValue("jahr", "2026");
		// For the filter year, Miete (600 + 700 = 1300) and Strom (300) pass. Wasser (50) fails
		// the HAVING clause, and the Strom row of the other year is filtered out, leaving two
		// rows.
		kosten.fetch();
		assertEquals(2, kosten.getRowCount());
		assertEquals("Miete", kosten.getAsString(0, "art"));
		// Display column 1 is summe.
		assertEquals("1300", kosten.getDispString(0, 1));
		assertEquals("Strom", kosten.getAsString(1, "art"));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		OutputStreamWriter writer = new OutputStreamWriter(out, "UTF-8");
		// The quote character wraps the text column but not the number, and the separator ends
		// every line, including the last.
		kosten.fetchAsCSV(writer, ';', '"', "\n");
		writer.flush();
		assertEquals("\"Miete\";1300\n\"Strom\";300\n", out.toString("UTF-8"));
		out.reset();
		kosten.fetchAsCSV(writer, ';', '\0', "\n", true);		// Kopfzeile, Text ohne Begrenzer
		writer.flush();
		// The header line uses the field names art and summe.
		assertEquals("art;summe\nMiete;1300\nStrom;300\n", out.toString("UTF-8"));

		Posten posten = new Posten(session);
		posten.setFilterValue("jahr", "2026");
		posten.setFilterValue("art", "Miete");
		posten.fetch();
		assertEquals(2, posten.getRowCount());
		// ORDER BY betrag puts 700 after 600.
		assertEquals("700", posten.getAsString(1, "betrag"));
	}
}
