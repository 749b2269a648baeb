/*
 * Gson models for a server configuration reply: ServerConfig holds a "success" flag and a Result
 * with host, version, route and port details. Both are non-static inner classes, so code creating
 * them needs an enclosing ServerConfigResult, as in outer.new Result(). Every field carries
 * @Expose, which affects Gson only when it is built with excludeFieldsWithoutExposeAnnotation.
 */
package com.rentaVel.customLauncher.data.model.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ServerConfigResult {

    /**
     * Top-level envelope of the reply; success is false whenever the key is missing, because the
     * primitive keeps its default.
     */
    public class ServerConfig {

        @SerializedName("result")
        @Expose
        private Result result;
        @SerializedName("success")
        @Expose
        private boolean success;

        public ServerConfig() {
        }

        public ServerConfig(Result result, boolean success) {
            this.result = result;
            this.success = success;
        }

        public Result getResult() {
            return result;
        }

        public void setResult(Result result) {
            this.result = result;
        }

        public boolean isSuccess() {
            return success;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }

    }

    /**
     * Connection and version details of the server. Strings stay null and numbers and flags keep
     * their defaults when their keys are absent.
     */
    public class Result {

        @SerializedName("ip")
        @Expose
        private String ip;

        @SerializedName("hostname")
        @Expose
        private String hostname;

        @SerializedName("versionMajor")
        @Expose
        private String versionMajor;

        @SerializedName("versionMinor")
        @Expose
        private String versionMinor;

        /**
         * Initialised to null explicitly, so a reply without "clientVersions" yields a null list
         * rather than an empty one.
         */
        @SerializedName("clientVersions")
        @Expose
        private List<String> clientVersions = null;

        /**
         * An int defaults to 0, so a port of 0 cannot be told apart from a missing key; the same
         * holds for port below.
         */
        @SerializedName("socketIOPort")
        @Expose
        private int socketIOPort;

        /**
         * Booleans default to false when absent, here and in portSSL.
         */
        @SerializedName("socketIOSSL")
        @Expose
        private boolean socketIOSSL;

        @SerializedName("port")
        @Expose
        private int port;

        @SerializedName("portSSL")
        @Expose
        private boolean portSSL;

        @SerializedName("clientRoute")
        @Expose
        private String clientRoute;

        @SerializedName("developRoute")
        @Expose
        private String developRoute;

        public Result() {
        }

        /**
         * Stores every argument as given, including the list reference, with no copy or
         * validation.
         */
        public Result(
                String ip, String hostname, String versionMajor, String versionMinor, List<String> clientVersions, int socketIOPort, boolean socketIOSSL, int port, boolean portSSL, String clientRoute, String developRoute) {
            this.ip = ip;
            this.hostname = hostname;
            this.versionMajor = versionMajor;
            this.versionMinor = versionMinor;
            this.clientVersions = clientVersions;
            this.socketIOPort = socketIOPort;
            this.socketIOSSL = socketIOSSL;
            this.port = port;
            this.portSSL = portSSL;
            this.clientRoute = clientRoute;
            this.developRoute = developRoute;
        }

        public String getIp() {
            return ip;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public String getHostname() {
            return hostname;
        }

        public void setHostname(String hostname) {
            this.hostname = hostname;
        }

        public String getVersionMajor() {
            return versionMajor;
        }

        public void setVersionMajor(String versionMajor) {
            this.versionMajor = versionMajor;
        }

        public String getVersionMinor() {
            return versionMinor;
        }

        public void setVersionMinor(String versionMinor) {
            this.versionMinor = versionMinor;
        }

        /**
         * Returns the stored list itself, so changes the caller makes show up in this Result.
         */
        public List<String> getClientVersions() {
            return clientVersions;
        }

        public void setClientVersions(List<String> clientVersions) {
            this.clientVersions = clientVersions;
        }

        public int getSocketIOPort() {
            return socketIOPort;
        }

        public void setSocketIOPort(int socketIOPort) {
            this.socketIOPort = socketIOPort;
        }

        public boolean isSocketIOSSL() {
            return socketIOSSL;
        }

        public void setSocketIOSSL(boolean socketIOSSL) {
            this.socketIOSSL = socketIOSSL;
        }

        public int getPort() {
            return port;
        }

        public void setPort(int port) {
            this.port = port;
        }

        public boolean isPortSSL() {
            return portSSL;
        }

        public void setPortSSL(boolean portSSL) {
            this.portSSL = portSSL;
        }

        public String getClientRoute() {
            return clientRoute;
        }

        public void setClientRoute(String clientRoute) {
            this.clientRoute = clientRoute;
        }

        public String getDevelopRoute() {
            return developRoute;
        }

        public void setDevelopRoute(String developRoute) {
            this.developRoute = developRoute;
        }

    }
}
