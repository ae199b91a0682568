package yo.lib.mp.model

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import yo.lib.mp.model.ad.AdModel
import yo.lib.mp.model.billing.BillingController
import yo.lib.mp.model.billing.BillingModel
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.landscape.LandscapeManager
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.location.LocationManager
import yo.lib.mp.model.options.GeneralSettings
import yo.lib.mp.model.options.Options
import yo.lib.mp.model.radar.RadarModel

/**
 * The app model. host.App.onCreate calls [init] with the application context before anything
 * reads the model; options and location choices live in that context's SharedPreferences.
 */
object YoModel {
    private var sharedPreferences: SharedPreferences? = null

    lateinit var context: Context
        private set

    @JvmStatic
    fun init(context: Context) {
        this.context = context.applicationContext
        sharedPreferences = this.context.getSharedPreferences("model", Context.MODE_PRIVATE)
        // The location and landscape state is read from these preferences anew
        locationManager = LocationManager()
        LocationInfoCollection.reset()
        LandscapeInfoCollection.reset()
    }

    fun isInitialized(): Boolean = sharedPreferences != null

    internal val prefs: SharedPreferences
        get() = sharedPreferences ?: throw IllegalStateException("YoModel.init(context) was not called")

    val edition = Edition.FREE
    val store = Store.PLAY_STORE

    @JvmField
    val remoteConfig = RemoteConfig()

    @JvmField
    val billingModel = BillingModel()

    var billingController: BillingController? = BillingController(billingModel)

    val licenseManager = LicenseManager()
    val landscapeManager = LandscapeManager()
    var locationManager = LocationManager()
        private set
    val options = Options
    val ad = AdModel()
    val radar = RadarModel()

    /** Set by the in-app update check when the store offers a newer version. */
    var appUpdateAvailable = false

    fun isAppUpdateAvailable(): Boolean = appUpdateAvailable

    fun isSberDevice(): Boolean = Build.MANUFACTURER.equals("SberDevices", ignoreCase = true)

    fun isAdsAvailable(): Boolean = edition == Edition.FREE

    fun isFree(): Boolean = licenseManager.isFree()

    /** The alarm clock is not offered on TV devices. */
    fun isAlarmClockSupported(): Boolean = !context.packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)

    fun isRustore(): Boolean = store == Store.RUSTORE

    val toForceFullScreenActivities: Boolean
        get() = isSberDevice()

    /** The server domain chosen in the server-domain dialog, or the main host for "Auto". */
    @JvmStatic
    fun getRootDomain(): String = GeneralSettings.userRootDomain ?: "main-host.example"
}
