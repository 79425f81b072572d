/*
 * Wraps a Thrift-based client for a KDB data server. One shared KDBApi and the last connection
 * option sit in static fields behind a lazily created instance. kDBServerConnect must run first
 * because it stores the option that kDBServerIsConnected and kDBServerReConnect depend on. The
 * group and tag lookups return server IDs, names and properties. The two query methods build a
 * ThriftDataCriteria, open a recordset, convert it with KDBConvert.Thrift2KDB and turn each record
 * into a KdbData, using findValue for the typed value and dateFormat for the timestamp. Time
 * strings and server seconds are converted with a fixed 28800-second offset, so server seconds are
 * read as UTC+8 wall-clock time.
 */
package com.vallario.kdbdata;

import KHThrift.KDBApi;
import KHThrift.KDBConvert;
import KHThrift.KDBDataProperties;
import KHThrift.KDBDataRecordset;
import KHThrift.KDBValue;
import KHThrift.ThriftConnectOption;
import KHThrift.ThriftConnectRet;
import KHThrift.ThriftDataCriteria;
import KHThrift.ThriftDataOpenRecordsetRet;
import KHThrift.ThriftTagFields;
import KHThrift.ThriftTagGetPropertiesRet;
import KHThrift.ThriftTagGroupGetChildrenRet;
import KHThrift.ThriftTagGroupGetPropertiesRet;
import KHThrift.ThriftTagGroupGetTagsRet;
import KHThrift.ThriftTimeStamp;

import com.vallario.kdbdata.model.KdbData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TException;

public class KdbClient {
	/**
	 * Set only by kDBServerConnect; while it is null, the connection check and reconnect return
	 * false without calling the server.
	 */
	private static ThriftConnectOption connOption = null;
	/**
	 * Created by the private constructor and shared by every caller of getInstatice.
	 */
	private static KDBApi m_Client = null;
	private static KdbClient client = null;
	
	/**
     * 私有化单例类构造方法 
     */
    private KdbClient() {
    	m_Client = new KDBApi();
    }
      
    /**
     * 获取实例
     * @return
     */
    public static KdbClient getInstatice(){
        // Lazy creation: the first call builds the instance and the API client, and later calls
        // return that same instance.
        if(client == null){
        	client = new KdbClient();
        }
        return client;
    }
    
    public static void main(String[] args) {
		KdbClient client = KdbClient.getInstatice();
		long startLong = System.currentTimeMillis();
		// Host comes from the kdb.host system property when set, with port 6789; elapsed time is
		// printed in whole seconds, so a connect under one second prints 0.
		client.kDBServerConnect(System.getProperty("kdb.host", "203.0.113.10"), 6789, "sa", "<password>");
		System.out.println((System.currentTimeMillis()-startLong)/1000);
    }
    
    
    /**
     * 查看是否还连接状态
     * @return
     */
    public boolean kDBServerIsConnected(){
    	boolean ret = false;
    	// No stored option means kDBServerConnect never ran, so there is nothing to ask the server
    	// about.
    	if(connOption == null){
    		return ret;
    	}
        try {
			ret = m_Client.KDBServerIsConnected();
		} catch (TException e) {
			e.printStackTrace();
		}
        return ret;
    }
    
	/**
	 * KDBServerAPI 重新连接服务器
	 */
    public boolean kDBServerReConnect()  {
    	boolean ret = false;
        ThriftConnectRet Ret = null;
        if(connOption == null){
        	return ret;
        }
        try {
			// Reuses the host, port and credentials kept from the last kDBServerConnect call.
			Ret = m_Client.KDBServerConnect(connOption);
			// A server return code of 0 means success; any other code is printed and the method
			// returns false.
			if(Ret.Ret == 0)  {
			    System.out.println("Connect succeed");
			    ret = true;
			}  else  {
			    System.out.println(String.format("Connect failed:%d", Ret.Ret));
			}
		} catch (TException e) {
			e.printStackTrace();
		}
        return ret;
    }
	
	
	
	/**
	 * KDBServerAPI 连接服务器
	 */
    public  void kDBServerConnect(String host,int port ,String user, String password)  {
        System.out.println("======KDBServerConnect======");
        connOption = new ThriftConnectOption();
        connOption.ServerName = host;
        connOption.ServerPort = port;
        connOption.UserName = user;
        connOption.Password =  password;
        connOption.NetworkTimeout = 0;
        ThriftConnectRet Ret = null;
        try {
			// Failures are only printed and nothing is returned, so callers must use
			// kDBServerIsConnected to learn the outcome.
			Ret = m_Client.KDBServerConnect(connOption);
			if(Ret.Ret == 0)  {
			    System.out.println("Connect succeed");
			}  else  {
			    System.out.println(String.format("Connect failed:%d", Ret.Ret));
			}
		} catch (TException e) {
			e.printStackTrace();
		}
    }
    
    
	/**
	 * 查询所有点组ID
	 * @return
	 */
	public Map<Integer, String> findAllGroupIds(){
		Map<Integer, String> resultMap = new HashMap<Integer, String>();
    	ThriftTagGroupGetChildrenRet Ret = null;
    	
		try {
			// Lists the children of group ID 1 only, one level deep; grandchildren are not
			// visited.
			Ret = m_Client.KDBTagGroupGetChildren(1);
			 if(Ret.Ret == 0){
				 for (int i = 0; i < Ret.ChildrenIDs.size(); i++)  {
					ThriftTagGroupGetPropertiesRet group = findGroupInfoById(Ret.ChildrenIDs.get(i));
					// Keys come from each child's own properties, not from the child ID list. A child whose
					// property lookup threw is left out.
					if(group == null){
						continue;
					}
					resultMap.put(group.getGroupProperties().GroupID, group.getGroupProperties().GroupName);
				 }
				// When the server code is non-zero, control falls through and an empty map is
				// returned.
				return resultMap;
		     }
		} catch (TException e) {
			e.printStackTrace();
		}
		return resultMap;
	}
    
    
	/**
	 * 根据点组id查询点名组下所有点名
	 */
    public List<String> findKDBTagNamesByGroupId(Integer groupId)  {
    	ThriftTagGroupGetTagsRet  Ret = null;
		try {
			Ret = m_Client.KDBTagGroupGetTags(groupId);
		} catch (TException e1) {
			e1.printStackTrace();
		}
		// Null only when the call threw; a reply with a non-zero code still returns whatever
		// TagNames it carries.
		if(Ret == null){
			return null;
		}
         return Ret.TagNames;
    }
    
    
	/**
	 * 根据点组id查询点组信息
	 */
    public ThriftTagGroupGetPropertiesRet  findGroupInfoById(Integer groupId){
    	// Returns null when the call throws, which findAllGroupIds uses to skip that child.
    	ThriftTagGroupGetPropertiesRet Ret = null;
    	try {
			Ret = m_Client.KDBTagGroupGetProperties(groupId);
		} catch (TException e) {
			e.printStackTrace();
		}
    	return  Ret;
    }
    
    
	/**
	 * KDBServerAPI 根据点名查询点ID
	 */
    public Integer findTagIdByName(String tagName)  {
    	Integer tagId = null;
        ThriftTagFields TagFields = new ThriftTagFields();
        // Requests all tag fields, though only TagId is read; tagId stays null on a non-zero code
        // or an exception.
        TagFields.AllFields = true;
        try {
			ThriftTagGetPropertiesRet Ret = m_Client.KDBTagGetProperties(tagName, TagFields);
	        if(Ret.Ret == 0)  {
	        	tagId = Ret.TagProperties.TagId;
	        }
		} catch (TException e) {
			e.printStackTrace();
		}
        return tagId;
    }
    
    
    /**
     * 转换实时库数据
     * @param dv
     * @param dataType
     * @return
     */
	public  Object findValue(KDBValue.DataValue dv, int dataType) {
		// Picks the DataValue field that matches the type code, for example 6 gives i4Val and 11
		// gives r8Val; code 16 and any code outside 1 to 17 give null.
		if (dataType == 1) {

			return dv.bitVal;
		} else if (dataType == 2) {

			return dv.i1Val;
		} else if (dataType == 3) {

			return dv.ui1Val;
		} else if (dataType == 4) {

			return dv.i2Val;
		} else if (dataType == 5) {

			return dv.ui2Val;
		} else if (dataType == 6) {

			return dv.i4Val;
		} else if (dataType == 7) {

			return dv.ui4Val;
		} else if (dataType == 8) {

			return dv.i8Val;
		} else if (dataType == 9) {

			return dv.ui8Val;
		} else if (dataType == 10) {

			return dv.r4Val;
		} else if (dataType == 11) {

			return dv.r8Val;
		} else if (dataType == 12) {

			return dv.strVal;
		} else if (dataType == 13) {

			return dv.wstrVal;

		} else if (dataType == 14) {
			return dv.tsVal;
		} else if (dataType == 15) {
			return dv.blobVal;
		} else if (dataType == 17) {
			return dv.ftVal;
		} else {
			return null;
		}
	}
    
    
	/**
	 * 获取类型名字
	 */
	public  String findTypeName(KDBValue.DataValue dv, int dataType) {
		// Uses the same type codes as findValue to return a readable label, for example 6 gives
		// the 32-bit signed integer label; dv is not read, and unknown codes give an empty string.
		if (dataType == 1) {
			return "布尔类型";
		}
		
		if (dataType == 2) {
			return "8位有符号整数";
		}
		if (dataType == 3) {
			return "8位无符号整数";
		}
		if (dataType == 4) {
			return "16位有符号整数";
		}
		if (dataType == 5) {
			return "16位无符号整数";
		}
		if (dataType == 6) {
			return "32位有符号整数";
		}
		if (dataType == 7) {
			return "32位无符号整数";
		}
		if (dataType == 8) {
			return "64位有符号整数";
		}
		if (dataType == 9) {
			return "64位无符号整数";
		}
		if (dataType == 10) {
			return "32位（单精度）浮点数";
		}
		if (dataType == 11) {
			return "64位（双精度）浮点数";
		}
		if (dataType == 12) {
			return "ANSI字符串类型";
		}
		if (dataType == 13) {
			return "UNICODE字符串类型";
		}
		if (dataType == 14) {
			return "时间戳数据类型";
		}
		if (dataType == 15) {
			return "二进制数据类型";
		}
		if (dataType == 17) {
			return "文件时间结构类型";
		} else
			return "";
	}
    
    
    
	/**
	 * 	查询实时数据
	 * @param tagNameList
	 */
    public Map<String, KdbData> queryCurDataInfo(List<String> tagNameList){
    	
    	Map<String, KdbData> map = new HashMap<String, KdbData>();
    	
    	ThriftDataCriteria Criteria = new ThriftDataCriteria();
  		// Defaults to an empty tag list when the caller passes null or an empty list; otherwise
  		// the caller's own list is placed in the criteria.
  		Criteria.TagNames = new  ArrayList<String>();
  		Criteria.DigitalAsString = true;
  		if (tagNameList!= null && tagNameList.size()>0) {
  			Criteria.TagNames = tagNameList;
  		}
  		// Caps the recordset at 50000 rows.
  		Criteria.RowCount = 50000;
  		Criteria.SamplingMode = 1;  //1：快照模式 3: 原始值模式
  		Criteria.DataVersion = -1;
  		Criteria.SamplingInterval = 60000;
    	try {
			ThriftDataOpenRecordsetRet Ret = m_Client.KDBDataOpenRecordset(Criteria);
	        if(Ret.Ret == 0)  {
	        	List<KDBDataRecordset> r = KDBConvert.Thrift2KDB(Ret.DataRecords);
	        	for (int i = 0; i < r.size(); i++)  {
	        		String tagName = r.get(i).TagName;
	        		if(r.get(i).DataRecords != null){
	        			List<KDBDataProperties> ss = r.get(i).DataRecords;
	        			// Only the first record of each tag is kept; tags whose record list is
	        			// null or empty get no entry in the map.
	        			if(!ss.isEmpty()){
	        				KDBDataProperties kdp = ss.get(0);
		        			KdbData data = new KdbData();
		        			data.setTagName(tagName);
		        			data.setTagType(kdp.Value.DataType);
		        			data.setTagTime(dateFormat(kdp.TimeStamp.Seconds));
		        			data.setTagValue(findValue(kdp.Value.Value,kdp.Value.DataType));
		        			// A tag name that appears twice in the recordset overwrites its
		        			// earlier entry.
		        			map.put(tagName, data);
	        			}
	        			
	        		}
	        		
	            }
	        }  else  {
	            System.out.println(String.format("Data open reacordset failed:%d", Ret.Ret));
	        }
		} catch (TException e) {
			e.printStackTrace();
		}
    	return map;
    }
    
    /**
     * 查询历史数据
     * @param tagNameList
     * @param startTime
     * @param endTime
     * @return
     */
    public Map<String,List<KdbData>> queryHisDataInfo(List<String> tagNameList,String startTime,String endTime){
    	
    	Map<String,List<KdbData>> map = new HashMap<String,List<KdbData>>();
    	
    	ThriftDataCriteria Criteria = new ThriftDataCriteria();
  		Criteria.StartTime = new ThriftTimeStamp();
  		Criteria.EndTime  = new ThriftTimeStamp();
  		// A missing start or end time leaves that timestamp at the field defaults of a fresh
  		// ThriftTimeStamp.
  		if(startTime!= null && ""!=startTime){
  			long startSeconds = findSecondsOfDate(startTime);
  			// Narrowed to int, so second counts outside the int range wrap around.
  			Criteria.StartTime.Seconds = (int)startSeconds;
  			Criteria.StartTime.Millisecs = 0;
  		}
  		if(endTime!= null && ""!=endTime){
  			long endSeconds = findSecondsOfDate(endTime);
  			Criteria.EndTime.Seconds = (int)endSeconds;
  			Criteria.EndTime.Millisecs = 0;
  		}

  		Criteria.TagNames = new  ArrayList<String>();
  		Criteria.DigitalAsString = true;
  		if (tagNameList!= null && tagNameList.size()>0) {
  			Criteria.TagNames = tagNameList;
  		}
  		Criteria.RowCount = 50000;
  		// Mode 3 returns raw values, so every record of a tag is converted rather than only the
  		// first.
  		Criteria.SamplingMode = 3;  //1：快照模式 3: 原始值模式
  		Criteria.DataVersion = -1;
  		Criteria.SamplingInterval = 60000;
    	try {
			ThriftDataOpenRecordsetRet Ret = m_Client.KDBDataOpenRecordset(Criteria);
	        if(Ret.Ret == 0)  {
	        	List<KDBDataRecordset> r = KDBConvert.Thrift2KDB(Ret.DataRecords);
	        	for (int i = 0; i < r.size(); i++)  {
	        		String tagName = r.get(i).TagName;
	        		// Tags with a null record list are left out, but an empty list is still stored
	        		// as an empty entry.
	        		if(r.get(i).DataRecords != null){
	        			List<KDBDataProperties> ss = r.get(i).DataRecords;
	        			List<KdbData> list = new ArrayList<KdbData>();
	        			for (KDBDataProperties kdp : ss) {
	        				KdbData data = new KdbData();
		        			data.setTagName(tagName);
		        			data.setTagType(kdp.Value.DataType);
		        			data.setTagTime(dateFormat(kdp.TimeStamp.Seconds));
		        			data.setTagValue(findValue(kdp.Value.Value,kdp.Value.DataType));
		        			list.add(data);
						}
	        			map.put(tagName, list);
	        		}
	            }
	        }  else  {
	            System.out.println(String.format("Data open reacordset failed:%d", Ret.Ret));
	        }
		} catch (TException e) {
			e.printStackTrace();
		}
    	return map;
    }
    
    
    // 本地时间字符串转为秒数，减去东八区偏移(28800秒)
    private long findSecondsOfDate(String date) {
    	long seconds = 0;
    	// Pattern must match the input exactly, as in 2024-01-01 12:00:00 (illustrative); other
    	// layouts fail to parse.
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss" ); 
    	try {
			Date newDate = sdf.parse(date);
			Date zeroDate = sdf.parse("1970-01-01 00:00:00" );
			// Both dates are parsed in the same default zone, so the difference is wall-clock
			// seconds since 1970-01-01 00:00:00. Subtracting 28800 reads the input as UTC+8. For
			// example, "1970-01-01 08:00:00" gives 28800 - 28800 = 0. A parse failure throws
			// IllegalArgumentException.
			seconds = (newDate.getTime()-zeroDate.getTime())/1000-28800;
		} catch (ParseException e) {
			throw new IllegalArgumentException(e);
		} 
    	return seconds;
	}
    
    // 秒数加回东八区偏移(28800秒)后格式化为时间字符串
    private String dateFormat(long date) {
    	try {
    		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss" );
    		Date zeroDate = sdf1.parse("1970-01-01 00:00:00" );
    		
    		// Reverses findSecondsOfDate: local 1970 midnight in epoch seconds plus the value plus
    		// 28800, formatted in the default zone. For example, 0 gives "1970-01-01 08:00:00".
    		Date dt = new Date((zeroDate.getTime()/1000+date+28800)*1000); 
    		SimpleDateFormat sdf2= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    		String rs = sdf2.format(dt);
    		
    		return rs;
		} catch (ParseException e) {
			// The constant zero date always matches the pattern, so this branch is reached only if
			// parsing fails, and then null is returned.
			e.printStackTrace();
		}    	
    	return null;
    	
	}
    
}
