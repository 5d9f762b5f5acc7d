/*
 * Gathers everything a store page shows: company data, logo, gallery, menu groups with their sizes
 * and extras, discounts, business hours, neighbourhoods, payment types, reviews and service
 * groups. Each list starts empty and its getter returns the live list, so callers fill or read it
 * in place. Only anuncio, logo and the gallery list can be replaced through setters. The logo is
 * transient and has a setter but no getter.
 */
package br.com.privemex.store.loja.classes;

import android.graphics.Bitmap;

import br.com.privemex.store.delivery.classes.AdicionalDeliveryList;
import br.com.privemex.store.delivery.classes.Neighborhood;
import br.com.privemex.store.delivery.classes.SubCategoryDeliveryList;

import java.util.ArrayList;
import java.util.List;

public class StoreMobile {

	private InfoCompany anuncio;

	/**
	 * Transient, so serialization that honours the keyword leaves it out; it is attached through
	 * setLogo.
	 */
	private transient Bitmap logo;

	private List<ImageGallery> imagegallerylist = new ArrayList<>();

	// menu groups: categorydeliverylist.get(g) names the group whose items are menulist.get(g)
	private List<Subcategory> categorydeliverylist = new ArrayList<>();

	/**
	 * Each MenuList holds one group's items together with that group's per-item option lists.
	 */
	private List<MenuList> menulist = new ArrayList<>();

	// size names and extras, by group
	private List<SubCategoryDeliveryList> subcategorylist = new ArrayList<>();

	private List<AdicionalDeliveryList> adicionallist = new ArrayList<>();

	private List<Discount> discountlist = new ArrayList<>();

	/**
	 * Unlike the lists, it has no default and stays null until filled.
	 */
	private BusinessTime time;

	private List<Neighborhood> neighborhoodlist = new ArrayList<>();

	private List<PaymentType> paymentlist = new ArrayList<>();

	/**
	 * Reviews reuse NoticiaClass, whose companyid and productid say what is reviewed.
	 */
	private List<NoticiaClass> reviewlist = new ArrayList<>();

	// services by group, named by servicecategorylist (schedule tab)
	private List<DiscountList> servicelist = new ArrayList<>();

	private List<Subcategory> servicecategorylist = new ArrayList<>();

	public InfoCompany getAnuncio() {
		return anuncio;
	}

	public void setAnuncio(InfoCompany anuncio) {
		this.anuncio = anuncio;
	}

	public void setLogo(Bitmap logo) {
		this.logo = logo;
	}

	public List<ImageGallery> getImagegallerylist() {
		return imagegallerylist;
	}

	/**
	 * Replaces the reference, so a list obtained earlier from getImagegallerylist no longer
	 * reflects this object.
	 */
	public void setImagegallerylist(List<ImageGallery> imagegallerylist) {
		this.imagegallerylist = imagegallerylist;
	}

	public List<Subcategory> getCategorydeliverylist() {
		return categorydeliverylist;
	}

	public List<MenuList> getMenulist() {
		return menulist;
	}

	public List<SubCategoryDeliveryList> getSubcategorylist() {
		return subcategorylist;
	}

	public List<AdicionalDeliveryList> getAdicionallist() {
		return adicionallist;
	}

	public List<Discount> getDiscountlist() {
		return discountlist;
	}

	public BusinessTime getTime() {
		return time;
	}

	public List<Neighborhood> getNeighborhoodlist() {
		return neighborhoodlist;
	}

	public List<PaymentType> getPaymentlist() {
		return paymentlist;
	}

	public List<NoticiaClass> getReviewlist() {
		return reviewlist;
	}

	public List<DiscountList> getServicelist() {
		return servicelist;
	}

	public List<Subcategory> getServicecategorylist() {
		return servicecategorylist;
	}

}
