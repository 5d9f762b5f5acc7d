// Stand-in for the guide's web backend: job posts, job search, CVs and job terms.
package guideserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static guideserver.Data.bool;
import static guideserver.Data.lng;
import static guideserver.Data.obj;
import static guideserver.Data.pick;
import static guideserver.Data.result;
import static guideserver.Data.str;

class JobsApi {

    static final String[] JOB_FIELDS = {"position", "hiring", "model", "description", "name", "neighborhood",
            "email", "phone", "website", "attend"};
    static final String[] CV_FIELDS = {"name", "position1", "position2", "position3", "position4", "email",
            "phone", "neighborhood"};

    static Object route(Data d, GuideServer.Req r) {
        switch (r.path) {
            case "/mobile/vagas-de-emprego":
                return jobList(d, r);
            case "/mobile/job":
                return jobDetail(d, r);
            case "/mobile/vagas-de-emprego/busca":
                return r.post() ? searchJobs(d, r) : GuideApi.trends(d, "jobs");
            case "/mobile/terms/job":
                return GuideServer.Raw.html(str(d.root("texts"), "jobterms"));
            case "/mobile/panel/jobs":
                return myJobs(d, r);
            case "/mobile/panel/job/insert":
                return saveJob(d, r, null);
            case "/mobile/panel/job/update":
                JsonObject job = AccountApi.owned(d, r, "jobs", "Vaga não encontrada");
                return r.post() ? saveJob(d, r, job) : job(job);
            case "/mobile/panel/job/delete":
                return deleteJob(d, r);
            case "/mobile/cv":
                return publicCvs(d);
            case "/mobile/panel/cv":
                return myCvs(d, r);
            case "/mobile/panel/cv/insert":
                return saveCv(d, r, null);
            case "/mobile/panel/cv/update":
                JsonObject cv = AccountApi.owned(d, r, "cvs", "Currículo não encontrado");
                return r.post() ? saveCv(d, r, cv) : cv(cv);
            default:
                return null;
        }
    }

    // ---- jobs --------------------------------------------------------------------------------

    static JsonObject job(JsonObject j) {
        JsonObject o = pick(j, "id", "registration", "position", "hiring", "model", "description", "name",
                "neighborhood", "email", "phone", "website", "attend", "image", "database");
        o.addProperty("pagename", "vagas-de-emprego/" + lng(j, "id") + "-" + Data.slug(str(j, "position")));
        o.addProperty("publicated", bool(j, "publicated"));
        o.addProperty("jobsearch", str(j, "position"));
        return o;
    }

    /** The published jobs of the portal's city, newest first. */
    private static List<JsonObject> published(Data d) {
        List<JsonObject> list = new ArrayList<>();
        String city = str(d.root("city"), "database");
        for (JsonObject j : d.all("jobs")) {
            if (bool(j, "publicated") && city.equals(str(j, "database"))) {
                list.add(j);
            }
        }
        return newest(list);
    }

    private static List<JsonObject> newest(List<JsonObject> list) {
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return str(b, "registration").compareTo(str(a, "registration"));
            }
        });
        return list;
    }

    /** "Todas..." (or nothing) lists all; another label matches hiring, model, place or position. */
    private static JsonObject jobList(Data d, GuideServer.Req r) {
        String filter = r.p("filter").trim();
        boolean all = filter.isEmpty() || filter.startsWith("Todas") || "null".equals(filter);
        JsonArray list = new JsonArray();
        for (JsonObject j : published(d)) {
            if (all || filter.equalsIgnoreCase(str(j, "hiring")) || filter.equalsIgnoreCase(str(j, "model"))
                    || filter.equalsIgnoreCase(str(j, "neighborhood")) || Data.matches(filter, str(j, "position"))) {
                list.add(job(j));
            }
        }
        return obj("filter", all ? "Todas as vagas" : filter, "list", list);
    }

    private static JsonObject jobDetail(Data d, GuideServer.Req r) {
        JsonObject j = d.find("jobs", r.l("id"));
        if (j == null || !bool(j, "publicated")) {
            throw new GuideServer.Fail(404, "Vaga não encontrada");
        }
        // The page opens wa.me/<phone>: digits with the country code; the forms keep "(27) 99999-9999".
        JsonObject o = job(j);
        String digits = str(j, "phone").replaceAll("[^0-9]", "");
        o.addProperty("phone", digits.isEmpty() ? "" : "55" + digits);
        return o;
    }

    private static JsonArray searchJobs(Data d, GuideServer.Req r) {
        GuideApi.searched(d, "jobs", r);
        JsonArray out = new JsonArray();
        for (JsonObject j : published(d)) {
            String text = str(j, "position") + " " + str(j, "description") + " " + str(j, "name") + " "
                    + str(j, "hiring") + " " + str(j, "model") + " " + str(j, "neighborhood");
            if (Data.matches(r.p("q"), text)) {
                out.add(job(j));
            }
        }
        return out;
    }

    private static JsonArray myJobs(Data d, GuideServer.Req r) {
        long user = AccountApi.auth(d, r, "login");
        String database = r.p("filter");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject j : d.where("jobs", "login", user)) {
            if (database.isEmpty() || database.equals(str(j, "database"))) {
                list.add(j);
            }
        }
        JsonArray out = new JsonArray();
        for (JsonObject j : newest(list)) {
            out.add(job(j));
        }
        return out;
    }

    /** Inserts (job null) or updates a job post; a Base64 "logo" becomes /files/vagas/<id>.png. */
    private static JsonObject saveJob(Data d, GuideServer.Req r, JsonObject job) {
        long user = AccountApi.auth(d, r, "login");
        String missing = GuideApi.missing(r, "position", "Informe a função", "name", "Informe o nome da empresa",
                "neighborhood", "Informe o local de trabalho");
        if (missing != null) {
            return result(false, missing);
        }
        if (r.p("phone").isEmpty() && r.p("email").isEmpty() && r.p("website").isEmpty() && r.p("attend").isEmpty()) {
            return result(false, "Informe algum contato");
        }
        boolean insert = job == null;
        if (insert) {
            String database = r.p("database").isEmpty() ? str(d.root("city"), "database") : r.p("database");
            job = obj("login", user, "database", database, "publicated", true, "registration", Data.now(), "image", "");
            d.insert("jobs", job);
        }
        for (String key : JOB_FIELDS) {
            job.addProperty(key, r.p(key));
        }
        long id = lng(job, "id");
        if ("true".equals(r.p("checklogo")) && !r.p("logo").isEmpty()) {
            d.files.put("/files/vagas/" + id + ".png", AccountApi.base64(r.p("logo")));
            job.addProperty("image", id + ".png");
        }
        return result(true, insert ? "Vaga publicada com sucesso" : "Vaga atualizada com sucesso");
    }

    private static JsonObject deleteJob(Data d, GuideServer.Req r) {
        long user = AccountApi.auth(d, r, "login");
        JsonObject j = d.find("jobs", r.l("id"));
        if (j == null || lng(j, "login") != user) {
            return result(false, "Você só pode apagar as suas próprias vagas");
        }
        d.remove("jobs", lng(j, "id"));
        return result(true, "Vaga apagada com sucesso");
    }

    // ---- CVs ---------------------------------------------------------------------------------

    static JsonObject cv(JsonObject c) {
        JsonObject o = pick(c, "id", "name", "position1", "position2", "position3", "position4", "birthday",
                "email", "phone", "neighborhood");
        o.addProperty("cv", bool(c, "cv"));
        return o;
    }

    private static JsonArray publicCvs(Data d) {
        JsonArray out = new JsonArray();
        for (JsonObject c : d.all("cvs")) {
            out.add(obj("id", lng(c, "id"), "position", str(c, "position1"), "neighborhood", str(c, "neighborhood")));
        }
        return out;
    }

    private static JsonArray myCvs(Data d, GuideServer.Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject c : d.where("cvs", "login", AccountApi.auth(d, r, "login"))) {
            out.add(cv(c));
        }
        return out;
    }

    /** Inserts (cv null) or updates a CV; a Base64 "file" becomes /files/curriculo/<id>.pdf. */
    private static JsonObject saveCv(Data d, GuideServer.Req r, JsonObject cv) {
        long user = AccountApi.auth(d, r, "login");
        String missing = GuideApi.missing(r, "name", "Informe o nome", "position1", "Informe a função",
                "date", "Informe a data de nascimento", "email", "Informe o email", "phone", "Informe o telefone",
                "neighborhood", "Informe o bairro");
        if (missing != null) {
            return result(false, missing);
        }
        boolean insert = cv == null;
        if (insert) {
            cv = obj("login", user, "cv", false);
            d.insert("cvs", cv);
        }
        for (String key : CV_FIELDS) {
            cv.addProperty(key, r.p(key));
        }
        cv.addProperty("birthday", r.p("date"));
        if (!r.p("file").isEmpty()) {
            d.files.put("/files/curriculo/" + lng(cv, "id") + ".pdf", AccountApi.base64(r.p("file")));
            cv.addProperty("cv", true);
        }
        return result(true, insert ? "Currículo cadastrado com sucesso" : "Currículo atualizado com sucesso");
    }
}
