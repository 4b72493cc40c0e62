package projektY.html;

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
 * Reads a template once into a list of text and tag items, then replays that list against a
 * generator on each run.
 */
public class YHTMLParser {

   public abstract class YHTMLItem {

      abstract boolean isHtmlTag();

      abstract boolean isHtmlText();

   }

   public class YHTMLTagAttibute {

      private String name;

      private String value;

      private YHTMLTagAttibute(String name, String value) {
         this.name = name;
         this.value = value;
      }

      public final String getName() {
         return this.name;
      }

      public final String getValue() {
         return this.value;
      }

   }

   public class YHTMLTagAttributes {

      private Vector<YHTMLTagAttibute> attributes;

      private YHTMLTagAttributes() {
         this.attributes = new Vector<YHTMLTagAttibute>(10);
      }

      private void add(YHTMLTagAttibute attribute) {
         this.attributes.add(attribute);
      }

      public final int getCount() {
         return this.attributes.size();
      }

      /**
       * Names are compared exactly. With duplicate names the first one wins, and a missing name
       * yields null.
       */
      public final String getAttributeValue(String name) {
         for (int iAttr = 0; iAttr < this.attributes.size(); iAttr++) {
            if (this.attributes.get(iAttr).getName().equals(name)) {
               return this.attributes.get(iAttr).getValue();
            }
         }
         return null;
      }

   }

   public class YHTMLTag extends YHTMLItem {

      private String name;

      private boolean isStartTag;

      private boolean isEndTag;

      private int itemIndex;

      private int startItemIndex;

      private int endItemIndex;

      private YHTMLTagAttributes attributes;

      /**
       * A self-closing tag is both start and end. Such tags are never paired with another tag.
       */
      private YHTMLTag(String name, boolean isStartTag, boolean isEndTag, int itemIndex, YHTMLTagAttributes attributes) throws YProgramException {
         super();
         this.name = name;
         this.isStartTag = isStartTag;
         this.isEndTag = isEndTag;
         if (!isStartTag && !isEndTag) {
            throw new YProgramException(this, "YHTMLTag ist weder Start- noch Endtag.");
         }
         this.itemIndex = itemIndex;
         this.startItemIndex = -1;
         this.endItemIndex = -1;
         this.attributes = attributes;
      }

      final boolean isHtmlTag() {
         return true;
      }

      final boolean isHtmlText() {
         return false;
      }

      public final String getName() {
         return this.name;
      }

      public final boolean isStartTag() {
         return this.isStartTag;
      }

      public final boolean isEndTag() {
         return this.isEndTag;
      }

      private int getItemIndex() {
         return this.itemIndex;
      }

      /**
       * Only a pure end tag stores the index of its start tag. A self-closing tag fails one of the
       * two checks.
       */
      private void setStartItemIndex(int startItemIndex) throws YProgramException {
         if (this.isStartTag) {
            throw new YProgramException(this, "Ein Starttag kann keinen Index für ein zugehöriges Starttag haben.");
         }
         if (!this.isEndTag) {
            throw new YProgramException(this, "Nur ein Endtag kann einen Index für ein zugehöriges Starttag haben.");
         }
         this.startItemIndex = startItemIndex;
      }

      private int getStartItemIndex() throws YProgramException {
         if (this.startItemIndex == -1) {
            throw new YProgramException(this, "Abruf eines nicht definierten startItemIndex");
         }
         return this.startItemIndex;
      }

      private void setEndItemIndex(int endItemIndex) throws YProgramException {
         if (this.isEndTag) {
            throw new YProgramException(this, "Ein Endtag kann keinen Index für ein zugehöriges Endtag haben.");
         }
         if (!this.isStartTag) {
            throw new YProgramException(this, "Nur ein Starttag kann einen Index für ein zugehöriges Endtag haben.");
         }
         this.endItemIndex = endItemIndex;
      }

      private int getEndItemIndex() throws YProgramException {
         if (this.endItemIndex == -1) {
            throw new YProgramException(this, in.getLineNumber() + ": Abruf eines nicht definierten endItemIndex");
         }
         return this.endItemIndex;
      }

      public final YHTMLTagAttributes getAttributes() {
         return this.attributes;
      }

   }

   class YHTMLText extends YHTMLItem {

      private String text;

      /**
       * Template text must be plain ASCII, so other characters have to be written as entities.
       */
      private YHTMLText(String text) throws YException {
         this.text = text;
         for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) > 0X7F) {
               throw new YUserException("Ungültiges HTML-Zeichen '" + text.charAt(i) + "' in der HTML-Vorlage.");
            }
         }
      }

      final boolean isHtmlTag() {
         return false;
      }

      final boolean isHtmlText() {
         return true;
      }

      private String getText() {
         return this.text;
      }

   }


   private LineNumberReader in;

   private PrintStream out;

   private Vector<YHTMLItem> items = new Vector<YHTMLItem>(50, 20);

   public YHTMLParser(InputStream vorlage) throws YException {
      this.compile(vorlage);
   }

   private void compile(InputStream vorlage) throws YException {
      this.in = new LineNumberReader(new InputStreamReader(vorlage));
      // Matches tags placed in HTML comments, e.g. <!--YTABLE-->, <!--/YTABLE--> or <!--YTD/
      // name=x-->. The lazy .*? ends each match at the first -->.
      Pattern patTag = Pattern.compile("<!--/?Y[A-Z]+/?.*?-->");
      // An unquoted value stops at a space or quote. A quoted value may contain spaces and '='.
      Pattern patAttribut = Pattern.compile("[a-z]+=([^\" ]+|\"[^\"]*\")");
      Stack<YHTMLTag> htmlTags = new Stack<YHTMLTag>();
      try {
         this.items.clear();
         StringBuffer htmlText = new StringBuffer(2000);
         String line = "";
         int sampleLevel = 0;
         while (true) {
            line = this.in.readLine();
            if (line == null) {
               if (htmlText.length() > 0) {
                  this.items.add(new YHTMLText(htmlText.toString()));
               }
               break;
            }
            int startScanLine = 0;
            Matcher matcherTag = patTag.matcher(line);
            while (startScanLine < line.length() && matcherTag.find(startScanLine)) {
               // Text before a tag is kept only outside samples. Pending text becomes its own item
               // before the tag is created, so the tag's index is correct.
               if (matcherTag.start() > startScanLine && sampleLevel == 0) {
                  htmlText.append(line.substring(startScanLine, matcherTag.start()));
               }
               if (htmlText.length() > 0) {
                  this.items.add(new YHTMLText(htmlText.toString()));
                  htmlText.setLength(0);
               }
               startScanLine = matcherTag.end();
               // Drops the 4 characters of <!-- and the 3 of -->. Spaces around '=' and at the end
               // are then removed, so the first space separates the name from the attributes.
               String tag = line.substring(matcherTag.start() + 4, matcherTag.end() - 3);
               tag = tag.replaceAll(" *= *", "=");
               tag = tag.replaceFirst(" *$", "");
               String tagName;
               String tagAttribute;
               int iPosLine = tag.indexOf(' ');
               if (iPosLine > 0) {
                  tagName = tag.substring(0, iPosLine);
                  tagAttribute = tag.substring(iPosLine + 1);
               } else {
                  tagName = tag;
                  tagAttribute = "";
               }
               // A leading slash marks a pure end tag. A slash directly after the name, before any
               // attributes, marks a self-closing tag; in "YTD name=x/" the slash is not seen.
               boolean isEndTag = tagName.startsWith("/");
               boolean isStartTag = !isEndTag;
               if (isStartTag) {
                  isEndTag = tagName.endsWith("/");
                  if (isEndTag) {
                     tagName = tagName.substring(0, tagName.length() - 1);
                  }
               } else {
                  tagName = tagName.substring(1);
               }
               YHTMLTagAttributes attributes = new YHTMLTagAttributes();
               Matcher matcherAttribut = patAttribut.matcher(tagAttribute);
               int startScanAttriute = 0;
               while (startScanAttriute < tagAttribute.length() && matcherAttribut.find(startScanAttriute)) {
                  // The +1 skips the space that separates this attribute from the next.
                  startScanAttriute = matcherAttribut.end() + 1;
                  // Quoted values may contain '=', so the pieces after the first are joined again.
                  // For example, t="a=b" splits into t, "a and b", is rejoined as "a=b" and ends
                  // up as a=b once the quotes are removed.
                  String attribWert[] = tagAttribute.substring(matcherAttribut.start(), matcherAttribut.end()).split("=");
                  if (attribWert.length > 2) {
                     for (int i = 2; i < attribWert.length; i++) {
                        attribWert[1] += "=" + attribWert[i];
                     }
                  }
                  attributes.add(new YHTMLTagAttibute(attribWert[0], attribWert[1].replaceFirst("^\"(.*)\"$", "$1")));
               }
               // The index equals the position the tag gets when it is added below.
               YHTMLTag htmlTag = new YHTMLTag(tagName, isStartTag, isEndTag, this.items.size(), attributes);
               boolean isStandardTag = false;
               // Block tags must be pure start or end tags, while YTEXT, YTD and every other tag
               // must be self-closing.
               if (tagName.equals("YYY") || tagName.equals("YTABLE") || tagName.equals("YTH") || tagName.equals("YTR") || tagName.equals("YOPTION")
                     || tagName.equals("YLOOP")) {
                  if (isStartTag && isEndTag) {
                     throw new YException(in.getLineNumber() + ": " + tagName + " kann nicht gleichzeitig Start und Ende sein.");
                  }
                  isStandardTag = true;
               }
               if (tagName.equals("YTEXT") || tagName.equals("YTD")) {
                  if (!(isStartTag && isEndTag)) {
                     throw new YException(in.getLineNumber() + ": " + tagName + " muß gleichzeitig Start und Ende sein.");
                  }
                  isStandardTag = true;
               }
               if (!isStandardTag) {
                  if (!(isStartTag && isEndTag)) {
                     throw new YException(in.getLineNumber() + ": " + "Nicht-Standard-Tag " + tagName + " muß gleichzeitig Start und Ende sein.");
                  }
               }
               // Tags are matched with a stack, so a stray or mismatched end tag fails while
               // parsing, even inside samples.
               if (htmlTag.isStartTag() && !htmlTag.isEndTag()) {
                  htmlTags.push(htmlTag);
               } else if (htmlTag.isEndTag() && !htmlTag.isStartTag()) {
                  if (htmlTags.isEmpty()) {
                     throw new YException(in.getLineNumber() + ": Starttag zu " + htmlTag.getName() + "/ fehlt.");
                  }
                  YHTMLTag startTag = htmlTags.pop();
                  if (!startTag.getName().equals(htmlTag.getName())) {
                     throw new YException(in.getLineNumber() + ": Verschachtelungsfehler: " + htmlTag.getName() + "/ paßt nicht zu " + startTag.getName());
                  }
                  htmlTag.setStartItemIndex(startTag.getItemIndex());
                  startTag.setEndItemIndex(htmlTag.getItemIndex());
               }
               // content between YYY tags is a sample and is left out of the output
               if (isStartTag) {
                  if (tagName.equals("YYY")) {
                     sampleLevel++;
                  }
               }
               // The counter rises before this check and falls after it, so the YYY tags
               // themselves are never added.
               if (sampleLevel == 0) {
                  this.items.add(htmlTag);
               }
               if (isEndTag) {
                  if (tagName.equals("YYY")) {
                     sampleLevel--;
                  }
               }
            }
            // A line without tags is kept whole; otherwise only the part after the last tag is
            // kept. Each kept line gets its newline back.
            if (startScanLine == 0) {
               if (sampleLevel == 0) {
                  htmlText.append(line);
                  htmlText.append('\n');
               }
            } else {
               if (sampleLevel == 0) {
                  if (line.length() > startScanLine) {
                     htmlText.append(line.substring(startScanLine));
                  }
                  htmlText.append('\n');
               }
            }
         }
      } catch (IOException e) {
         throw new YException("I/O-Fehler: " + e.toString());
      }
   }

   public final void run(YHTMLGenerator generator) throws YException {
      this.out = new PrintStream(generator.getOutputStream());
      YHTMLTag tag;
      for (int iItem = 0; iItem < this.items.size(); iItem++) {
         YHTMLItem item = this.items.get(iItem);
         if (item.isHtmlText()) {
            YHTMLText text = (YHTMLText) item;
            // Written as default-charset bytes. The ASCII check in YHTMLText makes this the same
            // for any ASCII-based charset.
            this.out.write(text.getText().getBytes(), 0, text.getText().getBytes().length);
         } else {
            tag = (YHTMLTag) item;
            String tagName = tag.getName();
            YHTMLTagAttributes attributes = tag.getAttributes();
            if (tagName.equals("YTEXT")) {
               generator.insertText(attributes);
            } else if (tagName.equals("YTABLE")) {
               if (tag.isStartTag()) {
                  if (!generator.startTable(attributes)) {
                     // Jumping to the end tag's index lets the loop's increment step past it, so
                     // the end hook is not called for a skipped block.
                     iItem = tag.getEndItemIndex();
                  }
               } else if (tag.isEndTag()) {
                  generator.endTable();
               }
            } else if (tagName.equals("YTH")) {
               if (tag.isStartTag()) {
                  if (!generator.startTH(attributes)) {
                     iItem = tag.getEndItemIndex();
                  }
               } else if (tag.isEndTag) {
                  generator.endTH();
               }
            } else if (tagName.equals("YTR")) {
               if (tag.isStartTag()) {
                  if (!generator.nextRow(attributes)) {
                     iItem = tag.getEndItemIndex();
                  }
               } else if (tag.isEndTag()) {
                  // Going back to just before the start tag makes the loop handle the start tag
                  // again, which calls nextRow once more.
                  iItem = tag.getStartItemIndex() - 1;
               }
            } else if (tagName.equals("YTD")) {
               generator.insertTD(attributes);
            } else if (tagName.equals("YOPTION")) {
               // The end tag of YOPTION needs no action; only a failed check skips the block.
               if (tag.isStartTag() && !generator.checkOption(attributes)) {
                  iItem = tag.getEndItemIndex();
               }
            } else if (tagName.equals("YLOOP")) {
               if (tag.isStartTag()) {
                  if (!generator.nextLoop(attributes)) {
                     iItem = tag.getEndItemIndex();
                  }
               } else if (tag.isEndTag()) {
                  // Repeats the same way as YTR, driven by nextLoop.
                  iItem = tag.getStartItemIndex() - 1;
               }
            } else {
               generator.handleTag(tag);

            }
         }
      }
   }

}
