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
        // minimal, for the tenant check-in (issue 5): houses with their village, filtered by county and village
        b.on("houseController/selectHouses", c -> {
            JsonArray rows = new JsonArray();
            for (JsonElement e : c.mine("houses")) {
                JsonObject row = e.getAsJsonObject().deepCopy(), v = b.find("villages", Backend.str(row, "villageId"));
                for (String f : new String[] {"provinceId", "provinceName", "cityId", "cityName", "countyId", "countyName"}) row.add(f, v.get(f));
                row.add("villageName", v.get("name"));
                boolean county = c.p("countyId").isEmpty() || "0".equals(c.p("countyId")) || c.p("countyId").equals(Backend.str(row, "countyId"));
                if (county && (c.p("villageId").isEmpty() || "0".equals(c.p("villageId")) || c.p("villageId").equals(Backend.str(row, "villageId")))) rows.add(row);
            }
            return c.page(rows);
        });
        b.on("houseController/selectHouseRoomById", c -> Backend.filter(b.list("rooms"), r -> c.p("houseId").equals(Backend.str(r, "houseId"))));
    }
}
