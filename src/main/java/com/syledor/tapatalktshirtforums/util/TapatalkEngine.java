/*
 * Posts XML-RPC requests over HTTP from a new thread per call and returns results through
 * CallBackInterface on the main looper. post() turns the method and params into UTF-8 XML and
 * opens a POST to getEndpoint(); when a ForumStatus is present it sends that forum's cookie and
 * stores the ones the server sets. post() then returns the body stream. call() parses that stream
 * with the library's response parser, and saxcall() parses it with the caller's handler.
 * progress() and deliver() both post through mHandler, so progress stages and the result reach the
 * UI thread in the order they were posted.
 */
package com.syledor.tapatalktshirtforums.util;

import android.os.Handler;
import android.os.Looper;

import com.syledor.tapatalktshirtforums.adapter.CallBackInterface;
import com.syledor.tapatalktshirtforums.bean.ForumStatus;

import org.apache.ws.commons.serialize.CharSetXMLWriter;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;
import org.apache.xmlrpc.client.XmlRpcClientRequestImpl;
import org.apache.xmlrpc.common.TypeFactoryImpl;
import org.apache.xmlrpc.parser.XmlRpcResponseParser;
import org.apache.xmlrpc.serializer.XmlRpcWriter;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

/**
 * XML-RPC client for one endpoint. call() sends a request off the UI thread and hands the result
 * back on the UI thread as [method name, payload or error text, success flag]; saxcall() streams
 * the raw response into a SAX parser instead. Progress stages 0 to 3 (connecting, sending,
 * receiving, processing) go to updateSubclassDialog. A forum engine sends and keeps the forum's
 * cookies in its ForumStatus.
 */
public class TapatalkEngine {
	/**
	 * Serves only as the source for TypeFactoryImpl, which the writer and the parser need to map
	 * Java values to XML-RPC types.
	 */
	private static final XmlRpcClient CONTROLLER = new XmlRpcClient();
	private String url;
	private CallBackInterface callBack;
	private boolean sfr;
	private ForumStatus forumStatus;
	/**
	 * Bound to the main looper, so posted runnables run on the UI thread whichever thread posts
	 * them.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public TapatalkEngine(String url, CallBackInterface callBack, boolean sfr) {
		this(url, callBack, sfr, null);
	}

	public TapatalkEngine(String url, CallBackInterface callBack, boolean sfr, ForumStatus forumStatus) {
		this.url = url;
		this.callBack = callBack;
		this.sfr = sfr;
		this.forumStatus = forumStatus;
	}

	/**
	 * The directory URL is the endpoint itself; a forum's endpoint is its folder and script under
	 * the forum URL.
	 */
	public String getEndpoint() {
		if (forumStatus == null) {
			return url;
		}
		// The parts are joined as they are, so the prefect URL must end with the separator the
		// folder needs: prefect 'A/', folder 'f' and ext 'php' give 'A/f/mobiquo.php'.
		return forumStatus.getPrefectUrl() + forumStatus.getFolder() + "/mobiquo." + forumStatus.getExt();
	}

	public void call(final String method, final ArrayList params) {
		new Thread() {
			public void run() {
				// The method name goes first so the callback can tell which request a result
				// belongs to; every path below adds exactly two more entries.
				final ArrayList result = new ArrayList();
				result.add(method);
				try {
					InputStream in = post(method, params);
					XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
					XmlRpcResponseParser parser = new XmlRpcResponseParser(config, new TypeFactoryImpl(CONTROLLER));
					XMLReader reader = newReader();
					reader.setContentHandler(parser);
					reader.parse(new InputSource(in));
					in.close();
					// Stage 3 is posted only after a full parse; a failure before it skips the
					// stage and the error result goes out instead.
					progress(3);
					// A fault response parses without error but is not a success; its error
					// message becomes the payload, paired with FALSE.
					if (parser.isSuccess()) {
						result.add(parser.getResult());
						result.add(Boolean.TRUE);
					} else {
						result.add(parser.getErrorMessage());
						result.add(Boolean.FALSE);
					}
				} catch (Exception e) {
					result.add(e.toString());
					result.add(Boolean.FALSE);
				}
				deliver(result);
			}
		}.start();
	}

	/**
	 * The parser reports through its own callback from this worker thread.
	 */
	public void saxcall(final DefaultHandler parser, final String method, final ArrayList params) {
		new Thread() {
			public void run() {
				// On success nothing is delivered here, because the handler carries the result.
				// Only a failure reaches the callback, in the same three-entry form that call()
				// uses.
				try {
					InputStream in = post(method, params);
					XMLReader reader = newReader();
					reader.setContentHandler(parser);
					reader.parse(new InputSource(in));
					in.close();
					progress(3);
				} catch (Exception e) {
					ArrayList result = new ArrayList();
					result.add(method);
					result.add(e.toString());
					result.add(Boolean.FALSE);
					deliver(result);
				}
			}
		}.start();
	}

	/** Hands a result to the callback on the UI thread; a cancelled call is dropped. */
	private void deliver(final ArrayList result) {
		mHandler.post(new Runnable() {
			public void run() {
				// isOpCancel is checked when the runnable runs on the UI thread, not when the
				// worker finishes, so a cancel made in between still drops the result.
				if (!callBack.isOpCancel()) {
					callBack.callBack(result);
				}
			}
		});
	}

	private XMLReader newReader() throws Exception {
		// A new factory and reader per call keeps concurrent worker threads from sharing one SAX
		// reader.
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory.newSAXParser().getXMLReader();
	}

	private InputStream post(String method, List params) throws Exception {
		progress(0);
		// The whole request body is built in memory first, so its bytes are complete before any
		// connection is opened.
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		Writer writer = new OutputStreamWriter(body, "UTF-8");
		CharSetXMLWriter xmlWriter = new CharSetXMLWriter();
		xmlWriter.setEncoding("UTF-8");
		// With declarating on, an XML declaration naming UTF-8 opens the body.
		xmlWriter.setDeclarating(true);
		xmlWriter.setWriter(writer);
		XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
		config.setEncoding("UTF-8");
		new XmlRpcWriter(config, xmlWriter, new TypeFactoryImpl(CONTROLLER))
				.write(new XmlRpcClientRequestImpl(config, method, params == null ? new ArrayList() : params));
		// Flushing pushes the OutputStreamWriter's buffered chars into body; without it
		// toByteArray could miss the end of the request.
		writer.flush();

		HttpURLConnection conn = (HttpURLConnection) new URL(getEndpoint()).openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		// The limits are 30 s to connect and 60 s per read; a timeout throws, and the worker turns
		// it into an error result.
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(60000);
		conn.setRequestProperty("Content-Type", "text/xml");
		if (forumStatus != null && forumStatus.getCookie() != null) {
			conn.setRequestProperty("Cookie", forumStatus.getCookie());
		}
		progress(1);
		OutputStream out = conn.getOutputStream();
		out.write(body.toByteArray());
		out.close();
		int code = conn.getResponseCode();
		// Any status other than 200 is thrown, so cookies are kept and the body returned only for
		// successful responses.
		if (code != HttpURLConnection.HTTP_OK) {
			throw new java.io.IOException("HTTP " + code + " " + conn.getResponseMessage());
		}
		if (forumStatus != null) {
			keepCookies(conn.getHeaderFields());
		}
		progress(2);
		return conn.getInputStream();
	}

	private void keepCookies(Map<String, List<String>> headers) {
		for (Map.Entry<String, List<String>> header : headers.entrySet()) {
			// The map can hold a null key for the status line, and the header name's case varies,
			// hence the null check and the case-insensitive compare.
			if (header.getKey() == null || !header.getKey().equalsIgnoreCase("Set-Cookie")) {
				continue;
			}
			for (String cookie : header.getValue()) {
				// Only the name=value part before the first ';' is kept and the attributes are
				// dropped. For example, 'sid=ab12; path=/' stores ab12 under sid. A pair with no
				// '=', or one that starts with '=', is skipped.
				String pair = cookie.split(";")[0];
				int eq = pair.indexOf('=');
				if (eq > 0) {
					forumStatus.cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
				}
			}
		}
	}

	private void progress(final int op) {
		mHandler.post(new Runnable() {
			public void run() {
				callBack.updateSubclassDialog(op);
			}
		});
	}
}
