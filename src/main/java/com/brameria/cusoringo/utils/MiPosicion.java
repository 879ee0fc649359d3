/*
 * Tracks the device position through Google Play services' fused location provider. Each
 * constructor builds a GoogleApiClient and a LocationRequest, then connects. Once connected,
 * onConnected stores the last known fix and asks for periodic updates. Each update goes through
 * setLocation into the static ultimaPosicion and, when a callback was given, on to that callback.
 * getLocation reads the stored fix on demand, and desconectar and conectar stop and restart the
 * client.
 */
package com.brameria.cusoringo.utils;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class MiPosicion implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private CustomCallback cc;
    private Context contexto;

    private GoogleApiClient mGoogleApiClient;

    private LocationRequest mLocationRequest;

    /**
     * Static, so it is shared by every instance: a fix received by any MiPosicion overwrites it,
     * and it stays null until a first fix is stored.
     */
    static Location ultimaPosicion; // Última posición obtenida

    public interface CustomCallback {
        void positionCallback(Location location);
    }



    /**
     * The request is created before connect because onConnected uses it to start updates.
     */
    public MiPosicion(Context contexto, CustomCallback callback) {
        this.contexto = contexto;
        cc = callback;
        buildGoogleApiClient();
        createLocationRequest();
        mGoogleApiClient.connect();
    }

    /**
     * No callback is kept here, so cc stays null and fixes are only stored for getLocation,
     * without being logged.
     */
    public MiPosicion(Context contexto) {
        this.contexto = contexto;
        buildGoogleApiClient();
        createLocationRequest();
        mGoogleApiClient.connect();
    }

    private void setLocation(Location loc) {

        ultimaPosicion = loc;

        if (cc != null) {
            Log.e("POSICION", "Actualizacion de posicion latitud " + ultimaPosicion.getLatitude() + " long " + ultimaPosicion.getLongitude() );
            cc.positionCallback(ultimaPosicion);
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        Location posicionActual = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);


        // Stored even when null, which replaces any earlier fix held by ultimaPosicion with null.
        ultimaPosicion = posicionActual; // Actualizar la última posición

        // Updates are requested before the null check, so a device with no last known fix still
        // receives later fixes through onLocationChanged.
        startLocationUpdates();

        if (posicionActual == null) {
            Log.e("POSICION","Actualizacion de posicio nnula");
         } else {
            setLocation(posicionActual);
        }
    }

    public void desconectar() {
        Log.w("POSICION", "Desconectando 1 " + mGoogleApiClient.isConnected());
        mGoogleApiClient.disconnect();
        Log.w("POSICION", "Desconectando 2 " + mGoogleApiClient.isConnected());
    }

    public void conectar () {
        // Reconnecting triggers onConnected again, which re-reads the last fix and requests
        // updates again.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    public Location getLocation() {

        if (ultimaPosicion == null) {
            Log.e("POSICION", "Devolviendo ultima posicion nula");

        } else {
            Log.e("POSICION", "Devolviendo posicion lat " + ultimaPosicion.getLatitude() + " long " + ultimaPosicion.getLongitude());
        }
        // Null when no fix has been stored yet, or when the last onConnected found no last known
        // location.
        return ultimaPosicion;
    }

    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(contexto)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        // Values are in milliseconds. Updates aim for one every 10 s but are accepted as often as
        // every 5 s.
        mLocationRequest.setInterval(10000);
        mLocationRequest.setFastestInterval(5000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
    }

    protected void startLocationUpdates() {
        LocationServices.FusedLocationApi.requestLocationUpdates(
                mGoogleApiClient, mLocationRequest, this);
    }

    @Override
    public void onLocationChanged(Location location) {
        if (mGoogleApiClient != null) {
            Log.w("POSICION", "locationChanged " + mGoogleApiClient.isConnected());
            setLocation(location);
        }
    }

}
