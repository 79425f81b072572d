// Stand-in for the KHThrift SDK's ThriftTagGroupGetPropertiesRet: a group's ID and name, which
// this stand-in holds itself.
package KHThrift;

public class ThriftTagGroupGetPropertiesRet implements java.io.Serializable {
	public int Ret;
	public int GroupID;
	public String GroupName;

	public ThriftTagGroupGetPropertiesRet getGroupProperties() {
		return this;
	}
}
