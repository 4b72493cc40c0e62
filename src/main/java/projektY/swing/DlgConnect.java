/*
 * Swing dialog that collects a JDBC driver, a database URL, a user name and a password on two
 * tabs, "Login" and "Verbindung". The constructor builds the components, binds Escape to the same
 * handler as the cancel button and, when a config file is given, preloads driver and URL from its
 * "JDBCDriver" and "DBURL" entries and enables the store button. A caller may prefill fields with
 * the setters, then calls execute, which shows the dialog and returns the flag that the login or
 * cancel handler left behind, and afterwards reads the fields back with the getters. The store
 * button writes the current driver and URL back into the config file and leaves the dialog open.
 */
package projektY.swing;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import projektY.base.YException;
import projektY.utils.YConfigFile;

/**
 * <p>Title: YDialog zur Einstellung der Datenbankverbindung.</p>
 * <p>Description: Anprogrammierter YDialog zur Einstellung der
 * Datenbankverbindung (bestehend aus Treiberbezeichnung, URL der
 * Datenbank, Username des Users und dessen Passwort).
 * Das Child-YWindow verfügt über eine Belegfunktion (aufzurufen über die
 * Setter-Funktionen) sowie eine über Getter-Funktionen wieder auslesbare
 * aktuelle Belegung der YDialog-Member.</p>
 *
 */

public class DlgConnect extends JDialog {

	/**
	 * Source and target for driver and URL; when it is null the store button stays disabled, so
	 * cmdStoreActionPerformed is only reachable with a non-null file.
	 */
	private YConfigFile configFile;

	/**
	 * Placeholder shown in the URL field at start; cmdLoginActionPerformed refuses to close while
	 * the field text still equals this string exactly.
	 */
	static final String urlPattern = "jdbc:postgresql://[Server]:[Port]/[Datenbank]";

	/**
	 * Result of the current execute call: reset to false when execute starts, set to true only by
	 * the login handler after the URL check passes.
	 */
	private boolean OK;

	/**
	 * Escape action; it calls cmdCancelActionPerformed, so Escape and the cancel button both leave
	 * OK false.
	 */
	AbstractAction actClose;

	private JButton cmdCancel;
	private JButton cmdLogin;
	private JButton cmdStore;
	private JTextField fldDriver;
	private JPasswordField fldPassword;
	private JTextField fldURL;
	private JTextField fldUser;
	private JLabel lblDriver;
	private JLabel lblPassword;
	private JLabel lblURL;
	private JLabel lblUser;
	private JPanel panAnmeldedaten;
	private JTabbedPane panConnect;
	private JPanel panConnection;
	private JPanel panLogin;
	private JPanel panVerbindungsdaten;

	/**
	 * simple YDialog-Konstruktor
	 */
	public DlgConnect(Frame parent, String title, YConfigFile configFile, boolean modal) {

		super(parent, title, modal);
		initComponents();
		// Enter in any field presses the login button and so runs the URL check.
		getRootPane().setDefaultButton(cmdLogin);

		actClose = new AbstractAction() {
			public void actionPerformed(ActionEvent evt) {
				cmdCancelActionPerformed(evt);
			}
		};

		// WHEN_IN_FOCUSED_WINDOW makes Escape work wherever the focus is in the dialog; the key
		// "schliessen" ties this input-map entry to the action-map entry on the next line, so both
		// strings must match.
		cmdCancel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "schliessen");
		cmdCancel.getActionMap().put("schliessen", actClose);

		String JDBCDriver;
		String DBURL;

		this.configFile = configFile;
		// Only non-empty config values replace the defaults set in initComponents (driver
		// "org.postgresql.Driver", URL placeholder); an empty entry keeps the default.
		if (configFile != null) {
			JDBCDriver = configFile.findValue("JDBCDriver");
			DBURL      = configFile.findValue("DBURL");
			if (JDBCDriver.length() > 0) {
				fldDriver.setText(JDBCDriver);
			}
			if (DBURL.length() > 0) {
				fldURL.setText(DBURL);
			}
			// The store handler writes into configFile, so the button is enabled only when a file
			// was passed.
			cmdStore.setEnabled(true);
		} else {
			cmdStore.setEnabled(false);
		}
	}

	public DlgConnect(Frame parent, String title, boolean modal) {
		this(parent, title, null, modal);
	}

	public DlgConnect(Frame frame) {
		this(frame,"",true);
	}

	/**
	 * No parent frame, empty title, modal, no config file.
	 */
	public DlgConnect() {
		this(null,"",true);
	}

	/**
	 * Startet das Dialogfenster
	 * @return OK                   <code>true</code>, falls der Dialog mit OK oder per Enter geschlossen wurde,
	 *                              <code>false</code> bei einem Schliessen per Escape oder Verkleinerungsknopf
	 */
	public boolean execute() {

		// Reset first so that closing via the window frame, which only disposes, yields false. For
		// a modal dialog setVisible blocks until a handler calls dispose, so the return reads the
		// handler's result; for a non-modal dialog it returns at once and the result is false.
		OK = false;
		Utils.centerWindow(this);
		// With an empty user field the focus goes there; with a preset user name it goes straight
		// to the password field.
		if (fldUser.getText().length() == 0)
			fldUser.requestFocusInWindow();
		else
			fldPassword.requestFocusInWindow();
		setVisible(true);
		return OK;
	}

	/**
	 * Setzt den Inhalt des Treibernamen-Feldes
	 * @param driver im Dialog anzuzeigender Treibername
	 */
	public void setDriver(String driver) {
		fldDriver.setText(driver);
	}

	/**
	 * Liefert den Treibername-Feldinhalt zum aufrufenden Programm zurück.
	 *
	 * @return Gelesener String
	 */
	public String getDriver() {
		return fldDriver.getText();
	}

	/**
	 * Setzt den Inhalt des JDBC-Urls-Feldes
	 * @param URL im Dialog anzuzeigende URL
	 */
	public void setURL(String URL) {
		fldURL.setText(URL);
	}

	/**
	 * Liefert den JDBC-Url-Feldinhalt zum aufrufenden Programm zurück.
	 *
	 * @return Gelesener String
	 */
	public String getURL() {
		return fldURL.getText();
	}

	/**
	 * Setzt den Inhalt des Username-Feldes
	 * @param user im Dialog anzuzeigender Username
	 */
	public void setUser(String user) {
		fldUser.setText(user);
	}

	/**
	 * Liefert den Username-Feldinhalt zum aufrufenden Programm zurück.
	 *
	 * @return Gelesener String
	 */
	public String getUser() {
		return fldUser.getText();
	}

	/**
	 * Liefert den Passwort-Feldinhalt zum aufrufenden Programm zurück.
	 *
	 * @return Gelesener String
	 */
	public String getPassword() {
		// JPasswordField hands out a char array; it is turned into a String here.
		return new String(fldPassword.getPassword());
	}

	/**
	 * Diese Methode initialisiert alle Komponenten einschließlich der
	 * dazugehörigen Properties und Events
	 */
	private void initComponents() {

		panConnect = new JTabbedPane();
		panLogin = new JPanel();
		panAnmeldedaten = new JPanel();
		fldPassword = new JPasswordField();
		lblPassword = new JLabel();
		fldUser = new JTextField();
		lblUser = new JLabel();
		cmdLogin = new JButton();
		cmdCancel = new JButton();
		panConnection = new JPanel();
		panVerbindungsdaten = new JPanel();
		lblURL = new JLabel();
		fldURL = new JTextField();
		lblDriver = new JLabel();
		fldDriver = new JTextField();
		cmdStore = new JButton();

		// Closing via the frame disposes the dialog without touching OK; the size is fixed at 300
		// by 250 and cannot be changed by the user.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
				setAlwaysOnTop(true);
				setMaximumSize(new Dimension(300, 250));
				setMinimumSize(new Dimension(300, 250));
				setPreferredSize(new Dimension(300, 250));
				setResizable(false);
				getContentPane().setLayout(new GridBagLayout());

		panConnect.setMinimumSize(new Dimension(177, 300));
		panLogin.setLayout(new GridBagLayout());

		panAnmeldedaten.setBorder(BorderFactory.createTitledBorder(""));
		panAnmeldedaten.setLayout(new GridBagLayout());

		// Components are added out of visual order; the explicit gridy values place, from top
		// down, the user field in row 1, the password label in row 2 and the password field in row
		// 3.
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(0, 5, 5, 5);
		panAnmeldedaten.add(fldPassword, gridBagConstraints);

		lblPassword.setText("Passwort:");
		lblPassword.setVerticalAlignment(SwingConstants.BOTTOM);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0, 5, 0, 5);
		panAnmeldedaten.add(lblPassword, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(0, 5, 5, 5);
		panAnmeldedaten.add(fldUser, gridBagConstraints);

		lblUser.setText("Bearbeiter:");
		lblUser.setVerticalAlignment(SwingConstants.BOTTOM);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0, 5, 0, 5);
		panAnmeldedaten.add(lblUser, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		panLogin.add(panAnmeldedaten, gridBagConstraints);

		// Login sits at the left of row 1 below the credentials panel and cancel at the right;
		// both have weightx 1.0, so they share the extra width and are pushed to the edges.
		cmdLogin.setMnemonic('L');
		cmdLogin.setText("Login");
				cmdLogin.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						cmdLoginActionPerformed(evt);
					}
				});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(5, 2, 3, 0);
		panLogin.add(cmdLogin, gridBagConstraints);

		cmdCancel.setMnemonic('A');
		cmdCancel.setText("Abbruch");
				cmdCancel.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						cmdCancelActionPerformed(evt);
					}
				});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(5, 0, 3, 2);
		panLogin.add(cmdCancel, gridBagConstraints);

		panConnect.addTab("Login", panLogin);

		panConnection.setLayout(new GridBagLayout());

		panVerbindungsdaten.setBorder(BorderFactory.createTitledBorder(""));
		panVerbindungsdaten.setLayout(new GridBagLayout());

		lblURL.setText("JDBC URL:");
		lblURL.setVerticalAlignment(SwingConstants.BOTTOM);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0, 5, 0, 5);
		panVerbindungsdaten.add(lblURL, gridBagConstraints);

		// The URL field starts with the placeholder; the constructor may overwrite it afterwards
		// from the config file.
		fldURL.setText(urlPattern);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(0, 5, 5, 5);
		panVerbindungsdaten.add(fldURL, gridBagConstraints);

		lblDriver.setText("JDBC Treiber:");
		lblDriver.setVerticalAlignment(SwingConstants.BOTTOM);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0, 5, 0, 5);
		panVerbindungsdaten.add(lblDriver, gridBagConstraints);

		// Default driver, kept unless the config file or setDriver supplies another.
		fldDriver.setText("org.postgresql.Driver");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(0, 5, 5, 5);
		panVerbindungsdaten.add(fldDriver, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		panConnection.add(panVerbindungsdaten, gridBagConstraints);

		cmdStore.setFont(new Font("Dialog", Font.PLAIN, 12));
		cmdStore.setMnemonic('S');
		cmdStore.setText("Speichern");
				cmdStore.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						cmdStoreActionPerformed(evt);
					}
				});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 2, 2, 0);
		panConnection.add(cmdStore, gridBagConstraints);

		panConnect.addTab("Verbindung", panConnection);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		getContentPane().add(panConnect, gridBagConstraints);
		pack();
	}

	/**
	 * Schreibt die vorgenommenen Verbindungsparameter (Treibername und URL)
	 * ins configFile (von dem dieses Dialogfenster einen Pointer erhalten hat)
	 * @param evt   ActionEvent des Buttons "Speichern"
	 */
	private void cmdStoreActionPerformed(ActionEvent evt) {

		// Both entries are set before the file is written; if any step throws YException the error
		// is shown in a message box and the dialog stays open with its fields unchanged.
		try {
			configFile.setEntry("JDBCDriver", fldDriver.getText());
			configFile.setEntry("DBURL",      fldURL.getText());
			configFile.write();
		} catch (YException except) {
			JOptionPane.showMessageDialog(this, except.toString(), "Fehler", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Die Schaltfläche "Login" schließt das DBConnect-Fenster mit OK, sofern die
	 * URL nicht so aussieht, wie bei Initialisierung (in diesem Fall wird der
	 * Benutzer auf den Reiter "Verbindung" geschickt)
	 *
	 * @param evt   ActionEvent des Buttons "Login"
	 */
	private void cmdLoginActionPerformed(ActionEvent evt) {

		// The check is an exact string comparison: any edit to the placeholder, even a single
		// added space, lets the login proceed.
		if (fldURL.getText().equals(urlPattern)) {
			JOptionPane.showMessageDialog(this,"Die URL der Datenbank muß angegeben werden.","Hinweis", JOptionPane.WARNING_MESSAGE);
			// Switches to the "Verbindung" tab and focuses the URL field so the user can enter the
			// address; the dialog stays open and OK stays false.
			panConnect.setSelectedComponent(panConnection);
			fldURL.requestFocusInWindow();
			return;
		}
		OK = true;
		// dispose closes the dialog, which lets a blocked execute call return the OK just set.
		dispose();
	}

	/**
	 * Bricht den Verbindungsdialog mit "nicht OK" ab.
	 *
	 * @param evt   ActionEvent des Buttons/der ESC-Taste
	 */
	private void cmdCancelActionPerformed(ActionEvent evt) {

		// Sets false explicitly because this handler can run after a failed login attempt or from
		// the Escape binding.
		OK = false;
		dispose();
	}
}
