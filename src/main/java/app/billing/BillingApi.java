/*
 * Declares a Retrofit service for purchase verification, refresh-token validation and purchase
 * cancellation. Each method is a Kotlin suspend function as seen from Java, so it takes a trailing
 * Continuation and returns Object. Callers pass the full endpoint in the @Url argument.
 */
package app.billing;

import com.fenvovik.ebook.common.b2c.model.BillingCancelResModel;
import com.fenvovik.ebook.common.b2c.model.BillingVerifyReqModel;
import com.fenvovik.ebook.common.b2c.model.BillingVerifyResModel;
import com.fenvovik.ebook.common.b2c.model.ValidRefreshTokenModel;

import kotlin.coroutines.Continuation;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface BillingApi {

    @POST
    Object verifyPurchase(
            @Url String url,
            @Body BillingVerifyReqModel billingVerifyReqModel,
            Continuation<? super Response<BillingVerifyResModel>> continuation);

    @GET
    Object validateRefreshToken(@Url String url, Continuation<? super Response<ValidRefreshTokenModel>> continuation);

    /**
     * Cancellation is sent as a GET, with the product id, purchase token and package name as query
     * parameters and no body.
     */
    @GET
    Object cancelPurchase(
            @Url String url,
            @Query("productId") String productId,
            @Query("purchaseToken") String purchaseToken,
            @Query("packageName") String packageName,
            Continuation<? super Response<BillingCancelResModel>> continuation);
}
