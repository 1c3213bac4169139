/*
 * Rebuilds a CustomPropertyKey from a SafeParcel-encoded parcel by reading each field header
 * inside the object's bounds, keeping field 2 as the name and field 3 as the type, and skipping
 * any other field.
 */
package app.bundle;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.drive.metadata.CustomPropertyKey;

public final class PropertyKeyCreator implements Parcelable.Creator<CustomPropertyKey> {
    @Override
    public final CustomPropertyKey createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String name = null;
        int type = 0;
        while (parcel.dataPosition() < end) {
            int fieldHeader = parcel.readInt();
            // The low 16 bits of the header are the field id; for example, a header of 0x00040003
            // gives id 3.
            int fieldId = 0xffff & fieldHeader;
            switch (fieldId) {
                case 2:
                    name = SafeParcelReader.createString(parcel, fieldHeader);
                    break;
                case 3:
                    type = SafeParcelReader.readInt(parcel, fieldHeader);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, fieldHeader);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Fields absent from the parcel leave name null and type 0.
        return new CustomPropertyKey(name, type);
    }

    @Override
    public final CustomPropertyKey[] newArray(int size) {
        return new CustomPropertyKey[size];
    }

}
