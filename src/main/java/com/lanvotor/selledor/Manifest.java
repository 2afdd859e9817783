package com.lanvotor.selledor;

/**
 * 权限
 */
public final class Manifest {

	/**
	 * 权限实现
	 *
	 */
	public static final class permission {
		//小米推送
		public static final java.lang.String MIPUSH_RECEIVE = "com.lanvotor.selledor.permission.MIPUSH_RECEIVE";
	}

}
