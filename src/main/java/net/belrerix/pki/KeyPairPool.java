/*
 * Keeps one shared pool of reusable key-pair proxies for each device, serial, key-pair type, label
 * and password, in a static registry that getInstance searches and free prunes. Each pool owns a
 * bounded queue. Callers take a proxy from it, and the proxy loads or renews its key pair. Proxies
 * return through put, including after a failed load. Pool sizes and live time come from system
 * properties keyed by device type, with fallbacks.
 */
package net.belrerix.pki;

import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public final class KeyPairPool
{
	private BlockingQueue<KeyPairProxy> queue;
	private long liveTime;
	private int min;
	private int max;
	private static ArrayList<KeyPairPoolInfo> list = new ArrayList<KeyPairPoolInfo>();

	/**
	 * The search is linear and the first match wins. A new pool is registered only after its
	 * constructor succeeds, so a failed load leaves no entry behind.
	 */
	public static synchronized KeyPairPool getInstance(int deviceType,String deviceSn,int deviceFlag,int keypairType,String keypairLabel,String pwd) throws PkiException
	{
		for(int i = 0;i < list.size();i++)
		{
			KeyPairPoolInfo info = list.get(i);
			if(info.match(deviceType,deviceSn,keypairType,keypairLabel,pwd))
				return info.getPool();
		}
		
		KeyPairPool pool;
		try
		{
			pool = new KeyPairPool(deviceType,deviceSn,deviceFlag,keypairType,keypairLabel,pwd);
		}
		catch(InterruptedException e)
		{
			throw new PkiException(e);
		}
		
		KeyPairPoolInfo info = new KeyPairPoolInfo(deviceType,deviceSn,keypairType,keypairLabel,pwd,pool);
		list.add(info);
		return pool;
	}

	public static synchronized void free(KeyPairPool pool)
	{
		for(int i = 0;i < list.size();i++)
		{
			KeyPairPoolInfo info = list.get(i);
			if(info.getPool() != pool) continue;
			
			// Releases each queued proxy's key pair, then drops the pool from the registry.
			for(KeyPairProxy proxy : pool.queue)
			{
				proxy.free();
			}

			pool.queue.clear();
			list.remove(i);
			break;
		}
	}

	private KeyPairPool(int deviceType,String deviceSn,int deviceFlag,int keypairType,String keypairLabel,String pwd) throws PkiException, InterruptedException
	{
		if(pwd == null || pwd.length() == 0) throw new PkiException("no pwd");
		
		getPoolNumber(deviceType);
		
		getLiveTime(deviceType);
		
		// The capacity equals max and exactly max proxies are added, so these puts never block.
		queue = new ArrayBlockingQueue<KeyPairProxy>(max);
		int i = 0;

		// The first min proxies load their key pair now, so a bad password or a missing key fails
		// construction. The rest stay empty until first use.
		for(i = 0;i < min;i++)
		{
			KeyPairProxy proxy = new KeyPairProxy(deviceType,deviceSn,deviceFlag,keypairType,keypairLabel,pwd,liveTime,this);
			proxy.getKeyPair();
			queue.put(proxy);
		}

		for(;i < max;i++)
		{
			KeyPairProxy proxy = new KeyPairProxy(deviceType,deviceSn,deviceFlag,keypairType,keypairLabel,pwd,liveTime,this);
			queue.put(proxy);
		}
	}

	/**
	 * Example: a min property of 5 and a max property of 3 give min 5 and max 5. Zero or negative
	 * values fall back to 1 and 10.
	 */
	private void getPoolNumber(int deviceType)
	{
		min = getPoolMinNumber(deviceType);
		if(min <= 0) min = 1;

		max = getPoolMaxNumber(deviceType);
		if(max <= 0) max = 10;

		if(max < min) max = min;
	}

	private int getPoolMinNumber(int deviceType)
	{
		try
		{
			String minNumber = System.getProperty("net.belrerix.pki.keypairpool.min." + deviceType);
			if(minNumber == null) return 1;

			// A non-numeric value throws, and the catch below turns it into the default 1.
			return Integer.valueOf(minNumber);
		}
		catch(Throwable e)
		{
			return 1;
		}
	}

	private int getPoolMaxNumber(int deviceType)
	{
		try
		{
			String maxNumber = System.getProperty("net.belrerix.pki.keypairpool.max." + deviceType);
			if(maxNumber == null) return 10;

			return Integer.valueOf(maxNumber);
		}
		catch(Throwable e)
		{
			return 10;
		}
	}

	private void getLiveTime(int deviceType)
	{
		try
		{
			String liveTimeStr = System.getProperty("net.belrerix.pki.keypairpool.livetime." + deviceType);

			if(liveTimeStr == null)
			{
				liveTime = getDefaultLiveTime(deviceType);
			}
			else
			{
				// The property is in seconds, so "30" becomes 30000 ms. A negative value never
				// expires and zero renews on every take, as the proxy checks.
				liveTime = Long.valueOf(liveTimeStr) * 1000;
			}
		}
		catch(Throwable e)
		{
			liveTime = getDefaultLiveTime(deviceType);
		}
	}

	/**
	 * Blocks until a proxy is free. If the load fails, the proxy is cleared and requeued so the
	 * pool does not shrink, and the error is rethrown.
	 */
	public KeyPair getKeyPair() throws PkiException
	{
		KeyPairProxy proxy;
		try
		{
			proxy = queue.take();
		}
		catch(InterruptedException e)
		{
			throw new PkiException(e);
		}

		try
		{
			return proxy.getKeyPair();
		}
		catch(PkiException e)
		{
			proxy.free();
			put(proxy);
			throw e;
		}
	}

	/**
	 * Works like the blocking form but returns null when no proxy frees up within the timeout. An
	 * interruption propagates instead of being wrapped.
	 */
	public KeyPair getKeyPair(long timeoutMillis) throws PkiException, InterruptedException
	{
		KeyPairProxy proxy = queue.poll(timeoutMillis,TimeUnit.MILLISECONDS);
		if(proxy == null) return null;

		try
		{
			return proxy.getKeyPair();
		}
		catch(PkiException e)
		{
			proxy.free();
			put(proxy);
			throw e;
		}
	}

	/**
	 * Ignores a proxy that is already queued, so returning the same proxy twice adds no duplicate.
	 * An interrupt while waiting for room is retried.
	 */
	void put(KeyPairProxy proxy)
	{
		if(queue.contains(proxy)) return;

		while(true)
		{
			try
			{
				queue.put(proxy);
				break;
			}
			catch(InterruptedException e)
			{
				// retry until the proxy is back in the queue
			}
		}
	}

	private long getDefaultLiveTime(int deviceType)
	{
		if(deviceType == 103) return 1200000; //1000 * 60 * 20
		if(deviceType == 102) return 12000000; //1000 * 60 * 200
		// A result of -1 means these key pairs never expire.
		if(deviceType == 0 || deviceType == 11) return -1;

		return 1200000; //1000 * 60 * 20
	}
}
