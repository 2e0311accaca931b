/*
 * Tests ConfigLoader against a local HTTP server where /config answers 200 with a small JSON body
 * and /broken answers 500. Loads finish asynchronously, so await polls a condition while idling
 * the main looper. logged counts "LR" log lines that start with a prefix, to tell when a failed
 * load has been reported. A later failure, by status or by a refused connection, must leave the
 * last good configuration in place.
 */
package com.zalvebex.lr.library.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ConfigLoaderTest {
  private HttpServer server;
  private String base;

  @Before
  public void startServer() throws Exception {
    // Port 0 lets the system choose a free port; a backlog of 0 takes the system default.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/config", exchange -> {
      byte[] body = "{\"zones\":[\"a\"]}".getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.createContext("/broken", exchange -> {
      // A length of -1 sends the headers with no body.
      exchange.sendResponseHeaders(500, -1);
      exchange.close();
    });
    server.start();
    base = "http://127.0.0.1:" + server.getAddress().getPort();
  }

  @After
  public void stopServer() {
    server.stop(0);
  }

  private static void await(BooleanSupplier done) throws InterruptedException {
    // Gives up after 1000 rounds of 10 ms, about 10 seconds, and the assertion below then fails.
    for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertTrue(done.getAsBoolean());
  }

  private static long logged(String start) {
    return ShadowLog.getLogsForTag("LR").stream().filter(log -> log.msg.startsWith(start)).count();
  }

  @Test
  public void loadHandsTheResponseToTheLoader() throws Exception {
    ConfigLoader loader = new ConfigLoader();
    loader.load(base + "/config");
    await(() -> loader.getConfiguration() != null);
    assertEquals("{\"zones\":[\"a\"]}", loader.getConfiguration());
    assertTrue(ShadowLog.getLogsForTag("LR").get(0).msg.matches("Config load completed in \\d+ms"));
  }

  @Test
  public void failedLoadsKeepTheConfiguration() throws Exception {
    ConfigLoader loader = new ConfigLoader();
    loader.load(base + "/config");
    await(() -> loader.getConfiguration() != null);
    loader.load(base + "/broken");
    await(() -> logged("Config load failed") == 1);
    // With the server stopped, the next load fails while connecting rather than on a status.
    server.stop(0);
    loader.load(base + "/config");
    await(() -> logged("Config load failed") == 2);
    assertEquals("{\"zones\":[\"a\"]}", loader.getConfiguration());
  }
}
