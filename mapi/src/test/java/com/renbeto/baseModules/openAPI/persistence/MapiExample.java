/*
 * Shared by HBaseDaoTest and also runnable on its own. start() brings up an in-process ZooKeeper
 * and HBase, creates the record table with the recordDesc family, and publishes the quorum and
 * port as system properties so MapiRecordHTable connects to it. record() builds a fixed sample
 * ApiRecord. main inserts two records through HBaseDao, prints each row's key and its
 * qualifier=value cells, then shuts everything down.
 */
package com.renbeto.baseModules.openAPI.persistence;

import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.hadoop.hbase.Cell;
import org.apache.hadoop.hbase.CellUtil;
import org.apache.hadoop.hbase.HBaseTestingUtility;
import org.apache.hadoop.hbase.HConstants;
import org.apache.hadoop.hbase.TableName;
import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.client.ResultScanner;
import org.apache.hadoop.hbase.client.Table;
import org.apache.hadoop.hbase.util.Bytes;

/**
 * Runs HBase in-process, writes two records through HBaseDao and prints the rows scanned back.
 */
public class MapiExample {

	static final TableName TABLE = TableName.valueOf(MapiRecordHTable.TABLE_NAME);

	/**
	 * Starts the mini cluster, creates the record table and points the setting at it.
	 */
	static HBaseTestingUtility start() throws Exception {
		HBaseTestingUtility util = new HBaseTestingUtility();
		// ZooKeeper starts first so the HBase cluster can use it; its client port is read back
		// below.
		util.startMiniZKCluster();
		// One master and one region server.
		util.startMiniHBaseCluster(1, 1);
		util.createTable(TABLE, MapiRecordHTable.FAMILY);
		System.setProperty(HConstants.ZOOKEEPER_QUORUM, "localhost");
		// System properties take precedence over hbase-mapi.properties in
		// MapiRecordHTable.setting.
		System.setProperty(HConstants.ZOOKEEPER_CLIENT_PORT,
				String.valueOf(util.getZkCluster().getClientPort()));
		return util;
	}

	/**
	 * A record that started 2024-01-02 03:04:05.
	 */
	static ApiRecord record(String invoker, String loginId, String uid) {
		ApiRecord record = new ApiRecord();
		record.setInvokerStr(invoker);
		record.setLoginId(loginId);
		record.setUid(uid);
		record.setStatus(200);
		record.setSecurity(true);
		// Months start at 0, so 0 means January; the time is in the JVM's default time zone. The
		// start and end fields share this one Date object.
		Date time = new GregorianCalendar(2024, 0, 2, 3, 4, 5).getTime();
		record.setStartTime(time);
		record.setEndTime(time);
		return record;
	}

	public static void main(String[] args) throws Exception {
		HBaseTestingUtility util = start();
		HBaseDao.instance().batchInsert(Arrays.asList(record("orderService", "1001", "u1"),
				record("payService", "", "u2")));
		try (Table table = util.getConnection().getTable(TABLE);
				ResultScanner rows = table.getScanner(Bytes.toBytes(MapiRecordHTable.FAMILY))) {
			for (Result row : rows) {
				StringBuilder line = new StringBuilder(Bytes.toString(row.getRow()));
				for (Cell cell : row.rawCells()) {
					line.append(' ').append(Bytes.toString(CellUtil.cloneQualifier(cell)))
							.append('=').append(Bytes.toString(CellUtil.cloneValue(cell)));
				}
				System.out.println(line);
			}
		}
		util.shutdownMiniCluster();
		// Ends the JVM even if threads left over from the cluster are still running.
		System.exit(0);
	}

}
