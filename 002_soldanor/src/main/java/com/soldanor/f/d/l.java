package com.soldanor.f.d;

public class l {

	private final ab<ag> a;
	
	public l(com.soldanor.init.Logger2 logger) {
		this.a = ab.a(logger);
	}
	
	public l a(String name) {
		return new l(a.k(name));
	}
	
	public v b(String name) {
		return new x(this, name);
	}
	
	public v a(String name, m meta) {
		if (meta instanceof n) {
			final n attributed = (n) meta;
			// collect the attributes of the sender
			final ae wi = new ae();
			attributed.a(wi);
			return new y(this, name, wi, attributed);
		} else {
			// With assertions enabled this throws; otherwise only the name is kept, without
			// attributes.
			assert(false);
			return b(name);
		}
	}

	// conversion from one face to another
	public v a(v from) {
		if (from instanceof w) {
			final w smart = (w) from;
			return new z(this, smart);
		} else {
			// Throws if assertions are enabled; otherwise returns a wrapper without the source.
			assert(false);
			return a();
		}
	}
	
	public v a() {
		return new aa(this);
	}
	
	public com.soldanor.init.Logger2 b() {
		return a;
	}
	
	public void a(com.soldanor.init.LogLevel ll, String m, Throwable t, String sender) {
		// Checks the level first, so no wrapper is built for a disabled level.
		if (a(ll)) {
			b(sender).a(ll, m, t);
		}
	}
	
	public void a(com.soldanor.init.LogLevel ll, String m, String sender) {
		if (a(ll)) {
			b(sender).a(ll, m);
		}
	}
	
	public void a(com.soldanor.init.LogLevel ll, String m, Throwable t, v meta) {
		if (a(ll)) {
			a(meta).a(ll, m, t);
		}
	}
	
	public void a(com.soldanor.init.LogLevel ll, String m, v meta) {
		if (a(ll)) {
			a(meta).a(ll, m);
		}
	}

	public boolean a(com.soldanor.init.LogLevel ll) {
		return a.a(ll);
	}
}
