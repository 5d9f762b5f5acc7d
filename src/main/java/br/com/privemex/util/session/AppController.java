/*
 * Holds in-memory state shared across the app's screens, such as the selected store, category,
 * menu item, order, banner, news item and job data, plus server addresses. Extending Application
 * lets components reach it through getApplication() instead of passing these objects between
 * screens. Every field has a plain getter and setter, and most fields are also public, so callers
 * can read or replace them either way. Nothing here is written to storage, so values last only as
 * long as the process; persistent settings are kept by SessionManager instead.
 */
package br.com.privemex.util.session;

import android.app.Application;

import br.com.privemex.activity.classes.CategoriaLoja;
import br.com.privemex.activity.classes.CategoriaShopping;
import br.com.privemex.store.delivery.classes.MenuItem;
import br.com.privemex.store.delivery.classes.MenuMobile;
import br.com.privemex.store.delivery.classes.Order;
import br.com.privemex.store.loja.classes.Banner;
import br.com.privemex.store.loja.classes.DiscountMobile;
import br.com.privemex.store.loja.classes.InfoCompany;
import br.com.privemex.store.loja.classes.NoticiaClass;
import br.com.privemex.store.loja.classes.StoreMobile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppController extends Application {

    /**
     * Until a setter runs, readers see id as 0 and page and pagename as empty strings, not null.
     */
    public long id = 0;
    public String page = "";
    public String pagename = "";
    /**
     * anuncio and banner start null, unlike the object fields below, so getAnuncio() and
     * getBanner() callers must handle null before anything has been set.
     */
    public InfoCompany anuncio = null;
    public Banner banner = null;
    public boolean updatePhoto;
    /**
     * Both lists start empty and mutable. setMainlist and setCategorylist store the caller's list
     * reference rather than copying it, so later changes the caller makes to that list show up
     * here too.
     */
    public List<CategoriaLoja> mainlist = new ArrayList<>();
    public List<CategoriaLoja> categorylist = new ArrayList<>();
    /**
     * Each of these starts as a freshly built empty object. Getters therefore return a non-null
     * value unless a caller passes null to the matching setter.
     */
    public NoticiaClass review = new NoticiaClass();
    public DiscountMobile discount = new DiscountMobile();
    public StoreMobile store = new StoreMobile();
    public CategoriaLoja category = new CategoriaLoja();
    public CategoriaShopping categoryshopping = new CategoriaShopping();
    public MenuMobile menu = new MenuMobile();
    public MenuItem item = new MenuItem();
    public Order order = new Order();

    /**
     * Start empty rather than null, so string operations on getServer() or getServerurl() work
     * even before they are configured.
     */
    public String server = "";
    public String serverurl = "";

    /**
     * jobList starts empty but cvList starts null, so getCvlist() returns null until setCvlist has
     * been called. Both fields are package-private, so code outside this package must use the
     * getters and setters.
     */
    List<HashMap<String, String>> jobList = new ArrayList<HashMap<String, String>>();
    List<HashMap<String, String>> cvList;

    /**
     * jobportal starts null, while the other job strings start empty. A caller comparing
     * getJobportal() with a string must handle null first.
     */
    public String jobportal;
    public String jobdatabase = "";
    public String joblocal = "";
    public String joburl = "";

    public long getId() {
        return id;
    }

    public void setId(long cuid) {
        this.id = cuid;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String cpage) {
        this.page = cpage;
    }

    public String getPagename() {
        return pagename;
    }

    public void setPagename(String cpagename) {
        this.pagename = cpagename;
    }

    public String getServer() { return server; }

    public void setServer(String cserver) { this.server = cserver; }

    public String getServerurl() { return serverurl; }

    public void setServerurl(String cserverurl) { this.serverurl = cserverurl; }

    public StoreMobile getStore() {
        return store;
    }

    public void setStore(StoreMobile store) {
        // The object is stored as passed. Whatever changes the caller later makes to it are
        // visible to every other reader of getStore().
        this.store = store;
    }

    public CategoriaLoja getCategory() {
        return category;
    }

    public void setCategory(CategoriaLoja category) {
        this.category = category;
    }

    public CategoriaShopping getCategoryshopping() {
        return categoryshopping;
    }

    public void setCategoryshopping(CategoriaShopping categoryshopping) {
        this.categoryshopping = categoryshopping;
    }

    public MenuMobile getMenu() {
        return menu;
    }

    public void setMenu(MenuMobile menu) { this.menu = menu; }

    public MenuItem getItem() { return item; }

    public void setItem(MenuItem item) { this.item = item; }

    public Order getOrder() {
        return order;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    public DiscountMobile getDiscount() {
        return discount;
    }

    public void setDiscount(DiscountMobile discount) { this.discount = discount; }

    public NoticiaClass getReview() {
        return review;
    }

    public void setReview(NoticiaClass review) {
        this.review = review;
    }

    public InfoCompany getAnuncio() {
        return anuncio;
    }

    public void setAnuncio(InfoCompany anuncio) {
        this.anuncio = anuncio;
    }

    public Banner getBanner() { return banner; }

    public void setBanner(Banner banner) {
        this.banner = banner;
    }

    public List<CategoriaLoja> getCategorylist() {
        return categorylist;
    }

    public void setCategorylist(List<CategoriaLoja> list) {
        this.categorylist = list;
    }

    public List<CategoriaLoja> getMainlist() {
        return mainlist;
    }

    public void setMainlist(List<CategoriaLoja> list) {
        this.mainlist = list;
    }

    public List<HashMap<String, String>> getJoblist() {
        return jobList;
    }

    /**
     * Accepts null, after which getJoblist() returns null instead of an empty list.
     */
    public void setJoblist(List<HashMap<String, String>> list) {
        this.jobList = list;
    }

    public List<HashMap<String, String>> getCvlist() {
        return cvList;
    }

    public void setCvlist(List<HashMap<String, String>> list) {
        this.cvList = list;
    }


    public String getJobportal() {
        return jobportal;
    }

    public void setJobportal(String jobportal) {
        this.jobportal = jobportal;
    }

    public String getJobdatabase() {
        return jobdatabase;
    }

    public void setJobdatabase(String cPortal) {
        this.jobdatabase = cPortal;
    }

    public String getJoblocal() { return joblocal; }

    public void setJoblocal(String cPortal) {
        this.joblocal = cPortal;
    }

    public String getJoburl() { return joburl; }

    public void setJoburl(String cPortal) {
        this.joburl = cPortal;
    }

}
