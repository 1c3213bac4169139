/*
 * Shows a full-screen QR scanner that opens a public profile from a scanned link, and runs the
 * camera permission flow around it. onResume checks for a camera and the permission, then either
 * starts the BarcodeView or shows a rationale or denied dialog, while onPause stops the camera;
 * cameraRunning keeps those two calls paired. Scanning is one-shot: startScan arms decodeSingle,
 * and the callback either navigates or shows an error whose callback arms it again. The nested
 * navigation fragment animates a back button, and BackStackEntry ties both fragments into the back
 * stack.
 */
package com.sellerex.id.ui.scancode

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.net.UrlQuerySanitizer
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import app.anim.Interpolators
import app.dialog.AnimatedFragment
import app.dialog.ConfirmDialog
import app.dialog.HeadNoneFragment
import app.profile.ProfileSource
import app.util.getMainActivity
import app.util.isInviteOrAddFriends
import app.util.whenLaidOut
import cb.CameraCheck
import com.google.zxing.BarcodeFormat
import com.google.zxing.ResultPoint
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.BarcodeView
import com.journeyapps.barcodescanner.DefaultDecoderFactory
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.isTabletLayout
import com.sellerex.id.ui.publicprofile.PublicProfileFragment

internal class ScanCodeFragment : BaseFragment() {

    /**
     * Set on the first resume without the permission, so the first-time branch in onResume runs
     * once per fragment instance.
     */
    private var permissionRequested = false
    /**
     * True only while a request launched from onResume is in flight; while it is set, onResume
     * shows no dialog, and the launcher result clears it.
     */
    private var permissionDenied = false
    /**
     * Guards BarcodeView.resume and pause so each is called only when the camera state actually
     * changes, whichever of onResume or the permission result starts it.
     */
    private var cameraRunning = false

    /**
     * Handles the system permission result: granted starts the camera, otherwise the rationale
     * dialog is shown if the platform still allows asking, else the dialog that points to
     * settings.
     */
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) {
        permissionDenied = false
        if (it) {
            if (!cameraRunning) {
                cameraRunning = true
                cameraView.resume()
            }
        } else if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            getMainActivity()?.showCameraRationaleDialog()
        } else {
            getMainActivity()?.showCameraDeniedDialog()
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_scan_code, container, false)

    /**
     * Uses requireView, so reading this before onCreateView or after the view is destroyed throws.
     */
    private val cameraView: BarcodeView
        get() = requireView().findViewById(R.id.camera_view)

    override fun onPause() {
        // Stops the camera before super.onPause so it is released whenever the fragment leaves the
        // foreground.
        if (cameraRunning) {
            cameraRunning = false
            cameraView.pause()
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        val context = context ?: return
        // A device without a camera gets an error notification whose callback leaves the screen;
        // the permission is then never requested.
        if (!CameraCheck.hasCamera(context)) {
            getMainActivity()?.showErrorNotification("generic") {
                getMainActivity()?.navigateBack()
            }
        } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) !=
                PackageManager.PERMISSION_GRANTED
        ) {
            if (!permissionRequested) {
                permissionRequested = true
                // If the platform says a rationale is due, the explanation comes first and its OK
                // button launches the request.
                if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    getMainActivity()?.showCameraRationaleDialog()
                } else {
                    permissionDenied = true
                    permissionLauncher.launch(Manifest.permission.CAMERA)
                }
            } else if (!permissionDenied) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    getMainActivity()?.showCameraRationaleDialog()
                } else {
                    getMainActivity()?.showCameraDeniedDialog()
                }
            }
        } else if (!cameraRunning) {
            cameraRunning = true
            cameraView.resume()
        }
        // The view is tracked on every resume, including the no-camera and no-permission paths.
        SupercellId.sharedServices.analytics.trackView("Scan QR Code")
    }

    private val scanCallback = object : BarcodeCallback {
        override fun barcodeResult(result: BarcodeResult?) {
            // A null result is ignored, and since decodeSingle has then delivered its one
            // callback, no further scan runs until startScan is called.
            result?.let { barcodeResult ->
                val url = barcodeResult.result.text
                // Public profile links carry the player tag in the "p" query parameter
                UrlQuerySanitizer(url).getValue("p")?.let { playerTag ->
                    getMainActivity()?.navigateTo(PublicProfileFragment.BackStackEntry(playerTag, null, null,
                            ProfileSource.SCAN_CODE, null, null, false, url, true))
                } ?: getMainActivity()?.showErrorNotification("scan_code") {
                    // decodeSingle stops after one result, so scanning is armed again only from
                    // the error notification's callback. For example, a code whose text has no p
                    // query value lands here.
                    startScan()
                }
            }
        }

        // Candidate points are not drawn or used.
        override fun possibleResultPoints(resultPoints: MutableList<ResultPoint>?) {
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Limits decoding to QR codes; this has to be set before startScan arms the first decode.
        cameraView.decoderFactory = DefaultDecoderFactory(listOf(BarcodeFormat.QR_CODE))
        startScan()
    }

    /**
     * Looks the view up through the nullable view instead of cameraView, so a call arriving after
     * the view is gone does nothing instead of throwing.
     */
    private fun startScan() {
        view?.findViewById<BarcodeView>(R.id.camera_view)?.decodeSingle(scanCallback)
    }

    /**
     * Builds a ConfirmDialog for a permission the platform will no longer ask for, letting the
     * user open this app's settings page or leave the scanner.
     */
    private fun MainActivity.showCameraDeniedDialog() {
        val gameName = applicationInfo.loadLabel(packageManager).toString()
        val textGameName = applicationInfo.loadLabel(packageManager).toString()
        val dialog = ConfirmDialog()
        val dialogArguments = dialog.arguments ?: Bundle()
        dialogArguments.putString("titleKey", "account_scan_code_camera_denied_heading_v1")
        dialogArguments.putString("textKey", "account_scan_code_camera_denied_description")
        dialogArguments.putString("okButtonKey", "account_scan_code_camera_denied_ok")
        dialogArguments.putString("cancelButtonKey", "account_scan_code_camera_denied_cancel")
        // Each list pairs the "game" placeholder with the app's label, for substitution into the
        // localized title and text.
        dialogArguments.putStringArrayList("titleStringKey", arrayListOf("game", gameName))
        dialogArguments.putStringArrayList("textStringKey", arrayListOf("game", textGameName))
        dialogArguments.putBoolean("destructiveKey", false)
        dialog.arguments = dialogArguments
        // OK opens the system app-details screen for this package, where the user can grant the
        // camera permission; the check runs again on the next onResume.
        dialog.okCallback = {
            SupercellId.sharedServices.analytics.trackEvent("Scan Code - Camera Denied Dialog", "click", "Settings")
            startActivity(Intent().apply {
                action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                data = Uri.fromParts("package", packageName, null)
            })
        }
        // Cancel leaves the scanner, since it cannot work without the permission.
        dialog.cancelCallback = {
            SupercellId.sharedServices.analytics.trackEvent("Scan Code - Camera Denied Dialog", "click", "Cancel")
            navigateBack()
        }
        showPopupDialog(dialog, "popupDialog")
    }

    /**
     * Same dialog layout as the denied one, but OK asks the system for the permission through
     * permissionLauncher instead of opening settings.
     */
    private fun MainActivity.showCameraRationaleDialog() {
        val gameName = applicationInfo.loadLabel(packageManager).toString()
        val textGameName = applicationInfo.loadLabel(packageManager).toString()
        val dialog = ConfirmDialog()
        val dialogArguments = dialog.arguments ?: Bundle()
        dialogArguments.putString("titleKey", "account_scan_code_camera_rationale_heading")
        dialogArguments.putString("textKey", "account_scan_code_camera_rationale_description")
        dialogArguments.putString("okButtonKey", "account_scan_code_camera_rationale_ok")
        dialogArguments.putString("cancelButtonKey", "account_scan_code_camera_rationale_cancel")
        dialogArguments.putStringArrayList("titleStringKey", arrayListOf("game", gameName))
        dialogArguments.putStringArrayList("textStringKey", arrayListOf("game", textGameName))
        dialogArguments.putBoolean("destructiveKey", false)
        dialog.arguments = dialogArguments
        dialog.okCallback = {
            SupercellId.sharedServices.analytics.trackEvent("Scan Code - Camera Rationale Dialog", "click", "Continue")
            permissionLauncher.launch(Manifest.permission.CAMERA)
        }
        dialog.cancelCallback = {
            SupercellId.sharedServices.analytics.trackEvent("Scan Code - Camera Rationale Dialog", "click", "Cancel")
            navigateBack()
        }
        showPopupDialog(dialog, "popupDialog")
    }

    /**
     * Navigation bar for the scanner, holding only a back button that pops in when the screen
     * animates in.
     */
    class ScanCodeNavigationFragment : AnimatedFragment() {
        override fun onCreateView(
                inflater: LayoutInflater,
                container: ViewGroup?,
                savedInstanceState: Bundle?,
        ): View {
            return inflater.inflate(R.layout.fragment_scan_code_navigation, container, false)
        }

        override val backButton: ImageButton?
            get() = view?.findViewById(R.id.navigation_back_button)

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            // The list is assigned before super.onViewCreated so it is already set when the base
            // implementation runs.
            animatedViews = listOfNotNull(backButton)
            super.onViewCreated(view, savedInstanceState)
        }

        override fun animateIn(
                baseView: View,
                animationType: BaseFragment.AnimationType,
                animateIn: Boolean
        ) {
            super.animateIn(baseView, animationType, animateIn)
            // Only inward animations act: the button starts at zero scale and grows to full size
            // after a 300 ms delay over 300 ms.
            backButton?.takeIf { animateIn }?.let { backButton ->
                backButton.scaleX = 0.0f
                backButton.scaleY = 0.0f
                // The X target comes from this integer resource, so a negative value ends the
                // button mirrored for the locale instead of at plain scale 1.
                val flip = backButton.resources.getInteger(R.integer.locale_mirror_flip).toFloat()
                whenLaidOut(backButton) {
                    // The layout callback may run after the fragment is detached, so the animation
                    // starts only while it is still added.
                    if (isAdded) {
                        backButton.animate().scaleX(flip).scaleY(1.0f)
                                .setStartDelay(300).setDuration(300).setInterpolator(Interpolators.standard).start()
                    }
                }
            }
        }
    }

    /**
     * Back stack entry for the scanner: an overlay with no head fragment, zero offsets and its own
     * back handling.
     */
    internal class BackStackEntry : BackStack.Entry() {
        override fun getBodyFragmentClass(): Class<out BaseFragment> = ScanCodeFragment::class.java
        override fun getNavigationFragmentClass(mainActivity: MainActivity): Class<out AnimatedFragment> = ScanCodeNavigationFragment::class.java
        override fun getOffset(mainActivity: MainActivity, width: Int, height: Int, menuOffset: Int): Int = 0
        override fun getSlideOffset(mainActivity: MainActivity, width: Int, height: Int, menuOffset: Int): Int = 0
        override fun isSlideTransition(): Boolean = true
        override fun isOverlay(): Boolean = true
        override fun hasCustomBack(): Boolean = true
        override fun getHeadFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> = HeadNoneFragment::class.java
        /**
         * The scanner is offered only on non-tablet layouts and when isInviteOrAddFriends is false
         * for the activity.
         */
        override fun isNavigable(activity: MainActivity): Boolean {
            return !isTabletLayout(activity) && !activity.isInviteOrAddFriends
        }
        override fun describeContents(): Int = 0
        /**
         * The entry has no fields, so nothing is written and createFromParcel returns a fresh
         * instance.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
        }
        companion object CREATOR : Parcelable.Creator<BackStackEntry> {
            override fun createFromParcel(parcel: Parcel): BackStackEntry = BackStackEntry()
            override fun newArray(size: Int): Array<BackStackEntry?> = arrayOfNulls(size)
        }
    }
}
