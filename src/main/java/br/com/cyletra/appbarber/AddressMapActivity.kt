/*
 * Shows a Google map and turns on the my-location layer once both the map and the fine-location
 * permission are available. onCreate asks the fragment for the map asynchronously. onMapReady
 * stores the map, registers the location listeners and calls enableMyLocation, which either
 * enables the layer or requests the permission. The permission callback runs enableMyLocation
 * again on grant, or sets permissionDenied so that onResumeFragments handles the denial once.
 */
package br.com.cyletra.appbarber

import android.Manifest
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment

class AddressMapActivity : AppCompatActivity(), GoogleMap.OnMyLocationButtonClickListener,
    GoogleMap.OnMyLocationClickListener, OnMapReadyCallback, ActivityCompat.OnRequestPermissionsResultCallback {

    private var mMap: GoogleMap? = null

    private var permissionDenied = false
    private var map: GoogleMap? = null
    companion object {
        private const val LOCATION_PERMISSION_REQUEST_CODE = 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address_map)

        val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)
    }

    override fun onMapReady(googleMap: GoogleMap) {
        map = googleMap
        googleMap.setOnMyLocationButtonClickListener(this)
        googleMap.setOnMyLocationClickListener(this)
       enableMyLocation()
    }

    private fun enableMyLocation() {
        // Guards against a call made before onMapReady has stored the map.
        if (map == null) {
            return
        }
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
            == PackageManager.PERMISSION_GRANTED) {
            map?.isMyLocationEnabled = true
        } else {
            requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), LOCATION_PERMISSION_REQUEST_CODE)
        }
    }
    override fun onMyLocationButtonClick(): Boolean {
        Toast.makeText(this, "MyLocation button clicked", Toast.LENGTH_SHORT).show()
        // Returning false lets the map carry out its default action of moving the camera to the
        // user's location.
        return false
    }

    override fun onMyLocationClick(location: Location) {
        Toast.makeText(this, "Current location:\n$location", Toast.LENGTH_LONG).show()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            LOCATION_PERMISSION_REQUEST_CODE ->

        if (ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.ACCESS_FINE_LOCATION)
            == PackageManager.PERMISSION_GRANTED) {
            enableMyLocation()
        }else{
            permissionDenied = true
            }

        }
    }

    override fun onResumeFragments() {
        super.onResumeFragments()
        // The denial is handled here rather than in the permission callback, and the flag is reset
        // so that each denial is handled only once.
        if (permissionDenied) {
        showMissingPermissionError()
        permissionDenied = false
        }
    }

    private fun showMissingPermissionError() {
    }


}
