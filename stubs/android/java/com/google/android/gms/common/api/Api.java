// Stand-in for com.google.android.gms.common.api.Api (Play services base), which no registry
// serves: names an API that GoogleApiClient.Builder.addApi takes (the Places constants).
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
