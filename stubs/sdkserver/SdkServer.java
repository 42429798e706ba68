// Stand-in for the SDK's servers (m.gamesdk.example, m.portal.example, m.sdk-service.example and the IP
// look-up pv.sohu.com/cityjson), which cannot be reached here: a JDK HttpServer on 127.0.0.1 that keeps
// games, accounts, tokens, SMS codes, sub-accounts, verifications and role reports in memory and answers
// as the SDK asks them (paths and cmd below). Kalle's "kalle.server" setting sends the app's requests to url().
package sdkserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class SdkServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String EXPIRED = "登录已过期，请重新登录";

    private static final class Game {
        int minVersion;
        int showxh;
        byte[] apk;
    }

    private static final class Account {
        String uid;
        String uname;
        String tel;
        String pwd;
        String token;
        final List<String[]> subs = new ArrayList<String[]>(); // {uid, tag}
    }

    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Game> games = new HashMap<String, Game>();
    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>(); // by uid
    private final Map<String, String> smsCodes = new HashMap<String, String>(); // tel -> last code
    private final List<Map<String, String>> requests = new ArrayList<Map<String, String>>();
    private final List<Map<String, String>> verifications = new ArrayList<Map<String, String>>();
    private final List<Map<String, String>> roleReports = new ArrayList<Map<String, String>>();
    private int nextUid = 10001;

    private SdkServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    public static SdkServer start() throws IOException {
        SdkServer server = new SdkServer();
        server.http.start();
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized SdkServer addGame(String gid, int minVersion, int showxh, byte[] apk) {
        Game game = new Game();
        game.minVersion = minVersion;
        game.showxh = showxh;
        game.apk = apk == null ? new byte[0] : apk;
        games.put(gid, game);
        return this;
    }

    public synchronized String addAccount(String uname, String tel, String pwd) {
        return newAccount(uname, tel, pwd).uid;
    }

    public synchronized String smsCode(String tel) {
        return smsCodes.get(tel);
    }

    public synchronized List<Map<String, String>> requests() {
        return new ArrayList<Map<String, String>>(requests);
    }

    private synchronized void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        System.out.println("[sdkserver] " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
        Map<String, String> p = parse(rawQuery);
        if ("POST".equals(exchange.getRequestMethod())) { // a form body
            p.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        }
        Map<String, String> record = new LinkedHashMap<String, String>(p);
        record.put("path", path);
        record.put("method", exchange.getRequestMethod());
        requests.add(record);
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            if (path.equals("/cityjson")) {
                type = "text/plain; charset=utf-8";
                String ip = exchange.getRemoteAddress().getAddress().getHostAddress();
                // The public cityjson look-up answers with the city that the caller's address maps
                // to, but here only cip comes from the request, and cid and cname are the same for
                // every caller.
                body = utf8("var returnCitySN = {\"cip\": \"" + ip + "\", \"cid\": \"CN\", \"cname\": \"CHINA\"};");
            } else if (path.startsWith("/unionapp/apk/") && path.endsWith(".apk")) {
                Game game = games.get(path.substring("/unionapp/apk/".length(), path.length() - 4));
                type = game == null ? "text/plain; charset=utf-8" : "application/vnd.android.package-archive";
                status = game == null ? 404 : 200;
                body = game == null ? utf8("no such game") : game.apk;
            } else {
                String answer = answer(path, p);
                status = answer == null ? 404 : 200;
                body = utf8(answer == null ? json("code", "0", "msg", "not found: " + path) : answer);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            body = utf8(json("code", "0", "msg", e.toString()));
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // The JSON answer for a path and its parameters; null for a path (or cmd) it does not know.
    private String answer(String path, Map<String, String> p) {
        if (path.equals("/unionapp/api.html")) {
            String cmd = str(p.get("cmd"));
            if (cmd.equals("gameinit")) {
                return gameInit(p);
            } else if (cmd.equals("gamelog")) {
                roleReports.add(p);
                return json("code", 1, "msg", "ok");
            } else if (cmd.equals("login")) {
                Account a = "2".equals(p.get("type")) ? byTel(p.get("user")) : byName(p.get("user"));
                if (a == null || a.pwd == null || !a.pwd.equals(p.get("pwd"))) {
                    return json("code", "0", "msg", "账号或密码错误");
                }
                return login(a, p.get("gid"), true);
            } else if (cmd.equals("tokenlogin")) {
                Account a = withToken(p);
                return a == null ? json("code", "0", "msg", EXPIRED) : login(a, p.get("gid"), false);
            } else if (cmd.equals("reg")) {
                String user = str(p.get("user"));
                if (user.isEmpty() || str(p.get("pwd")).length() < 6) {
                    return json("code", "0", "msg", "账号或密码格式错误");
                }
                if (byName(user) != null) {
                    return json("code", "0", "msg", "账号已存在");
                }
                return login(newAccount(user, null, p.get("pwd")), p.get("gid"), true);
            } else if (cmd.equals("uppwd")) {
                Account a = withToken(p);
                if (a == null) {
                    return json("code", 0, "msg", EXPIRED);
                }
                if (a.pwd == null || !a.pwd.equals(p.get("pwd"))) {
                    return json("code", 0, "msg", "原密码错误");
                }
                a.pwd = p.get("npwd");
                return json("code", 1, "msg", "密码修改成功");
            } else if (cmd.equals("userverify")) {
                if (str(p.get("cardname")).isEmpty() || !str(p.get("cardnum")).matches("\\d{17}[\\dXx]")) {
                    return json("code", "0", "msg", "身份证信息有误");
                }
                verifications.add(p);
                return json("code", "1", "msg", "认证成功");
            }
            return null;
        } else if (path.equals("/unionapp/addxh.html")) {
            Account a = withToken(p);
            if (a == null) {
                return json("code", "0", "msg", EXPIRED);
            }
            a.subs.add(new String[] {String.valueOf(nextUid++), str(p.get("xhtag"))});
            return json("code", "1", "msg", "创建成功", "xhdata", xhdata(a));
        } else if (path.equals("/unionapp/syphonelogin.html")) {
            String token = str(p.get("token"));
            if (!token.matches("\\d{11}-.+")) {
                return json("code", "0", "msg", "一键登录失败");
            }
            String tel = token.substring(0, 11);
            Account a = byTel(tel);
            return login(a != null ? a : newAccount(tel, tel, null), p.get("gid"), true);
        } else if (path.equals("/unionapp/api/cmd/phonereg.html")) {
            String tel = str(p.get("tel"));
            String code = smsCodes.get(tel);
            if (code == null || !code.equals(p.get("vcode"))) {
                return json("code", "0", "msg", "验证码错误");
            }
            if (byTel(tel) != null || byName(tel) != null) {
                return json("code", "0", "msg", "手机号已注册");
            }
            return login(newAccount(tel, tel, p.get("pwd")), p.get("gid"), true);
        } else if (path.equals("/Api/api/cmd/getSmsCode.html")) {
            String code = String.format("%06d", random.nextInt(1000000));
            smsCodes.put(str(p.get("tel")), code);
            System.out.println("[sdkserver] SMS to " + str(p.get("tel")) + ": " + code);
            return json("status", 1, "msg", "发送成功");
        } else if (path.equals("/Api/api/cmd/setPwd.html")) {
            String tel = str(p.get("tel"));
            String code = smsCodes.get(tel);
            if (code == null || !code.equals(p.get("vcode"))) {
                return json("status", 0, "msg", "验证码错误");
            }
            Account a = byTel(tel);
            if (a == null) {
                return json("status", 0, "msg", "手机号未注册");
            }
            a.pwd = p.get("pwd");
            return json("status", 1, "msg", "密码修改成功");
        }
        return null;
    }

    private String gameInit(Map<String, String> p) {
        String gid = str(p.get("gid"));
        Game game = games.get(gid);
        if (game == null) {
            return json("code", 0, "msg", "游戏不存在");
        }
        int gamever;
        try {
            gamever = Integer.parseInt(str(p.get("gamever")).trim());
        } catch (NumberFormatException e) {
            gamever = 0;
        }
        if (gamever < game.minVersion) {
            long mb = Math.max(1, (game.apk.length + (1 << 20) - 1) >> 20);
            return json("code", 6, "msg", "请更新到最新版本",
                    "dlurl", "http://m.gamesdk.example/unionapp/apk/" + gid + ".apk",
                    "dltitle", "版本更新", "dlcontent", "正在下载新版本", "apksize", String.valueOf(mb));
        }
        return json("code", 1, "msg", "初始化成功");
    }

    private String login(Account a, String gid, boolean newToken) {
        if (newToken || a.token == null) {
            a.token = hex(16);
        }
        Game game = gid == null ? null : games.get(gid);
        return json("code", "1", "msg", "登录成功", "uid", a.uid, "token", a.token, "uname", a.uname,
                "gameuid", a.uid, "qhage", 0, "showxh", game == null ? 2 : game.showxh, "xid", "",
                "xhdata", xhdata(a));
    }

    private List<Map<String, String>> xhdata(Account a) {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        list.add(sub(a.uid, "1", "默认账号"));
        for (int i = 0; i < a.subs.size(); i++) {
            list.add(sub(a.subs.get(i)[0], String.valueOf(i + 2), a.subs.get(i)[1]));
        }
        return list;
    }

    private static Map<String, String> sub(String uid, String id, String tag) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        m.put("uid", uid);
        m.put("id", id);
        m.put("tag", tag);
        return m;
    }

    private Account newAccount(String uname, String tel, String pwd) {
        Account a = new Account();
        a.uid = String.valueOf(nextUid++);
        a.uname = uname;
        a.tel = tel;
        a.pwd = pwd;
        accounts.put(a.uid, a);
        return a;
    }

    private Account withToken(Map<String, String> p) {
        Account a = accounts.get(p.get("uid"));
        return a != null && a.token != null && a.token.equals(p.get("token")) ? a : null;
    }

    private Account byName(String uname) {
        for (Account a : accounts.values()) {
            if (a.uname.equals(uname)) {
                return a;
            }
        }
        return null;
    }

    private Account byTel(String tel) {
        for (Account a : accounts.values()) {
            if (a.tel != null && a.tel.equals(tel)) {
                return a;
            }
        }
        return null;
    }

    private String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            sb.append(String.format("%02x", random.nextInt(256)));
        }
        return sb.toString();
    }

    // A JSON object from key, value pairs, in that order.
    private static String json(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return GSON.toJson(m);
    }

    private static Map<String, String> parse(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> m = new LinkedHashMap<String, String>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return m;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            m.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return m;
    }

    private static String str(String s) {
        return s == null ? "" : s;
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
