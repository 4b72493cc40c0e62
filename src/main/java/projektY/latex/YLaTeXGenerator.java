package projektY.latex;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import projektY.base.YException;
import projektY.base.YProgramException;

/**
 * Die Klasse YLaTeXGenerator enthält Methoden zur Verarbeitung von Tags
 * innerhalb einer LaTeX-Vorlage.
 * <p> Sie kann überschrieben werden, um für die Tags passende Ausgaben zu erzeugen.
 */
public class YLaTeXGenerator
{
   /**
    * Kept so the parser's run() can write template text to the same stream that the writer below
    * writes into, and close it when the run ends.
    */
   private OutputStream output;
   /**
    * Writer für formatierte Ausgabe.
    */
   private OutputStreamWriter writer;
   /**
    * Das gerade in run() bearbeitete Tag, außerhalb von run() null.
    */
   YLaTeXParser.YLaTeXTag runTag;

   /**
    * Erzeuge einen YLaTeXGenerator, der in den angegebenen OutputStream schreibt.
    */
   protected YLaTeXGenerator(OutputStream output)
   {
      this.output = output;
      // Uses the platform default charset, the same one run() uses to encode template text. Text
      // from writeAsLaTeX is plain ASCII, but text from writePlain may not be.
      writer = new OutputStreamWriter(output);
      runTag = null;
   }

   /**
    * Erzeuge einen YLaTeXGenerator, der als Ausgabe eine Datei mit dem angegebenen Dateinamen hat.
    */
   protected YLaTeXGenerator(String nameOutputFile) throws FileNotFoundException
   {
      // The file stream opened here is closed by YLaTeXParser.run() when it closes its PrintStream
      // over this stream.
      this(new FileOutputStream(new File(nameOutputFile)));
   }

   /**
    * Package-private so that only the parser reaches the raw stream.
    */
   final OutputStream getOutputStream()
   {
      return output;
   }

   /**
    * Schreibe einen String unverändert in die Ausgabe. Er wird nicht in LaTeX-Elemente konvertiert.
    */
   protected void writePlain(String text) throws YException
   {
      try
      {
         writer.write(text);
         // Flushed on every call so this text reaches the shared stream before run() writes the
         // next template text directly to it. Without the flush, the output order would mix up.
         writer.flush();
      }
      catch (IOException e)
      {
         // Only the message of the IOException is kept, not the exception as cause.
         throw new YException("I/O-Fehler: " + e.toString());
      }
   }

   /**
    * Konvertiere den angegebenen Text in einen mit festgelegten Konventionen zu LaTeX
    * kompatiblen Text und schreibe diesen in die Ausgabe.
    *
    * @param text der zu konvertierende Text
    */
   public void writeAsLaTeX(String text) throws YException
   {
      // A null text throws NullPointerException. An empty text writes nothing and only flushes.
      char[] chars = text.toCharArray();
      int l = chars.length;
      try
      {
         for (int i = 0; i < l; i++)
         {
            // Each character is mapped on its own. For example, "50 % & Müller" becomes "50 \% \&
            // M\"uller".
            switch (chars[i])
            {
               // escape illegal characters
               case '\\':
                  writer.write("\\textbackslash{}");
                  break;
               case '<':
                  writer.write("\\textless{}");
                  break;
               case '>':
                  writer.write("\\textgreater{}");
                  break;
               case '~':
                  writer.write("\\textasciitilde{}");
                  break;
               case '^':
                  writer.write("\\textasciicircum{}");
                  break;
               case '#':
                  writer.write("\\#");
                  break;
               case '$':
                  writer.write("\\$");
                  break;
               case '%':
                  writer.write("\\%");
                  break;
               case '&':
                  writer.write("\\&");
                  break;
               case '_':
                  writer.write("\\_");
                  break;
               case '{':
                  writer.write("\\{");
                  break;
               case '}':
                  writer.write("\\}");
                  break;
               // map legal characters if latin char
               // German/european chars
               case '\u00e4': // a Umlaut
                  // The quote forms for umlauts and eszett assume that the template makes \" a
                  // German shorthand.
                  writer.write("\"a");
                  break;
               case '\u00f6': // o Umlaut
                  writer.write("\"o");
                  break;
               case '\u00fc': // u Umlaut
                  writer.write("\"u");
                  break;
               case '\u00c4': // A Umlaut
                  writer.write("\"A");
                  break;
               case '\u00d6': // O Umlaut
                  writer.write("\"O");
                  break;
               case '\u00dc': // U Umlaut
                  writer.write("\"U");
                  break;
               case '\u00df': // eszet
                  writer.write("\"s");
                  break;
               case '\u00ae': // registered
                  writer.write("\\textregistered{}");
                  break;
               case '\u00b5': // micro
                  writer.write("\\textmu{}");
                  break;
               case '\u00b3': // m3
                  writer.write("\\textsuperscript{3}");
                  break;
               case '\u00b2': // m2
                  writer.write("\\textsuperscript{2}");
                  break;
               case '\u00b0': // °
                  writer.write("\\textdegree{}");
                  break;
               case '\u20ac': // Euro
                  writer.write("\\texteuro{}");
                  break;
               case '\t': // tabs -> spaces
                  writer.write(" ");
                  break;
               case '\n': // linebreaks
                  // Writes a real newline after \newline so that the output keeps the line
                  // structure of the input.
                  writer.write("\\newline\n");
                  break;
               default:
                  // Anything below 32 other than tab and newline, for example '\r', and anything
                  // from 126 up that has no case above, becomes '?'. This keeps the output
                  // printable ASCII.
                  if (chars[i] < 32 || chars[i] >= 126)
                  {
                     writer.write("?");
                  }
                  else
                  {
                     // write(int) writes this single char, not its number.
                     writer.write(chars[i]);
                  }
            }
         }
         writer.flush();
      }
      catch (IOException e)
      {
         throw new YException("I/O-Fehler: " + e.toString());
      }
   }

   /**
    * Hier wird die aktuelle Instanz vor der Ausgabe initialisiert.
    * <br>Diese Methode kann überschrieben werden.
    */
   protected void init() throws YException
   {
   }

   /**
    * Füge den Text zu einem YTEXT-Tag ein.
    * <br>Diese Methode kann überschrieben werden.
    */
   protected void insertText(YLaTeXParser.YLaTeXTagAttributes attributes) throws YException
   {
   }

   /**
    * Initialisiere eine Tabelle.
    * <br>Diese Methode kann überschrieben werden.
    * <br>Rückgabewert true: Die Tabelle wird ausgeführt.
    * <br>Rückgabewert false: Die Tabelle wird nicht ausgeführt.
    *
    * @param attributes Attribute des Tags
    */
   protected boolean startTable(YLaTeXParser.YLaTeXTagAttributes attributes) throws YException
   {
      // By default every table is rendered.
      return true;
   }

   /**
    * Finalisiere eine Tabelle.
    * <br>Diese Methode kann überschrieben werden.
    */
   protected void endTable() throws YException
   {
   }

   /**
    * Beginne einen Tabellenkopf.
    * <br>Diese Methode kann überschrieben werden.
    * <br>Rückgabewert true: Der Tabellenkopf wird ausgeführt.
    * <br>Rückgabewert false: Der Kopf wird nicht ausgeführt.
    */
   protected boolean startTH(YLaTeXParser.YLaTeXTagAttributes attributes) throws YException
   {
      // By default every table head is rendered.
      return true;
   }

   /**
    * Beende einen Tabellenkopf.
    * <br>Diese Methode kann überschrieben werden.
    */
   protected void endTH() throws YException
   {
   }

   /**
    * Erzeuge eine neue Zeile.
    * <br>Diese Methode kann überschrieben werden.
    *
    * @return true, wenn die Zeile eingerichtet wird, false wenn keine Zeile ausgeführt werden soll.
    */
   protected boolean nextRow(YLaTeXParser.YLaTeXTagAttributes attributes) throws YException
   {
      // By default no row is produced. An override must return false at some point, because run()
      // calls this again after every </YTR>.
      return false;
   }

   /**
    * Füge den Inhalt einer Tabellenzelle (YTD) ein.
    */
   protected void insertTD(YLaTeXParser.YLaTeXTagAttributes attributes) throws YException
   {
   }

   /**
    * Prüfe die Option eines YOPTION-Tags.
    *
    * @param attributes Attribute des Tags
    * @return true: der Inhalt bis zum Endtag wird ausgegeben; false: er wird übersprungen
    */
   protected boolean checkOption(YLaTeXParser.YLaTeXTagAttributes attributes) throws YException
   {
      // By default optional parts are always written.
      return true;
   }

   /**
    * Return true, if there is another loop to be executed, false otherwise.
    *
    * @param attributes attributes of the YLOOP tag
    * @return true in case of a new loop, false otherwise
    */
   protected boolean nextLoop(YLaTeXParser.YLaTeXTagAttributes attributes) throws YException
   {
      // By default a loop body never runs. As with nextRow(), an override must return false at
      // some point, or run() repeats the body without end.
      return false;
   }

   /**
    * Diese Methode kann überschrieben werden, um andere Tags zu behandeln.
    */
   protected void handleTag(YLaTeXParser.YLaTeXTag tag) throws YException
   {
   }

   /**
    * Liefere den aktuellen Tag.
    */
   protected final YLaTeXParser.YLaTeXTag getRunTag() throws YException
   {
      // runTag is set by run() before each tag handler and reset to null in its finally block.
      // Outside a run, the value would be stale or missing.
      if (runTag == null)
      {
         throw new YProgramException(this, "Aufruf von getRunTag() außerhalb der Methode run().");
      }
      return runTag;
   }
}
