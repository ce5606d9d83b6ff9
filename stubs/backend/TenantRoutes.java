/* Backend stand-in (see Backend): the paths of this area. */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

class TenantRoutes {

    static void add(Backend b) {
        // 房客列表（最简：无筛选），每人带在住房屋
        b.on("renderController/selectRenders", c -> {
            JsonArray rows = new JsonArray();
            for (JsonElement e : c.mine("renders")) {
                JsonObject row = e.getAsJsonObject().deepCopy();
                JsonArray houses = new JsonArray();
                for (JsonElement rh : Backend.filter(b.list("renderHouses"), r -> Backend.str(row, "id").equals(Backend.str(r, "renderId")))) {
                    JsonObject in = rh.getAsJsonObject(), h = HouseRoutes.row(b, b.find("houses", Backend.str(in, "houseId"))), house = new JsonObject();
                    house.add("id", in.get("id"));
                    house.add("countyName", h.get("countyName"));
                    house.add("villageName", h.get("villageName"));
                    house.add("houseName", h.get("name"));
                    house.add("type", h.get("type"));
                    house.addProperty("name", Backend.str(in, "roomId").isEmpty() ? "" : Backend.str(b.find("rooms", Backend.str(in, "roomId")), "name"));
                    houses.add(house);
                }
                row.addProperty("houseCount", houses.size());
                row.add("houseList", houses);
                rows.add(row);
            }
            return c.page(rows);
        });
        // 入住：整租房屋不带 roomId
        b.on("renderController/updateRenderHouseInfo", c -> {
            JsonObject row = new JsonObject();
            row.add("ownerId", c.session.get("ownerId"));
            row.add("renderId", b.find("renders", c.p("renderId")).get("id"));
            row.add("houseId", HouseRoutes.house(b, c, c.p("houseId")).get("id"));
            row.addProperty("roomId", c.p("roomId").isEmpty() ? "" : Backend.str(HouseRoutes.room(b, c, c.p("roomId")), "id"));
            row.addProperty("addtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            b.add("renderHouses", row);
            return null;
        });
        // 退房：id 是入住记录
        b.on("renderController/checkOutHouseInfo", c -> {
            b.remove("renderHouses", r -> c.p("id").equals(Backend.str(r, "id")) && c.owner().equals(Backend.str(r, "ownerId")));
            return null;
        });
    }
}
