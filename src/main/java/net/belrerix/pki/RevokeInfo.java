package net.belrerix.pki;

import java.util.Date;

/**
 * 证书废除信息
 */
public final class RevokeInfo
{
	/**
	 * 未指定
	 * @see #getReason()
	 */
	public final static int UNSPECIFIED=0x0;
	
	/**
	 * 密钥泄漏
	 * @see #getReason()
	 */
	public final static int KEYCOMPROMISE=0x1;
	
	/**
	 * CA泄漏
	 * @see #getReason()
	 */
	public final static int CACOMPROMISE=0x2;
	
	/**
	 * 从属关系改变
	 * @see #getReason()
	 */
	public final static int AFFILIATION_CHANGED=0x3;
	
	/**
	 * 被取代
	 * @see #getReason()
	 */
	public final static int SUPERSEDED=0x4;
	
	/**
	 * 终止操作
	 * @see #getReason()
	 */
	public final static int CESSATION_OF_OPERATION=0x5;
	
	/**
	 * 证书挂起
	 * @see #getReason()
	 */
	public final static int CERTIFATE_HOLD=0x6;
	
	private Date time;
	private int reason;
	
	/**
	 * @param time 证书废除时间
	 * @param reason 证书废除原因
	 */
	public RevokeInfo(Date time,int reason)
	{
		// Neither value is checked or copied: any int is accepted as a reason, not just 0 to 6,
		// and the Date is shared with the caller.
		this.time=time;
		this.reason=reason;
	}
	
	/**
	 * 证书废除时间
	 * @return
	 */
	public Date getTime()
	{
		return this.time;
	}
	
	/**
	 * 证书废除原因
	 * @return 
	 * <br>{@link #UNSPECIFIED 未指定}
	 * <br>{@link #KEYCOMPROMISE 密钥泄漏}
	 * <br>{@link #CACOMPROMISE CA泄漏}
	 * <br>{@link #AFFILIATION_CHANGED 从属关系改变}
	 * <br>{@link #SUPERSEDED 被取代}
	 * <br>{@link #CESSATION_OF_OPERATION 终止操作}
	 * <br>{@link #CERTIFATE_HOLD 证书挂起}
	 */
	public int getReason()
	{
		return this.reason;
	}
}
