package com.vallario.kdbdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import KHThrift.KDBServer;

import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * KdbClient against the stand-in KDB server, started in this JVM with stubs/kdb-data.txt.
 */
public class KdbClientTest {
	private static int port;
	private final KdbClient client = KdbClient.getInstatice();

	@BeforeClass
	public static void startServer() throws Exception {
		port = KDBServer.start(0, "stubs/kdb-data.txt").getLocalPort();
	}

	@Before
	public void connect() {
		client.kDBServerConnect("127.0.0.1", port, "sa", "<password>");
	}

	@Test
	public void connectsAndReconnects() {
		assertTrue(client.kDBServerIsConnected());
		assertTrue(client.kDBServerReConnect());
		assertTrue(client.kDBServerIsConnected());
	}

	@Test
	public void wrongPasswordIsNotConnected() {
		client.kDBServerConnect("127.0.0.1", port, "sa", "wrong");
		assertFalse(client.kDBServerIsConnected());
	}

	@Test
	public void findsTheDirectChildGroupsOfGroupOne() {
		assertEquals(Map.of(2, "Boiler", 3, "Turbine"), client.findAllGroupIds());
	}

	@Test
	public void findsAGroupById() {
		assertEquals("Pumps", client.findGroupInfoById(4).getGroupProperties().GroupName);
	}

	@Test
	public void findsTheTagNamesOfAGroup() {
		assertEquals(Arrays.asList("B1.Running", "B1.Load"), client.findKDBTagNamesByGroupId(2));
	}

	@Test
	public void findsATagIdByNameAndNullForAnUnknownName() {
		assertEquals(Integer.valueOf(201), client.findTagIdByName("T1.Speed"));
		assertNull(client.findTagIdByName("No.Such.Tag"));
	}
}
