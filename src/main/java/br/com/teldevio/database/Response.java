/*
 * Holds one reply as public fields with getter and setter pairs. There is a version number, one
 * string per content section, and five string lists. Because the fields are public, they can be
 * read or set without going through the accessors.
 */
package br.com.teldevio.database;

import java.util.ArrayList;
import java.util.List;

public class Response {

    /**
     * A new instance starts with version 0.
     */
    public long version;
    /**
     * The string fields start as null until a setter or direct assignment fills them.
     */
    public String carrossel;
    public String guia;
    public String promocoes;
    public String delivery;
    public String lojas;
    public String noticias;
    public String achados;
    public String emprego;
    public String onibus;
    /**
     * Each list starts as an empty ArrayList, so its getter returns a non-null list until a setter
     * is given null.
     */
    public List<String> categorialist = new ArrayList<>();
    public List<String> anunciolist = new ArrayList<>();
    public List<String> discountlist = new ArrayList<>();
    public List<String> noticialist = new ArrayList<>();
    public List<String> achadolist = new ArrayList<>();

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public String getCarrossel() {
        return carrossel;
    }

    public void setCarrossel(String carrossel) {
        this.carrossel = carrossel;
    }

    public String getGuia() {
        return guia;
    }

    public void setGuia(String guia) {
        this.guia = guia;
    }

    public String getPromocoes() {
        return promocoes;
    }

    public void setPromocoes(String promocoes) {
        this.promocoes = promocoes;
    }

    public String getDelivery() {
        return delivery;
    }

    public void setDelivery(String delivery) {
        this.delivery = delivery;
    }

    public String getLojas() {
        return lojas;
    }

    public void setLojas(String lojas) {
        this.lojas = lojas;
    }

    public String getNoticias() {
        return noticias;
    }

    public void setNoticias(String noticias) {
        this.noticias = noticias;
    }

    public String getAchados() {
        return achados;
    }

    public void setAchados(String achados) {
        this.achados = achados;
    }

    public String getEmprego() {
        return emprego;
    }

    public void setEmprego(String emprego) {
        this.emprego = emprego;
    }

    public String getOnibus() {
        return onibus;
    }

    public void setOnibus(String onibus) {
        this.onibus = onibus;
    }

    /**
     * Returns the held list itself, so changes made by the caller change this object.
     */
    public List<String> getAnunciolist() {
        return anunciolist;
    }

    /**
     * Keeps the given list reference, so the caller's later edits to it show through here.
     */
    public void setAnunciolist(List<String> anunciolist) {
        this.anunciolist = anunciolist;
    }

    public List<String> getCategorialist() {
        return categorialist;
    }

    public void setCategorialist(List<String> categorialist) {
        this.categorialist = categorialist;
    }

    public List<String> getDiscountlist() {
        return discountlist;
    }

    public void setDiscountlist(List<String> discountlist) {
        this.discountlist = discountlist;
    }

    public List<String> getNoticialist() {
        return noticialist;
    }

    public void setNoticialist(List<String> noticialist) {
        this.noticialist = noticialist;
    }

    public List<String> getAchadolist() {
        return achadolist;
    }

    public void setAchadolist(List<String> achadolist) {
        this.achadolist = achadolist;
    }
}
