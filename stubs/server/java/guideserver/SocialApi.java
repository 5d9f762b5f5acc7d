// Stand-in for the guide's web backend: social posts, comments and user profiles.
package guideserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static guideserver.Data.lng;
import static guideserver.Data.obj;
import static guideserver.Data.result;
import static guideserver.Data.str;

class SocialApi {

    static Object route(Data d, GuideServer.Req r) {
        switch (r.path) {
            case "/mobile/posts":
                return feed(d, 0);
            case "/mobile/post":
                return postDetail(d, r);
            case "/mobile/dweller":
                return dweller(d, r);
            case "/mobile/panel/commentary/insert":
                return comment(d, r);
            case "/mobile/panel/commentary/remove":
                return removeComment(d, r);
            case "/mobile/panel/posts":
                return myPosts(d, r);
            case "/mobile/panel/post":
                return post(d, AccountApi.owned(d, r, "posts", "Publicação não encontrada"));
            case "/mobile/panel/post/insert":
                return savePost(d, r, null);
            case "/mobile/panel/post/update":
                return savePost(d, r, AccountApi.owned(d, r, "posts", "Publicação não encontrada"));
            default:
                return null;
        }
    }

    static JsonObject post(Data d, JsonObject p) {
        JsonObject o = GuideApi.noticia(d, lng(p, "id"), lng(p, "login"));
        for (String key : new String[]{"title", "description", "registration", "thumbnail", "phone", "whatsapp",
                "website", "address", "video", "type"}) {
            o.addProperty(key, str(p, key));
        }
        String type = str(p, "type");
        o.addProperty("post", "NEWS".equals(type));
        o.addProperty("product", "USED".equals(type));
        o.addProperty("lostfound", "LOSTFOUND".equals(type));
        o.addProperty("price", Data.dbl(p, "price"));
        o.addProperty("pagename", "rede-social/" + lng(p, "id") + "-" + Data.slug(str(p, "title")));
        return o;
    }

    /** Posts and reviews, newest first; only those of one user when login is not 0. */
    private static JsonArray feed(Data d, long login) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject p : d.all("posts")) {
            if (login == 0 || lng(p, "login") == login) {
                items.add(post(d, p));
            }
        }
        for (JsonObject v : d.all("reviews")) {
            if (lng(v, "login") != 0 && (login == 0 || lng(v, "login") == login)) {
                items.add(GuideApi.review(d, v));
            }
        }
        Collections.sort(items, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return str(b, "registration").compareTo(str(a, "registration"));
            }
        });
        JsonArray out = new JsonArray();
        for (JsonObject o : items) {
            out.add(o);
        }
        return out;
    }

    private static JsonObject postDetail(Data d, GuideServer.Req r) {
        JsonObject p = d.find("posts", r.l("id"));
        if (p == null) {
            throw new GuideServer.Fail(404, "Publicação não encontrada");
        }
        JsonObject o = post(d, p);
        JsonArray comments = new JsonArray();
        for (JsonObject c : d.where("comments", "post", lng(p, "id"))) {
            long author = lng(c, "login");
            comments.add(obj("id", lng(c, "id"), "login", author, "photo", d.hasPhoto(author),
                    "name", d.userName(author), "commentary", str(c, "commentary"),
                    "registration", str(c, "registration")));
        }
        o.add("commentarylist", comments);
        return o;
    }

    private static JsonObject dweller(Data d, GuideServer.Req r) {
        long user = r.l("id");
        if (d.find("users", user) == null) {
            throw new GuideServer.Fail(404, "Usuário não encontrado");
        }
        JsonObject u = d.find("users", user);
        return obj("login", obj("id", user, "name", str(u, "name"), "photo", d.hasPhoto(user)),
                "list", feed(d, user));
    }

    private static JsonObject comment(Data d, GuideServer.Req r) {
        long user = AccountApi.auth(d, r, "login");
        if (d.find("posts", r.l("topic")) == null) {
            return result(false, "Publicação não encontrada");
        }
        if (r.p("commentary").trim().isEmpty()) {
            return result(false, "Escreva um comentário");
        }
        d.insert("comments", obj("post", r.l("topic"), "login", user, "commentary", r.p("commentary").trim(),
                "registration", Data.now()));
        return result(true, "Comentário publicado");
    }

    private static JsonObject removeComment(Data d, GuideServer.Req r) {
        long user = AccountApi.auth(d, r, "login");
        JsonObject c = d.find("comments", r.l("id"));
        if (c == null || lng(c, "login") != user) {
            return result(false, "Você só pode remover os seus comentários");
        }
        d.remove("comments", lng(c, "id"));
        return result(true, "Comentário removido");
    }

    private static JsonArray myPosts(Data d, GuideServer.Req r) {
        long user = AccountApi.auth(d, r, "login");
        JsonArray out = new JsonArray();
        for (JsonObject p : d.all("posts")) {
            if (lng(p, "login") == user) {
                out.add(post(d, p));
            }
        }
        return out;
    }

    /** Inserts (post null) or updates a post; a "logo" file part replaces its image. */
    private static JsonObject savePost(Data d, GuideServer.Req r, JsonObject post) {
        long user = AccountApi.auth(d, r, "login");
        String type = r.p("type");
        if (!"NEWS".equals(type) && !"USED".equals(type) && !"LOSTFOUND".equals(type)) {
            return result(false, "Escolha o tipo da publicação");
        }
        double price = Data.money(r.p("price"));
        if ("USED".equals(type) && price <= 0) {
            return result(false, "Informe o Preço");
        }
        String missing = GuideApi.missing(r, "title", "Informe o título", "description", "Informe a descrição",
                "phone", "Informe o telefone");
        if (missing != null) {
            return result(false, missing);
        }
        boolean insert = post == null;
        if (insert) {
            post = obj("login", user, "registration", Data.now(), "thumbnail", "");
            d.insert("posts", post);
        }
        for (String key : new String[]{"title", "type", "description", "phone", "whatsapp", "website", "address", "video"}) {
            post.addProperty(key, r.p(key));
        }
        post.addProperty("price", "USED".equals(type) ? price : 0.0);
        byte[] logo = r.files.get("logo");
        if (logo != null && logo.length > 0) {
            String name = lng(post, "id") + ".png";
            d.files.put("/files/social-network/" + name, logo);
            post.addProperty("thumbnail", name);
        }
        return result(true, insert ? "Publicação enviada com sucesso" : "Publicação atualizada com sucesso");
    }
}
