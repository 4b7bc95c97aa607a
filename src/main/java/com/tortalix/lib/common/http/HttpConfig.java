/*
 * Holds HTTP client settings: three timeouts, a logger level and a cookie switch, all set through
 * the nested Builder. The private constructor copies every Builder field, and Builder(HttpConfig)
 * copies them back, so newBuilder() gives a Builder seeded with this config's values. Calling
 * build() on it produces a new config, and this one keeps its values because it has no setters.
 */
package com.tortalix.lib.common.http;

import com.tortalix.lib.common.http.log.LoggerLevel;

/**
 * OkHttp配置类
 */
public final class HttpConfig {

    /**
     * Shared by every Builder as its starting loggerLevel, so a plain new HttpConfig() logs at
     * BASIC.
     */
    private static final LoggerLevel defaultLoggerLevel=LoggerLevel.BASIC;


    private int connectTimeout;
    private int readTimeout;
    private int writeTimeout;
    private LoggerLevel loggerLevel;
    private boolean disableCookie;


    /**
     * Equivalent to new Builder().build(), so each timeout is 10000 and cookies stay enabled.
     */
    public HttpConfig(){
        this(new Builder());
    }

    private HttpConfig(Builder builder){
        this.connectTimeout=builder.connectTimeout;
        this.readTimeout=builder.readTimeout;
        this.writeTimeout=builder.writeTimeout;
        this.loggerLevel=builder.loggerLevel;
        this.disableCookie=builder.disableCookie;
    }

    public final int connectTimeout() {
        return connectTimeout;
    }

    public final  int readTimeout() {
        return readTimeout;
    }

    public final int writeTimeout() {
        return writeTimeout;
    }

    public final LoggerLevel loggerLevel() {
        return loggerLevel;
    }

    public final boolean disableCookie() {
        return disableCookie;
    }

    /**
     * Lets a caller change one value and keep the rest, e.g.
     * config.newBuilder().readTimeout(20000).build() keeps connectTimeout and writeTimeout as they
     * were.
     */
    public final Builder newBuilder(){return new Builder(this);}


    @Override
    public final String toString() {
        return "HttpConfig{" +
                "connectTimeout=" + connectTimeout +
                ", readTimeout=" + readTimeout +
                ", writeTimeout=" + writeTimeout +
                ", loggerLevel=" + loggerLevel+
                ", disableCookie="+disableCookie+
                '}';
    }



    public final static  class Builder
    {

        /**
         * Defaults used whenever the matching setter is not called.
         */
        private int connectTimeout =10000;
        private int readTimeout =10000;
        private int writeTimeout =10000;
        private LoggerLevel loggerLevel=defaultLoggerLevel;
        private boolean disableCookie=false;

        public Builder()
        {

        }

        /**
         * Field-for-field copy, so a Builder made this way builds a config equal in every value
         * until a setter is called.
         */
        public Builder(HttpConfig httpConfig)
        {
            this.connectTimeout=httpConfig.connectTimeout;
            this.readTimeout=httpConfig.readTimeout;
            this.writeTimeout=httpConfig.writeTimeout;
            this.loggerLevel=httpConfig.loggerLevel;
            this.disableCookie=httpConfig.disableCookie;
        }

        public final Builder connectTimeout(int connectTimeout)
        {
            this.connectTimeout=connectTimeout;
            return this;
        }

        public final Builder readTimeout(int readTimeout)
        {
            this.readTimeout=readTimeout;
            return this;
        }

        public final Builder writeTimeout(int writeTimeout)
        {
            this.writeTimeout=writeTimeout;
            return this;
        }

        public final Builder loggerLevel(LoggerLevel loggerLevel)
        {
            this.loggerLevel=loggerLevel;
            return this;
        }

        public final Builder disableCookie(boolean disableCookie)
        {
            this.disableCookie=disableCookie;
            return this;
        }

       /**
        * Each call makes a new HttpConfig, so one Builder can produce several configs.
        */
       public final HttpConfig build()
       {
           return new HttpConfig(this);
       }


    }

}
