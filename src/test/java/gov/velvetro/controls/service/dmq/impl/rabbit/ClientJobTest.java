package gov.velvetro.controls.service.dmq.impl.rabbit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.GetResponse;

import gov.velvetro.controls.service.dmq.CredentialListener;
import gov.velvetro.controls.service.proto.DAQData;

import java.lang.reflect.Proxy;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.security.auth.Subject;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSException;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The DMQ client's requests as its jobs build and publish them, read back from the local RabbitMQ
 * broker (localhost:5672, guest/guest). The Kerberos context is replaced by one that answers with a
 * fixed token and signs with a SHA-256 digest, so the signature can be checked as the server does.
 */
public class ClientJobTest {

	private static final byte[] TOKEN = { 1, 2, 3, 4 };

	private static ClientJobManager manager;
	private static Connection connection;
	private static Channel channel;

	@BeforeClass
	public static void connect() throws Exception {
		System.setProperty("dmq.broker-address", "localhost:5672");
		System.setProperty("dmq.client.init-rate", "200");
		manager = new ClientJobManager();
		ConnectionFactory factory = new ConnectionFactory();
		factory.setHost("localhost");
		factory.setPort(5672);
		factory.setUsername("guest");
		factory.setPassword("guest");
		connection = factory.newConnection();
		channel = connection.createChannel();
	}

	@AfterClass
	public static void disconnect() throws Exception {
		manager.dispose();
		connection.close();
	}

	private static byte[] digest(byte[] data, int off, int len) throws Exception {
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		md.update(data, off, len);
		return md.digest();
	}

	/** A security context that hands out TOKEN and signs with a digest of the signed bytes. */
	private static GSSContext context() {
		return (GSSContext) Proxy.newProxyInstance(GSSContext.class.getClassLoader(), new Class<?>[] { GSSContext.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "initSecContext":
						return TOKEN.clone();
					case "getMIC":
						return digest((byte[]) args[0], (Integer) args[1], (Integer) args[2]);
					case "verifyMIC":
						byte[] mic = Arrays.copyOfRange((byte[]) args[0], (Integer) args[1], (Integer) args[1] + (Integer) args[2]);
						if (!Arrays.equals(mic, digest((byte[]) args[3], (Integer) args[4], (Integer) args[5]))) {
							throw new GSSException(GSSException.BAD_MIC);
						}
						return null;
					default:
						return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
					}
				});
	}

	private static GetResponse next(String queue, String replyTo) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			GetResponse r = channel.basicGet(queue, true);
			if (r == null) {
				Thread.sleep(50);
			} else if (replyTo == null || replyTo.equals(r.getProps().getReplyTo())) {
				return r;
			}
		}
		fail("no message on " + queue);
		return null;
	}

	/** Checks one init request (its kind, its data requests in any order, its signed attributes). */
	private static void checkInit(String queue, ClientJob job, Class<?> kind, Set<String> request) throws Exception {
		GetResponse init = next(queue, job.getExchange());
		DAQData.Request got = Marshaller.unmarshalRequest(init.getBody());
		assertEquals(kind, got.getClass());
		String[] sent = kind == DAQData.Request.ReadingRequest.class ? ((DAQData.Request.ReadingRequest) got).dataRequest
				: ((DAQData.Request.SettingRequest) got).dataRequest;
		assertEquals(request, new HashSet<String>(Arrays.asList(sent)));
		assertNotNull(init.getProps().getMessageId());
		assertEquals(manager.getAppName(), init.getProps().getAppId());
		assertArrayEquals(manager.getHostAddr().getAddress(), DmqAttributes.getHostAddressBytes(init.getProps()));
		assertArrayEquals(TOKEN, (byte[]) init.getProps().getHeaders().get("gss-token"));
		// The server accepts the signature over what came through the broker, and only that.
		GSSUtil server = new GSSUtil(context());
		server.verify(init.getProps(), init.getBody());
		try {
			server.verify(init.getProps(), Arrays.copyOf(init.getBody(), init.getBody().length + 1));
			fail("a changed request passed verification");
		} catch (GSSException e) {
		}
	}

	private static String bindInitQueue() throws Exception {
		String queue = channel.queueDeclare().getQueue();
		channel.queueBind(queue, "amq.topic", "I");
		return queue;
	}

	/** A reading job sends its data requests as a signed ReadingRequest to amq.topic "I". */
	@Test
	public void readingJobInitRequest() throws Exception {
		Set<String> request = new HashSet<String>(Arrays.asList("M:OUTTMP@p,1000", "G:AMANDA@e,02"));
		String queue = bindInitQueue();
		ClientReadingJob job = new ClientReadingJob(manager, request);
		job.gss = context();
		try {
			job.init(connection);
			checkInit(queue, job, DAQData.Request.ReadingRequest.class, request);
		} finally {
			job.dispose();
		}
	}

	/** A reply-to changed only in the high byte of a char (L with stroke to A) fails verification. */
	@Test
	public void changedReplyToFailsVerification() throws Exception {
		byte[] body = { 1, 2 };
		AMQP.BasicProperties signed = new GSSUtil(context()).sign(new InitAttributes("1", "\u0141\u00f3d\u017a", "test", null), body);
		try {
			new GSSUtil(context()).verify(signed.builder().replyTo("A\u00f3d\u017a").build(), body);
			fail("a changed reply-to passed verification");
		} catch (GSSException e) {
		}
	}

	/** New credentials, with no credential failure pending, reach the credential listeners. */
	@Test
	public void setCredentialsTellsListeners() throws Exception {
		final Subject[] told = new Subject[1];
		CredentialListener listener = subject -> told[0] = subject;
		manager.addCredentialListener(listener);
		try {
			Subject subject = manager.getCredentials();
			manager.setCredentials(subject);
			assertSame(subject, told[0]);
		} finally {
			manager.removeCredentialListener(listener);
		}
	}

	/** A job that cannot reach the server returns from initWait once its timeout has passed. */
	@Test(timeout = 5000)
	public void initWaitEndsAtTimeout() throws Exception {
		ClientReadingJob job = new ClientReadingJob(manager, Collections.singleton("M:OUTTMP"));
		try {
			job.initWait(200, TimeUnit.MILLISECONDS);
			assertEquals("DISCONNECTED", job.getStateInfo());
		} finally {
			job.dispose();
		}
	}

	/** A setting job sends a SettingRequest at init, then each setting signed to its exchange as "S.<key>". */
	@Test
	public void settingJobRequests() throws Exception {
		Set<String> request = Collections.singleton("Z:ACLTST.SETTING");
		String queue = bindInitQueue();
		ClientSettingJob job = new ClientSettingJob(manager, request);
		job.gss = context();
		try {
			job.init(connection);
			checkInit(queue, job, DAQData.Request.SettingRequest.class, request);

			String settings = channel.queueDeclare().getQueue();
			channel.queueBind(settings, job.getExchange(), "S.#");
			manager.enableSetting(1, TimeUnit.MINUTES);
			DAQData.Reply.DoubleSample value = new DAQData.Reply.DoubleSample();
			value.value = 3.25;
			job.setData("Z:ACLTST.SETTING", value);

			GetResponse setting = next(settings, null);
			assertEquals("S.Z:ACLTST.SETTING", setting.getEnvelope().getRoutingKey());
			assertEquals(value, Marshaller.unmarshalReply(setting.getBody()));
			assertNotNull(setting.getProps().getMessageId());
			new GSSUtil(context()).verify(setting.getProps(), setting.getBody());
		} finally {
			manager.disableSetting();
			job.dispose();
		}
	}
}
