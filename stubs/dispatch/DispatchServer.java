// Stand-in for the taxi dispatch server (binary protocol + the taxi-call HTTP service), which cannot be had and commands real drivers.
package dispatch;

/*
 * Runs on the project's own server codec (CodecFactory) and answers from its own state: accounts from the
 * classpath resource dispatch/accounts.txt, orders it pushed and who answered them, last positions.
 *   java dispatch.DispatchServer [protocolPort=8090] [httpPort=80]   then type commands, one a line.
 * Commands (<phones>: one phone or several joined by ','; every push needs the terminal connected):
 *   help                                      this list
 *   notice <phones> <title> <content...>      CommentMessage                 -> "<msgId> notice -> <phones>"
 *   order <phones> <lat> <lng> <title> <content...>   ContestMessage with start point and passenger order id
 *                                             -> "<msgId> order <orderId> -> <phones> passenger <phone>/<tel>"
 *   voice <phones> <file> <title> <content...>  ContestMessage at 0 0 with the file's bytes as attachment (same answer)
 *   busy <phones>                             AutoBusyCommand (carrying)
 *   signout <phones> <text...>                AutoOutSignCommand with the text (not working)
 *   twice <phones>                            TwoTimeContest (ask for a second answer)
 *   version <code> [file]                     newest app version (and its update file)
 *   show [phone]   orders   acks              print accounts / orders and answers / acknowledgements
 *   quit                                      (console only) stop; without a console it serves until ended
 * HTTP under /taxi-call/: AskServiceCtrl/getDriverInfo.do, AskServiceCtrl/cancelOrder.do,
 *   AudioOrderCtrl/getOrderMatchInfo.do, AudioOrderCtrl/getOrderMatchingInfo.do, TelOrderComplaintCtrl/addComp.do,
 *   download/<file>, help.html, protocol.html. Parameters come from the query and from a JSON body.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zendedor.server.base.*;
import com.zendedor.server.base.command.*;
import com.zendedor.server.base.error.ResponseError;
import com.zendedor.server.base.error.ResponseSuccess;
import com.zendedor.server.base.msg.CommentMessage;
import com.zendedor.server.base.msg.ContestMessage;
import com.zendedor.server.base.req.*;
import com.zendedor.server.base.sresponse.*;
import com.zendedor.server.base.tresponse.*;
import com.zendedor.server.codec.CodecFactory;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

public class DispatchServer extends IoHandlerAdapter {

	static class Account {
		String phone, pwd, vehicle, centre, customer, kfTel, bjTel, idCard;
		double balance, lat, lng;
		int kind, orderNum, refNum, goodNum, badNum, days;
		boolean active, working, carrying;
		int[] match = {};
		Set<String> onlineDays = new TreeSet<String>();
	}

	static class Answer {
		String phone;
		long time;
		double lat, lng;
		boolean twice;
	}

	static class Order {
		long msgId, orderId;
		List<String> to;
		double lat, lng;
		String title, content, passengerPhone, passengerTel;
		List<Answer> answers = new ArrayList<Answer>();
		Answer winner;
		boolean cancelled;
	}

	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private final Map<Long, Order> orders = new LinkedHashMap<Long, Order>();
	private final Map<String, IoSession> sessions = new ConcurrentHashMap<String, IoSession>();
	private final List<String> acks = new ArrayList<String>();
	private final List<String> complaints = new ArrayList<String>();
	/** message ids and passenger order ids: numeric, unique across restarts */
	private final AtomicLong ids = new AtomicLong(System.currentTimeMillis());
	private int newestVersion;
	private String updateFile = "taxi-update.apk";
	private int httpPort;
	private boolean verbose;
	private NioSocketAcceptor acceptor;
	private HttpServer http;

	public static DispatchServer start(int protocolPort, int httpPort) {
		DispatchServer s = new DispatchServer();
		try {
			s.load();
			s.httpPort = httpPort;
			s.acceptor = new NioSocketAcceptor();
			s.acceptor.setReuseAddress(true);
			s.acceptor.getFilterChain().addLast("codec", new ProtocolCodecFilter(new CodecFactory()));
			s.acceptor.setHandler(s);
			s.acceptor.bind(new InetSocketAddress(protocolPort));
			s.http = HttpServer.create(new InetSocketAddress(httpPort), 0);
			s.http.createContext("/taxi-call/", s::http);
			s.http.setExecutor(Executors.newCachedThreadPool());
			s.http.start();
		} catch (IOException e) {
			s.stop();
			throw new UncheckedIOException(e);
		}
		return s;
	}

	public void stop() {
		if (acceptor != null) {
			acceptor.unbind();
			acceptor.dispose(true);
		}
		if (http != null) {
			http.stop(0);
			((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
		}
	}

	public static void main(String[] args) throws IOException {
		DispatchServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090, args.length > 1 ? Integer.parseInt(args[1]) : 80);
		s.verbose = true;
		System.out.println("dispatch stand-in: protocol " + s.acceptor.getLocalAddress() + ", http " + s.http.getAddress() + "; type help");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null; ) {
			if ("quit".equals(line.trim())) {
				s.stop();
				return;
			}
			System.out.println(s.command(line));
		}
		// console closed (e.g. started in the background): keep serving until the process is ended
	}

	private void load() throws IOException {
		InputStream is = DispatchServer.class.getClassLoader().getResourceAsStream("dispatch/accounts.txt");
		if (is == null) throw new FileNotFoundException("classpath resource dispatch/accounts.txt");
		try (BufferedReader r = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8))) {
			for (String line; (line = r.readLine()) != null; ) {
				String[] f = line.trim().split("\\|");
				if (f[0].equals("version")) {
					newestVersion = Integer.parseInt(f[1]);
					updateFile = f[2];
				} else if (f[0].equals("account")) {
					Account a = new Account();
					a.phone = f[1]; a.pwd = f[2]; a.vehicle = f[3]; a.balance = Double.parseDouble(f[4]);
					a.kind = Integer.parseInt(f[5]); a.active = Boolean.parseBoolean(f[6]); a.centre = f[7];
					a.customer = f[8]; a.kfTel = f[9]; a.bjTel = f[10]; a.idCard = f[11];
					a.lat = Double.parseDouble(f[12]); a.lng = Double.parseDouble(f[13]);
					a.orderNum = Integer.parseInt(f[14]); a.refNum = Integer.parseInt(f[15]);
					a.goodNum = Integer.parseInt(f[16]); a.badNum = Integer.parseInt(f[17]); a.days = Integer.parseInt(f[18]);
					accounts.put(a.phone, a);
				}
			}
		}
	}

	// ---------------------------------------------------------------- protocol

	@Override
	public void messageReceived(IoSession session, Object message) {
		IFromTerminalData d = (IFromTerminalData) message;
		sessions.put(d.getFromTerminalCode(), session);
		if (verbose) System.out.println("<- " + d.getFromTerminalCode() + " " + d.getClass().getSimpleName());
		IToTerminalData r = answer(d, session);
		if (r != null) session.write(r);
	}

	@Override
	public void sessionClosed(IoSession session) {
		sessions.values().removeIf(s -> s == session);
	}

	@Override
	public void exceptionCaught(IoSession session, Throwable cause) {
		if (verbose) System.out.println("session " + session.getId() + ": " + cause);
	}

	private static SResponse set(SResponse r, boolean ok, int status) {
		r.setSuccess(ok);
		r.setResultStatus(status);
		r.setInfo(ok ? ResponseSuccess.getMessage(status) : ResponseError.getMessage(status));
		return r;
	}

	private synchronized IToTerminalData answer(IFromTerminalData d, IoSession session) {
		String code = d.getFromTerminalCode();
		Account a = accounts.get(code);
		if (d instanceof HeartJump) {
			HeartJumpResponse r = new HeartJumpResponse();
			r.setToTerminalCode(code);
			return r;
		}
		if (d instanceof AutoReceiveContestNoticeResponse) {
			AutoReceiveContestNoticeResponse t = (AutoReceiveContestNoticeResponse) d;
			acks.add(now() + " " + code + " contest " + t.getContestNoticeId() + " matched=" + t.isMatched());
			return null;
		}
		if (d instanceof AutoReceiveCommentNoticeResponse) {
			acks.add(now() + " " + code + " notice " + ((AutoReceiveCommentNoticeResponse) d).getCommentNoticeId());
			return null;
		}
		if (d instanceof ITResponse) {
			acks.add(now() + " " + code + " " + d.getClass().getSimpleName());
			return null;
		}
		if (d instanceof PositionData) {
			if (a != null) {
				a.lat = ((PositionData) d).getY();
				a.lng = ((PositionData) d).getX();
			}
			return null;
		}
		SResponse r;
		switch (d.getDataType()) {
		case IRequest.REQ_ONLINE: r = new OnlineResponse(); break;
		case IRequest.REQ_SIGN_IN: r = new SignResponse(); break;
		case IRequest.REQ_SIGN_OUT: r = new SignOutResponse(); break;
		case IRequest.REQ_FREE: r = new FreeResponse(); break;
		case IRequest.REQ_BUSY: r = new BusyResponse(); break;
		case IRequest.REQ_PUBLISH_ORDER: r = new PublishOrderResponse(); break;
		case IRequest.REQ_LOOKUP_BALANCE: r = new FundAccountResponse(); break;
		case IRequest.REQ_UPGRADE: r = new UpgradeResponse(); break;
		case IRequest.REQ_MODIFY_PWD: r = new ModifyResponse(); break;
		case IRequest.REQ_SOUND_UPDATE: r = new SoundUpResponse(); break;
		case IRequest.REQ_CONTEST: r = ((Contest) d).isTwice() ? new TwoTimeContestResponse() : new ContestResponse(); break;
		default: return null;
		}
		r.setToTerminalCode(code);
		if (a == null) {
			return set(r, false, d instanceof Online ? ResponseError.NOT_IS_CUSTOMER
					: d instanceof LookUpBalance ? ResponseError.FUNDACCOUNT_NOT_OPEN : ResponseError.SIGN_FAIL_NO);
		}
		if (d instanceof Online) {
			if (!a.pwd.equals(((Online) d).getPassword())) return set(r, false, ResponseError.LOGIN_PASSWORD_ERROR);
			a.onlineDays.add(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
			OnlineResponse o = (OnlineResponse) r;
			o.setWorking(a.working);
			o.setCarring(a.carrying);
			o.setCenterCode(a.centre);
			o.setCustomerCode(a.customer);
			o.setKfTel(a.kfTel);
			o.setBjTel(a.bjTel);
			return set(r, true, ResponseSuccess.SUCCESS_ONLINE);
		} else if (d instanceof Sign) { // signing on again while working is answered as success
			if (a.kind != FundAccountResponse.LOOKUP_OPEN) return set(r, false, a.kind == FundAccountResponse.LOOKUP_PAUSE ? ResponseError.SERVICE_PAUSE : ResponseError.CALL_SERVICE_CLOSE);
			a.working = true;
			return set(r, true, ResponseSuccess.SUCCESS_SIGN_IN);
		} else if (d instanceof SignOut) {
			if (!a.working) return set(r, false, ResponseError.HAS_SIGN_OUT);
			a.working = a.carrying = false;
			return set(r, true, ResponseSuccess.SUCCESS_SIGN_OUT);
		} else if (d instanceof Free || d instanceof Busy || d instanceof PublishOrder) {
			if (!a.working) return set(r, false, ResponseError.USER_NOT_SIGN);
			if (d instanceof PublishOrder) {
				a.match = ((PublishOrder) d).getMatch();
				return set(r, true, ResponseSuccess.SUCCESS_PUBLISH_ORDER);
			}
			a.carrying = d instanceof Busy;
			return set(r, true, a.carrying ? ResponseSuccess.SUCCESS_BUSY : ResponseSuccess.SUCCESS_FREE);
		} else if (d instanceof LookUpBalance) {
			FundAccountResponse f = (FundAccountResponse) r;
			f.setActive(a.active);
			f.setType(a.kind);
			f.setBalance(a.balance);
			return set(r, true, ResponseSuccess.SUCCESS_OPERATION);
		} else if (d instanceof Modify) {
			Modify m = (Modify) d;
			if (!a.pwd.equals(m.getOldPwd())) return set(r, false, ResponseError.OLD_PASSWORD_NOT_SAME);
			a.pwd = m.getNewPwd();
			return set(r, true, ResponseSuccess.SUCCESS_MODIFY_PWD);
		} else if (d instanceof Upgrade) {
			int have;
			try {
				have = Integer.parseInt(((Upgrade) d).getTerminalVersion().trim());
			} catch (RuntimeException e) {
				return set(r, false, ResponseError.NOT_VERSION);
			}
			if (newestVersion <= have) return set(r, false, ResponseError.NOT_UPGRADE);
			set(r, true, ResponseSuccess.SUCCESS_UPGRADE);
			String host = ((InetSocketAddress) session.getLocalAddress()).getAddress().getHostAddress();
			r.setInfo("http://" + host + (httpPort == 80 ? "" : ":" + httpPort) + "/taxi-call/download/" + new File(updateFile).getName());
			return r;
		} else if (d instanceof SoundUpgrade) {
			return set(r, false, ResponseError.NOT_VERSION);
		}
		return contest((Contest) d, a, r);
	}

	private SResponse contest(Contest c, Account a, SResponse r) {
		Order o = orders.get(c.getId());
		if (r instanceof TwoTimeContestResponse) ((TwoTimeContestResponse) r).setNoitceId(Long.toString(c.getId()));
		else ((ContestResponse) r).setNoitceId(Long.toString(c.getId()));
		if (o == null || o.cancelled) return set(r, false, ResponseError.DATA_IS_OVERDUE);
		Answer an = new Answer();
		an.phone = a.phone;
		an.time = System.currentTimeMillis();
		an.lat = a.lat;
		an.lng = a.lng;
		an.twice = c.isTwice();
		o.answers.add(an);
		if (c.isTwice()) {
			set(r, true, ResponseSuccess.SUCCESS_OPERATION);
			r.setInfo("二次应召已提交,请等待调度结果!");
			return r;
		}
		if (o.winner == null) o.winner = an;
		if (!o.winner.phone.equals(a.phone)) return set(r, false, ResponseError.MESSAGE_HAS_OTHER_CONTEST);
		ContestResponse cr = (ContestResponse) set(r, true, ResponseSuccess.SUCCESS_CONTEST);
		cr.setInstant(true);
		cr.setPhone(o.passengerPhone);
		cr.setTel(o.passengerTel);
		cr.setInfo(ResponseSuccess.getMessage(ResponseSuccess.SUCCESS_CONTEST) + " 乘客手机:" + o.passengerPhone + " 固定电话:" + o.passengerTel
				+ (o.lat != 0 ? " 上车点:" + o.lat + "," + o.lng : "") + " 订单号:" + o.orderId);
		return cr;
	}

	// ---------------------------------------------------------------- console

	public synchronized String command(String line) {
		String[] w = line.trim().split("\\s+", 2);
		String rest = w.length > 1 ? w[1] : "";
		try {
			switch (w[0]) {
			case "":
				return "";
			case "help":
				return "notice <phones> <title> <content...> | order <phones> <lat> <lng> <title> <content...> | "
						+ "voice <phones> <file> <title> <content...> | busy <phones> | signout <phones> <text...> | "
						+ "twice <phones> | version <code> [file] | show [phone] | orders | acks   (<phones>: p1,p2,...)";
			case "notice": {
				String[] p = args(rest, 3);
				List<String> to = connected(p[0]);
				long id = ids.incrementAndGet();
				for (String t : to) {
					CommentMessage m = new CommentMessage();
					fill(m, t, id, p[1], p[2]);
					sessions.get(t).write(m);
				}
				return id + " notice -> " + p[0];
			}
			case "order":
			case "voice": {
				boolean voice = w[0].equals("voice");
				String[] p = args(rest, voice ? 4 : 5);
				List<String> to = connected(p[0]);
				Order o = new Order();
				o.msgId = ids.incrementAndGet();
				o.orderId = ids.incrementAndGet();
				o.to = to;
				byte[] attachment = voice ? Files.readAllBytes(new File(p[1]).toPath()) : null;
				if (!voice) {
					o.lat = Double.parseDouble(p[1]);
					o.lng = Double.parseDouble(p[2]);
				}
				o.title = p[voice ? 2 : 3];
				o.content = p[voice ? 3 : 4];
				o.passengerPhone = "150" + String.format("%08d", o.orderId % 100000000L);
				o.passengerTel = "0571-8" + String.format("%07d", o.orderId % 10000000L);
				orders.put(o.msgId, o);
				for (String t : to) {
					ContestMessage m = new ContestMessage();
					fill(m, t, o.msgId, o.title, o.content);
					m.setStartLatitude(o.lat);
					m.setStartLongitude(o.lng);
					m.setAttachment(attachment);
					m.setPassengerOrderId(o.orderId);
					sessions.get(t).write(m);
				}
				return o.msgId + " order " + o.orderId + " -> " + p[0] + " passenger " + o.passengerPhone + "/" + o.passengerTel;
			}
			case "busy":
			case "signout":
			case "twice": {
				String[] p = args(rest, w[0].equals("signout") ? 2 : 1);
				for (String t : connected(p[0])) {
					Command c = w[0].equals("busy") ? new AutoBusyCommand() : w[0].equals("twice") ? new TwoTimeContest() : new AutoOutSignCommand();
					c.setToTerminalCode(t);
					if (w[0].equals("signout")) {
						c.setInfo(p[1]);
						accounts.get(t).working = accounts.get(t).carrying = false;
					} else if (w[0].equals("busy")) {
						accounts.get(t).carrying = true;
					}
					sessions.get(t).write(c);
				}
				return w[0] + " -> " + p[0];
			}
			case "version": {
				String[] p = rest.split("\\s+");
				newestVersion = Integer.parseInt(p[0]);
				if (p.length > 1) updateFile = p[1];
				return "newest version " + newestVersion + " file " + updateFile;
			}
			case "show": {
				StringBuilder sb = new StringBuilder();
				for (Account a : accounts.values()) {
					if (rest.isEmpty() || rest.equals(a.phone)) {
						sb.append(a.phone).append(" pwd=").append(a.pwd).append(" vehicle=").append(a.vehicle)
								.append(" working=").append(a.working).append(" carrying=").append(a.carrying)
								.append(" balance=").append(a.balance).append(" pos=").append(a.lat).append(',').append(a.lng)
								.append(" match=").append(Arrays.toString(a.match)).append(" connected=").append(isConnected(a.phone))
								.append('\n');
					}
				}
				return sb.toString().trim();
			}
			case "orders": {
				StringBuilder sb = new StringBuilder();
				for (Order o : orders.values()) {
					sb.append(o.msgId).append(" order ").append(o.orderId).append(" to ").append(o.to)
							.append(" winner ").append(o.winner == null ? "-" : o.winner.phone)
							.append(o.cancelled ? " cancelled" : "").append(" answers");
					for (Answer an : o.answers) sb.append(' ').append(an.phone).append(an.twice ? "(twice)" : "");
					sb.append('\n');
				}
				for (String c : complaints) sb.append("complaint ").append(c).append('\n');
				return sb.toString().trim();
			}
			case "acks":
				return String.join("\n", acks);
			default:
				return "error: unknown command " + w[0] + " (try help)";
			}
		} catch (Exception e) {
			return "error: " + e.getMessage();
		}
	}

	private static String[] args(String rest, int n) {
		String[] p = rest.split("\\s+", n);
		if (p.length < n || p[n - 1].isEmpty()) throw new IllegalArgumentException("needs " + n + " arguments (try help)");
		return p;
	}

	private boolean isConnected(String phone) {
		IoSession s = sessions.get(phone);
		return s != null && s.isConnected() && !s.isClosing();
	}

	private List<String> connected(String phones) {
		List<String> to = Arrays.asList(phones.split(","));
		for (String t : to) {
			if (!accounts.containsKey(t)) throw new IllegalArgumentException("no account " + t);
			if (!isConnected(t)) throw new IllegalArgumentException(t + " is not connected");
		}
		return to;
	}

	private static void fill(Message m, String to, long id, String title, String content) {
		m.setToTerminalCode(to);
		m.setMsgID(Long.toString(id));
		m.setTitle(title);
		m.setContent(content);
		m.setTime(new Date());
	}

	private static String now() {
		return new SimpleDateFormat("HH:mm:ss").format(new Date());
	}

	// ---------------------------------------------------------------- HTTP

	private void http(HttpExchange ex) throws IOException {
		byte[] body = ex.getRequestBody().readAllBytes();
		Map<String, String> q = new HashMap<String, String>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String kv : raw.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		}
		Matcher m = Pattern.compile("\"(\\w+)\"\\s*:\\s*(?:\"([^\"]*)\"|([^,}\\s]+))").matcher(new String(body, StandardCharsets.UTF_8));
		while (m.find()) q.putIfAbsent(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
		String path = ex.getRequestURI().getPath().substring("/taxi-call/".length());
		if (verbose) System.out.println("<- http " + path + " " + q);
		int status = 200;
		String type = "application/json;charset=UTF-8";
		byte[] out;
		synchronized (this) {
			if (path.startsWith("download/")) {
				type = "application/vnd.android.package-archive";
				out = updateBytes();
			} else if (path.equals("help.html") || path.equals("protocol.html")) {
				type = "text/html;charset=UTF-8";
				out = page(path.equals("help.html")).getBytes(StandardCharsets.UTF_8);
			} else {
				String json = json(path, q);
				if (json == null) {
					status = 404;
					json = obj("status", "FAIL", "msg", "no such page: " + path);
				}
				out = json.getBytes(StandardCharsets.UTF_8);
			}
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private String json(String path, Map<String, String> q) {
		if (path.equals("AskServiceCtrl/getDriverInfo.do")) {
			Account a = accounts.get(q.get("terminalCode"));
			if (a == null) return obj("status", "FAIL", "msg", "no account " + q.get("terminalCode"));
			int won = 0;
			for (Order o : orders.values()) {
				if (!o.cancelled && o.winner != null && o.winner.phone.equals(a.phone)) won++;
			}
			return obj("status", "SUCCESS", "orderNum", "" + (a.orderNum + won), "refNum", "" + a.refNum, "goodNum", "" + a.goodNum,
					"badNum", "" + a.badNum, "onlineDays", "" + (a.days + a.onlineDays.size()));
		}
		if (path.equals("TelOrderComplaintCtrl/addComp.do")) {
			Order o = order(q);
			complaints.add(now() + " order " + q.get("orderId") + " by " + q.get("terminalCode") + " against " + q.get("driverIDCard"));
			for (Account a : accounts.values()) {
				if (a.idCard.equals(q.get("driverIDCard")) || o != null && o.winner != null && o.winner.phone.equals(a.phone)) {
					a.badNum++;
					break;
				}
			}
			return obj("status", "SUCCESS", "msg", "投诉已受理");
		}
		if (!path.startsWith("AudioOrderCtrl/") && !path.equals("AskServiceCtrl/cancelOrder.do")) return null;
		Order o = order(q);
		if (o == null) return obj("status", "FAIL", "msg", "no order " + q.get("orderId"));
		if (path.equals("AskServiceCtrl/cancelOrder.do")) {
			if (o.cancelled) return obj("status", "FAIL", "msg", "订单已经取消");
			o.cancelled = true;
			return obj("status", "success", "msg", "订单 " + o.orderId + " 已取消");
		}
		StringBuilder others = new StringBuilder("[");
		if (path.equals("AudioOrderCtrl/getOrderMatchInfo.do")) {
			if (o.cancelled || o.winner == null) return obj("status", o.cancelled ? "CANCELLED" : "NONE", "orderId", o.orderId);
			Account winner = accounts.get(o.winner.phone);
			Set<String> seen = new HashSet<String>(Collections.singleton(winner.phone));
			for (Answer an : o.answers) {
				if (seen.add(an.phone)) {
					others.append(others.length() > 1 ? "," : "").append(obj("lat", an.lat, "lng", an.lng, "vehicleNo",
							accounts.get(an.phone).vehicle, "answerTime", an.time, "driverPhone", an.phone));
				}
			}
			return obj("status", "SUCCESS", "orderId", o.orderId, "lat", o.winner.lat, "lng", o.winner.lng, "vehicleNo", winner.vehicle,
					"successTime", o.winner.time, "driverPhone", winner.phone, "driverIDCard", winner.idCard, "others", others.append(']'));
		}
		if (path.equals("AudioOrderCtrl/getOrderMatchingInfo.do")) {
			Set<String> phones = new LinkedHashSet<String>(o.to);
			for (Answer an : o.answers) phones.add(an.phone);
			for (String p : phones) {
				Account a = accounts.get(p);
				others.append(others.length() > 1 ? "," : "").append(obj("lat", a.lat, "lng", a.lng, "vehicleNo", a.vehicle, "terminalCode", p));
			}
			return obj("status", "SUCCESS", "orderId", o.orderId, "others", others.append(']'));
		}
		return null;
	}

	private Order order(Map<String, String> q) {
		for (Order o : orders.values()) {
			if (Long.toString(o.orderId).equals(q.get("orderId"))) return o;
		}
		return null;
	}

	/** {"k":v,...}: Strings are quoted, numbers as they are, a StringBuilder is already JSON */
	private static String obj(Object... kv) {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			sb.append(i > 0 ? "," : "").append('"').append(kv[i]).append("\":");
			if (v instanceof String) {
				sb.append('"').append(((String) v).replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n")).append('"');
			} else {
				sb.append(v);
			}
		}
		return sb.append('}').toString();
	}

	private byte[] updateBytes() throws IOException {
		File f = new File(updateFile);
		if (f.isFile()) return Files.readAllBytes(f.toPath());
		InputStream is = DispatchServer.class.getClassLoader().getResourceAsStream("dispatch/" + f.getName());
		if (is != null) {
			try (InputStream in = is) {
				return in.readAllBytes();
			}
		}
		// no such file: a placeholder package (a zip without a signature)
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(bo)) {
			z.putNextEntry(new ZipEntry("README.txt"));
			z.write(("placeholder update package of the stand-in dispatch server, version " + newestVersion).getBytes(StandardCharsets.UTF_8));
		}
		return bo.toByteArray();
	}

	private static String page(boolean help) {
		String title = help ? "使用帮助" : "免责协议";
		String text = help
				? "<p>登录: 输入注册的手机号和密码。</p><p>上岗后系统自动设为空闲; 点击空闲/忙碌切换状态。</p>"
						+ "<p>收到召车消息后点击\"我应召\"抢单, 成功后请及时联系乘客。</p><p>如有疑问请拨打客服电话。</p>"
				: "<p>本平台只提供召车信息的发布与撮合, 司机应遵守交通法规, 安全驾驶。</p>"
						+ "<p>因司机与乘客之间的纠纷产生的责任, 由当事人自行承担。</p><p>使用本软件即表示您同意本协议。</p>";
		return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>"
				+ text + "</body></html>";
	}
}
