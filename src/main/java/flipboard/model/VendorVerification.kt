package flipboard.model

/**
 * A measurement vendor's verification script for an ad: its URL, the vendor's key and the
 * parameters the script reads.
 */
class VendorVerification(
    var apiFramework: String? = null,
    var url: String? = null,
    var vendorKey: String? = null,
    var verificationParameters: String? = null
)
