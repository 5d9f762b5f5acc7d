// Stand-in for the guide's web backend: delivery opening time, scheduling, checkout and orders.
package guideserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static guideserver.Data.arr;
import static guideserver.Data.bool;
import static guideserver.Data.dbl;
import static guideserver.Data.lng;
import static guideserver.Data.obj;
import static guideserver.Data.pick;
import static guideserver.Data.str;

class DeliveryApi {

    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    static final String[] WEEKDAYS = {"segunda", "terca", "quarta", "quinta", "sexta", "sabado", "domingo"};
    static final String[] WEEKDAY_NAMES = {"Segunda", "Terça", "Quarta", "Quinta", "Sexta", "Sábado", "Domingo"};

    static Object route(Data d, GuideServer.Req r) {
        switch (r.path) {
            case "/mobile/delivery/opentime":
                return openTime(d, r);
            case "/painel/delivery/schedule/day":
                return days(d, r);
            case "/painel/delivery/schedule/time":
                return times(d, r);
            case "/mobile/delivery/checkout":
                return checkout(d, r);
            case "/mobile/panel/delivery/pedidos":
                return orders(d, r);
            case "/mobile/panel/delivery/pedido":
                return r.post() ? status(d, r) : order(d, r);
            default:
                return null;
        }
    }

    private static JsonObject store(Data d, long id) {
        JsonObject c = d.find("companies", id);
        if (c == null) {
            throw new GuideServer.Fail(404, "Empresa não encontrada");
        }
        return c;
    }

    private static JsonObject menu(JsonObject c) {
        return c.has("cardapio") ? c.getAsJsonObject("cardapio") : new JsonObject();
    }

    /** Whether the store is open now, from its business hours for today. */
    private static JsonObject openTime(Data d, GuideServer.Req r) {
        JsonObject c = store(d, r.l("id"));
        if (!c.has("time")) {
            return obj("opened", true, "message", "", "opentime", "");
        }
        JsonObject time = c.getAsJsonObject("time");
        LocalDateTime now = LocalDateTime.now(Data.ZONE);
        String day = WEEKDAYS[now.getDayOfWeek().getValue() - 1];
        String open = str(time, day + "open");
        String close = str(time, day + "close");
        if (open.equals(close)) {
            return obj("opened", false, "message", "Fechado hoje", "opentime", "");
        }
        LocalTime t = now.toLocalTime();
        boolean opened = !t.isBefore(LocalTime.parse(open)) && t.isBefore(LocalTime.parse(close));
        return obj("opened", opened,
                "message", opened ? "Aberto até " + close : "Fechado agora. Horário de hoje: " + open + " às " + close,
                "opentime", open);
    }

    private static boolean deliversOn(JsonObject c, LocalDate date) {
        for (JsonElement e : arr(menu(c), "scheduledays")) {
            if (e.getAsInt() == date.getDayOfWeek().getValue()) {
                return true;
            }
        }
        return false;
    }

    /** The next seven days the store delivers on: label and the dd/MM/yyyy value sent back. */
    private static JsonArray days(Data d, GuideServer.Req r) {
        JsonObject c = store(d, r.l("id"));
        LocalDate today = LocalDate.now(Data.ZONE);
        JsonArray out = new JsonArray();
        for (int i = 0; i < 7; i++) {
            LocalDate date = today.plusDays(i);
            if (!deliversOn(c, date)) {
                continue;
            }
            String label = i == 0 ? "Hoje" : i == 1 ? "Amanhã"
                    : WEEKDAY_NAMES[date.getDayOfWeek().getValue() - 1] + ", " + date.format(DateTimeFormatter.ofPattern("dd/MM"));
            out.add(obj("message", label, "opentime", date.format(DAY), "opened", true));
        }
        return out;
    }

    /** The delivery slots of the given day, empty when the store does not deliver then. */
    private static JsonArray times(Data d, GuideServer.Req r) {
        JsonObject c = store(d, r.l("id"));
        LocalDate date;
        try {
            date = LocalDate.parse(r.p("day"), DAY);
        } catch (DateTimeParseException e) {
            throw new GuideServer.Fail(400, "Dia inválido");
        }
        return deliversOn(c, date) ? arr(menu(c), "scheduletimes").deepCopy() : new JsonArray();
    }

    private static JsonObject refused(String dialog) {
        return obj("id", "0", "success", false, "dialog", dialog);
    }

    /** Places the order; subtotal, tax and total are computed here from the items and the store. */
    private static JsonObject checkout(Data d, GuideServer.Req r) {
        long user = AccountApi.auth(d, r, "login");
        JsonObject c = d.find("companies", r.l("announce"));
        if (c == null || !bool(c, "onlineorder")) {
            return refused("Esta empresa não recebe pedidos pelo aplicativo");
        }
        int size = (int) r.l("size");
        if (size <= 0) {
            return refused("O carrinho está vazio");
        }
        JsonArray items = new JsonArray();
        double subtotal = 0;
        boolean minprice = false;
        for (int i = 0; i < size; i++) {
            long quantity = Math.max(1, r.l("quantity" + i));
            double price = Data.money(r.p("price" + i));
            double total = r.p("total" + i).isEmpty() ? quantity * price : Data.money(r.p("total" + i));
            boolean min = "true".equals(r.p("minprice" + i));
            items.add(obj("id", r.l("id" + i), "quantity", quantity, "name", r.p("name" + i), "price", price,
                    "minprice", min, "total", total));
            subtotal += total;
            minprice |= min;
        }
        if (subtotal < dbl(c, "minimum")) {
            return refused(String.format("Pedido mínimo de R$ %.2f", dbl(c, "minimum")).replace('.', ','));
        }
        String entrega = r.p("entrega").isEmpty() ? "DELIVERY" : r.p("entrega");
        double tax = 0;
        String address = "";
        if ("DELIVERY".equals(entrega)) {
            JsonObject fee = null;
            for (JsonElement n : arr(menu(c), "neighborhoods")) {
                if (str(n.getAsJsonObject(), "name").equals(r.p("neighborhood"))) {
                    fee = n.getAsJsonObject();
                }
            }
            if (fee == null) {
                return refused("A empresa não entrega no bairro " + r.p("neighborhood"));
            }
            tax = dbl(fee, "price");
            address = r.p("address") + ", " + r.p("numbering") + " - " + r.p("neighborhood")
                    + (r.p("reference").isEmpty() ? "" : " - " + r.p("reference"))
                    + " - " + r.p("city") + "/" + r.p("state");
        } else if ("MESA".equals(entrega)) {
            address = r.p("mesa");
        }
        double total = Math.round((subtotal + tax) * 100) / 100.0;
        subtotal = Math.round(subtotal * 100) / 100.0;
        JsonObject order = obj("login", user, "announce", lng(c, "id"), "status", "Processando",
                "datahora", Data.now(), "entrega", entrega, "address", address, "addressid", r.p("addressid"),
                "mesa", r.p("mesa"), "whendelivery", r.p("schedule"), "payment", r.p("payment"),
                "change", r.p("change"), "observation", r.p("observation"), "itemlist", items,
                "subtotal", subtotal, "tax", tax, "total", total, "minprice", minprice);
        long id = d.insert("orders", order);
        return obj("id", String.valueOf(id), "success", true, "total", total);
    }

    private static JsonObject ownOrder(Data d, GuideServer.Req r) {
        long user = AccountApi.auth(d, r, "login");
        JsonObject o = d.find("orders", r.l("id"));
        if (o == null || lng(o, "login") != user) {
            throw new GuideServer.Fail(404, "Pedido não encontrado");
        }
        return o;
    }

    private static JsonArray orders(Data d, GuideServer.Req r) {
        List<JsonObject> list = new ArrayList<>(d.where("orders", "login", AccountApi.auth(d, r, "login")));
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return str(b, "datahora").compareTo(str(a, "datahora"));
            }
        });
        JsonArray out = new JsonArray();
        for (JsonObject o : list) {
            out.add(obj("id", lng(o, "id"), "datahora", str(o, "datahora"),
                    "company", str(d.find("companies", lng(o, "announce")), "title"),
                    "total", dbl(o, "total"), "status", str(o, "status")));
        }
        return out;
    }

    private static JsonObject order(Data d, GuideServer.Req r) {
        JsonObject o = ownOrder(d, r);
        JsonObject c = d.find("companies", lng(o, "announce"));
        JsonObject pedido = pick(o, "id", "datahora", "whendelivery", "entrega", "address", "mesa", "payment",
                "change", "observation");
        pedido.add("status", obj("label", str(o, "status")));
        pedido.addProperty("company", str(c, "title"));
        pedido.add("itemlist", arr(o, "itemlist").deepCopy());
        pedido.addProperty("subtotal", dbl(o, "subtotal"));
        pedido.addProperty("tax", dbl(o, "tax"));
        pedido.addProperty("total", dbl(o, "total"));
        pedido.addProperty("minprice", bool(o, "minprice"));
        return obj("pedido", pedido, "phonelist", arr(c, "phonelist").deepCopy());
    }

    private static JsonObject status(Data d, GuideServer.Req r) {
        return obj("success", true, "text", str(ownOrder(d, r), "status"));
    }
}
