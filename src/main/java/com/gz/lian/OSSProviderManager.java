/*
 * Gives the OSS SDK one shared credential provider. Whenever the SDK asks it for a federation
 * token, it fetches temporary credentials from the app's server and wraps them in an
 * OSSFederationToken, or returns null if that fails.
 */
package com.gz.lian;

import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.gz.lian.network.Api;
import com.gz.lian.network.response.AliOssTokenResponse;
import com.gz.volley.GRequestFuture;

public class OSSProviderManager {

    /**
     * Created eagerly, so getInstance only returns the existing object.
     */
    private static OSSProviderManager instance = new OSSProviderManager();

    /**
     * The SDK calls getFederationToken when it needs credentials. Any failure becomes a null
     * token.
     */
    private OSSCredentialProvider credetialProvider = new OSSFederationCredentialProvider() {
        @Override
        public OSSFederationToken getFederationToken() {
            try {
                return refreshProvider();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    };

    private OSSProviderManager(){

    }

    public static synchronized OSSProviderManager getInstance() {
        return instance;
    }

    public OSSCredentialProvider getOSSCredentialProvider() {
        return credetialProvider;
    }

    private OSSFederationToken refreshProvider(){
        try{
            GRequestFuture<AliOssTokenResponse> future = GRequestFuture.newFuture();
            Api.getOssToken(future);
            // Blocks the calling thread until the token request completes or fails.
            AliOssTokenResponse response = future.get();

            // A null response or a result flag of false falls through to return null.
            if(response != null && response.isResult()){
                String accessKeyId = response.getData().getAccessKeyId();
                String secretKeyId = response.getData().getAccessKeySecret();
                String token = response.getData().getSecurityToken();
                String expiration = response.getData().getExpiration();

                OSSFederationToken t = new OSSFederationToken(accessKeyId, secretKeyId, token, expiration);
                return t;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }
}
