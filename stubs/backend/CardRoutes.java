/* Backend stand-in (see Backend): cards, their records and blacklist, and card-writing tasks. */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

class CardRoutes {

    /** Task statuses of the four task tabs; a task in the first two is unfinished. */
    private static final List<List<String>> TABS = Arrays.asList(Arrays.asList("-1", "0"), Arrays.asList("1", "2"),
            Arrays.asList("3"), Arrays.asList("4", "5"));

    static void add(Backend b) {
        b.on("cardController/selectCardList", c -> c.page(rows(b, Backend.filter(c.mine("cards"),
                k -> !black(k) && Backend.str(k, "outCode").contains(c.p("outCode"))))));
        b.on("cardController/selectCardBlackList", c -> c.page(rows(b, Backend.filter(c.mine("cards"), CardRoutes::black))));
        b.on("cardController/selectCardById", c -> row(b, card(c, c.p("id"))));
        b.on("cardController/selectUnusingCards", c -> c.page(rows(b, Backend.filter(c.mine("cards"),
                k -> !black(k) && "2".equals(Backend.str(k, "status"))))).get("datas"));
        b.on("cardController/selectCardChargeInfo", c -> c.page(records(card(c, c.p("cardId")), "consumes")));
        b.on("cardController/selectCardLoggerInfo", c -> c.page(records(card(c, c.p("cardId")), "logs")));
        b.on("cardController/updateCardBlackList", c -> {
            card(c, c.p("id")).addProperty("black", "1");
            return null;
        });
        b.on("cardController/removeCardBlackList", c -> {
            card(c, c.p("id")).addProperty("black", "");
            return null;
        });
        for (int i = 0; i < 4; i++) {
            List<String> statuses = TABS.get(i);
            b.on("cardTaskController/" + new String[] {"apply", "written", "finished", "canceled"}[i] + "CardTask",
                    c -> c.page(newestFirst(Backend.filter(c.mine("cardTasks"), t -> statuses.contains(Backend.str(t, "status"))))));
        }
        b.on("cardTaskController/ownerCardTaskById", c -> task(c, c.p("id")));
        b.on("cardTaskController/agreeCardTask", c -> {
            JsonObject t = task(c, c.p("ids"));
            if (!"0".equals(Backend.str(t, "status"))) throw new Backend.Fail(2, "任务已处理");
            t.addProperty("status", "1");
            return null;
        });
        // ids: one task id, or several separated by commas
        b.on("cardTaskController/cancelCardTask", c -> {
            for (String id : (c.p("ids").isEmpty() ? c.p("id") : c.p("ids")).split(",")) {
                JsonObject t = task(c, id);
                if (!unfinished(t)) throw new Backend.Fail(2, "任务已结束");
                t.addProperty("status", "4");
                t.addProperty("endtime", now());
                JsonObject k = b.find("cards", Backend.str(t, "cardId"));
                // an open-card task bound the card: cancelling it makes the card unused again
                if ("0".equals(Backend.str(t, "type"))) {
                    k.addProperty("status", "2");
                    k.addProperty("renderId", "");
                }
            }
            return null;
        });
        b.on("cardTaskController/addOpenCardTask", c -> {
            JsonObject k = byOutCode(b, c.p("cardOutNo"));
            if (k != null && !Backend.str(k, "ownerId").isEmpty() && !c.owner().equals(Backend.str(k, "ownerId"))) {
                throw new Backend.Fail(1703, "卡片有其他用户使用");
            }
            check(b, c, k);
            if ("1".equals(Backend.str(k, "status"))) throw new Backend.Fail(1704, "卡片已存在");
            JsonObject render = render(c);
            JsonObject t = newTask(b, c, k, render, "0");
            k.addProperty("ownerId", c.owner());
            k.addProperty("status", "1");
            k.addProperty("renderId", Backend.str(render, "id"));
            return t;
        });
        b.on("cardTaskController/rechargeCardTask", c -> {
            JsonObject k = byId(c, c.p("cardId"));
            check(b, c, k);
            if (!"1".equals(Backend.str(k, "status"))) throw new Backend.Fail(1708, "卡片还没有开卡");
            if (c.p("privateAmount").isEmpty() && c.p("publicAmount").isEmpty()) throw new Backend.Fail(1803, "充值金额不正确");
            return newTask(b, c, k, render(c), "1");
        });
        b.on("cardTaskController/refundCardTask", c -> {
            JsonObject k = byId(c, c.p("cardId"));
            check(b, c, k);
            if (!"1".equals(Backend.str(k, "status"))) throw new Backend.Fail(1708, "卡片还没有开卡");
            return newTask(b, c, k, b.find("renders", Backend.str(k, "renderId")), "2");
        });
    }

    private static boolean black(JsonObject card) {
        return "1".equals(Backend.str(card, "black"));
    }

    private static boolean unfinished(JsonObject task) {
        return TABS.get(0).contains(Backend.str(task, "status")) || TABS.get(1).contains(Backend.str(task, "status"));
    }

    private static JsonObject card(Backend.Call c, String id) {
        JsonObject k = byId(c, id);
        if (k == null) throw new Backend.Fail(2, "卡片不存在");
        return k;
    }

    private static JsonObject byId(Backend.Call c, String id) {
        JsonArray found = Backend.filter(c.mine("cards"), k -> id.equals(Backend.str(k, "id")));
        return found.size() == 0 ? null : found.get(0).getAsJsonObject();
    }

    private static JsonObject byOutCode(Backend b, String outCode) {
        JsonArray found = Backend.filter(b.list("cards"), k -> outCode.equals(Backend.str(k, "outCode")));
        return found.size() == 0 ? null : found.get(0).getAsJsonObject();
    }

    private static JsonObject task(Backend.Call c, String id) {
        JsonArray found = Backend.filter(c.mine("cardTasks"), t -> id.equals(Backend.str(t, "id")));
        if (found.size() == 0) throw new Backend.Fail(2, "任务不存在");
        return found.get(0).getAsJsonObject();
    }

    /** The refusals every task creation shares: unknown card, blacklisted, bad amount, unfinished tasks (1801 lists them). */
    private static void check(Backend b, Backend.Call c, JsonObject card) {
        if (card == null) throw new Backend.Fail(1702, "卡片不存在");
        if (black(card)) throw new Backend.Fail(1706, "卡片已被拉黑");
        for (String amount : new String[] {c.p("privateAmount"), c.p("publicAmount")}) {
            if (!amount.isEmpty() && !amount.matches("\\d+(\\.\\d{1,2})?")) throw new Backend.Fail(1803, "充值金额不正确");
        }
        JsonArray open = new JsonArray();
        for (JsonElement e : b.list("cardTasks")) {
            JsonObject t = e.getAsJsonObject();
            if (Backend.str(card, "id").equals(Backend.str(t, "cardId")) && unfinished(t)) {
                JsonObject id = new JsonObject();
                id.add("id", t.get("id"));
                open.add(id);
            }
        }
        if (open.size() > 0) throw new Unfinished(open);
    }

    /** 1801: its data is the list of the unfinished tasks, [{id}]. */
    static class Unfinished extends Backend.Fail {
        private final JsonArray tasks;

        Unfinished(JsonArray tasks) {
            super(1801, "卡片有未完成的写卡任务");
            this.tasks = tasks;
        }

        public JsonElement data() {
            return tasks;
        }
    }

    private static JsonObject render(Backend.Call c) {
        JsonArray found = Backend.filter(c.mine("renders"), r -> c.p("renderId").equals(Backend.str(r, "id")));
        if (found.size() == 0) throw new Backend.Fail(2, "房客不存在");
        return found.get(0).getAsJsonObject();
    }

    private static JsonObject newTask(Backend b, Backend.Call c, JsonObject card, JsonObject render, String type) {
        JsonObject t = new JsonObject();
        t.addProperty("ownerId", c.owner());
        t.addProperty("type", type);
        t.addProperty("cardType", "0");
        t.addProperty("status", "1");
        t.add("cardId", card.get("id"));
        t.addProperty("cardOutNo", Backend.str(card, "outCode"));
        t.addProperty("renderId", Backend.str(render, "id"));
        t.addProperty("renderName", Backend.str(render, "realname"));
        t.addProperty("mobile", Backend.str(render, "mobile"));
        t.addProperty("gender", Backend.str(render, "gender"));
        Backend.set(t, c, "privateAmount", "publicAmount");
        t.addProperty("payType", "0");
        t.addProperty("addtime", now());
        b.add("cardTasks", t);
        t.addProperty("no", new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", t.get("id").getAsLong()));
        JsonObject data = new JsonObject();
        data.add("id", t.get("id"));
        return data;
    }

    /** A card as the lists and the detail show it: its holder's name, mobile and gender, status 3 when blacklisted. */
    private static JsonObject row(Backend b, JsonObject card) {
        JsonObject row = new JsonObject();
        for (String f : new String[] {"id", "outCode", "status", "renderId"}) row.addProperty(f, Backend.str(card, f));
        if (black(card)) row.addProperty("status", "3");
        if (!Backend.str(card, "renderId").isEmpty()) {
            JsonObject r = b.find("renders", Backend.str(card, "renderId"));
            row.addProperty("renderName", Backend.str(r, "realname"));
            row.addProperty("mobile", Backend.str(r, "mobile"));
            row.addProperty("gender", Backend.str(r, "gender"));
        }
        return row;
    }

    private static JsonArray rows(Backend b, JsonArray cards) {
        JsonArray out = new JsonArray();
        for (JsonElement e : cards) out.add(row(b, e.getAsJsonObject()));
        return out;
    }

    private static JsonArray records(JsonObject card, String key) {
        return card.has(key) ? card.getAsJsonArray(key) : new JsonArray();
    }

    private static JsonArray newestFirst(JsonArray rows) {
        JsonArray out = new JsonArray();
        for (int i = rows.size() - 1; i >= 0; i--) out.add(rows.get(i));
        return out;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
