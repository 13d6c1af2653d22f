/*
 * Two result codes, SUCCESS 0 and Fail -1, read through getValue.
 */
package gedi;

public enum ResultCode {
    SUCCESS(0),
    Fail(-1);
    private int value;
    ResultCode(int value){
        this.value = value;
    }

    public int getValue(){
        return this.value;
    }
}
