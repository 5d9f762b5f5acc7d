/*
 * Holds a search text together with the service it applies to, as plain settable fields that start
 * as null.
 */
package br.com.teldevio.activity.classes;

public class Busca {

    private String search;
    private String service;

    public Busca() {}

    public String getSearch() {
        return search;
    }

    public void setSearch(String search) {
        this.search = search;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }
}
