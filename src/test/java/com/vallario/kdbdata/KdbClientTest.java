package com.vallario.kdbdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import KHThrift.KDBServer;
import KHThrift.KDBValue;

import com.vallario.kdbdata.model.KdbData;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * KdbClient against the stand-in KDB server, started in this JVM with stubs/kdb-data.txt.
 */
public class KdbClientTest {
	private static int port;
	/**
	 * All tests share this client, which connect() resets before each one.
	 */
	private final KdbClient client = KdbClient.getInstatice();

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 makes the system pick a free port; the server accepts loopback connections only.
		port = KDBServer.start(0, "stubs/kdb-data.txt").getLocalPort();
	}

	@Before
	public void connect() {
		// The password must match the user's line exactly; otherwise the server reports the client
		// as not connected.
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
		// The socket still opens, but the server's login flag stays false, so KDBServerIsConnected
		// is false.
		client.kDBServerConnect("127.0.0.1", port, "sa", "wrong");
		assertFalse(client.kDBServerIsConnected());
	}

	@Test
	public void findsTheDirectChildGroupsOfGroupOne() {
		// Group 4 also exists but is absent here, so only direct children of group 1 are expected.
		assertEquals(Map.of(2, "Boiler", 3, "Turbine"), client.findAllGroupIds());
	}

	@Test
	public void findsAGroupById() {
		assertEquals("Pumps", client.findGroupInfoById(4).getGroupProperties().GroupName);
	}

	@Test
	public void findsTheTagNamesOfAGroup() {
		// List equality also checks that the names come back in the data file's order.
		assertEquals(Arrays.asList("B1.Running", "B1.Load"), client.findKDBTagNamesByGroupId(2));
	}

	@Test
	public void findsATagIdByNameAndNullForAnUnknownName() {
		assertEquals(Integer.valueOf(201), client.findTagIdByName("T1.Speed"));
		// For an unknown name the server answers Ret 1 and TagId 0; the client must give null, not
		// 0.
		assertNull(client.findTagIdByName("No.Such.Tag"));
	}

	@Test
	public void snapshotGivesEachTagItsLatestValue() {
		Map<String, KdbData> data = client.queryCurDataInfo(Arrays.asList("B1.Load", "T1.Speed"));
		// For type 6 the value must be an Integer; a Long 80 would fail this equality.
		assertEquals(80, data.get("B1.Load").getTagValue());
		assertEquals(6, data.get("B1.Load").getTagType());
		assertEquals("2026-12-01 02:00:00", data.get("B1.Load").getTagTime());
		// Type 11 gives a Double.
		assertEquals(3001.25, data.get("T1.Speed").getTagValue());
		assertEquals(11, data.get("T1.Speed").getTagType());
	}

	@Test
	public void historyGivesEachTagOnlyItsValuesInsideTheWindow() {
		// The window includes both ends: the server drops only rows earlier than the start or
		// later than the end, so 80 stamped at the end time is kept.
		Map<String, List<KdbData>> data = client.queryHisDataInfo(Arrays.asList("B1.Load", "T1.Speed"),
				"2026-12-01 00:30:00", "2026-12-01 02:00:00");
		assertEquals(Arrays.asList(75, 80), values(data.get("B1.Load")));
		assertEquals(Arrays.asList(3001.25), values(data.get("T1.Speed")));
		// Each requested tag gets exactly one entry, and no other keys appear.
		assertEquals(2, data.size());
	}

	@Test
	public void findsValueAndTypeNameByTypeCode() {
		KDBValue.DataValue dv = new KDBValue.DataValue();
		dv.i4Val = 7;
		// Type 6 reads i4Val; type 16 matches no type, so the value is null and the name is empty.
		assertEquals(7, client.findValue(dv, 6));
		assertEquals("32位有符号整数", client.findTypeName(dv, 6));
		assertNull(client.findValue(dv, 16));
		assertEquals("", client.findTypeName(dv, 16));
	}

	private static List<Object> values(List<KdbData> list) {
		return list.stream().map(KdbData::getTagValue).collect(Collectors.toList());
	}
}
