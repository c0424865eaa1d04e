// Stand-in for Google Play services' Api: only a token passed to GoogleApiClient.Builder.addApi.
// Written for this project.
package com.google.android.gms.common.api;

public final class Api {
}
