/*
 * Mutable bean for one schedule entry: an id, name, pagename and obs, then two groups, a and b,
 * each made of a departure and four numbered day/time string pairs, plus server and serverurl.
 * Each field has a plain getter and setter with no checks or conversion, so anything stored,
 * including null, is returned as is. The string fields other than server and serverurl start as
 * empty strings, so a freshly built object yields "" from those getters rather than null.
 */
package br.com.privemex.informative;

public class HorarioOnibusClass {

	private long id;

	private String name = "";

	private String pagename = "";

	private String obs = "";
	
	/**
	 * Group a: one departure string followed by day/time pairs numbered 1 to 4, each number
	 * pairing an aNday with an aNtime.
	 */
	private String adeparture = "";

	private String a1day = "";

	private String a1time = "";

	private String a2day = "";

	private String a2time = "";

	private String a3day = "";

	private String a3time = "";

	private String a4day = "";

	private String a4time = "";
	
	/**
	 * Group b mirrors group a field for field, with a departure and four numbered day/time pairs.
	 */
	private String bdeparture = "";

	private String b1day = "";

	private String b1time = "";

	private String b2day = "";

	private String b2time = "";

	private String b3day = "";

	private String b3time = "";

	private String b4day = "";

	private String b4time = "";
	
	/**
	 * Unlike the other strings, server and serverurl have no initializer and start null.
	 */
	private String server;

	private String serverurl;

	/**
	 * The no-argument constructor only leaves the field defaults in place: id 0, empty strings,
	 * and null for server and serverurl.
	 */
	public HorarioOnibusClass(){

	}	

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPagename() {
		return pagename;
	}

	public void setPagename(String pagename) {
		this.pagename = pagename;
	}

	public String getObs() {
		return obs;
	}

	public void setObs(String obs) {
		this.obs = obs;
	}

	public String getAdeparture() {
		return adeparture;
	}

	public void setAdeparture(String adeparture) {
		this.adeparture = adeparture;
	}


	public String getA1day() {
		return a1day;
	}

	public void setA1day(String a1day) {
		this.a1day = a1day;
	}

	public String getA1time() {
		return a1time;
	}

	public void setA1time(String a1time) {
		this.a1time = a1time;
	}

	public String getA2day() {
		return a2day;
	}

	public void setA2day(String a2day) {
		this.a2day = a2day;
	}

	public String getA2time() {
		return a2time;
	}

	public void setA2time(String a2time) {
		this.a2time = a2time;
	}

	public String getA3day() {
		return a3day;
	}

	public void setA3day(String a3day) {
		this.a3day = a3day;
	}

	public String getA3time() {
		return a3time;
	}

	public void setA3time(String a3time) {
		this.a3time = a3time;
	}

	public String getA4day() {
		return a4day;
	}

	public void setA4day(String a4day) {
		this.a4day = a4day;
	}

	public String getA4time() {
		return a4time;
	}

	public void setA4time(String a4time) {
		this.a4time = a4time;
	}

	public String getBdeparture() {
		return bdeparture;
	}

	public void setBdeparture(String bdeparture) {
		this.bdeparture = bdeparture;
	}


	public String getB1day() {
		return b1day;
	}

	public void setB1day(String b1day) {
		this.b1day = b1day;
	}

	public String getB1time() {
		return b1time;
	}

	public void setB1time(String b1time) {
		this.b1time = b1time;
	}

	public String getB2day() {
		return b2day;
	}

	public void setB2day(String b2day) {
		this.b2day = b2day;
	}

	public String getB2time() {
		return b2time;
	}

	public void setB2time(String b2time) {
		this.b2time = b2time;
	}

	public String getB3day() {
		return b3day;
	}

	public void setB3day(String b3day) {
		this.b3day = b3day;
	}

	public String getB3time() {
		return b3time;
	}

	public void setB3time(String b3time) {
		this.b3time = b3time;
	}

	public String getB4day() {
		return b4day;
	}

	public void setB4day(String b4day) {
		this.b4day = b4day;
	}

	public String getB4time() {
		return b4time;
	}

	public void setB4time(String b4time) {
		this.b4time = b4time;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public String getServerurl() {
		return serverurl;
	}

	public void setServerurl(String serverurl) {
		this.serverurl = serverurl;
	}

}
