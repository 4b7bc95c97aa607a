/*
 * Maps the configured DevelopmentEnvironment to the numeric code string that DoctorUiHelper parses
 * and sends with each text message.
 */
package com.syteza.ngaridoctor.publicmodule;

import com.android.sys.DevelopmentEnvironment;
import com.syteza.ngaridoctor.utils.EnvironmentConfig;

public class ServerEnvCode {


    public static String getEnvironmentCode(){
        DevelopmentEnvironment environment = EnvironmentConfig.environment;
        String code;
        switch (environment){
            case Develop:
                code = "0";
                break;
            case Release:
            // Release and Nnzhys share code 1.
            case Nnzhys:
                code = "1";
                break;
            case Test:
                code = "2";
                break;
            case Operate:
                code = "3";
                break;
            // Any environment not listed falls back to 2, the same code as Test.
            default:
                code = "2";
                break;
        }
        return code;
    }
}
