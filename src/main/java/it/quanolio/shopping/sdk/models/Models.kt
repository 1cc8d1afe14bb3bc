package it.quanolio.shopping.sdk.models

/** A device that receives pushes for a guest. */
class Endpoint {
    var guest_id: String? = null
    var token: String? = null
}

class Media {
    lateinit var urls: Urls
    var width: Int = 0
    var height: Int = 0
}

data class Urls(val mobile: String?, val tablet: String?, val desktop: String?, val original: String?)
