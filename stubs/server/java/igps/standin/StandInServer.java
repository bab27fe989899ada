/*
 * Stand-in for the company's SOAP service (POST /Gateway.asmx) and Google's web services
 * (Places autocomplete, Distance Matrix, Directions under /maps/api/...), plus the usage beacon
 * (POST .../Tracker/MUT_Anroid), on this machine. Every reply is computed from the data file
 * stubs/server/data.txt (another file: main's second argument). The app is pointed
 * at it with the system properties igps.soap.url, igps.google.url and igps.usage.url.
 *
 * A plain HTTP/1.1 server on a ServerSocket (one request per connection): the JDK's
 * com.sun.net.httpserver refuses the raw '|' that the app's Distance Matrix URLs carry.
 *
 * Run: java -cp <classes> igps.standin.StandInServer [port] [data file]
 * Tests: StandInServer s = StandInServer.start(0); ... s.port() ... s.stop();
 */
package igps.standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.BufferedInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class StandInServer {

    /** What the app sent and the server keeps: "push", "feedback", "gpsoff", "alertrights", "beacon". */
    static final class Kept {
        private final Map<String, List<Map<String, String>>> byKind = new LinkedHashMap<>();

        synchronized int add(String kind, Map<String, String> fields) {
            List<Map<String, String>> list = byKind.computeIfAbsent(kind, k -> new ArrayList<>());
            list.add(fields);
            return list.size();
        }

        synchronized List<Map<String, String>> get(String kind) {
            return new ArrayList<>(byKind.getOrDefault(kind, new ArrayList<>()));
        }
    }

    private final ServerSocket socket;
    private final ExecutorService workers;
    private final Path dataFile;
    private final SoapService soap;
    private final GoogleService google;
    private final Kept kept = new Kept();
    private volatile boolean verbose;

    private StandInServer(int port, Path dataFile) throws IOException {
        this.dataFile = dataFile;
        FleetData data = FleetData.load(dataFile);
        this.soap = new SoapService(data, kept);
        this.google = new GoogleService(data);
        // Listens only on the loopback address, so unlike the remote services it stands in for,
        // this stub can be reached from this machine only.
        this.socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.workers = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        workers.execute(this::acceptLoop);
    }

    /** Starts the server on 127.0.0.1 (port 0 = a free port) with the default data file. */
    public static StandInServer start(int port) throws IOException {
        return start(port, defaultDataFile());
    }

    public static StandInServer start(int port, Path dataFile) throws IOException {
        return new StandInServer(port, dataFile);
    }

    public int port() {
        return socket.getLocalPort();
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        workers.shutdownNow();
    }

    /** The requests of one kind the server has kept, oldest first, each as field name -> value. */
    public List<Map<String, String>> kept(String kind) {
        return kept.get(kind);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StandInServer s = args.length > 1 ? start(port, Paths.get(args[1])) : start(port);
        s.verbose = true;
        String base = "http://127.0.0.1:" + s.port();
        System.out.println("Stand-in server listening on " + base + " (data " + s.dataFile.toAbsolutePath() + ")");
        System.out.println("  -Digps.soap.url=" + base + "/Gateway.asmx -Digps.google.url=" + base
                + " -Digps.usage.url=" + base + "/Tracker/MUT_Anroid");
        new CountDownLatch(1).await();
    }

    /**
     * stubs/server/data.txt, looked up upwards from the working directory, then from where these classes
     * were loaded.
     */
    static Path defaultDataFile() {
        List<Path> starts = new ArrayList<>();
        starts.add(Paths.get("").toAbsolutePath());
        try {
            starts.add(Paths.get(StandInServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        } catch (Exception | Error ignored) {
        }
        for (Path start : starts) {
            for (Path dir = start; dir != null; dir = dir.getParent()) {
                Path p = dir.resolve("stubs/server/data.txt");
                if (Files.isRegularFile(p)) return p;
            }
        }
        return Paths.get("stubs/server/data.txt");
    }

    // ------------------------------------------------------------------ HTTP

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Socket s = socket.accept();
                workers.execute(() -> serve(s));
            } catch (IOException | java.util.concurrent.RejectedExecutionException e) {
                if (socket.isClosed()) return;
            }
        }
    }

    private void serve(Socket s) {
        try (Socket c = s) {
            c.setSoTimeout(60000);
            InputStream in = new BufferedInputStream(c.getInputStream());
            OutputStream out = c.getOutputStream();
            String requestLine = line(in);
            if (requestLine == null || requestLine.isEmpty()) return;
            String[] parts = requestLine.split(" ");
            if (parts.length < 2) {
                reply(out, 400, "text/plain", "Bad request line");
                return;
            }
            Map<String, String> headers = new LinkedHashMap<>();
            for (String h = line(in); h != null && !h.isEmpty(); h = line(in)) {
                int colon = h.indexOf(':');
                if (colon > 0) headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
            }
            String length = headers.get("content-length");
            // The body is read only by Content-Length; a chunked request body, which HTTP/1.1
            // servers must accept, is not decoded here, so such a request reaches the handler with
            // an empty body.
            byte[] body = length == null ? new byte[0] : in.readNBytes(Integer.parseInt(length.trim()));
            String target = parts[1];
            int qm = target.indexOf('?');
            String path = qm < 0 ? target : target.substring(0, qm);
            Map<String, String> query = form(qm < 0 ? "" : target.substring(qm + 1));
            String[] answer = handle(parts[0], path, query, headers, body);
            if (verbose) System.out.println(parts[0] + " " + path + " -> " + answer[0] + (answer.length > 3 ? " " + answer[3] : ""));
            reply(out, Integer.parseInt(answer[0]), answer[1], answer[2]);
        } catch (IOException | RuntimeException e) {
            if (verbose) System.out.println("request failed: " + e);
        }
    }

    /** {status, content type, body[, note]} for a request. */
    private String[] handle(String method, String path, Map<String, String> query, Map<String, String> headers, byte[] body) {
        String json = "application/json; charset=UTF-8";
        if (path.endsWith("/Gateway.asmx")) {
            if (!"POST".equals(method)) return new String[]{"405", "text/plain", "Use POST"};
            return soap(headers.get("soapaction"), body);
        }
        if (path.endsWith("/Tracker/MUT_Anroid")) {
            if (!"POST".equals(method)) return new String[]{"405", "text/plain", "Use POST"};
            Map<String, String> fields = form(new String(body, StandardCharsets.UTF_8));
            int n = kept.add("beacon", fields);
            return new String[]{"200", "text/plain; charset=utf-8", "Logged " + n + " " + fields.getOrDefault("GMU_PageName", "")};
        }
        if (!"GET".equals(method)) return new String[]{"405", "text/plain", "Use GET"};
        // Only these three Google web service paths are answered here, and they must match exactly
        // with no prefix, unlike the SOAP and beacon paths above, which only need to end the path;
        // any other GET path gets a plain-text 404.
        switch (path) {
            case "/maps/api/place/autocomplete/json": return new String[]{"200", json, google.autocomplete(query)};
            case "/maps/api/distancematrix/json": return new String[]{"200", json, google.distanceMatrix(query)};
            case "/maps/api/directions/json": return new String[]{"200", json, google.directions(query)};
            default: return new String[]{"404", "text/plain", "Not found: " + path};
        }
    }

    private String[] soap(String soapAction, byte[] body) {
        String xml = "text/xml; charset=utf-8";
        Element action;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(body));
            action = null;
            for (Node n = doc.getDocumentElement().getFirstChild(); n != null && action == null; n = n.getNextSibling()) {
                if (n.getNodeType() == Node.ELEMENT_NODE && localName(n.getNodeName()).equals("Body")) {
                    for (Node a = n.getFirstChild(); a != null && action == null; a = a.getNextSibling()) {
                        if (a.getNodeType() == Node.ELEMENT_NODE) action = (Element) a;
                    }
                }
            }
            if (action == null) return new String[]{"500", xml, fault("soap:Client", "The request has no SOAP body element"), "no body"};
        } catch (Exception e) {
            return new String[]{"500", xml, fault("soap:Client", "Bad SOAP request: " + e.getMessage()), "bad XML"};
        }
        String name = soapAction == null ? "" : soapAction.replace("\"", "").trim();
        name = name.substring(name.lastIndexOf('/') + 1);
        if (name.isEmpty()) name = localName(action.getTagName());
        String reply = soap.answer(name, action);
        if (reply == null) {
            return new String[]{"500", xml, fault("soap:Client", "Server did not recognize the value of HTTP Header SOAPAction: " + name + "."), name};
        }
        return new String[]{"200", xml, reply, name};
    }

    private static String fault(String code, String message) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body><soap:Fault><faultcode>" + code + "</faultcode><faultstring>"
                + message.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                + "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
    }

    private static String localName(String tag) {
        return tag.substring(tag.indexOf(':') + 1);
    }

    private static void reply(OutputStream out, int status, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        String reason = status == 200 ? "OK" : status == 404 ? "Not Found" : status == 405 ? "Method Not Allowed"
                : status == 400 ? "Bad Request" : "Internal Server Error";
        // Every reply ends the connection after one request; unlike HTTP/1.1 servers, which keep
        // connections open by default, this stub offers no persistent connections.
        String head = "HTTP/1.1 " + status + " " + reason + "\r\nContent-Type: " + type + "\r\nContent-Length: " + b.length
                + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        out.write(b);
        out.flush();
    }

    /** One CRLF- (or LF-) terminated header line; null at the end of the stream. */
    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') if (c != '\r') b.write(c);
        if (c == -1 && b.size() == 0) return null;
        return b.toString(StandardCharsets.ISO_8859_1);
    }

    /** a=1&b=2 (URL-encoded) as a map. */
    private static Map<String, String> form(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            try {
                m.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException | IllegalArgumentException e) {
                m.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
            }
        }
        return m;
    }
}
