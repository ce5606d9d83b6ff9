/* Backend stand-in (see Backend): terminals (charge and recharge), their logs, and the [remote]
 * paths the app reaches through a terminal: location lists, the server check and registration. */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

class TerminalRoutes {

    static void add(Backend b) {
        b.on("chargeDeviceManage/selectDeviceList", c -> c.page(devices(c, "charge_device")));
        b.on("deviceManage/selectDeviceList", c -> c.page(devices(c, "house_recharger")));
        b.on("chargeDeviceManage/selectChargeInfoByDeviceId", c -> c.page(log(b, c, "deviceCharges")));
        b.on("chargeDeviceManage/selectStartLoggerByDeviceId", c -> c.page(log(b, c, "deviceStarts")));
        // [remote] the landlord's own cities, counties of a city (pId), villages of a county (CountyId)
        b.on("userAddressController/selectUserCityList", c -> c.page(places(c, null, null, "cityId", "cityName")));
        b.on("userAddressController/selectUserCountyList", c -> c.page(places(c, "cityId", c.p("pId"), "countyId", "countyName")));
        b.on("userVillageController/selectVillageListByCountyId", c -> c.page(places(c, "countyId", c.p("CountyId"), "id", "name")));
        b.on("deviceManage/getCurrentTime", c -> new JsonPrimitive(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
        b.on("chargeDeviceManage/saveChargeDevice", c -> save(b, c, "charge_device"));
        b.on("deviceManage/saveRechargeDevice", c -> save(b, c, "house_recharger"));
    }

    private static JsonObject mine(Backend b, Backend.Call c, String collection, String id) {
        JsonObject row = b.find(collection, id);
        if (!c.owner().equals(Backend.str(row, "ownerId"))) throw new Backend.Fail(2, "数据不存在");
        return row;
    }

    /** The session's terminals of one type, filtered by countyId, villageId, houseId, as list rows. */
    private static JsonArray devices(Backend.Call c, String type) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : c.mine("devices")) {
            JsonObject d = e.getAsJsonObject();
            if (!type.equals(Backend.str(d, "deviceType"))) continue;
            if (!c.p("countyId").isEmpty() && !c.p("countyId").equals(Backend.str(d, "countyId"))) continue;
            if (!c.p("villageId").isEmpty() && !c.p("villageId").equals(Backend.str(d, "villageId"))) continue;
            if (!c.p("houseId").isEmpty() && !c.p("houseId").equals(Backend.str(d, "houseId"))) continue;
            JsonObject row = new JsonObject();
            for (String f : new String[] {"id", "name", "no", "flag", "cityName", "countyName", "villageName", "houseName", "roomName"}) {
                if (d.has(f)) row.add(f, d.get(f));
            }
            rows.add(row);
        }
        return rows;
    }

    /** The rows of a log collection for one of the session's terminals (id), newest first as kept. */
    private static JsonArray log(Backend b, Backend.Call c, String collection) {
        JsonObject device = mine(b, c, "devices", c.p("id"));
        JsonArray rows = new JsonArray();
        for (JsonElement e : Backend.filter(b.list(collection), r -> Backend.str(r, "deviceId").equals(c.p("id")))) {
            JsonObject row = e.getAsJsonObject().deepCopy();
            row.add("deviceName", device.get("name"));
            rows.add(row);
        }
        return rows;
    }

    /** {id, name} of the places (id key, name key) of the session's villages, one per id, where parentKey matches. */
    private static JsonArray places(Backend.Call c, String parentKey, String parent, String idKey, String nameKey) {
        Map<String, JsonObject> seen = new LinkedHashMap<>();
        for (JsonElement e : c.mine("villages")) {
            JsonObject v = e.getAsJsonObject();
            if (parentKey != null && !parent.equals(Backend.str(v, parentKey))) continue;
            JsonObject row = new JsonObject();
            row.add("id", v.get(idKey));
            row.add("name", v.get(nameKey));
            seen.putIfAbsent(Backend.str(v, idKey), row);
        }
        JsonArray rows = new JsonArray();
        seen.values().forEach(rows::add);
        return rows;
    }

    /**
     * Registers a terminal (no) of the path's type at a village, a house or a room of the session's.
     * The place names come from the rows; the secret sent is kept unless the terminal is already
     * registered, whose stored secret stays and is the one echoed.
     */
    private static JsonObject save(Backend b, Backend.Call c, String type) {
        JsonObject village = mine(b, c, "villages", c.p("villageId"));
        JsonObject house = c.p("houseId").isEmpty() ? null : mine(b, c, "houses", c.p("houseId"));
        JsonObject room = c.p("roomId").isEmpty() ? null : b.find("rooms", c.p("roomId"));
        if (house != null && !Backend.str(house, "villageId").equals(c.p("villageId"))) throw new Backend.Fail(2, "房屋不在该小区");
        if (room != null && (house == null || !Backend.str(room, "houseId").equals(c.p("houseId")))) throw new Backend.Fail(2, "房间不在该房屋");
        JsonObject device = null;
        for (JsonElement e : b.list("devices")) {
            if (c.p("no").equals(Backend.str(e.getAsJsonObject(), "no"))) device = e.getAsJsonObject();
        }
        if (device != null && !c.owner().equals(Backend.str(device, "ownerId"))) throw new Backend.Fail(2, "该终端已被他人注册");
        if (device == null) {
            device = new JsonObject();
            device.addProperty("ownerId", Integer.parseInt(c.owner()));
            device.addProperty("no", c.p("no"));
            device.addProperty("secret", c.p("secret"));
            device.addProperty("flag", "1");
            b.add("devices", device);
        }
        for (String f : new String[] {"houseId", "houseName", "roomId", "roomName"}) device.remove(f);
        Backend.set(device, c, "name", "routerSsid", "routerWifiPassword", "routerMac", "hardwareVersion", "softwareVersion",
                "wifiVersion", "wifiPassword", "villageId", "houseId", "roomId", "roomName");
        device.addProperty("deviceType", type);
        for (String f : new String[] {"cityName", "countyId", "countyName"}) device.add(f, village.get(f));
        device.add("villageName", village.get("name"));
        if (house != null) device.add("houseName", house.get("name"));
        if (room != null) device.add("roomName", room.get("name"));
        device.addProperty("addtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        JsonObject data = new JsonObject();
        data.add("id", device.get("id"));
        data.add("secret", device.get("secret"));
        return data;
    }
}
