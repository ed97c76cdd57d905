/*
 * Describes USB devices by vendor, product and class/subclass/protocol, loads a list of such
 * descriptions from an XML resource, and tests devices against them. readDeviceFilters steps the
 * parser through the document and hands every event to parseFilter, keeping the non-null results.
 * matches then applies one filter, where -1 in any field accepts any value. The class fields pass
 * if either the device itself or any one of its interfaces fits all three.
 */
package usb.midi;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.melsatix.common.R;

public final class UsbDeviceFilter {
    private final int deviceClass;
    private final int deviceProtocol;
    private final int deviceSubclass;
    private final int productId;
    private final int vendorId;

    public UsbDeviceFilter(int vendor, int product, int clasz, int subclass, int protocol) {
        this.vendorId = vendor;
        this.productId = product;
        this.deviceClass = clasz;
        this.deviceSubclass = subclass;
        this.deviceProtocol = protocol;
    }

    public static List<UsbDeviceFilter> readDeviceFilters(Context context) {
        XmlResourceParser parser = context.getResources().getXml(R.xml.device_filter);
        List<UsbDeviceFilter> deviceFilters = new ArrayList<>();
        boolean finished = false;
        while (!finished) {
            try {
                // finished is set before parsing, so the END_DOCUMENT event still reaches
                // parseFilter; getAttributeCount is -1 off start tags, so such events give null
                // and are skipped.
                finished = parser.next() == XmlPullParser.END_DOCUMENT;
                UsbDeviceFilter filter = parseFilter(parser);
                if (filter != null) {
                    deviceFilters.add(filter);
                }
            } catch (XmlPullParserException e) {
                Log.d("MIDIDriver", "XmlPullParserException", e);
                // A parse or read error ends the loop, and the filters read so far are kept.
                finished = true;
            } catch (IOException e2) {
                Log.d("MIDIDriver", "IOException", e2);
                finished = true;
            }
        }
        parser.close();
        return Collections.unmodifiableList(deviceFilters);
    }

    private boolean matchesClassTriple(int clasz, int subclass, int protocol) {
        // Each of the three fields must be a wildcard or equal; one mismatch fails the whole
        // triple.
        return (this.deviceClass == -1 || clasz == this.deviceClass) && (this.deviceSubclass == -1 || subclass == this.deviceSubclass) && (this.deviceProtocol == -1 || protocol == this.deviceProtocol);
    }

    public static UsbDeviceFilter parseFilter(XmlPullParser parser) {
        int vendor = -1;
        int product = -1;
        int clasz = -1;
        int subclass = -1;
        int protocol = -1;
        int count = parser.getAttributeCount();
        for (int i = 0; i < count; i++) {
            String name = parser.getAttributeName(i);
            // Every attribute, even one with an unrecognised name, is parsed as a decimal int, so
            // a value such as "0x1A" throws NumberFormatException, which readDeviceFilters does
            // not catch.
            int value = Integer.parseInt(parser.getAttributeValue(i));
            if ("vendor-id".equals(name)) {
                vendor = value;
            } else if ("product-id".equals(name)) {
                product = value;
            } else if ("class".equals(name)) {
                clasz = value;
            } else if ("subclass".equals(name)) {
                subclass = value;
            } else if ("protocol".equals(name)) {
                protocol = value;
            }
        }
        // A tag with none of the five attributes gives null rather than a filter that would match
        // every device.
        if (vendor == -1 && product == -1 && clasz == -1 && subclass == -1 && protocol == -1) {
            return null;
        }
        return new UsbDeviceFilter(vendor, product, clasz, subclass, protocol);
    }

    public boolean matches(UsbDevice device) {
        // Vendor and product are checked first; a filter with vendor 1234 and product -1 accepts
        // any product from vendor 1234.
        if (this.vendorId != -1 && device.getVendorId() != this.vendorId) {
            return false;
        }
        if (this.productId != -1 && device.getProductId() != this.productId) {
            return false;
        }
        if (matchesClassTriple(device.getDeviceClass(), device.getDeviceSubclass(), device.getDeviceProtocol())) {
            return true;
        }
        // When the device-level class fields fail, for example a device reporting class 0 against
        // a filter with class 1, each interface's class, subclass and protocol are tried in turn.
        int interfaceCount = device.getInterfaceCount();
        for (int i = 0; i < interfaceCount; i++) {
            UsbInterface intf = device.getInterface(i);
            if (matchesClassTriple(intf.getInterfaceClass(), intf.getInterfaceSubclass(), intf.getInterfaceProtocol())) {
                return true;
            }
        }
        return false;
    }
}
