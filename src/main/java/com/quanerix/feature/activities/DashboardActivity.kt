/*
 * Shows the dashboard: a banner, share, privacy and user-details buttons, and a three-column grid
 * of partner entries built from a fixed list. On start it checks location permission through the
 * base activity's permission helper, which reports back through the PermissionAskListener
 * callbacks this activity implements. Once permission is granted and the shared-preference flag
 * says no location is stored yet, it asks the fused location provider for updates, keeps the first
 * result and stops listening. The newest coordinates are written as strings to the signed-in
 * user's Firebase profile, and only a successful write sets the flag that stops later requests.
 */
package com.quanerix.feature.activities

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.firebase.auth.FirebaseAuth
import com.squareup.picasso.Picasso
import com.quanerix.R
import com.quanerix.base.BaseActivity
import com.quanerix.common.appManager.PermissionManager
import com.quanerix.common.constants.BaseConstants
import com.quanerix.common.interfaces.PermissionAskListener
import com.quanerix.feature.adapter.MedPartnerAdapter
import com.quanerix.model.MedPartnerDataModel
import com.quanerix.firebase.FirebaseUserProfile
import com.quanerix.storage.sharedPrefStorage.SharedPrefManager
import de.hdodenhof.circleimageview.CircleImageView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Passes itself as the PermissionAskListener to askApplicationPermission, so the permission
 * outcome comes back to the three callbacks below.
 */
class DashboardActivity : BaseActivity(), PermissionAskListener{

    /*This Class is actually a dashboard activity which display dashboard data and navigate to other options */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard)
        BaseConstants.logEvent("DashboardActivity",this)
        findViewById<RecyclerView>(R.id.recyclerviewPartners).setHasFixedSize(true)
        // Three columns, vertical scroll: the 16 partner entries fill five full rows of three, and
        // the sixteenth sits alone in a sixth row.
        findViewById<RecyclerView>(R.id.recyclerviewPartners).layoutManager=GridLayoutManager(this,3,GridLayoutManager.VERTICAL,false)

        // The permission is requested only when it is missing; the outcome arrives through the
        // PermissionAskListener callbacks below. When it is already granted, onPermissionGranted
        // runs straight away, so a location not yet uploaded is requested again.
        if(PermissionManager.isAllPermissionsGranted(PermissionManager.PERMISSION_LOCATION).not()) {
            askApplicationPermission(PermissionManager.PERMISSION_LOCATION,this)
        } else {
            onPermissionGranted()
        }
        // A failure to load the banner is only logged, so the rest of the screen is still set up.
        try {
            Picasso.get().load(R.drawable.banner).into(findViewById<ImageView>(R.id.imageviewTopBanner))
        } catch (e: Exception) {
            BaseConstants.print("exception occured for loading banner ")
        }

        findViewById<CardView>(R.id.cardViewShareApp).setOnClickListener {
            BaseConstants.logEvent("AppShareClick", this@DashboardActivity)
            // A plain-text ACTION_SEND wrapped in a chooser lets the user pick any app that
            // accepts shared text.
            val sharingIntent = Intent()
            sharingIntent.action = Intent.ACTION_SEND
            sharingIntent.type = "text/plain"
            sharingIntent.putExtra(Intent.EXTRA_TEXT, "Download the app now. https://play.google.com/store/apps/details?id=com.quanerix")
            startActivity(Intent.createChooser(sharingIntent, "Share via"))
        }

        findViewById<ImageView>(R.id.imageviewTopBanner).setOnClickListener {
            BaseConstants.logEvent("DashboardTopBannerClick", this@DashboardActivity)
            openAppInPlayStore()
        }

        findViewById<CircleImageView>(R.id.userPrivacyImageView).setOnClickListener {
            BaseConstants.logEvent("PrivacyClick", this@DashboardActivity)
            startIntent(Intent(this,PrivacyActivity::class.java))
        }

        findViewById<CircleImageView>(R.id.userDetailsImageView).setOnClickListener {
            BaseConstants.logEvent("UserDetailsClick", this@DashboardActivity)
            startIntent(Intent(this,UserDetailsActivity::class.java))
        }

        // The partner entries are fixed in code, with ids 1 to 16 in display order; changing the
        // grid means editing this list.
        val partnerList :MutableList<MedPartnerDataModel> = mutableListOf()
        partnerList.add(MedPartnerDataModel(1,"Medlife","https://www.medlife.com/"))
        partnerList.add(MedPartnerDataModel(2,"1mg","https://www.1mg.com/"))
        partnerList.add(MedPartnerDataModel(3,"Jiva","https://www.jiva.com/"))
        partnerList.add(MedPartnerDataModel(4,"mFine","https://www.mfine.co/"))
        partnerList.add(MedPartnerDataModel(5,"Sasta Sundar","https://www.sastasundar.com/"))
        partnerList.add(MedPartnerDataModel(6,"Net Med","https://www.netmeds.com/"))
        partnerList.add(MedPartnerDataModel(7,"Zoylo","https://www.zoylo.com/"))
        partnerList.add(MedPartnerDataModel(8,"Med Plus","https://www.medplusmart.com/"))
        partnerList.add(MedPartnerDataModel(9,"Practo","https://www.practo.com/"))
        partnerList.add(MedPartnerDataModel(10,"MediBuddy","https://www.medibuddy.in/"))
        partnerList.add(MedPartnerDataModel(11,"Health Care","https://hcah.in/"))
        partnerList.add(MedPartnerDataModel(12,"Myra","https://myra.app/express/page/home"))
        partnerList.add(MedPartnerDataModel(13,"Himalaya","https://himalayawellness.in/"))
        partnerList.add(MedPartnerDataModel(14,"Lybrate","https://www.lybrate.com/"))
        partnerList.add(MedPartnerDataModel(15,"Patanjali","https://www.patanjaliayurved.net/"))
        partnerList.add(MedPartnerDataModel(16,"Meds On Way","https://www.medsonway.com/m.medsonway/"))

        // The adapter gets this activity as its context and the list to show in the grid.
        val medPartnerAdapter : MedPartnerAdapter = MedPartnerAdapter(this,partnerList)
        medPartnerAdapter.notifyDataSetChanged()
        findViewById<RecyclerView>(R.id.recyclerviewPartners).adapter = medPartnerAdapter
    }

    fun openAppInPlayStore(){
        // ACTION_VIEW on a web URI is handled by whichever app the system picks for that link.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://bit.ly/342OcWj")))
    }


    //Permission interface callback as onPermissionPreviouslyDenied
    override fun onPermissionPreviouslyDenied() {
        // Request the Permission Again
        askApplicationPermission(PermissionManager.PERMISSION_LOCATION,this)
    }

    //Permission interface callback as onPermissionPreviouslyDeniedWithNeverAskAgain
    override fun onPermissionPreviouslyDeniedWithNeverAskAgain() {
        // The system no longer shows the dialog after "never ask again", so the user is sent to
        // this app's settings page to grant location by hand.
        startIntent(getIntentToOpenAppSettings(this))
    }

    //Permission interface callback as onPermissionGranted
    override fun onPermissionGranted() {
     try {
         //calling it to get location updated on firebase only once
         if (SharedPrefManager.isLocationUpdated().not()) {
             CoroutineScope(Dispatchers.Default).launch {
                 // The callback removes itself at its first result, so these timings only affect
                 // how soon that single fix arrives: at most one update every 3000 ms, aiming for
                 // one every 10000 ms, at high accuracy.
                 val mLocationRequest = LocationRequest()
                 mLocationRequest.interval = 10000
                 mLocationRequest.fastestInterval = 3000
                 mLocationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
                 // Results are delivered on the main looper, so the callback runs on the UI thread
                 // even though the request is made from a background coroutine.
                 LocationServices.getFusedLocationProviderClient(this@DashboardActivity)
                     .requestLocationUpdates(
                         mLocationRequest,
                         callback,
                         Looper.getMainLooper()
                     )
             }
         }
     }catch (e:Exception){

     }
    }


    //Location Callback func to get current location
    var callback: LocationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult?) {
            super.onLocationResult(locationResult)
            // Unregistering at the first result makes the request one-shot; passing this keeps the
            // same callback instance that was registered.
            LocationServices.getFusedLocationProviderClient(this@DashboardActivity)
                .removeLocationUpdates(this)
            // A null or empty result is dropped, and the stored flag stays false, so the next
            // dashboard start or permission grant requests location again.
            if (locationResult != null && locationResult.locations.size > 0) {
                // The last element is the newest fix in the batch; with three locations the index
                // is 2.
                val latestlocationIndex = locationResult.locations.size - 1
                val latitude = locationResult.locations[latestlocationIndex].latitude.toString()
                val longitude = locationResult.locations[latestlocationIndex].longitude.toString()
                updateCurrentUserLatLang(latitude,longitude)
            }
        }
    }

    //Call updateUserProfile() to update user's current location latitude and longitude
    private fun updateCurrentUserLatLang(latitude:String,longitude:String){
        // The profile write runs on the IO dispatcher, off the main thread the callback runs on.
        CoroutineScope(Dispatchers.IO).launch {
            val latLangMapToUpload = HashMap<String, String>()
            latLangMapToUpload["latitude"] = latitude
            latLangMapToUpload["longitude"] = longitude

            val auth = FirebaseAuth.getInstance()
            val firebaseUser = auth.currentUser
            // Without a signed-in user the coroutine ends here: nothing is uploaded and the flag
            // stays unset.
            val uid = firebaseUser?.uid ?: return@launch

            val firebaseUserProfile = FirebaseUserProfile()
            // updateUserProfile returns whether the write succeeded, and that result decides
            // whether the flag below is set.
            val isLocationUpdated = firebaseUserProfile.updateUserProfile(latLangMapToUpload,uid)

            // The flag is set only after a successful profile update, so a failed upload is
            // retried the next time the dashboard starts or permission is granted.
            if (isLocationUpdated){
                SharedPrefManager.setLocationUpdated(true)
            }
        }
    }

    //Builds an intent that opens this app's system settings page
    fun getIntentToOpenAppSettings(context: Context): Intent {
        // This action string opens the system page for one app's details, and the package: URI
        // built below names this app as the one to show.
        val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
        intent.data = Uri.fromParts("package", context.packageName, null)
        return intent
    }


}
