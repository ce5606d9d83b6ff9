/* Backend stand-in (see Backend): tenants ("renders") and their check-ins ("renderHouses"). */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

class TenantRoutes {

    static void add(Backend b) {
        b.on("renderController/selectRenders", c -> c.page(renders(b, c, false)));
        b.on("renderController/selectUsingRenders", c -> c.page(renders(b, c, true)));
        b.on("renderController/selectRenderById", c -> render(b, c, c.p("id")));
        b.on("renderController/selectRenderDetailsId", c -> {
            JsonObject row = row(b, render(b, c, c.p("renderId")));
            JsonArray cards = new JsonArray();
            for (JsonElement e : c.mine("cards")) {
                JsonObject card = e.getAsJsonObject();
                if (!Backend.str(card, "renderId").equals(c.p("renderId"))) continue;
                JsonObject o = new JsonObject();
                o.add("cardId", card.get("id"));
                o.add("outCode", card.get("outCode"));
                cards.add(o);
            }
            row.add("cardList", cards);
            return row;
        });
        b.on("renderController/addRender", c -> {
            JsonObject r = Backend.set(new JsonObject(), c, "realname", "mobile", "gender", "idNumber", "loginCode", "remark");
            r.addProperty("ownerId", c.owner());
            r.addProperty("addtime", now());
            JsonObject data = new JsonObject();
            data.add("id", b.add("renders", r).get("id"));
            return data;
        });
        b.on("renderController/updateRender", c -> {
            Backend.set(render(b, c, c.p("id")), c, "realname", "mobile", "gender", "idNumber", "loginCode", "remark");
            return null;
        });
        b.on("renderController/updateRenderHouseInfo", c -> {
            render(b, c, c.p("renderId"));
            b.find("houses", c.p("houseId"));
            JsonObject rh = new JsonObject();
            rh.addProperty("ownerId", c.owner());
            rh.addProperty("renderId", c.p("renderId"));
            rh.addProperty("houseId", c.p("houseId"));
            rh.addProperty("roomId", c.p("roomId"));
            rh.addProperty("addtime", now());
            b.add("renderHouses", rh);
            return null;
        });
        b.on("renderController/checkOutHouseInfo", c -> {
            b.remove("renderHouses", rh -> Backend.str(rh, "id").equals(c.p("id"))
                    && Backend.str(rh, "renderId").equals(c.p("renderId")) && Backend.str(rh, "ownerId").equals(c.owner()));
            return null;
        });
    }

    /** The owner's tenants, matching the keyword (name or mobile) and the county/village/house filters; using = checked in somewhere. */
    private static JsonArray renders(Backend b, Backend.Call c, boolean using) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : c.mine("renders")) {
            JsonObject r = e.getAsJsonObject();
            if (!Backend.str(r, "realname").contains(c.p("keyword")) && !Backend.str(r, "mobile").contains(c.p("keyword"))) continue;
            JsonObject row = row(b, r);
            JsonArray houses = row.getAsJsonArray("houseList");
            if (using && houses.size() == 0) continue;
            boolean any = houses.size() == 0 && !given(c, "countyId") && !given(c, "villageId") && !given(c, "houseId");
            for (JsonElement h : houses) any |= match(c, "countyId", h) && match(c, "villageId", h) && match(c, "houseId", h);
            if (any) rows.add(row);
        }
        return rows;
    }

    /** A filter is given unless absent, "" or "0". */
    private static boolean given(Backend.Call c, String key) {
        return !c.p(key).isEmpty() && !"0".equals(c.p(key));
    }

    static boolean match(Backend.Call c, String key, JsonElement house) {
        return !given(c, key) || c.p(key).equals(Backend.str(house.getAsJsonObject(), key));
    }

    private static JsonObject render(Backend b, Backend.Call c, String id) {
        JsonObject r = b.find("renders", id);
        if (!c.owner().equals(Backend.str(r, "ownerId"))) throw new Backend.Fail(2, "数据不存在");
        return r;
    }

    /** A copy of the tenant with houseCount, cardCount and houseList (one entry per check-in). */
    private static JsonObject row(Backend b, JsonObject r) {
        JsonObject row = r.deepCopy();
        String id = Backend.str(r, "id");
        JsonArray houses = new JsonArray();
        for (JsonElement e : Backend.filter(b.list("renderHouses"), rh -> id.equals(Backend.str(rh, "renderId")))) {
            JsonObject rh = e.getAsJsonObject(), house = b.find("houses", Backend.str(rh, "houseId"));
            JsonObject village = b.find("villages", Backend.str(house, "villageId"));
            JsonObject h = new JsonObject();
            h.add("id", rh.get("id"));
            h.add("houseId", house.get("id"));
            h.addProperty("houseName", Backend.str(house, "name"));
            h.addProperty("type", Backend.str(house, "type"));
            h.addProperty("name", Backend.str(rh, "roomId").isEmpty() ? "" : Backend.str(b.find("rooms", Backend.str(rh, "roomId")), "name"));
            h.add("villageId", village.get("id"));
            h.addProperty("villageName", Backend.str(village, "name"));
            for (String f : new String[] {"provinceId", "cityId", "cityName", "countyId", "countyName"}) h.add(f, village.get(f));
            houses.add(h);
        }
        row.addProperty("houseCount", houses.size());
        row.addProperty("cardCount", Backend.filter(b.list("cards"), k -> id.equals(Backend.str(k, "renderId"))).size() + "");
        row.add("houseList", houses);
        return row;
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }
}
