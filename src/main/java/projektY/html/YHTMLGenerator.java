/*
 * Escapes plain text into HTML and writes it to an output stream, through a character writer built
 * over that stream. Its protected callbacks take a table, row, cell, option or loop attribute set,
 * or a tag, from the parser. Here they do nothing or return fixed results, so a subclass overrides
 * only the ones it needs.
 */
package projektY.html;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import projektY.base.YException;

public class YHTMLGenerator {

   private OutputStream output;

   /**
    * Uses the platform default charset, since no charset is passed to the OutputStreamWriter.
    */
   private OutputStreamWriter writer;

   protected YHTMLGenerator(OutputStream output) {
      this.output = output;
      this.writer = new OutputStreamWriter(output);
   }

   /**
    * Throws FileNotFoundException when the file cannot be opened or created.
    */
   protected YHTMLGenerator(String nameOutputFile) throws FileNotFoundException {
      this(new FileOutputStream(new File(nameOutputFile)));
   }

   /**
    * Returns the raw stream under the writer; text from writeAsHTML has already been flushed, so
    * bytes written here come after it.
    */
   final OutputStream getOutputStream() {
      return this.output;
   }

   /**
    * Each character is mapped to an entity, or copied unchanged. For example, "a<b\n" becomes
    * "a&lt;b<br/>\n". Null text fails in toCharArray; empty text only flushes.
    */
   public void writeAsHTML(String text) throws YException {
      char[] chars = text.toCharArray();
      int l = chars.length;
      try {
         for (int i = 0; i < l; i++) {
            char c = chars[i];
            switch (chars[i]) {
            case '\n':
               // a line break is written as <br/> followed by the newline itself
               writer.write("<br/>");
            // The newline case has no break and falls through to here, which is what writes the
            // newline after <br/>.
            default:
               writer.write(c);
               break;
            case '&':
               writer.write("&amp;");
               break;
            case '<':
               writer.write("&lt;");
               break;
            case '>':
               writer.write("&gt;");
               break;
            case 'Ä':
               writer.write("&Auml;");
               break;
            case 'Ö':
               writer.write("&Ouml;");
               break;
            case 'Ü':
               writer.write("&Uuml;");
               break;
            case 'ß':
               writer.write("&szlig;");
               break;
            case 'ä':
               writer.write("&auml;");
               break;
            case 'ö':
               writer.write("&ouml;");
               break;
            case 'ü':
               writer.write("&uuml;");
               break;
            case 'µ':
               writer.write("&micro;");
               break;
            case '€':
               writer.write("&euro;");
               break;
            }
         }
         // Flushed once per call, so all buffered output reaches the stream before returning.
         writer.flush();
      } catch (IOException e) {
         // Only the text of the IOException is kept, not the exception as a cause.
         throw new YException("I/O-Fehler: " + e.toString());
      }
   }

   protected void insertText(YHTMLParser.YHTMLTagAttributes attributes) throws YException {
   }

   protected boolean startTable(YHTMLParser.YHTMLTagAttributes attributes) throws YException {
      return true;
   }

   protected void endTable() throws YException {
   }

   protected boolean startTH(YHTMLParser.YHTMLTagAttributes attributes) throws YException {
      return true;
   }

   protected void endTH() throws YException {
   }

   /**
    * Returns false by default, unlike startTable, startTH and checkOption, which return true.
    */
   protected boolean nextRow(YHTMLParser.YHTMLTagAttributes attributes) throws YException {
      return false;
   }

   protected void insertTD(YHTMLParser.YHTMLTagAttributes attributes) throws YException {
   }

   protected boolean checkOption(YHTMLParser.YHTMLTagAttributes attributes) throws YException {
      return true;
   }

   protected boolean nextLoop(YHTMLParser.YHTMLTagAttributes attributes) throws YException {
      return false;
   }

   protected void handleTag(YHTMLParser.YHTMLTag tag) throws YException {
   }

}
