/*
 * Keeps a static registry of device connection pools, one for each device type, name and password.
 * Each pool is a bounded blocking queue of DeviceProxy slots sized from system properties. The
 * first min slots connect at construction, and the rest connect on first use. getDevice takes a
 * slot, blocking or with a timeout, and returns its Device; put re-queues a slot. free(pool)
 * releases the queued connections and removes the pool from the registry.
 */
package net.belrerix.pki;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 设备池
 */
public final class DevicePool {

	/**
	 * Shared by all callers. It is only touched inside the synchronized static methods and is
	 * searched linearly.
	 */
	private static ArrayList<DevicePoolInfo> list = new ArrayList<DevicePoolInfo>();
	/**
	 * 获取设备池
	 * 
	 * <p>相同的设备类型、id和口令返回同一个设备池。
	 *             <li>设备池最小连接数从系统属性net.belrerix.pki.devicepool.min.设备类型
	 *             获取，缺省为1
	 *             <li>设备池最大连接数从系统属性net.belrerix.pki.devicepool.max.设备类型
	 *             获取，缺省为5
	 *             <li>设备池连接有效时间从以秒为单位的系统属性net.belrerix.pki.devicepool.livetime.设备类型
	 *             获取，缺省值取决于设备类型
	 * </p>
	 * 
	 * @param type 设备类型
	 * @param deviceName id
	 * @param login 登录方式
	 * @param pwd 登录口令
	 * @return 返回设备池对象
	 */
	public static synchronized DevicePool getInstance(int type, String deviceName, int login,
	        String pwd) throws PkiException {
		// match compares type, name and password but not login, so a later call that differs only
		// in login gets the pool built with the first login.
		for (int i = 0; i < list.size(); i++) {
			DevicePoolInfo info = list.get(i);
			if (info.match(type, deviceName, pwd))
				return info.getPool();
		}
		DevicePool temp = null;
		try {
			temp = new DevicePool(type, deviceName, login, pwd);
		} catch (InterruptedException e) {
			throw new PkiException(e);
		}
		DevicePoolInfo info = new DevicePoolInfo(type, deviceName, pwd, temp);
		list.add(info);
		return temp;
	}

	/**
	 * 释放设备池
	 * @param pool 设备池对象
	 */
	public static synchronized void free(DevicePool pool) {
		for (int i = 0; i < list.size(); i++) {
			DevicePoolInfo info = list.get(i);
			if (info.getPool() == pool) {
				// Only the proxies in the queue at this moment are freed; proxies currently taken
				// out are not touched.
				Iterator<DeviceProxy> iterator = pool.queue.iterator();
				while (iterator.hasNext()) {
					iterator.next().free();
				}
				pool.queue.clear();
				list.remove(i);
				break;
			}
		}
	}

	private long liveTime;

	private int min;

	private int max;

	private BlockingQueue<DeviceProxy> queue;

	private DevicePool(int type, String deviceName, int login, String pwd)
	        throws PkiException, InterruptedException {
		// A password is required because every proxy verifies it when it connects.
		if (pwd == null || pwd.length() == 0)
			throw new PkiException("no pwd");
		// max must be computed before the queue is built with max as its capacity, so the put
		// calls below never exceed it.
		getPoolNumber(type);
		getLiveTime(type);
		this.queue = new ArrayBlockingQueue<DeviceProxy>(this.max);
		int i = 0;
		// 预先连接min个设备，其余的在取用时再连接
		try {
			// i carries over into the second loop, so the pool always holds exactly max proxies.
			// For example, min 1 and max 5 gives one connected proxy and four unconnected ones.
			for (; i < min; i++) {
				DeviceProxy temp = new DeviceProxy(type, deviceName, login, pwd, this.liveTime, this);
				temp.getDevice();
				this.queue.put(temp);
			}
		} catch (PkiException e) {
			for (DeviceProxy connected : this.queue) {
				connected.free();
			}
			this.queue.clear();
			throw e;
		}
		for (; i < max; i++) {
			DeviceProxy temp = new DeviceProxy(type, deviceName, login, pwd, this.liveTime, this);
			this.queue.put(temp);
		}
	}

	private void getPoolNumber(int type) {
		this.min = getPoolMinNumber(type);
		// Invalid or non-positive values fall back to the defaults. For example, min "0" becomes
		// 1, and min "4" with max "3" makes max 4.
		if(this.min <= 0)
			this.min = 1;
		this.max = getPoolMaxNumber(type);
		if(this.max <= 0)
			this.max = 5;
		if(this.max < this.min)
			this.max = this.min;
	}

	private int getPoolMinNumber(int type) {
		try{
			String number = System.getProperty("net.belrerix.pki.devicepool.min." + type);
			if(number == null)
				return 1;
			else
				return Integer.valueOf(number);
		}catch(Throwable e){
			return 1;
		}
	}

	private int getPoolMaxNumber(int type) {
		try{
			String number = System.getProperty("net.belrerix.pki.devicepool.max." + type);
			if(number == null)
				return 5;
			else
				return Integer.valueOf(number);
		}catch(Throwable e){
			return 5;
		}
	}

	private void getLiveTime(int type) {
		try{
			String time = System.getProperty("net.belrerix.pki.devicepool.livetime." + type);
			if(time == null){
				liveTime = getDefaultLiveTime(type);
			}else{
				// The property is in seconds and is stored in milliseconds, so "60" becomes 60000.
				liveTime = Long.valueOf(time) * 1000;
			}
		}catch(Throwable e){
			liveTime = getDefaultLiveTime(type);
		}
	}

	/**
	 * 获取设备 <b><font color="red">使用完毕后需要将该设备返回到连接池中。</font></b>
	 * @return Device对象
	 * @throws PkiException
	 */
	public Device getDevice() throws PkiException {
		DeviceProxy deviceProxy = null;
		try {
			// Blocks until a proxy is free, so at most max devices are handed out at once.
			deviceProxy = this.queue.take();
		} catch (InterruptedException e) {
			throw new PkiException(e);
		}
		try {
			return deviceProxy.getDevice();
		} catch (PkiException e) {
			// 设备池里面的连接有问题
			// 丢弃当前设备，并把代理放回池中以便重新连接
			deviceProxy.free();
			put(deviceProxy);
			throw e;
		}
	}
	
	/**
	 * 尝试获取设备 <b><font color="red">使用完毕后需要将该设备返回到连接池中。</font></b>
	 * @param time 等待获取的时间，单位毫秒
	 * @return Device对象，超时返回null
	 * @throws PkiException
	 * @throws InterruptedException
	 */
	public Device getDevice(long time)throws PkiException, InterruptedException {
		DeviceProxy deviceProxy = null;
		// Returns null on timeout, with no proxy taken.
		deviceProxy = this.queue.poll(time, TimeUnit.MILLISECONDS);
		if(deviceProxy == null)
			return null;

		try {
			return deviceProxy.getDevice();
		} catch (PkiException e) {
			// 设备池里面的连接有问题
			// 丢弃当前设备，并把代理放回池中以便重新连接
			deviceProxy.free();
			put(deviceProxy);
			throw e;
		}
	}

	void put(DeviceProxy proxy) {
		// The contains check keeps the same proxy from being queued twice.
		if (this.queue.contains(proxy))
			return;
		// An interrupt during put is ignored and the put is retried until the proxy is back in the
		// queue.
		while (true) {
			try {
				this.queue.put(proxy);
			} catch (InterruptedException e) {
				continue;
			}
			break;
		}
	}

	/**
	 * Defaults in milliseconds: type 103 and unlisted types get 1,200,000, type 102 gets
	 * 12,000,000, and types 0 and 11 get -1. DeviceProxy never renews a connection when liveTime
	 * is negative.
	 */
	private long getDefaultLiveTime(int type) {
		long time = -1;
		if (type == 103)
			time = 1200 * 1000;
		else if (type == 102) {
			time = 1200 * 1000 * 10;
		} else if (type == 0 || type == 11) {
			time = -1;
		} else {
			time = 1200 * 1000;
		}
		return time;
	}
}
