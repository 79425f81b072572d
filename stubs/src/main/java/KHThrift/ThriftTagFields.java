// Stand-in for the KHThrift SDK's ThriftTagFields: which tag properties to read.
package KHThrift;

public class ThriftTagFields {
	public boolean AllFields;
}
