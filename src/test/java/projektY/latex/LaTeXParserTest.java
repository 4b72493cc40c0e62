/*
 * Fills a LaTeX template with the same callbacks as the HTML test, except that the tags are lines
 * of the form %%%…%%% and writeAsLaTeX escapes the output. The expected result shows &, % and the
 * umlaut escaped and ~, µ and ^ replaced by text commands. It also shows the hidden option and the
 * unknown YYY block removed and the loop run twice. Text written inside the loop comes out without
 * a line break.
 */
package projektY.latex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import org.junit.jupiter.api.Test;

import projektY.base.YException;

class LaTeXParserTest {

	static class Generator extends YLaTeXGenerator {
		/**
		 * iRow starts at -1 so the first nextRow moves to row 0; each pass through the loop raises
		 * nLoop, which insertText appends.
		 */
		int iRow = -1, nLoop = 0;

		Generator(OutputStream out) {
			super(out);
		}

		@Override
		protected void insertText(YLaTeXParser.YLaTeXTagAttributes attributes) throws YException {
			writeAsLaTeX(attributes.getAttributeValue("id") + nLoop);
		}

		@Override
		protected boolean nextRow(YLaTeXParser.YLaTeXTagAttributes attributes) {
			return ++iRow < 2;
		}

		@Override
		protected void insertTD(YLaTeXParser.YLaTeXTagAttributes attributes) throws YException {
			writeAsLaTeX(iRow == 0 ? "Grüße & 10 %" : "~5 µm^2");
		}

		@Override
		protected boolean checkOption(YLaTeXParser.YLaTeXTagAttributes attributes) {
			return "ja".equals(attributes.getAttributeValue("show"));
		}

		@Override
		protected boolean nextLoop(YLaTeXParser.YLaTeXTagAttributes attributes) {
			return ++nLoop <= 2;
		}
	}

	@Test
	void fillTemplate() throws Throwable {
		String template = "\\begin{tabular}{l}\n%%%YTABLE%%%\n%%%YTR%%%\n%%%YTD/ id=name%%%\n\\\\\n%%%/YTR%%%\n%%%/YTABLE%%%\n"
				+ "%%%YOPTION show=ja%%%\nSichtbar\n%%%/YOPTION%%%\n"
				+ "%%%YOPTION show=nein%%%\nVersteckt\n%%%/YOPTION%%%\n"
				+ "%%%YLOOP%%%\n%%%YTEXT/ id=\"lauf nr\"%%%\n%%%/YLOOP%%%\n"
				+ "%%%YYY%%%\nMuster\n%%%/YYY%%%\n";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new YLaTeXParser(new ByteArrayInputStream(template.getBytes())).run(new Generator(out));
		// The comparison ignores every percent sign that ends a line.
		String latex = out.toString().replace("%\n", "");
		assertEquals("\\begin{tabular}{l}\nGr\"u\"se \\& 10 \\%\\\\\n\\textasciitilde{}5 \\textmu{}m\\textasciicircum{}2\\\\\n"
				+ "Sichtbar\nlauf nr1lauf nr2", latex);
	}
}
