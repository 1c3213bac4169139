/*
 * Models a shop item's state as a sealed hierarchy. Singleton objects cover states without data,
 * and data classes cover states that carry a recipient, donator or claim token. An internal enum
 * mirrors these states: the JSON parser in IdShopItem looks it up by name, and fromProto converts
 * proto status codes through it before choosing a subclass. On the proto path, the data-carrying
 * states are built with empty strings for their string fields.
 */
package com.sellerex.id.model

import androidx.appcompat.widget.ProtoTimestamps
import com.google.protobuf.Timestamp
import app.enummap.AvatarImage
import proto.ClaimInfo
import proto.DonationReceivedInfo
import proto.DonationSenderInfo
import proto.DonationSentInfo
import app.social.ItemStatus
import java.util.Date

sealed class IdShopItemStatus {
    object Available : IdShopItemStatus()
    data class DonationSent(val toScid: String) : IdShopItemStatus()
    /**
     * Every field except fromScid is nullable. toModel in IdShopItem reads timestamp to build a
     * notification key.
     */
    data class DonationReceived(
            val fromScid: String,
            val name: String?,
            val image: AvatarImage?,
            val timestamp: Date?,
    ) : IdShopItemStatus()
    object ReceiveComplete : IdShopItemStatus()
    data class ClaimInProgress(val claimToken: String) : IdShopItemStatus()

    /**
     * Constant names must match the uppercased status strings from JSON exactly, because the JSON
     * parser finds them with valueOf; renaming a constant changes which strings parse.
     */
    internal enum class IdShopItemStatusType{
        AVAILABLE,
        RECEIVE_COMPLETE,
        DONATE_PENDING,
        RECEIVE_PENDING,
        CLAIM_IN_PROGRESS;

        companion object {
            /**
             * Returns null for any status code not listed, so the result is nullable.
             */
            @JvmStatic
            fun fromProto(value: ItemStatus.ItemStatusCode) = when (value) {
                ItemStatus.ItemStatusCode.AVAILABLE -> AVAILABLE
                ItemStatus.ItemStatusCode.DONATION_ACCEPTED -> RECEIVE_COMPLETE
                ItemStatus.ItemStatusCode.DONATION_SENT -> DONATE_PENDING
                ItemStatus.ItemStatusCode.DONATION_RECEIVED -> RECEIVE_PENDING
                ItemStatus.ItemStatusCode.CLAIM_IN_PROGRESS -> CLAIM_IN_PROGRESS
                else -> {null}
            }
        }
    }

    companion object {
        /**
         * A null from the enum mapping, meaning a status case not listed there, falls to the else
         * branch and yields Available.
         */
        @JvmStatic
        fun fromProto(protoStatus: ItemStatus) = when (IdShopItemStatusType.fromProto(protoStatus.statusCase)) {
            IdShopItemStatusType.AVAILABLE -> {
                Available
            }
            IdShopItemStatusType.RECEIVE_COMPLETE -> {
                ReceiveComplete
            }
            IdShopItemStatusType.DONATE_PENDING -> {
                val donationSent = DonationSentInfo.getDefaultInstance()
                DonationSent(toScid ="")
            }
            IdShopItemStatusType.RECEIVE_PENDING -> {
                val donationReceived = DonationReceivedInfo.getDefaultInstance();

                val senderInfo = donationReceived.sender ?: DonationSenderInfo.getDefaultInstance()
                // A null timestamp field falls back to the default Timestamp, so
                // ProtoTimestamps.toDate receives a non-null value.
                val timestamp = donationReceived.timestamp ?: Timestamp.getDefaultInstance()

                DonationReceived(
                      fromScid =""
                        , name =""
                        , image =AvatarImage(
                            inBuiltType = "",
                            url = ""
                        )
                        // converts the proto timestamp to a Date
                        , timestamp = ProtoTimestamps.toDate(timestamp)
                )
            }
            IdShopItemStatusType.CLAIM_IN_PROGRESS -> {
                val claim = ClaimInfo.getDefaultInstance()
                ClaimInProgress(claimToken ="")
            }
            else -> Available
        }
    }
}
