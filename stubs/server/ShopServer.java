/*
 * Replacement for the shop's servers, which are not reachable here: the *.example hosts (gateway,
 * upload, seller, static, image and merchant hosts), the OSS service and the two reverse-geocoding
 * services (Google's and OpenStreetMap Nominatim's) that the app calls. One JDK HttpServer on
 * port 80 and one HttpsServer on port 443 share the same routes; the host names in
 * stubs/server/hosts point here through -Djdk.net.hosts.file, and the clients trust the
 * certificate in target/server.jks through -Djavax.net.ssl.trustStore. State is kept in memory,
 * the seed data comes from stubs/server/data.json, answers are computed from the requests, and
 * every request is logged for the tests.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ShopServer {

    /** Base of the links the answers give to files on the static host. */
    public static final String STATIC = "http://static.example/";

    /** The same host over https, for the update packages the version answer links to. */
    public static final String SECURE_STATIC = "https://static.example/";

    private static final char[] PASSWORD = "changeit".toCharArray();
    /** Whole numbers read as Long, other numbers as Double; nulls and '=' written as they are. */
    private static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .serializeNulls().disableHtmlEscaping().create();
    private static final Pattern H5_ZIP = Pattern.compile("h5/(v2/)?www-(\\d{12,})\\.zip");
    private static final Pattern APK = Pattern.compile("apk/app-(\\d+)\\.apk");

    /** One path's answer; a lambda or a method reference. */
    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    /** A request as received; header names are lower case. */
    public static final class Request {
        public final String method;
        public final String host;
        public final String path;
        public final String query;
        public final Map<String, String> headers;
        public final byte[] raw;
        public final String body;

        Request(String method, String host, String path, String query, Map<String, String> headers, byte[] raw) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.raw = raw;
            this.body = new String(raw, StandardCharsets.UTF_8);
        }

        public String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }

        /** A parameter from the query string, or from a form-encoded body. */
        public String param(String name) throws IOException {
            String value = find(query, name);
            String type = header("content-type");
            if (value == null && type != null && type.startsWith("application/x-www-form-urlencoded")) {
                value = find(body, name);
            }
            return value;
        }

        private static String find(String pairs, String name) throws IOException {
            if (pairs == null || pairs.isEmpty()) {
                return null;
            }
            for (String pair : pairs.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                if (key.equals(name)) {
                    return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                }
            }
            return null;
        }

        @Override
        public String toString() {
            return method + " " + host + path + (query == null ? "" : "?" + query) + (body.isEmpty() ? "" : " " + body);
        }
    }

    public static final class Response {
        public final int status;
        public final String type;
        public final byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Response(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Response json(int status, Object value) {
            return new Response(status, "application/json;charset=utf-8", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
        }

        /** The gateways' success shape: {"status":1,"msg":"success","data":...}. */
        public static Response ok(Object data) {
            return json(200, obj("status", 1, "msg", "success", "data", data));
        }
    }

    /** The prepare paths on the gateway; the page names them as the pay URL (args[0]). */
    private static final String[] PAY_PATHS = {"/imapp/its/wxPay", "/imapp/wechat/native/pay", "/imapp/origin/pay",
            "/imapp/allpay/tn", "/imapp/transferEasy/pay", "/imapp/wxpay/sdk", "/shoplus-buyer/apppay/get/tn"};

    private final Map<String, Object> data;
    private final File files;
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final List<Request> log = Collections.synchronizedList(new ArrayList<Request>());
    private final Map<String, String> uids = new LinkedHashMap<>();
    private long nextUid;
    private long nextTn = 1;
    private final Map<String, byte[]> ossObjects = new ConcurrentHashMap<>();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final Set<String> ossTokens = ConcurrentHashMap.newKeySet();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Map<String, Object>> shops = new ConcurrentHashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** Share labels saved per user token (shareTemplate POST). */
    private final Map<String, List<Object>> shareTemplates = new ConcurrentHashMap<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "ShopServer");
        t.setDaemon(true);
        return t;
    });
    private HttpServer http;
    private HttpsServer https;

    private ShopServer(Map<String, Object> data, File files) {
        this.data = data;
        this.files = files;
        this.nextUid = ((Number) data.get("uidStart")).longValue();

        // guide/FlashActivity: the launch poster, and the device uid
        route("gateway.app.example", "/imapp/new/app/get/allPromotionBanners", this::promotionBanners);
        route("gateway.app.example", "/imapp/v1/im/config/base", this::configBase);
        // guide/GuideSplashActiivty (the older launcher): the same posters on the older path
        route("gateway.example", "/shoplus-buyer/app/get/allPromotionBanners", this::olderPromotionBanners);
        // utils/CheckVersionHelper.getOnlineVersion (MyApplication's update check)
        route("gateway.example", "/imapp/new/package/get/version", this::packageVersion);
        // SplashActivity's H5 check (NetUtils.getHost()): the same answer
        route("gateway.example", "/shoplus-buyer/package/get/version", this::packageVersion);
        // downloads: poster images, H5 packages, APKs, and files from the folder given at start
        route("static.example", "/*", this::staticFile);
        // share/ShareAndRecommendActivity and its tabs: labels, poster, mini program card
        route("gateway.example", "/shoplus-buyer/api/shareTemplate", this::shareTemplate);
        route("gateway.shop.example", "/app/product/poster", this::productPoster);
        route("gateway.shop.example", "/app/product/mini/poster", this::productMiniPoster);
        route("api.example", "/imapp/product/mini/poster", this::productMiniPoster);
        // location classes: reverse geocoding
        route("maps.googleapis.com", "/maps/api/geocode/json", this::googleReverse);
        route("nominatim.openstreetmap.org", "/reverse", this::nominatimReverse);
        // simplecropviewsample/ResultActivity (upload host) and search/DiscernActivity (gateway):
        // the image search upload; ResultActivity's OSS way takes its STS config from the seller host
        route("upload.example", "/imapp/center/upload/file/imappImgSearch", this::imageSearchUpload);
        route("gateway.example", "/imapp/center/upload/file/imappImgSearch", this::imageSearchUpload);
        route("seller.example", "/sc-seller-backend/oss/config/detail", this::ossConfig);
        // cardandbank/: ID card and contract uploads, the shop record, the bank form and its SMS code,
        // the country calling codes
        route("gateway.example", "/imapp/center/file", this::centerFile);
        route("gateway.example", "/imapp/user/shop", this::userShop);
        route("gateway.example", "/imapp/user/shop/submit", this::shopSubmit);
        route("gateway.example", "/imapp/banks", this::banks);
        route("gateway.example", "/imapp/center/sendSms", this::sendSms);
        route("gateway.example", "/imapp/new/sms/country/code/info", this::countryCodes);
        // payment (plugins/CDVPayPlugin, payment/*): the prepare paths, one answer shape each
        for (String path : PAY_PATHS) {
            route("gateway.example", path, this::pay);
        }
        route("imgateway.shop.example", "/imapp/its/aliPay", this::pay);
        // OSS: the bucket host is named in data.json once the endpoint is decided
        String ossHost = (String) data.get("ossHost");
        if (ossHost != null && !ossHost.isEmpty()) {
            route(ossHost, "/*", this::ossObject);
        }
    }

    /** Starts with the seed data in stubs/server/data.json (relative to the working folder). */
    public static ShopServer start(File keystore) throws Exception {
        return start(keystore, new File("stubs/server/data.json"), null);
    }

    /** files: a folder served as is on the static host, before the generated files; may be null. */
    @SuppressWarnings("unchecked")
    public static ShopServer start(File keystore, File dataFile, File files) throws Exception {
        String text = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
        ShopServer server = new ShopServer((Map<String, Object>) GSON.fromJson(text, Object.class), files);
        InetAddress local = InetAddress.getByName(System.getProperty("shop.server.ip", "127.0.0.1"));
        server.http = HttpServer.create(new InetSocketAddress(local, 80), 0);
        server.https = HttpsServer.create(new InetSocketAddress(local, 443), 0);
        server.https.setHttpsConfigurator(new HttpsConfigurator(sslContext(keystore)));
        for (HttpServer s : Arrays.asList(server.http, server.https)) {
            s.createContext("/", server::serve);
            s.setExecutor(server.pool);
            s.start();
        }
        return server;
    }

    /** Adds or replaces the handler of one path on one host; path "/*" takes the host's other paths. */
    public void route(String host, String path, Handler handler) {
        routes.put(host + path, handler);
    }

    /** The live data read from data.json; the handlers read it on every request. */
    public Map<String, Object> data() {
        return data;
    }

    /** The requests received so far, oldest first. */
    public List<Request> requests() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    private static SSLContext sslContext(File keystore) throws Exception {
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            Map<String, String> headers = new LinkedHashMap<>();
            for (Map.Entry<String, List<String>> e : ex.getRequestHeaders().entrySet()) {
                headers.put(e.getKey().toLowerCase(Locale.ROOT), e.getValue().get(0));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = ex.getRequestBody();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            Request req = new Request(ex.getRequestMethod(), host, ex.getRequestURI().getPath(),
                    ex.getRequestURI().getRawQuery(), headers, body.toByteArray());
            log.add(req);

            Handler handler = routes.get(host + req.path);
            if (handler == null) {
                handler = routes.get(host + "/*");
            }
            Response res;
            try {
                res = handler == null ? notFound(req) : handler.handle(req);
            } catch (Exception e) {
                res = Response.json(500, obj("status", 0, "msg", String.valueOf(e)));
            }
            for (Map.Entry<String, String> e : res.headers.entrySet()) {
                ex.getResponseHeaders().set(e.getKey(), e.getValue());
            }
            if (res.type != null) {
                ex.getResponseHeaders().set("Content-Type", res.type);
            }
            boolean noBody = res.body.length == 0 || "HEAD".equals(req.method);
            ex.sendResponseHeaders(res.status, noBody ? -1 : res.body.length);
            if (!noBody) {
                OutputStream out = ex.getResponseBody();
                out.write(res.body);
            }
        } finally {
            ex.close();
        }
    }

    private static Response notFound(Request req) {
        return Response.json(404, obj("status", 0, "msg", "no such path: " + req.host + req.path));
    }

    // ---------------------------------------------------------------- gateway.app.example

    /** {"status":1,"data":{"promotionBanners":[{banner_pos_id, promotion_id, forward_url, poster_img_ios:"{\"IP8\":url}", ...}]}} */
    private Response promotionBanners(Request req) {
        return Response.ok(banners());
    }

    /** The older path answers {"promotionBanners":[...]} itself, unwrapped. */
    private Response olderPromotionBanners(Request req) {
        return Response.json(200, banners());
    }

    private Map<String, Object> banners() {
        List<Object> banners = new ArrayList<>();
        for (Object o : list(data.get("banners"))) {
            Map<String, Object> banner = new LinkedHashMap<>(map(o));
            Object image = banner.remove("image");
            banner.put("poster_img_ios", image == null ? "" : GSON.toJson(obj("IP8", STATIC + image)));
            banners.add(banner);
        }
        return obj("promotionBanners", banners);
    }

    /**
     * {"code":200,"msg":"success","uid":"100001"}: one uid per deviceId of the baseparams header,
     * given out in order. There is no "status", so the app reads it in OnNetworkFail.
     */
    private Response configBase(Request req) {
        String base = req.header("baseparams");
        Object deviceId = base == null ? null : map(GSON.fromJson(base, Object.class)).get("deviceId");
        if (deviceId == null) {
            return Response.json(200, obj("code", 400, "msg", "baseparams.deviceId missing"));
        }
        String uid;
        synchronized (uids) {
            uid = uids.get(String.valueOf(deviceId));
            if (uid == null) {
                uid = String.valueOf(nextUid++);
                uids.put(String.valueOf(deviceId), uid);
            }
        }
        return Response.json(200, obj("code", 200, "msg", "success", "uid", uid));
    }

    // ---------------------------------------------------------------- gateway.example

    /**
     * {"status":1,"data":{AppInfo fields}}; hotupdate is "1" when the H5 version in data.json is
     * newer than the H5Version of the baseparams header.
     */
    private Response packageVersion(Request req) {
        Map<String, Object> app = map(data.get("app"));
        String version = (String) map(data.get("h5")).get("version");
        long clientH5 = 0;
        String base = req.header("baseparams");
        if (base != null) {
            Object v = map(GSON.fromJson(base, Object.class)).get("H5Version");
            if (v instanceof Number) {
                clientH5 = ((Number) v).longValue();
            }
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("hotupdate", Long.parseLong(version) > clientH5 ? "1" : "0");
        info.put("version", Long.parseLong(version));
        info.put("title", app.get("title"));
        info.put("description", app.get("description"));
        info.put("force", app.get("force"));
        info.put("appVersion", app.get("appVersion"));
        info.put("appDownloadUrl", SECURE_STATIC + "apk/app-" + app.get("appVersion") + ".apk");
        info.put("downloadUrl", SECURE_STATIC + "h5/www-" + version + ".zip");
        info.put("downloadUrlV2", SECURE_STATIC + "h5/v2/www-" + version + ".zip");
        info.put("downloadSec", app.get("downloadSec"));
        info.put("downloadPer", app.get("downloadPer"));
        return Response.ok(info);
    }

    // ---------------------------------------------------------------- share page

    /** The product of data.json whose key (productId or shopProductId) is value, or null. */
    private Map<String, Object> product(String key, String value) {
        for (Object o : list(data.get("products"))) {
            Map<String, Object> p = map(o);
            if (String.valueOf(p.get(key)).equals(value)) {
                return p;
            }
        }
        return null;
    }

    /**
     * GET ?shopProductId= with header token: {"status":1,"list":[{key, value, isselect}]}, the
     * user's saved labels (else data.json's shareTemplate), each value read from the product's
     * field named by the label's "field", then the unselected "自定义" (custom) entry.
     * POST {"list":[...]} with header token: saves the user's labels. No token: status 0.
     */
    private Response shareTemplate(Request req) throws IOException {
        String token = req.header("token");
        if (token == null || token.isEmpty()) {
            return Response.json(200, obj("status", 0, "msg", "token missing"));
        }
        if ("POST".equals(req.method)) {
            Object list = map(GSON.fromJson(req.body, Object.class)).get("list");
            if (!(list instanceof List)) {
                return Response.json(200, obj("status", 0, "msg", "list missing"));
            }
            shareTemplates.put(token, list(list));
            return Response.json(200, obj("status", 1, "msg", "success"));
        }
        Map<String, Object> product = product("shopProductId", req.param("shopProductId"));
        if (product == null) {
            return Response.json(200, obj("status", 0, "msg", "no such product"));
        }
        List<Object> labels = new ArrayList<>();
        List<Object> saved = shareTemplates.get(token);
        for (Object o : saved != null ? saved : list(data.get("shareTemplate"))) {
            Map<String, Object> label = new LinkedHashMap<>(map(o));
            Object field = label.remove("field");
            if (field != null) {
                label.put("value", label.get("key") + ":" + product.get(field));
            }
            labels.add(label);
        }
        labels.add(obj("key", "自定义", "value", null, "isselect", false));
        return Response.json(200, obj("status", 1, "msg", "success", "list", labels));
    }

    /** ?productId=&userId=: {"status":1,"data":{"posterImage"}}; unknown product: status 0. */
    private Response productPoster(Request req) throws IOException {
        Map<String, Object> product = product("productId", req.param("productId"));
        if (product == null || req.param("userId") == null) {
            return Response.json(200, obj("status", 0, "msg", "no such product"));
        }
        return Response.ok(obj("posterImage", STATIC + product.get("poster")));
    }

    /**
     * ?productId=&userId=: the mini-program card of the product, its page path carrying the
     * sharing user: {"status":1,"data":{momentsImageUrl, miniProgramType, webPageUrl, path,
     * withShareTicket, userName, title}}; unknown product: status 0.
     */
    private Response productMiniPoster(Request req) throws IOException {
        Map<String, Object> product = product("productId", req.param("productId"));
        String userId = req.param("userId");
        if (product == null || userId == null) {
            return Response.json(200, obj("status", 0, "msg", "no such product"));
        }
        Map<String, Object> mini = map(data.get("miniProgram"));
        return Response.ok(obj(
                "momentsImageUrl", STATIC + product.get("moments"),
                "miniProgramType", mini.get("miniProgramType"),
                "webPageUrl", mini.get("webPageUrl") + "?productId=" + product.get("productId"),
                "path", "pages/product/detail?productId=" + product.get("productId") + "&shareUserId=" + userId,
                "withShareTicket", 1,
                "userName", mini.get("userName"),
                "title", product.get("name")));
    }

    // ---------------------------------------------------------------- static.example

    private Response staticFile(Request req) throws IOException {
        String name = req.path.substring(1);
        if (files != null) {
            File f = new File(files, name);
            if (f.isFile()) {
                return new Response(200, type(name), Files.readAllBytes(f.toPath()));
            }
        }
        byte[] uploaded = uploads.get(name);
        if (uploaded != null) {
            return new Response(200, type(name), uploaded);
        }
        Map<String, Object> image = map(map(data.get("images")).get(name));
        if (image != null) {
            int color = Integer.parseInt(((String) image.get("color")).substring(1), 16);
            return new Response(200, "image/png", png(((Number) image.get("width")).intValue(),
                    ((Number) image.get("height")).intValue(), color));
        }
        Matcher m = H5_ZIP.matcher(name);
        if (m.matches()) {
            // the H5 package: a "version" file and the pages of data.json, for the version asked
            String version = m.group(2);
            Map<String, Object> entries = new LinkedHashMap<>();
            entries.put("version", version);
            for (Map.Entry<String, Object> e : map(map(data.get("h5")).get("files")).entrySet()) {
                entries.put(e.getKey(), ((String) e.getValue()).replace("${version}", version));
            }
            return new Response(200, "application/zip", zip(entries));
        }
        if (list(data.get("videos")).contains(name)) {
            // the smallest MP4: its ftyp box
            return new Response(200, type(name), new byte[]{0, 0, 0, 16, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0});
        }
        m = APK.matcher(name);
        if (m.matches()) {
            return new Response(200, type(name), zip(obj("version", m.group(1))));
        }
        return notFound(req);
    }

    private static String type(String name) {
        if (name.endsWith(".png")) {
            return "image/png";
        } else if (name.endsWith(".jpg")) {
            return "image/jpeg";
        } else if (name.endsWith(".mp4")) {
            return "video/mp4";
        } else if (name.endsWith(".zip")) {
            return "application/zip";
        } else if (name.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        }
        return "application/octet-stream";
    }

    private static byte[] zip(Map<String, Object> entries) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Map.Entry<String, Object> e : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(e.getKey()));
                zip.write(((String) e.getValue()).getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    /** A PNG of one colour (8-bit RGB, no filter). */
    private static byte[] png(int width, int height, int rgb) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            byte[] row = new byte[1 + width * 3];
            for (int x = 0; x < width; x++) {
                row[1 + x * 3] = (byte) (rgb >> 16);
                row[2 + x * 3] = (byte) (rgb >> 8);
                row[3 + x * 3] = (byte) rgb;
            }
            for (int y = 0; y < height; y++) {
                z.write(row);
            }
        }
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(width);
        h.writeInt(height);
        h.write(new byte[]{8, 2, 0, 0, 0});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] content) throws IOException {
        DataOutputStream o = new DataOutputStream(out);
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        o.writeInt(content.length);
        o.write(name);
        o.write(content);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(content);
        o.writeInt((int) crc.getValue());
    }

    // ---------------------------------------------------------------- payment

    /**
     * Prepares an order of data.json ("payment"/"orders") for one channel. The order id and
     * paymentType come from the JSON body (POST) or the query (GET); an unknown order gets
     * {"status":-1,"errMsg"}. The answer's shape is the one its caller reads:
     * imapp/wxpay/sdk → {status, errorCode, requestId, pay_apptrade:{WeChat}};
     * shoplus-buyer/apppay/get/tn → {status, orderNum, tn}; imapp/allpay/tn → data {tn};
     * imapp/its/aliPay → data {pay_apptrade:"Alipay order"}; imapp/wechat/native/pay → data {WeChat};
     * imapp/its/wxPay → data {pay_apptrade:{WeChat}}, or the WeChat keys in data for AWX (70);
     * imapp/transferEasy/pay → data {response:{prepay_params}}: WeChat (1 mainland, 3 HK) or the
     * Alipay order (15); imapp/origin/pay → data {packageParams:"WeChat JSON"} (33), {url,
     * fallback_url} (AWX Alipay, 71) or {body:"Alipay order"}. WeChat parameters are signed as
     * WeChat's APP pay signs them (MD5 of the sorted pairs and the merchant key).
     */
    private Response pay(Request req) throws Exception {
        Map<String, Object> in = "GET".equals(req.method)
                ? obj("orderId", req.param("orderId"), "paymentType", req.param("paymentType"))
                : map(GSON.fromJson(req.body, Object.class));
        Map<String, Object> pay = map(data.get("payment"));
        Map<String, Object> order = null;
        for (Object o : list(pay.get("orders"))) {
            if (map(o).get("orderId").equals(String.valueOf(in.get("orderId")))) {
                order = map(o);
            }
        }
        if (order == null) {
            return Response.json(200, obj("status", -1, "errMsg", "订单不存在", "data", "订单不存在"));
        }
        String orderNum = (String) order.get("orderNum");
        String type = String.valueOf(in.get("paymentType"));
        Map<String, Object> wx = wechatPay(pay, orderNum);
        String alipay = "app_id=" + pay.get("alipayAppId") + "&biz_content=" + java.net.URLEncoder.encode(GSON.toJson(obj(
                "out_trade_no", orderNum, "total_amount", order.get("amount"), "subject", order.get("subject"),
                "product_code", "QUICK_MSECURITY_PAY")), "UTF-8") + "&charset=utf-8&method=alipay.trade.app.pay&version=1.0";
        switch (req.path) {
            case "/imapp/wxpay/sdk":
                return Response.json(200, obj("status", 1, "errorCode", 0, "requestId", orderNum, "pay_apptrade", wx));
            case "/shoplus-buyer/apppay/get/tn":
                return Response.json(200, obj("status", 1, "orderNum", orderNum, "tn", tn(orderNum)));
            case "/imapp/allpay/tn":
                return Response.ok(obj("tn", tn(orderNum)));
            case "/imapp/its/aliPay":
                return Response.ok(obj("pay_apptrade", alipay));
            case "/imapp/wechat/native/pay":
                return Response.ok(wx);
            case "/imapp/its/wxPay":
                if ("70".equals(type)) {
                    wx.put("timeStamp", wx.remove("timestamp"));
                    return Response.ok(wx);
                }
                return Response.ok(obj("pay_apptrade", wx));
            case "/imapp/transferEasy/pay":
                return Response.ok(obj("response", obj("prepay_params", "15".equals(type) ? alipay : obj(
                        "appid", wx.get("appid"), "partnerId", wx.get("partnerid"), "prepayId", wx.get("prepayid"),
                        "prepay_id", wx.get("prepayid"), "nonceStr", wx.get("noncestr"), "timeStamp", wx.get("timestamp"),
                        "sign", wx.get("sign")))));
            default:
                if ("33".equals(type)) {
                    return Response.ok(obj("packageParams", GSON.toJson(wx)));
                } else if ("71".equals(type)) {
                    return Response.ok(obj("url", "alipays://platformapi/startapp?saId=10000007&qrcode="
                            + java.net.URLEncoder.encode(STATIC + "awx/" + orderNum, "UTF-8"), "fallback_url", STATIC + "awx/" + orderNum));
                }
                return Response.ok(obj("body", alipay));
        }
    }

    /** WeChat's PayReq fields for a new prepay id of the order, signed with the merchant key. */
    private static Map<String, Object> wechatPay(Map<String, Object> pay, String orderNum) throws Exception {
        Map<String, Object> wx = obj("appid", pay.get("wechatAppId"),
                "noncestr", java.util.UUID.randomUUID().toString().replace("-", ""),
                "package", "Sign=WXPay", "partnerid", pay.get("wechatPartnerId"),
                "prepayid", "wx" + Long.toHexString(System.nanoTime()) + orderNum,
                "timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, Object> e : wx.entrySet()) {
            signed.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        wx.put("sign", md5((signed + "key=" + pay.get("wechatKey")).getBytes(StandardCharsets.UTF_8)).toUpperCase(Locale.ROOT));
        return wx;
    }

    /** AllPay's transaction number for the order: its number and a running count. */
    private synchronized String tn(String orderNum) {
        return String.format("%s%06d", orderNum, nextTn++);
    }

    // ---------------------------------------------------------------- reverse geocoding

    /** The first region of data.json whose lat and lng ranges hold the point, or null. */
    private Map<String, Object> region(double lat, double lng) {
        for (Object o : list(data.get("regions"))) {
            Map<String, Object> r = map(o);
            List<Object> la = list(r.get("lat"));
            List<Object> ln = list(r.get("lng"));
            if (lat >= num(la.get(0)) && lat <= num(la.get(1)) && lng >= num(ln.get(0)) && lng <= num(ln.get(1))) {
                return r;
            }
        }
        return null;
    }

    private static String address(Map<String, Object> r) {
        LinkedHashSet<String> parts = new LinkedHashSet<>();
        for (String key : new String[]{"district", "city", "province", "country"}) {
            String part = (String) r.get(key);
            if (part != null && !part.isEmpty()) {
                parts.add(part);
            }
        }
        return String.join(", ", parts);
    }

    /**
     * Google Geocoding API, reverse: ?latlng=lat,lng →
     * {"results":[{"address_components":[{long_name, short_name, types}],"formatted_address",
     * "geometry":{"location":{"lat","lng"},"location_type"},"types"}],"status":"OK"};
     * "ZERO_RESULTS" outside the regions, "INVALID_REQUEST" without latlng.
     */
    private Response googleReverse(Request req) throws IOException {
        String latlng = req.param("latlng");
        if (latlng == null) {
            return Response.json(200, obj("error_message", "Invalid request. Missing the 'address', 'components', 'latlng' or 'place_id' parameter.",
                    "results", new ArrayList<>(), "status", "INVALID_REQUEST"));
        }
        String[] p = latlng.split(",");
        double lat = Double.parseDouble(p[0].trim());
        double lng = Double.parseDouble(p[1].trim());
        Map<String, Object> r = region(lat, lng);
        if (r == null) {
            return Response.json(200, obj("results", new ArrayList<>(), "status", "ZERO_RESULTS"));
        }
        List<Object> components = new ArrayList<>();
        component(components, r.get("district"), r.get("district"), "sublocality", "sublocality_level_1", "political");
        component(components, r.get("city"), r.get("city"), "locality", "political");
        component(components, r.get("province"), r.get("province"), "administrative_area_level_1", "political");
        component(components, r.get("country"), r.get("countryCode"), "country", "political");
        Map<String, Object> result = obj(
                "address_components", components,
                "formatted_address", address(r),
                "geometry", obj("location", obj("lat", lat, "lng", lng), "location_type", "APPROXIMATE"),
                "types", map(components.get(0)).get("types"));
        return Response.json(200, obj("results", Collections.singletonList(result), "status", "OK"));
    }

    private static void component(List<Object> components, Object longName, Object shortName, String... types) {
        if (longName != null && !((String) longName).isEmpty()) {
            components.add(obj("long_name", longName, "short_name", shortName, "types", Arrays.asList((Object[]) types)));
        }
    }

    /**
     * Nominatim reverse: ?lat=..&lon=.. → {"licence","lat","lon","display_name",
     * "address":{suburb, city, state, country, country_code}}; {"error":"Unable to geocode"}
     * outside the regions; HTTP 400 without lat or lon.
     */
    private Response nominatimReverse(Request req) throws IOException {
        String lat = req.param("lat");
        String lon = req.param("lon");
        if (lat == null || lon == null) {
            return Response.json(400, obj("error", obj("code", 400, "message", "Need coordinates or OSM object to lookup.")));
        }
        Map<String, Object> r = region(Double.parseDouble(lat), Double.parseDouble(lon));
        if (r == null) {
            return Response.json(200, obj("error", "Unable to geocode"));
        }
        Map<String, Object> address = new LinkedHashMap<>();
        String[][] keys = {{"district", "suburb"}, {"city", "city"}, {"province", "state"}, {"country", "country"}};
        for (String[] k : keys) {
            String value = (String) r.get(k[0]);
            if (value != null && !value.isEmpty()) {
                address.put(k[1], value);
            }
        }
        address.put("country_code", ((String) r.get("countryCode")).toLowerCase(Locale.ROOT));
        return Response.json(200, obj(
                "licence", "Data © OpenStreetMap contributors, ODbL 1.0. http://osm.org/copyright",
                "lat", lat,
                "lon", lon,
                "display_name", address(r),
                "address", address));
    }

    // ---------------------------------------------------------------- image search

    /**
     * Multipart POST with the picture as part "file" and the user's token header: keeps the
     * picture on the static host under search/<md5>.<extension> and answers
     * {"status":1,"data":<its URL>}; status 0 without a token or a file part.
     */
    private Response imageSearchUpload(Request req) throws Exception {
        String token = req.header("token");
        if (token == null || token.isEmpty()) {
            return Response.json(200, obj("status", 0, "msg", "token missing"));
        }
        Object[] file = formPart(req, "file");
        if (file == null || file[0] == null) {
            return Response.json(200, obj("status", 0, "msg", "file missing"));
        }
        byte[] bytes = (byte[]) file[1];
        String fileName = (String) file[0];
        int dot = fileName.lastIndexOf('.');
        String name = "search/" + md5(bytes) + (dot < 0 ? "" : fileName.substring(dot).toLowerCase(Locale.ROOT));
        uploads.put(name, bytes);
        return Response.ok(STATIC + name);
    }

    /**
     * The seller backend's OSS upload config for a seller-token header: fresh STS credentials
     * (kept, as the OSS host accepts only those) with the bucket, endpoint host and upload folder
     * of data.json, as {"code":1,"data":{...}} with no "status"; code 401 without a seller-token.
     */
    private Response ossConfig(Request req) {
        String sellerToken = req.header("seller-token");
        if (sellerToken == null || sellerToken.isEmpty()) {
            return Response.json(200, obj("code", 401, "msg", "seller-token missing"));
        }
        Map<String, Object> oss = map(data.get("oss"));
        String securityToken = randomHex(32);
        ossTokens.add(securityToken);
        return Response.json(200, obj("code", 1, "msg", "success", "data", obj(
                "accessKeyId", "STS." + randomHex(8),
                "accessKeySecret", randomHex(16),
                "securityToken", securityToken,
                "expiration", String.valueOf(System.currentTimeMillis() / 1000 + 3600),
                "bucketName", oss.get("bucketName"),
                "endPoint", oss.get("endPoint"),
                "upload", oss.get("upload"))));
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder hex = new StringBuilder();
        for (byte x : b) {
            hex.append(String.format("%02x", x));
        }
        return hex.toString();
    }

    // ---------------------------------------------------------------- OSS

    /**
     * PutObject, with a security token the config gave, keeps the body under its path and
     * answers with its ETag (403 AccessDenied with another token); GetObject returns it.
     */
    private Response ossObject(Request req) throws Exception {
        if ("PUT".equals(req.method) && !ossTokens.contains(String.valueOf(req.header("x-oss-security-token")))) {
            return new Response(403, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>AccessDenied</Code>"
                    + "<Message>The security token you provided is invalid.</Message></Error>").getBytes(StandardCharsets.UTF_8));
        }
        if ("PUT".equals(req.method)) {
            ossObjects.put(req.path, req.raw);
            Response res = new Response(200, null, new byte[0]);
            res.headers.put("ETag", "\"" + md5(req.raw).toUpperCase(Locale.ROOT) + "\"");
            res.headers.put("x-oss-request-id", String.valueOf(log.size()));
            return res;
        }
        byte[] object = ossObjects.get(req.path);
        if (object == null) {
            return new Response(404, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>NoSuchKey</Code>"
                    + "<Message>The specified key does not exist.</Message><Key>" + req.path.substring(1) + "</Key></Error>")
                    .getBytes(StandardCharsets.UTF_8));
        }
        return new Response(200, type(req.path), object);
    }

    // ---------------------------------------------------------------- gateway.example: shop certification

    /** The bytes of an uploaded file by the reference the upload answered with, or null. */
    public byte[] upload(String reference) {
        return uploads.get(reference);
    }

    /** What the shop of a token has handed in so far (card1, card2, signImg, name, ..., bankInfo), or null. */
    public Map<String, Object> shop(String token) {
        return shops.get(token);
    }

    /** The SMS code last sent to a mobile number of a country calling code, or null. */
    public String smsCode(String countryCode, String mobile) {
        return smsCodes.get(countryCode + " " + mobile);
    }

    /**
     * Multipart upload of the part "file": keeps the bytes and answers {"status":1,"data":reference},
     * the reference a static-host address naming the upload; status 0 without a token or a file.
     */
    private Response centerFile(Request req) {
        if (isEmpty(req.header("token"))) {
            return Response.json(200, obj("status", 0, "msg", "token missing"));
        }
        Object[] part = formPart(req, "file");
        if (part == null || ((byte[]) part[1]).length == 0) {
            return Response.json(200, obj("status", 0, "msg", "file missing"));
        }
        String reference = STATIC + "upload/" + (uploads.size() + 1) + "-" + part[0];
        uploads.put(reference, (byte[]) part[1]);
        return Response.ok(reference);
    }

    /**
     * PUT of a JSON object into the shop record of the token (the ID card sides, the contract);
     * file fields (card1, card2, signImg) must be references this server gave out.
     */
    private Response userShop(Request req) {
        String token = req.header("token");
        if (isEmpty(token) || !"PUT".equals(req.method)) {
            return Response.json(200, obj("status", 0, "msg", isEmpty(token) ? "token missing" : "PUT only"));
        }
        Map<String, Object> fields = map(GSON.fromJson(req.body, Object.class));
        for (String file : new String[]{"card1", "card2", "signImg"}) {
            if (fields.containsKey(file) && !uploads.containsKey(String.valueOf(fields.get(file)))) {
                return Response.json(200, obj("status", 0, "msg", "unknown file: " + fields.get(file)));
            }
        }
        shops.computeIfAbsent(token, t -> new ConcurrentHashMap<>()).putAll(fields);
        return Response.ok(null);
    }

    /** {"status":1,"data":[{"bankName"}, ...]} from data.json's banks. */
    private Response banks(Request req) {
        List<Object> banks = new ArrayList<>();
        for (Object name : list(data.get("banks"))) {
            banks.add(obj("bankName", name));
        }
        return Response.ok(banks);
    }

    /**
     * ?countryCode&mobile&type: sends (keeps) a new 6-digit code when the mobile number fits the
     * country's pattern in data.json; status 0 otherwise.
     */
    private Response sendSms(Request req) throws IOException {
        String countryCode = req.param("countryCode");
        String mobile = req.param("mobile");
        Map<String, Object> country = null;
        for (Object o : list(data.get("countries"))) {
            if (map(o).get("countryCode").equals(countryCode)) {
                country = map(o);
            }
        }
        if (country == null || mobile == null || !mobile.matches((String) country.get("mobileRegularExpress"))) {
            return Response.json(200, obj("status", 0, "msg", "invalid mobile: +" + countryCode + " " + mobile));
        }
        String code = String.format(Locale.ROOT, "%06d", new java.util.Random().nextInt(1000000));
        smsCodes.put(countryCode + " " + mobile, code);
        return Response.ok(null);
    }

    /**
     * {"bankInfo":{bankCardNo, cashName, bankName, bankCountryCode, bankMobile}, "pinCode"}: the bank
     * must be one of data.json's banks, the holder and card given, and the pin code the one sent to
     * that mobile (used up on success). Keeps bankInfo in the shop record of the token.
     */
    private Response shopSubmit(Request req) {
        String token = req.header("token");
        Map<String, Object> body = map(GSON.fromJson(req.body, Object.class));
        Map<String, Object> bank = map(body.get("bankInfo"));
        String error = null;
        if (isEmpty(token)) {
            error = "token missing";
        } else if (bank == null || !list(data.get("banks")).contains(bank.get("bankName"))) {
            error = "unknown bank: " + (bank == null ? null : bank.get("bankName"));
        } else if (isEmpty((String) bank.get("cashName")) || isEmpty((String) bank.get("bankCardNo"))) {
            error = "card holder or number missing";
        } else {
            String key = bank.get("bankCountryCode") + " " + bank.get("bankMobile");
            if (body.get("pinCode") == null || !body.get("pinCode").equals(smsCodes.get(key))) {
                error = "wrong pin code";
            } else {
                smsCodes.remove(key);
            }
        }
        if (error != null) {
            return Response.json(200, obj("status", 0, "msg", error));
        }
        shops.computeIfAbsent(token, t -> new ConcurrentHashMap<>()).put("bankInfo", bank);
        return Response.ok("提交成功，请等待审核");
    }

    /**
     * {"status":1,"data":{"recommendCountry":[the hot ones], "allCountry":[all, by initial then
     * name]}}, each {countryId, name, initial, countryCode, mobileRegularExpress}.
     */
    private Response countryCodes(Request req) {
        List<Map<String, Object>> all = new ArrayList<>();
        List<Object> hot = new ArrayList<>();
        for (Object o : list(data.get("countries"))) {
            Map<String, Object> c = new LinkedHashMap<>(map(o));
            Object isHot = c.remove("hot");
            all.add(c);
            if (Boolean.TRUE.equals(isHot)) {
                hot.add(c);
            }
        }
        all.sort((a, b) -> (a.get("initial") + " " + a.get("name")).compareTo(b.get("initial") + " " + b.get("name")));
        return Response.ok(obj("recommendCountry", hot, "allCountry", all));
    }

    /** The {file name, bytes} of a multipart/form-data part, or null. */
    private static Object[] formPart(Request req, String field) {
        String type = req.header("content-type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        byte[] boundary = ("--" + type.substring(at + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        String text = new String(req.raw, StandardCharsets.ISO_8859_1);
        String marker = new String(boundary, StandardCharsets.ISO_8859_1);
        for (int start = text.indexOf(marker); start >= 0; ) {
            int next = text.indexOf(marker, start + marker.length());
            if (next < 0) {
                break;
            }
            String part = text.substring(start + marker.length(), next);
            int headEnd = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?").matcher(part.substring(0, Math.max(headEnd, 0)));
            if (headEnd > 0 && name.find() && name.group(1).equals(field)) {
                // the content runs to the CRLF before the next boundary
                String content = part.substring(headEnd + 4, part.length() - 2);
                return new Object[]{name.group(3), content.getBytes(StandardCharsets.ISO_8859_1)};
            }
            start = next;
        }
        return null;
    }

    /** The MD5 of the bytes, in lower-case hex. */
    private static String md5(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    // ---------------------------------------------------------------- small helpers

    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int k = 0; k < keysAndValues.length; k += 2) {
            map.put((String) keysAndValues[k], keysAndValues[k + 1]);
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object o) {
        return (List<Object>) o;
    }

    private static double num(Object o) {
        return ((Number) o).doubleValue();
    }

    /** Manual runs: [keystore [data.json [folder for the static host]]]; blocks until killed. */
    public static void main(String[] args) throws Exception {
        File keystore = new File(args.length > 0 ? args[0] : "target/server.jks");
        File dataFile = new File(args.length > 1 ? args[1] : "stubs/server/data.json");
        File files = args.length > 2 ? new File(args[2]) : null;
        start(keystore, dataFile, files);
        System.out.println("ShopServer: http on 127.0.0.1:80, https on 127.0.0.1:443");
        Thread.currentThread().join();
    }
}
