/*
 * Writes batches of ApiRecord entries to an HBase table, one row per record, with each field
 * stored as UTF-8 text under the "recordDesc" column family. batchInsert gets a table from
 * MapiRecordHTable and skips writing when that table is a LocalHTableProxy. Otherwise it puts
 * every row, flushes once and closes the table in finally, rethrowing any failure as
 * MAPIException. One eagerly created instance is shared through instance().
 */
package com.renbeto.baseModules.openAPI.persistence;

import com.renbeto.baseModules.openAPI.exception.MAPIException;
import com.renbeto.framework.nosql.hbase.HBaseUtils;
import com.renbeto.framework.nosql.hbase.LocalHTableProxy;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.codec.Charsets;
import org.apache.commons.lang3.StringUtils;
import org.apache.hadoop.hbase.client.HTable;
import org.apache.hadoop.hbase.client.Put;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HBaseDao {

	private final static Logger LOGGER = LoggerFactory
			.getLogger(HBaseDao.class);

	private static final Charset DEFAULT = Charsets.UTF_8;
	private static final byte[] columnBytes = "recordDesc".getBytes(DEFAULT);
	private final static String KEY_FORMAT =
			"yyyyMMddHHmmss";

	private static HBaseDao dao = new HBaseDao();

	private HBaseDao() {
	}

	/**
	 * Null or empty values are passed to the Put as null.
	 */
	private byte[] getBytes(String value) {
		if (StringUtils.isEmpty(value)) {
			return null;
		} else {
			return value.getBytes(DEFAULT);
		}
	}
	
	private byte[] getDateBytes(Date date){
		// A new formatter is made per call because SimpleDateFormat is not thread-safe.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
		return format.format(date).getBytes(DEFAULT);
	}

	public static HBaseDao instance() {
		return dao;
	}

	public void batchInsert(List<ApiRecord> records) {
		HTable table = null;
		try {
			// An empty or null batch returns before any table is created.
			if (records == null || records.size() == 0) {
				return;
			}
			
			table = MapiRecordHTable.instance().createTable();

			// A local proxy table is not written to
			if (table instanceof LocalHTableProxy) {
				return;
			}

			for (ApiRecord record : records) {

				String loginId = record.getLoginId();
				// The "0" substitute is used only in the row key; the LOGIN_ID column below gets
				// the original value.
				if (StringUtils.isBlank(loginId)) {
					loginId = "0";
				}

				// The row key joins the first three characters of the invoker string, "_", the
				// login id, "_", the uid, the start time as yyyyMMddHHmmss and
				// HBaseUtils.getThisTimeDesc(). For invoker "abcdef", a blank login and uid "42",
				// the key begins "abc_0_42". An invoker string shorter than three characters makes
				// substring throw, which ends the batch.
				Put put = new Put((record.getInvokerStr().substring(0, 3)
						+ "_" + loginId + "_" + record.getUid()
						+ new SimpleDateFormat(KEY_FORMAT).format(record.getStartTime()) + HBaseUtils
							.getThisTimeDesc()).getBytes(DEFAULT));

				put.add(columnBytes, ApiRecord.STATUS,
						getBytes(String.valueOf(record.getStatus())));
				put.add(columnBytes, ApiRecord.ADAPTER_PARAM,
						getBytes(record.getAdapterParamStr()));
				
				put.add(columnBytes, ApiRecord.AID, getBytes(record.getAid()));
				put.add(columnBytes, ApiRecord.END_TIME, getDateBytes(record.getEndTime()));

				put.add(columnBytes, ApiRecord.EXCEPTION_DESC,
						getBytes(record.getExceptionDesc()));
				put.add(columnBytes, ApiRecord.INVOKER_STR,
						getBytes(record.getInvokerStr()));

				put.add(columnBytes, ApiRecord.IP_CHAIN,
						getBytes(record.getIpChain()));
				put.add(columnBytes, ApiRecord.IS_SECURITY,
						getBytes(record.getSecurity().toString()));

				put.add(columnBytes, ApiRecord.SERVER_PARAM,
						getBytes(record.getServiceParamStr()));
				put.add(columnBytes, ApiRecord.START_TIME, getDateBytes(record.getStartTime()));

				put.add(columnBytes, ApiRecord.UID, getBytes(record.getUid()));
				put.add(columnBytes, ApiRecord.RESPONSE_BODY,
						getBytes(record.getResponseBody()));
				
				put.add(columnBytes, ApiRecord.ASYNC_TOKEN,
						getBytes(record.getAsyncToken()));
				
				put.add(columnBytes, ApiRecord.LOGIN_ID,
						getBytes(record.getLoginId()));

				table.put(put);
			}

			// Puts are flushed together once the whole batch has been added.
			table.flushCommits();
		} catch (Exception e) {
			throw new MAPIException("HBASE日志插入异常", e);
			
		} finally {
			// A failed close is only logged, so it never replaces an exception already being
			// thrown.
			if (null != table) {
				try {
					table.close();
				} catch (Exception e) {
					LOGGER.error("hbase表关闭异常", e);
				}
			}
		}

	}

}
