/* Stand-in for the app's backend web service (the .../Mobile/*Service.svc/json/ endpoints named by
 * syvino.services.proxies), which is not available: the HTTP side. Serves on 127.0.0.1 the endpoints
 * the app calls, with the app's own conventions: stock query parameters, gzip JSON request bodies
 * read with the app's request serializer, answers in the envelope
 * {"resultCode":0,"resultMessage":"","data":...,"updates":{...}} written with the app's entity
 * serializer, the HookedUId_<product> cookie; the plain placeholder images its data names (colour, size, and a
 * list's name on its banner); and the search suggestion database the app downloads from <Url.Media>/Mobile/Data/. */
package syvino.stubs.server;

import com.fasterxml.jackson.core.type.TypeReference;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import syvino.entities.api.ApiResultCode;
import syvino.entities.apps.App;
import syvino.entities.io.EntitiesSerializationManager;
import syvino.framework.AbstractBaseEnum;
import syvino.framework.io.JsonSerializer;
import syvino.framework.services.IBaseServiceProxy;
import syvino.framework.services.IProductContextProvider;
import syvino.framework.services.SpiPartial;
import syvino.framework.utils.EnumUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import javax.imageio.ImageIO;

public final class BackendServer {

    /** What a handler answers for one request; the returned object becomes the envelope's data. */
    interface Handler {
        Object handle(Call call) throws Exception;
    }

    /** A refused request: answered with this result code and message. */
    static final class Fault extends Exception {
        final ApiResultCode code;

        Fault(ApiResultCode code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One request as the handlers see it: parameters, body, the calling device and user. */
    static final class Call {
        final Map<String, String> params;
        final String segment;
        private final byte[] body;
        final Store.Device device;
        Store.User user;
        boolean userChanged;
        final Map<String, Object> updates = new LinkedHashMap<String, Object>();

        Call(Map<String, String> params, String segment, byte[] body, Store.Device device, Store.User user) {
            this.params = params;
            this.segment = segment;
            this.body = body;
            this.device = device;
            this.user = user;
        }

        String param(String name, String otherwise) {
            String value = params.get(name);
            return value == null || value.isEmpty() ? otherwise : value;
        }

        long number(String name, long otherwise) {
            String value = params.get(name);
            return value == null || value.isEmpty() ? otherwise : (long) Double.parseDouble(value);
        }

        /** The value of an enum parameter; an unknown value is refused. */
        <E extends AbstractBaseEnum<?>> E choice(Class<E> type, String name) throws Fault {
            E value = EnumUtil.parseEnum(type, number(name, 0));
            if (value == null)
                throw new Fault(ApiResultCode.INVALID_ARGUMENTS, "Bad " + name + ".");
            return value;
        }

        /** The body as the app wrote it (request serializer: enum names, WCF dates). */
        <T> T body(TypeReference<T> type) throws IOException {
            return JsonSerializer.STANDARD_SERIALIZATION_MANAGER.getObjectMapper().readValue(body, type);
        }

        /** The signed-in or anonymous user of the calling device; a call without one is refused. */
        Store.User user() throws Fault {
            if (user == null)
                throw new Fault(ApiResultCode.INVALID_SESSION, "No session for this device.");
            return user;
        }

        /** Makes the given user the caller's user, and sends its cookie back. */
        void becomeUser(Store.User newUser) {
            user = newUser;
            device.user = newUser;
            userChanged = true;
        }
    }

    private static final Pattern IMAGE = Pattern.compile("/Images/([0-9a-fA-F]{6})/(\\d+)x(\\d+)(?:/([^/]+))?\\.png");
    private static final Pattern COOKIE = Pattern.compile("HookedUId_\\d+=UId=(\\w+)");

    private final HttpServer server;
    private final Map<String, Handler> routes = new HashMap<String, Handler>();
    private final Store store;
    private final AppHandlers apps;
    private final String baseUrl;

    /** Listens on 127.0.0.1 at the given port (0: a free one) and serves until {@link #stop()}. */
    public BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        store = new Store(baseUrl);
        apps = new AppHandlers(store);
        apps.register(this);
        new PlayerHandlers(store, apps).register(this);
        new RecommendationHandlers(store, apps).register(this);
        server.createContext("/", this::serve);
        server.createContext("/Games/", this::gamePage);
        // One dispatcher thread answers every request in turn, so the store needs no locking.
        server.setExecutor(null);
        server.start();
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
    }

    /** Serves a proxy's endpoint. */
    void on(IBaseServiceProxy proxy, Handler handler) {
        routes.put(path(proxy), handler);
    }

    /** The path the app forms for a proxy's endpoint: relative endpoint, version, method. */
    static String path(IBaseServiceProxy proxy) {
        IProductContextProvider anyProduct = new AnyProduct();
        return proxy.getRelativeEndpoint(anyProduct) + proxy.getSpiPart(anyProduct, SpiPartial.VERSION)
                + "/" + proxy.getSpiPart(anyProduct, SpiPartial.METHOD);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            Matcher image = IMAGE.matcher(path);
            if (image.matches()) {
                send(exchange, "image/png", png(Integer.parseInt(image.group(1), 16), Integer.parseInt(image.group(2)),
                        Integer.parseInt(image.group(3)), image.group(4) == null ? null : URLDecoder.decode(image.group(4), "UTF-8")));
                return;
            }
            if (path.equals("/Mobile/Data/gp_searchappitems.db")) {
                send(exchange, "application/octet-stream", apps.searchDatabase());
                return;
            }
            // .../<Method>/<segment> is looked up as the method with the segment apart.
            Handler handler = routes.get(path);
            String segment = null;
            int slash = path.lastIndexOf('/');
            if (handler == null && slash > 0) {
                handler = routes.get(path.substring(0, slash));
                segment = path.substring(slash + 1);
            }
            if (handler == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            send(exchange, "application/json; charset=utf-8", answer(exchange, handler, segment));
        } finally {
            exchange.close();
        }
    }

    private byte[] answer(HttpExchange exchange, Handler handler, String segment) throws IOException {
        // Values come unescaped, as the app sends them; only the search terms are URL-encoded.
        Map<String, String> params = new HashMap<String, String>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        if (params.containsKey("searchTerms"))
            params.put("searchTerms", URLDecoder.decode(params.get("searchTerms"), "UTF-8"));

        byte[] body = exchange.getRequestBody().readAllBytes();
        if (body.length > 1 && body[0] == (byte) 0x1f && body[1] == (byte) 0x8b) {
            try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(body))) {
                body = in.readAllBytes();
            }
        }

        // The user is the one the HookedUId cookie names, else the one of the device's session.
        Store.Device device = store.device(params.get("_deviceId"));
        Store.User user = device.user;
        String cookies = exchange.getRequestHeaders().getFirst("Cookie");
        Matcher cookie = COOKIE.matcher(cookies == null ? "" : cookies);
        if (cookie.find() && store.usersByUid.containsKey(cookie.group(1)))
            user = store.usersByUid.get(cookie.group(1));

        Call call = new Call(params, segment, body, device, user);
        Map<String, Object> envelope = new LinkedHashMap<String, Object>();
        try {
            Object data = handler.handle(call);
            envelope.put("resultCode", ApiResultCode.SUCCESS.getValue());
            envelope.put("resultMessage", "");
            envelope.put("data", data);
            envelope.put("updates", call.updates);
        } catch (Fault fault) {
            envelope.put("resultCode", fault.code.getValue());
            envelope.put("resultMessage", fault.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            envelope.put("resultCode", ApiResultCode.SERVER_ERROR.getValue());
            envelope.put("resultMessage", String.valueOf(e));
        }
        if (call.userChanged) {
            exchange.getResponseHeaders().add("Set-Cookie", "HookedUId_" + call.param("_currentproductid", "0")
                    + "=UId=" + call.user.uid + "; Path=/");
        }
        return EntitiesSerializationManager.getInstance().getObjectMapper().writeValueAsBytes(envelope);
    }

    private static void send(HttpExchange exchange, String contentType, byte[] content) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        String accepted = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        if (accepted != null && accepted.contains("gzip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (OutputStream out = new GZIPOutputStream(zipped)) {
                out.write(content);
            }
            content = zipped.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        exchange.sendResponseHeaders(200, content.length);
        exchange.getResponseBody().write(content);
    }

    /**
     * A game's web page at /Games/<action>/<package> (the session setting OpenGraph.GameLocation): the
     * Open Graph object that a Facebook share links to, named by its og: tags.
     */
    private void gamePage(HttpExchange exchange) throws IOException {
        try {
            String[] parts = exchange.getRequestURI().getRawPath().split("/");
            App game = parts.length == 4 ? store.gameByPackage(parts[3]) : null;
            if (game == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            send(exchange, "text/html; charset=utf-8", ("<html><head><meta property=\"og:type\" content=\"game\">"
                    + "<meta property=\"og:title\" content=\"" + game.getName() + "\"><meta property=\"og:image\" content=\"" + game.getImageUrl() + "\">"
                    + "</head><body><h1>" + game.getName() + "</h1><p>" + game.getAppDetail().getAppDescr() + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /** A PNG of one solid colour, with the word (if any) across its middle in white or black, whichever reads. */
    static byte[] png(int rgb, int width, int height, String word) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        Color colour = new Color(rgb);
        g.setColor(colour);
        g.fillRect(0, 0, width, height);
        if (word != null) {
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setColor(colour.getRed() * 299 + colour.getGreen() * 587 + colour.getBlue() * 114 > 120000 ? Color.BLACK : Color.WHITE);
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, height / 5));
            FontMetrics metrics = g.getFontMetrics();
            g.drawString(word, (width - metrics.stringWidth(word)) / 2, (height + metrics.getAscent() - metrics.getDescent()) / 2);
        }
        g.dispose();
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        ImageIO.write(image, "png", file);
        return file.toByteArray();
    }

    /** Asks the proxies for their default paths (product-specific Demo paths aside). */
    private static final class AnyProduct implements IProductContextProvider {
        @Override public int getProductId() { return 0; }
        @Override public android.content.Context getAndroidContext() { return null; }
        @Override public void setAndroidContext(android.content.Context context) { }
        @Override public String getTrackingValue() { return null; }
        @Override public void invalidateCachedContexts() { }
    }
}
