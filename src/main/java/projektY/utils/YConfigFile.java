package projektY.utils;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.Vector;

import projektY.base.YException;

/**
 * Liest eine Konfigurationsdatei ein und
 * bereitet sie zum Schreiben auf.
 * Die einzelnen Eintr&auml;ge k&ouml;nnen abgeholt und gesetzt werden.
 * Die vollst&auml;ndige Datei wird fertig aufgebaut zur&uuml;ckgeschrieben,
 * wenn die Methode write() aufgerufen wird.<p>
 * 
 * Die Datei wird zeilenweise gelesen.
 * Zeilen ohne <code>=</code> sind ungueltig und werden ignoriert.
 * Alle anderen Zeilen werden an die Stelle des <code>=</code> in einen
 * Namen und einen Wert geteilt.
 * 
 *
 */
	public class YConfigFile
{
	/**
	 * Interne Identifikationsdaten fuer einen Eintrag in der Konfigurationsdatei.
	 * Die Methoden sind so angelegt, dass keine Instanzen dieser Klasse ausserhalb angelegt
	 * werden muessen.
	 *
	 */
	private class ConfigEntry
	{
		private String name;
		private String value;
		
		/**
		 * Anlegen einer Instanz. Name und Wert muessen uebergeben werden.
		 * @param name	Name des Eintrages (kein Label)
		 * @param value	Wert des Eintrages
		 */
		ConfigEntry(String name, String value)
		{
			this.name = name;
			this.value = value;
		}
		
		/**
		 * Abfragen des Namens: Name des Eintrages.
		 * @return Name des Eintrages.
		 */
		String getName() { return name; }
		
		/**
		 * Abfragen des Wertes des Eintrages.
		 * @return	Wert des Eintrages
		 */
		String getValue() { return value; }
		
		/**
		 * Setzen eines Wertes.
		 * Es findet hier keine Pruefung des Parameters statt.
		 * @param value	neuer Wert des Eintrages
		 */
		void setValue(String value) { this.value = value; }
	}
	
	File configFile;
	private Vector<ConfigEntry> configEntries;
	private boolean hasChanged;
	
	/**
	 * Einlesen der Konfigurationsdaten.
	 * @param fileName	Name der Konfigurationsdatei
	 * @throws YException	Error beim Lesen der Konfigurationsdatei
	 */
    public YConfigFile(String fileName) throws YException
	{
		super();
		configEntries = new Vector<ConfigEntry>(20);
		configFile = new File(fileName);
		// A missing file is not an error: the list stays empty, and write() creates the file only
		// after setEntry has added or changed a value.
		if (configFile.exists()) // Konfigurationsdatei pruefen
		{
			try
			{
				// These checks run before opening so that the message names the exact problem
				// instead of a generic I/O error.
				if (!configFile.isFile())
					throw new YException(fileName + " ist keine Datei.");
				if (!configFile.canRead())
					throw new YException(fileName + " ist nicht lesbar.");
				LineNumberReader configReader = new LineNumberReader(new FileReader(configFile));
				try
				{
					String line;
					while ( (line = configReader.readLine()) != null )
					{
						addEntry(line);
					}
				}
				finally
				{
					// Closed in finally so the file handle is released even if readLine throws
					// partway through.
					configReader.close();
				}
			}
			catch (IOException ex)
			{
				throw new YException("I/O-Fehler beim Lesen der Konfigurationsdatei: " + ex.toString());
			}
		}
		// After loading, the flag always starts false, so write() does nothing until setEntry
		// changes something.
		hasChanged = false;
	}	// public YConfigFile(String fileName)

    /**
     * Abfragen des Namens der Konfigurationsdatei.
	 * @return	Name der Konfigurationsdatei
	 */
    public final String getFileName()
	{
		return configFile.getAbsolutePath();
	}
	
	/**
	 * Hinzunehmen eines Eintrages in die Liste der Eintr&auml;ge.<br>
	 * Im Fehlerfall wird die globale Flag <code>hasChanged</code> gesetzt.
	 * 
	 * @param line	Eingelesene Zeile
	 */
    private void addEntry(String line)
	{
		int iEq = line.indexOf('=');
		// iEq < 1 rejects both a line with no '=' (-1) and one starting with '=' (0), e.g. "=x".
		if (iEq < 1)	// kein Gleichheitszeichen: ignorieren
		{
			hasChanged = true;
			return;
		}
		String name;
		String value;
		// Splits at the first '=' only, so the value may contain more: "a=b=c" gives name "a",
		// value "b=c". Both sides are trimmed, so " a = 1 " is later written as "a=1".
		name = line.substring(0, iEq).trim();
		value = line.substring(iEq + 1).trim();
		// Catches a name that is blank only after trimming, e.g. "   =x".
		if (name.length() == 0)	// Dummy-Eintrag: ignorieren
		{
			hasChanged = true;
			return;
		}
		// pruefen, ob schon ein solcher Eintrag vorhanden ist
		int nEntries = configEntries.size();
		for (int iEntry = 0; iEntry < nEntries; iEntry++)
		{
			ConfigEntry configEntry = configEntries.get(iEntry);
			// Names must be unique: the first occurrence in the file wins and later duplicates are
			// dropped.
			if (configEntry.getName().equals(name)) // wenn schon vorhanden: ignorieren
			{
				hasChanged = true;
				return;
			}
		}
		
		// neu in Liste aufnehmen
		configEntries.add(new ConfigEntry(name, value));
	}
	
	/**
	 * Setzt den Wert eines Eintrages.
	 * Ist noch keiner vorhanden, wird er neu angelegt, ansonsten umgesetzt.
	 * Das Setzen auf den selben Wert veraendert nichts, jede Veraenderung
	 * des Wertes wird aber als Flag <code>hasChanged</code> gespeichert.
	 * 
	 * @param name		Name des Eintrages
	 * @param value		neuer Wert
	 */
	public void setEntry(String name, String value)
	{
		// pruefen, ob schon ein solcher Eintrag vorhanden ist
		int nEntries = configEntries.size();
		for (int iEntry = 0; iEntry < nEntries; iEntry++)
		{
			ConfigEntry configEntry = configEntries.get(iEntry);
			// Names match exactly and case-sensitively against the trimmed names read from the
			// file.
			if (configEntry.getName().equals(name)) // wenn schon vorhanden: aktualisieren
			{
				// Setting the same value leaves the flag alone, so write() does not rewrite an
				// unchanged file.
				if (!configEntry.getValue().equals(value))
				{
					configEntry.setValue(value);
					hasChanged = true;
				}
				return;
			}
		}
		
		// neu in Liste aufnehmen
		configEntries.add(new ConfigEntry(name, value));
		hasChanged = true;
	}
	
	/**
	 * Liefert den Wert des Eintrages mit dem Namen <code>name</code>.
	 * Gibt es keinen solchen Eintrag, wird ein leerer String geliefert.<p>
	 * Es wird durch diese Methode niemals eine <code>NullPointerException</code>
	 * geliefert und keinerlei Fehlermeldungen aufgemacht.
	 * 
	 * @param name	Name des gesuchten Eintrages
	 * @return	Wert des gesuchten Eintrages
	 */
	public String findValue(String name)
	{
		int nEntries = configEntries.size();
		for (int iEntry = 0; iEntry < nEntries; iEntry++)
		{
			ConfigEntry configEntry = configEntries.get(iEntry);
			if (configEntry.getName().equals(name))
				return configEntry.getValue();	// Gefunden: sofort raus!
		}
		// The same "" comes back for a missing name and for a line like "a=". Use entryExists or
		// getEntry to tell them apart.
		return "";	// Nicht gefunden: leerer String
	}
	
	public boolean existsEntry(String name)
	{
		int nEntries = configEntries.size();
		for (int iEntry = 0; iEntry < nEntries; iEntry++)
		{
			if (configEntries.get(iEntry).getName().equals(name))
				return true;
		}
		return false;
	}
	
	public boolean entryExists(String name)
	{
		int nEntries = configEntries.size();
		for (int iEntry = 0; iEntry < nEntries; iEntry++)
		{
			if (configEntries.get(iEntry).getName().equals(name))
				return true;
		}
		return false;
	}
	
	public String getEntry(String name, String defaultValue)
	{
		// The default applies only when the name is absent. An entry present with an empty value
		// returns "".
		if (entryExists(name))
			return findValue(name);
		else
			return defaultValue;
	}
	
	/**
	 * Schreibt die aktuellen Eintraege in die Datei zur&uuml;ck.
	 * <br>
	 * Das geschieht aber nur, wenn
	 * die Flag <code>hasChanged</code> gesetzt wurde. Ist das nicht der Fall,
	 * wird gar nichts getan.
	 * 
	 * @throws YException Fehler beim Anlegen oder Schreiben der Datei
	 */
	public void write() throws YException
	{
		FileWriter configWriter = null;
		int nEntries = configEntries.size();
		try
		{
	    	// Checked before the FileWriter is created, so an unchanged file is never opened or
	    	// truncated.
	    	if (!hasChanged)
	    		return;
	    	// FileWriter truncates the file. Only name=value pairs are written back, in list
	    	// order: file order first, then entries added by setEntry. Each line ends with "\n".
	    	configWriter = new FileWriter(configFile);
			for (int iEntry = 0; iEntry < nEntries; iEntry++)
			{
				ConfigEntry configEntry = configEntries.get(iEntry);
				configWriter.write(configEntry.getName() + "=" + configEntry.getValue() + "\n");
			}
		}
		catch (IOException ex)
		{
			throw new YException("I/O-Fehler beim Schreiben der Konfigurationsdatei: " + ex.toString());
		}
		finally
		{
			// The close runs even when a write failed, and any exception from close is discarded.
			try { if (configWriter != null) configWriter.close(); } catch (IOException ex) {}
		}
	}	// public void write()
}
