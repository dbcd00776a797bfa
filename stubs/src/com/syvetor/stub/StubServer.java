// Stand-in for the store's API server and the app builder's API: one local HTTP server answering both from a
// JSON data file (stubs/data.json). The app builder's licence check `expire` always answers `true`, i.e.
// expired/refused. Carts are computed from the data file's products and coupons on every request; no state is kept.
package com.syvetor.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.BooleanNode;
import com.fasterxml.jackson.databind.node.DoubleNode;
import com.fasterxml.jackson.databind.node.LongNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class StubServer {
    private static final ObjectMapper M = new ObjectMapper();
    private final HttpServer mServer;
    private final JsonNode mData;

    private static class Fail extends Exception {
        final int mCode;

        Fail(int code, String message) {
            super(message);
            mCode = code;
        }
    }

    private StubServer(HttpServer server, JsonNode data) {
        mServer = server;
        mData = data;
    }

    public static StubServer start(int port, File dataFile) {
        try {
            StubServer stub = new StubServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0), M.readTree(dataFile));
            stub.mServer.createContext("/", stub::handle);
            stub.mServer.start();
            return stub;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public String getStoreUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public String getAppBuilderUrl() {
        return getStoreUrl() + "api.asmx/";
    }

    public void stop() {
        mServer.stop(0);
    }

    public static void main(String[] args) throws InterruptedException {
        StubServer stub = start(Integer.getInteger("stub.port", 0), new File(System.getProperty("stub.data", "stubs/data.json")));
        System.out.println("store: " + stub.getStoreUrl());
        System.out.println("app builder: " + stub.getAppBuilderUrl());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        JsonNode out;
        try {
            String p = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            String[] s = p.split("/");
            byte[] body = ex.getRequestBody().readAllBytes();
            if (p.equals("api.asmx/expire")) out = BooleanNode.TRUE;
            else if (p.equals("api.asmx/pluginlist")) out = mData.path("plugins");
            else if (p.equals("options")) out = mData.path("options");
            else if (p.equals("get_states")) out = M.createObjectNode().set("data", mData.path("states"));
            else if (p.equals("products/attributes")) out = M.createObjectNode().set("product_attributes", mData.path("attributes"));
            else if (p.equals("orders/statuses")) out = M.createObjectNode().set("order_statuses", mData.path("order_statuses"));
            else if (p.equals("cart") || p.equals("cart/apply_coupon")) out = ok(cart(M.readTree(body), s.length == 2));
            else if (p.equals("login")) out = login(form(body));
            else if (p.equals("reset_password")) out = resetPassword(form(body));
            else if (s.length == 2 && s[0].equals("customers")) out = customer(s[1]);
            else if (s.length == 3 && s[0].equals("products") && s[2].equals("variations")) out = ok(variations(s[1]));
            else throw new Fail(404, "not found");
        } catch (Fail f) {
            code = f.mCode;
            out = fail(f.getMessage());
        } catch (Exception e) {
            code = 400;
            out = fail(String.valueOf(e.getMessage()));
        }
        byte[] b = M.writeValueAsBytes(out);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }

    private static ObjectNode ok(JsonNode data) {
        ObjectNode o = M.createObjectNode().put("success", true);
        o.set("data", data);
        return o;
    }

    private static ObjectNode fail(String error) {
        ObjectNode o = M.createObjectNode().put("success", false);
        o.putObject("data").put("error", error);
        return o;
    }

    private static JsonNode find(JsonNode array, String key, String value) {
        for (JsonNode n : array) if (n.path(key).asText().equalsIgnoreCase(value)) return n;
        return null;
    }

    private static JsonNode num(double d) {
        return d == Math.rint(d) && Math.abs(d) < 1e15 ? LongNode.valueOf((long) d) : DoubleNode.valueOf(d);
    }

    private static String text(JsonNode n, String key) {
        return n.hasNonNull(key) ? n.get(key).asText().trim() : "";
    }

    private static Map<String, String> form(byte[] body) {
        Map<String, String> m = new HashMap<>();
        for (String kv : new String(body, StandardCharsets.UTF_8).split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private JsonNode cart(JsonNode req, boolean couponRequired) throws Fail {
        ObjectNode cart = M.createObjectNode();
        ArrayNode lines = cart.putArray("line_items");
        double subtotal = 0;
        boolean shipping = false;
        for (JsonNode li : req.path("line_items")) {
            JsonNode p = find(mData.path("products"), "id", li.path("product_id").asText());
            if (p == null) throw new Fail(200, "<p>محصول مورد نظر پیدا نشد.</p>");
            String title = p.path("title").asText();
            int vid = li.path("variation_id").asInt(0);
            JsonNode v = vid > 0 ? find(p.path("variations"), "id", String.valueOf(vid)) : null;
            if (vid > 0 && v == null) throw new Fail(200, "<p>گونه انتخاب‌شده از «" + title + "» پیدا نشد.</p>");
            JsonNode item = v != null ? v : p;
            int qty = li.path("quantity").asInt();
            int stock = item.path("stock_quantity").asInt();
            boolean backorder = stock <= 0 && item.path("backorder").asText("no").matches("notify|yes");
            if (item.path("managing_stock").asBoolean() && qty > stock && !backorder)
                throw new Fail(200, "<p>موجودی «" + title + "» کافی نیست؛ فقط " + stock + " عدد در انبار موجود است.</p>");
            ObjectNode sel = li.path("variation").isObject() ? li.get("variation").deepCopy() : M.createObjectNode();
            if (v != null && sel.isEmpty())
                for (JsonNode a : v.path("attributes")) sel.put(a.path("slug").asText(), a.path("option").asText());
            ObjectNode line = lines.addObject().put("product_id", p.path("id").asInt()).put("variation_id", vid).put("quantity", qty);
            line.set("variation", sel.isEmpty() ? null : sel);
            line.set("custom_fields", li.get("custom_fields"));
            line.set("product", p);
            ArrayNode itemData = line.putArray("item_data");
            sel.fields().forEachRemaining(e -> {
                JsonNode a = find(p.path("attributes"), "slug", e.getKey().replaceFirst("^attribute_", ""));
                String o = e.getValue().asText();
                itemData.addObject().put("key", a == null ? e.getKey() : a.path("name").asText())
                        .put("value", a == null ? o : a.path("option_names").path(o).asText(o));
            });
            double lineSubtotal = item.path("price").asDouble() * qty;
            line.set("line_subtotal", num(lineSubtotal));
            subtotal += lineSubtotal;
            shipping |= !p.path("virtual").asBoolean();
        }
        String code = text(req, "coupon_code");
        double discount = 0;
        if (code.isEmpty() && couponRequired) throw new Fail(200, "<p>لطفا کد تخفیف را وارد کنید.</p>");
        if (!code.isEmpty()) {
            JsonNode c = find(mData.path("coupons"), "code", code);
            if (c == null) throw new Fail(200, "<p>کد تخفیف «" + code + "» وجود ندارد.</p>");
            code = c.path("code").asText();
            if (c.path("expired").asBoolean()) throw new Fail(200, "<p>کد تخفیف «" + code + "» منقضی شده است.</p>");
            double min = c.path("minimum_amount").asDouble();
            if (min > subtotal) throw new Fail(200, "<p>حداقل مبلغ سفارش برای کد تخفیف «" + code + "» " + num(min) + " است.</p>");
            double amount = c.path("amount").asDouble();
            discount = "percent".equals(c.path("discount_type").asText()) ? subtotal * amount / 100 : Math.min(amount, subtotal);
        }
        for (JsonNode l : lines) {
            double ls = l.path("line_subtotal").asDouble();
            ((ObjectNode) l).set("line_total", num(subtotal > 0 ? ls - discount * ls / subtotal : ls));
        }
        double total = subtotal - discount;
        cart.put("coupon_code", code.isEmpty() ? null : code);
        cart.set("subtotal", num(subtotal));
        cart.set("discount", num(discount));
        cart.set("cart_content_total", num(total));
        return cart.put("needs_shipping", shipping).put("needs_payment", total > 0);
    }

    private JsonNode login(Map<String, String> f) throws Fail {
        String user = f.getOrDefault("username", "").trim(), password = f.getOrDefault("password", "");
        for (JsonNode c : mData.path("customers")) {
            boolean known = !user.isEmpty() && (c.path("username").asText().equalsIgnoreCase(user)
                    || c.path("email").asText().equalsIgnoreCase(user) || c.path("mobile").asText().equals(user));
            if (known && c.path("password").asText().equals(password)) {
                ObjectNode data = M.createObjectNode();
                data.putObject("data").put("ID", c.path("id").asInt());
                return ok(data);
            }
        }
        throw new Fail(200, "نام کاربری یا رمز عبور اشتباه است.");
    }

    /**
     * Only checks that a customer with this username or email exists and answers success, unlike a
     * real password reset, which sends a reset message.
     */
    private JsonNode resetPassword(Map<String, String> f) throws Fail {
        String user = f.getOrDefault("user_login", "").trim();
        if (!user.isEmpty() && (find(mData.path("customers"), "username", user) != null || find(mData.path("customers"), "email", user) != null))
            return M.createObjectNode().put("success", true);
        throw new Fail(200, "کاربری با این نام کاربری یا ایمیل پیدا نشد.");
    }

    private JsonNode customer(String id) throws Fail {
        JsonNode c = find(mData.path("customers"), "id", id);
        if (c == null) throw new Fail(404, "customer not found");
        ObjectNode customer = c.deepCopy();
        customer.remove("password");
        return M.createObjectNode().set("customer", customer);
    }

    private JsonNode variations(String id) throws Fail {
        JsonNode p = find(mData.path("products"), "id", id);
        if (p == null || !"variable".equals(p.path("type").asText())) throw new Fail(404, "product not found or not variable");
        ObjectNode data = M.createObjectNode();
        ArrayNode vs = data.putArray("variations");
        for (JsonNode v : p.path("variations")) {
            ObjectNode o = vs.addObject().put("variation_id", v.path("id").asInt());
            ObjectNode atts = o.putObject("attributes");
            for (JsonNode a : v.path("attributes")) atts.put(a.path("slug").asText(), a.path("option").asText());
            boolean managing = v.path("managing_stock").asBoolean();
            o.put("price", num(v.path("price").asDouble()).asText()).put("managing_stock", managing);
            o.set("stock_quantity", v.get("stock_quantity"));
            o.put("backorder", v.path("backorder").asText("no")).put("max_qty", managing ? v.path("stock_quantity").asText() : "");
        }
        ArrayNode as = data.putArray("attributes");
        for (JsonNode a : p.path("attributes")) {
            if (!a.path("variation").asBoolean()) continue;
            ObjectNode o = as.addObject().put("slug", a.path("slug").asText()).put("name", a.path("name").asText());
            ArrayNode options = o.putArray("options");
            for (JsonNode opt : a.path("options"))
                options.addObject().put("slug", opt.asText()).put("name", a.path("option_names").path(opt.asText()).asText(opt.asText()));
        }
        return data;
    }
}
