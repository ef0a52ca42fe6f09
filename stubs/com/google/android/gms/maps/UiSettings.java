// Stand-in for Google Play services' maps UiSettings (a map renderer's controls, of which it draws none).
package com.google.android.gms.maps;

public final class UiSettings {

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
