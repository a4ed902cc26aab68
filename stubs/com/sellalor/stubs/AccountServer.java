package com.sellalor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the account/call server (a sign-in, billing and callback server that is not
 * rebuilt here): a small HTTP server on this machine that reads the JSON the app posts and
 * answers with the result/replystr codes the app checks. Accounts, passwords, balances, SMS
 * codes, placed callback calls, top-ups and top-up cards live in memory, so answers follow the
 * input. Pages are served under the path libadrcommon returns; the top-up, update and notice
 * pages at the base, as the app asks for them. No call is really placed and no money moves.
 */
public class AccountServer {

	private static class Account {
		String mima;
		double yue;
		List<JSONObject> calls = new ArrayList<JSONObject>();
		List<JSONObject> recharges = new ArrayList<JSONObject>();
		List<String> orders = new ArrayList<String>();
	}

	private static final Map<String, Account> accounts = new HashMap<String, Account>();
	private static final Map<String, String> smsCodes = new HashMap<String, String>();
	private static final Map<String, String[]> cards = new HashMap<String, String[]>();
	private static final Set<String> usedCards = new HashSet<String>();
	private static final Random random = new Random();
	private static String notice = null;
	private static String noticeTime = "2026-12-01 09:00:00";
	private static int latestVersionCode = 1;
	private static String versionFile = null;
	private static boolean down = false;
	private static HttpServer server;
	private static String base;
	private static String pagePath;

	/**
	 * Starts the server once per JVM on the port of baseUrl (the app's app_network_server_port),
	 * serving the account pages under /nativePath/.
	 */
	public static synchronized void start(String baseUrl, String nativePath) throws IOException {
		if (server != null) {
			return;
		}
		base = baseUrl;
		pagePath = "/" + nativePath + "/";
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(baseUrl).getPort()), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		server.start();
	}

	/** Back to the sample data: one account, two unused top-up cards, no notice, no update. */
	public static synchronized void reset() {
		accounts.clear();
		smsCodes.clear();
		cards.clear();
		usedCards.clear();
		notice = null;
		latestVersionCode = 1;
		versionFile = null;
		down = false;
		addAccount("13800138000", "123456", 50);
		addCard("880001", "111111", 50);
		addCard("880002", "222222", 100);
	}

	public static synchronized void addAccount(String zhanghao, String mima, double yue) {
		Account account = new Account();
		account.mima = mima;
		account.yue = yue;
		accounts.put(zhanghao, account);
	}

	public static synchronized void addCard(String kahao, String mima, int mianzhi) {
		cards.put(kahao, new String[] { mima, String.valueOf(mianzhi) });
	}

	/** The notice the login reply carries (tongzhiIfShow = 1); null for none. */
	public static synchronized void setNotice(String content) {
		notice = content;
	}

	/** The versionCode apk_version.xml offers; 0 or less: no such file (an error status). */
	public static synchronized void setLatestVersionCode(int versionCode) {
		latestVersionCode = versionCode;
	}

	/** apk_version.xml served as given, in place of the one made from the version code; null: made. */
	public static synchronized void setVersionFile(String xml) {
		versionFile = xml;
	}

	/** true: every page answers 503, as a server that is down. */
	public static synchronized void setDown(boolean isDown) {
		down = isDown;
	}

	/** The SMS the phone received: the last verification code sent to it. */
	public static synchronized String smsCode(String zhanghao) {
		return smsCodes.get(zhanghao);
	}

	public static synchronized String password(String zhanghao) {
		return accounts.get(zhanghao).mima;
	}

	public static synchronized double balance(String zhanghao) {
		return accounts.get(zhanghao).yue;
	}

	/** The payment orders the account's Alipay and UnionPay top-ups opened, as "channel:amount". */
	public static synchronized List<String> orders(String zhanghao) {
		return new ArrayList<String>(accounts.get(zhanghao).orders);
	}

	private static synchronized void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
		byte[] body;
		String type = "application/json; charset=UTF-8";
		try {
			if (down) {
				send(exchange, 503, type, "down".getBytes(StandardCharsets.UTF_8));
				return;
			}
			if (path.equals("/apk_version.xml") && latestVersionCode > 0) {
				type = "text/xml; charset=UTF-8";
				// no spaces: the app strips every space from the file before parsing it
				body = (versionFile != null ? versionFile : "<info><version>" + latestVersionCode
						+ "</version><name>xundian_" + latestVersionCode + ".apk</name><url>" + base
						+ "xundian_" + latestVersionCode + ".apk</url><desc>新版本" + latestVersionCode
						+ "#n修复已知问题</desc></info>").getBytes(StandardCharsets.UTF_8);
			} else if (path.equals("/xundian_" + latestVersionCode + ".apk")) {
				type = "application/vnd.android.package-archive";
				// Random bytes, not a real APK: the download completes, but the file cannot
				// install as a real update would.
				body = new byte[20000];
				random.nextBytes(body);
			} else if (path.equals("/m/announcement.jsp")) {
				type = "text/html; charset=UTF-8";
				body = ("<html><body><h3>系统通知</h3><p>" + (notice == null ? "暂无通知" : notice)
						+ "</p></body></html>").getBytes(StandardCharsets.UTF_8);
			} else {
				JSONObject in = new JSONObject(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8));
				String page = path.startsWith(pagePath) ? path.substring(pagePath.length()) : path.substring(1);
				JSONObject out = answer(page, in);
				if (out == null) {
					send(exchange, 404, type, "not found".getBytes(StandardCharsets.UTF_8));
					return;
				}
				body = out.toString().getBytes(StandardCharsets.UTF_8);
			}
			send(exchange, 200, type, body);
		} catch (JSONException e) {
			send(exchange, 400, type, e.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private static JSONObject answer(String page, JSONObject in) throws JSONException {
		String zhanghao = in.optString("zhanghao", in.optString("benji"));
		Account account = accounts.get(zhanghao);
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
		if (page.equals("LoginCheck.jsp")) {
			if (account == null) {
				return reply("err", "账号不存在");
			}
			if (!account.mima.equals(in.getString("mima"))) {
				return reply("err", "密码错误，请重新输入");
			}
			return reply("ok", "¥" + money(account.yue)).put("newsLastUpdateTime", noticeTime)
					.put("tongzhiIfShow", notice == null ? "0" : "1")
					.put("tongzhiContent", notice == null ? "" : notice);
		} else if (page.equals("BalanceQuery.jsp")) {
			if (account == null || !account.mima.equals(in.getString("mima"))) {
				return reply("errbalance", "查询失败");
			}
			return reply("okbalance", "¥" + money(account.yue));
		} else if (page.equals("GetBalance.jsp")) {
			if (account == null) {
				return reply("err", "账号不存在");
			}
			return reply("ok", "您的账户余额为：" + money(account.yue) + "元");
		} else if (page.equals("ClientCall.jsp")) {
			if (account == null) {
				return reply("errcall", "账号不存在");
			}
			if (account.yue <= 0) {
				return reply("errcall", "余额不足，请充值");
			}
			account.calls.add(new JSONObject().put("beijiao", in.getString("duifang"))
					.put("riqishijian", now).put("shichang", "0秒").put("koufei", "0.00"));
			return reply("okcall", "回拨已发起，请注意接听来电");
		} else if (page.equals("ModifyPswd.jsp")) {
			if (account == null || !account.mima.equals(in.getString("jiumima"))) {
				return reply("errmodpswd", "原密码不正确，修改失败");
			}
			account.mima = in.getString("xinmima");
			return reply("okmodpswd", "密码修改成功");
		} else if (page.equals("GetSMSVerCode.jsp")) {
			if (account != null) {
				return reply("errsmsvercode", "该手机号已注册");
			}
			// No SMS or voice call goes out, unlike a real server; the code is only kept for
			// smsCode to read.
			smsCodes.put(zhanghao, String.valueOf(100000 + random.nextInt(900000)));
			return reply("oksmsvercode", in.getString("action").equals("sdvercode")
					? "语音验证码将以电话方式告知，请注意接听" : "验证码已发送到您的手机");
		} else if (page.equals("Register.jsp")) {
			if (account != null) {
				return reply("err", "该手机号已注册");
			}
			if (!in.getString("yanzhengma").equals(smsCodes.get(zhanghao))) {
				return reply("err", "验证码不正确");
			}
			smsCodes.remove(zhanghao);
			addAccount(zhanghao, in.getString("mima"), 0);
			return reply("ok", "注册成功，欢迎使用");
		} else if (page.equals("RetrievePSWD.jsp")) {
			if (account == null) {
				return reply("err", "该手机号未注册");
			}
			// Nothing is sent, although the reply says the password went out by SMS.
			return reply("ok", "密码已通过短信发送到您的手机");
		} else if (page.equals("GetCallList.jsp")) {
			return list(account, account == null ? null : account.calls, in);
		} else if (page.equals("GetRechargeList.jsp")) {
			return list(account, account == null ? null : account.recharges, in);
		} else if (page.equals("kq/AndroidClientRechargeCard")) {
			String[] card = cards.get(in.getString("kahao"));
			if (account == null || card == null || !card[0].equals(in.getString("mima"))) {
				return reply("errrechargecardsubmit", "充值卡号或密码错误");
			}
			if (!usedCards.add(in.getString("kahao"))) {
				return reply("errrechargecardsubmit", "该充值卡已使用");
			}
			account.yue += Integer.parseInt(card[1]);
			account.recharges.add(new JSONObject().put("riqi", now.substring(0, 10))
					.put("shijian", now.substring(11)).put("jinE", card[1] + "元").put("qudao", "充值卡"));
			return reply("okrechargecardsubmit", "充值成功，已为账户" + zhanghao + "充值" + card[1] + "元");
		} else if (page.equals("msp/sign")) {
			if (account == null) {
				return reply("erralipaysign", "账号不存在，无法生成订单");
			}
			account.orders.add("alipay:" + in.getString("jine"));
			return reply("okalipaysign", "out_trade_no=\"" + System.currentTimeMillis()
					+ "\"&subject=\"话费充值\"&total_fee=\"" + in.getString("jine") + "\"&sign_type=\"RSA\"");
		} else if (page.equals("upmp/gettn")) {
			if (account == null) {
				return reply("errupaysign", "账号不存在，无法生成交易流水号");
			}
			account.orders.add("upmp:" + in.getString("chongzhijine"));
			return reply("okupaysign", String.valueOf(System.currentTimeMillis()));
		}
		return null;
	}

	/** The account's records whose date lies in [qishi, jiezhi), as {"RcdLists":{"RcdList":[...]}}. */
	private static JSONObject list(Account account, List<JSONObject> records, JSONObject in)
			throws JSONException {
		if (account == null) {
			return reply("err", "账号不存在");
		}
		JSONArray array = new JSONArray();
		for (JSONObject record : records) {
			String date = record.optString("riqishijian", record.optString("riqi") + " " + record.optString("shijian"));
			if (date.compareTo(in.getString("qishi")) >= 0 && date.compareTo(in.getString("jiezhi")) < 0) {
				array.put(record);
			}
		}
		return reply("ok", new JSONObject().put("RcdLists", new JSONObject().put("RcdList", array)).toString());
	}

	private static JSONObject reply(String result, String replystr) throws JSONException {
		return new JSONObject().put("result", result).put("replystr", replystr);
	}

	private static String money(double yue) {
		return String.format(Locale.CHINA, "%.2f", yue);
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toByteArray();
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
