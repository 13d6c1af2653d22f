/*
 * The int-code constructors convert through GEDI_e_Ret.valueOf and then chain to the enum
 * constructors, which all end at the three-argument one that stores the code and passes message
 * and cause to Exception.
 */
package br.com.alvonia.gedi.exceptions;

import br.com.alvonia.gedi.enums.GEDI_e_Ret;

/**
 * Carries the GEDI_e_Ret code of a failed call; an int code is mapped through
 * GEDI_e_Ret.valueOf.
 */
public class GediException extends Exception {
    private final GEDI_e_Ret errorCode;

    public GediException(GEDI_e_Ret errorCode) {
        // The message defaults to the constant's name, e.g. "AUDIO_ERROR"; a null code gives the
        // message "null".
        this(errorCode, String.valueOf(errorCode));
    }

    public GediException(GEDI_e_Ret errorCode, String message) {
        this(errorCode, message, null);
    }

    public GediException(GEDI_e_Ret errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public GediException(int errorCode) {
        // An int with no matching constant, such as 42, leaves errorCode null, so callers of
        // getErrorCode must handle null.
        this(GEDI_e_Ret.valueOf(errorCode));
    }

    public GediException(int errorCode, String message) {
        this(GEDI_e_Ret.valueOf(errorCode), message);
    }

    public GediException(int errorCode, String message, Throwable cause) {
        this(GEDI_e_Ret.valueOf(errorCode), message, cause);
    }

    public GEDI_e_Ret getErrorCode() {
        return errorCode;
    }
}
