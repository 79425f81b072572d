// Stand-in for the KHThrift SDK's KDBValue: a type code and the union of values that it selects,
// numbered as in KdbClient.findValue.
package KHThrift;

public class KDBValue {
	public int DataType;
	public DataValue Value;

	public static class DataValue {
		public boolean bitVal;
		public byte i1Val;
		public short ui1Val;
		public short i2Val;
		public int ui2Val;
		public int i4Val;
		public long ui4Val;
		public long i8Val;
		public long ui8Val;
		public float r4Val;
		public double r8Val;
		public String strVal;
		public String wstrVal;
		// Seconds since 1970 UTC.
		public long tsVal;
		public byte[] blobVal;
		// 100-nanosecond intervals since 1601 UTC.
		public long ftVal;
	}
}
