/*
 * Lists the end states a license task can report, each tied to a fixed integer code and a readable
 * message. The constants under the error group carry negative codes, OK carries zero, and the
 * other constants under the OK group carry positive codes. getValue exposes the code, while
 * getMessage and toString share one switch that maps each constant to its text.
 */
package com.dalnedor.android.namirialfea.license.multilicense;

public enum LicenseTaskEndStatus {
    //Error
    ERROR_SERVER_OFFLINE(-1),
    ERROR_LICENSE_NOT_FOUND(-2),
    ERROR_CERTIFICATE_NOT_FOUND(-3),
    ERROR_CERTIFICATE_IS_EMPTY(-4),
    ERROR_CERTIFICATE_BRAND_NOT_FOUND(-5),
    ERROR_LICENSE_NOT_SAVED(-6),
    ERROR_PROMOCODE(-7),
    ERROR_PROMOCODE_NOT_EXISTS(-8),
    ERROR_PROMOCODE_NOT_CONSISTENT(-9),
    ERROR_SERVER_LICENSEREADERFROMHARDWAREPREFIX(-10),

    /**
     * The error codes step by 100 from here, so the runs -1 to -10 and -100 to -900 never overlap;
     * a new code must stay clear of both runs to keep getValue unique.
     */
    ERROR_SERVER_USERCERTIFICATE_DATA(-100),
    ERROR_NO_INTERNET_CONNECTION(-200),
    ERROR_SERVER_LICENSECTORPREFIX(-300),
    ERROR_SERVER_LICENSEWRITER(-400),
    ERROR_LICENSE_DATA_NOT_VALID(-500),
    ERROR_SERVER_USERCERTIFICATESWRITER(-600),
    ERROR_PURCHASEDATA(-700),
    ERROR_SERVER(-800),
    ERROR_PENDING_REQUEST(-900),

    //OK
    OK(0),
    /**
     * Because these follow OK at zero with positive codes, the sign of getValue alone separates
     * the error constants from the rest.
     */
    LICENSE_RECOVERED(1),
    LICENSE_FROZEN(2),
    LICENSE_EXPIRED(3);

    /**
     * Fixed per constant at declaration; nothing here maps an int back to a constant, so the code
     * is only read through getValue.
     */
    private final int value;

    private LicenseTaskEndStatus(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }

    /**
     * Returns the same text as toString, so both paths always agree.
     */
    public final String getMessage()
    {
        return this.toString();
    }

    /**
     * Final and overridden, so string concatenation and logging show the message text, while
     * name() still returns the identifier, which is what valueOf(String) expects rather than this
     * text.
     */
    @Override
    public final String toString() {
        // Every current constant has a case below, so this fallback is returned only for a
        // constant added without a matching case.
        String stringEndStatus = "UNDEFINED STATUS";

        // There is no default branch and each case breaks, so the case order, which differs from
        // the declaration order for the two promocode entries, has no effect on the result.
        switch (this)
        {
            case OK:{
                stringEndStatus = "Ok";
                break;
            }
            case LICENSE_RECOVERED:{
                stringEndStatus = "License recovered";
                break;
            }
            case LICENSE_FROZEN:{
                stringEndStatus = "License frozen";
                break;
            }
            case LICENSE_EXPIRED:{
                stringEndStatus = "License expired";
                break;
            }

            case ERROR_SERVER_OFFLINE:{
                stringEndStatus = "Error server is offline";
                break;
            }
            case ERROR_LICENSE_NOT_FOUND:{
                stringEndStatus = "Error license not found";
                break;
            }
            case ERROR_CERTIFICATE_NOT_FOUND:{
                stringEndStatus = "Error certificate not found";
                break;
            }
            case ERROR_CERTIFICATE_IS_EMPTY:{
                stringEndStatus = "Error certificate is empty";
                break;
            }
            case ERROR_CERTIFICATE_BRAND_NOT_FOUND:{
                stringEndStatus = "Error certificate brand not found";
                break;
            }
            case ERROR_LICENSE_NOT_SAVED:{
                stringEndStatus = "Error license not saved";
                break;
            }
            case ERROR_PROMOCODE:{
                stringEndStatus = "Error promocode";
                break;
            }
            case ERROR_PROMOCODE_NOT_CONSISTENT:{
                stringEndStatus = "Error promocode is not consistent";
                break;
            }
            case ERROR_PROMOCODE_NOT_EXISTS:{
                stringEndStatus = "Error promocode do not exists";
                break;
            }

            case ERROR_SERVER_LICENSEREADERFROMHARDWAREPREFIX:{
                stringEndStatus = "Error server licensereaderfromhardwareprefix";
                break;
            }

            case ERROR_SERVER_USERCERTIFICATE_DATA:{
                stringEndStatus = "Error server usercerificatedata";
                break;
            }

            case ERROR_NO_INTERNET_CONNECTION:{
                stringEndStatus = "Error no internet connection";
                break;
            }

            case ERROR_SERVER_LICENSECTORPREFIX:{
                stringEndStatus = "Error server licensectorprefix";
                break;
            }

            case ERROR_SERVER_LICENSEWRITER:{
                stringEndStatus = "Error server licensewriter";
                break;
            }

            case ERROR_LICENSE_DATA_NOT_VALID:{
                stringEndStatus = "Error license data not valid";
                break;
            }

            case ERROR_SERVER_USERCERTIFICATESWRITER:{
                stringEndStatus = "Error server usercertificateswriter";
                break;
            }

            case ERROR_PURCHASEDATA:{
                stringEndStatus = "Error purchase data";
                break;
            }

            case ERROR_SERVER:{
                stringEndStatus = "Error server";
                break;
            }

            case ERROR_PENDING_REQUEST:{
                stringEndStatus = "Error pending request";
                break;
            }
        }

        return stringEndStatus;
    }

}
