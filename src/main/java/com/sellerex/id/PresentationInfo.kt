/*
 * Defines the closed set of presentation requests a caller can pass. Every variant is Parcelable,
 * so it can travel inside an Intent or Bundle. Variants without arguments are singleton objects:
 * their writeToParcel writes nothing, and their CREATOR ignores the parcel and returns the same
 * object, so unparcelling never makes a second instance. Variants with data write their fields in
 * a fixed order, and their CREATOR reads them back in exactly that order. Each CREATOR is exposed
 * through @JvmField so the Android Parcelable machinery can find it as a static field.
 */
package com.sellerex.id

import android.os.Parcel
import android.os.Parcelable
import app.enummap.AvatarImage
import com.sellerex.id.util.KParcelable

sealed class PresentationInfo(): KParcelable {
    /**
     * Every subclass inherits 0, which declares that no file descriptors are carried in the
     * parcelled data.
     */
    override fun describeContents(): Int {
        return 0
    }

    object Login: PresentationInfo() {
        @JvmField
        val CREATOR: Parcelable.Creator<Login> = object : Parcelable.Creator<Login> {
            override fun createFromParcel(source: Parcel): Login {
                return Login
            }

            override fun newArray(size: Int): Array<Login?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Writes nothing because the object has no state. The same holds for Connect,
         * IngameFriends, AddFriends, ProfileSelector and Messages.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
        }
    }

    object Connect: PresentationInfo() {
        @JvmField
        val CREATOR: Parcelable.Creator<Connect> = object : Parcelable.Creator<Connect> {
            override fun createFromParcel(source: Parcel): Connect {
                return Connect
            }

            override fun newArray(size: Int): Array<Connect?> {
                return arrayOfNulls(size)
            }
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
        }
    }

    object IngameFriends: PresentationInfo() {
        @JvmField
        val CREATOR: Parcelable.Creator<IngameFriends> = object : Parcelable.Creator<IngameFriends> {
            override fun createFromParcel(source: Parcel): IngameFriends {
                return IngameFriends
            }

            override fun newArray(size: Int): Array<IngameFriends?> {
                return arrayOfNulls(size)
            }
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
        }
    }

    object AddFriends: PresentationInfo() {
        @JvmField
        val CREATOR: Parcelable.Creator<AddFriends> = object : Parcelable.Creator<AddFriends> {
            override fun createFromParcel(source: Parcel): AddFriends {
                return AddFriends
            }

            override fun newArray(size: Int): Array<AddFriends?> {
                return arrayOfNulls(size)
            }
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
        }
    }

    object ProfileSelector: PresentationInfo() {
        @JvmField
        val CREATOR: Parcelable.Creator<ProfileSelector> = object : Parcelable.Creator<ProfileSelector> {
            override fun createFromParcel(source: Parcel): ProfileSelector {
                return ProfileSelector
            }

            override fun newArray(size: Int): Array<ProfileSelector?> {
                return arrayOfNulls(size)
            }
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
        }
    }

    object Messages: PresentationInfo() {
        @JvmField
        val CREATOR: Parcelable.Creator<Messages> = object :
            Parcelable.Creator<Messages> {
            override fun createFromParcel(source: Parcel): Messages {
                return Messages
            }

            override fun newArray(size: Int): Array<Messages?> {
                return arrayOfNulls(size)
            }
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
        }
    }

    class PublicProfile(val tag: String?, val scid: String?, val name: String?, val image: AvatarImage, val url: String?): PresentationInfo() {
        /**
         * Writes six strings in this order: tag, scid, name, the two image parts, then url.
         * createFromParcel must read them in the same order, so adding or moving a field means
         * changing both places together.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(tag)
            dest.writeString(scid)
            dest.writeString(name)
            // The image is flattened into two consecutive strings and rebuilt into an AvatarImage
            // when read.
            dest.writeString(image.first)
            dest.writeString(image.second)
            dest.writeString(url)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<PublicProfile> = object : Parcelable.Creator<PublicProfile> {
                override fun createFromParcel(source: Parcel): PublicProfile {
                    // Kotlin evaluates arguments left to right, so the reads consume the six slots
                    // exactly as written. Any field written as null comes back as null.
                    return PublicProfile(source.readString(), source.readString(), source.readString(), AvatarImage(source.readString(),source.readString()), source.readString())
                }

                override fun newArray(size: Int): Array<PublicProfile?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    class InviteToPlay(val type: String): PresentationInfo() {
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(type)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<InviteToPlay> = object : Parcelable.Creator<InviteToPlay> {
                override fun createFromParcel(source: Parcel): InviteToPlay {
                    // type is non-null, so the read is asserted with !!. A parcel whose slot holds
                    // null throws NullPointerException here.
                    return InviteToPlay(source.readString()!!)
                }

                override fun newArray(size: Int): Array<InviteToPlay?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
