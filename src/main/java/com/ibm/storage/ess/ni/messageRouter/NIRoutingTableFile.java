package com.ibm.storage.ess.ni.messageRouter;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * The routing table file: a line <code>local &lt;server name&gt;</code> names this server, and a
 * line <code>&lt;server name&gt; &lt;address&gt; &lt;port&gt;</code> per server, this one included,
 * gives where its inbound thread listens. Lines starting with <code>#</code> are comments.
 */
public class NIRoutingTableFile {

	private final String path;

	public NIRoutingTableFile(String path) {
		this.path = path;
	}

	/**
	 * Reads the file into the router's routes and this server's name.
	 */
	public void readRoutingTableFile() throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(path));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				// Splits on runs of whitespace. A blank line gives one empty field.
				String[] fields = line.trim().split("\\s+");
				if (fields[0].length() == 0 || fields[0].startsWith("#")) {
					continue;
				}
				// A later local line replaces the name. "local" with two more fields is read as a
				// route of that name.
				if (fields.length == 2 && fields[0].equals("local")) {
					NIMessageRouterMetaData.setEssServerName(fields[1]);
				} else if (fields.length == 3) {
					// A non-numeric port throws NumberFormatException rather than the IOException
					// for bad lines.
					NIMessageRouterFactory.getInstanceOf().addRoute(fields[0],
							new InetSocketAddress(InetAddress.getByName(fields[1]), Integer.parseInt(fields[2])));
				} else {
					// Routes added before the bad line stay in the router.
					throw new IOException("Bad routing table line in " + path + ": " + line);
				}
			}
		} finally {
			reader.close();
		}
	}
}
