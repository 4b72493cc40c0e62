/*
 * Drives the session's user administration calls against PostgreSQL and checks each effect in the
 * system catalogs. The test creates a login, changes its password and logs in with the new one. It
 * switches superuser status and role membership on and off. It computes a password hash into a
 * field and compares it with the stored hash. Finally it drops the user, expecting a refusal when
 * the target is the test's own login.
 */
package projektY.database;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import projektY.base.YUserException;
import projektY.database.YColumnDefinition.FieldType;

class UserAdminTest {

	@Test
	void userAdministration() throws Throwable {
		YSession session = TestDb.session();
		// Dropping both roles first lets the test run again after an aborted run.
		TestDb.sql(session, "DROP ROLE IF EXISTS ua_user", "DROP ROLE IF EXISTS ua_rolle", "CREATE ROLE ua_rolle");
		String isSuper = "SELECT rolsuper FROM pg_roles WHERE rolname = 'ua_user'";
		String members = "SELECT count(*) FROM pg_auth_members m JOIN pg_roles r ON r.oid = m.roleid WHERE r.rolname = 'ua_rolle'";

		session.createUser("ua_user", "alt".toCharArray());
		session.alterPasswd("ua_user", "neu".toCharArray());
		// Logging in with neu shows that alterPasswd took effect; the connection is closed right
		// after.
		YSession als = new YSession(new TestDb(), "ua_user", "neu");
		assertEquals("ua_user", als.getUser());
		als.getDatabase().disconnect();

		session.grantAdmin("ua_user");
		// PostgreSQL booleans come back from getString as t or f.
		assertEquals("t", TestDb.query(session, isSuper));
		session.revokeAdmin("ua_user");
		assertEquals("f", TestDb.query(session, isSuper));
		session.grantRole("ua_rolle", "ua_user");
		assertEquals("1", TestDb.query(session, members));
		session.revokeRole("ua_rolle", "ua_user");
		assertEquals("0", TestDb.query(session, members));

		// Passwortfeld: derselbe md5-Hash, den PostgreSQL für den Benutzer speichert
		YFieldValue passwd = new YDBFieldValue(new YColumnDefinition("passwd", FieldType.STRING, false, false));
		session.setPasswdUser("ua_user");
		session.modifyPasswdField(passwd, "neu".toCharArray());
		assertEquals(TestDb.query(session, "SELECT passwd FROM pg_shadow WHERE usename = 'ua_user'"), passwd.getValue());

		// Dropping the login the session itself uses is refused with a YUserException.
		assertThrows(YUserException.class, () -> session.dropUser(TestDb.USER));
		session.dropUser("ua_user");
		// Once the user is dropped no catalog row is left, so query returns an empty string.
		assertEquals("", TestDb.query(session, isSuper));
	}
}
