// Stand-in for the KHThrift SDK's ThriftDataCriteria: the fields KdbClient sets for a data query.
package KHThrift;

import java.util.List;

public class ThriftDataCriteria implements java.io.Serializable {
	public List<String> TagNames;
	public boolean DigitalAsString;
	public int RowCount;
	// 1: snapshot, the latest value of each tag; 3: raw values between StartTime and EndTime.
	public int SamplingMode;
	public int DataVersion;
	public int SamplingInterval;
	public ThriftTimeStamp StartTime;
	public ThriftTimeStamp EndTime;
}
