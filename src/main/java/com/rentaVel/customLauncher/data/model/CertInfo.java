package com.rentaVel.customLauncher.data.model;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * A client certificate chosen from the KeyChain: its alias, private key and chain, used for mutual
 * TLS by RestRepo and the web view.
 */
public class CertInfo {

    private final String alias;
    private final PrivateKey privateKey;
    private final X509Certificate[] certificates;

    public CertInfo(String alias, PrivateKey privateKey, X509Certificate[] certificates) {
        this.alias = alias;
        this.privateKey = privateKey;
        this.certificates = certificates;
    }

    public String getAlias() {
        return alias;
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    public X509Certificate[] getCertificates() {
        return certificates;
    }
}
