/*
 * Contract for resolving certificate information for a KeyChain alias asynchronously through a
 * callback.
 */
package com.rentaVel.customLauncher.data.certs;

import com.rentaVel.customLauncher.data.model.CertInfo;

public interface CertRepoInterface {

    void getCertInfo(final String alias, final CertRepo.CertRepoCallback<CertInfo> callback);
}
