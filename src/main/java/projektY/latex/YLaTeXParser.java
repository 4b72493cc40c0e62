package projektY.latex;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.PrintStream;
import java.util.Stack;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import projektY.base.YException;
import projektY.base.YProgramException;
import projektY.base.YUserException;

/**
 * The class YLaTeXParser carries out all actions concerning the LaTeX template handling.
 * <p> It reads a LaTeX template and compiles it. Calling run() with a
 * YLaTeXGenerator then generates the LaTeX output.
 */
public class YLaTeXParser
{
   /**
    * Leser der LaTeX-Vorlage
    */
   private LineNumberReader in;
   /**
    * Ausgabestrom
    */
   private PrintStream out;
   /**
    * Gefüllt durch compile()
    */
   private Vector<YLaTeXItem> items = new Vector<YLaTeXItem>(50, 20);

   /**
    * Glied der Liste, die den Aufbau der LaTeX-Vorlagen enthält.
    * Entweder YLaTeXTag oder YLaTeXText
    */
   public abstract class YLaTeXItem
   {
      /**
       * Liefere true, wenn dieses Item ein YLaTeXTag enthält
       */
      abstract boolean isLaTeXTag();

      /**
       * Liefere true, wenn dieses Item ein YLaTeXText enthält.
       */
      abstract boolean isLaTeXText();
   }

   /**
    * Klasse für ein einzelnes Attribut (name="value")
    */
   public class YLaTeXTagAttibute
   {
      private String name;
      private String value;

      private YLaTeXTagAttibute(String name, String value)
      {
         this.name = name;
         // Quotes are removed only when the value both starts and ends with one, so "a b" with
         // quotes becomes a b. A lone quote character stays as it is.
         if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\""))
         {
            this.value = value.substring(1, value.length() - 1);
         }
         else
         {
            this.value = value;
         }
      }

      public final String getName()
      {
         return name;
      }

      public final String getValue()
      {
         return value;
      }
   }

   /**
    * Klasse für die Liste der Attribute
    */
   public class YLaTeXTagAttributes
   {
      /**
       * Keeps the order of the template. A name given twice is kept twice.
       */
      private Vector<YLaTeXTagAttibute> attributes = new Vector<YLaTeXTagAttibute>(10);

      private YLaTeXTagAttributes()
      {
      }

      private void add(YLaTeXTagAttibute attribute)
      {
         attributes.add(attribute);
      }

      public final int getCount()
      {
         return attributes.size();
      }

      /**
       * Liefere den Wert des Attributs eines gegebenen Namens als String oder null, wenn dieses Attribut nicht vorhanden ist
       */
      public final String getAttributeValue(String name)
      {
         // The first attribute with a matching name wins, so later duplicates are never returned.
         for (int iAttr = 0; iAttr < attributes.size(); iAttr++)
         {
            if (attributes.get(iAttr).getName().equals(name))
            {
               return attributes.get(iAttr).getValue();
            }
         }
         return null;
      }
   }

   /**
    * Enthält ein Tag der LaTeX-Vorlage <code>%%%/?YTAG ...%%%</code>. Standard-Tags sind:
    * <br> - YYY: Kommentar (wird nicht ausgegeben)
    * <br> - YTABLE, YTH, YTR: Tabellen, Zeilen und Tabellenköpfe (nur als Start- oder Ende-Tag)
    * <br> - YTD, YTEXT: Zelleninhalt und Text (gleichzeitig Start und Ende)
    * <br> - YOPTION: Bedingte Ausgabe (nur als Start- oder Ende-Tag)
    * <br> - YLOOP: Schleife (nur als Start- oder Ende-Tag)
    * <p> Andere Tags müssen gleichzeitig Start und Ende sein und werden an
    * YLaTeXGenerator.handleTag() übergeben.
    */
   public class YLaTeXTag extends YLaTeXItem
   {
      private String name;
      private boolean isStartTag;
      private boolean isEndTag;
      private int itemIndex;
      private int startItemIndex;
      private int endItemIndex;
      private YLaTeXTagAttributes attributes;
      private int iLine;

      private YLaTeXTag(String name, boolean isStartTag, boolean isEndTag, int itemIndex,
                        YLaTeXTagAttributes attributes, int iLine)
            throws YProgramException
      {
         this.name = name;
         this.isStartTag = isStartTag;
         this.isEndTag = isEndTag;
         // Every tag is a start tag, an end tag, or both. A combined tag such as YTEXT/ has both
         // flags set.
         if (!isStartTag && !isEndTag)
         {
            throw new YProgramException(this, "YLaTeXTag ist weder Start- noch Endtag.");
         }
         this.itemIndex = itemIndex;
         // -1 marks a tag with no partner yet. The getters throw while the index is still -1.
         startItemIndex = -1;
         endItemIndex = -1;
         this.attributes = attributes;
         this.iLine = iLine;
      }

      /**
       * Liefere true, wenn dieses Item ein YLaTeXTag enthält.
       *
       * @see YLaTeXParser.YLaTeXItem#isLaTeXTag()
       */
      @Override
      final boolean isLaTeXTag()
      {
         return true;
      }

      /**
       * Liefere true, wenn dieses Item ein YLaTeXText enthält
       *
       * @see YLaTeXParser.YLaTeXItem#isLaTeXText()
       */
      @Override
      final boolean isLaTeXText()
      {
         return false;
      }

      public final String getName()
      {
         return name;
      }

      public final boolean isStartTag()
      {
         return isStartTag;
      }

      public final boolean isEndTag()
      {
         return isEndTag;
      }

      /**
       * Liefere den Index dieses Tags im Vector&lt;YLaTeXItem&gt;
       */
      private int getItemIndex()
      {
         return itemIndex;
      }

      /**
       * Setze den Index zu diesem &lt;Tag&gt;, wenn dies ein &lt;/Tag&gt; ist.
       */
      private void setStartItemIndex(int startItemIndex)
            throws YProgramException
      {
         // Only a pure end tag gets a start index, because combined tags are never pushed or
         // paired.
         if (isStartTag)
         {
            throw new YProgramException(this, "Ein Starttag kann keinen Index für ein zugehöriges Starttag haben.");
         }
         else if (!isEndTag)
         {
            throw new YProgramException(this, "Nur ein Endtag kann einen Index für ein zugehöriges Starttag haben.");
         }
         this.startItemIndex = startItemIndex;
      }

      /**
       * Fordere den Index zu diesem &lt;Tag&gt; an, wenn dies ein &lt;/Tag&gt; ist.
       */
      private int getStartItemIndex()
            throws YProgramException
      {
         if (startItemIndex == -1)
         {
            throw new YProgramException(this, "Abruf eines nicht definierten startItemIndex");
         }
         return startItemIndex;
      }

      /**
       * Setze den Index zu diesem &lt;/Tag&gt;, wenn dies ein &lt;Tag&gt; ist.
       */
      private void setEndItemIndex(int endItemIndex)
            throws YProgramException
      {
         if (isEndTag)
         {
            throw new YProgramException(this, "Ein Endtag kann keinen Index für ein zugehöriges Endtag haben.");
         }
         else if (!isStartTag)
         {
            throw new YProgramException(this, "Nur ein Starttag kann einen Index für ein zugehöriges Endtag haben.");
         }
         this.endItemIndex = endItemIndex;
      }

      /**
       * Fordere den Index zu diesem <b>&lt;/Tag&gt;</b> an, wenn dies ein <b>&lt;Tag&gt;</b> ist.
       */
      private int getEndItemIndex()
            throws YProgramException
      {
         if (endItemIndex == -1)
         {
            throw new YProgramException(this, iLine + ": Abruf eines nicht definierten endItemIndex");
         }
         return endItemIndex;
      }

      /**
       * Liefere das Attribute-Objekt dieses Tags.
       */
      public final YLaTeXTagAttributes getAttributes()
      {
         return attributes;
      }

      /**
       * Liefere die Zeilennummer.
       */
      public final int getILine()
      {
         return iLine;
      }

      /**
       * Liefere den Wert des Attributs mit dem angegebenen Namen.
       *
       * @throws YException wenn das Attribut fehlt
       */
      public final String getAttributeValue(String name)
            throws YException
      {
         String attribute = attributes.getAttributeValue(name);
         if (attribute == null)
         {
            throw new YException("Zeile " + iLine + ", " + this.name + ": Fehlendes Attribut '" + name + "'.");
         }
         return attribute;
      }
   }

   /**
    * Ein Bereich im LaTeX-Text ohne %%%YTAG
    */
   class YLaTeXText
         extends YLaTeXItem
   {
      private String text;

      private YLaTeXText(String text)
            throws YException
      {
         this.text = text;
         for (int i = 0; i < text.length(); i++)
         {
            // Template text must be 7-bit ASCII. Non-ASCII characters count as a user error, so
            // umlauts in the template must be written as LaTeX commands.
            if (text.charAt(i) > '\u007F')
            {
               throw new YUserException("Ungültiges LaTeX-Zeichen '" + text.charAt(i) + "' in der LaTeX-Vorlage.");
            }
         }
      }

      /**
       * Liefere true, wenn dieses Item ein YLaTeXTag enthält.
       *
       * @see YLaTeXParser.YLaTeXItem#isLaTeXTag()
       */
      @Override
      final boolean isLaTeXTag()
      {
         return false;
      }

      /**
       * Liefere true, wenn dieses Item ein YLaTeXText enthält
       *
       * @see YLaTeXParser.YLaTeXItem#isLaTeXText()
       */
      @Override
      final boolean isLaTeXText()
      {
         return true;
      }

      /**
       * Liefere den Text
       */
      private String getText()
      {
         return text;
      }
   }

   /**
    * Erzeuge einen YLaTeXParser und compiliere die Vorlage.
    *
    * @param vorlage LaTeX-Vorlage als InputStream
    */
   public YLaTeXParser(InputStream vorlage)
         throws YException
   {
      // The template is compiled once. run() only reads items, so it may be called for several
      // generators, and each call closes that generator's stream.
      compile(vorlage);
   }

   /**
    * Die Vorlage wird zerlegt in LaTeX-Text und YLaTeXTags.
    * Jeder gefundene LaTeX-Text wird als YLaTeXText-Objekt, jedes Tag als YLaTeXTag-Objekt
    * in items gespeichert. Zu Start- und Endtags wird das zugehörige Gegenstück ermittelt.
    *
    * @throws YException im Fall von I/O-Fehler oder bei Syntaxfehlern.
    */
   private void compile(InputStream vorlage)
         throws YException
   {
      in = new LineNumberReader(new InputStreamReader(vorlage));

      String line;
      // PATTERNS
      // %%%YTAG ...%%%, %%%/YTAG ...%%% oder %%%YTAG/ ...%%%
      // Attribut: Name Gleich-Zeichen {Wert ohne Gänsefüßchen und Leerzeichen|"Wert"}
      Pattern patTag = Pattern.compile("%%%/?Y[A-Z]+/?.*?%%%");
      // Attribute names are lower-case letters only. A value is either free of quotes and spaces,
      // or enclosed in quotes with no quotes inside.
      Pattern patAttribut = Pattern.compile("[a-z]+=([^\" ]+|\"[^\"]*\")");
      Stack<YLaTeXTag> latexTags = new Stack<YLaTeXTag>();
      YLaTeXTag latexTag;
      int sampleLevel; // > 0: Innerhalb von YYY
      // Aufgegliederte Attribute
      String[] attribWert;
      // YLaTeXText
      StringBuffer latexText;
      YLaTeXTagAttributes attributes;

      try
      {
         sampleLevel = 0;
         // Sammle LaTeX-Text
         items.clear();
         latexText = new StringBuffer(2000);

         int iLine = 1;
         while ((line = in.readLine()) != null) // solange was da ist
         {
            // ist ein Tag in der Zeile?
            Matcher matcherTag = patTag.matcher(line);
            if (matcherTag.find())
            {
               if (latexText.length() > 0)
               {
                  items.add(new YLaTeXText(latexText.toString()));
                  latexText.setLength(0);
               }
               // Drops the three percent signs on each side, so %%%YTD x="a"%%% becomes YTD x="a".
               String tag = line.substring(matcherTag.start() + 3, matcherTag.end() - 3);
               // Normiere den Text: keine Leerzeichen um "="
               tag = tag.replaceAll(" *= *", "=");
               // Entferne Leerzeichen am Ende
               tag = tag.replaceFirst(" *$", "");
               String tagName;
               String tagAttribute;
               // Position 0 cannot hold a space, because the pattern starts the tag with Y or a
               // slash. So a result above 0 always means there are attributes.
               int iPosLine = tag.indexOf(' ');
               if (iPosLine > 0)
               {
                  tagName = tag.substring(0, iPosLine);
                  tagAttribute = tag.substring(iPosLine + 1);
               }
               else
               {
                  tagName = tag;
                  tagAttribute = "";
               }
               // A leading slash marks an end tag, as in /YLOOP. A trailing slash marks a tag that
               // is both start and end, as in YTEXT/. The slash is cut off the name either way.
               boolean isEndTag = tagName.startsWith("/");
               boolean isStartTag = !isEndTag;
               if (isStartTag)
               {
                  isEndTag = tagName.endsWith("/");
                  if (isEndTag)
                  {
                     tagName = tagName.substring(0, tagName.length() - 1);
                  }
               }
               else
               {
                  tagName = tagName.substring(1);
               }
               // Auszulesende Attribute
               attributes = new YLaTeXTagAttributes();
               Matcher matcherAttribut = patAttribut.matcher(tagAttribute);
               // Auslesen der Attribute: eine Schleife über aufeinanderfolgende Matches
               int startScanAttriute = 0;
               // Text that does not match the attribute pattern is skipped without an error.
               while (startScanAttriute < tagAttribute.length()
                     && matcherAttribut.find(startScanAttriute))
               {
                  // The +1 skips the single separator after a match.
                  startScanAttriute = matcherAttribut.end() + 1;
                  // Teile den String auf
                  attribWert = tagAttribute.substring(matcherAttribut.start(), matcherAttribut.end()).split("=");
                  // weitere "=" rechts vom ersten gehören zum Wert
                  if (attribWert.length > 2)
                  {
                     for (int i = 2; i < attribWert.length; i++)
                     {
                        attribWert[1] = attribWert[1] + "=" + attribWert[i];
                     }
                  }
                  attributes.add(new YLaTeXTagAttibute(attribWert[0], // Name
                                                       attribWert[1])); // Wert
               }

               // items.size() is the index the tag will get when it is added below. Tags inside
               // YYY get indices too, but they never reach items, so run() never follows them.
               latexTag = new YLaTeXTag(tagName, isStartTag, isEndTag, items.size(), attributes, iLine);
               boolean isStandardTag = false;
               if (tagName.equals("YYY") || tagName.equals("YTABLE") || tagName.equals("YTH")
                     || tagName.equals("YTR") || tagName.equals("YOPTION") || tagName.equals("YLOOP"))
               {
                  // Standard-Tag mit getrenntem Start- und Endtag
                  if (isStartTag && isEndTag)
                  {
                     // After readLine(), getLineNumber() is the 1-based number of the line just
                     // read, equal to iLine.
                     throw new YException(in.getLineNumber() + ": " + tagName
                                          + " kann nicht gleichzeitig Start und Ende sein.");
                  }
                  isStandardTag = true;
               }
               if (tagName.equals("YTEXT") || tagName.equals("YTD"))
               {
                  if (!isStartTag || !isEndTag)
                  {
                     throw new YException(in.getLineNumber() + ": " + tagName + " muß gleichzeitig Start und Ende sein.");
                  }
                  isStandardTag = true;
               }
               if (!isStandardTag && (!isStartTag || !isEndTag))
               {
                  throw new YException(in.getLineNumber() + ": " + "Nicht-Standard-Tag " + tagName
                                       + " muß gleichzeitig Start und Ende sein.");
               }
               // Behandle die Paarung
               if (latexTag.isStartTag() && !latexTag.isEndTag())
               {
                  // Einfügen in den Tag-Stapel
                  latexTags.push(latexTag);
               }
               else if (latexTag.isEndTag() && !latexTag.isStartTag())
               {
                  // The stack enforces strict nesting. Every end tag must close the most recently
                  // opened tag with the same name.
                  if (latexTags.isEmpty())
                  {
                     throw new YException(in.getLineNumber() + ": Starttag zu " + latexTag.getName() + "/ fehlt.");
                  }
                  YLaTeXTag startTag = latexTags.pop();
                  if (!startTag.getName().equals(latexTag.getName()))
                  {
                     throw new YException(in.getLineNumber() + ": Verschachtelungsfehler: "
                                          + latexTag.getName() + "/ paßt nicht zu " + startTag.getName());
                  }
                  // ergänze die itemIndexe in beiden Einträgen
                  latexTag.setStartItemIndex(startTag.getItemIndex()); // /E* -> E*
                  startTag.setEndItemIndex(latexTag.getItemIndex()); // E* -> /E*
               }
               // The counter is raised before the tag is added and lowered after it. So both YYY
               // tags, and everything between them, stay out of items. Nested YYY blocks count up
               // and down.
               if (isStartTag && tagName.equals("YYY"))
               {
                  sampleLevel++;
               }
               if (sampleLevel == 0)
               {
                  // Speichere den Tag nur außerhalb von YYY
                  items.add(latexTag);
               }
               if (isEndTag && tagName.equals("YYY"))
               {
                  sampleLevel--;
               }
               // Ersetze die Tag-Zeile durch eine LaTeX-Kommentarzeile
               latexText.append("%\n");
            }
            else if (sampleLevel == 0) // LaTeX-Text außerhalb von YYY
            {
               latexText.append(line);
               latexText.append('\n');
            }
            iLine++;
         }
         // Reports the innermost tag that is still open, with its own line number.
         if (!latexTags.isEmpty())
         {
            throw new YException(latexTags.peek().getILine() + ": Endtag zu " + latexTags.peek().getName() + " fehlt.");
         }
         // Text after the last tag would otherwise be lost.
         if (latexText.length() > 0)
         {
            items.add(new YLaTeXText(latexText.toString()));
         }
      }
      catch (IOException e)
      {
         throw new YException("I/O-Fehler: " + e.toString());
      }
   }

   /**
    * Erzeuge die Ausgabe mit Hilfe des angegebenen YLaTeXGenerator.
    * LaTeX-Text wird unverändert ausgegeben; für die Tags werden die Methoden
    * des Generators aufgerufen, die auch über das Überspringen und Wiederholen
    * von Abschnitten entscheiden. Der Ausgabestrom wird am Ende geschlossen.
    *
    * @param generator erzeugt aus den verschiedenen YLaTeXTags die LaTeX-Ausgabe.
    * @throws YException bei Fehlern während der Erzeugung.
    */
   public final void run(YLaTeXGenerator generator)
         throws YException
   {
      try
      {
         // The PrintStream wraps the generator's stream, so closing it in finally also closes the
         // generator's output.
         out = new PrintStream(generator.getOutputStream());
         generator.init();
         YLaTeXItem item;
         YLaTeXTag tag;
         String tagName;
         YLaTeXTagAttributes attributes;
         YLaTeXText text;
         // Eine Schleife über alle Bestandteile
         int iItem = 0;
         while (iItem < items.size())
         {
            item = items.get(iItem);
            if (item.isLaTeXText())
            {
               text = (YLaTeXText) item;
               // getBytes() uses the default charset. The ASCII check in YLaTeXText keeps these
               // bytes the same as the characters.
               out.write(text.getText().getBytes(), 0, text.getText().getBytes().length);
            }
            else
            {
               tag = (YLaTeXTag) item;
               // Lets overridden handlers reach the current tag through getRunTag().
               generator.runTag = tag;
               // tagName.endsWith("/") sollte nicht auftreten, dann sind Vorkontrollen fehlerhaft
               tagName = tag.getName();
               attributes = tag.getAttributes();
               if (tagName.equals("YTEXT"))
               {
                  generator.insertText(attributes);
               }
               else if (tagName.equals("YTABLE"))
               {
                  if (tag.isStartTag())
                  {
                     if (!generator.startTable(attributes)) // do not show the table
                     {
                        // Together with iItem++ below, this continues after the end tag. So
                        // endTable() is not called for a table that was never started.
                        iItem = tag.getEndItemIndex();
                     }
                  }
                  else if (tag.isEndTag())
                  {
                     generator.endTable();
                  }
               }
               else if (tagName.equals("YTH"))
               {
                  if (tag.isStartTag())
                  {
                     if (!generator.startTH(attributes)) // do not show the table head
                     {
                        iItem = tag.getEndItemIndex();
                     }
                  }
                  else if (tag.isEndTag)
                  {
                     generator.endTH();
                  }
               }
               else if (tagName.equals("YTR"))
               {
                  if (tag.isStartTag())
                  {
                     if (!generator.nextRow(attributes))
                     {
                        // Springe nach </YTR>
                        iItem = tag.getEndItemIndex();
                     }
                  }
                  else if (tag.isEndTag())
                  {
                     // springe zurück zum zugehörigen <YTR>; dort entscheidet nextRow() über eine weitere Zeile
                     iItem = tag.getStartItemIndex() - 1;
                  }
               }
               else if (tagName.equals("YTD"))
               {
                  generator.insertTD(attributes);
               }
               else if (tagName.equals("YOPTION"))
               {
                  // The end tag of YOPTION needs no action, because skipping already happened at
                  // the start tag.
                  if (tag.isStartTag() && !generator.checkOption(attributes)) // skip the optional part
                  {
                     iItem = tag.getEndItemIndex();
                  }
               }
               else if (tagName.equals("YLOOP"))
               {
                  if (tag.isStartTag())
                  {
                     if (!generator.nextLoop(attributes))
                     {
                        // Springe nach </YLOOP>
                        iItem = tag.getEndItemIndex();
                     }
                  }
                  else if (tag.isEndTag())
                  {
                     // springe zurück zum zugehörigen <YLOOP>; dort entscheidet nextLoop() über einen weiteren Durchlauf
                     iItem = tag.getStartItemIndex() - 1;
                  }
               }
               else
               {
                  generator.handleTag(tag);
               }
            }
            iItem++;
         }
      }
      finally
      {
         // Runs even when a handler throws, so the stream is always closed and getRunTag() fails
         // after the run.
         generator.runTag = null;
         out.flush();
         out.close();
      }
   }
}
