/*
 * Stand-in for the SMS network, which cannot be had here. It replaces MicroEmulator's own
 * org.microemu.cldc.sms.Connection from microemu-jsr-120 (whose every call returns null or does
 * nothing), so it must come BEFORE microemu-jsr-120 on the classpath. MicroEmulator's connector
 * (org.microemu.microedition.io.ConnectorImpl) loads "org.microemu.cldc.<protocol>.Connection",
 * makes one with the no-argument constructor and, as this class is a ConnectionImplementation,
 * calls openConnection(url, mode, timeouts); what that returns is the MessageConnection the MIDlet
 * gets (wrapped in MicroEmulator's proxy, which passes the calls and their exceptions through).
 *
 * A loopback network:
 * - This device's own number is the system property "milavel.sms.number" (digits, a leading '+'
 *   or "00" allowed, e.g. -Dmilavel.sms.number=+966501234567). Without it no number is this
 *   device's own, so nothing ever comes back.
 * - "sms://:PORT" opens a server connection on PORT (one at a time per port; a second one gets an
 *   IOException, as on a phone). "sms://NUMBER" or "sms://NUMBER:PORT" opens a client connection.
 * - A text message sent to this device's own number at a port is delivered to the open
 *   server connection of that port, if any, with the address "sms://+OWNDIGITS:PORT" (so that
 *   SmsReceiver's address.indexOf(number) finds the number); its listener is told on a new thread
 *   and receive() returns it. A message to any other number, or with no port, or to a port with
 *   no open server connection, is accepted and only recorded: nothing comes back.
 * - Every message sent is recorded in SENT (a copy, address = the destination), for tests to read.
 *   A destination that is not "sms://[+]DIGITS[:PORT]" is refused with IllegalArgumentException.
 * - receive() blocks until a message arrives; closing the connection meanwhile makes it throw
 *   InterruptedIOException; on a closed or client connection it throws IOException.
 * - deliver(from, port, text) lets a test make a text arrive from another number.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements MessageConnection, ConnectionImplementation {
    /** The system property naming this device's own number. */
    public static final String NUMBER_PROPERTY = "milavel.sms.number";

    /** Every message sent through any connection, oldest first (copies; address = destination). */
    public static final List<Message> SENT = Collections.synchronizedList(new ArrayList<Message>());

    private static final Map<Integer, Connection> SERVERS = new HashMap<Integer, Connection>();

    private String url;            // the URL it was opened with
    private String number;         // destination number of a client connection, null for a server
    private int port = -1;         // server port, or the destination port of a client (-1: none)
    private boolean closed;
    private MessageListener listener;
    private final LinkedList<Message> inbox = new LinkedList<Message>();

    public Connection() {
    }

    /** Called by MicroEmulator's connector with the whole URL, e.g. "sms://:5002"; mode and timeouts are not used. */
    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
        if (name == null || !name.startsWith("sms://")) {
            throw new IllegalArgumentException("not an sms URL: " + name);
        }
        url = name;
        String rest = name.substring("sms://".length());
        int colon = rest.lastIndexOf(':');
        String host = colon < 0 ? rest : rest.substring(0, colon);
        if (colon >= 0) {
            try {
                port = Integer.parseInt(rest.substring(colon + 1));
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("bad port in " + name);
            }
        }
        if (host.length() == 0) {
            if (port < 0) {
                throw new IllegalArgumentException("a server connection needs a port: " + name);
            }
            synchronized (SERVERS) {
                if (SERVERS.containsKey(port)) {
                    throw new IOException("sms port " + port + " is already open");
                }
                SERVERS.put(port, this);
            }
        } else {
            number = host;
        }
        return this;
    }

    public Message newMessage(String type) {
        return newMessage(type, number == null ? null : url);
    }

    public Message newMessage(String type, String address) {
        if (TEXT_MESSAGE.equals(type)) {
            return new Text(address, null);
        }
        throw new IllegalArgumentException("unknown message type: " + type);
    }

    public int numberOfSegments(Message msg) {
        String text = ((TextMessage) msg).getPayloadText();
        int chars = text == null ? 0 : text.length();
        int perSegment = text == null || text.matches("[\\x00-\\x7f]*") ? 160 : 70;
        int segments = Math.max(1, (chars + perSegment - 1) / perSegment);
        return segments > 3 ? 0 : segments;
    }

    public void send(Message msg) throws IOException, InterruptedIOException {
        if (msg == null) {
            throw new NullPointerException("message is null");
        }
        if (closed) {
            throw new IOException("connection is closed");
        }
        String to = msg.getAddress();
        if (to == null || !to.matches("sms://\\+?\\d+(:\\d+)?")) {
            throw new IllegalArgumentException("bad destination address: " + to);
        }
        Date now = new Date();
        SENT.add(copy(msg, to, now));
        String rest = to.substring("sms://".length());
        int colon = rest.lastIndexOf(':');
        String own = ownDigits();
        if (colon < 0 || own == null || !own.equals(digits(rest.substring(0, colon)))) {
            return; // another number, or no port: accepted and recorded, nothing comes back
        }
        int toPort;
        try {
            toPort = Integer.parseInt(rest.substring(colon + 1));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("bad port in " + to);
        }
        arrive(toPort, copy(msg, "sms://+" + own + ":" + toPort, now));
    }

    public Message receive() throws IOException, InterruptedIOException {
        synchronized (inbox) {
            if (closed) {
                throw new IOException("connection is closed");
            }
            if (number != null) {
                throw new IOException("receive on a client connection");
            }
            while (inbox.isEmpty()) {
                if (closed) {
                    throw new InterruptedIOException("connection closed while receiving");
                }
                try {
                    inbox.wait();
                } catch (InterruptedException e) {
                    throw new InterruptedIOException("interrupted while receiving");
                }
            }
            return inbox.removeFirst();
        }
    }

    public void setMessageListener(MessageListener l) throws IOException {
        if (closed) {
            throw new IOException("connection is closed");
        }
        if (number != null) {
            throw new IOException("a listener needs a server connection");
        }
        synchronized (inbox) {
            listener = l;
        }
    }

    public void close() throws IOException {
        synchronized (SERVERS) {
            if (number == null && SERVERS.get(port) == this) {
                SERVERS.remove(port);
            }
        }
        synchronized (inbox) {
            closed = true;
            listener = null;
            inbox.notifyAll();
        }
    }

    /** Makes a text arrive at the open server connection of port, as sent from number "from". */
    public static boolean deliver(String from, int port, String text) {
        return arrive(port, new Text("sms://" + from + ":" + port, text));
    }

    /** Forgets the recorded messages. */
    public static void clearSent() {
        SENT.clear();
    }

    private static boolean arrive(int port, Message msg) {
        final Connection server;
        synchronized (SERVERS) {
            server = SERVERS.get(port);
        }
        if (server == null) {
            return false; // nobody listens on that port: the message is lost
        }
        final MessageListener l;
        synchronized (server.inbox) {
            if (server.closed) {
                return false;
            }
            server.inbox.addLast(msg);
            server.inbox.notifyAll();
            l = server.listener;
        }
        if (l != null) {
            Thread t = new Thread(new Runnable() {
                public void run() {
                    l.notifyIncomingMessage(server);
                }
            }, "sms-listener-" + port);
            t.setDaemon(true);
            t.start();
        }
        return true;
    }

    private static String ownDigits() {
        String own = digits(System.getProperty(NUMBER_PROPERTY, ""));
        return own.length() == 0 ? null : own;
    }

    /** The digits of a number, without an international "00" prefix. */
    private static String digits(String s) {
        String d = s.replaceAll("[^0-9]", "");
        return d.startsWith("00") ? d.substring(2) : d;
    }

    private static Message copy(Message m, String address, Date when) {
        Text c = new Text(address, ((TextMessage) m).getPayloadText());
        c.timestamp = when;
        return c;
    }

    private static final class Text implements TextMessage {
        private String address;
        private String text;
        Date timestamp;

        Text(String address, String text) {
            this.address = address;
            this.text = text;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public Date getTimestamp() {
            return timestamp;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }

        public String toString() {
            return getAddress() + " \"" + text + "\"";
        }
    }
}
