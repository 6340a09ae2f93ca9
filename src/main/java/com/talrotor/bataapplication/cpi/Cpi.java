/*
 * Mutable data holder of string fields with getters and setters and no other logic. It has no
 * constructor or initializers, so every field is null until set. The device IP is kept in two
 * independent fields, deviceIp and DEVICEIP, each with its own accessor pair, and setting one
 * never changes the other. The field names double as property names for any reflection-based
 * serializer, so renaming a field can change the serialized form.
 */
package com.talrotor.bataapplication.cpi;

public class Cpi {
	/**
	 * Separate from DEVICEIP; read through getDeviceIp and written through setDeviceIp.
	 */
	private String deviceIp;
	private String lat;
	private String lang;

	public String getApplicationKey() {
		return ApplicationKey;
	}

	public void setApplicationKey(String applicationKey) {
		ApplicationKey = applicationKey;
	}

	public String getMID() {
		return MID;
	}

	public void setMID(String mID) {
		MID = mID;
	}

	public String getPID() {
		return PID;
	}

	public void setPID(String pID) {
		PID = pID;
	}

	public String getAPPID() {
		return APPID;
	}

	public void setAPPID(String aPPID) {
		APPID = aPPID;
	}

	public String getSTATUS() {
		return STATUS;
	}

	public void setSTATUS(String sTATUS) {
		STATUS = sTATUS;
	}

	public String getCURRENCY() {
		return CURRENCY;
	}

	public void setCURRENCY(String cURRENCY) {
		CURRENCY = cURRENCY;
	}

	public String getSSKEY() {
		return SSKEY;
	}

	public void setSSKEY(String sSKEY) {
		SSKEY = sSKEY;
	}

	public String getEX1() {
		return EX1;
	}

	public void setEX1(String eX1) {
		EX1 = eX1;
	}

	public String getEX2() {
		return EX2;
	}

	public void setEX2(String eX2) {
		EX2 = eX2;
	}

	public String getEX3() {
		return EX3;
	}

	public void setEX3(String eX3) {
		EX3 = eX3;
	}

	public String getEX4() {
		return EX4;
	}

	public void setEX4(String eX4) {
		EX4 = eX4;
	}

	public String getEX5() {
		return EX5;
	}

	public void setEX5(String eX5) {
		EX5 = eX5;
	}

	public String getDEVICEBUILDNUMBER() {
		return DEVICEBUILDNUMBER;
	}

	public void setDEVICEBUILDNUMBER(String dEVICEBUILDNUMBER) {
		DEVICEBUILDNUMBER = dEVICEBUILDNUMBER;
	}

	public String getANDROIDID() {
		return ANDROIDID;
	}

	public void setANDROIDID(String aNDROIDID) {
		ANDROIDID = aNDROIDID;
	}

	public String getDEVICEOSVERSION() {
		return DEVICEOSVERSION;
	}

	public void setDEVICEOSVERSION(String dEVICEOSVERSION) {
		DEVICEOSVERSION = dEVICEOSVERSION;
	}

	public String getDEVICENAME() {
		return DEVICENAME;
	}

	public void setDEVICENAME(String dEVICENAME) {
		DEVICENAME = dEVICENAME;
	}

	/**
	 * Returns DEVICEIP, not deviceIp; the two accessor pairs differ only in letter case.
	 */
	public String getDEVICEIP() {
		return DEVICEIP;
	}

	public void setDEVICEIP(String dEVICEIP) {
		DEVICEIP = dEVICEIP;
	}

	public String getCarrier() {
		return Carrier;
	}

	public void setCarrier(String carrier) {
		Carrier = carrier;
	}

	public String getGoogleID() {
		return GoogleID;
	}

	public void setGoogleID(String googleID) {
		GoogleID = googleID;
	}

	public String getAPPVERSION() {
		return APPVERSION;
	}

	public void setAPPVERSION(String aPPVERSION) {
		APPVERSION = aPPVERSION;
	}

	public String getAPPPACKAGE() {
		return APPPACKAGE;
	}

	public void setAPPPACKAGE(String aPPPACKAGE) {
		APPPACKAGE = aPPPACKAGE;
	}

	public String getWIFI() {
		return WIFI;
	}

	public void setWIFI(String wIFI) {
		WIFI = wIFI;
	}

	/**
	 * Declared after their accessors; the order of declaration has no effect on behavior.
	 */
	private String ApplicationKey;
	private String MID;
	private String PID;
	private String APPID;
	private String STATUS;
	private String CURRENCY;
	private String SSKEY;
	private String EX1;
	private String EX2;
	private String EX3;
	private String EX4;
	private String EX5;
	
	//Device details
	private String DEVICEBUILDNUMBER;
	private String ANDROIDID;
	private String DEVICEOSVERSION;
	private String DEVICENAME;
	private String DEVICEIP;
	private String Carrier;
	private String GoogleID;
	private String APPVERSION;
	private String APPPACKAGE;
	private String WIFI;

	/**
	 * Reads the lower-case deviceIp field, which setDEVICEIP never writes.
	 */
	public String getDeviceIp() {
		return deviceIp;
	}

	/**
	 * lat and lang are read and written on their own, with no check that they form a valid pair.
	 */
	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public void setDeviceIp(String deviceIp) {
		this.deviceIp = deviceIp;
	}
}
