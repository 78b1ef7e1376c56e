/*
 * Checks the wire codecs in both directions. Each message class in ProtocolUtils'
 * fromTerminalClasses and toTerminalClasses maps is filled with distinct values by reflection,
 * encoded, decoded and compared field by field, skipping the names in NOT_ON_WIRE. The framing
 * tests join two frames in one buffer, split a frame at several points, and corrupt the head mark
 * and the length, counting the messages each decoder yields. Every encode and decode goes through
 * one ProtocolCodecSession whose output queues are drained after each call, while the decoders'
 * unfinished bytes stay in that session between calls. A last test pins how
 * NoticeUtil.processMessageId pads and cuts ids.
 */
package com.zendedor.server.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.zendedor.server.base.command.AutoOutSignCommand;
import com.zendedor.server.base.msg.ContestMessage;
import com.zendedor.server.base.req.Online;
import com.zendedor.server.base.req.PositionData;
import com.zendedor.server.base.sresponse.ContestResponse;
import com.zendedor.server.base.tresponse.AutoOutSignResponse;
import com.zendedor.server.cm.util.NoticeUtil;
import com.zendedor.taxi.codec.ClientDecoder;
import com.zendedor.taxi.codec.ClientEncoder;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.DefaultTransportMetadata;
import org.apache.mina.core.session.IoSessionConfig;
import org.apache.mina.filter.codec.ProtocolCodecSession;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.junit.Test;

/**
 * Frames every message type through the client codec one way and the server codec the other, and
 * checks the framing rules both decoders share.
 */
public class ProtocolRoundTripTest {
	/**
	 * Passed to every encoder and decoder, so both sides of each round trip agree on string bytes.
	 */
	private static final Charset UTF8 = Charset.forName("UTF-8");

	/** Fields the classes document as not on the wire; every other field must come back. */
	private static final Set<String> NOT_ON_WIRE = new HashSet<String>();
	static {
		// Each string is a simple class name followed by that class's exempt fields, in the same
		// Class.field form that assertSameFields builds.
		for (String line : new String[] { "Contest gpsTerminal contest",
				"PositionData gpsData gpsLng gpsLat empty powerOn fire worryAlert overSpeedAlert pricePowerOn cardCode hasCard desc",
				"AutoReceiveContestNoticeResponse success isGpsTerminal", "AutoReceiveCommentNoticeResponse success isGpsTerminal",
				"SignResponse info", "SignOutResponse info", "PublishOrderResponse info", "FreeResponse info", "BusyResponse info",
				"ModifyResponse info", "FundAccountResponse info", "OnlineResponse info", "HeartJumpResponse success resultStatus info",
				"AutoOutSignCommand infoStatus", "AutoBusyCommand infoStatus info", "TwoTimeContest infoStatus info",
				"CommentMessage effectiveTime", "ContestMessage effectiveTime commandNumber" }) {
			String[] w = line.split(" ");
			// Word 0 is the class name, so the loop starts at 1: "SignResponse info" adds the key
			// "SignResponse.info".
			for (int i = 1; i < w.length; i++) NOT_ON_WIRE.add(w[0] + "." + w[i]);
		}
	}

	/**
	 * JUnit makes a new instance for each test method, so this session starts empty in every test;
	 * within one test it carries the decoders' partial frames from one read to the next.
	 */
	private final ProtocolCodecSession session = new ProtocolCodecSession();
	{	// a stream transport, as the app's socket: the cumulative decoders keep partial frames
		// connectionless false and fragmentation true. MINA's cumulative decoder holds the bytes
		// of an unfinished frame between decode calls only when the transport reports
		// fragmentation, and the split-frame checks rely on that.
		session.setTransportMetadata(new DefaultTransportMetadata("nio", "socket", false, true,
				InetSocketAddress.class, IoSessionConfig.class, Object.class));
	}

	@Test
	public void requestsRoundTripFromClientToServer() throws Exception {
		// Client encoder to server Decoder, over every class registered in fromTerminalClasses.
		roundTrips("fromTerminalClasses", new ClientEncoder(UTF8), new Decoder(UTF8));
	}

	@Test
	public void toTerminalDataRoundTripsFromServerToClient() throws Exception {
		// Server Encoder to client decoder, over every class registered in toTerminalClasses.
		roundTrips("toTerminalClasses", new Encoder(UTF8), new ClientDecoder(UTF8));
	}

	@Test
	public void framingOnTheServerDecoder() throws Exception {
		// Different classes and different seeds make the two frames differ, so a swapped order or
		// a wrong boundary shows up as a field mismatch.
		framing(new ClientEncoder(UTF8), new Decoder(UTF8), fill(new Online(), 0), fill(new PositionData(), 1));
	}

	@Test
	public void framingOnTheClientDecoder() throws Exception {
		framing(new Encoder(UTF8), new ClientDecoder(UTF8), fill(new ContestResponse(), 0), fill(new ContestMessage(), 1));
	}

	@Test
	public void processMessageIdPadsAndCutsToSix() {
		// Short ids get leading zeros up to six characters ("7" gives "000007"), longer ones keep
		// their last six ("1234567" gives "234567"), and empty or null give an empty string.
		assertEquals("012345", NoticeUtil.processMessageId("12345"));
		assertEquals("000007", NoticeUtil.processMessageId("7"));
		assertEquals("123456", NoticeUtil.processMessageId("123456"));
		assertEquals("234567", NoticeUtil.processMessageId("1234567"));
		assertEquals("", NoticeUtil.processMessageId(""));
		assertEquals("", NoticeUtil.processMessageId(null));
	}

	private void roundTrips(String mapName, ProtocolEncoder enc, ProtocolDecoder dec) throws Exception {
		// The map is private and static, so it is read by reflection with a null target; its keys
		// are data types and its values the message classes.
		Field m = ProtocolUtils.class.getDeclaredField(mapName);
		m.setAccessible(true);
		for (Map.Entry<?, ?> e : ((Map<?, ?>) m.get(null)).entrySet()) {
			Class<?> c = (Class<?>) e.getValue();
			for (int seed = 0; seed < 2; seed++) { // the second seed flips every boolean
				// Each class needs a no-argument constructor the test can call.
				Object sent = fill(c.getDeclaredConstructor().newInstance(), seed);
				// A class registered under the wrong key fails here, with its simple name as the
				// message.
				assertEquals(c.getSimpleName(), e.getKey(), c.getMethod("getDataType").invoke(sent));
				IoBuffer frame = frame(enc, sent);
				if (sent instanceof AutoOutSignResponse) { // documented: no payload, nothing is sent
					assertNull(frame);
					continue;
				}
				// One frame must give exactly one message: none means the decoder is still waiting
				// for bytes, and two means it split the frame.
				List<Object> got = read(dec, frame);
				assertEquals(c.getSimpleName(), 1, got.size());
				assertSameFields(sent, got.get(0));
			}
		}
	}

	private void framing(ProtocolEncoder enc, ProtocolDecoder dec, Object a, Object b) throws Exception {
		byte[] fa = bytes(frame(enc, a)), fb = bytes(frame(enc, b));
		// flip sets the limit to the bytes written and the position to 0, so the decoder reads
		// both frames from the start.
		IoBuffer both = IoBuffer.allocate(fa.length + fb.length).put(fa).put(fb).flip();
		List<Object> got = read(dec, both);
		assertEquals(2, got.size());
		assertSameFields(a, got.get(0));
		assertSameFields(b, got.get(1));
		// Each first half must give nothing, because the decoder holds those bytes; the second
		// half completes the frame, and the frame must then come out whole.
		for (int cut : new int[] { 3, 10, fa.length - 1 }) { // inside the length, the head, the body
			assertEquals(0, read(dec, IoBuffer.wrap(Arrays.copyOf(fa, cut))).size());
			got = read(dec, IoBuffer.wrap(Arrays.copyOfRange(fa, cut, fa.length)));
			assertEquals(1, got.size());
			assertSameFields(a, got.get(0));
		}
		// no head mark ($ = 36): dropped, and nothing of it is left to spoil the next frame
		assertEquals(0, read(dec, IoBuffer.wrap(fa.clone()).put(0, (byte) '#')).size());
		// A clean frame giving exactly one message shows the corrupt bytes were discarded rather
		// than kept as the start of a frame.
		assertEquals(1, read(dec, IoBuffer.wrap(fb)).size());
		// a total length under the 12-byte head: dropped likewise
		assertEquals(0, read(dec, IoBuffer.wrap(fa.clone()).putInt(1, 11)).size());
		assertEquals(1, read(dec, IoBuffer.wrap(fb)).size());
	}

	/**
	 * poll gives null when the encoder wrote nothing, which the round trip expects for
	 * AutoOutSignResponse.
	 */
	private IoBuffer frame(ProtocolEncoder enc, Object msg) throws Exception {
		enc.encode(session, msg, session.getEncoderOutput());
		return (IoBuffer) session.getEncoderOutputQueue().poll();
	}

	private List<Object> read(ProtocolDecoder dec, IoBuffer in) throws Exception {
		dec.decode(session, in, session.getDecoderOutput());
		// The queue is copied and then cleared, so each call returns only the messages decoded
		// from this input.
		List<Object> got = new ArrayList<Object>(session.getDecoderOutputQueue());
		session.getDecoderOutputQueue().clear();
		return got;
	}

	private static byte[] bytes(IoBuffer b) {
		// Reading moves the buffer's position to its limit, so the buffer cannot be read a second
		// time.
		byte[] d = new byte[b.remaining()];
		b.get(d);
		return d;
	}

	private static List<Field> fields(Class<?> c) {
		List<Field> l = new ArrayList<Field>();
		// Walks up from the class to Object, taking each level's instance fields and making them
		// accessible; a subclass's fields come before its parents'.
		for (; c != Object.class; c = c.getSuperclass())
			for (Field f : c.getDeclaredFields())
				if (!Modifier.isStatic(f.getModifiers())) {
					f.setAccessible(true);
					l.add(f);
				}
		return l;
	}

	/** Sets every field to a distinct non-default value (strings are numeric: ids travel as longs). */
	private static <T> T fill(T o, int seed) throws Exception {
		// i grows by one per field from 100 * seed. With seed 0 the first field gets i = 1, so a
		// String is "1001", a long 1000000007 and an int 7; with seed 1 it gets i = 101. Booleans
		// are true when i is even.
		int i = 100 * seed;
		for (Field f : fields(o.getClass())) {
			Class<?> t = f.getType();
			i++;
			Object v = t == String.class ? String.valueOf(1000 + i) : t == boolean.class ? (i % 2 == 0)
					: t == int.class ? (Object) (i * 7) : t == long.class || t == Long.class ? (Object) (i * 1000000007L)
					: t == double.class || t == Double.class ? (Object) (i + 0.25) : t == float.class ? (Object) (i + 0.5f)
					: t == Date.class ? new Date((1500000000L + i) * 1000) : t == int[].class ? new int[] { i, -i, 5 }
					: t == byte[].class ? new byte[] { (byte) i, 0, -1 } : null;
			// A field type with no value listed above fails at once and names the field, so a
			// message with a new field type needs a case here.
			if (v == null) throw new AssertionError("no value for " + f);
			f.set(o, v);
		}
		return o;
	}

	private static void assertSameFields(Object sent, Object got) throws Exception {
		assertSame(sent.getClass(), got.getClass());
		for (Field f : fields(sent.getClass())) {
			String name = sent.getClass().getSimpleName() + "." + f.getName();
			if (!NOT_ON_WIRE.contains(name))
				assertEquals(name, Arrays.deepToString(new Object[] { f.get(sent) }), Arrays.deepToString(new Object[] { f.get(got) }));
		}
	}
}
