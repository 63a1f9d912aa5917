// Stand-in for Google Play services' Api, which no registry serves: names an API a
// GoogleApiClient is built with (here only Wearable.API).
package com.google.android.gms.common.api;

public final class Api {
}
