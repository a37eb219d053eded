/*
 * A stand-in for the app's server (www.server.example / www.service.example) that keeps
 * everything in memory. It speaks the app's protocol over HTTP (port 80) and over a plain
 * socket (port 10116), for tests and for running the app without the real server.
 */
package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import unnamed.StringCipher;

public final class ServerStandIn {
    public static final int HTTP_PORT = 80;
    public static final int SOCKET_PORT = 10116;

    /** The client skips this many characters after "<?xml" before the reply text. */
    private static final int HEADER_LENGTH = 154;
    private static final String HEADER = xmlHeader();
    private static final String ISO = "ISO-8859-1";
    private static final int MAX_REQUEST = 1 << 20;

    private static final String ER_MISSING = "115";
    private static final String ER_AUTH = "116";
    private static final String ER_RECIPIENT = "117";
    private static final String ER_COMMAND = "118";

    /** State of one phone. */
    private static final class Account {
        String pin;
        final List<String[]> contacts = new ArrayList<String[]>(); // {name, phone}
        final List<String[]> inbox = new ArrayList<String[]>();    // {from, text}
    }

    /** Reply text, and whether it goes back encrypted on the socket (null key: plain). */
    private static final class Reply {
        final String text;
        final String key;
        Reply(String text, String key) { this.text = text; this.key = key; }
    }

    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private HttpServer http;
    private ServerSocket socket;
    private Thread acceptor;
    private ExecutorService workers;

    private ServerStandIn() {
    }

    /** Starts the stand-in: the socket port always, HTTP port 80 only when http is true. */
    public static ServerStandIn start(boolean http) throws IOException {
        final ServerStandIn s = new ServerStandIn();
        s.workers = Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "standin-worker");
                t.setDaemon(true);
                return t;
            }
        });
        try {
            final ServerSocket server = new ServerSocket();
            final ExecutorService pool = s.workers;
            s.socket = server;
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(SOCKET_PORT));
            s.acceptor = new Thread(new Runnable() {
                public void run() { s.acceptLoop(server, pool); }
            }, "standin-socket");
            s.acceptor.setDaemon(true);
            s.acceptor.start();
            if (http) {
                s.http = HttpServer.create(new InetSocketAddress(HTTP_PORT), 50);
                s.http.createContext("/", new HttpHandler() {
                    public void handle(HttpExchange ex) throws IOException { s.serveHttp(ex); }
                });
                s.http.setExecutor(s.workers);
                s.http.start();
            }
        } catch (IOException e) {
            s.stop();
            throw e;
        }
        return s;
    }

    /** Closes both ports and ends the worker threads. */
    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
            socket = null;
        }
        // The port is only really closed once the thread blocked in accept() has left it.
        if (acceptor != null && acceptor != Thread.currentThread()) {
            try {
                acceptor.join(5000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            acceptor = null;
        }
        notifyAll();
        if (workers != null) {
            workers.shutdownNow();
            workers = null;
        }
    }

    public static void main(String[] args) throws Exception {
        boolean http = !(args.length > 0 && args[0].equals("--no-http"));
        ServerStandIn s = start(http);
        System.out.println("socket: listening on port " + SOCKET_PORT);
        System.out.println(http ? "http: listening on port " + HTTP_PORT : "http: port " + HTTP_PORT + " left closed");
        synchronized (s) {
            while (s.socket != null) {
                s.wait();
            }
        }
    }

    // ---- transport ----

    private void acceptLoop(ServerSocket server, ExecutorService pool) {
        while (!server.isClosed()) {
            final Socket client;
            try {
                client = server.accept();
            } catch (IOException e) {
                break; // closed by stop()
            }
            try {
                pool.execute(new Runnable() {
                    public void run() { serveSocket(client); }
                });
            } catch (RuntimeException e) { // stopped meanwhile
                closeQuietly(client);
            }
        }
    }

    private void serveSocket(Socket client) {
        try {
            client.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(client.getInputStream());
            String request = readSocketRequest(in);
            Reply r = handle(request);
            String text = r.text;
            if (r.key != null) {
                StringCipher c = new StringCipher();
                c.setKey(r.key);
                String enc = c.encrypt(text);
                text = enc != null ? enc : text;
            }
            OutputStream out = client.getOutputStream();
            out.write(text.getBytes("UTF-8"));
            out.flush();
        } catch (Throwable t) {
            System.err.println("standin: bad socket request: " + t);
        } finally {
            closeQuietly(client);
        }
    }

    /** Reads "gprs=true&phone=P&data=D" up to the ';' that closes "v=TAG" after "&data=". */
    private static String readSocketRequest(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int b;
        while ((b = in.read()) >= 0) {
            sb.append((char) b);
            if (b == ';') {
                int d = sb.indexOf("&data=");
                if (d >= 0 && sb.indexOf("v=", d + 6) >= 0)
                    break;
            }
            if (sb.length() > MAX_REQUEST)
                throw new IOException("request too long");
        }
        return sb.toString();
    }

    private void serveHttp(HttpExchange ex) throws IOException {
        try {
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                body.write(buf, 0, n);
                if (body.size() > MAX_REQUEST)
                    throw new IOException("request too long");
            }
            String text = HEADER + handle(new String(body.toByteArray(), ISO)).text;
            byte[] out = text.getBytes("UTF-8");
            ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            ex.sendResponseHeaders(200, out.length);
            OutputStream os = ex.getResponseBody();
            os.write(out);
            os.close();
        } catch (Throwable t) {
            System.err.println("standin: bad http request: " + t);
        } finally {
            ex.close();
        }
    }

    private static String xmlHeader() {
        String decl = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n";
        String root = "<string xmlns=\"http://www.server.example/\">";
        StringBuilder sb = new StringBuilder(decl);
        while (sb.length() + root.length() < HEADER_LENGTH)
            sb.append(' ');
        return sb.append(root).toString();
    }

    private static void closeQuietly(Socket s) {
        try {
            s.close();
        } catch (IOException e) {
            // nothing to do
        }
    }

    // ---- protocol ----

    private static Reply ok(String text, String key) { return new Reply(text, key); }
    private static Reply error(String code, String key) { return new Reply("ER;01;" + code + ";", key); }

    /** Handles one form body "gprs=true&phone=P&data=D" and returns the reply. */
    synchronized Reply handle(String body) {
        int d = body.indexOf("&data=");
        String head = d >= 0 ? body.substring(0, d) : body;
        String data = d >= 0 ? body.substring(d + 6) : "";
        String phone = "";
        for (String p : head.split("&")) {
            if (p.startsWith("phone="))
                phone = p.substring(6);
        }
        int v = data.indexOf("v=");
        String command = v >= 0 ? data.substring(0, v) : data;
        if (phone.length() == 0)
            return error(ER_MISSING, null);

        if (command.startsWith("register;")) {
            List<String> f = fields(command);
            String pin = f.size() > 1 ? f.get(1) : "";
            if (pin.length() == 0)
                return error(ER_MISSING, null);
            Account a = accounts.get(phone);
            if (a == null) {
                a = new Account();
                accounts.put(phone, a);
            }
            a.pin = pin;
            return ok("OK;0;", null);
        }

        Account a = accounts.get(phone);
        if (a == null)
            return error(ER_AUTH, null);
        String key = StringCipher.hashKey(a.pin, phone);
        String plain = null;
        try {
            StringCipher c = new StringCipher();
            c.setKey(key);
            plain = c.decrypt(command);
        } catch (RuntimeException e) {
            plain = null;
        }
        if (plain == null || plain.length() == 0 || !readable(plain))
            return error(ER_AUTH, null);

        List<String> f = fields(plain);
        String name = f.get(0);
        if (name.equals("checkmessages"))
            return ok("OK;" + a.inbox.size() + ";", key);
        if (name.equals("messages")) {
            StringBuilder sb = new StringBuilder("OK;" + a.inbox.size() + ";");
            for (String[] m : a.inbox)
                sb.append(m[0]).append(';').append(m[1]).append(';');
            a.inbox.clear();
            return ok(sb.toString(), key);
        }
        if (name.equals("send")) {
            String to = f.size() > 1 ? f.get(1) : "";
            Account target = accounts.get(to);
            if (target == null)
                return error(ER_RECIPIENT, key);
            // the text is everything after "send;TO;" without the closing ';'
            String text = plain.substring(Math.min(plain.length(), name.length() + to.length() + 2));
            if (text.endsWith(";"))
                text = text.substring(0, text.length() - 1);
            target.inbox.add(new String[] {phone, text});
            return ok("OK;0;", key);
        }
        if (name.equals("synchContacts")) {
            for (int i = 1; i + 1 < f.size(); i += 2) {
                String cname = f.get(i);
                String cphone = f.get(i + 1);
                if (cphone.length() == 0)
                    continue;
                boolean known = false;
                for (String[] c : a.contacts) {
                    if (c[1].equals(cphone)) {
                        c[0] = cname;
                        known = true;
                        break;
                    }
                }
                if (!known)
                    a.contacts.add(new String[] {cname, cphone});
            }
            StringBuilder sb = new StringBuilder("OK;" + a.contacts.size() + ";");
            for (String[] c : a.contacts)
                sb.append(c[0]).append(';').append(c[1]).append(';');
            return ok(sb.toString(), key);
        }
        return error(ER_COMMAND, key);
    }

    /** Splits at ';'; a closing ';' does not make an empty last field. */
    private static List<String> fields(String s) {
        List<String> out = new ArrayList<String>();
        int start = 0;
        int i;
        while ((i = s.indexOf(';', start)) >= 0) {
            out.add(s.substring(start, i));
            start = i + 1;
        }
        if (start < s.length() || out.isEmpty())
            out.add(s.substring(start));
        return out;
    }

    /** Text decrypted with a wrong key is garbage: control characters or broken characters. */
    private static boolean readable(String s) {
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if ((ch < 0x20 && ch != '\n' && ch != '\r' && ch != '\t') || ch == '\uFFFD')
                return false;
        }
        return true;
    }
}
