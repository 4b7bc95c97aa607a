package net.belrerix.pki;

/**
 * RSA_OAEP加密参数
 */
public class RSAOAEPParam
{
	private int hashAlgo;
	private int mgfAlgo;
	private byte[] label;
	
	/**
	 * @param hashAlgo Hash算法
	 * @param mgfAlgo 掩码生成函数(Mask Generation Function)
	 * @param label 标签散列
	 */
	public RSAOAEPParam(int hashAlgo,int mgfAlgo,byte[] label)
	{
		this.hashAlgo=hashAlgo;
		this.mgfAlgo=mgfAlgo;
		// The label array is kept by reference and getLabel() returns the same array, so later
		// changes by the caller show up here.
		this.label=label;
	}
	
	/**
	 * 获取Hash算法
	 * @return
	 */
	public int getHashAlgo()
	{
		return this.hashAlgo;
	}
	
	/**
	 * 获取掩码生成函数算法(Mask Generation Function)
	 * @return
	 */
	public int getMGFAlgo()
	{
		return this.mgfAlgo;
	}
	
	/**
	 * 获取标签散列
	 * @return
	 */
	public byte[] getLabel()
	{
		return this.label;
	}
}
