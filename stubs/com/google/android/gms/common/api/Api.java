// Stand-in for com.google.android.gms.common.api.Api (Google Play Services common): only a token naming an API.
package com.google.android.gms.common.api;

public final class Api {
	private final String name;

	public Api(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
