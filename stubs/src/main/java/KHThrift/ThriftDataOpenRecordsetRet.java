// Stand-in for the KHThrift SDK's ThriftDataOpenRecordsetRet: the records as they come over the
// wire, for KDBConvert.Thrift2KDB.
package KHThrift;

import java.util.List;
import java.util.Map;

public class ThriftDataOpenRecordsetRet implements java.io.Serializable {
	public int Ret;
	// Each tag name, in the order asked, to its records: {seconds, type code, value as text}.
	public Map<String, List<String[]>> DataRecords;
}
