// Stand-in for Google Play services' Result, which no registry serves: the answer of a call.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
