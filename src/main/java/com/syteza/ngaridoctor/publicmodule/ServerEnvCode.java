package com.syteza.ngaridoctor.publicmodule;

import com.android.sys.DevelopmentEnvironment;
import com.syteza.ngaridoctor.utils.EnvironmentConfig;

public class ServerEnvCode {


    public static String getEnvironmentCode(){
        DevelopmentEnvironment DEV = EnvironmentConfig.environment;
        String r;
        switch (DEV){
            case Develop:
                r = "0";
                break;
            case Release:
            case Nnzhys:
                r = "1";
                break;
            case Test:
                r = "2";
                break;
            case Operate:
                r = "3";
                break;
            default:
                r = "2";
                break;
        }
        return r;
    }
}
