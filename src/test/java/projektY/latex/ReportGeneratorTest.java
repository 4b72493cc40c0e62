/*
 * Runs the LaTeX report generator on templates that declare their own SQL queries, fields and
 * parameters. YSQL declares a query with its fields, and YPARAM adds a where condition whose value
 * comes either from askParameter or from the current row of another query. YLOOP and YTABLE
 * iterate over the rows. run() feeds a template through the parser into a temporary file and
 * returns its text. When askParameter answers null, the run must throw YUserException and the file
 * holds the abort message.
 */
package projektY.latex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import projektY.base.YUserException;
import projektY.database.TestDb;
import projektY.database.YSession;

class ReportGeneratorTest {

	static class Report extends YLaTeXReportGenerator {
		/**
		 * The answer for the prompt labelled Ab; any other label gets null.
		 */
		final String answer;

		Report(String file, YSession session, String answer) throws Exception {
			super(file, session);
			this.answer = answer;
		}

		@Override
		protected String askParameter(String label) {
			return label.equals("Ab") ? answer : null;
		}
	}

	static final String TEMPLATE = "\\begin{document}\n"
			+ "%%%YSQL/ id=kunden nfields=2 sql=\"SELECT id, name FROM rep_kunde\" order=id%%%\n"
			+ "%%%YFIELD/ id=id type=INT%%%\n"
			+ "%%%YFIELD/ id=name type=STRING%%%\n"
			+ "%%%YPARAM/ ysqlid=kunden id=ab sql=\"id >= :value:\" type=INT label=Ab%%%\n"
			+ "%%%YSQL/ id=posten nfields=2 sql=\"SELECT kunde, betrag FROM rep_posten\" order=betrag%%%\n"
			+ "%%%YFIELD/ id=kunde type=INT%%%\n"
			+ "%%%YFIELD/ id=betrag type=INT%%%\n"
			+ "%%%YLOOP ysqlid=kunden%%%\n"
			+ "%%%YTEXT/ ysqlid=kunden id=name prefix=\"Kunde \"%%%\n"
			+ "%%%YPARAM/ ysqlid=posten id=kunde sql=\"kunde = :value:\" type=INT sourcesqlid=kunden sourceid=id%%%\n"
			+ "%%%YTABLE ysqlid=posten%%%\n"
			+ "%%%YTR%%%\n"
			+ "%%%YTD/ id=betrag prefix=\"EUR \" ifnull=-%%%\n"
			+ "%%%/YTR%%%\n"
			+ "%%%/YTABLE%%%\n"
			+ "%%%/YLOOP%%%\n"
			+ "\\end{document}\n";

	/** Zwei Tabellen über dieselbe Abfrage: beide mit allen Zeilen. */
	static final String TWO_TABLES = "%%%YSQL/ id=kunden nfields=1 sql=\"SELECT name FROM rep_kunde\" order=name%%%\n"
			+ "%%%YFIELD/ id=name type=STRING%%%\n"
			+ "%%%YTABLE ysqlid=kunden%%%\n%%%YTR%%%\n%%%YTD/ id=name%%%\n,\n%%%/YTR%%%\n%%%/YTABLE%%%\n"
			+ "%%%YTABLE ysqlid=kunden%%%\n%%%YTR%%%\n%%%YTD/ id=name%%%\n;\n%%%/YTR%%%\n%%%/YTABLE%%%\n";

	/** Erzeugt den Report; ohne Antwort auf die Parameterabfrage wird er abgebrochen. */
	private String run(YSession session, String template, String answer) throws Throwable {
		File file = File.createTempFile("projektY", ".tex");
		file.deleteOnExit();
		YLaTeXParser parser = new YLaTeXParser(new ByteArrayInputStream(template.getBytes()));
		Report report = new Report(file.getPath(), session, answer);
		if (answer == null)
			assertThrows(YUserException.class, () -> parser.run(report));
		else
			parser.run(report);
		// Percent signs at line ends are dropped before comparing, as in the parser test.
		return Files.readString(file.toPath()).replace("%\n", "");
	}

	@Test
	void reportFromSql() throws Throwable {
		YSession session = TestDb.session();
		TestDb.sql(session, "DROP TABLE IF EXISTS rep_posten, rep_kunde",
				"CREATE TABLE rep_kunde (id int PRIMARY KEY, name varchar(20))",
				"CREATE TABLE rep_posten (kunde int REFERENCES rep_kunde, betrag int)",
				"INSERT INTO rep_kunde VALUES (1, 'Alt'), (2, 'Bert'), (3, 'Cora & Co')",
				"INSERT INTO rep_posten VALUES (2, 20), (2, 10), (3, 5), (1, 1)");
		// With Ab = 2 the customer query keeps Bert and Cora & Co; for each, posten is restricted
		// to that customer's id and sorted by betrag, so Bert gets 10 before 20.
		assertEquals("\\begin{document}\nKunde BertEUR 10EUR 20Kunde Cora \\& CoEUR 5\\end{document}\n", run(session, TEMPLATE, "2"));

		// Abbruch bei der Parameterabfrage: Meldung und das Ende des Dokuments
		assertEquals("\\begin{document}\nReportgenerierung vom Benutzer abgebrochen.\n\\end{document}\n", run(session, TEMPLATE, null));
		// order=name gives Alt, Bert, Cora & Co in both tables, with & escaped; the answer 2 goes
		// unused because this template has no YPARAM.
		assertEquals("Alt,\nBert,\nCora \\& Co,\nAlt;\nBert;\nCora \\& Co;\n", run(session, TWO_TABLES, "2"));
	}
}
