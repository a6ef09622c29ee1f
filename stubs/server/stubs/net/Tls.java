package stubs.net;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * TLS for the stand-ins, since the app turns every service address into https: a key made at
 * run time by the JDK's keytool for 127.0.0.1, served by an HttpsServer and trusted by the run.
 */
public class Tls
{
	private static final char[] PASSWORD = "stand-in".toCharArray();

	/**
	 * One SSLContext holding the key and trusting it. The key is made once per JVM (its store is
	 * named by a system property), as the default socket factory it is trusted by is JVM-wide while
	 * each Robolectric sandbox starts its own stand-ins.
	 */
	public static SSLContext selfSigned() throws Exception
	{
		String made = System.getProperty("stubs.tls.store");
		File store = made == null ? null : new File(made);
		if (store == null) {
			store = new File(Files.createTempDirectory("tls").toFile(), "key.p12");
			Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
					"-genkeypair", "-keyalg", "RSA", "-keysize", "2048", "-alias", "stand-in", "-dname", "CN=127.0.0.1",
					"-ext", "san=ip:127.0.0.1,dns:localhost", "-validity", "2", "-storetype", "PKCS12",
					"-keystore", store.getPath(), "-storepass", new String(PASSWORD)).inheritIO().start();
			if (keytool.waitFor() != 0) throw new IllegalStateException("keytool failed");
			System.setProperty("stubs.tls.store", store.getPath());
		}
		KeyStore keys = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(store);
		keys.load(in, PASSWORD);
		in.close();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, PASSWORD);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(keys);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		return context;
	}

	/** Serves the handler under "/" on 127.0.0.1 at a free port. */
	public static HttpsServer serve(SSLContext context, HttpHandler handler) throws Exception
	{
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(context));
		server.createContext("/", handler);
		server.start();
		return server;
	}
}
