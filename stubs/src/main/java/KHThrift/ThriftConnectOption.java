// Stand-in for the KHThrift SDK's ThriftConnectOption: the fields KdbClient sets.
package KHThrift;

public class ThriftConnectOption {
	public String ServerName;
	public int ServerPort;
	public String UserName;
	public String Password;
	// Milliseconds for the socket's connect and reads; 0 waits without limit.
	public int NetworkTimeout;
}
