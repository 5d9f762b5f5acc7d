/*
 * Holds a Login, an address flag and six long counts, read through getters. Its fields are
 * package-private and have no setters, so only code in this package or something writing the
 * fields directly can fill them.
 */
package br.com.privemex.activity.classes;

import br.com.privemex.store.loja.classes.Login;

public class Counter {

	Login login;
	boolean address;
	long orders;
	long chats;
	long reviews;
	long posts;
	long cv;
	long jobs;
	
	public Counter() {

	}

	public Login getLogin() {
		return this.login;
	}

	public boolean getAddress()	{
		return this.address;
	}

	public long getOrders()	{
		return this.orders;
	}

	public long getChats()	{
		return this.chats;
	}

	public long getReviews()	{
		return this.reviews;
	}

	public long getPosts()	{
		return this.posts;
	}

	public long getCv()	{
		return this.cv;
	}

	public long getJobs()	{
		return this.jobs;
	}

}
