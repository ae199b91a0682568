package yo.lib.mp.model.ad

import rs.lib.ad.GdprConsentForm
import rs.lib.ad.IAndroidGdprController

/** The ad side of the model (YoModel.ad): the free edition's ad-consent controller. */
class AdModel {
    var gdprController: IAndroidGdprController? = GdprConsentForm()
}
