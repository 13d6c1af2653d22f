package gedi;

/**
 * The level of the certificate an app is signed with, as the package-manager service reports it.
 */
public enum SignatureType {
    UNKNOWN(0),
    CUSTOMER(1),
    ENHANCED(2),
    FACTORY(3),
    SYSTEM(4);
    private int code;
    SignatureType(int code){
        this.code = code;
    }

    public int getCode(){
        return this.code;
    }
}
