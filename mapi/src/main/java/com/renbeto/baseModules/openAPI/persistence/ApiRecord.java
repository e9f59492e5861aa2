/*
 * Plain holder for one API call, together with the column qualifiers under which each field is
 * stored in the recordDesc family. There are fourteen qualifiers and fourteen fields. HBaseDaoTest
 * expects a stored row to hold all fourteen cells, even for fields never set. Nothing here
 * validates or copies values: any object field may be null, and status defaults to 0.
 */
package com.renbeto.baseModules.openAPI.persistence;

import java.nio.charset.StandardCharsets;
import java.util.Date;

/**
 * One open API call, as HBaseDao writes it to the record table.
 */
public class ApiRecord {

	/**
	 * Column qualifiers in the recordDesc family.
	 */
	public static final byte[] STATUS = "status".getBytes(StandardCharsets.UTF_8);
	/**
	 * Qualifier names do not always match field names: this one holds adapterParamStr.
	 */
	public static final byte[] ADAPTER_PARAM = "adapterParam".getBytes(StandardCharsets.UTF_8);
	public static final byte[] AID = "aid".getBytes(StandardCharsets.UTF_8);
	public static final byte[] END_TIME = "endTime".getBytes(StandardCharsets.UTF_8);
	public static final byte[] EXCEPTION_DESC = "exceptionDesc".getBytes(StandardCharsets.UTF_8);
	public static final byte[] INVOKER_STR = "invokerStr".getBytes(StandardCharsets.UTF_8);
	public static final byte[] IP_CHAIN = "ipChain".getBytes(StandardCharsets.UTF_8);
	/**
	 * Holds the security field; HBaseDaoTest reads a true value back as the text "true".
	 */
	public static final byte[] IS_SECURITY = "isSecurity".getBytes(StandardCharsets.UTF_8);
	/**
	 * Holds serviceParamStr, although the names differ.
	 */
	public static final byte[] SERVER_PARAM = "serverParam".getBytes(StandardCharsets.UTF_8);
	/**
	 * HBaseDaoTest expects a start of 03:04:05 on 2 January 2024 to be stored as the text
	 * 2024-01-02 03:04:05:000.
	 */
	public static final byte[] START_TIME = "startTime".getBytes(StandardCharsets.UTF_8);
	public static final byte[] UID = "uid".getBytes(StandardCharsets.UTF_8);
	public static final byte[] RESPONSE_BODY = "responseBody".getBytes(StandardCharsets.UTF_8);
	public static final byte[] ASYNC_TOKEN = "asyncToken".getBytes(StandardCharsets.UTF_8);
	public static final byte[] LOGIN_ID = "loginId".getBytes(StandardCharsets.UTF_8);

	private String loginId;
	private String invokerStr;
	private String uid;
	private String adapterParamStr;
	private String aid;
	private String exceptionDesc;
	private String ipChain;
	private String serviceParamStr;
	private String responseBody;
	private String asyncToken;
	/**
	 * A primitive, so an unset status reads 0; HBaseDaoTest stores 200 and reads back "200".
	 */
	private int status;
	/**
	 * A boxed Boolean, so unlike status it can be null.
	 */
	private Boolean security;
	/**
	 * The Date fields keep the object passed in and the getters return that same object, so
	 * changing the Date later changes the record.
	 */
	private Date startTime;
	private Date endTime;

	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public String getInvokerStr() {
		return invokerStr;
	}

	public void setInvokerStr(String invokerStr) {
		this.invokerStr = invokerStr;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getAdapterParamStr() {
		return adapterParamStr;
	}

	public void setAdapterParamStr(String adapterParamStr) {
		this.adapterParamStr = adapterParamStr;
	}

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getExceptionDesc() {
		return exceptionDesc;
	}

	public void setExceptionDesc(String exceptionDesc) {
		this.exceptionDesc = exceptionDesc;
	}

	public String getIpChain() {
		return ipChain;
	}

	public void setIpChain(String ipChain) {
		this.ipChain = ipChain;
	}

	public String getServiceParamStr() {
		return serviceParamStr;
	}

	public void setServiceParamStr(String serviceParamStr) {
		this.serviceParamStr = serviceParamStr;
	}

	public String getResponseBody() {
		return responseBody;
	}

	public void setResponseBody(String responseBody) {
		this.responseBody = responseBody;
	}

	public String getAsyncToken() {
		return asyncToken;
	}

	public void setAsyncToken(String asyncToken) {
		this.asyncToken = asyncToken;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Boolean getSecurity() {
		return security;
	}

	public void setSecurity(Boolean security) {
		this.security = security;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

}
