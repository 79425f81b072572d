// Stand-in for the KDB real-time and history database server, answering the stand-in KDBApi in
// this folder from a plain text data file (see stubs/kdb-data.txt).
// Run: java -cp target/classes KHThrift.KDBServer <port> <data file>
package KHThrift;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class KDBServer {
	// The data file's lines by their first word (user, group, tag, value), each split into fields.
	private final Map<String, List<String[]>> data;
	// False until this client logs in; every call but the login then finds no data.
	private boolean loggedIn = false;

	private KDBServer(Map<String, List<String[]>> data) {
		this.data = data;
	}

	public static void main(String[] args) throws IOException {
		ServerSocket server = start(Integer.parseInt(args[0]), args[1]);
		System.out.println("KDB stand-in server listening on port " + server.getLocalPort());
	}

	// Listens on the port (0 for a free one), a thread for each client, on this machine only.
	public static ServerSocket start(int port, String dataFile) throws IOException {
		Map<String, List<String[]>> data = new HashMap<String, List<String[]>>();
		for (String line : Files.readAllLines(Paths.get(dataFile))) {
			String[] fields = line.trim().split("\\s+", 5);
			if (!line.isBlank() && !line.startsWith("#")) {
				data.computeIfAbsent(fields[0], k -> new ArrayList<String[]>()).add(fields);
			}
		}
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Socket socket = server.accept();
					new Thread(() -> new KDBServer(data).serve(socket)).start();
				} catch (IOException e) {
					// Closed, or one client failed to connect.
				}
			}
		}).start();
		return server;
	}

	private void serve(Socket socket) {
		try (Socket s = socket) {
			ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
			out.flush();
			ObjectInputStream in = new ObjectInputStream(s.getInputStream());
			while (true) {
				out.writeObject(answer((Object[]) in.readObject()));
				out.flush();
				out.reset();
			}
		} catch (IOException | ClassNotFoundException e) {
			// The client has gone.
		}
	}

	private Object answer(Object[] request) {
		switch ((String) request[0]) {
		case "KDBServerConnect":
			String[] user = find("user", 1, request[1]);
			loggedIn = user != null && user[2].equals(request[2]);
			ThriftConnectRet connect = new ThriftConnectRet();
			connect.Ret = loggedIn ? 0 : 1;
			return connect;
		case "KDBServerIsConnected":
			return loggedIn;
		case "KDBTagGroupGetChildren":
			ThriftTagGroupGetChildrenRet children = new ThriftTagGroupGetChildrenRet();
			children.Ret = find("group", 1, request[1]) == null ? 1 : 0;
			children.ChildrenIDs = new ArrayList<Integer>();
			for (String[] row : all("group", 3, request[1])) {
				children.ChildrenIDs.add(Integer.valueOf(row[1]));
			}
			return children;
		case "KDBTagGroupGetProperties":
			String[] group = find("group", 1, request[1]);
			ThriftTagGroupGetPropertiesRet properties = new ThriftTagGroupGetPropertiesRet();
			properties.Ret = group == null ? 1 : 0;
			if (group != null) {
				properties.GroupID = Integer.parseInt(group[1]);
				properties.GroupName = group[2];
			}
			return properties;
		case "KDBTagGroupGetTags":
			ThriftTagGroupGetTagsRet tags = new ThriftTagGroupGetTagsRet();
			tags.Ret = find("group", 1, request[1]) == null ? 1 : 0;
			tags.TagNames = new ArrayList<String>();
			for (String[] row : all("tag", 3, request[1])) {
				tags.TagNames.add(row[2]);
			}
			return tags;
		case "KDBTagGetProperties":
			String[] tag = find("tag", 2, request[1]);
			ThriftTagGetPropertiesRet tagProperties = new ThriftTagGetPropertiesRet();
			tagProperties.Ret = tag == null ? 1 : 0;
			tagProperties.TagId = tag == null ? 0 : Integer.parseInt(tag[1]);
			return tagProperties;
		case "KDBDataOpenRecordset":
			ThriftDataCriteria criteria = (ThriftDataCriteria) request[1];
			ThriftDataOpenRecordsetRet records = new ThriftDataOpenRecordsetRet();
			records.Ret = loggedIn && (criteria.SamplingMode == 1 || criteria.SamplingMode == 3) ? 0 : 1;
			records.DataRecords = new LinkedHashMap<String, List<String[]>>();
			for (String tagName : criteria.TagNames) {
				List<String[]> values = all("value", 1, tagName);
				values.sort(Comparator.comparingLong(row -> Long.parseLong(row[2])));
				if (criteria.SamplingMode == 1) {
					values = values.subList(Math.max(0, values.size() - 1), values.size());
				} else {
					values.removeIf(row -> Long.parseLong(row[2]) < criteria.StartTime.Seconds
							|| Long.parseLong(row[2]) > criteria.EndTime.Seconds);
				}
				List<String[]> sent = new ArrayList<String[]>();
				for (String[] row : values.subList(0, Math.min(values.size(), criteria.RowCount))) {
					sent.add(new String[] {row[2], row[3], row[4]});
				}
				records.DataRecords.put(tagName, sent);
			}
			return records;
		default:
			throw new IllegalArgumentException("Unknown call " + request[0]);
		}
	}

	// The first line of that kind whose field equals the value, or null.
	private String[] find(String kind, int field, Object value) {
		List<String[]> rows = all(kind, field, value);
		return rows.isEmpty() ? null : rows.get(0);
	}

	// The lines of that kind whose field equals the value; only users before the login.
	private List<String[]> all(String kind, int field, Object value) {
		List<String[]> rows = new ArrayList<String[]>();
		for (String[] row : data.getOrDefault(kind, List.of())) {
			if ((loggedIn || kind.equals("user")) && row[field].equals(String.valueOf(value))) {
				rows.add(row);
			}
		}
		return rows;
	}
}
