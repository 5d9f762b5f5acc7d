/*
 * Collects the program's shared string keys as public static final String constants, grouped under
 * commented section headings. Each value is a compile-time constant, so Java copies it into every
 * class that reads it, and a changed value only takes effect once those classes are recompiled. No
 * two constants hold the same value, and every value uses only lowercase letters and digits, so
 * any new constant should keep both of these properties.
 */
package br.com.privemex.util;

/**
 * Has no instance fields and no methods, so only its static fields carry meaning.
 */
public class Tag {

    // --------------------- GERAIS ---------------------- //
    public static final String TAG_SUCCESS = "success";
	public static final String TAG_MESSAGE = "message";
	/**
	 * TAG_AUTHENTICATIONTOKEN holds "authenticationtoken", a separate key from TAG_TOKEN's "token"
	 * further down.
	 */
	public static final String TAG_AUTHENTICATIONTOKEN = "authenticationtoken";
	/**
	 * The values "updatefavorite" and "updatedatabase" contain the values of TAG_FAVORITE and
	 * TAG_DATABASE, yet each is its own key and not built from those constants.
	 */
	public static final String TAG_UPDATE_FAVORITE = "updatefavorite";
	public static final String TAG_UPDATE_DATABASE = "updatedatabase";
	public static final String TAG_REDIRECT = "redirect";
	public static final String TAG_FAVORITE = "favorite";
	/**
	 * TAG_SEARCH holds "q", not "search", so any text compared against it must be the single
	 * letter.
	 */
	public static final String TAG_SEARCH = "q";
	public static final String TAG_PAGENAME = "pagename";
	public static final String TAG_ICON = "icon";
	public static final String TAG_HOME = "home";
	public static final String TAG_CLEAR = "clear";
	public static final String TAG_CODE = "code";
	
	public static final String TAG_ADITIONAL = "aditional";
	public static final String TAG_SIZE = "size";
	public static final String TAG_THUMBNAIL = "thumbnail";
	public static final String TAG_DIALOG = "dialog";
    /**
     * TAG_DATA holds "datahora", which is a different key from TAG_DATE's "date" in the news
     * section.
     */
    public static final String TAG_DATA = "datahora";


    // ------------------ DADOS CLIENTE ------------------ //
    public static final String TAG_NAME = "name";
    public static final String TAG_PASSWORD = "password";
	public static final String TAG_AUTHOR = "author";
	public static final String TAG_LOGO = "logo";
	public static final String TAG_LOGONAME = "logoname";
	public static final String TAG_REGISTRATION = "registration";
	public static final String TAG_EMAIL = "email";
	public static final String TAG_PHONE = "phone";
	public static final String TAG_DESCRIPTION = "description";
	public static final String TAG_ADDRESS = "address";
	public static final String TAG_STATE = "state";
	public static final String TAG_CITY = "city";
	public static final String TAG_NEIGHBORHOOD = "neighborhood";
	public static final String TAG_NUMBERING = "numbering";
	public static final String TAG_CEP = "cep";
	public static final String TAG_COMPLEMENTO = "complemento";
    public static final String TAG_USUARIO = "usuario";
    /**
     * TAG_CONTACT holds "contato", so its value cannot be read from its name.
     */
    public static final String TAG_CONTACT = "contato";
    /**
     * TAG_PEDIDOS and TAG_PEDIDO differ only by a final "s", so using one in place of the other
     * selects a different key with no error.
     */
    public static final String TAG_PEDIDOS = "pedidos";
    public static final String TAG_PEDIDO = "pedido";
    public static final String TAG_NASCIMENTO = "nascimento";
    public static final String TAG_LOGIN = "login";


    // -------------- DADOS ENTREGA DE PEDIDO ------------ //
    public static final String TAG_SCHEDULE = "schedule";
	public static final String TAG_PAYMENT = "payment";
	public static final String TAG_TOTAL = "total";
	public static final String TAG_TIME = "time";
	public static final String TAG_TYPE = "type";
	public static final String TAG_MINPRICE = "minprice";
	public static final String TAG_PRICE = "price";
	public static final String TAG_OBSERVATION = "observation";
    public static final String TAG_STATUS = "status";
    public static final String TAG_CHANGE = "change";
    public static final String TAG_COMPLETED = "completed";
    public static final String TAG_SUBTOTAL = "subtotal";
    public static final String TAG_DISCOUNT = "discount";
    public static final String TAG_TAX = "tax";
    public static final String TAG_DWELLER = "dweller";
    public static final String TAG_PUBLICATED = "publicated";
    public static final String TAG_CHECKOUT = "checkout";
    public static final String TAG_REVIEW = "review";
    public static final String TAG_REFERENCE = "reference";
    public static final String TAG_ATTEND = "attend";


    // ------------------ DADOS PRODUTO ------------------ //
    public static final String TAG_PRODUCT = "product";
    public static final String TAG_MODEL = "model";
    public static final String TAG_SERVICE = "service";
    public static final String TAG_RATING = "rating";
    public static final String TAG_COMMENTARY = "commentary";
    public static final String TAG_SHORTDESCRIPTION = "shortdescription";
    public static final String TAG_BODY = "body";
    public static final String TAG_QUANTITY = "quantity";
    public static final String TAG_EXTENSION = "extension";


    // -------------------- EMPRESAS --------------------- //
    public static final String TAG_COMPANY = "company";
    public static final String TAG_WEBSITE = "website";
    public static final String TAG_ID = "id";
    /**
     * TAG_PRIVACY holds "privacidade", not a word taken from its name.
     */
    public static final String TAG_PRIVACY = "privacidade";
    public static final String TAG_ABOUT = "about";
    public static final String TAG_CHECKLOGO = "checklogo";


    // ----------------------- APPS ---------------------- //
    public static final String TAG_RESTART = "restart";
    public static final String TAG_ANNOUNCE = "announce";
    public static final String TAG_NEWSLETTER = "newsletter";
    /**
     * TAG_SOCIAL holds "redesocial".
     */
    public static final String TAG_SOCIAL = "redesocial";
    public static final String TAG_GUIA = "guia";
    public static final String TAG_CONFIG = "config";
    public static final String TAG_USADOS = "usados";
    public static final String TAG_OFERTA = "oferta";
    public static final String TAG_EMPREGO = "emprego";
    public static final String TAG_PROMOCOES = "promocoes";
    public static final String TAG_LOJAS = "lojas";
    public static final String TAG_TERMS = "terms";
    /**
     * TAG_ACHADOS_PERDIDOS ("achadosperdidos") and TAG_ACHADO_PERDIDO ("achadoperdido", near the
     * end) are two distinct keys that differ by one letter.
     */
    public static final String TAG_ACHADOS_PERDIDOS = "achadosperdidos";
    /**
     * TAG_NOTICIAS ("noticias") and TAG_NOTICIA ("noticia", in the news section) are distinct
     * keys.
     */
    public static final String TAG_NOTICIAS = "noticias";

    // ---------------------- ENTREGA -------------------- //
    public static final String TAG_ENTREGA = "entrega";
    public static final String TAG_DELIVERY = "delivery";
    /**
     * "serverurl" is its own key and does not combine TAG_SERVER ("server") and TAG_URL ("url").
     */
    public static final String TAG_SERVERURL = "serverurl";


    // --------------------- ONIBUS ---------------------- //
    public static final String TAG_SEARCH_BUS = "searchbus";
    public static final String TAG_HORARIOONIBUS = "horarioonibus";
    /**
     * TAG_HORARIOONIBUS and TAG_HORARIOSONIBUS differ only by the "s" after "horario", so the two
     * are easy to swap.
     */
    public static final String TAG_HORARIOSONIBUS = "horariosonibus";


    // --------------------- EMPREGOS -------------------- //
    public static final String TAG_DATABASE = "database";
    /**
     * The name is singular but the value is plural, "searchjobs", while TAG_SEARCH_BUS above holds
     * singular "searchbus".
     */
    public static final String TAG_SEARCH_JOB = "searchjobs";
    public static final String TAG_EDITJOB = "editjob";
    public static final String TAG_JOB = "job";
    public static final String TAG_JOB_TERMS = "jobterms";
    public static final String TAG_CATEGORY = "category";
	public static final String TAG_SUBCATEGORY = "subcategory";
	public static final String TAG_FILTER = "filter";
	public static final String TAG_FILE = "file";
    public static final String TAG_NOTIFICATION = "notification";
    public static final String TAG_TOPIC = "topic";
    public static final String TAG_SERVER = "server";
    public static final String TAG_CV = "cv";


    // ----------------------- NOTICIAS ------------------ //
    public static final String TAG_POST = "post";
    public static final String TAG_TITLE = "title";
    public static final String TAG_DATE = "date";
    public static final String TAG_NOTICIA = "noticia";
    public static final String TAG_RESUME = "resume";
    public static final String TAG_VIDEO = "video";


    // ----------------------- CONTAS -------------------- //
    public static final String TAG_TOKEN = "token";
    /**
     * TAG_ACCOUNT holds "conta".
     */
    public static final String TAG_ACCOUNT = "conta";
    public static final String TAG_BALANCE = "balance";
    public static final String TAG_BONUS = "bonus";


    // --------------------- ANUNCIOS -------------------- //
    public static final String TAG_ANUNCIE_AQUI = "anuncieaqui";
    /**
     * TAG_SEARCHREGISTER holds "registro", which is separate from TAG_REGISTRATION's
     * "registration".
     */
    public static final String TAG_SEARCHREGISTER = "registro";
    public static final String TAG_WHATSAPP = "whatsapp";
    public static final String TAG_URL = "url";
    public static final String TAG_MESA = "mesa";
    public static final String TAG_TEXT = "text";
    /**
     * TAG_OPTIONS holds "opcoes".
     */
    public static final String TAG_OPTIONS = "opcoes";
	/**
	 * The numbered image and position keys are each spelled out in full, and TAG_POSITION's
	 * unnumbered "position" is a sixth, separate position key.
	 */
	public static final String TAG_IMAGE1 = "image1";
	public static final String TAG_IMAGE2 = "image2";
	public static final String TAG_POSITION1 = "position1";
	public static final String TAG_POSITION2 = "position2";
	public static final String TAG_POSITION3 = "position3";
	public static final String TAG_POSITION4 = "position4";
	public static final String TAG_POSITION = "position";
	/**
	 * "editcv" is a separate value from TAG_CV's "cv" and TAG_PANEL_CV's "panelcv"; none is built
	 * from another.
	 */
	public static final String TAG_EDITCV = "editcv";
	public static final String TAG_DAY = "day";
	public static final String TAG_BANNER = "banner";
	public static final String TAG_STORE = "store";
	public static final String TAG_TRENDING = "trending";
	public static final String TAG_PANEL = "panel";
    /**
     * Each of the four panel values below starts with TAG_PANEL's "panel", so a prefix test on
     * "panel" matches all five, and only an exact comparison tells them apart.
     */
    public static final String TAG_PANEL_NOTICIAS = "panelnoticias";
    public static final String TAG_PANEL_CV = "panelcv";
    public static final String TAG_PANEL_PEDIDOS = "panelpedidos";
    public static final String TAG_PANEL_VAGAS = "panelvagas";
	
	public static final String TAG_ACHADO_PERDIDO = "achadoperdido";
	/**
	 * TAG_CHAT ("chat") and TAG_CHATS ("chats") differ only by the final "s".
	 */
	public static final String TAG_CHAT = "chat";
	public static final String TAG_CHATS = "chats";
	public static final String TAG_WARRANTY = "warranty";
	public static final String TAG_HIRING = "hiring";
	public static final String TAG_APP = "app";
	
}
