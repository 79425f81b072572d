// Stand-in for the KHThrift SDK's KDBConvert: turns the records that came over the wire into
// KDBDataRecordsets.
package KHThrift;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class KDBConvert {
	public static List<KDBDataRecordset> Thrift2KDB(Map<String, List<String[]>> records) {
		List<KDBDataRecordset> result = new ArrayList<KDBDataRecordset>();
		for (Map.Entry<String, List<String[]>> entry : records.entrySet()) {
			KDBDataRecordset set = new KDBDataRecordset();
			set.TagName = entry.getKey();
			set.DataRecords = new ArrayList<KDBDataProperties>();
			for (String[] record : entry.getValue()) {
				KDBDataProperties kdp = new KDBDataProperties();
				kdp.TimeStamp = new ThriftTimeStamp();
				kdp.TimeStamp.Seconds = Integer.parseInt(record[0]);
				kdp.Value = new KDBValue();
				kdp.Value.DataType = Integer.parseInt(record[1]);
				kdp.Value.Value = toValue(kdp.Value.DataType, record[2]);
				set.DataRecords.add(kdp);
			}
			result.add(set);
		}
		return result;
	}

	private static KDBValue.DataValue toValue(int dataType, String text) {
		KDBValue.DataValue dv = new KDBValue.DataValue();
		switch (dataType) {
		case 1: dv.bitVal = Boolean.parseBoolean(text); break;
		case 2: dv.i1Val = Byte.parseByte(text); break;
		case 3: dv.ui1Val = Short.parseShort(text); break;
		case 4: dv.i2Val = Short.parseShort(text); break;
		case 5: dv.ui2Val = Integer.parseInt(text); break;
		case 6: dv.i4Val = Integer.parseInt(text); break;
		case 7: dv.ui4Val = Long.parseLong(text); break;
		case 8: dv.i8Val = Long.parseLong(text); break;
		case 9: dv.ui8Val = Long.parseUnsignedLong(text); break;
		case 10: dv.r4Val = Float.parseFloat(text); break;
		case 11: dv.r8Val = Double.parseDouble(text); break;
		case 12: dv.strVal = text; break;
		case 13: dv.wstrVal = text; break;
		case 14: dv.tsVal = Long.parseLong(text); break;
		case 15: dv.blobVal = text.getBytes(StandardCharsets.UTF_8); break;
		case 17: dv.ftVal = Long.parseLong(text); break;
		}
		return dv;
	}
}
