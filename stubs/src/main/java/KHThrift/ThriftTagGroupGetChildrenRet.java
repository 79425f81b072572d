// Stand-in for the KHThrift SDK's ThriftTagGroupGetChildrenRet: the child group IDs of a group.
package KHThrift;

import java.util.List;

public class ThriftTagGroupGetChildrenRet implements java.io.Serializable {
	public int Ret;
	public List<Integer> ChildrenIDs;
}
