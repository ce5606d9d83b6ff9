/*
 * Stand-in for a WiFi terminal (a charge_device or a house_recharger), which can't be had here. A
 * small TCP server speaking the protocol of utils/SocketDataManager: per connection one JSON request
 * between "------ request start ------" / "------ request end ------" lines, answered on the same
 * connection with one JSON reply between "------ response start ------" / "------ response end ------".
 * It answers getInfo, changeName, changeWifi, changeSecret, getRouterList and changeRouter from its
 * state (a JSON file, stubs/terminal.json by default), and getRemoteFile by sending the raw HTTP
 * request it is given to host:port and returning the raw response in data.
 * Run: java -cp ... terminal.Terminal [port, 3178 as the app uses] [state file]
 */
package terminal;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

public class Terminal {

    public final JsonObject state;
    private ServerSocket server;

    public Terminal(JsonObject state) {
        this.state = state;
    }

    public static void main(String[] args) throws IOException {
        Terminal t = load(Paths.get(args.length > 1 ? args[1] : "stubs/terminal.json"));
        t.start(args.length > 0 ? Integer.parseInt(args[0]) : 3178);
        System.out.println("terminal " + t.state.get("device_id").getAsString() + " on 127.0.0.1:" + t.port());
    }

    public static Terminal load(Path file) throws IOException {
        return new Terminal(JsonParser.parseString(Files.readString(file)).getAsJsonObject());
    }

    public void start(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        ServerSocket listening = server;
        Thread accept = new Thread(() -> {
            while (!listening.isClosed()) {
                try {
                    Socket s = listening.accept();
                    new Thread(() -> serve(s)).start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "terminal");
        accept.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
    }

    private void serve(Socket s) {
        try (s) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            StringBuilder request = null;
            for (String line; (line = in.readLine()) != null && !line.equals("------ request end ------"); ) {
                if (line.equals("------ request start ------")) request = new StringBuilder();
                else if (request != null) request.append(line).append('\n');
            }
            if (request == null) return;
            JsonObject reply = answer(JsonParser.parseString(request.toString()).getAsJsonObject());
            OutputStream out = s.getOutputStream();
            out.write(("------ response start ------\r\n" + reply + "\r\n------ response end ------\r\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    JsonObject answer(JsonObject req) {
        String type = req.get("type").getAsString();
        JsonObject reply = new JsonObject();
        reply.addProperty("type", type);
        reply.addProperty("code", "SUCCESS");
        if (type.equals("getRemoteFile")) {
            remote(req, reply);
            return reply;
        }
        synchronized (state) {
            switch (type) {
                case "getInfo":
                    for (Map.Entry<String, JsonElement> e : state.entrySet()) {
                        if (!e.getKey().equals("secret") && !e.getKey().equals("router_list")) reply.add(e.getKey(), e.getValue());
                    }
                    break;
                case "changeName":
                    state.add("name", req.get("name"));
                    reply.add("name", req.get("name"));
                    break;
                case "changeWifi":
                    state.add("wifi_ssid", req.get("ssid"));
                    state.add("wifi_password", req.get("password"));
                    break;
                case "changeSecret":
                    state.add("secret", req.get("secret"));
                    break;
                case "getRouterList":
                    reply.add("router_list", state.get("router_list"));
                    break;
                case "changeRouter":
                    state.add("router_wifi_ssid", req.get("ssid"));
                    state.add("router_wifi_password", req.get("password"));
                    state.add("router_mac", req.get("mac"));
                    reply.add("ssid", req.get("ssid"));
                    reply.add("password", req.get("password"));
                    break;
                default:
                    reply.addProperty("code", "UNKNOWN_TYPE");
            }
        }
        return reply;
    }

    /** Sends the raw request to host:port and hands back the raw response (status line, headers, body). */
    private static void remote(JsonObject req, JsonObject reply) {
        reply.add("url", req.get("url"));
        try (Socket http = new Socket(req.get("host").getAsString(), req.get("port").getAsInt())) {
            http.setSoTimeout(10000);
            http.getOutputStream().write(req.get("data").getAsString().getBytes(StandardCharsets.UTF_8));
            http.getOutputStream().flush();
            reply.addProperty("data", new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            reply.addProperty("code", "CONNECT_FAIL");
            reply.addProperty("message", e.toString());
        }
    }
}
