/*
 * Sends HTTP requests over plain or TLS sockets, either directly, through an HTTP proxy or through
 * a SOCKS proxy. It reads the status line and headers into a Response whose body stream is framed
 * by Content-Length or chunked encoding and may be decompressed. Idle connections sit in a
 * per-client pool matched by resolved address and port: execute takes a matching socket out before
 * use, addSocket puts one in, and one static background task shared by all clients closes stale
 * pooled sockets every 500 ms. Cookies from the jar go on requests that have no Cookie header, and
 * cookies from responses go back into the jar.
 */
package com.zaltelio.http;

import com.zaltelio.http.cookie.CookieJar;
import com.zaltelio.http.cookie.Cookies;
import com.zaltelio.http.dns.DefaultDnsParser;
import com.zaltelio.http.dns.DnsParser;
import com.zaltelio.http.entity.Entity;
import com.zaltelio.http.io.BugGZIPInputStream;
import com.zaltelio.http.io.BugInflaterInputStream;
import com.zaltelio.http.io.BugInputStream;
import com.zaltelio.http.io.BugOutputStream;
import com.zaltelio.http.method.HttpMethod;
import com.zaltelio.http.proxy.HttpProxy;
import com.zaltelio.http.proxy.Proxy;
import com.zaltelio.http.response.ErrorResponse;
import com.zaltelio.http.response.FileResponse;
import com.zaltelio.http.response.Response;
import com.zaltelio.http.utils.TaskUtils;
import com.zaltelio.stream.Stream;
import com.zaltelio.stream.iterator.Optional;
import com.zaltelio.utils.MethodUtils;
import com.zaltelio.utils.RegexUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.SocketFactory;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class Client {
    /**
     * Handle of the shared cleanup loop, or null when no loop runs; it is set and cleared under
     * the Client class lock.
     */
    private static Runnable reuseListener;
    /**
     * Clients whose pools the cleanup loop visits, shared by all instances; a client joins on each
     * addSocket and leaves once its pool is empty.
     */
    private static final Set<Client> clients = Collections.synchronizedSet(new LinkedHashSet<>());
    /**
     * When false, addSocket pools nothing, execute does not look in the pool, and the cleanup loop
     * empties this client's pool on its next pass.
     */
    private boolean socketReuse = true;
    /**
     * Checked after each TLS setup against the request host; null skips the check.
     */
    private HostnameVerifier mHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
    /**
     * Milliseconds a socket may stay in the pool, counted from when it was added, before it is
     * dropped as stale.
     */
    private int reuseTimeout = 10000;
    /**
     * Milliseconds allowed for the TCP connect to the target or to the proxy.
     */
    private int connectTimeout = 2000;
    /**
     * SO_TIMEOUT for blocking reads on new sockets, set only when zero or more.
     */
    private int timeout = 3000;
    /**
     * Passed to the body streams, not to the socket.
     */
    private int readTimeout = 2000;
    /**
     * Passed to the DnsParser for each lookup of the target or proxy host.
     */
    private int dnsTimeout = 2000;
    /**
     * Send and receive buffer size requested on new sockets; zero or less leaves the system
     * default.
     */
    private int bufferSize = 512 * 1024;
    private CookieJar cookieJar = CookieJar.getDefault();
    /**
     * Idle sockets with the time each was pooled; every access synchronizes on this list.
     */
    private final ArrayList<SocketData> mSockets = new ArrayList<>();
    private DnsParser dnsparser = DefaultDnsParser.getDefault();
    private SocketFactory mSocketFactory = SocketFactory.getDefault();
    /**
     * Layers TLS over an already connected socket for https requests, on direct, HTTP-proxy and
     * SOCKS paths alike.
     */
    private SSLSocketFactory mSSLSocketFactory;

    /**
     * Builds a TLS context with default key managers, trust managers and random source; if that
     * fails, the platform default SSL factory is used instead.
     */
    public Client() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, null);
            mSSLSocketFactory = sslContext.getSocketFactory();
        } catch (Throwable err) {
            mSSLSocketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
        }
    }

    /**
     * Holds the reflective setHostname(String) lookup, made once from the class of the first
     * socket passed in and reused for all later sockets; its content is null when no such method
     * was found.
     */
    private static AtomicReference<Method> setHostname;

    /**
     * Registers the client and starts at most one shared background task. Every 500 ms the task
     * closes pooled sockets that are closed, not connected, or older than reuseTimeout. When the
     * set becomes empty, the task ends and clears reuseListener under this method's lock, so the
     * next call starts a new task.
     */
    private static synchronized void initListener(Client client) {
        clients.add(client);
        if (reuseListener != null) {
            return;
        }
        // The same Runnable is stored in reuseListener so the task can later remove itself from
        // TaskUtils.
        TaskUtils.addTask(reuseListener = () -> {
            while (true) {
                try {
                    // The emptiness check and the clearing share the lock with initListener, so a
                    // client added meanwhile is either seen here or finds reuseListener null and
                    // starts a new task.
                    synchronized (Client.class) {
                        if (clients.size() == 0) {
                            TaskUtils.removeTask(reuseListener);
                            reuseListener = null;
                            return;
                        }
                    }
                    // A copy, as clients with an empty pool are removed from the set during the pass
                    for (Client registered : new ArrayList<>(clients)) {
                        synchronized (registered.mSockets) {
                            // With reuse off, every pooled socket is closed and dropped, and the
                            // client leaves the set below.
                            if (!registered.socketReuse) {
                                for (SocketData data : registered.mSockets) {
                                    try {
                                        data.getSocket().close();
                                    } catch (IOException ignored) {
                                    }
                                }
                                registered.mSockets.clear();
                            }
                            // Each closed, unconnected or stale entry is closed first if still
                            // open; peek runs while the list is built, before removeAll drops
                            // them.
                            registered.mSockets.removeAll(Stream.of(registered.mSockets)
                                    .filter((t) -> {
                                        Socket socket = t.getSocket();
                                        return socket.isClosed() || !socket.isConnected()
                                                || System.currentTimeMillis() - t.getTime() > registered.reuseTimeout;
                                    })

                                    .peek((t) -> {
                                        Socket socket = t.getSocket();
                                        try {
                                            if (!socket.isClosed()) {
                                                socket.close();
                                            }
                                        } catch (IOException ignored) {
                                        }
                                    })
                                    .toList());

                            // A later addSocket adds this client back to the set.
                            if (registered.mSockets.isEmpty()) {
                                clients.remove(registered);
                            }
                        }
                    }
                } catch (Throwable e) {
                    // An error ends this pass only; the wait below still runs.
                }
                try {
                    // Pause between passes; an interrupt breaks out of the loop.
                    TimeUnit.MILLISECONDS.sleep(500);
                } catch (InterruptedException e) {
                    break;
                }
            }
            // After an interrupt the task unregisters itself and clears the handle, so the next
            // initListener call starts a new task.
            TaskUtils.removeTask(reuseListener);
            reuseListener = null;
        });
    }

    /**
     * Calls setHostname(String) on the socket when the cached lookup found it; any failure of the
     * call is ignored, so the socket is then used unchanged.
     */
    private static void setHostname(Socket mSocket, String hostName) {
        if (setHostname == null) {
            setHostname = new AtomicReference<>(MethodUtils.findMethod(mSocket.getClass(), "setHostname", String.class));
        }
        if (setHostname.get() != null) {
            try {
                setHostname.get().invoke(mSocket, hostName);
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Puts a connected socket into the pool for later requests to the same address and port, first
     * dropping entries that are closed, unconnected or older than reuseTimeout, then registering
     * the client with the cleanup loop. With reuse off, it does nothing.
     */
    public void addSocket(Socket socket) {
        if (!socketReuse)
            return;
        synchronized (mSockets) {
            mSockets.removeAll(Stream.of(mSockets)
                    .filter((t) -> {
                        Socket socket_ = t.getSocket();
                        return socket_.isClosed() || !socket_.isConnected()
                                || System.currentTimeMillis() - t.getTime() > reuseTimeout;
                    })
                    .toList());
            mSockets.add(new SocketData(socket));
        }
        initListener(Client.this);
    }

    public CookieJar getCookieJar() {
        return cookieJar;
    }

    /**
     * A null jar is ignored and the current one kept.
     */
    public void setCookieJar(CookieJar cookieJar) {
        if (cookieJar == null)
            return;
        this.cookieJar = cookieJar;
    }

    public DnsParser getDnsParser() {
        return dnsparser;
    }

    public void setDnsParser(DnsParser dnsParser) {
        this.dnsparser = dnsParser;
    }

    public boolean isSocketReuse() {
        return socketReuse;
    }

    public void setSocketReuse(boolean socketReuse) {
        this.socketReuse = socketReuse;
    }

    public int getReuseTimeout() {
        return reuseTimeout;
    }

    /**
     * The age is compared when each check runs, so a new value also applies to sockets already
     * pooled.
     */
    public void setReuseTimeout(int reuseTimeout) {
        this.reuseTimeout = reuseTimeout;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        // Applies only to sockets opened after the change; a pooled socket keeps the value it was
        // opened with.
        this.timeout = timeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public int getDnsTimeout() {
        return dnsTimeout;
    }

    public void setDnsTimeout(int dnsTimeout) {
        this.dnsTimeout = dnsTimeout;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    /**
     * Sends one request and returns a Response after the status line and headers have been read;
     * the body is read later through the Response's stream. A file request goes to FileResponse.
     * Any Throwable raised after that check closes the socket and returns an ErrorResponse, so
     * callers get no exception from the network path.
     */
    public Response execute(HttpMethod httpMethod) {
        if (httpMethod.getProtocol().equalsIgnoreCase("file")) {
            return FileResponse.create(httpMethod);
        }
        Socket socket = null;
        try {
            // The target is resolved even when a proxy is used, because a SOCKS proxy connects to
            // this address.
            InetAddress inetAddress = getDnsParser().getByName(httpMethod.getHost(), dnsTimeout);
            // Only a direct request takes a pooled socket: a pooled socket does not tell whether it
            // goes through a proxy.
            if (socketReuse && httpMethod.getProxy() == null) {
                synchronized (mSockets) {
                    // Takes the first pooled socket that is open and connected, whose remote IP
                    // equals the resolved one and whose port equals the requested port. It is
                    // removed from the pool, so no other request can use it at the same time.
                    // Matching is by IP, so two host names on one address and port share sockets.
                    Optional<SocketData> of = Stream.of(mSockets)
                            .filter((t) -> {
                                Socket socket1 = t.getSocket();
                                return socket1.getInetAddress().getHostAddress().equals(inetAddress.getHostAddress())
                                        && socket1.getPort() == httpMethod.getPort() && !socket1.isClosed() && socket1.isConnected();
                            })
                            .findFirst();
                    of.ifPresent(mSockets::remove);
                    socket = of.map(SocketData::getSocket).orElse(null);
                }
            }
            if (socket == null) {
                Proxy proxy = httpMethod.getProxy();
                // HTTP proxy: TCP goes to the proxy; https requests open a CONNECT tunnel and then
                // run TLS inside it, while plain requests are sent to the proxy as they are.
                if (proxy instanceof HttpProxy) {
                    socket = mSocketFactory.createSocket();
                    InetAddress proxyAddress = getDnsParser().getByName(proxy.getHost(), dnsTimeout);
                    socket.connect(new InetSocketAddress(proxyAddress, proxy.getPort()), connectTimeout);
                    OutputStream mOut = new BugOutputStream(socket);
                    if (httpMethod.isSSL()) {
                        // For example "CONNECT example.org:443 HTTP/1.1" followed by an empty
                        // line.
                        String connect = String.format("CONNECT %s:%s HTTP/1.1\r\n\r\n", httpMethod.getHost(), httpMethod.getPort());
                        mOut.write(connect.getBytes());
                        String response = readLine(socket);
                        // For "HTTP/1.1 200 Connection established", the first space is at 8 and
                        // the second at 12, so substring(9, 12) gives code 200.
                        int index = response.indexOf(" ");
                        if (index == -1) {
                            throw new RuntimeException("Error \"" + response + "\"");
                        }

                        int index2 = response.indexOf(" ", index + 1);
                        if (index2 == -1) {
                            throw new RuntimeException("Error \"" + response + "\"");
                        }

                        int code;
                        try {
                            code = Integer.parseInt(response.substring(index + 1, index2 > 0 ? index2 : response.length()));
                        } catch (NumberFormatException err) {
                            throw new RuntimeException("Error \"" + response + "\"");
                        }

                        // Any other status, 407 included, fails the request.
                        if (code != 200)
                            throw new Throwable("Connection fails");

                        // Skips the proxy's header lines up to the blank line, so the TLS
                        // handshake starts on the tunnel's first byte.
                        while (true) {
                            response = readLine(socket);
                            if (!response.isEmpty()) {
                                continue;
                            }
                            break;
                        }
                        // autoClose is true, so closing the TLS socket also closes the tunnel
                        // socket beneath it.
                        socket = mSSLSocketFactory.createSocket(socket, httpMethod.getHost(), httpMethod.getPort(), true);
                        setHostname(socket, httpMethod.getHost());
                        HostnameVerifier verifier = mHostnameVerifier;
                        if (verifier != null && socket instanceof SSLSocket) {
                            // getSession runs the handshake if it has not run yet; the name
                            // checked is the request host.
                            if (!verifier.verify(httpMethod.getHost(), ((SSLSocket) socket).getSession())) {
                                socket.close();
                                throw new Throwable("was not verified");
                            }
                        }
                    }
                    socket.setKeepAlive(true);
                    if (timeout >= 0) {
                        socket.setSoTimeout(timeout);
                    }
                    if (bufferSize > 0) {
                        socket.setSendBufferSize(bufferSize);
                        socket.setReceiveBufferSize(bufferSize);
                    }
                    //Socket => http proxy

                } else {
                    // Direct and SOCKS connections both target the address resolved at the start.
                    InetSocketAddress socketAddress = new InetSocketAddress(inetAddress, httpMethod.getPort());
                    if (proxy == null) {
                        socket = mSocketFactory.createSocket();
                        socket.connect(socketAddress, connectTimeout);
                        if (httpMethod.isSSL()) {
                            // On the direct path the TLS peer name is the resolved address's host
                            // name, which InetAddress may fill in by reverse lookup when the
                            // address carries none.
                            socket = mSSLSocketFactory.createSocket(socket, inetAddress.getHostName(), httpMethod.getPort(), true);
                        }

                    } else {
                        InetAddress proxyAddress = getDnsParser().getByName(proxy.getHost(), dnsTimeout);
                        // SOCKS socket: connect goes through the proxy to the locally resolved
                        // target address.
                        socket = new Socket(new java.net.Proxy(java.net.Proxy.Type.SOCKS,
                                new InetSocketAddress(proxyAddress,
                                        proxy.getPort())));

                        socket.connect(socketAddress, connectTimeout);
                        if (httpMethod.isSSL()) {
                            socket = mSSLSocketFactory.createSocket(socket, httpMethod.getHost(), httpMethod.getPort(), true);
                        }
                        //Socket => Socks proxy
                    }
                    socket.setKeepAlive(true);
                    if (timeout >= 0) {
                        socket.setSoTimeout(timeout);
                    }
                    if (bufferSize > 0) {
                        socket.setSendBufferSize(bufferSize);
                        socket.setReceiveBufferSize(bufferSize);
                    }
                    // Only https sockets get setHostname here; the HTTP-proxy path calls it right
                    // after its TLS setup.
                    if (httpMethod.isSSL()) {
                        setHostname(socket, inetAddress.getHostName());
                    }
                    HostnameVerifier verifier = mHostnameVerifier;
                    if (verifier != null && socket instanceof SSLSocket) {
                        if (!verifier.verify(httpMethod.getHost(), ((SSLSocket) socket).getSession())) {
                            socket.close();
                            throw new Throwable("was not verified");
                        }
                    }
                }
            }
            // Pooled and new sockets follow the same path from here.
            OutputStream mOut = new BugOutputStream(socket);
            httpMethod.setClient(this);
            httpMethod.setSocket(socket);
            // The length is removed and rebuilt from the entity, so a reused HttpMethod never
            // carries an old Content-Length, and a request without an entity sends none.
            httpMethod.removeHeaders("Content-Length");
            Entity entity = httpMethod.getEntity();
            if (entity != null) {
                entity.setMethod(httpMethod);
                entity.init(httpMethod);
                httpMethod.addHeader("Content-Length", String.valueOf(entity.getLength()));
            }
            // Jar cookies are added only when the caller set no Cookie header, and an empty cookie
            // string adds nothing.
            if (!httpMethod.containsHeader("Cookie")) {
                Cookies cookies = cookieJar.get(httpMethod.getHost());
                if (cookies != null) {
                    String value = cookies.getCookieString();
                    if (!value.isEmpty()) {
                        httpMethod.addHeader("Cookie", value);
                    }
                }
            }
            // The request head is written and flushed first, then the entity body.
            mOut.write(httpMethod.getData());
            mOut.flush();
            if (entity != null)
                entity.writeData(mOut);
            mOut.flush();
            String respStr;
            // Blank lines before the status line are skipped. If the peer closes, readLine closes
            // the socket and returns "", and the next call throws, which ends the loop.
            while (true) {
                respStr = readLine(socket);
                if (!respStr.isEmpty()) {
                    break;
                }
            }

            // For "HTTP/1.1 404 Not Found": resp is "HTTP/1.1", code is 404 and cd is "Not Found".
            int index = respStr.indexOf(" ");
            if (index == -1) {
                throw new RuntimeException("Error \"" + respStr + "\"");
            }
            String resp = respStr.substring(0, index);
            int index2 = respStr.indexOf(" ", index + 1);
            if (index2 == -1) {
                throw new RuntimeException("Error \"" + respStr + "\"");
            }
            int code;
            try {
                code = Integer.parseInt(respStr.substring(index + 1, index2 > 0 ? index2 : respStr.length()));
            } catch (NumberFormatException err) {
                throw new RuntimeException("Error \"" + respStr + "\"");
            }
            String cd = "";
            if (index2 > 0) {
                cd = respStr.substring(index2 + 1);
            }
            ArrayList<Header> headers = new ArrayList<>();
            // Each header line is split at its first colon; the value loses one leading space and
            // a trailing CR and is trimmed. For example "Content-Type: text/html" gives name
            // "Content-Type" and value "text/html". Names keep their case, and duplicates are kept
            // in order.
            while (true) {
                String readLine = readLine(socket);
                if (readLine.isEmpty())
                    break;
                int colon = readLine.indexOf(":");
                String name = readLine.substring(0, colon);
                String value = readLine.substring(colon + 1);

                if (!value.isEmpty()) {
                    if (value.startsWith(" ")) {
                        value = value.substring(1);
                    }
                    if (value.endsWith("\r")) {
                        value = value.substring(0, value.length() - 1);
                    }
                }
                value = value.trim();
                headers.add(new Header(name, value));
            }
            // length counts only when contentLen is set, and the last Content-Length header wins;
            // chunked is set only by the exact lowercase value "chunked".
            long length = 0;
            boolean contentLen = false;
            boolean chunked = false;
            boolean closeSocket = true;
            boolean hasConnectionHeader = false;
            for (Header header : headers) {
                String name = header.getName();
                if (name.equalsIgnoreCase("Content-Length")) {
                    String value = header.getValue();
                    if (value.contains(",") || value.contains("-")) {
                        // A value holding ',' or '-' is read as two numbers. With '-' the length is
                        // the second minus the first, so "0-99" gives 99. With ',' the length is
                        // repeated and the first counts, so "100, 100" gives 100.
                        String[] numbers = RegexUtils.split(value, "[,\\-]", 2);
                        long min = Long.parseLong(numbers[0].trim());
                        long max = Long.parseLong(numbers[1].trim());
                        length = value.contains(",") ? min : max - min;
                    } else {
                        length = Long.parseLong(value);
                    }
                    contentLen = true;
                }
                if (name.equalsIgnoreCase("Transfer-Encoding")) {
                    if (header.getValue().equals("chunked")) {
                        chunked = true;
                    }
                }
                if (name.equalsIgnoreCase("Connection")) {
                    if (header.getValue().equalsIgnoreCase("close")) {
                        closeSocket = true;
                    } else if (header.getValue().equalsIgnoreCase("Keep-Alive")) {
                        closeSocket = false;
                    }
                    hasConnectionHeader = true;
                }
            }
            InputStream in;
            // Reuse off forces closing. Otherwise a Connection value of close or Keep-Alive
            // decides, and any other value leaves the default of closing.
            closeSocket = !socketReuse | closeSocket;
            if (!hasConnectionHeader) {
                // With no Connection header, the value above is replaced by the version test
                // alone: a status line version matching HttpVersion.HTTP_1_1 keeps the socket, any
                // other closes it.
                closeSocket = !resp.equalsIgnoreCase(HttpVersion.HTTP_1_1.toString());
            }
            // A socket opened through a proxy is marked for closing, so it never enters the pool.
            closeSocket |= httpMethod.getProxy() != null;
            // BugInputStream reads the body by length or chunks and is told whether to close the
            // socket at the end. The first Content-Encoding header naming gzip or deflate picks a
            // wrapper, with gzip checked first. The wrapper is skipped only when Content-Length is
            // 0, as in a gzip header with length 0.
            if (httpMethod.hasOutput()) {
                BugInputStream bugIn = new BugInputStream(this, socket, length, contentLen, chunked, closeSocket, readTimeout);
                in = bugIn;
                for (Header header : headers) {
                    if (header.getName().equalsIgnoreCase("Content-Encoding")) {
                        if (header.getValue().toLowerCase(Locale.ROOT).contains("gzip")) {
                            if (contentLen && length > 0 || chunked || !contentLen && !chunked) {
                                in = new BugGZIPInputStream(bugIn, readTimeout);
                            }
                            break;
                        } else if (header.getValue().toLowerCase(Locale.ROOT).contains("deflate")) {
                            if (contentLen && length > 0 || chunked || !contentLen && !chunked) {
                                in = new BugInflaterInputStream(bugIn, readTimeout);
                            }
                            break;
                        }
                    }
                }
            } else {
                in = null;
                // With no body to read, a socket marked for closing is closed now; otherwise it
                // stays open and goes to the Response, not back to the pool.
                if (closeSocket) {
                    if (!socket.isClosed()) {
                        socket.close();
                    }
                }
            }

            Response data = new Response(httpMethod, socket, resp, code, cd, headers, in);
            // Cookies the response carries are stored in the jar before it is returned.
            cookieJar.update(data.getCookies());
            return data;
        } catch (Throwable err) {
            // The socket, pooled or new, is closed and not pooled again.
            if (socket != null) {
                try {
                    socket.close();
                } catch (Throwable ignored) {
                }
            }
            return new ErrorResponse(httpMethod, err);
        }
    }

    /**
     * Reads one byte at a time up to and including '\n', so nothing past the line is taken from
     * the socket stream and the body stays for the body stream. The text is decoded with the
     * platform default charset and trimmed. At end of stream the socket is closed and the partial
     * text, possibly "", is returned. If the socket is closed or its input is shut down first, it
     * is closed and an IOException is thrown. A null socket gives "".
     */
    private static String readLine(Socket socket) throws Throwable {
        if (socket == null)
            return "";
        InputStream in = socket.getInputStream();
        try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
            while (!socket.isClosed() && !socket.isInputShutdown()) {
                int b = in.read();
                if (b == -1) {
                    socket.close();
                    return byteArrayOutputStream.toString().trim();
                }
                byteArrayOutputStream.write(b);
                if (b == '\n') {
                    byteArrayOutputStream.close();
                    return byteArrayOutputStream.toString().trim();
                }
            }
            socket.close();
            throw new IOException("Socket has been closed");
        }
    }

    public SocketFactory getSocketFactory() {
        return mSocketFactory;
    }

    /**
     * Makes the plain TCP sockets for direct requests and for HTTP proxies; SOCKS sockets are
     * built with new Socket instead.
     */
    public void setSocketFactory(SocketFactory socketFactory) {
        mSocketFactory = socketFactory;
    }

    public SSLSocketFactory getSSLSocketFactory() {
        return mSSLSocketFactory;
    }

    public void setSSLSocketFactory(SSLSocketFactory sslSocketFactory) {
        mSSLSocketFactory = sslSocketFactory;
    }

    public HostnameVerifier getHostnameVerifier() {
        return mHostnameVerifier;
    }

    /**
     * Null turns the host name check off.
     */
    public void setHostnameVerifier(HostnameVerifier hostnameVerifier) {
        mHostnameVerifier = hostnameVerifier;
    }


    /**
     * A pooled socket with the time it entered the pool; cleanup compares that time against
     * reuseTimeout.
     */
    private static class SocketData {
        private final Socket socket;
        private final long time;

        public SocketData(Socket socket) {
            this.socket = socket;
            this.time = System.currentTimeMillis();
        }

        public Socket getSocket() {
            return socket;
        }

        public long getTime() {
            return time;
        }
    }
}
