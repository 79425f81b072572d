// Stand-in for the KHThrift SDK's ThriftTagGetPropertiesRet: a tag's ID, which this stand-in
// holds itself as its TagProperties.
package KHThrift;

public class ThriftTagGetPropertiesRet implements java.io.Serializable {
	public int Ret;
	public ThriftTagGetPropertiesRet TagProperties = this;
	public int TagId;
}
