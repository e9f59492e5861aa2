package com.renbeto.baseModules.openAPI.persistence;

import com.renbeto.framework.nosql.hbase.LocalHTableProxy;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.HBaseConfiguration;
import org.apache.hadoop.hbase.HConstants;
import org.apache.hadoop.hbase.client.HTable;

/**
 * Gives the table of API call records. The quorum and client port are read from
 * hbase-mapi.properties on the classpath; system properties of the same name override them.
 */
public class MapiRecordHTable {

	public static final String TABLE_NAME = "mapi_record";
	public static final String FAMILY = "recordDesc";

	/**
	 * Reads the properties once, at class load. A missing file leaves them empty, so only system
	 * properties can then supply a quorum.
	 */
	private static MapiRecordHTable table = new MapiRecordHTable();

	private final Properties settings = new Properties();

	private MapiRecordHTable() {
		try (InputStream in = MapiRecordHTable.class
				.getResourceAsStream("/hbase-mapi.properties")) {
			if (in != null) {
				settings.load(in);
			}
		} catch (IOException e) {
			throw new IllegalStateException("hbase-mapi.properties", e);
		}
	}

	public static MapiRecordHTable instance() {
		return table;
	}

	/**
	 * With no quorum set, a LocalHTableProxy that is not written to.
	 */
	public HTable createTable() throws IOException {
		// Read on each call, so system properties set later still apply to the next table.
		String quorum = setting(HConstants.ZOOKEEPER_QUORUM);
		if (StringUtils.isBlank(quorum)) {
			return new LocalHTableProxy(TABLE_NAME);
		}
		Configuration conf = HBaseConfiguration.create();
		conf.set(HConstants.ZOOKEEPER_QUORUM, quorum);
		// Without a port, the HBaseConfiguration default stays.
		String port = setting(HConstants.ZOOKEEPER_CLIENT_PORT);
		if (StringUtils.isNotBlank(port)) {
			conf.set(HConstants.ZOOKEEPER_CLIENT_PORT, port);
		}
		return new HTable(conf, TABLE_NAME);
	}

	private String setting(String key) {
		return System.getProperty(key, settings.getProperty(key));
	}

}
