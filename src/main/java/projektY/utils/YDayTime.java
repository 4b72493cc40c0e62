package projektY.utils;

import projektY.base.YException;

/**
 * Bearbeitet eine Uhrzeitangabe von 0:00:00 bis 24:00:00.
 *
 */
public class YDayTime
{
	/**
	 * Fields are package-private. The checked paths keep them within 00:00:00..24:00:00, but sub()
	 * stores whatever its arithmetic produces.
	 */
	int std, min, sec;
	
	private void checkTime(int std, int min, int sec)
		throws YException
	{
		// Hour 24 is accepted only as exactly 24:00:00; 24:00:01 and 24:01 are rejected. && binds
		// tighter than ||, so the last clause is read as a whole.
		if ( std < 0  ||
			 std > 24 ||
			 min < 0  ||
		     min > 59 ||
		     sec < 0  ||
		     sec > 59 ||
		     std == 24 && (min > 0 || sec > 0)
		   )
			throw new YException("Ungültige Uhrzeit: '" +
								  String.format("%02d:%02d:%02d", std, min, sec) +
								  "'"
								);
		// sonst alles OK, nichts weiter zu tun
	}
		
	private void checkTime()
		throws YException
	{
		checkTime(std, min, sec);
	}
	
	/**
	 * Legt eine Instanz an, mit Uhrzeit noch 0:00:00.
	 */
	public YDayTime()
	{
		std = 0;
		min = 0;
		sec = 0;
	}
	
	/**
	 * Legt eine Instanz mit der uebergebenen Uhrzeit an.
	 * Die Uhrzeit wird dabei auf Gueltigkeit geprueft (siehe {@link #setDayTime(int, int, int) setDayTime()})
	 * 
	 * @param std	Stunden
	 * @param min	Minuten
	 * @param sec	Sekunden
	 * @throws YException	Unzulaessige Uhrzeit
	 */
	public YDayTime(int std, int min, int sec)
		throws YException
	{
		this.std = std;
		this.min = min;
		this.sec = sec;
		checkTime();
	}
	
	/**
	 * Legt eine Instanz mit der uebergebenen Uhrzeit an.
	 * Die Uhrzeit wird gepr&uuml;ft (siehe {@link #setDayTime(String) setDayTime()}).
	 * 
	 * @param uhrzeit 
	 * @throws YException	Unzulaessige Uhrzeit
	 */
	public YDayTime(String uhrzeit)
		throws YException
	{
		// Limit 4 keeps a fourth part, so "1:2:3:4" or "1:2:3:4:5" gives length 4 and is rejected.
		// It also keeps trailing empty parts, so "12:" yields "" and fails in parseInt. parseInt
		// does not trim, so " 8" fails, while "08" gives 8.
		String[] stdMinSec = uhrzeit.split(":", 4);
		if (stdMinSec.length < 1  ||  stdMinSec.length > 3)
			throw new YException("Ungültige Uhrzeit: '" + uhrzeit + "'");
		try
		{
			std = Integer.parseInt(stdMinSec[0]);
			if (stdMinSec.length > 1)
				min = Integer.parseInt(stdMinSec[1]);
			else
				min = 0;
			if (stdMinSec.length > 2)
				sec = Integer.parseInt(stdMinSec[2]);
			else
				sec = 0;
		}
		catch (NumberFormatException e)
		{
			throw new YException("Ungültige Uhrzeit: '" + uhrzeit + "'");
		}
		checkTime();
	}
		
	/**
	 * Uebernimmt die uebergebene Uhrzeit. Vorher wird geprueft,
	 * ob die &uuml;bergebenen Werte in &uuml;bliche Bereiche passen
	 * (also 0&nbsp;&le;&nbsp;Stunden&nbsp;&le;&nbsp;24,
	 * 0&nbsp;&le;&nbsp;Minuten&nbsp;&le;&nbsp;59,
	 * 0&nbsp;&le;&nbsp;Sekunden&nbsp;&le;&nbsp;59, und ausserdem
	 * ist die Uhrzeit <nobr>&le;&nbsp;24:00:00</nobr>).
	 * 
	 * @param std			Stunden der Uhrzeit
	 * @param min			Minuten der Uhrzeit
	 * @param sec			Sekunden der Uhrzeit
	 * @throws YException 	Fehlerhafte (zu gro&szlig;e oder zu kleine) Uhrzeit
	 */
	public void setDayTime(int std, int min, int sec)
		throws YException
	{
		// The check runs before any assignment, so an invalid time leaves this object unchanged.
		checkTime(std, min, sec);
		this.std = std;
		this.min = min;
		this.sec = sec;
	}
	
	/**
	 * Uebernimmt die Uhrzeit aus dem uebergebenen String.
	 * Das Format ist &lt;Stunden&gt;[:&lt;Minuten&gt;[:&lt;Sekunden&gt;]].
	 * 
	 * @param uhrzeit	Uhrzeit als String
	 * @throws YException Falsches Format
	 */
	public void setDayTime(String uhrzeit)
		throws YException
	{
		String[] stdMinSec = uhrzeit.split(":", 4);
		if (stdMinSec.length < 1  ||  stdMinSec.length > 3)
			throw new YException("Ungültige Uhrzeit: '" + uhrzeit + "'");
		// Locals keep the current time intact if parsing or the range check fails.
		int std, min, sec;
		try
		{
			std = Integer.parseInt(stdMinSec[0]);
			if (stdMinSec.length > 1)
				min = Integer.parseInt(stdMinSec[1]);
			else
				min = 0;
			if (stdMinSec.length > 2)
				sec = Integer.parseInt(stdMinSec[2]);
			else
				sec = 0;
		}
		catch (NumberFormatException e)
		{
			throw new YException("Ungültige Uhrzeit: '" + uhrzeit + "'");
		}
		setDayTime(std, min, sec);
	}
	
	/**
	 * Erzeugt Kopie des Uhrzeit-Objekts
	 * 
	 * @return	Uhrzeit-Objekt mit den selben Werten
	 */
	public YDayTime clone()
	{
		// Copies the fields directly without re-checking them.
		YDayTime dayTime2 = new YDayTime();
		dayTime2.std = std;
		dayTime2.min = min;
		dayTime2.sec = sec;
		return dayTime2;
	}
	
	/**
	 * Gibt die Uhrzeit als String aus.
	 * Das Format ist "Stunden:Minuten".
	 * Es wird immer mindestens zweistellig ausgegeben,
	 * einstellige Zahlen werden ggf. mit 0 aufgefuellt.
	 * 
	 * @return	Die Uhrzeit als String
	 * 
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		// Seconds are dropped: 12:30:45 prints as "12:30".
		return String.format("%02d:%02d", std, min);
	}
	
	
	/**
	 * Liefert die Stunden als Zahl
	 * 
	 * @return std Stunden
	 * 
	 */
	public int getStd()
	{
		return std;
	}
	
	/**
	 * Liefert Minuten als Zahl
	 * 
	 * @return	Minuten
	 * 
	 */
	public int getMin()
	{
		return min;
	}
	
	/**
	 * Liefert Sekunden als Zahl
	 * 
	 * @return	Sekunden
	 * 
	 */
	public int getSec()
	{
		return sec;
	}
		
	/**
	 * Vergleicht zwei Uhrzeiten
	 * 
	 * @param dayTime2	die zu dieser Uhrzeit zu vergleichende zweite Uhrzeit
	 * @return	-1, wenn diese Uhrzeit kleiner als die zweite, 0, wenn beide gleich, +1 sonst
	 */
	public int compare(YDayTime dayTime2)
	{
		// Compares by hour, then minute, then second.
		if (std > dayTime2.std)
			return +1;
		if (std < dayTime2.std)
			return -1;
		if (min > dayTime2.min)
			return +1;
		if (min < dayTime2.min)
			return -1;
		if (sec > dayTime2.sec)
			return +1;
		if (sec < dayTime2.sec)
			return -1;
		// wenn wir hier ankommen, sind alle Felder gleich
		return 0;
	}
		
	/**
	 * Prueft, ob diese Uhrzeit spaeter (groesser) als die uebergebene Uhrzeit ist.
	 * Zwei Uhrzeiten sind gleich, wenn sie auf die Sekunde genau gleich sind.
	 * Das <code>boolean</code> als R&uuml;ckgabewert wird <code>true</code>,
	 * wenn diese Uhrzeit sp&auml;ter liegt.
	 * 
	 * @param dayTime2	Die andere Uhrzeit, die zum Vergleich genutzt wird
	 * @return <code>boolean</code> als R&uuml;ckgabewert
	 */
	public boolean isGt(YDayTime dayTime2)
	{
		return compare(dayTime2) > 0;
	}
	
	/**
	 * Prueft, ob diese Uhrzeit spaeter oder gleich der uebergebenen Uhrzeit ist.
	 * 
	 * @param dayTime2	Die andere Uhrzeit, die zum Vergleich genutzt wird
	 * @return <code>boolean</code> als R&uuml;ckgabewert
	 */
	public boolean isGe(YDayTime dayTime2)
	{
		return compare(dayTime2) >= 0;
	}
		
	/**
	 * Zieht eine Uhrzeit von dieser Uhrzeit ab.
	 * Das Ergebnis ergibt sich erst nach einer Subtraktion von Sekunden,
	 * dann von Minuten und schlie&szlig;lich von Stunden,
	 * wobei evtl. ein Uebertrag erfolgt (60 bei Sekunden oder Minuten
	 * bzw. 24 bei Stunden).
	 * Der R&uuml;ckgabewert enth&auml;lt das Flag, ob diese Uebertr&auml;ge dazu fuehrten,
	 * dass das Ergebnis in einen vor 0&nbsp;Uhr liegenden Tag fiel,
	 * also z.B. 16&nbsp;Uhr &ndash; 17&nbsp;Uhr = &ndash;&nbsp;1&nbsp;Stunde.
	 * Ergebnis w&auml;re aber 23&nbsp;Uhr,
	 * die R&uuml;ckgabe w&auml;re dann <code>true</code>.
	 * 
	 * @param dayTime2	die Zeit, die von dieser Uhrzeit abgezogen wird
	 * @return <code>boolean</code> als R&uuml;ckgabewert:
	 * <code>true</code>, wenn das Ergebnis negativ ist
	 * 
	 * @see projektY.utils.YDayTime#absDiff(YDayTime)
	 */
	public boolean sub(YDayTime dayTime2)
	{
		// Changes this object in place, subtracting seconds, then minutes, then hours with a
		// borrow. Example: 10:05:10 - 08:07:20 gives sec 70-20=50 with a borrow; min 65-(7+1)=57
		// with a borrow; std 10-(8+1)=1, so 01:57:50 and false.
		int uebertrag;
		if (sec >= dayTime2.sec)
			uebertrag = 0;
		else
		{
			sec += 60;
			uebertrag = 1;
		}
		sec -= dayTime2.sec;
		if (min >= dayTime2.min + uebertrag)
		{
			min -= dayTime2.min + uebertrag;
			uebertrag = 0;
		}
		else
		{
			min += 60;
			min -= dayTime2.min + uebertrag;
			uebertrag = 1;
		}
		if (std >= dayTime2.std + uebertrag)
		{
			std -= dayTime2.std + uebertrag;
			uebertrag = 0;
		}
		else
		{
			// An hour underflow wraps into the previous day: 16:00 - 17:00 gives 16+24-17 = 23 and
			// returns true.
			std += 24;
			std -= dayTime2.std + uebertrag;
			uebertrag = 1;
		}
		return uebertrag > 0;
	}
	
	/**
	 * Bildet die betragsm&auml;&szlig;ige Differenz zwischen einer
	 * zweiten &uuml;bergebenen Uhrzeit und dieser Uhrzeit.<br>
	 * Es wird also eine neue Uhrzeit zur&uuml;ckgegeben,
	 * diese Uhrzeit ver&auml;ndert sich nicht.
	 * 
	 * @param dayTime2	die Uhrzeit, zu der die Differenz dieser Uhrzeit gebildet wird
	 * @return	Die Differenz als Uhrzeit
	 */
	public YDayTime absDiff(YDayTime dayTime2)
	{
		int compareResult = compare(dayTime2);
		YDayTime diffTime;
		// The larger time is subtracted from on a copy, so sub never wraps here and neither
		// operand changes. Equal times give 00:00:00.
		if (compareResult >= 0)	// diese Zeit hinten = oder groesser, da wird die diff abgezogen
		{
			diffTime = this.clone();
			diffTime.sub(dayTime2);		// bei gleichen Zeiten ist die Differenz = 0
		}
		else	// diese Zeit vorne, dann anders herum rechnen
		{
			diffTime = dayTime2.clone();
			diffTime.sub(this);
		}
		return diffTime;
	}
	
	/**
	 * Bildet die betragsm&auml;&szlig;ige Differenz zwischen einer
	 * zweiten &uuml;bergebenen Uhrzeit und dieser Uhrzeit.
	 * Das Ergebnis ist eine Flie&szlig;komma-Zahl
	 * <code>float</code>.
	 * 
	 * @param dayTime2	die Uhrzeit, zu der die Differenz bestimmt wird
	 * @return	Die Differenz als Float (Stunden + Minuten/60 + Sekunden/3600)
	 */
	public float absDiffFloat(YDayTime dayTime2)
	{
		int compareResult = compare(dayTime2);
		YDayTime diffTime;
		if (compareResult >= 0)	// diese Zeit hinten = oder groesser, da wird die diff abgezogen
		{
			diffTime = this.clone();
			diffTime.sub(dayTime2);		// bei gleichen Zeiten ist die Differenz = 0
		}
		else	// diese Zeit vorne, dann anders herum rechnen
		{
			diffTime = dayTime2.clone();
			diffTime.sub(this);
		}
		// Example: a difference of 01:30:36 gives 1 + 30/60 + 36/3600 = 1.51 hours.
		float diffTimeFloat = diffTime.std;
		diffTimeFloat += diffTime.min / 60f;
		diffTimeFloat += diffTime.sec / 3600f;
		return diffTimeFloat;
	}

}
