/*
 * Fills an HTML template whose comment tags call back into a generator. The parser copies plain
 * text and removes the tag comments. It calls insertText, nextRow, insertTD, checkOption and
 * nextLoop for YTEXT, YTR, YTD, YOPTION and YLOOP, and writeAsHTML escapes what they write. The
 * expected output shows rows repeated while nextRow is true, options kept only when checkOption is
 * true, loop bodies run while nextLoop is true, and the unknown YYY block dropped with its
 * content.
 */
package projektY.html;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import org.junit.jupiter.api.Test;

import projektY.base.YException;

class HTMLParserTest {

	static class Generator extends YHTMLGenerator {
		String[] rows = { "Anna & Bert", "<Cora>" };
		/**
		 * iRow starts at -1 so the first nextRow moves to row 0; nLoop is appended by insertText,
		 * giving lauf nr1 and lauf nr2.
		 */
		int iRow = -1, nLoop = 0;

		Generator(OutputStream out) {
			super(out);
		}

		@Override
		protected void insertText(YHTMLParser.YHTMLTagAttributes attributes) throws YException {
			String id = attributes.getAttributeValue("id");
			writeAsHTML(id.equals("titel") ? "Über uns" : id + nLoop);
		}

		@Override
		protected boolean nextRow(YHTMLParser.YHTMLTagAttributes attributes) {
			return ++iRow < rows.length;
		}

		@Override
		protected void insertTD(YHTMLParser.YHTMLTagAttributes attributes) throws YException {
			writeAsHTML(rows[iRow]);
		}

		@Override
		protected boolean checkOption(YHTMLParser.YHTMLTagAttributes attributes) {
			return "ja".equals(attributes.getAttributeValue("show"));
		}

		@Override
		protected boolean nextLoop(YHTMLParser.YHTMLTagAttributes attributes) {
			return ++nLoop <= 2;
		}
	}

	@Test
	void fillTemplate() throws Throwable {
		String template = "<h1><!--YTEXT/ id=titel--></h1>\n"
				+ "<!--YTABLE--><table>\n<!--YTR--><tr><td><!--YTD/ id=name--></td></tr>\n<!--/YTR--></table><!--/YTABLE-->\n"
				+ "<!--YOPTION show=ja-->Sichtbar<!--/YOPTION-->\n"
				+ "<!--YOPTION show=nein-->Versteckt<!--/YOPTION-->\n"
				+ "<!--YLOOP-->[<!--YTEXT/ id=\"lauf nr\"-->]<!--/YLOOP-->\n"
				+ "<!--YYY-->Muster<!--/YYY-->\n";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new YHTMLParser(new ByteArrayInputStream(template.getBytes())).run(new Generator(out));
		assertEquals("<h1>&Uuml;ber uns</h1>\n<table>\n<tr><td>Anna &amp; Bert</td></tr>\n<tr><td>&lt;Cora&gt;</td></tr>\n"
				+ "</table>\nSichtbar\n\n[lauf nr1][lauf nr2]\n\n", out.toString());
	}
}
