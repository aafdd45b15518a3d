// Stand-in for the home-automation host box (a device), for development and tests; it is not the real host.
package host;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Plain stand-in for the host box the app logs in to. Frames are a 7-byte ASCII tag, a 2-byte
 * little-endian payload length and the payload. Names are UTF-8 in 16-byte NUL-padded fields.
 * Payload offsets below count from the first payload byte (frame byte 9).
 *
 * Run on its own: java stubs/host/HostStandIn.java PORT [seedfile]
 */
public class HostStandIn {

    public static class Room {
        public int id, type;
        public String name;
    }

    public static class Device {
        public byte[] mac = new byte[4];
        public int room, roomType, status, engle;
        public String name;

        public String macHex() {
            return hex(mac);
        }
    }

    public static class Scene {
        public int id, attr;
        public String name;
        public List<SceneAction> actions = new ArrayList<>();
    }

    public static class SceneAction {
        public byte[] mac = new byte[4];
        public int cmd, delay;
    }

    public static class Timer {
        public int id, status, week, hour, min, scene;
        public String name;
    }

    public static class User {
        public String name, password;
        public int level;
    }

    public static class Favourite {
        public int kind;
        public byte[] mac = new byte[4];
    }

    public final List<Room> rooms = new ArrayList<>();
    public final List<Device> devices = new ArrayList<>();
    public final List<Scene> scenes = new ArrayList<>();
    public final List<Timer> timers = new ArrayList<>();
    public final List<User> users = new ArrayList<>();
    public final List<Favourite> favourites = new ArrayList<>();
    public final List<String> log = new ArrayList<>();
    public byte[] hostId = new byte[6];
    public int version;
    public String hostName = "";

    private final File seedFile;
    private Duration clockOffset = Duration.ZERO;
    private volatile int tcpPort;
    private final List<AutoCloseable> closeables = new ArrayList<>();
    private final Set<Client> clients = ConcurrentHashMap.newKeySet();
    private final ScheduledExecutorService later = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "host-later");
        t.setDaemon(true);
        return t;
    });

    public HostStandIn(File seedFile) throws IOException {
        this.seedFile = seedFile;
        load();
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.out.println("usage: java stubs/host/HostStandIn.java PORT [seedfile]");
            return;
        }
        File seed = new File(args.length > 1 ? args[1] : "stubs/host/seed.txt");
        if (args.length < 2 && !seed.exists()) {
            seed = new File("seed.txt");
        }
        HostStandIn host = new HostStandIn(seed);
        int port = host.start(Integer.parseInt(args[0]));
        host.print("host on TCP 127.0.0.1:" + port + " seed=" + seed.getPath());
        host.print("discovery on UDP 69: " + (host.startDiscovery(69) ? "started" : "not started"));
        host.print("relay on TCP 9001: " + (host.startRelay(9001) ? "started" : "not started"));
        Thread.currentThread().join();
    }

    // ---- public API ----

    public int start(int port) throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        tcpPort = server.getLocalPort();
        acceptLoop(server, false);
        return tcpPort;
    }

    public boolean startDiscovery(int udpPort) {
        DatagramSocket udp;
        try {
            udp = new DatagramSocket(udpPort);
        } catch (IOException e) {
            print("discovery: cannot bind UDP " + udpPort + ": " + e.getMessage());
            return false;
        }
        synchronized (this) {
            closeables.add(udp);
        }
        daemon("host-discovery", () -> {
            byte[] buf = new byte[1024];
            while (!udp.isClosed()) {
                try {
                    DatagramPacket in = new DatagramPacket(buf, buf.length);
                    udp.receive(in);
                    String text = new String(in.getData(), 0, in.getLength(), StandardCharsets.ISO_8859_1);
                    print("<- " + text + " from " + in.getAddress().getHostAddress() + ":" + in.getPort());
                    if (!text.equals("Query_Id_Local_Ip_Req")) {
                        continue;
                    }
                    Buf b = new Buf().ascii("Query_Id_Local_Ip_Rsp").u8(127).u8(0).u8(0).u8(1)
                            .u8(tcpPort >> 8).u8(tcpPort);
                    synchronized (this) {
                        b.bytes(hostId);
                    }
                    byte[] out = b.toBytes();
                    udp.send(new DatagramPacket(out, out.length, in.getSocketAddress()));
                    print("-> Query_Id_Local_Ip_Rsp ip=127.0.0.1 port=" + tcpPort + " id=" + hex(hostId));
                } catch (IOException e) {
                    if (!udp.isClosed()) {
                        print("discovery: " + e.getMessage());
                    }
                }
            }
        });
        return true;
    }

    public boolean startRelay(int port) {
        try {
            ServerSocket server = new ServerSocket();
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
            acceptLoop(server, true);
            return true;
        } catch (IOException e) {
            print("relay: cannot bind TCP " + port + ": " + e.getMessage());
            return false;
        }
    }

    public void stop() {
        List<AutoCloseable> all;
        synchronized (this) {
            all = new ArrayList<>(closeables);
            closeables.clear();
        }
        for (Client s : clients) {
            all.add(s.socket);
        }
        for (AutoCloseable c : all) {
            try {
                c.close();
            } catch (Exception ignored) {
                // closing anyway
            }
        }
        clients.clear();
        later.shutdownNow();
    }

    public synchronized LocalDateTime clock() {
        return LocalDateTime.now().plus(clockOffset);
    }

    public synchronized Device device(String name) {
        for (Device d : devices) {
            if (d.name.equals(name)) {
                return d;
            }
        }
        return null;
    }

    // ---- connections ----

    /** One client connection, plain TCP or wrapped in the 20-byte cloud envelope. */
    private class Client {
        final Socket socket;
        final OutputStream out;
        final boolean relay;
        final byte[] appMac = new byte[6];
        volatile boolean synced;

        Client(Socket socket, boolean relay) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
            this.relay = relay;
        }

        void send(String tag, byte[] payload, String desc) {
            byte[] frame = new Buf().ascii(tag).u16le(payload.length).bytes(payload).toBytes();
            if (relay) {
                Buf env = new Buf().u8(0).u8(3);
                synchronized (HostStandIn.this) {
                    env.bytes(hostId);
                }
                frame = env.u8(0).u8(3).bytes(appMac).u8(0).u8(0).u16le(frame.length).bytes(frame).toBytes();
            }
            try {
                synchronized (this) {
                    out.write(frame);
                    out.flush();
                }
            } catch (IOException e) {
                print("send " + tag + " failed: " + e.getMessage());
                return;
            }
            print("-> " + tag + (desc.isEmpty() ? "" : " " + desc) + (relay ? " [relay]" : ""));
        }
    }

    /** A reply or push waiting to be sent once the host lock is released. */
    private record Out(Client to, String tag, byte[] payload, String desc) {
    }

    private void acceptLoop(ServerSocket server, boolean relay) {
        synchronized (this) {
            closeables.add(server);
        }
        daemon(relay ? "host-relay" : "host-tcp", () -> {
            while (!server.isClosed()) {
                try {
                    Socket sock = server.accept();
                    sock.setTcpNoDelay(true);
                    Client s = new Client(sock, relay);
                    clients.add(s);
                    print("connected " + sock.getRemoteSocketAddress() + (relay ? " [relay]" : ""));
                    daemon("host-client", () -> serveConnection(s));
                } catch (IOException e) {
                    if (!server.isClosed()) {
                        print("accept: " + e.getMessage());
                    }
                }
            }
        });
    }

    private void serveConnection(Client s) {
        try (Socket sock = s.socket) {
            DataInputStream in = new DataInputStream(sock.getInputStream());
            byte[] pending = new byte[0];
            while (true) {
                if (!s.relay) {
                    byte[] head = new byte[9];
                    in.readFully(head);
                    byte[] p = new byte[(head[7] & 0xFF) | (head[8] & 0xFF) << 8];
                    in.readFully(p);
                    serve(s, new String(head, 0, 7, StandardCharsets.ISO_8859_1), p);
                    continue;
                }
                byte[] env = new byte[20];
                in.readFully(env);
                byte[] p = new byte[(env[18] & 0xFF) | (env[19] & 0xFF) << 8];
                in.readFully(p);
                if (env[16] == 1 && p.length >= 14) {
                    System.arraycopy(p, 8, s.appMac, 0, 6);
                } else {
                    System.arraycopy(env, 2, s.appMac, 0, 6);
                }
                if (env[16] == 1) {
                    String what = p.length > 0 && p[0] == 1 ? "declare" : p.length > 0 && p[0] == 2 ? "subscribe" : "msgtype 1";
                    String id = p.length >= 22 ? " host=" + hex(Arrays.copyOfRange(p, 16, 22)) : "";
                    print("<- " + what + " app=" + hex(s.appMac) + id + " [relay]");
                    continue;
                }
                byte[] all = Arrays.copyOf(pending, pending.length + p.length);
                System.arraycopy(p, 0, all, pending.length, p.length);
                int at = 0;
                while (all.length - at >= 9) {
                    int len = (all[at + 7] & 0xFF) | (all[at + 8] & 0xFF) << 8;
                    if (all.length - at < 9 + len) {
                        break;
                    }
                    serve(s, new String(all, at, 7, StandardCharsets.ISO_8859_1), Arrays.copyOfRange(all, at + 9, at + 9 + len));
                    at += 9 + len;
                }
                pending = Arrays.copyOfRange(all, at, all.length);
            }
        } catch (IOException e) {
            print("disconnected " + s.socket.getRemoteSocketAddress() + (s.relay ? " [relay]" : ""));
        } finally {
            clients.remove(s);
        }
    }

    private void serve(Client s, String tag, byte[] p) {
        List<Out> outs = new ArrayList<>();
        synchronized (this) {
            handle(s, tag, p, outs);
        }
        for (Out o : outs) {
            o.to.send(o.tag, o.payload, o.desc);
        }
    }

    // ---- requests ----

    /** Handles one request under the host lock; replies go into outs. */
    private void handle(Client s, String tag, byte[] p, List<Out> outs) {
        String via = s.relay ? " [relay]" : "";
        switch (tag) {
            case "UlogReq": {
                String name = name(p, 0);
                String pwd = str(p, 16, 6, StandardCharsets.ISO_8859_1);
                print("<- UlogReq user=" + name + via);
                User u = findUser(name);
                int a = u == null ? 0 : 1;
                int b = u != null && u.password.equals(pwd) ? 1 : 0;
                outs.add(new Out(s, "UlogRsp", new byte[] {(byte) a, (byte) b},
                        "user=" + a + " password=" + b + (a == 1 && b == 1 ? " (ok)" : " (refused)")));
                break;
            }
            case "HverReq":
                print("<- HverReq " + (u8(p, 0) == 0 ? "query" : "update the host") + via);
                outs.add(new Out(s, "HverRsp", new Buf().u16le(version).name(hostName).toBytes(),
                        String.format("version=0x%04X name=%s", version, hostName)));
                break;
            case "GetaReq":
                print("<- GetaReq" + via);
                outs.add(rall(s));
                outs.add(dall(s));
                outs.add(sall(s));
                outs.add(tall(s));
                outs.add(uall(s));
                s.synced = true;
                break;
            case "RallReq":
            case "DallReq":
            case "SallReq":
            case "TallReq":
            case "UallReq":
                print("<- " + tag + via);
                outs.add(tag.startsWith("R") ? rall(s) : tag.startsWith("D") ? dall(s)
                        : tag.startsWith("S") ? sall(s) : tag.startsWith("T") ? tall(s) : uall(s));
                break;
            case "FvRdReq": {
                print("<- FvRdReq" + via);
                Buf b = new Buf().u8(favourites.size());
                for (Favourite f : favourites) {
                    b.u8(f.kind).bytes(f.mac);
                }
                outs.add(new Out(s, "FvRdRsp", b.toBytes(), "n=" + favourites.size()));
                break;
            }
            case "FvAdReq":
            case "FvDlReq": {
                int kind = u8(p, 0);
                byte[] mac = Arrays.copyOfRange(p, 1, 5);
                print("<- " + tag + " kind=" + kind + " mac=" + hex(mac) + via);
                Favourite found = null;
                for (Favourite f : favourites) {
                    if (f.kind == kind && Arrays.equals(f.mac, mac)) {
                        found = f;
                    }
                }
                if (tag.equals("FvAdReq") && found == null) {
                    Favourite f = new Favourite();
                    f.kind = kind;
                    f.mac = mac;
                    favourites.add(f);
                } else if (tag.equals("FvDlReq") && found != null) {
                    favourites.remove(found);
                }
                outs.add(new Out(s, tag.substring(0, 4) + "Rsp", new Buf().u8(kind).bytes(mac).toBytes(),
                        "kind=" + kind + " mac=" + hex(mac)));
                break;
            }
            case "RaddReq":
            case "RedtReq": {
                int type = u8(p, 0);
                int id = u8(p, 1);
                String name = name(p, 2);
                print("<- " + tag + " type=" + type + " id=" + id + " name=" + name + via);
                Room r = tag.equals("RaddReq") ? null : findRoom(id);
                if (tag.equals("RaddReq")) {
                    id = Math.max(0, freeId(rooms.stream().map(x -> x.id).toList()));
                    if (id > 0) {
                        r = new Room();
                        r.id = id;
                        rooms.add(r);
                    }
                }
                if (r != null) {
                    r.type = type;
                    r.name = name;
                    for (Device d : devices) {
                        if (d.room == r.id) {
                            d.roomType = type;
                        }
                    }
                }
                outs.add(new Out(s, tag.substring(0, 4) + "Rsp", new Buf().u8(type).u8(id).name(name).toBytes(),
                        "type=" + type + " id=" + id + " name=" + name));
                break;
            }
            case "RdelReq": {
                int id = u8(p, 1);
                print("<- RdelReq id=" + id + via);
                rooms.removeIf(r -> r.id == id);
                outs.add(new Out(s, "RdelRsp", new byte[] {0, (byte) id}, "id=" + id));
                break;
            }
            case "DaddReq": {
                int room = u8(p, 1);
                String name = name(p, 8);
                print("<- DaddReq room=" + room + " name=" + name + via);
                Device d = new Device();
                d.mac = new byte[] {0x31, 0x01, (byte) freeDeviceId(), 0x00};
                d.room = room;
                d.roomType = roomType(room);
                d.status = 0xFF;
                d.name = name;
                devices.add(d);
                outs.add(deviceReply(s, "DaddRsp", d));
                break;
            }
            case "Dad2Req": {
                Device d = deviceFromRequest(p);
                print("<- Dad2Req room=" + d.room + " mac=" + d.macHex() + " name=" + d.name + " (learning)" + via);
                Out reply = deviceReply(s, "Dad2Rsp", d);
                later.schedule(() -> reply.to.send(reply.tag, reply.payload, reply.desc), 1, TimeUnit.SECONDS);
                break;
            }
            case "Dad3Req": {
                Device d = deviceFromRequest(p);
                boolean save = u8(p, 24) == 1;
                print("<- Dad3Req room=" + d.room + " mac=" + d.macHex() + " name=" + d.name + " save=" + (save ? 1 : 0) + via);
                if (save) {
                    Device old = findDevice(d.mac, true);
                    if (old != null) {
                        devices.set(devices.indexOf(old), d);
                    } else {
                        insertDevice(d);
                    }
                    outs.add(deviceReply(s, "Dad3Rsp", d));
                }
                break;
            }
            case "DedtReq": {
                byte[] mac = Arrays.copyOfRange(p, 2, 6);
                int room = u8(p, 1);
                String name = name(p, 8);
                print("<- DedtReq room=" + room + " mac=" + hex(mac) + " name=" + name + via);
                Device d = findDevice(mac, true);
                if (d == null) {
                    outs.add(new Out(s, "DedtRsp", fail(24), "failed (unknown device)"));
                    break;
                }
                d.mac = mac;
                d.room = room;
                d.roomType = roomType(room);
                d.name = name;
                outs.add(deviceReply(s, "DedtRsp", d));
                break;
            }
            case "DdelReq": {
                byte[] mac = Arrays.copyOfRange(p, 3, 7);
                print("<- DdelReq mac=" + hex(mac) + via);
                Device d = findDevice(mac, false);
                if (d == null) {
                    outs.add(new Out(s, "DdelRsp", fail(7), "failed (unknown device)"));
                    break;
                }
                if (isParentWithChildren(d)) {
                    for (Device c : new ArrayList<>(devices)) {
                        if (c != d && c.mac[0] == d.mac[0] && c.mac[2] == d.mac[2]) {
                            removeDevice(c);
                            outs.add(new Out(s, "DdelRsp", new Buf().u8(0).u8(0).u8(0).bytes(c.mac).toBytes(), "mac=" + c.macHex()));
                        }
                    }
                }
                removeDevice(d);
                outs.add(new Out(s, "DdelRsp", new Buf().u8(0).u8(0).u8(0).bytes(mac).toBytes(), "mac=" + hex(mac)));
                break;
            }
            case "DexeReq": {
                int type = u8(p, 0);
                int cmd = u8(p, 1);
                byte[] mac = Arrays.copyOfRange(p, 2, 6);
                print(String.format("<- DexeReq type=%d cmd=0x%02X mac=%s%s", type, cmd, hex(mac), via));
                Device d = findDevice(mac, false);
                if (d == null) {
                    print("   unknown device, no reply");
                    break;
                }
                apply(d, type, cmd);
                outs.add(new Out(s, "DexeRsp", new Buf().u8(type).u8(cmd).bytes(d.mac).u8(d.engle).u8(d.status).toBytes(),
                        String.format("mac=%s status=0x%02X engle=%d", d.macHex(), d.status, d.engle)));
                push(s, List.of(d), outs);
                break;
            }
            case "DupdReq": {
                byte[] mac = Arrays.copyOfRange(p, 2, 6);
                print("<- DupdReq mac=" + hex(mac) + via);
                Device d = findDevice(mac, false);
                if (d != null) {
                    outs.add(new Out(s, "DupdRsp", updates(List.of(d)), describe(List.of(d))));
                }
                break;
            }
            case "DSedReq": {
                byte[] mac = Arrays.copyOfRange(p, 0, 4);
                print("<- DSedReq mac=" + hex(mac) + " scene=" + (mac[1] & 0xFF) + via);
                Device key = findDevice(mac, true);
                if (key != null) {
                    key.mac = mac;
                } else {
                    key = new Device();
                    key.mac = mac;
                    Device parent = findDevice(new byte[] {mac[0], 0, mac[2], 0}, true);
                    key.name = parent != null ? parent.name : "Key";
                    key.room = parent != null ? parent.room : 0;
                    key.roomType = roomType(key.room);
                    insertDevice(key);
                }
                outs.add(new Out(s, "DSedRsp", mac.clone(), "mac=" + hex(mac)));
                break;
            }
            case "SaddReq":
            case "SedtReq": {
                int id = u8(p, 0);
                int attr = u8(p, 1);
                String name = name(p, 2);
                print("<- " + tag + " id=" + id + " attr=" + attr + " name=" + name + via);
                Scene sc = tag.equals("SaddReq") ? null : findScene(id);
                if (tag.equals("SaddReq")) {
                    id = freeId(scenes.stream().map(x -> x.id).toList());
                    if (id > 0) {
                        sc = new Scene();
                        sc.id = id;
                        scenes.add(sc);
                    }
                }
                String rsp = tag.substring(0, 4) + "Rsp";
                if (sc == null) {
                    outs.add(new Out(s, rsp, fail(18), "failed"));
                    break;
                }
                sc.attr = attr;
                sc.name = name;
                outs.add(new Out(s, rsp, new Buf().u8(id).u8(attr).name(name).toBytes(),
                        "id=" + id + " attr=" + attr + " name=" + name));
                break;
            }
            case "SdelReq": {
                int id = u8(p, 0);
                print("<- SdelReq id=" + id + via);
                scenes.removeIf(x -> x.id == id);
                timers.removeIf(t -> t.scene == id);
                favourites.removeIf(f -> f.kind == 1 && (f.mac[0] & 0xFF) == id);
                outs.add(new Out(s, "SdelRsp", new byte[] {(byte) id}, "id=" + id));
                break;
            }
            case "SDadReq":
            case "SDedReq": {
                int id = u8(p, 0);
                byte[] mac = Arrays.copyOfRange(p, 4, 8);
                int cmd = u8(p, 8);
                int delay = u8(p, 9);
                print(String.format("<- %s scene=%d mac=%s cmd=0x%02X delay=%d%s", tag, id, hex(mac), cmd, delay, via));
                Scene sc = findScene(id);
                String rsp = tag.substring(0, 4) + "Rsp";
                if (sc == null) {
                    outs.add(new Out(s, rsp, fail(10), "failed (unknown scene)"));
                    break;
                }
                if (tag.equals("SDedReq") && isKeyPanel(mac[0])) {
                    for (Scene other : scenes) {
                        if (other != sc) {
                            other.actions.removeIf(a -> Arrays.equals(a.mac, mac));
                        }
                    }
                }
                SceneAction a = findAction(sc, mac);
                if (a == null) {
                    a = new SceneAction();
                    a.mac = mac;
                    sc.actions.add(a);
                }
                a.cmd = cmd;
                a.delay = delay;
                outs.add(new Out(s, rsp, new Buf().u8(id).u8(0).u8(0).u8(0).bytes(mac).u8(cmd).u8(delay).toBytes(),
                        String.format("scene=%d mac=%s cmd=0x%02X delay=%d", id, hex(mac), cmd, delay)));
                break;
            }
            case "SDdeReq": {
                int id = u8(p, 0);
                byte[] mac = Arrays.copyOfRange(p, 4, 8);
                print("<- SDdeReq scene=" + id + " mac=" + hex(mac) + via);
                Scene sc = findScene(id);
                if (sc == null) {
                    outs.add(new Out(s, "SDdeRsp", fail(8), "failed (unknown scene)"));
                    break;
                }
                sc.actions.removeIf(a -> Arrays.equals(a.mac, mac));
                outs.add(new Out(s, "SDdeRsp", new Buf().u8(id).u8(0).u8(0).u8(0).bytes(mac).toBytes(),
                        "scene=" + id + " mac=" + hex(mac)));
                break;
            }
            case "SexeReq": {
                int id = u8(p, 0);
                print("<- SexeReq id=" + id + via);
                Scene sc = findScene(id);
                if (sc == null) {
                    print("   unknown scene, nothing done");
                    break;
                }
                List<Device> changed = new ArrayList<>();
                for (SceneAction a : sc.actions) {
                    Device d = findDevice(a.mac, false);
                    if (d != null && !isKeyPanel(d.mac[0])) {
                        apply(d, 0, a.cmd);
                        changed.add(d);
                    }
                }
                if (!changed.isEmpty()) {
                    push(s, changed, outs);
                }
                break;
            }
            case "TaddReq":
            case "TedtReq": {
                Timer in = new Timer();
                in.id = u8(p, 0);
                in.status = u8(p, 1);
                in.week = u8(p, 2);
                in.hour = u8(p, 3);
                in.min = u8(p, 4);
                in.scene = u8(p, 5);
                in.name = name(p, 6);
                print("<- " + tag + " " + describe(in) + via);
                String rsp = tag.substring(0, 4) + "Rsp";
                if (tag.equals("TaddReq")) {
                    in.id = freeId(timers.stream().map(x -> x.id).toList());
                    if (in.id < 0) {
                        outs.add(new Out(s, rsp, fail(22), "failed"));
                        break;
                    }
                    timers.add(in);
                } else {
                    Timer old = findTimer(in.id);
                    if (old != null) {
                        timers.set(timers.indexOf(old), in);
                    }
                }
                outs.add(new Out(s, rsp, new Buf().u8(in.id).u8(in.status).u8(in.week).u8(in.hour).u8(in.min)
                        .u8(in.scene).name(in.name).toBytes(), describe(in)));
                break;
            }
            case "TdelReq": {
                int id = u8(p, 0);
                print("<- TdelReq id=" + id + via);
                timers.removeIf(t -> t.id == id);
                outs.add(new Out(s, "TdelRsp", new byte[] {(byte) id}, "id=" + id));
                break;
            }
            case "UaddReq":
            case "UedtReq": {
                String name = name(p, 0);
                String pwd = str(p, 16, 6, StandardCharsets.ISO_8859_1);
                int level = u8(p, 22);
                print("<- " + tag + " name=" + name + " level=" + level + via);
                User u = findUser(name);
                if (u == null) {
                    u = new User();
                    u.name = name;
                    users.add(u);
                }
                u.password = pwd;
                u.level = level;
                outs.add(new Out(s, tag.substring(0, 4) + "Rsp", user(u), "name=" + name + " level=" + level));
                break;
            }
            case "UdelReq": {
                String name = name(p, 0);
                print("<- UdelReq name=" + name + via);
                users.removeIf(u -> u.name.equals(name));
                outs.add(new Out(s, "UdelRsp", new Buf().name(name).toBytes(), "name=" + name));
                break;
            }
            case "TgetReq": {
                print("<- TgetReq" + via);
                outs.add(new Out(s, "TgetRsp", time(clock()), "time=" + clock().withNano(0)));
                break;
            }
            case "TsetReq": {
                byte[] t = Arrays.copyOf(p, 6);
                print(String.format("<- TsetReq %04d-%02d-%02d %02d:%02d:%02d%s", 2000 + u8(t, 0), u8(t, 1), u8(t, 2), u8(t, 3), u8(t, 4), u8(t, 5), via));
                try {
                    LocalDateTime target = LocalDateTime.of(2000 + u8(t, 0), u8(t, 1), u8(t, 2), u8(t, 3), u8(t, 4), u8(t, 5));
                    clockOffset = Duration.between(LocalDateTime.now(), target);
                } catch (RuntimeException e) {
                    print("   invalid time, clock kept");
                }
                outs.add(new Out(s, "TsetRsp", t, "time=" + clock().withNano(0)));
                break;
            }
            case "NtipReq": {
                byte[] t = Arrays.copyOf(p, 10);
                String desc = "ip=" + ip(t, 0) + " gate=" + ip(t, 4) + " port=" + ((u8(t, 8) << 8) | u8(t, 9));
                print("<- NtipReq " + desc + " (address not changed by the stand-in)" + via);
                outs.add(new Out(s, "NtipRsp", t, desc));
                // a host taking a new address drops the app's connection
                later.schedule(() -> {
                    try {
                        s.socket.close();
                    } catch (IOException ignored) {
                        // closed anyway
                    }
                }, 200, TimeUnit.MILLISECONDS);
                break;
            }
            case "ReIpReq": {
                byte[] t = Arrays.copyOf(p, 6);
                String desc = "ip=" + ip(t, 0) + " port=" + ((u8(t, 4) << 8) | u8(t, 5));
                print("<- ReIpReq " + desc + via);
                outs.add(new Out(s, "ReIpRsp", t, desc));
                break;
            }
            case "DoFTReq":
                print("<- DoFTReq (factory reset: seed reloaded)" + via);
                try {
                    load();
                } catch (IOException e) {
                    print("   reload failed: " + e.getMessage());
                }
                break;
            default:
                print("<- " + tag + " len=" + p.length + " (ignored)" + via);
        }
    }

    // ---- replies ----

    private Out rall(Client s) {
        Buf b = new Buf().u8(rooms.size());
        for (Room r : rooms) {
            b.u8(r.type).u8(r.id).name(r.name);
        }
        return new Out(s, "RallRsp", b.toBytes(), "n=" + rooms.size());
    }

    private Out dall(Client s) {
        Buf b = new Buf().u8(devices.size());
        for (Device d : devices) {
            b.u8(d.roomType).u8(d.room).bytes(d.mac).u8(d.engle).u8(d.status).name(d.name);
        }
        return new Out(s, "DallRsp", b.toBytes(), "n=" + devices.size());
    }

    private Out sall(Client s) {
        Buf b = new Buf().u8(scenes.size());
        for (Scene sc : scenes) {
            b.u8(sc.id).u8(sc.attr).name(sc.name).u8(sc.actions.size());
            for (SceneAction a : sc.actions) {
                b.bytes(a.mac).u8(a.cmd).u8(a.delay);
            }
        }
        return new Out(s, "SallRsp", b.toBytes(), "n=" + scenes.size());
    }

    private Out tall(Client s) {
        Buf b = new Buf().u8(timers.size());
        for (Timer t : timers) {
            b.u8(t.id).u8(t.status).u8(t.week).u8(t.hour).u8(t.min).u8(t.scene).name(t.name);
        }
        return new Out(s, "TallRsp", b.toBytes(), "n=" + timers.size());
    }

    private Out uall(Client s) {
        Buf b = new Buf().u8(users.size());
        for (User u : users) {
            b.bytes(user(u));
        }
        return new Out(s, "UallRsp", b.toBytes(), "n=" + users.size());
    }

    /** DaddRsp / Dad2Rsp / Dad3Rsp / DedtRsp: roomType, room, MAC, status LE16, name. */
    private Out deviceReply(Client s, String tag, Device d) {
        return new Out(s, tag, new Buf().u8(d.roomType).u8(d.room).bytes(d.mac).u16le(d.status).name(d.name).toBytes(),
                "room=" + d.room + " mac=" + d.macHex() + " name=" + d.name);
    }

    /** DupdRsp to the requester and to every other client that has loaded the data. */
    private void push(Client s, List<Device> changed, List<Out> outs) {
        byte[] payload = updates(changed);
        String desc = describe(changed);
        outs.add(new Out(s, "DupdRsp", payload, desc));
        for (Client other : clients) {
            if (other != s && other.synced) {
                outs.add(new Out(other, "DupdRsp", payload, desc));
            }
        }
    }

    private byte[] updates(List<Device> list) {
        Buf b = new Buf().u8(list.size());
        for (Device d : list) {
            b.u8(d.roomType).u8(d.room).bytes(d.mac).u8(d.engle).u8(d.status).name(d.name);
        }
        return b.toBytes();
    }

    private static String describe(List<Device> list) {
        StringBuilder sb = new StringBuilder("n=" + list.size());
        for (Device d : list) {
            sb.append(String.format(" mac=%s status=0x%02X", d.macHex(), d.status));
        }
        return sb.toString();
    }

    private static String describe(Timer t) {
        return String.format("id=%d status=%d week=0x%02X time=%02d:%02d scene=%d name=%s", t.id, t.status, t.week, t.hour, t.min, t.scene, t.name);
    }

    private static byte[] user(User u) {
        byte[] pwd = Arrays.copyOf(u.password.getBytes(StandardCharsets.ISO_8859_1), 6);
        return new Buf().name(u.name).bytes(pwd).u8(u.level).toBytes();
    }

    private static byte[] time(LocalDateTime t) {
        return new byte[] {(byte) (t.getYear() - 2000), (byte) t.getMonthValue(), (byte) t.getDayOfMonth(),
                (byte) t.getHour(), (byte) t.getMinute(), (byte) t.getSecond()};
    }

    /** The failure marker the app checks: payload bytes 0..2 all 0xFF. */
    private static byte[] fail(int len) {
        byte[] b = new byte[len];
        Arrays.fill(b, 0, Math.min(3, len), (byte) 0xFF);
        return b;
    }

    // ---- device model ----

    /** The type char the app uses: MAC[0], or MAC[1] under a converter (0x22/0x23). */
    private static int typeOf(byte[] mac) {
        int fam = mac[0] & 0xFF;
        return fam == 0x22 || fam == 0x23 ? mac[1] & 0xFF : fam;
    }

    private static boolean isKeyPanel(byte fam) {
        return fam == 'D' || fam == 'E' || fam == 'F';
    }

    private static boolean isParentWithChildren(Device d) {
        int fam = d.mac[0] & 0xFF;
        return d.mac[3] == 0 && (fam == 0x22 || fam == 0x23 || isKeyPanel(d.mac[0]));
    }

    /**
     * Status follows the command: 0x00 on/open, 0x80 close, 0xFF off/stop, 1..100 level or
     * position, 101..108 rack functions. zdtype 1 on a blind sets the slat angle instead; on a
     * light, dimmer or socket it is a level.
     */
    private static void apply(Device d, int zdtype, int cmd) {
        int t = typeOf(d.mac);
        boolean level = t == 0x21 || (t >= 0x31 && t <= 0x34);
        if (zdtype == 1 && !level) {
            d.engle = cmd;
        } else {
            d.status = cmd;
        }
    }

    /**
     * Finds a device by MAC. With anyType, a converter channel or a key also matches on family,
     * id and channel alone (MAC[1] is the sub-type or the bound scene there).
     */
    private Device findDevice(byte[] mac, boolean anyType) {
        for (Device d : devices) {
            if (Arrays.equals(d.mac, mac)) {
                return d;
            }
        }
        if (anyType && mac[3] != 0) {
            for (Device d : devices) {
                if (d.mac[0] == mac[0] && d.mac[2] == mac[2] && d.mac[3] == mac[3]) {
                    return d;
                }
            }
        }
        return null;
    }

    /** Appends a device; a channel or key goes after its parent's last record. */
    private void insertDevice(Device d) {
        int at = -1;
        if (d.mac[3] != 0) {
            for (int i = 0; i < devices.size(); i++) {
                Device o = devices.get(i);
                if (o.mac[0] == d.mac[0] && o.mac[2] == d.mac[2]) {
                    at = i + 1;
                }
            }
        }
        devices.add(at < 0 ? devices.size() : at, d);
    }

    private void removeDevice(Device d) {
        devices.remove(d);
        for (Scene sc : scenes) {
            sc.actions.removeIf(a -> Arrays.equals(a.mac, d.mac));
        }
        favourites.removeIf(f -> f.kind == 0 && Arrays.equals(f.mac, d.mac));
    }

    private Device deviceFromRequest(byte[] p) {
        Device d = new Device();
        d.room = u8(p, 1);
        d.roomType = roomType(d.room);
        d.mac = Arrays.copyOfRange(p, 2, 6);
        d.name = name(p, 8);
        d.status = 0xFF;
        return d;
    }

    private int freeDeviceId() {
        for (int id = 1; id < 255; id++) {
            boolean used = false;
            for (Device d : devices) {
                used |= (d.mac[2] & 0xFF) == id;
            }
            if (!used) {
                return id;
            }
        }
        return 0xFE;
    }

    /** Smallest id in 1..254 not in use (255 is reserved), or -1. */
    private static int freeId(List<Integer> used) {
        for (int id = 1; id < 255; id++) {
            if (!used.contains(id)) {
                return id;
            }
        }
        return -1;
    }

    private int roomType(int room) {
        Room r = findRoom(room);
        return r == null ? 0 : r.type;
    }

    private Room findRoom(int id) {
        return rooms.stream().filter(r -> r.id == id).findFirst().orElse(null);
    }

    private Scene findScene(int id) {
        return scenes.stream().filter(x -> x.id == id).findFirst().orElse(null);
    }

    private Timer findTimer(int id) {
        return timers.stream().filter(t -> t.id == id).findFirst().orElse(null);
    }

    private User findUser(String name) {
        return users.stream().filter(u -> u.name.equals(name)).findFirst().orElse(null);
    }

    private static SceneAction findAction(Scene sc, byte[] mac) {
        return sc.actions.stream().filter(a -> Arrays.equals(a.mac, mac)).findFirst().orElse(null);
    }

    // ---- seed ----

    /** Loads (or reloads) the seed file; the format is described in its header. */
    private synchronized void load() throws IOException {
        rooms.clear();
        devices.clear();
        scenes.clear();
        timers.clear();
        users.clear();
        favourites.clear();
        clockOffset = Duration.ZERO;
        Scene scene = null;
        int lineNo = 0;
        for (String line : Files.readAllLines(seedFile.toPath(), StandardCharsets.UTF_8)) {
            lineNo++;
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\s+", 7);
            try {
                switch (f[0]) {
                    case "host":
                        hostId = unhex(f[1]);
                        version = Integer.decode(f[2]);
                        hostName = rest(f, 3);
                        break;
                    case "room": {
                        Room r = new Room();
                        r.id = Integer.decode(f[1]);
                        r.type = Integer.decode(f[2]);
                        r.name = rest(f, 3);
                        rooms.add(r);
                        break;
                    }
                    case "device": {
                        Device d = new Device();
                        d.mac = unhex(f[1]);
                        d.room = Integer.decode(f[2]);
                        d.roomType = roomType(d.room);
                        d.status = Integer.decode(f[3]);
                        d.engle = Integer.decode(f[4]);
                        d.name = rest(f, 5);
                        devices.add(d);
                        break;
                    }
                    case "scene":
                        scene = new Scene();
                        scene.id = Integer.decode(f[1]);
                        scene.attr = Integer.decode(f[2]);
                        scene.name = rest(f, 3);
                        scenes.add(scene);
                        break;
                    case "action": {
                        SceneAction a = new SceneAction();
                        a.mac = unhex(f[1]);
                        a.cmd = Integer.decode(f[2]);
                        a.delay = Integer.decode(f[3]);
                        scene.actions.add(a);
                        break;
                    }
                    case "timer": {
                        Timer t = new Timer();
                        t.id = Integer.decode(f[1]);
                        t.status = Integer.decode(f[2]);
                        t.week = Integer.decode(f[3]);
                        String[] hm = f[4].split(":");
                        t.hour = Integer.parseInt(hm[0]);
                        t.min = Integer.parseInt(hm[1]);
                        t.scene = Integer.decode(f[5]);
                        t.name = rest(f, 6);
                        timers.add(t);
                        break;
                    }
                    case "user": {
                        User u = new User();
                        u.name = f[1];
                        u.password = f[2];
                        u.level = Integer.decode(f[3]);
                        users.add(u);
                        break;
                    }
                    case "fav": {
                        Favourite fv = new Favourite();
                        fv.kind = Integer.decode(f[1]);
                        fv.mac = unhex(f[2]);
                        favourites.add(fv);
                        break;
                    }
                    default:
                        throw new IllegalArgumentException("unknown record " + f[0]);
                }
            } catch (RuntimeException e) {
                throw new IOException(seedFile + ":" + lineNo + ": " + e.getMessage(), e);
            }
        }
    }

    private static String rest(String[] f, int from) {
        return String.join(" ", Arrays.copyOfRange(f, from, f.length));
    }


    private void print(String line) {
        synchronized (this) {
            log.add(line);
        }
        System.out.println(line);
    }

    private static void daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private static int u8(byte[] p, int i) {
        return i < p.length ? p[i] & 0xFF : 0;
    }

    /** A NUL-padded field, cut at the first NUL. */
    private static String str(byte[] p, int off, int len, java.nio.charset.Charset cs) {
        int end = off;
        while (end < Math.min(p.length, off + len) && p[end] != 0) {
            end++;
        }
        return off >= p.length ? "" : new String(p, off, end - off, cs).trim();
    }

    private static String name(byte[] p, int off) {
        return str(p, off, 16, StandardCharsets.UTF_8);
    }

    private static String ip(byte[] p, int off) {
        return u8(p, off) + "." + u8(p, off + 1) + "." + u8(p, off + 2) + "." + u8(p, off + 3);
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x & 0xFF));
        }
        return sb.toString();
    }

    private static byte[] unhex(String s) {
        s = s.replaceFirst("^0[xX]", "");
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    /** Small byte builder for frames. */
    private static class Buf {
        private final java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();

        Buf u8(int v) {
            out.write(v & 0xFF);
            return this;
        }

        Buf u16le(int v) {
            return u8(v).u8(v >> 8);
        }

        Buf bytes(byte[] b) {
            out.writeBytes(b);
            return this;
        }

        Buf ascii(String s) {
            return bytes(s.getBytes(StandardCharsets.ISO_8859_1));
        }

        /** UTF-8 name in a 16-byte NUL-padded field, cut at 16 bytes like the app does. */
        Buf name(String s) {
            return bytes(Arrays.copyOf((s == null ? "" : s).getBytes(StandardCharsets.UTF_8), 16));
        }

        byte[] toBytes() {
            return out.toByteArray();
        }
    }
}
