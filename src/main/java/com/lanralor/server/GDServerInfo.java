/*
 * Holds process-wide configuration as mutable static fields that other code fills in and reads.
 * Small helpers test platformId and gameEdition against fixed values.
 */
package com.lanralor.server;

public class GDServerInfo
{
	public final static String GOOD_PLAT_ID = "1";

	public static final String LOG_TAG = "Good321";
	public static boolean isDebugMode = true;
	public static String channel = "";
	public static String platformId = "";
	public static String gameId = "";
	public static String publicKey = "";
	public static String childChannel = "";
	public static String serverIP = "";
	public static String gamelogid = "1";
	public static String payType = "";
	public static String chargeType = "";
	public static String logPublicKey = "";
	
	public static String SECRET_GOODSDK = "YOUR_SECRET_KEY";
	
	public static boolean alreadyInit = false;
	public static int adchannel = -1;
	public static String adsubchannel = "-1";
	public static boolean needInitSvr = false; 
	public static int gameEdition = -1;
	//第三方SDK版本号
	public static String sdkVersion = "";
	
	public static final boolean isGoodLib()
	{
		// Compares against GOOD_PLAT_ID. platformId starts empty, so this is false until it is
		// assigned, and assigning null would make this call throw.
		return platformId.equals(GOOD_PLAT_ID);
	}
	
	private enum GameEdition
	{
		STAND_ALONE(1),
		NETWORK(2),
		;
		
		private final int value ;
		GameEdition(int value)
		{
			this.value = value ;
		}

		public int getValue()
		{
			return value;
		}

	}
	
	/**
	 * gameEdition starts at -1, which matches neither enum value, so both isNetEdition and
	 * isStandEdition stay false until it is set to 1 or 2.
	 */
	public static final boolean isNetEdition()
	{
		return gameEdition == GameEdition.NETWORK.getValue();
	}
	
	public static final boolean isStandEdition()
	{
		return gameEdition == GameEdition.STAND_ALONE.getValue();
	}
	
	
	
}
