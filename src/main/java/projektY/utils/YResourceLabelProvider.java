package projektY.utils;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import projektY.base.YException;
import projektY.base.YProgramException;

/**
 * Label-Provider, der auf eine Resource-Bundle-Konfigurationsdatei zugreift.
 * Als Schluessel wird Tabellenname und Spaltenname mit einem '.' verbunden.
 * Es findet keine Konvertierung von Zeichen statt. Wenn die Konvertierung z.B. von Umlauten
 * nötig ist, muss sie in der Resource-Datei mit dem native2ascii-Tool erfolgen (bzw mit einem Editor,
 * der entsprechende Konvertierungen durchführt).
 *
 */
	public class YResourceLabelProvider implements YLabelProvider
{
	/**
	 * Loaded once in the constructor; every lookup reads from this bundle.
	 */
	ResourceBundle resourceBundle;
	
	/**
	 * Legt eine Instanz mit der entsprechenden Ressource-Datei an
	 * @param locale			Sprache ({@link Locale})
	 * @param resourceBundleBaseName BaseName des ResourceBundles
	 * @throws YProgramException Fehler bei ResourceBundle.getBundle()
	 */
	public YResourceLabelProvider(Locale locale, String resourceBundleBaseName)
		throws YProgramException
	{
		super();
		try
		{
			// getBundle picks the closest bundle for the locale, falling back to the base bundle.
			// If none exists, it throws MissingResourceException, which is rethrown as
			// YProgramException.
			resourceBundle = ResourceBundle.getBundle(resourceBundleBaseName, locale);
		}
		catch (MissingResourceException e)
		{
			throw new YProgramException(this, e.toString());
		}
	}

	/**
	 * Liest den String aus der Resource-Datei.<br>
	 * Wenn es keinen Eintrag gibt, wird <code>null</code> zurueckgegeben.
	 * 
	 * @see projektY.utils.YLabelProvider#getLabel(java.lang.String, java.lang.String)
	 * @param sTableName Tabellename
	 * @param sColumnName Feldname
	 * @return Label (wenn gefunden)
	 */
	public String getLabel(String sTableName, String sColumnName)
		throws YException
	{
		try
		{
			 // The key is "<table>.<column>", e.g. "person" and "name" give "person.name". A null
			 // argument becomes the text "null" in the key.
			 return resourceBundle.getString(sTableName + "." + sColumnName);
		}
		catch (MissingResourceException e)  // nichts gefunden: null liefern
		{
			// A missing key yields null rather than an exception, so callers must check the result
			// for null.
			return null;
		}
		catch (Exception e)  // sonstiger Error: auch null liefern
		{
			// Any other failure also yields null, e.g. getString's ClassCastException when the
			// stored value is not a String.
			return null;
		}
	}
}
