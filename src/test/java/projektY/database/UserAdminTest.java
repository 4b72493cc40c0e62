package projektY.database;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import projektY.base.YUserException;
import projektY.database.YColumnDefinition.FieldType;

class UserAdminTest {

	@Test
	void userAdministration() throws Throwable {
		YSession session = TestDb.session();
		TestDb.sql(session, "DROP ROLE IF EXISTS d2_user", "DROP ROLE IF EXISTS d2_rolle", "CREATE ROLE d2_rolle");
		String isSuper = "SELECT rolsuper FROM pg_roles WHERE rolname = 'd2_user'";
		String members = "SELECT count(*) FROM pg_auth_members m JOIN pg_roles r ON r.oid = m.roleid WHERE r.rolname = 'd2_rolle'";

		session.createUser("d2_user", "alt".toCharArray());
		session.alterPasswd("d2_user", "neu".toCharArray());
		YSession als = new YSession(new TestDb(), "d2_user", "neu");
		assertEquals("d2_user", als.getUser());
		als.getDatabase().disconnect();

		session.grantAdmin("d2_user");
		assertEquals("t", TestDb.query(session, isSuper));
		session.revokeAdmin("d2_user");
		assertEquals("f", TestDb.query(session, isSuper));
		session.grantRole("d2_rolle", "d2_user");
		assertEquals("1", TestDb.query(session, members));
		session.revokeRole("d2_rolle", "d2_user");
		assertEquals("0", TestDb.query(session, members));

		// Passwortfeld: derselbe md5-Hash, den PostgreSQL für den Benutzer speichert
		YFieldValue passwd = new YDBFieldValue(new YColumnDefinition("passwd", FieldType.STRING, false, false));
		session.setPasswdUser("d2_user");
		session.modifyPasswdField(passwd, "neu".toCharArray());
		assertEquals(TestDb.query(session, "SELECT passwd FROM pg_shadow WHERE usename = 'd2_user'"), passwd.getValue());

		assertThrows(YUserException.class, () -> session.dropUser(TestDb.USER));
		session.dropUser("d2_user");
		assertEquals("", TestDb.query(session, isSuper));
	}
}
