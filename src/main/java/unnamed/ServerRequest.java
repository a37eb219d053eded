/*
 * Sends this.data, together with the phone number from the session, to a remote server on a worker
 * thread, over either an HTTP POST or a raw socket. run picks the transport from the stored "ct"
 * setting. Until "wsc" is stored as "1", a short reply flips ct, and after a failed HTTP try the
 * socket is tried at once. Replies that are not XML are decrypted. The status and the
 * semicolon-separated values are then stored in Contacts, and the config is flagged responseReady.
 * stop marks the request cancelled so that a late reply is not published.
 */
package unnamed;

import engine.Keeper;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.StreamConnection;

public final class ServerRequest implements Runnable {
    private Thread worker;

    private DataOutputStream output;
    private DataInputStream input;
    private HttpConnection httpConnection;
    private StreamConnection socket;
    private boolean cancelled;
    public String data;
    public byte[] snapshot;
    public static int timeout = 120000;

    /**
     * Shared by every request: start sets it and stop clears it.
     */
    public static long startTime = 0;

    public ServerRequest() {
        super();
        cancelled = false;
        output = null;
        input = null;
        snapshot = null;
    }

    /**
     * "OK" followed by a number gives that number. "ER" gives -1 minus the code that starts six
     * characters after the status, so code 3 gives -4. Anything else, a reply too short or a parse
     * failure gives -1.
     */
    private static int ParseResult(String XML) {
        if (XML.length() <= 2)
            return -1;
        try {
            int offset = XML.indexOf("<?xml");
            if (offset < 0)
                offset = 0;
            else
                // skip the fixed-length XML header that precedes the status
                offset += 154;

            String status = XML.substring(offset, offset + 2);

            if (status.equals("ER"))
                return -1 - Integer.parseInt(XML.substring(offset + 6, XML.indexOf(";", offset + 6)));
            else if (status.equals("OK"))
                return Integer.parseInt(XML.substring(offset + 3, XML.indexOf(";", offset + 3)));
        } catch (Exception e) {
        }
        return -1;
    }

    private String[] ParseReturnValues(String XML) {
        if (XML.length() <= 2)
            return null;
        int offset = XML.indexOf("<?xml");
        if (offset < 0)
            offset = 0;
        else
            // skip the fixed-length XML header that precedes the status
            offset += 154;

        // Everything up to the first ';' after the status is dropped, then the rest is split on
        // ';' and any text after the last ';' is discarded. "OK;5;a;b;" yields 5, a and b.
        XML = XML.substring(XML.indexOf(";", offset) + 1);
        int i = XML.indexOf(";");

        Vector v = new Vector();

        while (i >= 0) {
            v.addElement(XML.substring(0, i));
            XML = XML.substring(i + 1);
            i = XML.indexOf(";");
        }
        String s[] = new String[v.size()];
        v.copyInto(s);

        for (i = 0; i < s.length; i++) {
            // Each DecodeMarkup call expands only the first <c> block, so two passes expand up to
            // two blocks per value.
            s[i] = DecodeMarkup(s[i]);
            s[i] = DecodeMarkup(s[i]);
        }
        return s;
    }

    /**
     * Replaces the first <c>...</c> block with decoded text. Each pair of hex digits is read in
     * turn: "A0" becomes a newline. Any other pair, minus 128, is looked up in AppData.glyphCodes,
     * and the index of the match picks the character at the same index of the alphabet string.
     * Pairs with no match are dropped, and an odd trailing digit is ignored.
     */
    private static String DecodeMarkup(String s) {
        String newline = "\n";
        int index = s.indexOf("<c>");
        if (index < 0)
            return s;

        int endIndex = s.indexOf("</c>");
        String s1 = s.substring(index + "<c>".length(), endIndex);

        StringBuffer sb = new StringBuffer();

        int l = s1.length() >> 1;
        for (int y = 0; y < l; y++) {
            String s2 = s1.substring(y * 2, y * 2 + 2);
            if (s2.equals("A0")) {
                sb.append(newline);
            } else {
                int res = Integer.parseInt(s2, 16) - 128;
                for (int i = 0; i < AppData.glyphCodes.length; i++)
                    if (AppData.glyphCodes[i] == res) {
                        sb.append("1234567890!\"#$%&'()*+,-./:;<=>?@[\\]^|_{}~ ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz\u0410\u0411\u0412\u0413\u0414\u0415\u0401\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042a\u042b\u042c\u042d\u042e\u042f\u0430\u0431\u0432\u0433\u0434\u0435\u0451\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u044a\u044b\u044c\u044d\u044e\u044f"
                                .charAt(i));
                        break;
                    }
            }
        }

        return s.substring(0, index)
                + sb.toString()
                + s.substring(endIndex + "</c>".length());
    }

    /**
     * Returns "-2" if connecting or writing fails, "-4" if reading fails, and otherwise the reply
     * text. The socket is kept in a field and reused by later calls.
     */
    private String sendViaSocket() {
        String phone = (String) Contacts.session.get("phone");
        String toSend = "gprs=true&phone=" + phone + "&data="
                + this.data;
        StringBuffer sb = new StringBuffer();
        String retVal = "-2";
        try {
            if (socket == null)
                socket = (StreamConnection) Connector.open("socket://"
                        + "www.server.example" + ":10116");
            output = socket.openDataOutputStream();
            byte[] toSendB;
            // With a snapshot, the payload is a 4-byte big-endian snapshot length, the snapshot
            // bytes, then the form text.
            if (snapshot != null) {
                ByteArrayOutputStream bab = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(bab);
                dos.writeInt(snapshot.length);
                dos.write(snapshot);
                dos.write(toSend.getBytes());
                toSendB = bab.toByteArray();
                dos.close();
                bab.close();
            } else {
                toSendB = toSend.getBytes();
            }
            output.write(toSendB);
            output.flush();
            retVal = "";
        } catch (Exception e) {
        }
        if (retVal.length() == 0) {
            retVal = "-4";
            try {
                input = socket.openDataInputStream();

                byte[] data;
                int answerSize = 2048;
                data = new byte[answerSize];
                // Reads 2048-byte chunks until read returns 0 or -1, so the reply ends only when
                // the peer closes or the stream stops. Each chunk is converted to text separately
                // with the default encoding.
                while (true) {
                    int readChars = input.read(data);
                    if (readChars <= 0)
                        break;
                    sb.append(new String(data, 0, readChars));
                }
                retVal = sb.toString();
            } catch (Exception e) {
            }
        }
        try {
            if (output != null)
                output.close();
            if (input != null)
                input.close();
        } catch (Exception ex) {

        }

        return retVal;
    }

    /**
     * Posts the form text, form-urlencoded. A status other than 200 or 100 gives "-3; " plus the
     * code, a read failure gives "-4", and otherwise the reply text is returned.
     */
    private String sendViaHttp() {
        String phone = (String) Contacts.session.get("phone");
        String toSend = "gprs=true&phone=" + phone + "&data="
                + this.data;
        StringBuffer sb = new StringBuffer();
        String retVal = "-2";
        try {
            byte[] toSendB = toSend.getBytes();

            httpConnection = (HttpConnection) Connector.open("http://"
                    + "www.server.example"
                    + "/mobile/incoming_new.aspx", Connector.READ_WRITE);
            httpConnection.setRequestMethod("POST");
            httpConnection.setRequestProperty("Connection", "close");
            httpConnection.setRequestProperty("Content-Length", String
                    .valueOf(toSendB.length));
            httpConnection.setRequestProperty
                    ("Content-Type",
                            "application/x-www-form-urlencoded");
            output = httpConnection.openDataOutputStream();

            output.write(toSendB);

            int rc = httpConnection.getResponseCode();
            if ((rc != HttpConnection.HTTP_OK) && (rc != 100)) {
                retVal = "-3; " + rc;
            } else {
                retVal = "";
            }
        } catch (Exception e) {
        }
        if (retVal.length() == 0) {
            retVal = "-4";
            try {
                int readchar;

                input = httpConnection.openDataInputStream();
                // Reads one byte at a time until end of stream or a zero byte, and casts each byte
                // straight to a char.
                while (((readchar = input.read()) > 0)) {
                    sb.append((char) readchar);
                }

                retVal = sb.toString();
            } catch (Exception e) {
            }
        }
        try {
            if (output != null)
                output.close();
            if (input != null)
                input.close();
            if (httpConnection != null) {
                httpConnection.close();
            }
        } catch (Exception e) {
        }
        return retVal;

    }

    public final void start() {
        cancelled = false;
        worker = new Thread(this);
        // The worker runs one step below the highest thread priority.
        worker.setPriority(Thread.MAX_PRIORITY - 1);
        worker.start();
        startTime = System.currentTimeMillis();
    }

    /**
     * The worker thread is not interrupted: it finishes its network exchange, but run skips
     * publishing once cancelled is true.
     */
    public final void stop() {
        startTime = 0;
        cancelled = true;
        worker = null;
    }

    @Override
    public final void run() {
        String XML = "";
        String alreadyPassedWSC = AppHelper.getSetting("wsc");
        String alreadyPassedCT = AppHelper.getSetting("ct");
        if (alreadyPassedWSC.equals("0")) {
            if (alreadyPassedCT.equals("0")) {
                XML = sendViaHttp();
            } else {
                XML = sendViaSocket();
            }
            // A reply of 100 characters or fewer counts as failed and flips ct. Only a failed HTTP
            // try retries at once over the socket; after a failed socket try, the flipped setting
            // applies to the next request. A long reply stores wsc as "1", which fixes the
            // transport for later runs.
            if (XML.length() <= 100) {
                // alternate protocol type
                AppHelper.putSetting("ct", (alreadyPassedCT.equals("0")) ? "1" : "0");
                if (alreadyPassedCT.equals("0")) {
                    XML = sendViaSocket();
                    if (XML.length() > 100) {
                        AppHelper.putSetting("wsc", "1");
                        AppHelper.saveSettings();
                    }
                }
            } else {
                AppHelper.putSetting("wsc", "1");
                AppHelper.saveSettings();
            }
        } else {
            if (alreadyPassedCT.equals("0")) {
                XML = sendViaHttp();
            } else {
                XML = sendViaSocket();
            }
        }

        int breakpoint = XML.indexOf("<?xml");
        // Replies longer than 10 characters without an XML declaration go through
        // requestCipher.decrypt before parsing.
        if (XML.length() > 10 && breakpoint < 0)
            XML = Keeper.getInstance().requestCipher.decrypt(XML);

        // The result and the values are stored before responseReady is set, so whatever polls the
        // flag finds both in place.
        if (!cancelled) {
            int res = ParseResult(XML);
            Contacts.returnValues = ParseReturnValues(XML);
            Contacts.session.put("result", new Integer(res));
            Keeper.getInstance().config.responseReady = true;
        }
    }

}
