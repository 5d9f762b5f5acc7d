/*
 * One row of the local response store: a service's raw response text, keyed by service and id,
 * with the date it was stored kept as a string. ManageGuiaTest shows one row kept per (service,
 * id) pair.
 */
package br.com.teldevio.database;

public class Contract {

    private String response;
    private String service;
    private String date;
    private long id;

    public Contract() {}

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
