/*
 * Covers two readers of parcel and bundle data. The first test writes a safe-parcel object with
 * known fields 2 and 3 and an unknown field 7, followed by a trailing int. It checks that
 * PropertyKeyCreator reads the known fields and leaves the parcel just past the object. The second
 * test checks that AbstractBundleField.read calls parseValue only when the key holds a non-null
 * value.
 */
package app.bundle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;
import android.os.Parcel;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.drive.metadata.CustomPropertyKey;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BundleReadersTest {
    @Test
    public void propertyKeyIsReadFromASafeParcelSkippingUnknownFields() {
        Parcel parcel = Parcel.obtain();
        // beginObjectHeader reserves room for the object's length, which finishObjectHeader fills
        // in; a reader can use that length to find the object's end.
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 2, "level.best", false);
        // Field 7 is unknown to the creator, which has to skip it by its id and length.
        SafeParcelWriter.writeString(parcel, 7, "from a newer writer", false);
        SafeParcelWriter.writeInt(parcel, 3, 1);
        SafeParcelWriter.finishObjectHeader(parcel, header);
        // Written after the object so that the final check can tell whether reading stopped
        // exactly at the object's end.
        parcel.writeInt(42);
        // Rewinds before reading, since writing leaves the position at the end.
        parcel.setDataPosition(0);

        CustomPropertyKey key = new PropertyKeyCreator().createFromParcel(parcel);
        assertEquals("level.best", key.key);
        assertEquals(1, key.visibility);
        assertEquals(42, parcel.readInt()); // the reader stopped at the object's end
        parcel.recycle();
    }

    @Test
    public void fieldParsesOnlyAKeyThatHoldsAValue() {
        List<String> parsed = new ArrayList<>();
        AbstractBundleField<String> field = new AbstractBundleField<String>("name", 0) {
            @Override
            public String parseValue(Bundle bundle) {
                // Records every call, so the size check shows whether parseValue ran in the
                // missing-key and null-value cases.
                parsed.add(bundle.getString(fieldName));
                return bundle.getString(fieldName);
            }
        };
        Bundle bundle = new Bundle();
        assertNull(field.read(bundle));
        // A key that is present with a null value must read like a missing key.
        bundle.putString("name", null);
        assertNull(field.read(bundle));
        assertEquals(0, parsed.size());
        bundle.putString("name", "Ann");
        assertEquals("Ann", field.read(bundle));
    }
}
