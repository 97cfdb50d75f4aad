/*
 * Keeps one Cookies collection addressed by cookie name, with lookup, removal and replacement.
 * Every searching or changing method locks the collection object itself, so other code that locks
 * the same object sees each change whole.
 */
package com.zaltelio.http.cookie;

import java.util.Iterator;

public class DefaultCookieStore implements CookieStore {

	private final Cookies cookie;
	
	public DefaultCookieStore(Cookies cookie) {
		this.cookie = cookie;
	}
	
	@Override
	public Cookies allCookie() {
		// Hands out the shared collection itself without locking, so a caller that iterates it
		// should lock it the same way.
		return cookie;
	}

	@Override
	public boolean remove(String name) {
		synchronized (cookie) {
		    // Stops at the first cookie whose name matches exactly.
		    Iterator<Cookie> it = cookie.iterator();
		    while(it.hasNext()) {
		        if(it.next().getName().equals(name)) {
		        	it.remove();
		        	return true;
		        }
		    }
		}
	    return false;
	}

	@Override
	public Cookie get(String name) {
		synchronized (cookie) {
		    Iterator<Cookie> it = cookie.iterator();
		    while(it.hasNext()) {
		       Cookie c;
		       if((c = it.next()).getName().equals(name)) {
		           return c;
		       }
		    }
		}
		return null;
	}

	@Override
	public void add(Cookie cookie) {
		// Drops every cookie with the same name first, so an invalid cookie acts as a delete of
		// the old one.
		synchronized (this.cookie) {
			Iterator<Cookie> i =  this.cookie.iterator();
			while(i.hasNext()) {
				if(i.next().getName().equals(cookie.getName())) {
					i.remove();
				}
			}
			if(cookie.isValid()) {
				this.cookie.add(cookie);
			}
		}
	}

	@Override
	public void clear() {
		synchronized (cookie) {
			cookie.clear();
		}
	}

	@Override
	public String toString() {
		return "DefaultCookieStore{" +
				"cookie=" + cookie +
				'}';
	}
}
