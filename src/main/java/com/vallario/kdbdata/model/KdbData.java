/*
 * Holds one tag's reading: its name, numeric type code, time as text, and value as a boxed Object
 * whose class follows the type code.
 */
package com.vallario.kdbdata.model;

/**
 * 一个点的一条数据: filled by KdbClient.queryCurDataInfo and queryHisDataInfo.
 */
public class KdbData {
	private String tagName;
	/**
	 * Type code as in KDBValue.DataType; for example, 6 holds an Integer and 11 a Double.
	 */
	private int tagType;
	private String tagTime;
	private Object tagValue;

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public int getTagType() {
		return tagType;
	}

	public void setTagType(int tagType) {
		this.tagType = tagType;
	}

	public String getTagTime() {
		return tagTime;
	}

	public void setTagTime(String tagTime) {
		this.tagTime = tagTime;
	}

	public Object getTagValue() {
		return tagValue;
	}

	public void setTagValue(Object tagValue) {
		this.tagValue = tagValue;
	}
}
