package standin;

import org.apache.ws.commons.serialize.CharSetXMLWriter;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;
import org.apache.xmlrpc.common.TypeFactoryImpl;
import org.apache.xmlrpc.parser.XmlRpcRequestParser;
import org.apache.xmlrpc.serializer.XmlRpcWriter;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

/**
 * The stand-ins' XML-RPC codec (Apache XML-RPC's parser and writer) and dispatch: a call named
 * m goes to the public method m(Call) of the first handler object that has one; the calls of
 * one server run one at a time.
 */
public class XmlRpc {
	private static final XmlRpcClient CONTROLLER = new XmlRpcClient();

	/** An XML-RPC fault to send back. */
	public static class Fault extends Exception {
		public final int code;

		public Fault(int code, String message) {
			super(message);
			this.code = code;
		}

		public Fault(String message) {
			this(1, message);
		}
	}

	/** One request: method, parameters, the cookies it carried and those to set. */
	public static class Call {
		public final String method;
		public final List params;
		public final Map<String, String> cookies = new LinkedHashMap<String, String>();
		public final Map<String, String> setCookies = new LinkedHashMap<String, String>();

		Call(String method, List params) {
			this.method = method;
			this.params = params;
		}

		public int size() {
			return params.size();
		}

		public Object get(int i) {
			return i < params.size() ? params.get(i) : null;
		}

		/** A text parameter, sent as a string or as UTF-8 bytes; null when absent. */
		public String text(int i) {
			Object value = get(i);
			if (value instanceof byte[]) {
				try {
					return new String((byte[]) value, "UTF-8");
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
			return value == null ? null : value.toString();
		}

		public int integer(int i, int fallback) {
			Object value = get(i);
			if (value instanceof Integer) {
				return (Integer) value;
			}
			if (value instanceof String && ((String) value).length() > 0) {
				return Integer.parseInt((String) value);
			}
			return fallback;
		}
	}

	public static Call parse(byte[] body, String cookieHeader) throws Exception {
		XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
		XmlRpcRequestParser parser = new XmlRpcRequestParser(config, new TypeFactoryImpl(CONTROLLER));
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XMLReader reader = factory.newSAXParser().getXMLReader();
		reader.setContentHandler(parser);
		reader.parse(new InputSource(new ByteArrayInputStream(body)));
		Call call = new Call(parser.getMethodName(), parser.getParams() == null ? new ArrayList() : parser.getParams());
		if (cookieHeader != null) {
			String[] pairs = cookieHeader.split(";");
			for (int i = 0; i < pairs.length; i++) {
				int eq = pairs[i].indexOf('=');
				if (eq > 0) {
					call.cookies.put(pairs[i].substring(0, eq).trim(), pairs[i].substring(eq + 1).trim());
				}
			}
		}
		return call;
	}

	/**
	 * Runs the call on the handler and writes the response document (a fault for an unknown
	 * method or a Fault thrown by the handler).
	 */
	public static byte[] respond(Object lock, Object[] handlers, Call call) throws Exception {
		Object result = null;
		int faultCode = 2;
		String faultText = "Method " + call.method + " is not supported";
		try {
			for (int i = 0; i < handlers.length; i++) {
				Method method;
				try {
					method = handlers[i].getClass().getMethod(call.method, Call.class);
				} catch (NoSuchMethodException e) {
					continue;
				}
				synchronized (lock) {
					result = method.invoke(handlers[i], call);
				}
				faultText = null;
				break;
			}
		} catch (InvocationTargetException e) {
			if (!(e.getCause() instanceof Fault)) {
				throw e;
			}
			result = null;
			faultCode = ((Fault) e.getCause()).code;
			faultText = e.getCause().getMessage();
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		Writer writer = new OutputStreamWriter(body, "UTF-8");
		CharSetXMLWriter xmlWriter = new CharSetXMLWriter();
		xmlWriter.setEncoding("UTF-8");
		xmlWriter.setDeclarating(true);
		xmlWriter.setWriter(writer);
		XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
		config.setEncoding("UTF-8");
		XmlRpcWriter rpcWriter = new XmlRpcWriter(config, xmlWriter, new TypeFactoryImpl(CONTROLLER));
		if (faultText != null) {
			rpcWriter.write(config, faultCode, faultText);
		} else {
			rpcWriter.write(config, result);
		}
		writer.flush();
		return body.toByteArray();
	}
}
