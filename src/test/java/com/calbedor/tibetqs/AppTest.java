/*
 * Gives each test a fresh stub server, started before and stopped after every test method and held
 * in the protected server field that tests pass to AppRun.
 */
package com.calbedor.tibetqs;

import com.calbedor.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;

/** The base of the tests that run the app: each test gets a new stub server (and a device with no session). */
@RunWith(AppTestRunner.class)
public abstract class AppTest {
	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = AppRun.startServer();
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
	}
}
