/* Backend stand-in (see Backend): regions, villages, houses and rooms. */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

class HouseRoutes {

    static void add(Backend b) {
        // the landlord's counties, each with its villages
        b.on("userAddressController/selectCity", c -> {
            Map<String, JsonObject> counties = new LinkedHashMap<>();
            for (JsonElement e : c.mine("villages")) {
                JsonObject v = e.getAsJsonObject();
                JsonObject county = counties.computeIfAbsent(Backend.str(v, "countyId"), k -> {
                    JsonObject o = new JsonObject();
                    for (String f : new String[] {"provinceId", "provinceName", "cityId", "cityName", "countyId", "countyName"}) o.add(f, v.get(f));
                    o.add("villageList", new JsonArray());
                    return o;
                });
                JsonObject village = new JsonObject();
                village.add("id", v.get("id"));
                village.add("name", v.get("name"));
                county.getAsJsonArray("villageList").add(village);
            }
            JsonArray data = new JsonArray();
            counties.values().forEach(data::add);
            return data;
        });
        b.on("userAddressController/selectHouse", c -> {
            JsonArray data = new JsonArray();
            for (JsonElement e : c.mine("houses")) {
                JsonObject h = e.getAsJsonObject();
                if (!c.p("villageId").equals(Backend.str(h, "villageId"))) continue;
                JsonObject row = new JsonObject();
                for (String f : new String[] {"id", "name", "type"}) row.add(f, h.get(f));
                data.add(row);
            }
            return data;
        });
        b.on("houseController/selectHouses", c -> c.page(houses(b, c, false)));
        b.on("houseController/selectIdleHouseList", c -> c.page(houses(b, c, true)));
        b.on("houseController/selectHouseById", c -> row(b, house(b, c, c.p("id"))));
        b.on("houseController/addHouse", c -> {
            JsonObject h = new JsonObject();
            h.add("ownerId", c.session.get("ownerId"));
            h.addProperty("villageId", village(b, c));
            b.add("houses", Backend.set(h, c, "type", "name", "remark"));
            return null;
        });
        b.on("houseController/updateHouseById", c -> {
            JsonObject h = house(b, c, c.p("id"));
            String id = Backend.str(h, "id");
            if (!c.p("type").equals(Backend.str(h, "type"))) {
                // 分租改整租删除房间；两种变更都使当前房客变为未入住
                if ("0".equals(c.p("type"))) b.remove("rooms", r -> id.equals(Backend.str(r, "houseId")));
                b.remove("renderHouses", r -> id.equals(Backend.str(r, "houseId")));
            }
            Backend.set(h, c, "type", "name", "remark").addProperty("villageId", village(b, c));
            return null;
        });
        b.on("houseController/deleteHouseById", c -> {
            String id = Backend.str(house(b, c, c.p("id")), "id");
            b.remove("houses", h -> id.equals(Backend.str(h, "id")));
            b.remove("rooms", r -> id.equals(Backend.str(r, "houseId")));
            b.remove("renderHouses", r -> id.equals(Backend.str(r, "houseId")));
            return null;
        });
        b.on("houseController/selectRoomDetailByHouseId", c -> {
            JsonArray rows = new JsonArray();
            for (JsonElement e : rooms(b, c, c.p("houseId"))) {
                JsonObject room = e.getAsJsonObject(), row = new JsonObject();
                row.add("id", room.get("id"));
                row.add("name", room.get("name"));
                JsonArray renders = new JsonArray();
                for (JsonElement rh : checkIns(b, Backend.str(room, "houseId"), Backend.str(room, "id"))) {
                    JsonObject t = b.find("renders", Backend.str(rh.getAsJsonObject(), "renderId")), r = new JsonObject();
                    r.add("realname", t.get("realname"));
                    r.add("gender", t.get("gender"));
                    renders.add(r);
                }
                row.add("renderList", renders);
                rows.add(row);
            }
            return c.page(rows).get("datas");
        });
        b.on("houseController/selectHouseRoomById", c -> {
            JsonArray rows = new JsonArray();
            for (JsonElement e : rooms(b, c, c.p("houseId"))) {
                JsonObject row = new JsonObject();
                row.add("id", e.getAsJsonObject().get("id"));
                row.add("name", e.getAsJsonObject().get("name"));
                rows.add(row);
            }
            return rows;
        });
        b.on("houseController/addHouseRoom", c -> {
            JsonObject room = new JsonObject();
            room.add("houseId", house(b, c, c.p("houseId")).get("id"));
            room.addProperty("name", c.p("name"));
            b.add("rooms", room);
            return null;
        });
        b.on("houseController/updateRoomByRoomId", c -> {
            room(b, c, c.p("id")).addProperty("name", c.p("name"));
            return null;
        });
        b.on("houseController/deleteRoomById", c -> {
            String id = Backend.str(room(b, c, c.p("id")), "id");
            b.remove("rooms", r -> id.equals(Backend.str(r, "id")));
            b.remove("renderHouses", r -> id.equals(Backend.str(r, "roomId")));
            return null;
        });
        // 房屋（整租）或房间的在住房客；id 是入住记录，退房用它
        b.on("houseController/selectRendersById", c -> {
            JsonArray rows = new JsonArray();
            for (JsonElement e : checkIns(b, Backend.str(house(b, c, c.p("houseId")), "id"), c.p("roomId"))) {
                JsonObject rh = e.getAsJsonObject(), t = b.find("renders", Backend.str(rh, "renderId"));
                JsonObject row = new JsonObject();
                row.add("id", rh.get("id"));
                row.add("renderId", t.get("id"));
                for (String f : new String[] {"realname", "gender", "idNumber", "loginCode", "remark"}) row.add(f, t.get(f));
                row.addProperty("cardCount", Backend.filter(b.list("cards"), k -> Backend.str(t, "id").equals(Backend.str(k, "renderId"))).size() + "");
                row.add("addtime", rh.get("addtime"));
                rows.add(row);
            }
            return c.page(rows).get("datas");
        });
    }

    /** The session owner's house, or a refusal. */
    static JsonObject house(Backend b, Backend.Call c, String id) {
        JsonObject h = b.find("houses", id);
        if (!c.owner().equals(Backend.str(h, "ownerId"))) throw new Backend.Fail(2, "数据不存在");
        return h;
    }

    static JsonObject room(Backend b, Backend.Call c, String id) {
        JsonObject r = b.find("rooms", id);
        house(b, c, Backend.str(r, "houseId"));
        return r;
    }

    static JsonArray rooms(Backend b, Backend.Call c, String houseId) {
        if (houseId.isEmpty()) return new JsonArray();
        String id = Backend.str(house(b, c, houseId), "id");
        return Backend.filter(b.list("rooms"), r -> id.equals(Backend.str(r, "houseId")));
    }

    /** Check-ins of a house, or of one of its rooms when roomId is given. */
    static JsonArray checkIns(Backend b, String houseId, String roomId) {
        return Backend.filter(b.list("renderHouses"), r -> houseId.equals(Backend.str(r, "houseId"))
                && (roomId.isEmpty() || roomId.equals(Backend.str(r, "roomId"))));
    }

    /** A house with its village's region, its room and tenant counts. */
    static JsonObject row(Backend b, JsonObject h) {
        JsonObject row = h.deepCopy(), v = b.find("villages", Backend.str(h, "villageId"));
        row.remove("ownerId");
        row.add("villageName", v.get("name"));
        for (String f : new String[] {"provinceId", "provinceName", "cityId", "cityName", "countyId", "countyName"}) row.add(f, v.get(f));
        String id = Backend.str(h, "id");
        row.addProperty("roomCount", Backend.filter(b.list("rooms"), r -> id.equals(Backend.str(r, "houseId"))).size() + "");
        row.addProperty("renderCount", checkIns(b, id, "").size() + "");
        return row;
    }

    /** The owner's houses under the countyId / villageId filters ("0" or empty: all); idle: those with a free room (or a free whole house), roomCount = how many. */
    static JsonArray houses(Backend b, Backend.Call c, boolean idle) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : c.mine("houses")) {
            JsonObject row = row(b, e.getAsJsonObject());
            if (!TenantRoutes.match(c, "countyId", row) || !TenantRoutes.match(c, "villageId", row)) continue;
            if (idle) {
                String id = Backend.str(row, "id");
                int free = "0".equals(Backend.str(row, "type")) ? (checkIns(b, id, "").size() == 0 ? 1 : 0)
                        : Backend.filter(b.list("rooms"), r -> id.equals(Backend.str(r, "houseId")) && checkIns(b, id, Backend.str(r, "id")).size() == 0).size();
                if (free == 0) continue;
                row.addProperty("roomCount", free + "");
            }
            rows.add(row);
        }
        return rows;
    }

    /** The picked village's id, or a new village (with its region) from the names sent. */
    static long village(Backend b, Backend.Call c) {
        if (!c.p("villageId").isEmpty()) return b.find("villages", c.p("villageId")).get("id").getAsLong();
        JsonObject v = new JsonObject();
        v.add("ownerId", c.session.get("ownerId"));
        v.addProperty("name", c.p("villageName"));
        for (String f : new String[] {"provinceId", "cityId", "countyId"}) v.addProperty(f, Long.parseLong(c.p(f)));
        Backend.set(v, c, "provinceName", "cityName", "countyName");
        return b.add("villages", v).get("id").getAsLong();
    }
}
