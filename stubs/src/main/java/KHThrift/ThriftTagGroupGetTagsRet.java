// Stand-in for the KHThrift SDK's ThriftTagGroupGetTagsRet: the tag names of a group.
package KHThrift;

import java.util.List;

public class ThriftTagGroupGetTagsRet implements java.io.Serializable {
	public int Ret;
	public List<String> TagNames;
}
