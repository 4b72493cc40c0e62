package projektY.latex;

import java.io.FileNotFoundException;
import java.util.EmptyStackException;
import java.util.Stack;
import java.util.Vector;

import projektY.base.YException;
import projektY.base.YProgramException;
import projektY.base.YUserException;
import projektY.database.YColumnDefinition;
import projektY.database.YEvaluationList;
import projektY.database.YFieldValue;
import projektY.database.YSession;

/**
 * Abstrakte Klasse zur Erzeugung eines Reports auf Basis einer LaTeX-Datei.
 */

public abstract class YLaTeXReportGenerator extends YLaTeXGenerator {

	/**
	 * Session handed to every YEvaluationList that a YSQL tag creates.
	 */
	private YSession session;

	/**
	 * Die Liste der verwendeten YSQL-Daten.
	 */
	private Vector<YEvaluationList> evaluationLists;

	/**
	 * Stack, in dem jeweils die Evaluationlist liegt, welche vom Beginn eines YTABLE-Tags bis zum korrespondierenden
	 * Endtag gültig ist.
	 * Es können mehrere Tabellen (YTABLE... /YTABLE) nacheinander im LaTeX-Text stehen.
	 */
	private Stack<YEvaluationList> tableLists;

	/**
	 * Der Konstruktor konstruiert ein Objekt vom Typ YLaTeXReportGenerator.
	 * @param nameOutputFile			Name der generierten Latex-Datei (= Ausgabedatei)
	 * @param session					Aktuelle Session
	 */
	protected YLaTeXReportGenerator(String nameOutputFile, YSession session) throws FileNotFoundException {
		super(nameOutputFile);
		this.session = session;
		// Lists are kept in tag order, because YFIELD always attaches to the last one added.
		evaluationLists = new Vector<>(5);
		tableLists = new Stack<>();
	}

	/**
	 * Linear search by name; if ids repeat, the first list wins. An unknown or null name ends in a
	 * YException that carries the current tag's line.
	 */
	private YEvaluationList getEvaluationList(String name) throws YException {

		for (int i = 0; i < evaluationLists.size(); i++) {
			YEvaluationList evaluationList = evaluationLists.get(i);
			if (evaluationList.getName().equals(name)) {
				return evaluationList;
			}
		}
		throw new YException(
			"Zeile " + getRunTag().getILine() + ": YSQL id=" + name + " existiert nicht.");
	}

	/**
	 * Matching is exact and case-sensitive, so "int" is rejected with a YException just like an
	 * unknown type.
	 */
	private YColumnDefinition.FieldType strToFieldType(String fieldTypeAsString) throws YException {

		if (fieldTypeAsString.equals("STRING")) {
			return YColumnDefinition.FieldType.STRING;
		}
		if (fieldTypeAsString.equals("INT")) {
			return YColumnDefinition.FieldType.INT;
		}
		if (fieldTypeAsString.equals("FLOAT")) {
			return YColumnDefinition.FieldType.FLOAT;
		}
		if (fieldTypeAsString.equals("BOOLEAN")) {
			return YColumnDefinition.FieldType.BOOLEAN;
		}
		if (fieldTypeAsString.equals("DATE")) {
			return YColumnDefinition.FieldType.DATE;
		}
		if (fieldTypeAsString.equals("DOUBLE")) {
			return YColumnDefinition.FieldType.DOUBLE;
		}
		if (fieldTypeAsString.equals("LONG")) {
			return YColumnDefinition.FieldType.LONG;
		}
		if (fieldTypeAsString.equals("SHORT")) {
			return YColumnDefinition.FieldType.SHORT;
		}
		if (fieldTypeAsString.equals("TIMESTAMP")) {
			return YColumnDefinition.FieldType.TIMESTAMP;
		}
		throw new YException("Unbekannter Feldtyp: " + fieldTypeAsString);
	}

	/**
	 * User nach einem Parameter fragen, der für den weiteren Ablauf benötigt wird.
	 * Wird NULL zurückgeliefert, so wird die Reportgenerierung abgebrochen.
	 *
	 * @param label   Beschriftung, die dem User angezeigt wird, um das Feld zu kennzeichnen, dessen Wert er ermitteln soll
	 * @return  Wert, der für den Datenabruf verwendet werden soll
	 * @throws YException  Falls ein Fehler aufgetreten ist
	 */
	protected abstract String askParameter(String label) throws YException;

	/**
	 * Bearbeitet einen YTag-Tag-Eintrag aus dem LaTeX-File.
	 * @param		tag	Der LaTeX-Tag
	 */
	@Override
	protected void handleTag(YLaTeXParser.YLaTeXTag tag) throws YException {

		String tagName = tag.getName();
		YLaTeXParser.YLaTeXTagAttributes attributes = tag.getAttributes();
		if (tagName.equals("YSQL")) {

			String id = tag.getAttributeValue("id");
			String attribute = tag.getAttributeValue("nfields");
			int nFields;
			try {
				// A missing nfields attribute also ends up here, because parsing null throws
				// NumberFormatException.
				nFields = Integer.parseInt(attribute);
			} catch (NumberFormatException e) {
				throw new YException("Zeile " + tag.getILine() + ": ungültige Zahl für nfields.");
			}
			attribute = tag.getAttributeValue("sql");
			YEvaluationList evaluationList = new YEvaluationList(session, nFields, id);
			evaluationList.setSQLSelect(attribute);
			attribute = tag.getAttributes().getAttributeValue("order");
			if (attribute != null) {
				// Splits on a comma or a single space. "a,b c" gives [a, b, c], while "a, b" gives
				// [a, "", b].
				evaluationList.setOrder(attribute.split("[, ]"));
			}
			evaluationLists.add(evaluationList);

		} else if (tagName.equals("YFIELD")) {

			// YFIELD belongs to the most recent YSQL, so field tags must follow their YSQL tag.
			if (evaluationLists.size() == 0) {
				throw new YException("Zeile " + tag.getILine() + ": YFIELD ohne vorhergehendes YSQL.");
			}
			YEvaluationList evaluationList = evaluationLists.get(evaluationLists.size() - 1);
			String id = tag.getAttributeValue("id");
			String type = attributes.getAttributeValue("type");
			String format = attributes.getAttributeValue("format");
			YColumnDefinition columnDefinition = evaluationList.addDBField(id, strToFieldType(type));
			if (format != null) {
				columnDefinition.setNumFormat(format);
			}

		} else if (tagName.equals("YPARAM")) {

			String ysqlId = tag.getAttributeValue("ysqlid");
			YEvaluationList evaluationList = getEvaluationList(ysqlId);
			String id = tag.getAttributeValue("id");
			String sourcesqlid = attributes.getAttributeValue("sourcesqlid");
			// Only the first YPARAM with this id defines the filter; later ones change just its
			// value, and their sql and type are ignored.
			if (!evaluationList.existsFilter(id)) {
				// Filter noch nicht definiert
				String sql = tag.getAttributeValue("sql");
				String type = tag.getAttributeValue("type");
				evaluationList.addFilter(id, sql, strToFieldType(type));
			}
			String filterValue;
			// With no sourcesqlid the value comes from the user, and the label falls back to the
			// filter id.
			if (sourcesqlid == null) {
				// Wert über User zu erfragen
				String label = attributes.getAttributeValue("label");
				if (label == null) {
					label = id;
				}
				filterValue = askParameter(label);
				if (filterValue == null) { // User will abbrechen
					// The closing text and \end{document} are written before the throw, so the
					// output stays a complete LaTeX document.
					writeAsLaTeX("Reportgenerierung vom Benutzer abgebrochen.");
					writePlain("\n\\end{document}\n");
					throw new YUserException("Reportgenerierung abgebrochen");
				}
			} else {
				// The value is taken from the current row of another list, so that list must be
				// inside its loop or table at this point.
				YEvaluationList sourceList = getEvaluationList(sourcesqlid);
				int iRow = sourceList.getActiveRow();
				String sourceid = tag.getAttributeValue("sourceid");
				if (iRow < 0) {
					throw new YProgramException(this, id + " für " + ysqlId + " kann nicht gesetzt werden:\n" + sourcesqlid +
						" hat keinen aktiven Datensatz.");
				}
				filterValue = sourceList.getAsString(iRow, sourceid);
			}
			evaluationList.setFilterValue(id, filterValue);
			evaluationList.unsetActiveRow(); // aktuellen Record ungültig setzen, damit nicht später Filter geändert wird und
																			 // dann irrtümlich alter Record als aktuell gilt
		}
	}

	/**
	 * The list is finalized once and fetched only when it has no active row, so a list already
	 * being walked keeps its position.
	 */
	private YEvaluationList initYSQL() throws YException {

		String ysqlId = getRunTag().getAttributeValue("ysqlid");
		YEvaluationList evaluationList = getEvaluationList(ysqlId);
		if (!evaluationList.isFinalized()) {
			evaluationList.finalize();
		}
		int iRow = evaluationList.getActiveRow();
		if (iRow < 0) {
			evaluationList.fetch();
		}
		return evaluationList;
	}

	/**
	 * Blättert in den nächsten Datensatz, falls alle Datensätze der zum Tag gehörenden Evaluationlist gelesen wurden, wird
	 * die Liste neu gelesen.
	 *
	 * @param 		attributes			YTag-Attribute
	 * @return 							true, falls es nun einen aktuellen Datensatz gibt,
	 * 									false, falls alle gelesen wurden
	 */
	@Override
	protected boolean nextLoop(YLaTeXParser.YLaTeXTagAttributes attributes) throws YException {

		// Advances one row. At the end the list is read again and false ends the loop.
		YEvaluationList evaluationList = initYSQL();
		int iRow = evaluationList.getActiveRow();
		// With no active row (negative), the first call moves to row 0; an empty result returns
		// false at once.
		iRow++;
		if (iRow >= evaluationList.getRowCount()) {
			evaluationList.fetch();
			iRow = evaluationList.getActiveRow();
			return false;
		}
		evaluationList.setActiveRow(iRow);
		return true;
	}

	@Override
	protected boolean startTable(YLaTeXParser.YLaTeXTagAttributes attributes) throws YException {

		// Each table pushes its own list, so YTR and YTD always work on the innermost open table.
		tableLists.push(initYSQL());
		return true;
	}

	@Override
	protected boolean nextRow(YLaTeXParser.YLaTeXTagAttributes attributes) throws YException {

		YEvaluationList evaluationList;
		try {
			evaluationList = tableLists.peek();
		} catch (EmptyStackException e) {
			throw new YException("Zeile " + getRunTag().getILine() + ": YTR außerhalb einer Tabelle.");
		}
		int iRow = evaluationList.getActiveRow();
		iRow++;
		if (iRow >= evaluationList.getRowCount()) {
			evaluationList.unsetActiveRow(); // eine weitere Tabelle über diese Liste beginnt wieder beim ersten Datensatz
			return false;
		}
		evaluationList.setActiveRow(iRow);
		return true;
	}

	/**
	 * A null value writes only ifnull, with no prefix or postfix. Prefix and postfix go out as raw
	 * LaTeX, while the value itself is escaped.
	 */
	private void insertText(YEvaluationList evaluationList, YLaTeXParser.YLaTeXTagAttributes attributes) throws YException {

		String id = attributes.getAttributeValue("id"); // Feldbezeichnung
		if (id == null) {
			throw new YException("Zeile " + getRunTag().getILine() + ": Fehlendes id-Attribut in Zeile.");
		}
		YFieldValue fvValue = evaluationList.getActiveRowValues().getFieldValue(id);
		String value = "";
		if (fvValue.isNull()) {
			value = attributes.getAttributeValue("ifnull");
			if (value != null) {
				writePlain(value);
			}
		} else {
			value = attributes.getAttributeValue("prefix");
			if (value != null) {
				writePlain(value);
			}
			value = evaluationList.getActiveRowValues().getAsString(id);
			writeAsLaTeX(value);
			value = attributes.getAttributeValue("postfix");
			if (value != null) {
				writePlain(value);
			}
		}
	}
	
	@Override
	protected void insertTD(YLaTeXParser.YLaTeXTagAttributes attributes) throws YException  {

		YEvaluationList evaluationList;
		try {
			evaluationList = tableLists.peek();
		} catch (EmptyStackException e) {
			throw new YException("Zeile " + getRunTag().getILine() + ": YTD außerhalb einer Tabelle.");
		}
		insertText(evaluationList, attributes);
	}
	
	@Override
	protected void insertText(YLaTeXParser.YLaTeXTagAttributes attributes) throws YException {

		String ysqlId = attributes.getAttributeValue("ysqlid");
		YEvaluationList evaluationList = getEvaluationList(ysqlId);
		insertText(evaluationList, attributes);
	}
	
	@Override
	protected void endTable() throws YException {

		try {
			// An end tag with no open table gives a YException instead of EmptyStackException.
			tableLists.pop();
		} catch (EmptyStackException e) {
			throw new YException("Zeile " + getRunTag().getILine() + ": YTABLE/ ohne zugehörigess Starttag.");
		}
	}
}
