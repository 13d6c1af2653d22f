/*
 * Carries a DER-encoded certificate across a Parcel and parses it on demand. The Parcel
 * constructor reads the bytes with createByteArray and writeToParcel writes them back unchanged,
 * so a round trip keeps the encoding. getCertificate builds a new X509Certificate from those bytes
 * on every call.
 */
package gedi;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * A certificate as the package-manager service sends it: its DER encoding.
 */
public class CertificateInfo implements Parcelable {
    private final byte[] encoded;

    private CertificateInfo(Parcel in) {
        encoded = in.createByteArray();
    }

    /**
     * Null when the bytes received are not an X.509 certificate.
     */
    public X509Certificate getCertificate() {
        try {
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(encoded));
        } catch (CertificateException e) {
            return null;
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are carried, so there are no special contents to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(encoded);
    }

    /**
     * Parcels are rebuilt through this creator, which reads the byte array in the same order
     * writeToParcel wrote it.
     */
    public static final Creator<CertificateInfo> CREATOR = new Creator<CertificateInfo>() {
        @Override
        public CertificateInfo createFromParcel(Parcel in) {
            return new CertificateInfo(in);
        }

        @Override
        public CertificateInfo[] newArray(int size) {
            return new CertificateInfo[size];
        }
    };
}
