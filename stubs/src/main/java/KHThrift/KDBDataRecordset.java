// Stand-in for the KHThrift SDK's KDBDataRecordset: one tag's records.
package KHThrift;

import java.util.List;

public class KDBDataRecordset {
	public String TagName;
	public List<KDBDataProperties> DataRecords;
}
