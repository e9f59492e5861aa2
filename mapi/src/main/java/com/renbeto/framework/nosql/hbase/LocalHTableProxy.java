package com.renbeto.framework.nosql.hbase;

import java.io.IOException;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.client.HTable;

/**
 * Stands in for a table when no HBase is configured; it has no connection and is not written to.
 */
public class LocalHTableProxy extends HTable {

	public LocalHTableProxy(String tableName) throws IOException {
		// HBaseDao returns before any put, so this table is only created and closed.
		super((Configuration) null, tableName);
	}

	/**
	 * Nothing to release; the base close() would fail on the missing pool.
	 */
	@Override
	public void close() {
	}

}
