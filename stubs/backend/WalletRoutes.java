/*
 * Backend stand-in (see Backend): wallet, withdrawals, bank cards, income and staff. Balances are the
 * owner's users row (totalMoney, enableMoney); a withdrawal costs a fixed fee. Income booked
 * (countRecharge*) is the money of the owner's finished open/recharge card tasks; income still to come
 * (countCharge*) is what tenants spent at the owner's terminals: their charge records (deviceCharges).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

class WalletRoutes {

    static final String FEE = "2.00";

    static void add(Backend b) {
        b.on("walletController/selectWalletInfo", c -> {
            JsonObject owner = b.find("users", c.owner());
            JsonObject data = new JsonObject();
            data.addProperty("enableMoney", money(owner, "enableMoney").toPlainString());
            data.addProperty("totalMoney", money(owner, "totalMoney").toPlainString());
            data.add("cardTaskList", c.page(newestFirst(c.mine("cardTasks"))).get("datas"));
            return data;
        });
        b.on("withdrawOrderController/selectWithdrawInfo", c -> {
            JsonObject data = new JsonObject();
            data.addProperty("enableMoney", money(b.find("users", c.owner()), "enableMoney").toPlainString());
            data.addProperty("fee", FEE);
            data.add("bankList", c.page(c.mine("banks")).get("datas"));
            return data;
        });
        b.on("withdrawOrderController/addWithdrawOrder", c -> {
            JsonObject bank;
            if (c.params.containsKey("bankId")) {
                bank = own(b, c, "banks", c.p("bankId"));
            } else {
                bank = Backend.set(new JsonObject(), c, "bankNo", "acctName", "idNumber");
                bank.addProperty("ownerId", c.owner());
                b.add("banks", bank);
            }
            JsonObject owner = b.find("users", c.owner());
            BigDecimal amount = new BigDecimal(c.p("ownerMoney")), fee = new BigDecimal(FEE);
            owner.addProperty("enableMoney", money(owner, "enableMoney").subtract(amount).subtract(fee).toPlainString());
            JsonObject order = new JsonObject();
            order.addProperty("ownerId", c.owner());
            order.add("bankId", bank.get("id"));
            order.addProperty("bankNo", Backend.str(bank, "bankNo"));
            order.addProperty("ownerMoney", c.p("ownerMoney"));
            order.addProperty("fee", FEE);
            order.addProperty("state", "0");
            order.addProperty("addtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            return b.add("withdrawals", order);
        });
        b.on("withdrawOrderController/selectWithdrawList", c -> c.page(newestFirst(c.mine("withdrawals"))));
        b.on("bankController/deleteBankById", c -> {
            JsonObject bank = own(b, c, "banks", c.p("id"));
            b.remove("banks", r -> r == bank);
            return null;
        });
        b.on("bankController/updateBankById", c -> {
            Backend.set(own(b, c, "banks", c.p("id")), c, "bankNo", "acctName", "idNumber");
            return null;
        });

        b.on("ownerReport/countChargeInfoByDay", c -> c.page(sums(spent(b, c), r -> day(r, 10), "amount")));
        b.on("ownerReport/countChargeInfoByMonth", c -> c.page(sums(spent(b, c), r -> day(r, 7), "amount")));
        b.on("ownerReport/countChargeHouseInfo", c -> c.page(sums(spent(b, c), r -> {
            JsonObject key = new JsonObject();
            key.addProperty("villageName", Backend.str(r, "villageName"));
            key.addProperty("houseName", Backend.str(r, "houseName"));
            return key;
        }, "amount")));
        b.on("ownerReport/countRechargeInfoByDay", c -> c.page(sums(paidTasks(c), r -> day(r, 10), "amount")));
        b.on("ownerReport/countRechargeInfoByMonth", c -> c.page(sums(paidTasks(c), r -> day(r, 7), "amount")));

        b.on("staffManager/selectStaffs", c -> c.page(c.mine("staffs")));
        b.on("staffManager/selectStaffInfo", c -> own(b, c, "staffs", c.p("id")));
        b.on("staffManager/saveStaff", c -> {
            JsonObject staff = Backend.set(new JsonObject(), c, "realname", "mobile", "loginCode", "department", "duty", "remark");
            staff.addProperty("ownerId", c.owner());
            staff.addProperty("status", "0");
            staff.addProperty("type", "1");
            return b.add("staffs", staff);
        });
        b.on("staffManager/updateStaff", c -> {
            Backend.set(own(b, c, "staffs", c.p("id")), c, "realname", "mobile", "loginCode", "department", "duty", "remark");
            return null;
        });
        b.on("staffManager/deleteStaff", c -> {
            JsonObject staff = own(b, c, "staffs", c.p("id"));
            b.remove("staffs", r -> r == staff);
            return null;
        });
        b.on("staffManager/updateDisableStaff", c -> {
            own(b, c, "staffs", c.p("id")).addProperty("status", "1");
            return null;
        });
        b.on("staffManager/updateEnableStaff", c -> {
            own(b, c, "staffs", c.p("id")).addProperty("status", "0");
            return null;
        });
    }

    /** The owner's row of a collection with this id. */
    private static JsonObject own(Backend b, Backend.Call c, String collection, String id) {
        JsonObject row = b.find(collection, id);
        if (!c.owner().equals(Backend.str(row, "ownerId"))) throw new Backend.Fail(2, "数据不存在");
        return row;
    }

    private static BigDecimal money(JsonObject row, String key) {
        return new BigDecimal(Backend.str(row, key).isEmpty() ? "0" : Backend.str(row, key)).setScale(2, RoundingMode.HALF_UP);
    }

    private static JsonArray newestFirst(JsonArray rows) {
        JsonArray out = new JsonArray();
        for (int i = rows.size() - 1; i >= 0; i--) out.add(rows.get(i));
        return out;
    }

    /** Finished open and recharge tasks, each with its amount (private plus public). */
    private static JsonArray paidTasks(Backend.Call c) {
        JsonArray out = new JsonArray();
        for (JsonElement e : c.mine("cardTasks")) {
            JsonObject t = e.getAsJsonObject();
            if (!"3".equals(Backend.str(t, "status")) || "2".equals(Backend.str(t, "type"))) continue;
            JsonObject row = t.deepCopy();
            row.addProperty("amount", money(t, "privateAmount").add(money(t, "publicAmount")));
            out.add(row);
        }
        return out;
    }

    /** The charge records of the owner's terminals, each with what was spent and the terminal's place. */
    private static JsonArray spent(Backend b, Backend.Call c) {
        JsonArray out = new JsonArray();
        for (JsonElement d : c.mine("devices")) {
            JsonObject device = d.getAsJsonObject();
            for (JsonElement e : Backend.filter(b.list("deviceCharges"), r -> Backend.str(r, "deviceId").equals(Backend.str(device, "id")))) {
                JsonObject row = e.getAsJsonObject().deepCopy();
                row.addProperty("amount", money(row, "privateAmount").add(money(row, "publicAmount")).negate());
                row.addProperty("villageName", Backend.str(device, "villageName"));
                row.addProperty("houseName", Backend.str(device, "houseName") + Backend.str(device, "roomName"));
                out.add(row);
            }
        }
        return out;
    }

    /** The day (10) or month (7) of a row's addtime, as {reportTime}. */
    private static JsonObject day(JsonObject row, int length) {
        JsonObject key = new JsonObject();
        key.addProperty("reportTime", Backend.str(row, "addtime").substring(0, length));
        return key;
    }

    /** One row per key, with the sum of the rows' amounts as totalPrice; the key of the latest addtime first. */
    private static JsonArray sums(JsonArray rows, Function<JsonObject, JsonObject> key, String amount) {
        List<JsonObject> latest = new ArrayList<>();
        rows.forEach(e -> latest.add(e.getAsJsonObject()));
        latest.sort(Comparator.comparing((JsonObject r) -> Backend.str(r, "addtime")).reversed());
        Map<JsonObject, BigDecimal> totals = new LinkedHashMap<>();
        for (JsonObject row : latest) totals.merge(key.apply(row), money(row, amount), BigDecimal::add);
        JsonArray out = new JsonArray();
        totals.forEach((k, total) -> {
            JsonObject row = k.deepCopy();
            row.addProperty("totalPrice", total.toPlainString());
            out.add(row);
        });
        return out;
    }
}
