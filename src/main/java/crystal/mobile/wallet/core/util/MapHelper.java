package crystal.mobile.wallet.core.util;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MapHelper {

    /**
     * Reverse-geocodes a point. Blocks on the network, so call it off the UI thread. Never null:
     * an empty list when the device has no geocoder or nothing is found. Network failures throw
     * IOException.
     */
    public static List<Address> getAddress(Context context, double latitude, double longitude) throws IOException {
        if (!Geocoder.isPresent()) {
            return new ArrayList<Address>();
        }
        List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
        return addresses == null ? new ArrayList<Address>() : addresses;
    }

    /**
     * The address lines joined with ", "; "" when it has none.
     */
    public static String getAddress(Address address) {
        if (address == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            String line = address.getAddressLine(i);
            if (StringUtil.isNullOrWhitespace(line)) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(", ");
            }
            builder.append(line);
        }
        return builder.toString();
    }

    /**
     * A map app's view of the point with label as its pin.
     */
    public static Intent showLocationIntent(double latitude, double longitude, String label) {
        String point = latitude + "," + longitude;
        Uri uri = Uri.parse("geo:" + point + "?q=" + Uri.encode(point + "(" + label + ")"));
        return new Intent(Intent.ACTION_VIEW, uri);
    }
}
