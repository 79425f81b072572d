// Stand-in for the KHThrift SDK's ThriftConnectRet: 0 when the login succeeded.
package KHThrift;

public class ThriftConnectRet implements java.io.Serializable {
	public int Ret;
}
