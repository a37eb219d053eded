/*
 * Checks the server for new messages on a background thread. The constructor builds the encrypted
 * request from the session phone and PIN, and start raises the busy flag and launches the thread.
 * run then sends the request by HTTP POST or over a raw socket, depending on the client type,
 * decrypts the reply when needed, and parses it into a count. The static busy, hasUnread and
 * lastCheck fields hand the outcome back to MainCanvas, which uses them to schedule the next poll.
 */
package unnamed;

import engine.Keeper;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.StreamConnection;

public final class MessagePoller implements Runnable {
    private DataOutputStream outStream = null;
    private DataInputStream inStream = null;

    private HttpConnection httpConnection = null;
    private StreamConnection socketConnection = null;

    private Thread worker;
    private String requestData;

    /**
     * Raised in start before the thread begins and lowered at the end of run, so MainCanvas starts
     * no second poller while one is running.
     */
    public static boolean busy;
    public static boolean hasUnread;
    /**
     * Updated at the end of every run, even when polling is off and no request was sent.
     */
    public static long lastCheck = 0;

    /**
     * Poll intervals in milliseconds, selected by the "mi" setting values "1" and "2".
     */
    public static int shortDelay = 60000;
    public static int longDelay = 120000;

    /**
     * Returns the count from an OK reply, -1 - n from an ER reply carrying n, and -1 for replies
     * of two characters or fewer, unknown status text or any parse failure.
     */
    private static int parseReply(String response) {
        int position = 0;
        if (response.length() <= 2) {
            return -1;
        }

        try {
            // The status follows a fixed-length XML header when one is present
            int xmlIndex = response.indexOf("<?xml");
            if (xmlIndex >= 0) {
                // With a header present, the status is read 154 characters after the point where
                // "<?xml" starts.
                position = xmlIndex + 154;
            }

            String status = response.substring(position, position + 2);
            if (status.equals("ER")) {
                // For example, if the characters from six places past the status up to the next
                // ';' read "3", the result is -4, which keeps every error value below -1.
                position += 6;
                return -1 - Integer.parseInt(
                        response.substring(position,
                                           response.indexOf(";", position)));
            }
            if (status.equals("OK")) {
                // For example, "OK;5;" is read from index 3 up to the ';' at index 4, which gives
                // 5.
                position += 3;
                return Integer.parseInt(response.substring(position,
                        response.indexOf(";", position)));
            }
        }
        catch (Exception _ex) {}
        return -1;
    }


    /**
     * Returns the raw reply text, "-2" if opening or writing fails, "-4" if reading fails, or "-5"
     * if closing fails; a close failure replaces any reply already read.
     */
    private String sendViaSocket() {
        String host = "www.service.example";
        int port = 10116;

        String phone = (String)Contacts.session.get("phone");
        String body = "gprs=true&phone=" + phone + "&data=" + requestData;
        StringBuffer result = new StringBuffer();
        String reply = "-2";

        try {
            socketConnection = (StreamConnection) Connector.open("socket://" + host + ":" + port);
            outStream = socketConnection.openDataOutputStream();

            byte[] b = body.getBytes();
            outStream.write(b);
            outStream.flush();
            reply = "";
        }
        catch (Exception _ex) {}

        if (reply.length() == 0) {
            reply = "-4";
            try {
                inStream = socketConnection.openDataInputStream();
                int ch;
                // Reading stops at end of stream or at a zero byte, and each byte becomes one char
                // with no charset decoding.
                while ((ch = inStream.read()) > 0) {
                    result.append((char)ch);
                }
                reply = result.toString();
            }
            catch (Exception _ex) {}
        }
        // Whichever of the two streams and the connection were opened get closed; those never
        // opened are skipped by the null checks.
        try {
            if (outStream != null) {
                outStream.close();
            }
            if (inStream != null) {
                inStream.close();
            }
            if (socketConnection != null) {
                socketConnection.close();
            }
        }
        catch (Exception _ex) {
            reply = "-5";
        }

        return reply;
    }

    /**
     * Returns the same codes as sendViaSocket, and also "-3; " followed by the status code when
     * the server answers with anything other than 200 or 100.
     */
    private String sendViaHttp() {
        String host = "www.service.example";
        String file = "incoming_new.aspx";

        String phone = (String)Contacts.session.get("phone");
        String body = "gprs=true&phone=" + phone + "&data=" + requestData;

        StringBuffer result = new StringBuffer();
        String responseCode = "-2";

        try {
            String url = "http://" + host + "/mobile/" + file;

            httpConnection = (HttpConnection)Connector.open(url, Connector.READ_WRITE);
            httpConnection.setRequestMethod("POST");
            httpConnection.setRequestProperty("Connection", "close");
            // The length is taken from the same getBytes encoding that is used to write the body,
            // so the header matches the bytes sent.
            httpConnection.setRequestProperty("Content-Length", String.valueOf(body.getBytes().length));
            httpConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            outStream = httpConnection.openDataOutputStream();

            byte[] b = body.getBytes();
            outStream.write(b);

            // getResponseCode sends the request and waits for the status line before the reply is
            // read.
            int response = httpConnection.getResponseCode();

            if (response == HttpConnection.HTTP_OK || response == 100) {
                responseCode = "";
            }
            else {
                responseCode = "-3; " + response;
            }
        }
        catch (Exception _ex) {}

        String reply = responseCode;
        if (reply.length() == 0) {
            reply = "-4";
            try {
                inStream = httpConnection.openDataInputStream();
                int ch;
                while ((ch = inStream.read()) > 0) {
                    result.append((char)ch);
                }
                reply = result.toString();
            }
            catch (Exception _ex) {}
        }
        try {
            if (outStream != null) {
                outStream.close();
            }
            if (inStream != null) {
                inStream.close();
            }
            if (httpConnection != null) {
                httpConnection.close();
            }
        }
        catch (Exception _ex) {
            reply = "-5";
        }

        return reply;
    }

    public MessagePoller() {
        String phone = (String)Contacts.session.get("phone");
        String pin = (String)Contacts.session.get("pin");

        // The request key is derived from the PIN and phone on every construction, before the
        // command is encrypted.
        String key = StringCipher.hashKey(pin, phone);
        Keeper.getInstance().requestCipher.setKey(key);
        requestData = Keeper.getInstance().requestCipher.encrypt("checkmessages");

        // The client-type character appended after the tag depends on the "ct" setting: 72 for "0"
        // and 83 for any other value.
        int clientType = AppHelper.getSetting("ct").equals("0") ? 72 : 83;
        requestData = requestData + "v=" + Contacts.clientTag + (char)clientType + ";";
    }

    public final void start() {
        busy = true;
        worker = new Thread(this);
        // The poller runs one step below maximum priority.
        worker.setPriority(Thread.MAX_PRIORITY - 1);
        worker.start();
    }

    /**
     * A request is sent only when "wsc" is "1": client type "0" uses HTTP and any other value uses
     * the socket. With polling off, only lastCheck and busy change.
     */
    public final void run() {
        String response = null;

        String poll = AppHelper.getSetting("wsc");
        String clientType = AppHelper.getSetting("ct");

        if (poll.equals("1")) {
            if (clientType.equals("0")) {
                response = sendViaHttp();
            }
            else {
                response = sendViaSocket();
            }
            // Replies without an XML header come back encrypted
            int index = response.indexOf("<?xml");
            // Short replies are left as they are, so error codes such as "-2" or "-3; 404" skip
            // decryption and then parse to -1.
            if (response.length() > 10 && index < 0) {
                response = Keeper.getInstance().requestCipher.decrypt(response);
            }

            int result = parseReply(response);
            // Only a positive count marks messages as unread; zero, errors and failures clear the
            // flag.
            hasUnread = result > 0;
        }

        lastCheck = System.currentTimeMillis();
        busy = false;
    }
}
