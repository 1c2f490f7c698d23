/* Part of the stub server (stubs/server) that stands in for the app's content servers. */
package com.calbedor.stubserver;

/** Answers a request. A handler added with {@link StubServer#any} answers null for requests that aren't its own. */
public interface Handler {
	Response handle(Request request) throws Exception;
}
