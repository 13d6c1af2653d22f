parcelable CertificateInfo;
