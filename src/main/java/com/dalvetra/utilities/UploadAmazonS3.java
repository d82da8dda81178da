/*
 * Uploads a local file to an S3 bucket through one lazily created, shared instance and reports the
 * outcome to a callback the caller supplies. The constructor builds a chain in a fixed order: a
 * Cognito credentials provider from the pool id and the region constant, then an S3 client using
 * those credentials with its region and endpoint set, then a transfer utility wrapping that
 * client. uploadData starts the transfer and, on completion, returns a URL made from the endpoint
 * resource string, the bucket name and the file name.
 */
package com.dalvetra.utilities;

import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.services.s3.AmazonS3Client;
import com.pinkdriver.passenger.R;

import java.io.File;

public class UploadAmazonS3{
    private static UploadAmazonS3 uploadAmazonS3;
    private CognitoCachingCredentialsProvider credentialsProvider = null;
    private AmazonS3Client s3Client = null;
    private TransferUtility transferUtility = null;
    private Context appContext;

    /**
     * The first call creates the instance; every later call returns that same instance, so the
     * context and pool id passed on later calls are not used.
     */
    public static UploadAmazonS3 getInstance(Context context, String amazon_pool_id) {
        if(uploadAmazonS3==null){
            uploadAmazonS3 = new UploadAmazonS3(context,amazon_pool_id);
            return uploadAmazonS3;
        }
        else{
            return uploadAmazonS3;
        }
    }

    /**
     * Each getter checks its own field for null, so here each one builds its object; the order
     * matters because the S3 client needs the credentials and the transfer utility needs the
     * client.
     */
    private UploadAmazonS3(Context context,String amazon_pool_id) {

        // Stores the application context rather than the caller's, so the statically held instance
        // does not keep the caller's context.
        appContext = context.getApplicationContext();
        credentialsProvider = getCredentialProvider(context,amazon_pool_id);
       s3Client=getS3Client(context,credentialsProvider);
        transferUtility=getTransferUtility(context,s3Client);

    }

    public void uploadData(final String bucketName, final File file, final Upload_CallBack callBack) {
        Utility.printLog("in amazon upload class uploadData "+(file != null ? file.getName() : null));
        // A null transfer utility or a null file goes straight to the error callback without
        // starting a transfer.
        if(transferUtility !=null && file!=null){
            // The object key is the bare file name, so two files with the same name uploaded to
            // one bucket target the same key.
            TransferObserver transferObserver =  transferUtility.upload(
                    bucketName,
                    file.getName(),
                    file
            );
            transferObserver.setTransferListener(new TransferListener() {
                @Override
                public void onStateChanged(int id, TransferState state) {

                    // Only COMPLETED produces a callback; other states report nothing. For bucket
                    // b and file a.jpg the URL is the endpoint string followed by b/a.jpg.
                    if (state.equals(TransferState.COMPLETED)) {
                        callBack.sucess(appContext.getString(R.string.amazon_endPoint) + bucketName + "/" + file.getName());
                    }
                }
                @Override
                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                }
                @Override
                public void onError(int id, Exception ex) {
                    // The message is the transfer id and the exception text joined by a colon, for
                    // example id 3 gives "3:" followed by the exception's toString.
                    callBack.error( id+":"+ex.toString());
                }
            });
        }
        else{
                callBack.error("Amamzones3 is not intialize or File is empty !");
        }
    }

    private CognitoCachingCredentialsProvider getCredentialProvider(Context context,String amazon_pool_id) {
        if (credentialsProvider == null) {
             credentialsProvider = new CognitoCachingCredentialsProvider(
                    context.getApplicationContext(),
                    amazon_pool_id, VariableConstants.AMAZON_REGION // Region
            );
            return credentialsProvider;
        }
        else {
            return credentialsProvider;
        }
    }

    /**
     * Region and endpoint come from the region constant and the endpoint string resource, and the
     * same resource prefixes the success URL.
     */
    private AmazonS3Client getS3Client(Context context, CognitoCachingCredentialsProvider credentialsProvider) {
        if (s3Client == null) {
            s3Client = new AmazonS3Client(credentialsProvider);
            s3Client.setRegion(Region.getRegion(VariableConstants.AMAZON_REGION));
            s3Client.setEndpoint(context.getString(R.string.amazon_endPoint));
            return s3Client;
        }
        else {
            return s3Client;
        }
    }

    private TransferUtility getTransferUtility(Context context, AmazonS3Client s3Client) {
        if (transferUtility == null) {
            transferUtility = new TransferUtility(s3Client, context.getApplicationContext());
           return transferUtility;
        }
        else{
        return transferUtility;
        }
    }

    public interface Upload_CallBack {
        void sucess(String imageUrl);

        void error(String message);
    }

}
