// Stand-in for the KHThrift SDK's KDBDataProperties: one record's time and value.
package KHThrift;

public class KDBDataProperties {
	public ThriftTimeStamp TimeStamp;
	public KDBValue Value;
}
