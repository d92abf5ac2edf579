package com.nordetro.client;

import com.nordetro.client.netWork.OkHttpClientManager;

import org.junit.rules.ExternalResource;

import backend.BackendServer;

/**
 * Starts the backend stand-in on a free port of 127.0.0.1 and points the app at it.
 */
public class Backend extends ExternalResource {
	public BackendServer server;

	@Override
	protected void before() throws Throwable {
		server = new BackendServer(0).start();
		System.setProperty(OkHttpClientManager.SERVER_PROPERTY, server.base());
	}

	@Override
	protected void after() {
		System.clearProperty(OkHttpClientManager.SERVER_PROPERTY);
		server.stop();
	}
}
