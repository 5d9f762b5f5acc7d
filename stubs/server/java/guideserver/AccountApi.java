// Stand-in for the guide's web backend: sign-in, registration, profile, panel counts, password,
// address, reviews and chats.
package guideserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static guideserver.Data.arr;
import static guideserver.Data.bool;
import static guideserver.Data.lng;
import static guideserver.Data.obj;
import static guideserver.Data.result;
import static guideserver.Data.str;

class AccountApi {

    static Object route(Data d, GuideServer.Req r) {
        switch (r.path) {
            case "/login":
                return login(d, r);
            case "/registro":
                return register(d, r);
            case "/esqueci-minha-senha":
                return forgotPassword(d, r);
            case "/mobile/login":
                return r.post() ? updateProfile(d, r) : profile(d, auth(d, r, "login"));
            case "/mobile/panel/account":
                return counter(d, r);
            case "/mobile/panel/password":
                return password(d, r);
            case "/mobile/panel/address":
                return r.post() ? saveAddress(d, r) : address(d, auth(d, r, "login"));
            case "/mobile/address":
                return address(d, r.l("id"));
            case "/mobile/panel/reviews":
                return myReviews(d, r);
            case "/mobile/panel/review":
                return GuideApi.review(d, ownReview(d, r));
            case "/mobile/panel/review/update":
                return updateReview(d, r);
            case "/mobile/panel/chats":
                return chats(d, r);
            case "/mobile/panel/chat":
                return conversation(d, auth(d, r, "login"), r.l("usuario"), false);
            case "/mobile/panel/messages/insert":
                return sendMessage(d, r);
            case "/mobile/panel/messages/new-message":
                return conversation(d, auth(d, r, "login"), r.l("recipient"), true);
            default:
                return null;
        }
    }

    /**
     * The user id in the param, after checking that the Authorization token was issued to it;
     * otherwise the request is refused with 401.
     */
    static long auth(Data d, GuideServer.Req r, String param) {
        long user = r.l(param);
        if (user == 0 || d.owner(r.auth) != user || d.find("users", user) == null) {
            throw new GuideServer.Fail(401, "Sessão expirada. Entre novamente.");
        }
        return user;
    }

    /** The signed-in user's own record of the table, by "id"; anyone else's is not found. */
    static JsonObject owned(Data d, GuideServer.Req r, String table, String missing) {
        long user = auth(d, r, "login");
        JsonObject row = d.find(table, r.l("id"));
        if (row == null || lng(row, "login") != user) {
            throw new GuideServer.Fail(404, missing);
        }
        return row;
    }

    static JsonObject profile(Data d, long user) {
        JsonObject u = d.find("users", user);
        return obj("id", user, "name", str(u, "name"), "email", str(u, "email"), "phone", str(u, "phone"),
                "newsletter", bool(u, "newsletter"), "photo", d.hasPhoto(user));
    }

    // ---- sign-in and registration ------------------------------------------------------------

    private static JsonObject signedIn(Data d, JsonObject u) {
        long id = lng(u, "id");
        return obj("success", true, "id", id, "token", str(u, "token"),
                "authenticationtoken", d.issueToken(id), "name", str(u, "name"), "phone", str(u, "phone"),
                "email", str(u, "email"));
    }

    private static JsonObject login(Data d, GuideServer.Req r) {
        JsonObject u = d.userByEmail(r.p("login"));
        if (u == null || !str(u, "password").equals(r.p("password"))) {
            return result(false, "Email ou senha incorretos");
        }
        if (!r.p("token").isEmpty()) {
            u.addProperty("token", r.p("token"));
        }
        return signedIn(d, u);
    }

    private static JsonObject register(Data d, GuideServer.Req r) {
        String missing = GuideApi.missing(r, "name", "Por favor, informe seu nome", "email",
                "Por favor, informe o email", "password", "Por favor, informe a senha", "phone",
                "Por favor, informe o telefone");
        if (missing != null) {
            return result(false, missing);
        }
        if (!r.p("email").contains("@")) {
            return result(false, "Email inválido");
        }
        if (d.userByEmail(r.p("email")) != null) {
            return result(false, "Este email já está cadastrado");
        }
        byte[] photo = r.files.get("logo");
        JsonObject u = obj("name", r.p("name").trim(), "email", r.p("email").trim(), "phone", r.p("phone"),
                "password", r.p("password"), "newsletter", yes(r.p("newsletter")),
                "photo", photo != null && photo.length > 0, "token", r.p("token"));
        long id = d.insert("users", u);
        if (photo != null && photo.length > 0) {
            d.files.put("/files/usuario/" + id + ".png", photo);
        }
        return signedIn(d, u);
    }

    private static JsonObject forgotPassword(Data d, GuideServer.Req r) {
        JsonObject u = d.userByEmail(r.p("login"));
        if (u == null) {
            return result(false, "Email não cadastrado");
        }
        d.insert("passwordresets", obj("login", lng(u, "id"), "email", str(u, "email"), "registration", Data.now()));
        return result(true, "Enviamos as instruções para redefinir a senha para " + str(u, "email"));
    }

    static boolean yes(String value) {
        return "on".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
    }

    // ---- profile and panel -------------------------------------------------------------------

    private static JsonObject updateProfile(Data d, GuideServer.Req r) {
        long user = auth(d, r, "login");
        String missing = GuideApi.missing(r, "name", "Por favor, informe o seu nome", "email",
                "Por favor, informe o seu email", "phone", "Por favor, informe o telefone");
        if (missing != null) {
            return result(false, missing);
        }
        JsonObject other = d.userByEmail(r.p("email"));
        if (other != null && lng(other, "id") != user) {
            return result(false, "Este email já está cadastrado");
        }
        JsonObject u = d.find("users", user);
        u.addProperty("name", r.p("name").trim());
        u.addProperty("email", r.p("email").trim());
        u.addProperty("phone", r.p("phone"));
        u.addProperty("newsletter", yes(r.p("newsletter")));
        if ("true".equals(r.p("checklogo")) && !r.p("logo").isEmpty()) {
            d.files.put("/files/usuario/" + user + ".png", base64(r.p("logo")));
            u.addProperty("photo", true);
        }
        return result(true, "Dados atualizados com sucesso");
    }

    static byte[] base64(String value) {
        try {
            return Base64.getMimeDecoder().decode(value);
        } catch (IllegalArgumentException e) {
            throw new GuideServer.Fail(400, "Arquivo inválido");
        }
    }

    private static JsonObject counter(Data d, GuideServer.Req r) {
        long user = auth(d, r, "login");
        long chats = 0;
        for (JsonObject c : d.all("chats")) {
            if (lng(c, "user1") == user || lng(c, "user2") == user) {
                chats++;
            }
        }
        return obj("login", profile(d, user),
                "address", !d.where("addresses", "login", user).isEmpty(),
                "orders", d.where("orders", "login", user).size(),
                "chats", chats,
                "reviews", d.where("reviews", "login", user).size(),
                "posts", d.where("posts", "login", user).size(),
                "cv", d.where("cvs", "login", user).size(),
                "jobs", d.where("jobs", "login", user).size());
    }

    private static JsonObject password(Data d, GuideServer.Req r) {
        JsonObject u = d.find("users", auth(d, r, "login"));
        if (!str(u, "password").equals(r.p("password"))) {
            return result(false, "Senha atual incorreta");
        }
        if (r.p("newPassword").isEmpty()) {
            return result(false, "Informe a nova senha");
        }
        if (!r.p("newPassword").equals(r.p("confirmPassord"))) {
            return result(false, "A confirmação não confere com a nova senha");
        }
        u.addProperty("password", r.p("newPassword"));
        return result(true, "Senha alterada com sucesso");
    }

    // ---- address -----------------------------------------------------------------------------

    /** The user's saved address, or JSON null when there is none. */
    private static JsonElement address(Data d, long user) {
        List<JsonObject> list = d.where("addresses", "login", user);
        if (list.isEmpty()) {
            return com.google.gson.JsonNull.INSTANCE;
        }
        JsonObject a = list.get(0);
        return Data.pick(a, "id", "address", "numbering", "neighborhood", "reference", "city", "state");
    }

    private static JsonObject saveAddress(Data d, GuideServer.Req r) {
        long user = auth(d, r, "login");
        String missing = GuideApi.missing(r, "address", "Informe o endereço", "numbering", "Informe o número",
                "neighborhood", "Informe o bairro", "city", "Informe a cidade");
        if (missing != null) {
            JsonObject out = result(false, missing);
            out.addProperty("id", r.p("addressid"));
            return out;
        }
        JsonObject a = d.find("addresses", r.l("addressid"));
        if (a != null && lng(a, "login") != user) {
            throw new GuideServer.Fail(401, "Endereço de outro usuário");
        }
        if (a == null) {
            a = obj("login", user);
            d.insert("addresses", a);
        }
        for (String key : new String[]{"address", "numbering", "neighborhood", "reference", "city", "state"}) {
            a.addProperty(key, r.p(key));
        }
        JsonObject out = result(true, "Endereço salvo com sucesso");
        out.addProperty("id", String.valueOf(lng(a, "id")));
        return out;
    }

    // ---- reviews -----------------------------------------------------------------------------

    private static JsonArray myReviews(Data d, GuideServer.Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject v : d.where("reviews", "login", auth(d, r, "login"))) {
            out.add(GuideApi.review(d, v));
        }
        return out;
    }

    private static JsonObject ownReview(Data d, GuideServer.Req r) {
        long user = auth(d, r, "login");
        JsonObject v = d.find("reviews", r.l("id"));
        if (v == null || lng(v, "login") != user) {
            throw new GuideServer.Fail(404, "Avaliação não encontrada");
        }
        return v;
    }

    private static JsonObject updateReview(Data d, GuideServer.Req r) {
        JsonObject v = ownReview(d, r);
        long rating = r.l("rating");
        if (rating < 1 || rating > 5) {
            return result(false, "Escolha entre 1 e 5 estrelas");
        }
        if (r.p("description").trim().isEmpty()) {
            return result(false, "Informe a descrição");
        }
        v.addProperty("rating", rating);
        v.addProperty("description", r.p("description").trim());
        return result(true, "Avaliação atualizada");
    }

    // ---- chats -------------------------------------------------------------------------------

    private static JsonObject chatBetween(Data d, long a, long b) {
        for (JsonObject c : d.all("chats")) {
            if ((lng(c, "user1") == a && lng(c, "user2") == b) || (lng(c, "user1") == b && lng(c, "user2") == a)) {
                return c;
            }
        }
        return null;
    }

    private static String lastMessage(JsonObject chat) {
        JsonArray messages = arr(chat, "messages");
        return messages.size() == 0 ? Data.now() : str(messages.get(messages.size() - 1).getAsJsonObject(), "registration");
    }

    private static JsonArray chats(Data d, GuideServer.Req r) {
        long user = auth(d, r, "login");
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject c : d.all("chats")) {
            if (lng(c, "user1") == user || lng(c, "user2") == user) {
                mine.add(c);
            }
        }
        Collections.sort(mine, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return lastMessage(b).compareTo(lastMessage(a));
            }
        });
        JsonArray out = new JsonArray();
        for (JsonObject c : mine) {
            long other = lng(c, "user1") == user ? lng(c, "user2") : lng(c, "user1");
            out.add(obj("login", other, "name", d.userName(other), "photo", d.hasPhoto(other),
                    "registration", Data.iso(lastMessage(c)),
                    "user1", lng(c, "user1"), "user2", lng(c, "user2"),
                    "viewed1", bool(c, "viewed1"), "viewed2", bool(c, "viewed2")));
        }
        return out;
    }

    /**
     * The conversation with the other user. Reading marks it viewed for the reader; the polling
     * form answers viewed=false only when there was something unread.
     */
    private static JsonObject conversation(Data d, long user, long other, boolean polling) {
        if (d.find("users", other) == null) {
            throw new GuideServer.Fail(404, "Usuário não encontrado");
        }
        JsonObject chat = chatBetween(d, user, other);
        boolean viewed = true;
        JsonArray list = new JsonArray();
        if (chat != null) {
            String mine = lng(chat, "user1") == user ? "viewed1" : "viewed2";
            viewed = bool(chat, mine);
            chat.addProperty(mine, true);
            for (JsonElement e : arr(chat, "messages")) {
                JsonObject m = e.getAsJsonObject();
                list.add(obj("sender", lng(m, "sender"), "message", str(m, "message"),
                        "registration", Data.iso(str(m, "registration"))));
            }
        }
        return obj("login", profile(d, other), "viewed", polling ? viewed : true, "list", list);
    }

    private static JsonObject sendMessage(Data d, GuideServer.Req r) {
        long user = auth(d, r, "login");
        long other = r.l("usuario");
        if (d.find("users", other) == null) {
            throw new GuideServer.Fail(404, "Usuário não encontrado");
        }
        String text = r.p("message").trim();
        if (!text.isEmpty()) {
            JsonObject chat = chatBetween(d, user, other);
            if (chat == null) {
                chat = obj("user1", user, "user2", other, "viewed1", true, "viewed2", false, "messages", new JsonArray());
                d.insert("chats", chat);
            }
            chat.getAsJsonArray("messages").add(obj("sender", user, "message", text, "registration", Data.now()));
            boolean first = lng(chat, "user1") == user;
            chat.addProperty(first ? "viewed1" : "viewed2", true);
            chat.addProperty(first ? "viewed2" : "viewed1", false);
        }
        return conversation(d, user, other, false);
    }
}
