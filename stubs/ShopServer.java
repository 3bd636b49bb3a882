/*
 * Stand-in for the game's shop server, which is not rebuilt here: a plain HTTP server that answers
 * the requests of unnamed.ShopScreen from a small fixed catalogue. Start: java stubs/ShopServer.java [port]
 * (8080, matching Server-Url in game.jad). Replies are DataOutputStream values; each item is sent in
 * the format of unnamed.Inventory.readItem.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class ShopServer {
    // Directories: id, name, description.
    static final String[][] DIRECTORIES = {
        {"1", "药品", "恢复体力的药"},
        {"2", "装备", "穿上就变强"},
        {"3", "符咒", "对敌人使用"},
    };

    // Goods: directory, id, name, description, price, unitValue, modifiers, effects.
    static final Object[][] GOODS = {
        {"1", 1, "药草", "恢复30点体力", 10, 0, new short[] {0, 0, 1, 30, 0, 0}, null},
        {"1", 5, "大还丹", "恢复一半体力", 25, 0, new short[] {0, 0, 0, 50, 0, 0}, null},
        {"2", 10, "铁剑", "攻击力+5", 40, 10, new short[] {0, 0, 0, 6, 1, 5}, null},
        {"2", 11, "皮甲", "防御力+4", 30, 11, new short[] {0, 0, 0, 8, 1, 4}, null},
        {"3", 20, "火符", "法术伤害，三回合削弱敌人攻击", 35, 0, new short[] {0, 0, 0, 0, 0, 100, 0, 0}, new short[] {6, 2, -30, 3}},
        {"3", 21, "毒针", "造成15点伤害", 20, 0, new short[] {0, 0, 0, 0, 1, 15, 0, 0}, null},
    };

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", ShopServer::handle);
        server.start();
        System.out.println("shop server on port " + port);
    }

    static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        String action = params.getOrDefault("action", "");
        if (!exchange.getRequestURI().getPath().endsWith("/BusinessServlet")) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        switch (action) {
            case "connect":
                out.writeBoolean(true);
                out.writeUTF("(商店)已连接。欢迎光临！");
                break;
            case "login":
                out.writeBoolean(params.getOrDefault("member_id", "").matches("[0-9]+"));
                break;
            case "list":
                out.writeBoolean(true);
                if ("directory".equals(params.get("mode"))) {
                    out.writeInt(DIRECTORIES.length);
                    for (String[] d : DIRECTORIES) {
                        out.writeUTF(d[0]);
                        out.writeUTF(d[1]);
                        out.writeUTF(d[2]);
                    }
                } else {
                    writeGoods(out, params.getOrDefault("directory_id", ""));
                }
                break;
            case "buy":
                out.writeBoolean(true);
                break;
            default:
                out.writeBoolean(false);
        }
        exchange.sendResponseHeaders(200, bytes.size());
        exchange.getResponseBody().write(bytes.toByteArray());
        exchange.close();
    }

    static void writeGoods(DataOutputStream out, String directory) throws IOException {
        int n = 0;
        for (Object[] g : GOODS) {
            if (g[0].equals(directory)) {
                n++;
            }
        }
        out.writeInt(n);
        for (Object[] g : GOODS) {
            if (!g[0].equals(directory)) {
                continue;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream item = new DataOutputStream(bytes);
            item.writeInt((Integer) g[1]);
            item.writeUTF((String) g[2]);
            item.writeUTF((String) g[3]);
            item.writeInt((Integer) g[4]);
            item.writeInt(0);
            item.writeInt((Integer) g[5]);
            writeShorts(item, (short[]) g[6]);
            writeShorts(item, (short[]) g[7]);
            out.writeUTF(String.valueOf(g[1]));
            out.writeInt(bytes.size());
            out.write(bytes.toByteArray());
        }
    }

    static void writeShorts(DataOutputStream out, short[] values) throws IOException {
        out.writeInt(values == null ? -1 : values.length);
        for (int i = 0; values != null && i < values.length; i++) {
            out.writeShort(values[i]);
        }
    }

    static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }
}
