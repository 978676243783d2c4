package battle;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorDelegate;

/**
 * Test stand-in for the paid SMS gateway. Off, the emulator's own sms:// connection fails every
 * send, as the game is unpaid; a test that needs paid sends switches this on, and then each
 * message is delivered and its text kept in sent.
 */
final class PaidSms implements InvocationHandler {

	static final List<String> sent = new ArrayList<String>();
	private static final Object gateway = open(ConnectorDelegate.class);

	static void switchOn() {
		ImplFactory.registerGCF("sms", gateway);
	}

	static void switchOff() {
		ImplFactory.unregistedGCF("sms", gateway);
	}

	private static Object open(Class<?> type) {
		return Proxy.newProxyInstance(PaidSms.class.getClassLoader(), new Class<?>[] { type }, new PaidSms());
	}

	public Object invoke(Object proxy, Method method, Object[] args) {
		String name = method.getName();
		if (name.equals("open")) {
			return open(MessageConnection.class);
		}
		if (name.equals("newMessage")) {
			return open(TextMessage.class);
		}
		if (name.equals("setPayloadText")) {
			sent.add((String) args[0]);
		}
		return null;
	}
}
