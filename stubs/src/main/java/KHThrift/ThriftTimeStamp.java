// Stand-in for the KHThrift SDK's ThriftTimeStamp: seconds since 1970 UTC and milliseconds.
package KHThrift;

public class ThriftTimeStamp implements java.io.Serializable {
	public int Seconds;
	public int Millisecs;
}
