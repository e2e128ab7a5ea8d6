/*
 * Starts one server with a temporary users file holding a single user. Requests are expected to
 * fail before a login, and a wrong user or password is refused. A console may log in either from
 * its start arguments or through the login command.
 */
package net.elneto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import net.elneto.data.MD5;
import net.elneto.data.message.JobParametersMessage;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A server started with a users file: every connection logs in first.
 */
public class AuthTest {

	@BeforeClass
	public static void startServer() throws Exception {
		File users = File.createTempFile("users", ".properties");
		users.deleteOnExit();
		// The file maps each user to the MD5 hex of the password, the same form the client sends.
		Files.write(users.toPath(), ("admin=" + MD5.md5("secret") + "\n").getBytes());
		TestServer.start("-p", TestServer.JOBS, "-u", users.getPath());
	}

	@Test
	public void requestsWaitForALogin() throws Exception {
		TestClient client = new TestClient();
		assertFalse(client.authenticated);
		// Each request is expected to yield false until a login succeeds.
		assertEquals(false, client.request("LIST", null, null));
		assertEquals(false, client.request("START", null, new JobParametersMessage("clock", null, null)));
		client.client.authenticate("Main", "admin", MD5.md5("wrong"));
		assertEquals(false, client.next());
		client.client.authenticate("Main", "nobody", MD5.md5("secret"));
		assertEquals(false, client.next());
		client.client.authenticate("Main", "admin", MD5.md5("secret"));
		assertEquals(true, client.next());
		// TestServer.JOBS is expected to provide three available jobs.
		assertEquals(3, client.list(null).size());
	}

	@Test
	public void theClientLogsInByItselfOrByLogin() throws Exception {
		PrintStream err = System.err;
		ByteArrayOutputStream errors = new ByteArrayOutputStream();
		// Authentication results are read from standard error, so it is captured with autoflush
		// and restored in finally.
		System.setErr(new PrintStream(errors, true));
		try {
			TestConsole byItself = new TestConsole("admin", "secret");
			byItself.connect();
			TestServer.await(() -> errors.toString().contains("Authentication successful."));
			byItself.await("list", "Available jobs on this server:");

			// Clearing the capture keeps the first console's success message from satisfying the
			// second console's wait.
			errors.reset();
			TestConsole byLogin = new TestConsole(null, null);
			byLogin.connect();
			TestServer.await(() -> errors.toString().contains("Authentication required."));
			byLogin.run("login admin secret");
			TestServer.await(() -> errors.toString().contains("Authentication successful."));
			byLogin.await("list", "Available jobs on this server:");
		} finally {
			System.setErr(err);
		}
	}
}
