// Stand-in for the guide's web backend: home, categories, stores, offers, search, counters,
// reviews, budget, contact, texts and bus timetables.
package guideserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static guideserver.Data.arr;
import static guideserver.Data.bool;
import static guideserver.Data.dbl;
import static guideserver.Data.lng;
import static guideserver.Data.obj;
import static guideserver.Data.pick;
import static guideserver.Data.str;

class GuideApi {

    static Object route(Data d, GuideServer.Req r) {
        switch (r.path) {
            case "/mobile/home":
                return home(d, r);
            case "/mobile/category":
                return category(d, r);
            case "/mobile/promocoes":
                return offers(d, r);
            case "/mobile/store":
                return store(d, r);
            case "/mobile/offer":
                return offer(d, r);
            case "/mobile/busca":
                return r.post() ? search(d, r) : trends(d, "guide");
            case "/click-banner":
                return clickBanner(d, r);
            case "/ver-telefone":
                return seePhone(d, r);
            case "/avaliacao":
                return review(d, r);
            case "/budget":
                return budget(d, r);
            case "/contato":
                return contact(d, r);
            case "/mobile/terms":
                return GuideServer.Raw.html(str(d.root("texts"), "terms"));
            case "/mobile/policy":
                return GuideServer.Raw.html(str(d.root("texts"), "privacy"));
            case "/mobile/horarios-onibus":
                return obj("cityList", busLines(d, r, null));
            case "/mobile/horario-onibus":
                return busLine(d, r);
            case "/mobile/horarios-onibus/busca":
                if (!r.post()) {
                    return trends(d, "bus");
                }
                searched(d, "bus", r);
                return busLines(d, r, r.p("q"));
            default:
                return null;
        }
    }

    // ---- projections shared by the other areas -----------------------------------------------

    static JsonObject company(Data d, JsonObject c, String base) {
        JsonObject o = pick(c, "title", "pagename", "logoname", "thumbnail", "description", "shortdescription",
                "address", "numbering", "neighborhood", "city", "state", "website", "facebook", "instagram",
                "aplicativo");
        o.addProperty("id", lng(c, "id"));
        for (String flag : new String[]{"paid", "showaddress", "showschedule", "menu", "delivery", "schedule",
                "onlineorder"}) {
            o.addProperty(flag, bool(c, flag));
        }
        o.addProperty("mintime", lng(c, "mintime"));
        o.addProperty("maxtime", lng(c, "maxtime"));
        o.addProperty("minimum", dbl(c, "minimum"));
        o.addProperty("server", str(d.root("portal"), "database"));
        o.addProperty("serverurl", base);
        o.add("phonelist", arr(c, "phonelist").deepCopy());
        return o;
    }

    static JsonObject discount(Data d, JsonObject x, String base) {
        JsonObject o = pick(x, "id", "title", "description", "period", "payment", "warranty", "expiring",
                "thumbnail", "pagename");
        o.addProperty("logoname", str(x, "thumbnail"));
        o.addProperty("price", dbl(x, "price"));
        o.addProperty("discount", dbl(x, "discount"));
        o.addProperty("promocao", bool(x, "promocao"));
        o.addProperty("minprice", bool(x, "minprice"));
        o.addProperty("announce", lng(x, "announce"));
        JsonObject c = d.find("companies", lng(x, "announce"));
        o.addProperty("company", c != null ? str(c, "title") : d.userName(lng(x, "login")));
        o.addProperty("server", str(d.root("portal"), "database"));
        o.addProperty("serverurl", base);
        return o;
    }

    /** A post-shaped object with every string present, for posts and reviews alike. */
    static JsonObject noticia(Data d, long id, long login) {
        return obj("id", id, "login", login, "author", d.userName(login), "photo", d.hasPhoto(login),
                "title", "", "description", "", "registration", "", "thumbnail", "", "pagename", "",
                "phone", "", "whatsapp", "", "website", "", "address", "", "video", "", "type", "",
                "price", 0.0, "rating", 0, "review", false, "post", false, "product", false, "lostfound", false,
                "companyid", 0, "productid", 0);
    }

    static JsonObject review(Data d, JsonObject v) {
        JsonObject o = noticia(d, lng(v, "id"), lng(v, "login"));
        o.addProperty("review", true);
        o.addProperty("rating", lng(v, "rating"));
        o.addProperty("description", str(v, "description"));
        o.addProperty("registration", str(v, "registration"));
        o.addProperty("companyid", lng(v, "companyid"));
        o.addProperty("productid", lng(v, "productid"));
        JsonObject c = d.find("companies", lng(v, "companyid"));
        JsonObject x = d.find("discounts", lng(v, "productid"));
        if (c != null) {
            o.addProperty("title", str(c, "title"));
            o.addProperty("thumbnail", str(c, "thumbnail"));
            o.addProperty("pagename", str(c, "pagename"));
        } else if (x != null) {
            o.addProperty("title", str(x, "title"));
            o.addProperty("thumbnail", str(x, "thumbnail"));
            o.addProperty("pagename", str(x, "pagename"));
            o.addProperty("price", bool(x, "promocao") ? dbl(x, "discount") : dbl(x, "price"));
        }
        return o;
    }

    static JsonArray reviews(Data d, String key, long id) {
        JsonArray out = new JsonArray();
        for (JsonObject v : d.where("reviews", key, id)) {
            out.add(review(d, v));
        }
        return out;
    }

    static JsonObject categoria(JsonObject c) {
        return pick(c, "id", "name", "pagename");
    }

    // ---- search counters ---------------------------------------------------------------------

    /** Counts the query under its kind, unless the caller asked not to record it. */
    static void searched(Data d, String kind, GuideServer.Req r) {
        String q = r.p("q").trim().toLowerCase();
        if (q.isEmpty() || "false".equalsIgnoreCase(r.p("registro")) || "0".equals(r.p("registro"))) {
            return;
        }
        JsonObject counts = d.root("searches").getAsJsonObject(kind);
        counts.addProperty(q, lng(counts, q) + 1);
    }

    /** The five most searched terms of a kind, as [{search}]. */
    static JsonArray trends(Data d, String kind) {
        List<Map.Entry<String, JsonElement>> entries = new ArrayList<>(d.root("searches").getAsJsonObject(kind).entrySet());
        Collections.sort(entries, new Comparator<Map.Entry<String, JsonElement>>() {
            @Override
            public int compare(Map.Entry<String, JsonElement> a, Map.Entry<String, JsonElement> b) {
                int c = Long.compare(b.getValue().getAsLong(), a.getValue().getAsLong());
                return c != 0 ? c : a.getKey().compareTo(b.getKey());
            }
        });
        JsonArray out = new JsonArray();
        for (int i = 0; i < entries.size() && i < 5; i++) {
            out.add(obj("search", entries.get(i).getKey()));
        }
        return out;
    }

    // ---- home and categories -----------------------------------------------------------------

    private static JsonObject home(Data d, GuideServer.Req r) {
        JsonObject portal = d.root("portal");
        JsonObject featured = d.find("companies", lng(d.db, "featured"));
        JsonArray banners = d.list("banners");
        JsonObject banner = banners.size() == 0 ? null
                : pick(banners.get(0).getAsJsonObject(), "id", "url", "logo", "color", "text", "button");

        List<JsonObject> popular = new ArrayList<>();
        for (JsonObject c : d.all("categories")) {
            if (lng(c, "views") > 0) {
                popular.add(c);
            }
        }
        Collections.sort(popular, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(lng(b, "views"), lng(a, "views"));
            }
        });
        JsonArray mainlist = new JsonArray();
        for (int i = 0; i < popular.size() && i < 3; i++) {
            mainlist.add(categoria(popular.get(i)));
        }
        JsonArray categorylist = new JsonArray();
        categorylist.add(obj("id", 0, "name", "Todas as categorias", "pagename", ""));
        for (JsonObject c : sortedByName(d.where("categories", "parent", 0))) {
            categorylist.add(categoria(c));
        }

        JsonObject city = d.root("city");
        return obj("anuncio", featured == null ? null : company(d, featured, r.base),
                "banner", banner,
                "mainlist", mainlist,
                "categorylist", categorylist,
                "company", pick(d.root("company"), "email", "phone"),
                "portal", obj("name", str(portal, "name"), "database", str(portal, "database"), "website", r.base,
                        "local", str(portal, "local"), "playstore", str(portal, "playstore"),
                        "bus", bool(portal, "bus"), "job", bool(portal, "job"),
                        "neighborhood", bool(portal, "neighborhood"), "city", bool(portal, "city")),
                "city", obj("name", str(city, "name"), "database", str(city, "database"), "website", r.base,
                        "local", str(city, "local")),
                "state", pick(d.root("state"), "local"));
    }

    private static List<JsonObject> sortedByName(List<JsonObject> list) {
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Data.fold(str(a, "name")).compareTo(Data.fold(str(b, "name")));
            }
        });
        return list;
    }

    private static JsonObject category(Data d, GuideServer.Req r) {
        JsonObject cat = d.find("categories", r.l("id"));
        if (cat == null) {
            throw new GuideServer.Fail(404, "Categoria não encontrada");
        }
        d.count(cat, "views");
        Set<Long> ids = new HashSet<>();
        ids.add(lng(cat, "id"));
        JsonArray subcategories = new JsonArray();
        for (JsonObject c : sortedByName(d.where("categories", "parent", lng(cat, "id")))) {
            ids.add(lng(c, "id"));
            subcategories.add(categoria(c));
        }
        JsonArray companies = new JsonArray();
        for (JsonObject c : listed(d)) {
            for (JsonElement e : arr(c, "categories")) {
                if (ids.contains(e.getAsLong())) {
                    companies.add(company(d, c, r.base));
                    break;
                }
            }
        }
        JsonArray offers = new JsonArray();
        JsonArray used = new JsonArray();
        for (JsonObject x : d.all("discounts")) {
            if (ids.contains(lng(x, "category"))) {
                (lng(x, "announce") == 0 ? used : offers).add(discount(d, x, r.base));
            }
        }
        return obj("categoria", categoria(cat), "anunciolist", companies, "discountlist", offers,
                "usadoslist", used, "subcategorylist", subcategories);
    }

    /** Companies with paid listings first, then by title. */
    private static List<JsonObject> listed(Data d) {
        List<JsonObject> list = d.all("companies");
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                if (bool(a, "paid") != bool(b, "paid")) {
                    return bool(a, "paid") ? -1 : 1;
                }
                return Data.fold(str(a, "title")).compareTo(Data.fold(str(b, "title")));
            }
        });
        return list;
    }

    private static JsonObject offers(Data d, GuideServer.Req r) {
        JsonArray offers = new JsonArray();
        JsonArray products = new JsonArray();
        for (JsonObject x : d.all("discounts")) {
            if (lng(x, "announce") != 0) {
                (bool(x, "promocao") ? offers : products).add(discount(d, x, r.base));
            }
        }
        return obj("offerlist", offers, "productlist", products);
    }

    private static JsonObject search(Data d, GuideServer.Req r) {
        searched(d, "guide", r);
        String q = r.p("q");
        JsonArray companies = new JsonArray();
        for (JsonObject c : listed(d)) {
            StringBuilder text = new StringBuilder();
            text.append(str(c, "title")).append(' ').append(str(c, "shortdescription")).append(' ')
                    .append(str(c, "description")).append(' ').append(str(c, "neighborhood"));
            for (JsonElement e : arr(c, "categories")) {
                text.append(' ').append(str(d.find("categories", e.getAsLong()), "name"));
            }
            if (Data.matches(q, text.toString())) {
                companies.add(company(d, c, r.base));
            }
        }
        JsonArray offers = new JsonArray();
        JsonArray used = new JsonArray();
        for (JsonObject x : d.all("discounts")) {
            if (Data.matches(q, str(x, "title") + " " + str(x, "description"))) {
                (lng(x, "announce") == 0 ? used : offers).add(discount(d, x, r.base));
            }
        }
        return obj("categoria", obj("id", 0, "name", q, "pagename", "busca/" + Data.slug(q)),
                "anunciolist", companies, "discountlist", offers, "usadoslist", used,
                "subcategorylist", new JsonArray());
    }

    // ---- store and offer ---------------------------------------------------------------------

    private static JsonObject store(Data d, GuideServer.Req r) {
        JsonObject c = d.find("companies", r.l("id"));
        if (c == null) {
            throw new GuideServer.Fail(404, "Empresa não encontrada");
        }
        d.count(c, "views");
        long id = lng(c, "id");
        JsonObject out = obj("anuncio", company(d, c, r.base));

        JsonArray gallery = new JsonArray();
        for (JsonElement e : arr(c, "gallery")) {
            gallery.add(obj("name", e.getAsString()));
        }
        out.add("imagegallerylist", gallery);
        out.add("time", c.has("time") ? c.get("time").deepCopy() : null);

        JsonArray discounts = new JsonArray();
        for (JsonObject x : d.where("discounts", "announce", id)) {
            discounts.add(discount(d, x, r.base));
        }
        out.add("discountlist", discounts);
        out.add("reviewlist", reviews(d, "companyid", id));

        // Delivery menu: groups, and per group lists indexed by item position.
        JsonObject menu = c.has("cardapio") ? c.getAsJsonObject("cardapio") : new JsonObject();
        JsonArray groups = new JsonArray();
        JsonArray menulist = new JsonArray();
        JsonArray sizes = new JsonArray();
        JsonArray extras = new JsonArray();
        for (JsonElement g : arr(menu, "categories")) {
            JsonObject group = g.getAsJsonObject();
            groups.add(obj("name", str(group, "name")));
            JsonArray sizeNames = new JsonArray();
            for (JsonElement s : arr(group, "sizes")) {
                sizeNames.add(obj("name", s.getAsString()));
            }
            sizes.add(obj("list", sizeNames));
            JsonArray groupExtras = new JsonArray();
            for (JsonElement e : arr(group, "extras")) {
                groupExtras.add(pick(e.getAsJsonObject(), "name", "price"));
            }
            extras.add(obj("adicionallist", groupExtras));

            JsonArray items = new JsonArray();
            JsonArray itemSizes = new JsonArray();
            JsonArray itemOptions = new JsonArray();
            JsonArray itemComplements = new JsonArray();
            for (JsonElement i : arr(group, "items")) {
                JsonObject item = i.getAsJsonObject();
                JsonArray prices = new JsonArray();
                for (JsonElement p : arr(item, "sizes")) {
                    prices.add(obj("price", p.getAsDouble()));
                }
                JsonArray options = new JsonArray();
                for (JsonElement o : arr(item, "options")) {
                    options.add(obj("name", o.getAsString()));
                }
                JsonArray complementHeads = new JsonArray();
                JsonArray complementLists = new JsonArray();
                for (JsonElement k : arr(item, "complements")) {
                    JsonObject comp = k.getAsJsonObject();
                    complementHeads.add(obj("name", str(comp, "name"), "max", lng(comp, "max")));
                    JsonArray choices = new JsonArray();
                    for (JsonElement n : arr(comp, "items")) {
                        choices.add(obj("name", n.getAsString(), "checked", false));
                    }
                    complementLists.add(obj("list", choices));
                }
                JsonObject m = pick(item, "id", "name", "description", "photo");
                m.addProperty("price", dbl(item, "price"));
                m.addProperty("subcategory", prices.size() > 0 && sizeNames.size() > 0);
                m.addProperty("opcao", options.size() > 0);
                m.addProperty("adicional", bool(item, "adicional") && groupExtras.size() > 0);
                m.addProperty("complemento", complementHeads.size() > 0);
                items.add(m);
                itemSizes.add(obj("list", prices));
                itemOptions.add(obj("opcaolist", options));
                itemComplements.add(obj("complementolist", complementHeads, "complementolistlist", complementLists));
            }
            menulist.add(obj("menulist", items, "subcategorylist", itemSizes, "opcaolist", itemOptions,
                    "complementolistlist", itemComplements));
        }
        out.add("categorydeliverylist", groups);
        out.add("menulist", menulist);
        out.add("subcategorylist", sizes);
        out.add("adicionallist", extras);
        JsonArray neighborhoods = new JsonArray();
        for (JsonElement n : arr(menu, "neighborhoods")) {
            neighborhoods.add(pick(n.getAsJsonObject(), "name", "price"));
        }
        out.add("neighborhoodlist", neighborhoods);
        JsonArray payments = new JsonArray();
        for (JsonElement p : arr(menu, "payments")) {
            payments.add(obj("name", p.getAsString()));
        }
        out.add("paymentlist", payments);

        // Services (schedule tab): categories and, per category, its services.
        JsonArray serviceCategories = new JsonArray();
        JsonArray services = new JsonArray();
        for (JsonElement s : arr(c, "services")) {
            JsonObject group = s.getAsJsonObject();
            serviceCategories.add(obj("name", str(group, "name")));
            JsonArray list = new JsonArray();
            for (JsonElement i : arr(group, "items")) {
                JsonObject item = pick(i.getAsJsonObject(), "id", "title", "description", "logoname");
                item.addProperty("price", dbl(i.getAsJsonObject(), "price"));
                item.addProperty("announce", id);
                list.add(item);
            }
            services.add(obj("discountlist", list));
        }
        out.add("servicecategorylist", serviceCategories);
        out.add("servicelist", services);
        return out;
    }

    private static JsonObject offer(Data d, GuideServer.Req r) {
        JsonObject x = d.find("discounts", r.l("id"));
        if (x == null) {
            throw new GuideServer.Fail(404, "Oferta não encontrada");
        }
        JsonObject c = d.find("companies", lng(x, "announce"));
        JsonObject anuncio;
        JsonObject login = null;
        if (c != null) {
            anuncio = company(d, c, r.base);
        } else {
            // A private seller: an unpaid listing carrying the seller's name, no contacts.
            JsonObject seller = d.find("users", lng(x, "login"));
            anuncio = company(d, obj("id", 0, "title", str(seller, "name"), "paid", false, "showaddress", false),
                    r.base);
            login = obj("id", lng(seller, "id"), "name", str(seller, "name"), "phone", str(seller, "phone"),
                    "email", str(seller, "email"), "photo", d.hasPhoto(lng(seller, "id")), "newsletter", false);
        }
        return obj("discount", discount(d, x, r.base), "anuncio", anuncio,
                "phonelist", anuncio.get("phonelist").deepCopy(),
                "reviewlist", reviews(d, "productid", lng(x, "id")), "login", login);
    }

    // ---- counters and forms ------------------------------------------------------------------

    private static JsonObject clickBanner(Data d, GuideServer.Req r) {
        for (JsonObject b : d.all("banners")) {
            if (lng(b, "id") == r.l("id")) {
                return obj("success", true, "clicks", d.count(b, "clicks"));
            }
        }
        throw new GuideServer.Fail(404, "Banner não encontrado");
    }

    private static JsonObject seePhone(Data d, GuideServer.Req r) {
        JsonObject c = d.find("companies", r.l("id"));
        if (c == null) {
            throw new GuideServer.Fail(404, "Empresa não encontrada");
        }
        return obj("success", true, "id", lng(c, "id"), "phoneviews", d.count(c, "phoneviews"));
    }

    /** A review of a company or a product; the author is the login the app sends. */
    private static JsonObject review(Data d, GuideServer.Req r) {
        boolean company = "company".equals(r.p("service"));
        JsonObject target = d.find(company ? "companies" : "discounts", r.l("id"));
        long rating = r.l("rating");
        if (target == null) {
            return Data.result(false, "Anúncio não encontrado");
        }
        if (rating < 1 || rating > 5) {
            return Data.result(false, "Escolha entre 1 e 5 estrelas");
        }
        if (r.p("description").trim().isEmpty()) {
            return Data.result(false, "Informe a descrição");
        }
        d.insert("reviews", obj("login", r.l("login"), "companyid", company ? lng(target, "id") : 0,
                "productid", company ? 0 : lng(target, "id"), "rating", rating,
                "description", r.p("description").trim(), "registration", Data.now()));
        return Data.result(true, "Avaliação enviada. Obrigado!");
    }

    private static JsonObject budget(Data d, GuideServer.Req r) {
        if (d.find("companies", r.l("id")) == null) {
            return Data.result(false, "Empresa não encontrada");
        }
        String missing = missing(r, "name", "Informe o nome", "email", "Informe o email", "phone",
                "Informe o telefone", "message", "Informe uma mensagem");
        if (missing != null) {
            return Data.result(false, missing);
        }
        d.insert("budgets", obj("announce", r.l("id"), "name", r.p("name"), "email", r.p("email"),
                "phone", r.p("phone"), "message", r.p("message"), "registration", Data.now()));
        return Data.result(true, "Pedido de orçamento enviado. A empresa entrará em contato.");
    }

    private static JsonObject contact(Data d, GuideServer.Req r) {
        String missing = missing(r, "name", "Informe o nome", "email", "Informe o email", "phone",
                "Informe o telefone", "message", "Informe uma mensagem");
        if (missing != null) {
            return Data.result(false, missing);
        }
        d.insert("contacts", obj("name", r.p("name"), "email", r.p("email"), "phone", r.p("phone"),
                "message", r.p("message"), "registration", Data.now()));
        return Data.result(true, "Mensagem enviada! Responderemos em breve.");
    }

    /** The message of the first empty param among (name, message) pairs, or null. */
    static String missing(GuideServer.Req r, String... pairs) {
        for (int i = 0; i < pairs.length; i += 2) {
            if (r.p(pairs[i]).trim().isEmpty()) {
                return pairs[i + 1];
            }
        }
        return null;
    }

    // ---- bus ---------------------------------------------------------------------------------

    private static JsonObject bus(Data d, JsonObject line, String base) {
        JsonObject o = line.deepCopy();
        o.addProperty("server", str(d.root("portal"), "database"));
        o.addProperty("serverurl", base);
        return o;
    }

    private static JsonArray busLines(Data d, GuideServer.Req r, String query) {
        JsonArray out = new JsonArray();
        for (JsonObject line : d.all("buslines")) {
            String text = str(line, "name") + " " + str(line, "adeparture") + " " + str(line, "bdeparture") + " "
                    + str(line, "pagename");
            if (query == null || Data.matches(query, text)) {
                out.add(bus(d, line, r.base));
            }
        }
        return out;
    }

    private static JsonObject busLine(Data d, GuideServer.Req r) {
        String db = r.p("database");
        JsonObject line = d.find("buslines", r.l("id"));
        if (line == null || !(db.isEmpty() || db.equals(str(d.root("portal"), "database")))) {
            throw new GuideServer.Fail(404, "Linha não encontrada");
        }
        return bus(d, line, r.base);
    }
}
