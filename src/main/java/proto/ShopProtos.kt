/*
 * Message classes that only their default instances create, since each constructor is private;
 * @JvmStatic lets Java call ClaimInfo.getDefaultInstance() directly. Every call builds a new
 * object. DonationReceivedInfo's default carries a default sender and protobuf's default
 * Timestamp.
 */
package proto

import com.google.protobuf.Timestamp

/** Details of a shop item's status in the backend's protobuf form; defaults only (values unset). */
class ClaimInfo private constructor() {
    companion object {
        @JvmStatic
        fun getDefaultInstance() = ClaimInfo()
    }
}

class DonationSentInfo private constructor() {
    companion object {
        @JvmStatic
        fun getDefaultInstance() = DonationSentInfo()
    }
}

class DonationSenderInfo private constructor() {
    companion object {
        @JvmStatic
        fun getDefaultInstance() = DonationSenderInfo()
    }
}

class DonationReceivedInfo private constructor(val sender: DonationSenderInfo?, val timestamp: Timestamp?) {
    companion object {
        @JvmStatic
        fun getDefaultInstance() = DonationReceivedInfo(DonationSenderInfo.getDefaultInstance(), Timestamp.getDefaultInstance())
    }
}
