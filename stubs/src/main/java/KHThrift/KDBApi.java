// Stand-in for the KHThrift SDK's KDBApi: a client of the stand-in KDBServer in this folder,
// with only the calls that KdbClient makes. Each call sends its name and arguments as
// serialized objects over one socket and reads back the reply object.
package KHThrift;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.apache.thrift.TException;
import org.apache.thrift.transport.TTransportException;

public class KDBApi {
	private Socket socket = null;
	private ObjectOutputStream out;
	private ObjectInputStream in;

	// Drops any earlier socket, opens a new one and logs in.
	public ThriftConnectRet KDBServerConnect(ThriftConnectOption option) throws TException {
		close();
		try {
			socket = new Socket();
			socket.connect(new InetSocketAddress(option.ServerName, option.ServerPort), option.NetworkTimeout);
			socket.setSoTimeout(option.NetworkTimeout);
			out = new ObjectOutputStream(socket.getOutputStream());
			out.flush();
			in = new ObjectInputStream(socket.getInputStream());
		} catch (IOException e) {
			close();
			throw new TTransportException(e);
		}
		return (ThriftConnectRet) call("KDBServerConnect", option.UserName, option.Password);
	}

	public boolean KDBServerIsConnected() throws TException {
		return socket != null && (Boolean) call("KDBServerIsConnected");
	}

	public ThriftTagGroupGetChildrenRet KDBTagGroupGetChildren(int groupId) throws TException {
		return (ThriftTagGroupGetChildrenRet) call("KDBTagGroupGetChildren", groupId);
	}

	public ThriftTagGroupGetPropertiesRet KDBTagGroupGetProperties(int groupId) throws TException {
		return (ThriftTagGroupGetPropertiesRet) call("KDBTagGroupGetProperties", groupId);
	}

	public ThriftTagGroupGetTagsRet KDBTagGroupGetTags(int groupId) throws TException {
		return (ThriftTagGroupGetTagsRet) call("KDBTagGroupGetTags", groupId);
	}

	// The stand-in server always answers every field, so the field choice is not sent.
	public ThriftTagGetPropertiesRet KDBTagGetProperties(String tagName, ThriftTagFields fields) throws TException {
		return (ThriftTagGetPropertiesRet) call("KDBTagGetProperties", tagName);
	}

	public ThriftDataOpenRecordsetRet KDBDataOpenRecordset(ThriftDataCriteria criteria) throws TException {
		return (ThriftDataOpenRecordsetRet) call("KDBDataOpenRecordset", criteria);
	}

	private Object call(Object... request) throws TException {
		if (socket == null) {
			throw new TTransportException(TTransportException.NOT_OPEN, "Not connected");
		}
		try {
			out.writeObject(request);
			out.flush();
			out.reset();
			return in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			close();
			throw new TTransportException(e);
		}
	}

	private void close() {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			// The socket is dropped either way.
		}
		socket = null;
	}
}
