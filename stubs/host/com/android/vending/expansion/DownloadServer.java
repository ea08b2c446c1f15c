/*
 * Stand-in for the store's download server, which is not here: an HTTP server on 127.0.0.1 that
 * serves one folder, with Jetty's ResourceHandler answering "Range: bytes=N-" requests.
 */
package com.android.vending.expansion;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ResourceHandler;
import org.eclipse.jetty.util.resource.ResourceFactory;

import java.io.File;

public class DownloadServer implements AutoCloseable {
	private final Server mServer = new Server();

	public DownloadServer(File folder) throws Exception {
		ServerConnector connector = new ServerConnector(mServer);
		connector.setHost("127.0.0.1");
		connector.setPort(0);
		mServer.addConnector(connector);
		ResourceHandler files = new ResourceHandler();
		files.setBaseResource(ResourceFactory.of(mServer).newResource(folder.toPath()));
		mServer.setHandler(files);
		mServer.start();
	}

	/** The URL of a file in the served folder. */
	public String url(String fileName) {
		return "http://127.0.0.1:" + ((ServerConnector) mServer.getConnectors()[0]).getLocalPort() + "/" + fileName;
	}

	@Override
	public void close() throws Exception {
		mServer.stop();
	}
}
