/*
 * Runs the app's main screen: it starts the ads and networking libraries, asks for the phone-call
 * permission, sets up a side drawer, and puts HomeFragment into the frm_layout container. The side
 * menu adapter reports the tapped row position, and onCreate maps that number to a fragment swap,
 * a call dialog or a store link. The playback time and seek views are held in companion fields so
 * they can be reached without an instance. Back presses pop fragments, and once the back stack is
 * empty the app is marked offline, both services are stopped and the task closes.
 */
package com.ralsalia.radiopunjabtoday2018.activities

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.androidnetworking.AndroidNetworking
import com.google.android.gms.ads.MobileAds
import com.ralsalia.radiopunjabtoday2018.R
import com.ralsalia.radiopunjabtoday2018.adapters.SideMenuAdapter
import com.ralsalia.radiopunjabtoday2018.fragments.DownloadAudioFragment
import com.ralsalia.radiopunjabtoday2018.fragments.HomeFragment
import com.ralsalia.radiopunjabtoday2018.fragments.WebviewFragment
import com.ralsalia.radiopunjabtoday2018.service.BackgroundService
import com.ralsalia.radiopunjabtoday2018.service.PlayerService
import com.ralsalia.radiopunjabtoday2018.service.SettingManager

class HomeActivity : AppCompatActivity() {
    /**
     * These are assigned only in onCreate, so reading them before any HomeActivity has been
     * created throws, and they always point at the views of the most recently created instance.
     */
    companion object {
        lateinit var tvStartTime: TextView
        lateinit var tvEndTime: TextView
        lateinit var seekBr: SeekBar
    }

      lateinit var frmAd: FrameLayout
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        MobileAds.initialize(this)
        tvStartTime = findViewById(R.id.tv_start)
        tvEndTime = findViewById(R.id.tv_end)
        seekBr = findViewById(R.id.seek)
        AndroidNetworking.initialize(this)
        checkRunTimePermission()

        // While the drawer slides, the content moves with it by offset times drawer width; for
        // example, an offset of 0.5 on a 300 px drawer shifts it 150 px.
        val toggle = object : ActionBarDrawerToggle(this, findViewById<DrawerLayout>(R.id.drawer_layout), findViewById<Toolbar>(R.id.toolbar), R.string.drawer_open, R.string.drawer_close) {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                super.onDrawerSlide(drawerView, slideOffset)
                // Push the main content along with the opening drawer
                findViewById<ConstraintLayout>(R.id.constraint).translationX = slideOffset * drawerView.width
                // Raising the drawer in child order and relaying keeps it drawn over the moved
                // content, and the transparent scrim leaves that content undimmed.
                findViewById<DrawerLayout>(R.id.drawer_layout).bringChildToFront(drawerView)
                findViewById<DrawerLayout>(R.id.drawer_layout).requestLayout()
                findViewById<DrawerLayout>(R.id.drawer_layout).setScrimColor(Color.TRANSPARENT)
            }

        }
        // The toolbar's own indicator is hidden, so the drawer is opened from the iv_menu image
        // instead.
        toggle.isDrawerIndicatorEnabled = false
        findViewById<DrawerLayout>(R.id.drawer_layout).addDrawerListener(toggle)
        toggle.syncState()
        // This goes through callFragment, so the home screen is itself a back-stack entry, and one
        // back press from it empties the stack and closes the app.
        callFragment(HomeFragment())
        findViewById<ImageView>(R.id.iv_menu).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                // The check matches the current icon against the menu drawable by constant state:
                // if they match, the drawer opens, and any other icon makes the button act as
                // back.
                if (findViewById<ImageView>(R.id.iv_menu).drawable.constantState == ContextCompat.getDrawable(this@HomeActivity, R.drawable.menu)!!.constantState) {
                    findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(Gravity.START)
                } else
                    onBackPressed()
            }
        })

        // Titles and icons are parallel lists whose indexes are the positions handled below, so
        // reordering either list changes what each row does.
        val titleList = listOf<String>("Home", "Call Studio", "Downloaded Audio", "Our Team",
                "Privacy Policy", "Terms And Conditions", "Rate this App!", "Version")
        val imageList = listOf(R.drawable.home, R.drawable.download_audio_icon,R.drawable.download_audio_icon, R.drawable.about, R.drawable.privacy_policy, R.drawable.terms_and_conditions, R.drawable.rate, R.drawable.version)
        findViewById<RecyclerView>(R.id.rv_navigation_item).layoutManager = LinearLayoutManager(this)
        frmAd = findViewById(R.id.frm_ad)
        val adapter = SideMenuAdapter(this@HomeActivity, titleList, imageList, object : SideMenuAdapter.clickInterface {
            override fun onClick(position: Int) {
                findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.START)
                Log.i("POS",position.toString())
                // For example, position 1 ("Call Studio") opens the call dialog, and position 4
                // falls to the else branch, which shows a WebviewFragment given "Privacy Policy"
                // as its text.
                when (position) {
                     1 -> { call()
                    }
                    0 -> {
                        // Unlike the other fragment choices, this replacement is not added to the
                        // back stack.
                        supportFragmentManager.beginTransaction().replace(R.id.frm_layout,HomeFragment()).commitAllowingStateLoss()
                    }
                    6 -> launchMarket()
                    2 -> {
                        val fragment = DownloadAudioFragment()
                       supportFragmentManager.beginTransaction().replace(R.id.frm_layout,fragment).addToBackStack("fragBack").commitAllowingStateLoss()

                    }
                    else -> {
                        val fragment = WebviewFragment()
                        val bundle = Bundle()
                        bundle.putString("text", titleList.get(position))
                        fragment.arguments = bundle
                        supportFragmentManager.beginTransaction().replace(R.id.frm_layout, fragment)
                                .addToBackStack("fragBack").commitAllowingStateLoss()


                    }
                }
            }

        })
        findViewById<RecyclerView>(R.id.rv_navigation_item).adapter = adapter
    }

    /**
     * On API 23 and up, the request is made on every onCreate, and code 11111 is what
     * onRequestPermissionsResult matches; on older versions the permission is granted at install.
     */
    private fun checkRunTimePermission() {
        val permissionArray = arrayOf(Manifest.permission.CALL_PHONE)
        if (Build.VERSION.SDK_INT >= 23) {
            requestPermissions(permissionArray, 11111)
        }
    }
   override fun onRequestPermissionsResult(requestCode:Int,
                                            permissions:Array<String> ,
                                            grantResults:IntArray) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults)
        // The outcome is only logged, because call() checks the permission again when the Call
        // button is pressed.
        if(requestCode==11111){
            if(grantResults.isNotEmpty() && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                Log.i("yes","yes");
            }else{
                Log.i("yes","no");
            }

        }
    }

    fun call() {
         val builder = AlertDialog.Builder(this)
        builder.setMessage("555-555-0123")
        builder.setIcon(android.R.drawable.ic_dialog_alert)
        builder.setPositiveButton("Call"){dialogInterface, which ->
            val intent =  Intent(Intent.ACTION_CALL)
            intent.data= Uri.parse("tel:555-555-0123")
            // Without CALL_PHONE, this returns early, so no call is placed and nothing tells the
            // user.
            if(ActivityCompat.checkSelfPermission( this,Manifest.permission.CALL_PHONE)!=
                    PackageManager.PERMISSION_GRANTED){
                return@setPositiveButton
            }
            startActivity(intent);
            dialogInterface.dismiss()

        }
        builder.setNegativeButton("Cancel"){dialogInterface,which->
            dialogInterface.dismiss()

        }
        val alertDialog: AlertDialog = builder.create()
        alertDialog.setCancelable(true)
        alertDialog.show()

    }

    /**
     * Each call pushes an entry named "fragBack", so every fragment shown this way adds one to
     * backStackEntryCount.
     */
    fun callFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.frm_layout, fragment).addToBackStack("fragBack")
            .commitAllowingStateLoss()
    }

    override fun onBackPressed() {
        // The count is read after super has popped an entry; Home plus Downloaded Audio gives 2,
        // which becomes 1 and the app stays, while Home alone gives 1, which becomes 0 and the app
        // shuts down.
        super.onBackPressed()
        val count = supportFragmentManager.backStackEntryCount
        Log.i("BACK",count.toString());
        if (count == 0) {


            // This undoes the online flag that SplashActivity sets, before both services are
            // stopped.
            SettingManager.setOnline(this, false)
            stopService(Intent(this, PlayerService::class.java))
            stopService(Intent(this, BackgroundService::class.java))
            // This finishes this activity and any below it in the same task.
            finishAffinity()

        }
    }


    private fun launchMarket(){
        // The market scheme with this app's package name opens its store listing; when no
        // installed app handles that scheme, ActivityNotFoundException is caught and a toast is
        // shown instead.
        val uri =  Uri.parse("market://details?id=$packageName")
        Log.i("URI",uri.toString())
        val goToMarket = Intent( Intent.ACTION_VIEW, uri)
        try{

            startActivity(goToMarket)
        }catch ( e:ActivityNotFoundException) {
            Toast.makeText(this , " unable to find market app", Toast.LENGTH_LONG).show()
        }
    }

}
