/* Backend stand-in (see Backend): sign in, sign up, SMS codes, passwords, version, user and identities. */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Random;
import java.util.UUID;

class AccountRoutes {

    static void add(Backend b) {
        b.on("n/login/mobileLogin", c -> {
            JsonObject user = userByMobile(b, c.p("mobile"));
            if (user == null || !c.p("password").equals(Backend.str(user, "password"))) throw new Backend.Fail(2, "账号或密码错误");
            return login(b, user);
        });
        b.on("n/sms/send", c -> {
            String code = String.format("%06d", new Random().nextInt(1000000));
            smsCodes(b).addProperty(c.p("mobile"), code);
            System.out.println("backend: SMS code for " + c.p("mobile") + " is " + code);
            return null;
        });
        b.on("n/sms/validate", c -> {
            checkCode(b, c);
            return null;
        });
        b.on("n/login/register", c -> {
            checkCode(b, c);
            if (userByMobile(b, c.p("mobile")) != null) throw new Backend.Fail(2, "该手机号已注册");
            JsonObject user = Backend.set(new JsonObject(), c, "mobile", "password", "realname");
            user.addProperty("username", c.p("mobile"));
            return login(b, b.add("users", user));
        });
        b.on("n/login/updatePassword", c -> {
            checkCode(b, c);
            JsonObject user = userByMobile(b, c.p("mobile"));
            if (user == null) throw new Backend.Fail(2, "该手机号未注册");
            user.addProperty("password", c.p("password"));
            return null;
        });
        b.on("n/versionController/selectVersionForAndroid", c -> b.db.get("version"));
        b.on("userManage/getUserInfo", c -> {
            JsonObject user = c.user().deepCopy();
            user.remove("password");
            return user;
        });
        b.on("userManage/updateUserInfo", c -> {
            Backend.set(c.user(), c, "realname", "grender", "email", "qq", "idNumber");
            return null;
        });
        b.on("userManage/updatePassword", c -> {
            if (!c.p("oldPassword").equals(Backend.str(c.user(), "password"))) throw new Backend.Fail(2, "原密码错误");
            c.user().addProperty("password", c.p("password"));
            return null;
        });
        b.on("userManage/updateStaffOwner", c -> {
            String ownerId = c.p("ownerId");
            if (!ownerId.equals(Backend.str(c.user(), "id")) && staffRow(b, c.user(), ownerId) == null) throw new Backend.Fail(2, "没有该身份");
            c.session.addProperty("ownerId", ownerId);
            return null;
        });
        b.on("ownerReport/ownerMine", c -> {
            JsonObject mine = counts(b, c.owner());
            JsonObject owner = b.find("users", c.owner());
            mine.addProperty("totalPrice", Backend.str(owner, "totalMoney").isEmpty() ? "0" : Backend.str(owner, "totalMoney"));
            JsonObject staff = staffRow(b, c.user(), c.owner());
            if (staff != null) {
                JsonObject account = new JsonObject();
                account.addProperty("staffName", Backend.str(staff, "realname"));
                account.addProperty("department", Backend.str(staff, "department"));
                account.addProperty("duty", Backend.str(staff, "duty"));
                account.addProperty("realname", Backend.str(owner, "realname"));
                account.addProperty("mobile", Backend.str(owner, "mobile"));
                mine.add("staffAccount", account);
            }
            return mine;
        });
        b.on("ownerReport/selectStaffOwner", c -> {
            JsonObject data = counts(b, Backend.str(c.user(), "id"));
            data.addProperty("ownerId", Backend.str(c.user(), "id"));
            JsonArray rows = new JsonArray();
            for (JsonElement e : staffRows(b, c.user())) {
                JsonObject staff = e.getAsJsonObject(), owner = b.find("users", Backend.str(staff, "ownerId"));
                JsonObject row = new JsonObject();
                row.add("staffId", staff.get("id"));
                row.add("ownerId", staff.get("ownerId"));
                row.addProperty("realname", Backend.str(owner, "realname"));
                row.addProperty("mobile", Backend.str(owner, "mobile"));
                row.addProperty("status", Backend.str(staff, "status"));
                rows.add(row);
            }
            data.add("staffOwnerList", c.page(rows).get("datas"));
            return data;
        });
    }

    /** The login reply; a staff member's account says flag 1, its type, and for type 2 the owner its row names. */
    private static JsonObject login(Backend b, JsonObject user) {
        String token = UUID.randomUUID().toString();
        JsonObject session = new JsonObject();
        session.add("userId", user.get("id"));
        session.add("ownerId", user.get("id"));
        JsonObject data = new JsonObject();
        data.addProperty("access_token", token);
        JsonArray staff = staffRows(b, user);
        if (staff.size() > 0) {
            JsonObject first = staff.get(0).getAsJsonObject();
            data.addProperty("flag", "1");
            data.addProperty("type", Backend.str(first, "type"));
            if ("2".equals(Backend.str(first, "type")) && first.has("ownerId")) {
                session.add("ownerId", first.get("ownerId"));
                data.add("ownerId", first.get("ownerId"));
                data.addProperty("mobile", Backend.str(b.find("users", Backend.str(first, "ownerId")), "mobile"));
            }
        }
        if (!b.db.has("sessions")) b.db.add("sessions", new JsonObject());
        b.db.getAsJsonObject("sessions").add(token, session);
        return data;
    }

    static JsonObject userByMobile(Backend b, String mobile) {
        JsonArray found = Backend.filter(b.list("users"), u -> mobile.equals(Backend.str(u, "mobile")));
        return found.size() == 0 ? null : found.get(0).getAsJsonObject();
    }

    /** Staff rows whose app account is this user's mobile. */
    static JsonArray staffRows(Backend b, JsonObject user) {
        return Backend.filter(b.list("staffs"), s -> Backend.str(user, "mobile").equals(Backend.str(s, "loginCode")));
    }

    private static JsonObject staffRow(Backend b, JsonObject user, String ownerId) {
        for (JsonElement e : staffRows(b, user)) {
            if (ownerId.equals(Backend.str(e.getAsJsonObject(), "ownerId"))) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject smsCodes(Backend b) {
        if (!b.db.has("smsCodes")) b.db.add("smsCodes", new JsonObject());
        return b.db.getAsJsonObject("smsCodes");
    }

    private static void checkCode(Backend b, Backend.Call c) {
        JsonElement sent = smsCodes(b).get(c.p("mobile"));
        if (sent == null || !sent.getAsString().equals(c.p("smsCode"))) throw new Backend.Fail(2, "验证码错误");
    }

    /** houseCount, roomCount and renderCount of one landlord. */
    static JsonObject counts(Backend b, String ownerId) {
        JsonArray houses = Backend.filter(b.list("houses"), h -> ownerId.equals(Backend.str(h, "ownerId")));
        int rooms = 0;
        for (JsonElement h : houses) {
            String houseId = Backend.str(h.getAsJsonObject(), "id");
            rooms += Backend.filter(b.list("rooms"), r -> houseId.equals(Backend.str(r, "houseId"))).size();
        }
        JsonObject counts = new JsonObject();
        counts.addProperty("houseCount", houses.size());
        counts.addProperty("roomCount", rooms);
        counts.addProperty("renderCount", Backend.filter(b.list("renders"), r -> ownerId.equals(Backend.str(r, "ownerId"))).size());
        return counts;
    }
}
