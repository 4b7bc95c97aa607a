/*
 * Exposes one token, identified by its id, as a DeviceInterface. Every operation looks the device
 * up again through DeviceManager and checks that it supports IPersistentData. It then forwards PIN
 * checks and raw data-object reads, writes, creation and deletion to that device. Seals are stored
 * as separate data objects, and their names and ids are listed in one link record kept under
 * SEAL_ID. getSealLinkData parses that record, the index-based getters split it, and writeSeal and
 * deleteSeal rebuild it after changing the seal objects.
 */
package net.belrerix.pki.crypto.android.interfaces.impl;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.belrerix.pki.GeneralDevice;
import net.belrerix.pki.IPersistentData;
import net.belrerix.pki.PkiException;
import net.belrerix.pki.crypto.android.core.DeviceManager;
import net.belrerix.pki.crypto.android.exceptions.DeviceNotFoundException;
import net.belrerix.pki.crypto.android.exceptions.PinErrorException;
import net.belrerix.pki.crypto.android.interfaces.DeviceInterface;
import net.belrerix.pki.crypto.android.utils.ByteUtils;

public class DeviceImpl implements DeviceInterface {
	
	/**
	 * Only state kept per instance; the GeneralDevice is resolved from this id on every call, so a
	 * token removed between calls shows up as DeviceNotFoundException.
	 */
	private String deviceId="";
	/**
	 * Charset for the seal link text, used both when decoding the record and when encoding a
	 * rebuilt one.
	 */
	private final static String TEXT_ENCODING = "gbk" ;
	/**
	 * Data-object id of the seal link record; writeData refuses it, while the seal methods read
	 * and rebuild it.
	 */
	private final static int SEAL_ID = 8127 ;
	/**
	 * First data-object id tried when a new seal is appended; writeSeal counts upward from here to
	 * the first id not yet listed.
	 */
	private final static int MIN_SEAL_PORT = 8130 ;
	/**
	 * Version byte written after the length field; readers skip it without checking its value.
	 */
	private final static int SEAL_VERSION = 1 ;
	/**
	 * Regex form of the entry separator, escaped because String.split treats | as alternation;
	 * SEAL_DEVIDE_ADD is the literal form used when joining entries.
	 */
	private final static String SEAL_DEVIDE = "\\|\\|" ;
	private final static String SEAL_DEVIDE_ADD = "||" ;
	/**
	 * Separates a seal name from its data-object id inside one entry, e.g. "A&8130".
	 */
	private final static String SEAL_NANE_ID_DEVIDE = "&" ;
	
	/**
	 * Private, so instances are obtained through createDeviceFromId.
	 */
	private DeviceImpl(String _deviceId) {
		deviceId = _deviceId;
	}
	
	
	
	/**
	 * Scans every device DeviceManager currently reports and matches ids with equals. It returns
	 * null both when none matches and when any exception occurs during the scan, so callers report
	 * either case as DeviceNotFoundException.
	 */
	public GeneralDevice getDeviceByDeviceId(String _deviceId) {
		GeneralDevice device = null;
		try {
			List<GeneralDevice> deviceList = DeviceManager.getInstance().getAllGeneralDevices();
			for (int i = 0; i < deviceList.size(); i++) {
				device = deviceList.get(i);
				if (device.getId().equals(_deviceId)) {
					return device;
				}
			}
			device = null;
		} catch (Exception e) {
			e.printStackTrace();
			device = null;
		}

		return device;
	}
	
	public static DeviceImpl createDeviceFromId(String deviceId) {
		return new DeviceImpl(deviceId);
	} 
	/**
	 * Throws PkiException when the link record is absent or unreadable (getSealLinkData then
	 * yields an empty string) or the index is outside 0..count-1. The name is the text before the
	 * first '&' of the chosen entry, e.g. index 1 of "A&8130||B&8131" gives "B".
	 */
	public String getSealNameByIndex(IPersistentData device,int sealIndex) throws PkiException
	{
		String sealData = getSealLinkData(device) ;
		if(TextUtils.isEmpty(sealData))
			throw new PkiException("签章不存在") ;
		String []seals = sealData.split(SEAL_DEVIDE) ;
		
		if(sealIndex>=seals.length||sealIndex<0)
		{
			throw new PkiException("Invalid seal index") ;
		}
		return seals[sealIndex].split(SEAL_NANE_ID_DEVIDE)[0];
	}
	/**
	 * Same lookup as getSealNameByIndex, but parses the text after the '&' as the seal's
	 * data-object id, e.g. index 1 of "A&8130||B&8131" gives 8131.
	 */
	public int getSealIdByIndex(IPersistentData device,int sealIndex) throws PkiException
	{
		String sealData = getSealLinkData(device) ;
		if(TextUtils.isEmpty(sealData))
			throw new PkiException("签章不存在") ;
		String []seals = sealData.split(SEAL_DEVIDE) ;
		
		if(sealIndex>=seals.length||sealIndex<0)
		{
			throw new PkiException("Invalid seal index") ;
		}
		return Integer.parseInt(seals[sealIndex].split(SEAL_NANE_ID_DEVIDE)[1]);
	}

	
	/**
	 * Record layout is a little-endian uint32 holding the whole record size, one version byte,
	 * then the entries as GBK text. Any read or decode failure, including an absent record, is
	 * printed and turned into an empty string, so callers treat an empty result as having no
	 * seals.
	 */
	public String getSealLinkData(IPersistentData device) {
		
		ByteArrayInputStream is = null ;
		String result = "" ;
		try {
			byte []data = new byte[device.getDataLength(SEAL_ID)] ;
			device.readData(SEAL_ID, 0, data, 0, data.length);
			is = new ByteArrayInputStream(data);
			
			long dataLength = ByteUtils.getUInt32_LE(is) ;
			// skip the version byte
			ByteUtils.getUInt8_LE(is) ;
			// The stored size includes the 5 header bytes, so the text length is size minus 5; for
			// "A&8130||B&8131" (14 bytes) the header holds 19.
			result = ByteUtils.toString(is,(int)(dataLength-5), TEXT_ENCODING) ;
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally
		{
			if(is!=null)
			{
				try {
					is.close() ;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		return result;
	}

	@Override
	public String getDeviceId() throws PkiException {
		return deviceId ;
	}

	@Override
	public boolean verifyPin(String pin) throws PkiException {
		if(TextUtils.isEmpty(pin))
			throw new PinErrorException("pin 码不能为空") ;
		
		GeneralDevice device = getDeviceByDeviceId(deviceId) ;
		if(device==null)
		{
			throw new DeviceNotFoundException("找不到相关设备") ;
		}
		
		return device.verifyPwd(1,pin);
	}

	@Override
	public boolean changePin(String oldPin, String newPin) throws PkiException {
		// The new PIN must have at least 6 characters. The old PIN is verified first, so a wrong
		// old PIN is reported as PinErrorException before changePwd is called.
		if(TextUtils.isEmpty(oldPin)||TextUtils.isEmpty(newPin))
			throw new PinErrorException("pin 码不能为空") ;
		if(newPin.length()<6)
			throw new PinErrorException("新pin码小于6位");
		GeneralDevice device = getDeviceByDeviceId(deviceId) ;
		if(device==null)
		{
			throw new DeviceNotFoundException("找不到相关设备") ;
		}
		
		if(!device.verifyPwd(1,oldPin))
		{
			throw new PinErrorException("旧 pin 码错误") ;
		}
		return device.changePwd(1,oldPin,newPin);
	}

	@Override
	public void createData(int id,String lable, int lenth) throws PkiException{
		GeneralDevice device = getDeviceByDeviceId(deviceId) ;
		if(device==null)
		{
			throw new DeviceNotFoundException("找不到相关设备！") ;
		}
		if(!(device instanceof IPersistentData))
		{
			throw new PkiException("设备不支持数据读写！") ;
		}
		IPersistentData persistentDave = (IPersistentData)device ;
		persistentDave.createData(id,lable, lenth);
		
	}

	/**
	 * Allocates exactly lenth bytes and fills them from offset pos of data object id.
	 */
	@Override
	public byte[] readData(int id, int pos, int lenth) throws PkiException
	{
		GeneralDevice device = getDeviceByDeviceId(deviceId) ;
		if(device==null)
		{
			throw new DeviceNotFoundException("找不到相关设备！") ;
		}
		if(!(device instanceof IPersistentData))
		{
			throw new PkiException("设备不支持数据读写！") ;
		}
		IPersistentData persistentDave = (IPersistentData)device ;
		byte []result = new byte[lenth] ;
		persistentDave.readData(id, pos, result, 0, lenth);
		return result;
	}

	@Override
	public int getDataLength(int id) throws PkiException
	{
		GeneralDevice device = getDeviceByDeviceId(deviceId) ;
		if(device==null)
		{
			throw new DeviceNotFoundException("找不到相关设备！") ;
		}
		if(!(device instanceof IPersistentData))
		{
			throw new PkiException("设备不支持数据读写！") ;
		}
		IPersistentData persistentDave = (IPersistentData)device ;
		return persistentDave.getDataLength(id);
	}

	@Override
	public void deleteData(int id) throws PkiException {
		GeneralDevice device = getDeviceByDeviceId(deviceId) ;
		if(device==null)
		{
			throw new DeviceNotFoundException("找不到相关设备！") ;
		}
		if(!(device instanceof IPersistentData))
		{
			throw new PkiException("设备不支持数据删除！") ;
		}
		IPersistentData persistentDave = (IPersistentData)device ;
		persistentDave.deleteData(id);
	}

	@Override
	public void writeData(int id, int pos, byte[] data) throws PkiException
	{
		// This entry point cannot overwrite the seal link record; writeSeal and deleteSeal rebuild
		// it with its header.
		if(id==SEAL_ID)
		{
			throw new PkiException("错误的id");
		}
		GeneralDevice device = getDeviceByDeviceId(deviceId) ;
		if(device==null)
		{
			throw new DeviceNotFoundException("找不到相关设备！") ;
		}
		if(!(device instanceof IPersistentData))
		{
			throw new PkiException("设备不支持数据读写！") ;
		}
		IPersistentData persistentDave = (IPersistentData)device ;
		persistentDave.writeData(id, pos, data);
		
	}

	/**
	 * Reads the link record directly instead of through getSealLinkData, so read failures
	 * propagate; only a failure to obtain the record length counts as zero seals.
	 */
	@Override
	public int getSealCount() throws PkiException 
	{
		
		int count = 0 ;
		
		ByteArrayInputStream is = null ;
		String result = "" ;
		try {
			GeneralDevice device = getDeviceByDeviceId(deviceId) ;
			if(device==null)
			{
				throw new DeviceNotFoundException("找不到相关设备") ;
			}
			
			if(!(device instanceof IPersistentData))
			{
				throw new PkiException("设备不支持签章！") ;
			}
			IPersistentData persistentDave = (IPersistentData)device ;
			int dataLen = 0 ; 
			try {
				dataLen = persistentDave.getDataLength(SEAL_ID);
			} catch (Exception e) {
				// No obtainable record length means no seal has been stored.
				return 0 ;
			}
			byte []data = new byte[dataLen] ;
			persistentDave.readData(SEAL_ID, 0, data, 0, data.length);
			is = new ByteArrayInputStream(data);
			
			long dataLength = ByteUtils.getUInt32_LE(is) ;
			// skip the version byte
			ByteUtils.getUInt8_LE(is) ;
			result = ByteUtils.toString(is,(int)(dataLength-5), TEXT_ENCODING) ;
			if(!TextUtils.isEmpty(result))
			{
				// Counts the "||"-separated entries, e.g. "A&8130||B&8131" gives 2; an empty text
				// gives 0 rather than split's single empty element.
				count = result.split(SEAL_DEVIDE).length ;
			}
		} 
		catch (DeviceNotFoundException e) 
		{
			// DeviceNotFoundException passes through unchanged. Every other exception, including
			// the PkiException thrown above, is replaced by a new PkiException that carries only
			// its message.
			throw e; 
		}
		catch (Exception e) 
		{
			throw new PkiException(e.getMessage()); 
		}
		finally
		{
			if(is!=null)
			{
				try {
					is.close() ;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		return count ;
		
	}

	@Override
	public String getSealName(int index) throws PkiException 
	{
		GeneralDevice device = getDeviceByDeviceId(deviceId) ;
		if(device==null)
		{
			throw new DeviceNotFoundException("找不到相关设备") ;
		}
		
		if(!(device instanceof IPersistentData))
		{
			throw new PkiException("设备不支持签章！") ;
		}
		return getSealNameByIndex((IPersistentData)device, index) ;
	}

	@Override
	public byte[] readSeal(int index) throws PkiException {
		GeneralDevice device = getDeviceByDeviceId(deviceId) ;
		if(device==null)
		{
			throw new DeviceNotFoundException("找不到相关设备") ;
		}
		
		if(!(device instanceof IPersistentData))
		{
			throw new PkiException("设备不支持签章！") ;
		}
		IPersistentData persistentDave = (IPersistentData)device ;
		// Maps the position in the link record to the seal's own data-object id, then reads that
		// whole object.
		int sealId = getSealIdByIndex(persistentDave, index) ;
		
		byte[] data = new byte[persistentDave.getDataLength(sealId)] ;
		persistentDave.readData(sealId, 0, data, 0, data.length);
		
		
		return data;
	}

	/**
	 * An index equal to the current entry count appends a new seal. A smaller index renames an
	 * existing entry and replaces its data while keeping its object id.
	 */
	@Override
	public void writeSeal(int index, String sealName, byte[] sealData)
			throws PkiException 
	{
		ByteArrayOutputStream os = null;
		try {
			GeneralDevice device = getDeviceByDeviceId(deviceId) ;
			if(device==null)
			{
				throw new DeviceNotFoundException("找不到相关设备") ;
			}
			
			if(!(device instanceof IPersistentData))
			{
				throw new PkiException("设备不支持签章！") ;
			}
			IPersistentData persistentDave = (IPersistentData)device ;
			String sealLinkData = getSealLinkData(persistentDave) ;
			// getSealLinkData hides read errors as an empty string. getSealCount, which reports 0
			// only when no record length is available, is consulted to tell a missing record from
			// an unreadable one.
			if(TextUtils.isEmpty(sealLinkData)&&getSealCount()>0)
				throw new PkiException("签章读取失败") ;
			String []sealDatas = sealLinkData.split(SEAL_DEVIDE) ;
			
			// Names may contain neither '&' nor "||", since either would break parsing of the
			// rebuilt record.
			if(index<0||index>sealDatas.length||TextUtils.isEmpty(sealName)
					||sealName.contains(SEAL_NANE_ID_DEVIDE)||sealName.contains(SEAL_DEVIDE_ADD)||sealData==null)
				throw new PkiException("参数错误") ;
			
			List <String> list = new ArrayList();
			if(!TextUtils.isEmpty(sealLinkData))
				list.addAll(Arrays.asList(sealDatas)) ;//Arrays.asList 返回的列表不支持 add，因此复制到 ArrayList 中
			int port = 0 ; 
			if(index==list.size())
			{
				port = MIN_SEAL_PORT ;
				// Picks the lowest id from MIN_SEAL_PORT whose "&id" text does not occur in the
				// record; with "A&8130||B&8131" the new entry becomes "name&8132".
				while(sealLinkData.contains(SEAL_NANE_ID_DEVIDE+port))
				{
					port++;
				}
				
				list.add(sealName+SEAL_NANE_ID_DEVIDE+port) ;
			}
			else
			{
				// Replacing keeps the entry's existing id, so the data object is recreated under
				// the same id.
				port = Integer.parseInt(list.get(index).split(SEAL_NANE_ID_DEVIDE)[1]) ;
				list.set(index,sealName+SEAL_NANE_ID_DEVIDE+port) ;
			}
			
			StringBuilder sb = new StringBuilder() ;
			
			for (int i = 0; i < list.size(); i++) 
			{
				if(i==0)
				{
					sb.append(list.get(i)) ;
				}
				else
				{
					sb.append(SEAL_DEVIDE_ADD).append(list.get(i)) ;
				}
			}
			
			byte []seals = sb.toString().getBytes(TEXT_ENCODING) ;
			os = new ByteArrayOutputStream();
			// The header value is the text byte count plus the 5 header bytes, matching what
			// getSealLinkData subtracts.
			os.write(ByteUtils.toInt32_LE(seals.length+5)) ;
			os.write(new byte[]{SEAL_VERSION}) ;
			os.write(seals) ;
			
			// The seal object is deleted and recreated at exactly sealData.length rather than
			// overwritten; a failure to delete is only printed.
			try {
				persistentDave.deleteData(port)  ;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Seal data is stored before the link record is rebuilt, so if this step throws, the
			// record still lists the old entries.
			persistentDave.createData(port, "04070707", sealData.length);
			persistentDave.writeData(port, 0, sealData);
			
			// The link record is replaced the same way: delete it, create it at the new size, then
			// write the header plus the text.
			try {
				persistentDave.deleteData(SEAL_ID);
			} catch (Exception e) {
				e.printStackTrace();
			}
			persistentDave.createData(SEAL_ID, "04070707", seals.length+5); 
			persistentDave.writeData(SEAL_ID,0,os.toByteArray());
		} catch (IOException e) {
			throw new PkiException(e.getMessage());
		} finally {
			if(os!=null)
			{
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Removes one entry, e.g. index 0 of "A&8130||B&8131" leaves "B&8131" with header value 11 and
	 * deletes data object 8130.
	 */
	@Override
	public void deleteSeal(int index) throws PkiException 
	{
		ByteArrayOutputStream os = null;
		try {
			GeneralDevice device = getDeviceByDeviceId(deviceId) ;
			if(device==null)
			{
				throw new DeviceNotFoundException("找不到相关设备") ;
			}
			
			if(!(device instanceof IPersistentData))
			{
				throw new PkiException("设备不支持签章！") ;
			}
			IPersistentData persistentDave = (IPersistentData)device ;
			String sealLinkData = getSealLinkData(persistentDave) ;
			if(TextUtils.isEmpty(sealLinkData))
			{
				throw new PkiException("签章不存在") ;
			}
			String []sealDatas = sealLinkData.split(SEAL_DEVIDE) ;
			if(index<0||index>=sealDatas.length)
				throw new PkiException("index error") ;
			List <String> list = new ArrayList();
			list.addAll(Arrays.asList(sealDatas)) ;
			String name = list.remove(index) ;
			
			
			StringBuilder sb = new StringBuilder() ;
			
			for (int i = 0; i < list.size(); i++) 
			{
				if(i==0)
				{
					sb.append(list.get(i)) ;
				}
				else
				{
					sb.append(SEAL_DEVIDE_ADD).append(list.get(i)) ;
				}
			}
			byte []seals = sb.toString().getBytes(TEXT_ENCODING) ;
			// Id of the removed entry, whose data object is deleted below.
			int port = Integer.parseInt(name.split(SEAL_NANE_ID_DEVIDE)[1]) ;
			os = new ByteArrayOutputStream();
			os.write(ByteUtils.toInt32_LE(seals.length+5)) ;
			os.write(new byte[]{SEAL_VERSION}) ;
			os.write(seals) ;
			
			try {
				persistentDave.deleteData(port)  ;
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				// The old record is always deleted, so after the last seal is removed no record
				// exists and getSealCount reports 0.
				persistentDave.deleteData(SEAL_ID);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// the link record is only written back while seals remain
			if(!TextUtils.isEmpty(sb))
			{
				persistentDave.createData(SEAL_ID, "04070707", seals.length+5); 
				persistentDave.writeData(SEAL_ID,0,os.toByteArray());
			}
		} catch (IOException e) {
			throw new PkiException(e.getMessage());
		} finally {
			if(os!=null)
			{
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
