/*
 * Tests HBaseDao.batchInsert against an in-process HBase started once per class by
 * MapiExample.start, which also sets the ZooKeeper quorum and port properties read by
 * MapiRecordHTable. Before each test the quorum is set again and the table is emptied. The tests
 * then write records and scan the recordDesc family to check row keys and cell values. Example:
 * invoker orderService, loginId 1001 and uid u1, starting 2024-01-02 03:04:05, give a key of
 * "ord_1001_u1", then 20240102030405, then 19 more digits.
 */
package com.renbeto.baseModules.openAPI.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renbeto.baseModules.openAPI.exception.MAPIException;
import com.renbeto.framework.nosql.hbase.LocalHTableProxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.hadoop.hbase.HBaseTestingUtility;
import org.apache.hadoop.hbase.HConstants;
import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.client.ResultScanner;
import org.apache.hadoop.hbase.client.Table;
import org.apache.hadoop.hbase.util.Bytes;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * HBaseDao.batchInsert against an in-process HBase.
 */
public class HBaseDaoTest {

	private static HBaseTestingUtility util;
	private static Table table;

	@BeforeClass
	public static void start() throws Exception {
		// The cluster runs once for the whole class; its client port stays set as a system
		// property.
		util = MapiExample.start();
		table = util.getConnection().getTable(MapiExample.TABLE);
	}

	@AfterClass
	public static void stop() throws Exception {
		// Cleared so that later test classes in the same JVM do not pick up this cluster.
		System.clearProperty(HConstants.ZOOKEEPER_QUORUM);
		System.clearProperty(HConstants.ZOOKEEPER_CLIENT_PORT);
		table.close();
		util.shutdownMiniCluster();
	}

	@Before
	public void quorum() throws Exception {
		// Set again because emptyListAndLocalProxyWriteNothing clears it; the port set by start
		// stays in place.
		System.setProperty(HConstants.ZOOKEEPER_QUORUM, "localhost");
		// Removes the rows but keeps the table.
		util.deleteTableData(MapiExample.TABLE);
	}

	@Test
	public void writesOneRowPerRecord() throws Exception {
		HBaseDao.instance().batchInsert(Arrays.asList(MapiExample.record("orderService", "1001", "u1"),
				MapiExample.record("pay", " ", "u2")));
		List<Result> rows = new ArrayList<Result>();
		try (ResultScanner scanner = table.getScanner(Bytes.toBytes(MapiRecordHTable.FAMILY))) {
			for (Result row : scanner) {
				rows.add(row);
			}
		}
		// The scanner returns rows in key order, and "ord_" sorts before "pay_", so the indexes
		// below are fixed.
		assertEquals(2, rows.size());
		String key = Bytes.toString(rows.get(0).getRow());
		assertTrue(key, key.matches("ord_1001_u120240102030405\\d{19}"));
		key = Bytes.toString(rows.get(1).getRow());
		// The blank loginId appears as 0 in the key, while its cell keeps the space.
		assertTrue(key, key.matches("pay_0_u220240102030405\\d{19}"));
		assertEquals("orderService", value(rows.get(0), ApiRecord.INVOKER_STR));
		assertEquals("200", value(rows.get(0), ApiRecord.STATUS));
		assertEquals("true", value(rows.get(0), ApiRecord.IS_SECURITY));
		assertEquals("2024-01-02 03:04:05:000", value(rows.get(0), ApiRecord.START_TIME));
		assertEquals(" ", value(rows.get(1), ApiRecord.LOGIN_ID));
		// aid was never set, yet the test expects it stored as an empty string.
		assertEquals("", value(rows.get(1), ApiRecord.AID));
		// The test expects all fourteen qualifiers to be written even when fields are unset.
		assertEquals(14, rows.get(1).size());
	}

	@Test
	public void emptyListAndLocalProxyWriteNothing() throws Exception {
		HBaseDao.instance().batchInsert(Collections.emptyList());
		// A null list must not throw either.
		HBaseDao.instance().batchInsert(null);
		// With the quorum property cleared, and provided hbase-mapi.properties names none,
		// createTable falls back to LocalHTableProxy, so the next insert reaches no table.
		System.clearProperty(HConstants.ZOOKEEPER_QUORUM);
		assertTrue(MapiRecordHTable.instance().createTable() instanceof LocalHTableProxy);
		HBaseDao.instance().batchInsert(Arrays.asList(MapiExample.record("orderService", "1", "u")));
		// Zero rows confirms that none of the three calls wrote anything.
		assertEquals(0, util.countRows(table));
	}

	@Test
	public void concurrentBatchesKeepTheirOwnStartTimesInTheRowKeys() throws Exception {
		Thread[] threads = new Thread[2];
		for (int t = 0; t < threads.length; t++) {
			final List<ApiRecord> batch = new ArrayList<ApiRecord>();
			for (int i = 0; i < 300; i++) {
				ApiRecord record = MapiExample.record("orderService", "1", "u" + t + "_" + i);
				record.setStartTime(new GregorianCalendar(2020 + t, t, 1 + t).getTime());
				batch.add(record);
			}
			threads[t] = new Thread(new Runnable() {
				@Override
				public void run() {
					HBaseDao.instance().batchInsert(batch);
				}
			});
			threads[t].start();
		}
		for (Thread thread : threads) {
			thread.join();
		}
		assertEquals(600, util.countRows(table));
		try (ResultScanner scanner = table.getScanner(Bytes.toBytes(MapiRecordHTable.FAMILY))) {
			for (Result row : scanner) {
				String key = Bytes.toString(row.getRow());
				String start = value(row, ApiRecord.START_TIME).replaceAll("\\D", "");
				// The key ends in 14 time digits followed by 19 more digits, so length-33 to
				// length-19 picks out the time. A cell of 2021-02-02 00:00:00:000 gives
				// 20210202000000. A key built with the other thread's time fails this check.
				assertEquals(start.substring(0, 14), key.substring(key.length() - 33, key.length() - 19));
			}
		}
	}

	@Test(expected = MAPIException.class)
	public void shortInvokerFails() {
		// The test expects a two-character invoker, shorter than the three-letter prefixes seen in
		// the keys, to raise MAPIException.
		HBaseDao.instance().batchInsert(Arrays.asList(MapiExample.record("ab", "1", "u")));
	}

	private static String value(Result row, byte[] column) {
		return Bytes.toString(row.getValue(Bytes.toBytes(MapiRecordHTable.FAMILY), column));
	}

}
